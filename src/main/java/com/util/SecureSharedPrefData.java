/*
 * Encrypts values with a shared SecurityService and stores them as strings in one private
 * SharedPreferences file named after the class, then decrypts them on read. getInstance or the
 * constructor must run first, because it creates the static securityService that
 * saveDataToSharedPref and fetchDataFromSharedPref call; before that, those calls would reach a
 * null field. Every value passes through string form, so a fetch returns the decrypted String, not
 * the original type. A session-expire failure in either call sends at most one broadcast per
 * process, guarded by the shared isSessionExpireSent flag.
 */
package com.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.framework.common.exception.SecuritySessionExpireException;
import com.jalbebex.framework.service.security.SecurityService;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.IllegalBlockSizeException;

public class SecureSharedPrefData {
    private static final String TAG = SecureSharedPrefData.class.getSimpleName();
    private static SecureSharedPrefData secureSharedPrefData;

    /**
     * Static and package-visible, so every static helper here shares this one service; it stays
     * null until the first instance is built.
     */
    static SecurityService securityService;
    private static Context mContext;

    /**
     * Passed unchanged to both encryptData and decryptData, so writes and reads use the same key
     * alias.
     */
    private static String mAlias = "UnoHubble";
    private static String mPlainText;
    /**
     * Set to true on the first session-expire exception. Nothing in this class sets it back, so
     * later expiries in the same process never broadcast again.
     */
    private static boolean isSessionExpireSent = false;

    SecureSharedPrefData(Context context) {
        mContext = context;
        securityService = new SecurityService();
        securityService.initSecurityContext(context);
    }

    public static SecureSharedPrefData getInstance() {
        if (secureSharedPrefData == null) {
            secureSharedPrefData = new SecureSharedPrefData(BaseContext.getBaseContext());
        }
        return secureSharedPrefData;
    }

    public static SharedPreferences getSharedPrefs(Context context) {
        // Mode 0 is Context.MODE_PRIVATE; the file name is TAG, the simple class name.
        return context.getSharedPreferences(TAG, 0);
    }

    public static SharedPreferences getSharedPrefs(Context context, String prefFileName) {
        return context.getSharedPreferences(prefFileName, 0);
    }

    // Encrypted values are always kept in the default preference file; prefFileName is not used here.
    public static void saveDataToSharedPref(Context context, String prefFileName, String key, Object value) {
        // Only String, Integer, Float, Boolean and Long are turned into text: Integer 42 becomes
        // "42" and Boolean true becomes "true". Any other type, or null, leaves plainText null.
        String plainText = null;
        if (value instanceof String) {
            plainText = (String) value;
        } else if (value instanceof Integer) {
            plainText = Integer.toString((Integer) value);
        } else if (value instanceof Float) {
            plainText = Float.toString((Float) value);
        } else if (value instanceof Boolean) {
            plainText = Boolean.toString((Boolean) value);
        } else if (value instanceof Long) {
            plainText = Long.toString((Long) value);
        }

        // A null or unsupported value deletes the key instead of storing it, so saving null acts
        // as a removal.
        if (plainText == null) {
            // TextUtils.isEmpty(null) is true, so the first branch runs here and in the same
            // checks below.
            if (TextUtils.isEmpty(null)) {
                getSharedPrefs(BaseContext.getBaseContext()).edit().remove(key).apply();
            } else {
                getSharedPrefs(BaseContext.getBaseContext(), null).edit().remove(key).apply();
            }
            return;
        }

        String encPlainText = null;
        try {
            // On any caught exception, encPlainText stays null and execution continues to the
            // write below.
            encPlainText = securityService.encryptData(plainText, SecurityService.CipherMethod.AES_KEY_ALGORITHM, mAlias);
        } catch (NoSuchAlgorithmException | IllegalBlockSizeException | InvalidKeyException e) {
            Log.d(TAG, "Exception in encryption " + e.getMessage());
        } catch (SecuritySessionExpireException e) {
            // Only the first expiry sends the SessionExpireReceiver broadcast; the write below
            // still runs either way.
            if (!isSessionExpireSent) {
                isSessionExpireSent = true;
                Log.e(TAG, Log.getStackTraceString(e));
                Log.d(TAG, "SessionExpireReceiver - 3 Execute" + Log.getStackTraceString(e));

                Intent onSessionExpireBrIntent = new Intent("com.jalbebex.receivers.SessionExpireReceiver");

                BaseContext.getBaseContext().sendBroadcast(onSessionExpireBrIntent);
            }
        }

        if (TextUtils.isEmpty(null)) {
            // If encryption failed, encPlainText is null, and SharedPreferences treats putString
            // with null as remove, so the key ends up absent.
            getSharedPrefs(BaseContext.getBaseContext()).edit().putString(key, encPlainText).apply();
        } else {
            getSharedPrefs(BaseContext.getBaseContext(), null).edit().putString(key, encPlainText).apply();
        }
    }

    public static Object fetchDataFromSharedPref(Context context, String prefFileName, String key, Object defaultObject) {
        // Without a base context, this returns defaultObject without touching storage.
        if (BaseContext.getBaseContext() != null) {

            SharedPreferences sharedPreferences;
            if (TextUtils.isEmpty(null)) {
                sharedPreferences = getSharedPrefs(BaseContext.getBaseContext());
            } else {
                sharedPreferences = getSharedPrefs(BaseContext.getBaseContext(), null);
            }

            // A missing key returns defaultObject directly, with no decrypt attempt.
            if (!sharedPreferences.contains(key))
                return defaultObject;
            else {
                String encPlainText = sharedPreferences.getString(key, null);
                String decodedText = null;

                if (encPlainText != null) {
                    try {
                        // The result is always a String, whatever type was saved; an Integer 42
                        // comes back as "42", so callers must parse it themselves.
                        decodedText = securityService.decryptData(encPlainText, SecurityService.CipherMethod.AES_KEY_ALGORITHM, mAlias);
                    } catch (NoSuchAlgorithmException | IllegalBlockSizeException | InvalidKeyException e) {
                        Log.d(TAG, "Exception in encryption " + e.getMessage());
                    } catch (SecuritySessionExpireException e) {
                        if (!isSessionExpireSent) {
                            isSessionExpireSent = true;
                            Log.e(TAG, Log.getStackTraceString(e));
                            Log.d(TAG, "SessionExpireReceiver - 4 Execute" + Log.getStackTraceString(e));

                            Intent onSessionExpireBrIntent = new Intent("com.jalbebex.receivers.SessionExpireReceiver");

                            BaseContext.getBaseContext().sendBroadcast(onSessionExpireBrIntent);
                        }

                        // An expired session returns defaultObject at once. The other caught
                        // exceptions fall through with decodedText null, which also ends in
                        // defaultObject.
                        return defaultObject;
                    }

                    if (decodedText != null)
                        return decodedText;
                }

                return defaultObject;
            }
        }
        return defaultObject;
    }

    public static void removeFromSharedPref(Context context, String prefFileName, String key) {
        // Unlike save and fetch, this uses the passed context and does nothing when that context
        // is null.
        if (context != null) {
            if (TextUtils.isEmpty(null)) {
                getSharedPrefs(context).edit().remove(key).apply();
            } else {
                getSharedPrefs(context, null).edit().remove(key).apply();
            }
        }
    }

    public static void clearSharedPref(Context context, String prefFileName) {
        if (context != null) {
            // Here prefFileName is honoured: null or empty clears the default TAG file, and any
            // other name clears that named file.
            if (TextUtils.isEmpty(prefFileName)) {
                getSharedPrefs(context).edit().clear().apply();
            } else {
                getSharedPrefs(context, prefFileName).edit().clear().apply();
            }
        }
    }

    public static boolean containsSharedPref(Context context, String prefFileName, String key) {
        // Returns false when there is no base context, the same answer as for a missing key.
        if (BaseContext.getBaseContext() != null) {
            if (TextUtils.isEmpty(null)) {
                return getSharedPrefs(BaseContext.getBaseContext()).contains(key);
            } else {
                return getSharedPrefs(BaseContext.getBaseContext(), null).contains(key);
            }
        }
        return false;
    }
}
