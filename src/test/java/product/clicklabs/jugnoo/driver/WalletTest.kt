/*
 * Drives the wallet screens opened from home: linking by OTP, adding money, amount checks, preset
 * buttons and unlinking. The helpers read whichever fragment is in homeContainer, so they follow
 * screen changes. openWallet can link the wallet on the server before home starts. pay acts as the
 * browser on the payment page and hands its result back to the home activity.
 */
package product.clicklabs.jugnoo.driver

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import product.clicklabs.jugnoo.driver.stripe.wallet.AddWalletFragment
import product.clicklabs.jugnoo.driver.stripe.wallet.WalletRechargeFragment
import product.clicklabs.jugnoo.driver.stripe.wallet.WalletRechargeWebViewActivity

class WalletTest : AppTestBase() {
    lateinit var home: HomeActivity

    fun frag() = home.supportFragmentManager.findFragmentById(R.id.homeContainer)
    fun v(id: Int): View = frag()!!.requireView().findViewById(id)
    /**
     * Null-safe, unlike v, so it can be polled before the view exists.
     */
    fun t(id: Int) = frag()?.view?.findViewById<TextView>(id)?.text?.toString()
    fun type(id: Int, s: String) = (v(id) as EditText).setText(s)
    fun s(id: Int) = home.getString(id)
    fun toast() = ShadowToast.getTextOfLatestToast()

    fun openWallet(linked: Double? = null) {
        // Linked before startHome so the first wallet fetch already sees the balance.
        linked?.let { server.linkWallet(it) }
        home = startHome()
        click(home, R.id.buttonWallet)
        waitFor { frag()?.view != null }
    }

    /** Acts as the browser on the payment page the fragment opened; returns the result code. */
    fun pay(paid: Boolean): Int {
        // Waits for the payment activity started for a result; peek leaves it queued for the next
        // line to take.
        waitFor { shadowOf(home).peekNextStartedActivityForResult()?.intent?.component?.className == WalletRechargeWebViewActivity::class.java.name }
        val started = shadowOf(home).nextStartedActivityForResult
        // Marked before the payment page is requested, so the redirect below reflects it.
        if (paid) server.markPaid(server.lastOrderId())
        val web = Robolectric.buildActivity(WalletRechargeWebViewActivity::class.java, started.intent).setup().get()
        val wv = web.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        // Redirects are off so the Location header can be handed to the WebViewClient, which must
        // claim it, finish the activity and set the result code returned here.
        val c = URL(shadowOf(wv).lastLoadedUrl).openConnection() as HttpURLConnection
        c.instanceFollowRedirects = false
        assertTrue(shadowOf(wv).webViewClient.shouldOverrideUrlLoading(wv, c.getHeaderField("Location")))
        assertTrue(web.isFinishing)
        val code = shadowOf(web).resultCode
        // Delivers the payment result to home the way the system would deliver onActivityResult.
        shadowOf(home).receiveResult(started.intent, code, shadowOf(web).resultIntent)
        return code
    }

    @Test
    fun linksByOtpFromHome() {
        openWallet()
        assertTrue(frag() is AddWalletFragment)
        assertEquals("9876543210", t(R.id.tvOtpNumber))
        click(v(R.id.bVerify))
        waitFor { v(R.id.groupOtpField).visibility == VISIBLE }
        assertEquals("OTP sent to 9876543210", toast())
        type(R.id.editTextOTP, server.lastOtp())
        click(v(R.id.bVerify))
        // Linking swaps in the recharge fragment with a zero balance.
        waitFor { frag() is WalletRechargeFragment && t(R.id.tvBalanceValue) == "₹0" }
        assertTrue(server.walletLinked())
    }

    @Test
    fun addsMoneyFromHome() {
        openWallet(250.0)
        assertEquals("₹250", t(R.id.tvBalanceValue))
        assertEquals("₹200", t(R.id.bAmount2))
        click(v(R.id.bAmount2))
        click(v(R.id.bAddCash))
        assertEquals(RESULT_OK, pay(true))
        waitFor { t(R.id.tvBalanceValue) == "₹450" }
    }

    @Test
    fun otpEmptyAndWrongCodeKeepWalletUnlinked() {
        openWallet()
        assertEquals(GONE, v(R.id.groupOtpField).visibility)
        click(v(R.id.bVerify))
        waitFor { v(R.id.groupOtpField).visibility == VISIBLE }
        assertEquals(s(R.string.verify), t(R.id.bVerify))
        type(R.id.editTextOTP, "  ")
        click(v(R.id.bVerify))
        assertEquals(s(R.string.nl_otp_please_enter_otp), toast())
        // Adds 1 and wraps at a million so the code always differs from the real one, e.g. 999999
        // becomes 000000.
        type(R.id.editTextOTP, "%06d".format((server.lastOtp().toInt() + 1) % 1000000))
        click(v(R.id.bVerify))
        waitFor { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message == "Invalid OTP" } == true }
        assertFalse(server.walletLinked())
        assertTrue(frag() is AddWalletFragment)
    }

    @Test
    fun amountRules() {
        openWallet(0.0)
        val range = home.getString(R.string.amount_range_error, "INR", "INR")
        // Blank, below 1 and above 5000 give the range message; a malformed number gives
        // enter_valid_amount.
        for ((a, m) in listOf("" to range, "   " to range, "0.99" to range, "5000.01" to range,
                "1.2.3" to s(R.string.enter_valid_amount))) {
            ShadowToast.reset()
            type(R.id.etAmount, a)
            click(v(R.id.bAddCash))
            assertEquals(a, m, toast())
        }
        // No rejected amount created an order.
        assertNull(server.lastOrderId())
        for (a in listOf("1", "5000")) {
            // Spaces are trimmed, so " 1 " is sent as amount=1; the \b boundary stops amount=1
            // from matching a longer number such as 10.
            type(R.id.etAmount, " $a ")
            click(v(R.id.bAddCash))
            waitFor { server.lastRequest().let { it.startsWith("/paytm_add_money") && "amount=$a\\b".toRegex() in it } }
        }
    }

    @Test
    fun presetHighlightFollowsText() {
        openWallet(0.0)
        val b = listOf(R.id.bAmount1, R.id.bAmount2, R.id.bAmount3).map { v(it) as TextView }
        val theme = home.getColor(R.color.themeColor)
        // Per button: (text in theme colour, orange bordered background); both must hold together.
        fun lit() = b.map { (it.currentTextColor == theme) to
                (shadowOf(it.background).createdFromResId == R.drawable.background_white_rounded_orange_bordered) }
        fun only(i: Int) = List(3) { (it == i) to (it == i) }
        click(b[2])
        assertEquals("500.0", t(R.id.etAmount))
        assertEquals(only(2), lit())
        // The highlight follows the value: 100 and 200.0 match presets 0 and 1, empty or
        // non-numeric text keeps the last highlight, and 200.5 clears all.
        for ((a, i) in listOf("100" to 0, "200.0" to 1, "" to 1, "x" to 1, "200.5" to -1)) {
            type(R.id.etAmount, a)
            assertEquals(a, only(i), lit())
        }
    }

    @Test
    fun unpaidRechargeShowsErrorAndKeepsBalance() {
        openWallet(250.0)
        type(R.id.etAmount, "75")
        click(v(R.id.bAddCash))
        assertEquals(RESULT_CANCELED, pay(false))
        // A payment not made shows a generic error, and the balance stays 250 on both server and
        // screen.
        assertEquals(s(R.string.some_error_occured), toast())
        assertEquals(250.0, server.walletBalance(), 0.0)
        assertEquals("₹250", t(R.id.tvBalanceValue))
    }

    @Test
    fun unlinkAsksThenShowsAddWallet() {
        openWallet(5.0)
        // Two clicks on the edit icon enter and leave edit mode; the third enters it again, hiding
        // the cash group and turning the add button into unlink.
        click(v(R.id.ivEdit))
        click(v(R.id.ivEdit))
        assertEquals(VISIBLE, v(R.id.groupAddCash).visibility)
        assertEquals(s(R.string.add_to_paytm), t(R.id.bAddCash))
        click(v(R.id.ivEdit))
        assertEquals(GONE, v(R.id.groupAddCash).visibility)
        assertEquals(s(R.string.unlink_wallet), t(R.id.bAddCash))
        click(v(R.id.bAddCash))
        val d = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(s(R.string.wallet_remove_alert), shadowOf(d).message)
        // The negative button only dismisses; the wallet stays linked until the positive one is
        // pressed.
        click(d.getButton(BUTTON_NEGATIVE))
        assertFalse(d.isShowing)
        click(v(R.id.bAddCash))
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE))
        waitFor { frag() is AddWalletFragment && frag()!!.view != null }
        assertFalse(server.walletLinked())
    }
}
