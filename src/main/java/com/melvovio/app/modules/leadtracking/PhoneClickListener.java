package com.melvovio.app.modules.leadtracking;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.melvovio.app.utils.ShareUtils;

import ezvcard.property.Telephone;

/**
 * Opens the dialer with a phone number of the vCard.
 */
class PhoneClickListener implements View.OnClickListener {
    final Fragment fragment;
    final Telephone telephone;

    PhoneClickListener(Fragment fragment, Telephone telephone) {
        this.fragment = fragment;
        this.telephone = telephone;
    }

    @Override
    public void onClick(View v) {
        ShareUtils.openLink(fragment.getActivity(), "tel:" + telephone.getText());
    }
}
