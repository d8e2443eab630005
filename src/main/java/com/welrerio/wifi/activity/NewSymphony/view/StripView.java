/*
 * A strip of sixteen colour swatches: it inflates the strip_view layout, keeps its ImageViews v1
 * to v16 in order, and recolours their GradientDrawable backgrounds from an array of colours.
 */
package com.welrerio.wifi.activity.NewSymphony.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.liteWRX.wifi.R;

public class StripView  extends LinearLayout {

    /**
     * Fixed at 16 entries, filled in order from v1 to v16.
     */
    private ImageView[] imageViews = new ImageView[16];


    public StripView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public StripView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        initViews();
    }


    private void initViews(){
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.strip_view,null);
        addView(view);
        imageViews[0] = view.findViewById(R.id.v1);
        imageViews[1] = view.findViewById(R.id.v2);
        imageViews[2] = view.findViewById(R.id.v3);
        imageViews[3] = view.findViewById(R.id.v4);
        imageViews[4] = view.findViewById(R.id.v5);
        imageViews[5] = view.findViewById(R.id.v6);
        imageViews[6] = view.findViewById(R.id.v7);
        imageViews[7] = view.findViewById(R.id.v8);
        imageViews[8] = view.findViewById(R.id.v9);
        imageViews[9] = view.findViewById(R.id.v10);
        imageViews[10] = view.findViewById(R.id.v11);
        imageViews[11] = view.findViewById(R.id.v12);
        imageViews[12] = view.findViewById(R.id.v13);
        imageViews[13] = view.findViewById(R.id.v14);
        imageViews[14] = view.findViewById(R.id.v15);
        imageViews[15] = view.findViewById(R.id.v16);
        // each swatch gets its own drawable state, so colouring one leaves the others
        for (ImageView imageView : imageViews) imageView.setImageDrawable(imageView.getDrawable().mutate());
    }

    /**
     * Reads colors[0] to colors[15], so the array needs at least 16 entries. A null entry leaves
     * that swatch as it was. Each drawable is cast to GradientDrawable, so the layout must give
     * every swatch one.
     */
    public void setColors(Integer[] colors){
        for(int i = 0; i < imageViews.length; i++){
            if(colors[i] != null){
                GradientDrawable drawable = (GradientDrawable)imageViews[i].getDrawable();
                if(drawable != null){
                    drawable.setColor(colors[i]);
                    imageViews[i].setImageDrawable(drawable);
                }
            }
        }
    }


}
