/*
 * Opens an attendee's linked document on click, but only once both the external storage read and
 * write permissions are granted. Otherwise it queues the link on the fragment and asks the system
 * for both permissions.
 */
package com.melvovio.app.modules.attendees;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.ShareUtils;

class DocumentLinkListener implements View.OnClickListener {

    final DataRecord record;
    final AttendeeDetailFragment fragment;

    DocumentLinkListener(AttendeeDetailFragment fragment, DataRecord record) {
        this.fragment = fragment;
        this.record = record;
    }

    @Override
    public void onClick(View view) {
        // Lacking either permission takes this branch, so both permissions are always requested
        // together.
        if (ContextCompat.checkSelfPermission(fragment.getActivity(),android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(fragment.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The queued entry and the request below use the same code, 80, so the fragment can
            // match the permission result to this document link.
            fragment.pendingPermissions.add(new BaseFragment.RequestPermissionObject(80, record.getText("documentlink")));
            ActivityCompat.requestPermissions(fragment.getActivity(), new String[]{
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            }, 80);
        } else {
            ShareUtils.openDocument(fragment.getActivity(), record.getText("documentlink"));
        }
    }
}
