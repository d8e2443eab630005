/*
 * Fragment listing static colorful presets for its tab activity's devices, turning view-model
 * LiveData into popups, activity launches and sends to the devices. onCreateView builds the view
 * model from the tab activity's devices, and onViewCreated wires its LiveData to the adapter,
 * loading state and handlers. The two popup handlers and applyColorful reset the LiveData they
 * consumed to null, which they then ignore, so each value is acted on once. Creating from an image
 * runs through the source menu, a permission check, the camera or gallery, onActivityResult and
 * palette extraction before the settings activity opens. That activity's edit or create results
 * return through onActivityResult to the view model.
 */
package com.welrerio.wifi;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.liteWRX.wifi.R;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Model.ListValueItem;
import com.welrerio.wifi.Model.colorful.StaticColorful;
import com.welrerio.wifi.Model.colorful.StaticColorfulColor;

import aa.BeadsDeviceInfo;
import app.popup.ActionSheetPopup;
import app.ui.list.GradientListAdapter;
import app.viewmodel.StaticColorfulViewModel2;
import graphics.BitmapUtil;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import androidx.palette.graphics.Palette;

public class StaticColorfulFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    StaticColorfulViewModel2 viewModel;

    /**
     * Bundles the tab activity's group MACs, wiring type and device type; every settings-activity
     * launch in this file passes a fresh one.
     */
    final Bundle createArguments() {
        Bundle arguments = new Bundle();
        arguments.putStringArrayList("GROUP_DEVICE_MAC", getTabActivity().getGroupMacs());
        arguments.putInt("WIRING_TYPE", getTabActivity().getWiringType());
        arguments.putInt("DEVICE_TYPE", getTabActivity().getDeviceType());
        return arguments;
    }

    /**
     * Returns the combined value of the first device when it is a BeadsDeviceInfo; with no
     * devices, or a different first device type, it returns 0.
     */
    final int getFirstDeviceType() {
        int deviceType = 0;
        if (getTabActivity().getDevices().size() > 0) {
            BaseDeviceInfo deviceInfo = getTabActivity().getDevices().get(0);
            if ((deviceInfo instanceof BeadsDeviceInfo)) {
                deviceType = ((BeadsDeviceInfo) deviceInfo).getCombinedValue();
            }
        }
        return deviceType;
    }

    /**
     * Set by showImageSourceMenu before the image is picked and read in the palette callback, so
     * it carries the choice across the camera or gallery round trip.
     */
    private boolean pureColorMode;

    /**
     * Uses request code 1, asking for READ_MEDIA_IMAGES on API 33+ or WRITE_EXTERNAL_STORAGE on 23
     * to 32; below 23 or when access is already held it opens the gallery at once, otherwise the
     * answer arrives in onRequestPermissionsResult.
     */
    @TargetApi(23)
    private void requestGalleryPermission() {
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            String permission = Manifest.permission.READ_MEDIA_IMAGES;
            // The request is made only when full image access is missing and, on API 34+, the
            // selected-photos permission is missing too.
            if (requireActivity().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED
                    && (android.os.Build.VERSION.SDK_INT < 34 || requireActivity().checkSelfPermission(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) != PackageManager.PERMISSION_GRANTED)) {
                String[] permissions = new String[]{permission};
                requestPermissions(permissions, 1);
                return;
            }
        } else if (android.os.Build.VERSION.SDK_INT >= 23) {
            String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            String[] permissions = new String[]{permission};
            if (requireActivity().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissions, 1);
                return;
            }
        }
        openGallery();

    }

    /**
     * Request code 11 marks the gallery pick in onActivityResult.
     */
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        startActivityForResult(intent, 11);
    }


    /**
     * Request code 10 marks the capture; with no output URI set, the result carries a small
     * thumbnail bitmap in the data extra, which onActivityResult reads.
     */
    private void openCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(cameraIntent, 10);
    }

    /**
     * 0表示加载中，1表示完成
     */
    private void showLoading(Integer state) {
        // Values other than 0 and 1 leave both views as they are.
        switch (state) {
            case 0:
                progressBar.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                break;
            case 1:
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Observer of editVisible: null is ignored, otherwise the flag goes to GradualPickerPopup and
     * the LiveData is cleared after the sheet is shown.
     */
    private void showGradualPopup(Boolean gradual) {
        if (gradual == null)
            return;
        ActionSheetPopup popupChoose = new GradualPickerPopup(this, activity, gradual);
        ArrayList<ListValueItem> listValueItems = new ArrayList<>();
        // GradualPickerPopup tests these values, so this order decides which label yields value 0.
        listValueItems.add(new ListValueItem(0, getString(R.string.symphony_gradual_gradual)));
        listValueItems.add(new ListValueItem(1, getString(R.string.symphony_gradual_pure)));
        popupChoose.setItems(listValueItems);
        popupChoose.show2(recyclerView);
        viewModel.editVisible.setValue(null);
    }

    /**
     * Observer of pickedColorful, following the same show-then-clear pattern as showGradualPopup.
     */
    private void showColorfulPopup(StaticColorful colorful) {
        if (colorful == null)
            return;
        ActionSheetPopup popupActions = new ColorfulItemPopup(this, activity, colorful);
        ArrayList<ListValueItem> listValueItems = new ArrayList<>();
        listValueItems.add(new ListValueItem(0, getString(R.string.txt_Edit)));
        listValueItems.add(new ListValueItem(1, getString(R.string.txt_delete)));
        popupActions.setItems(listValueItems);
        popupActions.show2(recyclerView);
        viewModel.pickedColorful.setValue(null);
    }

    /**
     * Observer of editingColorful: sends the preset through the tab activity with true as second
     * argument, then clears the value so it is sent once.
     */
    private void applyColorful(StaticColorful colorful) {
        if (colorful == null)
            return;
        getTabActivity().sendStaticColor(colorful, true);
        viewModel.editingColorful.setValue(null);
    }

    /**
     * Shows the short hint only when mixedModes is true.
     */
    private void showGroupDifferentTip(Boolean gradual) {
        if (gradual)
            Snackbar.make(recyclerView, R.string.symphony_gradual_group_differenttip, Snackbar.LENGTH_SHORT).show();
    }

    public static StaticColorfulFragment newInstance() {
        return new StaticColorfulFragment();
    }

    /**
     * Shows a loading message, then builds a palette of at most 8 colors asynchronously; the
     * callback dismisses the loading and opens the create screen, passing extracted colors when
     * there are any.
     */
    private void extractColorsFromBitmap(Bitmap bitmap) {
        getTabActivity().showLoadingWithMessage(getString(R.string.symphony_gradual_loading_picture));
        Palette.from(bitmap).maximumColorCount(8).generate(new Palette.PaletteAsyncListener() {
            // Each getter below returns the default 0 when its swatch is missing, so 0 is dropped;
            // a real color whose int value is 0 is dropped as well.
            private void addIfNonZero(int color, List<Integer> colors) {
                if (color != 0) {
                    colors.add(color);
                }
            }

            @Override
            public void onGenerated(Palette palette) {
                List<StaticColorfulColor> result = new ArrayList<>();
                List<Integer> colors = new ArrayList<>();

                // The add order becomes each color's index, and no duplicates are removed.
                addIfNonZero(palette.getVibrantColor(0), colors);
                addIfNonZero(palette.getMutedColor(0), colors);
                addIfNonZero(palette.getDominantColor(0), colors);
                addIfNonZero(palette.getLightVibrantColor(0), colors);
                addIfNonZero(palette.getDarkVibrantColor(0), colors);

                // Positions are spread evenly from 0 up to but not including 1: with 3 colors they
                // are 0, 1/3 and 2/3.
                for (int i = 0; i < colors.size(); i++) {
                    Integer color = colors.get(i);
                    result.add(new StaticColorfulColor(i, color, (float) i / (float) colors.size()));
                }

                // a single extracted color is paired with white
                if (result.size() == 1 && pureColorMode) {
                    // Index 1 and position 1 follow the lone color at index 0, position 0, so the
                    // pair spans 0 to 1.
                    result.add(new StaticColorfulColor(1, -1, 1));
                }
                getTabActivity().dismissLoading();
                // With no usable swatch the plain create screen opens; otherwise the colors are
                // copied into an ArrayList for the launch.
                if (result.isEmpty()) {
                    ActivityStaticColorfulSetting.startCreate(StaticColorfulFragment.this, getFirstDeviceType(), pureColorMode, createArguments());
                } else {
                    ActivityStaticColorfulSetting.startCreateWithColors(StaticColorfulFragment.this, getFirstDeviceType(), pureColorMode, new ArrayList<>(result), createArguments());
                }
            }
        });
    }


    /**
     * Offers to open the app's system settings page after a denial; the yes/no answer goes to
     * openAppSettings.
     */
    private void showPermissionRationale(String message) {
        String openSetting = getString(R.string.permission_apply);
        getTabActivity().showYesNoDialog(openSetting, message, enabled -> openAppSettings(enabled));
    }


    /**
     * Only a yes opens the details page, built from the app's package name.
     */
    private void openAppSettings(boolean enabled) {
        if (enabled) {
            Uri packageURI = Uri.parse("package:" + App.getInstance().getAppPackageName());
            Intent appIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
            startActivity(appIntent);
        }
    }

    /**
     * Stores monoColor for the later palette callback, then shows a camera/album sheet: value 0
     * goes through the camera permission check, any other value through the gallery one.
     */
    final void showImageSourceMenu(boolean monoColor) {
        pureColorMode = monoColor;
        ActionSheetPopup popupChoose = new ActionSheetPopup(activity) {
            @Override
            public void onItemSelected(int position, ListValueItem item) {
                if (item.value == 0) {
                    checkCameraPermission();
                } else {
                    requestGalleryPermission();
                }
            }
        };
        ArrayList<ListValueItem> listValueItems = new ArrayList<>();
        listValueItems.add(new ListValueItem(0, getString(R.string.scene_take_photo)));
        listValueItems.add(new ListValueItem(1, getString(R.string.txt_photo_album)));
        popupChoose.setItems(listValueItems);
        popupChoose.show2(recyclerView);
    }

    /**
     * Uses request code 111, matched in onRequestPermissionsResult; below API 23 or when already
     * granted the camera opens directly.
     */
    @TargetApi(23)
    void checkCameraPermission() {
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            String[] permissions = new String[]{Manifest.permission.CAMERA};
            String permission = Manifest.permission.CAMERA;
            if (requireActivity().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissions, 111);
                return;
            }
        }
        openCamera();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null intent is ignored entirely, whatever the request or result code.
        if (data == null) {
            return;
        }
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            try {
                // Any exception here, such as one from missing extras, shows the send-failure
                // toast.
                extractColorsFromBitmap((Bitmap) data.getExtras().get("data"));
            } catch (Exception e) {
                Toast.makeText(requireContext(), getString(R.string.widget_send_fail), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            try {
                Uri originalUri = data.getData();
                // The picked URI and the dp_40 dimension in pixels, given twice, go to
                // BitmapUtil.e.
                float dimension = requireContext().getResources().getDimension(R.dimen.dp_40);
                Bitmap bitmap = BitmapUtil.e(requireContext(), originalUri, dimension, dimension);
                extractColorsFromBitmap(bitmap);
            } catch (Exception e) {
                // A missing picture gets its own message; any other exception shows the generic
                // send-failure text.
                if (e instanceof FileNotFoundException) {
                    Toast.makeText(requireContext(), getString(R.string.symphony_gradual_picture_not_found), Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(requireContext(), getString(R.string.widget_send_fail), Toast.LENGTH_SHORT).show();
            }
        } else {
            // Any other request code, or a non-OK camera or gallery result, is read as a
            // settings-activity result keyed by its action; an intent without a result parcelable
            // is ignored.
            if ("edit".equals(data.getAction())) {
                StaticColorful colorful = data.<StaticColorful>getParcelableExtra("result");
                if (colorful != null)
                    viewModel.updateColorful(colorful, true);
            }
            if ("create".equals(data.getAction())) {
                StaticColorful colorful = data.<StaticColorful>getParcelableExtra("result");
                if (colorful != null)
                    viewModel.addColorful(colorful, true);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view model is scoped to this fragment and built from the tab activity's device list;
        // it must exist before onViewCreated subscribes to it.
        StaticColorfulViewModel2.Factory factory = new StaticColorfulViewModel2.Factory(getTabActivity().getDevices());
        viewModel = new ViewModelProvider(this, factory).get(StaticColorfulViewModel2.class);
        return inflater.inflate(R.layout.fragment_static_colorful, container, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An interrupted or cancelled request delivers an empty result array, which is ignored.
        if (grantResults.length == 0)
            return;
        // Only the first entry is checked, since each request here asks for a single permission.
        boolean permitted = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
        // 111 is the camera request from checkCameraPermission, and 1 the gallery request from
        // requestGalleryPermission.
        if (requestCode == 111) {
            if (permitted) {
                openCamera();
            } else {
                // While the system would still show its own rationale nothing happens; the
                // settings dialog appears only when it would not, such as after the user chose not
                // to be asked again.
                boolean shouldShow = shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
                if (shouldShow)
                    return;
                showPermissionRationale(getString(R.string.apply_permission_camera));
            }
        } else if (requestCode == 1) {
            // On 14, partial photo access grants only READ_MEDIA_VISUAL_USER_SELECTED.
            if (permitted || (android.os.Build.VERSION.SDK_INT >= 34 && requireActivity().checkSelfPermission(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) == PackageManager.PERMISSION_GRANTED)) {
                openGallery();
            } else {
                // The same rationale rule as for the camera applies here, checked against
                // WRITE_EXTERNAL_STORAGE.
                boolean shouldShow = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (shouldShow)
                    return;
                showPermissionRationale(getString(R.string.apply_permission_store));
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recyclerView);
        progressBar = view.findViewById(R.id.loading);
        // The adapter receives the view model itself, while the list contents arrive through
        // displayList below.
        GradientListAdapter adapter = new GradientListAdapter(viewModel);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(adapter);
        // Observers are tied to the view lifecycle, so they are dropped when the view is destroyed
        // and added again with a new view; the popups they open anchor on recyclerView, assigned
        // above.
        viewModel.displayList.observe(getViewLifecycleOwner(), adapter::submitList);
        viewModel.loadState.observe(getViewLifecycleOwner(), this::showLoading);
        viewModel.editVisible.observe(getViewLifecycleOwner(), this::showGradualPopup);
        viewModel.pickedColorful.observe(getViewLifecycleOwner(), this::showColorfulPopup);
        viewModel.editingColorful.observe(getViewLifecycleOwner(), this::applyColorful);
        viewModel.mixedModes.observe(getViewLifecycleOwner(), this::showGroupDifferentTip);
    }

}
