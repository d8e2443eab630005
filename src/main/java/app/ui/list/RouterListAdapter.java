/*
 * Lists devices with their name, address and version, plus icons for Bluetooth, local Wi-Fi and
 * cloud status. Each call to getView inflates a new row and fills it from the device at that
 * position. A device that is still connecting shows no status icons. Otherwise the icon images
 * follow the device's three status values, and the connection type decides which icons are
 * visible.
 */
package app.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Device.BaseDeviceInfo;

import java.util.ArrayList;

/**
 * Adpate la liste de device a affiché dans la liste
 */

public class RouterListAdapter extends BaseAdapter {
    private ArrayList<BaseDeviceInfo> devices = new ArrayList<>();
    private final LayoutInflater inflater;
    private Context context;

    public RouterListAdapter(Context context, ArrayList<BaseDeviceInfo> devices) {
        // The caller's list replaces the empty list set at the field. The count and rows then
        // track whatever the caller later puts in it.
        this.devices = devices;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.devices.size();
    }

    @Override
    public Object getItem(int position) {
        return this.devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A new row is inflated on every call and the recycled view is never used. Because of
        // this, the visibility settings below never carry over from another device.
        View rowView = this.inflater.inflate(R.layout.list_item_setting_router, null);

        BaseDeviceInfo wifiSpec = this.devices.get(position);

        TextView tvName = (TextView) rowView.findViewById(R.id.list_item_setting_router_tvName);
        TextView tvDetail = (TextView) rowView.findViewById(R.id.list_item_setting_router_tvDetail);
        ImageView imgWiFi = (ImageView) rowView.findViewById(R.id.list_item_setting_router_ivWiFi);
        ImageView imgCloud = (ImageView) rowView.findViewById(R.id.list_item_setting_router_ivCloud);
        ImageView imgBle = (ImageView) rowView.findViewById(R.id.list_item_setting_router_ivBle);
        tvName.setText(wifiSpec.getMacAddress());
        // The detail line joins the address and version. For example, version 12 gives the address
        // followed by " , v12".
        tvDetail.setText(wifiSpec.getMacAddress()  + " , v" + wifiSpec.getLedVersion());
        // This call comes after the address was written to the same view, so the title ends up
        // showing the device name.
        tvName.setText(wifiSpec.getName());
        // While connecting, all three icons are hidden whatever their status, and the method
        // returns the row at the end.
        if (wifiSpec.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.Connecting) {
            imgCloud.setVisibility(View.GONE);
            imgWiFi.setVisibility(View.GONE);
            imgBle.setVisibility(View.GONE);
        } else {
            // Each image is chosen by one status value, online or connected versus anything else.
            // The images are set before visibility, so whichever icons the switch shows below
            // already have the right image.
            imgBle.setImageResource(wifiSpec.getBleStatus() == BaseDeviceInfo.ConnectionStatusBle.BleOnline ? R.drawable.img_ble_on : R.drawable.img_ble_off);
            imgWiFi.setImageResource(wifiSpec.getLocalStatus() == BaseDeviceInfo.ConnectionStatusLocal.LocalConnected ? 2131231149 : 2131231148);
            imgCloud.setImageResource(wifiSpec.getRemoteStatus() == BaseDeviceInfo.ConnectionStatusRemote.RemoteOnLine ? 2131231137 : 2131231136);


                // Type 0 shows cloud and Wi-Fi, type 1 shows all three, and type 2 shows only
                // Bluetooth. Any other type leaves each icon's visibility as the layout defines
                // it.
                switch (wifiSpec.getDeviceInfo().getConnectionType()) {
                    case 0:
                        imgCloud.setVisibility(View.VISIBLE);
                        imgWiFi.setVisibility(View.VISIBLE);
                        imgBle.setVisibility(View.GONE);
                        return rowView;
                    case 1:
                        imgCloud.setVisibility(View.VISIBLE);
                        imgWiFi.setVisibility(View.VISIBLE);
                        imgBle.setVisibility(View.VISIBLE);
                        return rowView;
                    case 2:
                        imgCloud.setVisibility(View.GONE);
                        imgWiFi.setVisibility(View.GONE);
                        imgBle.setVisibility(View.VISIBLE);
                        return rowView;
                    default:
                        return rowView;
                }
        }
        return rowView;
    }
}
