/*
 * Toggles a media file in place between two forms by XORing bytes with the AESCrypt.password bytes
 * and tracking state with a two-byte "_1" trailer. decryptMedia XORs the region and appends the
 * trailer, encryptMedia XORs the same region and cuts the trailer off; because XOR undoes itself,
 * the two are inverses. Video files have only their first 256 bytes transformed, any other type
 * the whole file. Decrypted paths are recorded in ReaderUtil.decryptMediaMap with their type.
 */
package com.elnelio.unity;

import android.util.Log;

import com.elnelio.reader.ReaderUtil;

import java.io.File;
import java.io.RandomAccessFile;

public class MediaDecryptUtil {

    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_AUDIO = 2;

    public static void decryptMedia(String filePath, int type) throws Exception {
        File file=new File(filePath);
        RandomAccessFile raf = new RandomAccessFile(file,"rwd");
        // The last two bytes decide the state; a file shorter than two bytes makes the seek throw.
        raf.seek(raf.length() - 2);
        byte[] flagByte = new byte[2];
        raf.read(flagByte);
        if (!isDecrypt(flagByte)) {
            raf.seek(0);
            byte[] inbyte;
            if(type == TYPE_VIDEO){
                inbyte = new byte[256];
            }else{
                // The long length goes through a string to an Integer, so files beyond int range
                // throw NumberFormatException.
                Integer len = Integer.valueOf(String.valueOf(raf.length()));
                inbyte = new byte[len];
            }
            raf.read(inbyte);
            byte[] key = AESCrypt.password.getBytes();
            for (int i = 0; i < inbyte.length; i++) {
                for (int j = 0; j < key.length; j++) {
                    inbyte[i] = (byte) (inbyte[i] ^ key[j]);
                }
            }
            raf.seek(0);
            raf.write(inbyte);
            // Seeking to the current length makes the trailer land after the original content.
            raf.seek(raf.length());
            // trailing marker that flags the file as decrypted
            String tag = "_1";
            raf.write(tag.getBytes());
            raf.seek(0);
            raf.close();
            ReaderUtil.decryptMediaMap.put(filePath, type);
        } else {
            raf.close();
            if (!ReaderUtil.decryptMediaMap.containsKey(filePath)) {
                ReaderUtil.decryptMediaMap.put(filePath, type);
            }
        }
    }

    public static void encryptMedia(String filePath, int type) throws Exception {
        File file=new File(filePath);
        RandomAccessFile raf = new RandomAccessFile(file,"rwd");
        raf.seek(raf.length() - 2);
        byte[] flagByte = new byte[2];
        raf.read(flagByte);
        if (isDecrypt(flagByte)) {
            raf.seek(0);
            byte[] inbyte;
            if(type == TYPE_VIDEO){
                inbyte = new byte[256];
            }else{
                // This length includes the two trailer bytes; they are XORed too but removed by
                // setLength below.
                Integer len = Integer.valueOf(String.valueOf(raf.length()));
                inbyte = new byte[len];
            }
            raf.read(inbyte);
            byte[] key = AESCrypt.password.getBytes();
            for (int i = 0; i < inbyte.length; i++) {
                for (int j = 0; j < key.length; j++) {
                    inbyte[i] = (byte) (inbyte[i] ^ key[j]);
                }
            }
            raf.seek(0);
            raf.write(inbyte);
            raf.seek(0);
            raf.setLength(raf.length() - 2);
            raf.close();
        } else {
            raf.close();
            return;
        }
    }

    public static boolean isDecrypt(byte[] media) {
        byte[] tags = new byte[2];
        tags[0] = media[media.length - 2];
        tags[1] = media[media.length - 1];
        Log.d("devuser", "isDecrypt=" + new String(tags).equals("_1"));
        return new String(tags).equals("_1");
    }
}
