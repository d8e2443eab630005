/*
 * Binds ThemeActivity's views and click handlers for ButterKnife. The constructor looks up each
 * view by id, failing if one is missing or has the wrong type. It wires the save and change
 * buttons to save() and change() through debouncing listeners. unbind reverses this by nulling the
 * activity's fields and removing both listeners, and it throws if called twice.
 */
package com.welrerio.wifi.activity.Theme;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import com.liteWRX.wifi.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ThemeActivity_ViewBinding implements Unbinder {
    private ThemeActivity target;

    /**
     * Kept so that unbind can detach the click listeners set in the constructor.
     */
    private View saveView;
    private View changeView;

    public ThemeActivity_ViewBinding(ThemeActivity frag, View source) {
        this.target = frag;

        frag.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        frag.fl = Utils.findRequiredViewAsType(source, R.id.fl, "field 'fl'", FrameLayout.class);
        frag.sb_bitmap = Utils.findRequiredViewAsType(source, R.id.sb, "field 'sb_bitmap'", SeekBar.class);
        frag.sb_alpha = Utils.findRequiredViewAsType(source, R.id.sb_alpha, "field 'sb_alpha'", SeekBar.class);
        View view;
        view = Utils.findRequiredView(source, R.id.btn_save, "field 'btn_save' and method 'save'");
        frag.btn_save = Utils.castView(view, R.id.btn_save, "field 'btn_save'", Button.class);
        saveView = view;
        // DebouncingOnClickListener drops extra clicks that arrive before the next frame, so a
        // quick double tap does not start two saves.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                frag.save();
            }
        });
        frag.root = Utils.findRequiredView(source, R.id.root, "field 'root'");

        // The change button has no field in the activity; only its click handler is bound.
        view = Utils.findRequiredView(source, R.id.btn_change, "method 'change'");
        changeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                frag.change();
            }
        });
    }

    @Override
    public void unbind() {
        ThemeActivity frag = this.target;
        if (frag == null)
            throw new IllegalStateException("Bindings already cleared.");
        // Nulling target first means a repeated unbind hits the exception above instead of
        // clearing the fields again.
        this.target = null;

        frag.toolbar = null;
        frag.fl = null;
        frag.sb_bitmap = null;
        frag.sb_alpha = null;
        frag.btn_save = null;
        frag.root = null;

        {
            View view = saveView;
            view.setOnClickListener(null);
            saveView = null;
        }

        {
            View view = changeView;
            view.setOnClickListener(null);
            changeView = null;
        }
    }
}
