/*
 * Base for handlers that match BLE scan results and pass the data on to listeners in three ways:
 * opcode subscribers called on the main thread, a plain EventBus, and a second EventBus whose
 * registrations follow an Android lifecycle. The handler observes the lifecycle of each owner
 * passed to addLifecycleEvent. It unregisters its lifecycle listeners on stop, registers them
 * again on start and drops them on destroy. Subscriber and lifecycle state is guarded by the
 * instance monitor. Subclasses supply onFilter and may override the onAdd, onRemove, onShutdown
 * and onException hooks.
 */
package com.welrerio.hagallbjarkan.handler;

import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.welrerio.hagallbjarkan.device.BaseDevice;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseHandler implements LifecycleObserver {


    /**
     * Lifecycle stage of the handler, starting at CREATED and changed only through
     * setHandlerStatus.
     */
    public enum HandlerStatus {
        CREATED, ADD, REMOVE, SHUTDOWN
    }

    private final static String TAG = BaseHandler.class.getName();
    private LifecycleOwner lifecycleOwner;
    /**
     * Objects registered through addLifecycleEvent, kept so they can be registered again after a
     * stop.
     */
    private final Set<Object> observers = new HashSet<>();
    protected final EventBus eventBus = EventBus.builder().build();
    protected final EventBus lifecycleEventBus = EventBus.builder().build();
    /**
     * Subscribers keyed by opcode; one subscriber may sit under several opcodes.
     */
    private final Map<Integer, Set<Subscriber>> subscribers = new HashMap<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    protected HandlerStatus handlerStatus = HandlerStatus.CREATED;


    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void lifecycleDestroy() {
        synchronized (this) {
            // The owner is null before any addLifecycleEvent and after a destroy, and lifecycle
            // events are then ignored.
            if (lifecycleOwner == null) {
                return;
            }
            for (Object obj : observers) {
                if (!lifecycleEventBus.isRegistered(obj)) {
                    continue;
                }
                lifecycleEventBus.unregister(obj);
            }
            observers.clear();
            lifecycleOwner = null;
            Log.i(TAG, "destroy");
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void lifecycleStart() {
        synchronized (this) {
            if (lifecycleOwner == null) {
                return;
            }
            for (Object obj : observers) {
                if (lifecycleEventBus.isRegistered(obj)) {
                    continue;
                }
                lifecycleEventBus.register(obj);
            }
            Log.i(TAG, "start");
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void lifecycleStop() {
        synchronized (this) {
            if (lifecycleOwner == null) {
                return;
            }
            for (Object obj : observers) {
                // Observers stay in the set, so the next ON_START registers them again.
                lifecycleEventBus.unregister(obj);
            }
            Log.i(TAG, "stop");
        }
    }


    public void onAdd() {

    }

    /**
     * 匹配广播
     *
     * @param data BLE 广播数据
     * @return true 即可匹配成功,
     */
    public abstract boolean onFilter(byte[] data, ScanResult result);

    public void onException(Throwable throwable) {
    }

    public void onShutdown() {

    }

    public void onRemove() {

    }


    public void postSubscriber(int opCode, byte[] params, BaseDevice newDevice) {
        synchronized (this) {
            Set<Subscriber> list = subscribers.get(opCode);
            if (list == null) {
                return;
            }
            // Each call is queued on the main looper and runs after this lock is released, so
            // unSubscribe does not stop calls already queued; all subscribers share the same
            // params array.
            for (Subscriber subscriber : list) {
                mHandler.post(() -> {
                    subscriber.onArrival(opCode, params, newDevice);
                });
            }
        }
    }


    public void postEvent(Object o) {
        synchronized (this) {
            this.eventBus.post(o);
            // Lifecycle listeners receive the event only while registered, that is between a start
            // and the following stop.
            this.lifecycleEventBus.post(o);
        }
    }

    @Keep
    public void subscribe(int opCode, Subscriber subscriber) {
        synchronized (this) {
            Set<Subscriber> list = subscribers.get(opCode);
            if (list == null) {
                list = new HashSet<>();
                subscribers.put(opCode, list);
            }
            // The set ignores a subscriber that is already listed for this opcode.
            list.add(subscriber);
        }
    }

    @Keep
    public void unSubscribe(Subscriber subscriber) {
        synchronized (this) {
            if (subscriber == null) {
                return;
            }
            // Removes the subscriber from every opcode, comparing with equals; sets left empty
            // stay in the map.
            for (Set<Subscriber> set : subscribers.values()) {
                Iterator<Subscriber> iterable = set.iterator();
                while (iterable.hasNext()) {
                    Subscriber item = iterable.next();
                    if (item.equals(subscriber)) {
                        iterable.remove();
                    }
                }
            }
        }
    }


    @Keep
    public void removeEvent(Object o) {
        if (!eventBus.isRegistered(o)) {
            return;
        }
        this.eventBus.unregister(o);
    }

    @Keep
    public void addEvent(Object o) {
        // EventBus refuses to register the same object twice, so duplicates are skipped here.
        if (eventBus.isRegistered(o)) {
            return;
        }
        this.eventBus.register(o);
    }

    @Keep
    public void addLifecycleEvent(LifecycleOwner lifecycleOwner, Object o) {
        synchronized (this) {
            if (lifecycleEventBus.isRegistered(o)) {
                return;
            }
            // Only the latest owner is stored, yet the handler keeps observing every owner added,
            // so a stop or destroy from any of them applies to all lifecycle listeners.
            this.lifecycleOwner = lifecycleOwner;
            this.lifecycleOwner.getLifecycle().addObserver(this);
            this.lifecycleEventBus.register(o);
            this.observers.add(o);
        }
    }

    public void setHandlerStatus(HandlerStatus handlerStatus) {
        this.handlerStatus = handlerStatus;
    }
}
