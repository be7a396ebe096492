package com.elnelio.unity;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESCryptArticle {

    private final Cipher cipher;
    private final SecretKeySpec secretkey;
    private AlgorithmParameterSpec spec;

    /**
     * AESCryptArticle
     *
     * @param text 密钥
     * @throws Exception
     */
    public AESCryptArticle(String text) throws Exception {
        // the first 16 bytes of the given text are used as the key
        byte[] keyBytes = new byte[16];
        // Copies exactly 16 bytes, so text must encode to at least 16 bytes or arraycopy throws.
        System.arraycopy(text.getBytes(), 0, keyBytes, 0, keyBytes.length);
        cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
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
     * Decrypts raw cipher bytes into a UTF-8 string
     *
     * @return String
     * @throws Exception
     */
    public String decrypt(byte[] cryptedBytes) throws Exception {
        String decrypted;
        // CBC needs the IV. The data must have been encrypted with the same IV that getIV()
        // returns.
        cipher.init(Cipher.DECRYPT_MODE, secretkey, spec);
        byte[] decrypted1 = cipher.doFinal(cryptedBytes);
        decrypted = new String(decrypted1, "UTF-8");
        return decrypted;
    }

}
