/*
 * Draws and measures text in which emoticon codes are replaced by small images loaded once into a
 * static table. findEmoticon finds the earliest code. drawText and measureWidth each handle the
 * text before it, then the image plus a one-pixel gap, then recurse on the rest, so drawn and
 * measured widths agree.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SmileyItem extends TextItem
{

    private static Hashtable images;
    private static String[] emoticons;
    static {
        loadEmoticons();
    }

    public SmileyItem(String textArg)
    {
        super(textArg);
    }

    private static void loadEmoticons()
    {
        images = new Hashtable();
        // findEmoticon takes the pattern that starts first in the text; of patterns starting at
        // the same place, the one earlier in this list wins.
        emoticons = new String[]{
            ":-S", "B-)", ":D", ":O", "O:)", ">:)", "|-)", ";-)", ":-/", ":-@",
            ":-&", ":'(", ":(", ":)", ":*", ":P", ";)", ":d", ":o", "o:)",
            ":p"
        };
        // The first 16 codes map by index to images 0 to 15; the last five are alternate spellings
        // that reuse the images of ";-)", ":D", ":O", "O:)" and ":P".
        for(int i = 0; i < 16; i++)
            images.put(emoticons[i], Device.loadImage("/" + i + ".png"));

        images.put(emoticons[16], Device.loadImage("/7.png"));
        images.put(emoticons[17], Device.loadImage("/2.png"));
        images.put(emoticons[18], Device.loadImage("/3.png"));
        images.put(emoticons[19], Device.loadImage("/4.png"));
        images.put(emoticons[20], Device.loadImage("/15.png"));
    }

    /**
     * Draws the text before the first emoticon, then the image, and recurses on the rest. The
     * translation is restored afterwards so callers see an unchanged Graphics.
     */
    public final void drawText(Graphics g, String str, int left, int top)
    {
        Object emoticon[] = findEmoticon(str, 0, str.length());
        if(emoticon == null)
        {
            g.drawString(str, left, top, Graphics.TOP | Graphics.LEFT);
            return;
        }
        int index = ((Integer)emoticon[0]).intValue();
        String pattern = (String)emoticon[1];
        Image image = (Image)images.get(pattern);
        String next = str.substring(index + pattern.length());
        g.drawSubstring(str, 0, index, left, top, Graphics.TOP | Graphics.LEFT);
        int yIc = 0;
        // An image shorter than the font is centred vertically: font height 16 and image height 12
        // give an offset of 2.
        if(g.getFont().getHeight() > image.getHeight())
            yIc = (g.getFont().getHeight() - image.getHeight()) / 2;
        int width = g.getFont().substringWidth(str, 0, index);
        g.drawImage(image, left + width, top + yIc, Graphics.TOP | Graphics.LEFT);
        // Translation adds up, so the rest of the text is drawn at left 0 after shifting past the
        // image, and the final translate undoes that shift.
        int delta = g.getTranslateX();
        g.translate(left + width + image.getWidth() + 1, 0);
        drawText(g, next, 0, top);
        g.translate(delta - g.getTranslateX(), 0);
    }

    /**
     * Searches only the given slice but returns the index within the whole string. The earliest
     * match wins, so in "O:)" the three-character code at 0 beats ":)" at 1.
     */
    private static Object[] findEmoticon(String data, int offset, int length)
    {
        String str = data.substring(offset, offset + length);
        int index = 0;
        String pattern = null;
        for(int i = 0; i < emoticons.length; i++)
        {
            int found = str.indexOf(emoticons[i]);
            if(found >= 0 && (pattern == null || found < index))
            {
                index = found;
                pattern = emoticons[i];
            }
        }

        if(pattern != null)
        {
            Object result[] = new Object[2];
            result[0] = new Integer(index + offset);
            result[1] = pattern;
            return result;
        } else
        {
            return null;
        }
    }

    public final int measureWidth(String str, Font font, int offset, int length)
    {
        Object emoticon[] = findEmoticon(str, offset, length);
        if(emoticon == null)
            return font.substringWidth(str, offset, length);
        int index = ((Integer)emoticon[0]).intValue();
        String pattern = (String)emoticon[1];
        Image img = (Image)images.get(pattern);
        int skip = index + pattern.length();
        // Characters that follow the code within the slice. For "a:)b" with offset 0 and length 4,
        // skip is 3 and remaining is 1, giving width("a") + image + 1 + width("b").
        int remaining = (length - skip) + offset;
        if(remaining < 0)
            remaining = 0;
        return font.substringWidth(str, offset, index - offset) + img.getWidth() + 1 + measureWidth(str, font, skip, remaining);
    }

}
