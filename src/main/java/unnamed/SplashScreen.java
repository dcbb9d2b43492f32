/*
 * Shows the startup screen. It applies the theme and soft-key labels, then stacks the logo,
 * loading and credits images. After two seconds it moves on from the shared timer thread, holding
 * the device lock. The next screen is the login screen when fewer than two translations exist or a
 * language is already stored; otherwise it is the language screen. The splash screen is closed
 * after the next screen is shown. handleKey makes the same move on FIRE, but only while menu is
 * set.
 */
package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import weltano.SMidlet;

public final class SplashScreen extends MenuScreen {
	private static ResourceStrings resources = ResourceStrings.getInstance();
	private Panel menu;
	private BackBlockingCanvas exitKey;

	public SplashScreen()
	{
		exitKey = null;
		SMidlet.applyTheme(1);
		try
		{
			Theme.cancelLabel = resources.getString( 18);
		  Theme.selectLabel = resources.getString( 38);
		  Theme.menuLabel = resources.getString( 36);
		  Theme.actionsLabel = resources.getString( 37);
			VerticalContainer stack = new VerticalContainer(3, -1);
			// A missing image is skipped, so each of the three rows is optional.
			Image image = Device.loadImage("/_logo.png");
			if (image != null) {
				TextItem pic = new TextItem(image);
				stack.addItem(UiUtil.createContainer(pic, image.getWidth()), 0, image.getHeight(), 0);
			}
			image = Device.loadImage("/loading.png");
			if (image != null) {
				TextItem pic = new TextItem(image);
				// The offset (cachedHeight - height) / 2 centres the image: a cachedHeight of 320
				// and a height of 40 give 140.
				stack.addItem(UiUtil.createContainer( pic, image.getWidth()), 1, (this 
						.cachedHeight - image.getHeight()) / 2, 0);
			}
			image = Device.loadImage("/credits.png");
			if (image != null) {
				TextItem pic = new TextItem(image);
				// The offset cachedHeight minus the image height places the image's bottom edge at
				// cachedHeight.
				stack.addItem(UiUtil.createContainer( pic, image.getWidth()), 2, this 
						.cachedHeight - image.getHeight(), 0);
			}
			addWidget(stack);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		// Runs once after 2000 ms. The lock keeps the screen switch from interleaving with other
		// locked UI work, and the finally block releases it even when navigation throws.
		TextUtils.timer.schedule(new TimerTask() {
			private final SplashScreen screen;
			{
				// Captured in an instance initializer so run can hand the splash screen to
				// advance.
				screen = SplashScreen.this;
			}
			public void run() {
				try {
					Device.lock();
					SplashScreen.advance( screen);
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					Device.unlock();
				}
			}
		}, 2000L);
	}
	public void onItemSelected( Widget item) {
		if( item == exitKey) {
			handleKey( Device.getDisplay().getKeyCode(Canvas.FIRE));
		}
	}
	public boolean handleKey(int c) {
		// Without an open menu, every key falls through to the inherited handling.
		if (menu == null) {
			return super.handleKey(c);
		}
		int action = Device.getDisplay().getGameAction(c);
		switch (action) {
		case Canvas.FIRE:
			// The menu is removed and cleared first, so a second FIRE takes the menu == null path.
			removeSubPanel(menu);
			menu = null;
			MenuScreen screen = null;
			Settings settings = Settings.getInstance();
			int tCount = Translations.getInstance().size();
			// && binds tighter than ||: login is chosen when there are fewer than two translations
			// or a language is stored, otherwise the language screen.
			if (tCount < 2 || settings.language != null
				&& !settings.language.equals("")) {
				screen = LoginScreen.getInstance();
			} 
			else {
				screen = LanguageScreen.getInstance();
			}
			// The next screen is shown before this one is closed.
			Device.getDisplay().show(screen, true);
			Device.getDisplay().closeScreen(this);
			return true;
		default:
			return super.handleKey(c);
		}
	}
	private void navigateNext() {
		MenuScreen screen = null;
		AppSettings appSettings = AppSettings.getInstance();
		appSettings.get(AppSettings.ADDRESS_KEY);
		// fixed key pair; both parts are parsed but not used
		String wappushId = "-6,-7";
		int commaPos;
		// The fixed string always contains a comma, so this branch always runs; a non-numeric part
		// would throw NumberFormatException, which the timer task catches and prints.
		if ((commaPos = wappushId.indexOf(',')) != -1) {
			String value = wappushId.substring(0, commaPos);
			Integer.parseInt(value);
			value = wappushId.substring(commaPos + 1);
			Integer.parseInt(value);
			Settings settings = Settings.getInstance();
			int tCount = Translations.getInstance().size();
			if (tCount < 2 || settings.language != null
				&& !settings.language.equals("")) {
				screen = LoginScreen.getInstance();
			} 
			else {
				screen = LanguageScreen.getInstance();
			}
			Device.getDisplay().show( screen, true);
			Device.getDisplay().closeScreen( this);
		}
	}
	/**
	 * Static entry point the timer task uses to reach the private navigateNext.
	 */
	public static void advance( SplashScreen screen) {
		screen.navigateNext();
	}
}
