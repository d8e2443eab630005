/*
 * Builds and refreshes a grid home-screen widget whose cells are stored per-widget entries, and
 * turns a tap on a cell into web-service calls. A tap arrives as a broadcast carrying the cell
 * position and shows a progress bar. It then goes one of three ways by entry type: a single device
 * is synced and then switched to the opposite state, a group is toggled, or a scene is run. After
 * a group or scene call, the single devices named in the response are resynced one after another.
 * Each path saves the updated entries in the shared configuration store, hides the progress bar
 * and redraws the whole widget.
 */
package com.welrerio.wifi.Widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.DeviceState;
import com.welrerio.wifi.Device.DeviceUiFactory;
import com.welrerio.wifi.WebService.Models.SODataCommandItem;
import com.welrerio.wifi.WebService.Models.WidgetResponse;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;

import util.HexUtils;

import app.scene.WebServiceClient;

import callback.RequestErrorCallback;

import java.util.ArrayList;
import java.util.List;

import app.device.query.CommandBuilder;

import app.christmas.WidgetConfigurationDao;

import app.scene2.WidgetInfo;

/**
 * App widget provider for the grid widget. Handles item clicks, option changes,
 * updates and deletion of widgets.
 */
public class WidgetProvider extends AppWidgetProvider {

    private static final String TAG = WidgetProvider.class.getSimpleName();
    private RemoteViews remoteViews;

    /**
     * Runs the scene whose id is the entry's child id. On success, the devices the response lists
     * are resynced through onRefreshResponse. On failure a toast is shown, the progress bar is
     * hidden and the widget is redrawn.
     */
    private void requestDeviceInfo(final WidgetInfo info, final WidgetConfigurationDao dataStore,
                                   final AppWidgetManager appWidgetManager, final Context context) {
        WebServiceClient.manipulateScene(info.getChildId())
                .subscribe(sceneResponse -> onRefreshResponse(dataStore, info, context, appWidgetManager, sceneResponse),
                new RequestErrorCallback() {
                    @Override
                    public void onError(RequestErrorException ex) {
                        showError(context, ex);
                        hideLoading(appWidgetManager, info.getWidgetId(), context);
                        refreshWidget(appWidgetManager, info.getWidgetId(), context);
                    }
                });
    }


    /**
     * Rebuilds and replaces the entire widget view, so the grid adapter intent and the click
     * template are set again each time.
     */
    private void refreshWidget(AppWidgetManager appWidgetManager, int widgetId, Context context) {
        applyWidgetViews(appWidgetManager, widgetId, context);
    }

    /**
     * Sends the opposite of the stored on/off flag, so it must run after onDeviceConnected has
     * refreshed that flag from the device. The local flag is flipped only in the success callback.
     */
    private void sendPowerCommand(final WidgetInfo info, final WidgetConfigurationDao dataStore,
                                  final AppWidgetManager appWidgetManager, final Context context) {
        byte[] bytes = CommandBuilder.buildModeSwitch(!info.isIsOpen(), false);
        ArrayList<SODataCommandItem> items = new ArrayList<>();

        SODataCommandItem item = new SODataCommandItem();
        item.macAddress = info.getChildId();
        // The batch endpoint takes each frame as a hex string, keyed by the device's child id.
        item.hexData = HexUtils.bytesToHex(bytes);
        items.add(item);

        WebServiceClient.sendCommandBatch(items)
                .subscribe(aBoolean -> onPowerCommandResponse(info, dataStore, appWidgetManager, context, aBoolean),
                        new RequestErrorCallback() {
                            @Override
                            public void onError(RequestErrorException ex) {
                                showError(context, ex);
                                hideLoading(appWidgetManager, info.getWidgetId(), context);
                                refreshWidget(appWidgetManager, info.getWidgetId(), context);
                            }
                        });
    }


    private void applyWidgetViews(AppWidgetManager appWidgetManager, int widgetId, Context context) {
        //Get whole widget view by id
        RemoteViews widgetView = buildRemoteViews(widgetId, context);
        //update widget by id
        appWidgetManager.updateAppWidget(widgetId, widgetView);
    }

    private void showError(Context context, RequestErrorException ex) {
        Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
    }

    /**
     * A partial update changes only the progress bar's visibility and leaves the grid and its
     * adapter untouched. hideLoading is the matching call.
     */
    private void showLoading(AppWidgetManager appWidgetManager, int widgetId, Context context) {
        RemoteViews view = new RemoteViews(context.getPackageName(),R.layout.widget_layout_main_grid);
        view.setViewVisibility(R.id.pb, View.VISIBLE);
        appWidgetManager.partiallyUpdateAppWidget(widgetId, view);
    }

    /**
     * Keeps stored single-device entries (type 1) whose child id matches a returned address,
     * ignoring case. The output follows the order of allow, and an address listed twice yields its
     * entry twice. For example, allow [a, b] with stored entries B, A (both type 1) and G (type 2)
     * gives [A, B]. A null allow gives an empty list, so the sequential sync ends at once.
     */
    private ArrayList<WidgetInfo> filterAllowedDevices(List<String> allow, ArrayList<WidgetInfo> list) {
        ArrayList<WidgetInfo> allowedDevices = new ArrayList<>();

        if (allow == null) {
            return allowedDevices;
        }

        for (String macAddress : allow) {
            for (WidgetInfo configuration : list) {
                // type 1: single device
                if (configuration.getType() == 1 && macAddress.equalsIgnoreCase(configuration.getChildId())) {
                    allowedDevices.add(configuration);
                }
            }
        }

        return allowedDevices;
    }


    private void hideLoading(AppWidgetManager appWidgetManager, int widgetId, Context context) {
        RemoteViews view = new RemoteViews(context.getPackageName(),R.layout.widget_layout_main_grid);
        view.setViewVisibility(R.id.pb, View.GONE);
        appWidgetManager.partiallyUpdateAppWidget(widgetId, view);
    }

    /**
     * Decodes the sync reply into a device state and asks the model built for its effect index
     * whether it is on. The entry is marked online and saved before the power command is sent, so
     * the toggle is based on the device's reported state rather than the cached one.
     */
    private void onDeviceConnected(WidgetInfo info, WidgetConfigurationDao dataStore, AppWidgetManager appWidgetManager,
                                   Context context, String value) {
        DeviceState state = CommandBuilder.ResponseParser.parseAnyDeviceState(HexUtils.hexToBytes(value), true);
        BaseDeviceInfo device = DeviceUiFactory.createDevice(state.getEffectIndex(), null);
        device.setDeviceState(state);
        info.setIsOpen(device.isStateOn());
        info.setIsOnline(true);
        dataStore.save(info);
        sendPowerCommand(info, dataStore, appWidgetManager, context);
    }

    /**
     * Any server error text is shown, but the sequential sync still starts at index 0.
     */
    private void onAllowedResponse(WidgetResponse response, Context context,
                                   ArrayList<WidgetInfo> allowedDevices, WidgetInfo info,
                                   WidgetConfigurationDao dataStore, AppWidgetManager appWidgetManager) {
        if (!TextUtils.isEmpty(response.errorInfo)) {
            Toast.makeText(context,response.errorInfo, Toast.LENGTH_SHORT).show();
        }

        loadNextDevice(allowedDevices, 0, info.getWidgetId(), dataStore, appWidgetManager, context);
    }

    /**
     * Flips the group entry's stored flag to match the command just sent. It then picks the stored
     * single devices named in the response and, after 1.5 s on the main handler, resyncs them in
     * order.
     */
    private void onToggleResponse(WidgetInfo info, WidgetConfigurationDao dataStore,
                                  Context context, AppWidgetManager appWidgetManager,
                                  WidgetResponse response) {
        info.setIsOpen(!info.isIsOpen());
        dataStore.save(info);
        ArrayList<WidgetInfo> allConfiguration = dataStore.findByWidgetId(info.getWidgetId());
        final ArrayList<WidgetInfo> allowedDevices = filterAllowedDevices(response.allow, allConfiguration);
        Handler handler = App.getMainHandler();
        handler.postDelayed(() -> onAllowedResponse(response, context, allowedDevices, info, dataStore, appWidgetManager), 1500);
    }



    private void onOptionsChanged(AppWidgetManager appWidgetManager, int widgetId, Context context) {
        refreshWidget(appWidgetManager, widgetId, context);
    }

    /**
     * Decodes the reply exactly as onDeviceConnected does, but sends no command. It saves the
     * entry and advances the chain to the next index.
     */
    private void onSequentialDeviceConnected(WidgetInfo info, WidgetConfigurationDao dataStore,
                                             ArrayList<WidgetInfo> items, int index, int widgetId,
                                             AppWidgetManager appWidgetManager, Context context, String value) {
        DeviceState state = CommandBuilder.ResponseParser.parseAnyDeviceState(HexUtils.hexToBytes(value), true);
        BaseDeviceInfo device = DeviceUiFactory.createDevice(state.getEffectIndex(), null);
        device.setDeviceState(state);
        info.setIsOpen(device.isStateOn());
        info.setIsOnline(true);
        dataStore.save(info);
        loadNextDevice(items, index + 1, widgetId, dataStore, appWidgetManager, context);
    }

    private void onSequentialResponse(WidgetResponse response, Context context, ArrayList<WidgetInfo> items,
                                      WidgetInfo info, WidgetConfigurationDao dataStore,
                                      AppWidgetManager appWidgetManager) {
        if (!TextUtils.isEmpty(response.errorInfo)) {
            Toast.makeText(context, response.errorInfo, Toast.LENGTH_SHORT).show();
        }

        loadNextDevice(items, 0, info.getWidgetId(), dataStore, appWidgetManager, context);
    }

    /**
     * Scene counterpart of onToggleResponse: the scene entry's stored flag is left unchanged, and
     * only the named devices are resynced after 1.5 s.
     */
    private void onRefreshResponse(WidgetConfigurationDao dataStore, WidgetInfo info, Context context,
                                   AppWidgetManager appWidgetManager, WidgetResponse response) {
        ArrayList<WidgetInfo> allConfiguration = dataStore.findByWidgetId(info.getWidgetId());
        final ArrayList<WidgetInfo> allowedDevices = filterAllowedDevices(response.allow, allConfiguration);
        Handler handler = App.getMainHandler();
        handler.postDelayed(() -> onSequentialResponse(response, context, allowedDevices, info, dataStore, appWidgetManager), 1500);
    }

    /**
     * The Boolean is not inspected, so any success callback flips the stored flag. Hiding the
     * progress bar before the full redraw keeps the bar and the grid in step.
     */
    private void onPowerCommandResponse(WidgetInfo info, WidgetConfigurationDao dataStore,
                                        AppWidgetManager appWidgetManager, Context context, Boolean result) {
        info.setIsOpen(!info.isIsOpen());
        dataStore.save(info);
        hideLoading(appWidgetManager, info.getWidgetId(), context);
        refreshWidget(appWidgetManager, info.getWidgetId(), context);
    }

    /**
     * Asks the device for its current state with a sync command. A failure marks the entry offline
     * and saves it, so the redrawn cell shows the offline icon.
     */
    private void connectDevice(final WidgetInfo info, final WidgetConfigurationDao dataStore,
                               final AppWidgetManager appWidgetManager, final Context context) {
        String macAddress = info.getChildId();
        byte[] protocolBytes = CommandBuilder.buildSyncCommand();
        WebServiceClient.sendRequestCommand(macAddress, protocolBytes, 14)
                .subscribe(value -> onDeviceConnected(info, dataStore, appWidgetManager, context, value),
                        new RequestErrorCallback() {
                    @Override
                    public void onError(RequestErrorException ex) {
                        info.setIsOnline(false);
                        dataStore.save(info);
                        showError(context, ex);
                        hideLoading(appWidgetManager, info.getWidgetId(), context);
                        refreshWidget(appWidgetManager, info.getWidgetId(), context);

                    }
                });
    }

    /**
     * Asks the server to set the group to the opposite of its stored flag. The flag itself is
     * flipped only in onToggleResponse.
     */
    private void toggleDeviceState(final WidgetInfo info, final WidgetConfigurationDao dataStore,
                                   final AppWidgetManager appWidgetManager, final Context context) {
        WebServiceClient.manipulateGroup(info.getChildId(), !info.isIsOpen())
                .subscribe(response -> onToggleResponse(info, dataStore, context, appWidgetManager, response),
                        new RequestErrorCallback() {
                    @Override
                    public void onError(RequestErrorException ex) {
                        showError(context, ex);
                        hideLoading(appWidgetManager, info.getWidgetId(), context);
                        refreshWidget(appWidgetManager, info.getWidgetId(), context);
                    }
                });
    }

    /**
     * Walks the list one device at a time, so requests never overlap: each success or failure
     * starts the next index from its callback. A failing device is skipped without changing its
     * stored online flag. With three devices the calls go to 0, 1 and 2, and index 3 ends the
     * chain with one hide and one redraw.
     */
    private void loadNextDevice(final ArrayList<WidgetInfo> allowedDevices, final int index, final int widgetId,
                                final WidgetConfigurationDao dataStore, final AppWidgetManager appWidgetManager,
                                final Context context) {
        if (index < allowedDevices.size()) {
            final WidgetInfo info = allowedDevices.get(index);
            WebServiceClient.sendRequestCommand(info.getChildId(), CommandBuilder.buildSyncCommand(), 14).subscribe(value ->
                    onSequentialDeviceConnected(info, dataStore, allowedDevices, index, widgetId, appWidgetManager, context, value),
                    new RequestErrorCallback() {
                        @Override
                        public void onError(RequestErrorException ex) {
                            loadNextDevice(allowedDevices, index + 1, widgetId, dataStore, appWidgetManager, context);
                        }
                    });
        } else {
            hideLoading(appWidgetManager, widgetId, context);
            refreshWidget(appWidgetManager, widgetId, context);
        }
    }

    /**
     * The adapter intent's data is a content URI holding the widget id; for example, id 42 gives
     * "content:42". This makes each widget's adapter intent distinct and lets WidgetService read
     * the id back.
     */
    public RemoteViews buildRemoteViews(int widgetId, Context context) {
        RemoteViews changeView = new RemoteViews(context.getPackageName(),
                R.layout.widget_layout_main_grid);
        remoteViews = changeView;
        // Init intent that points to service
        Intent adapterIntent = new Intent(context, WidgetService.class);
        // Encode the app widget ID in the intent data.
        adapterIntent.setData(Uri.fromParts("content", String.valueOf(widgetId), null));


        //Set adapter to gridView to get access to items during run-time
        changeView.setRemoteAdapter(R.id.gv, adapterIntent);

        // Start broadcast intent which will be used to create PendingIntent
        // and plugged into template
        Intent clickIntent = new Intent("com.welrerio.wifi.Widget.COLLECTION_VIEW_ACTION");
        // The explicit class makes the broadcast reach this provider. WidgetService's fill-in
        // intent adds the cell position per item.
        clickIntent.setClass(context, WidgetProvider.class);
        clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

        // Using the widget id as request code gives each widget its own PendingIntent.
        // FLAG_MUTABLE lets the grid merge the fill-in position extra into the template, and
        // FLAG_UPDATE_CURRENT refreshes the widget id extra.
        PendingIntent clickPendingIntentTemplate
                = PendingIntent.getBroadcast(context, widgetId,
                clickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        // Set the click template for the grid items
        changeView.setPendingIntentTemplate(R.id.gv, clickPendingIntentTemplate);

        return changeView;
    }

    /**
     * Removes every stored entry of the removed widgets so they no longer appear in the
     * configuration store.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        Log.i(TAG, "onDeleted: ");
        // delete the stored items of the deleted widgets
        final WidgetConfigurationDao dao = WidgetConfigurationDao.getInstance();
        for (int widgetId : appWidgetIds) {
            dao.deleteByWidgetId(widgetId);
        }
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i("widget","onReceive : " + intent.getAction());
        if(action == null){
            return;
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        WidgetConfigurationDao dataStore = WidgetConfigurationDao.getInstance();
        // Falls back to 0 when the broadcast carries no widget id.
        int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        Log.i("widget","id" + widgetId);

        if (action.equals("com.welrerio.wifi.Widget.COLLECTION_VIEW_ACTION")) {
            // The progress bar is shown before dispatch. Every branch below ends in hideLoading,
            // either directly or from a callback.
            showLoading(appWidgetManager, widgetId, context);
            App.getInstance().restoreServerUrls();
            int i = intent.getIntExtra("com.welrerio.wifi.Widget.COLLECTION_VIEW_EXTRA", 0);
            ArrayList<WidgetInfo> items = dataStore.findByWidgetId(widgetId);
            // The position from the fill-in intent indexes the same per-widget list the grid
            // shows. Both sides rely on findByWidgetId returning entries in the same order.
            final WidgetInfo info = items.get(i);
            // item types: 1 device, 2 group, 3 scene
            if (info.getType() == 1) {
                connectDevice(info, dataStore, appWidgetManager, context);
            } else if (info.getType() == 2) {
                toggleDeviceState(info, dataStore, appWidgetManager, context);
            } else if (info.getType() == 3) {
                requestDeviceInfo(info, dataStore, appWidgetManager, context);
            } else {
                // Unknown types send no request, so the progress bar is hidden at once.
                hideLoading(appWidgetManager, widgetId, context);
            }

        } else if (action.equals("android.appwidget.action.APPWIDGET_UPDATE_OPTIONS")) {
            Handler handler = App.getMainHandler();
            // Redraws the widget 2.5 s after its size options change.
            handler.postDelayed(() -> onOptionsChanged(appWidgetManager, widgetId, context), 2500);
        }

        // Lets the base class dispatch standard widget actions, such as update and delete, to the
        // overrides in this class.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.i("widget","onUpdate: ");
        // Update each widget
        for (int widgetId : appWidgetIds) {
            Log.i("widget","onUpdate widgetId: "+widgetId);
            // Each id gets a freshly built view tree, including its own adapter intent and click
            // template.
            applyWidgetViews(appWidgetManager, widgetId, context);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

}
