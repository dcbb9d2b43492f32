package unnamed;

public abstract class IntWriter {
	/** writes an integer to the specified byte array, starting at the specified index */
    public static void writeInt(int val, byte[] data, int ptr) { // Big Endian  
        // extract int value into byte array  
        data[ptr++] = (byte)( val >>> 24);   // shift first byte (MSB)  
        // Big-endian: 0x01020304 is written as 01 02 03 04 at ptr to ptr+3. The array needs at
        // least ptr+4 bytes.
        data[ptr++] = (byte)( val >>> 16);   // shift 2nd byte of 4
        data[ptr++] = (byte)( val >>>  8);   // shift 3rd byte of 4
        data[ptr++] = (byte) val;            // grab LSB (i.e. last byte of 4)
    }  
}
