/*
 * Provides a single menu screen that lists every language in Translations. Each item shows the
 * translated name and keeps the language key in its label. Confirming, by the select item or the
 * FIRE key, saves that key to Settings, copies it to AppSettings.language and reloads
 * ResourceStrings. The mode set by setMode picks the popup soft keys and where confirmation leads:
 * mode 0 pushes the login screen, any other mode calls Device.show with this screen.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;

public final class LanguageScreen
		extends MenuScreen {

	private static LanguageScreen instance = null;


	private TextItem selectItem = new TextItem(Theme.selectLabel);
	private TextItem exitItem = new TextItem(Theme.cancelLabel);
	
	private TextItem emptyItem = new TextItem(""); 

	public int mode; // 0 - login

	public Translations config = Translations.getInstance();

	public static LanguageScreen getInstance() {
		
		if (instance == null) {
			instance = new LanguageScreen();
		} 
	
		// Labels are refreshed on every call, not only on creation, so the soft keys follow the
		// current Theme labels.
		instance.refreshLabels();
		
		return instance;
	}

	private void refreshLabels() {
		
		selectItem.setText(Theme.selectLabel); 
		exitItem.setText(Theme.cancelLabel); 
	}

	/**
	 * Builds a new popup panel on each call. Mode 1 shows cancel then select; any other mode puts
	 * a blank placeholder first, so select stays in the second slot.
	 */
	public final void setMode(int new_mode) {

		mode = new_mode;

		Panel localPanel = new Panel("");
		if (mode == 1) {
			localPanel.addItem(exitItem);
			localPanel.addItem(selectItem);
		} else {
			localPanel.addItem(emptyItem);
			localPanel.addItem(selectItem);
		}

		setPopup(localPanel);
	}

	private LanguageScreen() {
		
		setTitle(ResourceStrings.getInstance().getString(51));
		
		addItem(new TextItem(""));
		addItem(new TextItem(""));

		TextItem item;

		Enumeration e = config.keys();
		// Counts language entries; for example, if the current language is the third key, the
		// bottom index becomes 4.
		int first = 0;
		while (e.hasMoreElements()) {

			String key = (String) e.nextElement();
			String value = config.get(key);

			item = new TextItem(value);
			// applyLanguage later reads this key back from the focused item.
			item.label = key;

			item.focusable = true;
			item.anchor = 1;

			addItem(item);

			if (AppSettings.language.equals(key)) {
				setBottomIndex(2+first); // skip the two blank items added above
			}

			first++;
		}

		setMode(0);
		updateFocus(true);

		autoSize = false;
	}

	/**
	 * Select applies the language and then navigates by mode; cancel calls Device.show with this
	 * screen. Any other widget is ignored.
	 */
	public final void onItemActivated(Widget paramWidget) {
		if (paramWidget == this.exitItem) {
			Device.getInstance().show(this);
			return;
		} else if (paramWidget == this.selectItem) {
			this.applyLanguage();

			// return to login screen
			if (mode == 0) {
				Device.getInstance().push(this, LoginScreen.getInstance());
			} else {
				// or to contacts
				Device.getInstance().show(this);
			}
			return;
		}
	}

	/**
	 * FIRE behaves like the select item and consumes the key; every other key goes to MenuScreen.
	 */
	public final boolean handleKey(int paramInt) {
		switch (Device.getInstance().getGameAction(paramInt)) {
		case Canvas.FIRE:

			applyLanguage();

			// return to login screen
			if (mode == 0) {
				Device.getInstance().push(this, LoginScreen.getInstance());
			} else {
				// or to contacts
				Device.getInstance().show(this);
			}

			return true;
		}
		return super.handleKey(paramInt);
	}

	/**
	 * Uses the focused item's label as the key and trims it. The key is saved to Settings and
	 * copied to AppSettings.language before ResourceStrings reloads.
	 */
	private void applyLanguage() {
		String languageKey = ((TextItem) this.getSelf()).label; // get panel.self
		languageKey = languageKey.trim();
		Settings localSettings = Settings.getInstance();
		
		localSettings.language = languageKey;
		localSettings.save();

		AppSettings.language = languageKey;
		ResourceStrings.getInstance().load();
	}
}
