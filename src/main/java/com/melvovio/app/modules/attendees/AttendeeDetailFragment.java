package com.melvovio.app.modules.attendees;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.ContentTracker;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.ImageUtils;
import com.melvovio.app.utils.ModuleNames;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.TextFormatter;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.questsoftwareevents300001293.R;

/**
 * One attendee of the list (argument "id"): picture or initials, name, function, company and
 * description, with the Facebook, LinkedIn and document links the attendee has and a link to ask
 * for a meeting when the event has meetings (module 95). An attendee not
 * stored on the device (online attendee lists) is fetched first (attendees/get, AttendeeFetcher).
 * The argument "table" shows a row of another table the same way (exhibitors, catalog, speakers,
 * registrant); without an "id" the screen shows the argument "description" alone (a lead's code).
 */
public class AttendeeDetailFragment extends BaseFragment {

    /** The attendee's row of the attendees table. */
    public DataRecord attendee;
    public String attendeeId;
    String table;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_attendee_detail, container, false);
        attendeeId = getArguments().getString("id");
        table = getArguments().getString("table", "attendees");
        if (attendeeId == null) {
            attendee = new DataRecord();
            attendee.put("description", getArguments().getString("description"));
        } else {
            attendee = DatabaseHelper.selectFirst(table, "id", attendeeId);
        }
        if (attendee.hasValue("id") || attendeeId == null || !table.equals("attendees")) {
            show();
        } else {
            handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    attendee = DatabaseHelper.selectFirst("attendees", "id", attendeeId);
                    if (getView() != null) {
                        show();
                    }
                    return true;
                }
            });
            new Thread(new com.melvovio.app.modules.formleads.AttendeeFetcher(this)).start();
        }
        String moduleTypeId = ModuleNames.moduleIds.get(table);
        ContentTracker.track(this, ContentTracker.create(moduleTypeId == null || table.equals("attendees") ? "14" : moduleTypeId, "detail", attendeeId));
        return contentView;
    }

    /** Fills the screen from the attendee's row. */
    void show() {
        String firstName = attendee.getTextOrDefault("firstname", "");
        String lastName = attendee.getTextOrDefault("name", "");
        setText(R.id.name, (firstName + " " + lastName).trim());
        setText(R.id.sub, attendee.hasValue("booth") ? attendee.getText("booth") : attendee.getText("function"));
        setText(R.id.company, attendee.getText("company"));
        setText(R.id.description, attendee.getText("description"));

        ImageView image = (ImageView) contentView.findViewById(R.id.image);
        TextView initial = (TextView) contentView.findViewById(R.id.initial);
        String imageUrl = attendee.getText("imageurl");
        if (StringUtils.isBlank(imageUrl)) {
            image.setVisibility(View.GONE);
            initial.setVisibility(View.VISIBLE);
            initial.setText(TextFormatter.getInitials(firstName + " " + lastName).toUpperCase());
        } else {
            initial.setVisibility(View.GONE);
            new ImageUtils.ImageLoader(getActivity()).load(imageUrl, image);
        }

        link(R.id.facebook, "facebook", "attendee_action_facebook", new FacebookClickListener(this));
        link(R.id.linkedin, "linkedin", "attendee_action_linkedin", new LinkedInClickListener(this));
        link(R.id.document, "documentlink", "attendee_action_document", new DocumentLinkListener(this, attendee));

        TextView meeting = (TextView) contentView.findViewById(R.id.meetingrequest);
        String meetings = ModuleNames.getLauncherTitle("95", attendee.getText("eventid"));
        // only an attendee can be invited to a meeting
        meeting.setVisibility(meetings.isEmpty() || attendeeId == null || !table.equals("attendees") ? View.GONE : View.VISIBLE);
        meeting.setText(meetings);
        meeting.setOnClickListener(new AttendeeLinkListener(this, meetings));
    }

    private void setText(int id, String text) {
        TextView view = (TextView) contentView.findViewById(id);
        ViewStyler.applyFont(view);
        if (StringUtils.isBlank(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(text);
        }
    }

    /** Shows the link's button when the attendee has a value for it. */
    private void link(int id, String field, String label, View.OnClickListener listener) {
        TextView button = (TextView) contentView.findViewById(id);
        if (attendee.hasValue(field)) {
            button.setVisibility(View.VISIBLE);
            button.setText(Localization.translateDeprecated(getActivity(), label));
            button.setOnClickListener(listener);
        } else {
            button.setVisibility(View.GONE);
        }
    }
}
