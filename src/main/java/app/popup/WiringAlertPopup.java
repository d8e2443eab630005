/*
 * Full-screen confirm/cancel popup over the pop_local_mode_alert layout. Each button closes the
 * window that show created, then calls the matching abstract callback, onCancel or onConfirm.
 */
package app.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.liteWRX.wifi.R;

public abstract class WiringAlertPopup extends BasePopup {

    PopupWindow popupWindow6;
    private Context context8;

    public WiringAlertPopup(Context context) {
        super(context);
        // Stored before inflateContent and bindViews, because bindViews reads colors through it.
        this.context8 = context;
        inflateContent(R.layout.pop_local_mode_alert);
        bindViews();
        init();
    }

    private void init(){

    }

    private void bindViews(){
        View mainView = this.getContentView().findViewById(R.id.ll_wiring);
        TextView tvCancel = this.getContentView().findViewById(R.id.pop_wiring_type__btnCancel);
        TextView tvConfirm = this.getContentView().findViewById(R.id.pop_wiring_type__btnConfirm);

        tvCancel.setOnClickListener(v -> onCancelClicked(v));
        tvConfirm.setOnClickListener(v -> onConfirmClicked(v));

        int color1 = context8.getResources().getColor(R.color.ContentTextColor2);
        int color2 = context8.getResources().getColor(R.color.ContentTextColor1);

    }
    private void onCancelClicked(View v){
        // The window closes first; before any show it is null and only the callback runs.
        if(popupWindow6!=null){
            popupWindow6.dismiss();
        }
        onCancel();
    }
    private void onConfirmClicked(View v){
        if(popupWindow6!=null){
            popupWindow6.dismiss();
        }
        onConfirm();
    }

    public abstract void onCancel();
    public abstract void onConfirm();

    @Override
    public void show(View view) {
        // Each call wraps the same content view in a new full-screen window, centered over the
        // given view's window, whose background at alpha 200 of 255 dims the screen behind.
        popupWindow6 = new PopupWindow(this.getContentView(), LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);
        popupWindow6.setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));
        popupWindow6.setOutsideTouchable(true);
        popupWindow6.setFocusable(true); //popwindow获取焦点后，其他区域不可点击
        popupWindow6.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        popupWindow6.showAtLocation(view, Gravity.CENTER, 0, 0);
    }
}
