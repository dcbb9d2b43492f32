package unnamed;

/**
 * Callback for widgets that report an action. sender is the widget that fired it.
 */
public interface ActionListener {
    
    public void onAction(Widget sender);
    
}
