/*
 * Encrypts and decrypts strings with AES in CBC mode, under per-alias keys that are created on
 * first use and kept in the SDK shared preferences. getKeyForAlias is the centre of it:
 * encryptData and decryptData both call it, and it either generates and stores a new 32-byte key
 * or loads, unwraps and caches an existing one. On API levels above 22 the stored key is wrapped
 * by SecurityWrapper; otherwise it is stored as plain Base64, with a companion boolean preference
 * recording which form was used. The class also carries a simple root check that looks at build
 * tags and well-known su paths.
 */
package com.jalbebex.framework.service.security;

import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.jalbebex.framework.common.exception.SecuritySessionExpireException;
import com.jalbebex.framework.common.util.SDKSharedPreferenceHelper;

import java.io.File;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * It is responsible for securely communicating between cloud server and client
 *
 */
public class SecurityService {

    /**
     * In-memory cache of unwrapped keys per alias, so a stored key only has to be unwrapped once
     * per instance. deleteKeyForAlias clears entries from it.
     */
    private HashMap<String, byte[]> decryptKeyMap = new HashMap<>();

    private static final String TAG = SecurityService.class.getSimpleName();
    /**
     * Appended straight to the alias with no separator, so for alias "user" the flag preference
     * key becomes "userdecryption_required".
     */
    private static final String DECRYPTION_REQUIRED = "decryption_required";

    private Context mContext;

    public enum CipherMethod {
        AES_KEY_ALGORITHM
    }

    public void initSecurityContext(Context context) {
        mContext = context;
    }

    /**
     * Returns the ciphertext and the IV, each Base64-encoded and joined by "$". decryptData
     * expects exactly this format. An empty or missing key raises SecuritySessionExpireException
     * rather than encrypting.
     */
    public String encryptData(String plainText, CipherMethod cipherTransformation, String alias) throws NoSuchAlgorithmException,
            InvalidKeyException, IllegalBlockSizeException, SecuritySessionExpireException {
        byte[] key = getKeyForAlias(alias);
        if (key == null || key.length == 0)
            throw new SecuritySessionExpireException(256, "failed to encrypt/decrypt key");

        Cipher c;
        switch (cipherTransformation) {
            case AES_KEY_ALGORITHM:
                try {
                    SecretKeySpec k = new SecretKeySpec(key, "AES");
                    c = Cipher.getInstance("AES/CBC/PKCS5Padding");
                    // No IV is passed in, so the cipher provider generates a fresh random one for
                    // each call; it is read back with getIV at the end, and that is why it has to
                    // travel with the ciphertext.
                    c.init(Cipher.ENCRYPT_MODE, k);
                    byte[] encText = null;
                    // A null plainText is not an error: the method returns null, and no IV string
                    // is built.
                    if (plainText != null) {
                        encText = c.doFinal(plainText.getBytes());
                    }
                    if (encText == null)
                        return null;
                    String ivStr = Base64.encodeToString(c.getIV(), Base64.DEFAULT);
                    // The "$" separator cannot occur in Base64 output, so splitting on it always
                    // recovers the two parts, even when Base64.DEFAULT has inserted line breaks.
                    return Base64.encodeToString(encText, Base64.DEFAULT) + "$" + ivStr;

                } catch (NoSuchPaddingException e) {
                    e.printStackTrace();
                } catch (BadPaddingException e) {
                    e.printStackTrace();
                }
                // Padding failures are printed and turned into a null result. The checked
                // exceptions in the throws clause propagate to the caller instead.
                return null;

            default:
                throw new NoSuchAlgorithmException("Encryption algorithm is not supported");
        }
    }

    /**
     * Takes the "ciphertext$iv" form produced by encryptData. Both sides convert bytes and strings
     * with the platform default charset, so the decrypted text matches the original input.
     */
    public String decryptData(String cipherText, CipherMethod cipherTransformation, String alias) throws NoSuchAlgorithmException,
            IllegalBlockSizeException, InvalidKeyException, SecuritySessionExpireException {
        Cipher c;

        byte[] key = getKeyForAlias(alias);
        if (key == null || key.length == 0)
            throw new SecuritySessionExpireException(256, "failed to encrypt/decrypt key");

        switch (cipherTransformation) {
            case AES_KEY_ALGORITHM:
                try {
                    c = Cipher.getInstance("AES/CBC/PKCS5Padding");
                    SecretKeySpec k = new SecretKeySpec(key, "AES");
                    // The "$" is escaped because split takes a regular expression. A null
                    // cipherText throws NullPointerException here, and input without "$" throws
                    // ArrayIndexOutOfBoundsException on the next line; neither is caught below.
                    String[] secData = cipherText.split("\\$");
                    byte[] iv = Base64.decode(secData[1], Base64.DEFAULT);
                    byte[] encData = Base64.decode(secData[0], Base64.DEFAULT);

                    c.init(Cipher.DECRYPT_MODE, k, new IvParameterSpec(iv));
                    byte[] textPlain = c.doFinal(encData);
                    return new String(textPlain);

                } catch (NoSuchPaddingException e) {
                    e.printStackTrace();
                } catch (BadPaddingException e) {
                    e.printStackTrace();
                } catch (InvalidAlgorithmParameterException e) {
                    e.printStackTrace();
                }
                return null;

            default:
                throw new NoSuchAlgorithmException("Decryption algorithm is not supported");
        }
    }

    //---- Certification Pinning API -----//
    public String[] getTrustedCACertificates() {
        return new String[10];
    }

    /**
     * Returns the raw AES key bytes for an alias, or null when wrapping or unwrapping fails. The
     * first call creates and stores the key; later calls read it from the cache or from
     * preferences.
     */
    public byte[] getKeyForAlias(String alias) {
        byte[] seed = null;
        // No stored string for the alias means no key exists yet, so a new one is generated.
        if (SDKSharedPreferenceHelper.getInstance().getString(alias, null) == null) {
            Log.d(TAG, "+ alias key creation Start:" + System.currentTimeMillis());
            final SecureRandom secureRandom = new SecureRandom();
            // A 32-byte seed is used directly as the AES key.
            seed = secureRandom.generateSeed(32);
            String encryptedKey = null;

            // LOLLIPOP_MR1 is API 22, so only devices on API 23 and above wrap the key with
            // SecurityWrapper before storing it. If wrapping yields nothing, null is returned and
            // nothing is stored.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                byte[] encryptedBytes = SecurityWrapper.getsInstance().encrypt(seed);

                if (encryptedBytes == null || encryptedBytes.length == 0) {
                    Log.i(TAG, "+ encryptedKey is null");
                    return null;
                }

                encryptedKey = Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
                SDKSharedPreferenceHelper.getInstance().putString(alias, encryptedKey);
                SDKSharedPreferenceHelper.getInstance().putBoolean(alias + DECRYPTION_REQUIRED, true);
            } else {
                encryptedKey = Base64.encodeToString(seed, Base64.DEFAULT);
                SDKSharedPreferenceHelper.getInstance().putString(alias, encryptedKey);
                SDKSharedPreferenceHelper.getInstance().putBoolean(alias + DECRYPTION_REQUIRED, false);
            }

            Log.d(TAG, "- alias key creation End:" + System.currentTimeMillis());
            // The fresh key is returned without going into decryptKeyMap, so the next call for
            // this alias reads it back from preferences and unwraps it once.
            return seed;
        } else {
            // A cached entry is used only if it is present, non-null and non-empty; an empty or
            // null entry falls through to reading preferences again.
            if (decryptKeyMap.containsKey(alias) && decryptKeyMap.get(alias) != null && decryptKeyMap.get(alias).length > 0)
                return decryptKeyMap.get(alias);
            String alias_enc = SDKSharedPreferenceHelper.getInstance().getString(alias, null);
            byte[] alias_ = Base64.decode(alias_enc, Base64.DEFAULT);
            // A missing flag defaults to true, so a stored key without a flag is treated as
            // wrapped.
            boolean decryptionRequired = SDKSharedPreferenceHelper.getInstance().getBoolean(alias + DECRYPTION_REQUIRED, true);
            // A key is unwrapped when the device is on API 23 or above, or when the flag says it
            // was wrapped. Only a pre-23 device whose flag is false uses the decoded bytes
            // directly.
            if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) || decryptionRequired) {
                try {
                    byte[] cryptKeyBytes = SecurityWrapper.getsInstance().decrypt(alias_);
                    // A null unwrap result clears the stored string and resets the flag. The null
                    // is still cached and returned, and the cache check above skips null entries.
                    if (cryptKeyBytes == null) {
                        SDKSharedPreferenceHelper.getInstance().putString(alias, null);
                        SDKSharedPreferenceHelper.getInstance().putBoolean(alias + DECRYPTION_REQUIRED, false);
                    }
                    decryptKeyMap.put(alias, cryptKeyBytes);
                    return cryptKeyBytes;
                } catch (Exception e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                    // After an exception, the stored key is cleared only on API 22 and below; on
                    // newer devices it stays in place and null is returned.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        SDKSharedPreferenceHelper.getInstance().putString(alias, null);
                        SDKSharedPreferenceHelper.getInstance().putBoolean(alias + DECRYPTION_REQUIRED, false);
                    }
                    return null;
                }
            } else {
                // On the unwrapped pre-23 path the Base64-decoded preference value itself is the
                // key.
                decryptKeyMap.put(alias, alias_);
                return alias_;
            }
        }
    }

    public boolean deleteKeyForAlias(String alias) {
        // Clears the stored string and the cached key. The decryption flag is left in place.
        SDKSharedPreferenceHelper.getInstance().putString(alias, null);
        decryptKeyMap.remove(alias);
        return true;
    }

    //-------- RISK ENGINE ----------//

    //check for root user
    public boolean isPhoneRooted() {
        // Reports rooted when the build tags contain "test-keys" or any listed su or Superuser
        // path exists. The first match returns true at once; false means no check matched.
        String buildTags = android.os.Build.TAGS;
        if (buildTags != null && buildTags.contains("test-keys")) {
            return true;
        }

        String[] paths = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};
        for (String path : paths) {
            if (new File(path).exists()) return true;
        }
        return false;
    }

    public void enableSecurityLogging(String packageName){

    }
}
