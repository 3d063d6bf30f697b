/*
 * Adds money to the wallet and unlinks it, and each call starts a request and returns a LiveData
 * that is created once per ViewModel and then reused. addPaytmMoney calls the Retrofit client
 * directly, handles the loading dialog itself and publishes the raw response body as text.
 * unlinkPaytmWallet goes through ApiCommon and publishes the parsed response.
 */
package product.clicklabs.jugnoo.driver.stripe.wallet.viewmodel

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import product.clicklabs.jugnoo.driver.Data
import product.clicklabs.jugnoo.driver.HomeUtil
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.retrofit.RestClient
import product.clicklabs.jugnoo.driver.ui.api.APICommonCallback
import product.clicklabs.jugnoo.driver.ui.api.ApiCommon
import product.clicklabs.jugnoo.driver.ui.api.ApiName
import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponse
import product.clicklabs.jugnoo.driver.utils.DialogPopup

import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response
import retrofit.mime.TypedByteArray

class WalletRechargeViewModel : ViewModel(){

    private var walletAddMoneyLD: MutableLiveData<String>? = null
    private var unlinkWalletLD: MutableLiveData<FeedCommonResponse>? = null

    fun addPaytmMoney(activity: Activity, amount: String): MutableLiveData<String>? {

        if(walletAddMoneyLD == null){
            walletAddMoneyLD = MutableLiveData()
        }

        // HomeUtil.putDefaultParams is given this same map, so whatever it adds is sent along with
        // access_token, client_id and amount.
        val params: MutableMap<String, String?> = HashMap()

        params["access_token"] = Data.userData.accessToken
        params["client_id"] = "YOUR_CLIENT_ID"
        params["amount"] = amount

        HomeUtil.putDefaultParams(params)
        // The loading dialog is shown before the request and dismissed in both success and
        // failure, so every outcome closes it.
        DialogPopup.showLoadingDialog(activity, activity.getString(R.string.loading))
        RestClient.getStringRestClient().paytmAddMoney(params, object : Callback<String?> {
            override fun success(t: String?, response: Response?) {
                DialogPopup.dismissLoadingDialog()
                // Ignores the converted t and decodes the raw body bytes as UTF-8. The cast throws
                // if the body is not a TypedByteArray.
                walletAddMoneyLD!!.value = String((response!!.body as TypedByteArray).bytes)

            }

            override fun failure(error: RetrofitError?) {
                DialogPopup.dismissLoadingDialog()
                // On failure the LiveData is not updated, and the driver only sees the connection
                // lost alert.
                DialogPopup.alertPopup(activity, "", activity.getString(R.string.connection_lost))
            }
        })

        return walletAddMoneyLD
    }

    /**
     * Sends client_id and the access token. A failure leaves unlinkWalletLD unchanged, so
     * observers only hear of a success.
     */
    fun unlinkPaytmWallet(activity: Activity): MutableLiveData<FeedCommonResponse>? {
        if (unlinkWalletLD == null) {
            unlinkWalletLD = MutableLiveData()
        }

        val params = HashMap<String, String>()
        params.put("client_id", "YOUR_CLIENT_ID")
        params.put("access_token", Data.userData.accessToken)
        ApiCommon<FeedCommonResponse>(activity).execute(params, ApiName.PAYTM_REMOVE_WALLET, object : APICommonCallback<FeedCommonResponse>(){
            override fun onSuccess(t: FeedCommonResponse?, message: String?, flag: Int) {
                unlinkWalletLD!!.value = t

            }

            override fun onError(t: FeedCommonResponse?, message: String?, flag: Int): Boolean {
                return false
            }

        })

        return unlinkWalletLD
    }

}
