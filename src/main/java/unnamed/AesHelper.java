/*
 * Decodes Base64, decrypts with the key's UTF-8 bytes as the AES key, strips PKCS5 padding and
 * reads the result as UTF-8. The key is taken as raw text, not Base64.
 */
package unnamed;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesHelper {

    /**
     * Decrypts Base64 of AES/ECB/PKCS5Padding ciphertext with a 16 character key. Throws on a bad
     * key or bad data.
     */
    public static String decryptAes(String data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
        return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), "UTF-8");
    }
}
