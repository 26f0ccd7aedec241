/*
 * Encrypts text with an RSA public key given as Base64 text and returns the ciphertext as
 * single-line Base64.
 */
package app.support;

import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtils {

    /**
     * RSA公钥加密
     *
     * @param data
     *            明文
     * @param publicKey
     *            Base64编码的公钥
     * @return Base64编码的密文
     */
    public static String encrypt(String data, String publicKey) throws Exception {
        byte[] keyBytes = Base64Utils.decodeBase64(publicKey);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        RSAPublicKey publicK = (RSAPublicKey) keyFactory.generatePublic(keySpec);
        // 对数据加密
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicK);
        byte[] encryptedData = cipher.doFinal(data.getBytes("UTF-8"));
        // Line breaks are stripped so the result can travel as a single form or header value.
        return Base64Utils.encodeBase64(encryptedData).replaceAll("[\r\n]", "");
    }

}
