package com.torremex.www.denizspa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torremex.www.denizspa.items.AreaItems;
import com.torremex.www.denizspa.restful.ErrorUtils;
import com.torremex.www.denizspa.restful.RetrofitClient;
import com.torremex.www.denizspa.utils.Dialogs;
import com.torremex.www.denizspa.utils.GlobalConstants;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Picks a delivery area of the city given as "CityId"; returns "AreaId" and "AreaName".
 */
public class AreaActivity extends BaseBlackActivity {

    private ListView listview;
    private TextView emptyText;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        initBackToolBar(R.string.Area_st);
        listview = findViewById(R.id.listview);
        emptyText = findViewById(R.id.emptyText);
        progressBar = findViewById(R.id.progressBar);
        if (Dialogs.isConnectedDialog(this, true)) {
            progressBar.setVisibility(View.VISIBLE);
            RetrofitClient.getInstance(this).getAPIWorker().getDeliveryAreasByCityId(getIntent().getStringExtra("CityId"),
                    GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue).enqueue(new Callback<AreaItems>() {
                @Override
                public void onResponse(Call<AreaItems> call, Response<AreaItems> response) {
                    progressBar.setVisibility(View.GONE);
                    if (response.body() == null) {
                        ErrorUtils.parseError(response, new WeakReference<Context>(AreaActivity.this));
                    } else if (response.body().getIsSucceeded() && response.body().getData() != null) {
                        show(response.body().getData());
                    }
                }

                @Override
                public void onFailure(Call<AreaItems> call, Throwable t) {
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    private void show(final List<AreaItems.Area> areas) {
        emptyText.setVisibility(areas.isEmpty() ? View.VISIBLE : View.GONE);
        List<String> names = new ArrayList<>();
        for (AreaItems.Area area : areas) {
            names.add(area.getName());
        }
        listview.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                result.putExtra("AreaId", "" + areas.get(position).getId());
                result.putExtra("AreaName", areas.get(position).getName());
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }
}
