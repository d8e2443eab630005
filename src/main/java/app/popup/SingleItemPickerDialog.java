/*
 * Shows a dialog that lists ListValueItem entries as radio buttons and reports the one the user
 * taps through OnItemPickedListener, closing itself at the same time. The constructor copies the
 * items into the dialog's own list. initView then inflates the layout, attaches an ItemAdapter
 * over that list and sets a background based on the theme. The adapter builds each row from the
 * item's label and checked flag, and wires the row's click to dismiss the dialog and call the
 * listener.
 */
package app.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Model.ListValueItem;

import java.util.ArrayList;

import app.util.AppPrefs;

public class SingleItemPickerDialog extends AlertDialog {
    /**
     * The dialog keeps its own list, so later changes to the caller's list do not alter the rows.
     * The item objects themselves are shared with the caller.
     */
    private ArrayList<ListValueItem> items=new ArrayList<>();
    private OnItemPickedListener listener;
    private ListView listView;
    private ItemAdapter adapter;


    public SingleItemPickerDialog(Context context, ArrayList<ListValueItem> items, OnItemPickedListener listener) {
        super(context);
        this.listener = listener;
        this.items.addAll(items);
        initView(context);
    }


    private void initView(final Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The same inflated view that becomes the dialog's content also receives the themed
        // background set below.
        View view = inflater.inflate( R.layout.dialog_single_item_picker, null);
        setView(view);
        listView = (ListView) view.findViewById(R.id.d_single_item_picker_ListView);
        adapter = new ItemAdapter(context, items);
        listView.setAdapter(adapter);
        int theme = AppPrefs.getInstance().getInt("AppTheme", 1);
        if (2 == theme) {
            view.setBackgroundResource(R.color.dark_PopupWindowBackground);
        } else if (3 == theme) {
            view.setBackgroundResource(R.color.light_PopupWindowBackground);
        } else {
            view.setBackgroundResource(R.color.PopupWindowBackground);
        }
    }


    private class ItemAdapter extends BaseAdapter {
        ArrayList<ListValueItem> items;
        /**
         * Set to the last checked item met while rows are built. It changes only when rows are
         * rendered, not on clicks.
         */
        ListValueItem selectedItem;
        LayoutInflater inflater;
        Context context;

        ItemAdapter(Context context, ArrayList<ListValueItem> items) {
            this.items = items;
            this.context = context ;
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
            // Ids are positions, so an item's id changes if the list order changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Rows are recycled, so every step below resets the row for the current item,
            // including its click listener.
            if (view == null) {
                view = inflater.inflate( R.layout.list_item_single_item_picker, null);
            }
            LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll_custom);
            // The ll_custom section is hidden in every row.
            ll.setVisibility(View.GONE);
            final RadioButton radioButton = (RadioButton) view.findViewById(R.id.list_item_single_item_picker_radioButton);

            final ListValueItem item = items.get(position);
            radioButton.setText(item.label);
            radioButton.setChecked(item.getChecked());
            if (item.getChecked()) {
                selectedItem = item;
            }
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Inverts whatever checked state the button shows after the tap. The item's
                    // own checked flag is not changed here, so the listener decides how the pick
                    // is stored.
                    radioButton.setChecked(!radioButton.isChecked());
                    // The dialog closes before the listener runs. With a null listener, a tap only
                    // closes the dialog.
                    dismiss();
                    if (listener != null) {
                        listener.onItemPicked(item);
                    }
                }
            });
            // The theme is read again for each row as it is built, and the text colour follows the
            // same 2, 3 and default rule as the background.
            int theme = AppPrefs.getInstance().getInt("AppTheme", 1);
            if(2==theme)
                radioButton.setTextColor(context.getResources().getColor(R.color.dark_ContentTextColor1));
            else if(3==theme)
                radioButton.setTextColor(context.getResources().getColor(R.color.light_ContentTextColor1));
            else
                radioButton.setTextColor(context.getResources().getColor(R.color.ContentTextColor1));

            return view;
        }
    }


    /**
     * Receives the tapped item once per tap, after the dialog has been dismissed.
     */
    public interface OnItemPickedListener{
        void onItemPicked(ListValueItem item);
    }

}
