/*
 * Drives the home screen under Robolectric to check the driver's UPI dialog and the ride-cancel
 * dialog. Dialogs are found by fragment tag ("upi" or "cancel"), and their views are clicked
 * directly. Each test starts from startHome and reads back server.driverUpi, server.rideAssigned
 * and server.lastRequest to see what was sent.
 */
package product.clicklabs.jugnoo.driver

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import android.widget.ListView
import androidx.fragment.app.DialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import product.clicklabs.jugnoo.driver.utils.Prefs

class UpiCancelTest : AppTestBase() {

    /**
     * Null once that dialog is dismissed, which waitFor uses to tell that a save or cancel has
     * finished.
     */
    private fun dialog(home: HomeActivity, tag: String) =
        home.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

    private fun openUpi(home: HomeActivity): EditText {
        click(home, R.id.buttonUpi)
        return dialog(home, "upi")!!.requireView().findViewById(R.id.etUpi)
    }

    @Test
    fun savesTheDriversUpi() {
        val home = startHome()
        // The second round expects the dialog to open prefilled with the value saved in the first,
        // so a save must reach the server and be read back.
        for ((saved, typed) in listOf("driver@upi" to "new@upi", "new@upi" to "new.driver@ok-upi")) {
            val etUpi = openUpi(home)
            assertEquals(saved, etUpi.text.toString())
            etUpi.setText(typed)
            click(dialog(home, "upi")!!.requireView().findViewById(R.id.btnSaveUpi))
            waitFor { dialog(home, "upi") == null }
            assertEquals(typed, server.driverUpi())
        }
    }

    @Test
    fun sendsOnlyAChangedWellFormedUpi() {
        val home = startHome()
        val etUpi = openUpi(home)
        val save = dialog(home, "upi")!!.requireView().findViewById<View>(R.id.btnSaveUpi)
        val before = server.lastRequest()
        // In order: the value already saved, empty text, no @, and two @ signs; none may be sent,
        // and the last leaves the invalid_upi toast.
        for (text in listOf("driver@upi", "", "not an upi", "a@b@c")) {
            etUpi.setText(text)
            click(save)
        }
        assertEquals(home.getString(R.string.invalid_upi), ShadowToast.getTextOfLatestToast())
        // An unchanged last request shows that no attempt reached the server at all.
        assertEquals(before, server.lastRequest())
        assertEquals("driver@upi", server.driverUpi())
    }

    private fun openCancel(home: HomeActivity): View {
        click(home, R.id.buttonCancelCurrentRide)
        return dialog(home, "cancel")!!.requireView()
    }

    private fun row(view: View, i: Int): View {
        val list = view.findViewById<ListView>(R.id.listViewCancelOptions)
        // A ListView creates no rows until it is measured and laid out, so without these calls
        // getChildAt returns null; measure(0, 0) passes unspecified specs.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        return list.getChildAt(i)
    }

    @Test
    fun cancelsTheRideWithAReason() {
        val home = startHome()
        val view = openCancel(home)
        // Row 1 is the second reason, sent form-encoded as Pickup+too+far.
        click(row(view, 1))
        click(view.findViewById(R.id.buttonCancelRide))
        waitFor { ShadowToast.getTextOfLatestToast() == "Ride cancelled" }
        assertFalse(server.rideAssigned())
        assertTrue(server.lastRequest().contains("cancellation_reason=Pickup+too+far"))
        assertEquals(View.GONE, home.findViewById<View>(R.id.buttonCancelCurrentRide).visibility)
        assertEquals(1, Prefs.with(home).getInt(DriverTimeoutCheck.SP_TIMEOUT_COUNT + 2, 0))
    }

    @Test
    fun keepsOneReasonAndAsksForOne() {
        val home = startHome()
        val view = openCancel(home)
        val other = view.findViewById<EditText>(R.id.editTextOtherCancelOption)
        val cancel = view.findViewById<View>(R.id.buttonCancelRide)
        click(cancel)
        assertEquals(home.getString(R.string.select_reason),
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        click(row(view, 0))
        assertTrue(Data.cancelOptionsList[0].checked)
        // Choosing the free-text option clears every checked reason, so only one kind of reason is
        // active at a time.
        click(view.findViewById(R.id.relativeLayoutOtherCancelOptionInner))
        assertFalse(Data.cancelOptionsList.any { it.checked })
        assertEquals(View.VISIBLE, other.visibility)
        // Blank text counts as empty.
        other.setText("  ")
        click(cancel)
        assertEquals(home.getString(R.string.please_enter_something), ShadowToast.getTextOfLatestToast())
        click(row(view, 2))
        assertEquals(View.GONE, other.visibility)
        assertTrue(server.rideAssigned())
    }

    @Test
    fun reportsARefusedOrOfflineCancel() {
        val home = startHome()
        // An unknown customer id makes the server refuse: the dialog still closes, but the ride
        // stays assigned and the cancel button stays visible.
        Data.getCurrentCustomerInfo().userId = 999
        var view = openCancel(home)
        click(row(view, 0))
        click(view.findViewById(R.id.buttonCancelRide))
        waitFor { dialog(home, "cancel") == null }
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertTrue(server.rideAssigned())
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.buttonCancelCurrentRide).visibility)

        view = openCancel(home)
        // With no assigned customer, the cancel ends on the device with the dialog closed and
        // server_error shown; a customer is added back so the next openCancel has one.
        Data.assignedCustomerInfos.clear()
        ShadowToast.reset()
        click(row(view, 0))
        click(view.findViewById(R.id.buttonCancelRide))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertNull(dialog(home, "cancel"))
        assertEquals(home.getString(R.string.server_error), ShadowToast.getTextOfLatestToast())
        Data.assignedCustomerInfos.add(CustomerInfo().apply { engagementId = "x" })

        // With no active network, the next cancel shows the connectivity alert.
        shadowOf(home.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        view = openCancel(home)
        click(row(view, 0))
        click(view.findViewById(R.id.buttonCancelRide))
        assertEquals("Check your internet connection.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
    }
}
