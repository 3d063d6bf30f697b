/*
 * Turns server JSON into the app's static state and messages. parseAccessTokenLoginData replaces
 * the user data, the cancel reasons and the assigned rides on every call, so a second sign-in
 * keeps nothing from the first.
 */
package product.clicklabs.jugnoo.driver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import product.clicklabs.jugnoo.driver.datastructure.CancelOption;

public class JSONParser {
    /**
     * Prefers "message", falls back to "error", and returns an empty string when neither key is
     * present.
     */
    public static String getServerMessage(JSONObject jObj) {
        return jObj.optString("message", jObj.optString("error", ""));
    }

    /**
     * Fills Data from the sign-in answer: the driver, the cancel reasons and the assigned ride.
     */
    public static void parseAccessTokenLoginData(JSONObject jObj) {
        // optString and optInt return "" and 0 for missing keys, so absent fields end up as empty
        // strings and zeroes rather than throwing.
        JSONObject user = jObj.optJSONObject("user_data");
        UserData userData = new UserData();
        userData.accessToken = user.optString("access_token");
        userData.phoneNo = user.optString("phone_no");
        userData.currency = user.optString("currency");
        userData.driverUpi = user.optString("driver_upi");
        userData.onlyCashRides = user.optInt("only_cash_rides");
        userData.onlyLongRides = user.optInt("only_long_rides");
        Data.userData = userData;

        // Each reason starts unchecked. A missing or empty cancel_options array leaves the list
        // empty, so the cancel list adapter counts zero rows.
        Data.cancelOptionsList = new ArrayList<>();
        JSONArray options = jObj.optJSONArray("cancel_options");
        for (int i = 0; options != null && i < options.length(); i++) {
            Data.cancelOptionsList.add(new CancelOption(options.optJSONObject(i).optString("reason")));
        }

        // Cleared before adding, so after sign-in the list holds at most the one current_ride.
        // Without current_ride, getCurrentCustomerInfo returns null.
        Data.assignedCustomerInfos.clear();
        JSONObject ride = jObj.optJSONObject("current_ride");
        if (ride != null) {
            CustomerInfo customerInfo = new CustomerInfo();
            // Missing fields become an empty engagement ID, zero IDs and a null delivery_info.
            customerInfo.engagementId = ride.optString("engagement_id");
            customerInfo.userId = ride.optInt("user_id");
            customerInfo.referenceId = ride.optInt("reference_id");
            customerInfo.deliveryInfoInRideDetails = ride.optJSONObject("delivery_info");
            Data.assignedCustomerInfos.add(customerInfo);
        }
    }
}
