package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import weltano.SMidlet;

public final class SoundPlayer {
  public InputStream stream = null;

  public Player player = null;

  // singleton
  private static SoundPlayer instance;

  /** get player singleton instance
   */
  public static SoundPlayer getInstance() {
    if (instance == null) {
      instance = new SoundPlayer();
    }
    return instance;
  }

  /**
   * Every call reloads the sound, stopping and closing the previous player and its stream. The
   * volume is read fresh from Settings each time.
   */
  public final void play() {
	try {
		load();
	} catch (Exception e) {
		e.printStackTrace();
	}
	// Still null when loading failed; nothing is played then.
	if (player == null) {
		return;
	}
	int vol = Settings.getInstance().soundLevel;
	VolumeControl vc;
	if ((vc = 
		(VolumeControl)player.getControl("VolumeControl")) !=
		null) {
		vc.setLevel(vol); // 0 - 100
	}
	try {
		player.start();
	} catch (Exception e) {
		// playback failures are ignored
	}
  }

  /**
   * Loads a sound file. First closes any existing one.
   */
  private void load() {
	
		// exit and close previous sound
		if (player != null)
		{
			try
			{
				player.stop();
				player.close();
				stream.close();
				player = null;
			}
			catch (Exception e) {}
		}

	String resource = "/beep.mp3";
	String format = "audio/mpeg";
	
	try {
		// The stream is kept in a field and closed with its player by the next load.
		stream = getClass().getResourceAsStream(resource);
		player = Manager.createPlayer(stream, format);
		player.realize();
		player.prefetch();
	} catch (Exception e) {
		// loading failures are ignored
	}
  }

  /**
   * Constructor.  */
  private SoundPlayer() {
    load();
  }
  
  /** Makes the phone vibrate for the specified duration
   */
  public static void vibrate(int duration) {
    SMidlet.display.vibrate(duration);
  }
}
