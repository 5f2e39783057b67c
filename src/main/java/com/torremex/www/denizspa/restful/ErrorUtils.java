/*
 * Shows a server error to the user as a centred dialog. parseError reads the first entry of a
 * Retrofit error body as an ErrorModel and passes its code and message on to showErrorDialog. A
 * missing body or any failure while reading it becomes code 9001. showErrorDialog maps the codes
 * it knows to localized strings and otherwise keeps the message it was given. It falls back to the
 * generic text when there is still no message.
 */
package com.torremex.www.denizspa.restful;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torremex.www.denizspa.R;
import com.torremex.www.denizspa.items.ErrorModel;
import com.torremex.www.denizspa.utils.UiConstants;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

import retrofit2.Response;

public class ErrorUtils {


    /**
     * Only the first error in the list is shown. The code and message are logged, then passed to
     * showErrorDialog, which may swap the message for a localized one.
     */
    public static void parseError(Response<?> response, WeakReference<Context> weakReference) {
        try {
            if (response.errorBody() != null) {
                Gson gson = new Gson();
                // The TypeToken supplies the type Gson deserializes into, here the plain
                // ErrorModel class.
                Type type = new TypeToken<ErrorModel>() {
                }.getType();
                // Gson reads the body straight from its character stream, so the body can be
                // consumed once only.
                ErrorModel errorResponse = gson.fromJson(response.errorBody().charStream(), type);
                // When Gson yields null, for example for an empty body, nothing is logged and no
                // dialog appears.
                if (errorResponse != null) {
                    // An empty or missing errors list throws here, which the catch below turns
                    // into the generic 9001 dialog.
                    Log.e("errorModel", "Code= " + errorResponse.getErrors().get(0).getErrorCode());
                    Log.e("errorModel", "Message= " + errorResponse.getErrors().get(0).getErrorMessage());
                    showErrorDialog(weakReference, errorResponse.getErrors().get(0).getErrorCode(), errorResponse.getErrors().get(0).getErrorMessage());
                }
            } else {
                // A response without an error body still gets a dialog, under the generic code
                // 9001.
                showErrorDialog(weakReference, 9001, null);
            }

        } catch (Exception e) {
            // Malformed JSON and any other exception while reading the body all end in the same
            // generic 9001 dialog.
            showErrorDialog(weakReference, 9001, null);
        }
    }

    /**
     * A cleared reference, once the screen is gone, shows nothing. For known codes the localized
     * text replaces the passed message.
     */
    public static void showErrorDialog(WeakReference<Context> weakReference, int errorCode, String ErrorMessage) {
        Context context = weakReference.get();
        if (context == null) return;
        Resources resources = context.getResources();


        // Codes with no case, such as 24 to 28, 30 to 35, 40 to 44 and anything above 49 other
        // than 9001, keep the server's message and fall through the default.
        switch (errorCode) {
            case 0:
                ErrorMessage = resources.getString(R.string.ErrorNone_st);
                break;
            case 1:
                ErrorMessage = resources.getString(R.string.ErrorInvalidPropertyValue_st);
                break;
            case 2:
                ErrorMessage = resources.getString(R.string.ErrorAuthinticatedUser_st);
                break;
            case 3:
                ErrorMessage = resources.getString(R.string.ErrorInternalServerError_st);
                break;
            case 4:
                ErrorMessage = resources.getString(R.string.ErrorUserDoesNotExist_st);
                break;
            case 5:
                ErrorMessage = resources.getString(R.string.ErrorInvalidVerificationCode_st);
                break;
            case 6:
                ErrorMessage = resources.getString(R.string.ErrorExpiredVerificationCode_st);
                break;
            case 7:
                ErrorMessage = resources.getString(R.string.ErrorDeviceNotActive_st);
                break;
            case 8:
                ErrorMessage = resources.getString(R.string.ErrorResendActivationCodePeriod_st);
                break;
            case 9:
                ErrorMessage = resources.getString(R.string.ErrorReferralCodeNotExist_st);
                break;
            case 10:
                ErrorMessage = resources.getString(R.string.ErrorAlreadyEnteredReffarlCode_st);
                break;
            case 11:
                ErrorMessage = resources.getString(R.string.ErrorSelfUserCode_st);
                break;
            case 12:
                ErrorMessage = resources.getString(R.string.ErrorNoEnoughBalance_st);
                break;
            case 13:
                ErrorMessage = resources.getString(R.string.ErrorTransferForSameUser_st);
                break;
            case 14:
                ErrorMessage = resources.getString(R.string.ErrorCannotGetPromotionInfo_st);
                break;
            case 15:
                ErrorMessage = resources.getString(R.string.ErrorOrderAmountDoesNotReachtheMinimumValue_st);
                break;
            case 16:
                ErrorMessage = resources.getString(R.string.ErrorPromoCodeNotExists_st);
                break;
            case 17:
                ErrorMessage = resources.getString(R.string.ErrorNotActivated_st);
                break;
            case 18:
                ErrorMessage = resources.getString(R.string.ErrorPromoCodeUsed_st);
                break;
            case 19:
                ErrorMessage = resources.getString(R.string.ErrorExpired_st);
                break;
            case 20:
                ErrorMessage = resources.getString(R.string.ErrorUserInActive_st);
                break;
            case 21:
                ErrorMessage = resources.getString(R.string.ErrorOutOfStock_st);
                break;
            case 22:
                ErrorMessage = resources.getString(R.string.ErrorNotEnoughPoints_st);
                break;
            case 23:
                ErrorMessage = resources.getString(R.string.ErrorRewardCanBeRedeemedOnce_st);
                break;


            case 29:
                ErrorMessage = resources.getString(R.string.ErrorCardDeactiveError_st);
                break;

            case 36:
                ErrorMessage = resources.getString(R.string.ErrorWhileDeletingPaymentCard_st);
                break;
            case 37:
                ErrorMessage = resources.getString(R.string.ErrorCanOrderError_st);
                break;
            case 38:
                ErrorMessage = resources.getString(R.string.ErrorOrderSchedulingError_st);
                break;
            case 39:
                ErrorMessage = resources.getString(R.string.ErrorNoOrdersWhileThereIsPending_st);
                break;
            case 45:
                ErrorMessage = resources.getString(R.string.ErrorMerchantCanOrder_st);
                break;
            case 46:
                ErrorMessage = resources.getString(R.string.ErrorBusyBrand_st);
                break;
            case 47:
                ErrorMessage = resources.getString(R.string.ErrorCanDeliverError_st);
                break;
            case 48:
                ErrorMessage = resources.getString(R.string.ErrorSupportsBrandPreOrderOnly_st);
                break;
            case 49:
                ErrorMessage = resources.getString(R.string.ErrorOutOfDeliveryZone_st);
                break;


            // 9001 is the code parseError uses for its own failures, and it maps to the generic
            // text.
            case 9001:
                ErrorMessage = resources.getString(R.string.SomeWrong_st);
                break;
            default:
                break;

        }


        // The title carries the numeric code, so code 4 shows the Opps_st text followed by " 4".
        String title = resources.getString(R.string.Opps_st) + " " + errorCode;
        // An unknown code that arrives without a message, as from a bare call with null, still
        // gets readable text.
        if (ErrorMessage == null)
            ErrorMessage = resources.getString(R.string.SomeWrong_st);
        // The builder needs the live context from the weak reference, which is why the null check
        // above returns early.
        new MaterialDialog.Builder(context)
                .title(title)
                .content(ErrorMessage)
                .titleGravity(GravityEnum.CENTER)
                .contentGravity(GravityEnum.CENTER)
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.oK_st)
                .show();
    }


}
