package unnamed;

import java.util.Vector;

/**
 * One field of a jabber:x:data form. type is interned, since the screens compare it by
 * reference. Several values are kept in value joined by '\n'.
 */
public final class FormField {
	public String type;
	public String label;
	public String varName;
	public String value;
	public boolean required;
	/** String[] {value, label} per option; null for a field with none that is not a list. */
	public Vector options;
	/** The urn:xmpp:media-element of the field, if it has one. */
	public MediaEntries media;

	public FormField(XmlNode field) {
		String t = field.getAttribute("type");
		// A field without a type is a text-single field.
		this.type = (t == null) ? "text-single" : t.intern();
		this.label = field.getAttribute("label");
		this.varName = field.getAttribute("var");
		this.value = readValue(field);
		this.required = field.getChild(null, "required") != null;
		XmlNode[] opts = field.getChildren(null, "option");
		if (opts.length > 0 || this.type == "list-single" || this.type == "list-multi") {
			this.options = new Vector();
			for (int i = 0; i < opts.length; i++) {
				String v = readValue(opts[i]);
				String l = opts[i].getAttribute("label");
				this.options.addElement(new String[] {v, (l == null) ? v : l});
			}
		}
		XmlNode mediaElement = field.getChild(Dispatcher.MEDIA_ELEMENT_NS, Dispatcher.MEDIA);
		if (mediaElement != null) {
			this.media = new MediaEntries(mediaElement);
		}
	}

	/**
	 * The element's value children joined by '\n', or null when it has none.
	 */
	public static String readValue(XmlNode element) {
		XmlNode[] values = element.getChildren(null, "value");
		if (values.length == 0) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				sb.append('\n');
			}
			String text = values[i].getText();
			sb.append(text == null ? "" : text);
		}
		return sb.toString();
	}
}
