/*
 * Tracks presence and messages for one peer on top of Contact; presence updates set presenceIndex,
 * and messages are filed under this contact's jid.
 */
package unnamed;

import java.util.Vector;

public final class PresenceMessage extends Contact {

    public static String hostName="";
    public String label = "";
    public String peerName = null;

    public PresenceMessage(final String contactJid, final String nickname, 
			   final String peerName, final String unused) {
	// hostName is static and is read here, so it must be set before construction.
	super(contactJid, nickname, "both", new String [] {hostName });
	this.peerName=peerName;
	chatLogs.addElement(new Object [] { jid, new Vector() });
    }
    
    public final boolean isMucPresence(final PresenceStanza presence) {
	return false;
    }

    public final void updatePresence(final PresenceStanza packet) {
	if ("unavailable".equals(packet.getAttribute("type"))) {
	    final String from = Contact.getResource(packet.getAttribute("from"));
	    // Only the peer's own resource going offline drops every stored presence; other resources
	    // are removed one at a time.
	    if (from.compareTo(peerName)==0){
	    presenceIndex=5;
	    presences=null;
	    } else{
		removePresence(packet);
	    }
	} else {
	    // The first available presence starts a one-element array, and later ones go through
	    // replacePresence.
	    if (presences==null){
		presences = new PresenceStanza[1];
		presences[0] = packet;
	    } else {
		replacePresence(packet);
	    }
	    presenceIndex=1;
	}
    }
    public final boolean hasMessages() {
        return true;
    }
    public final void addMessage(final String from, final MessageStanza msg)
    {        
	String messageType;
	// A message with no type attribute is treated as normal.
	if((messageType =msg.getAttribute("type"))== null)
	messageType = "normal";

        hasUnread=true;
        appendMessage(this.jid, msg, messageType);

    }
}
