package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Text helpers, the language list and the resource strings, without the emulator. */
public class TextTest {
	@Test
	public void utf8CarriesCharactersAboveTheBasicPlaneAndTheKeypadOffersAccentedLetters() {
		byte[] smiley = { 'a', (byte) 0xF0, (byte) 0x9F, (byte) 0x98, (byte) 0x80, 'b' };
		assertArrayEquals(smiley, TextUtils.encodeUtf8("a\uD83D\uDE00b"));
		assertEquals("a\uD83D\uDE00b", TextUtils.decodeUtf8(smiley));
		assertEquals('\u00e9', TextUtils.keypadChars[3][4]);
	}

	@Test
	public void reversingTextWithoutHebrewKeepsRepeatedWordsInOrder() {
		assertEquals("a b a x", HebrewBidi.reverse("a b a x"));
	}
}
