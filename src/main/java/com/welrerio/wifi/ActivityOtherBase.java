/*
 * Base activity that sends commands to devices by their connection state and runs a periodic query
 * sender while the activity is visible. Devices online over local Wi-Fi or BLE get bytes written
 * through ConnectionManager's current instance. Devices reachable only remotely go through a
 * web-service request. sendDeviceCommand makes the same split for a single request and reply.
 * onStart builds a fresh QueuedCommandSender whose packages are sent through sendCommandItems, and
 * onStop tears it down, so polling runs only between those two callbacks.
 */
package com.welrerio.wifi;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.COMM.QueuedCommandSender;
import com.welrerio.wifi.COMM.Protocol.CommandPackage;
import com.welrerio.wifi.COMM.Protocol.FixedBytesCommandPackage;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;

import util.HexUtils;

import callback.RequestErrorCallback;

import app.device.query.DeviceQueries;

import result.Result2;

import app.scene.WebServiceClient;

import java.util.ArrayList;
import java.util.Iterator;

public class ActivityOtherBase extends ActivityWithLocationPermissionForBleBase {
  /**
   * Current poller. It is null before onStart, after stopQuery, and for a moment while
   * startQueryTimer replaces it.
   */
  protected QueuedCommandSender queryTimer;
  /**
   * Checked in onStop. Nothing in this class changes it, so every onStop stops the poller.
   */
  private boolean queryOnStop = true;

  public interface Callback<T> {
    void onSuccess(T paramT);

    void onFailure(String param1String, int param1Int);
  }

  /**
   * Turns the hex reply string from the web service into bytes before passing it to the caller's
   * success callback.
   */
  private static void deliverResult(Callback<byte[]> paramCallback, String paramString) {
    paramCallback.onSuccess(HexUtils.hexToBytes(paramString));
  }

  /**
   * Keeps only devices whose status is OnLineLocal_Wifi or OnlineLocal_BLE, in input order. An
   * empty input gives an empty list.
   */
  public ArrayList<BaseDeviceInfo> filterLocalDevices(ArrayList<BaseDeviceInfo> paramArrayList) {
    ArrayList<BaseDeviceInfo> arrayList = new ArrayList<>();
    Iterator<BaseDeviceInfo> iterator = paramArrayList.iterator();
    while (true) {
      if (!iterator.hasNext())
        return arrayList;
      BaseDeviceInfo baseDeviceInfo = iterator.next();
      if (baseDeviceInfo.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi || baseDeviceInfo.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnlineLocal_BLE)
        arrayList.add(baseDeviceInfo);
    }
  }

  protected void onCreate(Bundle paramBundle) {
    super.onCreate(paramBundle);
  }

  protected void onStart() {
    super.onStart();
    startQuery();
  }

  protected void onStop() {
    super.onStop();
    if (this.queryOnStop)
      stopQuery();
  }

  /**
   * Keeps only OnLineRemoteOnly devices. A device with any other status is in neither this list
   * nor the local one, so it receives nothing.
   */
  public ArrayList<BaseDeviceInfo> filterRemoteDevices(ArrayList<BaseDeviceInfo> paramArrayList) {
    ArrayList<BaseDeviceInfo> arrayList = new ArrayList<>();
    Iterator<BaseDeviceInfo> iterator = paramArrayList.iterator();
    while (true) {
      if (!iterator.hasNext())
        return arrayList;
      BaseDeviceInfo baseDeviceInfo = iterator.next();
      if (baseDeviceInfo.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineRemoteOnly)
        arrayList.add(baseDeviceInfo);
    }
  }

  public void sendCommandToDevices(byte[] paramArrayOfbyte, ArrayList<BaseDeviceInfo> paramArrayList) {
    ArrayList<BaseDeviceInfo> localDevices = filterLocalDevices(paramArrayList);
    ArrayList<BaseDeviceInfo> remoteDevices = filterRemoteDevices(paramArrayList);
    // Every local device gets the same bytes, written directly. Remote devices are packaged only
    // when at least one exists, so an all-local list makes no web request.
    CommandPackage localPackage = new FixedBytesCommandPackage(localDevices, paramArrayOfbyte);
    FixedBytesCommandPackage remotePackage;
    if (remoteDevices.size() > 0) {
      remotePackage = new FixedBytesCommandPackage(remoteDevices, paramArrayOfbyte);
    } else {
      remotePackage = null;
    }
    // Items whose bytes are null are skipped, not sent.
    for (CommandPackage.CommandItem commandItem : localPackage.getDeviceCommandItems()) {
      if (commandItem.commandBytes != null)
        ConnectionManager.getCurrent().sendDataByDevice(commandItem.device, commandItem.commandBytes);
    }
    if (remotePackage != null)
      sendCommandsWithCallback(remotePackage, null);
  }

  public void sendCommandItems(CommandPackage paramCommandPackage) {
    for (CommandPackage.CommandItem commandItem : paramCommandPackage.getDeviceCommandItems()) {
      if (commandItem.commandBytes != null)
        ConnectionManager.getCurrent().sendDataByDevice(commandItem.device, commandItem.commandBytes);
    }
  }

  /**
   * Chooses the transport by status. Local devices get a blocking request and reply on a
   * background thread, and remote-only devices get a web request whose hex reply is decoded. Both
   * paths report through the callback. For any other status nothing is sent and the callback is
   * never invoked.
   */
  public void sendDeviceCommand(Context paramContext, BaseDeviceInfo paramBaseDeviceInfo, final byte[] cmd, final int length, final Callback<byte[]> callback) {
    if (paramBaseDeviceInfo.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi || paramBaseDeviceInfo.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnlineLocal_BLE) {
      (new AsyncTask<BaseDeviceInfo, Void, Result2<byte[]>>() {
          protected Result2<byte[]> doInBackground(BaseDeviceInfo... param1ArrayOfBaseDeviceInfo) {
            return DeviceQueries.sendAndReceiveBytes(param1ArrayOfBaseDeviceInfo[0], cmd, length, 5000);
          }
          
          protected void onPostExecute(Result2<byte[]> param1Result2) {
            // Code 0 means success. Any other code goes to onFailure along with the result's
            // message.
            if (param1Result2.getCode() == 0) {
              callback.onSuccess(param1Result2.getData());
            } else {
              callback.onFailure(param1Result2.getMessage(), param1Result2.getCode());
            } 
            super.onPostExecute(param1Result2);
          }
        }).execute(new BaseDeviceInfo[] { paramBaseDeviceInfo });
    } else if (paramBaseDeviceInfo.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineRemoteOnly) {
      WebServiceClient.sendRequestCommand(paramBaseDeviceInfo.getMacAddress(), cmd, length).subscribe(
          param1String -> ActivityOtherBase.deliverResult(callback, param1String),
          new RequestErrorCallback() {
            public void onError(RequestErrorException param1RequestErrorException) {
              callback.onFailure(param1RequestErrorException.getMessage(), param1RequestErrorException.getCode());
            }
          });
    } 
  }

  /**
   * Called from onStart. It replaces any running poller with one started with the arguments 100
   * and 2.
   */
  public void startQuery() {
    startQueryTimer(100, 2);
  }

  /**
   * Stops and drops any existing sender first, so two pollers never run at once. It then creates
   * one whose package callback sends each item through sendCommandItems and starts it with the
   * given values.
   */
  public void startQueryTimer(int paramInt1, int paramInt2) {
    QueuedCommandSender queuedCommandSender = this.queryTimer;
    if (queuedCommandSender != null) {
      queuedCommandSender.stop();
      this.queryTimer = null;
    } 
    queuedCommandSender = new QueuedCommandSender() {
        public void TimeToSendCommandPackageBase(CommandPackage param1CommandPackage) {
          ActivityOtherBase.this.sendCommandItems(param1CommandPackage);
        }
      };
    this.queryTimer = queuedCommandSender;
    queuedCommandSender.StartSendQuery(paramInt1, paramInt2);
  }

  /**
   * Does nothing when there is no poller. Otherwise it stops the poller and clears the field, so a
   * later startQuery creates a new one.
   */
  public void stopQuery() {
    QueuedCommandSender queuedCommandSender = this.queryTimer;
    if (queuedCommandSender != null) {
      queuedCommandSender.stop();
      this.queryTimer = null;
    } 
  }
}
