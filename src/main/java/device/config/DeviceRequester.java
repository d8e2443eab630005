/*
 * Sends text commands over UDP to port 48899 at the one address given to the constructor, and
 * waits for a single trimmed text reply. Once start or startSocket has opened the socket, request
 * waits up to 5000 ms. requestWithTimeout sets the listener, clears response and sends. It then
 * blocks on responseLock until the listener stores a reply and notifies, or until the time runs
 * out.
 */
package device.config;

import net.UdpSocket;
import net.UdpSocket.ResponseListener;
import android.os.Build;
import network.NetworkBinder;
import logging.DebugLogger;

import java.io.IOException;
import java.net.SocketException;

public class DeviceRequester
{
    public DeviceRequester(String ipAdd)
    {
        targetAddress = ipAdd;
    }

    String targetAddress;
    UdpSocket socket;
    
    /**
     * Requires start or startSocket first, since socket is only assigned there.
     */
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
    
    public void send(String cmd) throws IOException
    {
        socket.sendBytes(cmd.getBytes(), targetAddress, 48899);
    }

    public String request(String cmd) throws Exception
    {
     return requestWithTimeout(cmd, 5000);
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
            synchronized(responseLock)
            {                
                response = new String(data).trim();
                if (response != null)
                {
                    responseLock.notify();
                }                
            }
        }
    };
    
    
    public String requestWithTimeout(String cmd, int time) throws Exception
    {
        synchronized(sendLock)
        {
        
        socket.setListener(listener);
        synchronized(responseLock)
        {
            // Clearing response first keeps a reply stored before this request from being returned
            // as its answer.
            response = null;
            socket.sendBytes(cmd.getBytes(), targetAddress, 48899);
            DebugLogger.log("---------wait lock:" +cmd);
            // wait releases responseLock so the listener can enter, store the reply and notify. A
            // time of 0 waits without limit, and if no reply arrives, response stays null and the
            // request fails.
            responseLock.wait(time);
            String res = response;
            if (res == null)
            {
                throw new Exception("request time out:"+cmd+"!");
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
