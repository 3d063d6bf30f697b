/*
 * Names each server call by the path segment that ApiService.post puts after the base URL.
 */
package product.clicklabs.jugnoo.driver.ui.api;

public enum ApiName {
    /**
     * SplashNewActivity posts this call directly, not through ApiCommon.
     */
    ACCESS_TOKEN_LOGIN("login_using_access_token"),
    FETCH_SUBSCRIPTIONS("get_subscriptions"),
    PURCHASE_SUBSCRIPTION("purchase_subscription"),
    UPDATE_DRIVER_PROPERTY("update_driver_property"),
    FETCH_WALLET_BALANCE("fetch_wallet_balance"),
    PAYTM_REQUEST_OTP("paytm_request_otp"),
    PAYTM_LOGIN_WITH_OTP("paytm_login_with_otp"),
    PAYTM_REMOVE_WALLET("paytm_remove_wallet");

    /**
     * The segment sent without a leading slash; the post path template adds the slash.
     */
    private final String path;

    ApiName(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
