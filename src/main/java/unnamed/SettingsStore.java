/*
 * Abstract base that keeps four settings groups (language, sound, session key, country code), each
 * as one record in its own RMS record store, with subclasses reading and writing the fields
 * through data streams. A load reads record 1, hands it to the subclass reader and then sets that
 * group's loaded flag; the matching save returns false until the flag is set, then serialises into
 * memory and replaces the store's contents. Failures are swallowed: saves return false, and loads
 * keep whatever the reader set before failing, except sound settings, which fall back to defaults.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

/**
 * <p> Title: SettingsStore </p>
 * <p> Description: abstract base class that keeps settings in record stores.
 * Subclasses must implement the abstract methods</p>
 */

abstract public class SettingsStore {
    
	/**
	 * Set by the matching load even when no record exists or reading fails, so any load attempt
	 * allows a later save to overwrite.
	 */
	private boolean languageLoaded, sessionKeyLoaded, countryCodeLoaded, soundSettingsLoaded;
    
    /**
     * Returns false before loadLanguage has run, when writeLanguage declines, or on any stream or
     * record store failure; the stream is closed on every path.
     */
    public final boolean saveLanguage() {
    	if(!languageLoaded) {
    		// do not overwrite old values if old values weren't loaded before!
    		return false;
    	}
    	
		boolean success = false;
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
        try {
			try {
				if( writeLanguage(dos) ) {                    
					dos.flush();
					success = writeRecord(baos.toByteArray(), "fimlng");
				}
			} finally {
				dos.close();
			}
        } catch (Exception ex) {
        }
		
		return success;
	}
	
    /**
     * Same scheme as saveLanguage, gated by loadSoundSettings.
     */
    public final boolean saveSoundSettings() {
    	if(!soundSettingsLoaded) {
    		// do not overwrite old values if old values weren't loaded before!
    		return false;
    	}
    	
		boolean success = false;
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
        try {
			try {
				if( writeSoundSettings(dos) ) {                    
					dos.flush();
					success = writeRecord(baos.toByteArray(), "fimsoundsettings");
				}
			} finally {
				dos.close();
			}
        } catch (Exception ex) {
        }
		
		return success;
	}
	
	/**
	 * Same scheme as saveLanguage, gated by loadSessionKey.
	 */
	public final boolean saveSessionKey() {
		if(!sessionKeyLoaded) {
    		// do not overwrite old values if old values weren't loaded before!
    		return false;
    	}
    	
		boolean success = false;
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
        try {
			try {
				if( writeSessionKey(dos) ) {                    
					dos.flush();
					success = writeRecord(baos.toByteArray(), "fimesessionkey");
				}
			} finally {
				dos.close();
			}
        } catch (Exception ex) {
        }
		
		return success;
	}
    	
	/**
	 * Same scheme as saveLanguage, gated by loadCountryCode.
	 */
	public final boolean saveCountryCode() {
		if(!countryCodeLoaded) {
    		// do not overwrite old values if old values weren't loaded before!
    		return false;
    	}
    	
		boolean success = false;
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
        try {
			try {
				if( writeCountryCode(dos) ) {                    
					dos.flush();
					success = writeRecord(baos.toByteArray(), "fimcountrycodeindex");
				}
			} finally {
				dos.close();
			}
        } catch (Exception ex) {
        }
		
		return success;
	}
	
	/**
	 * A missing store is not an error: nothing is read but the flag is still set; an exception
	 * part-way keeps whatever readLanguage had already set.
	 */
	public final void loadLanguage() {
		final byte[] data = readRecord("fimlng");
		
        if (data != null) {
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);
            try {
				try {
                    readLanguage(dis);
				} finally {
					dis.close();
				}
            } catch ( Exception ex) {
            }
		}
		languageLoaded = true;
	}
    
    /**
     * Unlike the other loads, a missing record or a failed read, even after partial reading,
     * resets the sound settings to defaults.
     */
    public final void loadSoundSettings() {
        final byte[] data = readRecord("fimsoundsettings");
        if (data != null) {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);            
            DataInputStream dis = new DataInputStream(bais);
            try {
                try {
                    readSoundSettings(dis);
                } finally {
                    dis.close();
                }
            } catch (Exception ex) {
                resetSoundDefaults();
            }
        } else {
            resetSoundDefaults();            
        }
        soundSettingsLoaded = true;
    }
	
	public final void loadSessionKey() {
		final byte[] data = readRecord("fimesessionkey");
		if(data != null) {
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);
			try {
				try {
					readSessionKey(dis);
				} finally {
					dis.close();
				}
			} catch (Exception ex) {
			}
		}
		sessionKeyLoaded = true;
	}

	public final void loadCountryCode() {
		final byte[] data = readRecord("fimcountrycodeindex");
		if(data != null) {
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);
			try {
				try {
					readCountryCode(dis);
				} finally {
					dis.close();
				}
			} catch (Exception ex) {
			}
		}
		countryCodeLoaded = true;
	}
	
	abstract public void readSessionKey(DataInputStream in) throws IOException;
	/**
	 * A false result from any write method skips the save, leaving the stored record unchanged.
	 */
	abstract public boolean writeSessionKey(DataOutputStream out) throws IOException;
	
    // abstract methods to be implemented
	abstract public void readLanguage(DataInputStream in) throws IOException;
	abstract public boolean writeLanguage(DataOutputStream out) throws IOException;
    
	abstract public boolean writeCountryCode(DataOutputStream out) throws IOException;
	abstract public void readCountryCode(DataInputStream in) throws IOException;
    
    abstract public boolean writeSoundSettings(DataOutputStream out) throws IOException;
    abstract public void readSoundSettings(DataInputStream in) throws IOException;
    abstract public void resetSoundDefaults();
	
	/**
	 * Deletes the store first, ignoring the error when it does not exist, then recreates it, so
	 * the data is normally added as the new store's first record, id 1, which readRecord reads;
	 * setRecord(1) covers a store still holding records. Any failure returns false, and an opened
	 * store is always closed.
	 */
	private static boolean writeRecord(final byte[] data, final String key) {
        boolean success = true;
        try {
			// always delete the record store before writing
			RecordStore rs = null;
			try {
				RecordStore.deleteRecordStore(key);
			} catch (Exception ex) {
                // exception is ignored
			}
			rs = RecordStore.openRecordStore(key, true);             
                
			try {
                // No records available
				if (rs.getNumRecords() == 0) {
					rs.addRecord(data, 0, data.length);
				} else {
					rs.setRecord(1, data, 0, data.length);
				}
			} finally {
				rs.closeRecordStore();
			}            
        } catch (Exception ex) {
			success = false;
        }
        return success;
    }
    
	/**
	 * Opens without creating, so a missing store throws and yields null; only record 1 is read.
	 */
	private static byte[] readRecord(final String key) {
        byte[] data = null;  

        try {
            RecordStore rs = RecordStore.openRecordStore(key, false);
            try {
                data = rs.getRecord(1);
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception ex) {
            data = null;
        }
		
        return data;
    }
    
}
