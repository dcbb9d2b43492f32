package unnamed;

/**
 * Base of the stanzas the client builds or wraps: message, iq and presence in jabber:client.
 */
public class Stanza extends XmlNode {

	/**
	 * Null to, type or id leave that attribute out.
	 */
	public Stanza(String name, String to, String type, String id) {
		super("jabber:client", name);
		if (to != null) {
			setAttribute("to", to);
		}
		if (type != null) {
			setAttribute("type", type);
		}
		if (id != null) {
			setAttribute("id", id);
		}
	}

	/**
	 * Wraps a received element; both share its attributes and children.
	 */
	public Stanza(XmlNode el) {
		super(el.namespace, el.name);
		rows = el.rows;
		rowCount = el.rowCount;
		children = el.children;
		childCount = el.childCount;
		text = el.text;
	}

	/**
	 * Removes every child with that namespace (null for any) and name.
	 */
	public final void removeElement(String ns, String childName) {
		XmlNode child;
		while ((child = getChild(ns, childName)) != null) {
			for (int i = 0; i < childCount; i++) {
				if (children[i] == child) {
					removeAt(i);
					break;
				}
			}
		}
	}
}
