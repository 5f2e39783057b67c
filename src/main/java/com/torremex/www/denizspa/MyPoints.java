package com.torremex.www.denizspa;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.torremex.www.denizspa.items.MyPointsItems;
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
 * The user's points history: what added points and what took them.
 */
public class MyPoints extends BaseBlackActivity {

    private ListView listview;
    private TextView emptyText;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        initBackToolBar(R.string.MyPoints_st);
        listview = findViewById(R.id.listview);
        emptyText = findViewById(R.id.emptyText);
        progressBar = findViewById(R.id.progressBar);
        if (Dialogs.isConnectedDialog(this, true)) {
            progressBar.setVisibility(View.VISIBLE);
            RetrofitClient.getInstance(this).getAPIWorker().getUserBalanceHistory("1", GlobalConstants.AccessToken,
                    GlobalConstants.UserLanguageValue).enqueue(new Callback<MyPointsItems>() {
                @Override
                public void onResponse(Call<MyPointsItems> call, Response<MyPointsItems> response) {
                    progressBar.setVisibility(View.GONE);
                    if (response.body() == null) {
                        ErrorUtils.parseError(response, new WeakReference<Context>(MyPoints.this));
                    } else if (response.body().getIsSucceeded()) {
                        show(response.body().getData());
                    } else {
                        ErrorUtils.showErrorDialog(new WeakReference<Context>(MyPoints.this),
                                response.body().getErrors().get(0).getErrorCode(), response.body().getErrors().get(0).getErrorMessage());
                    }
                }

                @Override
                public void onFailure(Call<MyPointsItems> call, Throwable t) {
                    progressBar.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void show(List<MyPointsItems.Entry> entries) {
        if (entries == null || entries.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
            return;
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (MyPointsItems.Entry entry : entries) {
            Map<String, String> row = new HashMap<>();
            row.put("title", entry.getDescription());
            row.put("points", getString(R.string.PointsChange_st, entry.getPoints())
                    + "  " + DateHelper.setCorrectDate(entry.getCreationDate()));
            rows.add(row);
        }
        listview.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "points"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }
}
