/*
 * Sends a command body and returns the reply as an Observable.
 */
package com.welrerio.wifi.COMM;

import io.reactivex.Observable;

@Deprecated
public interface Transport {
	Observable<byte[]> send(int command, byte[] body, int timeout, int retry);
}
