package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Roster entry: chat logs keyed by sender, the contact's resources sorted by presence, and group
 * registration.
 */
public class Contact extends ResultHandler {
	/**
	 * The array position is the presence rank used for sorting. Lower ranks sort higher, and index
	 * 5 is "unavailable".
	 */
	public static String[] PRESENCE_TYPES = {"chat", "online", "dnd", "away", "xa", "unavailable", "from", "to", "muc", "muc-offline"};
	public Vector chatLogs = new Vector();
	private Vector listeners = null;
	private String capsNode = null;
	private String capsVersion = null;
	
	// Sort messages on top
	public boolean hasListeners = false;
	public boolean hasUnread = false;

	// Shared calendar for formatting message times
	public static Calendar calendar = Calendar.getInstance();

	// Attributes of a single contact
	public String jid;
	public String nickname;
	public String[] groups;
	public String subscription;
    public PresenceStanza[] presences = null;
    /**
     * 5 is the rank of "unavailable", used while no presence is known.
     */
    public int presenceIndex = 5;

	/** The file transfer session with this contact, while one is open. */
	public JingleSession session = null;

	public Contact(String jid, String nickname, String subscription, String[] groupNames) {
		this.jid = jid;
		
		// Store attributes
		if (nickname == null) {
			this.nickname = "";
		}
		else {
			this.nickname = nickname;
		}
		if (subscription == null || "".equals(subscription)) {
			this.subscription = "none";
		}
		else {
			this.subscription = subscription;
		}
		
		// Decode group names
		if (groupNames == null) {
			this.groups = new String[0];
		}
		else {
			this.groups = groupNames;
		}
		
		// Register contact in its groups
		if (this.groups.length == 0) {
			NameRegistry.getInstance(Roster.DEFAULT_GROUP).add(this.jid);
		}
		else {
			for (int i=0; i < this.groups.length; i++) {
				NameRegistry.getInstance(this.groups[i]).add(this.jid);
			}
		}
	}

	/**
	 * A null sender falls back to the top presence's address, or else the bare contact jid.
	 */
	public void addMessage(String from, MessageStanza msg) {
		// Recipient's jid or reply-to address
		boolean logFound = false;
		if (from == null) {
			if (presences != null) {
				from = presences[0].getAttribute("from");
			}
			else {
				from = this.jid;
			}
		}
		
		// Add or append to existing chat log
		String msgType = msg.getAttribute("type");
		if (msgType == null) {
			msgType = "normal";
		}
		Enumeration conversations = this.chatLogs.elements();
		while (conversations.hasMoreElements()) {
			Object[] conversation = (Object[]) conversations.nextElement();
			if (((String) conversation[0]).equals(from)) {
				logFound = true;
			}
		}
		// appendMessage needs an existing log for the sender, because getMessages returns null for
		// an unknown sender.
		if (logFound == false) {
			this.chatLogs.addElement(new Object[] {from, new Vector()});
		}

		// Show contact in highlighted section before reply was sent
		this.hasUnread = true;
		appendMessage(from, msg, msgType);
	}

	/**
	 * A log for 'from' must already exist. Each stored entry is {to, text, time, type, from}.
	 */
	public final void appendMessage(String from, MessageStanza msg, String msgType) {
		String text = msg.getBody();
		if (text == null) text = "";
		String recipient = msg.getAttribute("to");
		String sender = msg.getAttribute("from");

		// Detect and append errors to body
        XmlNode error = msg.getChild(null, "error");
        if (error != null) {
            String errorCode = error.getAttribute(Dispatcher.ERROR_CODE_ATTR);
            if (errorCode != null) {
                String errorDesc = Dispatcher.getErrorText(errorCode);
                // The error text goes after the body and the subject before it, e.g. "Subj: body -
                // Error: desc. detail".
                text += " - Error: " +  errorDesc;
            }
            XmlNode textElement = error.getChild(null, Dispatcher.ERROR_TEXT_ELEMENT);
            if (textElement != null) {
                String errorMsg = textElement.getText();
                text += ". " + errorMsg;
            }
        }
        
        // <subject> is prepended to message body
		XmlNode subjectElement = msg.getChild(null, "subject");
		String subject = null;
		if (subjectElement != null) {
			subject = subjectElement.getText();
		}
		if (subject != null && subject.length() > 0) {
			text = subject + ": " + text;
		}
        
        // Collect received chat messages
		long timestamp = System.currentTimeMillis();

		// Reuse calendar
		calendar.setTime(new Date(timestamp));
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);

		// Beautify text output
		String time = new String(
				((hour < 10) ? "0" : "") + hour + ":" +
				((minute < 10) ? "0" : "") + minute);

		// Store non-empty messages only
		if (text != null && text.length() > 0) {
			getMessages(from).addElement(new String[] { recipient, text, time, msgType, sender });
		}
	}

	/**
	 * Returns the first log whose sender matches, or null when there is none.
	 */
	public final Vector getMessages(String from) {
		Enumeration conversations = this.chatLogs.elements();
		while (conversations.hasMoreElements()) {
			Object[] conversation = (Object[]) conversations.nextElement();
			if (((String) conversation[0]).equals(from)) {
				return (Vector) conversation[1];
			}
		}
		return null;
	}

	public final int getMessageCount(String from) {
		Vector conversation = getMessages(from);
		if (conversation == null) {
			return 0;
		}
		return conversation.size();
	}

	/**
	 * 'from' must have a log, otherwise removeAllElements is called on null.
	 */
	public final void clearMessages(String from) {
		// Remove all messages for me
		getMessages(from).removeAllElements();

		// Adjust flag in roster
		Enumeration conversations = this.chatLogs.elements();
		while (conversations.hasMoreElements()) {
			Object[] conversation = (Object[]) conversations.nextElement();
			if (((Vector) conversation[1]).size() > 0) {
				this.hasUnread = true;
				break;
			}
			else {
				this.hasUnread = false;
			}
		}
	}

	public final String getDisplayName() {
		if (!"".equals(this.nickname)) {
			return this.nickname;
		}
		// Fall back to the jid
		return this.jid;
	}

	public boolean hasMessages() {
		if (this.hasUnread) {
			return true;
		}
		if (this.presences != null) {
			return true;
		}
		if (this.subscription == null) {
			return false;
		}
		return false;
	}

	/**
	 * Duplicates are ignored. hasListeners mirrors whether the vector exists.
	 */
	public final void addListener(DataFormHandler element) {
		if (listeners == null) {
            listeners = new Vector();
            hasListeners = true;
        }
        if (listeners.contains(element) == false) {
        	listeners.addElement(element);
        	hasListeners = true;
        }
    }

	public final void removeListener(DataFormHandler element) {
		if (listeners == null) {
            return;
        }
		listeners.removeElement(element);
        // The vector is dropped once empty, so hasListeners is false again.
        if (listeners.size() == 0) {
        	listeners = null;
        	hasListeners = false;
        }
    }    	

	/**
	 * A form from this contact: it waits for an answer, which holds the contact among the
	 * standby chats.
	 */
	public final void applyDataForm(DataFormHandler form) {
		addListener(form);
	}

	/**
	 * The form was answered, cancelled or acknowledged, so it no longer holds the contact up.
	 */
	public final void queueDataForm(DataFormHandler form) {
		removeListener(form);
	}
    
    /**
     * An unknown jid falls back to the top presence instead of returning null.
     */
    public final PresenceStanza getPresence(String contactJid) {
        if (presences == null || presences.length <= 0) {
        	return null;
        }

        // Without a jid, return the top presence
        if (contactJid == null) {
        	return presences[0];
        }
        for (int i=0; i < presences.length; i++) {
        	if (contactJid.equals(presences[i].getAttribute("from"))) {
        		return presences[i];
        	}
        }
        return presences[0];
    }
    
    public final void clearPresences() {
		presences = null;
		presenceIndex = 5;
    }
    
    // Sort local array by presence status
    public void updatePresence(PresenceStanza presence) {
    	// Update nick name?
    	String newJid = presence.getAttribute("from");
    	if (newJid.indexOf("@") >= 0) {
    		XmlNode mucForm = presence.getChild(Dispatcher.MUC_USER_NS, "x");
    		if (mucForm != null) {
	    		XmlNode nick = mucForm.getChild(null, "nickname");
	    		if (nick != null) {
	    			String newName = nick.getText();
	    			if (newName != null && newName.length() > 0) {
	    				nickname = newName;
	    			}
	    		}
    		}
    	}
    	
    	// Update resource list
    	String presenceType = presence.getAttribute("type");
    	// An unavailable presence for the only resource clears the list and resets the rank to 5.
    	// It returns early, before presences[0] is read.
    	if ("unavailable".equals(presenceType)) {
    		// Remove a single resource
    		if (presences == null) {
    			return;
    		}
    		if (presences.length == 1) {
	    		// Delete and return, if last entry
	    		String oldJid = presences[0].getAttribute("from");
	    		if (oldJid.equals(presence.getAttribute("from"))) {
	    			presences = null;
	    			this.presenceIndex = 5;
	    		}
	    		return;
    		}
    		else {
    			removePresence(presence);
    		}
    	}
    	else {
    		if (presences == null) {
    			presences = new PresenceStanza[] {presence};
    		}
    		else {
    			// Replace element, if present
    			this.replacePresence(presence);

    			// Sort resources by presence rank, then by priority
    			if (presences.length > 1) {
    				// A pair is swapped when the entry at i has a higher rank than the one at j,
    				// or equal ranks and a lower priority.
    				for (int i=0; i < (presences.length-1); i++) {
    					for (int j=i+1; j < presences.length; j++) {
    						PresenceStanza a = presences[i];
    						PresenceStanza b = presences[j];
    						int cmp = getPresenceRank(a.getShow()) - getPresenceRank(b.getShow());
    						boolean swap = false;
    						if (cmp > 0) {
    							swap = true;
    						}
    						else if (cmp == 0) {
    							cmp = a.getPriority() - b.getPriority();
    							if (cmp < 0) {
    								swap = true;
    							}
    						}
    						if (swap) {
    							presences[i] = b;
    							presences[j] = a;
    						}
    					}
    				}
    			}
    		}
    	}
    	
    	// Update cached icon value (avoid traversing presence list)
    	this.presenceIndex = Contact.getPresenceRank(presences[0].getShow());

    	// Remember version of last element
    	XmlNode caps = presence.getChild(null, "c");
    	if (caps != null) {
    		capsNode = caps.getAttribute("node");
    		capsVersion = caps.getAttribute("ver");
    		
    		// Known capabilities: mark phone clients
    		XmlNode info = AppSettings.getInstance().getCachedEntry(capsNode, capsVersion);
    		if (info != null) {
    			XmlNode identityElement = info.getChild(null, "identity");
    			if (identityElement != null) {
    				String type = identityElement.getAttribute("type");
    				if (type != null && type.indexOf("phone") >= 0) {
    					presence.clientType = 1;
    				}
    			}
    			// Capabilities already cached need no disco#info query.
    			return;
    		}
        	
    		// Unknown capabilities: query disco#info
    		requestDiscoInfo(presence);
    	}
    }
    
    /**
     * presences must not be null. An unknown resource is inserted at the front.
     */
    public final void replacePresence(PresenceStanza presence) {
    	String newJid = presence.getAttribute("from");
    	boolean found = false;
    	
    	for (int i=0; i < presences.length; i++) {
    		String oldJid = presences[i].getAttribute("from");
    		if (newJid.equals(oldJid)) {
    			presences[i] = presence;
    			found = true;
    			break;
    		}
    	}
    	if (found == false) {
    		PresenceStanza[] target = new PresenceStanza[presences.length+1];
    		target[0] = presence;
    		for (int i=0; i < presences.length; i++) {
    			target[i+1] = presences[i];
    		}
    		presences = target;
    	}
    }
    
    // Return previously cached disco info
    public static XmlNode getCaps(PresenceStanza presence) {
		if (presence == null) {
			return null;
		}
		
		// Return negative result
		XmlNode caps = presence.getChild(Dispatcher.CAPS_NS, "c");
		if (caps == null) {
			return null;
		}
		
    	String node = caps.getAttribute("node");
    	String ver = caps.getAttribute("ver");
		return AppSettings.getInstance().getCachedEntry(node, ver);
    }

    public final void requestDiscoInfo(PresenceStanza presence) {
    	XmlNode caps = null;
    	if (presence != null) {
    		caps = presence.getChild(Dispatcher.CAPS_NS, "c");
    	}
    	
    	IqStanza request = new IqStanza(presence.getAttribute("from"), "get");
    	XmlNode iqChild = request.addChild(Dispatcher.DISCO_INFO_NS, "query");
    	if (caps != null) {
    		// Follows the XEP-0115 "node#ver" form, so the answer can be matched to these
    		// capabilities.
    		iqChild.setAttribute("node", caps.getAttribute("node") + "#" + caps.getAttribute("ver"));
    	}
    	Dispatcher.getInstance().sendIq(request, this);
    }

	/**
	 * Removes the entries whose sender matches; the list is left unchanged when nothing matches.
	 */
	public final void removePresence(PresenceStanza presence) {
		String needle = presence.getAttribute("from");
		
		// Existing presence found?
		String[] names = new String[presences.length];
		boolean found = false;
		for (int i=0; i < presences.length; i++) {
			names[i] = presences[i].getAttribute("from");
			if (needle.equals(names[i])) {
				found = true;
			}
		}
		
		// Filter list
		if (found == true) {
			PresenceStanza[] target = new PresenceStanza[presences.length-1];
			int j = 0;
			for (int i=0; i < presences.length; i++) {
				if (needle.equals(names[i]) == false) {
					target[j++] = presences[i];
				}
			}
			presences = target;
		}
	}
	
	// Sort contact list with unread messages on top
	public final int compareTo(Contact other) {
    	// Display highlighted entries on top
    	if (other.hasUnread && this.hasUnread == false) return -1;
    	if (this.hasUnread && other.hasUnread == false) return 1;
    	
    	// Move standby chats upwards
    	if (other.hasListeners && this.hasListeners == false) return -1;
    	if (other.hasListeners == false && this.hasListeners) return 1;
    	
    	// Move higher ranks upwards
    	int rank = comparePresenceRank(this, other); 
    	if (rank != 0) {
    		return rank;
    	}
	 	return other.getDisplayName().toLowerCase().compareTo(this.getDisplayName().toLowerCase());
	}
	
	// Return 1 when 'other' must be sorted upwards
	private static int comparePresenceRank(Contact me, Contact other) {
		// Ranks 0..5 fall into bands {0,1}, {2}, {3,4} and {5}. It returns 1 when 'me' is in a
		// better band, e.g. me 1 (online) against other 3 (away).
		if (	(other.presenceIndex >= 2 && me.presenceIndex <= 1) ||
				(other.presenceIndex >= 3 && me.presenceIndex <= 2) ||
				(other.presenceIndex == 5 && me.presenceIndex <= 4)) {
			return 1;
		}
		
		// Move my element downwards
		if (	(other.presenceIndex <= 1 && me.presenceIndex >= 2) ||
				(other.presenceIndex <= 2 && me.presenceIndex >= 3) ||
				(other.presenceIndex <= 4 && me.presenceIndex == 5)) {
			return -1;
		}
		return 0;
	}

	// Return closest presence state
	public final int getPresenceIndex(String jid) {
        // Returns the rank of the matching or top presence, or 5 when there are no presences.
        for (int i=0; presences != null && i < presences.length; i++) {
        	PresenceStanza presence = getPresence(jid);
        	if (presence != null) {
        		return (Contact.getPresenceRank(presence.getShow()));
        	}
        }
        return 5;
	}

    // Returns bare jid. Extract 'a@b' out of a@b/c
    public static String getBareJid(String jid) {
        int idx = jid.indexOf('/');
    	// Requiring idx > 0 means a leading '/' is not treated as the resource separator.
    	if (idx > 0) {
    		return jid.substring(0, idx);
    	}
    	return jid;
    }

    // Returns resource part from jid. Extracts 'c' from a@b/c
    public static String getResource(String jid) {
        int idx = jid.indexOf('/');
    	if (idx > 0) {
    		return jid.substring(idx+1);
    	}
    	return null;
    }
    
    public static String getUsername(String jid) {
        int idx = jid.indexOf('@');
    	// Null when there is no '@' or it is the first character.
    	if (idx > 0) {
    		return jid.substring(0, idx);
    	}
    	return null;
    }
    
    public static String getDomain(String jid) {
    	// The resource is stripped first, so "a@b/c" gives "b".
    	jid = getBareJid(jid);
        int idx = jid.indexOf('@');
    	if (idx > 0) {
    		return jid.substring(idx+1);
    	}
    	return null;
    }

	// Return internal offset of presence element
	public static int getPresenceRank(String type) {
		// A presence without <show> counts as "online", rank 1. Unknown values give -1.
		if (type == null) {
			type = "online";
		}
		for (int i=0; i < PRESENCE_TYPES.length; i++) {
			if (PRESENCE_TYPES[i].equals(type)) {
				return i;
			}
		}
		return -1;
	}

    public final void onError(XmlNode error) {
    }

    // Handle disco#info result
	public final void onResult(XmlNode iq) {
		String node;
		XmlNode caps = iq.getChild(Dispatcher.DISCO_INFO_NS, "query");
		node = caps.getAttribute("node");
		// When the answer has no node, the stored caps node and version are combined instead.
		if (node == null && capsVersion != null && capsNode != null) {
			node = capsNode + "#" + capsVersion;
		}
		if (node != null) {
			// Break up compound field and cache the answer under it
			Vector fields = TextUtils.split(node, '#');
			AppSettings.getInstance().putCachedEntry((String) fields.elementAt(0), (String) fields.elementAt(1), caps);
			
			// Re-evaluate the primary presence
			updatePresence(presences[0]);
		}
	}

	public final boolean setGroups(String[] groupNames) {
		boolean isDirty = false;
		
		// Check if old and new list differ
		if (this.groups.length == groupNames.length) {
			for (int j=0; j < this.groups.length; j++) {
				// Match entry
				String oldName = this.groups[j];
				boolean found = false;
				for (int i=0; i < groupNames.length; i++) {
					String newName = groupNames[i];
					if (newName.equals(oldName)) {
						found = true;
						break;
					}
				}
				// Compare existing groups against new list
				if (found == false) {
					isDirty = true;
					break;
				}
			}
		}
		else {
			// Lists of different length always differ
			isDirty = true;
		}
		
		// Remove old groups, add new ones to registry
		if (isDirty) {
			if (this.groups.length == 0) {
				NameRegistry.getInstance(Roster.DEFAULT_GROUP).remove(this.jid);
			}
			for (int i=0; i < this.groups.length; i++) {
				NameRegistry.getInstance(this.groups[i]).remove(this.jid);
			}
			if (groupNames.length == 0) {
				NameRegistry.getInstance(Roster.DEFAULT_GROUP).add(this.jid);
			}
			for (int i=0; i < groupNames.length; i++) {
				NameRegistry.getInstance(groupNames[i]).add(this.jid);
			}
		}
		// Always stored, so a reordered but equal list is kept without re-registering.
		this.groups = groupNames;
		return isDirty;
	}
	
	/**
	 * Uses the caps "ext" token first, then cached disco features; no query is sent.
	 */
	public boolean isMucPresence(PresenceStanza presence) {
		if (presence == null) {
			return false;
		}
		
		// Check the caps extension first
		XmlNode caps = presence.getChild(Dispatcher.CAPS_NS, "c");
		if (caps != null) {
			String extensions = caps.getAttribute("ext");
			if (extensions != null && extensions.indexOf("pmuc-v1") >= 0) {
				return true;
			}
		}
		
		// Get cached result; do not send out the query
		caps = getCaps(presence);
		if (caps == null) {
			return false;
		}
		
		XmlNode[] features = caps.getChildren(null, Dispatcher.FEATURE_ELEMENT);
		for (int j=0; j < features.length; j++) {
			XmlNode feature = features[j];
			if (feature.getAttribute("var").equals(Dispatcher.MUC_NS)) {
				return true;
			}
		}
		return false;
	}
}
