/*
 * Supplies ViewPager pages, each showing one slider image that Picasso loads and fits to the view.
 * Tapping a page whose item has a product opens AddToBasketActivity with the product name, id and
 * image url, and online ordering set to true. Each page's root view is also its key object, so
 * isViewFromObject compares by identity and destroyItem removes that same view.
 */
package com.torremex.www.denizspa.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.torremex.www.denizspa.R;
import com.torremex.www.denizspa.addToBasket.AddToBasketActivity;
import com.torremex.www.denizspa.items.SliderItems;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SliderAdapter extends PagerAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<SliderItems.Datum> items;

    public SliderAdapter(Context context, List<SliderItems.Datum> items){
        this.mContext = context;
        this.items = items;
        // The inflater is fetched once here and reused for every page.
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the inflated view itself, so reference equality is enough to
        // match a page to its key.
        return (view == o);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = mLayoutInflater.inflate(R.layout.slider_item, container, false);


        ImageView sliderImage = itemView.findViewById(R.id.sliderImage);
        // Without a url the image view stays as inflated; no placeholder is set.
        if (items.get(position).getImageUrl() != null && !items.get(position).getImageUrl().isEmpty()) {
            Picasso.get().load(items.get(position).getImageUrl()).fit().into(sliderImage);
        }
        sliderImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pages without a product still receive the click listener, but a tap on them does
                // nothing.
                if (items.get(position).getHasProduct()) {
                    Intent intent = new Intent(mContext, AddToBasketActivity.class);
                    intent.putExtra("Title", items.get(position).getProductName());
                    intent.putExtra("id", items.get(position).getProductItemId());
                    intent.putExtra("UrlImage", items.get(position).getImageUrl());
                    intent.putExtra("HasOnlineOrdering", true);
                    mContext.startActivity(intent);
                }
            }
        });
        // The page is attached to the container here because PagerAdapter leaves adding the view
        // to instantiateItem.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);

    }
}
