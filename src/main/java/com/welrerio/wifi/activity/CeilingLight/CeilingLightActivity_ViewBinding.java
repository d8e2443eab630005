/*
 * Binds CeilingLightActivity's views and click handlers to a root view, and undoes all of it on
 * unbind. The constructor first lets BaseActivity_ViewBinding set the toolbar. It then looks up
 * each required view, stores the bars and assist views in the activity's fields, and attaches
 * click and long-click listeners that call the activity's handler methods. Each view that gets a
 * listener is also kept in a private field, so unbind can detach its listeners and drop the
 * reference. unbind clears this class's state before calling super, and a second call throws.
 */
package com.welrerio.wifi.activity.CeilingLight;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.liteWRX.wifi.R;
import com.welrerio.wifi.activity.BaseActivity_ViewBinding;
import com.welrerio.wifi.view.CCTProgressBar;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * binding 子类
 */
public class CeilingLightActivity_ViewBinding extends BaseActivity_ViewBinding {
    /**
     * Kept apart from the base class's private target, so this class can check and clear its own
     * reference.
     */
    private CeilingLightActivity target2;

    private View assistButtonView;
    private View assistBarView;
    private View warmButtonView;
    private View neutralButtonView;
    private View morningButtonView;
    private View whiteButtonView;
    private View nightButtonView;
    private View movieButtonView;
    private View readButtonView;
    private View focusButtonView;

    public CeilingLightActivity_ViewBinding(CeilingLightActivity target, View view) {
        super(target, view);
        this.target2 = target;
        target.warm_bar = Utils.findRequiredViewAsType(view, R.id.warm_bar, "field 'warm_bar'", CCTProgressBar.class);
        target.cool_bar = Utils.findRequiredViewAsType(view, R.id.cool_bar, "field 'cool_bar'", CCTProgressBar.class);

        // A required lookup throws when the id is missing, and the description string names the
        // field and methods for that error.
        View view1 = Utils.findRequiredView(view, R.id.btn_assist,
                "field 'btn_assist', method 'assistClick', and method 'assistOnLongClick'");
        // btn_assist needs both the field and listeners, so it is found as a plain View and then
        // cast to ImageButton.
        target.btn_assist = Utils.castView(view1, R.id.btn_assist, "field 'btn_assist'", ImageButton.class);
        assistButtonView = view1;
        // DebouncingOnClickListener wraps the click, and doClick receives it.
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.assistClick();
            }
        });
        // The long-click result is passed back unchanged, so assistOnLongClick decides whether the
        // press is consumed.
        view1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return target.assistOnLongClick();
            }
        });

        view1 = Utils.findRequiredView(view, R.id.rl_assist, "field 'rl_assist' and method 'hideAssistBar'");
        target.rl_assist = Utils.castView(view1, R.id.rl_assist, "field 'rl_assist'", RelativeLayout.class);
        assistBarView = view1;
        // Tapping the assist overlay hides it through the same debounced path that the buttons
        // use.
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.hideAssistBar();
            }
        });

        // sb_assist and ll_assist are only stored here; the activity attaches the seek bar's
        // change listener later, in initViews.
        target.sb_assist = Utils.findRequiredViewAsType(view, R.id.sb_assist, "field 'sb_assist'", VerticalSeekBar.class);
        target.ll_assist = Utils.findRequiredViewAsType(view, R.id.ll_assist, "field 'll_assist'", LinearLayout.class);
        // The colour buttons are not stored in the activity; the view is kept here only so unbind
        // can remove its listener.
        view1 = Utils.findRequiredView(view, R.id.btn_warm, "method 'warmClick'");
        warmButtonView = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.warmClick();
            }
        });

        view1 = Utils.findRequiredView(view, R.id.btn_neutral, "method 'neutralClick'");
        neutralButtonView = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.neutralClick();
            }
        });

        view1 = Utils.findRequiredView(view, R.id.btn_morning, "method 'morningClick'");
        morningButtonView = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.morningClick();
            }
        });

        view1 = Utils.findRequiredView(view, R.id.btn_white, "method 'whiteClick'");
        whiteButtonView = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.whiteClick();
            }
        });

        // Scene buttons get a debounced click and a long click whose result is returned directly;
        // the scene long-press handlers always return true.
        view1 = Utils.findRequiredView(view, R.id.btn_night, "method 'nightClick' and method 'nightOnLongClick'");
        nightButtonView = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.nightClick();
            }
        });
        view1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return target.nightOnLongClick();
            }
        });

        view1 = Utils.findRequiredView(view, R.id.btn_movie, "method 'movieClick' and method 'movieOnLongClick'");
        movieButtonView = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.movieClick();
            }
        });
        view1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return target.movieOnLongClick();
            }
        });

        view1 = Utils.findRequiredView(view, R.id.btn_read, "method 'readClick' and method 'readOnLongClick'");
        readButtonView = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.readClick();
            }
        });
        view1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return target.readOnLongClick();
            }
        });

        view1 = Utils.findRequiredView(view, R.id.btn_focus, "method 'focusClick' and method 'focusOnLongClick'");
        focusButtonView = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.focusClick();
            }
        });
        view1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return target.focusOnLongClick();
            }
        });
    }

    @Override
    public void unbind() {
        // A null target2 means unbind already ran, so a repeated call fails at once.
        CeilingLightActivity target = this.target2;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target2 = null;
        target.warm_bar = null;
        target.cool_bar = null;
        target.btn_assist = null;
        target.rl_assist = null;
        target.sb_assist = null;
        target.ll_assist = null;
        // Each listener is removed before its view reference is dropped, so the views no longer
        // point back at the activity.
        this.assistButtonView.setOnClickListener(null);
        this.assistButtonView.setOnLongClickListener(null);
        this.assistButtonView = null;
        this.assistBarView.setOnClickListener(null);
        this.assistBarView = null;
        this.warmButtonView.setOnClickListener(null);
        this.warmButtonView = null;
        this.neutralButtonView.setOnClickListener(null);
        this.neutralButtonView = null;
        this.morningButtonView.setOnClickListener(null);
        this.morningButtonView = null;
        this.whiteButtonView.setOnClickListener(null);
        this.whiteButtonView = null;
        this.nightButtonView.setOnClickListener(null);
        this.nightButtonView.setOnLongClickListener(null);
        this.nightButtonView = null;
        this.movieButtonView.setOnClickListener(null);
        this.movieButtonView.setOnLongClickListener(null);
        this.movieButtonView = null;
        this.readButtonView.setOnClickListener(null);
        this.readButtonView.setOnLongClickListener(null);
        this.readButtonView = null;
        this.focusButtonView.setOnClickListener(null);
        this.focusButtonView.setOnLongClickListener(null);
        this.focusButtonView = null;
        // The base unbind runs last and clears toolbar; its own target is still set on the first
        // call, so it does not throw.
        super.unbind();
    }
}
