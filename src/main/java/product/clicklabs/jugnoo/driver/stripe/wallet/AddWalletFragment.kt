/*
 * Runs a two-step OTP screen for adding a wallet. The first press of the verify button requests an
 * OTP, and the next press sends the typed code. Whether the OTP field group is visible is the only
 * state that tells the two steps apart, and a successful request shows it. The view model is
 * fetched in onActivityCreated, so each action first checks that it is initialised and does
 * nothing otherwise. After a login result arrives, the host activity is told through
 * InteractionListener and the screen closes through the back button.
 */
package product.clicklabs.jugnoo.driver.stripe.wallet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import android.content.Context
import product.clicklabs.jugnoo.driver.Data
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.stripe.wallet.viewmodel.AddWalletViewModel
import product.clicklabs.jugnoo.driver.utils.Utils

class AddWalletFragment : Fragment() {

    private lateinit var viewModel: AddWalletViewModel
    /**
     * Set in onAttach only when the host context implements InteractionListener.
     */
    private lateinit var listener: InteractionListener

    companion object {
        fun newInstance(): AddWalletFragment = AddWalletFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_add_wallet, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // ViewModelProviders.of(this) scopes the view model to this fragment, so it survives
        // configuration changes along with it.
        viewModel = ViewModelProviders.of(this).get(AddWalletViewModel::class.java)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is InteractionListener) {
            listener = context
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The screen starts in the request step, with the OTP input hidden and the button labelled
        // for requesting.
        requireView().findViewById<Group>(R.id.groupOtpField).visibility = View.GONE
        requireView().findViewById<AppCompatButton>(R.id.bVerify).text =
            getString(R.string.request_otp)
        requireView().findViewById<TextView>(R.id.tvSendingOtp).text =
            getString(R.string.request_otp_message_paytm)

        // Shows the stored phone number, or an empty label when no user data is loaded.
        requireView().findViewById<TextView>(R.id.tvOtpNumber).text = Data.userData?.phoneNo ?: ""

        requireView().findViewById<AppCompatButton>(R.id.bVerify).setOnClickListener {
            // A hidden OTP field means no OTP has been requested yet
            if (requireView().findViewById<Group>(R.id.groupOtpField).visibility == View.GONE) {
                generateOtpApi()
            } else {
                if (this::viewModel.isInitialized) {
                    // Surrounding whitespace is trimmed, so input of only spaces counts as empty
                    // and shows the toast.
                    val otp = requireView().findViewById<EditText>(R.id.editTextOTP).text.toString().trim()
                    if (otp.isEmpty()) {
                        Utils.showToast(requireContext(), getString(R.string.nl_otp_please_enter_otp))
                    } else {
                        // If the view model returns null, nothing is observed and the click has no
                        // further effect.
                        viewModel.loginWithOtp(requireActivity(), otp)?.observe(this, Observer {
                            Utils.showToast(requireContext(), it.message)
                            listener.onWalletAdded()
                            // Clicking the back button reuses its handler to leave the screen.
                            requireView().findViewById<ImageView>(R.id.backBtn).performClick()
                        })
                    }
                }
            }
        }

        requireView().findViewById<ImageView>(R.id.backBtn).setOnClickListener {
            requireActivity().onBackPressed()
        }

        requireView().findViewById<TextView>(R.id.tvResetOtp).setOnClickListener {
            // Resending takes the same request path, so the labels are set again.
            generateOtpApi()
        }
    }

    fun generateOtpApi() {

        if (this::viewModel.isInitialized) {
            // Each emitted result shows its message and moves the screen into the verify step.
            viewModel.generateOtp(requireActivity())?.observe(this, Observer {
                Utils.showToast(requireContext(), it.message)

                requireView().findViewById<Group>(R.id.groupOtpField).visibility = View.VISIBLE
                requireView().findViewById<AppCompatButton>(R.id.bVerify).text =
                    getString(R.string.verify)
                requireView().findViewById<TextView>(R.id.tvSendingOtp).text =
                    getString(R.string.sending_otp_to)
            })
        }
    }

    /**
     * The host activity implements this to learn that the wallet was added.
     */
    interface InteractionListener {
        fun onWalletAdded()
    }
}
