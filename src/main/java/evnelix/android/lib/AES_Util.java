package evnelix.android.lib;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 
 * <pre>
 * evnelix 
 * Class Name : AES_Util.java
 * Description : device id 암호화 (AES, 고정 키, Base64)
 * </pre>
 */
public class AES_Util
{
	private static final byte[] KEY = "evnelixPointSDK1".getBytes();

	/**
	 *<pre>
	 * Method	: encrypt(String text)
	 * Description : 같은 문자열은 항상 같은 결과 (서버가 단말을 다시 알아봄)
	 * Return	: Base64 (줄바꿈 없음)
	 *</pre>
	 */
	public static String encrypt(String text) throws Exception
	{
		// ECB with a fixed key uses no IV, which is what makes equal input give equal output.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
		// NO_WRAP keeps the result on one line. UTF-8 makes the input bytes independent of the
		// platform charset.
		return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
