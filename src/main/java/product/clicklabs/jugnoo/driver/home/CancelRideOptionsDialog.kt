/*
 * A full-screen dialog that lets the driver pick a cancellation reason, either from the shared
 * Data.cancelOptionsList or as free text under an "other" option, and then asks the server to
 * cancel the engagement whose id was passed in through newInstance. onCreateView inflates the
 * layout, sets fonts and wires the listeners in setData, then clears any earlier selection. Two
 * pieces of state hold the selection: the otherChecked flag and the checked flags on the list
 * items, which the adapter displays. Choosing "other" clears every item flag, and the adapter
 * callback clears otherChecked. When the server replies, the dialog closes and the result is
 * passed to HomeActivity.appInterruptHandler.
 */
package product.clicklabs.jugnoo.driver.home

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.RelativeLayout
import android.widget.ScrollView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import kotlin.jvm.JvmStatic

import org.json.JSONObject

import product.clicklabs.jugnoo.driver.Data
import product.clicklabs.jugnoo.driver.DriverTimeoutCheck
import product.clicklabs.jugnoo.driver.HomeActivity
import product.clicklabs.jugnoo.driver.HomeUtil
import product.clicklabs.jugnoo.driver.JSONParser
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.SplashNewActivity
import product.clicklabs.jugnoo.driver.adapters.CancelOptionsListAdapter
import product.clicklabs.jugnoo.driver.datastructure.ApiResponseFlags
import product.clicklabs.jugnoo.driver.retrofit.RestClient
import product.clicklabs.jugnoo.driver.retrofit.model.RegisterScreenResponse
import product.clicklabs.jugnoo.driver.utils.AppStatus
import product.clicklabs.jugnoo.driver.utils.DialogPopup
import product.clicklabs.jugnoo.driver.utils.Fonts
import product.clicklabs.jugnoo.driver.utils.NonScrollListView
import product.clicklabs.jugnoo.driver.utils.Utils

import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response
import retrofit.mime.TypedByteArray

class CancelRideOptionsDialog : DialogFragment() {

    /**
     * This is assigned only inside setData, and only when an engagement id is present.
     * setCancellationOptions and updateCheckBoxes call notifyDataSetChanged on it, so they must
     * not run before that assignment.
     */
    private lateinit var cancelOptionsListAdapter: CancelOptionsListAdapter
    /**
     * When true, the cancel button takes the reason from the edit text instead of scanning the
     * list for a checked item.
     */
    private var otherChecked = false
    /**
     * This is set first in onCreateView, before setFonts and setData run. Every view lookup in the
     * class goes through it.
     */
    lateinit var rootView: View

    companion object {
        @JvmStatic
        fun newInstance(engId: String) =
            CancelRideOptionsDialog().apply {
                arguments = Bundle().apply {
                    putString("engagement_id", engId)
                }
            }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // A window feature has to be requested before the dialog gets its content, so this is done
        // here rather than in onCreateView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        dialog?.let {
            // The window fills the screen with a translucent backdrop. Taps that reach the root
            // view dismiss the dialog (see the end of setData), which works like tapping outside
            // the dialog.
            it.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            it.setCancelable(true)
            it.window?.setBackgroundDrawableResource(R.color.black_translucent)
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the DialogFragment attaches the returned view itself.
        rootView = inflater.inflate(R.layout.dialog_cancel_ride, container, false)
        setFonts()
        setData()
        return rootView
    }

    private fun setFonts() {
        rootView.findViewById<AppCompatButton>(R.id.buttonCancelRide).setTypeface(Fonts.mavenBold(rootView.context))
        rootView.findViewById<AppCompatTextView>(R.id.textViewOtherCancelOption).setTypeface(Fonts.mavenRegular(rootView.context))
        rootView.findViewById<AppCompatTextView>(R.id.tvCancelReason).setTypeface(Fonts.mavenRegular(rootView.context))
        rootView.findViewById<AppCompatTextView>(R.id.tvHeading).setTypeface(Fonts.mavenMedium(rootView.context))
    }

    private fun setData() {
        // With no arguments, or no engagement id, no listeners are wired and the dialog closes at
        // once. The root click listener below is still set in either case.
        if (arguments != null) {
            var engId = arguments?.getString("engagement_id")

            engId?.let {
                // When a list option is picked, the "other" option is turned off and the rows are
                // redrawn from their checked flags.
                cancelOptionsListAdapter = CancelOptionsListAdapter(activity, object : CancelOptionsListAdapter.Callback {
                    override fun onOptionSelected() {
                        otherChecked = false
                        updateCheckBoxes()

                    }

                })
                rootView.findViewById<NonScrollListView>(R.id.listViewCancelOptions).adapter = cancelOptionsListAdapter

                rootView.findViewById<RelativeLayout>(R.id.relativeLayoutOtherCancelOptionInner).setOnClickListener(View.OnClickListener {
                    // Taps are ignored while the shared option list is null.
                    // setCancellationOptions already dismisses the dialog in that case.
                    if (Data.cancelOptionsList != null) {
                        otherChecked = true
                        updateCheckBoxes()
                    }
                })
                rootView.findViewById<AppCompatButton>(R.id.buttonCancelRide).setOnClickListener(View.OnClickListener {
                    if (Data.cancelOptionsList != null) {
                        // The reason starts empty, so if no item is checked it stays "" and the
                        // "select reason" alert appears. For example, with otherChecked false and
                        // every item unchecked, the loop finds nothing and the alert shows.
                        var reason: String? = ""
                        if (otherChecked) {
                            // The trim drops every character up to and including a space. Input of
                            // only spaces is therefore treated as empty, shows a toast, and
                            // returns without sending anything.
                            reason = rootView.findViewById<AppCompatEditText>(R.id.editTextOtherCancelOption).text.toString().trim { it <= ' ' }
                            if ("" == reason) {
                                Utils.showToast(activity, getString(R.string.please_enter_something))
                                return@OnClickListener
                            }
                        } else {
                            // The first checked item wins, and the loop stops there.
                            for (i in Data.cancelOptionsList.indices) {
                                if (Data.cancelOptionsList.get(i).checked) {
                                    reason = Data.cancelOptionsList.get(i).name
                                    break
                                }
                            }
                        }
                        if ("" == reason) {
                            DialogPopup.alertPopup(activity, "", resources.getString(R.string.select_reason))
                        }
                        else {
                            driverCancelRideAsync(activity!!, reason, engId)
                        }
                    }
                })
                rootView.findViewById<AppCompatEditText>(R.id.editTextOtherCancelOption).setOnFocusChangeListener(object : View.OnFocusChangeListener {
                    override fun onFocusChange(view: View, hasFocus: Boolean) { // scroll down to the cancel button
                        if (hasFocus) {
                            // The scroll target, the bottom of the button, is read when the
                            // runnable runs, 100 ms after the field gains focus, not at the moment
                            // focus arrives.
                            Handler().postDelayed(Runnable {
                                rootView.findViewById<ScrollView>(R.id.scrollView)
                                    .smoothScrollTo(0, rootView.findViewById<AppCompatButton>(R.id.buttonCancelRide).bottom)
                            }, 100)
                        }
                    }
                })
                // Every new view starts with nothing selected, even though the shared list items
                // may still carry flags from an earlier use.
                setCancellationOptions()
            }?:run {
                dismiss()
            }
        }else {
            dismiss()
        }
        rootView.setOnClickListener(View.OnClickListener { dismiss() })
    }

    private fun setCancellationOptions() {
        try {
            // This clears the checked flags on the shared list. If the list is null or any step
            // throws, the dialog closes instead of showing options.
            if (Data.cancelOptionsList != null) {
                for (i in Data.cancelOptionsList.indices) {
                    Data.cancelOptionsList.get(i).checked = false
                }
                cancelOptionsListAdapter.notifyDataSetChanged()
                otherChecked = false
                updateCheckBoxes()
            } else {
                performBackPressed(false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            performBackPressed(false)
        }
    }

    /**
     * Every server outcome, whether success, rejection or error, closes the dialog through this
     * method.
     */
    private fun performBackPressed(startRideAgain: Boolean) {
        dismiss()
    }

    /**
     * This makes the "other" row match otherChecked. When it is on, the method clears every list
     * flag, shows the check icon, bolds the label and reveals the text field. When it is off, it
     * removes the icon (resource 0), sets the regular font and hides the field with GONE. The
     * visibility checks only skip setting a value that is already in place. The final notify
     * redraws the list rows from their flags. Because of context!!, the fragment must still be
     * attached.
     */
    private fun updateCheckBoxes() {
        if (otherChecked) {
            for (i in Data.cancelOptionsList.indices) {
                Data.cancelOptionsList.get(i).checked = false
            }
            rootView.findViewById<AppCompatImageView>(R.id.imageViewOtherCancelOptionCheck).setImageResource(R.drawable.ic_new_radio_cheched)

            rootView.findViewById<AppCompatTextView>(R.id.textViewOtherCancelOption).setTextColor(ContextCompat.getColor(context!!,R.color.textColorMedium))
            rootView.findViewById<AppCompatTextView>(R.id.textViewOtherCancelOption).setTypeface(Fonts.mavenBold(context!!))

            if (View.VISIBLE != rootView.findViewById<AppCompatEditText>(R.id.editTextOtherCancelOption).visibility) {
                rootView.findViewById<AppCompatEditText>(R.id.editTextOtherCancelOption).visibility = View.VISIBLE
            }
        } else {
            rootView.findViewById<AppCompatTextView>(R.id.textViewOtherCancelOption).setTextColor(ContextCompat.getColor(context!!,R.color.textColorMedium))
            rootView.findViewById<AppCompatTextView>(R.id.textViewOtherCancelOption).setTypeface(Fonts.mavenRegular(context!!))
            rootView.findViewById<AppCompatImageView>(R.id.imageViewOtherCancelOptionCheck).setImageResource(0)
            if (View.GONE != rootView.findViewById<AppCompatEditText>(R.id.editTextOtherCancelOption).visibility) {
                rootView.findViewById<AppCompatEditText>(R.id.editTextOtherCancelOption).visibility = View.GONE
            }
        }
        cancelOptionsListAdapter.notifyDataSetChanged()
    }

    private fun driverCancelRideAsync(activity: Activity, reason: String?, engagementId: String?) {
        try {
            // A null or empty reason returns quietly, with no request sent and no message shown.
            if (reason.isNullOrEmpty()) {
                return
            }
            // When offline, only an alert appears and the dialog stays open, so the driver can try
            // again.
            if (AppStatus.getInstance(activity.applicationContext).isOnline(activity.applicationContext)) {
                // Once the loading dialog is shown, the success, failure and outer catch paths
                // each dismiss it.
                DialogPopup.showLoadingDialog(activity, resources.getString(R.string.loading))
                val params = HashMap<String, String?>()
                params["access_token"] = Data.userData.accessToken
                // Throws if no customer info exists for this engagement. The outer catch then
                // reports a failure, and no request is sent.
                params["customer_id"] = Data.getCustomerInfo(engagementId!!)!!.userId.toString()
                params["engagement_id"] = engagementId
                params["cancellation_reason"] = reason
                HomeUtil.putDefaultParams(params)
                // reference_id is sent only when customer info exists for the engagement.
                if (Data.getCustomerInfo(engagementId) != null) {
                    params["reference_id"] = Data.getCustomerInfo(engagementId)!!.referenceId.toString()
                }
                RestClient.getApiServices().driverCancelRideRetro(params, object : Callback<RegisterScreenResponse> {
                    override fun success(registerScreenResponse: RegisterScreenResponse?, response: Response) {
                        DialogPopup.dismissLoadingDialog()
                        try {
                            // The flag and message are read from the raw body bytes as JSON, not
                            // from the typed response object. A body that is not a TypedByteArray,
                            // or that is not valid JSON, throws and is reported below as a server
                            // error.
                            val bytes = (response.body as TypedByteArray).bytes
                            val jObj = JSONObject(String(bytes))

                            // A body with no "flag" field counts as a successful cancellation. For
                            // example, {"message":"done"} gives the RIDE_CANCELLED_BY_DRIVER
                            // ordinal unless the trivial-error check intercepts it first.
                            val flag = jObj.optInt("flag", ApiResponseFlags.RIDE_CANCELLED_BY_DRIVER.getOrdinal())
                            val message = JSONParser.getServerMessage(jObj)
                            // If checkIfTrivialAPIErrors returns true, the response is treated as
                            // a failure and the server message is passed along.
                            if (!SplashNewActivity.checkIfTrivialAPIErrors(
                                    activity,
                                    jObj,
                                    flag,
                                    null
                                )) {
                                if (ApiResponseFlags.RIDE_CANCELLED_BY_DRIVER.getOrdinal() == flag) {
                                    // On success the dialog closes first. Then the current
                                    // customer's delivery info is cleared, the timeout buffer
                                    // starts, and the handler is told the engagement id and the
                                    // server message.
                                    performBackPressed(true)

                                    Data.getCurrentCustomerInfo().setDeliveryInfoInRideDetails(null)
                                    DriverTimeoutCheck().timeoutBuffer(activity, 2)
                                    if (HomeActivity.appInterruptHandler != null) {
                                        HomeActivity.appInterruptHandler.handleCancelRideSuccess(engagementId!!, message)
                                    }
                                } else {
                                    // Any other flag means the server refused the cancellation.
                                    // The dialog closes and the handler gets the server's message.
                                    performBackPressed(false)
                                    if (HomeActivity.appInterruptHandler != null) {
                                        HomeActivity.appInterruptHandler.handleCancelRideFailure(message)
                                    }
                                }
                            } else {
                                performBackPressed(false)
                                if (HomeActivity.appInterruptHandler != null) {
                                    HomeActivity.appInterruptHandler.handleCancelRideFailure(message)
                                }
                            }
                        } catch (exception: Exception) {
                            exception.printStackTrace()
                            performBackPressed(false)
                            if (HomeActivity.appInterruptHandler != null) {
                                HomeActivity.appInterruptHandler.handleCancelRideFailure(activity.resources.getString(R.string.server_error))
                            }
                        }
                    }

                    // Network or HTTP errors reach this path and are reported with the "server not
                    // responding" text rather than a server message.
                    override fun failure(error: RetrofitError) {
                        DialogPopup.dismissLoadingDialog()
                        performBackPressed(false)
                        if (HomeActivity.appInterruptHandler != null) {
                            HomeActivity.appInterruptHandler.handleCancelRideFailure(activity.resources.getString(R.string.server_not_responding))
                        }
                    }
                })
            } else {
                DialogPopup.alertPopup(activity, "", "Check your internet connection.")
            }
        } catch (e: Exception) {
            // This catches exceptions thrown while the request is being built, such as missing
            // customer info. It dismisses the loading dialog if it was shown and reports a generic
            // server error.
            e.printStackTrace()
            DialogPopup.dismissLoadingDialog()
            performBackPressed(false)
            if (HomeActivity.appInterruptHandler != null) {
                HomeActivity.appInterruptHandler.handleCancelRideFailure(activity.resources.getString(R.string.server_error))
            }
        }
    }
}
