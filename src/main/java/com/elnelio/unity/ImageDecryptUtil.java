/*
 * XORs the first 256 bytes of an image file with the AESCrypt.password bytes and returns them, or
 * a default-charset string of them.
 */
package com.elnelio.unity;

import com.taltevel.common.util.Logg;

import java.io.File;

public class ImageDecryptUtil {

    public static String decryptImage(String imgPath) throws Exception {
        return new String(decryptImageToByte(imgPath));
    }
    public static byte[] decryptImageToByte(String imgPath) throws Exception {
        File imgFile = new File(imgPath);
        Logg.d("devuser","imgPath="+imgPath);
        byte[] imgByte = null;
        if(!imgFile.exists())
            return imgByte;
        imgByte = Utils2_1.getFileBytes(imgFile);
        byte[] key = AESCrypt.password.getBytes();
        // only the first 256 bytes are scrambled
        for(int i=0;i<256;i++){
            // Each byte is XORed with every key byte in turn, which equals one XOR with the XOR of
            // all key bytes; files under 256 bytes throw.
            for(int j=0;j<key.length;j++){
                imgByte[i]=(byte)(imgByte[i] ^ key[j]);
            }
        }
        return imgByte;
    }


}
