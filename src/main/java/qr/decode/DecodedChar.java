/*
 * An immutable pair returned by a character read: the decoded char and the position where the next
 * read starts.
 */
package qr.decode;

/** One decoded character and the bit position after it; '$' marks the end of a field (FNC1). */
final class DecodedChar {

  static final char END_MARKER = '$';

  private final int nextPosition;
  private final char value;

  DecodedChar(int nextPosition, char value) {
    this.nextPosition = nextPosition;
    this.value = value;
  }

  int getNextPosition() {
    return nextPosition;
  }

  char getChar() {
    return value;
  }

  boolean isEndMarker() {
    return value == END_MARKER;
  }
}
