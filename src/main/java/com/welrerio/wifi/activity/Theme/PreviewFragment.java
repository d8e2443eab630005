/*
 * Shows a sample device list over a background image so that theme settings can be previewed, and
 * blurs that image on request. onViewCreated loads the saved background, or the bundled default,
 * into sourceBitmap and the image view. applyBlurAsync queues a RenderScript blur on a one-thread
 * executor; the job stores blurredBitmap and posts a message to a main-looper Handler that
 * displays it. The executor is created in onCreateView and shut down in onDestroy, so blur
 * requests fit between those calls. getPreviewBitmap gives the host screen either the unblurred
 * image or the last blurred one.
 */
package com.welrerio.wifi.activity.Theme;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Common.App;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.util.AppPrefs;

public class PreviewFragment extends Fragment {
    @BindView(R.id.lv)
    ExpandableListView lv;
    @BindView(R.id.iv)
    ImageView iv;
    private Unbinder unbinder;
    /**
     * The image currently chosen as the background. Every blur reads it, and it is the image
     * returned when blur progress is zero.
     */
    private Bitmap sourceBitmap;
    /**
     * The executor thread writes this after each blur, and the handler and getPreviewBitmap read
     * it on the main thread. It holds the result of the most recently finished job.
     */
    private Bitmap blurredBitmap;
    // 创建线程池
    private ExecutorService executor;
    /**
     * Uses RenderScript's intrinsic blur. source feeds the input allocation, and a same-size copy
     * of it serves as the output, whose pixels are copied back into the copy and returned; source
     * itself is left unchanged. Element.U8_4 matches four 8-bit channels per pixel. A new
     * RenderScript context is created and destroyed on each call.
     */
    private Bitmap blurBitmap(Bitmap source, float radius){
        Bitmap bitmap = source.copy(source.getConfig(),false);
        RenderScript rs = RenderScript.create(getActivity());
        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation allocation1 = Allocation.createFromBitmap(rs, source);
        Allocation allocation2 = Allocation.createFromBitmap(rs, bitmap);
        blur.setRadius(radius);
        blur.setInput(allocation1);
        blur.forEach(allocation2);
        allocation2.copyTo(bitmap);
        rs.destroy();
        return bitmap;
    }
    private void initExecutor() {
        // With one core thread and a maximum of one, blur jobs run strictly one at a time in the
        // order they were queued. Up to 1024 jobs can wait.
        executor = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS,
                new ArrayBlockingQueue<>(1024));
    }
    /**
     * Bound to the app's main looper, so the image view is touched only on the UI thread. The null
     * check covers a message that arrives after onDestroyView, when the binding has cleared iv.
     */
    private Handler handler = new Handler(App.getMainHandler().getLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (iv != null) {
                    iv.setImageBitmap(blurredBitmap);
                }
            }
        }
    };
    /**
     * Runs on the executor thread. The blur happens there, and only the display step is handed to
     * the handler as message 0.
     */
    private void applyBlur(float progress){
        blurredBitmap = blurBitmap(sourceBitmap, progress);
        handler.sendEmptyMessage(0);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preview, null);

        initExecutor();
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The generated binding nulls lv and iv here, which is why the handler checks iv for null.
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        // shutdownNow discards queued blurs and interrupts the running one, so queued jobs never
        // start after the fragment is destroyed.
        if (!executor.isShutdown()) {
            executor.shutdownNow();
        }
        super.onDestroy();

    }

    /**
     * Only zero counts as unblurred. Any other progress returns whichever blur finished last,
     * which can lag behind the newest request while jobs are still queued.
     */
    public Bitmap getPreviewBitmap(float progress) {
        return progress == 0 ? sourceBitmap : blurredBitmap;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lv.setAdapter(new PreviewListAdapter());
        lv.expandGroup(0);
        lv.expandGroup(1);

        // The stored hash names the saved background file. An empty value means nothing was saved,
        // so the load is skipped.
        String md5 = AppPrefs.getInstance().getString("BACKGROUND_MD5", "");
        if (!TextUtils.isEmpty(md5)) {
            sourceBitmap = AppPrefs.getInstance().loadBitmap(md5, App.getInstance().getPicturesDir());
        }
        // Falls back to the bundled image both when no hash is stored and when loadBitmap returns
        // null.
        if (sourceBitmap == null) {
            sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_a_main);
        }
        iv.setImageBitmap(sourceBitmap);
        // ThemeActivity stores this alpha as seek-bar progress plus 50. The default of 255 is
        // fully opaque.
        iv.setImageAlpha(AppPrefs.getInstance().getInt("BACKGROUND_ALPHA", 255));
    }

    public void showSourceBitmap() {
        iv.setImageBitmap(sourceBitmap);
    }

    public void setSourceBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
        iv.setImageBitmap(bitmap);
    }
    public void applyBlurAsync(float radius) {
        executor.execute(() -> applyBlur(radius));
    }
    /**
     * Fixed sample content: group 0 lists three lamp rows and group 1 a single all-devices row. No
     * data objects back the rows, so getGroup and getChild return null and every view is built
     * from its position alone.
     */
    private class PreviewListAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return 2;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return groupPosition == 1 ? 1 : 3;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup viewGroup) {
            // A new view is inflated on every call; convertView is not reused.
            View view = View.inflate(getActivity(), R.layout.list_item_main_parent_preview, null);
            TextView nameView = (TextView) view.findViewById(R.id.list_item_main_parent_textView);
            ImageView groupIndicator = (ImageView)view.findViewById(R.id.list_item_main_parent_groupIndicator);
            ImageView imageView = (ImageView)view.findViewById(R.id.list_item_main_parent_imageView);
            TextView count = (TextView)view.findViewById(R.id.list_item_main_parent_tvCount);
            imageView.setImageResource(groupPosition == 0 ? 2131231101 : 2131231103);
            groupIndicator.setImageResource(2131231059);
            nameView.setText(getActivity().getString(groupPosition == 0 ? R.string.text_Devices : R.string.text_Groups));
            // These counts mirror getChildrenCount: three children for group 0 and one for group
            // 1.
            count.setText(groupPosition == 0 ? "(3)" : "(1)");
            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup viewGroup) {
            View view;
            if (groupPosition == 0) {
                view = View.inflate(getActivity(), R.layout.list_item_main_devices_preview, null);
                TextView nameView = (TextView) view.findViewById(R.id.list_item_main_devices_tvName);
                TextView detailView = (TextView) view.findViewById(R.id.list_item_main_devices_tvDetailed);
                // Rows are numbered from one, so child 2 shows the lamp string followed by " 3".
                nameView.setText("" + getActivity().getString(R.string.default_device_name_lamp) + " " + (childPosition + 1));
                detailView.setText(getActivity().getString(R.string.main_list_light_on));
            } else {
                view = View.inflate(getActivity(), R.layout.list_item_main_groups_preview, null);
                TextView nameView = (TextView) view.findViewById(R.id.list_item_main_groups_tvName);
                nameView.setText(getActivity().getString(R.string.All_devices));
            }
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }
}
