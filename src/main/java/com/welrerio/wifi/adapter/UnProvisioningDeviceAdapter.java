/*
 * Lists devices found by a BLE scan that are waiting for network setup, each shown with its
 * provisioning status as an icon. addDevice adds each device id once, setDeviceStatus changes an
 * entry's status, and isAllProvisioned reports whether every entry reached PROVISIONED. Those
 * three methods lock on the adapter itself, while getView and the getters read the list without
 * that lock. Each row builds a temporary device UI object from the scanned device type to get its
 * name and icon.
 */
package com.welrerio.wifi.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.blelibrary.scan.LEDNetWFDevice;
import com.liteWRX.wifi.R;
import com.welrerio.wifi.Data.model.DeviceInfo;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.DeviceUiFactory;

import java.util.LinkedList;
import java.util.List;

public class UnProvisioningDeviceAdapter extends BaseAdapter {
    public static enum ProvisioningStatus{
        NONE, PROVISIONING, PROVISIONED, FAILED, OVER_TIME
    }


    /**
     * status is set only by the constructor and by the outer adapter's setDeviceStatus, which also
     * redraws the list.
     */
    public static class DeviceEntry{
        private LEDNetWFDevice device;

        private ProvisioningStatus status;

        public DeviceEntry(LEDNetWFDevice device, ProvisioningStatus status){
            this.device = device;
            this.status = status;
        }

        public LEDNetWFDevice getDevice(){
            return device;
        }

        public ProvisioningStatus getStatus(){
            return status;
        }

    }

    private List<DeviceEntry> devices;

    private LayoutInflater inflater;

    public UnProvisioningDeviceAdapter(Context context){
        this.devices = new LinkedList<>();

        inflater = LayoutInflater.from(context);
    }

    private static class DeviceViewHolder{
        private ImageView iconView;

        private ImageView signalView;

        private TextView nameView;

        private TextView versionView;

        private ImageView statusView;
    }

    /**
     * Thresholds are inclusive and checked from weakest up: -75 gives level 1, -60 level 2, -30
     * level 3, and -20 level 4.
     */
    private int getSignalDrawable(int rssi){
        if(rssi <= -75){
            return R.drawable.tag_ble_01;
        }

        if(rssi <= -50){
            return R.drawable.tag_ble_02;
        }

        if(rssi <= -25){
            return R.drawable.tag_ble_03;
        }

        return R.drawable.tag_ble_04;
    }

    public void addDevice(DeviceEntry deviceEntry){
        synchronized(this){
            boolean b = false;

            // Entries are matched by device id in a linear scan; a repeat is dropped, keeping the
            // first entry and its status, and no redraw happens.
            for(DeviceEntry item : devices){
                if(item.getDevice().getDeviceId().equals(deviceEntry.getDevice().getDeviceId())){
                    b = true;

                    break;
                }
            }

            if(!b){
                devices.add(deviceEntry);

                this.notifyDataSetChanged();
            }
        }
    }

    public DeviceEntry getDevice(int i){
        return devices.get(i);
    }

    /**
     * An empty list counts as all provisioned and returns true.
     */
    public boolean isAllProvisioned(){
        // 如果有设备没有配网成功
        boolean b = true;

        synchronized(this){
            for(DeviceEntry deviceEntry : devices){
                if(deviceEntry.getStatus() != ProvisioningStatus.PROVISIONED){
                    b = false;

                    break;
                }
            }
        }

        return b;
    }

    public void setDeviceStatus(DeviceEntry deviceEntry, ProvisioningStatus status){
        synchronized(this){
            // A null entry or status is ignored without a redraw.
            if(deviceEntry != null && status != null){
                deviceEntry.status = status;

                this.notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getCount(){
        return devices.size();
    }

    @Override
    public Object getItem(int i){
        return devices.get(i);
    }

    @Override
    public long getItemId(int i){
        return i;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup){
        DeviceViewHolder viewHolder;

        // Only a new row is inflated and looked up; a recycled row brings its holder back through
        // the tag.
        if(view == null){
            viewHolder = new DeviceViewHolder();
            view = inflater.inflate(R.layout.unprovisioned_device_item, null);

            viewHolder.iconView = view.findViewById(R.id.iv_device_icon);
            viewHolder.nameView = view.findViewById(R.id.tv_device_name);
            viewHolder.versionView = view.findViewById(R.id.tv_device_version);
            viewHolder.signalView = view.findViewById(R.id.iv_signal);
            viewHolder.statusView = view.findViewById(R.id.iv_status);
            view.setTag(viewHolder);
        }else{
            viewHolder = (DeviceViewHolder)view.getTag();
        }

        DeviceEntry entry = devices.get(i);
        LEDNetWFDevice device = entry.getDevice();

        // 解析设备参数
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setSortIndex(2);
        deviceInfo.setDeviceName(device.getDeviceId());

        BaseDeviceInfo bd = DeviceUiFactory.createDevice(device.getDeviceType(), deviceInfo);

        // 信号强度
        viewHolder.signalView.setImageResource(getSignalDrawable(device.getScanResult().getRssi()));

        // 设备图标
        viewHolder.iconView.setImageResource(bd.getSupportedModes());
        // Every icon gets the same fixed blue tint, whatever its status.
        viewHolder.iconView.setColorFilter(Color.rgb(0x3e, 0xa1, 0xee));

        // 设备名称
        viewHolder.nameView.setText(bd.getName());

        // 设备版本号
        String sVersion = Integer.toHexString(device.getVersion()).toUpperCase();

        // Versions are shown as upper-case hex padded to two digits: 5 becomes "05", 26 becomes
        // "1A", and three digits stay unpadded.
        if(sVersion.length() <= 1){
            sVersion = "0" + sVersion;
        }

        viewHolder.versionView.setText(sVersion);

        // 设备配网状态
        switch(entry.getStatus()){
        case FAILED:
            viewHolder.statusView.setImageResource(R.drawable.yp_common_error);
            break;
        case NONE:
            viewHolder.statusView.setImageResource(R.drawable.icon_item_arrow);
            break;
        case OVER_TIME:
            viewHolder.statusView.setImageResource(R.drawable.reset);
            break;
        case PROVISIONED:
            viewHolder.statusView.setImageResource(R.drawable.yp_common_done);
            break;
        case PROVISIONING:
            viewHolder.statusView.setImageResource(R.drawable.bind_device_binding);
            break;
        }

        return view;
    }
}
