package app.media;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses a string in the form of:
 *
 * [+-][0-9.]+[+-][0-9.]+
 *
 * and returns a float pair representing the encoded
 * numbers.
 *
 * This works for values like:
 *
 * -90.010-190.30
 *
 */
public class OffsetPairParser {

    private final Pattern pattern =
                  Pattern.compile("([+\\-][0-9.]+)([+\\-][0-9.]+)");

    public float[] parseFloatPair(String input) {
        if (input == null) {
            return null;
        }
        Matcher matcher = pattern.matcher(input);
        // find() accepts a match anywhere in the input, not only the whole string. groupCount is
        // always 2 for this pattern.
        if (!matcher.find()
                                   || matcher.groupCount() != 2) {
            return null;
        }

        String number1 = matcher.group(1);
        String number2 = matcher.group(2);

        // [0-9.]+ also admits strings such as "1.2.3"; parseFloat rejects these, which yields
        // null.
        try {
            float x = Float.parseFloat(number1);
            float y = Float.parseFloat(number2);
            return new float[] { x, y };
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
