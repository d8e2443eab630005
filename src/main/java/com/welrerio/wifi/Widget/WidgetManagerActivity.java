/*
 * Lets the user pick devices, groups and scenes for one home-screen app widget and saves the
 * picks. onCreate reads the widget id, restores earlier picks from the store and starts a chain of
 * three web loads: each success callback adds a header plus rows to sections and starts the next
 * load, and the last one builds the list. Row taps edit selectedItems. Confirm walks selectedItems
 * by index through addWidgetItem, which saves one WidgetInfo per item and calls itself for the
 * next index, waiting for a device's reply first when needed. finishAdding then returns the result
 * and redraws the widget.
 */
package com.welrerio.wifi.Widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.liteWRX.wifi.R;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.DeviceState;
import com.welrerio.wifi.Device.DeviceUiFactory;
import com.welrerio.wifi.Model.MySection;
import com.welrerio.wifi.UserControl.ucPopupSymphonySetting;
import com.welrerio.wifi.WebService.Models.SOGroupInfo;
import com.welrerio.wifi.WebService.Models.SOModuleItem;
import com.welrerio.wifi.WebService.Models.SOSceneItem;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;

import util.HexUtils;
import callback.RequestErrorCallback;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import app.device.query.CommandBuilder;
import app.scene.WebServiceClient;
import app.util.AppPrefs;
import app.christmas.WidgetConfigurationDao;
import app.scene2.WidgetInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WidgetManagerActivity extends RxAppCompatActivity {

    @BindView(R.id.activity_widget_update_listView1)
    RecyclerView recyclerView;
    @BindView(R.id.activity_widget_update_tvNoDev)
    TextView _tvNoDev;
    @BindView(R.id.activity_widget_update_btnConfirm)
    Button btn_confirm;
    @BindView(R.id.activity_widget_update_btnCancel)
    Button btn_cancel;
    @BindView(R.id.activity_widget_update_Layoutloadding)
    View _loadingView;
    /**
     * Per-widget record store, fetched in onCreate before anything reads or writes records.
     */
    private WidgetConfigurationDao widgetStore;
    /**
     * Taken from EXTRA_APPWIDGET_ID: -1 when extras exist without that key, and left at 0 when the
     * intent has no extras.
     */
    private int widgetId;
    private RemoteViews remoteViews;
    /**
     * Current picks, seeded from the store and edited by row taps. Each tag is a device MAC
     * address, group uniID or scene uniId, and rows are matched to picks by that tag.
     */
    private ArrayList<ucPopupSymphonySetting.ListItemValue> selectedItems = new ArrayList<ucPopupSymphonySetting.ListItemValue>();
    /**
     * Flat rows in fetch order: devices, groups, scenes. A header is added only for a non-empty
     * list, and header rows have a null t.
     */
    private ArrayList<MySection> sections = new ArrayList<MySection>();
    /**
     * Kept so isDeviceOnline can look up a module's online flag by MAC.
     */
    private ArrayList<SOModuleItem> moduleItems = new ArrayList<>();
    private ArrayList<SOGroupInfo> groupItems = new ArrayList<>();
    /**
     * Kept so addWidgetItem can copy a scene's fileMd5 into the saved record.
     */
    private ArrayList<SOSceneItem> sceneItems = new ArrayList<>();
    /**
     * Shared by all three loads. The next load is only started from a success callback, so one
     * failure stops the chain and replaces the list with the error text.
     */
    private RequestErrorCallback errorHandler = new RequestErrorCallback() {
        @Override
        public void onError(RequestErrorException e) {
            onRequestError(e);
        }
    };

    //读取模块列表
    private void loadModules() {
        // Without a valid session, the login prompt is shown and no load starts, so the list never
        // appears.
        if (!AppPrefs.getInstance().isSessionValid()){
            showMessage(getString(R.string.widget_first_login));
            return;
        }
        // First link of the chain; onModulesLoaded starts loadGroups. bindToLifecycle ends the
        // subscription with the activity's lifecycle.
        WebServiceClient.getMyBindDevices().compose(bindToLifecycle())
               .subscribe(modules -> onModulesLoaded(modules), errorHandler);
    }

    //读取分组
    private void loadGroups() {
        if (!AppPrefs.getInstance().isSessionValid()){
            showMessage(getString(R.string.widget_first_login));
            return;
        }
        // Second link; onGroupsLoaded starts loadScenes.
        WebServiceClient.getUserGroupList()
                .compose(bindToLifecycle())
                .subscribe(groups -> onGroupsLoaded(groups), errorHandler);
    }

    //读取场景
    private void loadScenes() {
        if (!AppPrefs.getInstance().isSessionValid()){
            showMessage(getString(R.string.widget_first_login));
            return;
        }
        // Last link; onScenesLoaded builds the list.
        WebServiceClient.getSceneList()
                .compose(bindToLifecycle())
                .subscribe(scenes -> onScenesLoaded(scenes), errorHandler);
    }

    /**
     * count is the index into selectedItems. Example: with three picks, calls 0, 1 and 2 each save
     * one record and call 3 ends in finishAdding. A reachable device returns early, and its reply
     * callback or error callback continues with count + 1.
     */
    private void addWidgetItem(int count) {
        // Runs on every step, so picks whose row is gone are dropped before the index is read.
        removeStaleItems();
        Log.i("widget", "添加" + selectedItems.size() + "个");
        if (count < selectedItems.size()){
            ucPopupSymphonySetting.ListItemValue item = selectedItems.get(count);
            final WidgetInfo widgetInfo = new WidgetInfo();
            widgetInfo.setWidgetId(widgetId);
            widgetInfo.setType(item.getValue());
            widgetInfo.setChildId(item.getTag());
            widgetInfo.setItemNo(count);
            widgetInfo.setChildName(item.getName());
            // Record key in the form "widgetId:tag", so widget 12 with tag "AB" gives "12:AB".
            // removeStaleItems deletes by this key.
            widgetInfo.setUniId(widgetId + ":" + item.getTag());
            if (item.getValue() == 1) {    //设备
                // Devices whose MAC is missing from moduleItems count as online here, so they are
                // queried too.
                if (isDeviceOnline(item.getTag())) {
                    // The reply arrives as a hex string that applyDeviceState decodes before
                    // saving and advancing.
                    WebServiceClient.sendRequestCommand(item.getTag(), CommandBuilder.buildSyncCommand(), 14)
                            .subscribe(response -> applyDeviceState(widgetInfo, count, response), new RequestErrorCallback(){

                                @Override
                                public void onError(RequestErrorException e) {
                                    // A failed query still saves the device as on but offline and
                                    // moves on, so one device cannot stall the walk.
                                    widgetInfo.setIsOpen(true);
                                    widgetInfo.setIsOnline(false);
                                    widgetStore.save(widgetInfo);
                                    addWidgetItem(count + 1);
                                }
                            });
                    // Returning here keeps the save and advance below from running while the
                    // request is pending; the callbacks do both.
                    return;
                }
                // A device known to be offline is saved without a query.
                widgetInfo.setIsOpen(true);
                widgetInfo.setIsOnline(false);
            } else if (item.getValue() == 2) { //分组
                widgetInfo.setIsOpen(false);
                widgetInfo.setIsOnline(true);
            } else if (item.getValue() == 3) {  //场景
                widgetInfo.setIsOpen(true);
                widgetInfo.setIsOnline(true);
                // The case-insensitive match on sceneUniId copies the scene's fileMd5. With no
                // match, valueKeep is left unset.
                final Iterator<SOSceneItem> sceneIterator = sceneItems.iterator();
                while (sceneIterator.hasNext()){
                    SOSceneItem sceneItem = sceneIterator.next();
                    if (sceneItem.sceneUniId.equalsIgnoreCase(widgetInfo.getChildId())) {
                        widgetInfo.setValueKeep(sceneItem.fileMd5);
                        break;
                    }
                }
            } else {
                // An unknown type stops the walk with a message. finishAdding is not reached, and
                // records saved for earlier indexes stay stored.
                showMessage("Unknown error!");
                return;
            }
            widgetStore.save(widgetInfo);
            addWidgetItem(count + 1);
        } else  {
          finishAdding();
        }
    }

    /**
     * Adds a Devices header and one type-1 row per module, then starts loadGroups even when the
     * list is empty.
     */
    private void onModulesLoaded(List<SOModuleItem> modules) {
        moduleItems.addAll(modules);
        if (modules.size() > 0){
            sections.add(new MySection(true, getString(R.string.text_Devices)));
            for (SOModuleItem module : modules){
                // The row label comes from getName on a device object built from the module's
                // deviceType and filled with its name, MAC, version and module type.
                BaseDeviceInfo baseDeviceInfo = DeviceUiFactory.createDevice(module.deviceType, null);
                baseDeviceInfo.setDeviceNameValue(module.deviceName);
                baseDeviceInfo.setMacAddressValue(module.macAddress);
                baseDeviceInfo.setStateDataCode(module.ledVersionNum);
                baseDeviceInfo.setModuleTypeByName(module.moduleID);
                ucPopupSymphonySetting.ListItemValue listItemValue = new ucPopupSymphonySetting.ListItemValue(1, baseDeviceInfo.getName(), module.macAddress);
                sections.add(new MySection(listItemValue));
            }
        }
        loadGroups();
    }

    /**
     * Adds type-2 rows tagged with the group uniID, then starts loadScenes.
     */
    private void onGroupsLoaded(List<SOGroupInfo> groups) {
        groupItems.addAll(groups);
        if (groups.size() > 0){
            sections.add(new MySection(true, getString(R.string.text_Groups)));
            for (SOGroupInfo group: groups){
                ucPopupSymphonySetting.ListItemValue listItemValue = new ucPopupSymphonySetting.ListItemValue(2, group.groupName, group.uniID);
                sections.add(new MySection(listItemValue));
            }
        }
        loadScenes();
    }

    /**
     * Adds type-3 rows tagged with sceneUniId, then shows either the list or the empty notice.
     */
    private void onScenesLoaded(List<SOSceneItem> scenes) {
        sceneItems.addAll(scenes);
        if (scenes.size() > 0){
            sections.add(new MySection(true, getString(R.string.text_Scenes)));
            for (SOSceneItem scene : scenes){
                ucPopupSymphonySetting.ListItemValue listItemValue = new ucPopupSymphonySetting.ListItemValue(3, scene.sceneName, scene.sceneUniId);
                sections.add(new MySection(listItemValue));
            }
        }

        // This is only empty when all three fetched lists were empty, because any non-empty list
        // adds at least a header.
        if (sections.size() > 0) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            // Orientation 1 is DividerItemDecoration's vertical value.
            recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
            WidgetManagerActivity.WidgetSectionAdapter adapter = new WidgetManagerActivity.WidgetSectionAdapter(sections);
            recyclerView.setAdapter(adapter);

            _loadingView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            btn_confirm.setVisibility(View.VISIBLE);
        } else {
            _loadingView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            _tvNoDev.setVisibility(View.VISIBLE);
            _tvNoDev.setText(getString(R.string.widget_not_select));
            btn_confirm.setVisibility(View.GONE);
        }
    }

    /**
     * Ends the walk with result -1 (RESULT_OK) and the widget id. updateWidget is posted to the
     * main handler, so it runs after finish() returns and uses this activity as its Context.
     */
    private void  finishAdding(){
        Log.i("widget", "添加完成");
        Intent result = new Intent();
        result.putExtra("appWidgetId", widgetId);
        setResult(-1, result);
        App.getMainHandler().postDelayed(() -> updateWidget(), 0L);
        finish(); // 添加完成
    }

    /**
     * Shared view state for the login prompt, request errors and the unknown-type stop. Only the
     * cancel button stays usable.
     */
    private void showMessage(String message){
        _loadingView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        _tvNoDev.setVisibility(View.VISIBLE);
        _tvNoDev.setText(message);
        btn_confirm.setVisibility(View.GONE);
        btn_cancel.setVisibility(View.VISIBLE);
    }

    private void onRequestError(RequestErrorException exception) {
        // For example, code 500 with message "x" shows "code = 500:x".
        String errorDecription = "code = " + exception.getCode() + ":" + exception.getMessage();
        showMessage(errorDecription);
    }

    /**
     * Hides both buttons during the save walk, so confirm cannot start a second walk.
     */
    private void showLoading(){
        _loadingView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        _tvNoDev.setVisibility(View.GONE);
        btn_confirm.setVisibility(View.GONE);
        btn_cancel.setVisibility(View.GONE);
    }

    /**
     * First pass: a pick whose tag matches no row in sections is dropped and its records are
     * deleted by child id. Second pass: a stored record for this widget whose child id is no
     * longer picked is deleted by its key. Together these leave stored records matching current
     * picks that still exist.
     */
    private void removeStaleItems(){
        ArrayList<ucPopupSymphonySetting.ListItemValue> removeList = new ArrayList<ucPopupSymphonySetting.ListItemValue>();
        for (ucPopupSymphonySetting.ListItemValue value : selectedItems){
            MySection removeTarget = null;
            for (MySection section : sections){
                // Header rows are skipped by the null check. Only whether a match exists matters,
                // not which one.
                if (section.t != null && value.getTag().equals(section.t.getTag())){
                    removeTarget = section;
                }
            }
            if (removeTarget == null){
                removeList.add(value);
            }
        }
        for (ucPopupSymphonySetting.ListItemValue item : removeList){
            selectedItems.remove(item);
            widgetStore.deleteByChildId(item.getTag());
        }
        for (WidgetInfo info : widgetStore.findByWidgetId(widgetId)){
            if (!isSelected(info.getChildId())){
                widgetStore.deleteById(info.getUniId());
            }
        }
    }


    /**
     * Returns the isOnline flag of the first case-insensitive MAC match, and true when no module
     * matches.
     */
    private boolean isDeviceOnline(String macID) {
        for (SOModuleItem item : moduleItems){
            if (item.macAddress.equalsIgnoreCase(macID)){
                return item.isOnline;
            }
        }
        return true;
    }

    /**
     * Restores picks with their stored type. Any type other than 1 or 2 is restored as 3.
     */
    private void loadSelectedItems() {
        for (WidgetInfo info : widgetStore.findByWidgetId(widgetId)){
            if (info.getType() == 1){ //设备
                selectedItems.add(new ucPopupSymphonySetting.ListItemValue(1, info.getChildName(), info.getChildId()));
            } else if (info.getType() == 2){ //分组
                selectedItems.add(new ucPopupSymphonySetting.ListItemValue(2, info.getChildName(), info.getChildId()));
            } else {
                selectedItems.add(new ucPopupSymphonySetting.ListItemValue(3, info.getChildName(), info.getChildId()));
            }
        }
    }

    /**
     * Decodes the hex reply to bytes and parses a DeviceState from them. The on/off flag is read
     * through a device object chosen by the state's effect index. The record is saved as online
     * and the walk advances.
     */
    private void applyDeviceState(final WidgetInfo widgetInfo, int count, String hex) {
        byte[] stateData = HexUtils.hexToBytes(hex);
        DeviceState deviceState = CommandBuilder.ResponseParser.parseAnyDeviceState(stateData, true);
        BaseDeviceInfo baseDeviceInfo = DeviceUiFactory.createDevice(deviceState.getEffectIndex(), null);
        baseDeviceInfo.setDeviceState(deviceState);
        widgetInfo.setIsOpen(baseDeviceInfo.isStateOn());
        widgetInfo.setIsOnline(true);
        widgetStore.save(widgetInfo);
        addWidgetItem(count + 1);
    }

    private void updateWidget() {
        // buildRemoteViews also stores the built views in the remoteViews field.
        RemoteViews views = buildRemoteViews(widgetId, this);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        appWidgetManager.updateAppWidget(widgetId, views);
    }

    @OnClick(R.id.activity_widget_update_btnCancel)
    void cancel(){
        finish();
    }

    @OnClick(R.id.activity_widget_update_btnConfirm)
    void confirm(){
        // At least one pick is required; otherwise a toast is shown and nothing is saved.
        if (selectedItems.size() <= 0){
            Toast.makeText(this, getString(R.string.widget_no_select), Toast.LENGTH_SHORT).show();
            return;
        }
        showLoading();
        addWidgetItem(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_manager);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            widgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        }
        // Result 0 (RESULT_CANCELED) stays in force unless finishAdding replaces it, so backing
        // out or pressing cancel leaves the widget unconfigured for the host.
        this.setResult(0);
        // Binding must happen before loadModules, whose callbacks update the bound views.
        ButterKnife.bind(this);
        widgetStore = WidgetConfigurationDao.getInstance();
        // Picks are restored before the list is built, so rows bind with the right checkbox state.
        loadSelectedItems();
        Log.i("widget", "widgetId: " + widgetId);
        // Runs before loadModules, so it precedes the first web request.
        App.getInstance().restoreServerUrls();
        loadModules();
    }

    /**
     * Exact, case-sensitive tag match, unlike the case-insensitive MAC match in isDeviceOnline.
     */
    public Boolean isSelected(String deviceMac) {
        for (ucPopupSymphonySetting.ListItemValue value : selectedItems){
            if (value.getTag().equals(deviceMac)){
                return true;
            }
        }
        return false;
    }

    /**
     * The grid's remote adapter points at WidgetService. Putting the widget id in the intent's
     * data makes each widget's intent distinct, so widgets do not share one adapter. The
     * item-click template broadcasts COLLECTION_VIEW_ACTION to WidgetProvider. The widget id is
     * used as the request code so each widget gets its own PendingIntent. FLAG_MUTABLE lets item
     * fill-in intents add their extras.
     */
    public RemoteViews buildRemoteViews(int appWidgetId, Context context) {
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout_main_grid);
        Intent serviceIntent = new Intent(context, WidgetService.class);
        serviceIntent.setData(Uri.fromParts("content", String.valueOf(appWidgetId), (String)null));
        remoteViews.setRemoteAdapter(R.id.gv, serviceIntent);
        Intent actionIntent = new Intent("com.welrerio.wifi.Widget.COLLECTION_VIEW_ACTION");
        actionIntent.setClass(context, WidgetProvider.class);
        actionIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        remoteViews.setPendingIntentTemplate(R.id.gv, pendingIntent);
        return remoteViews;
    }

    /**
     * Header rows go through convertHeader and item rows through convert, each with its own
     * layout.
     */
    private class WidgetSectionAdapter extends BaseSectionQuickAdapter<MySection, BaseViewHolder> {
        public WidgetSectionAdapter(List<MySection> data) {
            super(R.layout.list_item_section_header, R.layout.list_item_widget, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, MySection section) {
            ucPopupSymphonySetting.ListItemValue item = section.t;
            holder.setText(R.id.tv, item.getName());
            final CheckBox checkBox = holder.getView(R.id.cb);
            // Checked state is recomputed from selectedItems on every bind, so recycled rows do
            // not keep a stale tick.
            checkBox.setChecked(isSelected(item.getTag()));
            View ll = holder.getView(R.id.ll);
            ll.setOnClickListener(view -> toggleItem(checkBox, item, view));
        }

        @Override
        protected void convertHeader(BaseViewHolder holder, MySection section) {
            holder.setText(R.id.tv_main_header, section.header)
                    .setTextColor(R.id.tv_main_header, Color.BLACK)
                    .setVisible(R.id.header_indicator, false);
        }

        /**
         * Flips the box, then adds the value or removes the last pick with the same tag. Removal
         * matches by tag because restored picks are different objects from the row values.
         */
        private void toggleItem(CheckBox checkBox, ucPopupSymphonySetting.ListItemValue value, View view){
            checkBox.setChecked(!checkBox.isChecked());
            if (checkBox.isChecked()){
                selectedItems.add(value);
            } else {
                ucPopupSymphonySetting.ListItemValue removeItem = null;
                for (ucPopupSymphonySetting.ListItemValue item : selectedItems){
                    if (item.getTag().equals(value.getTag())){
                        removeItem = item;
                    }
                }
                if (removeItem != null){
                    selectedItems.remove(removeItem);
                }
            }
        }
    }
}
