package product.clicklabs.jugnoo.driver.retrofit.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponse

/** PurchasePlan
 * collect response of purchase plan
 */

class PurchasePlan(
      @SerializedName("payment_data") @Expose var paymentData:RazorPayData?=null,
      @SerializedName("data") @Expose var purchaseData:PurchaseData?=null
):FeedCommonResponse()
