/*
 * Lists networks found during setup, one text row per entry, with a new row inflated on every
 * call. Plain entries show their SSID. Bluetooth entries show their device name with every "WF00"
 * and "WF01" removed, plus a suffix that marks whether a Wi-Fi signal was also seen.
 */
package app.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Model.BleWifiInfo;
import com.welrerio.wifi.Model.WifiInfo;

import java.util.ArrayList;

/**
 * Adapte la liste de réseaux wifi à afficher dans la liste
 */

public class WifiListAdapter extends BaseAdapter {
    private ArrayList<WifiInfo> wifiList = new ArrayList<>();
    private final LayoutInflater inflater;
    private Context context;

    /**
     * Construteur de l'adapteur
     */
    public WifiListAdapter(Context context, ArrayList<WifiInfo> wifiList) {
        // The caller's list replaces the empty list set at the field, and getCount and getView
        // read it on each call.
        this.wifiList = wifiList;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.wifiList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.wifiList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        String toDisplay;

        // The recycled view is ignored, so each row starts from a fresh layout.
        View rowView = this.inflater.inflate(R.layout.list_item_setup_add, null);
        final WifiInfo wifiSpec = this.wifiList.get(position);
        TextView tvSSID = (TextView) rowView.findViewById(R.id.list_item_setup_add_tvName);
        if (wifiSpec instanceof BleWifiInfo) {
            BleWifiInfo bler = (BleWifiInfo) wifiSpec;
            // replace removes each occurrence, not just a leading one. For example, a device name
            // "WF01Lamp" with no Wi-Fi signal is shown as "Lamp(BLE)".
            String ssid = bler.getDeviceName().replace("WF00", "").replace("WF01", "");
            // The "(BLE + Wi-Fi)" suffix is added only when getHasWifiSignal() is true; otherwise
            // "(BLE)" is added.
            toDisplay = new StringBuilder().append(ssid).append(bler.getHasWifiSignal() ? "(BLE + Wi-Fi)" : "(BLE)").toString();
        } else {
            toDisplay = wifiSpec.getSsid();
        }
        tvSSID.setText(toDisplay);
        return rowView;
    }
}
