/*
 * Holds a billing ProductDetails together with a string tag. The constructor stores its second
 * argument, priceInt, as the tag, and getSkuDetails and setSkuDetails read and replace the
 * ProductDetails.
 */
package com.jalbebex.ui.Subs;

import com.android.billingclient.api.ProductDetails;

/**
 * Pairs the product details of a plan with a tag.
 */
public class ViewPlansData {
    private ProductDetails productDetails;
    private String tag;


    public ViewPlansData(ProductDetails productDetails, String priceInt) {
        this.productDetails = productDetails;
        this.tag = priceInt;
    }

    public ProductDetails getSkuDetails() {
        return productDetails;
    }

    public void setSkuDetails(ProductDetails productDetails) {
        this.productDetails = productDetails;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

}
