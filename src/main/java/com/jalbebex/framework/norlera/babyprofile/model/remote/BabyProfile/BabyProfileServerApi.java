package com.jalbebex.framework.norlera.babyprofile.model.remote.BabyProfile;

import io.reactivex.Single;

import java.util.List;
import java.util.UUID;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * BabyProfileServerApi interface will have all the APIs that will be used to manage baby profiles.
 */
public interface BabyProfileServerApi {

    /**
     * API for creating baby profile
     * @param api_key    API key (application token) that will be used for the API calls.
     * @param babyProfileServerData     baby profile to create
     */
    @POST("/v1/baby_tracker/profile?")
    Single<BabyProfileServerData> createBabyProfile(@Query("api_key") String api_key,
                                          @Body BabyProfileServerData babyProfileServerData);

    /**
     * API for updating baby profile
     */
    @PUT("/v1/baby_tracker/{baby_profile_id}/profile?")
    Single<BabyProfileServerData> updateBabyProfile(@Path("baby_profile_id") UUID baby_profile_id,
                                                    @Query("api_key") String api_key,
                                                    @Body BabyProfileServerData babyProfileServerData);

    /**
     * API for deleting baby profile
     */
    @DELETE("/v1/baby_tracker/{baby_profile_id}/profile?")
    Single<ResponseBody> deleteBabyProfile(@Path("baby_profile_id") UUID baby_profile_id,
                                           @Query("api_key") String api_key);

    /**
     * API for get baby profile
     */
    @GET("/v1/baby_tracker/{baby_profile_id}/profile?")
    Call<BabyProfileServerData> getBabyProfile(@Query("api_key") String api_key,
                                               @Path("baby_profile_id") UUID baby_profile_id);

    /**
     * API to get all the baby profile
     */
    @GET("/v1/baby_tracker/profile?")
    Single<List<BabyProfileServerData>> getAllBabyProfile(@Query("api_key") String api_key);
}
