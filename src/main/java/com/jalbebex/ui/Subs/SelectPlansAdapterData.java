/*
 * Pairs a ProductDetails, which may be null, with the view type SelectPlanAdapter uses. 1 marks a
 * plan row, which reads the product's offers; other values mark the FamCam offer row, which
 * ignores the product.
 */
package com.jalbebex.ui.Subs;

import com.android.billingclient.api.ProductDetails;

public class SelectPlansAdapterData {
    private ProductDetails productDetails;
    private int viewType;

    public ProductDetails getProductDetails() {
        return productDetails;
    }

    public void setProductDetails(ProductDetails productDetails) {
        this.productDetails = productDetails;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public SelectPlansAdapterData(ProductDetails productDetails, int viewType) {
        this.productDetails = productDetails;
        this.viewType = viewType;
    }
}
