package com.melvovio.app.modules.meetings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.AppDateFormatter;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.questsoftwareevents300001293.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Declining a meeting invitation (argument id, the meeting's session): shows the meeting; its
 * decline button hands the answer back to the meeting's screen, which sends it.
 */
public class MeetingDeclineFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_meeting_decline, container, false);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DataRecord meeting = DatabaseHelper.findFirst("sessions", "id", getArguments().getString("id"));
        ((TextView) view.findViewById(R.id.title)).setText(meeting.get("name", ""));
        // the date and times as the session detail shows them
        String date = meeting.get("date", "");
        try {
            date = AppDateFormatter.formatDate(getActivity(), new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        ((TextView) view.findViewById(R.id.date)).setText(date + " " + AppDateFormatter.formatTime(getActivity(), meeting.get("starttime", "").replace("h", ":"), "HH:mm")
                + " - " + AppDateFormatter.formatTime(getActivity(), meeting.get("endtime", "").replace("h", ":"), "HH:mm"));
        ((TextView) view.findViewById(R.id.location)).setText(meeting.get("location", ""));
        Localization.setTextById(view, R.id.decline, "inbox_action_decline");
        view.findViewById(R.id.decline).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent data = new Intent();
        data.putExtra("id", getArguments().getString("id"));
        data.putExtra("declined", true);
        getActivity().setResult(Activity.RESULT_OK, data);
        Navigator.close(this);
    }
}
