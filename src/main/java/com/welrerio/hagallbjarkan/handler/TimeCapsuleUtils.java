/*
 * Keyed cache that stamps each value with the time it was last stored or refreshed, so callers can
 * visit entries idle for at least dig milliseconds. Every method holds the instance monitor,
 * including while consumer callbacks run.
 */
package com.welrerio.hagallbjarkan.handler;

import com.welrerio.hagallbjarkan.utils.BiConsumer;

import java.util.HashMap;
import java.util.Map;

public class TimeCapsuleUtils<K, T> {


    /**
     * Idle threshold in milliseconds; forEach visits an entry once its age reaches this value.
     */
    private final int dig;
    private final Map<K, TimeCapsule<T>> map = new HashMap<K, TimeCapsule<T>>();

    public TimeCapsuleUtils(int dig) {
        this.dig = dig;
    }

    public void put(K k, T t) {
        synchronized (this) {
            map.put(k, new TimeCapsule(System.currentTimeMillis(), t));
        }
    }

    public T fetch(K k) {
        synchronized (this) {
            TimeCapsule<T> ret = map.get(k);
            if (ret == null) {
                return null;
            }
            return ret.getObj();
        }
    }


    /**
     * A hit refreshes the timestamp and lets the consumer update the stored object in place; a
     * miss stores the object returned by consumer.get.
     */
    public T putAndUpdate(K k, CapsuleConsumer<T> consumer) {
        synchronized (this) {
            TimeCapsule<T> time = map.get(k);
            if (time != null) {
                time.setLastTime(System.currentTimeMillis());
                consumer.accept(time.getObj());
                return time.getObj();
            } else {
                T obj = consumer.get();
                time = new TimeCapsule<T>(System.currentTimeMillis(), obj);
                map.put(k, time);
                return obj;
            }
        }
    }

    public void remove(K k) {
        synchronized (this) {
            map.remove(k);
        }
    }

    public void clear() {
        synchronized (this) {
            map.clear();
        }
    }

    public void forEachAll(BiConsumer<K, TimeCapsule<T>> consumer) {
        synchronized (this) {
            // Consumers must not add or remove entries, since the HashMap is being iterated.
            for (Map.Entry<K, TimeCapsule<T>> item : map.entrySet()) {
                consumer.accept(item.getKey(), item.getValue());
            }
        }
    }

    public void forEach(BiConsumer<K, TimeCapsule<T>> consumer) {
        synchronized (this) {
            long currentTime = System.currentTimeMillis();
            for (Map.Entry<K, TimeCapsule<T>> item : map.entrySet()) {
                // With dig 10000, an entry stamped at 1000 is visited at 11000 because 10000 >=
                // 10000. Nothing is removed or refreshed, so the entry is visited again on every
                // call until it is refreshed or removed.
                if ((currentTime - item.getValue().getLastTime()) >= dig) {
                    consumer.accept(item.getKey(), item.getValue());
                }
            }
        }
    }

    public void refresh(K k) {
        synchronized (this) {
            TimeCapsule<T> time = map.get(k);
            if (time == null) {
                return;
            }
            time.setLastTime(System.currentTimeMillis());
        }
    }
}
