// Stand-in for the maker's BLE library (com.example.blelibrary, not public): one request to a
// module: the request id (the GATT message's command id) and a body sent as JSON.
package com.example.blelibrary.protocol.standard;

public class Request<T> {
    private final int id;
    private final T body;

    public Request(int id, T body) {
        this.id = id;
        this.body = body;
    }

    public int getId() {
        return id;
    }

    public T getBody() {
        return body;
    }
}
