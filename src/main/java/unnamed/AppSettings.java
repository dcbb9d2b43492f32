package unnamed;

import java.util.Hashtable;

/**
 * Client-side account and application configuration.
 */

public final class AppSettings {

	/** Plain text user name */
	public static String userName = "";

	/** Plain text password */
	public static String password = "";

	/** Plain text network host name */
	public static String serverHost = "";

	/** Plain text network resource */
	public static String resourceName = "";
	
	public static String serverDomain = "";

	public static String version = "1.0";
	
	public static String format = "json";
	
	public static String loginMethod = "facebook.auth.login";
	
	public static String serverUrl = "http://chat.messenger.example";
	
	private static String protocolVersion = "1.0";
	
	public static String language = "en";

	/** Chat host and port, set by the MIDlet at start */
	public static String host;

	public static String port;

	/** Values the MIDlet takes from its descriptor; sessionKey is also kept in the record store */
	public static String keyHexA;

	public static String keyHexB;

	public static String sessionKey;

	public static String apiKey;

	public static String secret;

	/** Media kinds of a form's media element (MediaEntries) */
	public static int MEDIA_AUDIO = 0;

	public static int MEDIA_VIDEO = 1;

	public static int MEDIA_IMAGE = 2;
		
	/**
	 * The record store name is the application title followed by "rms".
	 */
	public static final String storeName = AboutInfo.title + "rms";

	/** Internal value map */
	private Hashtable values = new Hashtable();

	/** Plain text network timeout */
	public static int timeoutMillis = 120000;

	/** The singleton instance of AppSettings */
	private static AppSettings instance;
	
	/** The boolean true value used for this implementation */
	public static String trueValue = "t";
	
	/** The boolean false value used for this implementation */
	public static String falseValue = "f";

	public static String regGatewaysKey = "reg_gateways";
	
	public static String groupsPositionKey = "groups_position";
	
	public static int MODE_NONE = 0;

	public static int MODE_ONE = 1;

	public static int MODE_TWO = 2;
	
	public static short KEY_JID = 0;
	
	public static short KEY_PASSWORD = 1;
	
	public static short KEY_HOST = 2;
	
	public static short KEY_RESOURCE = 3;
	
	public static short KEY_DOMAIN = 4;
	
	public static short KEY_PROTOCOL = 5;
	
	public static short KEY_SAVE_PASSWORD = 6;
	
	public static short KEY_RETRY = 7;
	
	public static short KEY_TIMEOUT = 8;
	
	public static short KEY_AUTO_LOGIN = 9;
	
	public static short KEY_PRESENCE = 16;
	
	public static short KEY_CLIENT_NAME = 17;
	
	public static short KEY_23 = 23;
	
	public static short KEY_33 = 33;
	
	public static short KEY_RECONNECT = 19;
	
	public static short KEY_21 = 21;
	
	public static short KEY_22 = 22;
	
	public static short KEY_24 = 24;
	
	public static short KEY_36 = 36;

	public static short USERNAME = KEY_JID;

	public static short PASSWORD = KEY_PASSWORD;

	/** "host:port" of the chat server */
	public static short HOST = KEY_HOST;

	public static short RESOURCE = KEY_RESOURCE;

	/** The chat domain */
	public static short SERVER = KEY_DOMAIN;

	public static short VERSION = KEY_PROTOCOL;

	public static short SHOW = KEY_PRESENCE;

	public static short STATUS = KEY_21;

	public static short PRIORITY = KEY_22;

	public static short UUID = KEY_23;

	public static short FONT_SIZE_KEY = KEY_24;

	public static short MAX_MESSAGES_KEY = KEY_33;

	public static short ADDRESS_KEY = KEY_36;
		
	/**
	 * Returns the singleton instance of AppSettings
	 * 
	 * @return the singleton instance of AppSettings
	 */
	public static synchronized AppSettings getInstance() {
		// Synchronized, so only one instance is created and initialized. Defaults are set before
		// the platform check.
		if (instance == null) {
			instance = new AppSettings();
			instance.initialize();
			instance.checkPlatform();
		}
		return instance;
	}
	
	/**
	 * Private constructor used to make a singleton instance
	 */
	private AppSettings() {
		// Does nothing
	}
	
	/**
	 * Sets the default values.
	 */
	private synchronized void initialize() {
		setDefaults();
		
	}
	
	public boolean sonyEricssonFlag = true;

	/** Text is drawn reversed (TextItem) for a right-to-left language */
	public boolean rightToLeft = false;
	
	/**
	 * The flag is true only when the platform name contains the vendor substring and none of the
	 * listed model substrings.
	 */
	private synchronized void checkPlatform(){
		String platform = System.getProperty("microedition.platform").toLowerCase();
		if(platform.indexOf("sonyericsson")>-1){
			if(platform.indexOf("c510")>-1 || platform.indexOf("w995")>-1 || 
					platform.indexOf("t650")>-1 || platform.indexOf("c902")>-1 || platform.indexOf("k660")>-1 || platform.indexOf("t700")>-1 || platform.indexOf("w705")>-1 || platform.indexOf("u5i")>-1 || platform.indexOf("u8i")>-1){
				sonyEricssonFlag = false;
			}else{
				sonyEricssonFlag = true;
			}
		}else{
			sonyEricssonFlag = false;
		}
	}

	private RecordStoreCache recordStore = new RecordStoreCache(storeName);

	private void setDefaults() {
		// The protocol version is always overwritten; the other keys are set only when absent.
		this.put(KEY_PROTOCOL, protocolVersion);
		this.putIfAbsent(KEY_PASSWORD, "");
		this.putIfAbsent(KEY_JID, "");
		this.putIfAbsent(KEY_RESOURCE, "");
		this.putIfAbsent(KEY_DOMAIN, "");
		
		this.putIfAbsent(KEY_SAVE_PASSWORD, "y");
		this.putIfAbsent(KEY_RETRY, "0");
		this.putIfAbsent(KEY_TIMEOUT, "120000");
		this.putIfAbsent(KEY_AUTO_LOGIN, falseValue);
		this.putIfAbsent(KEY_CLIENT_NAME, AboutInfo.title + " (" + serverUrl + ")");
		this.putIfAbsent(KEY_PRESENCE, "online");
		this.putIfAbsent(KEY_RECONNECT, "0");
		
		
	}

	/**
	 * The store is opened and closed around each access, so it is never held open between calls.
	 */
	public final synchronized byte[] process(byte[] action) {
		this.recordStore.open();
		byte[] result = this.recordStore.get(action);
		this.recordStore.close();
		return result;
	}

	public final synchronized void setKey(byte[] key, byte[] value) {
		this.recordStore.open();
		this.recordStore.put(key, value);
		this.recordStore.close();
	}

	public final String get(short key) {
		// Keys are stored as the decimal string of the short, so KEY_TIMEOUT (8) maps to "8".
		// Returns null when absent.
		return (String) this.values.get(String.valueOf(key));
	}

	public final String getOrDefault(short key, String defaultValue) {
		String value = (String) this.values.get(String.valueOf(key));
		if (value == null) {
			return defaultValue;
		}
		return value;
	}

	public final void put(short key, String value) {
		this.values.put(String.valueOf(key), value);
	}

	private void putIfAbsent(short key, String value) {
		if (!this.values.containsKey(String.valueOf(key))) {
			put(key, value);
		}
	}

	public final synchronized XmlNode getCachedEntry(String name, String name2) {
		// The cache key is the plain concatenation of both names, with no separator.
		String id = name + name2;
		return (XmlNode) this.entryCache.get(id);
	}

	public final synchronized void putCachedEntry(String name, String name2, XmlNode entry) {
		this.entryCache.put(name + name2, entry);
	}

	private Hashtable entryCache = new Hashtable(7);
}
