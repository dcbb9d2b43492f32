/*
 * Buffers input bytes into 4-byte words for a subclass and applies the final padding. updateByte
 * and updateBytes feed processWord one word at a time while counting bytes. finish appends the
 * 0x80 marker, pads with zeros to a word boundary, then hands over the bit length and calls
 * processBlock.
 */
package unnamed;

public abstract class GeneralDigest
{
  private byte[] buffer = new byte[4];
  private int bufferOffset = 0;
  private long byteCount;
  
  public final void updateByte(byte in)
  {
    buffer[this.bufferOffset++] = in;
    if (this.bufferOffset == buffer.length)
    {
      processWord(buffer, 0);
      bufferOffset = 0;
    }
    byteCount += 1L;
  }
  
  public final void updateBytes(byte[] in, int off, int len)
  {
    while ((bufferOffset != 0) && (len > 0))
    {
      updateByte(in[off]);
      off++;
      len--;
    }
    // Whole words are passed straight from the input once the buffer is empty; the strict > leaves
    // a last full word to the updateByte loop.
    while (len > buffer.length)
    {
      processWord(in, off);
      off += buffer.length;
      len -= buffer.length;
      byteCount += buffer.length;
    }
    while (len > 0)
    {
      updateByte(in[off]);
      off++;
      len--;
    }
  }
  
  public final void finish()
  {
    // Taken before padding, so the marker and zero bytes are not counted; e.g. 3 input bytes give
    // 24.
    long bitLength = byteCount << 3;
    
    updateByte((byte)-128);
    while (bufferOffset != 0)
    {
      updateByte((byte)0);
    }
    processLength(bitLength);
    
    processBlock();
  }
  
  public void reset()
  {
    byteCount = 0L;
    
    bufferOffset = 0;
    for (int i = 0; i < buffer.length; i++) {
      buffer[i] = 0;
    }
  }
  
  /**
   * A fixed 64, one block of 16 four-byte words.
   */
  public static int getByteLength()
  {
    return 64;
  }
  
  public abstract void processWord(byte[] in, int inOff);
  
  public abstract void processLength(long bitLength);
  
  public abstract void processBlock();
  
  public abstract int doFinal(byte[] out, int outOff);
}
