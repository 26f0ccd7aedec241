/*
 * Hashes strings with MD5 into hex text and makes random alphanumeric strings; it also holds a
 * 64-character table and a fixed eight-byte array as constants.
 */
package app.support;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Random;

public class Md5Utils {

    public static String md5(String string) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(string.getBytes());
            byte[] digest = md5.digest();

            // Signum 1 makes the digest a non-negative number. toString(16) drops leading zeros,
            // so a digest whose first hex digits are zero gives fewer than 32 characters.
            BigInteger bi = new BigInteger(1, digest);
            return bi.toString(16);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Index-to-character table of 64 entries: upper-case letters, then lower-case letters, then
     * digits, then '+' and '/'.
     */
    public final static char[] base64EncodeChars = new char[]{
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
            'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P',
            'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X',
            'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f',
            'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n',
            'o', 'p', 'q', 'r', 's', 't', 'u', 'v',
            'w', 'x', 'y', 'z', '0', '1', '2', '3',
            '4', '5', '6', '7', '8', '9', '+', '/'
    };

    public static final byte[] fixedByte = new byte[]{1, 2, 3, 4, 5, 6, 7, 8};

    //产生随机字符串
    public static String randomString(int length) {
        String str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // nextInt(62) gives 0–61, covering each character of the 62-character alphabet. A
            // length of zero or less returns an empty string.
            int number = random.nextInt(62);
            sb.append(str.charAt(number));
        }
        return sb.toString();
    }

}
