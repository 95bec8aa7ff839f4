/*
 * Builds the login form in code and signs in one of two ways. The login button sends the user name
 * and password to LoginManager on a worker thread. The Google button starts the Google sign-in
 * screen, and onActivityResult passes the returned ID token to LoginManager. Both paths end in
 * onSignInDone on the UI thread, which checks LoginManager for a session and either shows a
 * failure message or closes, starting the main screen again if it is gone.
 */
package com.Renrivo.android.slitte;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Renrivo.android.sdk.login.LoginTypes;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;

/**
 * The login screen: user and password, or Google sign-in (request code GOOGLE_RESULTCODE). Closes once a session
 * is open; when the main screen was closed for the login, it is started again.
 */
public class TobitLoginActivity extends Activity {

    /**
     * Request code matched in onActivityResult; results with any other code are ignored.
     */
    public static int GOOGLE_RESULTCODE = 9001;

    private Button m_login;
    private TextView m_message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp converted to pixels, for example 32 px at density 2.0.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        final EditText user = new EditText(this);
        user.setHint("E-mail");
        user.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        final EditText password = new EditText(this);
        password.setHint("Password");
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        m_login = new Button(this);
        m_login.setText("Log in");
        Button google = new Button(this);
        google.setText("Sign in with Google");
        m_message = new TextView(this);

        layout.addView(user);
        layout.addView(password);
        layout.addView(m_login);
        layout.addView(google);
        layout.addView(m_message);
        setContentView(layout);

        m_login.setOnClickListener(v -> {
            final String u = user.getText().toString();
            final String p = password.getText().toString();
            // Disabled while the request runs so a second tap cannot start a parallel login;
            // onSignInDone enables it again.
            m_login.setEnabled(false);
            TaskExecutor.executeAsynchronous(() -> {
                // The outcome is not taken from this call; onSignInDone reads it afterwards from
                // isLoggedIn.
                LoginManager.getInstance().openTobitSession(null, null, u, p);
                runOnUiThread(this::onSignInDone);
            });
        });
        google.setOnClickListener(v -> {
            // Requests an ID token for the server client id from resources; that token is what
            // onActivityResult passes to LoginManager.
            GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(getString(R.string.google_server_client_id)).requestEmail().build();
            startActivityForResult(GoogleSignIn.getClient(this, options).getSignInIntent(), GOOGLE_RESULTCODE);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != GOOGLE_RESULTCODE) {
            return;
        }
        try {
            // getResult throws ApiException when sign-in fails or is cancelled, and that path also
            // ends in onSignInDone.
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            final String idToken = account.getIdToken();
            // With no token there is nothing to send, so onSignInDone reports failure unless a
            // session already exists.
            if (idToken == null) {
                onSignInDone();
                return;
            }
            m_login.setEnabled(false);
            TaskExecutor.executeAsynchronous(() -> {
                LoginManager.getInstance().login(LoginTypes.Google, idToken);
                runOnUiThread(this::onSignInDone);
            });
        } catch (ApiException e) {
            onSignInDone();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, whether or not the login succeeded.
        LoginManager.getInstance().onLoginScreenClosed();
    }

    /** Finishes with a session; otherwise says so and lets the user try again. */
    private void onSignInDone() {
        m_login.setEnabled(true);
        if (!LoginManager.getInstance().isLoggedIn()) {
            m_message.setText("Login failed.");
            return;
        }
        SlitteActivity main = SlitteActivity.getInstance();
        // If the main screen was never created or is finishing, a new one is started; otherwise it
        // is only told that the login screen is no longer open.
        if (main == null || main.isFinishing()) {
            startActivity(new Intent(this, SlitteActivity.class));
        } else {
            main.setStartLoginActivityOpened(false);
        }
        finish();
    }
}
