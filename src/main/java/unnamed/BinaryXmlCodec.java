package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Binary decoding and encoding of XML elements.
 */
public final class BinaryXmlCodec {
  /**
   * Header type values: 0 is an element or attribute name, 1 a namespace, 2 a text node.
   */
  private static int tagNamespace = 1;
  private static int tagValue = 2;

  /**
   * XmlNode from binary data
   * @param data a byte array containing the binary encoding of an XML element
   * @return the XmlNode representation of the stream data
   */
  public static XmlNode fromBytes(final byte[] data) {
    final ByteArrayInputStream in = new ByteArrayInputStream(data);
    // The root falls back to "jabber:client" only if no namespace header comes first. toBytes
    // always writes one for the root.
    return (XmlNode) readElement(in, "jabber:client");
  } // fromBytes()

  /**
   * Convert a stream of binary bytes to an XmlNode
   * @param in a native input stream containing the binary encoding of an XML element
   * @param parentNs the parent element's namespace
   * @return the next XmlNode or text from the input stream, or null on read errors
   */
  private static Object readElement( final InputStream in, String parentNs) {
    // DataInputStream does not buffer, so mixing its readFully with raw in.read() keeps the stream
    // position consistent. A short read throws EOFException.
    final DataInputStream dataInput = new DataInputStream(in);
    // element's namespace, replaced when its own namespace header is read
    String namespace = parentNs;
    try {
      int[] type = readHeader(in);
      // An optional namespace header comes first. Without it the parent's namespace is inherited.
      if (type[0] == tagNamespace) {
        byte[] nsData = new byte[type[1]];
        dataInput.readFully(nsData, 0, nsData.length);
        namespace = TextUtils.decodeUtf8(nsData);
        // advance to next tag
        type = readHeader(in);
      }

      final byte[] elNameData = new byte[type[1]];
      dataInput.readFully(elNameData, 0, elNameData.length);

      if (type[0] == tagValue) {
        // text node
        return TextUtils.decodeUtf8(elNameData);
      }
      String elName = TextUtils.decodeUtf8(elNameData);

      // The attribute count uses the readLength encoding: one byte below 128, otherwise 15 bits
      // over two bytes.
      int attrCount = in.read();
      if (attrCount == -1) {
        throw new IOException();
      }
      if ((attrCount & 0x80) == 128) {
        // high bit set: the count is stored in two bytes
        final int next = in.read();
        if (next == -1) {
          throw new IOException();
        }
        attrCount = ((0x7f & attrCount) << 8) + next;
      }
      if (attrCount == -1)
        throw new IOException();

      // read attributes
      final String[][] attributes = new String[attrCount][3];
      for (int ii = 0; ii < attrCount; ii++) {
        type = readHeader(in);
        byte[] data = null;
        // An attribute without a namespace header keeps null in slot 0.
        if (type[0] == tagNamespace) {
          data = new byte[type[1]];
          dataInput.readFully(data, 0, data.length);
          attributes[ii][0] = TextUtils.decodeUtf8(data);
          // header signals attribute name next
          type = readHeader(in);
        }
        data = new byte[type[1]];
        dataInput.readFully(data, 0, data.length);
        attributes[ii][1] = TextUtils.decodeUtf8(data);

        // Attribute values carry a plain length, not a typed header.
        data = new byte[readLength(in)];
        dataInput.readFully(data, 0, data.length);
        attributes[ii][2] = TextUtils.decodeUtf8(data);
      }

      // element children nodes and text nodes
      int childCount = in.read();

      if ((childCount & 0x80) == 128) {
        // high bit set: the count is stored in two bytes
        final int next = in.read();
        if (next == -1) {
          throw new IOException();
        }
        childCount = ((childCount & 0x7f) << 8) + next;
      }
      if (childCount == -1)
        throw new IOException();

      final Object[] children = new Object[childCount];

      for (int jj = 0; jj < childCount; jj++) {
        // Children inherit the current namespace and may be Strings (text) or XmlNodes.
        children[jj] = readElement(in, namespace);
      }

      return new XmlNode(namespace, elName, children, attributes);
    } catch (IOException ioe) {
      return null;
    }
  } // readElement()

  /**
   * Reads a tag header: the tag type and the length of the data that follows
   */
  private static int[] readHeader(InputStream in) throws IOException {
    int[] header = new int[2];

    int firstByte;
    if ((firstByte = in.read()) == -1) {
      throw new IOException();
    }
    // Bits 6-5 hold the type, bit 7 flags a second length byte, and bits 4-0 hold the length or
    // its high part. For example "body" as a name gives 0x04, and a 40-byte namespace gives 0xA0
    // 0x28.
    header[0] = (firstByte & 0x60) >> 5;

    if ((firstByte & 0x80) == 128) {
      // the next byte is part of the length int
      header[1] = (firstByte & 0x1f) << 8;
      int next;
      if ((next = in.read()) == -1) {
        throw new IOException();
      }
      header[1] += next;
    } else {
      header[1] = firstByte & 0x1f;
    }

    return header;
  } // readHeader

  private static int readLength(InputStream in) throws IOException {
    int firstByte, len;
    if ((firstByte = in.read()) == -1) {
      throw new IOException();
    }
    if ((firstByte & 0x80) == 128) { // high bit set
      len = (0x7f & firstByte) << 8; // don't count the high bit
      int next;
      if ((next = in.read()) == -1) {
        throw new IOException();
      }
      len += next;
    } else {
      len = firstByte;
    }
    return len;
  } // readLength

  /**
   * Encode an XmlNode to binary data.
   * @param el XML element to encode
   * @return binary data representing el
   */
  public static byte[] toBytes( final XmlNode el) {
    // An IOException returns whatever was written up to that point.
    final ByteArrayOutputStream arrayOut = new ByteArrayOutputStream();
    try {
      writeElement(el, null, arrayOut);
    } catch (IOException ioe) {
      // encoding errors are ignored
    }
    return arrayOut.toByteArray();
  } // toBytes

  /**
   * Write a type/length header followed by the UTF-8 bytes of name to an output stream.
   */
  private static void writeHeader(final byte type, final String name, final OutputStream out) throws IOException {
    final byte[] data = TextUtils.encodeUtf8(name);
    
    final int typ = type << 5;
    // Is this a single byte or double byte header?
    if (data.length < 32) {
      out.write((typ | data.length));
    } else { // set the high bit and write the length in two bytes
      out.write((0x80 | typ | (data.length >> 8)));
      out.write((data.length & 0xFF));
    }
    out.write(data);
  }

  /**
   * Write an integer length value to an output stream
   */
  private static void writeLength(final int length, final OutputStream out) throws IOException {
    // Lengths must stay below 32768 (15 bits). For example 300 is written as 0x81 0x2C.
    if (length < 128) {
      out.write(length);
    } else {
      out.write((0x80 | (length >> 8)));
      out.write((length & 0xFF));
    }
  }

  /**
   * Encode an XmlNode to binary data.
   */
  private static void writeElement(final XmlNode el, final String parentns, final OutputStream out) throws IOException {
    String ns = parentns;

    // A namespace header is written only when it differs from the inherited one. The root always
    // gets one because parentns is null.
    if (ns == null || !ns.equals(el.namespace)) {
      // new namespace branch
      ns = el.namespace;
      writeHeader((byte) tagNamespace, ns, out);
    }
    writeHeader((byte) 0, el.name, out);

    // number of attributes
    writeLength(el.rowCount, out);

    String attrNs;
    String attrName;
    byte[] attrValue;

    for (int i = 0; i < el.rowCount;) {
      attrNs = el.rows[i][0];
      attrName = el.rows[i][1];
      attrValue = TextUtils.encodeUtf8(el.rows[i][2]);

      // An attribute namespace equal to the element's, or empty, is omitted, and it reads back as
      // null.
      if (attrNs != null && attrNs.length() > 0 && !attrNs.equals(el.namespace)) {
        // new namespace branch
        writeHeader((byte) tagNamespace, attrNs, out);
      }
      
      writeHeader((byte) 0, attrName, out);

      writeLength(attrValue.length, out);
      out.write(attrValue);
      i++;
    }
    
    // number of children
    writeLength(el.childCount, out);

    Object child;
    for (int i = 0; i < el.childCount; i++) {
      child = el.children[i];

      // Children must be String or XmlNode; anything else throws ClassCastException.
      if (child.getClass() == String.class) {
        writeHeader((byte) tagValue, (String) child, out);
      } else {
        writeElement((XmlNode) child, ns, out);
      }
    } // for each child
  } // write
} // BinaryXmlCodec
