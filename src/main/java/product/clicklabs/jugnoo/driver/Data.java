/*
 * Static state shared across the app. JSONParser fills it at sign-in, and the home screen and
 * adapters read it.
 */
package product.clicklabs.jugnoo.driver;

import java.util.ArrayList;

import product.clicklabs.jugnoo.driver.datastructure.CancelOption;

/**
 * What the sign-in gives: the driver, the cancel reasons and the rides assigned to the driver.
 */
public class Data {
    public static UserData userData;
    public static ArrayList<CancelOption> cancelOptionsList;
    public static ArrayList<CustomerInfo> assignedCustomerInfos = new ArrayList<>();

    /**
     * Linear search by engagement ID. It returns the first match when two rides share an ID, and
     * null when none matches.
     */
    public static CustomerInfo getCustomerInfo(String engagementId) {
        for (CustomerInfo customerInfo : assignedCustomerInfos) {
            if (customerInfo.engagementId.equals(engagementId)) {
                return customerInfo;
            }
        }
        return null;
    }

    /**
     * The first assigned ride counts as the current one. Null when none is assigned, which hides
     * HomeActivity's cancel button.
     */
    public static CustomerInfo getCurrentCustomerInfo() {
        return assignedCustomerInfos.isEmpty() ? null : assignedCustomerInfos.get(0);
    }
}
