package app.resources;

/**
 * Wrapper for resource Ids.
 *
 */
public final class IconIds {
    /**
     * Fixed resource ids; they must match the generated resource table.
     */
    public static final int iconPrimary = 2131231414;
    public static final int iconSecondary = 2131231415;
}
