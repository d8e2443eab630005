/*
 * Reads two byte-array slices as one stream: len1 bytes of buf1 from offset1, then len2 bytes of
 * buf2 from offset2, then -1 once both are used up.
 */
package mqtt;

import java.io.InputStream;

public class ConcatInputStream extends InputStream {

	  private byte[] buf1, buf2;
	  private int pos = 0, offset1, offset2, len1, len2;
	  public ConcatInputStream(byte[] buf1, int offset1, int len1, byte[] buf2, int offset2, int len2) {
	    this.buf1 = buf1;
	    this.buf2 = buf2;
	    this.offset1 =offset1;
	    this.offset2 =offset2;
	    this.len1 = len1;
	    this.len2 = len2;
	  }
	  
	  @Override
	  public int read() {
	    int b;
	    if (pos < len1) {
	      b = buf1[offset1 + pos];
	    } else if (pos < len1 + len2) {
	      b = buf2[offset2 + pos-len1];
	    } else {
	      return -1;
	    }
	    pos++;
	    // Turns the signed byte into the 0–255 range a stream returns, so a byte of -1 becomes
	    // 255.
	    if (b < 0) {
	      b += 256;
	    }
	    return b;
	  }
	}
