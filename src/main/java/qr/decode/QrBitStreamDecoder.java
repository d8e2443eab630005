/*
 * Decodes a packed bit stream into text by reading variable-width units in three modes: numeric
 * chunks holding two values, alphanumeric characters and byte characters. A shared BitCursor holds
 * the read offset and current mode. decodeSegments dispatches to that mode's segment decoder,
 * which appends to the shared result builder until an end marker, a mode switch or a stall. decode
 * calls decodeSegment from each segment's end offset, carries a leftover numeric value into the
 * next segment, and appends the text after SegmentTextConverter.convert until the offset stops
 * moving. The has* checks guard the decode* readers so every value read falls in a mapped range.
 */
package qr.decode;

import com.google.zxing.common.BitArray;

import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;

final class QrBitStreamDecoder {
  /**
   * The whole bit stream; its size bounds every look-ahead.
   */
  private final BitArray matrix;
  /**
   * Text of the current segment; cleared and seeded by decodeSegment, appended to by the segment
   * decoders.
   */
  private final StringBuilder result = new StringBuilder();
  /**
   * Holds the offset and the mode; decodeSegment resets only the offset, so the mode carries over
   * between segments.
   */
  private final BitCursor bitSource = new BitCursor();

  QrBitStreamDecoder(final BitArray matrix) {
    this.matrix = matrix;
  }

  private DecodedChar decodeAlphanumericChar(final int position) {
    // The 5-bit prefix is tried first; 5 to 14 are digits, e.g. 7 gives (7 + 48) - 5 = 50, the
    // character '2'.
    final int bits5 = readBitsAt(position, 5);
    if (bits5 == 15) {
      return new DecodedChar(position + 5, '$');
    }

    //check if 0-9 case is true
    if (bits5 >= 5 && bits5 < 15) {
      return new DecodedChar(position + 5, (char) ((bits5 + 48) - 5));   //convert to ascii
    }

    // Reached only with a 5-bit prefix outside 5 to 15, so the 6-bit value is below 10 or at least
    // 32; hasAlphanumericChar then admits only 32 to 62, and 32 to 57 plus 33 give 'A' to 'Z'.
    final int bits6 = readBitsAt(position, 6);
    if (bits6 >= 32 && bits6 < 58) {   //A-Z
      return new DecodedChar(position + 6, (char) (bits6 + 33));   //convert to ascii
    }

    final int c;
    //remaining punctuation characters
    switch (bits6) {
    case 58:
      c = '*';
      break;
    case 59:
      c = ',';
      break;
    case 60:
      c = '-';
      break;
    case 61:
      c = '.';
      break;
    case 62:
      c = '/';
      break;
    default:
      throw new IllegalStateException("Decoding invalid alphanumeric value: " + bits6);
    }
    return new DecodedChar(position + 6, (char) c);
  }

  private DecodedChar decodeByteChar(final int position) throws FormatException {
    final int bits5 = readBitsAt(position, 5);
    if (bits5 == 15) {
      return new DecodedChar(position + 5, '$');
    }

    if (bits5 >= 5 && bits5 < 15) {
      return new DecodedChar(position + 5, (char) ((bits5 + 48) - 5));
    }

    // Reached with a 5-bit prefix outside 5 to 15; 64 to 89 plus 1 give 'A' to 'Z', and 90 to 115
    // plus 7 give 'a' to 'z'.
    final int bits7 = readBitsAt(position, 7);
    //64-89
    if (bits7 >= 64 && bits7 < 90) {
      return new DecodedChar(position + 7, (char) (bits7 + 1));
    }

    //90-115
    if (bits7 >= 90 && bits7 < 116) {
      return new DecodedChar(position + 7, (char) (bits7 + 7));
    }

    // hasByteChar admits only 232 to 252 here; any other 8-bit value is a format error.
    final int bits8 = readBitsAt(position, 8);
    final int c;
    switch (bits8) {
    case 232:
      c = '!';
      break;
    case 233:
      c = '"';
      break;
    case 234:
      c = '%';
      break;
    case 235:
      c = '&';
      break;
    case 236:
      c = '\'';
      break;
    case 237:
      c = '(';
      break;
    case 238:
      c = ')';
      break;
    case 239:
      c = '*';
      break;
    case 240:
      c = '+';
      break;
    case 241:
      c = ',';
      break;
    case 242:
      c = '-';
      break;
    case 243:
      c = '.';
      break;
    case 244:
      c = '/';
      break;
    case 245:
      c = ':';
      break;
    case 246:
      c = ';';
      break;
    case 247:
      c = '<';
      break;
    case 248:
      c = '=';
      break;
    case 249:
      c = '>';
      break;
    case 250:
      c = '?';
      break;
    case 251:
      c = '_';
      break;
    case 252:
      c = ' ';
      break;
    default:
      throw FormatException.getFormatInstance();
    }

    return new DecodedChar(position + 8, (char) c);
  }

  private NumericChunk decodeNumericChunk(final int position) throws FormatException {
    // With fewer than 7 bits left, a 4-bit tail gives bits4 - 1 paired with 10, or 10 twice when
    // zero, and the offset moves to the end; tail 6 gives 5 and 10.
    if (position + 7 > matrix.getSize()) {
      final int bits4 = readBitsAt(position, 4);
      if (bits4 == 0) {
        return new NumericChunk(matrix.getSize(), 10, 10);
      }
      return new NumericChunk(matrix.getSize(), bits4 - 1, 10);
    }

    // Subtracting 8 and splitting by 11 yields two values: 45 gives 37 / 11 = 3 and 37 % 11 = 4.
    final int bits7 = readBitsAt(position, 7);
    return new NumericChunk(position + 7, (bits7 - 8) / 11, (bits7 - 8) % 11);
  }

  /**
   * First bit is most significant, so bits 1,0,1 read as 4 | 1 = 5; no range check, so callers
   * compare offsets with the size first.
   */
  static int readBits(final BitArray bits, final int bitOffset, final int numBits) {
    int result1 = 0;

    for (int i = 0; i < numBits; ++i) {
      if (bits.get(bitOffset + i)) {
        result1 |= 1 << numBits - i - 1;
      }
    }

    return result1;
  }

  private boolean isTerminator(final int position) {
    // True only for three clear bits with at least three remaining.
    if (position + 3 > matrix.getSize()) {
      return false;
    }

    for(int i = position; i < position + 3; ++i) {
      if (matrix.get(i)) {
        return false;
      }
    }

    return true;
  }

  private boolean canLatchAlphanumeric(final int position) {
    // Needs one bit left, then checks up to five: bit 2 set and the rest clear, as in 0,0,1,0,0;
    // bits past the end are skipped, so a two-bit tail 0,0 also passes.
    if (position + 1 > matrix.getSize()) {
      return false;
    }

    for(int i = 0; i < 5; ++i) {
      if (i + position >= matrix.getSize()) {
        break;
      }
      if (i == 2) {
        if (!matrix.get(position + 2)) {
          return false;
        }
      } else if (matrix.get(i + position)) {
        return false;
      }
    }

    return true;
  }

  private boolean canLatchNumeric(final int position) {
    if (position + 1 > matrix.getSize()) {
      return false;
    }

    // Up to four clear bits, cut short at the end, so a short all-zero tail also qualifies.
    for(int i = 0; i < 4; ++i) {
      if (i + position >= matrix.getSize()) {
        break;
      }
      if (matrix.get(i + position)) {
        return false;
      }
    }

    return true;
  }

  private boolean hasAlphanumericChar(final int position) {
    //must be minimum of 5 bits
    if (position + 5 > matrix.getSize()) {
      return false;
    }

    final int bits5;
    //read 5 bits at the position
    bits5 = readBitsAt(position, 5);
    //5-bit values 5-15
    if (bits5 >= 5 && bits5 < 16) {
      return true;
    }

    //need at least 6 bits
    if (position + 6 > matrix.getSize()) {
      return false;
    }

    //read the 6 bits.
    final int bits6 = readBitsAt(position, 6);
    //6-bit values 16-62
    return bits6 >= 16 && bits6 < 63;
  }

  private boolean hasByteChar(final int position) {
    if (position + 5 > matrix.getSize()) {
      return false;
    }

    final int bits5 = readBitsAt(position, 5);
    if (bits5 >= 5 && bits5 < 16) {
      return true;
    }

    if (position + 7 > matrix.getSize()) {
      return false;
    }

    final int bits7 = readBitsAt(position, 7);
    if (bits7 >= 64 && bits7 < 116) {
      return true;
    }

    if (position + 8 > matrix.getSize()) {
      return false;
    }

    final int bits8 = readBitsAt(position, 8);
    return bits8 >= 232 && bits8 < 253;
  }

  private boolean hasNumericChar(final int position) {
    if (position + 7 > matrix.getSize()) {
      // Near the end only the 4-bit tail form fits, which needs four bits.
      return position + 4 <= matrix.getSize();
    }

    // With 7 or more bits left, a chunk exists unless the first four bits are clear, the pattern
    // canLatchNumeric checks; a nonzero prefix keeps the 7-bit value at least 8.
    for(int i = position; i < position + 3; ++i) {
      if (matrix.get(i)) {
        return true;
      }
    }

    return matrix.get(position + 3);
  }

  private SegmentResult decodeAlphanumericSegment() {
    while (true) {
      // Consumes characters until none fits; an end marker closes the segment as done.
      if (this.hasAlphanumericChar(this.bitSource.getOffset())) {
        final DecodedChar decoded = decodeAlphanumericChar(this.bitSource.getOffset());
        this.bitSource.setOffset(decoded.getNextPosition());
        if (decoded.isEndMarker()) {
          final DecodedSegment segment = new DecodedSegment(bitSource.getOffset(), result.toString());
          return new SegmentResult(segment, true);
        }

        result.append(decoded.getChar());
        continue;
      }

      // With no character left, three clear bits switch to numeric mode and 0,0,1,0,0 switches to
      // byte mode, jumping to the end when five or fewer bits remain; otherwise the cursor stays
      // and decodeSegments stops on its next pass.
      if (this.isTerminator(this.bitSource.getOffset())) {
        bitSource.skipBits(3);
        bitSource.switchToNumericMode();
      } else if (this.canLatchAlphanumeric(this.bitSource.getOffset())) {
        if (this.bitSource.getOffset() + 5 < this.matrix.getSize()) {
          this.bitSource.skipBits(5);
        } else {
          this.bitSource.setOffset(this.matrix.getSize());
        }

        bitSource.switchToByteMode();
      }

      return new SegmentResult(false);
    }
  }

  private DecodedSegment decodeSegments() throws FormatException {
    boolean done;
    do {
      // Offset before this pass; consuming characters or switching mode moves it, so the loop goes
      // on in the cursor's current mode.
      final int position = this.bitSource.getOffset();

      final SegmentResult segmentResult;
      if (bitSource.isAlphanumericMode()) {
        segmentResult = decodeAlphanumericSegment();
      } else if (bitSource.isByteMode()) {
        segmentResult = decodeByteSegment();
      } else {
        segmentResult = decodeNumericSegment();
      }

      final boolean end = segmentResult.isDone();
      // stop once a segment has ended or no more bits were consumed
      done = position == bitSource.getOffset() || end;
      if (done) {
        return segmentResult.getSegment();
      }
    } while (true);
  }

  private SegmentResult decodeByteSegment() throws FormatException {
    while (true) {
      if (this.hasByteChar(this.bitSource.getOffset())) {
        final DecodedChar decoded = decodeByteChar(this.bitSource.getOffset());
        bitSource.setOffset(decoded.getNextPosition());
        if (decoded.isEndMarker()) {
          final DecodedSegment segment = new DecodedSegment(
              bitSource.getOffset(),
              result.toString());
          return new SegmentResult(segment, true);
        }

        result.append(decoded.getChar());
        continue;
      }

      // Same switches as the alphanumeric decoder, except 0,0,1,0,0 returns to alphanumeric mode.
      if (isTerminator(bitSource.getOffset())) {
        bitSource.skipBits(3);
        bitSource.switchToNumericMode();
      } else if (canLatchAlphanumeric(bitSource.getOffset())) {
        if (bitSource.getOffset() + 5 < matrix.getSize()) {
          bitSource.skipBits(5);
        } else {
          bitSource.setOffset(matrix.getSize());
        }

        bitSource.switchToAlphanumericMode();
      }

      return new SegmentResult(false);
    }
  }

  private SegmentResult decodeNumericSegment() throws FormatException {
    while (true) {
      if (hasNumericChar(bitSource.getOffset())) {
        final NumericChunk numericChunk = decodeNumericChunk(bitSource.getOffset());

        // getBitsUsed holds the next offset: position + 7, or the stream size for a tail.
        bitSource.setOffset(numericChunk.getBitsUsed());
        // A terminal chunk ends the segment; unless single-char, its second value becomes the
        // segment's extra, prepended to the next segment by decode.
        if (numericChunk.isTerminal()) {
          final DecodedSegment segment;
          if (numericChunk.isSingleChar()) {
            segment = new DecodedSegment(bitSource.getOffset(), result.toString());
          } else {
            segment = new DecodedSegment(bitSource.getOffset(), result.toString(), numericChunk.getSecond());
          }

          return new SegmentResult(segment, true);
        }

        // Appends the value as decimal text; a single-char chunk ends the segment after its first
        // value, otherwise both are appended and decoding continues.
        result.append(numericChunk.getFirst());
        if (numericChunk.isSingleChar()) {
          final DecodedSegment segment = new DecodedSegment(bitSource.getOffset(), result.toString());
          return new SegmentResult(segment, true);
        }

        result.append(numericChunk.getSecond());
        continue;
      }

      // Four clear bits are skipped and switch to alphanumeric mode; without them the cursor stays
      // and decodeSegments stops.
      if (canLatchNumeric(bitSource.getOffset())) {
        bitSource.switchToAlphanumericMode();
        bitSource.skipBits(4);
      }

      break;
    }

    return new SegmentResult(false);
  }

  /**
   * Appends converted text of each segment to builder and returns its full contents; the loop ends
   * on a pass that leaves the offset unchanged, whose text is still appended.
   */
  String decode(final StringBuilder builder, int offset) throws FormatException, NotFoundException {
    String extra = null;

    DecodedSegment segment;
    int previousOffset;
    do {
      previousOffset = offset;
      segment = decodeSegment(offset, extra);

      final String bitStream = SegmentTextConverter.convert(segment.getText());
      // A null conversion adds nothing, but the offset still advances.
      if (bitStream != null) {
        builder.append(bitStream);
      }

      if (segment.hasExtra()) {
        extra = String.valueOf(segment.getExtra());
      } else {
        extra = null;
      }
      offset = segment.getOffset();
    } while(previousOffset != offset);

    return builder.toString();
  }

  DecodedSegment decodeSegment(final int offset, final String prevextra) throws FormatException {
    // Drops the previous segment's text; a carried extra value becomes the new segment's first
    // text.
    result.setLength(0);
    if (prevextra != null) {
      result.append(prevextra);
    }

    bitSource.setOffset(offset);

    final DecodedSegment decodedSegment = decodeSegments();
    // Rebuilds the segment from the cursor's final offset and the builder, taking only the extra
    // from decodeSegments, and tolerates a null result there.
    if (decodedSegment != null && decodedSegment.hasExtra()) {
      return new DecodedSegment(bitSource.getOffset(), result.toString(), decodedSegment.getExtra());
    }

    return new DecodedSegment(bitSource.getOffset(), result.toString());
  }

  int readBitsAt(final int offset, final int length) {
    return readBits(matrix, offset, length);
  }
}
