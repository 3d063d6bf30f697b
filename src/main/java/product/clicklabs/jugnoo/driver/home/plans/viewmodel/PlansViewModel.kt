/*
 * Sends the plan purchase and wallet balance requests to the server and passes the results back
 * through LiveData held by the view model. Each method creates its LiveData on first use and
 * builds a parameter map holding the stored access token. It then starts the request through
 * ApiCommon with a callback and returns the LiveData at once. The value arrives later, when
 * onSuccess assigns the response. An error leaves the LiveData unchanged.
 */
package product.clicklabs.jugnoo.driver.home.plans.viewmodel

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import product.clicklabs.jugnoo.driver.Data
import product.clicklabs.jugnoo.driver.retrofit.model.PlanInfo
import product.clicklabs.jugnoo.driver.retrofit.model.PurchasePlan
import product.clicklabs.jugnoo.driver.stripe.model.WalletModelResponse
import product.clicklabs.jugnoo.driver.ui.api.APICommonCallback
import product.clicklabs.jugnoo.driver.ui.api.ApiCommon
import product.clicklabs.jugnoo.driver.ui.api.ApiName

class PlansViewModel : ViewModel() {


  /**
   * Created on the first purchase call and reused later, so observers attached after an earlier
   * call also receive the results of later purchases.
   */
  private var purchaseSubscriptionLD: MutableLiveData<PurchasePlan>? = null
  private var fetchWalletBalanceLD: MutableLiveData<WalletModelResponse>? = null


  fun purchaseSubscription(activity: Activity, planInfo:PlanInfo?, paymentPref: Int): MutableLiveData<PurchasePlan>? {

    // With no plan there is no subscription id to send, so no request is made and callers get null
    // instead of a LiveData.
    if(planInfo == null) return null

    if (purchaseSubscriptionLD == null) {
      purchaseSubscriptionLD = MutableLiveData()
    }

    val map = HashMap<String, String>()
       // The plan's subscriptionId is sent here, not its id field.
       map["subscription_id"] = planInfo.subscriptionId.toString()
       map["payment_preference"] = paymentPref.toString()
       map["access_token"] = Data.userData.accessToken

    ApiCommon<PurchasePlan>(activity)
        .execute(
            map,
        ApiName.PURCHASE_SUBSCRIPTION,
        object : APICommonCallback<PurchasePlan>() {
          override fun onSuccess(
              purchasePlan: PurchasePlan?,
              message: String?,
              flag: Int
          ) {
            // The response is stored even when it is null, so observers can receive a null
            // PurchasePlan.
            purchaseSubscriptionLD!!.value = purchasePlan
          }

          override fun onError(
              t: PurchasePlan?,
              message: String?,
              flag: Int

          ): Boolean {
            // Nothing is posted on failure, so an observer waiting on this LiveData gets no signal
            // that the request failed.
            return false
          }

        }
    )

    // This is returned before the request finishes, and the value is filled in later by the
    // callback.
    return purchaseSubscriptionLD
  }

  /**
   * Like purchaseSubscription, every call returns the same LiveData, set only on success.
   */
  fun fetchWalletBalance(activity: Activity): MutableLiveData<WalletModelResponse> {
    if (fetchWalletBalanceLD == null) {
      fetchWalletBalanceLD = MutableLiveData()
    }

    val map = HashMap<String, String>()
    // The access token is the only parameter this request sends.
    map["access_token"] = Data.userData.accessToken

    ApiCommon<WalletModelResponse>(activity).execute(map, ApiName.FETCH_WALLET_BALANCE,
        object : APICommonCallback<WalletModelResponse>() {
          override fun onSuccess(wallet: WalletModelResponse?, message: String?, flag: Int) {
            fetchWalletBalanceLD!!.value = wallet
          }

          override fun onError(wallet: WalletModelResponse?, message: String?, flag: Int): Boolean {
            return false
          }
        })

    // Cannot be null here because the check above assigned it.
    return fetchWalletBalanceLD!!
  }

}
