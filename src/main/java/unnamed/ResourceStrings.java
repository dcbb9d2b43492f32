package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;

/**
 * This singleton is used for retrieving internationalized
 * strings.
 */
public final class ResourceStrings {
    private static ResourceStrings instance = null;

    private Hashtable table = new Hashtable();

    /** Load/reload strings from the resources */
    public final void load() {
        // A fresh table drops strings from the previously loaded language. The theme labels are
        // read again afterwards.
        table = new Hashtable();
        loadFile("/common", AppSettings.language);
        Theme.cancelLabel = getString(18);
        Theme.selectLabel = getString(38);
        Theme.menuLabel = getString(36);
        Theme.actionsLabel = getString(37);
        // the text box commands, bound at start (SMidlet), follow the new language too
        TextInputItem.initCommands(getString(18), getString(115));
        RosterEntry.mainMenu.setTitle(getString(37));
        MainScreen.getInstance().refresh();
    }

    /**
     * Loads the resource strings for the given locale.
     * @param baseName resource path prefix
     * @param locale suffix of the resource file
     */
    private void loadFile(String baseName, String locale) {

        // Resource name is baseName + "." + locale.
        locale = locale.trim();

        // Open input stream.
        InputStream is = getClass().getResourceAsStream(baseName + "." + locale);
        // A language without its own file falls back to "en", as at start (SMidlet)
        if (is == null) {
            is = getClass().getResourceAsStream(baseName + ".en");
        }
        try {
            // Read lines.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Each line is UTF-8 text of the form "key<TAB>value". Only lines ending in '\n' are
            // stored, so a final line without one is ignored. A later duplicate key replaces the
            // earlier value.
            int input = -1;
            while ((input = is.read()) != -1) {
                byte echar = (byte) input;
                if (echar == '\n') {
                    byte[] bytes = bos.toByteArray();
                    String str = TextUtils.decodeUtf8(bytes);
                    Vector keyValue = TextUtils.split(str, '\t');
                    // A line without a tab, such as a blank one, is skipped
                    if (keyValue.size() > 1) {
                        Object key = keyValue.elementAt(0);
                        Object value = keyValue.elementAt(1);
                        table.put(key, value);
                    }

                    bos.reset();
                } else {
                    bos.write(echar);
                }
            }
            is.close();
        } catch (IOException ioe) {
            Dispatcher.getInstance().showAlert(AlertType.ERROR, 2, 2, ioe.getMessage());
        }
    }


    /**
     * Private constructor prevents instantiation.
     * @param baseName resource path prefix
     * @param locale suffix of the resource file
     */
    private ResourceStrings(String baseName, String locale) {
        loadFile(baseName, locale);
    }

    /**
     * Return singleton instance.
     * @param baseName resource path prefix
     * @param locale suffix of the resource file
     */
    private static ResourceStrings getInstance(String baseName, String locale) {
        if (instance == null) {
            instance = new ResourceStrings(baseName, locale);
        }
        return instance;
    }

    public static ResourceStrings getInstance() {
        return getInstance("/common", AppSettings.language);
    }

    /**
     * Keys are stored as strings, so the int key is converted. A missing key returns null.
     */
    public final String getString(int key) {
        return (String) table.get(key + "");
    }
}
