// Stand-in for the maker's BLE library (com.example.blelibrary, not public): turns an interface
// marked @Remote into BLE requests over a BleClient, the way Retrofit turns one into HTTP calls.
// @Path gives the request id, @Query or @RawBody the body, @IntQuery the reply timeout in ms.
// An @Get method returns Observable<Response<T>>, delivered on the main thread; an @Post method
// only writes.
package com.example.blelibrary.client;

import android.util.Log;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;

import bleapi.Get;
import bleapi.IntQuery;
import bleapi.Path;
import bleapi.Post;
import bleapi.Query;
import bleapi.RawBody;
import bleapi.Remote;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class BleInterfaceProxy {
    private static final String TAG = "BleInterfaceProxy";
    private static final long DEFAULT_TIMEOUT_MS = 5000;

    private final BleClient client;

    public BleInterfaceProxy(BleClient client) {
        this.client = client;
    }

    @SuppressWarnings("unchecked")
    public <T> T getInterface(Class<T> type) {
        if (!type.isInterface() || !type.isAnnotationPresent(Remote.class)) {
            throw new IllegalArgumentException(type.getName() + " is not a @Remote interface");
        }
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            return invoke(method, args == null ? new Object[0] : args);
        });
    }

    private Object invoke(Method method, Object[] args) {
        int id = -1;
        long timeout = DEFAULT_TIMEOUT_MS;
        byte[] body = new byte[0];
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < annotations.length; i++) {
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof Path) {
                    id = ((Number) args[i]).intValue();
                } else if (annotation instanceof IntQuery) {
                    timeout = ((Number) args[i]).longValue();
                } else if (annotation instanceof Query || annotation instanceof RawBody) {
                    body = BodyCodec.encode(args[i]);
                }
            }
        }
        if (id < 0) {
            throw new IllegalArgumentException(method.getName() + " has no @Path request id");
        }
        final int requestId = id;
        if (method.isAnnotationPresent(Post.class)) {
            client.write(requestId, body).subscribe(
                    written -> Log.i(TAG, method.getName() + " written: " + written),
                    error -> Log.w(TAG, method.getName() + " failed", error));
            return null;
        }
        if (method.isAnnotationPresent(Get.class)) {
            Type responseType = ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0];
            return client.request(requestId, body, timeout)
                    .map(reply -> BodyCodec.decode(requestId, reply, responseType))
                    .observeOn(AndroidSchedulers.mainThread());
        }
        throw new UnsupportedOperationException(method.getName() + " is neither @Get nor @Post");
    }
}
