/*
 * Lists the accounts a device is shared with and lets the user share it with another account or
 * remove an existing one, delegating every request to ShareDevicePresenter. initPresenter reads
 * the device from the launching intent and injects the presenter. initViews then closes the screen
 * if there is no device or no current connection, or if the connection does not know the device.
 * The list view shows the presenter's own accounts list instance, so refreshUi only has to notify
 * the adapter after the presenter rewrites that list.
 */
package com.welrerio.wifi.activity.ShareDevice;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.WebService.Models.SOUserAccount;
import com.welrerio.wifi.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.ui.list.AccountListAdapter;

import app.di.ShareDeviceComponent;

import modules.ShareDeviceModule;

public class ShareDeviceActivity extends BaseActivity<ShareDevicePresenter> {
    @BindView(R.id.a_setting_share_tvAppearance)
    TextView _tvAppearance;
    @BindView(R.id.a_setting_share_listView)
    ListView listview;
    @BindView(R.id.a_setting_share_layoutAppearance)
    LinearLayout _layoutAppearance;
    @BindView(R.id.root_layout)
    LinearLayout _rootView;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    protected AccountListAdapter adapter;
    private BaseDeviceInfo deviceInfo;
    /**
     * Replaced in initViews by the presenter's list; item clicks index into it, so it must stay
     * the same instance the adapter shows.
     */
    private List<SOUserAccount> accounts = new ArrayList<>();

    @OnClick(R.id.a_setting_share_button)
    public void goToShareDevice() {
        presenter.showFriendPicker();
    }

    /**
     * Shows the header views and redraws the list from the shared accounts list.
     */
    protected void refreshUi() {
        _tvAppearance.setVisibility(View.VISIBLE);
        _layoutAppearance.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_setting_share;
    }

    @Override
    protected void initPresenter() {
        deviceInfo = (BaseDeviceInfo) getIntent().getSerializableExtra("BaseDeviceInfo");
        ShareDeviceComponent.builder()
                .setModule(new ShareDeviceModule(deviceInfo, this))
                .build().injectMembers(this);
    }

    @Override
    protected void initViews() {
        // A missing intent extra or no active connection leaves no device to share, so the screen
        // closes.
        if (deviceInfo == null || ConnectionManager.getCurrent() == null) {
            finish();
            return;
        }
        // Swaps the intent's copy for the instance the connection manager holds, matched by MAC
        // address; no match also closes the screen.
        deviceInfo = ConnectionManager.getCurrent().findDeviceInfoByMacAddress(deviceInfo.getMacAddress());
        if (deviceInfo == null) {
            finish();
            return;
        }

        setTitle(getString(R.string.str_share));
        setSupportActionBar(toolbar);

        // The adapter is built on the presenter's list right after loading starts; entries appear
        // once refreshUi notifies it.
        presenter.loadAccounts();
        accounts = presenter.getAccounts();
        adapter = new AccountListAdapter(this, accounts);
        listview.setAdapter(adapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position maps straight into accounts because the adapter was built over this
                // same list.
                SOUserAccount account = accounts.get(position);
                presenter.showAccountMenu(account);
            }
        });
    }
}
