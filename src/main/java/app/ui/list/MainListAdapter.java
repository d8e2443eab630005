/*
 * Feeds an expandable list whose headers are GroupLayoutItem sections holding scenes, single
 * devices or device groups, and binds each child row to one of three layouts by the section's
 * type. Scene sections show two scenes per row. Scene icons are loaded on an io thread through an
 * in-memory LruCache keyed by the scene's file md5, then shown on the main thread. Every click on
 * a row or power button is routed through one ItemActionListener. The theme value and the loading
 * flag are fields that every later bind reads, and their setters call notifyDataSetChanged so
 * visible rows pick up the change.
 */
package app.ui.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Data.model.SceneItem;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.DeviceState;
import com.welrerio.wifi.Model.GroupLayoutItem;

import app.scene.SceneImageService;
import app.scene2.DeviceGroup;
import app.util.AppPrefs;

import graphics.BitmapUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Holds the section list by reference, so callers that change the list must call
 * notifyDataSetChanged. Child ids are plain positions.
 */
public class MainListAdapter extends BaseExpandableListAdapter {

    /**
     * Receives every row and button action. For power callbacks, turnOn is the state the user
     * asked for, worked out at bind time for groups and at click time for devices.
     */
    public interface ItemActionListener {
        void onGroupClick(DeviceGroup group);
        void onGroupLongClick(DeviceGroup group);
        void onGroupPowerClick(DeviceGroup group, boolean turnOn);
        void onGroupPowerLongClick(DeviceGroup group, boolean turnOn);
        void onDeviceClick(BaseDeviceInfo device);
        void onDeviceLongClick(BaseDeviceInfo device);
        void onDevicePowerClick(BaseDeviceInfo device, boolean turnOn);
        void onDevicePowerLongClick(BaseDeviceInfo device, boolean turnOn);
        void onSceneClick(SceneItem scene);
        void onSceneLongClick(SceneItem scene);
    }

    /**
     * Caches the child views of one device row so recycled rows skip repeated findViewById calls.
     */
    private static class DeviceViewHolder {
        View itemLayout;
        TextView nameText;
        TextView detailText;
        ImageButton powerButton;
        ImageView icon;
        ProgressBar progressBar;

        private DeviceViewHolder(View row) {
            itemLayout = row.findViewById(R.id.list_item_main_devices_itemLayout);
            nameText = (TextView) row.findViewById(R.id.list_item_main_devices_tvName);
            detailText = (TextView) row.findViewById(R.id.list_item_main_devices_tvDetailed);
            powerButton = (ImageButton) row.findViewById(R.id.list_item_main_devices_power);
            icon = (ImageView) row.findViewById(R.id.list_item_main_devices_Icon);
            progressBar = (ProgressBar) row.findViewById(R.id.list_item_main_devices_progressBar);
        }

        /**
         * Stores the holder in the row's tag on first use. Later binds of the same recycled row
         * reuse it.
         */
        private static DeviceViewHolder from(View row) {
            DeviceViewHolder holder = (DeviceViewHolder) row.getTag();
            if (holder == null) {
                holder = new DeviceViewHolder(row);
                row.setTag(holder);
            }
            return holder;
        }
    }

    /**
     * Same view caching for group rows, stored in the view tag.
     */
    private static class GroupViewHolder {
        View itemLayout;
        TextView nameText;
        ImageButton powerButton;
        ImageView icon;

        private GroupViewHolder(View row) {
            itemLayout = row.findViewById(R.id.list_item_main_groups_itemLayout);
            nameText = (TextView) row.findViewById(R.id.list_item_main_groups_tvName);
            powerButton = (ImageButton) row.findViewById(R.id.list_item_main_groups_power);
            icon = (ImageView) row.findViewById(R.id.list_item_main_groups_Icon);
        }

        private static GroupViewHolder from(View row) {
            GroupViewHolder holder = (GroupViewHolder) row.getTag();
            if (holder == null) {
                holder = new GroupViewHolder(row);
                row.setTag(holder);
            }
            return holder;
        }
    }

    /**
     * Each scene row holds two scene cells, each with a name, a fallback text and a round icon.
     */
    private static class SceneViewHolder {
        TextView nameText1;
        TextView nameText2;
        TextView defaultText1;
        TextView defaultText2;
        View itemLayout1;
        View itemLayout2;
        CircleImageView icon1;
        CircleImageView icon2;

        private SceneViewHolder(View row) {
            nameText1 = (TextView) row.findViewById(R.id.list_item_main_scenes_textView1);
            nameText2 = (TextView) row.findViewById(R.id.list_item_main_scenes_textView2);
            defaultText1 = (TextView) row.findViewById(R.id.tv_default);
            defaultText2 = (TextView) row.findViewById(R.id.tv_default2);
            itemLayout1 = row.findViewById(R.id.list_item_main_scenes_itemLayout1);
            itemLayout2 = row.findViewById(R.id.list_item_main_scenes_itemLayout2);
            icon1 = (CircleImageView) row.findViewById(R.id.list_item_main_scenes_Icon1);
            icon2 = (CircleImageView) row.findViewById(R.id.list_item_main_scenes_Icon2);
        }

        private static SceneViewHolder from(View row) {
            SceneViewHolder holder = (SceneViewHolder) row.getTag();
            if (holder == null) {
                holder = new SceneViewHolder(row);
                row.setTag(holder);
            }
            return holder;
        }
    }

    /**
     * Theme code read from AppPrefs "AppTheme" with default 1. Value 2 picks dark colours, 3 picks
     * light colours, and the header indicator uses one image set for 1 or 2 and another for any
     * other value.
     */
    private int themeStyle = 1;
    private Context context;
    private LayoutInflater inflater;
    private List<GroupLayoutItem> groups;
    private ItemActionListener listener;
    /**
     * Cache capacity is one eighth of Runtime.maxMemory(), fixed when the adapter is created.
     */
    private int cacheSize = (int)(Runtime.getRuntime().maxMemory() / 8);
    private LruCache<String,Bitmap> iconCache;
    /**
     * While true, each selected section header shows its progress bar.
     */
    private boolean loading = false;

    /**
     * Reads the theme once here; refreshTheme must be called to pick up a later change.
     */
    public MainListAdapter(Context context, List<GroupLayoutItem> data, ItemActionListener listener) {
        themeStyle = AppPrefs.getInstance().getInt("AppTheme", 1);
        this.context = context;
        this.inflater = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        this.groups = data;
        this.listener = listener;
        iconCache = new LruCache(cacheSize);
    }

    /**
     * Rebinds every visible header so the progress bars match the new flag.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        notifyDataSetChanged();
    }

    /**
     * Call after the "AppTheme" preference changes so text colours and indicators are rebound.
     */
    public void refreshTheme()
    {
        themeStyle = AppPrefs.getInstance().getInt("AppTheme", 1);
        notifyDataSetChanged();
    }

    /**
     * Returns the element at childPosition in the section's items, with no pairing for scene
     * sections.
     */
    public Object getChild(int groupPosition, int childPosition) {
        GroupLayoutItem groupLayoutItem = groups.get(groupPosition);
        return groupLayoutItem.items.get(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * All children of a section share one type, the section type's getValue(). The framework needs
     * this to be in the range 0 to getChildTypeCount()-1 so it only offers matching recycled
     * views.
     */
    public int getChildType(int groupPosition, int childPosition) {
        GroupLayoutItem groupLayoutItem = groups.get(groupPosition);
        return groupLayoutItem.type.getValue();
    }

    /**
     * Matches the three section kinds: scenes, devices and groups.
     */
    public int getChildTypeCount() {
        return 3;
    }

    /**
     * Reuses the recycled row when present and inflates the type's layout otherwise. Recycled rows
     * always come from the same child type, so the holder found in the tag matches the layout.
     */
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View rowView, ViewGroup parent) {
        View convertView = rowView;
        GroupLayoutItem groupLayoutItem = groups.get(groupPosition);

        // Guards against a position past the item list. The recycled view, possibly null, is
        // returned unbound.
        if (childPosition >= groupLayoutItem.items.size()) {
            return convertView;
        }

        // For scenes, childPosition counts pairs of scenes, not single items.
        if (groupLayoutItem.type == GroupLayoutItem.GroupLayoutType.GroupLayoutType_Scenes) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_main_scenes,null);
            }
            bindSceneRow(convertView, groupLayoutItem, childPosition);
        }
        else if (groupLayoutItem.type == GroupLayoutItem.GroupLayoutType.GroupLayoutType_Devices) {
            BaseDeviceInfo device = (BaseDeviceInfo) groupLayoutItem.items.get(childPosition);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_main_devices,null);
            }
            bindDeviceRow(convertView, device);
        }
        else if (groupLayoutItem.type == GroupLayoutItem.GroupLayoutType.GroupLayoutType_Group) {
            DeviceGroup deviceGroup = (DeviceGroup) groupLayoutItem.items.get(childPosition);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_main_groups,null);
            }
            bindGroupRow(convertView, deviceGroup, childPosition);
        }
        return convertView;
    }

    /**
     * Scene sections pack two scenes per row, so the count is rounded up. For example, 5 scenes
     * give 5 % 2 = 1 and 5 / 2 = 2, so 3 rows, and the last row holds only scene 4.
     */
    public int getChildrenCount(int groupPosition) {
        GroupLayoutItem groupLayoutItem = this.groups.get(groupPosition);
        if (groupLayoutItem.type == GroupLayoutItem.GroupLayoutType.GroupLayoutType_Scenes)
        {
            int count = groupLayoutItem.items.size();
            // Any other section type has one row per item.
            int reminder = count % 2;
            int div = count / 2;
            if (reminder == 0) {
                return div;
            }
            else {
                div++;
                return div;
            }
        }
        return groupLayoutItem.items.size();
    }

    public Object getGroup(int groupPosition) {
        return this.groups.get(groupPosition);
    }

    public int getGroupCount() {
        return this.groups.size();
    }

    /**
     * The position is used as the id, which hasStableIds also reports.
     */
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * The header layout follows selected; a recycled view of the other kind is replaced. An
     * unselected group gets the empty layout and is returned without binding.
     */
    public View getGroupView(int groupPosition, boolean isExpanded, View rowView, ViewGroup parent) {
        View convertView = rowView;
        GroupLayoutItem groupLayoutItem = groups.get(groupPosition);

        // A recycled header counts as the selected layout when it contains the title TextView. For
        // example, a recycled empty header passed for a selected group fails that test, so the
        // full parent layout is inflated.
        if (convertView == null || (convertView.findViewById(R.id.list_item_main_parent_textView) != null) != groupLayoutItem.selected) {
            if (groupLayoutItem.selected) {
                convertView = inflater.inflate(R.layout.list_item_main_parent,null);
            }
            else {
                convertView = inflater.inflate(R.layout.list_item_main_parent_null,null);
            }
        }
        // An unselected section shows an empty header, so there is nothing to bind.
        if (!groupLayoutItem.selected) {
            return convertView;
        }

        bindGroupHeader(groupLayoutItem, isExpanded, convertView);
        return convertView;
    }

    /**
     * Reports stable ids while getGroupId and getChildId return positions.
     */
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Children are not selectable through the list. Taps are handled by click listeners set on
     * each row.
     */
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Rows are recycled, so each visibility and listener is set on every bind. The lpb100 branch
     * clears the listeners and detail text and returns.
     */
    private void bindDeviceRow(View view, BaseDeviceInfo item) {
        // Colours are applied on every bind because the theme can change between binds.
        DeviceViewHolder holder = DeviceViewHolder.from(view);
        applyContentTextColor(holder.nameText, holder.detailText);
        holder.nameText.setText(item.getName());
        DeviceState state = item.getDeviceState();
        bindDeviceIcon(holder.icon, item);

        // These devices show only name and icon, with no power control and no detail status.
        if (item.isLpb100()) {
            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.powerButton.setVisibility(View.INVISIBLE);
            holder.powerButton.setOnClickListener(null);
            holder.powerButton.setOnLongClickListener(null);
            holder.itemLayout.setOnClickListener(null);
            holder.itemLayout.setOnLongClickListener(null);
            holder.detailText.setText("");
            return;
        }
        else {
            // Connecting shows a spinner in place of the power button. Offline hides both, and any
            // other status shows the button with the image for the current on state.
            if (item.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.Connecting) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.powerButton.setVisibility(View.INVISIBLE);
            } else if (item.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OffLine) {
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.powerButton.setVisibility(View.INVISIBLE);
            } else {
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.powerButton.setVisibility(View.VISIBLE);
                // A device with a null state is drawn as off.
                boolean on = state != null ? item.isStateOn() : false;
                setPowerButtonImage(holder.powerButton, on);
            }
            // The state passed here is only checked for null. The click handler reads isStateOn at
            // click time to pick the opposite value.
            holder.powerButton.setOnClickListener(v -> handleDevicePowerClick(state, item, v));
        }
        // Long-press on power is offered only when isReady, and is cleared otherwise so a recycled
        // row does not keep an old handler.
        if (item.isReady()) {
            holder.powerButton.setOnLongClickListener(v -> handleDevicePowerLongClick(state, item, v));
        }
        else {
            holder.powerButton.setOnLongClickListener(null);
        }

        // The row's click handlers are set on every bind, so they always point at the item now
        // shown.
        holder.itemLayout.setOnClickListener(v -> handleDeviceClick(item, v));
        holder.itemLayout.setOnLongClickListener(v -> handleDeviceLongClick(item, v));
        holder.detailText.setText(item.getDisplayStatus());
    }

    /**
     * index is the group's position in its section and is passed to the long-click handler, which
     * treats position 0 differently.
     */
    private void bindGroupRow(View view, DeviceGroup item, int index) {
        GroupViewHolder holder = GroupViewHolder.from(view);
        String name = item.getName();
        int count = item.getDevices().size();
        // Shows the name followed by the device count, for example "Kitchen (3)".
        holder.nameText.setText(name + " (" + count + ")");
        applyContentTextColor(holder.nameText);
        boolean on = false;

        // The checks run in order. With no online device the button is hidden and the icon greyed.
        // Otherwise, if any device is available, the off image is shown; if none is, the on image
        // is shown.
        if (!item.hasOnlineDevice()) {
            holder.powerButton.setVisibility(View.INVISIBLE);
            setPowerButtonImage(holder.powerButton, on);
            holder.icon.setColorFilter(Color.rgb(128,128,128));
        }
        else if (item.hasAvailableDevice()) {
            holder.powerButton.setVisibility(View.VISIBLE);
            setPowerButtonImage(holder.powerButton, on);
            holder.icon.setColorFilter(0);
        }
        else {
            holder.powerButton.setVisibility(View.VISIBLE);
            on = true;
            setPowerButtonImage(holder.powerButton, on);
            holder.icon.setColorFilter(0);
        }
        // The button asks for the opposite of the image shown. For example, the off image gives
        // finalOn true, so a click requests turning the group on.
        boolean finalOn = !on;
        holder.powerButton.setOnClickListener(v -> handleGroupPowerClick(item, finalOn, v));
        // Long-press is enabled only when every online device reports ready, through
        // BaseDeviceInfo.areAllReady.
        if (BaseDeviceInfo.areAllReady(item.getOnlineDevices())) {
            holder.powerButton.setOnLongClickListener(v -> handleGroupPowerLongClick(item, finalOn, v));
        }
        else {
            holder.powerButton.setOnLongClickListener(null);
        }
        holder.itemLayout.setOnClickListener(v -> handleGroupClick(item, v));
        // The index is forwarded so position 0 can show a message in place of the listener call.
        holder.itemLayout.setOnLongClickListener(v -> handleGroupLongClick(index, item, v));
    }

    /**
     * Row index maps to scenes at items index*2 and index*2+1. For example, row 1 shows items 2
     * and 3.
     */
    protected void bindSceneRow(View view, GroupLayoutItem grouplayoutItem, int index) {
        List items = grouplayoutItem.items;
        SceneViewHolder holder = SceneViewHolder.from(view);

        // The first cell always exists because getChildrenCount rounds up.
        SceneItem scene1 = (SceneItem) items.get(index * 2);
        holder.nameText1.setText(scene1.getSceneName());
        bindSceneIcon(scene1, holder.icon1, holder.defaultText1);
        holder.itemLayout1.setOnClickListener(v -> handleSceneClick(scene1, v));
        holder.itemLayout1.setOnLongClickListener(v -> handleSceneLongClick(scene1, v));

        // The second cell is bound only when a scene exists for it. For example, with 5 scenes,
        // row 2 checks 5 < 5, which fails, so the second cell is hidden.
        if (index*2+1 < items.size()) {
            holder.itemLayout2.setVisibility(View.VISIBLE);
            SceneItem scene2 = (SceneItem) items.get(index * 2 + 1);
            bindSceneIcon(scene2, holder.icon2, holder.defaultText2);
            holder.nameText2.setText(scene2.getSceneName());
            holder.itemLayout2.setOnClickListener(v -> handleSecondSceneClick(scene2, v));
            holder.itemLayout2.setOnLongClickListener(v -> handleSecondSceneLongClick(scene2, v));
        }
        else {
            // INVISIBLE rather than GONE keeps the space, so the first cell keeps its width. The
            // old listeners stay attached but cannot be tapped while the cell is invisible.
            holder.itemLayout2.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Looks views up directly rather than through a holder. It is only called for the selected
     * parent layout, so every id is present.
     */
    private void bindGroupHeader(GroupLayoutItem item, boolean isExpanded, View view) {
        TextView groupName = (TextView) view.findViewById(R.id.list_item_main_parent_textView);
        ImageView indicator = (ImageView) view.findViewById(R.id.list_item_main_parent_groupIndicator);
        ImageView icon = (ImageView) view.findViewById(R.id.list_item_main_parent_imageView);
        TextView tvCount = (TextView) view.findViewById(R.id.list_item_main_parent_tvCount);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.list_item_main_parent_progressBar);
        // The count and title use the title colour for the current theme.
        applyTitleTextColor(tvCount, groupName);

        // Picks the header icon by section type. An unknown type leaves whatever icon the recycled
        // view held.
        if (item.type == GroupLayoutItem.GroupLayoutType.GroupLayoutType_Scenes) {
            icon.setImageResource(2131231123);
        }
        else if (item.type == GroupLayoutItem.GroupLayoutType.GroupLayoutType_Devices) {
            icon.setImageResource(2131231101);
        }
        else if (item.type == GroupLayoutItem.GroupLayoutType.GroupLayoutType_Group){
            icon.setImageResource(2131231103);
        }

        // Shows or hides the progress bar from the adapter-wide loading flag, so all selected
        // headers show the same state.
        if (loading) {
            progressBar.setVisibility(View.VISIBLE);
        }
        else {
            progressBar.setVisibility(View.INVISIBLE);
        }

        // The indicator image depends on both expansion and theme, with themes 1 and 2 sharing one
        // image set.
        if (isExpanded) {
            if (themeStyle != 1 && themeStyle != 2) {
                indicator.setImageResource(2131231058);
            }
            else {
                indicator.setImageResource(2131231059);
            }
        }
        else {
            if (themeStyle != 1 && themeStyle != 2) {
                indicator.setImageResource(2131231049);
            }
            else {
                indicator.setImageResource(2131231050);
            }
        }

        groupName.setText(item.title);
        // The count is the raw item count. For scenes this counts scenes, not rows.
        tvCount.setText("(" + item.items.size() + ")");
    }

    /**
     * The value from getSupportedModes is used directly as a drawable resource id.
     */
    private void bindDeviceIcon(ImageView imageView, BaseDeviceInfo device) {
        imageView.setImageResource(device.getSupportedModes());
        // The device's colour is applied only when it has a state and is neither connecting nor
        // offline. Every other case is tinted mid grey (128,128,128).
        if (device.getDeviceState() != null && device.getConnectionStatus() != BaseDeviceInfo.ConnectionStatus.Connecting && device.getConnectionStatus() != BaseDeviceInfo.ConnectionStatus.OffLine) {
            imageView.setColorFilter(device.getDisplayColor());
        }
        else {
            imageView.setColorFilter(Color.rgb(128,128,128));
        }
    }

    /**
     * The item is stored in the icon's tag, and each async callback checks it. A row recycled for
     * another scene before loading finishes is then not overwritten with the wrong image.
     */
    private void bindSceneIcon(SceneItem item, CircleImageView imageView, TextView textView) {
        imageView.setTag(item);
        if (!TextUtils.isEmpty(item.getFileMd5())) {
            // Clears the previous bitmap so a recycled cell does not briefly show another scene's
            // icon while loading.
            imageView.setImageBitmap(null);
            Observable.create(emitter -> {
                // Runs on the io scheduler. The cache is checked first, keyed by file md5, so
                // scenes sharing a file share one scaled bitmap.
                Bitmap bitmap = iconCache.get(item.getFileMd5());
                if (bitmap == null) {
                    // On a cache miss the item's own thumbnail is tried. A hit is scaled to 200 by
                    // 200, cached and emitted.
                    bitmap = item.getThumbnail(context);
                    if (bitmap != null) {
                        bitmap = BitmapUtil.scale(bitmap, 200.0f, 200.0f);
                        iconCache.put(item.getFileMd5(), bitmap);
                        emitter.onNext(bitmap);
                    }
                    else if (!item.getSceneUniId().equalsIgnoreCase(item.getFileMd5())) {
                        SceneImageService.loadSceneImage(item.getSceneUniId(), item.getFileMd5())
                                .subscribe(o -> cacheScaledBitmap(item, emitter, o), e -> {
                                    if (imageView.getTag() == item) {
                                        showNameFallback(imageView, textView, item, e);
                                    }
                                });
                    }
                    else {
                        // When id and md5 are equal, no fetch is tried. The short name is shown
                        // through post, which runs it on the view's UI thread.
                        imageView.post(() -> {
                            if (imageView.getTag() == item) {
                                imageView.setVisibility(View.GONE);
                                textView.setVisibility(View.VISIBLE);
                                textView.setText(item.getShortName(true));
                            }
                        });
                    }
                }
                else {
                    emitter.onNext(bitmap);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(o -> {
                        // Runs on the main thread through observeOn. The tag check drops results
                        // for a row that now shows another scene.
                        if (imageView.getTag() == item) {
                            showLoadedIcon(textView, imageView, o);
                        }
                    }, e -> {
                        // Any error in the chain falls back to the scene's short name, again only
                        // if the row still shows this item.
                        if (imageView.getTag() == item) {
                            showNameOnError(imageView, textView, item, e);
                        }
                    });
        }
        else {
            // A scene with no file md5 has no image, so its short name is shown straight away.
            imageView.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            textView.setText(item.getShortName(true));
        }
    }

    /**
     * Hides the fallback text and shows the bitmap. The caller has already checked that the row
     * still shows this scene.
     */
    private void showLoadedIcon(TextView textView, CircleImageView imageView, Object bitmap) {
        Bitmap b = (Bitmap)bitmap;
        textView.setVisibility(View.GONE);
        imageView.setImageBitmap(b);
        imageView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the short name in place of the icon. The throwable is not used.
     */
    private void showNameOnError(CircleImageView imageView, TextView textView, SceneItem item, Throwable throwable) {
        imageView.setVisibility(View.GONE);
        textView.setVisibility(View.VISIBLE);
        textView.setText(item.getShortName(true));
    }

    /**
     * A null bitmap from the fetch emits nothing, so the cell keeps its cleared icon.
     */
    private void cacheScaledBitmap(SceneItem sceneItem, ObservableEmitter emitter, Bitmap bitmap) {
        if (bitmap != null) {
            bitmap = BitmapUtil.scale(bitmap, 200.0f, 200.0f);
            iconCache.put(sceneItem.getFileMd5(), bitmap);
            emitter.onNext(bitmap);
        }
    }

    /**
     * Same fallback as showNameOnError, used for errors from SceneImageService.
     */
    private static void showNameFallback(CircleImageView imageView, TextView textView, SceneItem item, Throwable throwable) {
        imageView.setVisibility(View.GONE);
        textView.setVisibility(View.VISIBLE);
        textView.setText(item.getShortName(true));
    }

    /**
     * Reads the theme from AppPrefs on each call rather than from the themeStyle field.
     */
    private void setPowerButtonImage(ImageButton powerButton, boolean on) {
        AppPrefs appPrefs = AppPrefs.getInstance();
        // Styles 1 and 2 share one pair of images. Every other value uses the second pair.
        int style = appPrefs.getInt("AppTheme", 1);
        if (on) {
            powerButton.setImageResource((style == 1 || style == 2) ?
                    2131231120 : 2131231121);
        } else {
            powerButton.setImageResource((style == 1 || style == 2) ?
                    2131231118 : 2131231119);
        }
    }

    /**
     * Returns true so the long press is consumed and no click follows, even when no listener is
     * set.
     */
    private boolean handleDeviceLongClick(BaseDeviceInfo deviceInfo, View v) {
        if (this.listener != null) {
            this.listener.onDeviceLongClick(deviceInfo);
        }
        return true;
    }

    private void handleDeviceClick(BaseDeviceInfo deviceInfo, View v) {
        if (this.listener != null) {
            this.listener.onDeviceClick(deviceInfo);
        }
    }

    /**
     * The requested state is the opposite of isStateOn at click time. A null state captured at
     * bind time always requests off.
     */
    private void handleDevicePowerClick(DeviceState deviceState, BaseDeviceInfo item, View view) {
        if (this.listener != null) {
            boolean on = deviceState != null ? !item.isStateOn() : false;
            this.listener.onDevicePowerClick(item, on);
        }
    }

    /**
     * Uses the same on-state rule as the power click and consumes the long press.
     */
    private boolean handleDevicePowerLongClick(DeviceState deviceState, BaseDeviceInfo item, View view) {
        if (this.listener != null) {
            boolean on = deviceState != null ? !item.isStateOn() : false;
            this.listener.onDevicePowerLongClick(item, on);
        }
        return true;
    }

    /**
     * turnOn was fixed when the row was bound from the group's availability.
     */
    private void handleGroupPowerClick(DeviceGroup group, boolean turnOn, View view) {
        if (this.listener != null) {
            this.listener.onGroupPowerClick(group, turnOn);
        }
    }

    private boolean handleGroupPowerLongClick(DeviceGroup group, boolean turnOn, View view) {
        if (this.listener != null) {
            this.listener.onGroupPowerLongClick(group, turnOn);
        }
        return true;
    }

    private void handleSceneClick(SceneItem item, View view) {
        if (this.listener != null) {
            this.listener.onSceneClick(item);
        }
    }

    private boolean handleSceneLongClick(SceneItem item, View view) {
        if (this.listener != null) {
            this.listener.onSceneLongClick(item);
        }
        return true;
    }

    private void handleSecondSceneClick(SceneItem item, View view) {
        if (this.listener != null) {
            this.listener.onSceneClick(item);
        }
    }

    private boolean handleSecondSceneLongClick(SceneItem item, View view) {
        if (this.listener != null) {
            this.listener.onSceneLongClick(item);
        }
        return true;
    }

    private void handleGroupClick(DeviceGroup group, View view) {
        if (this.listener != null) {
            this.listener.onGroupClick(group);
        }
    }

    /**
     * Position 0 in the group section does not reach the listener. A short toast with the
     * "immutable" string is shown in its place, and only while a listener is set.
     */
    private boolean handleGroupLongClick(int position, DeviceGroup group, View view) {
        if (this.listener != null) {
            if (position == 0) {
                Toast.makeText(this.context, this.context.getString(R.string.immutable), Toast.LENGTH_SHORT).show();
            }
            else {
                this.listener.onGroupLongClick(group);
            }
        }
        return true;
    }

    /**
     * Theme 2 uses dark title colours, 3 uses light, and any other value uses the default.
     */
    private void applyTitleTextColor(TextView... textViews) {
        if (2 == themeStyle) {
            for (int index = 0; index < textViews.length; index++) {
                textViews[index].setTextColor(context.getResources().getColor(R.color.dark_TitleTextColor));
            }
        } else if (3 == themeStyle) {
            for (int index = 0; index < textViews.length;index++) {
                textViews[index].setTextColor(context.getResources().getColor(R.color.light_TitleTextColor));
            }
        } else {
            for (int index = 0; index < textViews.length; index++) {
                textViews[index].setTextColor(context.getResources().getColor(R.color.TitleTextColor));
            }
        }
    }

    /**
     * Same theme mapping as applyTitleTextColor, applied to content text colours.
     */
    private void applyContentTextColor(TextView... textViews) {
        if (2 == themeStyle) {
            for (int index = 0; index < textViews.length; index++) {
                textViews[index].setTextColor(context.getResources().getColor(R.color.dark_ContentTextColor1));
            }
        } else if (3 == themeStyle) {
            for (int index = 0; index < textViews.length; index++) {
                textViews[index].setTextColor(context.getResources().getColor(R.color.light_ContentTextColor1));
            }
        } else {
            for (int index = 0; index < textViews.length; index++) {
                textViews[index].setTextColor(context.getResources().getColor(R.color.ContentTextColor1));
            }
        }
    }
}
