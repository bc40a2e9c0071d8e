package com.melvovio.app.modules.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melvovio.app.Splash;
import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.ApiResponseHandler;
import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.AppDataClient;
import com.melvovio.app.utils.DeviceInfo;
import com.melvovio.app.utils.PreferenceHelper;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.TextFormatter;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.questsoftwareevents300001293.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The login the server asks for: a login and password, or a pincode ("isPincode"), for the app or
 * for one event ("eventid"). The server checks it (checklogin of getApp / getEvent); a login refused is
 * not kept. A login made goes on: with "restart" the app starts again (result 415), opened for a
 * result it returns RESULT_OK, otherwise the app starts again from the splash.
 * "homebutton" lets the user leave without a login; "deleteAllEventData" drops the event's data
 * first (the server closed it to the user).
 */
public class Login extends TCActivity {

    private EditText input;
    private EditText password;
    private TextView error;
    private Button submit;
    private boolean isPincode;
    private String eventId;

    public static Intent createIntent(Context context) {
        return new Intent(context, Login.class);
    }

    public static Intent newIntent(Activity activity) {
        return createIntent(activity);
    }

    public static Intent getLoginIntent(Activity activity) {
        return createIntent(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        Intent intent = getIntent();
        isPincode = intent.getBooleanExtra("isPincode", false);
        eventId = intent.getStringExtra("eventid");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(intent.getBooleanExtra("homebutton", false));
        }
        if (intent.getBooleanExtra("deleteAllEventData", false) && !StringUtils.isBlank(eventId)) {
            DatabaseHelper.resetForEvent(AppConfig.appId, eventId);
            PreferenceHelper.clearEventData(this, eventId);
        }

        setTitle(Localization.translateDeprecated(this, "login_title_login"));
        ((TextView) findViewById(R.id.message)).setText(Localization.translateDeprecated(this,
                isPincode ? "login_label_pincode" : "login_label_login"));
        input = (EditText) findViewById(R.id.edittext);
        input.setInputType(isPincode
                ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD
                : InputType.TYPE_CLASS_TEXT);
        password = (EditText) findViewById(R.id.password);
        password.setHint(Localization.translateDeprecated(this, "login_label_password"));
        // A pincode is the login and its own secret.
        password.setVisibility(isPincode ? View.GONE : View.VISIBLE);
        error = (TextView) findViewById(R.id.error);
        submit = (Button) findViewById(R.id.submit);
        submit.setText(Localization.translateDeprecated(this, "login_action_login"));
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitLogin();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void submitLogin() {
        String login = input.getText().toString().trim();
        String secret = isPincode ? login : password.getText().toString();
        if (login.isEmpty() || secret.isEmpty()) {
            showError();
            return;
        }
        error.setVisibility(View.GONE);
        submit.setEnabled(false);
        PreferenceHelper.setLogin(this, login, TextFormatter.encode(secret));
        new LoginTask().execute();
    }

    private void showError() {
        error.setText(Localization.translateDeprecated(this, "login_alert_message_incorrect_login"));
        error.setVisibility(View.VISIBLE);
    }

    /** The server's answer to the login now kept: the app's, or the event's when one is named. */
    private class LoginTask extends AsyncTask<Void, Void, ApiResponseHandler.Action> {
        @Override
        protected ApiResponseHandler.Action doInBackground(Void... voids) {
            Context context = Login.this;
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("appid", AppConfig.appId));
            params.add(new BasicNameValuePair("lang", DeviceInfo.getLanguage(context, eventId)));
            params.add(new BasicNameValuePair("deviceid", DeviceInfo.getDeviceId(context)));
            params.add(new BasicNameValuePair("bundleid", getPackageName()));
            params.add(new BasicNameValuePair("devicetype", "android__" + Build.MANUFACTURER + " " + Build.MODEL + "__" + Build.VERSION.RELEASE));
            params.addAll(PreferenceHelper.getAuthParams(context));
            ApiResponseHandler handler = new ApiResponseHandler(context);
            if (StringUtils.isBlank(eventId)) {
                InputStream in = AppDataClient.postStream("getApp", params, context, true);
                return in == null ? null : handler.parse(in);
            }
            params.add(new BasicNameValuePair("eventid", eventId));
            InputStream in = AppDataClient.postStream("getEvent", params, context, true);
            return in == null ? null : handler.parseEvent(in, eventId);
        }

        @Override
        protected void onPostExecute(ApiResponseHandler.Action action) {
            submit.setEnabled(true);
            if (action != ApiResponseHandler.Action.Continue) {
                // Refused (or no answer): the login is not kept.
                PreferenceHelper.setLogin(Login.this, "", "");
                showError();
                return;
            }
            if (getIntent().getBooleanExtra("restart", false)) {
                setResult(415);
            } else if (getCallingActivity() != null) {
                setResult(RESULT_OK);
            } else {
                Intent splash = new Intent(Login.this, Splash.class);
                if (!StringUtils.isBlank(eventId)) {
                    splash.putExtra("eventid", eventId);
                }
                startActivity(splash);
            }
            finish();
        }
    }
}
