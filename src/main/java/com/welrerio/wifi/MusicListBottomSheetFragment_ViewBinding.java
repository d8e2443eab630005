/*
 * Binds MusicListBottomSheetFragment's annotated fields and its click handler to views in an
 * inflated layout, and undoes that on unbind. The constructor finds each required view, assigns
 * the three fields, and gives four views a debouncing listener that forwards to the fragment's
 * single onClick. The four view references are kept only so unbind can detach those listeners.
 */
package com.welrerio.wifi;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import butterknife.Unbinder;

import com.liteWRX.wifi.R;

public class MusicListBottomSheetFragment_ViewBinding implements Unbinder {
  private MusicListBottomSheetFragment target;

  private View viewMusicAdd;

  private View viewMusicPlayModel;

  private View viewMusicDeleteAll;

  private View viewClose;

  public MusicListBottomSheetFragment_ViewBinding(final MusicListBottomSheetFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException, using the given description, when the id is
    // missing from the layout.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.musicModelTextView = Utils.findRequiredViewAsType(source, R.id.tv_music_model, "field 'musicModelTextView'", TextView.class);
    // One lookup serves both the playModelImageView field and its click binding.
    view = Utils.findRequiredView(source, R.id.music_play_model, "field 'playModelImageView' and method 'onClick'");
    target.playModelImageView = Utils.castView(view, R.id.music_play_model, "field 'playModelImageView'", ImageView.class);
    viewMusicPlayModel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'onClick'");
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_music_add, "method 'onClick'");
    viewMusicAdd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.music_delete_all, "method 'onClick'");
    viewMusicDeleteAll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    MusicListBottomSheetFragment target = this.target;
    // Clearing target first makes unbind single-use: a second call throws instead of detaching the
    // listeners again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.musicModelTextView = null;
    target.playModelImageView = null;

    viewMusicPlayModel.setOnClickListener(null);
    viewMusicPlayModel = null;
    viewClose.setOnClickListener(null);
    viewClose = null;
    viewMusicAdd.setOnClickListener(null);
    viewMusicAdd = null;
    viewMusicDeleteAll.setOnClickListener(null);
    viewMusicDeleteAll = null;
  }
}
