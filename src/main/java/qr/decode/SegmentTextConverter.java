/*
 * Converts a digit string of concatenated GS1 fields into bracketed text, using four lookup tables
 * that the static block fills once. convert finds the AI by trying the tables from the shortest
 * prefix to the longest. field then cuts that AI's data, brackets the AI and calls convert again
 * on the rest. The two methods therefore recurse once per field until the input is used up. The
 * tables are not changed after the class loads.
 */
package qr.decode;

import com.google.zxing.NotFoundException;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns a run of GS1 element strings into "(AI)value" text, e.g. "0112345678901231" gives
 * "(01)12345678901231". Each application identifier (AI) has a fixed or a maximum data length.
 */
final class SegmentTextConverter {

  /** Data length of an AI; {@code variable} means the length is a maximum. */
  private static final class FieldLength {
    /**
     * True when length is a maximum, false when it is exact.
     */
    final boolean variable;
    final int length;

    FieldLength(boolean variable, int length) {
      this.variable = variable;
      this.length = length;
    }
  }

  /**
   * The key is the AI text itself, e.g. "01", and the value gives its data length.
   */
  private static final Map<String, FieldLength> TWO_DIGIT = new HashMap<>();
  private static final Map<String, FieldLength> THREE_DIGIT = new HashMap<>();
  /** Three-digit prefixes of four-digit AIs whose last digit is a decimal point position. */
  private static final Map<String, FieldLength> THREE_DIGIT_PLUS_DIGIT = new HashMap<>();
  private static final Map<String, FieldLength> FOUR_DIGIT = new HashMap<>();

  private static void fixed(Map<String, FieldLength> map, String ai, int length) {
    map.put(ai, new FieldLength(false, length));
  }

  private static void variable(Map<String, FieldLength> map, String ai, int length) {
    map.put(ai, new FieldLength(true, length));
  }

  static {
    fixed(TWO_DIGIT, "00", 18);
    fixed(TWO_DIGIT, "01", 14);
    fixed(TWO_DIGIT, "02", 14);
    variable(TWO_DIGIT, "10", 20);
    fixed(TWO_DIGIT, "11", 6);
    fixed(TWO_DIGIT, "12", 6);
    fixed(TWO_DIGIT, "13", 6);
    fixed(TWO_DIGIT, "15", 6);
    fixed(TWO_DIGIT, "17", 6);
    fixed(TWO_DIGIT, "20", 2);
    variable(TWO_DIGIT, "21", 20);
    variable(TWO_DIGIT, "22", 29);
    variable(TWO_DIGIT, "30", 8);
    variable(TWO_DIGIT, "37", 8);
    for (int i = 90; i <= 99; i++) {
      variable(TWO_DIGIT, String.valueOf(i), 30);
    }

    variable(THREE_DIGIT, "240", 30);
    variable(THREE_DIGIT, "241", 30);
    variable(THREE_DIGIT, "242", 6);
    variable(THREE_DIGIT, "250", 30);
    variable(THREE_DIGIT, "251", 30);
    variable(THREE_DIGIT, "253", 17);
    variable(THREE_DIGIT, "254", 20);
    variable(THREE_DIGIT, "400", 30);
    variable(THREE_DIGIT, "401", 30);
    fixed(THREE_DIGIT, "402", 17);
    variable(THREE_DIGIT, "403", 30);
    for (int i = 410; i <= 415; i++) {
      fixed(THREE_DIGIT, String.valueOf(i), 13);
    }
    variable(THREE_DIGIT, "420", 20);
    variable(THREE_DIGIT, "421", 15);
    fixed(THREE_DIGIT, "422", 3);
    variable(THREE_DIGIT, "423", 15);
    fixed(THREE_DIGIT, "424", 3);
    fixed(THREE_DIGIT, "425", 3);
    fixed(THREE_DIGIT, "426", 3);

    // Each inclusive range adds fixed 6-digit prefixes; for example, 310 through 316 all map to
    // length 6.
    int[][] measures = {{310, 316}, {320, 329}, {330, 337}, {340, 349}, {350, 357}, {360, 369}};
    for (int[] range : measures) {
      for (int i = range[0]; i <= range[1]; i++) {
        fixed(THREE_DIGIT_PLUS_DIGIT, String.valueOf(i), 6);
      }
    }
    variable(THREE_DIGIT_PLUS_DIGIT, "390", 15);
    variable(THREE_DIGIT_PLUS_DIGIT, "391", 18);
    variable(THREE_DIGIT_PLUS_DIGIT, "392", 15);
    variable(THREE_DIGIT_PLUS_DIGIT, "393", 18);
    variable(THREE_DIGIT_PLUS_DIGIT, "703", 30);

    fixed(FOUR_DIGIT, "7001", 13);
    variable(FOUR_DIGIT, "7002", 30);
    fixed(FOUR_DIGIT, "7003", 10);
    fixed(FOUR_DIGIT, "8001", 14);
    variable(FOUR_DIGIT, "8002", 20);
    variable(FOUR_DIGIT, "8003", 30);
    variable(FOUR_DIGIT, "8004", 30);
    fixed(FOUR_DIGIT, "8005", 6);
    fixed(FOUR_DIGIT, "8006", 18);
    variable(FOUR_DIGIT, "8007", 30);
    variable(FOUR_DIGIT, "8008", 12);
    fixed(FOUR_DIGIT, "8018", 18);
    variable(FOUR_DIGIT, "8020", 25);
    fixed(FOUR_DIGIT, "8100", 6);
    fixed(FOUR_DIGIT, "8101", 10);
    fixed(FOUR_DIGIT, "8102", 2);
    variable(FOUR_DIGIT, "8110", 70);
    variable(FOUR_DIGIT, "8200", 70);
  }

  private SegmentTextConverter() {
  }

  /**
   * Returns the bracketed form of {@code raw}, null for an empty string.
   *
   * @throws NotFoundException when an AI is unknown or its data is too short
   */
  static String convert(String raw) throws NotFoundException {
    // The empty rest after the last field ends the recursion, and field then appends nothing.
    if (raw.isEmpty()) {
      return null;
    }
    if (raw.length() < 2) {
      throw NotFoundException.getNotFoundInstance();
    }
    // Two-digit AIs are tried first, so a two-digit match wins over any longer AI that starts with
    // the same digits.
    FieldLength length = TWO_DIGIT.get(raw.substring(0, 2));
    if (length != null) {
      return field(2, length, raw);
    }
    if (raw.length() < 3) {
      throw NotFoundException.getNotFoundInstance();
    }
    String firstThree = raw.substring(0, 3);
    length = THREE_DIGIT.get(firstThree);
    if (length != null) {
      return field(3, length, raw);
    }
    if (raw.length() < 4) {
      throw NotFoundException.getNotFoundInstance();
    }
    // Looked up by the first three digits but cut as four, because the fourth digit belongs to the
    // AI. For example, "3103001234" finds "310" with a fixed length of 6 and gives "(3103)001234".
    length = THREE_DIGIT_PLUS_DIGIT.get(firstThree);
    if (length != null) {
      return field(4, length, raw);
    }
    // For example, "7001..." misses "70" and "700" in the earlier tables and is found here.
    length = FOUR_DIGIT.get(raw.substring(0, 4));
    if (length != null) {
      return field(4, length, raw);
    }
    throw NotFoundException.getNotFoundInstance();
  }

  private static String field(int aiSize, FieldLength length, String raw) throws NotFoundException {
    int end;
    // A variable field takes as many characters as remain, up to its maximum. "10ABC" gives
    // "(10)ABC". A longer remainder is cut at 20 characters, and whatever follows is read as the
    // next field.
    if (length.variable) {
      end = Math.min(raw.length(), aiSize + length.length);
    } else {
      // A fixed field must be complete. "0112345" throws because AI 01 needs 14 data digits and
      // only 5 follow.
      end = aiSize + length.length;
      if (raw.length() < end) {
        throw NotFoundException.getNotFoundInstance();
      }
    }
    String text = "(" + raw.substring(0, aiSize) + ")" + raw.substring(aiSize, end);
    // A malformed later field makes the whole conversion throw, not just the tail.
    String rest = convert(raw.substring(end));
    return rest == null ? text : text + rest;
  }
}
