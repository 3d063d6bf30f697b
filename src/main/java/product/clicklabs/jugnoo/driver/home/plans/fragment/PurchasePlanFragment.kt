/*
 * Shows one subscription plan card to a driver, either as a new purchase or as a renewal of a
 * running plan. A caller builds the fragment with newInstance, which stores the PlanInfo and renew
 * flag in the arguments bundle. After the layout is inflated, onViewCreated reads them back and
 * hands them to setData, which fills the texts, plan image, progress ring and button. The button
 * passes the plan to the listener captured in onAttach, so a tap does nothing when the host does
 * not implement AllPlansListener.
 */
package product.clicklabs.jugnoo.driver.home.plans.fragment

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import java.util.Calendar
import product.clicklabs.jugnoo.driver.Data
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.retrofit.model.CustomTagHandler
import product.clicklabs.jugnoo.driver.retrofit.model.PlanInfo
import product.clicklabs.jugnoo.driver.utils.DateOperations
import product.clicklabs.jugnoo.driver.utils.Fonts
import product.clicklabs.jugnoo.driver.utils.OtpCircularView
import product.clicklabs.jugnoo.driver.utils.Utils

class PurchasePlanFragment : Fragment() {

    /**
     * Stays null unless the attaching context implements AllPlansListener; the purchase button's
     * click then has no effect.
     */
    private var listener: AllPlansFragment.AllPlansListener? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setFontType(view)
        arguments?.let {
            // setData runs only when a plan is present in the arguments; without one the card
            // keeps its layout defaults apart from the fonts set above.
            if (it.getParcelable<PlanInfo>(PLAN_INFO) != null) {
                setData(view, it.getParcelable(PLAN_INFO)!!, it.getBoolean(IS_RENEW_PLAN, false))
            }
        }
    }

    private fun setFontType(view: View) {
        view.findViewById<AppCompatTextView>(R.id.tvDaysLeft).setTypeface(Fonts.mavenMedium)
        view.findViewById<AppCompatButton>(R.id.btnPurchasePlan).setTypeface(Fonts.mavenBold)
        view.findViewById<AppCompatTextView>(R.id.tvValidity).setTypeface(Fonts.mavenMedium)
        view.findViewById<AppCompatTextView>(R.id.tvPlanLabel).setTypeface(Fonts.mavenBold)
        view.findViewById<AppCompatTextView>(R.id.tvPlanBenefits).setTypeface(Fonts.mavenRegular)
        view.findViewById<AppCompatTextView>(R.id.tvPlanAmount).setTypeface(Fonts.mavenRegular)
        view.findViewById<AppCompatTextView>(R.id.tvPlanInfo).setTypeface(Fonts.mavenBold)
    }

    private fun setData(view: View, mPlanInfo: PlanInfo, isRenewPlan: Boolean) {

        val mDaysLeft: Long
        // For a renewal the count is the days from now until endOn; for a new purchase it is the
        // plan's full length in numOfDays.
        if (isRenewPlan) {
            mDaysLeft = DateOperations.diffTwoDays(mPlanInfo.endOn, Calendar.getInstance().time)
        } else {
            mDaysLeft = mPlanInfo.numOfDays.toLong()
        }
        val spannableString = SpannableStringBuilder(
            (mDaysLeft.toString()
                    + "\n" +
                    getString(if (isRenewPlan) {
                    // The singular label is chosen for any count of 1 or less, so 0 or a negative
                    // count (a plan already past endOn) also gets it; a count of 3 gives "3", a
                    // newline, then the plural label.
                    if (mDaysLeft > 1) {
                        R.string.days_left
                    } else {
                        R.string.day_left
                    }
                } else {
                    if (mDaysLeft > 1) {
                        R.string.text_days
                    } else {
                        R.string.days
                    }
                })))

        // Both spans cover only the digits; for 30 days they cover the range 0 to 2, making the
        // number bold and 2.1 times larger while the label line stays plain.
        spannableString.setSpan(StyleSpan(Typeface.BOLD), 0, mDaysLeft.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(RelativeSizeSpan(2.1f), 0, mDaysLeft.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        var pricing = getString(R.string.text_pricing) + "\n"
        var amount = Utils.formatCurrencyValue(Data.userData.currency, mPlanInfo.amount)
        val priceSpannableString = SpannableStringBuilder(pricing + amount)
        // The spans start after the pricing header and its newline, so only the formatted amount
        // is bold, theme coloured and enlarged.
        priceSpannableString.setSpan(StyleSpan(Typeface.BOLD), pricing.length, pricing.length + amount.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        priceSpannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.themeColor)), pricing.length, pricing.length + amount.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        priceSpannableString.setSpan(RelativeSizeSpan(2.1f), pricing.length, pricing.length + amount.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        view.findViewById<AppCompatTextView>(R.id.tvDaysLeft).text = spannableString
        view.findViewById<AppCompatTextView>(R.id.tvPlanAmount).text = priceSpannableString
        view.findViewById<AppCompatTextView>(R.id.tvPlanBenefits).text = Utils.fromHtml(mPlanInfo.termsNConditionsCustom ?: "", CustomTagHandler())
        view.findViewById<AppCompatTextView>(R.id.tvPlanInfo).text = Utils.fromHtml(mPlanInfo.subTitleCustom ?: "", CustomTagHandler())

        // The background tier comes from the raw amount: 1000 or more is platinum, 750 is gold,
        // 200 is silver and 199 is bronze.
        if (mPlanInfo.amount >= 1000) {
            view.findViewById<AppCompatImageView>(R.id.ivPlanImage).setBackgroundResource(R.drawable.bg_new_plans_platinum)
        } else if (mPlanInfo.amount >= 500) {
            view.findViewById<AppCompatImageView>(R.id.ivPlanImage).setBackgroundResource(R.drawable.bg_new_plans_gold)
        } else if (mPlanInfo.amount >= 200) {
            view.findViewById<AppCompatImageView>(R.id.ivPlanImage).setBackgroundResource(R.drawable.bg_new_plans_silver)
        } else {
            view.findViewById<AppCompatImageView>(R.id.ivPlanImage).setBackgroundResource(R.drawable.bg_new_plans_bronze)
        }

        if (isRenewPlan) {
            // This is the share of the plan still remaining: days from now to endOn divided by
            // days from start_from to endOn, times 100. For example, 10 days left of a 30-day plan
            // gives about 33.3.
            val percentage = (DateOperations.diffTwoDays(mPlanInfo.endOn, Calendar.getInstance().time).toFloat()) / DateOperations.diffTwoDays(mPlanInfo.endOn, mPlanInfo.start_from) * 100
            // A plan already past endOn gives a negative share, which is clamped to 0 so the ring
            // shows empty.
            view.findViewById<OtpCircularView>(R.id.cpbDaysLeft).setProgressWithAnimation(if (percentage > 0) percentage else 0f, 500)
            // The renew button appears only when the server's renew flag equals 1.
            view.findViewById<AppCompatButton>(R.id.btnPurchasePlan).visibility = if (mPlanInfo.renew == 1) View.VISIBLE else View.GONE
            // The separate amount text is hidden in both branches; the price is shown inside the
            // button label instead.
            view.findViewById<AppCompatTextView>(R.id.tvPlanAmount).visibility = View.GONE
            view.findViewById<AppCompatButton>(R.id.btnPurchasePlan).text = getString(R.string.renew_for) + " " + amount
            view.findViewById<OtpCircularView>(R.id.cpbDaysLeft).setBackgroundColor(resources.getColor(R.color.grey_new))
        } else {
            view.findViewById<AppCompatTextView>(R.id.tvPlanAmount).visibility = View.GONE
            view.findViewById<AppCompatButton>(R.id.btnPurchasePlan).text = getString(R.string.purchase_for) + " " + amount
        }

        view.findViewById<AppCompatButton>(R.id.btnPurchasePlan).setOnClickListener {
            listener?.purchasePlan(mPlanInfo)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is AllPlansFragment.AllPlansListener) listener = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_purchase_plan, container, false)
    }

    companion object {

        private const val PLAN_INFO = "planInfo"
        private const val IS_RENEW_PLAN = "isRenewPlan"
        /**
         * Passing the plan through arguments instead of a constructor lets the framework restore
         * it when it recreates the fragment.
         */
        fun newInstance(planInfo: PlanInfo, isRenewPlan: Boolean): PurchasePlanFragment {
            val mPurchasePlanFragment = PurchasePlanFragment()
            val bundle = Bundle()
            bundle.putParcelable(PLAN_INFO, planInfo)
            bundle.putBoolean(IS_RENEW_PLAN, isRenewPlan)
            mPurchasePlanFragment.arguments = bundle
            return mPurchasePlanFragment
        }
    }
}
