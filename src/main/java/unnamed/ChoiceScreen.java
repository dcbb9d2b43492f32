package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * The screen a ChoiceItem opens: info lists its entries as CheckItems, FIRE ticks the one under
 * the cursor (in a single list it alone stays ticked), and OK hands the ticks back and closes.
 */
public class ChoiceScreen extends MenuScreen {
	/** The ChoiceItem that opened this screen. */
	public ChoiceItem owner;

	public Panel info = new Panel("") {
		/** UP and DOWN move within the entries and leave them at either end. */
		public boolean handleKey(int key) {
			int action = Device.getInstance().getGameAction(key);
			if (action != Canvas.UP && action != Canvas.DOWN && action != Canvas.FIRE) {
				return false;
			}
			int before = focusIndex;
			itemForKey(key, action);
			if (action != Canvas.FIRE) {
				return focusIndex != before;
			}
			if (!ChoiceScreen.this.owner.multiple && focusIndex >= 0) {
				for (int i = 0; i < items.size(); i++) {
					((CheckItem) items.elementAt(i)).setChecked(i == focusIndex);
				}
			}
			return true;
		}
	};

	public ChoiceScreen(String title) {
		setTitle(title);
		this.info.autoSize = false;
		this.info.cachedHeight = Device.getInstance().height / 2;
		this.info.focusable = true;
		addWidget(this.info);
		setFocusIndex(0);
		setPopup(new Panel(""));
		this.popup.addWidget(new TextItem(ResourceStrings.getInstance().getString(1)));
	}

	public void onItemActivated(Widget item) {
		this.owner.update();
		Device.getInstance().closeScreen(this);
	}
}
