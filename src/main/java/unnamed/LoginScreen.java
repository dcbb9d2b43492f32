package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.TextField;

/**
 * The login screen: the account's user name and password, with commands to log in or to create
 * the account first. Either stores the account in AppSettings and connects through Dispatcher;
 * the roster screen comes up once logged in. A refused login or registration, or a connection
 * that fails meanwhile, shows its alert here.
 */
public final class LoginScreen extends MenuScreen implements PropertyListener {
	private static ResourceStrings strings = ResourceStrings.getInstance();
	private static LoginScreen instance = null;

	private TextInputItem userField;
	private TextInputItem passwordField;
	private TextItem loginItem = new TextItem(strings.getString(757));
	private TextItem registerItem = new TextItem(strings.getString(7));
	/** the session events, while a login runs */
	private Request events = null;

	public static LoginScreen getInstance() {
		if (instance == null) {
			instance = new LoginScreen();
		}
		return instance;
	}

	private LoginScreen() {
		setTitle(strings.getString(757));
		userField = new TextInputItem(strings.getString(5), null, 64, TextField.ANY);
		passwordField = new TextInputItem(strings.getString(6), null, 64, TextField.PASSWORD);
		addItem(new TextItem(""));
		addItem(userField);
		addItem(passwordField);
		Panel commands = new Panel("");
		commands.addItem(loginItem);
		commands.addItem(registerItem);
		setPopup(commands);
		setFocusIndex(1);
	}

	public final void onItemActivated(Widget item) {
		if (item == loginItem || item == registerItem) {
			login(item == registerItem);
		}
	}

	private void login(boolean register) {
		AppSettings settings = AppSettings.getInstance();
		settings.put(AppSettings.USERNAME, userField.getText().trim());
		settings.put(AppSettings.PASSWORD, passwordField.getText());
		settings.put(AppSettings.SERVER, AppSettings.host);
		settings.put(AppSettings.HOST, AppSettings.host + ":" + AppSettings.port);
		// the roster screen takes the session's news from now on and comes up when logged in
		MainScreen.getInstance();
		SessionEvents.unsubscribe(events);
		events = SessionEvents.push(this, false);
		Dispatcher dispatcher = Dispatcher.getInstance();
		dispatcher.connect(register, false);
		dispatcher.login(true);
	}

	public final void onProperty(String name, Object value) {
		if (SessionEvents.LOGGED_IN.equals(name)) {
			events.cancel();
		} else if (SessionEvents.AUTH_ERROR.equals(name) || SessionEvents.NOT_AUTHORIZED.equals(name)
				|| SessionEvents.REGISTRATION_FAILED.equals(name) || SessionEvents.NOT_REGISTERED.equals(name)
				|| SessionEvents.DISCONNECTED.equals(name)) {
			events.cancel();
			Dispatcher.getInstance().disconnect();
			Device.showAlert(AlertType.ERROR, strings.getString(2),
					(value == null) ? Dispatcher.getErrorText("510") : (String) value);
		}
	}

	/**
	 * The body of the answer to a GET of an https:// address, read as UTF-8.
	 */
	public static String httpsGet(String url) throws IOException {
		HttpConnection connection = (HttpConnection) Connector.open(url);
		try {
			InputStream in = connection.openInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count;
			while ((count = in.read(buffer)) > 0) {
				body.write(buffer, 0, count);
			}
			in.close();
			return TextUtils.decodeUtf8(body.toByteArray());
		} finally {
			connection.close();
		}
	}
}
