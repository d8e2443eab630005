/*
 * Holds one banner effect's fixed picture resources and flags, plus two mutable colours that
 * BannerAdapter reads when it tints the layers. A colour of 0 is the unset value, and the adapter
 * then uses its own point or gradient-end colour instead.
 */
package banner;

/**
 * One effect picture of the music-mode banners. {@code index} is the effect's 1-based id;
 * {@code enabled} says whether the effect takes the colour chosen on the bar under the banner.
 * Effects of the first banner draw two layers, tinted with the primary and secondary colours.
 */
public class BannerItem {
    public final int index;
    public final int image1;
    public final int image2;
    /** Fourth flag of the first banner's effects; no screen reads it. */
    public final boolean flag;
    public final boolean enabled;
    public final int type;
    private int primaryColor;
    private int secondaryColor;

    public BannerItem(int index, int image1, int image2, boolean flag, boolean enabled, int type) {
        this.index = index;
        this.image1 = image1;
        this.image2 = image2;
        this.flag = flag;
        this.enabled = enabled;
        this.type = type;
    }

    /**
     * Single-picture form: image2 is 0, so BannerAdapter leaves the second layer empty; flag is
     * false and type is 0.
     */
    public BannerItem(int index, int image, boolean enabled) {
        this(index, image, 0, false, enabled, 0);
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public void setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
    }

    public int getSecondaryColor() {
        return secondaryColor;
    }

    public void setSecondaryColor(int secondaryColor) {
        this.secondaryColor = secondaryColor;
    }
}
