package com.welrerio.wifi.Record;

import android.graphics.Color;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps a current color that a timer replaces every two seconds with a random pick from colors,
 * and other threads read it through getCurrentColor. colors starts with eleven entries and can be
 * replaced from outside.
 */
public class ColorCycler {

    Timer timer;

    int currentColor;

    int[] colors = new int[] {
            Color.rgb(255, 0, 0), Color.rgb(255, 0, 128), Color.rgb(0,  255,0),
            Color.rgb(128, 0, 255), Color.rgb(0, 0, 255), Color.rgb(0, 128,255),
            Color.rgb(0, 255, 128), Color.rgb(255, 255, 0), Color.rgb(0, 255, 255),
            Color.rgb(255, 128, 0), Color.rgb(255,0,255),
    };

    public ColorCycler(){

        currentColor= colors[0];
    }

    public int getCurrentColor() {
        return currentColor;
    }

    public void start(){
        // Cancelling an earlier timer first means repeated start calls leave only one timer
        // running.
        if (timer!=null){
            timer.cancel();
            timer=null;
        }

        timer=new Timer();

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // nextInt(maxI + 1) draws any index from 0 to colors.length - 1, and with a single
                // color that color is used; the first pick happens immediately.
                int maxI = colors.length - 1;
                if (maxI < 1) {
                    currentColor=colors[0];
                } else {
                    Random random = new Random();
                    int n = random.nextInt(maxI + 1);
                    currentColor=colors[n];
                }
            }
        },0,2000);
    }

    public void stop(){
        if (timer!=null){
            timer.cancel();
            timer=null;
        }
    }
}
