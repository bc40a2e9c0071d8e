package com.melvovio.app.modules.sessions;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.IdNamePair;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.Strings;
import com.melvovio.app.views.AlertDialogs;

import java.util.ArrayList;
import java.util.List;

/**
 * The speakers cell of the session: one speaker opens at once, several are offered in a list
 * first.
 */
class SpeakerListAdapter implements View.OnClickListener, AlertDialogs.ListItemClickListener {

    final SessionDetailFragment fragment;
    final List<DataRecord> people;
    final String target;
    final String titleKey;

    SpeakerListAdapter(final SessionDetailFragment fragment, final List<DataRecord> people) {
        this(fragment, people, Navigator.SPEAKER, "speaker_title_detail");
    }

    SpeakerListAdapter(final SessionDetailFragment fragment, final List<DataRecord> people, final String target, final String titleKey) {
        this.fragment = fragment;
        this.people = people;
        this.target = target;
        this.titleKey = titleKey;
    }

    @Override
    public void onClick(View v) {
        if (people.size() == 1) {
            onItemClick(0, null);
            return;
        }
        List<IdNamePair> names = new ArrayList<>();
        for (int i = 0; i < people.size(); i++) {
            names.add(new IdNamePair(i, StringUtils.fullName(people.get(i).get("firstname"), people.get(i).get("name"))));
        }
        AlertDialogs.showListDialog(fragment.getActivity(), null, names, this);
    }

    @Override
    public void onItemClick(int position, String name) {
        DataRecord person = people.get(position);
        Intent data = new Intent();
        data.putExtra("id", person.get("id"));
        data.putExtra("eventid", fragment.session.get("eventid"));
        Navigator.open(fragment.getActivity(), data, target, Strings.Localization.translateDeprecated(fragment.getActivity(), titleKey));
    }
}
