package com.welrerio.wifi.COMM;

import td.f_2;

/**
 * Sends a command body and emits the reply bytes, with a timeout and retry count.
 */
@Deprecated
public interface Transport {
	f_2<byte[]> send(int command, byte[] body, int timeout, int retry);
}
