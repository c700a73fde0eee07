/*
 * Retrofit interface with one POST. The caller supplies the full URL, the headers and the raw
 * body; CRMEventManager.trackPushNotification is its only shown caller.
 */
package com.jalbebex.analytics;

import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface CRMService {
    @POST
    Call<JSONObject> trackPushNotification(@Url String url, @HeaderMap Map<String, String> headers, @Body RequestBody body);
}
