/*
 * A Runnable whose run method does nothing.
 */
package net;

class ReceiverTask implements Runnable {

	@Override
	public void run() {
	}
}
