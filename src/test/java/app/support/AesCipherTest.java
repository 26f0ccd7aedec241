/*
 * Checks AesCipher with a fixed 16-character key and IV: a round trip returns the exact text, and
 * a key of another length yields an empty string.
 */
package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AesCipherTest {
    private static final String KEY = "0123456789abcdef";
    private static final String IV = "fedcba9876543210";

    @Test
    public void encryptedTextDecryptsBackWithTheSameKeyAndIv() throws Exception {
        String json = "{\"univUID\":\"1\",\"content\":\"课表 ok\"}";
        // The non-ASCII text in the JSON makes the round trip cover multibyte characters.
        String sealed = AesCipher.encrypt(json, KEY, IV);
        assertNotEquals(json, sealed);
        assertEquals(json, AesCipher.decrypt(sealed, KEY, IV));
    }

    @Test
    public void aKeyOfTheWrongLengthEncryptsToAnEmptyString() {
        assertEquals("", AesCipher.encrypt("{\"code\":0}", "short", IV));
    }
}
