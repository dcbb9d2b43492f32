/*
 * Checks text handling without the emulator: UTF-8 coding in TextUtils, HebrewBidi.reverse, the
 * language list read by Translations and the English fallback of ResourceStrings. The language
 * test loads its own copy of Translations through a separate class loader that serves an in-memory
 * langs.lng.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.Test;

/** Text helpers, the language list and the resource strings, without the emulator. */
public class TextTest {
	@Test
	public void utf8CarriesCharactersAboveTheBasicPlaneAndTheKeypadOffersAccentedLetters() {
		// The bytes are a, the four UTF-8 bytes of the surrogate pair, then b. Encoding must join
		// the pair into one code point, and decoding must split it again.
		byte[] smiley = { 'a', (byte) 0xF0, (byte) 0x9F, (byte) 0x98, (byte) 0x80, 'b' };
		assertArrayEquals(smiley, TextUtils.encodeUtf8("a\uD83D\uDE00b"));
		assertEquals("a\uD83D\uDE00b", TextUtils.decodeUtf8(smiley));
		assertEquals('\u00e9', TextUtils.keypadChars[3][4]);
	}

	@Test
	public void reversingTextWithoutHebrewKeepsRepeatedWordsInOrder() {
		assertEquals("a b a x", HebrewBidi.reverse("a b a x"));
	}

	@Test
	public void theLanguageListSkipsBlankLinesAndReadsAByteOrderMarkAndWideLetters() throws Exception {
		byte[] lng = "\uFEFFen\tEnglish\n\nja\t\uFF2A\n".getBytes("UTF-8");
		// Defining Translations from its class bytes gives a class with fresh static state, and
		// the resource override feeds it the test list. Class.getResourceAsStream drops the
		// leading slash of /langs.lng before asking this loader.
		ClassLoader loader = new ClassLoader(TextTest.class.getClassLoader()) {
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (!name.equals("unnamed.Translations"))
					return super.loadClass(name, resolve);
				try (InputStream in = getParent().getResourceAsStream("unnamed/Translations.class")) {
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					for (int b; (b = in.read()) >= 0;)
						bytes.write(b);
					return defineClass(name, bytes.toByteArray(), 0, bytes.size());
				} catch (java.io.IOException e) {
					throw new ClassNotFoundException(name, e);
				}
			}

			public InputStream getResourceAsStream(String name) {
				return name.equals("langs.lng") ? new ByteArrayInputStream(lng) : super.getResourceAsStream(name);
			}
		};
		// a Translations of its own, which reads the list above as /langs.lng
		Class<?> own = loader.loadClass("unnamed.Translations");
		Object list = own.getMethod("getInstance").invoke(null);
		// The blank line is skipped and the byte order mark is not part of the first code, so en
		// and ja are the only entries.
		assertEquals(2, own.getMethod("size").invoke(list));
		assertEquals("English", own.getMethod("get", String.class).invoke(list, "en"));
		assertEquals("\uFF2A", own.getMethod("get", String.class).invoke(list, "ja"));
	}

	@Test
	public void aLanguageWithoutItsOwnStringsGetsTheEnglishOnes() {
		// No strings exist for xx, so entry 18 comes from the English set.
		AppSettings.language = "xx";
		assertEquals("Cancel", ResourceStrings.getInstance().getString(18));
	}
}
