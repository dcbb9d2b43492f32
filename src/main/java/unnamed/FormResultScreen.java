/*
 * Shows a received data form read-only, one page of values at a time, with a popup to step through
 * the pages or leave. rebuildPage fills content from form.fields and the value table of pageIndex.
 * It also resets the popup's previous and next entries to match that page. Picking OK hands
 * control back to the handler and closes the screen. The submit entry that fields with options
 * offer opens FormScreen.showEditor on the form.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.TextField;

public final class FormResultScreen extends MenuScreen {
    private static ResourceStrings strings = ResourceStrings.getInstance();
    private TextItem okButton =
	new TextItem(strings.getString(1));
    private TextItem prevButton =
	new TextItem(strings.getString(24));
    private TextItem nextButton =
	new TextItem(strings.getString(25));
    private int pageIndex = 0;
    private TextItem instructionsItem = new TextItem("");
    private DataForm form;
    private DataFormHandler handler;

    public HorizontalContainer layout =
	new HorizontalContainer(3);
    public ItemList content = new ItemList();

    private Panel commandBar = new Panel("");
    private TextItem submitButton =
	new TextItem(strings.getString(49));

    public FormResultScreen(final DataForm form, final DataFormHandler handler) {
        super();
	final String title;

        if (form.title == null)
	    title = "";
        else
	    title = form.title;
        setTitle(title);
        this.form = form;
        this.handler = handler;
        if (form.instructions != null) {
	    instructionsItem.setWrap(true, 100);
	    instructionsItem.setText(form.instructions);
        }
	final Separator pad = new Separator(0);
 	// no frame of its own: focus goes straight on to the content
 	layout.focusBorderEnabled = false;
 	layout.addItem(pad, 0, 3, 0);
 	layout.addItem(content, 1, 100, 1);
 	layout.addItem(pad, 2, 3, 0);
        add(layout);
	content.setAnchor(-1);

        commandBar.add(submitButton);
        setPopup(new Panel(""));

        popup.add(okButton);
        rebuildPage();
    }

    private void rebuildPage() {
        // DataForm always has at least one page, so this only stops an index past the last page.
        if (form.pages.size() <= pageIndex)
	    return;
        content.clear();
        if (form.instructions != null) {
	    content.append(new TextItem(strings.getString(16)));
	    content.append(instructionsItem);
        }
        final Hashtable vals = (Hashtable)form.pages.elementAt(pageIndex);
	final int entriesCnt = form.fields.size();
	for (int i = 0; i < entriesCnt; i++) {
	    final FormField ff = (FormField)form.fields.elementAt(i);
	    // A field without a var (a fixed text) shows its own value on every page.
	    String val = ff.varName == null ? ff.value : (String)vals.get(ff.varName);
	    if (val == null)
		val = "";
	    String name = ff.label != null ? ff.label :
		ff.varName != null ? ff.varName : "";
	    // Labels containing fixed_ are shown without a caption.
	    if (name.indexOf("fixed_") >= 0)
		name = "";
	    Widget field = null;
	    // Comparing by reference works because FormField interns its type.
	    if (ff.type == "text-multi" ||
		ff.type == "fixed" || 
		ff.type == "text-single") {
		final TextInputItem input =
		    new TextInputItem(name, val, 1024,
					TextField.UNEDITABLE);
		content.append(input);
		input.setExpanded(true);
		field = input;
            } else if (ff.type != "hidden") {
		if (name.length() > 0)
		    content.append(new TextItem(name));
		field = new TextItem(val);
		content.append(field);
	    }
	    if (ff.options != null && field != null) {
		field.setContent(commandBar);
		// the rows hold captions too, so the row names its field for showEditor
		field.tag = ff;
	    }
        }
	Panel cmd = popup;
	// Both are removed before being added back as needed, so neither appears twice and previous
	// stays ahead of next. Example: with three pages, page 0 gets only next, page 1 gets both, and
	// page 2 gets only previous.
	cmd.remove(prevButton);
	cmd.remove(nextButton);
	if (pageIndex > 0)
	    cmd.add(prevButton);
	if (pageIndex < form.pages.size()-1)
	    cmd.add(nextButton);
	refresh();
    }

    public final boolean handleKey(int code) {
	if (super.handleKey(code))
            return true;
	// Keys the screen leaves unused go to MainScreen.handleGlobalKey.
	return MainScreen.handleGlobalKey(code, this);
    }

    public final void onItemActivated(final Widget item) {
        if (item == okButton) {
            handler.applyAction(32);
	    MainScreen.getInstance().open(handler);
	    Device.getInstance().closeScreen(this);
	    // The screen is closed, so no page is rebuilt.
	    return;
        }
        if (item == nextButton) {
	    pageIndex++;
        } else if (item == prevButton) {
	    pageIndex--;
	} else if (item == submitButton) {
	    FormScreen.showEditor(this, form);
	}
	// pageIndex stays in range, since the popup only offers steps to pages that exist.
	rebuildPage();
    }
}
