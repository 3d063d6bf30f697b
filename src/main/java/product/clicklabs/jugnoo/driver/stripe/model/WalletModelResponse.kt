package product.clicklabs.jugnoo.driver.stripe.model

import com.google.gson.annotations.SerializedName
import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponse

/**
 * The driver's payment modes: 2 is the Paytm wallet, with a balance only while linked; 6 is UPI / cards.
 */
class WalletModelResponse(
    @SerializedName("currency_unit") var currencyUnit: String? = null,
    @SerializedName("payment_mode_config_data") var paymentModeConfigDatas: List<PaymentModeConfigData>? = null
) : FeedCommonResponse() {

    class PaymentModeConfigData(
        @SerializedName("enabled") var enabled: Int? = null,
        @SerializedName("payment_option") var paymentMode: Int? = null,
        @SerializedName("wallet_balance") var balance: Double? = null
    )
}
