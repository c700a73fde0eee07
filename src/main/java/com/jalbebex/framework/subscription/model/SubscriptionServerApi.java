/*
 * Retrofit interface for the two subscription POST calls. Each sends the request as a JSON body,
 * passes api_key as a query parameter, and yields one parsed UserSubscriptionPlanResponse as an
 * RxJava Single.
 */
package com.jalbebex.framework.subscription.model;

import base.hubble.subscriptions.SubscriptionRequest;

import com.jalbebex.framework.service.cloudclient.user.pojo.response.UserSubscriptionPlanResponse;

import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface SubscriptionServerApi {

    /**
     * The leading slash makes the path absolute from the host of the base URL, which drops any
     * path part of that URL.
     */
    @POST("/v2/google/validateReceipt")
    Single<UserSubscriptionPlanResponse> validateReceipt(@Query("api_key") String api_key,
                                                         @Body
                                                                 SubscriptionRequest subscriptionRequest);

    @POST("/v2/google/create_pending_subscriptions")
    Single<UserSubscriptionPlanResponse> createPendingSub(@Query("api_key") String api_key,
                                                          @Body
                                                                  SubscriptionRequest subscriptionRequest);
}
