package unnamed;

/**
 * A list entry that acts on the fire key itself, so a list holding it leaves that key to it
 * (ChatForm does not open its editor on one).
 */
public abstract class ActionItem extends Widget {
}
