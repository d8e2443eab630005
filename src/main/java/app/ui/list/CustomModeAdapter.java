package app.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.view.Color16View;

import java.util.ArrayList;

import app.christmas.CustomModeRepository;

import app.scene2.SceneGroup;
import app.scene2.SceneItem2;

/**
 * Adapter for displaying custom modes.
 * Used in lists where each mode has:
 * - A name
 * - A type (Gradual, Transition, Strobe)
 * - A speed
 * - A 16-color preview
 */
public class CustomModeAdapter extends BaseAdapter {

    // Context for resources and inflation
    Context context;

    // List of scene groups (custom modes)
    ArrayList<SceneGroup> customModes;

    // Layout inflater for view creation
    LayoutInflater inflater;

    /**
     * Constructor
     *
     * @param context     Used for inflating views and accessing resources
     * @param customModes List of SceneGroup objects (each is a custom mode)
     */
    public CustomModeAdapter(Context context, ArrayList<SceneGroup> customModes) {
        this.context = context;
        this.customModes = customModes;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public SceneGroup getItem(int position) {
        return customModes.get(position);
    }

    @Override
    public int getCount() {
        return customModes.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates and binds a custom mode item view.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Inflate view if needed
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_custom_mode, null);
            // Keep the preview's initial colors so unused slots can be restored on reuse
            view.setTag(((Color16View) view.findViewById(R.id.list_item_custom_mode_colorView1)).getColors().clone());
        }

        // View elements
        Color16View colorView = view.findViewById(R.id.list_item_custom_mode_colorView1);
        TextView tvModeName = view.findViewById(R.id.list_item_custom_mode_tvModeName);
        TextView tvModeType = view.findViewById(R.id.list_item_custom_mode_tvModeType);
        TextView tvSpeed = view.findViewById(R.id.list_item_custom_mode_tvSpeed);

        SceneGroup sceneGroup = customModes.get(position);

        if (sceneGroup != null) {
            // Set name of the custom mode
            tvModeName.setText(sceneGroup.getName());

            // Set speed (stored value plus one)
            tvSpeed.setText(
                    context.getString(R.string.txt_speed) +
                            String.valueOf(sceneGroup.getType() + 1)
            );

            // Set the mode type label
            if (sceneGroup.getIndex() == CustomModeRepository.kindFirst) {
                tvModeType.setText(R.string.txt_gradual);
            } else if (sceneGroup.getIndex() == CustomModeRepository.kindSecond) {
                tvModeType.setText(R.string.txt_transition);
            } else if (sceneGroup.getIndex() == CustomModeRepository.kindThird) {
                tvModeType.setText(R.string.txt_Strobe);
            }

            // Get preview colors and apply them in order
            int[] colors = colorView.getColors();
            int[] initialColors = (int[]) view.getTag();
            for (int i = 0; i < colors.length; i++) {
                SceneItem2 sceneItem = sceneGroup.findItemById(i + 1);
                // Slots with no matching item are restored to the preview's initial colors.
                if (sceneItem != null) {
                    colorView.setColor(i, sceneItem.getValue());
                } else {
                    colorView.setColor(i, initialColors[i]);
                }
            }
        }

        return view;
    }
}
