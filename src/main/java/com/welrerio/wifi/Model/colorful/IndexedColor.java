/*
 * Pairs an index with a StaticColorfulColor; with no setters, neither reference changes after
 * construction, though the colour object itself stays mutable.
 */
package com.welrerio.wifi.Model.colorful;

public class IndexedColor {
    private int index;
    private StaticColorfulColor color;


    public IndexedColor(int index, StaticColorfulColor color) {
        this.index = index;
        this.color = color;
    }

    public StaticColorfulColor getColor() {
        return color;
    }

    public int getIndex() {
        return index;
    }
}
