package unnamed;

import java.io.IOException;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/**
 * A StreamConnection over socket://host:port. Its own thread opens the socket, then reads the XML
 * stream and hands the stream header and each stanza to the listener until the stream ends. A
 * socket not open after timeout milliseconds is given up as lost.
 */
public final class SocketTransport extends StreamConnection implements Runnable {
	public long timeout = 0;
	private String url;
	private SocketConnection socket = null;
	private boolean connected = false;

	public SocketTransport(String url, StreamListener listener) {
		this.url = url;
		this.listener = listener;
	}

	public final void connect() {
		new Thread(this).start();
		if (timeout > 0) {
			TextUtils.timer.schedule(new TimerTask() {
				public void run() {
					if (!connected) {
						closed();
					}
				}
			}, timeout);
		}
	}

	public final void run() {
		try {
			socket = (SocketConnection) Connector.open(url);
			attachStreams(socket.openInputStream(), socket.openOutputStream());
			// still wanted: not given up by the timeout meanwhile
			connected = (listener != null);
			if (connected) {
				listener.onConnect(this);
			}
			XmlStreamParser parser = null;
			while (connected) {
				if (parser == null || reopen) {
					reopen = false;
					parser = new XmlStreamParser(new Utf8Reader(input));
				}
				parser.nextStartTag();
				listener.onElement("stream".equals(parser.getTagName())
						? TreeParser.parseLeaf(parser) : TreeParser.parse(parser));
			}
		} catch (Exception e) {
			// the stream ended, broke or could not be opened
		}
		disconnect();
		closed();
	}

	/**
	 * Tells the listener, once, that the connection is gone.
	 */
	private synchronized void closed() {
		if (listener != null) {
			StreamListener gone = listener;
			listener = null;
			gone.onDisconnect();
		}
	}

	public final boolean hasData() {
		return !queue.isEmpty();
	}

	public final boolean isConnected() {
		return connected;
	}

	/**
	 * Closes the socket; the reading thread then ends and tells the listener.
	 */
	public final void disconnect() {
		connected = false;
		try {
			if (input != null) {
				input.close();
				out.close();
			}
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
		}
	}
}
