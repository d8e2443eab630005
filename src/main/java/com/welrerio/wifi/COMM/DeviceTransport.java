/*
 * Frames command bodies for an LED controller and turns each request and reply into an Observable,
 * by one of two paths chosen in send. For a SequencedDeviceClient it sends through the device and
 * registers a ResponseMatcher that emits the reply whose sequence equals lastSequence, relying on
 * Rx timeout and retry. Otherwise sendWithRetry builds a 10-byte header plus checksum, tracks the
 * request in pendingRequests under a command/sequence key and blocks on a BlockingResult on an io
 * thread. Both paths deliver results on the Android main thread.
 */
package com.welrerio.wifi.COMM;

import android.util.Log;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import device.callback.DeviceListenerRegistry;

import lombok.SneakyThrows;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

@Deprecated
public class DeviceTransport implements Transport {
	private static final String TAG = "com.welrerio.wifi.COMM.c0";
	LedControllerClient device;
	DeviceListenerRegistry.Listener responseListener;
	int lastSequence;

	/**
	 * Shared by all instances; being a byte, it wraps from 127 to -128 and repeats every 256
	 * frames.
	 */
	private static byte sequence = 0;

	private final Map<RequestKey, BlockingResult<byte[]>> pendingRequests = new java.util.HashMap<>();

	/**
	 * Command and length are written big-endian and cut to 16 bits; for example, a length of 300
	 * (0x012C) becomes 0x01, 0x2C.
	 */
	private static byte[] buildHeader(int command, byte seq, int length) {
		return new byte[]{
				(byte) 0xB0, (byte) 0xB1, (byte) 0xB2, (byte) 0xB3,
				(byte) ((command & 0xFF00) >> 8), (byte) (command & 0x00FF),
				(byte) 0x01,
				seq,
				(byte) ((length & 0xFF00) >> 8), (byte) (length & 0x00FF)
		};
	}
	public static byte[] frame(byte[] data) {
		byte[] header = buildHeader(0x01, nextSequence(), data.length);
		return concatWithChecksum(header, data);
	}


	/**
	 * Output is the header, then the data, then one checksum byte computed over everything before
	 * it.
	 */
	private static byte[] concatWithChecksum(byte[] header, byte[] data) {
		byte[] result = new byte[header.length + data.length + 1]; // +1 for checksum
		System.arraycopy(header, 0, result, 0, header.length);
		System.arraycopy(data, 0, result, header.length, data.length);
		// 只对 header + data 部分（不含 checksum）求和
		int checksumIndex = result.length - 1;
		result[checksumIndex] = checksum(result, checksumIndex);
		return result;
	}

	/**
	 * Adding signed bytes and masking with 0xFF gives the same low byte as an unsigned sum: 0x01
	 * plus (byte) 0xFF gives ans = 0, so 0x00.
	 */
	private static byte checksum(byte[] data, int length) {
		int ans = 0;
		for (int i = 0; i < length; i++) {
			ans += data[i];
		}
		return (byte) (ans & 0xFF);
	}
	/**
	 * Every attempt resends the same bytes under the same sequence. An attempt ends on a reply or
	 * when getWithTimeout throws, and the next attempt then swaps in a fresh BlockingResult.
	 */
	private void sendWithRetry(int command, byte[] body, int maxRetries, int timeoutMillis, ObservableEmitter emitter) {

		byte seq = nextSequence();
		byte[] header = buildHeader(command, seq, body.length);
		byte[] transportBytes = concatWithChecksum(header, body);

		RequestKey requestKey = new RequestKey(command, seq);
		BlockingResult<byte[]> result = null;

		int attempted = 0;

		for (; attempted < maxRetries; attempted++) {
			try {
				Log.i(TAG, " transportBytes " + util.HexUtils.bytesToHex(transportBytes));
				// registerRequest throws if the key is still present, so the previous attempt's
				// entry must be dropped first.
				unregisterRequest(requestKey);// 清除上一個 请求

				result = registerRequest(requestKey);


				device.sendData(transportBytes);
				result.getWithTimeout(timeoutMillis);
				break;
			} catch (Throwable e) {
				Log.e(TAG, e.getMessage());
			}
		}

		try {
			// With maxRetries of 0 no attempt is made, and this path reports the error to the
			// emitter.
			if (result == null) {
				throw new RuntimeException("subscribe exception.");
			}
			// On timeout this rethrows the stored timeout error instead of waiting again, because
			// done is already set.
			byte[] res = result.getWithTimeout(timeoutMillis);
			emitter.onNext(res);
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage());
			emitter.onError(e);
		} finally {
			unregisterRequest(requestKey);
			emitter.onComplete();
		}
	}
	/**
	 * Records the sequence that the device returns, so ResponseMatcher can recognise the reply.
	 */
	private void subscribeResponse(byte[] body, ObservableEmitter emitter) {
		responseListener = new ResponseMatcher(this, emitter);
		DeviceListenerRegistry reg = DeviceListenerRegistry.getInstance();
		reg.register(responseListener);
		lastSequence = ((SequencedDeviceClient) device).sendData(body);
	}

	private static byte nextSequence() {
		synchronized (DeviceTransport.class) {
			return sequence++;
		}
	}

	private Observable<byte[]> sendAsync(int command, byte[] body, int timeoutMillis, int maxRetries) {

		// Each retry resubscribes, which registers a new matcher and sends again under a new
		// sequence. doFinally unregisters the matcher held in responseListener once the stream
		// terminates.
		return Observable.<byte[]>create(emitter -> subscribeResponse(body,emitter))
				.timeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .retry(maxRetries)
				.doFinally(() -> stopListening())
				 .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
	}

	private void stopListening() {
		DeviceListenerRegistry reg = DeviceListenerRegistry.getInstance();
		reg.unregister(responseListener);
		responseListener = null;
		lastSequence = 0x0103;
	}

	@Override
	public Observable<byte[]> send(int command, byte[] body, int timeoutMillis, int retryCount) {
		// 如果是异步设备 则使用异步方式
		if(device instanceof SequencedDeviceClient)
		{
			return sendAsync(command, body, timeoutMillis, retryCount);
		}
		return wrapObservable(emitter -> sendWithRetry(command, body, retryCount, timeoutMillis, emitter));
	}
	public Observable wrapObservable(ObservableOnSubscribe onSubscribe) {
		return RequestScheduler.schedule(this, onSubscribe);
	}

	// 同步取值类
	public static class BlockingResult<T> {
		private T value;
		private Throwable error;
		private boolean done = false;

		public T get() {
			return getWithTimeout(-1);
		}

		@SneakyThrows
		public T getWithTimeout(int timeoutMillis) {
			synchronized (this) {
				try {
					if (!done) {
						if (timeoutMillis == -1) wait();
						else wait(timeoutMillis);
					}
				} catch (InterruptedException e) {
					throw error;
				}
				if (!done) {
					done = true;
					throw error = new RuntimeException("time out");
				}
				if (error != null) throw error;
				return value;
			}
		}

	}


	/**
	 * Keys are equal when both command code and sequence match, so two outstanding requests can
	 * share a sequence only if their commands differ.
	 */
	public static class RequestKey {
		private final int code;
		private final byte sequence;

		public RequestKey(int commandCode, byte sequenceNumber) {
			this.code = commandCode;
			this.sequence = sequenceNumber;
		}

		@Override
		public boolean equals(Object o) {

			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			RequestKey that = (RequestKey) o;
			return code == that.code && sequence == that.sequence;
		}

		@Override
		public int hashCode() {
			return Objects.hash(code, sequence);
		}

	}
	/**
	 * Throws for a key that is already pending, so each command/sequence pair has at most one
	 * waiter.
	 */
	private BlockingResult<byte[]> registerRequest(RequestKey RequestKey) {
		synchronized (this) {
			if (pendingRequests.get(RequestKey) != null) {
				throw new RuntimeException("subscribe exception.");
			}
			BlockingResult<byte[]> blockingResult = new BlockingResult<>();
			pendingRequests.put(RequestKey, blockingResult);
			return blockingResult;
		}
	}

	private void unregisterRequest(RequestKey RequestKey) {
		synchronized (this) {
			if (RequestKey == null) return;
			pendingRequests.remove(RequestKey);
		}
	}
}
