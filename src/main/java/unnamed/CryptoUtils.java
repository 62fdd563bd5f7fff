package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The server protocol's encryption: AES-128/CBC/PKCS5 with a random IV put before the cipher text,
 * the whole in Base64. The key is a placeholder; the server must hold the same one.
 */
public class CryptoUtils {
    /**
     * The UTF-8 bytes must number exactly 16 for AES-128; 24 or 32 would switch the key size, and
     * any other length fails in init.
     */
    private static final String KEY = "YOUR_AES_KEY_16B";

    public static String MD5Encode(String message) {
        return CommonUtils.MD5Encode(message);
    }

    public static String encrypt(String text) {
        try {
            byte[] iv = new byte[16];
            // A fresh IV per call, so the same text never gives the same output twice.
            new SecureRandom().nextBytes(iv);
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
            // Layout is IV then cipher text. A 5-byte text pads to 16, so 32 bytes in all, which
            // is 44 Base64 characters.
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            // NO_WRAP: no line breaks, so the string can go into a request as one line.
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            // Checked crypto exceptions become unchecked so callers need no try.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Throws IllegalArgumentException when text is not something encrypt made with this key.
     */
    public static String decrypt(String text) {
        try {
            byte[] in = Base64.decode(text, Base64.NO_WRAP);
            byte[] iv = new byte[16];
            // Input shorter than 16 bytes throws here, which the catch reports as
            // IllegalArgumentException.
            System.arraycopy(in, 0, iv, 0, iv.length);
            byte[] plain = cipher(Cipher.DECRYPT_MODE, iv).doFinal(in, iv.length, in.length - iv.length);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException("undecryptable", e);
        }
    }

    private static Cipher cipher(int mode, byte[] iv) throws Exception {
        // A new Cipher for every call, because Cipher instances hold state and must not be shared
        // between threads.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
