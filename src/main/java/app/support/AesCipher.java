/*
 * Encrypts and decrypts UTF-8 text with AES in CBC mode and PKCS7 padding, and carries the
 * ciphertext as Base64 text through Base64Utils. The key and IV are the platform-default bytes of
 * the given strings, so AES needs them to be 16, 24 or 32 key bytes and 16 IV bytes.
 */
package app.support;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    /**
     * Reverses encrypt by Base64-decoding, decrypting, then reading the bytes as UTF-8; a wrong
     * key, bad padding or malformed input is thrown to the caller.
     */
    public static String decrypt(String content, String key, String iv) throws Exception {
        byte[] byteContent = Base64Utils.decodeBase64(content);
        SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(iv.getBytes()));
        byte[] bytes = cipher.doFinal(byteContent);
        return new String(bytes, "UTF-8");
    }

    public static String encrypt(String content, String key, String iv) {
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(iv.getBytes()));
            byte[] encrypted = cipher.doFinal(content.getBytes("UTF-8"));
            return Base64Utils.encodeBase64(encrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Failures are printed and swallowed, so an empty result marks failure: PKCS7 always adds
        // at least one block, so a real ciphertext is never empty.
        return "";

    }

}
