/*
 * Decrypts RSA cipher text with a private key, both given as Base64, and reads the plain text as
 * UTF-8.
 */
package ua.com.dornetra.odrex.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class CryptoUtil {

    /** RSA/ECB/PKCS1 decryption of Base64 cipher text with a Base64 PKCS#8 private key. */
    public static String decrypt(String cipherText, String key) throws NoSuchPaddingException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, InvalidKeySpecException, InvalidKeyException {
        byte[] keyBytes;
        try {
            // A malformed Base64 key is rethrown as InvalidKeySpecException, so callers see only
            // the declared checked exceptions.
            keyBytes = Base64.decode(key, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new InvalidKeySpecException("The key is not Base64", e);
        }
        byte[] data;
        try {
            data = Base64.decode(cipherText, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            // Bad Base64 cipher text comes out as IllegalBlockSizeException, the same type doFinal
            // throws for data of the wrong length.
            throw new IllegalBlockSizeException("The cipher text is not Base64");
        }
        // A new cipher is made on each call, so no cipher state is shared between callers.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keyBytes)));
        return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
    }
}
