/*
 * Shows the vibrate, popup-alert and sound checkboxes plus a volume slider, with a popup menu
 * holding save, reset and cancel. The constructor fills the form from Settings through buildForm,
 * and onUpdate snapshots the sound level so cancel can restore it. Edits act at once: a checkbox
 * edit sets whether the slider can take focus, and a slider move writes Settings.soundLevel and
 * plays a beep. Save copies the three checkboxes into Settings and persists them.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public final class SettingsScreen
  extends MenuScreen
  implements ActionListener{

  private static ResourceStrings resources = ResourceStrings.getInstance();

  private TextItem saveItem = new TextItem(resources.getString(12));

  private TextItem resetItem = new TextItem(resources.getString(44));

  private TextItem cancelItem = new TextItem(resources.getString(18));

  private CheckItem popupCheck;
  
  private CheckItem soundCheck;
 
  private ProgressBar volumeSlider;
  
  private CheckItem vibrateCheck;

  /**
   * Saved by onUpdate. Slider moves write Settings.soundLevel at once (see itemEdited), so
   * cancel puts this value back.
   */
  public int volume; // rollback data

  /**
   * called each time refresh is required.
   * <p>loads sound levels from storage manager.
   */
  public final void onUpdate() {
    Settings settings = Settings.getInstance();
    volume = settings.soundLevel;
  }

  /**
   * build from scratch, each time refresh is needed.
   */
  private void buildForm() {
    setTitle(resources.getString(28));
    Settings settings = Settings.getInstance();

    reset();

      vibrateCheck = new CheckItem(resources.getString(33), settings.vibrateOn);
      vibrateCheck.font = Theme.boldFont;

   popupCheck = new CheckItem(resources.getString(34), settings.popupAlertsOn);
   popupCheck.font = Theme.boldFont;

   addItem(new TextItem(""));
   addItem(vibrateCheck);
   addItem(popupCheck);
  
   soundCheck = new CheckItem(resources.getString(48), settings.soundOn);
   soundCheck.layout = this;

   addItem(new TextItem(""));
   addItem(soundCheck);
   
    // Settings holds 0-100 and the slider has 10 steps, so integer division maps 75 to step 7;
    // itemEdited multiplies back by 10, giving 70.
    int step = settings.soundLevel / 10; // 0-100 -> 0-10
    volumeSlider = new ProgressBar(resources.getString(45), true, 10, step);
    volumeSlider.barWidth = 10 * 2;
    volumeSlider.layout = this;

	// The slider starts out unfocusable while sound is off, the same rule itemEdited applies after
	// a checkbox edit.
	if (!soundCheck.checked)
		  { volumeSlider.focusable = false;}

    addItem(volumeSlider);

    setPopup(new Panel(""));

	// These three items are later matched by identity in onItemActivated, so the same instances
	// must be used here.
	Panel menu = super.popup;
	    menu.setContent(saveItem);
		menu.setContent(resetItem);
        menu.setContent(cancelItem);
addItem(popupCheck);
  }

  /**
   * Changes only the widgets; the caller has already reset and saved the stored values through
   * Settings.resetSoundDefaults.
   */
  private void resetDefaults()
  {
    // update the fields only

   popupCheck.setChecked(false);
   soundCheck.setChecked(true);

    vibrateCheck.setChecked(true);

    // 5 is a slider step, halfway along the 10-step bar.
    volumeSlider.setValue(5);
   refresh();
  }

  public final boolean handleKey(int keycode)
  {
    return super.handleKey(keycode);
  }
  /**
   * Creates a new instance of SettingsScreen
   */
  public SettingsScreen() {
    buildForm();
  }

  public final void commandAction( Command cmd,Displayable displayable) {

  }

  public final void onAction( Widget widget) {
	  
  }

  /**
   * user triggered command
   * @param cmd  ui user command
   */
     public final void onItemActivated( Widget cmd) {
   MainScreen.getInstance().onUpdate();

    Settings settings = Settings.getInstance();
    if (saveItem == cmd) {
      // propagate
      settings.popupAlertsOn = popupCheck.checked;
      settings.soundOn = soundCheck.checked;

      settings.vibrateOn = vibrateCheck.checked;
   
      settings.save();

      Device.getCanvas().show( this );

    } else     if (resetItem == cmd) {

      // The stored defaults are saved before the widgets are reset, so the form and Settings agree
      // afterwards.
      settings.resetSoundDefaults();
      settings.save();
   
      resetDefaults();
    } 
   else   if (cancelItem == cmd) {
     // rollback
     settings.soundLevel = volume;

	  Device.getCanvas().show( this );
	}

  }
  public final void itemEdited(Widget item) { 
          if (item instanceof CheckItem)
          {
              CheckItem check = (CheckItem)item;
			// The edited box's checked state decides whether the slider can be focused.
			if (check.checked==false) {
			  volumeSlider.focusable = false;
			} else {
			  volumeSlider.focusable = true;
			}
          }
          else if (item instanceof ProgressBar)
          {
      	  ProgressBar slider = (ProgressBar)item;
      	  Settings settings = Settings.getInstance();
          // Step 7 becomes a level of 70. The change takes effect before any save, which is why
          // cancel restores the snapshot from onUpdate.
          settings.soundLevel = slider.value * 10;
          SoundPlayer mp = SoundPlayer.getInstance();
          // play reloads the beep and reads the level fresh from Settings, so the user hears the
          // newly chosen volume.
          mp.play();
          }
  }

}
