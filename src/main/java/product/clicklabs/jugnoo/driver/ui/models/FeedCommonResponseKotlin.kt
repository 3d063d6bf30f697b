package product.clicklabs.jugnoo.driver.ui.models

/**
 * The Kotlin name of FeedCommonResponse.
 */
open class FeedCommonResponseKotlin : FeedCommonResponse()
