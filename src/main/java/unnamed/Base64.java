/*
 * Wraps the codec so callers either get a new byte array built in a ByteArrayOutputStream or write
 * straight to their own stream; the shared codec is the only state.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Static Base64 encoding and decoding over one shared Base64Codec.
 */
public final class Base64 {
	private static final Base64Codec codec = new Base64Codec();

	public static byte[] encode(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// Encodes the whole array; a null array fails here on data.length before the codec
			// runs.
			codec.encode(data, 0, data.length, out);
		} catch (IOException e) {
			// a ByteArrayOutputStream does not throw
		}
		return out.toByteArray();
	}

	public static int encode(byte[] data, int off, int len, OutputStream out) throws IOException {
		return codec.encode(data, off, len, out);
	}

	public static byte[] decode(String data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Any IOException from the codec reaches the caller, unlike in encode(byte[]).
		codec.decode(data, out);
		return out.toByteArray();
	}
}
