/*
 * Shows plan options as rows, each with a title and an on/off toggle image. The adapter keeps its
 * own list, and updateList replaces that list with a new set. Tapping a toggle does not change the
 * stored option. It only reports the option's tag, the flipped value and the position to the
 * PlanOptionsToggleListener. The toggle on screen changes only after the caller passes a new list
 * through updateList.
 */
package product.clicklabs.jugnoo.driver.home.plans.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.adapters.ItemListener
import product.clicklabs.jugnoo.driver.retrofit.model.PlanOption
import product.clicklabs.jugnoo.driver.utils.Fonts

class PlanOptionsAdapter(val activity: Activity, val rv : RecyclerView, val callback : PlanOptionsToggleListener) :
    RecyclerView.Adapter<PlanOptionsAdapter.PlanOptionsViewHolder>(), ItemListener {
    interface PlanOptionsToggleListener {
        /**
         * value is the new state being asked for, the opposite of the option's current select
         * flag.
         */
        fun onToggleChanged(tag: String, value: Boolean, pos:Int )
    }


    /**
     * This is a separate list object, although updateList copies references, so its PlanOption
     * elements are the same objects as the caller's.
     */
    private var options:ArrayList<PlanOption> = arrayListOf()


    inner class PlanOptionsViewHolder(view: View, listener: ItemListener) : RecyclerView.ViewHolder(view) {
        val tvPlanOption  = view.findViewById<TextView>(R.id.tvPlanOption)
        val ivPlanToggle  = view.findViewById<ImageView>(R.id.ivPlanToggle)
        init {
            tvPlanOption.typeface = Fonts.mavenRegular
            ivPlanToggle.setOnClickListener {
                // adapterPosition is read on each click because the holder is reused for different
                // rows. It has no position between a list change and the next layout pass.
                val pos = adapterPosition
                if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
                // An option with select true reports value false, and an option with select false
                // reports value true.
                val opt = options[pos]
                callback.onToggleChanged( opt.tag, !opt.select, pos)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanOptionsViewHolder {
        return PlanOptionsViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_view_plans_options,
                parent,
                false
            ), this
        )
    }

    override fun getItemCount(): Int = options.size

    fun updateList(list:ArrayList<PlanOption>) {
        options.clear()
        options.addAll(list)
        // A full rebind redraws every row, because the old and new lists are not compared.
        notifyDataSetChanged()
    }
    override fun onBindViewHolder(holder: PlanOptionsViewHolder, position: Int) {
        holder.tvPlanOption.text = options[position].title
        // The drawable follows the select flag, so the toggle looks changed only after the data is
        // updated.
        if(options[position].select) {
            holder.ivPlanToggle.setImageResource(R.drawable.ic_new_toggle_on)
        } else {
            holder.ivPlanToggle.setImageResource(R.drawable.ic_new_toggle_off)
        }
    }

    // Toggle clicks are handled directly in the view holder
    override fun onClickItem(parentView: View?, childView: View?) {
    }
}
