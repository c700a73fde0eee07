/*
 * Gives the app one entry point for subscription work: plan lookup, user plans, purchases, billing
 * updates, plan changes, currency exchange and free trials. Most methods pass the caller's request
 * and Volley listeners on to a manager singleton (SubscriptionManager, AccountManager,
 * CurrencyManager or DeviceManager), which is fetched with the stored context on each call. The
 * two card-handling methods need setPaymentMethod to run first. It records the chosen gateway and,
 * for NORVEREX_PAYMENT, creates the NorverexApi client. That client turns card details into a
 * billing token before the account service is contacted. Outcomes arrive through the listeners,
 * not through return values.
 */
package com.jalbebex.framework.service.subscription;

import android.content.Context;

import base.hubble.subscriptions.UserSubscriptionPlanMigrationInfo;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalbebex.framework.R;
import com.jalbebex.framework.networkinterface.currency.CurrencyManager;
import com.jalbebex.framework.networkinterface.device.DeviceManager;
import com.jalbebex.framework.networkinterface.subscription.SubscriptionManager;
import com.jalbebex.framework.networkinterface.user.AccountManager;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleRequest;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleResponse;
import com.jalbebex.framework.service.cloudclient.currency.pojo.response.CurrencyExchangeDetails;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.DeviceID;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.DeviceFreeTrialDetails;
import com.jalbebex.framework.service.cloudclient.subscription.pojo.response.SubscriptionPlanResponse;
import com.jalbebex.framework.service.cloudclient.user.pojo.request.PurchasePlan;
import com.jalbebex.framework.service.cloudclient.user.pojo.request.UpdateBillingInfo;
import com.jalbebex.framework.service.cloudclient.user.pojo.request.UpdateSubscription;
import com.jalbebex.framework.service.cloudclient.user.pojo.response.BillingInfoResponse;
import com.jalbebex.framework.service.cloudclient.user.pojo.response.UserPlanResponse;
import com.jalbebex.framework.service.cloudclient.user.pojo.response.UserSubscriptionPlanResponse;
import com.norverex.android.NorverexApi;
import com.norverex.android.model.Address;
import com.norverex.android.network.NorverexError;
import com.norverex.android.network.request.CardPaymentRequest;

public class SubscriptionService {
    /**
     * Context from the first getInstance call; every manager lookup and the string resource read
     * for the payment client go through it. Contexts passed to later getInstance calls are
     * ignored.
     */
    private Context mContext;
    /**
     * Starts as NONE, and purchaseSubscriptionPlan throws while it is NONE; both card methods do
     * work only when it is NORVEREX_PAYMENT.
     */
    private SubscriptionInfo.PaymentGateway mSelectedPaymentGateway;
    /**
     * The one shared instance, created lazily inside the synchronized getInstance.
     */
    private static SubscriptionService mInstance;
    /**
     * Null until setPaymentMethod selects NORVEREX_PAYMENT; while it is null, both card methods
     * return false without calling a listener.
     */
    private NorverexApi mNorverexApi;

    private SubscriptionService(Context context) {
        mSelectedPaymentGateway = SubscriptionInfo.PaymentGateway.NONE;
        mContext = context;
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance; the context argument
     * matters only on that first call.
     */
    public static synchronized SubscriptionService getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SubscriptionService(context);
        }
        return mInstance;
    }

    /**
     * The argument is itself one of values(), so the loop always finds a match and stores the
     * argument (a null argument throws NullPointerException at getPaymentMethodType). Passing NONE
     * therefore resets the selection to NONE and then throws, and later purchases throw until a
     * real gateway is set again.
     */
    public synchronized void setPaymentMethod(SubscriptionInfo.PaymentGateway paymentGateway) throws IllegalArgumentException {
        for (SubscriptionInfo.PaymentGateway pMethod : SubscriptionInfo.PaymentGateway.values()) {
            if (pMethod.getPaymentMethodType() == paymentGateway.getPaymentMethodType()) {
                mSelectedPaymentGateway = paymentGateway;
                break;
            }
        }
        if (mSelectedPaymentGateway == SubscriptionInfo.PaymentGateway.NONE) {
            throw new IllegalArgumentException("Invalid Payment Method");
        } else {
            // Only NORVEREX_PAYMENT creates a payment API. Any other gateway keeps whatever
            // mNorverexApi held before.
            switch (mSelectedPaymentGateway) {
                case NORVEREX_PAYMENT:
                    // Configures the client with the prod_norverex_api string resource; the
                    // instance is fetched again each time this gateway is selected.
                    mNorverexApi = NorverexApi.getInstance(mContext, mContext.getResources().getString(R.string.prod_norverex_api));
                    break;
            }
        }
    }

    /**
     * ALL and MONITORING_SERVICE_PLAN send the same SubscriptionManager request, so servicePlan
     * only gates which values are accepted. Any other constant throws before a request is made,
     * and a null servicePlan throws NullPointerException from the switch.
     */
    public void getSubscriptionPlan(SubscriptionInfo.ServicePlan servicePlan, HubbleRequest object, Response.Listener<SubscriptionPlanResponse> listener,
                                    Response.ErrorListener errorListener) throws IllegalArgumentException {
        switch (servicePlan) {
            case ALL:
            case MONITORING_SERVICE_PLAN:
                SubscriptionManager.getInstance(mContext).getSubscriptionPlanRequest(object, listener, errorListener);
                break;
            default:
                throw new IllegalArgumentException("Invalid Service Plan");
        }
    }

    /**
     * Same gating as getSubscriptionPlan: the two accepted plan types both call
     * AccountManager.getUserSubscription, and any other type throws before any request is sent.
     */
    public void getUserSubscriptionPlan(SubscriptionInfo.ServicePlan servicePlan, HubbleRequest object, Response.Listener<UserSubscriptionPlanResponse> listener,
                                        Response.ErrorListener errorListener) throws IllegalArgumentException {
        switch (servicePlan) {
            case ALL:
            case MONITORING_SERVICE_PLAN:
                AccountManager.getInstance(mContext).getUserSubscription(object, listener, errorListener);
                break;
            default:
                throw new IllegalArgumentException("Invalid Service Plan");
        }
    }

    /**
     * Two steps: tokenize the card with the gateway, then send the token with the plan to the
     * account service. Returns true only when the token request was started; the purchase result
     * comes later through listener or errorListener. Returns false, calling neither listener, when
     * any details object is null or no Norverex API exists.
     */
    public boolean purchaseSubscriptionPlan(final PlanDetails planDetails, final BillingDetails billingDetails, final PaymentCardDetails cardDetails,
                                            final Response.Listener<UserPlanResponse> listener,
                                            final Response.ErrorListener errorListener, boolean requiredNotification) throws IllegalAccessException, IllegalArgumentException {
        // Checked before the details, so a caller with no gateway gets IllegalAccessException even
        // when all details are null.
        if (mSelectedPaymentGateway == SubscriptionInfo.PaymentGateway.NONE) {
            throw new IllegalAccessException("Initialize payment method");
        }
        if (planDetails == null || billingDetails == null || cardDetails == null) {
            new IllegalArgumentException("Initialize Plan,Billing,Payment Card Details");
        } else {
            switch (mSelectedPaymentGateway) {
                case NORVEREX_PAYMENT:
                    if (mNorverexApi != null) {
                        Address billingAddress = new Address.Builder().setAddress1(billingDetails.getAddress1()).setCity(billingDetails.getCity())
                                .setState(billingDetails.getState()).setPostalCode(billingDetails.getPostalCode()).setCountry(billingDetails.getCountry())
                                .createAddress();
                        final CardPaymentRequest cRequest = new CardPaymentRequest.Builder().setFirstName(cardDetails.getFirstName()).setLastName(cardDetails.getLastName())
                                .setNumber(cardDetails.getCardNumber()).setCvv(cardDetails.getCVV()).setExpirationMonth(cardDetails.getMonth())
                                .setExpirationYear(cardDetails.getYear()).setBillingAddress(billingAddress).build();
                        // Tokenizing is asynchronous: the method returns true before either
                        // callback runs.
                        mNorverexApi.getPaymentToken(cRequest, new NorverexApi.TokenResponseHandler() {
                            @Override
                            public void onTokenSuccess(String billingToken) {
                                // Only the billing token reaches the account service, together
                                // with the auth key, plan ID, coupon and currency unit from
                                // planDetails.
                                PurchasePlan purchasePlan = new PurchasePlan(planDetails.getAuthKey(), planDetails.getPlanID(), billingToken);
                                purchasePlan.setCoupon(planDetails.getCoupon());
                                purchasePlan.setCurrencyUnit(planDetails.getCurrencyUnit());
                                AccountManager.getInstance(mContext).purchaseUserSubscription(purchasePlan, listener, errorListener);
                            }

                            @Override
                            public void onTokenFailure(NorverexError norverexError) {
                                // Gateway failures are wrapped in a VolleyError that carries only
                                // the gateway's message, so callers handle tokenizing and network
                                // failures through the same errorListener.
                                VolleyError mError = new VolleyError(norverexError.getErrorMessage());
                                errorListener.onErrorResponse(mError);
                            }
                        });
                        return true;
                    }
                    // Reached only when no client exists; execution falls through to return false.
                    break;
            }
        }
        return false;
    }

    /**
     * Plain pass-through to AccountManager; no gateway needs to be selected.
     */
    public void getUserBillingInfo(HubbleRequest object, Response.Listener<BillingInfoResponse> listener,
                                   Response.ErrorListener errorListener) {
        AccountManager.getInstance(mContext).getUserBillingInfo(object, listener, errorListener);
    }

    /**
     * Updates user BillingInfo
     *
     * @param request       Information about user
     * @param listener      Returns success response
     * @param errorListener An error occurred
     * @return true if a payment token request was started
     */
    public boolean updateUserBillingInfo(final HubbleRequest request, final BillingDetails billingDetails, final PaymentCardDetails cardDetails,
            final Response.Listener<HubbleResponse> listener, final Response.ErrorListener errorListener) {

        // Unlike purchaseSubscriptionPlan, this method has no gateway check. With NONE selected,
        // the switch matches nothing and the method returns false without calling either listener.
        if (billingDetails == null || cardDetails == null) {
            new IllegalArgumentException("Initialize Plan,Billing,Payment Card Details");
        } else {
            switch (mSelectedPaymentGateway) {
                case NORVEREX_PAYMENT:
                    if (mNorverexApi != null) {
                        Address billingAddress = new Address.Builder().setAddress1(billingDetails.getAddress1()).setCity(billingDetails.getCity())
                                .setState(billingDetails.getState()).setPostalCode(billingDetails.getPostalCode()).setCountry(billingDetails.getCountry())
                                .createAddress();
                        final CardPaymentRequest cRequest = new CardPaymentRequest.Builder().setFirstName(cardDetails.getFirstName()).setLastName(cardDetails.getLastName())
                                .setNumber(cardDetails.getCardNumber()).setCvv(cardDetails.getCVV()).setExpirationMonth(cardDetails.getMonth())
                                .setExpirationYear(cardDetails.getYear()).setBillingAddress(billingAddress).build();

                        mNorverexApi.getPaymentToken(cRequest, new NorverexApi.TokenResponseHandler() {
                            @Override
                            public void onTokenSuccess(String billingToken) {
                                // request is read only inside this callback, so it must still be
                                // non-null when the token arrives; its auth token is paired with
                                // the new billing token.
                                UpdateBillingInfo billingInfo = new UpdateBillingInfo(request.getAuthToken(), billingToken);
                                AccountManager.getInstance(mContext).updateUserBillingInfo(billingInfo, listener, errorListener);
                            }

                            @Override
                            public void onTokenFailure(NorverexError norverexError) {
                                // Same wrapping as in the purchase path: the gateway's message
                                // becomes a VolleyError for errorListener.
                                VolleyError mError = new VolleyError(norverexError.getErrorMessage());
                                errorListener.onErrorResponse(mError);
                            }
                        });
                        // True only means tokenizing started; the billing update result comes
                        // later through the listeners.
                        return true;
                    }
                    break;
            }
        }
        return false;
    }


    /**
     * Each type maps to one AccountManager call with the same UpdateSubscription body:
     * UPGRADE_PLAN to updateUserSubscription, CANCEL_PLAN to cancelUserSubscription and
     * RE_NEW_PLAN to renewUserSubscription. Any other type throws without sending a request.
     */
    public void updateUserSubscription(SubscriptionInfo.UpdateSubscriptionType updateSubType, UpdateSubscription updateSubscription,
                                       Response.Listener<UserPlanResponse> listener, Response.ErrorListener errorListener) throws IllegalArgumentException {
        switch (updateSubType) {
            case UPGRADE_PLAN:
                AccountManager.getInstance(mContext).updateUserSubscription(updateSubscription, listener, errorListener);
                break;
            case CANCEL_PLAN:
                AccountManager.getInstance(mContext).cancelUserSubscription(updateSubscription, listener, errorListener);
                break;
            case RE_NEW_PLAN:
                AccountManager.getInstance(mContext).renewUserSubscription(updateSubscription, listener, errorListener);
                break;
            default:
                throw new IllegalArgumentException("Invalid Update Subscription Type");
        }
    }

    /**
     * Forwards the IP address and plan ID to CurrencyManager unchanged.
     */
    public void getExchangeCurrencyDetail(String ipAddress, String planID, Response.Listener<CurrencyExchangeDetails> listener,
                                          Response.ErrorListener errorListener) {
        CurrencyManager.getInstance(mContext).getExchangeCurrencyDetails(ipAddress, planID, listener, errorListener);
    }

    /**
     * Forwards the device ID to DeviceManager.enableFreeTrialRequest.
     */
    public void enableFreeTrial(DeviceID object, Response.Listener<DeviceFreeTrialDetails> listener,
                                Response.ErrorListener errorListener) {
        DeviceManager.getInstance(mContext).enableFreeTrialRequest(object, listener, errorListener);
    }

    /**
     * Forwards to DeviceManager.getFreeTrailDetailsRequest with the same listeners.
     */
    public void getFreeTrialDetail(DeviceID object, Response.Listener<DeviceFreeTrialDetails> listener,
                                   Response.ErrorListener errorListener) {
        DeviceManager.getInstance(mContext).getFreeTrailDetailsRequest(object, listener, errorListener);
    }

    /**
     * Forwards to AccountManager.getPlanMigrationInfo; no gateway or plan-type checks apply here.
     */
    public void getSubscriptionPlanMigrationInfo(HubbleRequest request, Response.Listener<UserSubscriptionPlanMigrationInfo> listener, Response.ErrorListener errorListener) throws IllegalArgumentException {
        AccountManager.getInstance(mContext).getPlanMigrationInfo(request,listener,errorListener);
    }
}
