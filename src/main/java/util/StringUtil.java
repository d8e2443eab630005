/*
 * Compares a reported value with expected text, ignoring case and surrounding whitespace and
 * allowing nulls.
 */
package util;

/**
 * String comparison for values a device module reports back.
 */
public final class StringUtil {
    private StringUtil() {
    }

    /**
     * True when both are null, or both hold the same text apart from case and surrounding
     * whitespace.
     */
    public static boolean matches(String actual, String expected) {
        if (actual == null || expected == null) {
            // With exactly one side null this is false, so null never matches "".
            return actual == expected;
        }
        return actual.trim().equalsIgnoreCase(expected.trim());
    }
}
