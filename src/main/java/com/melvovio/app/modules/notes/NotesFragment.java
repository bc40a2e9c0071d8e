package com.melvovio.app.modules.notes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.modules.favorites.EmailDialog;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.PreferenceHelper;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.questsoftwareevents300001293.R;

/**
 * The user's note on an item of the event (arguments type and typeid, displayTitle the item's
 * name): the stored note, read again from the event platform, is edited here and saved from the
 * menu; a user without an address is asked for one first.
 */
public class NotesFragment extends BaseFragment implements EmailDialog.EmailDialogListener {

    private final int saveMenuId = 1;
    private EditText noteText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_notes, container, false);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        ((TextView) view.findViewById(R.id.title)).setText(getArguments().getString("displayTitle"));
        noteText = (EditText) view.findViewById(R.id.editText);
        showNote();
        NotesHelper.refreshNotes(getContext(), new Runnable() {
            @Override
            public void run() {
                showNote();
            }
        });
    }

    /** Fills the empty field with the stored note. */
    private void showNote() {
        if (noteText.length() == 0) {
            noteText.setText(NotesHelper.getNote(getArguments().getString("type"), getArguments().getString("typeid")));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem item = menu.add(Menu.NONE, saveMenuId, Menu.NONE, Localization.translate("general_action_save"));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == saveMenuId) {
            if (StringUtils.isBlank(PreferenceHelper.getEmail(getContext()))) {
                new EmailDialog(getActivity(), this, "").show();
            } else {
                onEmailConfirmed();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onEmailConfirmed() {
        final NotesFragment fragment = this;
        NotesHelper.saveNote(getActivity(), getArguments().getString("type"), getArguments().getString("typeid"),
                noteText.getText().toString(), new Runnable() {
                    @Override
                    public void run() {
                        Navigator.close(fragment);
                    }
                });
    }
}
