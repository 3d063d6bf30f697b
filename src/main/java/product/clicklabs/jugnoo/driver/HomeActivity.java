/*
 * Routes the driver between plans, wallet, UPI and ride cancellation. Server calls go through
 * ApiCommon or PlansViewModel's LiveData, and their answers open fragments through showFragment.
 * Buying a plan passes through the wallet: the plan is parked in planToBuy, the balance is
 * fetched, and the payment options dialog then confirms the purchase. Cancel results arrive
 * through the static appInterruptHandler, which updates Data and the cancel button's visibility.
 */
package product.clicklabs.jugnoo.driver;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProviders;

import java.util.HashMap;

import product.clicklabs.jugnoo.driver.home.CancelRideOptionsDialog;
import product.clicklabs.jugnoo.driver.home.DriverUpiDialog;
import product.clicklabs.jugnoo.driver.home.plans.fragment.AllPlansFragment;
import product.clicklabs.jugnoo.driver.home.plans.fragment.PurchasePlanFragment;
import product.clicklabs.jugnoo.driver.home.plans.viewmodel.PlansViewModel;
import product.clicklabs.jugnoo.driver.retrofit.model.PlanInfo;
import product.clicklabs.jugnoo.driver.retrofit.model.PurchasePlan;
import product.clicklabs.jugnoo.driver.retrofit.model.SubscriptionPlan;
import product.clicklabs.jugnoo.driver.stripe.model.WalletModelResponse;
import product.clicklabs.jugnoo.driver.stripe.wallet.AddWalletFragment;
import product.clicklabs.jugnoo.driver.stripe.wallet.WalletRechargeFragment;
import product.clicklabs.jugnoo.driver.stripe.wallet.dialog.PaymentOptionsDialog;
import product.clicklabs.jugnoo.driver.stripe.wallet.model.PaymentOptionModel;
import product.clicklabs.jugnoo.driver.ui.api.APICommonCallback;
import product.clicklabs.jugnoo.driver.ui.api.ApiCommon;
import product.clicklabs.jugnoo.driver.ui.api.ApiName;
import product.clicklabs.jugnoo.driver.utils.Utils;

/**
 * The home screen: Plans, Wallet, UPI and, while a ride is assigned, Cancel ride. Screens open in
 * homeContainer, each on the back stack.
 */
public class HomeActivity extends AppCompatActivity implements AppInterruptHandler,
        AllPlansFragment.AllPlansListener, DriverUpiDialog.UpdateUPICallback,
        AddWalletFragment.InteractionListener, WalletRechargeFragment.InteractionListener {

    /**
     * Set to this in each onCreate, so it points at the most recently created HomeActivity.
     */
    public static AppInterruptHandler appInterruptHandler;
    private static final String TAG_UPI = "upi";
    private PlansViewModel plansViewModel;
    /**
     * The plan awaiting payment; null means the wallet answer only opens a wallet screen. It is
     * read when the answer arrives, not when the request is made.
     */
    private PlanInfo planToBuy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        appInterruptHandler = this;
        // Scoped to this activity, so the same view model and its LiveData survive a configuration
        // change.
        plansViewModel = ViewModelProviders.of(this).get(PlansViewModel.class);
        findViewById(R.id.buttonPlans).setOnClickListener(v -> fetchPlans());
        findViewById(R.id.buttonWallet).setOnClickListener(v -> fetchWallet(null));
        // Shown under TAG_UPI, the tag onUpDateUpi uses to find the dialog again.
        findViewById(R.id.buttonUpi).setOnClickListener(v -> DriverUpiDialog.newInstance(Data.userData.driverUpi)
                .show(getSupportFragmentManager(), TAG_UPI));
        // The current ride is read at click time; the button is visible only while one exists.
        findViewById(R.id.buttonCancelCurrentRide).setOnClickListener(v -> CancelRideOptionsDialog
                .newInstance(Data.getCurrentCustomerInfo().engagementId).show(getSupportFragmentManager(), "cancel"));
        updateCancelRideButton();
    }

    /**
     * GONE when no ride is assigned, VISIBLE otherwise. It runs at creation and after each
     * successful cancel.
     */
    private void updateCancelRideButton() {
        findViewById(R.id.buttonCancelCurrentRide).setVisibility(
                Data.getCurrentCustomerInfo() == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Replaces whatever fills homeContainer and records the change on the back stack, so Back
     * returns to the previous screen.
     */
    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.homeContainer, fragment)
                .addToBackStack(null).commit();
    }

    private void fetchPlans() {
        HashMap<String, String> params = new HashMap<>();
        // The one-argument ApiCommon adds the default params but not the token, so the token is
        // put here by hand.
        params.put("access_token", Data.userData.accessToken);
        new ApiCommon<SubscriptionPlan>(this).execute(params, ApiName.FETCH_SUBSCRIPTIONS,
                new APICommonCallback<SubscriptionPlan>() {
                    @Override
                    public void onSuccess(SubscriptionPlan subscriptionPlan, String message, int flag) {
                        // Popping every entry first leaves the plans list as the only back-stack
                        // entry, so after a purchase refreshes it, Back does not walk through old
                        // plan or payment screens.
                        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        showFragment(AllPlansFragment.Companion.newInstance(subscriptionPlan));
                    }

                    @Override
                    public boolean onError(SubscriptionPlan subscriptionPlan, String message, int flag) {
                        // Returning false lets ApiCommon alert the server's message.
                        return false;
                    }
                });
    }

    /**
     * With a plan, the wallet's answer opens the payment options for it; without, the wallet screen.
     */
    private void fetchWallet(PlanInfo plan) {
        // Set before the fetch, because onWalletFetched reads it only when the answer arrives.
        planToBuy = plan;
        // The LiveData is observed at most once: an observer is added only while it has none. If
        // the same LiveData comes back on a later call, onWalletFetched runs once per update
        // rather than once per call.
        MutableLiveData<WalletModelResponse> walletLD = plansViewModel.fetchWalletBalance(this);
        if (!walletLD.hasObservers()) walletLD.observe(this, this::onWalletFetched);
    }

    /**
     * Takes the balance of payment mode 2. If several entries have mode 2, the last one wins. With
     * no such entry, or a null balance, balance stays null.
     */
    private void onWalletFetched(WalletModelResponse wallet) {
        Double balance = null;
        if (wallet.getPaymentModeConfigDatas() != null) {
            for (WalletModelResponse.PaymentModeConfigData data : wallet.getPaymentModeConfigDatas()) {
                if (data.getPaymentMode() != null && data.getPaymentMode() == 2) balance = data.getBalance();
            }
        }
        // Without a plan, a null balance opens AddWalletFragment; otherwise the recharge screen
        // opens. For example, entries for modes 6 and then 2 with balance 150.0 open
        // WalletRechargeFragment with 150.0 and the currency unit.
        if (planToBuy == null) {
            showFragment(balance == null ? AddWalletFragment.Companion.newInstance()
                    : WalletRechargeFragment.Companion.newInstance(wallet.getCurrencyUnit(), balance));
            return;
        }
        // Copied to a local, so the dialog's callback buys this plan even if planToBuy changes
        // before the driver confirms.
        PlanInfo plan = planToBuy;
        PaymentOptionsDialog.INSTANCE.show(this, wallet, new PaymentOptionsDialog.Callback() {
            @Override
            public void linkPaymentOption(PaymentOptionModel paymentOptionModel) {
                // Linking opens the add-wallet screen; onWalletAdded then fetches the wallet again
                // with planToBuy, reopening the payment options.
                showFragment(AddWalletFragment.Companion.newInstance());
            }

            @Override
            public void paymentConfirm(PaymentOptionModel paymentOptionModel) {
                // Buys with the plan captured when the dialog opened and the preference of the
                // option the driver chose.
                MutableLiveData<PurchasePlan> purchaseLD = plansViewModel.purchaseSubscription(HomeActivity.this,
                        plan, paymentOptionModel.getPaymentOptionPref());
                // The same single-observer rule as the wallet fetch; each update shows the
                // server's message and reloads plans.
                if (!purchaseLD.hasObservers()) purchaseLD.observe(HomeActivity.this, purchasePlan -> {
                    Utils.showToast(HomeActivity.this, purchasePlan.message);
                    // Reloading plans clears the back stack (see fetchPlans) and shows the updated
                    // list.
                    fetchPlans();
                });
            }
        });
    }

    @Override
    public void purchasePlan(PlanInfo planInfo) {
        // A null plan is dropped here, so it never reaches fetchWallet, where null means only
        // showing the wallet.
        if (planInfo != null) fetchWallet(planInfo);
    }

    @Override
    public void onViewPlanClick(PlanInfo planInfo, boolean isRenewPlan) {
        showFragment(PurchasePlanFragment.Companion.newInstance(planInfo, isRenewPlan));
    }

    /**
     * Called while the dialog is still open, with the UPI the server has just saved in its field.
     */
    @Override
    public void onUpDateUpi() {
        DriverUpiDialog dialog = (DriverUpiDialog) getSupportFragmentManager().findFragmentByTag(TAG_UPI);
        // Updates Data.userData in memory only, so the next UPI dialog opens with this value.
        Data.userData.driverUpi = ((EditText) dialog.requireView().findViewById(R.id.etUpi)).getText().toString();
    }

    @Override
    public void onWalletAdded() {
        // Keeps planToBuy, so a wallet linked during a purchase leads back to the payment options
        // for the same plan.
        fetchWallet(planToBuy);
    }

    @Override
    public void onWalletUnlink() {
        // Clears any pending plan and shows a wallet screen again; the same happens after a
        // recharge.
        fetchWallet(null);
    }

    @Override
    public void onWalletRechargeSuccess() {
        fetchWallet(null);
    }

    @Override
    public void handleCancelRideSuccess(String engagementId, String message) {
        // When no ride matches, remove gets null and leaves the list unchanged. The button hides
        // once no assigned ride remains.
        Data.assignedCustomerInfos.remove(Data.getCustomerInfo(engagementId));
        updateCancelRideButton();
        Utils.showToast(this, message);
    }

    @Override
    public void handleCancelRideFailure(String message) {
        // Failure leaves Data and the cancel button as they were.
        Utils.showToast(this, message);
    }
}
