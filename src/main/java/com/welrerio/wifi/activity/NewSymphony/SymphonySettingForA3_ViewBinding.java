/*
 * Binds the views of a SymphonySettingForA3 screen to its fields and sends clicks on six rows and
 * two buttons to its handler methods, then undoes all of it in unbind. The constructor looks up
 * each view by resource id inside the given source view. Utils.findRequiredView throws when an id
 * is missing, and the string passed with each lookup names the field or method for that error. The
 * binding must be built after the layout is inflated, and unbind may run only once, since a second
 * call throws IllegalStateException.
 */
package com.welrerio.wifi.activity.NewSymphony;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import com.liteWRX.wifi.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SymphonySettingForA3_ViewBinding implements Unbinder {
    private SymphonySettingForA3 target;
    /**
     * The view* fields hold the clicked views only so that unbind can remove their listeners. The
     * target's own fields are assigned directly on the activity instead.
     */
    private View viewCancel;
    private View viewPart;
    private View viewWiring;
    private View viewPoint;
    private View viewMusicPart;
    private View viewMusicPoint;
    private View viewSorting;
    private View viewConfirm;

    public SymphonySettingForA3_ViewBinding(final SymphonySettingForA3 target, View source) {
        this.target = target;
        // Fields are written straight into target, so those fields in SymphonySettingForA3 cannot
        // be private. findRequiredViewAsType also casts the found view to the given class and
        // fails if the class differs.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.tv_point = Utils.findRequiredViewAsType(source, R.id.tv_point, "field 'tv_point'", TextView.class);
        target.tv_part = Utils.findRequiredViewAsType(source, R.id.tv_part, "field 'tv_part'", TextView.class);
        target.tv_sum = Utils.findRequiredViewAsType(source, R.id.tv_sum, "field 'tv_sum'", TextView.class);
        target.tv_music_point = Utils.findRequiredViewAsType(source, R.id.tv_music_point, "field 'tv_music_point'", TextView.class);
        target.tv_music_part = Utils.findRequiredViewAsType(source, R.id.tv_music_part, "field 'tv_music_part'", TextView.class);
        target.tv_music_sum = Utils.findRequiredViewAsType(source, R.id.tv_music_sum, "field 'tv_music_sum'", TextView.class);
        target.tv_sorting = Utils.findRequiredViewAsType(source, R.id.tv_sorting, "field 'tv_sorting'", TextView.class);
        target.tv_wiring = Utils.findRequiredViewAsType(source, R.id.tv_wiring, "field 'tv_wiring'", TextView.class);
        target.ll_music = Utils.findRequiredViewAsType(source, R.id.ll_music, "field 'll_music'", LinearLayout.class);
        // root is looked up as a plain View, with no cast.
        View view = Utils.findRequiredView(source, R.id.root, "field 'root'");
        target.root = view;
        View view2 = Utils.findRequiredView(source, R.id.rl_point, "method 'point'");
        this.viewPoint = view2;
        // DebouncingOnClickListener ignores further clicks on any debounced view until the main
        // thread re-enables them, so a quick double tap runs point() once. The same applies to
        // every click binding below.
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.point();
            }
        });
        View view3 = Utils.findRequiredView(source, R.id.rl_part, "method 'part'");
        this.viewPart = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.part();
            }
        });
        View view4 = Utils.findRequiredView(source, R.id.rl_music_point, "method 'musicPoint'");
        this.viewMusicPoint = view4;
        view4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.musicPoint();
            }
        });
        View view5 = Utils.findRequiredView(source, R.id.rl_music_part, "method 'musicPart'");
        this.viewMusicPart = view5;
        view5.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.musicPart();
            }
        });
        View view6 = Utils.findRequiredView(source, R.id.rl_sorting, "method 'sorting'");
        this.viewSorting = view6;
        view6.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.sorting();
            }
        });
        View view7 = Utils.findRequiredView(source, R.id.rl_wiring, "method 'wiring'");
        this.viewWiring = view7;
        view7.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.wiring();
            }
        });
        // The cancel and confirm buttons are wired the same way as the rows above.
        View view8 = Utils.findRequiredView(source, R.id.btn_cancel, "method 'cancel'");
        this.viewCancel = view8;
        view8.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.cancel();
            }
        });
        View view9 = Utils.findRequiredView(source, R.id.btn_confirm, "method 'confirm'");
        this.viewConfirm = view9;
        view9.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.confirm();
            }
        });
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        // target is copied to a local so that the guard and the nulling below all work on one
        // reference.
        SymphonySettingForA3 target2 = this.target;
        if (target2 == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // target is cleared before anything else, so a second unbind reaches the guard above and
        // throws.
        this.target = null;
        target2.toolbar = null;
        target2.tv_point = null;
        target2.tv_part = null;
        target2.tv_sum = null;
        target2.tv_music_point = null;
        target2.tv_music_part = null;
        target2.tv_music_sum = null;
        target2.tv_sorting = null;
        target2.tv_wiring = null;
        target2.ll_music = null;
        target2.root = null;
        // Each listener is detached before its view reference is dropped. Each anonymous listener
        // holds target, so a view kept alive elsewhere would otherwise keep the activity
        // reachable.
        this.viewPoint.setOnClickListener(null);
        this.viewPoint = null;
        this.viewPart.setOnClickListener(null);
        this.viewPart = null;
        this.viewMusicPoint.setOnClickListener(null);
        this.viewMusicPoint = null;
        this.viewMusicPart.setOnClickListener(null);
        this.viewMusicPart = null;
        this.viewSorting.setOnClickListener(null);
        this.viewSorting = null;
        this.viewWiring.setOnClickListener(null);
        this.viewWiring = null;
        this.viewCancel.setOnClickListener(null);
        this.viewCancel = null;
        this.viewConfirm.setOnClickListener(null);
        this.viewConfirm = null;
    }
}
