/*
 * Guesses a Java charset name for raw decoded bytes, unless the caller's hints name one. Candidate
 * encodings are ruled out byte by byte, and counts of multi-byte, katakana and high Latin
 * characters are gathered along the way. A fixed order of rules then picks UTF8, SJIS or
 * ISO8859_1, falling back to the platform default charset.
 */
package app.decode.bitmap;

import com.google.zxing.DecodeHintType;

import java.nio.charset.Charset;
import java.util.Map;

public final class CharsetDetector  {

  /**
   * Read once when the class loads; it is the last-resort answer and also biases the SJIS choice.
   */
  private static final String defaultCharset = Charset.defaultCharset().name();

  private static final boolean sjisOrEucJpDefault = "SJIS".equalsIgnoreCase(defaultCharset) || "EUC_JP".equalsIgnoreCase(defaultCharset);

	// Guesses the encoding of the bytes by tracking whether they can still be UTF-8,
	// Shift_JIS or ISO-8859-1; a CHARACTER_SET hint takes precedence.
	public static String detectCharset(byte[] contents, Map<DecodeHintType, ?> hints) {
		if (hints != null && hints.containsKey(DecodeHintType.CHARACTER_SET)) {
			return hints.get(DecodeHintType.CHARACTER_SET).toString();
		} else {
		  int length = contents.length;

		  boolean canBeISO88591 = true;
		  boolean canBeShiftJIS = true;
		  boolean canBeUTF8 = true;
		  int utf8BytesLeft = 0;
		  int utf8TwoByteChars = 0;
		  int utf8ThreeByteChars = 0;
		  int utf8FourByteChars = 0;
		  int sjisBytesLeft = 0;
		  int sjisKatakanaChars = 0;
		  int sjisKatakanaRun = 0;
		  int sjisMaxKatakanaRun = 0;
		  int sjisDoubleByteRun = 0;
		  int sjisMaxDoubleByteRun = 0;
		  int isoHighOtherChars = 0;

		  // A BOM only counts when more than three bytes are present, so a buffer holding just the
		  // three BOM bytes does not set this.
		  boolean bomUTF8 = contents.length > 3 && contents[0] == (byte) 0xEF && contents[1] == (byte) 0xBB && contents[2] == (byte) 0xBF;

		  // The loop ends early once all three candidates are ruled out, since later bytes cannot
		  // change the result.
		  for (int i = 0; i < length && (canBeISO88591 || canBeShiftJIS || canBeUTF8); i++) {

			int value = contents[i] & 0xFF;

			// UTF-8 stuff
			if (canBeUTF8) {
				if (utf8BytesLeft > 0) {
					// continuation byte
					if ((value & 0x80) != 0) {
						utf8BytesLeft--;
					} else {
						canBeUTF8 = false;
					}
				} else if ((value & 0x80) != 0) {
					// start of a multi-byte sequence
					if ((value & 0x40) != 0) {
						utf8BytesLeft++;
						if ((value & 0x20) == 0) {
							utf8TwoByteChars++;
						} else {
							utf8BytesLeft++;
							if ((value & 0x10) == 0) {
								utf8ThreeByteChars++;
							} else {
								utf8BytesLeft++;
								if ((value & 0x08) == 0) {
									utf8FourByteChars++;
								} else {
									canBeUTF8 = false;
								}
							}
						}
					} else {
						canBeUTF8 = false;
					}
				}
			}

			// ISO-8859-1 stuff
			if (canBeISO88591) {
				// Bytes 0x80 to 0x9F are control codes in ISO-8859-1. The symbols 0xA0 to 0xBF,
				// plus 0xD7 and 0xF7, are counted as "other" high characters.
				if (value > 0x7F && value < 0xA0) {
					canBeISO88591 = false;
				} else if (value > 0x9F) {
					if (value < 0xC0 || value == 0xD7 || value == 0xF7) {
						isoHighOtherChars++;
					}
				}
			}

			// Shift_JIS stuff
			if (canBeShiftJIS) {
			  if (sjisBytesLeft > 0) {
				// A trail byte must lie in 0x40 to 0xFC and must not be 0x7F.
				if (value < 0x40 || value == 0x7F || value > 0xFC) {
				  canBeShiftJIS = false;
				} else {
				  sjisBytesLeft--;
				}
			  } else if (value == 0x80 || value == 0xA0 || value > 0xEF) {
				canBeShiftJIS = false;
			  } else if (value > 0xA0 && value < 0xE0) {
				// half-width katakana
				sjisKatakanaChars++;
				sjisDoubleByteRun = 0;
				sjisKatakanaRun++;
				if (sjisKatakanaRun > sjisMaxKatakanaRun) {
				  sjisMaxKatakanaRun = sjisKatakanaRun;
				}
			  } else if (value > 0x7F) {
				// lead byte of a double-byte character
				sjisBytesLeft++;
				sjisKatakanaRun = 0;
				sjisDoubleByteRun++;
				if (sjisDoubleByteRun > sjisMaxDoubleByteRun) {
				  sjisMaxDoubleByteRun = sjisDoubleByteRun;
				}
			  } else {
				sjisKatakanaRun = 0;
				sjisDoubleByteRun = 0;
			  }
			}
		  }

		  // Drop UTF-8 or Shift_JIS if a sequence is left unfinished
		  if (canBeUTF8 && utf8BytesLeft > 0) {
			canBeUTF8 = false;
		  }
		  if (canBeShiftJIS && sjisBytesLeft > 0) {
			canBeShiftJIS = false;
		  }

		  // Any multi-byte sequence, or a BOM, is taken as strong evidence for UTF-8. Pure ASCII
		  // falls through to the later rules.
		  if (canBeUTF8 && (bomUTF8 || utf8TwoByteChars + utf8ThreeByteChars + utf8FourByteChars > 0)) {
				return "UTF8";
		  } else if (canBeShiftJIS && (sjisOrEucJpDefault || sjisMaxKatakanaRun >= 3 || sjisMaxDoubleByteRun >= 3)) {
			return "SJIS";
		  } else if (canBeISO88591 && canBeShiftJIS) {
			// For example, 20 bytes containing 2 "other" high characters gives 2 * 10 >= 20, so
			// SJIS wins over ISO8859_1.
			return (sjisMaxKatakanaRun == 2 && sjisKatakanaChars == 2 || isoHighOtherChars * 10 >= length) ? "SJIS" : "ISO8859_1";
		  } else if (canBeISO88591) {
			return "ISO8859_1";
		  } else if (canBeShiftJIS) {
			return "SJIS";
		  } else if (canBeUTF8) {
			return "UTF8";
		  }

		  return defaultCharset;
		}
	}
}
