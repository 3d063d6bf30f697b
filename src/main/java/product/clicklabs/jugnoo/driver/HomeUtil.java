/*
 * Adds the fields sent with server requests: a fixed device type and app version, plus the
 * device's language code. Keys already in the map with these names are overwritten.
 */
package product.clicklabs.jugnoo.driver;

import java.util.Locale;
import java.util.Map;

public class HomeUtil {
    public static void putDefaultParams(Map<String, String> params) {
        params.put("device_type", "0");
        params.put("app_version", "1");
        params.put("locale", Locale.getDefault().getLanguage());
    }
}
