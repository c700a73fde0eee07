package base.hubble.subscriptions;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the Google receipt calls (validateReceipt, create_pending_subscriptions): the store
 * product bought, its purchase token and the app's package name.
 */
public class SubscriptionRequest {
    @SerializedName("product_id")
    private String productId;
    @SerializedName("token")
    private String token;
    @SerializedName("package_name")
    private String packageName;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
