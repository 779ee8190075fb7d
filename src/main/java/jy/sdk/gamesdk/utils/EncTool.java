/*
 * Turns a password into lowercase hex of its AES cipher text and back. Both directions share one
 * cipher routine and one fixed key, so equal passwords always give equal hex.
 */
package jy.sdk.gamesdk.utils;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 密码加解密：AES/ECB/PKCS5Padding（固定密钥），结果为小写十六进制。
 * 同一密码总得到同一密文，服务器按密文比对。只用JDK类，服务器替身也使用本类。
 */
public class EncTool {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final SecretKeySpec KEY = new SecretKeySpec("jy_sdk_pass_key!".getBytes(UTF8), "AES");
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String encryptPassword(String password) {
        byte[] data = crypt(Cipher.ENCRYPT_MODE, password.getBytes(UTF8));
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // Each byte becomes two hex digits, high nibble first. The & 0xf removes the sign
            // extension of negative bytes, so byte 0xA5 gives 'a' then '5'.
            out[i * 2] = HEX[(data[i] >> 4) & 0xf];
            out[i * 2 + 1] = HEX[data[i] & 0xf];
        }
        return new String(out);
    }

    public static String decryptPassword(String encrypted) {
        // Two hex characters make one byte, so "a5" parses to 165 and is cast to -91. An odd
        // trailing character is dropped, and a non-hex pair throws NumberFormatException.
        byte[] data = new byte[encrypted.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(encrypted.substring(i * 2, i * 2 + 2), 16);
        }
        return new String(crypt(Cipher.DECRYPT_MODE, data), UTF8);
    }

    private static byte[] crypt(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, KEY);
            return cipher.doFinal(data);
        } catch (Exception e) {
            // Any cipher failure, including bad padding on decryption, reaches the caller as
            // IllegalArgumentException.
            throw new IllegalArgumentException("密码加解密失败", e);
        }
    }
}
