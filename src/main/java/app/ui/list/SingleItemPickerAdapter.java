/*
 * Backs a ListView of radio-button rows, each reflecting a ListValueItem's checked flag. With
 * showDetails false, a row shows only the item's label on its radio button. With showDetails true,
 * each item's data must be a SceneGroup, and the row shows its name, a 16-cell colour strip, the
 * mode kind and a one-based speed. The adapter reads checked flags but never changes them.
 */
package app.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Model.ListValueItem;
import com.welrerio.wifi.view.Color16View;

import java.util.ArrayList;

import app.christmas.CustomModeRepository;

import app.scene2.SceneGroup;
import app.scene2.SceneItem2;

public class SingleItemPickerAdapter extends BaseAdapter {


    Context context;
    LayoutInflater inflater;
    ArrayList<ListValueItem> items;

    private boolean showDetails;

    /**
     * showDetails is fixed for the adapter's lifetime, so every row is bound in the same mode.
     */
    public SingleItemPickerAdapter(Context context, ArrayList<ListValueItem> items,
                                   boolean showDetails){
        this.items = items;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.showDetails = showDetails;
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

        // Reuses the recycled row when one is given; inflating without a parent means the layout's
        // root layout parameters are not applied.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.list_item_single_item_picker, null);
        }
        RadioButton radioButton = (RadioButton) rowView.findViewById(R.id.list_item_single_item_picker_radioButton);

        Color16View colorView             = (Color16View) rowView.findViewById(R.id.list_item_custom_mode_colorView1);
        TextView modeName                   = (TextView) rowView.findViewById(R.id.list_item_custom_mode_tvModeName);
        TextView modeType                   = (TextView) rowView.findViewById(R.id.list_item_custom_mode_tvModeType);
        LinearLayout ll_Custom              = (LinearLayout) rowView.findViewById(R.id.ll_custom);

        // Visibility is set on every bind because a recycled row keeps whatever state its previous
        // bind left.
        ll_Custom.setVisibility(showDetails ? View.VISIBLE : View.GONE);

        ListValueItem item = items.get(position);

        if(showDetails){
            SceneGroup scene = (SceneGroup)item.data;

            String modeNameStr = scene.getName();

            // Scene items are looked up by ids 1 to 16 and drawn into cells 0 to 15. A missing id
            // leaves that cell's colour unchanged.
            for(int index = 0; index < 16; index++){
                SceneItem2 sceneItem = scene.findItemById(index + 1);
                if(sceneItem != null) {
                    colorView.setColor(index, sceneItem.getValue());
                }
            }

            int speed = scene.getType();
            int modeIndex = scene.getIndex();
            String modeTypeValue = "";

            modeName.setText(modeNameStr);

            // Maps the scene index to a mode name. An index matching none of the three kinds
            // leaves the name empty, so the line then starts with the separator.
            if (modeIndex == CustomModeRepository.kindFirst) {
                modeTypeValue = context.getString(R.string.txt_gradual);
            } else if (modeIndex == CustomModeRepository.kindThird) {
                modeTypeValue = context.getString(R.string.txt_Strobe);
            } else if (modeIndex == CustomModeRepository.kindSecond) {
                modeTypeValue = context.getString(R.string.txt_transition);
            }

            String speedString = context.getString(R.string.txt_speed);

            // Speed is shown one-based, so a type of 0 is displayed as the speed text followed by
            // 1.
            modeType.setText(modeTypeValue + " , " + speedString + String.valueOf(speed + 1));
        }
        else{
            radioButton.setText(item.label);
        }

        // The checked state is applied in both modes, so it always follows the item's flag.
        radioButton.setChecked(item.getChecked());

        return rowView;
    }
}
