package unnamed;

/**
 * Receives what a StreamConnection reads: its opening, the stream header and each stanza, and
 * its end.
 */
public interface StreamListener {
	/**
	 * The connection is open and takes data to send.
	 */
	public void onConnect(StreamConnection connection);

	/**
	 * A stream header (its attributes only) or a whole stanza.
	 */
	public void onElement(XmlNode element);

	/**
	 * The connection is closed or could not be opened.
	 */
	public void onDisconnect();
}
