package com.welrerio.wifi.COMM;

import td.f_2;
import td.h_2;

import vd.a_2;

/**
 * 作用：将回调式的数据请求封装为 Observable，并完成线程调度
 */
public final class RequestScheduler {
	/**
	 * Subscription work runs on kf.a_2.b(), results are delivered on a_2.a(); the transport
	 * argument is not used.
	 */
	public static f_2 schedule(Transport transport, h_2 onSubscribe) {
		return f_2.i(onSubscribe)
				.V(kf.a_2.b())
				.D(a_2.a());
	}
}
