/*
 * Adapts a list of TabItem objects to a FragmentStatePagerAdapter, giving one page per item with
 * the item's title as its page title. The list is kept by reference, so changes made to it
 * elsewhere show up here. Every method indexes it by position, so a position outside the list
 * throws.
 */
package com.melvovio.app.utils.fragments;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class TabPagerAdapter extends FragmentStatePagerAdapter {
    private List<TabItem> items;

    public TabPagerAdapter(List<TabItem> items, FragmentManager fm) {
        super(fm);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the fragment stored in the item, so the pager gets the same instance for this
        // position each time it asks.
        return items.get(position).fragment;
    }

    /**
     * Changes only the item; notifyDataSetChanged is not called here.
     */
    public void setItemChecked(int position, boolean value) {
        items.get(position).setChecked(value);
    }

    public String getItemSubtitle(int position) {
        return items.get(position).subtitle;
    }

    public boolean isItemChecked(int position) {
        return items.get(position).checked;
    }

    public void setItemSubtitle(int position, String value) {
        items.get(position).setSubtitle(value);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return items.get(position).title;
    }
}
