/*
 * Implements the MD5 hash on top of GeneralDigest. processWord packs each 4-byte group
 * little-endian into words. processBlock runs four 16-step rounds over a full block and adds the
 * result into h0..h3. doFinal pads through finish, writes the four state words as 16 bytes and
 * resets. The words array and wordIndex are shared by processWord, processLength and processBlock,
 * and processBlock clears both after each block.
 */
package unnamed;

public final class MD5Digest
  extends GeneralDigest
{
  /**
   * Running state; reset loads the fixed start values, and processBlock adds each block's output
   * into them.
   */
  private int h0;
  private int h1;
  private int h2;
  private int h3;
  /**
   * The current 16-word block; slots not yet filled stay zero because reset and processBlock clear
   * the whole array.
   */
  private int[] words = new int[16];
  private int wordIndex;
  
  public MD5Digest()
  {
    this.reset();
  }
  
  public final void processWord(byte[] in, int off)
  {
    // Little-endian: in[off] becomes the low byte, and masking with 255 stops sign extension, e.g.
    // bytes 01 02 03 04 give 0x04030201.
    this.words[this.wordIndex++] = (255 & in[off] | (255 & in[(off + 1)]) << 8 | (255 & in[(off + 2)]) << 16 | (255 & in[(off + 3)]) << 24);
    if (this.wordIndex == 16) {
      this.processBlock();
    }
  }
  
  public final void processLength(long l)
  {
    // The length takes words 14 and 15, so if padding already reached word 15 the block is
    // processed first and the length goes into a fresh, zeroed block; any words between the
    // padding and word 14 are already zero.
    if (this.wordIndex > 14) {
      this.processBlock();
    }
    // 0xFFFFFFFF is the int -1, which widens to a long with all bits set, so the mask keeps all of
    // l and the int cast keeps the low half; the next line stores the high half.
    this.words[14] = (int)(l & 0xFFFFFFFF);
    this.words[15] = (int)(l >>> 32);
  }
  
  private static void writeWord(int word, byte[] out, int outOff)
  {
    // Writes the least significant byte first, the reverse of the packing in processWord.
    out[outOff] = ((byte)word);
    out[(outOff + 1)] = ((byte)(word >>> 8));
    out[(outOff + 2)] = ((byte)(word >>> 16));
    out[(outOff + 3)] = ((byte)(word >>> 24));
  }
  
  public final int doFinal(byte[] out, int outOff)
  {
    // finish processes the last block, so h0..h3 are final before they are written, and the reset
    // afterwards readies the object for a new message. The return value is the number of bytes
    // written, 16.
    this.finish();
    writeWord(this.h0, out, outOff);
    writeWord(this.h1, out, outOff + 4);
    writeWord(this.h2, out, outOff + 8);
    writeWord(this.h3, out, outOff + 12);
    this.reset();
    return 16;
  }
  
  public final void reset()
  {
    super.reset();
    // Fixed starting values; the super.reset call above also clears the byte buffer and the count.
    this.h0 = 1732584193;
    this.h1 = -271733879;
    this.h2 = -1732584194;
    this.h3 = 271733878;
    this.wordIndex = 0;

    int i = 0;
    while (i != this.words.length) {
      this.words[i] = 0;
      i += 1;
    }
  }
  
  private static int rotateLeft(int x, int n)
  {
    // Called only with shift amounts from 4 to 23, so both shifts stay between 1 and 31.
    return x << n | x >>> 32 - n;
  }
  
  /**
   * Bitwise choice: each result bit is taken from y where x is 1 and from z where x is 0.
   */
  private static int funcF(int x, int y, int z)
  {
    return x & y | ~x & z;
  }
  
  /**
   * Same choice with z as the selector: x where z is 1, y where z is 0.
   */
  private static int funcG(int x, int y, int z)
  {
    return x & z | y & ~z;
  }
  
  private static int funcH(int x, int y, int z)
  {
    return x ^ y ^ z;
  }
  
  private static int funcI(int x, int y, int z)
  {
    return y ^ (x | ~z);
  }
  
  public final void processBlock()
  {
    int a0 = this.h0;
    int b0 = this.h1;
    int c0 = this.h2;
    int d0 = this.h3;
    int t0 = rotateLeft(a0 + funcF(b0, c0, d0) + this.words[0] - 680876936, 7) + b0;
    int t1 = rotateLeft(d0 + funcF(t0, b0, c0) + this.words[1] - 389564586, 12) + t0;
    int t2 = rotateLeft(c0 + funcF(t1, t0, b0) + this.words[2] + 606105819, 17) + t1;
    int t3 = rotateLeft(b0 + funcF(t2, t1, t0) + this.words[3] - 1044525330, 22) + t2;
    int t4 = rotateLeft(t0 + funcF(t3, t2, t1) + this.words[4] - 176418897, 7) + t3;
    int t5 = rotateLeft(t1 + funcF(t4, t3, t2) + this.words[5] + 1200080426, 12) + t4;
    int t6 = rotateLeft(t2 + funcF(t5, t4, t3) + this.words[6] - 1473231341, 17) + t5;
    int t7 = rotateLeft(t3 + funcF(t6, t5, t4) + this.words[7] - 45705983, 22) + t6;
    int t8 = rotateLeft(t4 + funcF(t7, t6, t5) + this.words[8] + 1770035416, 7) + t7;
    int t9 = rotateLeft(t5 + funcF(t8, t7, t6) + this.words[9] - 1958414417, 12) + t8;
    int t10 = rotateLeft(t6 + funcF(t9, t8, t7) + this.words[10] - 42063, 17) + t9;
    int t11 = rotateLeft(t7 + funcF(t10, t9, t8) + this.words[11] - 1990404162, 22) + t10;
    int t12 = rotateLeft(t8 + funcF(t11, t10, t9) + this.words[12] + 1804603682, 7) + t11;
    int t13 = rotateLeft(t9 + funcF(t12, t11, t10) + this.words[13] - 40341101, 12) + t12;
    int t14 = rotateLeft(t10 + funcF(t13, t12, t11) + this.words[14] - 1502002290, 17) + t13;
    int t15 = rotateLeft(t11 + funcF(t14, t13, t12) + this.words[15] + 1236535329, 22) + t14;
    int t16 = rotateLeft(t12 + funcG(t15, t14, t13) + this.words[1] - 165796510, 5) + t15;
    int t17 = rotateLeft(t13 + funcG(t16, t15, t14) + this.words[6] - 1069501632, 9) + t16;
    int t18 = rotateLeft(t14 + funcG(t17, t16, t15) + this.words[11] + 643717713, 14) + t17;
    int t19 = rotateLeft(t15 + funcG(t18, t17, t16) + this.words[0] - 373897302, 20) + t18;
    int t20 = rotateLeft(t16 + funcG(t19, t18, t17) + this.words[5] - 701558691, 5) + t19;
    int t21 = rotateLeft(t17 + funcG(t20, t19, t18) + this.words[10] + 38016083, 9) + t20;
    int t22 = rotateLeft(t18 + funcG(t21, t20, t19) + this.words[15] - 660478335, 14) + t21;
    int t23 = rotateLeft(t19 + funcG(t22, t21, t20) + this.words[4] - 405537848, 20) + t22;
    int t24 = rotateLeft(t20 + funcG(t23, t22, t21) + this.words[9] + 568446438, 5) + t23;
    int t25 = rotateLeft(t21 + funcG(t24, t23, t22) + this.words[14] - 1019803690, 9) + t24;
    int t26 = rotateLeft(t22 + funcG(t25, t24, t23) + this.words[3] - 187363961, 14) + t25;
    int t27 = rotateLeft(t23 + funcG(t26, t25, t24) + this.words[8] + 1163531501, 20) + t26;
    int t28 = rotateLeft(t24 + funcG(t27, t26, t25) + this.words[13] - 1444681467, 5) + t27;
    int t29 = rotateLeft(t25 + funcG(t28, t27, t26) + this.words[2] - 51403784, 9) + t28;
    int t30 = rotateLeft(t26 + funcG(t29, t28, t27) + this.words[7] + 1735328473, 14) + t29;
    int t31 = rotateLeft(t27 + funcG(t30, t29, t28) + this.words[12] - 1926607734, 20) + t30;
    int t32 = rotateLeft(t28 + funcH(t31, t30, t29) + this.words[5] - 378558, 4) + t31;
    int t33 = rotateLeft(t29 + funcH(t32, t31, t30) + this.words[8] - 2022574463, 11) + t32;
    int t34 = rotateLeft(t30 + funcH(t33, t32, t31) + this.words[11] + 1839030562, 16) + t33;
    int t35 = rotateLeft(t31 + funcH(t34, t33, t32) + this.words[14] - 35309556, 23) + t34;
    int t36 = rotateLeft(t32 + funcH(t35, t34, t33) + this.words[1] - 1530992060, 4) + t35;
    int t37 = rotateLeft(t33 + funcH(t36, t35, t34) + this.words[4] + 1272893353, 11) + t36;
    int t38 = rotateLeft(t34 + funcH(t37, t36, t35) + this.words[7] - 155497632, 16) + t37;
    int t39 = rotateLeft(t35 + funcH(t38, t37, t36) + this.words[10] - 1094730640, 23) + t38;
    int t40 = rotateLeft(t36 + funcH(t39, t38, t37) + this.words[13] + 681279174, 4) + t39;
    int t41 = rotateLeft(t37 + funcH(t40, t39, t38) + this.words[0] - 358537222, 11) + t40;
    int t42 = rotateLeft(t38 + funcH(t41, t40, t39) + this.words[3] - 722521979, 16) + t41;
    int t43 = rotateLeft(t39 + funcH(t42, t41, t40) + this.words[6] + 76029189, 23) + t42;
    int t44 = rotateLeft(t40 + funcH(t43, t42, t41) + this.words[9] - 640364487, 4) + t43;
    int t45 = rotateLeft(t41 + funcH(t44, t43, t42) + this.words[12] - 421815835, 11) + t44;
    int t46 = rotateLeft(t42 + funcH(t45, t44, t43) + this.words[15] + 530742520, 16) + t45;
    int t47 = rotateLeft(t43 + funcH(t46, t45, t44) + this.words[2] - 995338651, 23) + t46;
    int t48 = rotateLeft(t44 + funcI(t47, t46, t45) + this.words[0] - 198630844, 6) + t47;
    int t49 = rotateLeft(t45 + funcI(t48, t47, t46) + this.words[7] + 1126891415, 10) + t48;
    int t50 = rotateLeft(t46 + funcI(t49, t48, t47) + this.words[14] - 1416354905, 15) + t49;
    int t51 = rotateLeft(t47 + funcI(t50, t49, t48) + this.words[5] - 57434055, 21) + t50;
    int t52 = rotateLeft(t48 + funcI(t51, t50, t49) + this.words[12] + 1700485571, 6) + t51;
    int t53 = rotateLeft(t49 + funcI(t52, t51, t50) + this.words[3] - 1894986606, 10) + t52;
    int t54 = rotateLeft(t50 + funcI(t53, t52, t51) + this.words[10] - 1051523, 15) + t53;
    int t55 = rotateLeft(t51 + funcI(t54, t53, t52) + this.words[1] - 2054922799, 21) + t54;
    int t56 = rotateLeft(t52 + funcI(t55, t54, t53) + this.words[8] + 1873313359, 6) + t55;
    int t57 = rotateLeft(t53 + funcI(t56, t55, t54) + this.words[15] - 30611744, 10) + t56;
    int t58 = rotateLeft(t54 + funcI(t57, t56, t55) + this.words[6] - 1560198380, 15) + t57;
    int t59 = rotateLeft(t55 + funcI(t58, t57, t56) + this.words[13] + 1309151649, 21) + t58;
    int t60 = rotateLeft(t56 + funcI(t59, t58, t57) + this.words[4] - 145523070, 6) + t59;
    int t61 = rotateLeft(t57 + funcI(t60, t59, t58) + this.words[11] - 1120210379, 10) + t60;
    int t62 = rotateLeft(t58 + funcI(t61, t60, t59) + this.words[2] + 718787259, 15) + t61;
    int t63 = rotateLeft(t59 + funcI(t62, t61, t60) + this.words[9] - 343485551, 21) + t62;
    // The last four values map back to h0..h3 as t60, t63, t62 and t61, following the rolling a,
    // b, c, d positions; int overflow wraps as the algorithm expects.
    this.h0 += t60;
    this.h1 += t63;
    this.h2 += t62;
    this.h3 += t61;
    // Clearing the block here lets processLength rely on unused words being zero.
    this.wordIndex = 0;
    int i = 0;
    while (i != this.words.length) {
      this.words[i] = 0;
      i += 1;
    }
  }
}
