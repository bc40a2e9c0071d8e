/*
 * Click listener that flips the activity's contentbox1 view between VISIBLE and GONE and swaps the
 * clicked view's popup icon to match, tinted with the theme's separatorTextColor.
 */
package com.melvovio.app.modules.formleads;

import android.view.View;
import android.widget.ImageView;

import com.melvovio.app.utils.ThemeColors;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.questsoftwareevents300001293.R;

class CollapseToggleListener implements View.OnClickListener {
	
	final DetailFragment fragment;
	
	CollapseToggleListener(DetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// Any state other than VISIBLE, including INVISIBLE, takes the else branch and becomes
		// VISIBLE.
		if (fragment.getActivity().findViewById(R.id.contentbox1).getVisibility() == View.VISIBLE) {
			fragment.getActivity().findViewById(R.id.contentbox1).setVisibility(View.GONE);
			// The icon is looked up inside the clicked view v, not in the activity.
			ImageView imageView = (ImageView) v.findViewById(R.id.popup);
            imageView.setImageDrawable(ViewStyler.tintDrawable(fragment.getActivity(), R.drawable.icon_collapse, ThemeColors.getColor("separatorTextColor")));
		} else {
			fragment.getActivity().findViewById(R.id.contentbox1).setVisibility(View.VISIBLE);
			ImageView imageView = (ImageView) v.findViewById(R.id.popup);
            imageView.setImageDrawable(ViewStyler.tintDrawable(fragment.getActivity(), R.drawable.icon_expand, ThemeColors.getColor("separatorTextColor")));
		}
	}
}
