// Stand-in for the app's servers: the ciphers the real servers share with the app
// (request AES of com.elnelio.unity.AESCrypt, article AES of AESCryptArticle, the XOR of
// ImageDecryptUtil / MediaDecryptUtil), and the key literal each command's callers use.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Crypto {

	/** AESCrypt.password: the key folded into the XOR of pictures and media. */
	static final String PASSWORD = "YOUR_AES_KEY_16B";

	/**
	 * Command -> the key literals its callers pass to AESCrypt.getInstance (grep of the code).
	 * A literal shorter than 16 bytes is zero-padded, as AESCrypt does.
	 */
	static final Map<String, String[]> KEYS = new HashMap<>();
	static {
		key("login", "AES_KEY_PLACEHLD", "AES_KEY_16_BYTES"); // LoginBuild, taldabex LoginActivity
		key("changePassword", "YOUR_AES_KEY_16B"); // ChagePassWordActivity (passwordInfo)
		key("registUser", "YOUR_16_BYTE_KEY"); // RegisterBuild (password)
		key("socialLogin", "YOUR_AES_KEY_16B"); // UMThirdpartLogin
		key("appVersion", PASSWORD); // UpgradeManager
		for (String c : new String[] { "uploadNotes", "downloadNotes", "unbindDevice", "deleteUserBooks" })
			key(c, "AES_KEY_PLACEHOLDER"); // both SyncDataUtil
		key("notesShareUsers", "REPLACE_WITH_KEY"); // ShareView
		key("notesShareDetail", "REPLACE_WITH_KEY");
		key("notesSharePages", "REPLACE_WITH_KEY"); // MainReaderFragment
		key("checkEquipmentStatus", "REPLACE_WITH_KEY"); // BookShopMainActivity
		for (String c : new String[] { "uploadBookMark", "uploadBrosweInfo", "uploadBookSearchInfo",
				"uploadAnswerInfo", "uploadClickPicInfo", "uploadClickVideoInfo", "uploadClientUseInfo" })
			key(c, "AES_KEY_16_BYTES"); // DataSendUtil
		for (String c : new String[] { "orderGenerate", "weChatOrderGenerate", "continuePayOrder" })
			key(c, "AES_KEY_16_BYTES"); // OrderPayRequest
		key("getEquipmentList", "YOUR_AES_KEY"); // DeviceManagerActivity (12 bytes)
		key("consultList", "YOUR_AES_KEY"); // FeedBackActivity (12 bytes)
		key("addConsult", "YOUR_AES_KEY");
		// BookBean.getDownloadInfo (12 bytes), downloadbook.Downloader, GoodsInfo / Utils2_1
		key("bookDownload", "YOUR_AES_KEY", "AES_KEY_16_CHARS", "AES_KEY_PLACEHOLDER");
		key("videoDownload", "YOUR_AES_KEY_16B", "YOUR_AES_KEY"); // VideoDownloader, VideoBean
	}

	private static void key(String command, String... keys) {
		KEYS.put(command, keys);
	}

	/**
	 * AESCrypt.decrypt(text, true) with the keys of the command; null when none reads it. A wrong
	 * key can pass the padding check by chance, so a JSON text wins over other readings.
	 */
	static String decryptFor(String command, String base64) {
		String[] keys = KEYS.get(command);
		if (keys == null || base64 == null)
			return null;
		String found = null;
		for (String k : keys) {
			try {
				String t = aesEcb(Cipher.DECRYPT_MODE, k, base64);
				if (t.trim().startsWith("{") || t.trim().startsWith("["))
					return t;
				if (found == null)
					found = t;
			} catch (Exception e) {
				// not this caller's key
			}
		}
		return found;
	}

	static String aesEcb(int mode, String key, String text) throws Exception {
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(mode, new SecretKeySpec(first16(key.getBytes(StandardCharsets.UTF_8)), "AES"));
		if (mode == Cipher.ENCRYPT_MODE)
			return Base64.getMimeEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		byte[] raw = Base64.getMimeDecoder().decode(text.replace(' ', '+'));
		return new String(c.doFinal(raw), StandardCharsets.UTF_8);
	}

	/** Like AESCrypt's constructor: the first 16 bytes, zero-padded when shorter. */
	private static byte[] first16(byte[] b) {
		byte[] k = new byte[16];
		System.arraycopy(b, 0, k, 0, Math.min(b.length, 16));
		return k;
	}

	/** What AESCryptArticle(name-padded-or-cut-to-16).decrypt(bytes) reads back as text. */
	static byte[] encryptArticle(String fileName, byte[] plain) throws Exception {
		StringBuilder k = new StringBuilder(fileName);
		while (k.length() < 16)
			k.append('0');
		String key = k.substring(0, 16);
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(first16(key.getBytes(StandardCharsets.UTF_8)), "AES"),
				new IvParameterSpec(new byte[16]));
		return c.doFinal(plain);
	}

	/** Each byte XORed with every byte of AESCrypt.password in turn, i.e. with their XOR. */
	static void xorFold(byte[] b, int count) {
		byte fold = 0;
		for (byte k : PASSWORD.getBytes(StandardCharsets.UTF_8))
			fold ^= k;
		for (int i = 0; i < count && i < b.length; i++)
			b[i] ^= fold;
	}

	/** A picture as ImageDecryptUtil reads it: Base64 text, first 256 bytes scrambled. */
	static byte[] encodePicture(byte[] image) {
		byte[] text = Base64.getEncoder().encode(image);
		xorFold(text, 256);
		return text;
	}
}
