/*
 * Holds the mutable state shared by the steps that read a bit stream. The offset moves only
 * through skipBits and setOffset. The mode starts as numeric and changes only through the switch
 * methods.
 */
package qr.decode;

/** The read position in the bit stream and the current encodation mode. */
final class BitCursor {

  private enum Mode {
    NUMERIC,
    ALPHANUMERIC,
    BYTE
  }

  private int offset;
  private Mode mode = Mode.NUMERIC;

  int getOffset() {
    return offset;
  }

  void setOffset(int offset) {
    this.offset = offset;
  }

  /**
   * No bounds check is made here, so the offset can move past the end of the data.
   */
  void skipBits(int count) {
    offset += count;
  }

  boolean isAlphanumericMode() {
    return mode == Mode.ALPHANUMERIC;
  }

  boolean isByteMode() {
    return mode == Mode.BYTE;
  }

  void switchToNumericMode() {
    mode = Mode.NUMERIC;
  }

  void switchToAlphanumericMode() {
    mode = Mode.ALPHANUMERIC;
  }

  void switchToByteMode() {
    mode = Mode.BYTE;
  }
}
