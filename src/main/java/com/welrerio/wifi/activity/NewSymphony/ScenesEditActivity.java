/*
 * Lets the user pick a scene image from a grid and returns its identifier through the activity
 * result, or add and delete custom scenes. The grid is rebuilt from four built-in entries plus the
 * stored custom scenes, sorted by creation time, with an add tile last. Adding runs through a
 * storage permission check, a gallery-or-camera choice and a 1:1 UCrop crop into a cache file. The
 * cropped bitmap is then saved under a hash-derived name and recorded as a SceneItem. The changed
 * flag and the activity result tell the caller whether the stored scene set was modified.
 */
package com.welrerio.wifi.activity.NewSymphony;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.liteWRX.wifi.R;
import com.yalantis.ucrop.UCrop;
import com.welrerio.wifi.ActivityBase;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Data.model.SceneItem;
import com.welrerio.wifi.Model.ListValueItem;

import app.christmas.CustomModeRepository;
import app.christmas.SceneItemDao;
import app.popup.ActionSheetPopup;
import app.util.AppPrefs;

import utils.PasswordEncoder;

import async.AsyncTaskRunner;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;

public class ScenesEditActivity extends ActivityBase {

    @BindView(R.id.gv)
    GridView gv;

    @BindView(R.id.root)
    View root;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * Destination of the camera capture, kept so the capture result can be handed to the cropper.
     */
    private Uri photoUri;
    private Context context;
    /**
     * Crop output: created lazily in startCrop, read by loadCroppedImage and deleted after saving.
     */
    private File cacheFile;
    private File cameraFile;
    private GridAdapter adapter;
    private ArrayList<SceneItem> items = new ArrayList();
    /**
     * Set once a scene is added or deleted. It is package-visible so DeleteMenu can set it, and it
     * picks the result code sent back when a tile is chosen.
     */
    boolean changed = false;
    /**
     * These codes must match the literals passed to startActivityForResult (11, 12) and
     * requestPermissions (0x6f, which is 111) elsewhere. Changing one means changing the other.
     */
    private final int captureRequest = 11;
    private final int pickRequest = 12;
    private final int cameraPermissionRequest = 0x6f;
    /**
     * A value of 0, which is also what a missing extra gives, makes onCreate finish at once.
     */
    private int requestedWidth;

    /**
     * A granted READ_MEDIA_IMAGES (or READ_EXTERNAL_STORAGE below API 33; on 34, partial access
     * through READ_MEDIA_VISUAL_USER_SELECTED too) is checked; when it is missing, the request goes out and the photo dialog waits for the permission result.
     */
    @TargetApi(23)
    private void applyUserPermissionStore() {
        String[] required;
        int version = android.os.Build.VERSION.SDK_INT;
        if (version >= 34) {
            required = new String[]{
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
            };
            // On 34, either full image access or user-selected partial access is enough to
            // proceed.
            if (checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) != PERMISSION_GRANTED) {
                requestPermissions(required, 1);
                return;
            }
        } else if (version == 33) {
            required = new String[]{
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO
            };
            if (checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PERMISSION_GRANTED) {
                requestPermissions(required, 1);
                return;
            }
        } else if (version >= 23) {
            required = new String[]{"android.permission.READ_EXTERNAL_STORAGE"};
            if (checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PERMISSION_GRANTED) {
                requestPermissions(required, 1);
                return;
            }
        }

        // Reached when the needed permission is already held or the API level is below 23. After a
        // grant, onRequestPermissionsResult re-enters this method and lands here.
        showPhotoSourceDialog();
    }


    /**
     * Deletes the capture file and crop output if they are set. The fields stay non-null, so
     * startCrop reuses the same cacheFile path next time.
     */
    private void deleteTempFiles() {
        File cameraFile = this.cameraFile;
        if (cameraFile != null) {
            cameraFile.delete();
        }
        File cacheFile = this.cacheFile;
        if (cacheFile != null) {
            cacheFile.delete();
        }

    }
    /**
     * The picked image arrives as request 12 (pickRequest), and its data URI goes to the cropper.
     */
    private void pickImageFromGallery()
    {
        Intent  i = new Intent(Intent.ACTION_PICK);
        i.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(i, 12);

    }
    private void onBackClicked(View v) {
        finish();
    }

    /**
     * Routes the stages of adding a scene: capture (11) and pick (12) both go to startCrop, and a
     * successful crop loads the cropped file. Any UCrop.RESULT_ERROR, whatever the request code,
     * shows a generic message. Cancelled results do nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == captureRequest && resultCode == RESULT_OK)
        {
            // photoUri was set in launchCamera before the camera started.
            startCrop(photoUri);
        }
        else if (requestCode == pickRequest && resultCode == RESULT_OK)
        {
            if (data.getData() == null) return;
            Uri sourceUri = data.getData();
            if (sourceUri != null) {
                startCrop(sourceUri);
            }

        }
        else if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK)
        {
            loadCroppedImage();

        }
        else if (resultCode == UCrop.RESULT_ERROR) {
            // Handle crop error
            showToastRes(R.string.str_unknown);
        }
    }
    /**
     * Decodes the crop output. A null bitmap stops the flow with nothing saved, and a missing file
     * is caught and only logged.
     */
    private void loadCroppedImage() {
        Bitmap originalBitmap;
        Uri uri = Uri.fromFile(cacheFile);
        InputStream inputStream = null;
        try {
            inputStream = getContentResolver().openInputStream(uri);
            originalBitmap = BitmapFactory.decodeStream(inputStream);

            Bitmap bitmap = originalBitmap;
            if (bitmap == null) return;

            // The last 10 characters of the file hash name the scene
            String md5 = PasswordEncoder.fileMd5(cacheFile);
            // For a 32-character hex digest, substring(22) keeps characters 22 to 31, so identical
            // crops map to the same file name.
            String fileName = md5.substring(md5.length() - 10);

            File fileDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

            saveBitmapScene(fileName, fileDir, bitmap);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes the bitmap under the short hash name, then records a SceneItem tagged with the
     * custom-scene user id so reloadItems finds it. Temp files are removed only after saving,
     * because the hash and the decode both came from cacheFile.
     */
    private void saveBitmapScene(String md5, File fileDir, Bitmap bitmap) {
        // 保存文件
        AppPrefs.getInstance().saveBitmap(md5, bitmap, fileDir);
        SceneItem itemMe = new SceneItem("", "NEW_SYMPHONY_SCENES_ID");
        SceneItem item = itemMe;
        item.setFileMd5(md5);
        item.setFileFormat("png");
        CustomModeRepository.saveSceneItem(App.getInstance(), item);
        deleteTempFiles();
        reloadItems();
        changed = true;
        setResult(RESULT_OK);
    }

    /**
     * Crops the source into cacheFile at a fixed 1:1 ratio with quality 100. The file is reused
     * across adds, so each crop overwrites the previous one, and the result returns as
     * UCrop.REQUEST_CROP.
     */
    private void startCrop(Uri uri) {
        if (cacheFile == null) {
            cacheFile = new File(getCacheDir(), "scene.png");
        }

        Uri destUri = Uri.fromFile(cacheFile);
        UCrop.Options options = new UCrop.Options();
        options.setCompressionQuality(100);

        UCrop.of(uri, destUri)
                .withAspectRatio(1f, 1f) // 强制1:1
                .withOptions(options)
                .start(this);
    }
    /**
     * Requests CAMERA with code 0x6f when it is missing. On a grant, onRequestPermissionsResult
     * calls back here, so the second pass finds the permission held and launches the camera.
     */
    @TargetApi(Build.VERSION_CODES.M)
    void checkCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String camPermission = Manifest.permission.CAMERA;
            String[] permissions = new String[]{ camPermission };
            if (checkSelfPermission(camPermission) != PERMISSION_GRANTED) {
                requestPermissions(permissions, 0x6f);
                return;
            }
        }

        launchCamera();
    }
    /**
     * Orders by creation time in milliseconds, oldest first.
     */
    private static int compareByTime(SceneItem obj, SceneItem mine) {

        // For example, times 1000 and 2000 give a negative result, keeping the older item first.
        // Long.compare avoids the overflow that subtracting the two values could hit.
        return Long.compare(obj.getCreateDate().getTime(), mine.getCreateDate().getTime());

    }

    /**
     * Starts a capture into a destination chosen by API level and stores it in photoUri for the
     * result. Below 24 a file URI on external storage is passed directly. From 24 a MediaStore row
     * is inserted and its content URI is used, since file URIs cannot be shared with other apps
     * from that level.
     */
    public void launchCamera() {
        Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        cameraFile = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".png");
        int sdk = Build.VERSION.SDK_INT;
        if (sdk < 24) {
            photoUri = Uri.fromFile(cameraFile);
            cameraIntent.putExtra("output", photoUri);
        } else {
            ContentValues contentValues = new ContentValues(1);
            String createTimestampFileName;
            String fileNameType;

            // Up to 33 the row carries the absolute path of cameraFile in the DATA column. From 34
            // only a timestamped display name is given.
            if (sdk < 34) {
                createTimestampFileName = cameraFile.getAbsolutePath();
                fileNameType = MediaStore.Images.Media.DATA;
            } else {
                createTimestampFileName = createTimestampFileName();
                fileNameType = android.provider.MediaStore.Images.ImageColumns.DISPLAY_NAME;
            }


            contentValues.put(fileNameType, createTimestampFileName);

            // 设置图片类型（JPEG）
            contentValues.put(android.provider.MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

            // 创建图片的 MediaStore 条目
            photoUri = this.getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

            cameraIntent.putExtra("output", photoUri); // 保存图片
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cameraIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        }
        startActivityForResult(cameraIntent, 11);
    }
    /**
     * Rebuilds the list: four built-in entries with fixed user ids, then the stored custom scenes,
     * all sorted together by creation time. The add tile is appended after sorting so it stays
     * last. The adapter must already exist, which is why onCreate creates it before calling this.
     */
    final void reloadItems()
    {
        items.clear();
        SceneItem itemMe = new SceneItem("", "012abcdef1");
        items.add(itemMe);
        itemMe = new SceneItem("", "012abcdef2");
        items.add(itemMe);
        itemMe = new SceneItem("", "012abcdef3");
        items.add(itemMe);
        itemMe = new SceneItem("", "012abcdef4");
        items.add(itemMe);
        List<SceneItem> list = SceneItemDao.getInstance().findByUserId("NEW_SYMPHONY_SCENES_ID");
        items.addAll(list);
        Collections.sort(items, (obj, mine) -> compareByTime(obj, mine));
        SceneItem MeItem = new SceneItem("", "NEW_SYMPHONY_SCENES_ID_ADD");
        items.add(MeItem);
        adapter.notifyDataSetChanged();

    }
    /**
     * The add tile starts the permission and add flow. Any other tile ends the activity with an
     * "md5" extra: the fixed id for built-ins, or the stored file hash for custom scenes. The
     * result code differs according to whether scenes were added or deleted in this session.
     */
    private void onGridItemClick(AdapterView<?> parent, View view, int position, long id) {
        SceneItem item = items.get(position);
        if (item.getUserUniId().equals("NEW_SYMPHONY_SCENES_ID_ADD")) {
            applyUserPermissionStore();
        } else {
            Intent intent = new Intent();
            String md5;
            if (item.getUserUniId().equals("012abcdef1")) {
                md5 = "012abcdef1";
                intent.putExtra("md5", md5);
            } else if (item.getUserUniId().equals("012abcdef2")) {
                md5 = "012abcdef2";
                intent.putExtra("md5", md5);
            } else if (item.getUserUniId().equals("012abcdef3")) {
                md5 = "012abcdef3";
                intent.putExtra("md5", md5);

            } else if (item.getUserUniId().equals("012abcdef4")) {
                md5 = "012abcdef4";
                intent.putExtra("md5", md5);

            } else {
                intent.putExtra("md5", item.getFileMd5());
            }
            setResult(changed ? 33333 : 22222, intent);
            finish();
        }
    }
    /**
     * Names the capture from the current local time to the second, plus ".jpg". Two captures in
     * the same second therefore share a name.
     */
    private String createTimestampFileName() {
        // 使用 SimpleDateFormat 将当前时间格式化为字符串
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timestamp = sdf.format(new Date());
        return timestamp + ".jpg";
    }

    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        String title;
        String msg;
        // On a camera grant this re-runs the check, which now launches the camera. On a denial
        // where no rationale may be shown, it offers to open the app's settings page.
        if (requestCode == cameraPermissionRequest) {
            if (grantResults.length > 0 && grantResults[0] == PERMISSION_GRANTED) {
                checkCameraPermission();
            } else {
                if (!shouldShowRequestPermissionRationale("android.permission.CAMERA")) {
                    title = getString(R.string.permission_apply);
                    msg = getString(R.string.apply_permission_camera);
                    BooleanCallback callback =
                            (ok) -> openAppSettingsForCamera(ok);
                    showCustomYesNoDialog(title, msg, null, null, callback);
                }
            }
        }
        else if (requestCode == 1) {
            // On 34 the user may allow only selected photos. That reports the first result as
            // denied yet grants READ_MEDIA_VISUAL_USER_SELECTED, so that permission is checked
            // directly before re-entering applyUserPermissionStore.
            if ((grantResults.length > 0 && grantResults[0] == PERMISSION_GRANTED)
                    || (android.os.Build.VERSION.SDK_INT >= 34 && checkSelfPermission(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) == PERMISSION_GRANTED)) {
                applyUserPermissionStore();
            }
            else {
                if (!shouldShowRequestPermissionRationale("android.permission.CAMERA")) {
                    title = getString(R.string.permission_apply);
                    msg = getString(R.string.apply_permission_store);
                    BooleanCallback callback =
                            (ok) -> openAppSettingsForStorage(ok);
                    showCustomYesNoDialog(title, msg, null, null, callback);
                }
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Both settings helpers open this app's system details page only when the dialog's positive
     * choice was made.
     */
    private void openAppSettingsForCamera(boolean clickOk) {
        if (clickOk) {
            String packageName = App.getInstance().getAppPackageName();
            Uri uri = Uri.parse("package:" + packageName);
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
            startActivity(intent);
        }
    }
    private void openAppSettingsForStorage(boolean clickOk) {
        if (clickOk) {
            String packageName = App.getInstance().getAppPackageName();
            Uri uri = Uri.parse("package:" + packageName);
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
            startActivity(intent);
        }
    }
    /**
     * Only custom scenes (user id NEW_SYMPHONY_SCENES_ID) offer deletion. Built-ins and the add
     * tile return false, leaving the long press unconsumed.
     */
    private boolean onGridItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        SceneItem item = items.get(position);
        if (item.getUserUniId().equals("NEW_SYMPHONY_SCENES_ID")) {
            ArrayList<ListValueItem> listValueItems = new ArrayList<>(2);
            ListValueItem addItem = new ListValueItem(0, getString(R.string.txt_delete));
            listValueItems.add(addItem);
            ActionSheetPopup  actionSheetPopup = new DeleteMenu(this,context, item);
            actionSheetPopup.setItems(listValueItems);
            actionSheetPopup.showAt(root);
            return true;
        }
        return false;
    }

    /**
     * Value 0 picks from the gallery. Value 1 goes through the camera permission check before
     * capturing.
     */
    private void showPhotoSourceDialog() {
        ArrayList<ListValueItem> listValueItems = new ArrayList<>(2);
        ListValueItem photoItem = new ListValueItem(0, getString(R.string.scene_choose_photo));
        listValueItems.add(photoItem);
        listValueItems.add(new ListValueItem(1, getString(R.string.scene_take_photo)));
        ActionSheetPopup actionSheetPopup = new ActionSheetPopup(context) {
            @Override
            public void onItemSelected(int position, ListValueItem item) {
                int val = item.value;
                if (val == 0) {
                    pickImageFromGallery();
                } else if (val == 1) {
                    checkCameraPermission();
                }
            }
        };
        actionSheetPopup.setItems(listValueItems);
        actionSheetPopup.showAt(root);
    }
    /**
     * Binding must run before toolbar and gv are touched. A missing or zero "width" extra finishes
     * immediately, before the adapter exists, so the rest of the setup never runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scenes_edit);
        ButterKnife.bind(this);
        context = this;
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(view -> onBackClicked(view));
        requestedWidth = getIntent().getIntExtra("width", 0);
        if (requestedWidth == 0) {
            finish();
            return;
        }
        adapter = new GridAdapter();
        gv.setAdapter(adapter);
        gv.setOnItemClickListener((parent, view, position, id) -> onGridItemClick(parent, view, position, id));
        gv.setOnItemLongClickListener((parent, view, position, id) -> onGridItemLongClick(parent, view, position, id));
        reloadItems();

    }
    /**
     * Serves items directly by index, and item ids are their positions.
     */
    private class GridAdapter extends BaseAdapter {


        @Override
        public SceneItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a fresh cell on each call without reusing convertView. Built-in ids and the add
         * tile get bundled drawables at once. Custom scenes start an asynchronous load of the
         * saved bitmap by file hash, and the cell stays empty until the bitmap arrives or is
         * cleared on error.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(context, R.layout.list_item_grid, null);
            ImageView iv = (ImageView) view.findViewById(R.id.iv);
            SceneItem item = getItem(position);

            int iconResId;
            if (item.getUserUniId().equals("NEW_SYMPHONY_SCENES_ID_ADD")) {
                iconResId = R.drawable.add_scene;
            } else if (item.getUserUniId().equals("012abcdef1")) {
                iconResId = R.drawable.symphony_bitmap1;
            } else if (item.getUserUniId().equals("012abcdef2")) {
                iconResId = R.drawable.symphony_bitmap2;
            } else if (item.getUserUniId().equals("012abcdef3")) {
                iconResId = R.drawable.symphony_bitmap3;
            } else if (item.getUserUniId().equals("012abcdef4")) {
                iconResId = R.drawable.symphony_bitmap4;
            } else {
                // Load thumbnail asynchronously for other items
                Observable<Bitmap> thumbnailObservable = Observable.create(em -> subscribeThumbnail(item, em));
                AsyncTaskRunner.run(thumbnailObservable)
                        .subscribe(bitmap -> setThumbnail(iv, bitmap), throwable -> clearThumbnail(iv, throwable));

                return view; // Exit early for asynchronous loading path
            }

            // Apply the bundled icon
            iv.setImageResource(iconResId);

            return view;
        }
        /**
         * Loads from the same Pictures directory and name that saveBitmapScene wrote, then emits
         * that bitmap once.
         */
        private void subscribeThumbnail(SceneItem item, ObservableEmitter em) {
            Bitmap bitmap = AppPrefs.getInstance().loadBitmap(item.getFileMd5(), getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            em.onNext(bitmap);
        }
        private static void setThumbnail(ImageView iv, Object o) {
            iv.setImageBitmap((Bitmap) o);
        }

        private static void clearThumbnail(ImageView iv, Throwable throwable) {
            iv.setImageBitmap(null);
        }
    }
}
