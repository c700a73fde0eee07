/*
 * encrypt and decrypt each load the key store again, creating the RSA key pair under one alias the
 * first time it is missing. Each then runs the RSA cipher with PKCS#1 padding: the public key from
 * the alias's certificate encrypts, and the private key decrypts. Any failure in loading, key
 * creation or the cipher is logged and returned as null, so callers must check for null.
 * getsInstance hands out one shared instance, which holds no state of its own.
 */
package com.jalbebex.framework.service.security;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;

import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.Cipher;

/**
 * Wraps SecurityService's AES keys with an RSA key pair that never leaves the Android key store,
 * so the keys kept in preferences are useless elsewhere. Null when the key store cannot do it.
 */
public class SecurityWrapper {
    private static final String TAG = SecurityWrapper.class.getSimpleName();
    private static final String KEY_STORE = "AndroidKeyStore";
    private static final String ALIAS = "HubbleSecurityWrapper";
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    private static SecurityWrapper sInstance;

    public static synchronized SecurityWrapper getsInstance() {
        if (sInstance == null) {
            sInstance = new SecurityWrapper();
        }
        return sInstance;
    }

    private KeyStore loadKeyStore() throws Exception {
        KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
        // The Android key store is opened with load(null), since it takes no input stream or
        // password.
        keyStore.load(null);
        // The pair is generated only when the alias is absent, so bytes encrypted in an earlier
        // call can still be decrypted with the same pair later.
        if (!keyStore.containsAlias(ALIAS)) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, KEY_STORE);
            // The key allows encrypt and decrypt with PKCS#1 padding only, matching
            // TRANSFORMATION; a different padding in the cipher would fail at init and return
            // null.
            generator.initialize(new KeyGenParameterSpec.Builder(ALIAS,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                    .build());
            generator.generateKeyPair();
        }
        return keyStore;
    }

    public byte[] encrypt(byte[] data) {
        try {
            // Encrypting needs only the public key, which is read from the alias's certificate
            // rather than through getKey.
            PublicKey publicKey = loadKeyStore().getCertificate(ALIAS).getPublicKey();
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return cipher.doFinal(data);
        } catch (Exception e) {
            Log.e(TAG, "Key wrapping failed: " + e.getMessage());
            return null;
        }
    }

    public byte[] decrypt(byte[] data) {
        try {
            // The key is fetched with a null password; if the entry is not a private key, the cast
            // throws into the catch and null is returned.
            PrivateKey privateKey = (PrivateKey) loadKeyStore().getKey(ALIAS, null);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            return cipher.doFinal(data);
        } catch (Exception e) {
            Log.e(TAG, "Key unwrapping failed: " + e.getMessage());
            return null;
        }
    }
}
