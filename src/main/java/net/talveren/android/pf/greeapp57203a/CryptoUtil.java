package net.talveren.android.pf.greeapp57203a;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

// The game server's cipher: AES under the MD5 of the key, carried in HttpIf's URL-safe base64.
public final class CryptoUtil {
    public static String encrypt(String plain, String key) {
        try {
            return HttpIf.base64Encode(cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // A body that does not decrypt reads as empty.
    public static byte[] decrypt(byte[] body, String key) {
        try {
            return cipher(Cipher.DECRYPT_MODE, key).doFinal(HttpIf.base64Decode(new String(body, "UTF-8")));
        } catch (Exception e) {
            return new byte[0];
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        byte[] raw = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
        cipher.init(mode, new SecretKeySpec(raw, "AES"));
        return cipher;
    }
}
