/*
 * Supplies the cells of each widget's grid from the shared configuration store. The factory reads
 * the widget id from the adapter intent's data URI and loads that widget's entries when created or
 * notified of a change. For each cell it re-reads the entry by its unique id and draws it as a
 * device, group or scene cell. It also attaches the cell position that the provider's tap handler
 * uses as a list index.
 */
package com.welrerio.wifi.Widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Common.App;

import graphics.BitmapUtil;

import java.io.File;
import java.util.ArrayList;

import app.util.AppPrefs;

import app.christmas.WidgetConfigurationDao;

import app.scene2.WidgetInfo;

/**
 * Provides the views of the widget grid items from the stored widget configuration.
 */
public class WidgetService extends RemoteViewsService {

    private static final String TAG = WidgetService.class.getSimpleName();

    /**
     * One factory is created per adapter intent, so each widget keeps its own entry list.
     */
    private class GridRemoteViewsFactory implements RemoteViewsFactory {
        private ArrayList<WidgetInfo> items = new ArrayList<>();
        private int widgetId;
        private Context context;
        private WidgetConfigurationDao dataStore;


        public GridRemoteViewsFactory(Context context, Intent intent) {
            this.context = context;
            dataStore = WidgetConfigurationDao.getInstance();
            // The provider encodes the id as a content URI's scheme-specific part; for example,
            // "content:42" yields 42.
            this.widgetId = Integer.valueOf(intent.getData().getSchemeSpecificPart());
            Log.i(TAG, "GridRemoteViewsFactory: widgetId:" + this.widgetId);
        }

        /**
         * Swaps the custom image for a text badge showing the first character of the name, or an
         * empty string when the name is empty.
         */
        private void initTextItem(WidgetInfo widgetInfo, RemoteViews view){
            view.setViewVisibility(R.id.tv_default,View.VISIBLE);
            view.setViewVisibility(R.id.iv_custom,View.GONE);
            // show the first letter of the name
            view.setTextViewText(R.id.tv_default,widgetInfo.getChildName().length()>0?widgetInfo.getChildName().substring(0,1):"");
        }

        private void initDevice(WidgetInfo widgetInfo, RemoteViews view) {
            Log.i(TAG, "initDevice: ");
            // Offline devices keep 0, which is fully transparent, so the offline icon stays
            // untinted. Online devices are tinted white when on and gray when off.
            int color = 0;
            if (widgetInfo.isIsOnline()) {
                view.setImageViewResource(R.id.iv_item_icon, R.mipmap.img_btn_power);
                if (widgetInfo.isIsOpen()) {
                    color = Color.WHITE;
                } else {
                    color = Color.GRAY;
                }
            } else {
                view.setImageViewResource(R.id.iv_item_icon, R.mipmap.img_btn_poweroffline);
            }
            view.setInt(R.id.iv_item_icon, "setColorFilter", color);
            view.setTextViewText(R.id.tv_item_name, widgetInfo.getChildName());
        }

        private void initSwitch(WidgetInfo widgetInfo, RemoteViews view) {
            view.setImageViewResource(R.id.iv_item_icon, 2131231104);
            // An open group gets color 0, which clears the tint, and a closed one is grayed.
            int color = widgetInfo.isIsOpen() ? 0 : Color.GRAY;
            view.setInt(R.id.iv_item_icon, "setColorFilter", color);
            view.setTextViewText(R.id.tv_item_name, widgetInfo.getChildName());
        }

        /**
         * The entry's kept value names a PNG in the app's external Pictures directory. If that
         * directory is unavailable, the file is missing or the bitmap fails to load, the cell
         * falls back to the text badge.
         */
        private void initScene(WidgetInfo widgetInfo, RemoteViews view) {
            Log.i(TAG, "initScene: ");
            view.setTextViewText(R.id.tv_item_name, widgetInfo.getChildName());

            if (!TextUtils.isEmpty(widgetInfo.getValueKeep())) {
                String sceneIconFileName = widgetInfo.getValueKeep();
                File extStorageDirectory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                File iconFile = new File(extStorageDirectory, sceneIconFileName + ".png");
                Bitmap icon = AppPrefs.getInstance().loadBitmap(sceneIconFileName, extStorageDirectory);
                if (extStorageDirectory == null || !iconFile.exists() || icon == null) {
                    initTextItem(widgetInfo,view);
                }else {
                    // Corners are rounded with a 16 dp radius converted to pixels before the
                    // custom image is shown in place of the badge.
                    view.setImageViewBitmap(R.id.iv_custom, BitmapUtil.roundCorners(icon, App.getInstance().dpToPx(16)));
                    view.setViewVisibility(R.id.tv_default,View.GONE);
                    view.setViewVisibility(R.id.iv_custom,View.VISIBLE);
                }
            } else {
               initTextItem(widgetInfo,view);
            }
        }

        @Override
        public int getCount() {
            Log.i(TAG, "getCount: " + items.size());
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they stay stable only as long as the stored order does not
            // change.
            return position;
        }

        @Override
        public RemoteViews getLoadingView() {
            RemoteViews loadingView = new RemoteViews(context.getPackageName(),R.layout.widget_grid_item);
            loadingView.setImageViewResource(R.id.iv_item_icon, R.mipmap.img_btn_poweroffline);
            loadingView.setInt(R.id.iv_item_icon, "setColorFilter", 0);
            loadingView.setTextViewText(R.id.tv_item_name, "");
            return loadingView;
        }

        @Override
        public RemoteViews getViewAt(int position) {
            Log.i(TAG, "getViewAt: " + position);
            RemoteViews gridRowView;
            WidgetInfo indexData = items.get(position);


            if (dataStore == null) {
                dataStore = WidgetConfigurationDao.getInstance();
            }

            // Re-reading by unique id draws the latest saved on/off and online state, even if the
            // items list was loaded before that save.
            WidgetInfo widgetInfo = dataStore.findByUniId(indexData.getUniId());

            // item types: 1 device, 2 group, others scene
            if (widgetInfo.getType() == 1) {
                gridRowView = new RemoteViews(context.getPackageName(), R.layout.widget_grid_item);
                initDevice(widgetInfo, gridRowView);
            } else if (widgetInfo.getType() == 2) {
                gridRowView = new RemoteViews(context.getPackageName(), R.layout.widget_grid_item);
                initSwitch(widgetInfo, gridRowView);
            } else {
                gridRowView = new RemoteViews(context.getPackageName(), R.layout.widget_grid_item_scene);
                initScene(widgetInfo, gridRowView);
            }

            // Only the position is filled in; the provider's template supplies the action and
            // widget id.
            Intent clickIntent = new Intent();
            clickIntent.putExtra("com.welrerio.wifi.Widget.COLLECTION_VIEW_EXTRA",position);
            gridRowView.setOnClickFillInIntent(R.id.rl_root,clickIntent);

            return gridRowView;
        }

        @Override
        public int getViewTypeCount() {
            // Two layouts are used for cells: one for devices and groups, one for scenes.
            return 2;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public void onCreate() {
            Log.i(TAG, "onCreate: ");
            items.clear();
            // Loads this widget's entries in the order findByWidgetId returns them, which the
            // provider relies on when it resolves a tapped position.
            items.addAll(dataStore.findByWidgetId(widgetId));
        }

        @Override
        public void onDataSetChanged() {
            Log.i(TAG, "onDataSetChanged");
            items.clear();

            // The store is fetched again here because onDestroy clears the reference.
            if (dataStore == null) {
                dataStore = WidgetConfigurationDao.getInstance();
            }

            items.addAll(dataStore.findByWidgetId(widgetId));
            for(WidgetInfo widgetInfo:items){
                Log.i(TAG, "onDataSetChanged: widgetInfo:" +widgetInfo.toString());
            }
        }

        @Override
        public void onDestroy() {
            Log.i(TAG, "onDestroy: ");
            // Dropping the list and store reference lets onDataSetChanged and getViewAt fetch them
            // again if the factory is used later.
            items.clear();
            dataStore = null;
        }
    }

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new GridRemoteViewsFactory(this, intent);
    }
}
