/*
 * Wraps two Retrofit clients for the image tracker's REST endpoints behind a lazily created
 * singleton. The constructor builds one OkHttp setup that copies the app's configured HTTP headers
 * onto each request and allows 60 seconds to connect and to read. It then binds the same
 * ImageTrackerServerApi interface to two base URLs: uploads and image updates go to the upload
 * host, while listing, lookup and delete calls go to the main server host. Each public method only
 * forwards its arguments and returns the Single without subscribing, so no request runs until the
 * caller subscribes.
 */
package com.jalbebex.framework.norlera.imagetracker.model.remote;

import base.hubble.meapi.PublicDefines;

import com.google.gson.Gson;
import com.jalbebex.framework.norlera.imagetracker.model.remote.response.ImageServerResponse;
import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.framework.service.configuration.AppSDKConfiguration;

import io.reactivex.Single;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ImageTrackerServerRepository {
    /**
     * Cached singleton, set by getInstance and reset to null by clearRepoInstance.
     */
    private static ImageTrackerServerRepository mImageTrackerServerRepository;
    /**
     * Bound to the main server URL and used for the list, lookup and delete calls.
     */
    private ImageTrackerServerApi mImageTrackerApiServerApi;
    /**
     * The same API interface bound to the upload URL, used only by uploadImage and updateImage.
     */
    private ImageTrackerServerApi mImageTrackerUploadServerApi;
    private String TAG = ImageTrackerServerRepository.class.getName();
    /**
     * One Gson instance is shared by both converter factories, so both clients map JSON the same
     * way.
     */
    private Gson gson;

    private ImageTrackerServerRepository() {
        gson = new Gson();
        OkHttpClient.Builder httpClient = new OkHttpClient().newBuilder();
        // Adds the app's configured HTTP headers to every request
        httpClient.addInterceptor(chain -> {
            Request.Builder request = chain.request().newBuilder();
            // Headers are read again on every request, so configuration changes reach later calls
            // without rebuilding the clients. A null map sends the request unchanged, and
            // addHeader appends, so a header the request already has gets a second value.
            Map<String, String> headers = AppSDKConfiguration.getInstance(BaseContext.getBaseContext()).getAppHttpHeader();
            if (null != headers) {
                Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    request.addHeader(entry.getKey(), entry.getValue());
                }
            }
            return chain.proceed(request.build());
        });
        // With 60 seconds for each timeout, a stalled connect or read fails after one minute.
        httpClient.readTimeout(60, TimeUnit.SECONDS);
        httpClient.connectTimeout(60, TimeUnit.SECONDS);
        // httpClient.build() is called once per Retrofit, giving two OkHttpClient instances with
        // the same interceptor and timeouts. Base URLs are read here, so they change only when a
        // new instance is built.
        mImageTrackerApiServerApi = new Retrofit.Builder()
                .baseUrl(PublicDefines.getServerURL())
                .client(httpClient.build())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ImageTrackerServerApi.class);

        mImageTrackerUploadServerApi = new Retrofit.Builder()
                .baseUrl(PublicDefines.getUploadURL())
                .client(httpClient.build())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ImageTrackerServerApi.class);
    }

    /**
     * Synchronized on the class, so concurrent first calls cannot construct two instances; later
     * calls return the cached one.
     */
    public synchronized static ImageTrackerServerRepository getInstance() {
        if (null == mImageTrackerServerRepository) {
            mImageTrackerServerRepository = new ImageTrackerServerRepository();
        }
        return mImageTrackerServerRepository;
    }

    public Single<ImageServerResponse> uploadImage(String api_key, UUID profileId, int dateEpoch, MultipartBody.Part image, MultipartBody.Part tagType) {
        // The API method takes profile, date and key before the two parts, so the arguments are
        // reordered here.
        return mImageTrackerUploadServerApi.uploadImage(profileId, dateEpoch, api_key, image, tagType);
    }

    public Single<ImageServerResponse> getAllSleepTrackerImage(String api_key, String tagValue) {
        return mImageTrackerApiServerApi.getAllSleepTrackerImage(api_key, tagValue);
    }

    public Single<ImageServerResponse> getAllGrowthTrackerImage(String api_key, String tagValue) {
        return mImageTrackerApiServerApi.getAllGrowthTrackerImage(api_key, tagValue);
    }

    public Single<ImageServerResponse> getAllFeedingTrackerImage(String api_key, String tagValue) {
        return mImageTrackerApiServerApi.getAllFeedingTrackerImage(api_key, tagValue);
    }

    public Single<ImageServerResponse> getAllNappyTrackerImage(String api_key, String tagValue) {
        return mImageTrackerApiServerApi.getAllNappyTrackerImage(api_key, tagValue);
    }

    public Single<ImageServerResponse> getAllPumpingTrackerImage(String api_key, String tagValue) {
        return mImageTrackerApiServerApi.getAllPumpingTrackerImage(api_key, tagValue);
    }

    public Single<ImageServerResponse> getAllTrackerImage(String api_key) {
        return mImageTrackerApiServerApi.getAllTrackerImage(api_key);
    }

    public Single<ImageServerResponse> getSpecificTrackerImage(String api_key, String tagValue, int pageNumber) {
        // Page size is fixed at 100, so callers choose only the page number.
        return mImageTrackerApiServerApi.getSpecificTrackerImage(api_key, tagValue, pageNumber, 100);
    }

    public Single<ImageServerResponse> getImageByImageId(String api_key, String tagType, UUID[] imageIdList) {
        return mImageTrackerApiServerApi.getImageByImageId(api_key, tagType, imageIdList);
    }

    public Single<ImageServerResponse> getImageByProfileEpochId(String api_key, String profileId, String tagType, String epochIds) {
        // Profile id is passed before the key, unlike this method's own parameter order.
        return mImageTrackerApiServerApi.getImageByProfileEpochId(profileId, api_key, tagType, epochIds);
    }

    public Single<ImageServerResponse> updateImage(String api_key, MultipartBody.Part image, MultipartBody.Part tagType, MultipartBody.Part value, MultipartBody.Part imageId) {
        return mImageTrackerUploadServerApi.updateImage(api_key, image, tagType, value, imageId);
    }

    /**
     * Returns the raw ResponseBody instead of a parsed ImageServerResponse.
     */
    public Single<ResponseBody> deleteImage(String api_key, UUID imageId) {
        return mImageTrackerApiServerApi.deleteImage(imageId, api_key);
    }

    /**
     * Only drops the cached reference: Singles obtained earlier still run on the old clients, and
     * the next getInstance builds new ones with freshly read base URLs.
     */
    public void clearRepoInstance() {
        mImageTrackerServerRepository = null;
    }
}
