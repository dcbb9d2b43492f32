/*
 * Checks widgets in the emulator: ItemList's selection as items are removed, SmileyItem's width of
 * text holding smileys, and ContactEntry's visibility after a refresh with nothing new.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.Test;

/** The lists and text items that the screens are built of. */
public class WidgetsTest {
	static TextItem item(String text) {
		TextItem item = new TextItem(text);
		// Focusable, so the list can select these items.
		item.focusable = true;
		return item;
	}

	@Test
	public void aRemovedItemLeavesNoSelectionOrPassesItsFocusOn() throws Exception {
		Emulator.start();
		ItemList list = new ItemList();
		TextItem a = item("a"), b = item("b"), c = item("c"), d = item("d");
		list.append(a);
		list.append(b);
		list.append(c);
		list.append(d);
		// Nothing is selected yet, so removing c leaves selectedIndex at -1.
		list.removeItem(2);
		assertEquals(-1, list.selectedIndex);

		list.setSelectedIndex(0);
		list.removeItem(0); // b slides into the selected place
		assertEquals(0, list.selectedIndex);
		assertTrue(b.selected);

		list.setSelectedIndex(1);
		list.removeItem(1); // the last one: the one before it takes the focus
		assertEquals(0, list.selectedIndex);
		assertTrue(b.selected);
	}

	@Test
	public void eachSmileyOfATextIsMeasuredAsItsImage() throws Exception {
		Emulator.start();
		Font font = Font.getDefaultFont();
		int smile = Device.loadImage("/13.png").getWidth() + 1, grin = Device.loadImage("/2.png").getWidth() + 1;
		// Over characters 0 to 7 of a:) b:D, each smiley counts as its image's width plus one, and
		// the plain text a and space b count by the font's widths.
		assertEquals(font.stringWidth("a") + smile + font.stringWidth(" b") + grin,
				new SmileyItem("").measureWidth("a:) b:D", font, 0, 7));
	}

	@Test
	public void aRosterEntryRefreshedWithoutAChangeIsStillDrawn() throws Exception {
		Emulator.start();
		ContactEntry entry = new ContactEntry(new Contact("ann@example.org", "Ann", "both", new String[0]));
		entry.setVisible(true);
		// updateContent reports no change, yet the entry must stay shown.
		assertFalse(entry.updateContent());
		assertTrue(entry.isShown());
	}
}
