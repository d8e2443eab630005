/*
 * Sets the static instance fields of DatabaseManager and AppPrefs to null through reflection.
 */
package app.db;

import java.lang.reflect.Field;

/** Drops the app's process-wide singletons so each Robolectric test opens its own application's files. */
public final class FreshDb {
    private FreshDb() {}

    public static void reset() throws Exception {
        clear(DatabaseManager.class, "instance");
        clear(app.util.AppPrefs.class, "instance");
    }

    /**
     * The field must be static, since set is called with a null target. A missing field throws
     * NoSuchFieldException, which fails the calling test's setup.
     */
    private static void clear(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }
}
