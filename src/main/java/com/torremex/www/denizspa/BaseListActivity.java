package com.torremex.www.denizspa;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A screen that is a list under a toolbar whose back arrow closes it (layout activity_list).
 */
public class BaseListActivity extends BaseBlackActivity {

    protected ListView listview;
    protected TextView emptyText;
    protected ProgressBar progressBar;

    protected void initListScreen(int title) {
        setContentView(R.layout.activity_list);
        initBackToolBar(title);
        listview = findViewById(R.id.listview);
        emptyText = findViewById(R.id.emptyText);
        progressBar = findViewById(R.id.progressBar);
    }

    /**
     * Shows rows of a title and a line under it, or the empty text when there are none.
     */
    public static void showRows(ListView listview, TextView emptyText, List<String[]> rows) {
        emptyText.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        List<Map<String, String>> data = new ArrayList<>();
        for (String[] row : rows) {
            Map<String, String> map = new HashMap<>();
            map.put("title", row[0]);
            map.put("text", row[1]);
            data.add(map);
        }
        listview.setAdapter(new SimpleAdapter(listview.getContext(), data, android.R.layout.simple_list_item_2,
                new String[]{"title", "text"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }
}
