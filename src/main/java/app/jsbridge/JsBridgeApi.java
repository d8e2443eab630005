/*
 * Exposes methods to JavaScript in a web view. The two callBack methods forward plain strings or
 * JSON to a JsCallback. The progress and test methods answer through a CompletionHandler or a
 * direct return value.
 */
package app.jsbridge;

import android.os.CountDownTimer;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.welrerio.wifi.WebService.Models.AlexaResult;

import wendu.dsbridge.CompletionHandler;

public class JsBridgeApi {
    /**
     * Must be set before JavaScript calls callBackAlexa or callBackIFTTT; both call it without a
     * null check.
     */
    private JsCallback callback;

    public void setCallback(JsCallback callback) {
        this.callback = callback;
    }


    public interface JsCallback {
        void onResult(AlexaResult result);
        void onMessage(String Message);
    }

    @JavascriptInterface
    public String callBackAlexa(Object result){
        // Arguments that are not strings are ignored and produce a null return.
        if (result instanceof String) {
            String message = (String) result;
        // Only the exact text "callBackAlexa" is treated as a message and answered with "true".
        // Any other string is parsed by Gson as an AlexaResult, passed to onResult, and the method
        // returns null.
        if(result.toString().equals("callBackAlexa"))
        {
           callback.onMessage(result.toString());
           return "true";
        }else{
                AlexaResult alexaResult = new Gson().fromJson(message, AlexaResult.class);
                callback.onResult(alexaResult);
            }
        }
        return null;
    }
    @JavascriptInterface
    public String callBackIFTTT(Object result){
        // Strings other than exactly "callBackIFTTT" are dropped and the call returns null.
        if (result instanceof String) {
            String message = (String) result;
            if(result.toString().equals("callBackIFTTT"))
            {
                callback.onMessage(message);
                return "true";
            }
        }
        return null;
    }
    @JavascriptInterface
    public void callProgress(Object msg, final CompletionHandler<Integer> handler) {
        // An 11-second timer ticking each second reports a count starting at 10 through handler.setProgressData,
        // then handler.complete(0) when it finishes.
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


    @JavascriptInterface
    public void testAsyn(Object msg, CompletionHandler<String> handler) {

        // Concatenation uses the argument's string form, so a null msg completes with "null [ asyn
        // call]".
        handler.complete(msg + " [ asyn call]");
    }

    @JavascriptInterface
    public void testNoArgAsyn(Object msg, CompletionHandler<String> handler) {

        handler.complete("testNoArgAsyn   called [ asyn call]");
    }

    @JavascriptInterface
    public String testNoArgSyn(Object msg) {

        return "testNoArgSyn called [ syn call]";
    }

    @JavascriptInterface
    public String testSyn(Object msg) {
        // Returns the argument's string form followed by a full-width bracketed suffix.
        return msg + "［syn call］";
    }

}
