/*
 * Wraps the Android KeyStore and the JCE for a two-level encryption scheme. An RSA key pair kept
 * in AndroidKeyStore under an alias wraps an AES key into Base64 text, and that AES key encrypts
 * strings in CBC mode to Base64. The usual order is generateKeyPair, then generateSecretKey or
 * buildSecretKey, then getPublicKey with encryptSecretKeyToBase64. Reading back uses
 * getPrivateKey, decryptSecretKeyFromBase64, then decryptFromBase64. Each keystore call loads a
 * fresh AndroidKeyStore instance, so no state is shared between methods. Most helpers log errors
 * caught in their try blocks and return null or false instead of throwing.
 */
package com.securepreferences;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;
import android.util.Base64;
import android.util.Log;

import com.jalbebex.tls.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

/**
 * Package-private, so only code in com.securepreferences can call these static helpers.
 */
class KeyStoreUtils {
    private static final boolean DEBUG_ENABLED = false;

    public static final String TAG = "SecureStorage";

    public static final String SIGNATURE_SHA256_WITH_RSA = "SHA256withRSA";
    public static final String SIGNATURE_SHA512_WITH_RSA = "SHA512withRSA";

    public static final String TYPE_RSA = "RSA";
    public static final String TYPE_AES = "AES";

    private static final String KEYSTORE_PROVIDER_ANDROID_KEYSTORE = "AndroidKeyStore";

    /**
     * The keysize argument is not passed to the spec. If the first generation throws, the alias
     * entry is deleted and generation runs once more. An exception from that second attempt
     * propagates to the caller.
     */
    public static KeyPair generateKeyPair(Context context, String keyStoreLabel, int keysize)
            throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {
        // Key pair is valid for 25 years from now
        Calendar start = new GregorianCalendar();
        Calendar end = new GregorianCalendar();
        end.add(Calendar.YEAR, 25);

        KeyPairGeneratorSpec.Builder builder = new KeyPairGeneratorSpec.Builder(context)
                .setAlias(keyStoreLabel);

        // For the alias "main", the subject becomes "CN=main, OU=" followed by the app's package
        // name.
        String subject = String.format("CN=%s, OU=%s", keyStoreLabel, context.getPackageName());
        X500Principal principal = new X500Principal(subject);
        builder.setSubject(principal);

        // Every pair made here gets serial number 1 in its self-signed certificate.
        BigInteger serial = BigInteger.ONE;
        builder.setSerialNumber(serial);

        KeyPairGeneratorSpec spec = builder.setStartDate(start.getTime())
                .setEndDate(end.getTime())
                .build();

        KeyPairGenerator generator = KeyPairGenerator.getInstance(
                KeyStoreUtils.TYPE_RSA, KEYSTORE_PROVIDER_ANDROID_KEYSTORE);
        generator.initialize(spec);

        try {
            return generator.generateKeyPair();
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));

            // NOTE: Remove this key in the case of unrecoverable error
            Log.d(TAG, "Generate key pair failed, delete old key and regenerate a new one");
            // Clears the existing entry so the retry below does not hit the same stored state.
            deleteKeyPair(keyStoreLabel);

            Log.d(TAG, "Retry to generate key pair");
            // Try one more time
            KeyPair result = generator.generateKeyPair();
            Log.d(TAG, "Retry to generate key pair DONE");

            return result;
        }
    }

    /**
     * Deletes the entry under the alias. Every failure is only logged, so callers get no signal
     * that the delete did not happen.
     */
    public static void deleteKeyPair(String keyStoreLabel) {
        try {
            KeyStore keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER_ANDROID_KEYSTORE);
            // AndroidKeyStore must be loaded before use; it takes no stream or password, hence
            // null.
            keyStore.load(null);
            keyStore.deleteEntry(keyStoreLabel);
        } catch (KeyStoreException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        } catch (CertificateException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        } catch (IOException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Building your AES secret key
     */
    public static SecretKey buildSecretKey(String password) {
        // The SHA-256 digest is always 32 bytes, so the key is AES-256 and the same password
        // always yields the same key. A null password throws NullPointerException, which is not
        // caught.
        SecretKey secretKey = null;
        try {
            // Convert password into bytes using SHA-256
            byte[] salt = MessageDigest.getInstance("SHA-256")
                    .digest(password.getBytes("UTF-8"));
            secretKey = new SecretKeySpec(salt, KeyStoreUtils.TYPE_AES);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return secretKey;
    }

    /**
     * keysize must be one the AES KeyGenerator accepts, such as 128 or 256. Otherwise init throws,
     * the error is logged, and null is returned.
     */
    public static SecretKey generateSecretKey(int keysize) {
        try {
            SecureRandom secureRandom = new SecureRandom();
            final KeyGenerator keyGen = KeyGenerator.getInstance(KeyStoreUtils.TYPE_AES);
            keyGen.init(keysize, secureRandom);
            final SecretKey key = keyGen.generateKey();

            return key;
        } catch (Exception e) {
            Log.e(TAG, "AES secret key spec error");
            Log.e(TAG, Log.getStackTraceString(e));
        }

        return null;
    }

    /**
     * Returns true only when getEntry returns an entry. A missing alias and any caught exception
     * both give false.
     */
    public static boolean doesPrivateKeyExist(String keyAlias) {
        try {
            KeyStore keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER_ANDROID_KEYSTORE);
            keyStore.load(null);

            KeyStore.Entry entry = keyStore.getEntry(keyAlias, null);

            if (entry != null) {
                return true;
            } else {
                Log.d(TAG, "No key found in key store");
            }
        } catch (KeyStoreException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        } catch (IOException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        } catch (CertificateException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        } catch (UnrecoverableEntryException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }

        return false;
    }

    /**
     * Returns null when the alias is absent or has no entry. The public key is read from the
     * entry's certificate. If the entry is not a PrivateKeyEntry, the cast throws
     * ClassCastException, which is rethrown.
     */
    public static PublicKey getPublicKey(String keyAlias, boolean retry) throws KeyStoreException,
            CertificateException, NoSuchAlgorithmException, IOException,
            UnrecoverableEntryException {
        KeyStore keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER_ANDROID_KEYSTORE);
        keyStore.load(null);

        if (!keyStore.containsAlias(keyAlias)) {
            return null;
        }

        // Get keys
        try {
            KeyStore.Entry entry = keyStore.getEntry(keyAlias, null);

            if (entry != null) {
                // Get the public key
                KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) entry;
                PublicKey publicKey = privateKeyEntry.getCertificate().getPublicKey();

                return publicKey;
            } else {
                Log.d(TAG, "No public key found!");
                return null;
            }
        } catch (Exception e) {
            // With retry false, any failure goes straight to the caller.
            if (!retry) {
                throw e;
            }

            if (e instanceof InvalidKeyException) {
                Log.e(TAG, Log.getStackTraceString(e));

                // Recursing with retry false limits this to one extra attempt.
                return getPublicKey(keyAlias, false);
            } else {
                throw e;
            }
        }
    }

    /**
     * Mirrors getPublicKey but returns the private key. It has the same null cases and the same
     * single retry on InvalidKeyException.
     */
    public static PrivateKey getPrivateKey(String keyAlias, boolean retry) throws KeyStoreException,
            CertificateException, NoSuchAlgorithmException, IOException,
            UnrecoverableEntryException {
        KeyStore keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER_ANDROID_KEYSTORE);
        keyStore.load(null);

        if (!keyStore.containsAlias(keyAlias)) {
            return null;
        }

        // Get keys
        try {
            KeyStore.Entry entry = keyStore.getEntry(keyAlias, null);

            if (entry != null) {
                // Get the private key
                KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) entry;
                PrivateKey privateKey = privateKeyEntry.getPrivateKey();

                return privateKey;
            } else {
                Log.d(TAG, "No private key found!");
                return null;
            }
        } catch (Exception e) {
            if (!retry) {
                throw e;
            }

            if (e instanceof InvalidKeyException) {
                Log.e(TAG, Log.getStackTraceString(e));

                return getPrivateKey(keyAlias, false);
            } else {
                throw e;
            }
        }
    }

    /**
     * Wraps the AES key's raw encoded bytes with PKCS#1 v1.5. With a 2048-bit RSA key the output
     * is 256 bytes, which becomes 344 Base64 characters. Base64.DEFAULT breaks that into lines of
     * 76 characters.
     */
    public static String encryptSecretKeyToBase64(PublicKey publicKey, SecretKey secretKey) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] encodedBytes = cipher.doFinal(secretKey.getEncoded());
            return Base64.encodeToString(encodedBytes, Base64.DEFAULT);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return null;
    }

    public static SecretKey decryptSecretKeyFromBase64(PrivateKey privateKey, String encoded) {
        // Decoding happens outside the try block, so malformed Base64 throws
        // IllegalArgumentException to the caller instead of returning null.
        byte[] encryptedBytes = Base64.decode(encoded, Base64.DEFAULT);

        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
            // The decrypted bytes are labelled AES whatever their length. A wrong private key or
            // corrupt input makes doFinal fail, and the method returns null.
            return new SecretKeySpec(decryptedBytes, "AES");
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return null;
    }

    public static String encryptToBase64(SecretKey secretKey, String plainText) {
        try {
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The IV comes from Utils.iv() encoded with the platform default charset. AES/CBC
            // needs it to be 16 bytes, and decryptFromBase64 builds it the same way so the two
            // methods agree.
            IvParameterSpec ivParams = new IvParameterSpec(Utils.iv().getBytes());
            cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, secretKey, ivParams);
            // PKCS5 padding rounds up to whole 16-byte blocks. A 5-byte text gives 16 bytes of
            // ciphertext, while a 16-byte text gives 32 bytes, because a full block of padding is
            // added.
            byte[] encodedBytes = cipher.doFinal(plainText.getBytes("UTF-8"));
            return Base64.encodeToString(encodedBytes, Base64.DEFAULT);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return null;
    }

    public static String decryptFromBase64(SecretKey secretKey, String encoded) {
        // As in decryptSecretKeyFromBase64, bad Base64 throws here before the try block. A wrong
        // key or bad padding later only yields null.
        byte[] encryptedBytes = Base64.decode(encoded, Base64.DEFAULT);

        try {
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec ivParam = new IvParameterSpec(Utils.iv().getBytes());
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, secretKey, ivParam);
            byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
            return new String(decryptedBytes, "UTF-8");
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return null;
    }

    /**
     * Diagnostic helper that logs each registered security provider and every algorithm its
     * services offer.
     */
    public static void dumpAllProviders() {
        Log.d(TAG, "Start dump all providers");

        Provider[] providers = Security.getProviders();

        for (Provider provider : providers) {
            Log.i(TAG, "provider: " + provider.getName());

            Set<Provider.Service> services = provider.getServices();
            for (Provider.Service service : services) {
                Log.i(TAG, "  algorithm: " + service.getAlgorithm());
            }
        }

        Log.d(TAG, "End dump all providers");
    }
}
