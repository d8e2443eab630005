/*
 * Shows an editable list of colour stops in a RecyclerView, followed by a fixed-height spacer row
 * and an add row. Each colour item's own index value is its view type; only -1 and -2 build colour
 * rows, and the last two positions get -4 and -3. A colour row has a swatch that opens a colour
 * picker, a seek bar with step buttons, and a delete button. Every edit goes to the
 * StaticColorfulViewModel: setPosition while dragging or stepping, commit when a drag ends, and
 * setColor, removeColor and addColor. The holder's seek-bar listener is rebuilt on each bind,
 * reinstalled when the row is attached to the window and cleared when it is detached.
 */
package app.ui.list;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Model.colorful.IndexedColor;

import app.popup.ColorPickerDialog;
import app.viewmodel.StaticColorfulViewModel;
import tuple.ValuePair;

import java.util.List;

public class ColorfulAdapter extends ListAdapter<IndexedColor, RecyclerView.ViewHolder> {
    private static String TAG = "a";
    StaticColorfulViewModel controller;
    /**
     * Upper end of every seek bar and the text of the max label; a stored position is scaled by it
     * to get the progress value.
     */
    private int maxValue;

    public ColorfulAdapter(StaticColorfulViewModel controller,int maxValue) {
        super(new DiffUtil.ItemCallback<IndexedColor>() {

            @Override
            public boolean areItemsTheSame(IndexedColor oldItem, IndexedColor newItem) {
                Log.i(TAG, "areItemsTheSame: oldItem:" + oldItem.getColor().toString() + " newItem:" + newItem.getColor().toString() + " isSame:" + (oldItem.getColor().getIndex() == newItem.getColor().getIndex() ? "true" : "false"));

                // Rows are matched by the colour's own index, so a new colour value or position at
                // the same index counts as the same row and is rebound rather than moved.
                return oldItem.getColor().getIndex() == newItem.getColor().getIndex();
            }

            @Override
            public boolean areContentsTheSame(IndexedColor oldItem, IndexedColor newItem) {
                Log.i(TAG, "areContentsTheSame: oldItem:" + oldItem.getColor().toString() + " newItem:" + newItem.getColor().toString());

                // A new item whose colour is not flagged as needing an update counts as unchanged
                // whatever its values, so it is not rebound; only flagged items are compared on
                // index, colour value and position.
                return !newItem.getColor().isNeedUpdate() || (
                                oldItem.getColor().getIndex() == newItem.getColor().getIndex()
                                &&oldItem.getColor().getColor() == newItem.getColor().getColor()
                                && oldItem.getColor().getPosition() == newItem.getColor().getPosition());
            }
        });
        this.controller = controller;
        this.maxValue = maxValue;
    }

    /** Shows the view model's colour rows. */
    public void updateItems(List<IndexedColor> items) {
        submitList(items);
    }

    // Two extra rows: a spacer and the add button at the end
    @Override
    public int getItemCount() {
        return super.getItemCount() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // With n colours the count is n + 2: position n + 1 is the add row and position n the
        // spacer, so with 3 colours positions 0 to 2 are colours, 3 is the spacer and 4 is the add
        // button.
        if (position == getItemCount() - 1) {
            return -3;
        }
        if(position == getItemCount() - 2) {
            return -4;
        }
        // Colour rows take IndexedColor.getIndex() as their type, which is a different value from
        // the getColor().getIndex() used for matching and labels.
        return getItem(position).getIndex();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        recyclerView.addItemDecoration(new SpacingItemDecoration());
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        Log.i(TAG, "onDetachedFromRecyclerView: ");
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Restores the listener that the detach step removed, so a row scrolled back into view
        // reacts to the seek bar again.
        if(holder instanceof ColorViewHolder) {
            ((ColorViewHolder) holder).seekBar.setOnSeekBarChangeListener(((ColorViewHolder) holder).seekBarListener);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        Log.i(TAG, "onViewDetachedFromWindow: ");
        // With the listener cleared, seek-bar changes on an off-screen row do not reach the view
        // model.
        if(holder instanceof ColorViewHolder) {
            ((ColorViewHolder) holder).seekBar.setOnSeekBarChangeListener(null);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Spacer and add rows have nothing per item to bind; the add row's click handler is set
        // once in its constructor.
        if (holder.getItemViewType() == -1
                || holder.getItemViewType() == -2) {
            Log.i("ColorfulColorAdapter", "onBindViewHolder: index" + getItem(position).getColor().toString() + "  position:" + position);
            ((ColorViewHolder) holder).bind(getItem(position),maxValue);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == -1
                || viewType == -2
        ) {
            Log.i(TAG, "onCreateViewHolder: ");
            return new ColorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gradient_color, parent, false));

        }else if (viewType == -3) {
            return new AddViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_static_colorful_add_btn, parent, false));
        }else if (viewType == -4) {

            final FrameLayout rootView = new FrameLayout( parent.getContext());
            int height = (int) parent.getContext().getResources().getDimension(R.dimen.dp_30);
            rootView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            return new RecyclerView.ViewHolder(rootView) {
            };
        }
        // Reached for any colour item whose index is neither -1 nor -2, since colour rows take
        // their type from that index.
        throw new IllegalArgumentException("Unknow ItemType:" + viewType);
    }


    class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only adapter position 0 gets a dp_30 top gap; every other row gets zero top and
            // bottom offsets.
            if(parent.getChildAdapterPosition(view) == 0 ) {
                outRect.top = (int) parent.getContext().getResources().getDimension(R.dimen.dp_30);
            } else {
                outRect.top = 0;
                outRect.bottom = 0;
            }
        }
    }
    class ColorViewHolder extends RecyclerView.ViewHolder {
         TextView indexText;
         ImageView colorImage;
         TextView positionText;
         ImageView removeBtn;
         ImageView reduceBtn;
         ImageView plusBtn;
         TextView maxNumText;
         SeekBar seekBar;
         View rootView;

         IndexedColor item;
         /**
          * Built anew in each bind for the current item; the attach and detach callbacks install
          * and remove this same instance.
          */
         SeekBar.OnSeekBarChangeListener seekBarListener;
        public ColorViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            indexText = itemView.findViewById(R.id.index_text);
            colorImage = itemView.findViewById(R.id.color_image);
            this.positionText = itemView.findViewById(R.id.color_position_text);
            this.seekBar = itemView.findViewById(R.id.seekBar);
            this.removeBtn = itemView.findViewById(R.id.remove_btn);
            this.reduceBtn = itemView.findViewById(R.id.reduce_btn);
            this.plusBtn = itemView.findViewById(R.id.plus_btn);
            this.maxNumText = itemView.findViewById(R.id.max_num_txt);

        }
        private void showColorPicker(IndexedColor color, View view) {
            ColorPickerDialog colorPickerDialog = new ColorPickerDialog(itemView.getContext()) {
                @Override
                public void onColorChanged(int red, int green, int blue) {
                    if (controller != null) {
                        // The picker reports only red, green and blue, so alpha is forced to 255
                        // and the stored colour is always opaque.
                        controller.setColor(color, Color.argb(255, red, green, blue));
                    }
                }
            };
            colorPickerDialog.setInitialColor(color.getColor().getColor());
            colorPickerDialog.show(itemView);
        }
        private static void ignoreDialog(DialogInterface dialog, int which) {

        }
        private void onDeleteConfirmed(IndexedColor color, DialogInterface dialog, int which) {
            if (controller != null) {
                controller.removeColor(color);
            }
        }
        private void onRemoveClicked( IndexedColor color, View view) {
            // The delete prompt comes from a template whose {ModeName} placeholder is replaced by
            // the colour item label.
            String title = itemView.getContext().getString(R.string.symphony_DeleteNote)
                    .replace("{ModeName}",itemView.getContext().getString(R.string.symphony_edit_item_Color));
            // Cancel does nothing; only confirm removes the colour, and only when a controller is
            // set.
            new AlertDialog.Builder(itemView.getContext())
                    .setMessage(title)
                    .setNegativeButton(R.string.str_cancel, (dialog, which) -> ignoreDialog(dialog, which))
                    .setPositiveButton(R.string.str_confirm, (dialog, which) -> onDeleteConfirmed(color, dialog, which))
                    .show();
        }
        private void onReduceClicked(IndexedColor color, View view) {
            // Steps from the bar's current progress, not the stored position, and ignores the
            // click below the view model's minimum; with a range of 10 to 40 and progress 10, the
            // next value 9 is rejected.
            ValuePair<Integer,Integer> range = controller.getRange(color.getColor().getIndex());
            int min = range.first;
            int nextProgress = seekBar.getProgress() - 1;
            if( nextProgress < min)
                return;
            controller.setPosition(color, nextProgress);
            // setProgress inside updatePosition fires the installed listener, which calls
            // setPosition again with the same in-range value.
            updatePosition(nextProgress);
        }
        private void onPlusClicked(IndexedColor color, View view) {
            ValuePair<Integer,Integer> range = controller.getRange(color.getColor().getIndex());
            // Same as the reduce step, checked against the maximum: with a range of 10 to 40 and
            // progress 40, the next value 41 is rejected.
            int max = range.second;
            int nextProgress = seekBar.getProgress() + 1;
            if( nextProgress > max)
                return;
            controller.setPosition(color, nextProgress);
            updatePosition(nextProgress);
        }
        private void updatePosition(int progress) {
            // Skips setProgress when the bar already shows this value, so no extra listener
            // callback fires; the label is refreshed either way.
            if(progress != seekBar.getProgress()) {
                seekBar.setProgress(progress);
            }
            positionText.setText(itemView.getContext().getString(R.string.str_color_position, "" + progress));
        }
        public void bind(IndexedColor color, int maxValue) {
            this.item = color;
            maxNumText.setText(""+maxValue);
            indexText.setText(""+(color.getColor().getIndex() + 1));
            colorImage.setColorFilter(color.getColor().getColor());
            // Handlers are reassigned on every bind because a recycled holder would otherwise act
            // on the item it showed before.
            colorImage.setOnClickListener((view) -> showColorPicker(color, view));
            // A -2 row hides the slider, its labels and the step and delete buttons and drops
            // their handlers, so only the swatch stays usable; the disabled bar still gets a
            // listener below.
            if(color.getIndex() == -2) {
                seekBar.setEnabled(false);
                seekBar.setVisibility(View.INVISIBLE);
                positionText.setVisibility(View.INVISIBLE);
                removeBtn.setVisibility(View.INVISIBLE);
                removeBtn.setOnClickListener(null);
                reduceBtn.setOnClickListener(null);
                plusBtn.setOnClickListener(null);
                plusBtn.setVisibility(View.INVISIBLE);
                reduceBtn.setVisibility(View.INVISIBLE);
                itemView.findViewById(R.id.min_num_txt).setVisibility(View.INVISIBLE);
                itemView.findViewById(R.id.max_num_txt).setVisibility(View.INVISIBLE);

            } else {
                itemView.findViewById(R.id.min_num_txt).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.max_num_txt).setVisibility(View.VISIBLE);
                seekBar.setEnabled(true);
                // Max is set before progress so that a progress above the old max is not clamped:
                // with an old max of 100 and a new one of 200, setting 150 first would leave the
                // bar at 100.
                if (maxValue != seekBar.getMax()) {
                    seekBar.setMax(maxValue);
                }
                // The stored position is multiplied by maxValue and rounded to a whole seek-bar
                // step.
                int position = Math.round(color.getColor().getPosition() * maxValue);
                if (position != seekBar.getProgress()) {
                    seekBar.setProgress(position);
                }

                // The label uses the bar's actual progress, which the bar may have clamped, and
                // setText runs only when the text differs.
                String positionStr = rootView.getContext().getString(R.string.str_color_position, "" + seekBar.getProgress());
                if (!positionStr.equals(this.positionText.getText().toString())) {
                    positionText.setText(positionStr);
                }

                removeBtn.setOnClickListener((view) -> onRemoveClicked(color, view));
                reduceBtn.setOnClickListener((view) -> onReduceClicked(color, view));
                plusBtn.setOnClickListener((view) -> onPlusClicked(color, view));
            }
            seekBarListener = new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    Log.i(TAG, "onProgressChanged: " + color.getColor());
                    // The allowed range is fetched from the view model by colour index on every
                    // change; values outside it are clamped and not stored directly.
                    ValuePair<Integer,Integer> range = controller.getRange(color.getColor().getIndex());
                    int min = range.first;
                    int max = range.second;
                    // Out-of-range values are pushed back through updatePosition: dragging to 55
                    // with a range of 10 to 40 sets the bar to 40, which fires this callback again
                    // with 40, and that in-range call stores it.
                    if(progress < min) {
                        progress = min;
                    } else if(progress > max) {
                        progress = max;
                    } else {
                        controller.setPosition(color, progress);
                    }
                    updatePosition(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Positions are stored step by step while dragging; the view model's commit
                    // runs once, when the finger lifts.
                    controller.commit();
                }
            };
            // Set here too so a row rebound while already attached gets the new listener at once.
            seekBar.setOnSeekBarChangeListener(seekBarListener);

        }
    }
    class AddViewHolder extends RecyclerView.ViewHolder {
        public AddViewHolder(View itemView) {
            super(itemView);
            itemView.findViewById(R.id.add_btn).setOnClickListener((view) -> onAddClicked(view));
        }

        private void onAddClicked(View view) {
            if(controller != null) {
                controller.addColor();
            }
        }
    }
}
