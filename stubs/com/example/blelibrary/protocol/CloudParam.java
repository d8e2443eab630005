// Stand-in for the maker's BLE library (com.example.blelibrary, not public): request body that
// gives a module the cloud server to connect to.
package com.example.blelibrary.protocol;

public class CloudParam {
    private String host;
    private int port;
    private String uuid;
    private int flag;

    public CloudParam(String host, int port, String uuid, int flag) {
        this.host = host;
        this.port = port;
        this.uuid = uuid;
        this.flag = flag;
    }
}
