package com.melvovio.app.modules.askaquestion;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.AppConstants;
import com.melvovio.app.utils.AppDataClient;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.TextFormatter;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.metadata.DatabaseHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * One question of a question list (arguments eventid, questionid), fetched with question/get: who
 * asked it (or the anonymous label), its status, the question and its answer when it has one.
 */
public class QuestionDetailFragment extends BaseFragment {

    LinearLayout box;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        box = new LinearLayout(inflater.getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        int padding = TextFormatter.dpToPx(16, inflater.getContext());
        box.setPadding(padding, padding, padding, padding);
        ScrollView scroll = new ScrollView(inflater.getContext());
        scroll.addView(box);
        contentView = scroll;
        new QuestionLoadTask(this).execute();
        return contentView;
    }

    /** Fills the screen from the question's fields (those of the question list's rows). */
    void show(JSONObject question) {
        Context context = getActivity();
        DataRecord registrant = DatabaseHelper.queryFirst("registrant", "id", question.optString("question_registrantid"));
        String name = registrant.hasValue("id") ? StringUtils.fullName(registrant.getText("firstname"), registrant.getText("name"))
                : question.optString("question_askedbyname");
        String company = registrant.hasValue("id") ? registrant.getText("company") : question.optString("question_askedbycompany");
        if ("1".equals(question.optString("question_anonymous")) || StringUtils.isBlank(name)) {
            name = Localization.translateDeprecated(context, AppConstants.KEY_ANONYMOUS);
            company = null;
        }
        add(name, 18);
        add(company, 14);
        add(Localization.translateDeprecated(context, "askaquestion_label_status_" + question.optString("question_questionstatus")), 14);
        add(question.optString("question_description"), 18);
        add(question.optString("question_answer"), 16);
    }

    private void add(String text, int size) {
        if (!StringUtils.isBlank(text)) {
            TextView view = new TextView(box.getContext());
            view.setTextSize(size);
            view.setPadding(0, 0, 0, TextFormatter.dpToPx(8, box.getContext()));
            view.setText(text);
            box.addView(view);
        }
    }

    private static class QuestionLoadTask extends AsyncTask<Void, Void, JSONObject> {
        private final WeakReference<QuestionDetailFragment> fragmentRef;
        private final List<NameValuePair> params = new ArrayList<>();
        private final Context context;

        QuestionLoadTask(QuestionDetailFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
            params.add(new BasicNameValuePair("eventid", fragment.getArguments().getString("eventid")));
            params.add(new BasicNameValuePair("questionid", fragment.getArguments().getString("questionid")));
            context = fragment.getActivity().getApplicationContext();
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            try {
                JSONArray rows = new JSONObject(AppDataClient.postString("question/get", params, context)).getJSONObject("data").getJSONArray("questions");
                return rows.getJSONObject(0);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject question) {
            QuestionDetailFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getActivity() == null) {
                return;
            }
            if (question == null) {
                Toast.makeText(fragment.getActivity(), Localization.translateDeprecated(fragment.getActivity(), "general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();
            } else {
                fragment.show(question);
            }
        }
    }
}
