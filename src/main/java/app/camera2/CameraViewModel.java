/*
 * Turns camera frames into one colour per device location and publishes them through LiveData.
 * processFrame passes a frame to processBitmap. processBitmap groups locations that share a crop
 * region and crops each region once. It takes a rounded dominant colour for each region. For the
 * low, mid and high wave types, it keeps a location's old colour while its colour key is
 * unchanged. A Timer whose period follows the wave type paces publishing: its ticks and
 * processBitmap share colorUpdatePending and unsentColors under the instance lock.
 */
package app.camera2;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Size;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.welrerio.wifi.activity.NewCamera.Model.DeviceLocation;
import com.welrerio.wifi.activity.NewCamera.Model.WaveTypeEnum;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import util.ColorUtils;
import app.graphics.HsvConverter;
import app.palette.BitmapPaletteExtractor;
import app.region.CropRegion;
import app.region.RegionGroup;
import app.util.ZLog;

public class CameraViewModel extends ViewModel {

    public boolean  paused = false;

    //输出处理结果
    public MutableLiveData<Bitmap> bitmap = new MutableLiveData<>();
    public final MutableLiveData<WaveTypeEnum> waveType = new MutableLiveData<>(WaveTypeEnum.Wave_Mid);
    public final MutableLiveData<LinkedList<DeviceLocation>> deviceLocations = new MutableLiveData<>(new LinkedList<>());

    public CameraViewModel() {
        startTimer();
        // observeForever delivers the current value at once, so the timer just started is
        // restarted and regionGroups starts as an empty map; LiveData requires this call on the
        // main thread.
        waveType.observeForever(this::onWaveTypeChanged);
        deviceLocations.observeForever(this::onDeviceLocationsChanged);
    }

    /**
     * Devices whose regions give the same getKey() share one RegionGroup, so each distinct region
     * is cropped and analysed once per frame however many devices use it; an empty list gives an
     * empty map.
     */
    private HashMap<String, RegionGroup> groupByRegion(LinkedList<DeviceLocation> devices, Size previewSize){
        HashMap<String, RegionGroup> groups = new HashMap<>();

        for(DeviceLocation device : devices) {
            CropRegion region = calculateCropRegion(device, previewSize);
            String hash = region.getKey();

            RegionGroup group = groups.containsKey(hash) ? groups.get(hash) : (new RegionGroup(region));
            if(!groups.containsKey(hash)) {
                groups.put(hash, group);
            }
            group.locations.add(device);
        }
        return groups;
    }

    /**
     * A region reaching below the bottom edge is not clipped; the whole frame is analysed instead.
     */
    private Bitmap cropBitmap(CropRegion region, Bitmap originalBitmap){
        if(region.y + region.height > originalBitmap.getHeight())
            return originalBitmap;
        return Bitmap.createBitmap(originalBitmap, region.x, region.y, region.width, region.height);
    }

    /**
     * Takes the first palette entry and rounds its HSV saturation and value up to the next tenth,
     * leaving hue unchanged, e.g. 0.42 gives ceil(4.2)/10 = 0.5; an empty palette yields 0.
     */
    private int extractDominantColor(Bitmap bitmap){
        Date lastDate = new Date();
        int newColor = 0;
        int[] colorPalette = new BitmapPaletteExtractor(bitmap).extractPalette();
        if (colorPalette.length > 0) {
            float[] hsv = {0, 0, 0};
            Color.colorToHSV(colorPalette[0], hsv);
            hsv[1] = Math.round(Math.ceil(hsv[1] * 10)) / 10.0f;
            hsv[2] = Math.round(Math.ceil(hsv[2] * 10)) / 10.0f;
            newColor = HsvConverter.toColor(hsv);
        }
        ZLog.logDebug("CameraViewModel generateColorByChromoplast -----" + ((new Date()).getTime() - lastDate.getTime()));

        return newColor;
    }

    /**
     * Period in milliseconds: fast mode gives 400, 200, 100 and 60 for low, mid, high and higher,
     * else 80; normal mode gives 500, 100 and 60 for low, high and higher, and Wave_Mid takes the
     * 200 default.
     */
    private long getPollingInterval(){
        WaveTypeEnum waveType = this.waveType.getValue();
        if(fastMode) {
            switch (waveType) {
                case Wave_Low:
                    return 400;
                case Wave_Mid:
                    return 200;
                case Wave_high:
                    return 100;
                case Wave_higher:
                    return 60;
            }
            return 80;
        }
        else {
            switch (waveType) {
                case Wave_Low:
                    return 500;
                case Wave_high:
                    return 100;
                case Wave_higher:
                    return 60;
            }
            return 200;
        }
    }


    private HashMap<String, RegionGroup> regionGroups;
    private Size  lastSize = null;
    public final MutableLiveData<HashMap<DeviceLocation, Integer>> locationColors = new MutableLiveData<>();
    private Timer timer;
    boolean processing = false;
    /**
     * Set by a tick that found nothing waiting, so the next finished frame posts at once instead
     * of waiting a full period.
     */
    boolean colorUpdatePending = false;
    /** Colours of a frame that came while no update was due; the next tick sends them. */
    private HashMap<DeviceLocation, Integer> unsentColors;
    boolean fastMode = false;

    private void onWaveTypeChanged(WaveTypeEnum waveTypeEnum){
        startTimer();
    }

    /**
     * Without a frame size no region can be computed; processBitmap rebuilds the groups from the
     * list once the first frame sets lastSize.
     */
    private void onDeviceLocationsChanged(LinkedList<DeviceLocation> deviceLocations){
        // create groups by deviceLocations
        if(lastSize == null) {
            regionGroups = new HashMap<>();
            return;
        }
        regionGroups = groupByRegion(deviceLocations, lastSize);
        ZLog.logDebug("CameraViewModel deviceLocations changed groups size=" + regionGroups.size());
    }

    private void processBitmap(Bitmap sourceBitmap){
        if(deviceLocations.getValue() == null)
            return;

        // Regions depend on frame size, so a first frame or one with new dimensions regroups the
        // current locations.
        if((lastSize == null) || (lastSize.getWidth() != sourceBitmap.getWidth())
                || (lastSize.getHeight() != sourceBitmap.getHeight())) {
            lastSize = new Size(sourceBitmap.getWidth(), sourceBitmap.getHeight());
            // create groups by deviceLocations
            regionGroups = groupByRegion(deviceLocations.getValue(), lastSize);
        }
        if(regionGroups == null)
            return;

        HashMap<DeviceLocation, Integer> tempLocationColors = new HashMap<>();

        for(String hash : regionGroups.keySet()){
            RegionGroup group = regionGroups.get(hash);
            // crop bitmap
            Bitmap croppedBitmap = cropBitmap(group.region, sourceBitmap);
            // extract dominant color
            int newColor = extractDominantColor(croppedBitmap);
            bitmap.postValue(croppedBitmap);

            for(DeviceLocation device : group.locations){

                // The tolerance passed to ColorUtils.toColorKey is 0.08 for low, 0.03 for mid and
                // 0.01 for high.
                if (waveType.getValue() == WaveTypeEnum.Wave_Low ||
                        waveType.getValue() == WaveTypeEnum.Wave_Mid ||
                        waveType.getValue() == WaveTypeEnum.Wave_high)
                {
                    float lx = 0.03F;
                    if(waveType.getValue() == WaveTypeEnum.Wave_Low)
                        lx = 0.08F;
                    else if (waveType.getValue() == WaveTypeEnum.Wave_Mid)
                        lx = 0.03F;
                    else if (waveType.getValue() == WaveTypeEnum.Wave_high)
                        lx = 0.01F;
                    String currentHex = ColorUtils.toColorKey(newColor,lx);

                    // A key matching the device's stored one, ignoring case, reports its earlier
                    // colour and leaves it as is; otherwise the device stores the new key and
                    // colour.
                    if (currentHex.equalsIgnoreCase(device.text)) {
                        tempLocationColors.put(device, device.color);
                        ZLog.logDebug("processBitmap 颜色相近："+currentHex);

                        continue;
                    } else {
                        device.text = currentHex;
                        device.color = newColor;
                    }
                }
                // Other wave types, such as Wave_higher, skip the key check and report the new
                // colour without touching device.text or device.color.
                tempLocationColors.put(device, newColor);
            }
        }

        // update location colors; between two ticks the newest colours wait for the next one
        synchronized (this) {
            // If a tick is pending, this map posts now and any waiting one is dropped; otherwise
            // it replaces the waiting map, so a tick sends only the newest frame's colours.
            if(colorUpdatePending) {
                colorUpdatePending = false;
                unsentColors = null;
                locationColors.postValue(tempLocationColors);
            } else {
                unsentColors = tempLocationColors;
            }
        }
    }

    /**
     * Cancelling first keeps a single timer running; the interval is read once here, so a fastMode
     * change only applies at the next restart, which a wave type change triggers.
     */
    private synchronized void startTimer() {
        if(timer != null) {
            timer.cancel();
            timer = null;
        }

        long interval = getPollingInterval();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (CameraViewModel.this) {
                    if (unsentColors != null) {
                        locationColors.postValue(unsentColors);
                        unsentColors = null;
                    } else {
                        colorUpdatePending = true;
                    }
                }
            }
        }, 0, interval);
    }
    private synchronized void stopTimer(){
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        stopTimer();
    }

    /**
     * Width runs from 20% to 80% of the preview width, passed to ColorUtils.mapRange by closeness
     * to the horizontal centre. Height runs from 35% to 100% of maxH, which is 35% of the preview
     * height or 80% for High_AlignTV, passed by 1 minus positionY. For a 600 high preview, a
     * ground device has maxH 210 and minH 73.5.
     */
    public CropRegion calculateCropRegion(DeviceLocation deviceLocation, Size previewSize) {
        int screenWidth = previewSize.getWidth();
        int screenHeight = previewSize.getHeight();

        float maxH = screenHeight * 0.35f;
        if (deviceLocation.getHighType() == DeviceLocation.HighTypeEnum.High_AlignTV){
            maxH = (int) (screenHeight * 0.8F);
        }
        float minH = maxH * 0.35f;

        float maxW = screenWidth * 0.8F;
        float minW = maxW * 0.2F;

        float absoluteYPosition = 1.0f - deviceLocation.getPositionY();
        // Distance from the nearer side edge, e.g. positionX 0.8 gives 0.2, which the next line's
        // division turns into 0.4 on a scale where 1 is the centre.
        float absoluteXPosition = deviceLocation.getPositionX() < 0.5 ? deviceLocation.getPositionX() : Math.abs(deviceLocation.getPositionX() - 1);
        float interpolatedXPosition = absoluteXPosition / 0.5F;

        float xPosition = deviceLocation.getPositionX();
        // The inner cast truncates the mapped width before the vertical factor, 0.5 to 1, is
        // applied. For positionX within 0 to 1, startX keeps the region inside the frame, e.g.
        // width 300 at positionX 0.8 in 1000 pixels starts at 560.
        int width = (int) ((int) ColorUtils.mapRange(0.0f, 1.0f, minW, maxW, interpolatedXPosition) * ColorUtils.mapRange(0.0f, 1.0f, 0.5F, 1.0F, absoluteYPosition));
        int startX = (int) ((screenWidth - width) * xPosition);
        int height = (int) Math.abs(ColorUtils.mapRange(0.0f, 1.0f, minH, maxH, absoluteYPosition));
        int startY = 0;

        // Ground regions sit on the bottom edge and AlignTV ones are centred, e.g. height 200 in
        // 600 starts at 400 or 200; any other high type stays at the top.
        switch (deviceLocation.getHighType()) {
            case High_Ground:
                startY = (screenHeight - height);
                break;
            case High_AlignTV:
                startY = (int) ((screenHeight - height) / 2.0f);
                break;
        }
        CropRegion region = new CropRegion(startX, startY, width, height, screenWidth, screenHeight);
        return region;
    }

    public int  getWaveSampleCount(){
        WaveTypeEnum waveType = this.waveType.getValue();
        switch (waveType) {
            case Wave_Low:
                return 150;
            case Wave_Mid:
                return 70;
            case Wave_high:
                return 25;
            case Wave_higher:
                return 15;
        }
        return 50;
    }
    public boolean isFastMode() {
        return fastMode;
    }

    /**
     * Frames that arrive while the flag is set are dropped, not queued, so a slow analysis lowers
     * the processed frame rate instead of building a backlog.
     */
    public void processFrame(Bitmap sourceBitmap){
        if(processing) return;
        processing = true;

        processBitmap(sourceBitmap);

        processing = false;
    }

    public void setFastMode(boolean fastMode) {
        this.fastMode = fastMode;
    }
}
