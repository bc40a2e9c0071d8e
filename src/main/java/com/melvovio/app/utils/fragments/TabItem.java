/*
 * Holds one tab's fragment, title, optional subtitle and checked flag in public fields, which
 * TabPagerAdapter reads and updates by position.
 */
package com.melvovio.app.utils.fragments;

import com.melvovio.app.BaseFragment;

public class TabItem {
    public BaseFragment fragment;

    public String title, subtitle;
    public boolean checked;

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Leaves subtitle null and checked false until setSubtitle or setChecked fill them in.
     */
    public TabItem(BaseFragment fragment, String title) {
        super();
        this.fragment = fragment;
        this.title = title;
    }

    public TabItem(BaseFragment fragment, String title, boolean checked, String subtitle) {
        this.fragment = fragment;
        this.title = title;
        this.checked = checked;
        this.subtitle = subtitle;
    }

}
