/*
 * Builds the app's shared dialogs on one base. message returns a centred, black-text
 * MaterialDialog builder with an OK button, and each other helper adds its own title, text,
 * buttons and callbacks before showing it. Only message and initLoadingDialog return without
 * showing anything. The connectivity, sign-in and ordering-time dialogs only inform the user or
 * offer a screen. The payment success and pending dialogs close their activity through finishOnOk.
 */
package com.torremex.www.denizspa.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.torremex.www.denizspa.R;
import com.torremex.www.denizspa.SignUp;
import com.torremex.www.denizspa.items.OrderPossibilityResult;

import java.lang.ref.WeakReference;

/**
 * The app's shared dialogs.
 */
public class Dialogs {

    /**
     * Returns the builder unshown, so callers can replace the OK text, add a negative button or
     * add a callback first.
     */
    public static MaterialDialog.Builder message(Context context, int title, String content) {
        return new MaterialDialog.Builder(context)
                .title(title)
                .content(content)
                .titleGravity(GravityEnum.CENTER)
                .contentGravity(GravityEnum.CENTER)
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .negativeColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.oK_st);
    }

    /**
     * OK ends the given activity; this is used where the dialog is the last step of a screen.
     */
    private static MaterialDialog.ButtonCallback finishOnOk(final Activity activity) {
        return new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                activity.finish();
            }
        };
    }

    /**
     * True when the device is online. Otherwise it tells the user, with a dialog when showDialog
     * is true or a toast when it is false, and answers false.
     */
    public static boolean isConnectedDialog(Context context, boolean showDialog) {
        if (Connectivity.isConnected(context)) {
            return true;
        }
        if (showDialog) {
            message(context, R.string.NoConnection_st, context.getString(R.string.NoConnectionDesc_st)).show();
        } else {
            UtilityHelper.showToast(context, context.getString(R.string.NoConnectionDesc_st));
        }
        return false;
    }

    /**
     * What a signed-out user gets for a signed-in action: sign in, or stay.
     */
    public static void signUpDialog(final Activity activity) {
        // The positive text set here replaces message's OK, and only that button does something.
        message(activity, R.string.SignIn_st, activity.getString(R.string.SignInDesc_st))
                .positiveText(R.string.SignIn_st)
                .negativeText(R.string.cancel_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        activity.startActivity(new Intent(activity, SignUp.class));
                    }
                })
                .show();
    }

    public static MaterialDialog initLoadingDialog(Context context) {
        // An indeterminate spinner that back or outside taps cannot dismiss. It is built but not
        // shown, so the caller shows and dismisses it.
        return new MaterialDialog.Builder(context)
                .content(R.string.Loading_st)
                .progress(true, 0)
                .cancelable(false)
                .build();
    }

    /**
     * Orders (isOrder) or deliveries are not taken now: shows the hours they are not taken.
     */
    public static void showTimeDialog(WeakReference<Context> weakReference, OrderPossibilityResult result, boolean isOrder) {
        Context context = weakReference.get();
        String content = context.getString(isOrder ? R.string.ErrorCanOrderError_st : R.string.ErrorCanDeliverError_st);
        // The hours line is added only when both ends are known. NotReceivingOrders_st takes from
        // and to as its two format arguments.
        if (result != null && result.getFromDate() != null && result.getToDate() != null) {
            content += "\n" + context.getString(R.string.NotReceivingOrders_st, result.getFromDate(), result.getToDate());
        }
        message(context, R.string.TimeTitle_st, content).show();
    }

    public static void notReceivingOrders(WeakReference<Context> weakReference, String message) {
        Context context = weakReference.get();
        // A null message falls back to the generic merchant text.
        message(context, R.string.TimeTitle_st, message != null ? message : context.getString(R.string.ErrorMerchantCanOrder_st)).show();
    }

    public static void busyBrand(WeakReference<Context> weakReference) {
        Context context = weakReference.get();
        message(context, R.string.BusyBrand_st, context.getString(R.string.ErrorBusyBrand_st)).show();
    }

    /**
     * The order is placed; OK closes the checkout.
     */
    public static void paymentOnlineSuccessDialog(final Activity activity) {
        // Not cancelable, so OK, which finishes the activity, is the only way out.
        message(activity, R.string.OrderPlaced_st, activity.getString(R.string.OrderPlacedDesc_st))
                .cancelable(false)
                .callback(finishOnOk(activity))
                .show();
    }

    public static void paymentOnlinePending(final Activity activity) {
        // Same pattern as the success dialog: only OK closes it, and OK finishes the activity.
        message(activity, R.string.PaymentPending_st, activity.getString(R.string.PaymentPendingDesc_st))
                .cancelable(false)
                .callback(finishOnOk(activity))
                .show();
    }

    public static void paymentOnlineFailed(Activity activity) {
        // This dialog has no callback, so OK only closes the dialog and the activity stays open.
        message(activity, R.string.PaymentFailed_st, activity.getString(R.string.PaymentFailedDesc_st)).show();
    }
}
