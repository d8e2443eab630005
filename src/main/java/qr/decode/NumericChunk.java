/*
 * An immutable pair of numeric values read as one unit, with helpers that tell where FNC1 cuts the
 * field.
 */
package qr.decode;

import com.google.zxing.FormatException;

/** Two digits decoded together; the value 10 stands for FNC1 (end of field) instead of a digit. */
final class NumericChunk {

  static final int FNC1 = 10;

  private final int bitsUsed;
  private final int first;
  private final int second;

  NumericChunk(int bitsUsed, int first, int second) throws FormatException {
    // Each value must be 0 to 10; anything else aborts decoding with a FormatException. For
    // example, (7, 10) is accepted and isSingleChar is then true, while (11, 3) throws.
    if (first < 0 || first > FNC1 || second < 0 || second > FNC1) {
      throw FormatException.getFormatInstance();
    }
    this.bitsUsed = bitsUsed;
    this.first = first;
    this.second = second;
  }

  /** The bit position after this chunk. */
  int getBitsUsed() {
    return bitsUsed;
  }

  int getFirst() {
    return first;
  }

  int getSecond() {
    return second;
  }

  /** The first digit is FNC1: the field ends before this chunk. */
  boolean isTerminal() {
    return first == FNC1;
  }

  /** The second digit is FNC1: only the first digit belongs to the field. */
  boolean isSingleChar() {
    return second == FNC1;
  }
}
