/*
 * Turns a base gradient into a longer one and publishes it for a gradient settings view. Callers
 * set width, offset and baseColorful first, because extendGradient reads all three. extendGradient
 * then clones the base, appends repeated stops and sets colorfulSource. gradientItems maps each
 * new value through toGradientItems into view items.
 */
package app.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.welrerio.wifi.Model.colorful.StaticColorful;
import com.welrerio.wifi.Model.colorful.StaticColorfulColor;
import com.welrerio.wifi.view.GradientSettingView;

import java.util.ArrayList;
import java.util.List;

public class GradientViewModel extends ViewModel {

    /**
     * Copies each stop's colour and position into a view item, keeping the source order.
     */
    private static List<GradientSettingView.GradientColor> toGradientItems(StaticColorful source) {
        List<StaticColorfulColor> colors = source.getColors();
        List<GradientSettingView.GradientColor> gradientColors = new ArrayList<>();
        for (StaticColorfulColor color : colors) {
            gradientColors.add(new GradientSettingView.GradientColor(color.getColor(), color.getPosition()));
        }
        return gradientColors;
    }

    public MutableLiveData<StaticColorful> colorfulSource = new MutableLiveData<>();

    public final LiveData<List<GradientSettingView.GradientColor>> gradientItems = Transformations.map(colorfulSource, GradientViewModel::toGradientItems);

    public int width;
    public int offset;

    public StaticColorful baseColorful;

    // Repeats the base colours after the last stop until the positions run past the end
    public void extendGradient(int i) {
        // Number of repeats of the base stops, by integer division, so width - offset + i must be
        // nonzero; e.g. width 100, offset 20, i 10 gives 100 / 90 = 1.
        int ledCount = width / (width - offset + i);

        try {
            StaticColorful newColorful = (StaticColorful) baseColorful.clone();
            List<StaticColorfulColor> newColors = newColorful.getColors();
            for (int j = 0; j < ledCount; j++) {
                for (int k = 0; k < baseColorful.getColors().size(); k++) {

                    // Each new stop follows the current last one. The first copy sits i pixels
                    // later (as a 0..1 fraction), and later copies keep the spacing between stops
                    // k-1 and k, read from the front where the cloned stops sit. E.g. stops 0 and
                    // 0.2, width 100, i 10 give 0.3, then 0.5.
                    float lastPosition = newColors.get(newColors.size() - 1).getPosition();
                    float position;
                    if (k == 0) {
                        position = lastPosition + i * 1.0f / width;
                    } else {
                        float prevPosition = newColors.get(k - 1).getPosition();
                        position = lastPosition + (newColors.get(k).getPosition() - prevPosition);
                    }
                    // Passing 1 ends only this repeat; the outer loop still runs its remaining
                    // passes.
                    if (position > 1) {
                        break;
                    }
                    StaticColorfulColor newColor = new StaticColorfulColor();
                    newColor.setColor(baseColorful.getColors().get(k).getColor());
                    newColor.setPosition(position);
                    newColor.setNeedUpdate(true);
                    newColor.setIndex((j + 1) * baseColorful.getColors().size() + k);

                    // Stops that round to the last pixel or beyond are dropped, e.g. 0.996 × 100
                    // rounds to 100.
                    int color_pixel_pos = Math.round(newColor.getPosition() * width);
                    if (color_pixel_pos < width) {
                        newColors.add(newColor);
                    }
                }
            }
            colorfulSource.setValue(newColorful);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

    }

    public void setBaseColorful(StaticColorful baseColorful) {
        this.baseColorful = baseColorful;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public static class Factory extends ViewModelProvider.NewInstanceFactory {
        @Override
        public <T extends ViewModel> T create(Class<T> aClass) {
            return (T) new GradientViewModel();
        }
    }

}
