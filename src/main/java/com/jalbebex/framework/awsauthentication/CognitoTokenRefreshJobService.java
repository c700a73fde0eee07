/*
 * Background job that refreshes the cached OpenID token and reschedules itself. onStartJob reads
 * the API key from the job extras and fetches a token synchronously in an AsyncTask. On success it
 * stores the token, identity id and time in shared preferences and books the next run 12 hours out
 * through CognitoTokenRefreshScheduler. When there is no network, no key or a null response, it
 * zeroes the stored init time so the next lookup goes to the server; a server error clears the
 * whole cache. Every branch under a non-null params ends with jobFinished(params, false).
 */
package com.jalbebex.framework.awsauthentication;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalbebex.framework.norlera.TrackerUtil;
import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.framework.common.util.SDKSharedPreferenceHelper;
import com.jalbebex.framework.networkinterface.amazon.AmazonManager;
import com.jalbebex.framework.service.cloudclient.amazon.pojo.response.OpenIdTokenResponse;

import java.util.Calendar;

public class CognitoTokenRefreshJobService extends JobService {

    private static final String TAG = CognitoTokenRefreshJobService.class.getName();

    @Override
    public boolean onStartJob(final JobParameters params) {
        Log.d(TAG, "Inside token refresh jobscheduler");
        if (params != null) {
            if (TrackerUtil.isInternetAvailable()) {
                Log.d(TAG, "Internet is available fetch new token");
                // This key is put there by CognitoTokenRefreshScheduler.scheduleTokenRefresh; the
                // value is null if it is absent.
                final String apiKey = params.getExtras().getString(CognitoConstant.API_KEY
                        , null);
                if (!TextUtils.isEmpty(apiKey)) {

                    // getOpenIdTokenSync returns its result synchronously, so it runs in
                    // doInBackground; onPostExecute then runs on the main thread.
                    new AsyncTask<Void, Void,
                            OpenIdTokenResponse>() {
                        @Override
                        protected OpenIdTokenResponse doInBackground(Void... voids) {

                            return AmazonManager.getInstance(BaseContext.getBaseContext())
                                    .getOpenIdTokenSync(apiKey,
                                            new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError error) {
                                                    error.printStackTrace();
                                                    Log.e(TAG,
                                                            "get OpenIdTokenResponse error while fetching from server in job service");
                                                    // Clears the token, identity id and init time, while
                                                    // the other failure paths only zero the time.
                                                    CognitoSyncClientManager.getInstance().resetAwsClient();
                                                    jobFinished(params, false);


                                                }
                                            });
                        }

                        @Override
                        protected void onPostExecute(OpenIdTokenResponse openIdTokenResponse) {
                            if (openIdTokenResponse != null) {
                                SDKSharedPreferenceHelper.getInstance().putLong(CognitoConstant.APPSYNC_COGNITO_INIT_TIME, Calendar.getInstance().getTimeInMillis());
                                SDKSharedPreferenceHelper.getInstance().putString(CognitoConstant.APPSYNC_COGNITO_TOKEN, openIdTokenResponse.getToken());
                                SDKSharedPreferenceHelper.getInstance().putString(CognitoConstant.APPSYNC_COGNITO_IDENTITY_ID, openIdTokenResponse.getIdentityID());
                                Log.d(TAG, "schedule next token refresh");
                                // Chains the job: each success books the next run no sooner than
                                // 12 hours later.
                                CognitoTokenRefreshScheduler.getInstance().scheduleTokenRefresh(CognitoConstant.APPSYNC_COGNITO_RE_INIT_TIME_DIFF, apiKey);
                            } else {
                                Log.d(TAG, "response null reset the flags to fetch token");
                                //reset the flags to fetch init again.
                                SDKSharedPreferenceHelper.getInstance().putLong(CognitoConstant.APPSYNC_COGNITO_INIT_TIME, 0);
                            }

                            // Called whether or not a token came back; false tells the system not
                            // to retry this run.
                            jobFinished(params, false);
                        }

                    }.execute();

                } else {
                    Log.d(TAG, "apikey not available reset the flags to fetch token");
                    //reset the flags to fetch init again.
                    SDKSharedPreferenceHelper.getInstance().putLong(CognitoConstant.APPSYNC_COGNITO_INIT_TIME, 0);
                    jobFinished(params, false);

                }
            } else {
                Log.d(TAG, "Internet is not available reset the flags to fetch token");
                //reset the flags to fetch init again.
                SDKSharedPreferenceHelper.getInstance().putLong(CognitoConstant.APPSYNC_COGNITO_INIT_TIME, 0);
                jobFinished(params, false);
            }
        }
        // Answers the question: "Will there be any more work?"

        return true;
    }

    /**
     * Returning false means a job stopped before it finishes is not rescheduled, so the next run
     * depends on a later scheduleTokenRefresh call.
     */
    @Override
    public boolean onStopJob(JobParameters params) {

        return false;
    }
}
