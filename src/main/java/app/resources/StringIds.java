package app.resources;

/**
 * Wrapper for resource Ids.
 *
 */
public final class StringIds {

    /**
     * Fixed string resource id; it must match the generated resource table.
     */
    public static final int stringAppName = 2131558413;
}
