/*
 * Runs a wallet top-up screen: it reads a currency and balance from its arguments, shows three
 * preset amounts that fill the amount field, and checks a typed amount before asking the view
 * model for post data. That post data goes to a web view activity started for a result, and the
 * result code decides whether the host listener hears of a successful recharge. When the edit icon
 * hides the add-cash group, the same action button switches to unlinking the wallet, which also
 * notifies the listener and closes the screen. viewModel is only assigned in onActivityCreated, so
 * the click handlers that use it rely on that step having run first.
 */
package product.clicklabs.jugnoo.driver.stripe.wallet

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import kotlinx.android.synthetic.main.fragment_wallet_recharge.view.*

import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.stripe.wallet.viewmodel.WalletRechargeViewModel
import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponse
import product.clicklabs.jugnoo.driver.utils.DialogPopup
import product.clicklabs.jugnoo.driver.utils.Utils
import product.clicklabs.jugnoo.driver.widgets.PrefixedEditText

class WalletRechargeFragment : Fragment() {

    /**
     * Assigned in onActivityCreated; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewModel: WalletRechargeViewModel
    /**
     * Stays null unless the host context implements InteractionListener, in which case the success
     * and unlink callbacks are skipped.
     */
    var listener: InteractionListener? = null
    /**
     * Matched in onActivityResult so that only the web view's result is handled here.
     */
    private val rechargeRequestCode = 101

    /**
     * These presets are also compared exactly against the parsed field text, so typing "200"
     * parses to 200.0, equals amount2, and highlights the second button.
     */
    private val amount1 = 100.0
    private val amount2 = 200.0
    private val amount3 = 500.0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_wallet_recharge, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(WalletRechargeViewModel::class.java)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is InteractionListener)
            listener = context
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Keys must match those written in newInstance, and requireArguments throws if the
        // fragment was given no arguments bundle.
        val currency = requireArguments().getString("currency")
        val walletBalance = requireArguments().getDouble("wallet_balance")
        requireView().tvBalanceValue.text = Utils.formatCurrencyValue(currency, walletBalance)
        requireView().bAmount1.text = Utils.formatCurrencyValue(currency, amount1)
        requireView().bAmount2.text = Utils.formatCurrencyValue(currency, amount2)
        requireView().bAmount3.text = Utils.formatCurrencyValue(currency, amount3)
        requireView().etAmount.setPrefix(Utils.getCurrencySymbol(currency))

        // setText writes the Double form, for example "100.0", and fires the text watcher below,
        // which highlights the same button again; the cursor is then moved to the end.
        requireView().bAmount1.setOnClickListener {
            setButtonBackground(requireView().bAmount1)
            requireView().etAmount.setText(amount1.toString())
            requireView().etAmount.setSelection(requireView().etAmount.text?.length ?: 0)
        }
        requireView().bAmount2.setOnClickListener {
            setButtonBackground(requireView().bAmount2)
            requireView().etAmount.setText(amount2.toString())
            requireView().etAmount.setSelection(requireView().etAmount.text?.length ?: 0)
        }
        requireView().bAmount3.setOnClickListener {
            setButtonBackground(requireView().bAmount3)
            requireView().etAmount.setText(amount3.toString())
            requireView().etAmount.setSelection(requireView().etAmount.text?.length ?: 0)
        }
        requireView().etAmount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                try {
                    when (s.toString().toDouble()) {
                        amount1 -> setButtonBackground(requireView().bAmount1)
                        amount2 -> setButtonBackground(requireView().bAmount2)
                        amount3 -> setButtonBackground(requireView().bAmount3)
                        else -> setButtonBackground(null)
                    }
                } catch (e : Exception){}

            }
        })
        requireView().backBtn.setOnClickListener { requireActivity().onBackPressed() }
        requireView().bAddCash.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The visibility of groupAddCash serves as the mode flag: visible means add cash,
                // gone means unlink; ivEdit toggles it.
                if (requireView().groupAddCash.visibility == View.VISIBLE) {
                    try {
                        // The trim drops every character at or below a space, which covers
                        // whitespace and control characters.
                        val addValue = requireView().etAmount.text.toString().trim { it <= ' ' }

                        if (addValue.isEmpty()) {
                            Utils.showToast(
                                requireContext(),
                                getString(
                                    R.string.amount_range_error,
                                    currency,
                                    currency
                                )
                            )
                        } else {
                            val amount = addValue.toDouble()
                            if (amount < 1.0 || amount > 5000.0) {
                                Utils.showToast(
                                    requireContext(),
                                    getString(
                                        R.string.amount_range_error,
                                        currency,
                                        currency
                                    )
                                )
                            } else {
                                // The trimmed string, not the parsed number, is sent; a new
                                // observer is added on every valid tap, and a null LiveData means
                                // nothing happens.
                                viewModel.addPaytmMoney(requireActivity(), addValue)?.observe(
                                    this@WalletRechargeFragment,
                                    object : Observer<String> {
                                        override fun onChanged(postData: String) {
                                            openWebView(postData)
                                        }
                                    }
                                )
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Utils.showToast(requireContext(), getString(R.string.enter_valid_amount))
                    }

                } else {
                    // Asks for confirmation first; only the unlink button calls
                    // unlinkPaytmWalletApi, and cancel does nothing.
                    DialogPopup.alertPopupTwoButtonsWithListeners(
                        requireActivity(), "",
                        getString(R.string.wallet_remove_alert), getString(R.string.unlink),
                        getString(R.string.cancel), View.OnClickListener { unlinkPaytmWalletApi() },
                        View.OnClickListener { }, false, false
                    )
                }
            }
        })
        requireView().ivEdit.setOnClickListener {
            if (requireView().groupAddCash.visibility == View.VISIBLE) {
                requireView().groupAddCash.visibility = View.GONE
                requireView().bAddCash.text= getString(R.string.unlink_wallet)
            } else {
                requireView().groupAddCash.visibility = View.VISIBLE
                requireView().bAddCash.text = getString(R.string.add_to_paytm)
            }
        }
    }

    fun unlinkPaytmWalletApi() {
        // Any emitted response, whatever its content, notifies the listener and closes the screen
        // through the back button's click handler.
        viewModel.unlinkPaytmWallet(requireActivity())?.observe(this, object : Observer<FeedCommonResponse> {
            override fun onChanged(feedCommonResponse: FeedCommonResponse) {
                listener?.onWalletUnlink()
                requireView().backBtn.performClick()
            }
        })
    }

    /**
     * Resets all three buttons to the unselected style, then styles only the given one; null
     * leaves none highlighted.
     */
    private fun setButtonBackground(selected: Button?) {
        requireView().bAmount1.setBackgroundResource(R.drawable.background_white_rounded_orange_bordered_selector)
        requireView().bAmount2.setBackgroundResource(R.drawable.background_white_rounded_orange_bordered_selector)
        requireView().bAmount3.setBackgroundResource(R.drawable.background_white_rounded_orange_bordered_selector)
        requireView().bAmount1.setTextColor(ContextCompat.getColor(requireContext(), R.color.textColor))
        requireView().bAmount2.setTextColor(ContextCompat.getColor(requireContext(), R.color.textColor))
        requireView().bAmount3.setTextColor(ContextCompat.getColor(requireContext(), R.color.textColor))

        selected?.let {
            selected.setBackgroundResource(R.drawable.background_white_rounded_orange_bordered)
            selected.setTextColor(ContextCompat.getColor(requireContext(), R.color.themeColor))
        }
    }

    fun openWebView(postData: String?) {
        val intent = Intent(requireContext(), WalletRechargeWebViewActivity::class.java)
        intent.putExtra("post_data", postData)
        // With CLEAR_TOP, if the web view activity is already in the task, the activities above it
        // are cleared. Starting from the fragment routes the result to this fragment's
        // onActivityResult.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivityForResult(intent, rechargeRequestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == rechargeRequestCode) {
            // Any other result code, including a cancel when the user backs out, shows the generic
            // error and keeps the screen open.
            if (resultCode == Activity.RESULT_OK) {
                listener?.onWalletRechargeSuccess()
                requireView().backBtn.performClick()
            } else {
                Utils.showToast(requireContext(), getString(R.string.some_error_occured))
            }
        }
    }

    /**
     * Implemented by the host activity to learn when the wallet was unlinked or recharged, after
     * which this screen closes itself.
     */
    interface InteractionListener {
        fun onWalletUnlink()
        fun onWalletRechargeSuccess()
    }

    companion object {
        /**
         * Builds the fragment with the arguments bundle that onViewCreated requires; the currency
         * string is used both for formatting and for the currency symbol prefix.
         */
        fun newInstance(currency: String, walletBalance: Double): WalletRechargeFragment {
            return WalletRechargeFragment().apply {
                arguments = Bundle().apply {
                    putString("currency", currency)
                    putDouble("wallet_balance", walletBalance)
                }
            }
        }
    }
}
