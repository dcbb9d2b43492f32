/*
 * Checks DataForm and FormField without a server. XML strings pass through XmlStreamParser and
 * TreeParser into a node tree that DataForm reads. The tests assert the fields, options, media and
 * result pages it builds, and the XML that toXml writes back. The last test also builds a
 * FormScreen in the emulator to check which list options show as chosen and which name the label
 * editor takes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.Hashtable;

import org.junit.Test;

/** The field kinds of a jabber:x:data form as DataForm and FormField read them and write them back. */
public class FormFieldsTest {
	/**
	 * nextStartTag moves the parser onto the root x element, which TreeParser then reads with its
	 * children.
	 */
	static DataForm parse(String xml) throws Exception {
		XmlStreamParser parser = new XmlStreamParser(new StringReader(xml));
		parser.nextStartTag();
		return new DataForm(TreeParser.parse(parser));
	}

	static FormField field(DataForm form, int i) {
		// Fields keep document order, fixed ones included, so these indexes follow the XML.
		return (FormField) form.fields.elementAt(i);
	}

	@Test
	public void eachKindIsReadWithItsValuesOptionsRequiredFlagAndMedia() throws Exception {
		DataForm form = parse("<x xmlns='jabber:x:data' type='form'><title>T</title><instructions>I</instructions>"
				+ "<field var='name' label='Name'><required/></field>"
				+ "<field var='bio' type='text-multi'><value>a</value><value>b</value></field>"
				+ "<field var='color' type='list-single'><option label='Red'><value>r</value></option><option><value>g</value></option></field>"
				+ "<field var='food' type='list-multi'/>"
				+ "<field var='pic' type='fixed'><media xmlns='urn:xmpp:media-element' width='8' height='8'>"
				+ "<uri type='audio/x-wav'>a.wav</uri><uri type='video/mp4'>v.mp4</uri><uri type='image/png'>i.png</uri></media></field></x>");
		// The form type is the same String instance as the literal, so comparison by reference
		// holds.
		assertSame("form", form.type);
		assertEquals("T", form.title);
		assertEquals("I", form.instructions);

		// the screens compare types by reference; a field without one is a text-single field
		assertSame("text-single", field(form, 0).type);
		assertSame("list-multi", field(form, 3).type);
		assertTrue(field(form, 0).required);
		assertEquals("Name", field(form, 0).label);
		assertNull(field(form, 0).value);
		// Several value elements are joined into one string with a newline between them.
		assertEquals("a\nb", field(form, 1).value);
		assertTrue(!field(form, 1).required);

		// an option without a label shows its value; a list without options still has a list
		String[] red = (String[]) field(form, 2).options.elementAt(0), green = (String[]) field(form, 2).options.elementAt(1);
		// Each option is a pair of value then label.
		assertEquals("r Red g g", red[0] + " " + red[1] + " " + green[0] + " " + green[1]);
		assertEquals(0, field(form, 3).options.size());

		// Each media entry pairs a uri with its kind, in the order of the uri elements.
		Object[] media = field(form, 4).media.entries;
		assertEquals(3, media.length);
		assertEquals("a.wav", ((Object[]) media[0])[0]);
		assertEquals(AppSettings.MEDIA_AUDIO, ((Integer) ((Object[]) media[0])[1]).intValue());
		assertEquals(AppSettings.MEDIA_VIDEO, ((Integer) ((Object[]) media[1])[1]).intValue());
		assertEquals(AppSettings.MEDIA_IMAGE, ((Integer) ((Object[]) media[2])[1]).intValue());
	}

	@Test
	public void aResultTakesItsFieldsFromReportedAndOnePagePerItem() throws Exception {
		DataForm result = parse("<x xmlns='jabber:x:data' type='result'><reported><field var='nick' label='Nick'/></reported>"
				+ "<item><field var='nick'><value>ann</value></field></item><item><field var='nick'><value>bob</value></field></item></x>");
		// In a result, the field definitions come from reported, and each item becomes a page
		// mapping var to value.
		assertEquals(1, result.fields.size());
		assertEquals("Nick", field(result, 0).label);
		assertEquals(2, result.pages.size());
		assertEquals("bob", ((Hashtable) result.pages.elementAt(1)).get("nick"));

		// Without reported or items, the top-level fields form a single page.
		DataForm single = parse("<x xmlns='jabber:x:data' type='result'><field var='a'><value>1</value></field></x>");
		assertEquals(1, single.pages.size());
		assertEquals("1", ((Hashtable) single.pages.elementAt(0)).get("a"));
	}

	@Test
	public void theReplyHasEachNamedFieldWithAValuePerLineAndACancelHasNone() throws Exception {
		DataForm form = parse("<x xmlns='jabber:x:data' type='form'><field type='fixed'><value>Note</value></field>"
				+ "<field var='bio' type='text-multi'/><field var='pin' type='text-private'/></x>");
		// With type submit, toXml writes only fields that have a var, so the fixed one is left
		// out. A multi-line value becomes one value element per line, and a field with no value is
		// written empty.
		form.type = "submit";
		field(form, 1).value = "a\nb";
		String xml = new String(form.toXml().serialize(), "UTF-8");
		assertEquals("<x xmlns=\"jabber:x:data\" type=\"submit\"><field var=\"bio\"><value>a</value><value>b</value></field>"
				+ "<field var=\"pin\"/></x>", xml);

		// A cancel is written with no fields at all.
		form.type = "cancel";
		assertEquals("<x xmlns=\"jabber:x:data\" type=\"cancel\"/>", new String(form.toXml().serialize(), "UTF-8"));
	}

	@Test
	public void aListShowsChosenOnlyTheOptionsWhoseValuesItHoldsAndEditTakesTheNameOfTheSelectedField() throws Exception {
		// FormScreen needs the emulated device, so the emulator is started first.
		Emulator.start();
		FormScreen screen = new FormScreen(parse("<x xmlns='jabber:x:data' type='form'><field var='h' type='hidden'/>"
				+ "<field var='food' type='list-multi'><value>ab</value><value>c</value><option><value>a</value></option>"
				+ "<option><value>ab</value></option><option><value>c</value></option></field></x>"), null, 0);
		// The hidden field gets no item, so the list is item 0. Option a is not chosen even though
		// it is a prefix of the value ab, since values must match whole.
		boolean[] chosen = ((ChoiceItem) screen.fieldGroup.items.elementAt(0)).getSelected();
		assertEquals("false true true", chosen[0] + " " + chosen[1] + " " + chosen[2]);

		Device.getInstance().show(screen, false);
		// With the list selected, the label command opens an editor panel whose second item holds
		// the field's var.
		screen.fieldGroup.setSelectedIndex(0);
		screen.onItemActivated((Widget) Emulator.field(screen, "labelCommand"));
		Panel editor = (Panel) screen.subPanels.lastElement();
		assertEquals("food", ((TextInputItem) editor.items.elementAt(1)).getText());
	}
}
