/*
 * Clicks the first row of a GroupItemsFragment's list, passing that row's child view, position 0
 * and the adapter's item id, so the normal item-click handling runs as if tapped.
 */
package com.melvovio.app.modules.groups;

class FirstItemClicker implements Runnable {
                            	final GroupItemsFragment fragment;
                                
                                FirstItemClicker(GroupItemsFragment fragment) {
                                	this.fragment = fragment;
                                }
                    
                                @Override
                                public void run() {
                                	// Meant to be posted to a Handler, so the list already has its
                                	// adapter when this runs.
                                	fragment.getListView().performItemClick(fragment.getListView().getChildAt(0), 0, fragment.getListView().getAdapter().getItemId(0));
                                }
                            }
