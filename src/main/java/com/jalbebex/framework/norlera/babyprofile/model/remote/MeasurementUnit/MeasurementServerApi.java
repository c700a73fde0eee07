package com.jalbebex.framework.norlera.babyprofile.model.remote.MeasurementUnit;

import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * User measurement preferences. The GET and POST share one path, and entity_type selects which set
 * of preferences is read or written.
 */
public interface MeasurementServerApi {

    /**
     * API for get measurement preferences of an specific user
     */
    @GET("/v1/user_preferences?")
    Single<MeasurementServerData> getMeasurementUserPref(@Query("api_key") String api_key,
                                                      @Query("entity_type") String entity_type);
    /**
     * API for updating measurement preferences of an specific user
     */
    @POST("/v1/user_preferences?")
    Single<MeasurementServerData> addMeasurementUserPref(@Query("api_key") String api_key,
                                                         @Query("entity_type") String entity_type,
                                                         @Body MeasurementRequest request);
}
