package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

/** The JSON rules the invite reply is read by (JsonTokener under JsonArray and JsonObject). */
public class JsonTest {
	@Test
	public void theParseRulesJsonArrayAndJsonEncoderRestOn() throws Exception {
		JsonArray statuses = new JsonArray(" [{\"email\": \"a@b\", \"invite_status\": \"INVITED\"},\n {'email':'c'}]");
		assertEquals("INVITED", ((JsonObject) statuses.get(0)).get("invite_status"));
		assertEquals("c", ((JsonObject) statuses.get(1)).get("email"));
		assertNull(statuses.get(2));
		assertEquals(new Integer(100), new JsonObject("{\"error_code\": 100, \"error_msg\": \"x\"}").get("error_code"));

		assertEquals("[]", new JsonArray("[ ]").toString());
		assertEquals("{}", new JsonObject("{ }").toString());
		assertEquals("[null,1,2]", new JsonArray("[,1;2,]").toString());
		assertEquals("[true,false,null,-7,3000000000,1.5,\"abc\",[{\"k\":[]}]]",
				new JsonArray("[true, false, null, -7, 3000000000, 1.5, abc, [{\"k\": [], \"n\": null}]]").toString());
		assertEquals("[\"q\\\"\\\\/\\u0001\\n\\t\u00e9\"]", new JsonArray("[\"q\\\"\\\\\\/\\u0001\\n\\t\\u00e9\"]").toString());

		for (String bad : new String[] { "[1]", "<html>", "", "{\"a\" 1}", "{\"a\":1", "{\"a\":}" })
			refused(bad, true);
		for (String bad : new String[] { "{}", "", "[1,2", "[1 2,", "[\"x]", "[\"\\q\"]", "[\"x\ny\"]" })
			refused(bad, false);
	}

	static void refused(String text, boolean object) {
		try {
			Object parsed = object ? (Object) new JsonObject(text) : new JsonArray(text);
			fail(text + " gave " + parsed);
		} catch (AppException e) {
		}
	}
}
