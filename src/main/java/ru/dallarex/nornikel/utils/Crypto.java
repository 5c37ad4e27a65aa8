/*
 * RSA-encrypts strings with a public key read from a raw resource and returns the ciphertext as
 * single-line Base64. The PIN helpers store this encrypted form in prefs and compare against it.
 * Every failure is logged and turned into an empty string rather than an exception, so callers
 * test for emptiness to detect errors.
 */
package ru.dallarex.nornikel.utils;

import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import ru.dallarex.nornikel.App;
import ru.dallarex.nornikel.R;

public class Crypto {
    private static final String TAG = Crypto.class.getSimpleName();

    /**
     * Both sides are trimmed before comparing, so stray whitespace in the stored value does not
     * matter. The empty result of a failed encryption never matches.
     */
    public static boolean isValidPin(String pin) {
        String savedPin = App.getPrefs().getPin().trim();
        String encodedPin = encryptPin(pin).trim();
        return !encodedPin.isEmpty() && encodedPin.equals(savedPin);
    }

    /**
     * Returns false when the PIN could not be encrypted; the stored value is then empty, so no PIN
     * is set.
     */
    public static boolean savePin(String pin) {
        String encodedPin = encryptPin(pin);
        App.getPrefs().setPin(encodedPin);
        return !encodedPin.isEmpty();
    }

    /**
     * Uses the plain "RSA" transformation with the default provider. A key-loading or cipher
     * failure yields "".
     */
    public static String encryptPin(String string) {
        PublicKey key;
        try {
            key = getPublicKey();
        } catch (Exception e) {
            Log.d(TAG, "getPublicKey fail: " + e.getMessage());
            return "";
        }
        Cipher cipher;
        byte[] cipherData = null;
        try {
            cipher = Cipher.getInstance("RSA");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            cipherData = cipher.doFinal(string.getBytes("UTF-8"));
        } catch (Exception e) {
            Log.e(TAG, "RSA encryption error");
            return "";
        }
        String encoded = Base64.encodeToString(cipherData, Base64.DEFAULT);
        // Base64.DEFAULT inserts line breaks into long output, so CR and LF are stripped to keep
        // the value on one line for storage and comparison.
        String result = new String(encoded).replaceAll("\r", "").replaceAll("\n", "");

        return result;
    }

    /**
     * Same steps as encryptPin, except that the padding and the "BC" provider are named
     * explicitly. If that provider is missing, the exception path returns "".
     */
    public static String encrypt(String string) {
        PublicKey key;
        try {
            key = getPublicKey();
        } catch (Exception e) {
            Log.d(TAG, "getPublicKey fail: " + e.getMessage());
            return "";
        }
        Cipher cipher;
        byte[] cipherData = null;
        try {
            cipher = Cipher.getInstance("RSA/None/PKCS1Padding", "BC");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            cipherData = cipher.doFinal(string.getBytes("UTF-8"));
        } catch (Exception e) {
            Log.e(TAG, "RSA encryption error");
            return "";
        }
        String encoded = Base64.encodeToString(cipherData, Base64.DEFAULT);
        String result = new String(encoded).replaceAll("\r", "").replaceAll("\n", "");

        return result;
    }

    /**
     * Reads only the first line of the pk raw resource and Base64-decodes it as an X.509 encoded
     * key. An empty resource makes readLine return null and throws here, which the callers turn
     * into "".
     */
    private static PublicKey getPublicKey() throws Exception {
        InputStream raw = App.self.getResources().openRawResource(R.raw.pk);
        String line;
        // The try-with-resources closes the reader and with it the resource stream, even when
        // reading fails.
        try (BufferedReader br = new BufferedReader(new InputStreamReader(raw))) {
            line = br.readLine();
        }
        X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(Base64.decode(line.getBytes(), Base64.DEFAULT));
        KeyFactory keyFactory = KeyFactory.getInstance("RSA", "BC");
        PublicKey publicKey = keyFactory.generatePublic(publicKeySpec);

        return publicKey;
    }
}
