/*
 * Sends text commands over UDP to port 48899, first to a device address and then to a broadcast
 * address, and waits for one trimmed text reply. A caller must first run start or startSocket so
 * that socket exists and is open. requestWithTimeout sets the listener and sends, then blocks on
 * responseLock until the listener stores a reply and notifies, or until the time runs out.
 */
package device.config;

import net.UdpSocket;
import net.UdpSocket.ResponseListener;
import android.os.Build;
import network.NetworkBinder;
import logging.DebugLogger;

import java.io.IOException;
import java.net.SocketException;
import java.util.concurrent.TimeoutException;

public class BroadcastDeviceRequester
{
    
    UdpSocket socket;
    public void stopReceiving() throws InterruptedException
    {
        socket.close();    
    }
    
    public boolean start()
    {
        return startSocket(0);
    }
    
    /**
     * Returns false only for a SocketException. On Android M and later the socket is passed to
     * NetworkBinder before it is opened.
     */
    public boolean startSocket(int port)
    {
        try
        {
            socket = new UdpSocket(port);
            if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.M) {
            	NetworkBinder.getInstance().bindDatagramSocket(socket.getSocket());
            }
            
            socket.open();
            return true;
        }
        catch (SocketException e)
        {
            return false;
        }
    }
    
    // Sends to the device address first, then to the subnet broadcast address
    public void send(String cmd) throws IOException
    {
        // Each address is read from a system property and falls back to the literal default;
        // getBytes uses the platform default charset.
        socket.sendBytes(cmd.getBytes(), System.getProperty("device.at.host", "10.10.123.3"), 48899);
        try
		{
			// An interrupt during the pause is swallowed, so the second send still happens.
			Thread.sleep(100);
		}
		catch (InterruptedException e)
		{
		}
        
        socket.sendBytes(cmd.getBytes(), System.getProperty("device.broadcast.host", "10.10.123.255"), 48899);
    }
    
 
    
    String response;
    Object responseLock = new Object();
    // Shared by all instances so only one request waits for a reply at a time
    static Object sendLock = new Object();
    
    ResponseListener listener = new ResponseListener()
	{
		@Override
		public void onReceive(byte[] data)
		{

			// A reply equal to this fixed text, ignoring case and surrounding whitespace, is
			// dropped and never wakes a waiting request.
			if(new String(data).trim().equalsIgnoreCase("HF-A11ASSISTHREAD"))
			{
				return;
			}
			
			synchronized (responseLock)
			{

				response = new String(data).trim();
				if (response != null)
				{
					responseLock.notify();
				}
			}
		}
	};
	
	
	public String requestWithTimeout(String cmd, int time) throws IOException, InterruptedException, TimeoutException
    {
        synchronized(sendLock)
        {
        
        socket.setListener(listener);
        synchronized(responseLock)
        {
            response = null;
            // Sends to the addresses in send(), not to a configured target, and holds responseLock
            // for the 100 ms pause.
            send(cmd);
            DebugLogger.log("---------wait lock:" +cmd);
            // wait releases responseLock, so a listener that blocked on it during send can now
            // store the reply and notify. A time of 0 waits without limit.
            responseLock.wait(time);
            String res = response;
            if (res == null)
            {
                throw new TimeoutException("request time out:"+cmd+"!");
            }
            else 
            {
                response = null;
                return res;   
            }
        }
        }
    }           
    
}
