/*
 * Encodes byte ranges to standard Base64 text on an OutputStream and decodes Base64 strings back
 * to bytes. Encoding looks up the alphabet array. Decoding uses decodeTable, which the constructor
 * fills as the inverse of the alphabet. decode runs every 4-character group except the last
 * through its loop and hands the last four characters to decodeFinalQuad, which reads the padding
 * to decide how many bytes come out.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public final class Base64Codec {

    public final byte[] alphabet = {
            'A','B','C','D','E','F','G','H',
            'I','J','K','L','M','N','O','P',
            'Q','R','S','T','U','V','W','X',
            'Y','Z',
            'a','b','c','d','e','f','g','h',
            'i','j','k','l','m','n','o','p',
            'q','r','s','t','u','v','w','x',
            'y','z',
            '0','1','2','3','4','5','6','7',
            '8','9',
            '+','/'
    };

    public byte padding = (byte)'=';
    /**
     * Indexed by character code, so only characters below 128 can be looked up; entries for
     * characters outside the alphabet stay 0.
     */
    public final byte[] decodeTable = new byte[128];

    private void initDecodeTable() {
        for (int i = 0; i < alphabet.length; i++) {
            decodeTable[alphabet[i]] = (byte)i;
        }
    }

    public Base64Codec() {
        initDecodeTable();
    }

    public int encode(byte[] in, int inOff, int len, OutputStream out) throws IOException {
        // Example: len 5 gives rem 2 and end 3, so the loop encodes one group of 3 bytes and the
        // switch encodes the last 2.
        int rem = len % 3;
        int end = len - rem;

        for (int i = inOff; i < inOff + end; i += 3) {
            int a = in[i] & 0xFF;
            int b = in[i + 1] & 0xFF;
            int c = in[i + 2] & 0xFF;

            out.write(alphabet[(a >>> 2) & 0x3F]);
            // Each 24-bit group is split into four 6-bit indices; the & 0x3F drops bits that
            // belong to the neighbouring index.
            out.write(alphabet[((a << 4) | (b >>> 4)) & 0x3F]);
            out.write(alphabet[((b << 2) | (c >>> 6)) & 0x3F]);
            out.write(alphabet[c & 0x3F]);
        }

        switch (rem) {
            case 2: {
                int a = in[inOff + end] & 0xFF;
                int b = in[inOff + end + 1] & 0xFF;

                out.write(alphabet[(a >>> 2) & 0x3F]);
                out.write(alphabet[((a << 4) | (b >>> 4)) & 0x3F]);
                // Two leftover bytes give 16 bits, so the third index takes b's low 4 bits with
                // zero fill, and one '=' stands for the missing fourth.
                out.write(alphabet[(b << 2) & 0x3F]);
                out.write(padding);
                break;
            }
            case 1: {
                int a = in[inOff + end] & 0xFF;

                out.write(alphabet[(a >>> 2) & 0x3F]);
                out.write(alphabet[(a << 4) & 0x3F]);
                out.write(padding);
                out.write(padding);
                break;
            }
            default:
                break;
        }

        // Every started group yields 4 characters; for len 5 this is 1*4 + 4 = 8.
        int writtenChars = (end / 3) * 4 + (rem == 0 ? 0 : 4);
        return writtenChars;
    }


    private static boolean isWhitespace(char c) {
        return (c == '\n' || c == '\r' || c == '\t' || c == ' ');
    }

    private int skipWhitespace(String s, int index, int end) {
        int i = index;
        while (i < end && isWhitespace(s.charAt(i))) i++;
        return i;
    }

    private int decodeFinalQuad(OutputStream out, char c1, char c2, char c3, char c4) throws IOException {
        // A '=' in the third place means the group carried one byte, in the fourth place two
        // bytes, otherwise three.
        if (c3 == (char)padding) {
            byte b1 = decodeTable[c1];
            byte b2 = decodeTable[c2];
            out.write((b1 << 2) | (b2 >> 4));
            return 1;
        } else if (c4 == (char)padding) {
            byte b1 = decodeTable[c1];
            byte b2 = decodeTable[c2];
            byte b3 = decodeTable[c3];
            
            out.write((b1 << 2) | (b2 >> 4));
            out.write(((b2 << 4) | (b3 >> 2)) & 0xFF);
            return 2;
        } else {
            byte b1 = decodeTable[c1];
            byte b2 = decodeTable[c2];
            byte b3 = decodeTable[c3];
            byte b4 = decodeTable[c4];
            
            out.write((b1 << 2) | (b2 >> 4));
            out.write(((b2 << 4) | (b3 >> 2)) & 0xFF);
            out.write(((b3 << 6) | b4) & 0xFF);
            return 3;
        }
    }

    public int decode(String in, OutputStream out) throws IOException {
        int i = 0;
        int outLen = 0;

        // Trailing whitespace is trimmed so the final group is the last four characters left;
        // whitespace inside that group is not skipped.
        int end = in.length();
        while (end > 0 && isWhitespace(in.charAt(end - 1))) end--;

        int finalStart = end - 4;
        i = skipWhitespace(in, i, finalStart);

        // Example: "TWFu" gives end 4 and finalStart 0, so this loop does not run and
        // decodeFinalQuad yields all 3 bytes.
        while (i < finalStart) {
            byte b1 = decodeTable[in.charAt(i++)];
            i = skipWhitespace(in, i, finalStart);
            
            byte b2 = decodeTable[in.charAt(i++)];
            i = skipWhitespace(in, i, finalStart);
            
            byte b3 = decodeTable[in.charAt(i++)];
            i = skipWhitespace(in, i, finalStart);
            
            byte b4 = decodeTable[in.charAt(i++)];
            i = skipWhitespace(in, i, finalStart);

            // OutputStream.write keeps only the low 8 bits, which drops the high bits left over
            // from the shifts.
            out.write((b1 << 2) | (b2 >> 4));
            out.write(((b2 << 4) | (b3 >> 2)) & 0xFF);
            out.write(((b3 << 6) | b4) & 0xFF);

            outLen += 3;
        }

        outLen += decodeFinalQuad(out,
                in.charAt(end - 4), in.charAt(end - 3),
                in.charAt(end - 2), in.charAt(end - 1));
        return outLen;
    }


}
