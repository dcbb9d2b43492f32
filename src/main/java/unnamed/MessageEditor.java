/*
 * A text box for writing one chat message to a contact. It opens with the chat form's saved draft,
 * and a task on the shared timer rewrites the title every second with the character count. Send
 * builds a chat stanza from the text, hands it to the Dispatcher, stores it in the contact's
 * history and closes the screen. Cancel keeps the text as the form's draft and closes the screen.
 * Both paths cancel the timer task, which otherwise goes on running.
 */
package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public final class MessageEditor
    extends TextBox
    implements CommandListener
{
    private static ResourceStrings strings = ResourceStrings.getInstance();
    private Contact contact;
    public Command sendCommand;
    private Command cancelCommand;
    private ChatForm owner;
    public String recipient;
    private String title;
    public TimerTask titleUpdater;

    public MessageEditor(ChatForm chatForm, Contact contact, String to)
    {
        // Holds up to 2000 characters, with no input constraint.
        super("", chatForm.draftText, 2000, 0);
        recipient = null;
        title = "";
        titleUpdater = new TimerTask() {
            private final MessageEditor outer;

            public final void run()
            {
                // Each run rebuilds from the base title, so counts don't pile up: "Home" with 12
                // characters shows "Home(12)".
                int size = outer.getString().length();
                outer.setTitle(outer.title + "(" + size + ")");
            }

            
            {
                outer = MessageEditor.this;
            }
        };
        owner = chatForm;
        this.contact = contact;
        title = contact.getDisplayName();
        ((Displayable)this).setTitle(title);
        // In MIDP, command type 4 is OK and type 3 is CANCEL.
        sendCommand = new Command(strings.getString(11), 4, 1);
        cancelCommand = new Command(strings.getString(1), 3, 1);
        ((Displayable)this).addCommand(sendCommand);
        ((Displayable)this).addCommand(cancelCommand);
        ((Displayable)this).setCommandListener(this);
        recipient = to;
        // With no address given, the sender of the contact's current presence is used; the
        // recipient stays null if there is no presence.
        if(recipient == null)
        {
            XmlNode presence = contact.getPresence(null);
            if(presence != null)
                recipient = presence.getAttribute("from");
        }
        TextUtils.timer.scheduleAtFixedRate(titleUpdater, 1000L, 1000L);
    }

    public final void commandAction(Command command, Displayable displayable)
    {
        if(command == sendCommand)
        {
            MessageStanza messagestanza = sendMessage(recipient, "chat");
            contact.addMessage(recipient, messagestanza);
            owner.loadNewMessages();
            try
            {
                Device.lock();
                Device.setCurrent((Displayable)null);
            }
            finally
            {
                Device.unlock();
            }
            titleUpdater.cancel();
            return;
        }
        if(command == cancelCommand)
        {
            owner.draftText = ((TextBox)this).getString();
            Device.setCurrent((Displayable)null);
            titleUpdater.cancel();
        }
    }

    private MessageStanza sendMessage(String to, String type)
    {
        ((Displayable)this).removeCommand(sendCommand);
        String body = getString();
        MessageStanza messagestanza = new MessageStanza(to, type);
        messagestanza.setBody(body);
        Dispatcher.getInstance().send(messagestanza);
        owner.draftText = "";
        return messagestanza;
    }

}
