/*
 * Checks sign-in from the splash screen against the local server. A valid token opens home with
 * its four entry buttons and fills Data from the server's answer. A wrong token shows a message
 * about logging in and starts no further activity.
 */
package product.clicklabs.jugnoo.driver

import android.view.View
import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class StartTest : AppTestBase() {

    @Test
    fun signsInAndOpensHome() {
        val home = startHome()
        val entries = listOf(R.id.buttonPlans, R.id.buttonWallet, R.id.buttonUpi, R.id.buttonCancelCurrentRide)
            .map { home.findViewById<Button>(it) }.filter { it.visibility == View.VISIBLE }.map { it.text.toString() }
        println("Home shows: $entries")
        assertEquals(listOf("Plans", "Wallet", "UPI", "Cancel ride"), entries)
        assertEquals("9876543210", Data.userData.phoneNo)
        assertEquals(server.accessToken(), Data.userData.accessToken)
        assertEquals("1001", Data.getCurrentCustomerInfo().engagementId)
        assertEquals(3, Data.cancelOptionsList.size)
    }

    @Test
    fun wrongTokenShowsTheMessageAndStaysOnSplash() {
        // This overwrites the token that startServer saved before the splash starts, so sign-in
        // uses the wrong one.
        settings("wrong")
        val splash = Robolectric.buildActivity(SplashNewActivity::class.java).setup().get()
        waitFor { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message.contains("log in") } == true }
        assertNull(shadowOf(splash).nextStartedActivity)
    }
}
