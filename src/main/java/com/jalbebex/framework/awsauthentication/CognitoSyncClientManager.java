/*
 * Holds one shared Cognito setup and reports whether developer-authenticated sign-in succeeded.
 * init (an RxJava Single) and initObservable (LiveData) both build a
 * DeveloperAuthenticationProvider with the API key and wrap it in a
 * CognitoCachingCredentialsProvider. On a new thread they then register the email as the login and
 * call refresh; success means both a token and an identity id came back. The static flags are
 * shared by every caller, and the credentials provider must be set before the provider's
 * getIdentityId runs, because that method reads it through getInstance().
 */
package com.jalbebex.framework.awsauthentication;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.appsync.AWSAppSyncClient;
import com.amazonaws.mobileconnectors.cognito.CognitoSyncManager;
import com.amazonaws.regions.Regions;
import com.jalbebex.framework.common.util.SDKSharedPreferenceHelper;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Map;

public class CognitoSyncClientManager {

    private CognitoCachingCredentialsProvider mCredentialsProvider;
    private DeveloperAuthenticationProvider mDeveloperProvider;
    private AWSAppSyncClient mAwsAppSyncClient;
    private CognitoSyncManager mCognitoSyncManager;
    private static CognitoSyncClientManager mCognitoSyncClientManager;
    /**
     * Static, so it is shared across all calls; the worker thread sets it after each attempt, and
     * it stays false until one succeeds.
     */
    public static boolean isInitialized;
    private static final String TAG = "CognitoSyncClientManager";
    /**
     * True from the moment an init method starts building providers until its worker thread
     * finishes, whether it succeeds or fails.
     */
    public static boolean isInitInProgress;

    /**
     * Runs once, through getInstance, so both flags start false.
     */
    private CognitoSyncClientManager() {
        isInitialized = false;
        isInitInProgress = false;
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    public boolean isInitInProgress() {
        return isInitInProgress;
    }

    /**
     * Synchronized lazy creation, so concurrent first callers share one instance.
     */
    public static synchronized CognitoSyncClientManager getInstance() {
        if (mCognitoSyncClientManager == null) {
            mCognitoSyncClientManager = new CognitoSyncClientManager();
        }
        return mCognitoSyncClientManager;
    }

    /**
     * Nothing happens until the Single is subscribed. Each subscription rebuilds both providers,
     * replaces the shared fields and emits its result from a new thread rather than the
     * subscriber's.
     */
    public Single<Boolean> init(final Context context, final String apiKey, final String email) {
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                if (context == null) {
                    emitter.onError(new IllegalStateException("context can not be null"));
                    return;
                }
                isInitInProgress = true;
                // Built first because its constructor stores apiKey in a static field that every
                // later server fetch by the provider uses.
                mDeveloperProvider = new DeveloperAuthenticationProvider(Config.ACCOUNT_ID,
                        Config.IDENTITY_POOL_ID,
                        Config.REGION, apiKey);
                mCredentialsProvider = new CognitoCachingCredentialsProvider(
                        context,
                        mDeveloperProvider,
                        Regions.US_EAST_1 // Region
                );

                // refresh may fetch from the server synchronously, so the work runs off the
                // subscribing thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Drops any previously cached credentials so the new login takes
                            // effect.
                            mCredentialsProvider.clearCredentials();
                            Map<String, String> logins = new HashMap<String, String>();
                            // refresh looks for this provider-name key; without it, refresh skips
                            // the server and returns null, which makes the result false.
                            logins.put(mDeveloperProvider.getProviderName(), email);
                            mCredentialsProvider.setLogins(logins);
                            String refreshToken = mCredentialsProvider.getIdentityProvider().refresh();
                            String identityId = mDeveloperProvider.getIdentityId();
                            if (!TextUtils.isEmpty(refreshToken)
                                    && !TextUtils.isEmpty(identityId)) {
                                isInitialized = true;
                            } else {
                                isInitialized = false;
                            }
                            // Emitted before isInitInProgress is cleared, so code that checks the
                            // flag inside onSuccess still reads true.
                            emitter.onSuccess(isInitialized);
                            isInitInProgress = false;
                            return;


                        } catch (RuntimeException e) {
                            // Any runtime failure, including InvalidParameterException, is turned
                            // into a false result.
                            isInitialized = false;
                            isInitInProgress = false;
                            emitter.onSuccess(isInitialized);
                            return;
                        }
                    }
                }).start();
            }
        });

    }

    /**
     * Runs the same sequence as init but starts at once, throws on a null context instead of
     * reporting it, and delivers the result with postValue from the worker thread; the returned
     * LiveData holds no value until then.
     */
    public LiveData<Boolean> initObservable(final Context context, final String apiKey, final String email) {
        if (context == null) {
            throw new IllegalStateException("context can not be null");
        }
        final MutableLiveData<Boolean> isClientInitialized = new MutableLiveData<>();
        isInitInProgress = true;
        mDeveloperProvider = new DeveloperAuthenticationProvider(Config.ACCOUNT_ID, Config.IDENTITY_POOL_ID,
                Config.REGION, apiKey);
        mCredentialsProvider = new CognitoCachingCredentialsProvider(
                context,
                mDeveloperProvider,
                Regions.US_EAST_1 // Region
        );

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mCredentialsProvider.clearCredentials();
                    Map<String, String> logins = new HashMap<String, String>();
                    logins.put(mDeveloperProvider.getProviderName(), email);
                    mCredentialsProvider.setLogins(logins);
                    String refreshToken = mCredentialsProvider.getIdentityProvider().refresh();
                    String identityId = mDeveloperProvider.getIdentityId();
                    if (!TextUtils.isEmpty(refreshToken)
                            && !TextUtils.isEmpty(identityId)) {
                        isInitialized = true;
                    } else {
                        isInitialized = false;
                    }
                    isClientInitialized.postValue(isInitialized);
                    isInitInProgress = false;
                    return;


                } catch (RuntimeException e) {
                    isInitialized = false;
                    isInitInProgress = false;
                    isClientInitialized.postValue(isInitialized);
                    return;
                }
            }
        }).start();
        return isClientInitialized;
    }

    /**
     * Null until one of the init methods has run.
     */
    public CognitoCachingCredentialsProvider getCredentialsProvider() {
        return mCredentialsProvider;
    }


    /**
     * A zero init time makes "now minus init time" exceed the 12-hour window (any current epoch
     * time is far above 43,200,000 ms), so the provider's next lookup fetches from the server.
     */
    public void resetAwsClient() {
        SDKSharedPreferenceHelper.getInstance().putLong(CognitoConstant.APPSYNC_COGNITO_INIT_TIME, 0);
        SDKSharedPreferenceHelper.getInstance().putString(CognitoConstant.APPSYNC_COGNITO_TOKEN, null);
        SDKSharedPreferenceHelper.getInstance().putString(CognitoConstant.APPSYNC_COGNITO_IDENTITY_ID, null);
    }

}
