package unnamed;

import java.util.Vector;

/**
 * One subscription: a pattern and the listener (StanzaHandler for stanzas, PropertyListener for
 * session events) it is handed to. cancel() takes it out of the list it was added to.
 */
public final class Request {
	public StanzaPattern pattern;
	public Object listener;
	/** A request that ends with the first stanza or event it receives. */
	public boolean once;
	private Vector list;

	public Request(StanzaPattern pattern, Object listener, boolean once, Vector list) {
		this.pattern = pattern;
		this.listener = listener;
		this.once = once;
		this.list = list;
		list.addElement(this);
	}

	public final void cancel() {
		list.removeElement(this);
	}

	/**
	 * The requests of the list that match the element, in the order they were added; those made
	 * for one delivery are cancelled.
	 */
	public static Request[] take(Vector list, XmlNode element) {
		Vector found = new Vector();
		synchronized (list) {
			for (int i = 0; i < list.size(); i++) {
				Request r = (Request) list.elementAt(i);
				if (r.pattern.matches(element)) {
					found.addElement(r);
				}
			}
			for (int i = 0; i < found.size(); i++) {
				Request r = (Request) found.elementAt(i);
				if (r.once) {
					r.cancel();
				}
			}
		}
		Request[] result = new Request[found.size()];
		found.copyInto(result);
		return result;
	}
}
