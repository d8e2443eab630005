/*
 * Holds one colorful (炫彩) entry: a StaticColorful, whether it is enabled, and its colors copied
 * into GradientSettingView.GradientColor objects for the gradient view; the alias getters return
 * the same values as the primary ones.
 */
package com.welrerio.wifi.Model.colorful;

import com.welrerio.wifi.view.GradientSettingView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 炫彩设置
 */
public class ColorfulSettings {

    private StaticColorful colorful;

    private boolean enabled;

    private List<GradientSettingView.GradientColor> colors;

    public ColorfulSettings(StaticColorful colorful, boolean enabled) {
        this.colorful = colorful;
        this.enabled = enabled;
        // The gradient list is built once here, one GradientColor per StaticColorfulColor in order
        // with the same color and position, so later changes to the StaticColorful are not
        // reflected, and a null colorful throws.
        colors = new ArrayList<>();
        for (StaticColorfulColor color : colorful.getColors()) {
            colors.add(new GradientSettingView.GradientColor(color.getColor(), color.getPosition()));
        }
    }

    public StaticColorful getStaticColorful() {
        return colorful;
    }

    public List<GradientSettingView.GradientColor> getGradientColors() {
        return colors;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public StaticColorful getColorful() {
        return getStaticColorful();
    }

    public List<GradientSettingView.GradientColor> getColors() {
        return getGradientColors();
    }

    /** The entry is the one selected in the list. */
    public boolean isSelected() {
        return isEnabled();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ColorfulSettings that = (ColorfulSettings) o;
        // Equality and hash use only colorful and enabled; the colors list is left out since it is
        // derived from colorful.
        return enabled == that.enabled &&
                Objects.equals(colorful, that.colorful);
    }

    @Override
    public int hashCode() {
        return Objects.hash(colorful, enabled);
    }
}
