package com.torremex.www.denizspa;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.torremex.www.denizspa.items.DefaultResponse;
import com.torremex.www.denizspa.items.NotificationItems;
import com.torremex.www.denizspa.restful.ErrorUtils;
import com.torremex.www.denizspa.restful.RetrofitClient;
import com.torremex.www.denizspa.utils.DateHelper;
import com.torremex.www.denizspa.utils.Dialogs;
import com.torremex.www.denizspa.utils.GlobalConstants;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's notifications. The unread ones shown are then marked read, which lowers Master's
 * badge.
 */
public class Notifications extends BaseBlackActivity {

    private ListView listview;
    private TextView emptyText;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        initBackToolBar(R.string.Notifications_st);
        listview = findViewById(R.id.listview);
        emptyText = findViewById(R.id.emptyText);
        progressBar = findViewById(R.id.progressBar);
        if (Dialogs.isConnectedDialog(this, true)) {
            progressBar.setVisibility(View.VISIBLE);
            RetrofitClient.getInstance(this).getAPIWorker().getUserNotifications("1", GlobalConstants.AccessToken,
                    GlobalConstants.UserLanguageValue).enqueue(new Callback<NotificationItems>() {
                @Override
                public void onResponse(Call<NotificationItems> call, Response<NotificationItems> response) {
                    progressBar.setVisibility(View.GONE);
                    if (response.body() == null) {
                        ErrorUtils.parseError(response, new WeakReference<Context>(Notifications.this));
                    } else if (response.body().getIsSucceeded()) {
                        show(response.body().getData());
                    } else {
                        ErrorUtils.showErrorDialog(new WeakReference<Context>(Notifications.this),
                                response.body().getErrors().get(0).getErrorCode(), response.body().getErrors().get(0).getErrorMessage());
                    }
                }

                @Override
                public void onFailure(Call<NotificationItems> call, Throwable t) {
                    progressBar.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void show(List<NotificationItems.Notification> notifications) {
        if (notifications == null || notifications.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
            return;
        }
        List<Map<String, String>> rows = new ArrayList<>();
        StringBuilder unread = new StringBuilder();
        for (NotificationItems.Notification notification : notifications) {
            Map<String, String> row = new HashMap<>();
            row.put("title", notification.getTitle());
            row.put("body", notification.getBody() + "\n" + DateHelper.setCorrectDateWithTime(notification.getCreationDate()));
            rows.add(row);
            if (!notification.getIsRead()) {
                unread.append(unread.length() > 0 ? "," : "").append(notification.getId());
            }
        }
        listview.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "body"}, new int[]{android.R.id.text1, android.R.id.text2}));
        if (unread.length() > 0) {
            // The ids go out as one query value, joined by commas.
            RetrofitClient.getInstance(this).getAPIWorker().updateNotificationStatus(unread.toString(),
                    GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue).enqueue(new Callback<DefaultResponse>() {
                @Override
                public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                }

                @Override
                public void onFailure(Call<DefaultResponse> call, Throwable t) {
                }
            });
        }
    }
}
