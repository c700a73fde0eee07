/*
 * Builds the Retrofit client behind SubscriptionServerApi once and forwards the repository's calls
 * to it. An OkHttp interceptor copies the app's configured HTTP headers onto every outgoing
 * request. Gson from JsonRequest converts the bodies, and the RxJava2 adapter turns calls into
 * Singles.
 */
package com.jalbebex.framework.subscription.model;

import base.hubble.meapi.JsonRequest;
import base.hubble.subscriptions.SubscriptionRequest;

import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.framework.service.cloudclient.Config;
import com.jalbebex.framework.service.cloudclient.user.pojo.response.UserSubscriptionPlanResponse;
import com.jalbebex.framework.service.configuration.AppSDKConfiguration;

import io.reactivex.Single;

import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class SubscriptionServerRepository {

    private static SubscriptionServerRepository mSubscriptionServerRepository;
    private SubscriptionServerApi mSubscriptionServerApi;

    /**
     * Lazily creates the shared instance; the constructor is package-private, so code in this
     * package can still build other instances.
     */
    public static synchronized SubscriptionServerRepository getInstance() {
        if (mSubscriptionServerRepository == null) {
            mSubscriptionServerRepository = new SubscriptionServerRepository();
        }
        return mSubscriptionServerRepository;
    }

    SubscriptionServerRepository() {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        // Runs for each request, so the header map is fetched fresh every time and any change
        // applies from the next call.
        builder.addInterceptor(chain -> {
            Request.Builder reqestBuider = chain.request().newBuilder();
            Map<String, String> httpHeaderMap =
                    AppSDKConfiguration.getInstance(BaseContext.getBaseContext()).getAppHttpHeader();
            // A null map leaves the request's headers unchanged. addHeader appends, so a header
            // name already on the request ends up with two values.
            if (httpHeaderMap != null) {
                for (Map.Entry<String, String> map : httpHeaderMap.entrySet()) {
                    reqestBuider.addHeader(map.getKey(), map.getValue());
                }
            }
            return chain.proceed(reqestBuider.build());
        });
        // The base URL is read once here, so a later change to the configured server URL does not
        // reach this instance.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Config.getApiServerUrl())
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create(JsonRequest.gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        mSubscriptionServerApi = retrofit.create(SubscriptionServerApi.class);
    }

    /**
     * Returns the cold Single unchanged; no request is sent until the caller subscribes.
     */
    public Single<UserSubscriptionPlanResponse> validateReceipt(String api_key,
                                                                SubscriptionRequest subscriptionRequest) {
        return mSubscriptionServerApi.validateReceipt(api_key, subscriptionRequest);
    }

    public Single<UserSubscriptionPlanResponse> createPendingSubscription(String api_key,
                                                                          SubscriptionRequest subscriptionRequest) {
        return mSubscriptionServerApi.createPendingSub(api_key, subscriptionRequest);
    }

}
