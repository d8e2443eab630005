/*
 * Immutable value holder for one place result; latitude and longitude are 0 when the reply lacked
 * them, and any string field can be null.
 */
package geo;

/**
 * One place found by a GeoNames look-up: its name in the asked language, its main (English)
 * name when that differs, and its first-level administrative division.
 */
public class TextItem {
    private final String name;
    private final String englishText;
    private final String adminName1;
    private final double latitude;
    private final double longitude;

    public TextItem(String name, String englishText, String adminName1, double latitude, double longitude) {
        this.name = name;
        this.englishText = englishText;
        this.adminName1 = adminName1;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    /** The place's main name when it differs from getName, else null. */
    public String getEnglishText() {
        return englishText;
    }

    public String getAdminName1() {
        return adminName1;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Returns the localized name, so a list that renders items through toString shows that name,
     * or null when the reply had none.
     */
    @Override
    public String toString() {
        return name;
    }
}
