package unnamed;

/**
 * A presence stanza: show, status text and priority children, and the kind of client that sent
 * it (clientType 1 for a phone, else 0).
 */
public final class PresenceStanza extends Stanza {
	public int clientType;
	public boolean read;

	public PresenceStanza() {
		super("presence", null, null, null);
	}

	public PresenceStanza(XmlNode el) {
		super(el);
	}

	public final void markRead() {
		read = true;
	}

	/**
	 * Null when the presence has no show element.
	 */
	public final String getShow() {
		return childText("show");
	}

	public final void setShow(String show) {
		setChildText("show", show);
	}

	public final String getStatus() {
		return childText("status");
	}

	public final void setStatus(String status) {
		setChildText("status", status);
	}

	/**
	 * 0 when the presence has no priority element.
	 */
	public final int getPriority() {
		String priority = childText("priority");
		return priority == null ? 0 : Integer.parseInt(priority.trim());
	}

	public final void setPriority(int priority) {
		setChildText("priority", String.valueOf(priority));
	}

	private String childText(String childName) {
		XmlNode child = getChild(null, childName);
		return child == null ? null : child.getText();
	}

	/**
	 * Replaces the child; null leaves none.
	 */
	private void setChildText(String childName, String value) {
		removeElement(null, childName);
		if (value != null) {
			addTextChild(null, childName, value);
		}
	}
}
