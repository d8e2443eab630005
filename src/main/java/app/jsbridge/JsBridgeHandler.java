/*
 * Receives link and FAQ requests from JavaScript and forwards them to an optional LinkListener. It
 * also exposes a timed progress countdown through a CompletionHandler.
 */
package app.jsbridge;

import android.os.CountDownTimer;
import android.webkit.JavascriptInterface;

import wendu.dsbridge.CompletionHandler;

public class JsBridgeHandler {
    private LinkListener listener;

    public void setListener(LinkListener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void callBackOpenUrl(final Object result){
           // With no listener set, the event is dropped silently.
           if(listener != null)
            listener.onUrlOpened(result);
    }
    @JavascriptInterface
    public void callBackOpenFaqs(final Object result){
        // The JavaScript argument is ignored, and onFaqsOpened receives nothing.
        if(listener != null)
            listener.onFaqsOpened();
    }
    @JavascriptInterface
    public void callProgress(Object msg, final CompletionHandler<Integer> handler) {
        // Counts down from 10 once per second through handler.setProgressData, then sends handler.complete(0) when the
        // timer ends.
        new CountDownTimer(11000, 1000) {
            int i = 10;

            @Override
            public void onTick(long millisUntilFinished) {
                handler.setProgressData(i--);
            }

            @Override
            public void onFinish() {
                handler.complete(0);
            }
        }.start();
    }
    /**
     * Implemented by the screen that opens URLs and FAQ pages on request from the web content.
     */
    public interface LinkListener {
        void onUrlOpened(Object result);
        void onFaqsOpened();
    }
}
