/*
 * Shows a full-screen dialog where a driver can view and change their UPI id. newInstance puts the
 * current id in the arguments. onCreateView inflates the layout, applies fonts, then calls setData
 * to prefill the field and wire the save button. Save sends the new id to the server through
 * updateUpi, and only when it differs from the stored id and matches the pattern. On a completed
 * response the hosting context is told through UpdateUPICallback and the dialog closes.
 */
package product.clicklabs.jugnoo.driver.home

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment

import kotlin.jvm.JvmStatic

import product.clicklabs.jugnoo.driver.Data
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.datastructure.ApiResponseFlags
import product.clicklabs.jugnoo.driver.ui.api.APICommonCallback
import product.clicklabs.jugnoo.driver.ui.api.ApiCommon
import product.clicklabs.jugnoo.driver.ui.api.ApiName
import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponse
import product.clicklabs.jugnoo.driver.utils.Fonts

class DriverUpiDialog : DialogFragment() {

    private lateinit var rootView: View

    /**
     * onSuccess casts the dialog's context to this interface, so a host that does not implement it
     * throws a ClassCastException after a successful save.
     */
    interface UpdateUPICallback {
        fun onUpDateUpi()
    }

    companion object {
        @JvmStatic
        fun newInstance(upi: String): DriverUpiDialog {
            val driverUpiDialog = DriverUpiDialog()
            val args = Bundle()
            // Saved under the key "upi", which setData reads back; an empty string leaves the
            // field blank.
            args.putString("upi", upi)
            driverUpiDialog.arguments = args
            return driverUpiDialog
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            // Fills the screen with a translucent background so the root view acts as a backdrop.
            // Because the dialog is not cancelable, the back key and outside touches do nothing;
            // it closes only by tapping that backdrop or by a successful save.
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            dialog.setCancelable(false)
            dialog.window?.setBackgroundDrawableResource(R.color.black_translucent)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.dialog_driver_upi, container, false)
        setFonts()
        setData()
        return rootView
    }

    private fun setFonts() {
        rootView.findViewById<AppCompatTextView>(R.id.tvUpiLabel).setTypeface(Fonts.mavenBold)
        rootView.findViewById<AppCompatEditText>(R.id.etUpi).setTypeface(Fonts.mavenMedium)
        rootView.findViewById<AppCompatButton>(R.id.btnSaveUpi).setTypeface(Fonts.mavenBold)
    }

    private fun setData() {
        var upi: String? = arguments?.getString("upi")
        if (arguments != null && upi != null) {
            if (upi.isNotEmpty())
                rootView.findViewById<AppCompatEditText>(R.id.etUpi).setText(upi)
        }
        rootView.findViewById<AppCompatButton>(R.id.btnSaveUpi).setOnClickListener {
            // An empty field makes the tap a silent no-op, with no toast.
            if (rootView.findViewById<AppCompatEditText>(R.id.etUpi).text.isNullOrEmpty()) {
                return@setOnClickListener
            }
            // Text equal to the id passed in is ignored, so an unchanged entry sends no request.
            if (rootView.findViewById<AppCompatEditText>(R.id.etUpi).text.toString() != upi) {
                // Needs word characters, dots or hyphens on both sides of a single @. For example
                // "driver.1@bank" passes, while "driver@" and "a@b@c" fail and show the toast.
                if (rootView.findViewById<AppCompatEditText>(R.id.etUpi).text.toString().matches("^[\\w.-]+@[\\w.-]+$".toRegex())) {
                    updateUpi(rootView.findViewById<AppCompatEditText>(R.id.etUpi).text.toString())
                } else {
                    Toast.makeText(context, getString(R.string.invalid_upi), Toast.LENGTH_SHORT).show()
                }
            }
        }
        // A tap on the backdrop closes the dialog without saving.
        rootView.setOnClickListener { dismiss() }
        // Consume clicks on the content so they don't reach the dismissing root view
        rootView.findViewById<ConstraintLayout>(R.id.mainView).setOnClickListener { }
    }

    private fun updateUpi(upi: String) {
        val params = HashMap<String, String>()
        params["driver_upi"] = upi
        // Reads the token from Data.userData, so user data must already be loaded.
        params["access_token"] = Data.userData.accessToken

        // Casts the context to Activity, so the dialog must be attached to an activity host.
        ApiCommon<FeedCommonResponse>(context as Activity).showLoader(true).putDefaultParams(true)
            .execute(params, ApiName.UPDATE_DRIVER_PROPERTY, object : APICommonCallback<FeedCommonResponse>() {

                override fun onError(feedCommonResponse: FeedCommonResponse?, message: String?, flag: Int): Boolean {
                    return false
                }

                override fun onSuccess(feedCommonResponse: FeedCommonResponse?, message: String?, flag: Int) {
                    if (feedCommonResponse != null) {
                        // Only an ACTION_COMPLETE flag notifies the host and closes the dialog;
                        // any other flag leaves the dialog open with the entered text.
                        if (feedCommonResponse.flag == ApiResponseFlags.ACTION_COMPLETE.ordinal) {
                            (context as UpdateUPICallback).onUpDateUpi()
                            dismiss()
                        }
                    }
                }
            })
    }
}
