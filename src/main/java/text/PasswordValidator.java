/*
 * Checks passwords against length and character rules, and builds styled text that shows a value
 * inside a message.
 */
package text;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

public class PasswordValidator {

    /** Account passwords need at least this many characters. */
    private static final int DEFAULT_MIN_LENGTH = 6;
    /** The longest Wi-Fi passphrase; account passwords share the limit. */
    private static final int MAX_LENGTH = 63;

    public static boolean isValid(String password) {
        return isValid(password, DEFAULT_MIN_LENGTH);
    }

    /**
     * minLength to 63 printable ASCII characters (space included), as a Wi-Fi passphrase needs:
     * with 8, "12345678" passes and "1234567" or "pässword" fail.
     */
    public static boolean isValid(String password, int minLength) {
        // Null, too-short and too-long passwords are rejected before any character is looked at.
        if (password == null || password.length() < minLength || password.length() > MAX_LENGTH) {
            return false;
        }
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            // Only characters from space through tilde pass, so tabs, line breaks and any
            // non-ASCII character fail.
            if (c < 0x20 || c > 0x7E) {
                return false;
            }
        }
        return true;
    }

    /**
     * text with the first placeholder replaced by value, the value shown in color at textSizeDp.
     * Without the placeholder the text is returned as it is.
     */
    public static CharSequence highlight(String placeholder, String value, String text, int color, int textSizeDp) {
        // Only the first occurrence is replaced; any later ones stay as text.
        int start = text.indexOf(placeholder);
        if (start < 0) {
            return text;
        }
        // A null value becomes empty, and the spans then cover no characters. For example,
        // placeholder "%s" in "Send to %s now" with "Lamp" gives spans from 8 to 12.
        String shownValue = value == null ? "" : value;
        SpannableString result = new SpannableString(text.substring(0, start) + shownValue + text.substring(start + placeholder.length()));
        int end = start + shownValue.length();
        result.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The true argument makes the size count in dp rather than pixels.
        result.setSpan(new AbsoluteSizeSpan(textSizeDp, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return result;
    }
}
