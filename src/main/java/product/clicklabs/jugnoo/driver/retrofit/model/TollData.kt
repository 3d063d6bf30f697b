package product.clicklabs.jugnoo.driver.retrofit.model

/**
 * One toll of TollDataResponse; the app reads none of its fields.
 */
class TollData
