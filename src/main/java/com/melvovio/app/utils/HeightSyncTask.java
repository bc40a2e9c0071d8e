/*
 * Copies one view's measured height onto another view's layout params, as a Runnable meant to run
 * once a layout pass has measured the source view.
 */
package com.melvovio.app.utils;

import android.view.View;
import android.widget.RelativeLayout;

class HeightSyncTask implements Runnable
{

    HeightSyncTask(ListAdapters.TCListObjectAdapter adapter, View target, View source)
    {
        this.adapter = adapter;
        this.target = target;
        this.source = source;
    }

    @Override
    public void run()
    {
        // The cast throws ClassCastException unless the target's params are
        // RelativeLayout.LayoutParams, which means the target must sit in a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)target.getLayoutParams();
        params.height = source.getMeasuredHeight();
        target.setLayoutParams(params);
    }

    final View target;
    final View source;
    final ListAdapters.TCListObjectAdapter adapter;
}
