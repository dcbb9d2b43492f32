package unnamed;

/**
 * A focusable text entry of a menu list; the roster's group headers are built on it.
 */
public class MenuItem extends TextItem {

	public MenuItem(String text) {
		super(text);
		this.focusable = true;
	}
}
