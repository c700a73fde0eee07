/*
 * Singleton gateway to the user preference endpoints for measurement units. It is set up like the
 * baby profile repository, with a header-adding OkHttp client, the RxJava2 adapter and the server
 * base URL. Both calls fix entity_type to "user", so callers pass only the API key and, when
 * writing, the request body. Both return the proxy's cold Single, so nothing is sent until it is
 * subscribed.
 */
package com.jalbebex.framework.norlera.babyprofile.model.remote.MeasurementUnit;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.framework.service.cloudclient.Config;
import com.jalbebex.framework.service.configuration.AppSDKConfiguration;

import io.reactivex.Single;

import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class MeasurementServerRepository {

    private static MeasurementServerRepository mMeasurementServerRepository;

    private MeasurementServerApi mMeasurementServerApi;

    private MutableLiveData<MeasurementServerData> measurementData;

    private String TAG = MeasurementServerRepository.class.getName();
    /**
     * A plain default Gson, separate from the shared JsonRequest instance, so any adapters
     * registered on that instance do not apply to these bodies.
     */
    private Gson gson = new Gson();

    MeasurementServerRepository(){
        OkHttpClient.Builder okHttpclient = new OkHttpClient().newBuilder();
        // Interceptor adds the app's configured HTTP headers to every request.
        okHttpclient.addInterceptor(chain -> {
            Request.Builder requestBuilder = chain.request().newBuilder();
            // Read on each request. A null map leaves the request without extra headers.
            Map<String, String> headers_list = AppSDKConfiguration.getInstance(BaseContext.getBaseContext()).getAppHttpHeader();
            if (headers_list != null) {
                for (Map.Entry<String, String> header : headers_list.entrySet()) {
                    requestBuilder.addHeader(header.getKey(), header.getValue());
                }
            }
            return chain.proceed(requestBuilder.build());
        });
        // Endpoint paths start with a slash, so they resolve against the host root of the base
        // URL.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Config.getApiServerUrl())
                .client(okHttpclient.build())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        mMeasurementServerApi = retrofit.create(MeasurementServerApi.class);
    }

    /**
     * Synchronized so that concurrent first calls share a single instance.
     */
    public static synchronized MeasurementServerRepository getInstance() {
        if (mMeasurementServerRepository == null) {
            mMeasurementServerRepository = new MeasurementServerRepository();
        }
        return mMeasurementServerRepository;
    }

    /**
     * This API will add the measurement preference to the server
     */
    public Single<MeasurementServerData> addMeasurementUserPref(String api_key,
                                                                MeasurementRequest request){
        // Sends a body shaped as {"data": {"Weight", "Volume", "Length"}} from MeasurementRequest,
        // with entity_type=user in the query. A default Gson leaves out null fields, so a unit
        // left null is simply absent from the JSON.
        return mMeasurementServerApi.addMeasurementUserPref(api_key, "user", request);
    }

    /**
     * This API will give the preferred type and associated value by the client
     */
    public Single<MeasurementServerData> getMeasurementUserPref(String api_key){
        // The reply is parsed into MeasurementServerData, whose data array holds key/value pairs
        // of unit type and chosen unit.
        return mMeasurementServerApi.getMeasurementUserPref(api_key, "user");
    }
}
