package com.melvovio.app.modules.askaquestion;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.AppConstants;
import com.melvovio.app.utils.AppDataClient;
import com.melvovio.app.utils.ConfigRecord;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.questsoftwareevents300001293.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The questions of a session (argument sessionid) or a speaker (speakerid): ask one, anonymously
 * where the settings allow, and like, dislike or moderate the listed ones through QuestionAdapter.
 * Arguments: eventid, sessionid or speakerid, registrant_role (attendee by default).
 */
public class AskQuestionFragment extends BaseFragment implements QuestionActionListener, HostActivityHolder, View.OnClickListener {

    static final int PAGE_SIZE = 10;

    String eventId;
    String sessionId;
    String speakerId;
    String role;
    ConfigRecord settings;
    QuestionAdapter adapter;
    EditText questionInput;
    ImageView anonymousToggle;
    final ReloadHandler reloadHandler = new ReloadHandler(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ask_question, container, false);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        eventId = args.getString("eventid", EventManager.getInstance().getEventId());
        sessionId = args.getString("sessionid", "");
        speakerId = args.getString("speakerid", "");
        role = args.getString("registrant_role", AppConstants.ROLE_ATTENDEE);
        settings = DatabaseHelper.getRecord("questionsettings", "eventid", eventId);

        questionInput = view.findViewById(R.id.askquestion_input);
        questionInput.setHint(Localization.translateDeprecated(getActivity(), "askaquestion_label_placeholder"));
        anonymousToggle = view.findViewById(R.id.iv_post_anonymously);
        anonymousToggle.setImageResource(R.drawable.ic_uncheck);
        anonymousToggle.setOnClickListener(this);
        ((TextView) view.findViewById(R.id.tv_post_anonymously)).setText(Localization.translateDeprecated(getActivity(), AppConstants.KEY_ANONYMOUS));
        TextView send = view.findViewById(R.id.askquestion_send);
        send.setText(Localization.translateDeprecated(getActivity(), "askaquestion_action_send"));
        send.setOnClickListener(this);

        RecyclerView list = view.findViewById(R.id.askquestion_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new QuestionAdapter(new ArrayList<ConfigRecord>(), getActivity(), this, role, settings, PAGE_SIZE);
        list.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        reload();
    }

    /** Fetches the first page of questions again. */
    public void reload() {
        new QuestionTask(this, "question/get", params(), false).execute();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_post_anonymously) {
            v.setSelected(!v.isSelected());
            anonymousToggle.setImageResource(v.isSelected() ? R.drawable.ic_check : R.drawable.ic_uncheck);
        } else if (v.getId() == R.id.askquestion_send) {
            ask();
        }
    }

    /** A blank question is refused; otherwise it is sent and the list reloads. */
    void ask() {
        String text = questionInput.getText().toString();
        if (StringUtils.isBlank(text)) {
            Toast.makeText(getActivity(), Localization.translateDeprecated(getActivity(), "askaquestion_error_empty_question"), Toast.LENGTH_SHORT).show();
            return;
        }
        List<NameValuePair> params = params();
        params.add(new BasicNameValuePair("description", text));
        params.add(new BasicNameValuePair("anonymous", anonymousToggle.isSelected() ? "1" : "0"));
        questionInput.setText("");
        new QuestionTask(this, "question/add", params, false).execute();
    }

    private List<NameValuePair> params() {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("eventid", eventId));
        params.add(new BasicNameValuePair("sessionid", sessionId));
        params.add(new BasicNameValuePair("speakerid", speakerId));
        return params;
    }

    private void act(ConfigRecord question, String action) {
        List<NameValuePair> params = params();
        params.add(new BasicNameValuePair("questionid", question.getText("id")));
        params.add(new BasicNameValuePair("action", action));
        params.add(new BasicNameValuePair("role", role));
        new QuestionTask(this, "question/action", params, false).execute();
    }

    @Override
    public void onLoadMore(int from, int count) {
        List<NameValuePair> params = params();
        params.add(new BasicNameValuePair("start", String.valueOf(from)));
        params.add(new BasicNameValuePair("count", String.valueOf(count)));
        new QuestionTask(this, "question/get", params, true).execute();
    }

    @Override
    public void onApprove(ConfigRecord question) {
        act(question, "approve");
    }

    @Override
    public void onDeny(ConfigRecord question) {
        act(question, "deny");
    }

    @Override
    public void onSendToSpeaker(ConfigRecord question) {
        act(question, "sendtospeaker");
    }

    @Override
    public void onRemoveFromSpeaker(ConfigRecord question) {
        act(question, "removefromspeaker");
    }

    @Override
    public void onMarkAnswered(ConfigRecord question) {
        act(question, "answered");
    }

    @Override
    public void onUnmarkAnswered(ConfigRecord question) {
        act(question, "unanswered");
    }

    @Override
    public void onSendToScreen(ConfigRecord question) {
        act(question, "sendtoscreen");
    }

    @Override
    public void onRemoveFromScreen(ConfigRecord question) {
        act(question, "removefromscreen");
    }

    @Override
    public void onLike(ConfigRecord question) {
        act(question, "like");
    }

    @Override
    public void onRemoveLike(ConfigRecord question) {
        act(question, "removelike");
    }

    @Override
    public void onDislike(ConfigRecord question) {
        act(question, "dislike");
    }

    @Override
    public void onRemoveDislike(ConfigRecord question) {
        act(question, "removedislike");
    }

    /**
     * Sends one question call; a list answer (data.questions) goes to the adapter, any other
     * success reloads the list through the ReloadHandler (message 2).
     */
    private static class QuestionTask extends AsyncTask<Void, Void, JSONObject> {
        private final WeakReference<AskQuestionFragment> fragmentRef;
        private final String call;
        private final List<NameValuePair> params;
        private final boolean loadMore;

        QuestionTask(AskQuestionFragment fragment, String call, List<NameValuePair> params, boolean loadMore) {
            fragmentRef = new WeakReference<>(fragment);
            this.call = call;
            this.params = params;
            this.loadMore = loadMore;
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            AskQuestionFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getActivity() == null) {
                return null;
            }
            try {
                String text = AppDataClient.postString(call, params, fragment.getActivity().getApplicationContext());
                return text == null ? null : new JSONObject(text);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            AskQuestionFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getActivity() == null) {
                return;
            }
            if (response == null || !"200".equals(response.optString("status"))) {
                Toast.makeText(fragment.getActivity(), Localization.translateDeprecated(fragment.getActivity(), "general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();
                return;
            }
            JSONObject data = response.optJSONObject("data");
            JSONArray rows = data == null ? null : data.optJSONArray("questions");
            if (rows == null) {
                fragment.reloadHandler.sendEmptyMessage(2);
                return;
            }
            List<ConfigRecord> questions = loadMore ? new ArrayList<>(fragment.adapter.questions) : new ArrayList<ConfigRecord>();
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.optJSONObject(i);
                ConfigRecord question = new ConfigRecord();
                Iterator<String> keys = row.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    question.values.put(key, row.optString(key));
                }
                questions.add(question);
            }
            fragment.adapter.setQuestions(questions, loadMore);
        }
    }
}
