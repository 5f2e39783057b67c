/*
 * Shows the spa's most popular services as a tappable list. When the device is online, creating
 * the view asks the API for page 1 of brand 1's most popular items in the user's language. A
 * successful answer is turned into name and price rows and handed to BaseListActivity.showRows,
 * which fills the list and the empty text. The row click listener looks up the product at the
 * tapped position and opens AddToBasketActivity with that product's name, id, image and ordering
 * flag as extras.
 */
package com.torremex.www.denizspa.ordering;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torremex.www.denizspa.BaseListActivity;
import com.torremex.www.denizspa.R;
import com.torremex.www.denizspa.addToBasket.AddToBasketActivity;
import com.torremex.www.denizspa.items.ProductsItems;
import com.torremex.www.denizspa.restful.RetrofitClient;
import com.torremex.www.denizspa.utils.Connectivity;
import com.torremex.www.denizspa.utils.GlobalConstants;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Master's Home tab: the spa's services. A tap opens the service to add it to the basket.
 */
public class Home extends Fragment {

    /**
     * The spa's brand; checkout sends the same one.
     */
    private static final String BRAND_ID = "1";

    private ListView listview;
    private TextView emptyText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        listview = view.findViewById(R.id.listview);
        emptyText = view.findViewById(R.id.emptyText);
        // Offline, no request is made and the list stays as the layout inflated it; this code does
        // not try again later.
        if (Connectivity.isConnected(getActivity())) {
            RetrofitClient.getInstance(getActivity()).getAPIWorker().getGetMostPopularItems(BRAND_ID, 1,
                    GlobalConstants.UserLanguageValue).enqueue(new Callback<ProductsItems>() {
                @Override
                public void onResponse(Call<ProductsItems> call, Response<ProductsItems> response) {
                    // The answer can arrive after the fragment has left its activity, and isAdded
                    // stops show from touching views or starting screens then. A missing or
                    // unsuccessful body shows nothing.
                    if (isAdded() && response.body() != null && response.body().getIsSucceeded()) {
                        show(response.body().getData());
                    }
                }

                @Override
                public void onFailure(Call<ProductsItems> call, Throwable t) {
                }
            });
        }
        return view;
    }

    private void show(final List<ProductsItems.Product> products) {
        List<String[]> rows = new ArrayList<>();
        for (ProductsItems.Product product : products) {
            // The second column joins currency and price with a space, so abbreviation X and price
            // 25 give "X 25".
            rows.add(new String[]{product.getName(), product.getCurrencyAbbreviation() + " " + product.getPrice()});
        }
        BaseListActivity.showRows(listview, emptyText, rows);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows were built from products in the same order, so the tapped position indexes
                // the matching product.
                ProductsItems.Product product = products.get(position);
                Intent intent = new Intent(getActivity(), AddToBasketActivity.class);
                intent.putExtra("Title", product.getName());
                intent.putExtra("id", product.getId());
                intent.putExtra("UrlImage", product.getImageUrl());
                intent.putExtra("HasOnlineOrdering", product.getHasOnlineOrdering());
                startActivity(intent);
            }
        });
    }
}
