/*
 * Robolectric tests for the plans screens, run against the local server from AppTestBase. They
 * cover the plans list and its colours, the bought-plan page with its days-left ring and toggles,
 * purchase versus renewal, wallet payment, payment option rules, an expired plan, and parcelling,
 * tag rewriting and DateOperations. Most waits poll waitFor, because server answers arrive on
 * background threads.
 */
package product.clicklabs.jugnoo.driver

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.*
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import product.clicklabs.jugnoo.driver.home.plans.fragment.*
import product.clicklabs.jugnoo.driver.retrofit.model.PlanInfo
import product.clicklabs.jugnoo.driver.retrofit.model.SubscriptionPlan
import product.clicklabs.jugnoo.driver.stripe.model.WalletModelResponse
import product.clicklabs.jugnoo.driver.stripe.model.WalletModelResponse.PaymentModeConfigData as C
import product.clicklabs.jugnoo.driver.stripe.wallet.AddWalletFragment
import product.clicklabs.jugnoo.driver.stripe.wallet.dialog.PaymentOptionsDialog
import product.clicklabs.jugnoo.driver.utils.DateOperations
import product.clicklabs.jugnoo.driver.utils.OtpCircularView

class PlansTest : AppTestBase() {
    lateinit var home: HomeActivity

    /**
     * Advances the main looper by one second of scheduled time, so delayed posts such as
     * animations also run.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    private fun top() = home.supportFragmentManager.findFragmentById(R.id.homeContainer)
    private fun <T : Fragment> shown(c: Class<T>): View {
        // Waits until a fragment of that class is on top and has its view, then idles for delayed
        // work.
        waitFor { c.isInstance(top()) && top()!!.view != null }
        idle()
        return top()!!.requireView()
    }
    private fun plans(): View {
        home = startHome()
        click(home, R.id.buttonPlans)
        return shown(AllPlansFragment::class.java)
    }
    /**
     * Returns one item view per adapter position; a position with no bound holder makes !! throw,
     * so every row must be laid out.
     */
    private fun rows(rv: RecyclerView) = (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
    private fun plansRows(v: View) = rows(v.findViewById(R.id.rvAvailablePlans))
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    private fun ring(v: View) = v.findViewById<OtpCircularView>(R.id.cpbDaysLeft).progress
    /**
     * single throws unless exactly one bought-plan page is in the child fragment manager.
     */
    private fun page() = (top() as AllPlansFragment).childFragmentManager.fragments.single { it is BoughtPlanFragment }.requireView()
    private fun payDialog(): Dialog {
        // The previous dialog is remembered, so the wait only accepts a new one that holds the
        // payment options list.
        val old = ShadowDialog.getLatestDialog()
        click(top()!!.requireView().findViewById(R.id.btnPurchasePlan))
        waitFor { ShadowDialog.getLatestDialog().let { it != old && it?.findViewById<View>(R.id.rvPaymentOptions) != null } }
        idle()
        return ShadowDialog.getLatestDialog()
    }
    private fun buyDialog(): Dialog {
        // Row 2 is the 15-day plan in the list that browsesPlans checks.
        click(plansRows(plans())[2])
        shown(PurchasePlanFragment::class.java)
        return payDialog()
    }
    private fun options(d: Dialog) = rows(d.findViewById(R.id.rvPaymentOptions))
    /**
     * Only days, end date and renew vary; parcelsTagsAndDates checks tag rewriting on the subtitle
     * HTML.
     */
    private fun plan(days: Long, end: String?, renew: Int?) =
        PlanInfo(1, 2, 3, 4, 5, 6, 7, 8, 9, days, 150.0, 12, "t", null, "2024-01-01T00:00:00.000Z", end, "<ul class=a><li>x</li></ul>", 0, renew)

    @Test
    fun browsesPlans() {
        val v = plans()
        val r = plansRows(v)
        assertEquals(listOf("1 day ₹199", "7 days ₹200", "15 days ₹500", "30 days ₹1,000"),
            r.map { text(it, R.id.tvPlanDays) + " " + text(it, R.id.tvPlanAmount) })
        assertEquals("• Unlimited rides\n• No commission for 1 day(s)", text(r[0], R.id.tvDescription).trim())
        listOf("bronze", "silver", "gold", "platinum").forEachIndexed { i, t ->
            mapOf(R.id.ivPlanImageUpper to "dark", R.id.ivPlanImageBottom to "light").forEach { (id, s) ->
                val c = home.resources.getIdentifier("plan_${t}_$s", "color", home.packageName)
                assertEquals(home.getColor(c), (r[i].findViewById<View>(id).background as ColorDrawable).color)
            }
        }
        click(r[0].findViewById(R.id.rbPlan))
        click(r[2].findViewById(R.id.rbPlan))
        idle()
        // Selection is single choice: after checking row 0 and then row 2, only row 2 stays
        // checked.
        assertEquals(listOf(false, false, true, false), plansRows(v).map { it.findViewById<RadioButton>(R.id.rbPlan).isChecked })
        assertEquals(1, v.findViewById<ViewPager>(R.id.vpBoughtPlan).adapter!!.count)
    }

    @Test
    fun boughtPlanPageAndToggles() {
        plans()
        val p = page()
        // The bought plan is expected to end 20 days from now, so the date is computed from the
        // current clock in the format of DateOperations.utcToLocalForPlans.
        val end = SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(Date(System.currentTimeMillis() + 20 * 86400000L))
        assertEquals(listOf("30-day plan", "20\ndays left", "Valid till\n$end"),
            listOf(R.id.tvPlanType, R.id.tvDaysLeft, R.id.tvValidityDate).map { text(p, it) })
        // Ring progress is days left over plan days times 100, so 20 of 30 gives 66.67.
        assertEquals(2000 / 30f, ring(p), 0.01f)
        fun toggle(i: Int) = click(rows(p.findViewById(R.id.rvPlanOptions))[i].findViewById(R.id.ivPlanToggle))
        toggle(0)
        // Each toggle is sent to the server, and the test waits for the app's copy of the flag
        // before the next click.
        waitFor { Data.userData.onlyCashRides == 1 }
        toggle(1)
        waitFor { Data.userData.onlyLongRides == 1 }
        toggle(0)
        waitFor { Data.userData.onlyCashRides == 0 }
        idle()
        // Cash was switched on and then off, and long rides on once, so the server ends with 0 and
        // 1.
        assertEquals(listOf(0, 1), listOf(server.cashRides(), server.longRides()))
        assertEquals(listOf(R.drawable.ic_new_toggle_off, R.drawable.ic_new_toggle_on), rows(p.findViewById(R.id.rvPlanOptions))
            .map { shadowOf(it.findViewById<ImageView>(R.id.ivPlanToggle).drawable).createdFromResId })
        val rv = p.findViewById<RecyclerView>(R.id.rvPlanOptions)
        val t = rows(rv)[0].findViewById<View>(R.id.ivPlanToggle)
        // The toggle view captured before the refresh is clicked afterwards, and the server's cash
        // value must still read 0.
        rv.adapter!!.notifyDataSetChanged()
        click(t)
        assertEquals(0, server.cashRides())
    }

    @Test
    fun planForPurchaseOrRenewal() {
        click(plansRows(plans())[2])
        var v = shown(PurchasePlanFragment::class.java)
        assertEquals(listOf("15\ndays", "Purchase for ₹500"), listOf(text(v, R.id.tvDaysLeft), text(v, R.id.btnPurchasePlan)))
        assertTrue(text(v, R.id.tvPlanBenefits).contains("• Valid 15 day(s) from purchase\n• No refunds"))
        click(home, R.id.buttonPlans)
        waitFor { top() is AllPlansFragment }
        idle()
        // Clicking the bought-plan page opens the same fragment in renewal mode, with days left
        // and the 30-day price.
        click(page())
        v = shown(PurchasePlanFragment::class.java)
        assertEquals(listOf("20\ndays left", "Renew for ₹1,000"), listOf(text(v, R.id.tvDaysLeft), text(v, R.id.btnPurchasePlan)))
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.btnPurchasePlan).visibility)
        assertEquals(2000 / 30f, ring(v), 0.01f)
    }

    @Test
    fun buysPlanWithWallet() {
        server.linkWallet(600.0)
        val d = buyDialog()
        val o = options(d)
        assertEquals(listOf("Paytm Wallet(₹600)", "UPI / Cards / Netbanking"), o.map { text(it, R.id.tvPaymentOption) })
        // Choosing the wallet, whose 600 covers the 500 price, and confirming should leave a
        // balance of 100 and add a second bought-plan page.
        click(o[0])
        click(d.findViewById(R.id.buttonConfirm))
        waitFor { ShadowToast.getTextOfLatestToast() == "Plan purchased" }
        assertFalse(d.isShowing)
        assertEquals(100.0, server.walletBalance(), 0.0)
        waitFor { (top() as? AllPlansFragment)?.view?.findViewById<ViewPager>(R.id.vpBoughtPlan)?.adapter?.count == 2 }
    }

    @Test
    fun paymentOptionsRules() {
        var d = buyDialog()
        // With no wallet linked, the first option offers to add one.
        assertEquals("Add Paytm Wallet", text(options(d)[0], R.id.tvPaymentOption))
        // Confirming without a selection only shows a toast, and the dialog stays open.
        click(d.findViewById(R.id.buttonConfirm))
        assertEquals("Please select a payment option", ShadowToast.getTextOfLatestToast())
        assertTrue(d.isShowing)
        click(options(d)[1])
        click(d.findViewById(R.id.buttonConfirm))
        // With this server, the second option ends in an alert reading "Payment pending".
        waitFor { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message == "Payment pending" } == true }
        d = payDialog()
        click(options(d)[0])
        shown(AddWalletFragment::class.java)
        assertFalse(d.isShowing)
        // Of the five configs given directly, only (1, 2, 12.5) and (1, 6) survive as models, in
        // that order, with the balance shown with its symbol, or null when none was given.
        PaymentOptionsDialog.show(home, WalletModelResponse("INR",
            listOf(C(0, 2, 5.0), C(1, 3, 1.0), C(null, 6), C(1, 2, 12.5), C(1, 6))), null)
        assertEquals(listOf("2 1 ₹12.5", "6 1 null"),
            PaymentOptionsDialog.paymentOptionModels.map { "${it.paymentOptionPref} ${it.linked} ${it.balance}" })
    }

    @Test
    fun expiredPlanAndTwoDays() {
        home = startHome()
        val p = plan(2, "2024-01-31T00:00:00.000Z", null)
        home.supportFragmentManager.beginTransaction()
            .replace(R.id.homeContainer, AllPlansFragment.newInstance(SubscriptionPlan(arrayListOf(p), arrayListOf(p)))).commitNow()
        idle()
        assertEquals("2 days", text(plansRows(top()!!.requireView())[0], R.id.tvPlanDays))
        val v = page()
        // The end date lies in the past, so days left is negative and the unit reads singular.
        assertTrue(text(v, R.id.tvDaysLeft).matches(Regex("-\\d+\nday left")))
        // A negative share shows as 0, since setProgress clamps values below 0.
        assertEquals(0f, ring(v))
        click(v)
        val r = shown(PurchasePlanFragment::class.java)
        // An expired plan with no renew value offers no purchase button on its screen.
        assertEquals(View.GONE, r.findViewById<View>(R.id.btnPurchasePlan).visibility)
        assertEquals(0f, ring(r))
    }

    @Test
    fun parcelsTagsAndDates() {
        val p = plan(2, "2024-01-31T00:00:00.000Z", null)
        val parcel = Parcel.obtain()
        SubscriptionPlan(arrayListOf(p), null).writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val s = SubscriptionPlan.createFromParcel(parcel)
        assertNull(s.purchasedPlan)
        // A null renew comes back from the parcel as 0; once p is set to match, the JSON
        // comparison shows every other field round-tripped.
        assertEquals(0, s.planData!![0].renew)
        p.renew = 0
        assertEquals(Gson().toJson(p), Gson().toJson(s.planData!![0]))
        // ul and li tags are rewritten to U_L and L_I, and their attributes are kept.
        assertEquals("<U_L class=a><L_I>x</L_I></U_L>", p.subTitleCustom)
        assertNull(p.termsNConditionsCustom)
        val tz = TimeZone.getDefault()
        // Kolkata is UTC+5:30, so 18:30 UTC on 31 May is midnight on 1 June; the default zone is
        // restored in finally for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"))
        try {
            assertEquals("01 Jun 2024", DateOperations.utcToLocalForPlans("2024-05-31T18:30:00.000Z"))
        } finally {
            TimeZone.setDefault(tz)
        }
        assertNull(DateOperations.utcToLocalForPlans("31-05-2024"))
        // 30.5 days rounds up to 31; reversed, -30.5 rounds up to -30, since Math.ceil rounds
        // toward positive infinity.
        assertEquals(31, DateOperations.diffTwoDays("2024-06-01T00:00:00.000Z", "2024-05-01T12:00:00.000Z"))
        assertEquals(-30, DateOperations.diffTwoDays("2024-05-01T12:00:00.000Z", "2024-06-01T00:00:00.000Z"))
        assertEquals(0, DateOperations.diffTwoDays(null, Date()))
    }
}
