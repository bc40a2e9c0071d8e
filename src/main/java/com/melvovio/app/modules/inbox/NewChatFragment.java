/*
 * Lets the user pick a contact to start a chat with. When the view is created, it lists up to 15
 * registrants found in joined conversations of the current event. A submitted search runs
 * RegistrantSearchTask, whose success callback then lists registrants from tmp_registrant through
 * loadAllContacts. Tapping a contact hands its id to PubNubHelper.openConversation. A result with
 * request code 1 that carries a conversation id closes this screen and opens that conversation.
 * contentView is kept between view recreations rather than inflated again.
 */
package com.melvovio.app.modules.inbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.melvovio.app.AbstractListFragment;
import com.melvovio.app.utils.Attendee;
import com.melvovio.app.utils.ContentTracker;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.ListHelper;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.ThemeColors;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.app.utils.registrantsearch.RegistrantSearchTask;
import com.melvovio.app.utils.PreferenceHelper;
import com.melvovio.app.views.ActionBarHelper;
import com.melvovio.app.views.AlertDialogs;
import com.melvovio.app.views.Separator;
import com.melvovio.questsoftwareevents300001293.R;

import java.util.ArrayList;
import java.util.List;

public class NewChatFragment extends AbstractListFragment implements ActionBarHelper.TextChangedListener {

    private List<Integer> selectedIds = new ArrayList<>();

    private ActionBarHelper searchView;

    /**
     * Called by SearchProgressListener after a successful search. It lists tmp_registrant rows of
     * the current event, excluding the signed-in user, that have a non-blank first name or name,
     * are visible in chat and are not deleted, ordered by full name.
     */
    void loadAllContacts(Context context) {
        if (context == null) return;

        showContentArea();
        final Separator separator = contentView.findViewById(R.id.suggestedContactsSeparator);
        separator.setText(Localization.translateDeprecated(context, "inbox_label_suggested_contacts"));

        final String event_id = EventManager.getSession().getEventId();
        final ListHelper.TCListHelperObject tc_obj = new ListHelper.TCListHelperObject("full_name", null, "imageurl");
        // full_name joins firstname and name with a space and turns nulls into empty strings, so a
        // registrant with firstname 'Ann' and a null name gets 'Ann '.
        String query = "SELECT registrant.*, IFNULL(registrant.firstname, '') || ' ' || IFNULL(registrant.name, '') as full_name" +
                " FROM tmp_registrant as registrant" +
                " WHERE (registrant.firstname != '' OR registrant.name != '') AND id != '" + PreferenceHelper.getUserData(context).getTextOrDefault("id", "") + "'" +
                " AND eventid = '" + event_id + "'" +
                " AND visibleinchat = 1" +
                " AND isdeleted = 0" +
                " ORDER BY full_name";

        List<Attendee> people = ListHelper.query(query, tc_obj, false);

        // An empty result both alerts the user and switches to the empty state; the current
        // adapter is not replaced.
        if (people.size() == 0) {
            AlertDialogs.showMessage(getActivity(), false, "", Localization.translateDeprecated(getActivity(), "inbox_error_no_results"));
            showEmptyState();

        } else {
            Attendee.TCListObjectAdapter adapter1 = new Attendee.TCListObjectAdapter(context, people);
            adapter1.setLayoutResource(R.layout.cell_tcobject_compact);
            setListAdapter(adapter1);
        }
    }

    /**
     * Lists up to 15 registrants, other than the signed-in user, with status 'joined' in any
     * conversation of the current event, ordered by name and then firstname. GROUP BY
     * registrant.id collapses someone found in several conversations into one row. Unlike
     * loadAllContacts, it shows no alert when nothing is found.
     */
    private void loadSuggestedContacts(Context context) {
        if (context == null) return;

        showContentArea();
        final Separator separator = contentView.findViewById(R.id.suggestedContactsSeparator);
        separator.setText(Localization.translateDeprecated(context, "inbox_label_suggested_contacts"));

        final String event_id = EventManager.getSession().getEventId();
        final ListHelper.TCListHelperObject tc_obj = new ListHelper.TCListHelperObject("full_name", null, "imageurl");
        String query = "SELECT registrant.*, IFNULL(registrant.firstname, '') || ' ' || IFNULL(registrant.name, '') as full_name" +
                " FROM registrant " +
                "JOIN conversationparticipant ON conversationparticipant.registrantid = registrant.id " +
                "JOIN conversation ON conversationparticipant.conversationid = conversation.id " +
                "WHERE conversationparticipant.status = 'joined' " +
                "AND conversation.eventid = '" + event_id + "' " +
                "AND registrant.id != '" + PreferenceHelper.getUserData(context).getTextOrDefault("id", "") + "'" +
                " GROUP BY registrant.id " +
                "ORDER BY registrant.name, registrant.firstname " +
                "LIMIT 15";

        List<Attendee> people = ListHelper.query(query, tc_obj, false);

        if (people.size() == 0) {
            showEmptyState();

        } else {
            Attendee.TCListObjectAdapter adapter1 = new Attendee.TCListObjectAdapter(context, people);
            adapter1.setLayoutResource(R.layout.cell_tcobject_compact);
            setListAdapter(adapter1);
        }
    }

    /**
     * Both loaders call this before querying, so an earlier empty state is cleared.
     */
    private void showContentArea() {
        contentView.findViewById(R.id.no_content).setVisibility(View.GONE);
        contentView.findViewById(R.id.suggestedContactsSeparator).setVisibility(View.VISIBLE);
    }

    /**
     * Shows the search prompt with its placeholder image and hides the separator; the list adapter
     * is left as it is.
     */
    private void showEmptyState() {
        contentView.findViewById(R.id.suggestedContactsSeparator).setVisibility(View.GONE);

        Localization.setTextById(contentView, R.id.no_content_text, "inbox_label_start_typing");

        ImageView noContentImg = contentView.findViewById(R.id.no_content_img);
        noContentImg.setImageResource(R.drawable.placeholder_search_contacts);

        contentView.findViewById(R.id.no_content).setVisibility(View.VISIBLE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ContentTracker.track(this, ContentTracker.buildEventKey("70", "detail", null));

        Context context = getContext();
        if (context != null) {
            loadSuggestedContacts(context);
            // When navbarColor reads as -1, navigationColor is used instead; the same rule tints
            // the control text below.
            if (ThemeColors.getColor("navbarColor") == -1)
                ViewStyler.tintIcon(context, R.drawable.icon_group_chat, ThemeColors.getColor("navigationColor"));
            else
                ViewStyler.tintIcon(context, R.drawable.icon_group_chat, ThemeColors.getColor("navbarColor"));
        }

        Localization.setTextById(view, R.id.group_chat_control_text, "inbox_action_new_groupchat");

        if (ThemeColors.getColor("navbarColor") == -1)
            ViewStyler.tintText(R.id.group_chat_control_text, ThemeColors.getColor("navigationColor"), view);
        else
            ViewStyler.tintText(R.id.group_chat_control_text, ThemeColors.getColor("navbarColor"), view);
        view.findViewById(R.id.group_chat_control).setOnClickListener(new GroupChatClickListener(this));
    }

    @Override
    public void onQueryTextSubmit(String query) {
        // An empty submit returns to the suggested list instead of searching. If getContext is
        // null here, loadSuggestedContacts returns without doing anything.
        if (query.equals("")) {
            loadSuggestedContacts(getContext());
        }

        else {
            // Progress is reported to SearchProgressListener, which manages the loading dialog and
            // calls loadAllContacts on success.
            new RegistrantSearchTask(new SearchProgressListener(this), getActivity()).execute(query);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On a later call, the kept contentView is detached from its old parent before being
        // returned, because a view cannot be added to two parents; isLoaded marks this reuse.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_message_new_chat, container, false);

        } else {
            isLoaded = true;
            if (contentView.getParent() != null)
                ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        return contentView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The helper calls back into this fragment's onTextChanged and onQueryTextSubmit.
        searchView = new ActionBarHelper(getContext(), this);
        searchView.inflateMenu(menu, inflater);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onTextChanged(CharSequence s, int start) {
        // Clearing the box only shows the empty state; suggestions reload on an empty submit, not
        // here.
        if (s.toString().equals("")) {
            showEmptyState();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other request code, a failed result, or a missing conversationid is ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data.hasExtra("conversationid")) {
            String conversation_id = data.getStringExtra("conversationid");
            FragmentActivity activity = this.getActivity();

            if (activity != null) {
                final Intent intent = new Intent();
                intent.putExtra("id", conversation_id);

                // This screen closes first. The conversation record is then read locally so the
                // new screen can be titled with the registrant name.
                Navigator.closeFragment(this);

                DataRecord conversation = DatabaseHelper.findRecord("conversation", "id", conversation_id);
                Navigator.openScreen(activity, intent, Navigator.CONVERSATION, StringUtils.getRegistrantName(conversation));
            }
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        Object item = l.getItemAtPosition(position);

        // Only Attendee rows react. The registrant id, the fragment's loadingDialog and the
        // fragment itself are handed to PubNubHelper.openConversation.
        if (item instanceof Attendee) {
            Attendee a = (Attendee) item;
            String registrantID = a.getId();

            Activity activity = getActivity();
            PubNubHelper.openConversation(activity, registrantID, loadingDialog, this);
        }
    }

}
