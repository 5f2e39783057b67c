/*
 * Lists the user's notifications from page "1" once a connection is confirmed. show turns each
 * notification into a row and, in the same pass, collects the ids of the unread ones. If any are
 * unread, one updateNotificationStatus request marks them all read.
 */
package com.torremex.www.denizspa;

import android.os.Bundle;
import android.view.View;

import com.torremex.www.denizspa.items.DefaultResponse;
import com.torremex.www.denizspa.items.NotificationItems;
import com.torremex.www.denizspa.restful.RetrofitClient;
import com.torremex.www.denizspa.restful.ServerCallback;
import com.torremex.www.denizspa.utils.DateHelper;
import com.torremex.www.denizspa.utils.Dialogs;
import com.torremex.www.denizspa.utils.GlobalConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's notifications. The unread ones shown are then marked read, which lowers Master's
 * badge.
 */
public class Notifications extends BaseListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initListScreen(R.string.Notifications_st);
        if (Dialogs.isConnectedDialog(this, true)) {
            progressBar.setVisibility(View.VISIBLE);
            RetrofitClient.getInstance(this).getAPIWorker().getUserNotifications("1", GlobalConstants.AccessToken,
                    GlobalConstants.UserLanguageValue).enqueue(new ServerCallback<NotificationItems>(this, progressBar) {
                @Override
                public void onSucceeded(NotificationItems body) {
                    show(body.getData());
                }
            });
        }
    }

    /**
     * A single loop builds the rows and the unread id list together, so both follow the server's
     * order.
     */
    private void show(List<NotificationItems.Notification> notifications) {
        List<String[]> rows = new ArrayList<>();
        StringBuilder unread = new StringBuilder();
        for (NotificationItems.Notification notification : notifications) {
            // Each row shows the title, with the body and the creation date and time on two lines
            // beneath it.
            rows.add(new String[]{notification.getTitle(),
                    notification.getBody() + "\n" + DateHelper.setCorrectDateWithTime(notification.getCreationDate())});
            if (!notification.getIsRead()) {
                // A comma is added only before the second and later ids, so unread ids 4, 9 and 12
                // become "4,9,12", with no trailing comma.
                unread.append(unread.length() > 0 ? "," : "").append(notification.getId());
            }
        }
        showRows(listview, emptyText, rows);
        // When every notification is already read, or there are none, no status request is sent.
        if (unread.length() > 0) {
            // The ids go out as one query value, joined by commas.
            RetrofitClient.getInstance(this).getAPIWorker().updateNotificationStatus(unread.toString(),
                    GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue).enqueue(new ServerCallback<DefaultResponse>(this, null) {
                // The rows do not show read state, so success needs no change on screen.
                @Override
                public void onSucceeded(DefaultResponse body) {
                }
            });
        }
    }
}
