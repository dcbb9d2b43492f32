/*
 * Shows one conversation with a contact as a list of message bubbles, under a header row that
 * holds a status title and a presence icon, with a popup menu of actions and of links found in
 * messages. Messages for each contact id are kept in a static table, so a new form for the same id
 * replays them through loadMessages, which also subscribes the form to incoming message stanzas.
 * appendMessages parses the messages queued on the contact, and addMessage draws each one before
 * the queue is cleared. handleStanza, onShow and refreshHeader keep the view in step as messages
 * and presence arrive, and leaveScreen unsubscribes the form and closes it.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import weltano.SMidlet;

public final class ChatForm extends MenuScreen implements StanzaHandler, CommandListener
{

    public static ResourceStrings strings = ResourceStrings.getInstance();
    /**
     * Message vectors keyed by contact id and shared by every ChatForm; a form takes the vector
     * already stored for its id, so the conversation outlives the form, and clearing it empties it
     * for later forms too.
     */
    public static Hashtable threads = new Hashtable();
    public HorizontalContainer layout;

    public String contactId;

    public Contact account;
    private Request subscription;

    public int contentHeight;

    public TextItem closeItem;
    public TextItem optionsItem;
    public TextItem clearItem;
    public TextItem viewItem;
    public TextItem rosterItem;
    /**
     * One popup item for each distinct URL seen in this form's messages, keyed by the URL text;
     * buildMenu re-adds them after the fixed actions, and the clear command removes them.
     */
    private Hashtable linkItems;
    public Panel replyPanel;
    public TextItem replyLabel;
    public ItemList history;
    private String lastHeadline;

    private int maxMessages;
    public Panel footer;
    public TextItem composeItem;
    public String draftText;
    /**
     * Position from which addMessage trims the oldest items; the constructor sets it to 0, so
     * trimming starts at the top of the history.
     */
    public int removeIndex;
    public static Image messageIcon;
    /**
     * Set by loadMessages; until then onShow does not pull pending messages.
     */
    private boolean started;

    public Vector messages;
    public TextItem avatar;
    public TextItem titleLabel;

    static {
        messageIcon = Device.loadImage("/message.png");

        // If the resource cannot be loaded, a blank 16x16 image is used, so handleStanza always
        // has an icon to put on the avatar.
        if (messageIcon==null) {
            messageIcon = Image.createImage(16, 16);
        }
    }

    public ChatForm(Contact contact, String id) {
        new TextInputItem(ChatForm.strings.getString(249), "", 50, TextField.ANY);
        new ButtonItem(ChatForm.strings.getString(17));
        this.lastHeadline = "";
        this.started = false;
        this.contentHeight = -1;
        this.removeIndex = 0;
        this.draftText = "";

        this.closeItem = new TextItem(strings.getString(1));

        this.optionsItem = new TextItem (strings.getString(100));

        this.clearItem = new TextItem(strings.getString(102));

        this.viewItem = new TextItem(strings.getString(212));
        this.rosterItem = new TextItem("Back to roster");

        this.linkItems = new Hashtable ();

        this.subscription = null;
        this.messages = null;
        // Each message takes two history items, a bubble and a separator, so the setting is
        // doubled: the default of 30 messages allows at most 60 items. A value that is not a
        // number makes parseShort throw here.
        this.maxMessages = 2 * Short.parseShort(AppSettings.getInstance().getOrDefault(AppSettings.MAX_MESSAGES_KEY, "30"));
        this.footer = new Panel("");
        this.composeItem = new TextItem(strings.getString(106).toUpperCase());

        this.avatar = null;
        this.titleLabel = null;

        this.replyPanel = new Panel("");
        this.replyLabel = new TextItem(strings.getString(1));
        this.replyPanel.addWidget(this.replyLabel);

        this.account = contact;
        this.contactId = id;
        this.setPopup(new Panel(""));
        String title = strings.getString(101) + " " + account.getDisplayName();
        this.setTitle(title);

        // Reuses the thread vector stored for this id, so earlier messages survive; only the first
        // form for an id creates and stores one.
        messages = (Vector) threads.get(id);
        if (messages == null) {
            messages = new Vector();
            threads.put(id, messages);
        }


	Dispatcher dispatcher = Dispatcher.getInstance();
        this.history = new ItemList();
        this.history.setAnchor(-1);
        this.history.focusable= true;
        // The history and every bubble use replyPanel as their content, and its single replyLabel
        // closes the form in onItemActivated.
        this.history.setContent(this.replyPanel);
        this.history.circular = true;
        Image image = dispatcher.getPresenceIcon(this.account, id,
                    this.account.getPresenceIndex(id));

        // Child 0 is the title and child 1 the presence icon; onShow and handleStanza reach the
        // icon through getChild(1), so this order must stay.
        this.layout = new HorizontalContainer(2);
        this.layout.fill = false;
        /* Build title */
        this.titleLabel = new TextItem(contactTitle());
        layout.addItem(titleLabel, 0, 50, 1);
        this.avatar = new TextItem(image);
        this.avatar.setBgColor(Theme.colorLink);
        this.avatar.setHoverColor(Theme.colorPaleAlt);
        this.titleLabel.setBgColor(Theme.colorLink);
        this.titleLabel.setHoverColor(Theme.colorPaleAlt);
        // The icon column is two pixels wider than the image.
        layout.addItem(avatar, 1, image.getWidth() + 2, 0);
        this.layout.focusable= false;
        this.addWidget(this.layout);
        Separator ml = new Separator(2); ml.setHoverColor(0x00CCCCCC);
        this.addWidget(ml);
        this.addWidget(this.history);
        // Widgets were added as layout, separator and history, so index 2 is the history.
        this.setBottomIndex(2);

        // Measured against the Graphics of the screen shown now, before this form is displayed;
        // the result caps bubble height in addMessage.
        this.computeContentHeight(Device.getDisplay().getCurrent().graphics, this.cachedHeight);

    }
    /**
     * Clears the current Displayable under the device lock and marks this form visible; the lock
     * is released even if setCurrent throws.
     */
    public final void commandAction (Command c, Displayable d) {

            try {
                    Device.lock ();
                    Device.setCurrent((Displayable) null);
                    this.visible = true;
    }
                    finally { Device.unlock(); }
    }
    /**
     * Replays the stored thread, then subscribes to message stanzas that have a body child and
     * pulls the messages still queued on the contact. It must run before onShow can pull new
     * messages, since started is set only here. A new subscription is made only when none exists,
     * for example after leaveScreen cancelled it.
     */
    public final void loadMessages () {
        for (int index = 0; index < messages.size(); index++) {
            addMessage((ChatMessage) messages.elementAt(index));
        }
        if (this.history.items.size() > 0) {
            // The last bubble sits just before its trailing separator, so size minus 2 selects it:
            // three messages give six items and index 4.
            this.history.setSelectedIndex(this.history.items.size() - 2);
            this.history.setVisible(true);
        }
        // The footer holds composeItem and is attached to bubbles that wrapLines cuts short.
        this.footer.addWidget(this.composeItem);
        this.composeItem.anchor = Graphics.HCENTER;
        this.footer.paddingLeft = 10;
        this.footer.paddingTop = 10;
        this.footer.setWidth(this.width - 30);
         StanzaPattern req = new StanzaPattern("message", null, null);
        req.child = new StanzaPattern("body", null, null);
        if (this.subscription == null) {
            this.subscription = XmppConnection.createRequest(req, this);
        }
        this.loadNewMessages();
      MainScreen screen = MainScreen.getInstance();
        screen.onContactUpdated(this.account, 1);
        this.started = true;
        this.refresh();
    }
    /**
     * Rebuilds the popup from scratch on each onShow. Options and roster appear only when online,
     * and view only when a roster view exists and isMucPresence accepts the contact's presence.
     * Clear, close and every collected link are always added.
     */
    private void buildMenu() {
        Panel pm = super.popup;
        pm.reset();
        if (MainScreen.isOnline()) {
            pm.addWidget(this.optionsItem);
            pm.addWidget(this.rosterItem);
            MainScreen main = MainScreen.getInstance();
            if (main.rosterView != null) {
                PresenceStanza best = this.account.getPresence(this.contactId);
                if (this.account.isMucPresence(best))
                    pm.addWidget(this.viewItem);
            }
        }
        pm.addWidget(this.clearItem);
        pm.addWidget(this.closeItem);
        Enumeration items = this.linkItems.elements();
        TextItem item;
        while (items.hasMoreElements()) {
            item = (TextItem) items.nextElement();
            pm.addWidget(item);
        }
    }
    /**
     * Prefers the status text of the presence for contactId; a null or empty status falls back as
     * below.
     */
    private String contactTitle() {
        String text = "";
        if (this.account.presences != null) {
            PresenceStanza best = this.account.getPresence(this.contactId);
            if (best != null)
                text = best.getStatus();
        }
        if ((text == null) || (text.length() == 0)) {
            // No status text: fall back to the display name or the sender address
            XmlNode presence;
            if ((this.account.nickname.length() > 0)
                    || ((presence = this.account.getPresence(this.contactId)) == null))
                text = this.account.getDisplayName();
            else
                text = presence.getAttribute("from");
        }
        return text;
    }
    /**
     * Updates the icon and title from the current presence, then queues a headline message that
     * describes the status. The headline is queued only when its text differs from the last one,
     * so repeated presence updates with the same status add nothing.
     */
    public final void refreshHeader() {
        if (this.contactId == null) return;
        Dispatcher dispatcher = Dispatcher.getInstance();
        int idx = this.account.getPresenceIndex(this.contactId);
        Image icon = dispatcher.getPresenceIcon(this.account, this.contactId, idx);
        this.avatar.setIcon(icon);
        String label = this.contactTitle();
        this.titleLabel.setText(label);
        {
            String status = null;
            // Presence index 5 uses a fixed text; any other index shows the presence status, which
            // is empty when getStatus returns null.
            if (this.account.getPresenceIndex(this.contactId) == 5)
                status = ChatForm.strings.getString(746);
            else {
                String message = this.account.getPresence(this.contactId).getStatus();
                if (message == null)
                    message = "";
                status = ChatForm.strings.getString(745) + ": " + message;
            }
            String headline = account.getDisplayName() + " " +
                ChatForm.strings.getString(744) + " " + status;
            if (!headline.equals(this.lastHeadline)) {
                this.lastHeadline = headline;
                MessageStanza stanza = new MessageStanza(this.contactId, "headline");
                stanza.setAttribute("from", this.contactId);
                stanza.setBody(headline);
                // The headline goes into the contact's queue, not straight into the history; it
                // appears the next time appendMessages runs.
                this.account.addMessage(this.contactId, stanza);
            }
        }
    }
    public final void paint(Graphics g, int top, int height) {
        super.paint(g, top, height);
    }
    /**
     * Space left for one bubble: the given height less a 10-pixel margin, the title row, the
     * screen header and the soft-key bar. With a height of 320 and those three at 20, 24 and 30,
     * the result is 236.
     */
    private void computeContentHeight(Graphics g, int height) {
        int h = height - 10;
        h -= this.layout.measureHeight(g);
        h -= super.header.measureHeight(g);
        h -= super.softKeys.measureHeight(g);
        this.contentHeight = h;
    }
    public final boolean loadNewMessages() {
        return this.appendMessages(null);
    }
    /**
     * Turns each queued String array into a ChatMessage, draws it and appends it to the shared
     * thread, then clears the queue so no entry is added twice. Returns false without touching the
     * selection when nothing is queued; a null id means this form's contact.
     */
    private boolean appendMessages(String id) {
        if (id == null)
            id = this.contactId;
        Vector v = this.account.getMessages(id);
        boolean result = false;
        if ((v == null) || (v.size() == 0))
            return result;
        Enumeration lines = v.elements();
        ChatMessage message = null;
        while (lines.hasMoreElements()) {
            String[] items = (String []) lines.nextElement();
            message = ChatForm.parseMessage(items);
            this.addMessage(message);
            this.messages.addElement(message);
            result = true;
        }
        this.account.clearMessages(id);
        this.history.setSelectedIndex(this.history.items.size() - 2);
        this.history.setVisible(true);
        return result;
    }
    /**
     * Builds a bubble for the text with its sender prefix and registers any URLs in it as link
     * items. It styles the bubble by direction and kind, appends it with a separator, and then
     * drops the oldest pairs until the history fits maxMessages.
     */
    private void addMessage(ChatMessage message) {
        String text = ChatForm.senderPrefix(message) + message.text;
        addLinks(this.linkItems, text, super.popup);
        SmileyItem item = new SmileyItem(text) {
            private boolean truncated = false;
            // Keeps the wrapped non-empty lines only while their height fits contentHeight; the
            // first line that would overflow marks the bubble truncated and attaches the footer.
            // Example: padding 2 and font height 14 start the total at 4 and add 16 per line, so
            // with contentHeight 100 six lines fit (100) and the seventh (116) truncates.
            public void wrapLines(Font font, int width) {
                this.lines = new Vector();
                TextLines source = new TextLines(this);
                source.wrap(font, width);
                String line = null;
                int h = font.getHeight();
                int total = 2 * this.getPadding()[1];
                for (int i = 0; i < source.count; ++i) {
                    line = source.textAt(i).trim();
                    if (line.length() > 0) {
                        total += h + 2;
                        if (total > ChatForm.this.contentHeight) {
                            this.truncated = true;
                            this.setContent(ChatForm.this.footer);
                            break;
                        }
                        this.lines.addElement(line);
                    }
                }
            }
            // A truncated bubble gets a white label on a dark box just above y, with the same text
            // as composeItem.
            public void paint(Graphics g, int x, int y) {
                super.paint(g, x, y);
                if (this.truncated) {
                    g.setColor(0x555555);
                    Font font = this.font;
                    if (font == null) {
                        font = Theme.plainFont;
                    }
                    String str = " " + ChatForm.strings.getString(106) + " ";
                    int width = font.stringWidth(str);
                    g.fillRect(1, y - font.getHeight() - 2,
                            width + 1, font.getHeight() + 1);
                    g.setColor(0xFFFFFF);
                    g.drawString(str, 1, y - font.getHeight() - 1, Graphics.TOP |
                                Graphics.LEFT);
                }
            }
        };
        item.setWrap(true, this.width - 10);
        item.focusable = true;
        // parseMessage sets direction 1 when the sender is not this account's bare JID, and those
        // bubbles align right; the others align left on a background adjusted by -10 from the
        // light text colour.
        if (message.direction == 1)
            item.anchor = Graphics.RIGHT;
        else {
            item.anchor = Graphics.LEFT;
            item.setBgColor(UiUtil.adjustBrightness(Theme.colorLightText, -10));
        }
        item.tag = message;
        if (message.kind.equals("error")) {
            item.setHoverColor(0xCC0000);
        } else if (message.kind.equals("headline")) {
            item.setHoverColor(0x00CC00);
        }
        this.history.append(item);
        item.setContent(this.replyPanel);
        Separator separator = new Separator(1);
        separator.setHoverColor(0x00CCCCCC);
        this.history.append(separator);
        // Each pass removes two items, a bubble and its separator, so the pairs stay aligned; with
        // 60 items allowed, the 31st message removes the first pair.
        while (this.history.items.size() > this.maxMessages) {
            this.history.removeItem(this.removeIndex);
            this.history.removeItem(this.removeIndex);
        }
    }
    /**
     * An empty sender gives no prefix; any other sender is bracketed, as in "[name] ".
     */
    private static String senderPrefix(ChatMessage message) {
        String result = "";
        if (message.sender.length() > 0)
            result = "[" + message.sender + "] ";
        return result;
    }
    public final void onShow() {
        this.buildMenu();
        Image icon = Dispatcher.getInstance().getPresenceIcon(this.account,
                    this.contactId, this.account.getPresenceIndex(this.contactId));
        // Compared by identity with the current presence icon, which replaces the message icon
        // that handleStanza sets when another contact writes.
        if (icon != ((TextItem) this.layout.getChild(1)).icon) {
            ((TextItem) this.layout.getChild(1)).setIcon(icon);
            this.refresh();
        }
        // Pending messages are pulled only after loadMessages has run.
        if (this.started && this.loadNewMessages())
            this.refresh();
    }
    /**
     * Adds one popup item for each URL not yet in the table, so a link repeated in several
     * messages appears once.
     */
    private static void addLinks(Hashtable table, String text, Panel panel) {
        Vector urls = TextUtils.extractUrls(text);
        Enumeration elements = urls.elements();
        String url = null;
        while (elements.hasMoreElements()) {
            url = (String) elements.nextElement();
            if (!table.containsKey(url)) {
                TextItem link = new TextItem(url);
                table.put(url, link);
                panel.addWidget(link);
            }
        }
    }
    /**
     * Entries hold from, text, sender and kind, in that order. Direction is 0 when the bare JID of
     * from equals this account's bare JID and 1 otherwise, so resource parts are ignored on both
     * sides.
     */
    private static ChatMessage parseMessage(String[] items) {
        Dispatcher d = Dispatcher.getInstance();
        String jid = Contact.getBareJid(d.jid);
        byte direction = 1;
        if (Contact.getBareJid(items[0]).equals(jid))
            direction = 0;
        ChatMessage message = new ChatMessage(items[1], direction);
        message.sender = items[2];
        message.kind = items[3];
        return message;
    }
    /**
     * Matches the widget by identity, first against the fixed items, then the compose item, then
     * the collected links; any other widget is ignored.
     */
    public final void onItemActivated(Widget w) {
        if ((w == this.closeItem) || (w == this.replyLabel)) {
            this.leaveScreen();
            return;
        }
        if (w == this.optionsItem) {
            this.openDetails();
            return;
        }
        // Handle "Back to roster" command
        if (w == this.rosterItem) {
            MainScreen screen = MainScreen.getInstance();
            screen.onContactUpdated(this.account, 1);
            MainScreen.showRoster();
            return;
        }
        if (w == this.clearItem) {
            // Empties the shared thread, so a later form for this contact also starts empty.
            this.messages.removeAllElements();
            Enumeration items = this.linkItems.elements();
            Panel panel = super.popup;
            while (items.hasMoreElements()) {
                panel.remove((TextItem) items.nextElement());
            }
            // Clearing runs with suppressUpdate set, as handleStanza does while it changes the
            // history.
            this.suppressUpdate = true;
            this.history.clear();
            this.suppressUpdate = false;
            this.linkItems.clear();
            this.setVisible(true);
            return;
        }
        if (w == this.viewItem) {
            return;
        }
        // Show the selected message in full
        if (w == this.composeItem) {
            // getSelf returns the selected bubble. Its full text is shown read-only on a separate
            // screen, and replyLabel closes that screen and returns to this form.
            SmileyItem selected = (SmileyItem) this.history.getSelf();
            String text = selected.text;
            TextInputItem input = new TextInputItem("", text, text.length(), TextField.UNEDITABLE);
            input.setExpanded(true);
            input.submitOnEnd = false;
            // The viewer's height takes the same header and soft-key deductions as
            // computeContentHeight, but starts from the whole display height.
            int hh = Device.getDisplay().height - 10;
            Graphics g = super.graphics;
            hh -= super.header.measureHeight(g);
            hh -= super.softKeys.measureHeight(g);
            input.setMaxHeight(hh);
            Panel reply = new Panel("");
            reply.addWidget(this.replyLabel);
            MenuScreen form = new MenuScreen() {
                public void onItemActivated(Widget source) {
                    if (source == ChatForm.this.replyLabel) {
                        Device.getDisplay().closeScreen(this);
                        Device.getDisplay().show(ChatForm.this, true);
                    }
                }

            };
            ItemList list = new ItemList(false, false);
            form.addWidget(list);
            list.append(input);
            input.setContent(reply);
            form.selectItem(list);
            list.addItem(input);
            Device.getDisplay().show(form, true);
            input.updateFocus(true);
            input.startEdit();
            return;
        }
        // Handle links
        if (this.linkItems.contains(w)) {
            String url = ((TextItem) w).text;
            try {
                  // A URL the platform cannot handle is reported in an error alert instead of
                  // propagating.
                  SMidlet.instance.platformRequest(url);
            } catch (ConnectionNotFoundException ex) {
            Device.showAlert(AlertType.ERROR,
                    "URL Error", "Can't open URL:" + ex.getMessage());
            }
            return;
        }
    }
    /**
     * Removes every screen-table entry that maps to this form and cancels the stanza subscription,
     * so handleStanza is no longer called. It then returns to the main screen.
     */
    private void leaveScreen() {
        MainScreen screen;
        // Remove all references to current form from screens list
        Hashtable screens = MainScreen.getScreens();
        Enumeration keys = screens.keys();
        Object key = null;
        while (keys.hasMoreElements()) {
            key = keys.nextElement();
            if (screens.get(key) == this) {
                screens.remove(key);
            }
        }
        screen = MainScreen.getInstance();
        MenuScreen s = (MenuScreen) screen;
        screen.onContactUpdated(this.account, 1);
        if (this.subscription != null) {
            this.subscription.cancel();
            this.subscription = null;
        }
        s.setVisible(true);
        Device.getDisplay().closeScreen(this);
    }
    /**
     * Codes 48 to 57 are the MIDP number keys 0 to 9; returns true for those and for any key
     * mapped to FIRE.
     */
    private static boolean isDigitKey(int keyCode) {
        int key = -1;
        switch (keyCode) {
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
                key = keyCode;
                break;
            default:
                key = -1;
                break;
        }
        if ((key == -1) && (Device.getDisplay().getGameAction(keyCode) != Canvas.FIRE))
            return false;
        return true;
    }
    /**
     * When no sub-panel or popup is open, a digit or FIRE on a selection that is not an ActionItem
     * opens the editor if online and is consumed even when offline. LEFT and RIGHT switch to the
     * previous or next screen after updating the contact on the main screen.
     */
    public final boolean handleKey(int key) {
        // Only when no sub-panel is open and the popup is not open; otherwise the superclass
        // handles the key.
        if ((super.subPanels.size() == 0) && (!super.popup.open)) {
            int action = Device.getDisplay().getGameAction(key);
            boolean digit = ChatForm.isDigitKey(key);
            if (((digit) || (action == Canvas.FIRE)) &&
                        ((this.history.selectedIndex < 0) ||
                        (!(this.history.items.elementAt(this.history.selectedIndex) instanceof ActionItem)))) {
                if (MainScreen.isOnline())
                    this.openDetails();
                return true;
            }
            switch (action) {
                case Canvas.LEFT:
                    MainScreen screen = MainScreen.getInstance();
                    screen.onContactUpdated(this.account, 1);
                    MainScreen.showPrevious(this);
                    return true;
                case Canvas.RIGHT:
                    screen = MainScreen.getInstance();
                    screen.onContactUpdated(this.account, 1);
                    MainScreen.showNext(this);
                    return true;
            }
        }
        return super.handleKey(key);
    }
    /**
     * Shows a MessageEditor for this form's contact and id.
     */
    public final void openDetails() {
        MessageEditor editor = new MessageEditor(this, this.account, this.contactId);
        Device.setCurrent(editor);
    }
    /**
     * Called for each message stanza that has a body. A stanza from this contact pulls queued
     * messages only while this form is on display, and the form redraws only if something was
     * added. A stanza from anyone else swaps the avatar for messageIcon and redraws; onShow later
     * restores the presence icon. A stanza from this contact while the form is hidden, or with
     * nothing queued, leaves the view unchanged.
     */
    public final void handleStanza(XmlNode stanza) {
        this.suppressUpdate = true;
        boolean refresh = this.isFromContact(stanza);
        boolean bottom = false;
        if ((refresh) && (this.hasMessages()) &&
                (this == Device.getDisplay().getCurrent())) {
            try {
                Device.lock();
                bottom = this.loadNewMessages();
                MainScreen screen = MainScreen.getInstance();
                screen.onContactUpdated(this.account, 1);
                // When nothing was loaded, the early return still runs the finally block, so the
                // lock is released.
                if (!bottom) {
                    this.suppressUpdate = false;
                    return;
                }
            } finally {
                Device.unlock();
            }
        } else if (!refresh) {
            ((TextItem) this.layout.getChild(1)).setIcon(ChatForm.messageIcon);
            bottom = true;
        }
        try {
            Device.lock();
            this.suppressUpdate = false;
            if (bottom)
                this.refresh();
        } catch (Exception e) {
            // a failed refresh is ignored
        } finally {
            Device.unlock();
        }
    }
    private boolean hasMessages() {
        if (this.account.getMessageCount(this.contactId) > 0)
            return true;
        return false;
    }
    /**
     * The from attribute must equal contactId exactly, so a full address that carries a resource
     * matches only a contactId with the same resource.
     */
    private boolean isFromContact(XmlNode s) {
        return s.getAttribute("from").equals(this.contactId);
    }

}
