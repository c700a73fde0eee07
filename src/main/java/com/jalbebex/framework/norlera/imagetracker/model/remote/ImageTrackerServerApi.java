/*
 * Declares the Retrofit endpoints for tracker images. Each returns an RxJava Single that emits
 * once with the parsed ImageServerResponse, or the raw body in the case of delete. Every call
 * sends the api_key query parameter. Uploads and updates are multipart, with the image and the
 * tracker tag as separate parts. Reads filter by a tag fixed in the URL, by a tag parameter with
 * paging, by image ids, or by profile and epochs.
 */
package com.jalbebex.framework.norlera.imagetracker.model.remote;

import com.jalbebex.framework.norlera.imagetracker.model.remote.response.ImageServerResponse;

import io.reactivex.Single;

import java.util.UUID;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The cloud's store of tracker images. Each image belongs to a tracker entry, named by its tag
 * (hubble_baby_sleep_tracker, ..._growth_, ..._feeding_, ..._diaper_, ..._pumping_tracker) and
 * the value "profileId:epoch".
 */
public interface ImageTrackerServerApi {

    /**
     * Posts the image of one entry. The profile id and epoch go into the path, and the tagType
     * part names the tracker.
     */
    @Multipart
    @POST("/v1/baby_tracker/{baby_profile_id}/images/{epoch}")
    Single<ImageServerResponse> uploadImage(@Path("baby_profile_id") UUID profileId, @Path("epoch") int dateEpoch,
                                            @Query("api_key") String apiKey, @Part MultipartBody.Part image,
                                            @Part MultipartBody.Part tagType);

    /**
     * Retrofit appends api_key and value after the fixed tag, giving a query such as
     * ?tag=hubble_baby_sleep_tracker&api_key=...&value=... The four methods below follow the same
     * pattern with other tags.
     */
    @GET("/v1/baby_tracker/images?tag=hubble_baby_sleep_tracker")
    Single<ImageServerResponse> getAllSleepTrackerImage(@Query("api_key") String apiKey, @Query("value") String tagValue);

    @GET("/v1/baby_tracker/images?tag=hubble_baby_growth_tracker")
    Single<ImageServerResponse> getAllGrowthTrackerImage(@Query("api_key") String apiKey, @Query("value") String tagValue);

    @GET("/v1/baby_tracker/images?tag=hubble_baby_feeding_tracker")
    Single<ImageServerResponse> getAllFeedingTrackerImage(@Query("api_key") String apiKey, @Query("value") String tagValue);

    @GET("/v1/baby_tracker/images?tag=hubble_baby_diaper_tracker")
    Single<ImageServerResponse> getAllNappyTrackerImage(@Query("api_key") String apiKey, @Query("value") String tagValue);

    @GET("/v1/baby_tracker/images?tag=hubble_baby_pumping_tracker")
    Single<ImageServerResponse> getAllPumpingTrackerImage(@Query("api_key") String apiKey, @Query("value") String tagValue);

    /**
     * Lists the images of every tag, filtered by nothing but the key.
     */
    @GET("/v1/baby_tracker/images")
    Single<ImageServerResponse> getAllTrackerImage(@Query("api_key") String apiKey);

    /**
     * Here the tag is a parameter, so one method serves any tracker. The page and size parameters
     * page the results.
     */
    @GET("/v1/baby_tracker/images")
    Single<ImageServerResponse> getSpecificTrackerImage(@Query("api_key") String apiKey, @Query("tag") String tagValue,
                                                        @Query("page") int pageNumber, @Query("size") int pageSize);

    /**
     * Retrofit repeats the parameter for each array element (ids=a&ids=b), turning each UUID into
     * its string form.
     */
    @GET("/v1/baby_tracker/images")
    Single<ImageServerResponse> getImageByImageId(@Query("api_key") String apiKey, @Query("tag") String tagType,
                                                  @Query("ids") UUID[] imageIds);

    /** The profile's images of one tracker tag, for the given epochs (comma separated). */
    @GET("/v1/baby_tracker/{baby_profile_id}/images")
    Single<ImageServerResponse> getImageByProfileEpochId(@Path("baby_profile_id") String profileId, @Query("api_key") String apiKey,
                                                         @Query("tag") String tagType, @Query("epochs") String epochIds);

    /**
     * Replaces an existing image. Unlike upload, the target is named by the value and imageId
     * parts instead of by the path.
     */
    @Multipart
    @PUT("/v1/baby_tracker/images")
    Single<ImageServerResponse> updateImage(@Query("api_key") String apiKey, @Part MultipartBody.Part image,
                                            @Part MultipartBody.Part tagType, @Part MultipartBody.Part value,
                                            @Part MultipartBody.Part imageId);

    /**
     * Returns the raw ResponseBody rather than an ImageServerResponse, so callers get no parsed
     * tags back.
     */
    @DELETE("/v1/baby_tracker/images/{image_id}")
    Single<ResponseBody> deleteImage(@Path("image_id") UUID imageId, @Query("api_key") String apiKey);
}
