/*
 * Shows the steps of one symphony scene in a RecyclerView, one row for each entry of the scene's
 * device list. Each view holder looks up its views once and forwards edit, delete and reorder
 * touches to the StepActionListener along with itself. bind chooses between two ways of filling
 * the same row. An online device goes to bindSpecialItem, which plays a strip animation and shows
 * colour fields chosen by device mode checks; any other device shows the effect name from
 * SymphonyHelper, with colour fields chosen by the effect's uiType. Both paths show a one-based
 * step number, swatches built from the brightness and saturation values, and a speed percentage.
 */
package app.ui.list;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Model.SymphonyEffect;
import com.welrerio.wifi.activity.NewSymphony.view.StripView;
import com.welrerio.wifi.view.BorderTextView;

import animation.StripAnimation;
import app.christmas.SymphonyHelper;
import app.popup.SymphonyStepEditPopup;
import app.scene2.DeviceInfo2;
import app.scene2.Scene;

import util.ColorUtils;

public class SymphonyStepAdapter extends RecyclerView.Adapter<SymphonyStepAdapter.SymphonyStepViewHolder> {

    /**
     * Each callback receives the holder rather than a step, so the receiver reads the position
     * from it. onReorderTouch fires when a finger goes down on the reorder handle.
     */
    public interface StepActionListener {
        void onEditClick(SymphonyStepViewHolder holder);
        void onDeleteClick(SymphonyStepViewHolder holder);
        void onReorderTouch(SymphonyStepViewHolder holder);
    }

    Context context;
    /**
     * Its device list is the data set and is read live on every count and bind, so any change to
     * it must be followed by the matching RecyclerView notify call.
     */
    Scene symphony;
    private StepActionListener listener;

    public SymphonyStepAdapter(Context context,Scene symphony, StepActionListener listener) {
        this.context = context;
        this.symphony = symphony;

        this.listener = listener;
    }


    @Override
    public void onBindViewHolder(SymphonyStepViewHolder holder, int position) {

        // Casts each device entry to DeviceInfo2, so the scene's list must hold only that type.
        DeviceInfo2 device = (DeviceInfo2) symphony.getDevices().get(position);
        holder.bind(device);
    }

    @Override
    public SymphonyStepViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflatedView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_custom_symphony_mode_item, parent, false);
        return new SymphonyStepViewHolder(inflatedView);
    }

    @Override
    public int getItemCount() {
        return symphony.getDevices().size();
    }


    /**
     * Declared as an inner class so the touch and click handlers can reach the adapter's listener
     * and the binding code can reach its context.
     */
    public class SymphonyStepViewHolder extends RecyclerView.ViewHolder {

        protected TextView itemNameText;
        protected ImageView reorderIcon;
        protected RelativeLayout reorderLayout;
        protected AppCompatImageButton editButton;
        protected LinearLayout container;
        protected StripView stripView;

        LinearLayout sectionLayout;
        LinearLayout directionLayout;
        LinearLayout newBadgeLayout;
        TextView sectionText;
        TextView directionText;

        LinearLayout foregroundLayout;
        TextView foregroundLabel;
        BorderTextView foregroundRgbText;
        TextView foregroundBrightnessText;

        LinearLayout backgroundLayout;
        TextView backgroundLabel;
        BorderTextView backgroundRgbText;
        TextView backgroundBrightnessText;


        TextView speedText;
        TextView stepText;
        Button deleteButton;

        public SymphonyStepViewHolder(View v) {
            super(v);

            newBadgeLayout = (LinearLayout)v.findViewById(R.id.ll_new);
            sectionLayout = (LinearLayout)v.findViewById(R.id.ll_section);
            directionLayout = (LinearLayout)v.findViewById(R.id.ll_direction);
            sectionText = (TextView)v.findViewById(R.id.tv_section);
            directionText = (TextView)v.findViewById(R.id.tv_direction);

            this.container          = (LinearLayout) v.findViewById(R.id.container);
            this.itemNameText       = (TextView) v.findViewById(R.id.list_item_custom_symphony_mode_tvItemName);
            this.reorderIcon        = (ImageView) v.findViewById(R.id.list_item_custom_symphony_mode_ivReorder);
            this.reorderLayout      = (RelativeLayout) v.findViewById(R.id.list_item_custom_symphony_mode_relativeReorder);
            this.editButton         = (AppCompatImageButton) v.findViewById(R.id.list_item_custom_symphony_mode_btnEdit);
            stripView               = (StripView)v.findViewById(R.id.sv);

            foregroundLayout        = (LinearLayout) v.findViewById(R.id.list_item_custom_symphony_mode_layoutForeground);
            foregroundLabel         = (TextView) v.findViewById(R.id.list_item_custom_symphony_mode_tvForegroundLable);
            foregroundRgbText       = (BorderTextView) v.findViewById(R.id.list_item_custom_symphony_mode_tvForegroundRGB);
            foregroundBrightnessText= (TextView) v.findViewById(R.id.list_item_custom_symphony_mode_tvForegroundBrightness);

            backgroundLayout        = (LinearLayout) v.findViewById(R.id.list_item_custom_symphony_mode_layoutBackground);
            backgroundLabel         = (TextView) v.findViewById(R.id.list_item_custom_symphony_mode_tvBackgroundLable);
            backgroundRgbText       = (BorderTextView) v.findViewById(R.id.list_item_custom_symphony_mode_tvBackgroundRGB);
            backgroundBrightnessText= (TextView) v.findViewById(R.id.list_item_custom_symphony_mode_tvBackgroundBrightness);

            speedText               = (TextView) v.findViewById(R.id.list_item_custom_symphony_mode_tvSpeed);
            stepText                = (TextView) v.findViewById(R.id.list_item_custom_symphony_mode_tvStep);
            deleteButton            = (Button) v.findViewById(R.id.list_item_custom_symphony_mode_btnDelete);

            // Only ACTION_DOWN triggers onReorderTouch. Returning false leaves every event
            // unconsumed, so the view's other touch handling still runs.
            reorderLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (androidx.core.view.MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                        listener.onReorderTouch(SymphonyStepViewHolder.this);
                    }
                    return false;
                }
            });

            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onEditClick(SymphonyStepViewHolder.this);
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDeleteClick(SymphonyStepViewHolder.this);
                }
            });

        }

        /**
         * Sets the labels and visibility of both colour groups from the effect's uiType. The three
         * two-colour types show both groups and differ only in their label strings. The
         * background-only type puts the generic colour label on the background side. The
         * background label for these cases is set after the switch through the shared variables.
         * The foreground-only and no-colour cases clear the labels they hide and return early, and
         * an unknown type returns without touching anything, leaving the fields as the previous
         * bind left them.
         */
        private void setupColorFields(SymphonyEffect effect) {
            TextView backgroundLabelTextView;
            int backgroundLabelId;
            switch (effect.uiType) {
                case UIType_FirstColor_SecondColor:
                    setForegroundVisibility(View.VISIBLE);
                    setBackgroundColorsVisibility(View.VISIBLE);
                    foregroundLabel.setText(R.string.symphony_edit_item_FirstColor);
                    backgroundLabelTextView = backgroundLabel;
                    backgroundLabelId = R.string.symphony_edit_item_SecondColor;
                    break;
                case UIType_ForegroundColor_BackgroundColor:
                    setForegroundVisibility(View.VISIBLE);
                    setBackgroundColorsVisibility(View.VISIBLE);
                    foregroundLabel.setText(R.string.symphony_edit_item_ForegroundCorlor);
                    backgroundLabelTextView = backgroundLabel;
                    backgroundLabelId = R.string.symphony_edit_item_BackgroundCorlor;
                    break;
                case UIType_StartColor_EndColor:
                    setForegroundVisibility(View.VISIBLE);
                    setBackgroundColorsVisibility(View.VISIBLE);
                    foregroundLabel.setText(R.string.symphony_edit_item_StartCorlor);
                    backgroundLabelTextView = backgroundLabel;
                    backgroundLabelId = R.string.symphony_edit_item_EndCorlor;
                    break;
                case UIType_Only_BackgroundColor:
                    setForegroundVisibility(View.GONE);
                    setBackgroundColorsVisibility(View.VISIBLE);
                    foregroundLabel.setText("");
                    backgroundLabelTextView = backgroundLabel;
                    backgroundLabelId = R.string.symphony_edit_item_Color;
                    break;
                case UIType_Only_ForegroundColor:
                    setForegroundVisibility(View.VISIBLE);
                    setBackgroundColorsVisibility(View.GONE);
                    foregroundLabel.setText(R.string.symphony_edit_item_Color);
                    backgroundLabel.setText("");
                    return;
                case IType_NoColor:
                    setForegroundVisibility(View.GONE);
                    setBackgroundColorsVisibility(View.GONE);
                    foregroundLabel.setText("");
                    backgroundLabel.setText("");
                    return;
                default:
                    return;
            }
            backgroundLabelTextView.setText(backgroundLabelId);
        }

        /**
         * Shows or hides the label, layout, swatch and percentage of the background group
         * together; the argument is a View visibility constant.
         */
        private void setBackgroundColorsVisibility(int visible) {
            backgroundLabel.setVisibility(visible);
            backgroundLayout.setVisibility(visible);
            backgroundRgbText.setVisibility(visible);
            backgroundBrightnessText.setVisibility(visible);
        }

        /**
         * Does the same for the four foreground views.
         */
        private void setForegroundVisibility(int visible) {
            foregroundLabel.setVisibility(visible);
            foregroundLayout.setVisibility(visible);
            foregroundRgbText.setVisibility(visible);
            foregroundBrightnessText.setVisibility(visible);
        }

        /**
         * Before binding, the offline path undoes what bindSpecialItem may have set on this
         * recycled holder: it hides the badge block and the strip view and shows the name again.
         */
        public void bind(DeviceInfo2 device) {
            if(device.isOnline()){
                bindSpecialItem(device);
                return;
            }

            this.newBadgeLayout.setVisibility(View.GONE);
            itemNameText.setVisibility(View.VISIBLE);
            stripView.setVisibility(View.GONE);

            // Step numbers are the holder's current position plus one, so the first row reads 1.
            int stepIndex = getAdapterPosition() + 1;

            stepText.setText(String.valueOf(stepIndex));

            SymphonyEffect effect = SymphonyHelper.getEffect(device.getMode());
            itemNameText.setText(effect.name);

            setupColorFields(effect);

            // The brightness value drives the foreground swatch. The code treats getBrightness as
            // a fraction and rounds it to a percentage, so 0.456 shows as 46%. applyBrightness
            // with factor 1 gives the swatch colour.
            float foregroundBrightness = ColorUtils.getBrightness(device.getBrightness());
            int foregroundColor = ColorUtils.applyBrightness(device.getBrightness(), 1f);

            // A brightness of exactly 0 forces an opaque black swatch, whatever colour was
            // computed.
            foregroundColor = foregroundBrightness == 0 ? 0xFF000000 : foregroundColor;
            foregroundRgbText.setBackgroundColor(foregroundColor);

            foregroundBrightnessText.setText(String.valueOf(Math.round(foregroundBrightness * 100)) + "%");

            // The background swatch is built the same way, from the saturation value.
            float backgroundBrightness = ColorUtils.getBrightness(device.getSaturation());
            int backgroundColor = ColorUtils.applyBrightness(device.getSaturation(), 1f);

            backgroundColor = backgroundBrightness == 0 ? 0xFF000000 : backgroundColor;
            backgroundRgbText.setBackgroundColor(backgroundColor);

            backgroundBrightnessText.setText(String.valueOf(Math.round(backgroundBrightness * 100)) + "%");

            // The speed line shows the version value rounded to a whole number with a percent
            // sign, so 50 reads as the speed text, a space, then 50%.
            speedText.setText(context.getText(R.string.txt_speed) + " " + String.valueOf(Math.round(device.getVersion())) + "%");
        }

        /**
         * This path shows the strip view and hides the name; the offline path sets them back.
         */
        public void bindSpecialItem(DeviceInfo2 device) {
            int stepIndex = getAdapterPosition() + 1;
            stepText.setText(String.valueOf(stepIndex));

            itemNameText.setVisibility(View.GONE);
            stripView.setVisibility(View.VISIBLE);

            // The animation for the device's mode comes from SymphonyStepEditPopup and is attached
            // to this row's strip view and started on every bind.
            StripAnimation effect = SymphonyStepEditPopup.getEffect(device.getMode());
            effect.setStripView(stripView);
            effect.start();

            // Here the colour groups are chosen by device mode checks rather than by a uiType.
            // isSupportedType controls the foreground group and isRgbMode the background group,
            // each on its own.
            if(DeviceInfo2.isSupportedType(device.getMode())){
                setForegroundVisibility(View.VISIBLE);

                float foregroundBrightness = ColorUtils.getBrightness(device.getBrightness());
                int foregroundColor = ColorUtils.applyBrightness(device.getBrightness(), 1f);

                foregroundColor = foregroundBrightness == 0 ? 0xFF000000 : foregroundColor;
                foregroundRgbText.setBackgroundColor(foregroundColor);

                foregroundBrightnessText.setText(String.valueOf(Math.round(foregroundBrightness * 100)) + "%");
            }
            else{
                setForegroundVisibility(View.GONE);
            }

            if(device.isRgbMode(device.getMode())){
                setBackgroundColorsVisibility(View.VISIBLE);

                float backgroundBrightness = ColorUtils.getBrightness(device.getSaturation());
                int backgroundColor = ColorUtils.applyBrightness(device.getSaturation(), 1f);

                backgroundColor = backgroundBrightness == 0 ? 0xFF000000 : backgroundColor;
                backgroundRgbText.setBackgroundColor(backgroundColor);

                backgroundBrightnessText.setText(String.valueOf(Math.round(backgroundBrightness * 100)) + "%");
            }
            else{
                setBackgroundColorsVisibility(View.GONE);
            }

            speedText.setText(context.getText(R.string.txt_speed) + " " + String.valueOf(Math.round(device.getVersion())) + "%");

            // The badge block appears when the mode is adjustable or controllable. Inside it, the
            // section row shows Yes or No from isEnabled only when the mode is adjustable, and the
            // direction arrow from getValue only when it is controllable, so either row can be
            // hidden while the block shows.
            if(device.isAdjustable(device.getMode()) || device.isControllable(device.getMode())){
                this.newBadgeLayout.setVisibility(View.VISIBLE);

                if(device.isAdjustable(device.getMode())){
                    this.sectionLayout.setVisibility(View.VISIBLE);
                    this.sectionText.setText(device.isEnabled() ? context.getString(R.string.str_Yes) : context.getString(R.string.str_No));
                }
                else{
                    this.sectionLayout.setVisibility(View.GONE);
                }

                if(device.isControllable(device.getMode())){
                    this.directionLayout.setVisibility(View.VISIBLE);
                    // 0：起点 -> 终点（右），1：终点 -> 起点（左）
                    this.directionText.setText(device.getValue() == 0 ? "→" : "←");
                }
                else{
                    this.directionLayout.setVisibility(View.GONE);
                }
            }
            else{
                this.newBadgeLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Clears the row background to transparent and tints the reorder icon with the normal
         * content colour; setSelectedStyle is its counterpart, and the caller decides which to
         * apply.
         */
        public void setUnselectedStyle(Context context){
            container.setBackgroundColor(0);

            reorderIcon.setColorFilter(ContextCompat.getColor(context, R.color.dark_ContentTextColor1), PorterDuff.Mode.SRC_IN);
        }

        public void setSelectedStyle(Context context){
            container.setBackgroundColor(ContextCompat.getColor(context, R.color.dark_LineTranslucentColor));

            reorderIcon.setColorFilter(ContextCompat.getColor(context, R.color.dark_LightTextColor), PorterDuff.Mode.SRC_IN);
        }

        /**
         * Rewrites only the step number from the current position; the device argument is not
         * read.
         */
        public void updateIndex(DeviceInfo2 device) {
            int stepIndex = getAdapterPosition() + 1;
            stepText.setText(String.valueOf(stepIndex));
        }
    }
}
