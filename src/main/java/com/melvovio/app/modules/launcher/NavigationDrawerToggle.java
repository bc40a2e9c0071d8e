package com.melvovio.app.modules.launcher;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * The drawer toggle of LauncherDrawer: the modules are drawn anew each time the drawer opens, so
 * their badges are current.
 */
class NavigationDrawerToggle extends ActionBarDrawerToggle {
    final LauncherDrawer drawer;

    NavigationDrawerToggle(Activity activity, LauncherDrawer drawer, DrawerLayout drawerLayout, Toolbar toolbar,
                           int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.drawer = drawer;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        drawer.loadDrawerItems();
        drawer.updateNotificationBadge();
    }
}
