/*
 * Builds an array of media entries from an XML node's media children, pairing each child's text
 * (the URI) with a media kind. The kind is chosen from the prefix of the child's type attribute.
 */
package unnamed;

public final class MediaEntries {
    /**
     * One Object[] {String uri, Integer typeId} per media child, in child order.
     */
    public Object[] entries;
    
    public MediaEntries(XmlNode xhtml) {
        // Get list of embedded elements
        XmlNode[] media = xhtml.getChildren(null, Dispatcher.MEDIA_ELEMENT);
        this.entries = new Object[media.length];
        String width = xhtml.getAttribute("width");
        String height = xhtml.getAttribute("height");
        
        // Both dimensions must be numeric when given
        if (width != null && height != null) {
            // The parsed values are discarded, so a non-numeric value only throws
            // NumberFormatException and aborts construction.
            Integer.parseInt(width);
            Integer.parseInt(height);
        }
        for (int i=0; i < media.length; i++) {
            XmlNode source = media[i];
            String contentType = source.getAttribute("type");
            String uri = source.getText();
            int typeId;
            
            // indexOf(...) == 0 is a prefix test: "audio/mpeg" gives audio, while "text/audio"
            // falls through to image.
            if (contentType.indexOf("audio") == 0) {
                typeId = AppSettings.MEDIA_AUDIO;
            }
            else if (contentType.indexOf("video") == 0) {
                typeId = AppSettings.MEDIA_VIDEO;
            }
            else {
                // Images and all other types
                typeId = AppSettings.MEDIA_IMAGE;
            }
            entries[i] = new Object[] {uri, new Integer(typeId)};
        }
    }
}
