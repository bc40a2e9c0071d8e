package com.melvovio.app.modules.leadtracking;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.melvovio.app.utils.ShareUtils;

import ezvcard.VCard;

/**
 * Starts an email to the first address of the vCard.
 */
class EmailClickListener implements View.OnClickListener {
    final Fragment fragment;
    final VCard vcard;

    EmailClickListener(Fragment fragment, VCard vcard) {
        this.fragment = fragment;
        this.vcard = vcard;
    }

    @Override
    public void onClick(View v) {
        ShareUtils.sendEmail(fragment.getActivity(), vcard.getEmails().get(0).getValue());
    }
}
