/*
 * Downloads a baby-facts JSON document on a background thread and caches it in shared preferences
 * under the request URL. doInBackground returns the response body on success, or null on a failed
 * status or IOException. onPostExecute then runs on the main thread: it records the download time,
 * parses the body with Gson, and stores it only on first download or when versionNo differs from
 * the cached copy. The field executingURL, set in doInBackground and read in onPostExecute, links
 * the two steps, so the URL must be the first execute parameter.
 */
package com.jalbebex.norlera.util;

import android.os.AsyncTask;
import android.util.Log;

import com.garvinix.ContentSharedPrefHelper;
import com.garvinix.parser.BabyFacts;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

class BabyFactsDownloadTask extends AsyncTask<String, Void, String> {

    ContentSharedPrefHelper contentSharedPrefHelper;
    /**
     * Kept from params[0] so onPostExecute can use the URL as the preference key.
     */
    private String executingURL = null;

    public BabyFactsDownloadTask(ContentSharedPrefHelper prefHelper) {
        this.contentSharedPrefHelper = prefHelper;
    }

    @Override
    protected String doInBackground(String... params) {
        executingURL = params[0];
        final OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(params[0])
                .build();

        Response response = null;
        try {
            // The synchronous call is wrapped by Firebase Performance so the request is traced;
            // blocking is fine here because this runs off the main thread.
            response = FirebasePerfOkHttpClient.execute(client.newCall(request));
            if (response.isSuccessful()) {
                // The body is read fully into a string before the finally block closes the
                // response.
                return response.body().string();
            } else {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (result != null) {
            // The timestamp is saved for any non-null body, even if parsing fails below.
            contentSharedPrefHelper.putLong("BABY_FACTS_TIME", System.currentTimeMillis());
            BabyFacts babyFacts;
            try {
                babyFacts = new Gson().fromJson(result, BabyFacts.class);
            } catch (JsonParseException e) {
                babyFacts = null;
            }
            // A versionNo is required because it is the only field compared against the cached
            // copy.
            if (babyFacts == null || babyFacts.getVersionNo() == null) {
                Log.i("downloadFact", "invalid baby facts response");
                return;
            }
            String content = contentSharedPrefHelper.getString(executingURL, null);
            if (content != null) {
                BabyFacts babyFacts1 = new Gson().fromJson(content, BabyFacts.class);
                if (!babyFacts.getVersionNo().equals(babyFacts1.getVersionNo())) {
                    Log.i("downloadFact", "version number changed");
                    contentSharedPrefHelper.putString(executingURL, result);
                    // A new version invalidates the stored fact indexes and timestamps
                    contentSharedPrefHelper.remove("0_6_INDEX");
                    contentSharedPrefHelper.remove("BABY_FACT_TIME_0_6");
                    contentSharedPrefHelper.remove("6_12_INDEX");
                    contentSharedPrefHelper.remove("BABY_FACT_TIME_6_12");
                    contentSharedPrefHelper.remove("12_24_INDEX");
                    contentSharedPrefHelper.remove("BABY_FACT_TIME_12_24");
                } else {
                    Log.i("downloadFact", "version number not changed");
                }
            } else {
                Log.i("downloadFact", "first time download");
                contentSharedPrefHelper.putString(executingURL, result);
            }
        } else {
            // On a failed download the cached entry is removed, so the next success is treated as
            // a first download.
            contentSharedPrefHelper.remove(executingURL);
        }
    }
}
