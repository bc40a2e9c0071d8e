package com.melvovio.app.modules.groups;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.melvovio.app.AbstractListFragment;
import com.melvovio.app.utils.Attendee;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.SelectableListAdapter;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.questsoftwareevents300001293.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The categories under a group (argument typeid) for the screen that opened it (callerClazz: the
 * attendee list or the floor plan, with its eventid and mapid). A category with categories under
 * it opens them; the others are checked, and the choice is kept where those screens read it
 * (prefs multiplechoice/selecteditems, ",group:id,..."). Done opens the caller again keeping the
 * choice, under the chosen categories' names.
 */
public class CategoryListFragment extends AbstractListFragment implements SelectableListAdapter.onCheckboxClickListener {

    private static final int MENU_DONE = 1;

    private SharedPreferences choice;
    private final List<String> selectedIds = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        choice = getActivity().getSharedPreferences("multiplechoice", Context.MODE_PRIVATE);
        for (String id : choice.getString("selecteditems", "").split(",")) {
            if (!id.isEmpty()) {
                selectedIds.add(id);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.listview, container, false);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        List<DataRecord> groups = DatabaseHelper.rawQuery("SELECT id, name, (SELECT COUNT(*) FROM groups AS sub WHERE sub.parentid = groups.id) AS childcount"
                + " FROM groups WHERE parentid = ? ORDER BY order_value + 0, name COLLATE NOCASE", new String[]{getArguments().getString("typeid")});
        List<Object> rows = new ArrayList<>();
        for (DataRecord group : groups) {
            Attendee row = new Attendee("group:" + group.getText("id"), group.getText("name"), null, null, null);
            row.extra = "childcount:" + group.getText("childcount");
            rows.add(row);
        }
        SelectableListAdapter adapter = new SelectableListAdapter(getActivity(), rows, this, true);
        adapter.setSelected(selectedIds);
        setListAdapter(adapter);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        Object item = listView.getItemAtPosition(position);
        if (!(item instanceof Attendee)) {
            return;
        }
        CheckBox checkBox = view.findViewById(R.id.checkbox);
        if (checkBox != null) {
            checkBox.toggle();
            return;
        }
        Intent deeper = new Intent();
        deeper.putExtras(getArguments());
        deeper.putExtra("typeid", ((Attendee) item).getId().replace("group:", ""));
        Navigator.open(getActivity(), deeper, CategoryListFragment.class, ((Attendee) item).getTitle());
    }

    @Override
    public void onSelectionChanged(List<String> ids) {
        choice.edit().putString("selecteditems", ids.isEmpty() ? "" : "," + TextUtils.join(",", ids)).commit();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.add(Menu.NONE, MENU_DONE, Menu.NONE, Localization.translateDeprecated(getActivity(), "general_action_done"))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != MENU_DONE) {
            return super.onOptionsItemSelected(item);
        }
        ArrayList<String> groupIds = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (String id : selectedIds) {
            String groupId = id.replace("group:", "");
            groupIds.add(groupId);
            names.add(DatabaseHelper.selectFirst("groups", "id", groupId).getText("name"));
        }
        Intent intent = new Intent();
        intent.putExtra("eventid", getArguments().getString("eventid"));
        if (getArguments().containsKey("mapid")) {
            intent.putExtra("mapid", getArguments().getString("mapid"));
        }
        intent.putExtra("doNotRemoveSelection", true);
        intent.putStringArrayListExtra("groupid", groupIds);
        Navigator.open(getActivity(), intent, getArguments().getString("callerClazz"), TextUtils.join(", ", names));
        getActivity().finish();
        return true;
    }
}
