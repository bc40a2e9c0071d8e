package com.melvovio.app.utils;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.melvovio.app.utils.metadata.DatabaseHelper;

import java.util.List;

/**
 * Rows on a detail screen for what its item is linked to: the groups that hold it and the forms
 * linked to it.
 */
public class LinkedItemsHelper {

    /** The form screen, as a Navigator target. */
    static final String FORM = "com.melvovio.app.modules.formleads.FormFragment";

    /**
     * A row for each group that holds the item; it opens the group's items.
     */
    public static void addLinkedItems(Fragment fragment, View root, String type, String id) {
        List<DataRecord> groups = DatabaseHelper.queryList(
                "groups", "id IN (SELECT groupid FROM groupitems WHERE LOWER(itemtable)=LOWER(?) AND itemid=?)",
                new String[]{type, id});
        for (DataRecord group : groups) {
            Intent intent = new Intent();
            intent.putExtra("type", "parentid");
            intent.putExtra("typeid", group.getText("id"));
            intent.putExtra("eventid", group.getText("eventid"));
            ViewStyler.addCell(root, group.getTextOrDefault("name", ""),
                    new OpenClickListener(fragment, intent, Navigator.GROUP, group.getTextOrDefault("name", "")), null);
        }
    }

    /**
     * A row for each linked form (linkedobject rows, by destinationitemid); it opens the form.
     */
    public static void addLinkedForms(Fragment fragment, View root, List<DataRecord> linkedObjects, boolean agenda) {
        for (DataRecord linked : linkedObjects) {
            DataRecord form = DatabaseHelper.findRecord("forms", "id", linked.getText("destinationitemid"));
            if (!form.hasValue("id")) {
                continue;
            }
            String title = form.getTextOrDefault("title",
                    DatabaseHelper.findRecord("launchers", "id", form.getTextOrDefault("launcherid", "")).getTextOrDefault("title", ""));
            Intent intent = new Intent();
            intent.putExtra("formid", form.getText("id"));
            View.OnClickListener listener = new OpenClickListener(fragment, intent, FORM, title);
            if (agenda) {
                ViewStyler.addAgendaCell(root, title, listener, null);
            } else {
                ViewStyler.addCell(root, title, listener, null);
            }
        }
    }

    static class OpenClickListener implements View.OnClickListener {
        final Fragment fragment;
        final Intent intent;
        final String target;
        final String title;

        OpenClickListener(Fragment fragment, Intent intent, String target, String title) {
            this.fragment = fragment;
            this.intent = intent;
            this.target = target;
            this.title = title;
        }

        @Override
        public void onClick(View v) {
            Navigator.open(fragment.getActivity(), new Intent(intent), target, title);
        }
    }
}
