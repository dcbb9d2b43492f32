/*
 * Holds one chat line: text, sender label, kind, and direction, 0 meaning the own account.
 */
package unnamed;

public final class ChatMessage
{

    public byte direction;
    public String text;
    public String sender;
    public String kind;

    public ChatMessage(String message, byte direction) {
        this.sender = "";
        this.direction = direction;
        this.text = message;
    }
}
