package product.clicklabs.jugnoo.driver.ui.api

import android.app.Activity

/**
 * The Kotlin name of ApiCommon.
 */
class ApiCommonKt<T>(activity: Activity, showLoader: Boolean, putDefaultParams: Boolean, putAccessToken: Boolean) :
    ApiCommon<T>(activity, showLoader, putDefaultParams, putAccessToken)
