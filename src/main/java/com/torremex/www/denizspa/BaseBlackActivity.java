package com.torremex.www.denizspa;

import android.view.View;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.torremex.www.denizspa.utils.GlobalConstants;
import com.torremex.www.denizspa.utils.UiConstants;

/**
 * A BaseActivity whose navigation icon is black and points the way the language reads.
 */
public class BaseBlackActivity extends BaseActivity {

    protected void initDrawableMenu() {
        materialMenu = new MaterialMenuDrawable(this, UiConstants.Colors.colorBlack, MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setRTLEnabled("ar".equals(GlobalConstants.UserLanguage));
    }

    /**
     * The toolbar of a screen that its back arrow closes.
     */
    protected void initBackToolBar(int title) {
        toolbar = findViewById(R.id.toolbar);
        initDrawableMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), title, null);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
