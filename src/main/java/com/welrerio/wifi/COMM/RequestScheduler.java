package com.welrerio.wifi.COMM;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 作用：将回调式的数据请求封装为 Observable，并完成线程调度
 */
public final class RequestScheduler {
	/**
	 * Subscription work runs on Schedulers.io(), results are delivered on AndroidSchedulers.mainThread(); the transport
	 * argument is not used.
	 */
	public static Observable schedule(Transport transport, ObservableOnSubscribe onSubscribe) {
		return Observable.create(onSubscribe)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread());
	}
}
