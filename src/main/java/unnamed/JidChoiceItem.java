/*
 * A jid list field whose choice screen has an address box on top, prefilled with "@". A host-like
 * address typed there is either added ticked while the screen stays open with busy set, or, when
 * picked while not busy, added before the screen closes.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextField;

public final class JidChoiceItem extends EditableChoiceItem {

	
	private String hint;

	public JidChoiceItem(String type, boolean push, String hint) {
		super(type, push);
		this.hint = hint;
		this.screen = new ChoiceScreen(type) {
			private TextInputItem input = new TextInputItem(JidChoiceItem.this.hint, "@", 255, TextField.EMAILADDR);
			{
				info.scrollable = false;
				insertItem(0, input);
			}

			public final boolean handleKey(int keyCode) {
				// While a sub-panel or the popup is open, keys go only to the base handler.
				boolean locked = (subPanels.size() > 0) || (popup != null && popup.open);
				if (locked)
					return super.handleKey(keyCode);
				
				int action = Device.getInstance().getGameAction(keyCode);
				
				if (action == Canvas.FIRE) {
					if (getSelf() == input)
						return input.handleKey(keyCode);
				}
				// key code -7 submits the entered address
				if (keyCode == -7 && TextUtils.isHostLike(input.getText())) {
					JidChoiceItem.this.submit(input.getText(), 0);
					// State 1 marks the list busy, so picking the box afterwards will not close
					// the screen.
					JidChoiceItem.this.setState(1);
					((CheckItem)info.items.elementAt(0)).setChecked(true);
					
					// The box is reset to "@" for the next address.
					input.setText("@");
				}
				
				return super.handleKey(keyCode);
			}

			public final void onItemSelected(Widget item) {
				if (item == input) {					
					if (!JidChoiceItem.this.busy && TextUtils.isHostLike(input.getText())) {
						JidChoiceItem.this.submit(input.getText(), 0);
						JidChoiceItem.this.setState(0);
						Device.getInstance().closeScreen(this);
						input.setText("@");
					}
				}
			}
		};
	}



}
