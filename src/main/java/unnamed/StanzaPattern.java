package unnamed;

/**
 * A stanza pattern: element name ("*" for any), attribute names with the values they must have,
 * and an optional child pattern that some child must match. The attribute "xmlns" stands for the
 * element's namespace. matches(stanza) tests a stanza against it. An event subscription uses the
 * event's name as the pattern's name.
 */
public final class StanzaPattern {
	public String name;
	public String[] keys;
	public String[] values;
	public StanzaPattern child;

	public StanzaPattern(String name, String[] keys, String[] values) {
		this.name = name;
		this.keys = keys;
		this.values = values;
	}

	public boolean matches(XmlNode stanza) {
		if (!"*".equals(name) && !name.equals(stanza.name)) {
			return false;
		}
		for (int i = 0; keys != null && i < keys.length; i++) {
			String value = "xmlns".equals(keys[i]) ? stanza.namespace : stanza.getAttribute(keys[i]);
			if (!values[i].equals(value)) {
				return false;
			}
		}
		if (child == null) {
			return true;
		}
		XmlNode[] children = stanza.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (child.matches(children[i])) {
				return true;
			}
		}
		return false;
	}
}
