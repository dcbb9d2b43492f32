package unnamed;

/**
 * A view whose content can be paged through with the direction keys.
 */
public interface Scrollable {
	public void scrollByKey(int keyCode);
}
