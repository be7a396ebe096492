package com.elnelio.unity;

import android.util.Base64;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AESCrypt
 * <p>
 * This class consists exclusively of encrypt and decrypt
 * methods, using a 128 bit AES algorithm in ECB mode.
 * </p>
 * <p>
 * It converts string to byte array and vice versa.
 * </p>
 */
public class AESCrypt {

    public static final String password = "YOUR_AES_KEY_16B";
    private final Cipher cipher;
    private final SecretKeySpec secretkey;
    private AlgorithmParameterSpec spec;
    private static AESCrypt instance = null;

    /**
     * Replaces the shared instance on every call. If construction fails, the previous instance is
     * returned, or null if none was ever built.
     */
    public static AESCrypt getInstance(String text) {
        try {
            instance = new AESCrypt(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return instance;
    }

    /**
     * AESCrypt
     *
     * @param text 密钥
     * @throws Exception
     */
    public AESCrypt(String text) throws Exception {
        // the first 16 bytes of the given text are used as the key, zero-padded when shorter
        byte[] keyBytes = new byte[16];
        // Example: a 5-byte text fills keyBytes[0..4] and leaves 11 zero bytes. A 20-byte text
        // loses its last 4 bytes. getBytes() uses the platform charset.
        System.arraycopy(text.getBytes(), 0, keyBytes, 0, Math.min(text.getBytes().length, keyBytes.length));
        cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
        secretkey = new SecretKeySpec(keyBytes, "AES");
        spec = getIV();
    }

    public AlgorithmParameterSpec getIV() {
        byte[] iv = new byte[16];
        IvParameterSpec ivParameterSpec;
        ivParameterSpec = new IvParameterSpec(iv);
        return ivParameterSpec;
    }

    /**
     * Encrypts string and encodes in Base64
     *
     * @param plainText
     * @return String
     * @throws Exception
     */
    public String encrypt(String plainText) throws Exception {
        // The cipher is re-initialised on every call. Calls on one instance must not overlap,
        // because they share a single Cipher.
        cipher.init(Cipher.ENCRYPT_MODE, secretkey);
        byte[] plainTextBytes = plainText.getBytes("UTF-8");
        byte[] buf = cipher.doFinal(plainTextBytes);
        // Base64.DEFAULT wraps lines and adds a trailing newline. Decode the result with
        // decrypt(text, true).
        String base64EncryptedString = new String(android.util.Base64.encode(buf, Base64.DEFAULT), "UTF-8");

        return base64EncryptedString;
    }

    /**
     * Decrypts string whose bytes are the raw cipher text
     *
     * @param cryptedText
     * @return String
     * @throws Exception
     */
    public String decrypt(String cryptedText) throws Exception {
        // Treats the string's bytes as raw cipher text, not Base64, so encrypt() output cannot be
        // passed here.
        return decrypt(cryptedText, false);
    }

    public String decrypt(String cryptedText, boolean isbase64) throws Exception {
        cipher.init(Cipher.DECRYPT_MODE, secretkey);
        String decrypted;
        if (isbase64) {
            byte[] bytes = android.util.Base64.decode(cryptedText, Base64.DEFAULT);
            byte[] decrypted1 = cipher.doFinal(bytes);
            decrypted = new String(decrypted1, "UTF-8");
        } else {
            // The byte length must be a multiple of 16, or doFinal throws.
            byte[] bytes = cryptedText.getBytes();
            byte[] decrypted1 = cipher.doFinal(bytes);
            decrypted = new String(decrypted1, "UTF-8");
        }
        return decrypted;
    }

}
