// Stand-in for the maker's BLE library (com.example.blelibrary, not public): a message that is
// written when subscribed to, or when started without waiting for the outcome. Emits whether the
// write went out.
package com.example.blelibrary.client;

import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.Observer;

public class WriteCall extends Observable<Boolean> {
    private final Observable<Boolean> source;

    WriteCall(Observable<Boolean> source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(Observer<? super Boolean> observer) {
        source.subscribe(observer);
    }

    public void start() {
        source.subscribe(written -> Log.i("WriteCall", "written: " + written),
                error -> Log.w("WriteCall", "write failed", error));
    }
}
