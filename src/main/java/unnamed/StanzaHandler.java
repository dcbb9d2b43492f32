package unnamed;

/**
 * The interface declaration for a class that can handle an XmlNode that represents an XMPP stanza
 */
public interface StanzaHandler {
  /**
   * Handle a stanza representation
   * @param stanza a stanza object from the XmlNode world
   */
  public void handleStanza(XmlNode stanza);
} // StanzaHandler
