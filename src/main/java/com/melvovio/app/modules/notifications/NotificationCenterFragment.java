package com.melvovio.app.modules.notifications;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melvovio.app.AbstractListFragment;
import com.melvovio.app.utils.Attendee;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.PreferenceHelper;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.questsoftwareevents300001293.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The notification center: the push notifications received and the user's messages that are not
 * deleted, the ones the bell counts, notifications first. A message opens its detail, as the
 * new-message popup opens it.
 */
public class NotificationCenterFragment extends AbstractListFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.listview, container, false);
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        String userId = PreferenceHelper.getUserId(getContext());
        List<Object> rows = new ArrayList<>();
        for (DataRecord row : DatabaseHelper.rawQuery("SELECT id, title, message AS description, 'push' AS type FROM push"
                + " UNION ALL SELECT id, title, description, 'messages' FROM messages WHERE deleted = '0' AND userid = ? ORDER BY type DESC, id",
                new String[]{userId == null ? "" : userId})) {
            Attendee item = new Attendee(row.getText("id"), row.getText("title"), row.getText("description"), null, null);
            item.extra = row.getText("type");
            rows.add(item);
        }
        setListAdapter(new Attendee.TCListObjectAdapter(getActivity(), rows, 0, false));
        if (rows.isEmpty()) {
            Navigator.showEmptyView(this);
        }
    }

    @Override
    public void onListItemClick(ListView listView, View v, int position, long id) {
        Attendee item = (Attendee) getListAdapter().getItem(position);
        if ("messages".equals(item.extra)) {
            Intent intent = new Intent();
            intent.putExtra("id", item.getId());
            Navigator.open(getActivity(), intent, Navigator.detailActivityClass, Localization.translate("inbox_title_detail"));
        }
    }
}
