// Stand-in for the Flutter camera plugin's io.flutter.plugins.camera.features.flash.FlashMode: the plugin is not built here.
package io.flutter.plugins.camera.features.flash;

/** The camera flash modes, named as the Dart side names them. */
public enum FlashMode {
    off("off"),
    auto("auto"),
    always("always"),
    torch("torch");

    private final String strValue;

    FlashMode(String strValue) {
        this.strValue = strValue;
    }

    /** The mode named modeStr, or null. */
    public static FlashMode getValueForString(String modeStr) {
        for (FlashMode value : values()) {
            if (value.strValue.equals(modeStr)) {
                return value;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return strValue;
    }
}
