package unnamed;

/**
 * Callback for widgets that report an action. sender is the widget that fired it.
 */
public interface ActionListener {
    
    public void onAction(Widget sender);

    /** the value of sender was changed by the user */
    public void itemEdited(Widget sender);
    
}
