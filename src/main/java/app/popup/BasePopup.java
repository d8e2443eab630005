/*
 * Base for the app's popups. It keeps the Context, inflates a layout into a content view with a
 * background picked from the stored theme, and offers static helpers that colour text and check
 * boxes by that theme. The theme comes from the AppTheme preference with a default of 1: 2 selects
 * dark resources, 3 selects light ones, and any other value selects the standard set. showAt and
 * showAnchored both forward to show.
 */
package app.popup;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.liteWRX.wifi.R;

import app.util.AppPrefs;

public abstract class BasePopup {
    private View contentView;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Closed by dismiss when set; this class never assigns it.
     */
    PopupWindow popupWindow;


    public void show2(View parentView) {
        show(parentView);
    }

    /** Shows the popup over the given view; subclasses override either this or show2. */
    public void show(View parentView) {
        show2(parentView);
    }

    public void showAt(View parentView) {
        show(parentView);
    }

    public void showAnchored(View parentView) {
        show(parentView);
    }


    public BasePopup(Context context) {
        this.context=context;
    }

    /**
     * Every view passed in gets the same content text colour for the current theme. With no views
     * passed, nothing changes.
     */
    public static void applyTextColor(Context context, TextView... textViews){
        int theme = AppPrefs.getInstance().getInt("AppTheme", 1);
        if(2==theme)
            for (TextView textView : textViews) {
                textView.setTextColor(context.getResources().getColor(R.color.dark_ContentTextColor1));
            }
        else if(3==theme)
            for (TextView textView : textViews) {
                textView.setTextColor(context.getResources().getColor(R.color.light_ContentTextColor1));
            }
        else
            for (TextView textView : textViews) {
                textView.setTextColor(context.getResources().getColor(R.color.ContentTextColor1));
            }

    }

    /** Tints a check box with the accent colour of the stored theme (2 dark, 3 light, otherwise standard). */
    public static void applyCheckBoxStyle(Context context, CheckBox checkBox) {
        int theme = AppPrefs.getInstance().getInt("AppTheme", 1);
        int color = 2 == theme ? R.color.dark_LightTextColor : 3 == theme ? R.color.light_LightTextColor : R.color.LightTextColor;
        checkBox.setButtonTintList(ColorStateList.valueOf(context.getResources().getColor(color)));
    }

    public void dismiss(){
        if(popupWindow!=null)
            popupWindow.dismiss();
    }

    public Context getContext() {
        return context;
    }

    public View getContentView() {
        // Null until inflateContent has run, so subclasses call inflateContent in their
        // constructor before looking up views.
        return contentView;
    }

    public void inflateContent(int resLayout){
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so layout attributes on the root are not applied to any
        // container.
        contentView = inflater.inflate(resLayout, null);
        // Only layouts that contain a view with this id get the themed background. Other layouts
        // are left as inflated.
        View view2 = contentView.findViewById(R.id.popupWindowBackgroundView);
        if(view2!=null){
            int theme = AppPrefs.getInstance().getInt("AppTheme", 1);
            if(2==theme)
                view2.setBackgroundResource(R.drawable.pop_background_theme_dark);
            else if(3==theme)
                view2.setBackgroundResource(R.drawable.pop_background_theme_light);
            else
                view2.setBackgroundResource(R.drawable.pop_background_theme_default);
        }
    }
}
