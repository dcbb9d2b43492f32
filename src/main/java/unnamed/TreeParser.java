/*
 * Builds XmlNode trees from a stream parser that is positioned on a start tag. parseLeaf copies
 * only the tag and each attribute's name and value, without moving the parser. parse reads the
 * whole element recursively and stores namespace, name and value for each attribute.
 */
package unnamed;

import java.io.IOException;

public final class TreeParser
{

    public static XmlNode parse(XmlStreamParser parser)
            throws PositionedException, IOException
    {
        return parseElement(parser);
    }

    public static XmlNode parseLeaf(XmlStreamParser parser)
            throws PositionedException, IOException
    {
        XmlNode element = null;
        element = new XmlNode(parser.getNamespace(), parser.getTagName());
        element.rows = new String[parser.getAttributeCount()][2];
        element.rowCount = element.rows.length;
        for(int i = 0; i < parser.getAttributeCount(); i++)
        {
            element.rows[i][0] = parser.getAttributeName(i);
            element.rows[i][1] = parser.getAttributeValue(i);
        }

        return element;
    }

    private static XmlNode parseElement(XmlStreamParser parser)
            throws PositionedException, IOException
    {
        XmlNode element = null;
        boolean readingTag = true;
        element = new XmlNode(parser.getNamespace(), parser.getTagName());
        element.rows = new String[parser.getAttributeCount()][3];
        element.rowCount = element.rows.length;
        for(int i = 0; i < parser.getAttributeCount(); i++)
        {
            element.rows[i][0] = parser.getAttributeNamespace(i);
            element.rows[i][1] = parser.getAttributeName(i);
            element.rows[i][2] = parser.getAttributeValue(i);
        }

        // Event 2 opens a child, which is parsed recursively and returns after its own end event;
        // event 3 ends this element; event 9 is skipped; any other event with non-null text is
        // passed to setText.
        do
        {
            switch(parser.nextEvent())
            {
            default:
                if(parser.getText() != null)
                    element.setText(parser.getText());
                break;

            case 3:
                readingTag = false;
                break;

            case 9:
                break;

            case 2:
                element.appendChild(parseElement(parser));
                break;
            }
        } while(readingTag);
        return element;
    }
}
