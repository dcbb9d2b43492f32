package unnamed;

public final class IqStanza extends Stanza {

	/**
	 * Only "set" and "get" get a new id (XmlNode.nextId()); a result takes the request's id.
	 */
	public IqStanza(String url, String method) {

		super("iq", url, method, ((method
				.equals("set")) || (method.equals("get"))) ? XmlNode
				.nextId() : null);
	}
}
