package app.kotlin;

final class KotlinVersionHolder {
    public static final KotlinVersionHolder INSTANCE = new KotlinVersionHolder();

    private KotlinVersionHolder() {
    }

    /**
     * Returns a new Version object on each call, always 1.8.22.
     */
    public static final Version getCurrentVersion() {
        return new Version(1, 8, 22);
    }

}
