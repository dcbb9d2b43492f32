/*
 * Builds the about screen, created once and reused, with one centred text row per line of
 * AboutInfo.lines. Each "%V" marker in those rows is replaced by the MIDlet version. A popup holds
 * an exit row, and activating it shows the main screen and closes this one.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import weltano.SMidlet;

public final class AboutScreen extends MenuScreen {
	private static String[] menuLabels = AboutInfo.lines;
	private static ResourceStrings resources = ResourceStrings.getInstance();
	/**
	 * Kept static so that onItemActivated can find it by identity among the popup rows.
	 */
	private static TextItem exitItem = new TextItem( resources
			.getString(115));
	private static AboutScreen instance;

	public static AboutScreen getInstance() {
		if (instance == null) {
			instance = new AboutScreen();
		}
		return instance;
	}

	private AboutScreen() {
		super();
		setTitle(resources
				.getString(29));
		String version = SMidlet.instance.getAppProperty("MIDlet-Version");
		// getAppProperty returns null when the descriptor lacks the key, so "1.0.0" is shown
		// instead.
		if (version == null) {
			version = "1.0.0";
		}
		for (int i = 0; i < menuLabels.length; i++) {
			String label = menuLabels[i];
			// A null line becomes an empty row, so the row count still matches the array.
			if (label == null) {
				label = "";
			}
			if (label.indexOf("%V") > -1) {
				label = replaceAll(label, "%V", version);
			}
			TextItem textItem = new TextItem(label);
			 textItem.anchor = 3;
			addWidget(textItem);
		}
		setPopup(new Panel(""));
		Panel popUp = super.popup;
		popUp.addWidget(new TextItem(""));
		popUp.addWidget(exitItem);
	}
	public final void onItemActivated(Widget item) {
		if (item == exitItem) {
			// The main screen is shown first and only then is this screen closed.
			Device.getDisplay().show(MainScreen.getInstance(), false);
			Device.getDisplay().closeScreen(this);
		}
	}
	/**
	 * Copies the text between matches and appends the replacement for each match; for example "v%V
	 * (%V)" with "1.2" gives "v1.2 (1.2)".
	 */
	private static String replaceAll(String what, String from, String to) {
		StringBuffer result = new StringBuffer();
		int index = what.indexOf(from);
		int i = 0;
		int fromLen = from.length();
		while (index != -1) {
			result.append(what.substring(i, index)).append(to);
			i = index + fromLen;
			index = what.indexOf(from, i);
		}
		result.append(what.substring(i, what.length()));
		return result.toString();
	}
	public final void commandAction(Command command, Displayable disp) {
	}
}
