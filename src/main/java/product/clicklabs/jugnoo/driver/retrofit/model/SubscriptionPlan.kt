/*
 * Holds the available plans and the already purchased plans from a server response. It is
 * parcelled as two typed lists of PlanInfo, written and read in the same order. Each element goes
 * through PlanInfo's own parcel format.
 */
package product.clicklabs.jugnoo.driver.retrofit.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponseKotlin

class SubscriptionPlan(
    @SerializedName("data") var planData:ArrayList<PlanInfo>? = arrayListOf(),
    @SerializedName("purchased") var purchasedPlan:ArrayList<PlanInfo>? = arrayListOf()): FeedCommonResponseKotlin(),Parcelable{


  /**
   * The PlanInfo companion is its CREATOR and rebuilds each element. A list that was written as
   * null comes back as null, not as an empty list.
   */
  constructor(parcel: Parcel) : this(
      parcel.createTypedArrayList(PlanInfo),
      parcel.createTypedArrayList(PlanInfo)
  )



    /**
     * The planData list must be written first, to match the constructor's read order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(planData)
        parcel.writeTypedList(purchasedPlan)
    }

    override fun describeContents(): Int {
       return 0
    }



    companion object CREATOR : Parcelable.Creator<SubscriptionPlan> {
        override fun createFromParcel(parcel: Parcel): SubscriptionPlan {
            return SubscriptionPlan(parcel)
        }

        override fun newArray(size: Int): Array<SubscriptionPlan?> {
            return arrayOfNulls(size)
        }
    }

}
