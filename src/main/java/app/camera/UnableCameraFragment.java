/*
 * Shows the static fragment_camera_unable layout that CameraFragment puts in its container
 * whenever the camera is not shown.
 */
package app.camera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.BaseFragment;

public class UnableCameraFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_camera_unable, container, false);

        return view;
    }
}
