package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Base class for a connection that holds an input and an output stream.
 */
public abstract class StreamConnection {

    public OutputStream out = null;
    public InputStream input = null;

	public abstract boolean hasData();

	public abstract void disconnect();

	public abstract void connect();

	/**
	 * These are static, so each attachStreams call replaces the counting wrappers seen by every
	 * connection.
	 */
	public static CountingOutputStream outputWriter = null;
	public static CountingInputStream inputReader = null;
	public Vector queue = new Vector();
    public StreamListener listener = null;

	/**
	 * Wraps both streams in counting streams, and the instance fields point at those same
	 * wrappers.
	 */
	public final void attachStreams(InputStream in, OutputStream out) {
		inputReader = new CountingInputStream(in);
		outputWriter = new CountingOutputStream(out);

		input = inputReader;
        this.out = outputWriter;

    }

    public boolean isConnected() {
        return true;
    }

	/**
	 * Set while a new stream is opened on this connection (after authentication): the reader
	 * starts a new XML document.
	 */
	public boolean reopen = false;

	/**
	 * Writes the queued data (byte arrays) in order once the streams are attached; a failed
	 * write closes the connection.
	 */
	public final synchronized void flush() {
		try {
			while (out != null && hasData()) {
				byte[] data = (byte[]) queue.elementAt(0);
				queue.removeElementAt(0);
				out.write(data);
				out.flush();
			}
		} catch (IOException e) {
			disconnect();
		}
	}
}
