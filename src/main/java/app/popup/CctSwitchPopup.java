/*
 * Shows a full-screen dimmed dialog with one toggle and a confirm button, and passes the toggle's
 * state to the subclass through onConfirm. The constructor inflates the layout and then binds the
 * views, because initViews looks its views up in getContentView. showWithState builds a fresh
 * window on each call, sets the toggle, and shows it centred over the given view.
 */
package app.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.all.view.SwitchButton;
import com.liteWRX.wifi.R;

public abstract class CctSwitchPopup extends BasePopup{
	private PopupWindow popupWindow;
	private TextView confirmButton;
	private SwitchButton switchButton;

	public CctSwitchPopup(Context context){
		super(context);
		inflateContent(R.layout.pop_cct_able);
		initViews();
	}

	private void initViews(){
		switchButton = (SwitchButton) getContentView().findViewById(R.id.sb_cct);
		confirmButton = (TextView) getContentView().findViewById(R.id.btn_confirm);
		confirmButton.setOnClickListener((View view) -> {onConfirmClicked(view);});
	}

	/**
	 * The window closes before the callback runs, so onConfirm sees the popup already hidden.
	 */
	private void onConfirmClicked(View view){
		dismiss();
		onConfirm(switchButton.isChecked());
	}
	@Override
	public void dismiss(){
		// popupWindow is null until the first show, so dismissing or confirming before that does
		// nothing here.
		if(popupWindow!= null){
			popupWindow.dismiss();
		}
	}
	@Override
	public void show2(View view) {
		// The default entry point opens with the toggle on.
		showWithState(view,true);
	}

	public void showWithState(View view,boolean isChecked){
		// Each call makes a new window over the same content view, so the view's state carries
		// over between shows.
		popupWindow = new PopupWindow(getContentView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		switchButton.setChecked(isChecked);
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	public abstract void onConfirm(boolean isCctChecked);


}
