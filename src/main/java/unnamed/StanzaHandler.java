package unnamed;

/**
 * The interface declaration for a class that can handle an Attributes that represents an XMPP stanza
 */
public interface StanzaHandler {
  /**
   * Handle a stanza representation
   * @param stanza a stanza object from the Attributes world
   */
  public void handleStanza(Attributes stanza);
} // StanzaHandler
