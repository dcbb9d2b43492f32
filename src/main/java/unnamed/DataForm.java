package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A jabber:x:data form read from its x element: type (interned), title, instructions and fields.
 * A result's fields come from its reported element, and each item is one page of var -> value;
 * without items the form's own values make the one page. toXml writes the reply form.
 */
public final class DataForm {
	public String type;
	public String title;
	public String instructions;
	public Vector fields = new Vector();
	public Vector pages = new Vector();

	public DataForm(XmlNode x) {
		String t = x.getAttribute("type");
		this.type = (t == null) ? null : t.intern();
		XmlNode child = x.getChild(null, "title");
		this.title = (child == null) ? null : child.getText();
		child = x.getChild(null, "instructions");
		this.instructions = (child == null) ? null : child.getText();

		XmlNode reported = x.getChild(null, "reported");
		XmlNode[] defs = ((reported != null) ? reported : x).getChildren(null, "field");
		for (int i = 0; i < defs.length; i++) {
			this.fields.addElement(new FormField(defs[i]));
		}
		XmlNode[] items = x.getChildren(null, "item");
		if (items.length == 0) {
			this.pages.addElement(readPage(x));
		}
		for (int i = 0; i < items.length; i++) {
			this.pages.addElement(readPage(items[i]));
		}
	}

	private static Hashtable readPage(XmlNode parent) {
		Hashtable page = new Hashtable();
		XmlNode[] defs = parent.getChildren(null, "field");
		for (int i = 0; i < defs.length; i++) {
			String var = defs[i].getAttribute("var");
			String value = FormField.readValue(defs[i]);
			if (var != null && value != null) {
				page.put(var, value);
			}
		}
		return page;
	}

	/**
	 * The x element of the reply: its type and, unless it cancels, each named field with one
	 * value element per line of its value.
	 */
	public final XmlNode toXml() {
		XmlNode x = new XmlNode("jabber:x:data", "x");
		x.setAttribute("type", this.type);
		if (this.type != "cancel") {
			for (int i = 0; i < this.fields.size(); i++) {
				FormField field = (FormField) this.fields.elementAt(i);
				if (field.varName == null) {
					continue;
				}
				XmlNode f = x.addChild(null, "field");
				f.setAttribute("var", field.varName);
				if (field.value != null) {
					Vector lines = TextUtils.split(field.value, '\n');
					for (int j = 0; j < lines.size(); j++) {
						f.addChild(null, "value").setText((String) lines.elementAt(j));
					}
				}
			}
		}
		return x;
	}
}
