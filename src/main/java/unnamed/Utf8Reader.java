package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * This class translates a stream of UTF-8 octets to a stream of unicode code points.
 *
 * For information about utf-8 parsing see the formal definition in rfc-3629.
 *
 */
public final class Utf8Reader extends Reader {
  private InputStream stream;
  public Utf8Reader(final InputStream is) {
    this.stream = is;
  }

  /**
   * Close the underlying input stream
   * @throws IOException if closing the stream fails
   */
  /*implements Reader*/
  public final void close() throws IOException {
    stream.close();
  }

  /**
   * This is unsupported. You can use read() incremental to do this
   * somewhat less efficiently.
   * @throws IOException always, because this is not supported
   */
  /*implements Reader*/
  public final int read(final char[] b, final int off, final int len) throws IOException {
    // Callers must read one code point at a time with read().
    throw new IOException("Unsupported method");
  }

  /**
   * This is unsupported. You can use read() incremental to do this
   * somewhat less efficiently.
   * @throws IOException always, because this is not supported
   */
  /*implements Reader*/
  public final int read(final char[] b) throws IOException {
    throw new IOException("Unsupported method");
  }

  /**
   * An end of stream (-1) masks to 0xFF. As a lead byte it raises the IOException in read(). As a
   * continuation byte it adds all-ones bits.
   */
  private int readUnsignedByte() throws IOException {
    return 0x000000FF & stream.read();
  }

  /**
   * Read the next byte from the stream. If the byte is 7-bit ascii, return
   * that character. If the byte is UTF-8, continue reading the stream until
   * a unicode code point is ready, and return that.
   * @return Integer representation of a unicode code point to be interpreted as a char
   * @throws IOException if there are any communications problems with the stream or if
   * the byte 0xFF is read.
   */
  /**
   * Returns the unicode code point present in the next bytes of utf-encoded data from the stream
   */
  /*implements Reader*/
  public final int read() throws IOException {
    int lead = readUnsignedByte();

    // 0xFF never appears in UTF-8 and is also what end of stream turns into.
    if (lead == 0x000000FF) {
      throw new IOException("Invalid byte received on text stream: " + lead);
    }

    int cp;

    if (lead <= 0x0000007F) {
      cp = lead;
      // 1st completely special case, which is ascii == utf-8.
    } else {
      // Lead bytes 0x80-0xC1 and 0xF5-0xFE match no branch, so they return 0 without reading
      // further. Continuation bytes are masked without checking their 10 prefix.
      int b0 = 0, b1 = 0, b2 = 0, b3 = 0;
    
      // Determine what kind of octet we're dealing with and read off 1, 2, or 3 more ones as necessary.
      // Other lead bytes yield 0.
      if (lead >= 0x000000C2 && lead <= 0x000000DF) { // 1st non-special case, 110xxxxx
        b2 = lead & 0x0000001F;
        b3 = readUnsignedByte() & 0x0000003F; // 10xxxxxx
      } else if (lead >= 0x000000E0 && lead <= 0x000000EF) { // 2nd non-special case, 1110xxxx
        b1 = lead & 0x0000000F;
        b2 = readUnsignedByte() & 0x0000003F;
        b3 = readUnsignedByte() & 0x0000003F;
      } else if (lead >= 0x000000F0 && lead <= 0x000000F4) { // 3rd non-special case, 11110xxx
        b0 = lead & 0x00000007;
        b1 = readUnsignedByte() & 0x0000003F;
        b2 = readUnsignedByte() & 0x0000003F;
        b3 = readUnsignedByte() & 0x0000003F;
      }
      // For example 0xC3 0xA9 gives b2=3, b3=0x29, so (3<<6)+41 = 233. Four-byte sequences return
      // values above 0xFFFF, which do not fit one char.
      cp = (b0 << 18) + (b1 << 12) + (b2 << 6) + b3;
    }
    return cp;
  } // read()
} // class Utf8Reader
