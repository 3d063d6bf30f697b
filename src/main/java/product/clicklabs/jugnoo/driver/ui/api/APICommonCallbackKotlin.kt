package product.clicklabs.jugnoo.driver.ui.api

/**
 * The Kotlin name of APICommonCallback.
 */
abstract class APICommonCallbackKotlin<T> : APICommonCallback<T>()
