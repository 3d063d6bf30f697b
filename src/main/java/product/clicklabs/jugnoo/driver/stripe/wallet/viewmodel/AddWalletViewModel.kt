/*
 * Requests a wallet OTP and then logs in with it, and each request posts its parsed response into
 * a LiveData. The ViewModel creates that LiveData once and returns it on every later call. Because
 * it is reused, an observer attached on an earlier call also receives later results, and a failed
 * request posts nothing.
 */
package product.clicklabs.jugnoo.driver.stripe.wallet.viewmodel

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import product.clicklabs.jugnoo.driver.Data
import product.clicklabs.jugnoo.driver.ui.api.APICommonCallback
import product.clicklabs.jugnoo.driver.ui.api.APICommonCallbackKotlin
import product.clicklabs.jugnoo.driver.ui.api.ApiCommon
import product.clicklabs.jugnoo.driver.ui.api.ApiCommonKt
import product.clicklabs.jugnoo.driver.ui.api.ApiName
import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponse
import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponseKotlin

class AddWalletViewModel : ViewModel(){

    private var generateOtpLD: MutableLiveData<FeedCommonResponseKotlin>? = null
    private var loginWithOtpLD: MutableLiveData<FeedCommonResponse>? = null

    /**
     * Sends only client_id. The reply arrives asynchronously, so the returned LiveData may still
     * hold the previous response until onSuccess fires.
     */
    fun generateOtp(activity: Activity): MutableLiveData<FeedCommonResponseKotlin>? {
        if (generateOtpLD == null) {
            generateOtpLD = MutableLiveData()
        }

        val params = HashMap<String, String>()
        params.put("client_id", "YOUR_CLIENT_ID")
        ApiCommonKt<FeedCommonResponseKotlin>(activity, false, false, true).execute(params, ApiName.PAYTM_REQUEST_OTP, object : APICommonCallbackKotlin<FeedCommonResponseKotlin>(){
            override fun onSuccess(t: FeedCommonResponseKotlin?, message: String?, flag: Int) {
                // Uses setValue, which LiveData only allows on the main thread.
                generateOtpLD!!.value = t

            }

            // A failure leaves generateOtpLD unchanged, so observers are not told of it here.
            override fun onError(t: FeedCommonResponseKotlin?, message: String?, flag: Int): Boolean {
                return false
            }

        })

        return generateOtpLD
    }

    /**
     * Unlike generateOtp, this sends the entered otp together with the stored access token, and it
     * goes through ApiCommon rather than ApiCommonKt.
     */
    fun loginWithOtp(activity: Activity, otp: String): MutableLiveData<FeedCommonResponse>? {
        if (loginWithOtpLD == null) {
            loginWithOtpLD = MutableLiveData()
        }

        val params = HashMap<String, String>()
        params["client_id"] = "YOUR_CLIENT_ID"
        params["otp"] = otp
        params.put("access_token", Data.userData.accessToken)

        ApiCommon<FeedCommonResponse>(activity).execute(params, ApiName.PAYTM_LOGIN_WITH_OTP, object : APICommonCallback<FeedCommonResponse>(){
            override fun onSuccess(t: FeedCommonResponse?, message: String?, flag: Int) {
                // The same LiveData gets each login result, so a repeated call replaces the value
                // observers saw before.
                loginWithOtpLD!!.value = t

            }

            override fun onError(t: FeedCommonResponse?, message: String?, flag: Int): Boolean {
                return false
            }

        })

        return loginWithOtpLD
    }

}
