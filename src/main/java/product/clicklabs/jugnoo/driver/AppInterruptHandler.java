/*
 * Callbacks through which a ride cancellation's outcome reaches the screen that shows it.
 */
package product.clicklabs.jugnoo.driver;

public interface AppInterruptHandler {
    void handleCancelRideSuccess(String engagementId, String message);

    void handleCancelRideFailure(String message);
}
