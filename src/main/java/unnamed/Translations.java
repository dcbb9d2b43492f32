/*
 * Loads a table of tab-separated keys and values from the /langs.lng resource once, on the first
 * getInstance, and serves lookups from it. The file is read byte by byte. Each newline ends a
 * line, which is decoded as UTF-8 and split on tabs.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;

public final class Translations
{
  private static Translations instance = null;
  private Hashtable entries = new Hashtable();
  
  private Translations()
  {
    InputStream inputStream = getClass().getResourceAsStream("/langs.lng");
    try
    {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      int read;
      while ((read = inputStream.read()) != -1) {
        byte b = (byte) read;
        // A line is stored only when its newline byte is read, so a last line without one is never
        // kept.
        if (read == 10)
        {
          Vector params = TextUtils.split(TextUtils.decodeUtf8(baos.toByteArray()), '\t');
          // A line without a tab, such as a blank one, is skipped
          if (params.size() > 1)
          {
            // A UTF-8 byte order mark before the first key is dropped
            String key = ((String)params.elementAt(0)).replace('\ufeff', ' ');
            String word = (String)params.elementAt(1);
            // Trimming drops a carriage return left by CRLF line ends. A repeated key keeps the
            // later line's value.
            entries.put(key.trim(), word.trim());
          }
          baos.reset();
        }
        else
        {
          baos.write(b);
        }
      } 
      inputStream.close();
      return;
    }
    catch (IOException localIOException)
    {
      // On a read failure, the entries read so far stay in the table.
      Dispatcher.getInstance().showAlert(AlertType.ERROR, 2, 2, localIOException.getMessage());
      return;
    }
  }
  
  public final int size()
  {
    return this.entries.size();
  }
  
  public static Translations getInstance()
  {
    Translations langs;
    if ((langs = instance) == null) {
      langs = (instance = new Translations());
    }
    return langs;
  }
  
  public final Enumeration keys()
  {
    return this.entries.keys();
  }
  
  public final String get(String key)
  {
    // Concatenating with "" turns a null key into the text "null" instead of letting Hashtable
    // throw.
    return (String)this.entries.get("" + key);
  }
}
