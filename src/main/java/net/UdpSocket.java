/*
 * Wraps a DatagramSocket that sends text or bytes to a named host. After open(), a background
 * thread named UDPServer receives datagrams and hands a copy of each non-empty one to the
 * ResponseListener. close sets the closed flag and closes the socket, waits up to 500 ms for the
 * thread and interrupts it if it is still alive. It uses the thread that open() creates, so open
 * has to be called first.
 */
package net;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

import logging.DebugLogger;

public class UdpSocket {

	Thread listenerThread;
	ResponseListener listener;	
	private byte[] receiveBuffer = new byte[2048];
	DatagramSocket socket = null;

	public interface ResponseListener {	
		public void onReceive(byte[] data);
	};

	boolean closed = false;

	int port;

	public UdpSocket(int port) throws SocketException {
		this.port = port;
		// a port of 0 or less binds to any free port
		if (port > 0) {
			socket = new DatagramSocket(port);
		} else {
			socket = new DatagramSocket();
		}
	}

	private void startListening() {
		listenerThread = new Thread() {
			@Override
			public void run() {
				while (closed == false) {
					try {
						DatagramPacket packet = new DatagramPacket(receiveBuffer, receiveBuffer.length);
						// Receive errors, including the one thrown once close shuts the socket,
						// are ignored and the loop checks closed again.
						socket.receive(packet);

						int datalen= packet.getLength();

						// The copy gives the listener its own array, since receiveBuffer is reused
						// for the next packet.
						byte[] data = new byte[datalen];
						byte[] temp = packet.getData();
						for (int i=0; i<packet.getLength(); i++) {
							data[i]=temp[i];
						}

						if (datalen > 0 && listener != null) listener.onReceive(data);
					} catch (IOException ex) {							
					}					
				}
			};
		};

		listenerThread.start();
		listenerThread.setName("UDPServer");
	}

	public void close() throws InterruptedException {
		DebugLogger.log("UDPServer.close()----------------------------------------------");
		closed = true;		
		socket.close();
		listenerThread.join(500);

		if (listenerThread.isAlive()) {
			listenerThread.interrupt();
		}
	}

	public void open() {
		DebugLogger.log("UDPServer.Open():"+port+"+++++++++++++++++++++++++++++++++++++++");
		startListening();
	}

	public void sendText(String text, String addr, int port) throws IOException {	     
		// Encoded with the platform default charset.
		byte[] encoded = text.getBytes();
		sendBytes(encoded, addr, port);
	}

	public void sendBytes(byte[] data, String addr, int port) throws IOException {
		DatagramPacket packet = new DatagramPacket(
				data, data.length, InetAddress.getByName(addr), port);

		socket.send(packet);			
	}

	public DatagramSocket getSocket() {
		return socket;
	}

	public void setListener(ResponseListener listener) {
		this.listener = listener;
	}
}
