package com.melvovio.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * The launcher's drawer layout, which closes a drawer with or without the slide.
 */
public class TCDrawer extends DrawerLayout {

    public TCDrawer(Context context) {
        super(context);
    }

    public TCDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void closeAnimated(View drawerView) {
        closeDrawer(drawerView, true);
    }

    public void closeImmediately(View drawerView) {
        closeDrawer(drawerView, false);
    }
}
