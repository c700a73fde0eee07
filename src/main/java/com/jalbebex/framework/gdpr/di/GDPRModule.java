/*
 * Declares how the GDPR feature's shared objects are made: a lenient Gson, a Retrofit-backed
 * GDPRService that uses it, a Room database with the local manager that wraps it, and a plain
 * RemoteDataManager. Each method is marked @Singleton and the component caches its result, so each
 * runs once per component. The service and the database both read the application context from
 * BaseContext when first requested.
 */
package com.jalbebex.framework.gdpr.di;

import android.os.Handler;
import android.os.Looper;

import androidx.room.Room;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.framework.gdpr.model.local.GDPRDatabase;
import com.jalbebex.framework.gdpr.model.local.LocalDatabaseManager;
import com.jalbebex.framework.gdpr.model.remote.GDPRService;
import com.jalbebex.framework.gdpr.model.remote.RemoteDataManager;
import com.jalbebex.framework.service.cloudclient.Config;
import com.jalbebex.framework.service.configuration.AppSDKConfiguration;

import dagger.Provides;

import java.util.Map;

import javax.inject.Singleton;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

@dagger.Module
public class GDPRModule {

    @Provides
    @Singleton
    RemoteDataManager provideRemoteDataManager() {
        return new RemoteDataManager();
    }

    @Provides
    @Singleton
    Gson provideGson() {
        // Lenient parsing accepts JSON that strict Gson would reject, such as unquoted names or
        // single-quoted strings.
        return new GsonBuilder().setLenient().create();
    }

    @Provides
    @Singleton
    GDPRService provideGDPRService(Gson gson) {
        OkHttpClient okHttpClient = new OkHttpClient();
        OkHttpClient.Builder okHttpClientBuilder = okHttpClient.newBuilder();
        // Runs on every request, so header changes in AppSDKConfiguration reach later calls
        // without rebuilding the client. A null map sends the request unchanged. Because addHeader
        // appends, a header name already on the request is sent with both values.
        okHttpClientBuilder.addInterceptor(chain -> {
            Request.Builder requestBuilder = chain.request().newBuilder();
            Map<String, String> requestHeaderMap = AppSDKConfiguration.getInstance(
                    BaseContext.getBaseContext()).getAppHttpHeader();
            if (requestHeaderMap != null) {
                for (Map.Entry<String, String> entry : requestHeaderMap.entrySet()) {
                    requestBuilder.addHeader(entry.getKey(), entry.getValue());
                }
            }
            return chain.proceed(requestBuilder.build());
        });
        // The base URL is read once, when the service is first built, and kept after that.
        // Replies are handed on on the main thread, as Retrofit's Android platform does.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Config.getApiServerUrl())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClientBuilder.build()).build();
        return retrofit.create(GDPRService.class);
    }

    @Provides
    @Singleton
    GDPRDatabase provideGDPRDatabase() {
        // Room opens the file named here. Queries are allowed on the main thread, so callers may
        // use the database without moving work off it.
        return Room.databaseBuilder(BaseContext.getBaseContext(), GDPRDatabase.class,
                "gdpr-database").allowMainThreadQueries().build();
    }

    @Provides
    @Singleton
    LocalDatabaseManager provideLocalDatabaseManager(GDPRDatabase gdprDatabase) {
        return new LocalDatabaseManager(gdprDatabase);
    }
}
