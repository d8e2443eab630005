/*
 * Routes Bluetooth LE scan results to registered handlers and runs each handler's @PeriodCheck
 * methods on a timer. start creates a DeviceScanner, subscribes the observer, and schedules the
 * annotated methods of every handler registered at that moment. Each scan record's bytes then go
 * to the handlers in the order they were added until one onFilter returns true. shutdown stops the
 * scanner, notifies the handlers and cancels their tasks, after which start can run again. The
 * handler list, the task map and isStart are touched only inside lockUtils: scans use readLock,
 * while changes and periodic tasks use writeLock.
 */
package com.welrerio.hagallbjarkan.core;

import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.util.Log;

import androidx.annotation.Keep;

import com.welrerio.hagallbjarkan.annotation.PeriodCheck;
import com.welrerio.hagallbjarkan.handler.BaseHandler;
import com.welrerio.hagallbjarkan.scan.DeviceScanner;
import com.welrerio.hagallbjarkan.scan.ScanObserver;
import com.welrerio.hagallbjarkan.utils.LockUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import com.welrerio.hagallbjarkan.function.EmitterConsumer;

public class DisBoard {
    @Keep
    public DisBoard() {

    }

    private final String TAG = DisBoard.class.getName();
    /**
     * Receives scan exceptions forwarded by the observer; it is replaced on each start that
     * actually runs.
     */
    private EmitterConsumer<Throwable> consumer;
    /**
     * Insertion order decides which handler sees a scan record first.
     */
    private final LinkedList<BaseHandler> baseHandlers = new LinkedList<>();
    /**
     * Per-handler tasks created by start; entries are dropped on removeHandler and shutdown.
     */
    private final Map<BaseHandler, List<ScheduledFuture<?>>> scheduledFutures = new HashMap<>();

    @Keep
    public void addHandler(BaseHandler... handlers) {
        lockUtils.writeLock(() -> {
            for (BaseHandler handler : handlers) {
                // A handler already registered, or one still holding tasks, is skipped, so onAdd
                // runs once per registration. Tasks are created only in start, so a handler added
                // while running gets none until a later start.
                if (!baseHandlers.contains(handler) && !scheduledFutures.containsKey(handler)) {
                    baseHandlers.add(handler);
                    handler.onAdd();
                    handler.setHandlerStatus(BaseHandler.HandlerStatus.ADD);
                }
            }
        });
    }

    @Keep
    public void removeHandler(BaseHandler handler) {
        lockUtils.writeLock(() -> {
            // Matching uses equals, so every equal handler in the list is removed and cleaned up.
            for (Iterator<BaseHandler> iterator = baseHandlers.iterator(); iterator.hasNext(); ) {
                BaseHandler baseHandler = iterator.next();
                if (baseHandler.equals(handler)) {
                    iterator.remove();
                    baseHandler.onRemove();
                    handler.setHandlerStatus(BaseHandler.HandlerStatus.REMOVE);
                    List<ScheduledFuture<?>> scheduledFutureList = scheduledFutures.get(handler);
                    if (scheduledFutureList != null) {
                        for (ScheduledFuture<?> scheduledFuture : scheduledFutureList) {
                            scheduledFuture.cancel(true);
                        }
                        scheduledFutures.remove(handler);
                    }
                }
            }
        });
    }

    /**
     * Bridges scanner callbacks into this board; it is subscribed in start and unsubscribed in
     * shutdown.
     */
    private final ScanObserver observer = new ScanObserver() {
        // 把扫描异常转交给外部的消费者
        @Override
        public void onException(Throwable throwable) {
            // Synchronizes on the board rather than on lockUtils.
            synchronized (DisBoard.this) {
                Log.i(TAG, " throwable " + throwable.getMessage());
                if (consumer != null) {
                    consumer.accept(throwable);
                }
            }
        }

        @Override
        public void onScan(ScanResult scanResult) {
            // The read lock lets scans proceed together while excluding add, remove, start,
            // shutdown and periodic tasks.
            lockUtils.readLock(() -> {
                // w6: 不是开始状态，直接丢弃消息
                if (!isStart) {
                    return;
                }
                ScanRecord scanRecord = scanResult.getScanRecord();
                if (scanRecord == null) {
                    return;
                }
                // For example, if handlers A and B are registered and A.onFilter returns true, B
                // never sees this record.
                byte[] scanRecordBytes = scanRecord.getBytes();
                // w5: 监听到新的数据之后交给每个handler消化，直到有handler接收为止。
                for (BaseHandler baseHandler : baseHandlers) {
                    if (baseHandler.onFilter(scanRecordBytes, scanResult)) {
                        break;
                    }
                }
            });
        }
    };

    @Keep
    public void shutdown(Context context) {
        lockUtils.writeLock(() -> {
            // Does nothing before the first start. Setting isStart to false makes later scans and
            // scheduled runs return early.
            if (deviceScanner != null) {
                // w7: 不是开始状态，直接丢弃消息
                isStart = false;
                // w8: 停止监听器，停止扫描动作
                deviceScanner.removeEvent(observer);
                deviceScanner.shutdown(context);
                for (BaseHandler baseHandler : baseHandlers) {
                    baseHandler.onShutdown();
                    baseHandler.setHandlerStatus(BaseHandler.HandlerStatus.SHUTDOWN);
                    List<ScheduledFuture<?>> scheduledFutureList = scheduledFutures.get(baseHandler);
                    if (scheduledFutureList != null) {
                        for (ScheduledFuture<?> scheduledFuture : scheduledFutureList) {
                            scheduledFuture.cancel(true);
                        }
                    }
                    // Futures are cancelled with interruption, and the entry is dropped so start
                    // builds a fresh list.
                    scheduledFutures.remove(baseHandler);
                }
            }
        });
    }

    /**
     * Four threads run all periodic tasks, and each run holds the write lock.
     */
    private final ScheduledExecutorService executorService = Executors.newScheduledThreadPool(4);
    private final LockUtils lockUtils = new LockUtils();
    private boolean isStart = false;
    private DeviceScanner deviceScanner;

    // w1：开始
    @Keep
    public void start(Context context, EmitterConsumer<Throwable> consumer) {
        lockUtils.writeLock(() -> {
            // A second start while running is ignored and keeps the first consumer and scanner.
            if (isStart) {
                return;
            }
            isStart = true;
            this.consumer = consumer;
            deviceScanner = new DeviceScanner();
            deviceScanner.addEvent(observer);
            deviceScanner.boot(context);
            for (BaseHandler baseHandler : baseHandlers) {
                baseHandler.setHandlerStatus(BaseHandler.HandlerStatus.ADD);
                List<ScheduledFuture<?>> scheduledFutureList = scheduledFutures.get(baseHandler);
                // Tasks still listed from an earlier run are cancelled before new ones are
                // scheduled.
                if (scheduledFutureList == null) {
                    scheduledFutureList = new ArrayList<>();
                } else {
                    for (ScheduledFuture<?> futureTask : scheduledFutureList) {
                        if (futureTask != null) {
                            futureTask.cancel(true);
                        }
                    }
                }
                // getDeclaredMethods covers only methods declared on the handler's own class, not
                // inherited ones. They are invoked with no arguments.
                Method[] methods = baseHandler.getClass().getDeclaredMethods();
                for (Method method : methods) {
                    // w7: 查每个方法的PeriodCheck注解，获取milliseconds属性
                    PeriodCheck periodCheck = method.getAnnotation(PeriodCheck.class);
                    if (periodCheck != null) {
                        // With an initial delay of 0, a value of 500 runs the method at once and
                        // then 500 ms after each run ends; a value of 0 or less makes
                        // scheduleWithFixedDelay throw.
                        int milliseconds = periodCheck.milliseconds();
                        // w8: 创建定时任务
                        ScheduledFuture<?> scheduledFuture = executorService.scheduleWithFixedDelay(
                                // 定时任务在写锁内执行
                                () -> lockUtils.writeLock(() -> {
                                    // Checked on every run because shutdown may happen between
                                    // runs.
                                    if (isStart) {
                                        try {
                                            // Failures are caught and logged, so one failing call
                                            // does not stop later runs.
                                            method.invoke(baseHandler);
                                        } catch (Throwable t) {
                                            Log.e(TAG, String.valueOf(t.getMessage()), t);
                                        }
                                    }
                                }), 0, milliseconds, TimeUnit.MILLISECONDS);
                        scheduledFutureList.add(scheduledFuture);
                    }
                }
                // w3: 给每个handler一个定时检查工作
                scheduledFutures.put(baseHandler, scheduledFutureList);
            }
        });
    }

    @Keep
    @SuppressWarnings("unchecked")
    public <T extends BaseHandler> T summon(Class<T> elderClazz) {
        // Returns the first handler whose runtime class equals the argument exactly; subclasses do
        // not match, and null is returned when none is found.
        return (T) lockUtils.readLock(() -> {
            for (BaseHandler handler : baseHandlers) {
                // w2: 匹配类
                if (handler.getClass().equals(elderClazz)) {
                    return handler;
                }
            }
            return null;
        });
    }

}
