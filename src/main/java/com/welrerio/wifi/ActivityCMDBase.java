/*
 * Lets a control screen drive a group of lights: onCreate resolves the intent's MAC list to device
 * records and splits them into local (Wi-Fi or BLE) and remote-only lists. Each send method builds
 * a protocol command package per list, then either writes the local bytes straight through
 * ConnectionManager or hands them to the looping query sender. Remote packages go through the
 * inherited callback send, with or without a loading indicator, and most senders then write the
 * new value into each device's cached state. onStart creates the query loop and onStop tears it
 * down unless disabled, and sendPackages drops every command while no loop exists.
 * queryDeviceValue reads a single reply from one device, locally on a background task or through
 * the web service.
 */
package com.welrerio.wifi;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.COMM.QueuedCommandSender;
import com.welrerio.wifi.COMM.Protocol.BrightnessCommandPackage;
import com.welrerio.wifi.COMM.Protocol.BytesCommandPackage;
import com.welrerio.wifi.COMM.Protocol.ColorCommand;
import com.welrerio.wifi.COMM.Protocol.ColorListProtocol;
import com.welrerio.wifi.COMM.Protocol.ColorMatrixCommand;
import com.welrerio.wifi.COMM.Protocol.ColorSyncCommand;
import com.welrerio.wifi.COMM.Protocol.ColorTemperatureCommand;
import com.welrerio.wifi.COMM.Protocol.ColorfulCommandPackage;
import com.welrerio.wifi.COMM.Protocol.CommandPackage;
import com.welrerio.wifi.COMM.Protocol.CommandPackagePowerOverDuraion;
import com.welrerio.wifi.COMM.Protocol.ColorTempCommandPackage;
import com.welrerio.wifi.COMM.Protocol.FixedBytesCommandPackage;
import com.welrerio.wifi.COMM.Protocol.PowerCommand;
import com.welrerio.wifi.COMM.Protocol.PowerModeCommand;
import com.welrerio.wifi.COMM.Protocol.RawCommandPackage;
import com.welrerio.wifi.COMM.Protocol.SpeedCommand;
import com.welrerio.wifi.COMM.Protocol.WhiteCommandPackage;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.BaseDeviceInfo.ConnectionStatus;
import com.welrerio.wifi.Device.Type.Ctrl_RGBW_UFO_0x04;
import com.welrerio.wifi.Model.colorful.StaticColorful;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;

import util.HexUtils;

import app.scene.WebServiceClient;
import callback.RequestErrorCallback;
import app.device.query.DeviceQueries;
import result.Result2;
import app.scene2.Scene;
import app.scene2.SceneGroup;
import app.scene2.SceneItem2;

import java.util.ArrayList;

/**
 * 控制界面命令的基类
 *
 */
public class ActivityCMDBase extends ActivityBase  {
	/**
	 * Alias for the activity, used inside the anonymous DoneCallback in sendScene where plain this
	 * would mean the callback.
	 */
	ActivityCMDBase self = this;
	// 需要控制的设备
    private ArrayList<BaseDeviceInfo> devices = new ArrayList<BaseDeviceInfo>();
    // 最小版本
    private int minLevel = 255;
    // 灯类型
    private int wiringType = 5;
    // 所有设备是否都满足 isVersion5Plus
    private boolean allOn = false;
    // 所有设备是否都满足 isVersion11Plus
    private boolean allSynced = false;
    // 灯总类型
    private int deviceType;
    // 灯mac列表
    private ArrayList<String> groupMacs;
    // 查询命令执行者
    protected QueuedCommandSender commandQuery;
    // 灯标题
	private String deviceTitle = "";
    // 本地灯列表
    protected ArrayList<BaseDeviceInfo> localDevices = new ArrayList<BaseDeviceInfo>();
    // 远程灯列表
    protected ArrayList<BaseDeviceInfo> remoteDevices = new ArrayList<BaseDeviceInfo>();
    
    public boolean isAllOn() {
		return allOn;
	}
    /**
     * 获得灯mac列表
     */
    public ArrayList<String> getGroupMacs() {
		return groupMacs;
	}
    /**
     * 获得灯标题
     */
    public String getDeviceTitle() {
    	// The value comes from the DEVICE_TITLE extra read in onCreate, so it is null when that
    	// extra was not supplied.
    	getTitle();
		return deviceTitle;
	}
    /**
     * 获得灯类型
     */
    public int getDeviceType() {
		return deviceType;
	}
    /**
     * 获得灯列表
     */
    public ArrayList<BaseDeviceInfo> getDevices() {
		return devices;
	}
    /**
     * 获得本地灯列表
     */
    public ArrayList<BaseDeviceInfo> getLocalDevices() {
		// The field starts as an empty list and onCreate fills it, so this normally returns that
		// list; the filter below runs only when the field has been set to null.
		if (localDevices != null)
			return localDevices;
        localDevices = new ArrayList<BaseDeviceInfo>();
        for (BaseDeviceInfo b : devices) {
            // Local means reachable over Wi-Fi or BLE; both statuses are accepted so BLE lights
            // take the same direct-send path as Wi-Fi ones.
            if (b.getConnectionStatus() == ConnectionStatus.OnLineLocal_Wifi || b.getConnectionStatus() == ConnectionStatus.OnlineLocal_BLE) {
                localDevices.add(b);
            }
        }
        return localDevices;
	}
    /**
     * 获得最小版本号
     */
    public int getMinLevel() {
		return minLevel;
	}
    /**
     * 获得远程灯列表
     */
    public ArrayList<BaseDeviceInfo> getRemoteDevices() {
		// Same caching rule as getLocalDevices: the OnLineRemoteOnly filter runs only when the
		// field is null.
		if (remoteDevices != null)
			return remoteDevices;
        remoteDevices = new ArrayList<BaseDeviceInfo>();
        for (BaseDeviceInfo b : devices) {
            if (b.getConnectionStatus() == ConnectionStatus.OnLineRemoteOnly)
                remoteDevices.add(b);
        }
        return remoteDevices;
	}
    // 线类型
    public int getWiringType() {
		return wiringType;
	}
    
	////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////下面的方法为发送命令////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////
    
    /**
     * 直接向本地设备发送命令包中的命令
     */
    public void sendCommandItems(CommandPackage localCommands) {
    	// Items whose commandBytes is null are skipped, so a package can leave out devices it has
    	// no bytes for without breaking the loop.
    	for (CommandPackage.CommandItem item : localCommands.getDeviceCommandItems()) {
            if (item.commandBytes != null) {
            	ConnectionManager.getCurrent().sendDataByDevice(item.device, item.commandBytes);
            }
        }
    }
    
    /**
     * 发送命令，远程命令发送时显示加载提示
     */
    public void sendPackages(CommandPackage localCommands, CommandPackage remoteCommands, boolean isQueryCommand) {
    	// Both guards return silently, so a send issued before onStart has created the loop, or
    	// after onStop, has no effect locally or remotely.
    	if (isFinishing()) return;
    	if (commandQuery == null) return;
		// 需要加入到循环发送队列中去的命令
		if (isQueryCommand) {
			// Query-type commands are not written now; the local package is queued on the looping
			// sender and goes out on its next tick through sendCommandItems.
			commandQuery.addCommandPackageToQuery(localCommands);
		} else {
			for (CommandPackage.CommandItem item : localCommands.getDeviceCommandItems()) {
	            if (item.commandBytes != null) {
	            	ConnectionManager.getCurrent().sendDataByDevice(item.device, item.commandBytes);
	            }
	        }
		}
	    
	    // 远程命令
	    if (remoteCommands != null) {
	    	// The indicator is shown only when a remote package exists, and the completion
	    	// callback is what dismisses it.
	    	showLoadingWithMessage("Loading");
			// 发送完成后关闭加载提示
			sendCommandsWithCallback(remoteCommands, () -> refreshAfterSend());
	    }
    }

    /**
     * 发送命令，远程命令发送时不显示加载提示
     */
    public void sendPackagesWithoutLoading(CommandPackage localCommands, CommandPackage remoteCommands, boolean isQueryCommand) {
    	// Same flow as sendPackages, but remote packages are sent with no indicator and no
    	// completion callback.
    	if (isFinishing()) return;
    	if (commandQuery == null) return;
		// 需要加入到循环发送队列中去的命令
		if (isQueryCommand) {
			commandQuery.addCommandPackageToQuery(localCommands);
		} else {
			for (CommandPackage.CommandItem item : localCommands.getDeviceCommandItems()) {
	            if (item.commandBytes != null) {
	            	ConnectionManager.getCurrent().sendDataByDevice(item.device, item.commandBytes);
	            }
	        }
		}
	    if (remoteCommands != null) {
			sendCommandsWithCallback(remoteCommands, null);
	    }
    }
    /**
     * 关闭加载提示
     */
    private void refreshAfterSend(){
    	// Only action on completion of a remote send started by sendPackages.
    	dismissLoading();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// The superclass must run first because getIntent and the lookups below depend on the
    	// activity being set up.
    	super.onCreate(savedInstanceState);
    	
    	Intent intent = getIntent();
        groupMacs = intent.getStringArrayListExtra("GROUP_DEVICE_MAC");
        if (groupMacs != null) {
            for (String mac : groupMacs) {
                // Each MAC is resolved against the current ConnectionManager; unknown MACs, or a
                // missing manager, are dropped, so devices can be shorter than groupMacs.
                if (ConnectionManager.getCurrent() != null) {
                    BaseDeviceInfo inf = ConnectionManager.getCurrent().findDeviceInfoByMacAddress(mac);
                    if (inf != null)
                        devices.add(inf);
                }
            }
        }
        deviceType = intent.getIntExtra("DEVICE_TYPE",0);
        wiringType = intent.getIntExtra("WIRING_TYPE", 5);
        deviceTitle = intent.getStringExtra("DEVICE_TITLE");
        // Start true and clear on the first device that fails the version check, so the flag is an
        // AND across all devices, e.g. versions passing, failing, passing gives false.
        allOn = true;
        allSynced = true;
        for (BaseDeviceInfo b : devices) {
            // Example: devices reporting versions 7 and 3 lower minLevel from 255 to 7, then to 3.
            if (b.getLedVersion() < minLevel)
                minLevel = b.getLedVersion();
            // The same split as getLocalDevices and getRemoteDevices is done here once, which is
            // why those getters find non-null lists and return them directly.
            if (b.getConnectionStatus() == ConnectionStatus.OnLineLocal_Wifi || b.getConnectionStatus() == ConnectionStatus.OnlineLocal_BLE) {
                localDevices.add(b);
            }
            if (b.getConnectionStatus() == ConnectionStatus.OnLineRemoteOnly)
                remoteDevices.add(b);
            if (!b.isVersion5Plus())
                allOn = false;
            if (!b.isVersion11Plus())
                allSynced = false;
        }
        // With no resolved device the screen cannot control anything, so it shows a toast and
        // closes; Android then goes straight to onDestroy, so onStart and its query loop are not
        // reached.
        if(devices.size() == 0){
        	Toast.makeText(App.getInstance(), getString(R.string.enter_control_no_device), Toast.LENGTH_SHORT).show();
        	finish();
        }
    }

    /**
     * 开始显示灯状态
     */
    public void startQuery() {
        // Uses an interval of 100 and query type 1 for the default loop.
        this.restartQueryLoop(100, 1);
    }
    
    /**
     * 重新开始循环发送查询命令，返回结果可刷新界面状态
     */
    public void restartQueryLoop(int intervalMillis, int queryType) {
    	// The old sender is stopped before being replaced, so at most one loop is ever running for
    	// this activity.
    	if (commandQuery != null) {
    		commandQuery.stop();
    		commandQuery = null;
    	}
    	// Each package the sender decides is due is written directly to the local devices via
    	// sendCommandItems; this sender never reaches remote devices.
    	commandQuery = new QueuedCommandSender() {
			@Override
			public void TimeToSendCommandPackageBase(CommandPackage commands) {
				// 发送查询命令
				sendCommandItems(commands);
			}
		};
		commandQuery.StartSendQuery(intervalMillis, queryType);
	}

	/**
     * onStop 时是否停止循环查询
     */
    private boolean stopQueryOnStop =  true;
    @Override
    public void onStart() {
    	// The loop is rebuilt on every start, so returning from the background resumes polling and
    	// flushing queued commands.
    	startQuery();
		super.onStart();
	}
    /**
     * 设置为false时，onStop 不停止循环查询
     */
    public void setStopQueryOnStop(boolean stopQueryOnStop) {
		// Lets a screen keep polling while it is hidden, for example when another screen opened on
		// top still relies on this loop.
		this.stopQueryOnStop = stopQueryOnStop;
	}

	@Override
    public void onStop() {
    	// When polling stops here, later send calls are dropped until onStart builds a new loop.
    	super.onStop();
    	// 如果不需要一直查询设备的情况下，则停止循环查询灯当前状态
    	if (stopQueryOnStop)
    		stopQuery();
    }
    
    /**
     * 停止显示灯状态
     */
    public void stopQuery() {
        if (commandQuery != null) {
            commandQuery.stop();
            commandQuery = null;
        }
    }
    
    ///////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////下面为发送的牙体命令////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * 开关命令发送
     */
    public void sendPowerState(boolean isOn, boolean sendToRemote) {
        // A remote package is built only when remote sending is requested and there is at least
        // one remote device; otherwise null means local only.
        ArrayList<BaseDeviceInfo> localList = getLocalDevices();
        ArrayList<BaseDeviceInfo> remoteList = getRemoteDevices();
        CommandPackage localPack = new PowerCommand(localList, isOn);
        CommandPackage remotePack = sendToRemote && remoteList.size() > 0 ? new PowerCommand(remoteList, isOn) : null;
        sendPackages(localPack, remotePack, false);
        // Cached power state is updated right after sending, without waiting for a reply. Example:
        // two local and one remote device with sendToRemote false update only the two local
        // records.
        for (BaseDeviceInfo b : localList) {
            b.setPowerOn(isOn);
        }
        if (sendToRemote && remoteList.size() > 0) {
            for (BaseDeviceInfo b : remoteList) {
                b.setPowerOn(isOn);
            }
        }
    }
    
    
    /**
     * 按场景组的16项(编号1-16)发送颜色矩阵
     */
    public void sendSchedulePack(SceneGroup sceneGroup, boolean isPlay) {
        // Slot i holds the value of the group item whose id is i + 1, so ids 1 to 16 fill slots 0
        // to 15; a missing id leaves that slot at 0, e.g. items 1 and 3 only fill slots 0 and 2.
        int[] matrix = new int[16];
        for (int i = 0; i < matrix.length; i++) {
        	int index = i;
        	index += 1;
        	SceneItem2 item2 = sceneGroup.findItemById(index);
        	if (item2 != null) {
        		matrix[i] = item2.getValue();
        	}
        }
        // isPlay is passed as the sendToRemote argument of the overload, so remote devices receive
        // the matrix only when isPlay is true.
        sendSchedulePack(matrix, sceneGroup.getType(), sceneGroup.getIndex(), isPlay);
    }
    public void sendSchedulePack(int[] pack, int arrType, int index, boolean sendToRemote) {
        ArrayList<BaseDeviceInfo> localList = this.getLocalDevices();
        ArrayList<BaseDeviceInfo> remoteList = this.getRemoteDevices();
        // The same matrix, type and index go to both groups; only the target device list differs.
        CommandPackage localPack = new ColorMatrixCommand(localList, pack, arrType, index);
        CommandPackage remotePack = sendToRemote && remoteList.size() > 0 ? new ColorMatrixCommand(remoteList, pack, arrType, index) : null;
        sendPackages(localPack, remotePack, false);
        for (BaseDeviceInfo b : localList) {
            // Records mode 96 in each device's cached state once the matrix has been sent.
            b.setCurrentMode((byte)96);
        }
        if (sendToRemote && remoteList.size() > 0) {
            for (BaseDeviceInfo b : remoteList) {
                b.setCurrentMode((byte)96);
            }
        }
    }
    
    
    
    /**
     * 三色模式命令发送
     */
    public void sendTripleValue(int red,int green, int blue) {
        // Local devices only, queued on the loop (isQueryCommand true), and no cached state is
        // changed.
        ArrayList<BaseDeviceInfo> localList = this.getLocalDevices();
        CommandPackage localPack = new ColorCommand(localList, false, 0, red, green, blue);
        CommandPackage remotePack = null;
        sendPackages(localPack, remotePack, true);
    }
    /**
     * 单色值
     */
    public void sendPairValue(int scenceIndex, int value) {
        ArrayList<BaseDeviceInfo> inf = this.getLocalDevices();
        // The single value travels in the third colour slot with the first two at 0, and the true
        // flag plus scene index select the other ColorCommand form.
        CommandPackage pac = new ColorCommand(inf, true, scenceIndex, 0, 0, value);
        sendPackages(pac, null, true);
    }

    /**
     * 单值颜色命令，只发送给本地设备
     */
    public void sendColorValue(int value) {
        ArrayList<BaseDeviceInfo> inf = this.getLocalDevices();
        // Local only and queued on the loop, like the other single-value colour sends.
        CommandPackage pac = new ColorCommand(inf, value);
        sendPackages(pac, null, true);
    }
    
    /**
     * 渐变模式。
     */
    public void sendModeParams(boolean isMixMode, int mode, int speed, int intensity, int white, int changeMode, int manualValue, boolean sendToRemote) {
        ArrayList<BaseDeviceInfo> localList = this.getLocalDevices();
        ArrayList<BaseDeviceInfo> remoteList = this.getRemoteDevices();
        // The same eight parameters build the local and remote packages, and both devices groups
        // then get cached mode 95.
        CommandPackage localPack = new RawCommandPackage(localList, isMixMode, mode, speed, intensity, white, changeMode, manualValue);
        CommandPackage remotePack = sendToRemote && remoteList.size() > 0 ? new RawCommandPackage(remoteList, isMixMode, mode, speed, intensity, white, changeMode, manualValue) : null;
        sendPackages(localPack, remotePack, false);
        for (BaseDeviceInfo b : localList) {
            b.setCurrentMode((byte)95);
        }
        if (sendToRemote && remoteList.size() > 0) {
            for (BaseDeviceInfo b : remoteList) {
                b.setCurrentMode((byte)95);
            }
        }
    }
    
    /**
     * 定时命令发送
     */
    public void sendTimerValue(int timer, boolean sendToRemote) {
        ArrayList<BaseDeviceInfo> localList = this.getLocalDevices();
        ArrayList<BaseDeviceInfo> remoteList = this.getRemoteDevices();
        // Local bytes are queued on the loop rather than sent at once, while any remote package
        // still goes out immediately in sendPackages.
        CommandPackage localPack = new ColorSyncCommand(localList, timer);
        CommandPackage remotePack = sendToRemote && remoteList.size() > 0 ? new ColorSyncCommand(remoteList, timer) : null;
        sendPackages(localPack, remotePack, true);
        for (BaseDeviceInfo b : localList) {
            // The timer argument is stored as each device's warm value in its cached state.
            b.setWarmValue(timer);
        }
        if (sendToRemote && remoteList.size() > 0) {
            for (BaseDeviceInfo b : remoteList) {
                b.setWarmValue(timer);
            }
        }
    }
    /**
     * 灰度命令(呼吸灯效果和亮度命令)
     */
    public void sendBrightnessFloat(int sceneMode, float interval, boolean sendToRemote) {
        ArrayList<BaseDeviceInfo> localList = this.getLocalDevices();
        ArrayList<BaseDeviceInfo> remoteList = this.getRemoteDevices();
        // The scene mode is cached as the current mode, cast to byte; values above 127 wrap, e.g.
        // 200 is stored as -56.
        CommandPackage localPack = new ColorTemperatureCommand(localList, sceneMode, interval);
        CommandPackage remotePack = sendToRemote && remoteList.size() > 0 ? new ColorTemperatureCommand(remoteList, sceneMode, interval) : null;
        sendPackages(localPack, remotePack, false);
        for (BaseDeviceInfo b : localList) {
            b.setCurrentMode((byte)sceneMode);
        }
        if (sendToRemote && remoteList.size() > 0) {
            for (BaseDeviceInfo b : remoteList) {
                b.setCurrentMode((byte)sceneMode);
            }
        }
    }
    /**
     * 带模式、速度和亮度的命令发送
     */
    public void sendBrightnessPackage(int mode, float speed, int brightness, boolean sendToRemote) {
        ArrayList<BaseDeviceInfo> localList = this.getLocalDevices();
        ArrayList<BaseDeviceInfo> remoteList = this.getRemoteDevices();
        // The mode, not the brightness, is what gets written to cached state below.
        CommandPackage localPack = new BrightnessCommandPackage(localList, mode, speed, brightness);
        CommandPackage remotePack = sendToRemote && remoteList.size() > 0 ? new BrightnessCommandPackage(remoteList, mode, speed, brightness) : null;
        sendPackages(localPack, remotePack, false);
        for (BaseDeviceInfo b : localList) {
            b.setCurrentMode((byte)mode);
        }
        if (sendToRemote && remoteList.size() > 0) {
            for (BaseDeviceInfo b : remoteList) {
                b.setCurrentMode((byte)mode);
            }
        }
    }
    /**
     * 白色值命令发送
     */
    public void sendBrightnessValue(int value, boolean sendToRemote) {
        ArrayList<BaseDeviceInfo> localList = this.getLocalDevices();
        ArrayList<BaseDeviceInfo> remoteList = this.getRemoteDevices();
        CommandPackage localPack = new WhiteCommandPackage(localList, value);
        CommandPackage remotePack = sendToRemote && remoteList.size() > 0 ? new WhiteCommandPackage(remoteList, value) : null;
        // Queued locally on the loop; each device's cached white value is set to the same value.
        sendPackages(localPack, remotePack, true);
        for (BaseDeviceInfo b : localList) {
            b.setWhiteValue(value);
        }
        if (sendToRemote && remoteList.size() > 0) {
            for (BaseDeviceInfo b : remoteList) {
                b.setWhiteValue(value);
            }
        }
    }
    /**
     * 亮度选择命令
     */
    public void sendBrightnessValue(int value, int livePercentage, boolean sendToRemote){
    	 ArrayList<BaseDeviceInfo> localList = this.getLocalDevices();
         ArrayList<BaseDeviceInfo> remoteList = this.getRemoteDevices();
         // Uses the fully qualified class name since it is not imported; both the value and the
         // percentage are cached per device.
         CommandPackage localPack = new com.welrerio.wifi.COMM.Protocol.BrightnessCommand(localList, value, livePercentage);
         CommandPackage remotePack = sendToRemote && remoteList.size() > 0 ? new com.welrerio.wifi.COMM.Protocol.BrightnessCommand(remoteList, value, livePercentage) : null;
         sendPackages(localPack, remotePack, true);
         for (BaseDeviceInfo b : localList) {
             b.setBrightnessValues(value, livePercentage);
         }
         if (sendToRemote && remoteList.size() > 0) {
             for (BaseDeviceInfo b : remoteList) {
                 b.setBrightnessValues(value, livePercentage);
             }
         }
    }
    
    /**
     * 白色渐变
     */
    public void sendWhiteGrowValue(int growthValue, int coolValue, boolean sendToRemote) {
        ArrayList<BaseDeviceInfo> localList = this.getLocalDevices();
        ArrayList<BaseDeviceInfo> remoteList = this.getRemoteDevices();
        CommandPackage localPack = new ColorTempCommandPackage(localList, growthValue, coolValue);
        CommandPackage remotePack = sendToRemote && remoteList.size() > 0 ? new ColorTempCommandPackage(remoteList, growthValue, coolValue) : null;
        sendPackages(localPack, remotePack, false);
        for (BaseDeviceInfo b : localList) {
            // Ctrl_RGBW_UFO_0x04 devices store both the growth and cool values, while every other
            // device stores only the growth value as its warm value.
            if (b instanceof Ctrl_RGBW_UFO_0x04) {
                ((Ctrl_RGBW_UFO_0x04) b).setWarmCoolValues(growthValue, coolValue);
                continue;
            }
            b.setWarmValue(growthValue);
        }
        if (sendToRemote && remoteList.size() > 0) {
            for (BaseDeviceInfo b : remoteList) {
                if (b instanceof Ctrl_RGBW_UFO_0x04) {
                    ((Ctrl_RGBW_UFO_0x04) b).setWarmCoolValues(growthValue, coolValue);
                    continue;
                }
                b.setWarmValue(growthValue);
            }
        }
    }
    
    
    
    /**
     * 速度命令发送
     */
    public void sendSpeedValue(int value, boolean sendToRemote) {
        ArrayList<BaseDeviceInfo> localList = this.getLocalDevices();
        ArrayList<BaseDeviceInfo> remoteList = this.getRemoteDevices();
        // Local speed bytes are queued on the loop; cached speed is set for local devices and for
        // remote ones only when a remote package was sent.
        CommandPackage localPack = new SpeedCommand(localList, value);
        CommandPackage remotePack = sendToRemote && remoteList.size() > 0 ? new SpeedCommand(remoteList, value) : null;
        sendPackages(localPack, remotePack, true);
        for (BaseDeviceInfo b : localList) {
            b.setSpeed(value);
        }
        if (sendToRemote && remoteList.size() > 0) {
            for (BaseDeviceInfo b : remoteList) {
                b.setSpeed(value);
            }
        }
    }
    
    /**
     * 16进制模式发送指令
     *
     */
    public void sendIntArray(int[] intArray, boolean sendToRemote) {
        ArrayList<BaseDeviceInfo> localList = this.getLocalDevices();
        ArrayList<BaseDeviceInfo> remoteList = this.getRemoteDevices();
        // Sent as-is to both groups with no cached state change, since the content of the array is
        // not interpreted here.
        CommandPackage localPack = new BytesCommandPackage(localList, intArray);
        CommandPackage remotePack = sendToRemote && remoteList.size() > 0 ? new BytesCommandPackage(remoteList, intArray) : null;
        sendPackages(localPack, remotePack, false);
    }
    
    /**
     * 带持续时间的开关命令
     */
    public void sendPowerOverDuration(CommandPackagePowerOverDuraion.PowerType powerType, int overDuration, int reserve, boolean sendToRemote) {
        ArrayList<BaseDeviceInfo> localList = this.getLocalDevices();
        ArrayList<BaseDeviceInfo> remoteList = this.getRemoteDevices();
        // No cached power state is touched here, unlike sendPowerState.
        CommandPackage localPack = new CommandPackagePowerOverDuraion(localList, powerType, overDuration, reserve);
        CommandPackage remotePack = sendToRemote && remoteList.size() > 0 ? new CommandPackagePowerOverDuraion(remoteList, powerType, overDuration, reserve) : null;
        sendPackages(localPack, remotePack, false);
    }
    
    /**
     * 模式切换
     *
     */
    public void sendPowerModeValue(int shouldSendInt, boolean sendToRemote)  {
        ArrayList<BaseDeviceInfo> localList = getLocalDevices();
        ArrayList<BaseDeviceInfo> remoteList = getRemoteDevices();
        // Local bytes are sent at once (isQueryCommand false) and no cached state is changed.
        CommandPackage localPack = new PowerModeCommand(localList, shouldSendInt);
        CommandPackage remotePack = sendToRemote && remoteList.size() > 0
                ? new PowerModeCommand(remoteList, shouldSendInt) : null;
        sendPackages(localPack, remotePack, false);
    }
    
    
    
    public void sendScene(Scene currentScene){
        ArrayList<BaseDeviceInfo> localList = getLocalDevices();
        ArrayList<BaseDeviceInfo> remoteList = getRemoteDevices();
        // Unlike the other senders, the remote package is always built, even for an empty remote
        // list.
        CommandPackage localPack = new ColorListProtocol(localList, currentScene);
        CommandPackage remotePack = new ColorListProtocol(remoteList, currentScene);

        ArrayList<CommandPackage> localPacks = new ArrayList<CommandPackage>();
        localPacks.add(localPack);
        ArrayList<CommandPackage> remotePacks = new ArrayList<CommandPackage>();
        remotePacks.add(remotePack);
        this.showLoadingWithMessage(getString(R.string.txt_Loading));
        // Sent through the inherited list sender instead of sendPackages, so the commandQuery and
        // isFinishing guards do not apply and the loading text is dismissed in onDone.
        this.sendCommandListsAsync(localPacks, remotePacks, new DoneCallback() {
            @Override
            public void onDone() {
                self.dismissLoading();
            }
        });
        // Mode 96 is cached right after the async send is started, before onDone reports
        // completion.
        for (BaseDeviceInfo b : localList) {
        	b.setCurrentMode((byte)96);
        }
        if (remoteList.size() > 0) {
            for (BaseDeviceInfo b : remoteList) {
            	b.setCurrentMode((byte)96);
            }
        }
    }
    
    
    
    public void sendStaticColor(StaticColorful staticColorful, boolean isPlay) {
    	
        ArrayList<BaseDeviceInfo> localList = this.getLocalDevices();
        ArrayList<BaseDeviceInfo> remoteList = this.getRemoteDevices();
       
        ColorfulCommandPackage localPack = new ColorfulCommandPackage(localList, staticColorful);
        // Remote sending has no flag here: the remote package exists whenever any remote device is
        // present.
        ColorfulCommandPackage remotePack = !remoteList.isEmpty() ? new ColorfulCommandPackage(remoteList, staticColorful) : null;
        
        // isPlay only chooses whether the remote send shows and later dismisses the loading
        // indicator.
        if (isPlay) {
            sendPackages(localPack, remotePack, false);
        } else {
            sendPackagesWithoutLoading(localPack, remotePack, false);
        }
        
        // Power is marked on for every resolved device, including any that are neither local nor
        // remote-only and so received nothing.
        for (BaseDeviceInfo b : devices) {
            b.setPowerOn(true);
        }
    }
    

    /**
     * Exactly one of the two methods is called per completed query; onError gets the message and
     * the non-zero result code.
     */
    public interface ResultCallback<T> {
        void onSuccess(T result);
        void onError(String error, int code);
    }
    
    public void queryDeviceValue(final Context context, final BaseDeviceInfo device,
                                 final byte[] cmdBytes, final int responseLength,
                                 final ResultCallback<byte[]> queryCallback) {
        // Picks the transport by status; a device with any other status gets no request and its
        // callback is never called.
        if (device.getConnectionStatus() == ConnectionStatus.OnLineLocal_Wifi || device.getConnectionStatus() == ConnectionStatus.OnlineLocal_BLE)  {
            new AsyncTask<BaseDeviceInfo, Void, Result2<byte[]>>() {

                @Override
                protected Result2<byte[]> doInBackground(BaseDeviceInfo... params) {
                    // Runs off the main thread; DeviceQueries writes the bytes, waits up to 5000
                    // for responseLength bytes and wraps the outcome in a result code.
                    return DeviceQueries.sendAndReceiveBytes(params[0], cmdBytes, responseLength, 5000);
                }

                @Override
                protected void onPostExecute(Result2<byte[]> result) {
                    // A code of 0 means success and passes the reply bytes; onPostExecute runs on
                    // the main thread, so callbacks may touch views.
                    if (result.getCode() == 0)
                        queryCallback.onSuccess(result.getData());
                    else
                        queryCallback.onError(result.getMessage(), result.getCode());
                    super.onPostExecute(result);
                }
            }.execute(device);
        } else if (device.getConnectionStatus() == ConnectionStatus.OnLineRemoteOnly) {
        	// 通过远程服务通讯
            WebServiceClient.sendRequestCommand(device.getMacAddress(), cmdBytes, responseLength).subscribe(s -> deliverHexResult(queryCallback, s), new RequestErrorCallback() {
                @Override
                public void onError(RequestErrorException error) {
                    queryCallback.onError(error.getMessage(), error.getCode());
                }
            });
        }
    }
    
    /**
     * The web service returns the reply as a hex string, which is turned back into raw bytes
     * before reaching onSuccess.
     */
    private static void deliverHexResult(final ResultCallback<byte[]> queryCallback, String s) {
        queryCallback.onSuccess(HexUtils.hexToBytes(s));
    }
    
    /**
     * 直接发送原始字节，本地设备直接发送，远程设备通过回调发送
     * @param bytes 字节码数组
     */
    public void sendRawBytes(byte[] bytes) {
        // Bypasses sendPackages, so raw bytes go out even when no query loop exists and the
        // activity is finishing.
        ArrayList<BaseDeviceInfo> localList = this.getLocalDevices();
        ArrayList<BaseDeviceInfo> remoteList = this.getRemoteDevices();
        CommandPackage localPack = new FixedBytesCommandPackage(localList, bytes);
        FixedBytesCommandPackage remotePack = remoteList.size() > 0 ? new FixedBytesCommandPackage(remoteList, bytes) : null;
        // Local bytes are written at once, skipping items with null bytes, the same as
        // sendCommandItems.
        for (CommandPackage.CommandItem item : localPack.getDeviceCommandItems()) {
            if (item.commandBytes != null) {
            	ConnectionManager.getCurrent().sendDataByDevice(item.device, item.commandBytes);
            }
        }
        // The remote copy is sent whenever any remote device exists, with no indicator and no
        // completion callback.
        if (remotePack != null) {
            sendCommandsWithCallback(remotePack, null);
        }
    }
}
