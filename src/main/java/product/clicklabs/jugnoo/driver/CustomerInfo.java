/*
 * One assigned ride, keyed by its engagement ID. JSONParser fills it from the sign-in answer and
 * Data holds it.
 */
package product.clicklabs.jugnoo.driver;

import org.json.JSONObject;

public class CustomerInfo {
    public String engagementId;
    public int userId, referenceId;
    public JSONObject deliveryInfoInRideDetails;

    public void setDeliveryInfoInRideDetails(JSONObject deliveryInfoInRideDetails) {
        this.deliveryInfoInRideDetails = deliveryInfoInRideDetails;
    }
}
