/*
 * Shows gradient colour settings in a recycler view, followed by two fixed button rows. The rows
 * use three negative view types: -1 for a setting, -2 for the next-to-last button and -3 for the
 * last button. These types drive holder creation, binding, spacing and click handling. The diff
 * callback lets list updates animate per setting, matched by the id of its colourful entry. Every
 * click is passed on to the view model given to the constructor, which then chooses, applies or
 * toggles the editor.
 */
package app.ui.list;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.liteWRX.wifi.R;
import com.welrerio.wifi.Model.colorful.ColorfulSettings;
import com.welrerio.wifi.view.GradientSettingView;

import app.viewmodel.StaticColorfulViewModel2;

public class GradientListAdapter extends ListAdapter<ColorfulSettings, RecyclerView.ViewHolder> {

    private StaticColorfulViewModel2 listener;

    public GradientListAdapter(StaticColorfulViewModel2 listener) {
        // Two entries count as the same row when their colourful ids match. The row is redrawn
        // only when equals reports a change in content.
        super(new DiffUtil.ItemCallback<ColorfulSettings>() {
            @Override
            public boolean areContentsTheSame(ColorfulSettings oldItem, ColorfulSettings newItem) {
                return oldItem.equals(newItem);
            }

            @Override
            public boolean areItemsTheSame(ColorfulSettings oldItem, ColorfulSettings newItem) {
                return oldItem.getColorful().getId().equals(newItem.getColorful().getId());
            }
        });
        this.listener = listener;
    }

    // Two extra rows for the create buttons at the end of the list
    @Override
    public int getItemCount() {
        // Each button row adds one to the count. For example, three settings give five rows:
        // positions 0 to 2 are settings, 3 is the create button and 4 is the picture button.
        return super.getItemCount() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The checks are based on the padded count, so the buttons stay last even with no
        // settings. With an empty list the count is 2, position 0 gives -2 and position 1 gives
        // -3.
        if (position == getItemCount() - 1) {
            return -3;
        } else if (position == getItemCount() - 2) {
            return -2;
        }

        return -1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // The decoration is added when the adapter is attached, so the spacing rules below come
        // with the adapter and do not need the screen to set them up.
        recyclerView.addItemDecoration(new SpacingDecoration());
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Only type -1 rows index into the submitted list. Their positions are always below the
        // real item count, so getItem never sees a button position.
        if (holder.getItemViewType() == -1) {
            ((StaticItemHolder) holder).bind(getItem(position));
        } else if (holder.getItemViewType() == -2 || holder.getItemViewType() == -3) {
            ((ButtonHolder) holder).bind();
        } else {
            // The three types above are the only ones getItemViewType returns, so reaching this
            // branch means the type mapping and this method have gone out of step.
            throw new RuntimeException("Unknow itemtype: " + holder.getItemViewType());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both button types share one layout. Their text and action are chosen later, from the
        // holder's type, in ButtonHolder.
        if (viewType == -1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_static_colorful, parent, false);
            return new StaticItemHolder(view);
        } else if (viewType == -2 || viewType == -3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_static_colorful_btn, parent, false);
            return new ButtonHolder(view);
        } else {
            throw new RuntimeException("Unknow itemtype: " + viewType);
        }
    }

    class SpacingDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // All gaps come from one dimension resource. For example, if it resolves to 16 px, the
            // -2 button gets 16 top, 8 bottom and 32 on each side. The -3 button gets 16 top and
            // bottom with 32 sides, and a setting row gets 16 on every edge.
            int spacing = (int) view.getContext().getResources().getDimension(R.dimen.dp_16);
            int viewType = parent.getChildViewHolder(view).getItemViewType();
            // The create button sits closer to the picture button below it and is inset further
            // than the setting cards.
            if (viewType == -2) {

                outRect.bottom = spacing / 2;
                outRect.left = outRect.right = spacing * 2;

            } else {
                outRect.bottom = spacing;
                if (viewType == -3) {
                    outRect.left = outRect.right = spacing * 2;
                } else {
                    outRect.right = outRect.left = spacing;
                }
            }
            // Every row type gets the same top gap. Only the bottom and side gaps differ.
            outRect.top = spacing;

        }
    }

    /**
     * Holds the views of one setting row. Its click handlers send the setting's colourful id to
     * the view model.
     */
    class StaticItemHolder extends RecyclerView.ViewHolder {
        ImageView actionButton;
        TextView modeName;
        GradientSettingView gradientView;

        public StaticItemHolder(View view) {
            super(view);
            actionButton = view.findViewById(R.id.action_btn);
            modeName = view.findViewById(R.id.mode_name);
            gradientView = view.findViewById(R.id.gradient_setting_view);
        }

        private void onEditClick(ColorfulSettings settings, View v) {
            // A tap on the whole row selects the setting by id. The action button below applies it
            // instead.
            listener.selectColorful(settings.getColorful().getId());
        }

        private void onApplyClick(ColorfulSettings settings, View v) {
            listener.pickColorful(settings.getColorful().getId());
        }

        public void bind(ColorfulSettings paramStaticColor) {
            modeName.setText(paramStaticColor.getColorful().getMode().getModeName(itemView.getContext()));
            gradientView.setGradientMode(paramStaticColor.getColorful().isGradient());
            gradientView.setGradientColors(paramStaticColor.getColors());
            // The selected state is set again on each bind. Recycled rows therefore never keep a
            // highlight that belonged to another setting.
            itemView.setSelected(paramStaticColor.isSelected());
            // New listeners are set on each bind, capturing the setting now shown. This replaces
            // any listener left on a recycled view.
            itemView.setOnClickListener(v -> onEditClick(paramStaticColor, v));
            actionButton.setOnClickListener(v -> onApplyClick(paramStaticColor, v));
        }

    }

    /**
     * Holds one of the two trailing buttons. getItemViewType tells the two apart, so the same
     * holder class serves both.
     */
    class ButtonHolder extends RecyclerView.ViewHolder {
        MaterialButton addButton;

        public ButtonHolder(View view) {
            super(view);
            addButton = view.findViewById(R.id.add_btn);
        }

        private void onAddClick(View v) {
            // The -2 button opens the editor and the -3 button hides it. No other type reaches
            // this holder.
            if (getItemViewType() == -2) {
                listener.showEditor();
            } else if (getItemViewType() == -3) {
                listener.hideEditor();
            }

        }

        public void bind() {
            if (getItemViewType() == -2) {
                addButton.setText(R.string.str_create);
            } else if (getItemViewType() == -3) {
                // The last row's button gets the picture-based create label. This pairs with the
                // hideEditor call made for -3 clicks.
                addButton.setText(R.string.symphony_gradual_createbypic);
            }
            addButton.setOnClickListener(v -> onAddClick(v));
        }

    }
}
