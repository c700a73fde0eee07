/*
 * Retrofit declarations of one consent path, keyed by api_key: the GET reads a Features array as a
 * Call, and the POST sends one and yields the raw body as an Observable.
 */
package com.jalbebex.framework.gdpr.model.remote;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The cloud's consent calls.
 */
public interface GDPRService {
    @GET("v1/users/consents")
    Call<Features[]> getFeaturesList(@Query("api_key") String apiKey);

    @POST("v1/users/consents")
    Observable<ResponseBody> updateConsentList(@Query("api_key") String apiKey, @Body Features[] features);
}
