/*
 * Binds the views of an inflated music layout into a FragmentMusic2 instance and routes clicks
 * from six buttons to its onClick method, then undoes both on unbind. The constructor looks up
 * each view by resource id and stores it in the target's fields. A lookup fails at once if a
 * required view is missing or has the wrong type. The binding also keeps its own references to the
 * six clickable views. unbind clears the target's fields and detaches every click listener it
 * attached, and it throws if it is called a second time.
 */
package com.welrerio.wifi;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.liteWRX.wifi.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Holds the target only between construction and unbind; a null target marks the binding as
 * already cleared.
 */
public class FragmentMusic2_ViewBinding implements Unbinder {
    private FragmentMusic2 target;
    /**
     * The clicked views are kept here, apart from the target's fields, because three of them have
     * no field on the target and unbind still has to remove their listeners.
     */
    private View playStateView;
    private View playModelView;
    private View addMusicView;
    private View nextView;
    private View previousView;
    private View listView;

    public FragmentMusic2_ViewBinding(final FragmentMusic2 target, View source) {
        this.target = target;
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
        target.musicNameTextView = Utils.findRequiredViewAsType(source, R.id.music_name, "field 'musicNameTextView'", TextView.class);
        target.musicInstructionTextView = Utils.findRequiredViewAsType(source, R.id.tv_music_instruction, "field 'musicInstructionTextView'", TextView.class);
        // The description names both the field and the click method, so a failed lookup reports
        // every binding that depends on this id.
        View view = Utils.findRequiredView(source, R.id.btn_music_state, "field 'playStateButton' and method 'onClick'");
        // castView checks the view that was already found against ImageView, so one lookup serves
        // both the field and the listener below.
        target.playStateButton = Utils.castView(view, R.id.btn_music_state, "field 'playStateButton'", ImageView.class);
        playStateView = view;
        // Every button forwards to the same target.onClick, which receives the clicked view and
        // has to tell the buttons apart by it. ButterKnife's debouncing base class ignores further
        // clicks until it re-enables itself on the main thread, so a fast double tap is delivered
        // once.
        playStateView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_music_play_model, "field 'playModelImageView' and method 'onClick'");
        target.playModelImageView = Utils.castView(view, R.id.btn_music_play_model, "field 'playModelImageView'", ImageView.class);
        playModelView = view;
        playModelView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'mSeekBar'", SeekBar.class);
        target.maxTimeTextView = Utils.findRequiredViewAsType(source, R.id.maxTime, "field 'maxTimeTextView'", TextView.class);
        target.currentTimeTextView = Utils.findRequiredViewAsType(source, R.id.currentTime, "field 'currentTimeTextView'", TextView.class);
        target.musicStyleButton = Utils.findRequiredViewAsType(source, R.id.button, "field 'musicStyleButton'", Button.class);
        target.musicModeButton = Utils.findRequiredViewAsType(source, R.id.button_music_mode, "field 'musicModeButton'", Button.class);
        // Bound as a plain View with no type check, because only findRequiredView is used here.
        target.controlRootView = Utils.findRequiredView(source, R.id.music_control_parent, "field 'controlRootView'");
        view = Utils.findRequiredView(source, R.id.btn_add_music, "field 'addMusicButton' and method 'onClick'");
        target.addMusicButton = Utils.castView(view, R.id.btn_add_music, "field 'addMusicButton'", Button.class);
        addMusicView = view;
        addMusicView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.tvUnable = Utils.findRequiredViewAsType(source, R.id.tv_unable, "field 'tvUnable'", TextView.class);
        target.llUnable = Utils.findRequiredViewAsType(source, R.id.ll_unable, "field 'llUnable'", LinearLayout.class);
        // Next, previous and list are bound only for their click handlers; the view is kept solely
        // so unbind can detach the listener.
        view = Utils.findRequiredView(source, R.id.btn_music_next, "method 'onClick'");
        nextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_music_previous, "method 'onClick'");
        previousView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_music_list, "method 'onClick'");
        listView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        // Copied to a local so the field can be cleared before the target's fields are touched.
        FragmentMusic2 target = this.target;
        if (target != null) {
            // Clearing the target first makes a second unbind fall through to the exception below
            // instead of repeating the work.
            this.target = null;
            target.mRecyclerView = null;
            target.musicNameTextView = null;
            target.musicInstructionTextView = null;
            target.playStateButton = null;
            target.playModelImageView = null;
            target.mSeekBar = null;
            target.maxTimeTextView = null;
            target.currentTimeTextView = null;
            target.musicStyleButton = null;
            target.musicModeButton = null;
            target.controlRootView = null;
            target.addMusicButton = null;
            target.tvUnable = null;
            target.llUnable = null;
            // Removing the listeners drops the anonymous classes' captured reference to the
            // target, so the views no longer hold the fragment after unbind.
            playStateView.setOnClickListener(null);
            playStateView = null;
            playModelView.setOnClickListener(null);
            playModelView = null;
            addMusicView.setOnClickListener(null);
            addMusicView = null;
            nextView.setOnClickListener(null);
            nextView = null;
            previousView.setOnClickListener(null);
            previousView = null;
            listView.setOnClickListener(null);
            listView = null;
            return;
        }
        // Reached only when unbind is called again after an earlier successful unbind.
        throw new IllegalStateException("Bindings already cleared.");
    }
}
