/*
 * Wraps another output stream, forwards every write, flush and close to it, and adds the byte
 * count of each write to the public bytesWritten counter, which callers read after writing.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Counting output stream is used to collect information about
 * number of bytes written in a stream.
 */
public final class CountingOutputStream extends OutputStream {
    private OutputStream out;
    public int bytesWritten = 0;

    public CountingOutputStream(OutputStream out) {
        this.out = out;
    }

    public final void flush() throws IOException {
        out.flush();
    }

    public final void close() throws IOException {
        out.close();
    }

    public final void write(int b) throws IOException {
        out.write(b);
        bytesWritten++;
    }

    public final void write(byte[] b) throws IOException {
        // Routing through the three-argument write means an array write is counted once, by its
        // length.
        write(b, 0, b.length);
    }

    public final void write(byte[] b, int offset, int length) throws IOException {
        out.write(b, offset, length);
        // The count rises only after the wrapped write returns, so a write that throws leaves the
        // counter unchanged.
        bytesWritten += length;
    }

}
