/*
 * Backs a ListView of text rows whose colours follow the app theme, read once from AppPrefs under
 * "AppTheme" with a default of 1. Theme 2 uses the dark palette, theme 3 the light palette, and
 * any other value the default palette. Selection is held in the checked flags of the caller's
 * ListValueItem list. setSelectedItem checks every item equal to the given one, unchecks the rest
 * and redraws. A checked row gets a transparent background and the highlight text colour; an
 * unchecked row gets the content text colour over a translucent line colour.
 */
package app.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Model.ListValueItem;

import java.util.List;

import app.util.AppPrefs;

public class ThemedListAdapter extends BaseAdapter {

    private Context context;
    private final LayoutInflater inflater;

    private List<ListValueItem> items;

    /**
     * Read only in the constructor, so a theme change made while this adapter exists is not picked
     * up until a new adapter is created.
     */
    private final int theme;

    public ThemedListAdapter(Context context, List<ListValueItem> items){
        this.context = context;
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.theme = AppPrefs.getInstance().getInt("AppTheme", 1);
    }

    private void applyTextColor(TextView tv, boolean selected) {
        if (selected) {
            if (theme == 2) {
                tv.setTextColor(context.getResources().getColor(R.color.dark_LightTextColor));
            } else if (theme ==3) {
                tv.setTextColor(context.getResources().getColor(R.color.light_LightTextColor));
            } else {
                tv.setTextColor(context.getResources().getColor(R.color.LightTextColor));
            }
        } else {
            if (theme == 2) {
                tv.setTextColor(context.getResources().getColor(R.color.dark_ContentTextColor1));
            } else if (theme ==3) {
                tv.setTextColor(context.getResources().getColor(R.color.light_ContentTextColor1));
            } else {
                tv.setTextColor(context.getResources().getColor(R.color.ContentTextColor1));
            }
        }
    }

    /**
     * Returns null when nothing is checked; when several items are checked, the first in list
     * order is returned.
     */
    public ListValueItem getSelectedItem(){
        for(ListValueItem item : items){
            if(item.getChecked()){
                return item;
            }
        }
        return null;
    }

    /**
     * A selectedItem equal to no entry leaves every row unchecked.
     */
    public void setSelectedItem(ListValueItem selectedItem){
        for(ListValueItem item : items){
            item.setChecked(false);

            if(item.equals(selectedItem)){
                item.setChecked(true);
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // 重写Adapter类中的getView方法：
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        if (rowView == null) {
            rowView = inflater.inflate(R.layout.list_item_simple_text, null);
        }
        TextView textView = (TextView) rowView.findViewById(R.id.list_item_simple_text);

        ListValueItem item = items.get(position);

        textView.setText(items.get(position).label);

        if(item.getChecked()){
            // Both branches set a background and a text colour on every bind, so a recycled row
            // never keeps the previous row's selection look.
            textView.setBackgroundColor(0x00000000);
            applyTextColor(textView, true);
        }
        else{
            applyTextColor(textView, false);
            if (theme == 2) {
                textView.setBackgroundResource(R.color.dark_LineTranslucentColor);
            } else if (theme ==3) {
                textView.setBackgroundResource(R.color.light_LineTranslucentColor);
            } else {
                textView.setBackgroundResource(R.color.LineTranslucentColor);
            }
        }
        return rowView;
    }
}
