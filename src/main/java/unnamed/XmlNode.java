package unnamed;

/**
 * One XML element: namespace, name, attribute rows and child nodes (XmlNode, or String for
 * text). A row is {namespace, name, value} or, as TreeParser.parseLeaf reads it, {name, value}: the
 * name and value are always a row's last two columns. A namespace of null in a lookup matches any
 * namespace; a child added with a null namespace takes its parent's.
 */
public class XmlNode {
	public String namespace;
	public String name;
	public String text;
	public String[][] rows = new String[0][];
	public int rowCount;
	public Object[] children = new Object[0];
	public int childCount;

	private static int lastId;

	public XmlNode(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	/**
	 * Children may be Strings (text) or XmlNode; the last String is the element's text.
	 */
	public XmlNode(String namespace, String name, Object[] children, String[][] rows) {
		this(namespace, name);
		this.children = children;
		this.childCount = children.length;
		this.rows = rows;
		this.rowCount = rows.length;
		for (int i = 0; i < childCount; i++) {
			if (children[i] instanceof String) {
				text = (String) children[i];
			}
		}
	}

	/**
	 * Returns a new stanza id, unique for this run.
	 */
	public static synchronized String nextId() {
		return String.valueOf(++lastId);
	}

	public String getAttribute(String key) {
		for (int i = 0; i < rowCount; i++) {
			String[] row = rows[i];
			if (key.equals(row[row.length - 2])) {
				return row[row.length - 1];
			}
		}
		return null;
	}

	public void setAttribute(String key, String value) {
		setAttributeNS(null, key, value);
	}

	public void setAttributeNS(String ns, String key, String value) {
		for (int i = 0; i < rowCount; i++) {
			String[] row = rows[i];
			if (key.equals(row[row.length - 2])) {
				rows[i] = new String[] { ns, key, value };
				return;
			}
		}
		if (rowCount == rows.length) {
			String[][] grown = new String[rowCount * 2 + 4][];
			System.arraycopy(rows, 0, grown, 0, rowCount);
			rows = grown;
		}
		rows[rowCount++] = new String[] { ns, key, value };
	}

	public void setAttributes(String[] keys, String[] values) {
		for (int i = 0; i < keys.length; i++) {
			setAttribute(keys[i], values[i]);
		}
	}

	public String getText() {
		return text;
	}

	/**
	 * The text replaces the element's text node; null leaves none.
	 */
	public void setText(String value) {
		text = value;
		for (int i = 0; i < childCount; i++) {
			if (children[i] instanceof String) {
				removeAt(i);
				break;
			}
		}
		if (value != null) {
			appendNode(value);
		}
	}

	public void appendChild(XmlNode child) {
		appendNode(child);
	}

	/**
	 * Returns the new child.
	 */
	public XmlNode addChild(String ns, String childName) {
		XmlNode child = new XmlNode(ns == null ? namespace : ns, childName);
		appendNode(child);
		return child;
	}

	public XmlNode addTextChild(String ns, String childName, String value) {
		XmlNode child = addChild(ns, childName);
		child.setText(value);
		return child;
	}

	private void appendNode(Object node) {
		if (childCount == children.length) {
			Object[] grown = new Object[childCount * 2 + 4];
			System.arraycopy(children, 0, grown, 0, childCount);
			children = grown;
		}
		children[childCount++] = node;
	}

	protected final void removeAt(int index) {
		System.arraycopy(children, index + 1, children, index, childCount - index - 1);
		children[--childCount] = null;
	}

	public XmlNode getChild(String ns, String childName) {
		XmlNode[] found = findChildren(ns, childName, null, null);
		return found.length > 0 ? found[0] : null;
	}

	/**
	 * Follows a path: the child matching ns[0], names[0], then its child matching ns[1], names[1],
	 * and so on. Null when a step is missing.
	 */
	public XmlNode findChild(String[] ns, String[] names) {
		XmlNode node = this;
		for (int i = 0; node != null && i < names.length; i++) {
			node = node.getChild(ns[i], names[i]);
		}
		return node;
	}

	/**
	 * The element children, without text.
	 */
	public XmlNode[] getChildren() {
		return findChildren(null, null, null, null);
	}

	public XmlNode[] getChildren(String ns, String childName) {
		return findChildren(ns, childName, null, null);
	}

	/**
	 * The children with that namespace and name (null for any) whose attributes keys[i] have
	 * values[i].
	 */
	public XmlNode[] findChildren(String ns, String childName, String[] keys, String[] values) {
		XmlNode[] found = new XmlNode[childCount];
		int count = 0;
		for (int i = 0; i < childCount; i++) {
			if (!(children[i] instanceof XmlNode)) {
				continue;
			}
			XmlNode child = (XmlNode) children[i];
			boolean match = (ns == null || ns.equals(child.namespace))
					&& (childName == null || childName.equals(child.name));
			for (int k = 0; match && keys != null && k < keys.length; k++) {
				match = values[k].equals(child.getAttribute(keys[k]));
			}
			if (match) {
				found[count++] = child;
			}
		}
		XmlNode[] result = new XmlNode[count];
		System.arraycopy(found, 0, result, 0, count);
		return result;
	}

	/**
	 * The element as XML text in UTF-8, for the wire.
	 */
	public byte[] serialize() {
		StringBuffer out = new StringBuffer();
		write(out, null);
		return TextUtils.encodeUtf8(out.toString());
	}

	private void write(StringBuffer out, String parentNs) {
		out.append('<').append(name);
		if (namespace != null && !namespace.equals(parentNs)) {
			out.append(" xmlns=\"").append(escape(namespace)).append('"');
		}
		for (int i = 0; i < rowCount; i++) {
			String[] row = rows[i];
			String value = row[row.length - 1];
			if (value == null) {
				continue;
			}
			out.append(' ');
			if (row.length == 3 && Dispatcher.XML_NS.equals(row[0])) {
				out.append("xml:");
			}
			out.append(row[row.length - 2]).append("=\"").append(escape(value)).append('"');
		}
		if (childCount == 0) {
			out.append("/>");
			return;
		}
		out.append('>');
		for (int i = 0; i < childCount; i++) {
			if (children[i] instanceof String) {
				out.append(escape((String) children[i]));
			} else {
				((XmlNode) children[i]).write(out, namespace);
			}
		}
		out.append("</").append(name).append('>');
	}

	private static String escape(String s) {
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				out.append("&amp;");
				break;
			case '<':
				out.append("&lt;");
				break;
			case '>':
				out.append("&gt;");
				break;
			case '"':
				out.append("&quot;");
				break;
			case '\'':
				out.append("&apos;");
				break;
			default:
				out.append(c);
			}
		}
		return out.toString();
	}
}
