/*
 * Holds the user settings as one lazily created shared object, with paired read and write methods
 * that turn each group into a record on Data streams. Each reader must consume fields in exactly
 * the order its writer emits them, or later fields are misread. save and saveAll call persistence
 * methods inherited from SettingsStore.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Settings extends SettingsStore {
	public String language;
	public String sessionKey;
	public boolean popupAlertsOn;
	public boolean vibrateOn;
	public boolean soundOn;
	public int soundLevel;
	public int countryCodeIndex;
	private static Settings instance = null;
	public void resetSoundDefaults() {
		this.popupAlertsOn = false;
		this.soundOn = true;
		this.vibrateOn = true;
		this.soundLevel = 50;
	}
	/**
	 * soundLevel and popupAlertsOn start at the Java defaults 0 and false here, unlike
	 * resetSoundDefaults, which sets the level to 50.
	 */
	private Settings() {
		this.language = "";
		this.sessionKey = "";
		this.vibrateOn = true;
		this.soundOn = true;
		this.countryCodeIndex = 0;
	}
	/**
	 * Keeps the language and the sound settings; each record is kept only once it was loaded.
	 */
	public void save() {
		saveLanguage();
		saveSoundSettings();
	}
	/**
	 * Adds the session key and country code records to what save stores.
	 */
	public void saveAll() {
		save();
		saveSessionKey();
		saveCountryCode();
	}
	public static Settings getInstance() {
		if (instance == null) {
			instance = new Settings();
		}
		return instance;
	}
	/**
	 * Reads the language, stored as one modified UTF-8 string.
	 */
	public void readLanguage( DataInputStream dis) throws IOException {
		this.language = dis.readUTF();
	}
	public boolean writeLanguage( DataOutputStream dos) throws IOException {
		// A null language is written as an empty string, so a record read back never yields null.
		if (this.language == null) {
			this.language = "";
		}
		dos.writeUTF(this.language);
		return true;
	}
	public void readSessionKey( DataInputStream dis) throws IOException {
		this.sessionKey = dis.readUTF();
	}
	public boolean writeSessionKey( DataOutputStream dos) throws IOException {
		if (this.sessionKey == null) {
			this.sessionKey = "";
		}
		dos.writeUTF(this.sessionKey);
		return true;
	}
	public boolean writeCountryCode( DataOutputStream dos) throws IOException {
		// Stored as a four-byte int, so readCountryCode must read it with readInt.
		dos.writeInt(this.countryCodeIndex);
		return true;
	}
	public void readCountryCode( DataInputStream dis) throws IOException {
		this.countryCodeIndex = dis.readInt();
	}
	public void readSoundSettings( DataInputStream dis) throws IOException {
		// Order is popup flag, sound flag, level int, then vibrate flag, matching
		// writeSoundSettings field for field.
		this.popupAlertsOn = dis.readBoolean();
		this.soundOn = dis.readBoolean();
		this.soundLevel = dis.readInt();
		this.vibrateOn = dis.readBoolean();
	}
	public boolean writeSoundSettings( DataOutputStream dos) throws IOException {
		dos.writeBoolean(this.popupAlertsOn);
		dos.writeBoolean(this.soundOn);
		dos.writeInt(this.soundLevel);
		dos.writeBoolean(this.vibrateOn);
		return true;
	}
}
