/*
 * Shows a list of text items, one simple text row per item, with the item's text as its only
 * content. The caller's list is stored as given and read on each call, so rows follow its current
 * contents.
 */
package app.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.liteWRX.wifi.R;

import java.util.List;

import model.TextItem;

public class TextItemAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private Context context;
    private List<TextItem> items;

    public TextItemAdapter(Context context, List<TextItem> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, not item identities, so they change whenever the list is reordered or
        // resized.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row keeps its inflated layout. Only its text view is looked up again and
        // refilled with the item now at that position.
        if (view == null)
            view = inflater.inflate(R.layout.list_item_simple_text, null);
        TextView textView = (TextView) view.findViewById(R.id.list_item_simple_text);

        TextItem item = items.get(i);
        textView.setText(item.getText());

        return view;
    }
}
