/*
 * A server response whose "data" key is parsed into a list of TollData, next to the common
 * response fields.
 */
package product.clicklabs.jugnoo.driver.retrofit.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponse

class TollDataResponse(
    @SerializedName("data") @Expose var tollData:List<TollData>
):FeedCommonResponse()
