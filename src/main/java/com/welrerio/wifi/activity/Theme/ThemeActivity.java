/*
 * Lets the user choose, blur, fade and save the app background, with a PreviewFragment showing the
 * result live. The change button checks media permissions and then offers three choices: the
 * bundled default image, a gallery pick or a camera photo. Picks and photos both go through a
 * uCrop crop before setBackgroundBitmap hands the result to the fragment. The blur seek bar drives
 * the fragment's asynchronous blur, and the alpha seek bar drives its image alpha. Saving writes
 * the alpha and the chosen bitmap to AppPrefs, records the file's MD5 as the background key, sets
 * RESULT_OK and finishes. Permission callbacks re-enter the same request methods after a grant.
 */
package com.welrerio.wifi.activity.Theme;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.liteWRX.wifi.R;
import com.yalantis.ucrop.UCrop;
import com.welrerio.wifi.ActivityBase;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Model.ListValueItem;

import app.popup.ActionSheetPopup;
import app.util.AppPrefs;
import async.AsyncTaskRunner;
import utils.PasswordEncoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class ThemeActivity extends ActivityBase {

    @BindView(R.id.toolbar)
    public Toolbar toolbar;
    @BindView(R.id.fl)
    FrameLayout fl;
    private PreviewFragment previewFragment;
    @BindView(R.id.sb)
    SeekBar sb_bitmap;
    @BindView(R.id.sb_alpha)
    SeekBar sb_alpha;
    @BindView(R.id.btn_save)
    Button btn_save;
    @BindView(R.id.root)
    View root;
    /**
     * Request code for the camera intent; its result sends captureUri on to the crop step.
     */
    private final int requestCodeCapture = 11;
    /**
     * Where the camera is told to write the photo: a file URI below API 24, otherwise a MediaStore
     * row inserted in launchCameraIntent.
     */
    private Uri captureUri;
    private File captureFile;
    private final int requestCodePick = 12;
    /**
     * Created lazily in startCrop and reused for every crop. The crop result is decoded from this
     * file.
     */
    private File cropOutputFile;
    /**
     * Shared by both seek bars. The alpha bar sets it only while being dragged, and the blur bar
     * ignores changes while it is set. As a result, alpha updates apply only to user drags, never
     * to programmatic setProgress calls.
     */
    private boolean isUpdating = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);

        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        previewFragment = new PreviewFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl, previewFragment, "TAG_MAIN");
        transaction.commit();
        // The bar holds alpha minus 50, so a stored 255 puts the thumb at 205 and a stored 50 puts
        // it at 0.
        sb_alpha.setProgress(AppPrefs.getInstance().getInt("BACKGROUND_ALPHA", 255) - 50);

        sb_bitmap.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!isUpdating) {
                    isUpdating = true;
                    // Progress is in tenths of a blur radius: progress 37 becomes radius 3.7.
                    float progressValue = progress / 10.0f;

                    // 根据模糊程度应用模糊效果
                    if ((progressValue >= 25 ? 25 : progressValue) <= 0) {
                        // Only a zero value shows the unblurred image. Any positive value queues a
                        // blur job in the fragment instead of blurring here.
                        previewFragment.showSourceBitmap();
                    } else {
                        previewFragment.applyBlurAsync(progressValue);
                    }

                    isUpdating = false;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        sb_alpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (isUpdating)
                    previewFragment.iv.setImageAlpha(progress + 50);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isUpdating = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isUpdating = false;
            }
        });
    }

    @TargetApi(23)
    private void applyUserPermissionStore() {
        // Each branch returns after requesting permission; onRequestPermissionsResult calls this
        // method again on grant so the options are shown. On 14, partial access grants only
        // READ_MEDIA_VISUAL_USER_SELECTED, so either it or READ_MEDIA_IMAGES is accepted.
        if (Build.VERSION.SDK_INT >= 34) {
            //获取媒体权限，Android14可仅获取部分媒体权限
            String[] PERMISSIONS_STORAGE = {
                    "android.permission.READ_MEDIA_IMAGES",
                    "android.permission.READ_MEDIA_VIDEO",
                    "android.permission.READ_MEDIA_VISUAL_USER_SELECTED"
            };
            // On API 34 and above, either full image access or the user-selected partial grant
            // counts as permission.
            boolean hasPermission = (checkSelfPermission("android.permission.READ_MEDIA_IMAGES") == PackageManager.PERMISSION_GRANTED)
                    || (checkSelfPermission("android.permission.READ_MEDIA_VISUAL_USER_SELECTED") == PackageManager.PERMISSION_GRANTED);
            if (!hasPermission) {
                requestPermissions(PERMISSIONS_STORAGE, 1);
                return;
            }
        } else if (Build.VERSION.SDK_INT == 33) {
            //获取媒体权限，兼容Android13
            String[] PERMISSIONS_STORAGE = {
                    "android.permission.READ_MEDIA_IMAGES",
                    "android.permission.READ_MEDIA_VIDEO"
            };
            // API 33 has no partial grant, so only READ_MEDIA_IMAGES is checked.
            boolean hasPermission = (checkSelfPermission("android.permission.READ_MEDIA_IMAGES") == PackageManager.PERMISSION_GRANTED);
            if (!hasPermission) {
                requestPermissions(PERMISSIONS_STORAGE, 1);
                return;
            }
        } else if (Build.VERSION.SDK_INT >= 23) {
            String[] PERMISSIONS_STORAGE = {
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
            boolean hasPermission = (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
            if (!hasPermission) {
                requestPermissions(PERMISSIONS_STORAGE, 1);
                return;
            }
        }
        // Reached when permission is already held, or directly below API 23, where none of the
        // branches apply.
        showBackgroundOptions();
    }

    /**
     * Builds a name from the local time to the second in yyyyMMdd_HHmmss form, plus a .jpg suffix.
     * It is used only for the MediaStore row on API 34 and above.
     */
    private String generateFileName() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String currentDateTime = dateFormat.format(new Date());
        return currentDateTime + ".jpg";
    }

    /**
     * Removes the camera target file and the crop output once a crop has been applied. The null
     * checks cover flows where one was never created; for example, a gallery pick with no earlier
     * photo leaves captureFile null.
     */
    private void deleteTempFiles() {
        if (captureFile != null) {
            captureFile.delete();
        }
        if (cropOutputFile != null) {
            cropOutputFile.delete();
        }
    }

    private void onNavigationClick(View view) {
        finish();
    }



    //用户拒绝开启权限，打开权限设置页面
    private void openCameraSettings(boolean isOk) {
        if (isOk) {
            // Both settings helpers open this app's details page in system settings, but only when
            // the dialog callback passes true.
            Uri packageURI = Uri.parse("package:" + App.getInstance().getAppPackageName());
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
            startActivity(intent);
        }
    }

    private void openStorageSettings(boolean isOk) {
        if (isOk) {
            Uri packageURI = Uri.parse("package:" + App.getInstance().getAppPackageName());
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
            startActivity(intent);
        }
    }

@OnClick(R.id.btn_change)
    void change(){
        applyUserPermissionStore();
    }
    @OnClick(R.id.btn_save)
        void save(){
        showLoading();
        // showLoading is paired with dismissLoading in onSaveFinished, which runs when
        // saveBackgroundTask emits its single value.
        AsyncTaskRunner.run(Observable.create(this::saveBackgroundTask)).subscribe(this::onSaveFinished);
    }
    private void saveBackgroundTask(ObservableEmitter emitter) {
        // Stores bar progress plus 50, reversing the offset applied in onCreate.
        AppPrefs.getInstance().saveInt("BACKGROUND_ALPHA", sb_alpha.getProgress() + 50);
        // Only whether progress is zero matters here: zero saves the unblurred source, and
        // anything else saves the last blurred result.
        Bitmap bitmap = previewFragment.getPreviewBitmap(sb_bitmap.getProgress() / 10F);
        AppPrefs.getInstance().saveBitmap("TempBackground", bitmap, App.getInstance().getPicturesDir());
        // The bitmap was just saved under the fixed name TempBackground, and that name is opened
        // here as TempBackground.png and hashed, so the MD5 reflects the encoded file.
        File file = new File(App.getInstance().getPicturesDir(), "TempBackground.png");
        String md5 = PasswordEncoder.fileMd5(file);
        // Saving again under the hash gives the background a name derived from its content.
        // PreviewFragment reads the hash stored under BACKGROUND_MD5 to reload it.
        AppPrefs.getInstance().saveBitmap(md5, bitmap, App.getInstance().getPicturesDir());
        AppPrefs.getInstance().saveString("BACKGROUND_MD5", md5);
        // Only the temporary copy is removed; the hash-named file stays.
        file.delete();
        emitter.onNext(true);
    }

    private void onSaveFinished(Object o) {
        dismissLoading();
        // RESULT_OK tells the calling screen that a new background was saved.
        setResult(RESULT_OK);;
        finish();
    }

    private void pickImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // The chosen image's URI comes back in onActivityResult under requestCodePick and goes on
        // to the crop step.
        startActivityForResult(intent, requestCodePick);
    }

    private void setBackgroundBitmap(Bitmap bitmap) {
        // Resets both bars before swapping the image: alpha to its maximum and blur to zero, and
        // the blur listener then shows the source. Alpha changes apply only while dragging, so
        // moving the alpha thumb here does not change the image alpha.
        sb_alpha.setProgress(sb_alpha.getMax());
        sb_bitmap.setProgress(0);
        previewFragment.setSourceBitmap(bitmap);
    }

    @TargetApi(23)
    void launchCamera() {
        // Request code 111 routes the answer to onRequestPermissionsResult, which calls this
        // method again on a grant so the check passes and the camera opens.
        if (Build.VERSION.SDK_INT >= 23) {
            //先判断有无权限
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                //没有权限时，申请
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 111);
                return;
            }
        }

        launchCameraIntent();
    }

    public void launchCameraIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The file name is the current time in milliseconds. Below API 24 the camera writes into
        // this file directly.
        File file = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".png");
        Uri uri = null;
        captureFile = file;
        if (Build.VERSION.SDK_INT < 24) {
            uri = Uri.fromFile(file);
            captureUri = uri;
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        } else {
            // From API 24 a MediaStore row is inserted and its content URI is passed instead.
            // Below 34 the row points at the file path through DATA; from 34 on only a display
            // name is given.
            ContentValues contentValues = new ContentValues(1);
            if (Build.VERSION.SDK_INT < 34) {
                contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            } else {
                contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, generateFileName());
            }
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            captureUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

            intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        }
        startActivityForResult(intent, requestCodeCapture);
    }

    private void showBackgroundOptions() {
        // Each item's value, not its list position, selects the action: 2 restores the bundled
        // default, 0 opens the gallery and 1 opens the camera.
        ArrayList<ListValueItem> items = new ArrayList<>(2);
        items.add(new ListValueItem(2, getString(R.string.str_back_default)));
        items.add(new ListValueItem(0, getString(R.string.scene_choose_photo)));
        items.add(new ListValueItem(1, getString(R.string.scene_take_photo)));

        ActionSheetPopup menu = new ActionSheetPopup(this) {
            @Override
            public void onItemSelected(int position, ListValueItem item) {
                int n = item.value;
                if (n == 0) {
                    pickImageFromGallery();
                } else if (n == 1) {
                    launchCamera();
                } else if (n == 2) {
                    // Unlike a picked or captured image, the default image skips cropping. Alpha
                    // is set to 255 on the view directly, because setting the bar's progress does
                    // not reach the image.
                    Bitmap bm = BitmapFactory.decodeResource(ThemeActivity.this.getResources(), R.drawable.bg_a_main);
                    setBackgroundBitmap(bm);
                    sb_alpha.setProgress(sb_alpha.getMax());
                    previewFragment.iv.setImageAlpha(255);
                }
            }
        };
        menu.setItems(items);
        menu.show2(root);
    }

    private void startCrop(Uri source) {
        if (cropOutputFile == null) {
            // Every crop writes to the same cache file, scene.png, overwriting the previous one.
            cropOutputFile = new File(getCacheDir(), "scene.png");
        }
        Uri destination = Uri.fromFile(cropOutputFile);

        UCrop.Options options = new UCrop.Options();
        options.setCompressionQuality(100);

        // Forces a 720:1280 portrait crop and caps the result at 720 by 1280 pixels, at
        // compression quality 100.
        UCrop.of(source, destination)
                .withAspectRatio(720, 1280)
                .withOptions(options)
                .withMaxResultSize(720, 1280)
                .start(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Capture and pick results only choose uri and fall through to startCrop; every other
        // branch returns first.
        Uri uri = null;
        if (requestCode == requestCodeCapture
                && resultCode == RESULT_OK) {
            // The photo is read from the URI given to the camera in launchCameraIntent, not from
            // data.
            uri = captureUri;
        } else if (requestCode == requestCodePick
                && resultCode == RESULT_OK) {
            if (data.getData() == null) {
                return;
            }
            uri = data.getData();
            if (uri == null) {
                return;
            }
        } else if (requestCode == 69 && resultCode == RESULT_OK) {
            // 裁剪完成
            Uri crop = Uri.fromFile(cropOutputFile);
            // The crop output is decoded from the cache file. A missing file or an undecodable
            // image ends handling without changing the background.
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(crop));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (bitmap == null) {
                return;
            }

            setBackgroundBitmap(bitmap);
            // The temporary files are deleted only after the bitmap is in memory.
            deleteTempFiles();
            return;
        }else if (resultCode == 96) {
            // 裁剪出错
            Log.i("TAG", "onActivityResult error: " + data);
            // This branch checks only the result code, so it applies whichever request produced
            // the result.
            showToastRes(R.string.str_unknown);
            return;
        }
        else {
            return;
        }

        startCrop(uri);
    }

    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 111) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // On a grant, launchCamera checks the permission again and then starts the intent.
                launchCamera();
            } else {
                //返回值为false，代表"禁止提示"按钮被选择过，这时就需要我们重定向到系统权限界面
                boolean isRationale = shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
                // When the rationale flag is true, nothing more happens until the user chooses the
                // camera option again.
                if (!isRationale) {
                    showCustomYesNoDialog(getString(R.string.permission_apply)
                            , getString(R.string.apply_permission_camera)
                            , getString(R.string.Next)
                            , null
                            , (isOk) -> {
                                openCameraSettings(isOk);
                            });
                }
            }
        } else if (requestCode == 1) {
            // With partial photo access on API 34 and above, READ_MEDIA_IMAGES is refused but the
            // user-selected grant is held, so that case also counts as granted.
            // applyUserPermissionStore then finds permission and shows the options.
            if ((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    || (Build.VERSION.SDK_INT >= 34 && checkSelfPermission("android.permission.READ_MEDIA_VISUAL_USER_SELECTED") == PackageManager.PERMISSION_GRANTED)) {
                applyUserPermissionStore();
            } else {
                //返回值为false，代表"禁止提示"按钮被选择过，这时就需要我们重定向到系统权限界面
                String permission = permissions.length > 0 ? permissions[0] : Manifest.permission.READ_EXTERNAL_STORAGE;
                boolean isRationale = shouldShowRequestPermissionRationale(permission);
                if (!isRationale) {
                    showCustomYesNoDialog(getString(R.string.permission_apply)
                            , getString(R.string.apply_permission_store)
                            , getString(R.string.Next)
                            , null
                            , (isOk) -> {
                                openStorageSettings(isOk);
                            });
                }
            }

        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
