/*
 * Builds a modal dialog that lists a wallet response's enabled payment modes 2 and 6, then reports
 * the driver's choice through Callback. The rows live in a list held by the object itself. That
 * list is rebuilt at the start of each show and handed by reference to PaymentOptionsAdapter, so
 * row clicks and the Confirm button read and change the same PaymentOptionModel instances. Tapping
 * an unlinked row asks the caller to link it and closes the dialog, while a linked row is only
 * marked and reported later by Confirm.
 */
package product.clicklabs.jugnoo.driver.stripe.wallet.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.stripe.model.WalletModelResponse
import product.clicklabs.jugnoo.driver.stripe.wallet.adapter.PaymentOptionsAdapter
import product.clicklabs.jugnoo.driver.stripe.wallet.model.PaymentOptionModel
import product.clicklabs.jugnoo.driver.utils.Utils

object PaymentOptionsDialog {

    /**
     * The list is shared by every dialog shown from this object, so a second show clears and
     * refills the list that an earlier dialog's adapter may still point at.
     */
    val paymentOptionModels: MutableList<PaymentOptionModel> = ArrayList()

    fun show(activity: Activity, walletModelResponse: WalletModelResponse, callback: Callback?): Dialog {
        val dialog = Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar)
        val window = dialog.window!!
        window.attributes.windowAnimations = R.style.Animations_LoadingDialogFade
        dialog.setContentView(R.layout.dialog_payment_options)
        val layoutParams = window.attributes
        layoutParams.dimAmount = 0.6f
        layoutParams.gravity = Gravity.CENTER
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        // Back presses and outside taps do not close the dialog. It closes through Cancel, through
        // Confirm with a marked row, or by tapping an unlinked row.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)


        // Entries whose enabled is not 1, and modes other than 2 and 6, are skipped. A null list
        // leaves the dialog empty, and Confirm then only shows the toast.
        paymentOptionModels.clear()
        if (walletModelResponse.paymentModeConfigDatas != null) {
            for (pmcd in walletModelResponse.paymentModeConfigDatas!!) {
                if (pmcd.enabled == 1) {
                    // Mode 2 counts as linked only when a balance is present; mode 6 is always linked and shows no balance
                    if (pmcd.paymentMode == 2) {
                        // For example, a mode 2 entry with balance 150 becomes linked, with 150
                        // formatted in the response's currency unit. A null balance gives linked 0
                        // and no balance text, so tapping that row starts linking.
                        paymentOptionModels.add(PaymentOptionModel(paymentOptionPref = pmcd.paymentMode!!, balance = if (pmcd.balance != null) Utils.formatCurrencyValue(walletModelResponse.currencyUnit, pmcd.balance!!) else null, linked = if (pmcd.balance != null) 1 else 0, isSelected = 0))
                    } else if (pmcd.paymentMode == 6) {
                        paymentOptionModels.add(PaymentOptionModel(paymentOptionPref = pmcd.paymentMode!!, balance = null, linked = 1, isSelected = 0))
                    }
                }
            }
        }

        val rvPaymentOptions = dialog.findViewById<RecyclerView>(R.id.rvPaymentOptions)
        val paymentOptionsAdapter = PaymentOptionsAdapter(activity, rvPaymentOptions, paymentOptionModels, object : PaymentOptionsAdapter.Callback {
            override fun onPaymentOptionClick(pos: Int, paymentOptionModel: PaymentOptionModel) {
                if (paymentOptionModel.linked == 1) {
                    // Only the tapped row's flag is set here, and the other rows' isSelected
                    // values are left as they are.
                    paymentOptionModel.isSelected = 1
                } else {
                    callback?.linkPaymentOption(paymentOptionModel)
                    dialog.dismiss()
                }
            }
        })
        rvPaymentOptions.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        rvPaymentOptions.adapter = paymentOptionsAdapter

        dialog.findViewById<AppCompatButton>(R.id.buttonConfirm).setOnClickListener {
            // Rows are scanned in list order and the first one with isSelected 1 is acted on, so
            // if two rows are marked the earlier one wins. With none marked, the toast shows and
            // the dialog stays open.
            for (paymentOptionModel in paymentOptionModels) {
                if (paymentOptionModel.isSelected == 1) {
                    if (paymentOptionModel.linked == 1) {
                        callback?.paymentConfirm(paymentOptionModel)
                    } else {
                        callback?.linkPaymentOption(paymentOptionModel)
                    }
                    dialog.dismiss()
                    return@setOnClickListener
                }
            }
            Utils.showToast(activity, activity.getString(R.string.please_select_a_payment_option))

        }

        dialog.findViewById<AppCompatButton>(R.id.buttonCancel).setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()

        return dialog
    }

    interface Callback {
        fun linkPaymentOption(paymentOptionModel: PaymentOptionModel)
        fun paymentConfirm(paymentOptionModel: PaymentOptionModel)
    }


}
