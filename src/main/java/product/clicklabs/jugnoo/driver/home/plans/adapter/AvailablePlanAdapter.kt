/*
 * Shows a list of plans as rows with a title, an HTML subtitle, a day count, an amount in the
 * user's currency, a radio button and two colour bands chosen by amount. Taps on the radio button
 * or the row go through onClickItem, which looks up the row's position in the RecyclerView and
 * branches on the tapped view's id. A radio tap marks that plan as the only selected one and
 * reports it to the PlanSelectListener, while a row tap asks the listener to show the plan. The
 * adapter shares planList with its caller and changes isSelect on those objects in place.
 */
package product.clicklabs.jugnoo.driver.home.plans.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import product.clicklabs.jugnoo.driver.Data
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.adapters.ItemListener
import product.clicklabs.jugnoo.driver.retrofit.model.CustomTagHandler
import product.clicklabs.jugnoo.driver.retrofit.model.PlanInfo
import product.clicklabs.jugnoo.driver.utils.Fonts
import product.clicklabs.jugnoo.driver.utils.Utils

class AvailablePlanAdapter(val activity: Activity, val rv : RecyclerView, val callback : PlanSelectListener, val planList : ArrayList<PlanInfo>) :
    RecyclerView.Adapter<AvailablePlanAdapter.AvailablePlansViewHolder>(), ItemListener {
    /**
     * Callbacks to the screen: onPlanSelected follows a radio tap and onViewPlan follows a row
     * tap.
     */
    interface PlanSelectListener {
        fun onPlanSelected(planInfo: PlanInfo)
        fun onViewPlan(planInfo: PlanInfo)
    }

    /**
     * Both the radio button and the whole row send the row view as the parent, so onClickItem can
     * find the position from it.
     */
    inner class AvailablePlansViewHolder(view: View, listener: ItemListener) : RecyclerView.ViewHolder(view) {
        val tvPlanName  = view.findViewById<TextView>(R.id.tvPlanName)
        val tvPlanDays  = view.findViewById<TextView>(R.id.tvPlanDays)
        val tvPlanAmount  = view.findViewById<TextView>(R.id.tvPlanAmount)
        val rbPlan  = view.findViewById<RadioButton>(R.id.rbPlan)
        val tvDescription  = view.findViewById<TextView>(R.id.tvDescription)
        val ivPlanImageUpper  = view.findViewById<ImageView>(R.id.ivPlanImageUpper)
        val ivPlanImageBottom  = view.findViewById<ImageView>(R.id.ivPlanImageBottom)
        init {
            tvPlanName.typeface = Fonts.mavenBold
            tvPlanDays.typeface = Fonts.mavenRegular
            tvDescription.typeface = Fonts.mavenMedium
            tvPlanAmount.typeface = Fonts.mavenBold
            rbPlan.setOnClickListener {
                // Passing rbPlan as the child makes its id match the rbPlan branch in onClickItem.
                listener.onClickItem(view, rbPlan)
            }
            view.setOnClickListener {
                // The row is passed as both parent and child, so this tap acts only when the row's
                // own id is cvRoot.
                listener.onClickItem(view, view)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AvailablePlansViewHolder {
        return AvailablePlansViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_view_available_plans,
                parent,
                false
            ), this
        )
    }

    override fun getItemCount(): Int = planList.size

    override fun onBindViewHolder(holder: AvailablePlansViewHolder, position: Int) {
        holder.tvPlanName.text = planList[position].title
        // A null subtitle is turned into an empty string before HTML parsing.
        holder.tvDescription.text = Utils.fromHtml(planList[position].subTitleCustom ?: "", CustomTagHandler())
        // A numOfDays above 1 picks text_days, and 1 or less picks days; for example, 30 gives
        // "30" followed by the text_days string.
        val days = activity.getString(
            if(planList[position].numOfDays > 1)
                R.string.text_days
            else R.string.days)
        holder.tvPlanDays.text = "${planList[position].numOfDays} $days"
        holder.tvPlanAmount.text = Utils.formatCurrencyValue(Data.userData.currency, planList[position].amount)
        // Only an isSelect of 1 checks the radio button; any other value leaves it unchecked.
        holder.rbPlan.isChecked = planList[position].isSelect == 1

        // Plan tier colours by amount: platinum, gold, silver, bronze
        if(planList[position].amount >= 1000) {
            // The chain tests the highest limit first and each limit is inclusive: 750 fails 1000
            // and lands in gold, exactly 200 is silver, and 199 falls through to bronze.
            holder.ivPlanImageUpper.setBackgroundColor(ContextCompat.getColor(activity, R.color.plan_platinum_dark))
            holder.ivPlanImageBottom.setBackgroundColor(ContextCompat.getColor(activity, R.color.plan_platinum_light))
        } else if(planList[position].amount >= 500) {
            holder.ivPlanImageUpper.setBackgroundColor(ContextCompat.getColor(activity, R.color.plan_gold_dark))
            holder.ivPlanImageBottom.setBackgroundColor(ContextCompat.getColor(activity, R.color.plan_gold_light))
        } else if(planList[position].amount >= 200) {
            holder.ivPlanImageUpper.setBackgroundColor(ContextCompat.getColor(activity, R.color.plan_silver_dark))
            holder.ivPlanImageBottom.setBackgroundColor(ContextCompat.getColor(activity, R.color.plan_silver_light))
        } else {
            holder.ivPlanImageUpper.setBackgroundColor(ContextCompat.getColor(activity, R.color.plan_bronze_dark))
            holder.ivPlanImageBottom.setBackgroundColor(ContextCompat.getColor(activity, R.color.plan_bronze_light))
        }

    }

    override fun onClickItem(parentView: View?, childView: View?) {
        // The position comes from the row view, not from a stored index, so it stays correct when
        // holders are reused; a null parentView throws here.
        val pos = rv.getChildLayoutPosition(parentView!!)
        // A row being removed or not yet laid out has no position, so the tap is ignored.
        if(pos == RecyclerView.NO_POSITION) return
        when(childView!!.id) {
            R.id.rbPlan -> {
                // Writing 1 at pos and 0 everywhere else keeps at most one plan selected in the
                // shared list.
                for (i in planList.indices) {
                    if (i == pos) {
                        planList[i].isSelect = 1
                    } else {
                        planList[i].isSelect = 0
                    }
                }
                // A full rebind is needed so the radio button of the previously selected row
                // becomes unchecked as well.
                notifyDataSetChanged()

                // The listener runs after the list is updated, so the plan it gets already has
                // isSelect set to 1.
                callback.onPlanSelected(planList[pos])
            }
            R.id.cvRoot -> {
                callback.onViewPlan(planList[pos])
            }
        }
    }
}
