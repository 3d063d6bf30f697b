/*
 * Wraps Android dialogs for activities: one loading dialog kept in a static field, a one-button
 * alert, and a two-button alert whose clicks go to view click listeners. showLoadingDialog first
 * dismisses any loading dialog still open, so at most one is tracked, and dismissLoadingDialog can
 * be called any number of times.
 */
package product.clicklabs.jugnoo.driver.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;

import product.clicklabs.jugnoo.driver.R;

public class DialogPopup {
    private static ProgressDialog loadingDialog;

    public static void showLoadingDialog(Activity activity, String message) {
        dismissLoadingDialog();
        // The dialog is indeterminate and not cancelable, so only dismissLoadingDialog closes it.
        loadingDialog = ProgressDialog.show(activity, "", message, true, false);
    }

    public static void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    public static void alertPopup(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.ok, null).show();
    }

    /**
     * Each button closes the dialog, then runs its listener with the button's view.
     */
    public static void alertPopupTwoButtonsWithListeners(Activity activity, String title, String message,
            String okText, String cancelText, View.OnClickListener okListener,
            View.OnClickListener cancelListener, boolean cancelable, boolean showTitle) {
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(showTitle ? title : null)
                .setMessage(message).setCancelable(cancelable).create();
        // One handler serves both buttons: BUTTON_POSITIVE picks okListener and any other id picks
        // cancelListener, and that listener receives the dialog's Button for the same id.
        DialogInterface.OnClickListener onClick = (d, which) -> (which == DialogInterface.BUTTON_POSITIVE
                ? okListener : cancelListener).onClick(dialog.getButton(which));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, okText, onClick);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelText, onClick);
        dialog.show();
    }
}
