/*
 * Computes SHA-1. processWord takes one 4-byte big-endian word at a time, and every sixteenth word
 * triggers processBlock. processBlock expands the block to 80 words and runs the 80 rounds into
 * the five state words. processLength places the 64-bit bit length in the last two words. doFinal
 * calls the inherited finish, writes the 20-byte hash and resets the digest for the next message.
 */
package unnamed;

public final class Sha1Digest extends GeneralDigest {

    private int stateA;
    private int stateB;
    private int stateC;
    private int stateD;
    private int stateE;

    /**
     * Holds the 16 message words of the current block in 0–15 and their expansion in 16–79;
     * wordOffset counts the words filled in this block.
     */
    private int[] words = new int[80];
    private int wordOffset;

    public Sha1Digest() {
        reset();
    }

    public void processWord(byte[] in, int inOff) {
        // The top byte needs no mask because shifting by 24 pushes its sign bits out; bytes 61 62
        // 63 80 give 0x61626380.
        int n = in[inOff] << 24;
        n |= (in[++inOff] & 0xff) << 16;
        n |= (in[++inOff] & 0xff) << 8;
        n |= (in[++inOff] & 0xff);
        words[wordOffset] = n;

        if (++wordOffset == 16) {
            processBlock();
        }
    }

    public void processLength(long bitLength) {
        // The length takes words 14 and 15, so a block already holding 15 words is compressed
        // first and the length goes into the next, zeroed block.
        if (wordOffset > 14) {
            processBlock();
        }

        words[14] = (int)(bitLength >>> 32);
        words[15] = (int)(bitLength & 0xffffffff);
    }

    public int doFinal(byte[] out, int outOff) {
        finish();

        IntWriter.writeInt(stateA, out, outOff);
        IntWriter.writeInt(stateB, out, outOff + 4);
        IntWriter.writeInt(stateC, out, outOff + 8);
        IntWriter.writeInt(stateD, out, outOff + 12);
        IntWriter.writeInt(stateE, out, outOff + 16);

        reset();

        // A SHA-1 hash is five 32-bit words, 20 bytes.
        return 20;
    }

    public void reset() {
        super.reset();

        // Standard SHA-1 initial hash values.
        stateA = 0x67452301;
        stateB = 0xefcdab89;
        stateC = 0x98badcfe;
        stateD = 0x10325476;
        stateE = 0xc3d2e1f0;

        wordOffset = 0;
        // All 80 words are cleared so nothing from a previous message remains.
        for (int i = 0; i != words.length; i++) {
            words[i] = 0;
        }
    }

    // assume that X, Y, Z are 32 bit integers
    private static int choose(int x, int y, int z) {
        // Takes each bit from y where x has a 1 and from z where x has a 0.
        return (x & y) | (~x & z);
    }

    private static int parity(int x, int y, int z) {
        return x ^ y ^ z;
    }

    private static int majority(int x, int y, int z) {
        // Each result bit is set where at least two of the inputs have it.
        return (x & y) | (x & z) | (y & z);
    }

    public void processBlock() {
        // expand 16 words to 80 words.
        for (int i = 16; i < 80; i++) {
            int t = words[i - 3] ^ words[i-8] ^ words[i-14] ^ words[i-16];
            // Rotate left by one bit.
            words[i] = t << 1 | t >>> 31;
        }
        int a = stateA;
        int b = stateB;
        int c = stateC;
        int d = stateD;
        int e = stateE;
        int idx = 0;
        int K = 0x5a827999;

        // Each pass runs five rounds, and the roles of a to e rotate through the statements
        // instead of being swapped, so four passes make 20 rounds per stage and idx reaches 80
        // after the last stage.
        for (int j = 0; j < 4; j++) {
            // e = (a left 5) + f(b, c, d) + e + k[round i] + w[i]
            e += (a << 5 | a >>> 27) + choose(b, c, d) + words[idx++] + K;
            b = b << 30 | b >>> 2;

            d += (e << 5 | e >>> 27) + choose(a, b, c) + words[idx++] + K;
            a = a << 30 | a >>> 2;

            c += (d << 5 | d >>> 27) + choose(e, a, b) + words[idx++] + K;
            e = e << 30 | e >>> 2;

            b += (c << 5 | c >>> 27) + choose(d, e, a) + words[idx++] + K;
            d = d << 30 | d >>> 2;

            a += (b << 5 | b >>> 27) + choose(c, d, e) + words[idx++] + K;
            c = c << 30 | c >>> 2;
        }

        K = 0x6ed9eba1;

        for (int j = 0; j < 4; j++) {
            e += (a << 5 | a >>> 27) + parity(b, c, d) + words[idx++] + K;
            b = b << 30 | b >>> 2;

            d += (e << 5 | e >>> 27) + parity(a, b, c) + words[idx++] + K;
            a = a << 30 | a >>> 2;

            c += (d << 5 | d >>> 27) + parity(e, a, b) + words[idx++] + K;
            e = e << 30 | e >>> 2;

            b += (c << 5 | c >>> 27) + parity(d, e, a) + words[idx++] + K;
            d = d << 30 | d >>> 2;

            a += (b << 5 | b >>> 27) + parity(c, d, e) + words[idx++] + K;
            c = c << 30 | c >>> 2;
        }

        K = 0x8f1bbcdc;

        for (int j = 0; j < 4; j++) {
            e += (a << 5 | a >>> 27) + majority(b, c, d) + words[idx++] + K;
            b = b << 30 | b >>> 2;

            d += (e << 5 | e >>> 27) + majority(a, b, c) + words[idx++] + K;
            a = a << 30 | a >>> 2;

            c += (d << 5 | d >>> 27) + majority(e, a, b) + words[idx++] + K;
            e = e << 30 | e >>> 2;

            b += (c << 5 | c >>> 27) + majority(d, e, a) + words[idx++] + K;
            d = d << 30 | d >>> 2;

            a += (b << 5 | b >>> 27) + majority(c, d, e) + words[idx++] + K;
            c = c << 30 | c >>> 2;
        }

        K = 0xca62c1d6;

        for (int j = 0; j <= 3; j++) {
            e += (a << 5 | a >>> 27) + parity(b, c, d) + words[idx++] + K;
            b = b << 30 | b >>> 2;

            d += (e << 5 | e >>> 27) + parity(a, b, c) + words[idx++] + K;
            a = a << 30 | a >>> 2;

            c += (d << 5 | d >>> 27) + parity(e, a, b) + words[idx++] + K;
            e = e << 30 | e >>> 2;

            b += (c << 5 | c >>> 27) + parity(d, e, a) + words[idx++] + K;
            d = d << 30 | d >>> 2;

            a += (b << 5 | b >>> 27) + parity(c, d, e) + words[idx++] + K;
            c = c << 30 | c >>> 2;
        }

        // Adds the block's result to the running state; int overflow gives the sums modulo 2^32.
        stateA += a;
        stateB += b;
        stateC += c;
        stateD += d;
        stateE += e;

        // Words 0–15 are zeroed so a partly filled final block has zeros in unused places; the
        // next expansion rewrites words 16–79.
        wordOffset = 0;
        for (int i = 0; i < 16; i++) {
            words[i] = 0;
        }
    }
}
