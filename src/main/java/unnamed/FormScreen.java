/*
 * Builds an editable screen from a DataForm and writes the user's input back into the form's
 * fields. The constructor lays out a three-slot row around fieldGroup, and buildForm turns each
 * non-hidden field into a widget. fieldItems is kept index-aligned with form.fields, with null
 * slots for hidden fields, so collectValues, applyHints and showEditor can map widgets back to
 * fields. The flags bitmask decides which buttons appear. onItemActivated maps a button to an
 * action code, copies every widget's state into field.value, and either points at a missing
 * required field or hands the action to the DataFormHandler.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * Displays and collects data for a general form. 
 */
public final class FormScreen extends MenuScreen {

	private static ResourceStrings resources = ResourceStrings.getInstance();
	private DataForm				form;
	private DataFormHandler						listener;
	private int									flags;
	private ButtonItem					okCommand;
	private ButtonItem			submitCommand;
	private TextItem					menuCommand		= new TextItem(resources.getString(1));
	private ButtonItem				prevCommand;
	private ButtonItem				cancelCommand;
	private TextItem					helpCommand		= new TextItem("???");
	private Panel				contentPanel;
	private TextItem					expandCommand	= new TextItem(resources
																			.getString(16));
	private TextItem					labelCommand	= new TextItem(resources
																			.getString(49));
	private Panel				scrollList		= null;
	private Panel				hintText		= new Panel("");
	private TextItem					descriptionText	= new TextItem("");
	/**
	 * Same length and order as form.fields; a slot stays null for a hidden field or for a type
	 * buildForm does not render.
	 */
	private Widget[]				fieldItems;
	private ProgressScreen	progressScreen	= null;
	public TextItem expandLabel = new TextItem("EXPAND");
	
	/**
	 * The three slots hold a separator, the field list and the same separator again.
	 */
	private HorizontalContainer			layout			= new HorizontalContainer(3);
	public ItemList							fieldGroup	= new ItemList(true, false);

	/**
	 * Public constructor.
	 * 
	 * @param form
	 *            DataForm containing the form to display.
	 * @param listener
	 *            DataFormHandler capable of handling user events on this
	 *            screen.
	 * @param flags
	 *            Extra command flags; ignored unless positive.
	 */
	public FormScreen(DataForm form, DataFormHandler listener, int flags) {
		setTitle(resources.getString(500));
		
		Separator rowLayout = new Separator(0);
		// no frame of its own: focus goes straight on to the fields
		this.layout.focusBorderEnabled = false;
		this.layout.addItem(rowLayout, 0, 3, 0);
		this.layout.addItem(this.fieldGroup, 1, 100, 1);
		this.layout.addItem(rowLayout, 2, 3, 0);
		
		addWidget(this.layout);
		
		this.form = form;
		this.listener = listener;

		if (form.title != null) {
			setTitle(form.title);
		}
		setPopup(new Panel(""));
		
		Panel popup = this.popup;
		popup.add(this.menuCommand);
		
		// The default 12 is 8|4, so only the OK button is offered (addCommandIfFlagged tests only
		// the bits 1, 4 and 2).
		this.flags = 12;
		
		
		// scrollList shows the form instructions; expandCommand opens it as a sub panel in
		// onItemActivated.
		this.scrollList = UiUtil.createText(resources.getString(16), 10, 20, this.width - 10, null);
		this.hintText.add(this.labelCommand);
		
		// contentPanel carries expandCommand. Field widgets and buttons get it when the form has
		// instructions.
		this.contentPanel = UiUtil.createText("", 10, 20, this.width - 10, this.expandCommand);
		
		UiUtil.createText("", 10, 10, this.width - 30, this.expandLabel);
		this.expandLabel.anchor = 1;
		
		// With flags of zero or below, the default 12 is kept.
		if (flags > 0) {
			setFlags(flags);
		}
		buildForm();
	}

	private void setFlags(int flags) {
		// Bit 8 is always added. For example, flags 3 becomes 11: submit (1) and cancel (2), and
		// no OK.
		this.flags = flags | 8;
	}

	private void buildForm() {
		// Held true while widgets are appended, then cleared before the single refresh at the end.
		suppressUpdate = true;
		this.fieldGroup.clear();
		// Sized to every field, hidden ones included, so index i matches form.fields index i.
		this.fieldItems = new Widget[this.form.fields.size()];
		for (int i = 0; i < this.form.fields.size(); i++) {
			FormField field = (FormField) this.form.fields.elementAt(i);
			if (field.type == "hidden") {
				continue;
			}
			if (field.type == "boolean") {
				String label = "";
				if (field.label != null) {
					label = field.label;
				} else {
					label = field.varName;
				}
				CheckItem checkItem = new CheckItem(label);
				// Only "1" or "true" tick the box; any other value, null included, leaves it
				// unchecked.
				if ("1".equals(field.value) || "true".equals(field.value)) {
					checkItem.setChecked(true);
				} else {
					checkItem.setChecked(false);
				}
				this.fieldGroup.append(checkItem);
				this.fieldItems[i] = checkItem;

			} else if (field.type == "list-multi"
					|| field.type == "list-single") {
				String label = "";
				if (field.label != null) {
					label = field.label;
				} else {
					label = field.varName;
				}
				ChoiceItem choiceField = new ChoiceItem(label,
						field.type == "list-multi");
				boolean[] set = new boolean[field.options.size()];
				for (int j = 0; j < field.options.size(); j++) {
					String[] option = (String[]) field.options
							.elementAt(j);
					// option[0] is the submitted value and option[1] the shown label. The stored
					// values are one a line, and an option is chosen when one of them is its value.
					choiceField.append(option[1]);
					if (field.value != null
							&& ("\n" + field.value + "\n").indexOf("\n" + option[0] + "\n") != -1) {
						set[j] = true;
					} else {
						set[j] = false;
					}
				}

				choiceField.setSelected(set);
				this.fieldGroup.append(choiceField);
				this.fieldItems[i] = choiceField;

			} else if (field.type == "jid-single"
					|| field.type == "jid-multi") {
				String label = "";
				if (field.label != null) {
					label = field.label;
				}
				JidChoiceItem jidField = new JidChoiceItem(label,
						field.type != "jid-single", resources
								.getString(60));
				if (field.value != null && field.value.length() > 0) {
					// Stored jid values are newline-separated, the same separator collectValues
					// writes back, and they come in ticked, as collectValues reads them.
					Vector v = TextUtils.split(field.value, '\n');
					for (Enumeration e = v.elements(); e.hasMoreElements();) {
						jidField.submit((String) e.nextElement(), jidField.screen.info.items.size());
					}
					jidField.update();
				}

				// Only contacts for which hasMessages() is true are offered as extra jid choices.
				Vector contacts = MainScreen.getContacts(true);
				for (Enumeration en = contacts.elements(); en.hasMoreElements();) {
					Contact c = (Contact) en.nextElement();
					if (c.hasMessages()) {
						jidField.append(c.jid);
					}
				}
				this.fieldGroup.append(jidField);
				this.fieldItems[i] = jidField;
			}
			// This is a separate if, not part of the else-if chain above. The four text-like types
			// all become a TextInputItem with a 1024-character limit.
			if (field.type == "text-private"
					|| field.type == "text-single"
					|| field.type == "text-multi"
					|| field.type == "fixed") {
				String label = "";
				if (field.label != null) {
					label = field.label;
				}
				int flags = 0;
				if (field.type == "text-private") {
					flags |= TextField.PASSWORD;
				}
				if (field.type == "fixed") {
					flags |= TextField.UNEDITABLE;
				}
				TextInputItem textField = new TextInputItem(label, field.value, 1024, flags);
				this.fieldGroup.append(textField);
				// text-private is the one text type left unexpanded; text-multi also asks for at
				// least four rows.
				if (field.type == "text-multi"
						|| field.type == "fixed"
						|| field.type == "text-single") {
					if (field.type == "text-multi") {
						textField.minRows = 4;
					}
					textField.setExpanded(true);
				}
				this.fieldItems[i] = textField;
			}
		}
		if (this.form.instructions != null) {
			for (int i = 0; i < this.fieldItems.length; i++) {
				if (this.fieldItems[i] != null) {
					this.fieldItems[i].setContent(this.contentPanel);
				}
			}
			this.descriptionText.setText(this.form.instructions);
			// The contains check stops the instructions from being added twice if the form is
			// rebuilt.
			if(!this.scrollList.items.contains(this.descriptionText)){
				this.scrollList.add(this.descriptionText);
			}
			this.descriptionText.setWrap(true, this.scrollList.width - 10);
		}

		// This runs after the instructions step, so a field with a varName ends up with hintText
		// in place of contentPanel.
		applyHints();
		
		boolean cmdSet = false;
		this.okCommand = new ButtonItem(resources.getString(17));
		this.prevCommand = new ButtonItem(resources.getString(18));
		this.cancelCommand = new ButtonItem(resources.getString(24));
		this.submitCommand = new ButtonItem(resources.getString(25));

		// the OK button is only offered when no submit button is shown
		cmdSet |= addCommandIfFlagged(1, this.submitCommand);
		// cmdSet is true only when the submit button was added, which hides OK.
		if (!cmdSet) {
			addCommandIfFlagged(4, this.okCommand);
		}
		addCommandIfFlagged(2, this.cancelCommand);
		// The back button is appended whatever the flags are.
		this.fieldGroup.append(UiUtil.createContainer(this.prevCommand, 150));
		
		this.suppressUpdate = false;
		refresh();
	}

	/**
	 * Returns whether the flag bit was set and the button appended, each inside a 150-wide
	 * container.
	 */
	private boolean addCommandIfFlagged(int commandValue, ButtonItem cmd) {
		boolean result = false;
		if ((flags & commandValue) != 0) {
			result = true;
			if (this.form.instructions != null) {
				cmd.setContent(contentPanel);
			}
			this.fieldGroup.append(UiUtil.createContainer(cmd, 150));
		}
		return result;
	}

	private void applyHints() {
		for (int i = 0; i < this.form.fields.size(); i++) {
			FormField field = (FormField) this.form.fields.elementAt(i);
			if (field.varName != null && this.fieldItems[i] != null) {
				this.fieldItems[i].setContent(hintText);
			}
		}
	}

	public final void paint(Graphics g, int x, int y) {

		super.paint(g, x, y);
	}
	
	public final void onItemActivated(Widget widget) {
		// action codes handed to the form handler
		int action = -1;
		boolean validate = false;
		// The menu entry and the back button both report action 8.
		if (widget == prevCommand || widget == menuCommand) {
			action = 8;
		} else if (widget == okCommand) {
			action = 4;
			validate = true;
		} else if (widget == submitCommand) {
			action = 1;
			validate = true;
		} else if (widget == cancelCommand) {
			action = 2;
		} else if (widget == helpCommand) {
			action = 16;
		} else if(widget==this.expandLabel){
			((TextInputItem) getSelf()).showTextBox();
			return;
		} else if(widget==this.labelCommand){
			showEditor(this, this.form);
			return;
		}else if(widget==this.expandCommand){
			this.addSubPanel(this.scrollList);
			return;
		}
		// Any other widget, such as a field whose value just changed, stops here with nothing
		// collected.
		if (action == -1) {
			return;
		}

		// Values are written back for every action, cancel included, but required fields are
		// checked only for OK and submit.
		int req = collectValues(validate);
		if (req >= 0) {
			// Selects the row of the missing field by finding its widget in fieldGroup.
			this.fieldGroup.setSelectedIndex(this.fieldGroup.indexOf(this.fieldItems[req]));
			TextItem tf = new TextItem(resources.getString(27));
			tf.setWrap(true, Device.getDisplay().getWidth() - 60);

			this.addSubPanel(UiUtil.createLinkedText(resources.getString(30), 30, 30, Device.getDisplay().getWidth() - 60, tf, resources.getString(18), resources.getString(38)));
			
		} else {
			// While the handler reports pending fields, a progress screen is pushed and shown
			// before the action runs.
			boolean block = this.listener.hasPendingFields();
			if (block) {
				this.progressScreen = new ProgressScreen(this.getTitle(), super.parent);
				SessionEvents.push(this.progressScreen, true);
				Device.getDisplay().show(this.progressScreen, true);
			}
			this.listener.applyAction(action);
			MainScreen.getInstance().open(listener);
			Device.getDisplay().showScreen(this);
		}

	}

	public static void showEditor(MenuScreen parentScreen, DataForm form) {
		int index = 0;
		if(parentScreen instanceof FormScreen){
			// selectedIndex counts visible rows, while form.fields also contains hidden fields.
			index = ((FormScreen) parentScreen).fieldGroup.selectedIndex;
			// hidden fields have no row: step over their empty slots
			for (int i = 0; i <= index; i++) {
				if (((FormScreen) parentScreen).fieldItems[i] == null) {
					index++;
				}
			}
		}else if(parentScreen instanceof FormResultScreen){
			ItemList content = ((FormResultScreen) parentScreen).content;
			// In a result screen each row widget's tag holds its FormField, which gives the field
			// index directly.
			index = form.fields.indexOf(((Widget) content.items.elementAt(content.selectedIndex)).tag);
		}
		
		String value = ((FormField) form.fields.elementAt(index)).varName;
		// The maximum length is the current value's length, so the edit cannot make the value
		// longer. UNEDITABLE is the flag used for "fixed" fields.
		TextInputItem editText = new TextInputItem("", value, value.length(), TextField.UNEDITABLE);
		editText.setExpanded(true);
		Panel p = UiUtil.createText(resources.getString(49), 10, 20, parentScreen.width - 20, editText);
		p.leftText = "";
		// The panel offers only the right-hand label; the left one is blanked.
		p.rightText = resources.getString(1);
		p.setFocusIndex(1);
		parentScreen.addSubPanel(p);
		// Editing starts only after the panel has been added to the parent screen.
		editText.startEdit();
	}
	
	public final boolean handleKey(int keyCode) {
		// The base screen gets the key first; only keys it leaves unhandled go to the global
		// handler.
		if (super.handleKey(keyCode)) {
			return true;
		}
		return MainScreen.handleGlobalKey(keyCode, this);
	}
	
	public final void onItemChanged(Widget widget) {
		// A change is routed through the same dispatch, so it has an effect only for the widgets
		// that map to an action.
		onItemActivated(widget);
	}

	private int collectValues(boolean enforce) {
		// When several required fields are empty, the loop keeps overwriting this, so the highest
		// index is returned; -1 means none is missing.
		int requiredMissing = -1;
		for (int i = 0; i < this.form.fields.size(); i++) {
			FormField field = (FormField) this.form.fields.elementAt(i);
			if (field.type == "hidden") {
				continue;
			}
			if (enforce && field.required) {
				if (this.fieldItems[i] instanceof TextInputItem) {
					TextInputItem textField = (TextInputItem) this.fieldItems[i];
					String value = textField.getText();
					if (value == null || value.length() == 0) {
						requiredMissing = i;
					}
				} else if (this.fieldItems[i] instanceof ChoiceItem) {
					ChoiceItem choiceField = (ChoiceItem) this.fieldItems[i];
					int sel = choiceField.selectedIndex;
					if (sel < 0) {
						requiredMissing = i;
					}
				}
			}
			if (field.type == "boolean") {
				CheckItem checkField = (CheckItem) this.fieldItems[i];
				field.value = checkField.checked ? "true" : "false";

			} else if (field.type == "list-multi"
					|| field.type == "list-single"
					|| field.type == "jid-single"
					|| field.type == "jid-multi") {
				ChoiceItem choiceField = (ChoiceItem) this.fieldItems[i];
				boolean[] choices = choiceField.getSelected();
				StringBuffer value = new StringBuffer();
				// c counts selected entries. It chooses the jid for jid-multi and places a newline
				// before every entry but the first.
				int c = 0;
				for (int j = 0; j < choices.length; j++) {
					if (choices[j]) {
						c++;
						String selection = "";
						if (field.type == "list-multi"
								|| field.type == "list-single") {
							selection = ((String[]) field.options.elementAt(j))[0];
						} else if (field.type == "jid-multi") {
							// For jid lists the c-th selected jid is taken, not the j-th option.
							// For example, with choices [false, true, true] the values are
							// getJids()[0] and then [1].
							selection = choiceField.getJids()[c - 1];
						} else if (field.type == "jid-single") {
							selection = choiceField.getJid();
						}
						if (c > 1) {
							value.append("\n");
						}
						value.append(selection);
					}
				}
				// No selection stores an empty string, not null.
				if (c == 0) {
					field.value = "";
				} else {
					field.value = value.toString();
				}
			}
			if (field.type == "text-private"
					|| field.type == "text-single"
					|| field.type == "text-multi"
					|| field.type == "fixed") {
				TextInputItem textField = (TextInputItem) this.fieldItems[i];
				field.value = textField.getText();
			}
		}
		return requiredMissing;
	}
}
