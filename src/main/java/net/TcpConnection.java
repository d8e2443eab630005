/*
 * Wraps a TCP client socket for subclasses, which receive incoming bytes and connection status
 * through two abstract callbacks. connectWithTimeout connects, wraps the socket streams and starts
 * a ReadLoop thread that passes each chunk read to onDataReceived. send writes on the calling
 * thread, while sendAsync writes on a new one. close stops the loop before closing the socket, so
 * the read failure that follows is not reported as a disconnect.
 */
package net;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import util.HexUtils;
import logging.DebugLogger;

public abstract class TcpConnection {
	
  private class ReadLoop implements Runnable {
    
    /**
     * Volatile so a stop() call from another thread is seen by the loop.
     */
    private volatile boolean stopped;
    /**
     * The thread is made together with the ReadLoop, so each instance can be started only once.
     */
    private Thread thread = new Thread(this);
    
    public void start5() {
      stopped = false;
      thread.start();
    }
    
    public void stop() {
      stopped = true;
    }
    
    @Override
    public void run() {
      int bytesRead = 0;
      byte buffer[] = new byte[1024];
      
      try {
        while (stopped == false) {
          // Blocks until data arrives; closing the socket makes this throw, which ends the loop
          // through the catch.
          bytesRead = input.read(buffer);
          if (bytesRead == -1) {
            break;
          }
          
          if (bytesRead > 0) {
        	// The same buffer is reused, so only its first bytesRead bytes are valid, and the next
        	// read may overwrite them once the callback returns.
        	onDataReceived(buffer, bytesRead);
          }
        }
      } catch(Exception ex) {
      }
      
      // Only an end of stream or an error that stop() did not cause is reported as a disconnect.
      if (stopped == false) {
        connected = false;
        // 1: disconnected
        onStatusChanged(1);
      }
    }
    
  }
  
  private ReadLoop reader;
	private BufferedInputStream input;
	private OutputStream output;
	private boolean connected = false;
  private Socket socket = null;
  private int port;
  private String host;
  /**
   * Lock object shared by connect, send and sendAsync.
   */
  private byte[] writeLock = new byte[1];
	
	/**
	 * The socket starts unconnected, and output stays null until a connect succeeds.
	 */
	public TcpConnection(String host, int port) {
		this.socket = new Socket();		
		this.port = port;
		this.host = host;
	}
	
    public void close() {
    	if (reader != null) {
    		reader.stop();
    		reader = null;
    	}
    	
    	if (socket != null) {
    		try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    	}
    	input = null;
    	output = null;
  			    	
      System.out.println("TCPConnection connection is closed.");
    }
	
	public boolean connect() {						
		// Timeout in milliseconds.
		return connectWithTimeout(5000);
	}
	
	public boolean connectWithTimeout(int timeout) {
		
		synchronized(writeLock) {
			try {				
				socket.connect(new InetSocketAddress(host, port), timeout);
				input = new BufferedInputStream(socket.getInputStream());
				output = socket.getOutputStream();					
				
				reader = new ReadLoop();
		        reader.start5();
		        connected = true;		      		        
		        // 3: connected
		        onStatusChanged(3);
			} catch (Exception ex) {							
				connected = false;
				// 2: connect failed
				onStatusChanged(2);
				return false;
			}
		}		
		
		return true;
	}
	
	public Socket getSocket() {	
		return socket;
	}
	
	public abstract void onStatusChanged(int connStatus);
	public abstract void onDataReceived(byte[] data, int len);
	
	/**
	 * Holds both this object's monitor and writeLock, so writes from send do not overlap each
	 * other or a connect.
	 */
	public synchronized void send(byte[] data) {
		if (data == null) return;
		
		synchronized(writeLock) {
			try {
				output.write(data);
				output.flush();
				DebugLogger.log(
						"---------------==========================Send:"+
								HexUtils.bytesToHex(data));
			} catch (Exception ex) {
				ex.printStackTrace();
				
				// The disconnect callback runs on a new thread instead of the caller's.
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						connected = false;
						// 1: disconnected
						onStatusChanged(1);
					}
				});
				
				thread.start();						
			}						
		}
	}
	
	public synchronized void sendAsync(final byte[] data) {
		if (data == null) return;
		
		synchronized(writeLock) {
			
			// The new thread does the write and flush, and this method returns as soon as it has
			// been started.
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						output.write(data);
						output.flush();
						DebugLogger.log(
								"---------------==========================Send:"+
										HexUtils.bytesToHex(data));
					} catch (Exception ex) {
						ex.printStackTrace();
						connected = false;																					
						// 1: disconnected
						onStatusChanged(1);
					}
				}				
			});
			
			thread.start();
		}
	}	
}
