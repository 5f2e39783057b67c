/*
 * Shows one image under a back-arrow toolbar titled with the "Title" extra. Picasso loads the
 * "ImageURL" extra, with a placeholder shown until the image arrives.
 */
package com.torremex.www.denizspa;

import android.os.Bundle;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * One image shown large, with its title; opened with the extras "Title" and "ImageURL".
 */
public class ImageActivity extends BaseBlackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        // app_name is only a starting title; the next line replaces it with the extra.
        initBackToolBar(R.string.app_name);
        getSupportActionBar().setTitle(getIntent().getStringExtra("Title"));
        ImageView image = findViewById(R.id.image);
        String url = getIntent().getStringExtra("ImageURL");
        // A null or empty URL skips Picasso, leaving the ImageView as the layout defined it.
        if (url != null && !url.isEmpty()) {
            Picasso.get().load(url).placeholder(R.drawable.place_holder).into(image);
        }
    }
}
