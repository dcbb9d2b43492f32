package unnamed;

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
}
