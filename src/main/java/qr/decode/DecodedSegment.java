/*
 * The immutable result of decoding a run of characters. The two constructors differ only in
 * whether a leftover digit is carried.
 */
package qr.decode;

/** Text decoded up to a bit offset, with an optional digit left over for the next segment. */
final class DecodedSegment {

  private final int offset;
  private final String text;
  private final int extra;
  /**
   * Kept separate from extra because 0 is a valid leftover digit. getExtra returns 0 both for the
   * digit 0 and for no digit, so check hasExtra first.
   */
  private final boolean hasExtra;

  DecodedSegment(int offset, String text) {
    this.offset = offset;
    this.text = text;
    this.extra = 0;
    this.hasExtra = false;
  }

  DecodedSegment(int offset, String text, int extra) {
    this.offset = offset;
    this.text = text;
    this.extra = extra;
    this.hasExtra = true;
  }

  int getOffset() {
    return offset;
  }

  String getText() {
    return text;
  }

  boolean hasExtra() {
    return hasExtra;
  }

  int getExtra() {
    return extra;
  }
}
