/*
 * The signed-in driver's fields, copied by JSONParser from the sign-in answer's user_data.
 */
package product.clicklabs.jugnoo.driver;

public class UserData {
    public String accessToken, phoneNo, currency, driverUpi;
    public int onlyCashRides, onlyLongRides;
}
