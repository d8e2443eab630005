/*
 * Connects a FragmentNewCamera instance to the views of its inflated layout and later disconnects
 * it. The constructor finds each required view by id under the given root, casts it to the field's
 * type and stores it on the target. It also gives the setup_ok button a click handler that
 * forwards to the target's onViewClicked. unbind clears the same fields and detaches that handler,
 * and works once per binding.
 */
package com.welrerio.wifi.activity.NewCamera;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;

import com.liteWRX.wifi.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FragmentNewCamera_ViewBinding implements Unbinder {
  private FragmentNewCamera target;

  /**
   * Kept only so unbind can remove the click listener attached below; the target's fields are
   * cleared separately.
   */
  private View clickSourceView;

  public FragmentNewCamera_ViewBinding(final FragmentNewCamera target, View view) {
    this.target = target;

    target.root = Utils.findRequiredViewAsType(view, R.id.root, "field 'root'", LinearLayout.class);
    target.waveGroup = Utils.findRequiredViewAsType(view, R.id.wave_group, "field 'waveGroup'", RadioGroup.class);
    target.locationGroup = Utils.findRequiredViewAsType(view, R.id.location_group, "field 'locationGroup'", RadioGroup.class);
    target.location1 = Utils.findRequiredViewAsType(view, R.id.location1, "field 'location1'", RadioButton.class);
    target.location2 = Utils.findRequiredViewAsType(view, R.id.location2, "field 'location2'", RadioButton.class);
    target.location3 = Utils.findRequiredViewAsType(view, R.id.location3, "field 'location3'", RadioButton.class);
    target.wave2 = Utils.findRequiredViewAsType(view, R.id.wave2, "field 'wave2'", RadioButton.class);
    // The description string goes into the exception thrown when the id is absent, so a missing
    // layout element fails here rather than later as a null field.
    View setupOkView = Utils.findRequiredView(view, R.id.setup_ok, "field 'setupOk' and method 'onViewClicked'");
    target.setupOk = Utils.castView(setupOkView, R.id.setup_ok, "field 'setupOk'", Button.class);
    clickSourceView = setupOkView;
    // The debouncing listener ignores repeated clicks arriving in quick succession, so a double
    // tap does not run onViewClicked twice.
    setupOkView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onViewClicked();
      }
    });
    target.wave1 = Utils.findRequiredViewAsType(view, R.id.wave1, "field 'wave1'", RadioButton.class);
    target.wave3 = Utils.findRequiredViewAsType(view, R.id.wave3, "field 'wave3'", RadioButton.class);
    target.wave4 = Utils.findRequiredViewAsType(view, R.id.wave4, "field 'wave4'", RadioButton.class);
    target.tvDeviceName = Utils.findRequiredViewAsType(view, R.id.tv_deviceName, "field 'tvDeviceName'", TextView.class);
  }

  @Override
  public void unbind() {
    FragmentNewCamera target = this.target;
    // Clearing target first makes a second unbind throw instead of touching stale fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.root = null;
    target.waveGroup = null;
    target.locationGroup = null;
    target.location1 = null;
    target.location2 = null;
    target.location3 = null;
    target.wave2 = null;
    target.setupOk = null;
    target.wave1 = null;
    target.wave3 = null;
    target.wave4 = null;
    target.tvDeviceName = null;

    clickSourceView.setOnClickListener(null);
    clickSourceView = null;
  }
}
