/*
 * Feeds an expandable list with Wi-Fi network entries, shown either as one untitled group or,
 * after setShowRecommended(true), as two titled groups with the recommended networks first. Every
 * group and child lookup branches on showRecommended and groupPosition in the same way. In
 * two-group mode only group 0 maps to recommendedNetworks, and every other group maps to
 * otherNetworks. Each row is filled with the network's SSID, a signal-strength icon and a key
 * image.
 */
package app.wifi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.blelibrary.protocol.BLERouterWifiInfo;
import com.liteWRX.wifi.R;

import java.util.ArrayList;

public class WifiListAdapter extends BaseExpandableListAdapter {

    private ArrayList<BLERouterWifiInfo> recommendedNetworks;
    private ArrayList<BLERouterWifiInfo> otherNetworks;

    private boolean showRecommended;

    private Context context;
    private final LayoutInflater inflater;

    public WifiListAdapter(Context context, ArrayList<BLERouterWifiInfo> recommendedNetworks, ArrayList<BLERouterWifiInfo> otherNetworks) {
        this.recommendedNetworks = recommendedNetworks;
        this.otherNetworks = otherNetworks;
        showRecommended = false;
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only flips the flag. The group count, titles and child mapping all read it again on their
     * next call.
     */
    public void setShowRecommended(boolean value) {
        showRecommended = value;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // In single-group mode every position, including 0, maps to otherNetworks. A childPosition
        // beyond the list size throws from ArrayList.get.
        if(showRecommended && groupPosition == 0) {
            return recommendedNetworks.get(childPosition);
        } else {
            return otherNetworks.get(childPosition);
        }
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    // 填充子布局
    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // convertView is not reused, so a new row is inflated on every call.
        View  view = inflater.inflate(R.layout.list_item_setup_connectrouter , null);
        BLERouterWifiInfo route;
        if(showRecommended && groupPosition == 0) {
            route = recommendedNetworks.get(childPosition);
        } else {
            route = otherNetworks.get(childPosition);
        }

        TextView name = (TextView)view.findViewById(R.id.list_item_setup_connectrouter_tvName);
        ImageView level = (ImageView)view.findViewById(R.id.list_item_setup_connectrouter_imgLevel);
        ImageView key = (ImageView)view.findViewById(R.id.list_item_setup_connectrouter_imgkey);

        name.setText(route.getSsid());

        // The comparisons are strict. For example, -65 is not above -60 but is above -70, so it
        // gets wifi3, and exactly -80 falls through to wifi1.
        if(route.getRssi() > -60) {
            level.setImageResource(R.drawable.wifi4);
        } else if(route.getRssi() > -70) {
            level.setImageResource(R.drawable.wifi3);
        } else if(route.getRssi() > -80) {
            level.setImageResource(R.drawable.wifi2);
        } else {
            level.setImageResource(R.drawable.wifi1);
        }

        // When auth is 0 the key image is set not to draw; otherwise it keeps the look the layout
        // gives it.
        if (route.getAuth() == 0){
            key.setWillNotDraw(true);
        }

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if(showRecommended && groupPosition == 0) {
            return recommendedNetworks.size();
        } else {
            return otherNetworks.size();
        }
    }
    /**
     * Groups carry no data object, because the titles come from string resources in getGroupView.
     */
    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        if(showRecommended) {
            return 2;
        } else {
            return 1;
        }
    }
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }
    //填充父布局
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        View  view = inflater.inflate(R.layout.list_item_wifi_title , null);
        TextView title = (TextView)view.findViewById(R.id.wifi_title);
        if(showRecommended) {
            if (groupPosition == 0) {
                title.setText(R.string.recommended_networks);
            } else {
                title.setText(R.string.other_networks);
            }
        } else {
            // With a single group the title is set to GONE, so the text takes no layout space.
            title.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
