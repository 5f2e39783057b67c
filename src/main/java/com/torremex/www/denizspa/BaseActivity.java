package com.torremex.www.denizspa;

import android.content.res.Resources;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;

/**
 * A screen with a toolbar whose navigation icon is materialMenu. The subclass looks up toolbar
 * and makes materialMenu before initToolBar.
 */
public class BaseActivity extends AppCompatActivity {

    protected Toolbar toolbar;
    protected MaterialMenuDrawable materialMenu;

    protected void initToolBar(Resources resources, int title, String subTitle) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(resources.getString(title));
        getSupportActionBar().setSubtitle(subTitle);
        toolbar.setNavigationIcon(materialMenu);
    }
}
