package com.melvovio.app.modules.notifications;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.questsoftwareevents300001293.R;

/**
 * One message of the user (argument id, as the new-message popup and the notification center
 * pass it): its title and text. Once shown it counts as read.
 */
public class MessageDetailFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_message_detail, container, false);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String id = getArguments().getString("id");
        DataRecord message = DatabaseHelper.findRecord("messages", "id", id);
        ((TextView) view.findViewById(R.id.title)).setText(message.getText("title"));
        ((TextView) view.findViewById(R.id.description)).setText(message.getText("description"));
        DatabaseHelper.updateValue("messages", "read", "1", "id", id);
    }
}
