package app.kotlin;

import kotlin.KotlinVersion;

final class KotlinVersionHolder {
    public static final KotlinVersionHolder INSTANCE = new KotlinVersionHolder();

    private KotlinVersionHolder() {
    }

    /**
     * Returns a new KotlinVersion object on each call, always 1.8.22.
     */
    public static final KotlinVersion getCurrentVersion() {
        return new KotlinVersion(1, 8, 22);
    }

}
