/*
 * Shows scanned Wi-Fi networks in an expandable list with one or two groups, depending on the
 * recommended flag. When the flag is set, group 0 takes its children from the recommended list and
 * group 1 from the other list, each under a title. When it is clear, a single group shows the
 * other list and its title is hidden. Child count, lookup and row building all use the same
 * flag-and-position test, so they always agree on which list a group reads.
 */
package app.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Model.WifiInfo;

import java.util.ArrayList;

/**
 * Adapteur pour la création de la liste contenant les réseaux wfi et leur titre respectif
 */

public class WifiExpandableAdapter extends BaseExpandableListAdapter {
    private ArrayList<WifiInfo> recommendedList;
    private final LayoutInflater inflater;
    private ArrayList<WifiInfo> otherList;
    private Context context;
    private boolean recommended;

    public WifiExpandableAdapter(Context context, ArrayList<WifiInfo> recommendedList, ArrayList<WifiInfo> otherList) {
        this.recommendedList = recommendedList;
        this.otherList = otherList;
        // Starts in single-group mode, so only the other list is shown until setRecommended(true)
        // is called.
        this.recommended = false;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * This only flips the flag and does not notify the list. The group count and titles change the
     * next time the list view queries the adapter.
     */
    public void setRecommended(boolean recommended) {
        this.recommended = recommended;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        if(this.recommended && groupPosition == 0){
            return this.recommendedList.get(childPosititon);
        }else {
            return this.otherList.get(childPosititon);
        }
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        View rowView = this.inflater.inflate(R.layout.list_item_setup_connectrouter, null);
        final WifiInfo wifiSpec;
        // This is the same test as in getChild, written the other way round: any group other than
        // the recommended group 0 reads from the other list.
        if(!recommended || groupPosition != 0) {
            wifiSpec = this.otherList.get(childPosition);
        }else {
            wifiSpec = this.recommendedList.get(childPosition);
        }
        TextView tvSSID = (TextView) rowView.findViewById(R.id.list_item_setup_connectrouter_tvName);
        ImageView imgLevel = (ImageView) rowView.findViewById(R.id.list_item_setup_connectrouter_imgLevel);
        ImageView imgPassword = (ImageView) rowView.findViewById(R.id.list_item_setup_connectrouter_imgkey);
        tvSSID.setText(wifiSpec.getSsid());
        // Signal strength in dBm maps to four images with strict comparisons. For example, -55
        // gives wifi4, -60 gives wifi3, -75 gives wifi2, and -80 or lower gives wifi1.
        imgLevel.setImageResource(wifiSpec.getScanResult().level > -60 ? R.drawable.wifi4 : wifiSpec.getScanResult().level > -70 ? R.drawable.wifi3 : wifiSpec.getScanResult().level > -80 ? R.drawable.wifi2 : R.drawable.wifi1);
        // Security type 0 hides the key icon. A new row is inflated on every call, so secured
        // networks always start with the icon visible.
        if (wifiSpec.getSecurityType() == 0) {
            imgPassword.setWillNotDraw(true);
        }
        return rowView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if(this.recommended && groupPosition == 0){
            return this.recommendedList.size();
        }else {
            return this.otherList.size();
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Group headers are built from the position alone in getGroupView, so no group object is
        // needed.
        return null;
    }

    @Override
    public int getGroupCount() {
        // The group count must agree with the flag tests above. With the flag clear, only position
        // 0 exists, and it reads the other list.
        return recommended ? 2 : 1;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        View rowView = this.inflater.inflate(R.layout.list_item_wifi_title, null);

        TextView tvTitle = (TextView) rowView.findViewById(R.id.wifi_title);

        if(recommended){
            if (groupPosition == 0) {
                tvTitle.setText(R.string.recommended_networks);
            } else {
                tvTitle.setText(R.string.other_networks);
            }
        } else {
            // In single-group mode the header row is still created, but its title is hidden so no
            // empty heading shows.
            tvTitle.setVisibility(View.GONE);
        }
        return rowView;
    }

    @Override
    public boolean hasStableIds() {
        // Both ids are plain positions and shift when the lists change, so they are reported as
        // unstable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
