package product.clicklabs.jugnoo.driver.retrofit.model

/**
 * The payment order of a purchase paid outside the wallet; the app reads none of its fields.
 */
class RazorPayData
