/*
 * Shows a driver's subscription plans, with purchased plans as a pager of per-plan fragments and
 * available plans as a list. The plan data comes in as a parcelable argument set by newInstance
 * and is read in onViewCreated, which builds the pager and list only when that argument is
 * present. onAttach uses the host context as the listener if it implements AllPlansListener. The
 * list's selection callback stores the chosen plan for the recharge button, and view clicks go
 * straight to the listener.
 */
package product.clicklabs.jugnoo.driver.home.plans.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.home.plans.adapter.AvailablePlanAdapter
import product.clicklabs.jugnoo.driver.home.plans.adapter.PlanPagerAdapter
import product.clicklabs.jugnoo.driver.retrofit.model.PlanInfo
import product.clicklabs.jugnoo.driver.retrofit.model.SubscriptionPlan
import product.clicklabs.jugnoo.driver.utils.Fonts
import product.clicklabs.jugnoo.driver.utils.WrapContentHeightViewPager

class AllPlansFragment : Fragment() {

    /**
     * Assigned only when the argument is present, and setViewPager and setAvailablePlans run only
     * after that assignment.
     */
    private lateinit var subscriptionPlan: SubscriptionPlan

    companion object {
        /**
         * The "allPlans" key must match the key read in onViewCreated.
         */
        fun newInstance(allPlans: SubscriptionPlan): AllPlansFragment {
            val args = Bundle()
            args.putParcelable("allPlans", allPlans)
            val fragment = AllPlansFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_all_plans, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setFontType(view)
        if (arguments != null) {
            // If the argument is missing or unparcels to null, neither the pager nor the list is
            // set up, and those views keep their layout's default state.
            arguments?.getParcelable<SubscriptionPlan>("allPlans")?.let {
                this.subscriptionPlan = it
                setViewPager(view)
                setAvailablePlans(view)
            }

        }
        // The button listener is attached whether or not plan data arrived.
        setViewListener(view)
    }

    private fun setViewListener(view: View) {
        view.findViewById<AppCompatButton>(R.id.btnRechargePlan).setOnClickListener {
            // Passes null when no plan has been selected in the list.
            listener?.purchasePlan(selectedPlanInfo)
        }
    }

    private fun setFontType(view: View) {
        view.findViewById<AppCompatTextView>(R.id.tvRechargeMsg).typeface = Fonts.mavenRegular
        view.findViewById<AppCompatButton>(R.id.btnRechargePlan).typeface = Fonts.mavenBold
        view.findViewById<AppCompatTextView>(R.id.tvBrowsePlans).typeface = Fonts.mavenBold

        // The recharge button is kept hidden
        view.findViewById<AppCompatButton>(R.id.btnRechargePlan).visibility = View.GONE
    }

    /**
     * Stays null when the host does not implement AllPlansListener, and then every ?. call on it
     * does nothing.
     */
    private var listener: AllPlansListener? = null
    private var selectedPlanInfo: PlanInfo? = null

    private fun setAvailablePlans(view: View) {
        // A null or empty plan list hides both the list and its heading.
        if (subscriptionPlan.planData.isNullOrEmpty()) {
            view.findViewById<RecyclerView>(R.id.rvAvailablePlans).visibility = View.GONE
            view.findViewById<AppCompatTextView>(R.id.tvBrowsePlans).visibility = View.GONE
        } else {
            view.findViewById<RecyclerView>(R.id.rvAvailablePlans).apply {
                layoutManager = LinearLayoutManager(activity)
                isNestedScrollingEnabled = false
            }
            // The adapter receives the same RecyclerView together with the selection callback.
            view.findViewById<RecyclerView>(R.id.rvAvailablePlans).adapter =
                AvailablePlanAdapter(activity!!,
                    view.findViewById(R.id.rvAvailablePlans),
                    object : AvailablePlanAdapter.PlanSelectListener {
                        override fun onPlanSelected(planInfo: PlanInfo) {
                            selectedPlanInfo = planInfo
                        }
                        override fun onViewPlan(planInfo: PlanInfo) {
                            listener?.onViewPlanClick(planInfo, false)
                        }
                    }, subscriptionPlan.planData!!)
        }

    }

    private fun setViewPager(view: View) {
        if (subscriptionPlan.purchasedPlan.isNullOrEmpty()) {
            view.findViewById<WrapContentHeightViewPager>(R.id.vpBoughtPlan).visibility = View.GONE
        } else {
            val fragmentList = ArrayList<Fragment>()
            val titleList = ArrayList<String>()

            // Adds one BoughtPlanFragment and one blank title per purchased plan, so the two lists
            // stay the same length; three purchased plans give three pages and three empty titles.
            for (i in subscriptionPlan.purchasedPlan!!.indices) {
                fragmentList.add(BoughtPlanFragment.newInstance(subscriptionPlan.purchasedPlan!![i]))
                titleList.add("")
            }
            // childFragmentManager is used because the pages are nested inside this fragment.
            view.findViewById<WrapContentHeightViewPager>(R.id.vpBoughtPlan).adapter =
                PlanPagerAdapter(childFragmentManager, fragmentList, titleList)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is AllPlansListener) {
            listener = context
        }
    }

    /**
     * This fragment calls onViewPlanClick only with isRenewPlan set to false.
     */
    interface AllPlansListener{
        fun purchasePlan(planInfo: PlanInfo?)
        fun onViewPlanClick(planInfo: PlanInfo?, isRenewPlan: Boolean)
    }

}
