/*
 * Delivers queued items to registered workers on one background thread. add queues a non-null item
 * and wakes that thread, which polls the queue and calls onReceive on each registered worker in
 * turn. start does nothing while already started, and stop ends the loop. The thread holds the
 * publisher's monitor while it polls and delivers, so add, addWork and stop wait until a delivery
 * finishes.
 */
package com.welrerio.hagallbjarkan.queue;

import android.util.Log;

import java.util.HashSet;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Publisher<T> {

    private static final String TAG = Publisher.class.getName();

    private Set<Worker<T>> workers = new HashSet<>();

    private Queue<T> queue = new ConcurrentLinkedQueue<>();

    private boolean isStart = false;

    private void publish(T t){
        for(Worker<T> worker : workers){
            worker.onReceive(t);
        }
    }

    public void add(T t){
        if (t == null)
            return;
        // The queue is concurrent, so the item is enqueued without the monitor; only notify needs
        // it, because Java requires owning the monitor to call notify.
        queue.add(t);
        synchronized (this){
            this.notify();
        }
    }

    public void addWork(Worker<T> worker){
        synchronized (this){
            workers.add(worker);
        }
    }

    public void start(){
        synchronized (this){
            if(isStart){
                return;
            }
            isStart = true;
            Thread thread = new Thread(() -> {
                do {
                    synchronized (this) {
                        try {
                            T t = queue.poll();
                            if (t == null) {
                                // wait releases the monitor until add or stop notifies; a second
                                // poll that returns null, as after stop, just skips delivery.
                                wait();
                                t = queue.poll();
                            }
                            if (t != null) {
                                publish(t);
                            }
                        } catch (Throwable t) {
                            Log.e(TAG, t.getMessage());
                        }
                    }
                } while (isStart);
            });
            thread.start();
        }
    }

    public void stop(){
        synchronized (this){
            // Clearing the flag before notifyAll makes the woken thread fall out of the do-while
            // after its current pass.
            isStart = false;
            this.notifyAll();
        }
    }
}
