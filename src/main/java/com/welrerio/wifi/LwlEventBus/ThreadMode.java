/*
 * Names five RxJava threading choices and turns each one into a Scheduler through getScheduler.
 */
package com.welrerio.wifi.LwlEventBus;

import io.reactivex.Scheduler;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public enum ThreadMode {
    MAIN_THREAD, NEW_THREAD, IO, COMPUTATION, TRAMPOLINE;

    /**
     * Each constant maps to the scheduler of the same kind, and MAIN_THREAD maps to the Android
     * main thread. None of the five constants reaches the default branch. A null mode throws
     * NullPointerException at the switch.
     */
    public static Scheduler getScheduler(ThreadMode mode) {
        Scheduler mScheduler;
        switch (mode) {
            case MAIN_THREAD:
                mScheduler = AndroidSchedulers.mainThread();
                break;
            case NEW_THREAD:
                mScheduler = Schedulers.newThread();
                break;
            case IO:
                mScheduler = Schedulers.io();
                break;
            case COMPUTATION:
                mScheduler = Schedulers.computation();
                break;
            case TRAMPOLINE:
                mScheduler = Schedulers.trampoline();
                break;
            default:
                mScheduler = AndroidSchedulers.mainThread();
        }
        return mScheduler;
    }
}
