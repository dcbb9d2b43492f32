package unnamed;

/**
 * The token for the X-GOOGLE-TOKEN mechanism, made from the account's name and password.
 */
public final class DigestUtil {
	public static String getAuthToken(String user, String password) {
		return TextUtils.digestHex(user + ":" + password, "md5");
	}
}
