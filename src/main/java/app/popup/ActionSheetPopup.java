/*
 * Shows a full-screen, dimmed popup that lists the labels of ListValueItem entries, with an
 * optional title and a cancel button. A tap on a row closes the popup and passes the row's
 * position and item to the subclass through onItemSelected. The constructor inflates the layout
 * and attaches every listener once. setItems must run before any row exists to be tapped, because
 * the click handler reads the items field. Each call to show builds a new PopupWindow and sets the
 * title after the window is shown.
 */
package app.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Model.ListValueItem;

import java.util.ArrayList;

public abstract class ActionSheetPopup extends BasePopup {
    TextView titleView;
    ListView listView;
    ListValueAdapter adapter;
    TextView cancelView;
    /**
     * The adapter holds this same list object, so the click handler and the rows read the same
     * entries by position.
     */
    ArrayList<ListValueItem> items;

    public ActionSheetPopup(Context context) {
        super(context);
        inflateContent(R.layout.pop_action_sheet);
        bindViews();
    }

    private void bindViews() {
        cancelView = (TextView) this.getContentView()
                .findViewById(R.id.uc_pop_action_sheet_btnCancel);
        listView = (ListView) this.getContentView()
                .findViewById(R.id.uc_pop_action_sheet_lstView);
        titleView = (TextView) this.getContentView()
                .findViewById(R.id.uc_pop_action_sheet_tvTitle);

        applyTextColor(this.getContext(), cancelView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position comes from the adapter built over items, so it indexes the list
                // given to setItems.
                ListValueItem item = items.get(position);
                // Dismissing before the callback means the subclass sees the popup already closed
                // and is free to open another one.
                dismiss();
                onItemSelected(position, item);
            }
        });

        // A tap on the content root that no child consumes closes the popup. Because the window
        // fills the screen, this works like tapping outside the sheet.
        this.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the window and never calls onItemSelected.
                if (popupWindow != null) popupWindow.dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        // popupWindow stays null until show runs, so calling dismiss before that does nothing.
        if (popupWindow != null) popupWindow.dismiss();
    }

    @Override
    public void show2(View parent) {
        // Passing a null title hides the title view.
        show(parent,null);
    }

    public abstract void onItemSelected(int index, ListValueItem item);

    public void setItems(ArrayList<ListValueItem> src) {
        items = src;
        // Every call builds a new adapter instead of refreshing the old one.
        adapter = new ListValueAdapter(getContext(), items);
        listView.setAdapter(adapter);
    }

    public void show(View parent, String title) {

        // MATCH_PARENT is the inherited ViewGroup constant, so the window covers the whole screen.
        // Each call replaces the window held in the field.
        popupWindow = new PopupWindow(getContentView(),
                RadioGroup.LayoutParams.MATCH_PARENT,
                RadioGroup.LayoutParams.MATCH_PARENT, true);
        // The backdrop is black at alpha 200 out of 255, so the screen behind stays dimly visible.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0,
                0, 0)));

        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);

        // A null or empty title sets the view to GONE, so it takes up no space in the sheet.
        if (title != null && !title.isEmpty()) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    static class ListValueAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<ListValueItem> items;
        private int selectedIndex=-1;

        public ListValueAdapter(Context context, ArrayList<ListValueItem> items) {
            this.context = context;
            this.items = items;
        }


        @Override
        public ListValueItem getItem(int i) {
            return items.get(i);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (convertView == null) {
                // A row is inflated only when no recycled view is passed in. Recycled rows are
                // reused and only get their color and text set again.
                convertView = inflater.inflate(R.layout.list_item_action_sheet, null);
            }
            TextView tv = convertView.findViewById(R.id.list_item_action_sheet_textView);
            // The color is applied again on every bind, recycled rows included.
            applyTextColor(this.context,tv);
            ListValueItem item = getItem(i);
            // A null entry leaves in place whatever text a recycled row already showed.
            if (item != null) {
                tv.setText(item.label);
            }
            return convertView;
        }
    }
}
