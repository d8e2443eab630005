/*
 * Modal loading dialog using the LoadingDialog style, with an optional message line and a progress
 * image whose animation starts when the window gains focus.
 */
package app.popup;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.liteWRX.wifi.R;

public class LoadingDialog extends Dialog {

    private Context context;

    public LoadingDialog(Context context) {
        super(context, R.style.LoadingDialog);
        this.context =context;
        this.setContentView(R.layout.dialog_loading);
        init();
    }

    private void init(){

    }

    public void setMessage(CharSequence message) {
        TextView textView = (TextView) findViewById(R.id.tvText);
        // A null or empty message hides the text view, so no blank line takes up space.
        if(message == null || message.length() <= 0) {
            textView.setVisibility(View.GONE);
        }
        else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(message);
            textView.invalidate();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // A fresh animation is loaded and started each time focus returns, restarting the spin.
        if(hasFocus){
            ImageView imageView = (ImageView)findViewById(R.id.ivProgress);
            Animation anim = AnimationUtils.loadAnimation(context,R.anim.dialog_progress_anim);
            imageView.startAnimation(anim);
        }
    }
}
