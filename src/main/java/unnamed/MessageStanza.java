/*
 * Wraps a message stanza, built either from a recipient and id or from a parsed XmlNode, and reads
 * or replaces its body child in the jabber:client namespace.
 */
package unnamed;

public final class MessageStanza extends Stanza {
  /**
   * Makes a Jabber message element with no body text.
   */
  public MessageStanza( String to, String id) {
    super("message", to, id, null);
  }

  public final void setBody( String body) {
    // Removing first keeps at most one body, so getBody sees the latest text.
    removeElement("jabber:client", "body");
    addTextChild("jabber:client", "body", body);
  }

  public final String getBody() {
    XmlNode e = null;
    if ((e = getChild("jabber:client", "body"))!= null)
      return e.getText();
    return null;
  }

  public MessageStanza( XmlNode el) {
    super(el);
  }
}
