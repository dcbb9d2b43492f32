package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.Vector;

/**
 * Static helpers for hashing, hex and URL encoding, string splitting, file name cleanup, URL
 * extraction and UTF-8 conversion.
 */
public final class TextUtils {

  /** Characters reachable through each phone keypad key, indexed by key. */
  public static char[][] keypadChars = {
    { ' ', '0' },
    { '1' },
    { 'a', 'b', 'c', '\u00e0', '2' },
    { 'd', 'e', 'f', '\u00e8', '\u00e9', '3' },
    { 'g', 'h', 'i', '\u00ec', '4' },
    { 'j', 'k', 'l', '5' },
    { 'm', 'n', 'o', '\u00f2', '6' },
    { 'p', 'q', 'r', 's', '7' },
    { 't', 'u', 'v', '\u00f9', '8' },
    { 'w', 'x', 'y', 'z', '9' }
  };

  /** Shared timer. */
  public static Timer timer = new Timer();

  /**
   * Generates a hash of the input string and encodes it in HEX
   *
   * @param str
   *            String to hash
   * @param algorithm
   *            One of "sha1" or "md5" algorithms
   * @return String A HEX encoded hash value
   */
  public static String digestHex(String str, String algorithm) {
    // The hex output is lowercase with two digits per byte, so an SHA-1 result gives 40 characters
    // and an MD5 result gives 32.
    return toHex(digestText(str, algorithm));
  }

  /**
   * Generates a hash of the input string.
   *
   * @param str
   *            String to hash
   * @param algorithm
   *            One of "sha1" or "md5" algorithms
   * @return byte[] A hash value.
   */
  public static byte[] digestText(String str, String algorithm) {
    return digest(encodeUtf8(str), algorithm);
  }

  /**
   * Generates a hash of the input byte array.
   *
   * @param b
   *            Array to hash
   * @param algorithm
   *            One of "sha1" or "md5" algorithms
   * @return byte[] A hash value, or null for an unknown algorithm.
   */
  private static byte[] digest(byte[] b, String algorithm) {
    byte[] retval = null;

    GeneralDigest hasher = null;
    // Names are matched exactly and case-sensitively, so "SHA1" or "MD5" return null.
    if (algorithm.equals("sha1")) {
      hasher = new Sha1Digest();
    } else if (algorithm.equals("md5")) {
      hasher = new MD5Digest();
    }

    if (hasher == null) {
      return null;
    }

    hasher.updateBytes(b, 0, b.length);

    byte[] bytes = null;

    try {
      bytes = new byte[GeneralDigest.getByteLength()];
    } catch (Error e) {
      // Fall back to a 64-byte buffer
      bytes = new byte[64];
    }

    // doFinal reports how many bytes it actually wrote, so only that prefix of the larger buffer
    // is copied out.
    int hashLength = hasher.doFinal(bytes, 0);
    retval = new byte[hashLength];
    System.arraycopy(bytes, 0, retval, 0, hashLength);

    return retval;
  }

  /**
   * Writes a HEX representation of a byte to the given stream
   *
   * @param out
   * @param value
   */
  private static void writeHexByte(PrintStream out, byte value) {
    // High nibble first
    out.write((char) ((value >> 4 & 0x0F) > 9 ? 'a' + (value >> 4 & 0x0F) - 10
        : '0' + (value >> 4 & 0x0F)));
    // Masking after the shift drops sign extension, so byte -1 (0xFF) gives "ff", not a negative
    // nibble.
    out.write((char) ((value & 0x0F) > 9 ? 'a' + (value & 0x0F) - 10
        : '0' + (value & 0x0F)));
  }

  /**
   * Returns a HEX encoding of the given byte array
   *
   * @param in
   *            byte array to encode
   * @return String A HEX encoded byte array
   */
  private static String toHex(byte[] in) {
    final ByteArrayOutputStream bao = new ByteArrayOutputStream();
    final PrintStream out = new PrintStream(bao);

    for (int i = 0; i < in.length; ++i) {
      writeHexByte(out, in[i]);
    }

    return bao.toString();
  }

  /**
   * URL-encodes a string.
   *
   * @param inputString
   *            A string.
   * @return Encoded version of the input string.
   */
  public static String urlEncode(String inputString) {
    StringBuffer outputBuffer = new StringBuffer();
    byte[] data;

    try {
      // If UTF-8 is unavailable, the platform default encoding is used instead.
      data = inputString.getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
      data = inputString.getBytes();
    }

    int i;
    for (i = 0; i < data.length; i++) {
      byte ch = data[i];

      if ((ch >= '0' && ch <= '9') || (ch >= 'A' && ch <= 'Z')
          || (ch >= 'a' && ch <= 'z') || ch == '.' || ch == '-' || ch == '*'
          || ch == '_') {
        // this char is not being escaped
        outputBuffer.append((char) ch);
      } else {
        // Append a % and the byte in HEX. Java promotes a byte to a signed int
        // so we need to undo that when printing the byte.
        outputBuffer.append("%");
        // Pads to two hex digits, so byte 0x0A becomes "%0a" and a space becomes "%20".
        if ((ch & 0xFF) < 0x10) {
          outputBuffer.append('0');
        }
        // The mask maps negative bytes to 0..255, so -61 becomes 0xC3 and is written as "c3".
        outputBuffer.append(Integer.toHexString(ch & 0xFF));
      }
    }
    return outputBuffer.toString();
  }

  /**
   * Split a string by the given character.
   */
  public static Vector split(String str, char splitter) {
    Vector v = new Vector();
    StringBuffer buf = new StringBuffer();

    for (int i = 0; i < str.length(); i++) {
      char c = str.charAt(i);
      if (c == splitter) {
        v.addElement(buf.toString());
        buf.setLength(0);
      } else {
        buf.append(c);
      }
    }

    // The trailing piece is always added, so n separators give n+1 elements: "a.b." gives "a",
    // "b", "", and "" gives one empty string.
    v.addElement(buf.toString());
    return v;
  }

  /**
   * Determines if a URL looks like a hostname.
   *
   * @param url
   * @return
   */
  public static boolean isHostLike(String url) {
    Vector v = TextUtils.split(url, '.');
    // Only the first two pieces must be non-empty, so "example.com" is true while "localhost",
    // ".com" and "a." are false.
    if (v.size() >= 2
        && (((String) v.elementAt(0)).length() > 0 && ((String) v
            .elementAt(1)).length() > 0)) {
      return true;
    }
    return false;
  }

  /**
   * Converts a file name to a valid form. This function converts spaces and
   * other filesystem-objectionable characters to underscores. All characters
   * converted to lowercase.
   *
   * @param fname
   *            String to convert.
   * @param maxLength
   *            Max length for the file name. Set to -1 for unlimited.
   *
   * @return
   */
  public static String sanitizeFileName(String fname, int maxLength) {
    // Lowercasing happens before replacement and truncation, and each replacement is one-for-one,
    // so the length is unchanged until the cut.
    fname = fname.toLowerCase();
    char[] in = fname.toCharArray();

    // Just check for some broken characters. This isn't exhaustive
    char[] illegal = { ' ', '\"', '&', '\'', '/', ':', '<', '>', '@' };
    for (int i = 0; i < in.length; i++) {
      for (int j = 0; j < illegal.length; j++) {
        if (in[i] == illegal[j]) {
          in[i] = '_';
          break;
        }
      }
    }

    fname = new String(in);

    // A negative maxLength means no limit, and 0 yields an empty name.
    if (maxLength >= 0 && fname.length() > maxLength) {
      fname = fname.substring(0, maxLength);
    }

    return fname;
  }

  /**
   * Attempts to roughly determine how many hosts or URLs are in the given
   * string and returns Vector of those substrings.
   *
   * @param str
   * @return Vector
   */
  public static Vector extractUrls(String str) {
    Vector urls = new Vector();

    int start = 0;
    while (start < str.length()) {
      int i = str.indexOf("http://", start);
      int w = str.indexOf("www.", start);
      // The earlier of the two prefixes is taken, so "www.a.com http://b.com" gives both in order.
      if (i >= 0 && (w < 0 || i <= w)) {
        // The URL runs from the prefix to the next space or the end of the string, and the next
        // search resumes at that space.
        int j = str.indexOf(' ', i + 7);
        if (j < 0) {
          j = str.length();
        }
        urls.addElement(str.substring(i, j));
        start = j;
      } else if ((i = w) >= 0) {
        int j = str.indexOf(' ', i + 4);
        if (j < 0) {
          j = str.length();
        }
        urls.addElement("http://" + str.substring(i, j));
        start = j;
      } else {
        break;
      }
    }
    return urls;
  }

  /**
   * Decodes the first len bytes of a UTF-8 byte[] into a String.
   *
   * @param utf8
   * @param len
   * @return
   */
  private static String decodeUtf8(byte[] utf8, int len) {
    // The first pass sizes the char array by subtracting each lead byte's continuation bytes from
    // the byte count. For example, a 3-byte lead subtracts 2.
    int numChars = len;
    for (int i = 0; i < len; i++) {
      if ((utf8[i] & 0x80) != 0) {
        if ((utf8[i] & 0xE0) == 0xC0) {
          // 2 bytes total
          numChars -= 1;
        } else if ((utf8[i] & 0xF0) == 0xE0) {
          // 3 bytes total
          numChars -= 2;
        } else if ((utf8[i] & 0xF8) == 0xF0) {
          // 4 bytes total, which give a surrogate pair
          numChars -= 2;
        }
      }
    }

    char[] chars = new char[numChars];
    int charIdx = 0;

    for (int i = 0; i < len; i++) {
      char c = 0;

      if ((utf8[i] & 0x80) == 0) {
        c = (char) utf8[i];
      } else {
        if ((utf8[i] & 0xE0) == 0xC0) {
          // 2 bytes total
          c |= ((utf8[i] & 0x1F) << 6);
          // The ++i consumes continuation bytes here, so the loop's own i++ lands on the next lead
          // byte. Every sequence must be complete within len or the index runs past the data.
          c |= ((utf8[++i] & 0x3F) << 0);
        } else if ((utf8[i] & 0xF0) == 0xE0) {
          // 3 bytes total
          c |= ((utf8[i] & 0x0F) << 12);
          c |= ((utf8[++i] & 0x3F) << 6);
          c |= ((utf8[++i] & 0x3F) << 0);
        } else if ((utf8[i] & 0xF8) == 0xF0) {
          // 4 bytes total: the code point above 0xFFFF becomes a high and a low surrogate
          int cp = ((utf8[i] & 0x07) << 18);
          cp |= ((utf8[++i] & 0x3F) << 12);
          cp |= ((utf8[++i] & 0x3F) << 6);
          cp |= ((utf8[++i] & 0x3F) << 0);
          chars[charIdx++] = (char) (0xD800 + ((cp - 0x10000) >> 10));
          c = (char) (0xDC00 + (cp & 0x3FF));
        }
      }

      chars[charIdx++] = c;
    }

    return new String(chars);
  }

  public final static String decodeUtf8(byte[] utf8) {
    return decodeUtf8(utf8, utf8.length);
  }

  /**
   * Encodes a String into a UTF-8 byte array
   *
   * @param s
   * @return
   */
  public final static byte[] encodeUtf8(String s) {
    char[] chars = s.toCharArray();

    // First figure out how many bytes are needed
    // For each char calculate how many bytes are needed
    int utf8Len = chars.length;
    // This counting pass must use the same ranges as the writing pass below, because the array is
    // sized exactly from it.
    for (int i = 0; i < chars.length; i++) {
      char c = chars[i];

      if (c >= 0x0000 && c <= 0x007F) {
        // 1 byte sequence
      } else if (c >= 0x0080 && c <= 0x07FF) {
        // 2 byte sequence
        utf8Len++;
      } else if ((c >= 0x0800 && c <= 0xD7FF) || (c >= 0xE000 && c <= 0xFFFD)) {
        // 3 byte sequence
        utf8Len += 2;
      } else if (c >= 0xD800 && c <= 0xDBFF && i + 1 < chars.length
          && chars[i + 1] >= 0xDC00 && chars[i + 1] <= 0xDFFF) {
        // 4 byte sequence for a surrogate pair, which is two chars
        utf8Len += 2;
        i++;
      } else {
        utf8Len--; // illegal character
      }
    }

    byte[] utf8 = new byte[utf8Len];
    int utf8Idx = 0;

    for (int i = 0; i < chars.length; i++) {
      char c = chars[i];

      if (c >= 0x0000 && c <= 0x007F) {
        // 1 byte sequence
        utf8[utf8Idx++] = (byte) (c & 0x7F);
      } else if (c >= 0x0080 && c <= 0x07FF) {
        // 2 byte sequence
        utf8[utf8Idx++] = (byte) (0xC0 | (c & 0x07C0) >> 6);
        // For example, 0xE9 encodes as 0xC3 0xA9.
        utf8[utf8Idx++] = (byte) (0x80 | (c & 0x003F));
      } else if ((c >= 0x0800 && c <= 0xD7FF) || (c >= 0xE000 && c <= 0xFFFD)) {
        // 3 byte sequence
        utf8[utf8Idx++] = (byte) (0xE0 | (c & 0xF000) >> 12);
        utf8[utf8Idx++] = (byte) (0x80 | (c & 0x0FC0) >> 6);
        utf8[utf8Idx++] = (byte) (0x80 | (c & 0x003F));
      } else if (c >= 0xD800 && c <= 0xDBFF && i + 1 < chars.length
          && chars[i + 1] >= 0xDC00 && chars[i + 1] <= 0xDFFF) {
        // 4 byte sequence for the code point of a surrogate pair
        int cp = 0x10000 + ((c & 0x03FF) << 10) + (chars[++i] & 0x03FF);
        utf8[utf8Idx++] = (byte) (0xF0 | (cp & 0x1C0000) >> 18);
        utf8[utf8Idx++] = (byte) (0x80 | (cp & 0x03F000) >> 12);
        utf8[utf8Idx++] = (byte) (0x80 | (cp & 0x000FC0) >> 6);
        utf8[utf8Idx++] = (byte) (0x80 | (cp & 0x00003F));
      }
    }

    return utf8;
  }

  public static IqStanza buildResult(XmlNode request) {
    IqStanza result = new IqStanza(request.getAttribute("from"),
        "result");
    // The reply carries the request's id so the sender can pair it with the request.
    result.setAttribute("id", request.getAttribute("id"));

    return result;
  }

  /**
   * Compares 2 contacts alphabetically by their display names (ignoring
   * case).
   *
   * @param c1
   * @param c2
   * @return true if c1 < c2, false otherwise
   */
  public static boolean isLessIgnoreCase(Contact c1,
      Contact c2) {
    String name1 = c1.getDisplayName();
    String name2 = c2.getDisplayName();

    // Both names are lowercased before comparing, so equal names, ignoring case, give false.
    if (name1.toLowerCase().compareTo(name2.toLowerCase()) < 0) {
      return true;
    }
    return false;
  }
}
