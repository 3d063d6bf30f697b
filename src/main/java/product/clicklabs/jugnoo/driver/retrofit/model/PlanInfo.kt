/*
 * Describes one subscription plan as parsed from server JSON through the SerializedName keys. It
 * can be passed between Android components as a Parcelable. The Parcel constructor reads values in
 * exactly the order writeToParcel writes them, so adding or reordering a field means changing both
 * together. Two derived properties rename the HTML list tags in the subtitle and terms text.
 */
package product.clicklabs.jugnoo.driver.retrofit.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class PlanInfo(@SerializedName("id")var id: Int,
                    @SerializedName("driver_id")var driverId: Int,
                    @SerializedName("payment_mode")var paymentMode: Int,
                    @SerializedName("subscription_id")var subscriptionId: Int,
                    @SerializedName("is_active")var isActive: Int,
                    @SerializedName("operator_id")var operatorId: Int,
                    @SerializedName("city_id")var cityId: Int,
                    @SerializedName("type")var type: Int,
                    @SerializedName("num_of_rides")var numOfRides:Long,
                    @SerializedName("num_of_days")var numOfDays:Long,
                    @SerializedName("amount")var amount: Double,
                    @SerializedName("allowed_vehicles")var allowedVehicles: Int,
                    @SerializedName("title")var title: String? = "",
                    @SerializedName("terms_n_conditions")var termsNConditions: String? = "",
                    @SerializedName("start_from")var start_from: String? = "",
                    @SerializedName("end_on")var endOn: String? = "",
                    @SerializedName("subtitle")var subtitle: String? = "",
                    @SerializedName("is_select")var isSelect: Int = 0,
                    @SerializedName("renew")var renew: Int?):
    Parcelable {

    /**
     * The read order must match writeToParcel: eight ints, two longs, one double, one int, five
     * strings, then two ints.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readDouble(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt()
    )

    /**
     * Recomputed on every access from the current subtitle, and null when subtitle is null.
     */
    val subTitleCustom : String?
    get() = customizeListTags(subtitle)

    val termsNConditionsCustom : String?
    get() = customizeListTags(termsNConditions)

    private fun customizeListTags(html : String?): String? {
        // The tags are renamed in place. For example, "<ul><li>A</li></ul>" becomes
        // "<U_L><L_I>A</L_I></U_L>". Matching on "<ul" and "<li" also catches opening tags that
        // have attributes. Matching is case-sensitive, so "<UL>" is left unchanged.
        return html?.replace("<ul","<U_L")?.replace("</ul>","</U_L>")?.replace("<li","<L_I")?.replace("</li>","</L_I>")
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(driverId)
        parcel.writeInt(paymentMode)
        parcel.writeInt(subscriptionId)
        parcel.writeInt(isActive)
        parcel.writeInt(operatorId)
        parcel.writeInt(cityId)
        parcel.writeInt(type)
        parcel.writeLong(numOfRides)
        parcel.writeLong(numOfDays)
        parcel.writeDouble(amount)
        parcel.writeInt(allowedVehicles)
        parcel.writeString(title)
        parcel.writeString(termsNConditions)
        parcel.writeString(start_from)
        parcel.writeString(endOn)
        parcel.writeString(subtitle)
        parcel.writeInt(isSelect)
        // A null renew is written as 0, so after a parcel round trip null cannot be told apart
        // from 0.
        parcel.writeInt(renew ?: 0)
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes the static CREATOR field that Android looks up to
     * rebuild Parcelables.
     */
    companion object CREATOR : Parcelable.Creator<PlanInfo> {
        override fun createFromParcel(parcel: Parcel): PlanInfo {
            return PlanInfo(parcel)
        }

        /**
         * Parcelable.Creator expects an array of the requested size filled with nulls.
         */
        override fun newArray(size: Int): Array<PlanInfo?> {
            return arrayOfNulls(size)
        }
    }
}
