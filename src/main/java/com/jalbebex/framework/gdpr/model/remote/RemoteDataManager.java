/*
 * Fetches and uploads consent features through the injected GDPRService. Reads come back as
 * LiveData that an asynchronous Retrofit callback fills, while updates are handed back as an
 * RxJava Observable for the caller to subscribe to. The constructor must finish injecting the
 * service before either method is used.
 */
package com.jalbebex.framework.gdpr.model.remote;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.jalbebex.framework.gdpr.di.GDPRDaggerComponent;

import io.reactivex.Observable;

import javax.inject.Inject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RemoteDataManager {

    private static final String TAG = RemoteDataManager.class.getSimpleName();
    private MutableLiveData<Features[]> featureList;

    @Inject
    GDPRService gdprService;

    public RemoteDataManager() {
        GDPRDaggerComponent.getInstance().getGDPRComponent().inject(this);
    }

    /**
     * Returns a new LiveData on each call, empty until the enqueued request finishes; it then
     * holds the response body, which Retrofit leaves null for an unsuccessful HTTP status, or null
     * after a failure, so observers must handle null.
     */
    public LiveData<Features[]> getConsentList(String api_key) {
        final MutableLiveData<Features[]> result = new MutableLiveData<>();
        featureList = result;
        gdprService.getFeaturesList(api_key).enqueue(new Callback<Features[]>() {
            @Override
            public void onResponse(Call<Features[]> call, Response<Features[]> response) {
                result.setValue(response.body());
            }

            @Override
            public void onFailure(Call<Features[]> call, Throwable t) {
                Log.d(TAG, "Error: "+t.getMessage());
                result.setValue(null);
            }
        });
        return result;
    }

    /**
     * Only passes the call through, so choosing threads and subscribing are left to the caller.
     */
    public Observable<ResponseBody> updateConsentList(String apiKey, Features[] features) {
        return gdprService.updateConsentList(apiKey, features);
    }
}
