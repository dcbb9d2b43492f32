/*
 * Wraps a received stanza that carries a jabber:x:data form: the constructor parses the form and
 * derives a byte code, dispatch posts a UI event for "form" or "result" forms, and applyAction
 * turns a user action into a submit or cancel reply before handing itself to
 * Dispatcher.handleDataForm. The valid, replied, active and silent flags are only stored here.
 */
package unnamed;

/**
 * <p>Title: DataForm handler. </p>
 */
public final class DataFormHandler {
    private XmlNode stanza;
	private DataForm form;
    private byte formType;
	public boolean valid = false;
	public boolean replied = false;
	/** Set by Dispatcher.handleDataForm: the form is to be shown, and whether it comes silently. */
	public boolean active = false;
	public boolean silent = false;
	/**
	 * 
	 * @param stanza Stanza.
	 */
	public DataFormHandler(XmlNode stanza) {
		this.stanza = stanza;
		// Parses the x child in the jabber:x:data namespace; dispatch checks that the same child
		// exists before posting anything.
		this.form = new DataForm(this.stanza.getChild("jabber:x:data", "x"));
		// The type is compared by reference, so 33 results only when it is the same String object
		// as the "form" literal; any other value gives 36. applyAction later replaces this code
		// with 34, 35 or 38.
		this.formType = (byte)(this.form.type == "form"?33:36);
	}

    /**
     * Action 4 (or the Submit button's 1) submits and 8 (or Cancel's 2) cancels, and both send
     * the form back. Action 32 only changes the code. handleDataForm runs for every action.
     */
    public final void applyAction(int action) {
		Dispatcher dispatcher = Dispatcher.getInstance();
            boolean sendReply = false;
            switch(action) {
            case 1:
            case 4:
                this.form.type = "submit";
                this.formType = 34;
                sendReply = true;
                break;
            case 2:
            case 8:
                this.form.type = "cancel";
                this.formType = 35;
                sendReply = true;
                break;
            case 32:
                this.formType = 38;
            }

            // The reply goes back to the stanza's sender and carries the whole form, with its type
            // already changed to submit or cancel.
            if(sendReply) {
				Stanza reply;
				(reply = buildReply(this.stanza)).appendChild(this.form.toXml());
				dispatcher.send(reply);
            }

            dispatcher.handleDataForm(this);
        }

	/**
	 * A message reply keeps the original type and copies the thread child so the answer stays in
	 * that thread; an iq reply is a set to the sender whose from is the original to attribute. Any
	 * other stanza name yields null.
	 */
	private static Stanza buildReply(XmlNode stanza) {
		Stanza reply = null;
		if("message".equals(stanza.name)) {
			MessageStanza message = new MessageStanza(stanza.getAttribute("from"), stanza.getAttribute("type"));
			XmlNode thread;
			if((thread = stanza.getChild("jabber:client", "thread")) != null) {
				message.appendChild(thread);
			}
			reply = message;
		} else if("iq".equals(stanza.name)) {
			IqStanza iq;
			(iq = new IqStanza(stanza.getAttribute("from"), "set")).setAttribute("from", stanza.getAttribute("to"));
			reply = iq;
		}

		return reply;
	}

    public final void dispatch() {
		XmlNode formElement;
            if((formElement = this.stanza.getChild("jabber:x:data", "x")) == null) {
			    return;
            } else {
                MainScreen screen;
			    if((screen = Dispatcher.getInstance().uiListener) != null) {
				
					Object event;
					// Only "form" (event 19) and "result" (event 17) types, matched by reference,
					// reach the screen; other types and a null event post nothing.
					if(this.form.type == "form") {
						event = screen.createEvent(this.form, (byte)19, this, -1);
					} else {
						if(this.form.type != "result") {
							return;
						}

						event = screen.createEvent(this.form, (byte)17, this, -1);
					}
                    if(event != null) {
                        screen.postEvent(event);
                    }
                }
            }
    }

    public final byte getType() {
        return this.formType;
    }

    public final String getFrom() {
        return this.stanza.getAttribute("from");
    }

	public final void setValid(boolean valid) {
		this.valid = valid;
	}

	public final void setReplied(boolean replied) {
		this.replied = replied;
	}

	public final void setActive(boolean active) {
		this.active = active;
	}

	public final void setSilent(boolean silent) {
		this.silent = silent;
	}

	public final boolean isValid() {
        return this.valid;
    }

	public final boolean isReplied() {
		return this.replied;
	}

	/**
	 * Always false; no field state is checked.
	 */
	public final boolean hasPendingFields() {
        return false;
    }
}
