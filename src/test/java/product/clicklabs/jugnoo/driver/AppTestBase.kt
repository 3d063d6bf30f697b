package product.clicklabs.jugnoo.driver

import android.app.Activity
import android.os.Looper
import android.view.View
import org.robolectric.RuntimeEnvironment
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import product.clicklabs.jugnoo.driver.retrofit.RestClient
import product.clicklabs.jugnoo.driver.utils.Prefs
import standin.DriverServer

/**
 * Starts the stand-in server on a free port and points the app's settings at it.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    lateinit var server: DriverServer

    @Before
    fun startServer() {
        server = DriverServer(0)
        server.start()
        settings(server.accessToken())
    }

    @After
    fun stopServer() = server.stop()

    fun settings(accessToken: String) {
        val prefs = Prefs.with(RuntimeEnvironment.getApplication())
        prefs.save(RestClient.SP_SERVER_URL, server.url())
        prefs.save(RestClient.SP_MAPS_URL, server.url())
        prefs.save(SplashNewActivity.SP_ACCESS_TOKEN, accessToken)
    }

    /** Runs the main looper until the condition holds: Retrofit answers on its own threads. */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!condition()) {
            if (System.currentTimeMillis() > end) fail("timed out")
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** Starts the launcher and, once it has signed in, the home screen it opens. */
    fun startHome(): HomeActivity {
        val splash = Robolectric.buildActivity(SplashNewActivity::class.java).setup().get()
        waitFor { shadowOf(splash).peekNextStartedActivity() != null }
        return Robolectric.buildActivity(HomeActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
    }

    fun click(activity: Activity, id: Int) = click(activity.findViewById(id))

    fun click(view: View) {
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
