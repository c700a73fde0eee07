package com.android.billingclient.api;

import org.json.JSONException;

/** Test-only: products as the store would list them, for tests that need a paid store. */
public final class StoreProducts {
    private StoreProducts() {
    }

    public static ProductDetails product(String json) throws JSONException {
        return new ProductDetails(json);
    }
}
