/*
 * Once the text view has been laid out, sets an info icon as its left drawable, sized to the
 * text's measured height.
 */
package com.melvovio.app.modules.inbox;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melvovio.questsoftwareevents300001293.R;

class InfoIconLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final TextView textView;
    final InboxFragment.MessagingAdapter adapter;

    InfoIconLayoutListener(InboxFragment.MessagingAdapter messagingAdapter, TextView textView2) {
        adapter = messagingAdapter;
        textView = textView2;
    }

    @Override
    public void onGlobalLayout() {
        Drawable drawable = ContextCompat.getDrawable(adapter.getFragment().getActivity(), R.drawable.list_icon_info);
        // Keeps the icon's aspect ratio at the view's height: a 24 by 32 icon on a 48-pixel view
        // gets width 24*48/32 = 36.
        drawable.setBounds(0, 0, (drawable.getIntrinsicWidth() * textView.getMeasuredHeight()) / drawable.getIntrinsicHeight(), textView.getMeasuredHeight());
        textView.setCompoundDrawables(drawable, null, null, null);
        if (Build.VERSION.SDK_INT >= 16) {
            // Removing the listener stops the icon from being rebuilt on later layout passes;
            // below API 16 it stays registered.
            textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }
}
