/*
 * Binds a list of ListItem entries to settings-style rows, each showing a title, an optional
 * detail line and an optional arrow. getView reuses recycled rows and rewrites every visible part
 * on each bind. Only rows that are both enabled and show an arrow pass their item to the listener
 * set through setListener.
 */
package app.ui.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.music.ListItem;

import com.liteWRX.wifi.R;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter {
    /**
     * The caller's list itself is stored, not a copy, so edits to it appear once the adapter is
     * told that the data changed.
     */
    private ArrayList<ListItem> items;
    private Context context;
    private OnItemClickListener listener;

    public MenuAdapter(Context context, ArrayList<ListItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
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
        // The position doubles as the id, so ids follow row order rather than item identity.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final ListItem item = items.get(position);
        if (view == null) {
            // A row is inflated only when no recycled one is offered, so every field below must be
            // reset, because a reused row still carries the previous item's state.
            view = View.inflate(context, R.layout.menu_item_settting, null);
        }
        TextView tvName = (TextView) view.findViewById(R.id.tv_device_name);
        TextView tvDetail = (TextView) view.findViewById(R.id.tv_device_detail);
        ImageView ivArrow = (ImageView) view.findViewById(R.id.iv_device_arrow);

        ivArrow.setVisibility(item.showArrow ? View.VISIBLE : View.GONE);
        tvName.setText(item.title);
        tvName.setTextColor(context.getResources().getColor(item.enabled ? R.color.TitleTextColor : R.color.ContentTextColor2));

        // Null and empty details both hide the second line, leaving the title alone in the row.
        if (!TextUtils.isEmpty(item.detail)) {
            tvDetail.setVisibility(View.VISIBLE);
            tvDetail.setText(item.detail);
        } else {
            tvDetail.setVisibility(View.GONE);
        }

        // A click listener is attached for clickable items and cleared otherwise, so a recycled
        // row never reports the item it showed before.
        if (item.enabled && item.showArrow) {
            view.findViewById(R.id.rl_device_root).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after the rows were bound
                    // still receives clicks.
                    if (listener != null)
                        listener.onItemClick(item);
                }
            });
        } else {
            view.findViewById(R.id.rl_device_root).setOnClickListener(null);
        }
        return view;
    }

    public interface OnItemClickListener {
        void onItemClick(ListItem item);
    }
}
