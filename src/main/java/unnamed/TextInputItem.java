package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Shows a bold title above an embedded ListPanel. Editable fields open a native TextBox;
 * uneditable, selectable fields can be edited in place by row selection.
 */
public class TextInputItem extends Widget implements CommandListener {
	private int flags;    // Bit 1: convert input to lower case
	private static Command okCommand;
	private static Command cancelCommand;
	/**
	 * Static, so one TextBox is shared by every instance; showTextBox replaces it each time it is
	 * called.
	 */
	private static TextBox textBox;

	// Embedded pane holding the text
	private ListPanel editor;
	/**
	 * Zero means measureHeight applies no cap.
	 */
	private int maxHeight = 0;
	private boolean editing = false;
	private boolean autoCommit = true;
	public boolean submitOnEnd = true;

	public TextItem title = new TextItem("");
	private int maxLength;  
	public boolean expanded = false;
	private int constraints;
	public int maxRows = 4;
	public int minRows = 1;

	static {
		initCommands("CANCEL", "OK");
	}

	// Call once if you want to add i18n labels for commands
	public static void initCommands(String cmdCancel, String cmdOk) {
		cancelCommand = new Command(cmdCancel, Command.CANCEL, 2);
		okCommand = new Command(cmdOk, Command.OK, 1);
	}

	/**
	 * True when the UNEDITABLE bit is clear. handleKey opens the native TextBox only for such
	 * fields.
	 */
	private boolean isUnconstrained() {
		return (constraints & TextField.UNEDITABLE) <= 0;
	}

	/**
	 * Flags are assigned after delegating because the four-argument constructor resets them to 0
	 * as its last step.
	 */
	public TextInputItem(String prompt, String textValue, int maxLen, int constraintFlags, int typeFlags) {
		this(prompt, textValue, maxLen, constraintFlags);
		flags = typeFlags;
	}

	public TextInputItem(String prompt, String textValue, int maxLen, int constraintFlags) {
		// Format and layout a text item suitable for use in a popup panel
		title.setText((prompt == null) ? "" : prompt);

		// Limit title to visible length
		title.setWrap(true, Device.getDisplay().getWidth() - 10);
		Font strongFont = Font.getFont(Theme.plainFont.getFace(), Font.STYLE_BOLD, Theme.plainFont.getSize());
		title.font = strongFont;
		title.setHoverColor(Theme.colorTransparent);

		// Create embedded pane and trigger updates when something was clicked
		editor = new ListPanel(this);
		editor.focusItem = this;
		editor.setText((textValue == null) ? "" : textValue);
		editor.setBgColor(Theme.colorWhite);
		
		maxLength = maxLen;
		constraints = constraintFlags;
		focusable = true;
		editor.focusable = true;
		visible = true;
		
		// Minimum height: one text row plus padding and the title
		int minHeight = Theme.plainFont.getHeight()+2 + 7;
		if (prompt != null && prompt.length() > 0) {
			// Measuring the title needs the current screen's Graphics, so getCurrent() must not be
			// null while the item is built.
			Graphics g = Device.getDisplay().getCurrent().graphics;
			minHeight += title.measureHeight(g);
		}
		setMaxHeight(minHeight);
		flags = 0;
	}
	
	public final void refresh() {
		title.setHoverColor(Theme.colorTransparent);
		setVisible(true);
	}

	/**
	 * Null is not accepted. With bit 1 set the text is lower-cased before being cut to maxLength.
	 */
	public final void setText(String textValue) {
		if ((flags & 1) > 0) {
			textValue = textValue.toLowerCase();
		}
		if (textValue.length() > maxLength) {
			textValue = textValue.substring(0, maxLength);
		}
		editor.setText(textValue);
		setVisible(true);
	}

	public final String getText() {
		return editor.text;
	}

	/**
	 * Temporarily swaps the masked or shortened text into the editor to draw it, then restores the
	 * real text.
	 */
	public final void paint(Graphics g, int width, int height) {
		this.width = width;                    
		
		// Backup the current font
		Font previous = g.getFont();
		Font plainFont = Font.getFont(previous.getFace(), Font.STYLE_PLAIN, previous.getSize());
		editor.setFont(plainFont);
		
		// Fill background
		int color = (bgColor >= 0) ? bgColor : Theme.colorLightText;
		g.setColor(color);
		
		// Vertical padding. Vertical align.
		int valign = (height - this.measureHeight(g)) / 2 - 1;
		if (valign < 0) valign = 0;
		g.fillRect(0, 0, width, valign);
		
		// Paint title
		int titleHeight = title.measureHeight(g);
		
		if (title.isShown()) {
			g.fillRect(0, valign, width, titleHeight+2);
			if (title.text.length() > 0) {
				g.translate(2, 1+valign);
				title.render(g, width, title.measureHeight(g));
				g.translate(-2, -1-valign);
			}
		}
		
		// Render the output box (row height + border)
		if (editor.isShown()) {
			g.setFont(plainFont);
			
			// Relies on cachedHeight having just been refreshed by the measureHeight call above.
			int elementHeight = (super.cachedHeight - 7) - titleHeight;

			// Outer box
			int top = 2+titleHeight+valign;
			int right = width - 3;
			right++;
			int bottom = top+elementHeight+3;
			g.fillRect(0, titleHeight+2, width, height-(titleHeight+2));

			// Border for current row
			if (selected) {
				g.setColor(Theme.colorFrameSelected);
			}
			else {
				g.setColor(color);
			}
			g.fillRect(0, top-1, right-1+4, bottom-top+3);

			// Inner background
			g.setColor(0);
			g.fillRect(2, top+1, right-1-1, bottom-top-1);
			g.setColor(Theme.colorText);

			String prevText;
			prevText = editor.text;
			String text = prevText;
			
			if (!expanded) {
				// Mask passwords and truncate text
				if ((constraints & TextField.PASSWORD) != 0 && text != null && text.length() > 0) {
					// A fixed-length mask, so the drawn width does not depend on the password
					// length.
					text = "*******";
				}
				int actualWidth = plainFont.stringWidth(text);
				if (actualWidth > width - 9) {
					int cutWidth = 0;
					int ch;
					// Finds the first prefix that, with "...", no longer fits in width-9. The step
					// back below keeps the last prefix that fits. For example, width 100 gives a
					// limit of 91 px.
					for (ch=0; ch < prevText.length(); ch++) {
						cutWidth = plainFont.substringWidth(prevText, 0, ch) + plainFont.stringWidth("...");
						if (cutWidth < width - 9) {
							continue;
						}
						break;
					}
					
					// Cut text when it becomes too wide
					ch--;
					text = editor.text.substring(0, ch) + "...";
				}
				editor.setText(text);
			}
			
			// Render inner panel
			g.translate(3, 4+titleHeight+valign);
			
			// Render with the temporary text, then restore it
			editor.render(g, width-6, elementHeight);
			super.parent.rememberRecent(editor);
			super.parent.rememberRecent(title);
			if (!expanded) {
				// Restoring the text keeps getText returning the real, unmasked value.
				editor.setText(prevText);
			}
			g.setFont(previous);
		}
	}


	/**
	 * While invisible the last cached height is returned unchanged. The result is capped only when
	 * maxHeight is positive.
	 */
	public final int measureHeight(Graphics g) {
		// Recompute the height only while visible
		if (super.visible) {
			super.cachedHeight = editor.measureHeight(g) + 7;

			// Add title height
			if (title.text.length() > 0) {
				int titleHeight = title.measureHeight(g);
				super.cachedHeight += titleHeight;
			}
			if (super.cachedHeight > maxHeight && maxHeight > 0) {
				super.cachedHeight = maxHeight;
			}
		}
		return super.cachedHeight;
	}
	
	public final void updateFocus(boolean focus) {
		super.updateFocus(focus);
		editor.updateFocus(focus);
		if (!focus) {
			// Losing focus always leaves in-place edit mode.
			editing = false;
		}
	}
	
	public final void setExpanded(boolean value) {
		expanded = value;
		
		// Expand current container to display input box
		if (expanded) {
			resizeToContent();
			setVisible(true);
			notifyParent();
		}
	}
	
	/**
	 * Loads up to maxRows rows and sizes the item to show between minRows and maxRows of them, and
	 * at least one.
	 */
	private void resizeToContent() {
		// Suggested width
		int width = super.width - 14;
		
		// Fall back to the screen width
		if (width < 0) {
			width = Device.getDisplay().getWidth() - 14 - Theme.itemGap;
		}
		
		TextLines lazy = this.editor.lines;
		if (!lazy.loaded) {
			// Ensure models are loaded
			lazy.wrap(Theme.plainFont, width);

			// Load some items, if possible
			if (maxRows > 0) {
				for (int x=0; x < lazy.count && x < maxRows; x++) {
					lazy.loadItem(x);
				}
			}
		}
		
		// Cap to max and min rows
		int rowCount = lazy.count;
		if (rowCount > maxRows) rowCount = maxRows;
		if (rowCount < minRows) rowCount = minRows;
		if (rowCount == 0) rowCount = 1;
		
		// Resize to combined panel's height
		int minHeight = rowCount * (Theme.plainFont.getHeight()+2) + 7 + 1;
		if (title.text != null && title.text.length() > 0) {
			Graphics g = Device.getDisplay().getCurrent().graphics;
			minHeight += title.measureHeight(g);
		}
		setMaxHeight(minHeight);
		
		lazy.refresh();
	}
	
	public boolean handleKey(int keyCode) {
		int action = Device.getDisplay().getGameAction(keyCode);
		
		// When already in edit mode, delegate or leave, when press ENTER
		if (expanded && editing) {
			// In edit mode, keys other than FIRE go to the editor. A key the editor does not
			// handle commits the edit only when both autoCommit and submitOnEnd are set.
			if (action != Canvas.FIRE) {
				boolean result = editor.handleKey(keyCode);
				if (result == false && autoCommit && submitOnEnd) finishEdit();
				return result;
			}
			else {
				if (submitOnEnd) {
					finishEdit();
				}
				return true;
			}
		}
		
		// Only digit keys and FIRE are handled here
		boolean digit = false;
		// MIDP defines KEY_NUM0..KEY_NUM9 as the consecutive codes '0'..'9'.
		if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
			digit = true;
		}
		if (!digit && action != Canvas.FIRE) {
			return false;
		}
		
		// FIRE on an uneditable, expanded field enters row selection
		if (action == Canvas.FIRE && expanded && !editing && !isUnconstrained() && editor.selectable) {
			if (submitOnEnd) {
				startEdit();
			}
			return true;
		}
		// showTextBox sets the listener and shows the box; showing it a second time leaves the
		// box deaf to typing
		if (isUnconstrained()) {
			showTextBox();
		}
		return true;
	}

	/**
	 * With a listener set, its item list must not be empty, because element 0 is read.
	 */
	public final void finishEdit() {
		editing = false;
		editor.updateFocus(true);
		setExpanded(true);  // Will resize element
		setVisible(true);
		if (listener != null) {
			Vector items = listener.getItems();
			listener.addItem((Widget) items.elementAt(0));
			notifyParent();
			listener.addItem(this);
		}
		notifyParent();
	}
	
	/**
	 * Takes focus from the editor while rows are being chosen; finishEdit gives it back.
	 */
	public final void startEdit() {
		editing = true;
		editor.updateFocus(false);

		// Compute expanded height on demand
		if (editor.lines.loaded) {
			int rows = editor.lines.count;
			Graphics g = super.parent.graphics;
			// Example: five rows with a 14 px font give 5*16+12 = 92, plus the title height,
			// before the container cap.
			int maxHeight = rows * (Theme.plainFont.getHeight()+2) + 7 + 5;
			maxHeight += title.measureHeight(g);

			// Cap height by parent
			int containerHeight = 0;
			// Outside a Panel, the listener must also be a Widget, or the cast throws
			// ClassCastException.
			if (!(listener instanceof Panel)) {
				containerHeight = ((Widget) listener).measureHeight(g);
				containerHeight -= 7 + title.measureHeight(g);
			}
			else {
				int screenHeight = Device.getDisplay().height;
				int contentHeight = screenHeight - super.parent.header.measureHeight(g);
				int softkeyHeight = super.parent.softKeys.measureHeight(g);

				// Don't exceed available space
				containerHeight = contentHeight - softkeyHeight - 7*5;
			}
			if (maxHeight > containerHeight) {
				maxHeight = containerHeight;
			}

			// Set final height to cover number of rows 
			setMaxHeight(maxHeight);
		}
		setVisible(true);
		notifyParent();
	}

	// Open a native TextBox for editing
	public final void showTextBox() {
		String prompt = (title.text.length() == 0) ? "_" : title.text;
		
		// Create screen. Show input controls
		textBox = new TextBox(prompt, editor.text, maxLength, constraints);
		textBox.addCommand(cancelCommand);
		textBox.addCommand(okCommand);
		textBox.setCommandListener(this);
		Device.setCurrent(textBox);
	}

	// Call parent to leave current level, when input has finished
	public void commandAction(Command cmd, Displayable d) {
		try {
			Device.lock();
			if (cmd == okCommand) {
				// Store entered text
				setText(textBox.getString());

				if (expanded) {
					// Resize widget
					setExpanded(true);
				}

				// Return active screen
				parent.closeEditor(this);
				Device.setCurrent(null);

				// Commit layout
				if (layout != null) {
					layout.itemEdited(this);
				}
			}
			else if (cmd == cancelCommand) {
				// Return active screen
				Device.setCurrent(null);
			}
			// Runs for both OK and Cancel.
			visible = true;
			notifyParent();
		}
		catch (Exception e) {	
		}
		finally {
			Device.unlock();
		}
	}


	public final void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
		// Subtracts the same 7 px of padding that measureHeight adds.
		editor.setAnchor(maxHeight - 7);
	}
	
	public final void setParent(MenuScreen parent) {
		this.parent = parent;
		editor.setParent(parent);
		title.setParent(parent);
	}
	
	public final void setListener(ItemCallback listener) {
		super.setListener(listener);
		editor.setListener(listener);
		title.setListener(listener);
	}
	
	public final void setVisible(boolean value) {
		super.visible = value;
		editor.setVisible(value);
		title.setVisible(value);
	}
	
	public final boolean isShown() {
		// The item counts as shown if it, its editor, or its title is visible.
		if (!visible && !editor.isShown() && !title.isShown()) {
			return false;
		}
		return true;
	}
	
	public final void setConstraints(int constraints) {
		this.constraints = constraints;
		// textBox is static, so this changes the last box opened by any instance.
		if (textBox != null) {
			textBox.setConstraints(constraints);
		}
	}
}
