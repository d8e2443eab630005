/*
 * Callback for the progress, completion and failure of an OTA run.
 */
package com.welrerio.hagallbjarkan.handler.zghb;

public interface OTACallback {
    public void onProgress(int progress);

    public void onComplete();

    public void onFailed(RuntimeException exception);
}
