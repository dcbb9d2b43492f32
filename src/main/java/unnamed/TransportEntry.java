package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class TransportEntry extends ContactEntry {
  /**
   * Shared by all entries and never cleared. Keyed by icon name, and a missing icon caches the
   * fallback so the load is not repeated.
   */
  private static Hashtable imageCache = new Hashtable();

  public static TextItem primaryCommand = new TextItem(RosterEntry.resources.getString(757));
  public static TextItem secondaryCommand = new TextItem(RosterEntry.resources.getString(758));

  private String iconName;

  /**
   * Ctor.
   * @param contact  contact shown by this entry
   * @param iconName  icon resource name, without path and extension
   */
  public TransportEntry(Contact contact, String iconName) {
    super(contact);
    this.iconName = iconName;
    updateContent();
  }
 
      private static Image loadIcon( String iconName) {
        if (iconName == null) {
          return null;
        }
        Image ico = (Image) imageCache.get(iconName);
        if (ico != null) {
          return ico;
        }
        String name = "/" + iconName + ".png";
        ico = Device.loadImage(name);
        // Falls back to the generic transport icon when the named one can't be loaded.
        if (ico == null) {
          ico = Device.loadImage("/transport.png");
        }
        imageCache.put(iconName, ico);
        return ico;
      }
/**
   * Returns the icon of this item
   */
   public final Image getIcon() {
    // the stored icon is used only if the contact has presences
    Image ico;
       if (contact.presences != null) {
           ico = loadIcon( this.iconName);
          } else {
             ico = RosterEntry.dispatcher.getPresenceIcon(contact, null, 5);
           }
       return ico;
  }

  public final void buildLayout() {
    Contact contact = this.contact;
    MenuScreen screen = MainScreen.getInstance();
    // With no contact the screen is left unchanged.
    if (contact != null) {
      // The width is the canvas width minus 20, placed at x 10 and at the content's y. The panel
      // is kept in body, and group is cleared.
      body = UiUtil.createText(contact.getDisplayName(), 10, getContent().originY,
                                   Device.getCanvas().getWidth() - 20, null);
                                       body.focusable = false;

      group = null;

      body.tag = contact.jid;
       body.setContent(primaryCommand);
       body.setContent(secondaryCommand);
      screen.addSubPanel(body);
    }
  }

}
