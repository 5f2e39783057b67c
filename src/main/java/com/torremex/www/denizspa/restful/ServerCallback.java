package com.torremex.www.denizspa.restful;

import android.content.Context;
import android.view.View;

import com.torremex.www.denizspa.R;
import com.torremex.www.denizspa.items.DefaultResponse;
import com.torremex.www.denizspa.utils.UtilityHelper;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The usual handling of an answer: it hides the screen's spinner, if it has one; a failed HTTP
 * answer or a refusal becomes ErrorUtils' dialog, a failed call a toast, and a success goes to
 * onSucceeded.
 */
public abstract class ServerCallback<T extends DefaultResponse> implements Callback<T> {

    private final WeakReference<Context> context;
    private final View progress;

    public ServerCallback(Context context, View progress) {
        this.context = new WeakReference<>(context);
        this.progress = progress;
    }

    public abstract void onSucceeded(T body);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
        if (response.body() == null) {
            ErrorUtils.parseError(response, context);
        } else if (response.body().getIsSucceeded()) {
            onSucceeded(response.body());
        } else {
            ErrorUtils.showErrorDialog(context, response.body().getErrors().get(0).getErrorCode(),
                    response.body().getErrors().get(0).getErrorMessage());
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
        // As in ErrorUtils, a screen that is gone gets nothing.
        Context screen = context.get();
        if (screen != null) {
            UtilityHelper.showToast(screen, screen.getString(R.string.SomeWrong_st));
        }
    }
}
