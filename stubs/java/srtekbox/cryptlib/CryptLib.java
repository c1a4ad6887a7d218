// Stand-in for srtekbox.cryptlib.CryptLib (vendor library, not served here): symmetric encryption
// with one built-in key. Written from its callers (Utility.encryptString/decryptString, Login_Activity).
// Plain Java (javax.crypto + java.util.Base64) so the stand-in server on a plain JVM can use it too.
// Output: one line in the URL-safe Base64 alphabet without padding (A-Z a-z 0-9 - _) of
// [12-byte random IV][AES-256-GCM ciphertext + 16-byte tag]. decryptString returns "Error" for any
// text it cannot decrypt (bad alphabet, too short, wrong key or altered text).
package srtekbox.cryptlib;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptLib {
    private static final String KEY_PHRASE = "cryptlib stand-in built-in key v1";
    private static final int IV_LEN = 12;
    private static final int TAG_BITS = 128;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final SecretKeySpec mKey;

    public CryptLib() {
        try {
            byte[] lKey = MessageDigest.getInstance("SHA-256").digest(KEY_PHRASE.getBytes(StandardCharsets.UTF_8));
            mKey = new SecretKeySpec(lKey, "AES");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String encryptString(String plain) {
        try {
            byte[] lIv = new byte[IV_LEN];
            RANDOM.nextBytes(lIv);
            Cipher lCipher = Cipher.getInstance("AES/GCM/NoPadding");
            lCipher.init(Cipher.ENCRYPT_MODE, mKey, new GCMParameterSpec(TAG_BITS, lIv));
            byte[] lCt = lCipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] lOut = new byte[IV_LEN + lCt.length];
            System.arraycopy(lIv, 0, lOut, 0, IV_LEN);
            System.arraycopy(lCt, 0, lOut, IV_LEN, lCt.length);
            return Base64.getUrlEncoder().withoutPadding().encodeToString(lOut);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String decryptString(String text) {
        try {
            // Accept the plain Base64 alphabet and padding too, and ignore whitespace from a paste.
            String lText = text.replaceAll("\\s", "").replace('+', '-').replace('/', '_').replace("=", "");
            byte[] lIn = Base64.getUrlDecoder().decode(lText);
            if (lIn.length < IV_LEN + TAG_BITS / 8) {
                return "Error";
            }
            Cipher lCipher = Cipher.getInstance("AES/GCM/NoPadding");
            lCipher.init(Cipher.DECRYPT_MODE, mKey, new GCMParameterSpec(TAG_BITS, lIn, 0, IV_LEN));
            byte[] lPlain = lCipher.doFinal(lIn, IV_LEN, lIn.length - IV_LEN);
            return new String(lPlain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "Error";
        }
    }
}
