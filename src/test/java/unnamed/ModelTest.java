package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Pure logic: the stored-tree codec, the sign-in's choice of mechanism and the roster model. */
public class ModelTest {
	@Test
	public void anAttributeOfAnotherNamespaceLeavesTheElementAndItsChildrenTheirOwn() {
		Attributes item = new Attributes("jabber:iq:roster", "item");
		item.setAttributeNS("http://www.w3.org/XML/1998/namespace", "lang", "en");
		item.addChild(null, "group").setText("Work");
		Attributes back = BinaryXmlCodec.fromBytes(BinaryXmlCodec.toBytes(item));
		assertEquals("jabber:iq:roster", back.namespace);
		assertEquals("Work", back.getChild("jabber:iq:roster", "group").getText());
	}
}
