/*
 * Copies seven views of the inflated microphone layout into a FragmentNewMic's fields by resource
 * id, failing at once if any is missing or has another type, and clears them on unbind. No click
 * listeners are set here; FragmentNewMic attaches its own in setupViews.
 */
package com.welrerio.wifi;

import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.liteWRX.wifi.R;

import butterknife.internal.Utils;

public class FragmentNewMic_ViewBinding implements Unbinder {
    private FragmentNewMic target;

    /**
     * Must run after inflation and before any code reads these fields; FragmentNewMic.onCreateView
     * does this through ButterKnife.bind.
     */
    public FragmentNewMic_ViewBinding(FragmentNewMic target, View source) {
        this.target = target;
        target.tvUnable = Utils.findRequiredViewAsType(source, R.id.tv_unable, "field 'tvUnable'", TextView.class);
        target.llUnable = Utils.findRequiredViewAsType(source, R.id.ll_unable, "field 'llUnable'", LinearLayout.class);
        target.glView = Utils.findRequiredViewAsType(source, R.id.gl_view, "field 'glView'", TextureView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        target.seekBarCorrection = Utils.findRequiredViewAsType(source, R.id.f_mic_seekBarCorrection, "field 'seekBarCorrection'", SeekBar.class);
        target.tvNote = Utils.findRequiredViewAsType(source, R.id.f_mic_tvNote, "field 'tvNote'", TextView.class);
        target.buttonMusicMode = Utils.findRequiredViewAsType(source, R.id.button_music_mode, "field 'buttonMusicMode'", Button.class);
    }

    @Override
    public void unbind() {
        FragmentNewMic target = this.target;
        // Clearing the target first marks the binding as used, so a second unbind reaches the
        // exception instead of nulling the fields again.
        if (target != null) {
            this.target = null;
            target.tvUnable = null;
            target.llUnable = null;
            target.glView = null;
            target.recyclerView = null;
            target.seekBarCorrection = null;
            target.tvNote = null;
            target.buttonMusicMode = null;
        } else {
            throw new IllegalStateException("Bindings already cleared.");
        }
    }
}
