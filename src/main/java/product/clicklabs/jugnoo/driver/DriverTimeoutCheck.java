package product.clicklabs.jugnoo.driver;

import android.content.Context;

import product.clicklabs.jugnoo.driver.utils.Prefs;

/**
 * Counts the events, per type, that lead to a timeout buffer for the driver (2: a ride cancelled by the driver).
 */
public class DriverTimeoutCheck {
    public static final String SP_TIMEOUT_COUNT = "timeout_count_";

    public void timeoutBuffer(Context context, int type) {
        Prefs prefs = Prefs.with(context);
        prefs.save(SP_TIMEOUT_COUNT + type, prefs.getInt(SP_TIMEOUT_COUNT + type, 0) + 1);
    }
}
