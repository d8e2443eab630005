/*
 * Stand-in for DSBridge's wendu.dsbridge.DWebView (DSBridge-Android is not served here): a small
 * working replacement over Android's WebView. Java objects are exposed to the page by namespace
 * (addJavascriptObject); the page calls them through the "_dsbridge" interface with
 * call("namespace.method", "{\"data\":...,\"_dscbstub\":\"cbName\"}"). A method with a
 * CompletionHandler parameter is asynchronous and answers by calling the page's callback function.
 * callHandler(...) calls window._handleMessageFromNative({method, callbackId, data}); the page
 * answers with call("_dsb.returnValue", {id, data, complete}).
 */
package wendu.dsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DWebView extends WebView {
    private static final String BRIDGE_NAME = "_dsbridge";
    private static final String RETURN_VALUE = "_dsb.returnValue";

    private final Map<String, Object> javaScriptNamespaceInterfaces = new ConcurrentHashMap<>();
    private final Map<Integer, OnReturnValue> handlerMap = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int callId;

    public interface OnReturnValue<T> {
        void onValue(T retValue);
    }

    public DWebView(Context context) {
        this(context, null);
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        super.addJavascriptInterface(new Bridge(), BRIDGE_NAME);
    }

    /** Exposes the object's @JavascriptInterface methods to the page under the namespace ("" when null). */
    public void addJavascriptObject(Object object, String namespace) {
        if (object != null) {
            javaScriptNamespaceInterfaces.put(namespace == null ? "" : namespace, object);
        }
    }

    public void removeJavascriptObject(String namespace) {
        javaScriptNamespaceInterfaces.remove(namespace == null ? "" : namespace);
    }

    /**
     * Sends the call at once. DSBridge's DWebView instead holds calls made before the page has
     * reported its bridge ready through _dsb.dsinit, and sends them afterwards; this stub does
     * not.
     */
    public void callHandler(String method, Object[] args) {
        callHandler(method, args, null);
    }

    public <T> void callHandler(String method, Object[] args, OnReturnValue<T> handler) {
        int id;
        synchronized (handlerMap) {
            id = ++callId;
            if (handler != null) handlerMap.put(id, handler);
        }
        JSONArray data = new JSONArray();
        if (args != null) {
            for (Object arg : args) data.put(arg);
        }
        JSONObject info = new JSONObject();
        try {
            info.put("method", method);
            info.put("callbackId", id);
            info.put("data", data.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        evaluate("window._handleMessageFromNative&&window._handleMessageFromNative(" + info + ")");
    }

    private void evaluate(final String script) {
        mainHandler.post(() -> evaluateJavascript(script, null));
    }

    @SuppressWarnings("unchecked")
    private void onReturnValue(JSONObject value) {
        int id = value.optInt("id");
        OnReturnValue handler;
        synchronized (handlerMap) {
            handler = value.optBoolean("complete", true) ? handlerMap.remove(id) : handlerMap.get(id);
        }
        if (handler != null) {
            final Object data = value.opt("data");
            final OnReturnValue h = handler;
            mainHandler.post(() -> h.onValue(data == JSONObject.NULL ? null : data));
        }
    }

    private static String result(int code, Object data) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("code", code);
            ret.put("data", data == null ? JSONObject.NULL : data);
        } catch (JSONException e) {
            return "{\"code\":-1}";
        }
        return ret.toString();
    }

    /**
     * Matches on name, annotation and parameter count only, so a one-parameter method of any
     * parameter type is taken. DSBridge looks the method up by exact signature, (Object) or
     * (Object, CompletionHandler).
     */
    private Method findMethod(Object target, String name, boolean async) {
        for (Method m : target.getClass().getMethods()) {
            if (!m.getName().equals(name) || !m.isAnnotationPresent(JavascriptInterface.class)) continue;
            Class<?>[] types = m.getParameterTypes();
            if (async && types.length == 2 && types[1] == CompletionHandler.class) return m;
            if (!async && types.length == 1) return m;
        }
        return null;
    }

    private class Bridge {
        @JavascriptInterface
        public String call(String methodName, String argStr) {
            JSONObject args;
            try {
                args = new JSONObject(argStr == null ? "{}" : argStr);
            } catch (JSONException e) {
                return result(-1, "bad arguments: " + argStr);
            }
            Object data = args.opt("data");
            if (data == JSONObject.NULL) data = null;
            // Only returnValue is handled under _dsb here. DSBridge's own _dsb namespace also
            // answers other internal calls such as hasNativeMethod and dsinit, which this stub
            // answers with a missing-namespace error.
            if (RETURN_VALUE.equals(methodName)) {
                if (data instanceof JSONObject) onReturnValue((JSONObject) data);
                return result(0, null);
            }
            int dot = methodName.lastIndexOf('.');
            String namespace = dot < 0 ? "" : methodName.substring(0, dot);
            String name = methodName.substring(dot + 1);
            Object target = javaScriptNamespaceInterfaces.get(namespace);
            if (target == null) return result(-1, "no namespace " + namespace);
            final String callback = args.optString("_dscbstub", null);
            try {
                Method async = findMethod(target, name, true);
                if (async != null) {
                    async.invoke(target, data, new PageCallback<>(callback));
                    return result(0, null);
                }
                Method sync = findMethod(target, name, false);
                if (sync == null) return result(-1, "no method " + methodName);
                return result(0, sync.invoke(target, data));
            } catch (IllegalAccessException | InvocationTargetException e) {
                return result(-1, String.valueOf(e.getCause() != null ? e.getCause() : e));
            }
        }
    }

    /** Answers an asynchronous call by calling the page's callback function. */
    private class PageCallback<T> implements CompletionHandler<T> {
        private final String callback;

        PageCallback(String callback) {
            this.callback = callback;
        }

        private void send(Object value, boolean complete) {
            if (callback == null) return;
            String script = "try{" + callback + "(" + JSONObject.quote(result(0, value)) + ");"
                    + (complete ? "delete window." + callback + ";" : "") + "}catch(e){}";
            evaluate(script);
        }

        @Override
        public void complete(T retValue) {
            send(retValue, true);
        }

        @Override
        public void complete() {
            send(null, true);
        }

        @Override
        public void setProgressData(T value) {
            send(value, false);
        }
    }
}
