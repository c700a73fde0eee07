/*
 * Holds subscription data for the plan screens in LiveData and hands receipt work to
 * SubscriptionRepository. setAvailableSubscriptions publishes the full product list and splits it
 * into monthly and yearly lists by each offer's first paid pricing phase, so observers of all
 * three lists are updated together. Setters use postValue, so values reach observers
 * asynchronously on the main thread. The plain getters read the current value directly, so they
 * may not yet reflect a value just posted.
 */
package com.jalbebex.ui.Subs;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import base.hubble.database.UserPlan;
import base.hubble.subscriptions.SubscriptionRequest;

import com.android.billingclient.api.ProductDetails;
import com.jalbebex.framework.subscription.model.SubscriptionRepository;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SubscriptionViewModel extends AndroidViewModel {
    private SubscriptionRepository mSubscriptionRepository;
    private MutableLiveData<List<ProductDetails>> availableSubscriptions = new MutableLiveData<>();
    private MutableLiveData<List<ProductDetails>> availableMonthlySubscriptions = new MutableLiveData<>();
    private MutableLiveData<List<ProductDetails>> availableYearlySubscriptions = new MutableLiveData<>();
    private MutableLiveData<List<ViewPlansData>> monthlyViewPlanList = new MutableLiveData<>();
    private MutableLiveData<List<ViewPlansData>> yearlyViewPlanList = new MutableLiveData<>();
    private MutableLiveData<ProductDetails> selectedSkuDetail = new MutableLiveData<>();

    public SubscriptionViewModel(Application application) {
        super(application);
        mSubscriptionRepository=SubscriptionRepository.getInstance(application);
    }

    public LiveData<List<ProductDetails>> getAvailableSubscriptions(){
        return availableSubscriptions;
    }

    public LiveData<List<ProductDetails>> getMonthlySubscriptions(){
        return availableMonthlySubscriptions;
    }

    public LiveData<List<ProductDetails>> getYearlySubscriptions(){
        return availableYearlySubscriptions;
    }

    /**
     * A null list is ignored, leaving all three LiveData values unchanged; an empty list posts
     * empty monthly and yearly lists.
     */
    public void setAvailableSubscriptions(List<ProductDetails> details){
        if(details!=null) {
            availableSubscriptions.postValue(details);
            List<ProductDetails> monthlyList = new ArrayList<>();
            List<ProductDetails> yearlyList = new ArrayList<>();
            // A product is added once per matching offer. So a product with two paid yearly offers
            // appears twice in the yearly list, and one with a paid monthly and a paid yearly
            // offer appears in both lists.
            for (ProductDetails productDetails : details) {
                // Null products, products with no subscription offers and null offers are skipped
                // rather than failing the whole split.
                if(productDetails!=null && productDetails.getSubscriptionOfferDetails()!=null) {
                    for (ProductDetails.SubscriptionOfferDetails offerDetails : productDetails.getSubscriptionOfferDetails()) {
                        if (offerDetails != null) {
                            // Only the first pricing phase of each offer is considered
                            Iterator<ProductDetails.PricingPhase> phaseIterator = offerDetails.getPricingPhases().getPricingPhaseList().iterator();
                            if (phaseIterator.hasNext()) {
                                ProductDetails.PricingPhase pricingPhase = phaseIterator.next();
                                // Offers whose first phase is priced at zero micros are skipped,
                                // so such an offer never places the product in either list.
                                if (pricingPhase.getPriceAmountMicros() != 0) {
                                    // "1Y" is checked before "1M", matching ISO 8601 periods such
                                    // as "P1Y" and "P1M". Other periods, such as "P3M" or "P1W",
                                    // put the product in neither list.
                                    if (pricingPhase.getBillingPeriod().contains("1Y")) {
                                        yearlyList.add(productDetails);

                                    } else if (pricingPhase.getBillingPeriod().contains("1M")) {
                                        monthlyList.add(productDetails);
                                    }
                                }
                            }

                        }
                    }
                }
            }
            // Posted after the loop, so observers receive each list complete rather than item by
            // item.
            availableMonthlySubscriptions.postValue(monthlyList);
            availableYearlySubscriptions.postValue(yearlyList);
        }
    }

    public List<ViewPlansData> getMonthlyViewPlanList(){
        // Reads the current value instead of observing it, so this returns null before any post
        // and may miss a list posted moments earlier.
        return monthlyViewPlanList.getValue();
    }

    public void setMonthlyViewPlanList(List<ViewPlansData> planData){
        monthlyViewPlanList.postValue(planData);
    }

    public List<ViewPlansData> getYearlyViewPlanList(){
        return yearlyViewPlanList.getValue();
    }

    public void setYearlyViewPlanList(List<ViewPlansData> planData){
        yearlyViewPlanList.postValue(planData);
    }

    public ProductDetails getSelectedSkuDetail(){
        // Returns the last value applied, not one still pending from setSelectedSkuDetail's
        // postValue.
        return selectedSkuDetail.getValue();
    }

    public void setSelectedSkuDetail(ProductDetails skuDetail){
        selectedSkuDetail.postValue(skuDetail);
    }

    public LiveData<UserPlan> validateReceipt(String receipt, SubscriptionRequest request) {
        // Passes straight through to the repository; observe the returned LiveData for the
        // validation result.
        return mSubscriptionRepository.validateReceipt(receipt, request);
    }

    public LiveData<List<UserPlan>> createPendingSubscription(String receipt,SubscriptionRequest request){
        return mSubscriptionRepository.createPendingSub(receipt,request);
    }
}
