/*
 * Feeds a list view with one row per account, showing only that account's user name. The list
 * passed to the constructor is stored as given and is read on every call, so count, items and rows
 * all follow its current contents.
 */
package app.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.WebService.Models.SOUserAccount;

import java.util.List;

public class AccountListAdapter extends BaseAdapter {

    LayoutInflater inflater;
    Context context;
    List<SOUserAccount> accounts;

    public AccountListAdapter(Context context, List<SOUserAccount> accounts) {
        this.accounts = accounts;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public SOUserAccount getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public int getCount() {
        return this.accounts.size();
    }

    @Override
    public long getItemId(int i) {
        // Ids are just row positions, so an id names a slot, not an account, and shifts when
        // accounts are added or removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        // Only a brand-new row is inflated. A recycled row already has the layout, but its title
        // is still looked up and overwritten below, so no text is left over from an earlier
        // account.
        if (view == null)
            view = inflater.inflate(R.layout.list_item_setting_remote, null);
        TextView textView = (TextView) view.findViewById(R.id.list_item_setting_remote_tvTitle);


        textView.setText(accounts.get(i).userName);

        return view;
    }
}
