/*
 * Runs the application's MIDlet lifecycle. startApp does setup once: it loads stored settings,
 * sets host and port, picks a language with a resource fallback, and prepares the display, device,
 * font and text-input commands before showing a splash screen. On success it publishes the
 * instance and display in static fields. pauseApp saves the current presence and sends a busy one;
 * the next startApp sends the saved presence again. Static helpers set the plain font size and
 * apply one of two color themes to Theme.
 */
package weltano;

import java.io.InputStream;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

import unnamed.Device;
import unnamed.AppSettings;
import unnamed.Contact;
import unnamed.MainScreen;
import unnamed.PresenceStanza;
import unnamed.ResourceStrings;
import unnamed.Settings;
import unnamed.SplashScreen;
import unnamed.TextInputItem;
import unnamed.Theme;
import unnamed.UiUtil;
import unnamed.Dispatcher;

public class SMidlet extends MIDlet {

	// Reference to SMidlet instance
	public static SMidlet instance;
	public static Display display;

	/**
	 * The Dispatcher singleton, set during setup; pauseApp and the resend in startApp use it.
	 */
	private Dispatcher session = null;
	/**
	 * A value of -1 means there is nothing to restore. pauseApp sets it and startApp consumes it.
	 */
	private int pendingIndex = -1;
	private String pendingMessage;
	
	
	public SMidlet() {
		super();
	}

	public void startApp() {
		// Setup runs only once per instance. A start that failed leaves instance null, so the next
		// call runs the whole setup again.
		if (instance == null)
		try {
			// get data from RMS
			Settings settings = Settings.getInstance();
			
			this.getAppProperty("weltaNo-CSR");
			this.getAppProperty("weltaNo-CPT");
			this.getAppProperty("weltaNo-LNG");
			
			AppSettings.keyHexA = "KEY_HEX_A_PLACEHOLDER";
			AppSettings.keyHexB = "KEY_HEX_B_PLACEHOLDER";
			
			settings.loadSessionKey();
			AppSettings.sessionKey = settings.sessionKey;
			
			String server64Decoded = "chat.facebook.com";
			String port64Decoded = "5222";
			String lng64Decoded = "en";
			settings.loadLanguage();
			settings.loadSoundSettings();
			String lngFromRms = settings.language;
			
			String lngDecoded = lng64Decoded;
			
			// init AppSettings.port
			AppSettings.port = port64Decoded;
			AppSettings.host = server64Decoded;
			
			// a language stored in RMS takes precedence
			if ((lngFromRms != null) && (!lngFromRms.equals(""))) 
				lngDecoded = lngFromRms;

			InputStream tmpStream;
			// The language is kept only if a "/common.<lang>" resource exists, otherwise "en" is
			// used. The stream is opened only to test for the resource and is closed.
			if ((tmpStream = this.getClass().getResourceAsStream("/common." + lngDecoded )) == null) {
				AppSettings.language = "en";
			} else {
				AppSettings.language = lngDecoded;
				tmpStream.close();
			}
			
			session = Dispatcher.getInstance();
			instance = this;
			display = Display.getDisplay( this );						
			Device.init(Display.getDisplay(this) );
			Device canvasInstance = Device.getInstance();
			Device.setCurrent(null);						

			String fontSize;
			// The stored value's first character minus 48 ('0') gives the size: "2" becomes 2, a
			// large font. A character outside '0' to '2' leaves the font unchanged.
			setFontSize( ( fontSize = AppSettings.getInstance().getOrDefault( AppSettings.FONT_SIZE_KEY , "0" )).toCharArray()[0] - 48 );					
			// bind text input commands to resource strings
			ResourceStrings res = ResourceStrings.getInstance();
			
			TextInputItem.initCommands(res.getString(18), res.getString(115));			

			canvasInstance.show( new SplashScreen(), true);
			
			settings.saveAll();				
		}
		catch (Exception e) {
			// a failed setup runs again on the next start
			instance = null;
		}
		
		// Runs on every start, even after a failed setup, and resends the presence that pauseApp
		// saved.
		if ( pendingIndex >= 0 ) {
			session.sendPresence(pendingIndex, pendingMessage);
			pendingIndex = -1;
		}
	}

	/**
	 * Only a true argument ends the MIDlet.
	 */
	public final void exit(boolean reachedEnd) {
		if (reachedEnd)
			this.notifyDestroyed();
	}
	
	public final void openUrl(String url) {
		try
		{
			// platformRequest returns true when the MIDlet must exit before the platform can
			// handle the request, so it exits at once.
			if (platformRequest(url))
			{
				exit(true);
				return;
			}
			
			try {
				// give the platform a moment
				try { Thread.sleep(100); } catch (Exception ex) {}
				
				// check platform
				String platform = System.getProperty("microedition.platform").toLowerCase();
			
				if (platform.indexOf("nokia") != -1 || 
				platform.indexOf("sonyericsson") != -1 ||
				platform.indexOf("rim") != -1)
				exit(false);
			}
			catch (Exception ex)
			{
				exit(false);
				return;
			}
		}
		catch (Exception ex)
		{
			// no handler for the URL, for example
			Dispatcher.getInstance().showAlert(AlertType.ERROR, 2, 2, ex.getMessage());
		}
	}

	
	/**
	 * Clearing instance makes shutdown return early and startApp run the full setup again.
	 */
	public void destroyApp(boolean unconditional) {
		instance = null;
	}

	/**
	 * Only runs when a self contact exists.
	 */
	public void pauseApp() {
		Contact self = session.selfContact;
		if ( self != null ) {
			ResourceStrings res = ResourceStrings.getInstance();
			String busy = res.getString( 75 );
			// The current presence is saved before busy (index 3, string 75) is sent, and only
			// when there is a presence to send it from.
			PresenceStanza pres = self.getPresence( null );
			// Index and status are saved before busy is sent, so startApp can send the previous
			// presence again.
			if ( pres != null ) {
				pendingIndex = self.presenceIndex;
				pendingMessage = pres.getStatus();
				// set busy 
				session.sendPresence( 3 , busy );			
				// Blocks the pause for one second after sending busy.
				try {
					Thread.sleep( 1000 );
				} catch ( InterruptedException e ) {
					e.printStackTrace();
				}
			}								
		}
		return;
	}
	
	public static void shutdown() {
		if (instance == null)
			return;
		// The local copy is kept because destroyApp clears instance before notifyDestroyed is
		// called.
		SMidlet midlet = instance;
		midlet.destroyApp(false);
		midlet.notifyDestroyed();
	}
	
	// UI
	
	public static void setFontSize(int size) {
		// Sizes 0, 1 and 2 give small, medium and large plain proportional fonts; any other value
		// keeps the current font.
		switch (size) {
			case 0:
				Theme.plainFont = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
				break;
			case 1:
				Theme.plainFont = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
				break;
			case 2:
				Theme.plainFont = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Theme 0 sets its base colors, derives the rest and re-lays out the main screen. Theme 1 also
	 * sets black and transparent but does not re-lay out; other values change nothing.
	 */
	public static void applyTheme(int theme) {
		switch (theme) {
			case 0:
				Theme.colorLightText = 0xFFFFFF;
				Theme.debugEnabled = true;
				Theme.colorOnline = 0xB0C2C8;
				Theme.colorLink = 0x3B5997;
				Theme.colorPale = 0xDDE7EC;
				Theme.colorDark = 0x223377;
				Theme.colorTitle = 0xACC2D8;
				
				// Derived colors
				Theme.colorPaleAlt = Theme.colorPale;
				Theme.colorLight = Theme.colorLink;
				Theme.colorTransparent = 0;
				Theme.colorWhite = Theme.colorLightText;
				Theme.colorHighlight = Theme.colorOnline;
				Theme.colorAway = Theme.colorLink;
				Theme.colorBackground = Theme.colorDark;
				Theme.colorBorder = Theme.colorDark;
				// Header and accent are the title color adjusted by -50 and +50; separator and
				// focus copy them.
				Theme.colorHeader = UiUtil.adjustBrightness(Theme.colorTitle, -50);
				Theme.colorAccent = UiUtil.adjustBrightness(Theme. colorTitle, 50);
				Theme.colorSeparator = Theme.colorHeader;
				Theme.colorFocus = Theme.colorAccent;
				MainScreen.getInstance().applyLayout();
				return;
			case 1:
				Theme.colorLightText = 0x3B5997;
				Theme.debugEnabled = true;
				Theme.colorOnline = 0xB0C2C8;
				Theme.colorLink = 0x3B5997;
				Theme.colorPale = 0xDDE7EC;
				Theme.colorDark = 0x3B5997;
				Theme.colorTitle = 0xACC2D8;
				Theme.colorBlack = 0x000000;
				Theme.colorTransparent = 0xffffff;
				// Derived colors
				Theme.colorPaleAlt = Theme.colorPale;
				Theme.colorLight = Theme.colorLink;
				// White is fixed here because colorLightText holds the link blue in this theme.
				Theme.colorWhite = 0xFFFFFF;
				Theme.colorHighlight = Theme.colorOnline;
				Theme.colorAway = Theme.colorLink;
				Theme.colorBackground = Theme.colorDark;
				Theme.colorBorder = Theme.colorDark;
				Theme.colorHeader = UiUtil.adjustBrightness(Theme.colorTitle, -50);
				Theme.colorAccent = UiUtil.adjustBrightness(Theme. colorTitle, 50);
				Theme.colorSeparator = Theme.colorHeader;
				Theme.colorFocus = Theme.colorAccent;
				break;
			default:
				break;
		}
	}	
}
