/*
 * Shows one Contact as a roster row. updateContent keeps the row's name and icon in step with the
 * contact, and the message icon replaces the presence avatar while anything is unread. navigate
 * opens a chat, choosing the first non-empty chat log before the top presence. buildLayout adds a
 * detail panel to the main screen. That panel lists each resource when the contact has several
 * presences, and otherwise shows a single titled item.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Roster entry for one Contact, showing its name and avatar or a message icon.
 */
public class ContactEntry extends RosterEntry {

	public static Image messageIcon;

	static {

		messageIcon = Device.loadImage("/message.png");
	}

	public static TextItem title = new TextItem(
			resources.getString(701));

	static {
		UiUtil.adjustBrightness(Theme.colorLightText, -20);
	}

	public Contact contact;

	public ContactEntry(Contact contact) {
		this.contact = contact;

		// The row is filled at once, so a new entry shows the current name and icon.
		updateContent();
	}

	public final void paint(Graphics g, int w, int h) {
		super.paint(g, w, h);
	}

	public final boolean updateContent() {

		boolean changed;
		changed = false;

		String name = contact.getDisplayName();
		Image image = null;

		// Rank 5 is "unavailable" in Contact.PRESENCE_TYPES, so a missing icon falls back to the
		// offline avatar.
		if ((image = getIcon()) == null) {
			// show empty avatar
			image = dispatcher.getPresenceIcon(null, null, 5);
		}

		if (!this.nameItem.text.equals(name)) {
			changed = true;
			this.nameItem.setText(name);
		}

		// Presence messages keep their top presence unread; other contacts have it marked read
		// whenever the row updates.
		if (contact instanceof PresenceMessage) {
			// skip
		} else {
			if (contact.presences != null) {
				if (contact.presences.length > 0) {
					contact.presences[0].markRead();
				}
			}
		}

		if (contact.hasUnread) { // mark with any unread msg
			image = messageIcon;
		}

		// Icons are compared by reference, so only a different Image object counts as a change.
		if (this.iconItem.icon != image) {
			changed = true;
			this.iconItem.setIcon(image);
			this.iconItem.marginTop = image.getWidth();
		}

		// A changed name or icon is drawn anew; the return value tells whether either changed.
		if (changed) {
			setVisible(true);
		}

		return changed;
	}

	public Image getIcon() {
		return this.dispatcher.getPresenceIcon(this.contact, null, contact.presenceIndex);
	}

	public final void navigate() { // press Fire

		MainScreen scr = MainScreen.getInstance();
		Contact contact = this.contact;

		// The entry is removed from the roster view unless its contact is the one currently
		// selected.
		if (scr.currentContact() != contact) {
			// cut item from list
			scr.rosterView.remove(this);
		}

		if (contact != null) {

			if (contact.hasUnread) {

				Vector chatLogs = contact.chatLogs;
				Enumeration e = chatLogs.elements();
				while (e.hasMoreElements()) {
					Object[] obj = (Object[]) e.nextElement();
					String key = (String) obj[0];

					Vector chat = (Vector) obj[1];

					// Chat logs are searched in insertion order, and the first one holding
					// messages is opened by its jid.
					if (chat.size() > 0) {
						scr.openChat(key);
						return;
					}
				}

			}

			XmlNode presence;

			if (contact instanceof PresenceMessage) {

				// A presence message with no presences cannot be opened while offline.
				if ((contact.presences == null)
						|| (contact.presences.length == 0)) {

					// if offline - presence message not openable
					if (!MainScreen.isOnline()) {
						return;
					}
				}
			}

			// getPresence(null) returns the top presence or null; null falls back to the contact's
			// bare jid.
			presence = contact.getPresence(null);

			String jid = (presence != null) ? presence.getAttribute("from")
					: contact.jid;

			scr.openChat(jid);
		}
	}

	public void buildLayout() {
		
		Contact contact = this.contact;
		MenuScreen scr = MainScreen.getInstance();

		Image avatar = null;
		String jid = null;

		if (contact != null) {

			boolean serviceMessage;
			serviceMessage = (contact instanceof PresenceMessage);

			body = UiUtil.createText(contact
					.getDisplayName(), 10, getContent().originY
					, Device.getInstance()
					.getWidth() - 20, null);
			body.focusable = false;

			group = null;
			PresenceStanza[] presences = contact.presences;
			
			// A group is built only when a real contact has two or more presences; presence
			// messages always use the single-item layout.
			if ((presences != null) && (presences.length > 1)
					&& !serviceMessage) {
				group = new ItemGroup();
				group.focusable = true;

				group.getChildSize(0);
				group.collapsible = false;
				group.expanded = true;

				group.setBgColor(Theme.colorTitle);

				for (int i = 0; i < presences.length; i++) {
					entries = new Vector();

					// from title
					String label = Contact.getResource(presences[i]
							.getAttribute("from"));
					if (label == null) {
						label = presences[i].getAttribute("from");
					}

					avatar = dispatcher.getPresenceIcon(contact, presences[i].getAttribute("from"), contact.getPresenceIndex(presences[i].getAttribute("from")));

					item = new TextItem(avatar, label);

					// allow word-wrap
					item.setWrap(true, Device.getInstance().getWidth() - 30);

					// The tag keeps the full jid of each resource row.
					item.tag = presences[i].getAttribute("from");

					// Every entry list holds the same static title item.
					entries.addElement(title);

					group.addEntry(item, entries);
				}

				body.setContent(group);

				group.setSelectedIndex(0);

			} else {
				title.setText(resources.getString(701));
				// The tag is the top presence's jid, or the contact's jid when no presence is
				// known.
				jid = ((presences != null) && (presences.length >= 1))
						? presences[0].getAttribute("from")
						: contact.jid;

				body.tag = jid;
				body.addItem(title);
				body.selectItem(title);

				body.rightText = resources.getString(38);
				body.leftText = resources.getString(18);
			}

			scr.addSubPanel(body); // sub-content

		}

		return;
	}

}
