package product.clicklabs.jugnoo.driver.retrofit.model

/**
 * The recorded purchase of a plan; the app reads none of its fields.
 */
class PurchaseData
