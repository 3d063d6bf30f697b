/*
 * Shows a driver's purchased plan and two ride-preference toggles. newInstance stores the plan in
 * the arguments under "boughtPlan"; onViewCreated reads it back, fills the plan views and the root
 * click listener only when it is present, and always builds the options list. The plan views get
 * styled day-count and end-date text, the title, an HTML subtitle and an animated circular
 * progress of the share of the plan period left. Flipping a toggle sends the new value to the
 * server, and only a completed response writes it into Data.userData and the shared options list
 * before the adapter is refreshed.
 */
package product.clicklabs.jugnoo.driver.home.plans.fragment

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.Calendar
import product.clicklabs.jugnoo.driver.Data
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.datastructure.ApiResponseFlags
import product.clicklabs.jugnoo.driver.home.plans.adapter.PlanOptionsAdapter
import product.clicklabs.jugnoo.driver.home.plans.fragment.AllPlansFragment.AllPlansListener
import product.clicklabs.jugnoo.driver.retrofit.model.CustomTagHandler
import product.clicklabs.jugnoo.driver.retrofit.model.PlanInfo
import product.clicklabs.jugnoo.driver.retrofit.model.PlanOption
import product.clicklabs.jugnoo.driver.ui.api.APICommonCallback
import product.clicklabs.jugnoo.driver.ui.api.ApiCommon
import product.clicklabs.jugnoo.driver.ui.api.ApiName
import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponse
import product.clicklabs.jugnoo.driver.utils.DateOperations
import product.clicklabs.jugnoo.driver.utils.Fonts
import product.clicklabs.jugnoo.driver.utils.OtpCircularView
import product.clicklabs.jugnoo.driver.utils.Utils

class BoughtPlanFragment : Fragment() {
    /**
     * Assigned only in onViewCreated when the "boughtPlan" argument exists; setData and the root
     * click listener read it, so they must not run before that assignment.
     */
    private lateinit var purchasedPlan: PlanInfo
    /**
     * A single list instance that getOptionsList clears and refills and that
     * updateDriverPreferences indexes by adapter position, so its order (cash rides at 0, long
     * rides at 1) must match the rows the adapter shows.
     */
    private val options: ArrayList<PlanOption> = ArrayList()
    private lateinit var planOptionsAdapter: PlanOptionsAdapter
    private var listener: AllPlansListener? = null
    companion object {
        /**
         * The "boughtPlan" key must match the key read in onViewCreated, or the plan views keep
         * their layout defaults.
         */
        fun newInstance(purchasedPlan: PlanInfo): BoughtPlanFragment {
            return BoughtPlanFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("boughtPlan", purchasedPlan)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?{
        return inflater.inflate(R.layout.fragment_bought_plan,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setFonts(view)
        // With no arguments or no stored plan, the plan text and click listener are skipped, but
        // the options list below is still set up.
        arguments?.run {
            if (getParcelable<PlanInfo>("boughtPlan") != null) {
                purchasedPlan = getParcelable("boughtPlan")!!
                setData(view)
                setViewListeners(view)
            }
        }
        setPlanOptionRV(view)
    }

    private fun  setViewListeners(view: View) {
        // A tap anywhere on the root view reports this plan to the host with true; nothing happens
        // when the host does not implement AllPlansListener.
        view.setOnClickListener {
            listener?.onViewPlanClick(purchasedPlan,true)
        }
        view.findViewById<AppCompatButton>(R.id.btnRechargePlan).setOnClickListener {
        }
    }

    private fun setFonts(view:View) {
        view.findViewById<AppCompatTextView>(R.id.tvPlanType).typeface = Fonts.mavenBold
        view.findViewById<AppCompatTextView>(R.id.tvDaysLeft).typeface = Fonts.mavenMedium
        view.findViewById<AppCompatTextView>(R.id.tvValidityDate).typeface = Fonts.mavenMedium
        view.findViewById<AppCompatTextView>(R.id.tvPlanInfo).typeface = Fonts.mavenMedium
        view.findViewById<AppCompatTextView>(R.id.tvPlanAmount).typeface = Fonts.mavenBold
        view.findViewById<AppCompatTextView>(R.id.tvOptionsLabel).typeface = Fonts.mavenBold
        view.findViewById<AppCompatTextView>(R.id.tvLabelCurrentPlan).typeface = Fonts.mavenMedium
        view.findViewById<AppCompatButton>(R.id.btnRechargePlan).visibility = View.GONE
    }

    private fun  setData(view:View) {
        // The !! throws if the end date cannot be converted for display.
        val dateTxt  = DateOperations.utcToLocalForPlans(purchasedPlan.endOn)!!
        val validityStringTemp =  getString(R.string.plan_validity_end_on) + "\n" + dateTxt
        val validityString = SpannableStringBuilder(validityStringTemp)
        // The span starts at the label's length, so it covers the newline plus the date: a label
        // of 10 characters and a date of 11 give the range 10 to 22, the whole string.
        validityString.setSpan(StyleSpan(Typeface.BOLD), getString(R.string.plan_validity_end_on).length,getString(R.string.plan_validity_end_on).length + dateTxt.length + 1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        validityString.setSpan(ForegroundColorSpan(ContextCompat.getColor(context!!,R.color.textColor)),0,validityString.length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        validityString.setSpan(RelativeSizeSpan(1.5f), getString(R.string.plan_validity_end_on).length,getString(R.string.plan_validity_end_on).length + dateTxt.length + 1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val endOn = purchasedPlan.endOn
        val currentDate = Calendar.getInstance().time
        val leftDays = DateOperations.diffTwoDays(endOn,currentDate)
        // The singular label is used for any count of 1 or less, including 0 and negative counts.
        // For 5 days the text is "5", a newline, then the plural label, and the spans below
        // enlarge and bold only "5".
        val daysLeftTemp = leftDays.toString() + "\n" + getString(if (leftDays> 1)R.string.days_left else R.string.day_left )
        val daysLeftString = SpannableStringBuilder(daysLeftTemp)
        daysLeftString.setSpan(StyleSpan(Typeface.BOLD),0,leftDays.toString().length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        daysLeftString.setSpan(RelativeSizeSpan(2.1f),0,leftDays.toString().length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val tvPlanAmount = view.findViewById<AppCompatTextView>(R.id.tvPlanAmount)
        val currency = Data.userData.currency
        // The amount is formatted with the user's currency but hidden on the next line.
        tvPlanAmount.text = Utils.formatCurrencyValue(currency,purchasedPlan.amount)
        tvPlanAmount.visibility = View.GONE
        view.findViewById<AppCompatTextView>(R.id.tvPlanType).text = purchasedPlan.title
        view.findViewById<AppCompatTextView>(R.id.tvDaysLeft).text = daysLeftString
        view.findViewById<AppCompatTextView>(R.id.tvValidityDate).text = validityString
        // A null custom subtitle is rendered as empty text.
        view.findViewById<AppCompatTextView>(R.id.tvPlanInfo).text = Utils.fromHtml(
            purchasedPlan.subTitleCustom ?: "",
            CustomTagHandler()
        )

        // Days remaining divided by the whole plan length, as a percent: a plan running 30 days
        // from start_from to endOn with 12 days left gives 12 / 30 * 100 = 40.
        val daysPercent = DateOperations.diffTwoDays(purchasedPlan.endOn,Calendar.getInstance().time).toFloat()/ DateOperations.diffTwoDays(purchasedPlan.endOn,purchasedPlan.start_from) * 100
        // A plan already past its end gives a negative percent, which is clamped to 0 before
        // animating.
        view.findViewById<OtpCircularView>(R.id.cpbDaysLeft).setProgressWithAnimation(if (daysPercent > 0) daysPercent else 0f, 500)

    }

    private fun setPlanOptionRV(view: View) {
        val rvPlanOptions: RecyclerView = view.findViewById(R.id.rvPlanOptions)
        rvPlanOptions.layoutManager = LinearLayoutManager(activity)
        // Each toggle in the list forwards its tag, new value and row position to
        // updateDriverPreferences.
        planOptionsAdapter =  PlanOptionsAdapter(activity as Activity, rvPlanOptions, object : PlanOptionsAdapter.PlanOptionsToggleListener {
            override fun onToggleChanged(tag: String, value: Boolean, pos: Int) {
                updateDriverPreferences(tag,value,pos)
            }
        })
        rvPlanOptions.adapter = planOptionsAdapter
        // updateList receives the same list object held in options, which updateDriverPreferences
        // later edits in place.
        planOptionsAdapter.updateList(getOptionsList())
        // refresh the list again shortly after it is set
        Handler().postDelayed({ planOptionsAdapter.notifyDataSetChanged() }, 50)
    }

    /**
     * Each option starts selected only when its Data.userData flag equals 1. The tags double as
     * the request keys and are matched again in updateDriverPreferences.
     */
    private fun getOptionsList(): ArrayList<PlanOption> {
        options.clear()
        options.add(
            PlanOption(
                title = getString(R.string.cash_rides),
                tag = "toggle_cash_rides",
                select = Data.userData.onlyCashRides == 1
            )
        )
        options.add(
            PlanOption(
                title = getString(R.string.longer_rides),
                tag = "toggle_long_rides",
                select = Data.userData.onlyLongRides == 1
            )
        )
        return options
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener stays null when the host does not implement AllPlansListener.
        if (context is AllPlansListener) {
            listener = context
        }
    }

    /**
     * Sends a single key (the option tag) with "1" or "0", plus the access token and the default
     * params. The request uses the attached listener as its Activity.
     */
    private fun updateDriverPreferences(key: String, value: Boolean, pos: Int) {
        val params = HashMap<String, String>()
        params[key] = if(value) "1" else "0"
        params["access_token"] = Data.userData.accessToken
        ApiCommon<FeedCommonResponse>(listener as Activity).showLoader(true).putDefaultParams(true).execute(
            params,
            ApiName.UPDATE_DRIVER_PROPERTY, object : APICommonCallback<FeedCommonResponse>() {
                override fun onSuccess(feedCommonResponse: FeedCommonResponse, message: String, flag: Int) {
                    // Local state changes only when the response flag equals the ACTION_COMPLETE
                    // ordinal. Any other response leaves Data.userData and options as they were.
                    if (feedCommonResponse.flag == ApiResponseFlags.ACTION_COMPLETE.ordinal) {
                        // Tags are compared ignoring case. A tag matching neither branch still
                        // updates the row's select flag below.
                        if (key.equals("toggle_cash_rides", ignoreCase = true)) {
                            Data.userData.onlyCashRides = if(value) 1 else 0
                        }
                        else if (key.equals("toggle_long_rides", ignoreCase = true)) {
                            Data.userData.onlyLongRides = if(value) 1 else 0
                        }
                        // pos comes from the adapter and is assumed to index the same row in
                        // options.
                        options[pos].select = value
                        planOptionsAdapter.updateList(options)
                    }
                }

                // An error changes no stored preference or option state.
                override fun onError(feedCommonResponse: FeedCommonResponse, message: String, flag: Int): Boolean {
                    return false
                }
            }
        )
    }

}
