package com.melvovio.app.loopdcontainer;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.PreferenceHelper;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.TextFormatter;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.questsoftwareevents300001293.R;

/**
 * The container app's login, opened by its splash when the server asks for one: keeps the login
 * and the password's digest and answers RESULT_OK, so the splash loads again with them. "error"
 * shows why a stored login was refused.
 */
public class LoopdLoginActivity extends TCActivity {

    public static final String EXTRA_LOGIN_FROM_SPLASH = "loginfromsplash";
    public static final int REQUEST_CODE_LOGIN = 460;

    private EditText input;
    private EditText password;
    private TextView error;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        setTitle(Localization.translateDeprecated(this, "login_title_login"));
        ((TextView) findViewById(R.id.message)).setText(Localization.translateDeprecated(this, "login_label_login"));
        input = (EditText) findViewById(R.id.edittext);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        password = (EditText) findViewById(R.id.password);
        password.setHint(Localization.translateDeprecated(this, "login_label_password"));
        error = (TextView) findViewById(R.id.error);
        String message = getIntent().getStringExtra("error");
        if (!StringUtils.isBlank(message)) {
            error.setText(message);
            error.setVisibility(View.VISIBLE);
        }
        TextView submit = (TextView) findViewById(R.id.submit);
        submit.setText(Localization.translateDeprecated(this, "login_action_login"));
        submit.setOnClickListener(new LoginSubmitClickListener(this));
    }

    void submitButtonClicked(View v) {
        String login = input.getText().toString().trim();
        String secret = password.getText().toString();
        if (login.isEmpty() || secret.isEmpty()) {
            error.setText(Localization.translateDeprecated(this, "login_alert_message_incorrect_login"));
            error.setVisibility(View.VISIBLE);
            return;
        }
        PreferenceHelper.setLogin(this, login, TextFormatter.encode(secret));
        setResult(RESULT_OK);
        finish();
    }
}
