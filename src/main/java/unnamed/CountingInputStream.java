/*
 * Wraps another input stream and keeps a running total of the bytes handed out by the read methods
 * in the public bytesRead field. Every other operation is passed straight to the wrapped stream
 * without touching the total.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decorator input stream counting bytes read.
 */
public final class CountingInputStream extends InputStream {
	/**
	 * Only the read methods add to this total. Bytes passed over by skip are not counted, and
	 * bytes read again after mark and reset are counted a second time.
	 */
	public int bytesRead = 0;
	private InputStream is;

	/**
	 * Public constructor.
	 * 
	 * @param is
	 *            InputStream whose data to read and count.
	 */
	public CountingInputStream(InputStream is) {
		this.is = is;
	}

	public final int read(byte[] buf) throws IOException {
		return read(buf, 0, buf.length);
	}

	public final int read(byte[] buffer, int offset, int len)
			throws IOException {
		// This local shadows the field. End of stream (-1) and zero-length reads leave the total
		// unchanged.
		int bytesRead = this.is.read(buffer, offset, len);
		if (bytesRead > 0) {
			this.bytesRead += bytesRead;
		}
		return bytesRead;
	}

	public final long skip(long n) throws IOException {
		return this.is.skip(n);
	}
	
	public final int available() throws IOException {
		return this.is.available();
	}
	
	public final int read() throws IOException {
		int read = this.is.read();
		if (read >= 0) {
			this.bytesRead++;
		}
		return read;
	}

	public final void close() throws IOException {
		this.is.close();
	}

	public final void mark(int readlimit) {
		this.is.mark(readlimit);
	}

	public final void reset() throws IOException {
		this.is.reset();
	}

	public final boolean markSupported() {
		return this.is.markSupported();
	}
}
