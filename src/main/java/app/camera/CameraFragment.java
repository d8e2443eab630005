/*
 * Hosts a tab page that swaps the fl_show container between a placeholder fragment and the camera
 * fragment as the page is shown or hidden. A visibility hint may arrive before the view exists, so
 * it is stored and applied in onViewCreated. Showing the camera first needs the camera permission,
 * and a lasting denial leads to a dialog offering the app settings page. If any device is only
 * reachable remotely, an overlay with a help link is shown.
 */
package app.camera;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.BaseFragment;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.activity.NewCamera.FragmentNewCamera;

import java.util.List;

public class CameraFragment extends BaseFragment {

    /**
     * Kept so onViewCreated can apply a hint that arrived before the view was built.
     */
    private boolean userVisible4 = false;
    private boolean viewReady = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_camera_loader, container, false);

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean userVisible) {
        super.setUserVisibleHint(userVisible);
        this.userVisible4 = userVisible;


        // viewReady is true only between onViewCreated and onDestroyView, so no transaction runs
        // here without a view.
        if(viewReady){
            if(userVisible){
                showCameraFragment();
                getTabActivity().setCurrentTab(1,false);
            }else{
                requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_show,new UnableCameraFragment()).commit();
            }
        }

    }

    @TargetApi(23)
    private void showCameraFragment(){

        // Below API 23 the body is skipped; request code 111 must match the check in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[]{Manifest.permission.CAMERA};
            if (getTabActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissions, 111);
            } else {

                requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_show,new FragmentNewCamera()).commit();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 111) {
            // An empty grantResults, as when the request is interrupted, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_show,new FragmentNewCamera()).commit();
            } else {
                // A false rationale after a denial means the system will not prompt again, so the
                // settings page is offered instead of a new request.
                if(!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)){
                    String title = getString(R.string.permission_apply);
                    String message = getString(R.string.apply_permission_camera);
                    getTabActivity().showConfirmDialog(title,message,result -> openAppSettings(result));
                }
            }
        }
    }

    private void openAppSettings(boolean result){
        if(result){
            Uri packageURI = Uri.parse("package:" + App.getInstance().getAppPackageName());
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
            startActivity(intent);
        }
    }

    private void openFaqPage(View view){
        getTabActivity().openWebPage("http://faq.vendor.example:8089/wifi/faqLocalOffline?webType=Android&appFrom=BrandApp");
    }

    /**
     * A listener, even an empty one, makes the overlay clickable, so taps on it do not reach the
     * views underneath.
     */
    private static void ignoreClick(View view){

    }

    @Override
    public void onDestroyView() {
        viewReady = false;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The placeholder goes in first; the camera replaces it below only if the page is already
        // visible.
        requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_show,new UnableCameraFragment()).commit();

        viewReady = true;

        if(userVisible4){
            showCameraFragment();
            getTabActivity().setCurrentTab(1,false);
        }

        List<BaseDeviceInfo> data = getTabActivity().getDeviceList();
        // The first remote-only device is enough to show the overlay, so the loop stops there.
        for (BaseDeviceInfo info: data){
            if(info.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineRemoteOnly){
                view.findViewById(R.id.tv_unable).setOnClickListener(this::openFaqPage);
                view.findViewById(R.id.ll_unable).setOnClickListener(CameraFragment::ignoreClick);
                view.findViewById(R.id.ll_unable).setVisibility(View.VISIBLE);
                break;
            }
        }

    }
}
