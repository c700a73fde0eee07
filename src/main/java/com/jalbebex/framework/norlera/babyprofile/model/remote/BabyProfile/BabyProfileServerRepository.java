/*
 * Singleton gateway to the baby profile endpoints, built over a Retrofit proxy of
 * BabyProfileServerApi. The constructor wires an OkHttp client that adds configured headers to
 * each request, the shared Gson from JsonRequest and the RxJava2 call adapter. Create, update,
 * delete and list return the proxy's Single unchanged, while the single-profile read enqueues a
 * Call and reports through LiveData. clearRepoInstance drops the cached instance so the next
 * getInstance builds a fresh client.
 */
package com.jalbebex.framework.norlera.babyprofile.model.remote.BabyProfile;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import base.hubble.meapi.JsonRequest;

import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.framework.service.cloudclient.Config;
import com.jalbebex.framework.service.configuration.AppSDKConfiguration;

import io.reactivex.Single;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class BabyProfileServerRepository {

    private static BabyProfileServerRepository mBabyProfileServerRepository;

    private BabyProfileServerApi mBabyProfileServerApi;

    /**
     * Points at the LiveData from the latest getBabyProfile call, and each call replaces it.
     */
    private MutableLiveData<BabyProfileServerData> babyProfile;
    private MutableLiveData<BabyProfileServerData[]> babyProfileList;

    private String TAG = BabyProfileServerRepository.class.getName();

    BabyProfileServerRepository(){
        OkHttpClient.Builder okHttpclient = new OkHttpClient().newBuilder();
        // Interceptor adds the app's configured HTTP headers to every request.
        okHttpclient.addInterceptor(chain -> {
            Request.Builder requestBuilder = chain.request().newBuilder();
            // Headers are fetched per request rather than at construction, so configuration
            // changes take effect without rebuilding the client. A null map sends the request
            // unchanged.
            Map<String, String> headers_list = AppSDKConfiguration.getInstance(BaseContext.getBaseContext()).getAppHttpHeader();
            if (headers_list != null) {
                for (Map.Entry<String, String> header : headers_list.entrySet()) {
                    // addHeader appends, so if the request already has a header with the same
                    // name, that header ends up with two values.
                    requestBuilder.addHeader(header.getKey(), header.getValue());
                }
            }
            return chain.proceed(requestBuilder.build());
        });
        // The base URL is read only once, here. Endpoint paths begin with a slash, so Retrofit
        // resolves them against the host root and drops any path segment in the base URL.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Config.getApiServerUrl())
                .client(okHttpclient.build())
                .addConverterFactory(GsonConverterFactory.create(JsonRequest.gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        mBabyProfileServerApi = retrofit.create(BabyProfileServerApi.class);
    }

    /**
     * Synchronized so that two threads racing on the first call cannot build two clients.
     */
    public static synchronized BabyProfileServerRepository getInstance() {
        if (mBabyProfileServerRepository == null) {
            mBabyProfileServerRepository = new BabyProfileServerRepository();
        }
        return mBabyProfileServerRepository;
    }

    /**
     * This API give list of baby profiles associated with the user account
     */
    public Single<List<BabyProfileServerData>> getAllBabyProfile(String api_key){
        // The Single is cold: nothing is sent until it is subscribed, and each subscription sends
        // the request again.
        return mBabyProfileServerApi.getAllBabyProfile(api_key);
    }

    /**
     * This API will give one specific baby profile with the help of ID
     */
    public LiveData<BabyProfileServerData>getBabyProfile(String api_key, UUID baby_profile_id){
        // A fresh LiveData is created per call and returned at once, with no value until a
        // callback fires.
        final MutableLiveData<BabyProfileServerData> result = new MutableLiveData<BabyProfileServerData>();
        babyProfile = result;
        mBabyProfileServerApi.getBabyProfile(api_key, baby_profile_id)
                .enqueue(new Callback<BabyProfileServerData>() {
                    @Override
                    public void onResponse(Call<BabyProfileServerData> call,
                                           Response<BabyProfileServerData> response) {
                        // Runs for any HTTP status. On a non-2xx reply body() is null, so
                        // observers see the same null as for a network failure. Retrofit on
                        // Android delivers this callback on the main thread, which setValue
                        // requires.
                        result.setValue(response.body());
                    }

                    @Override
                    public void onFailure(Call<BabyProfileServerData> call, Throwable t) {
                        Log.d(TAG, "Error: " + t.getMessage());
                        result.setValue(null);
                    }
                });
        return result;
    }

    /**
     * This API will create baby profile
     */
    public Single<BabyProfileServerData> createBabyProfile(String api_key, BabyProfileServerData babyProfileServerData){
        return mBabyProfileServerApi.createBabyProfile(api_key, babyProfileServerData);
    }

    /**
     * This API will update baby profile
     */
    public Single<BabyProfileServerData> updateBabyProfile(String api_key, UUID baby_profile_id,
                                                          BabyProfileServerData babyProfileServerData){
        // The proxy takes the path id first, so the arguments are reordered here.
        return mBabyProfileServerApi.updateBabyProfile(baby_profile_id, api_key,
                babyProfileServerData);
    }

    /**
     * This API will remove baby profile
     */
    public Single<ResponseBody> deleteBabyProfile(String api_key, UUID baby_profile_id){
        return mBabyProfileServerApi.deleteBabyProfile(baby_profile_id, api_key);
    }

    /**
     * Code still holding the old instance keeps using it, and only later getInstance calls receive
     * a new one.
     */
    public void clearRepoInstance(){
        mBabyProfileServerRepository = null;
    }
}
