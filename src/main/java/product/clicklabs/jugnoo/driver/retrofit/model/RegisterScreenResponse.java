/*
 * Answer type of the cancel-ride call; it adds nothing to the common flag and message.
 */
package product.clicklabs.jugnoo.driver.retrofit.model;

import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponse;

public class RegisterScreenResponse extends FeedCommonResponse {
}
