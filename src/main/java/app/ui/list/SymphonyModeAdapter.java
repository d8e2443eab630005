/*
 * Backs a ListView of symphony scenes, each row showing the scene's name and a step count taken
 * from the size of its device list. The scene passed to setSelectedMode is highlighted by
 * comparing ids without regard to case. Each row's More button reports that row's scene to the
 * MoreClickListener given at construction.
 */
package app.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.liteWRX.wifi.R;

import app.scene2.Scene;

import java.util.ArrayList;

public class SymphonyModeAdapter extends BaseAdapter {

    public interface MoreClickListener {
        void onMoreClick(Scene symphony);
    }

    Context context;
    LayoutInflater inflater;
    ArrayList<Scene> modes;
    private MoreClickListener listener;
    Scene selectedMode;

    public SymphonyModeAdapter(Context context, ArrayList<Scene> modes, MoreClickListener listener) {
        this.context = context;
        this.modes = modes;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return modes.size();
    }

    @Override
    public Scene getItem(int position) {
        return modes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Does not refresh the list; the highlight only appears on the next getView, so the caller has
     * to trigger a redraw for it to show at once.
     */
    public void setSelectedMode(Scene mode) {
        this.selectedMode = mode;
    }

    // 重写Adapter类中的getView方法：
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        if (rowView == null) {
            rowView = inflater.inflate(R.layout.list_item_custom_symphony_mode, null);
        }
        TextView modeName     = (TextView) rowView.findViewById(R.id.list_item_custom_symphony_mode_tvModeName);
        TextView detail        = (TextView) rowView.findViewById(R.id.list_item_custom_symphony_mode_tvDetail);
        ImageButton more       = (ImageButton) rowView.findViewById(R.id.list_item_custom_symphony_mode_btnMore);

        final Scene mode = modes.get(position);

        if(mode != null){
            modeName.setText(mode.getName());

            // The {StepCount} placeholder in the string resource is replaced by the device count.
            // The bracket classes in the regex make the braces literal, so three devices turn
            // {StepCount} into 3.
            detail.setText(context.getString(R.string.symphony_stepCount)
                    .replaceAll("[{]StepCount[}]", String.valueOf(mode.getDevices().size())));
        }

        // mode.getId() is read only when mode is non-null, so a null entry gets the normal
        // colours.
        if(selectedMode != null && mode != null && selectedMode.getId().equalsIgnoreCase(mode.getId())){
            modeName.setTextColor(context.getResources().getColor(R.color.dark_LightTextColor));
            detail.setTextColor(context.getResources().getColor(R.color.dark_LightTextColor));
        }
        else {
                modeName.setTextColor(context.getResources().getColor(R.color.dark_ContentTextColor1));
                detail.setTextColor(context.getResources().getColor(R.color.ContentTextColor2));

        }
        // A new listener is set on each bind so that a recycled button reports the scene now at
        // this position. It is called without a null check, so a listener must be supplied.
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMoreClick(mode);
            }
        });
        return rowView;
    }


}
