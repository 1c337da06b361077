/*
 * Chooses on launch between the main menu and a sign-in form. A non-empty stored key1 forwards at
 * once; otherwise the form is built and a P9RestClient is set up with this activity as its
 * listener. A sign-in is checked locally, then posted while showProgress swaps the form for a
 * spinner. The client answers later through restFailed, which restores the form and reports the
 * error, or restComplete, which stores the AccessToken through CredentialStorage and opens the
 * main menu.
 */
package net.obtalia.freeswim2025;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import net.obtalia.freeswim2025.entity.AccessToken;
import net.obtalia.freeswim2025.util.AppSettings;
import net.obtalia.freeswim2025.util.CredentialStorage;
import net.obtalia.freeswim2025.util.P9RestClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * The launcher screen. Saved credentials skip straight to the main menu; otherwise the login
 * answer (an AccessToken) is saved with CredentialStorage before the main menu opens.
 */
public class LoginActivity extends AppCompatActivity implements P9RestClient.P9RestClientListener {

    /**
     * Identifier handed to restPost and echoed back as callID; neither listener method checks it,
     * since login is the only call made here.
     */
    private static final String REST_LOGIN = "LOGIN";
    private P9RestClient mRestClient;
    private CredentialStorage mCredentials;
    private EditText mEmailView;
    private EditText mPasswordView;
    private View mProgressView;
    private View mLoginFormView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCredentials = new CredentialStorage(this);
        // Returning before setContentView leaves the form, the view fields and the REST client
        // unset on this path. An empty key1, as after a logout, shows the form instead.
        if (!mCredentials.getKey1().isEmpty()) {
            gotoMainMenu();
            return;
        }
        setContentView(R.layout.activity_login);

        mEmailView = findViewById(R.id.email);
        mPasswordView = findViewById(R.id.password);
        mLoginFormView = findViewById(R.id.login_form);
        mProgressView = findViewById(R.id.login_progress);
        findViewById(R.id.email_sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });

        mRestClient = new P9RestClient();
        mRestClient.setRestListener(this);
        mRestClient.setBaseURL(AppSettings.APIURL);
    }

    private void gotoMainMenu() {
        startActivity(new Intent(this, MainMenuActivity.class));
        finish();
    }

    /**
     * The first field that fails its check gets the error and the focus; nothing is sent then.
     */
    private void attemptLogin() {
        mEmailView.setError(null);
        mPasswordView.setError(null);
        String email = mEmailView.getText().toString();
        String password = mPasswordView.getText().toString();

        // Holds the last field that failed. The email checks run after the password checks, so
        // when both fail the email field gets the focus.
        EditText invalidView = null;
        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.error_field_required));
            invalidView = mPasswordView;
        } else if (password.length() < 5) {
            mPasswordView.setError(getString(R.string.error_invalid_password));
            invalidView = mPasswordView;
        }
        if (TextUtils.isEmpty(email)) {
            mEmailView.setError(getString(R.string.error_field_required));
            invalidView = mEmailView;
        } else if (!email.contains("@")) {
            mEmailView.setError(getString(R.string.error_invalid_email));
            invalidView = mEmailView;
        }
        if (invalidView != null) {
            invalidView.requestFocus();
            return;
        }

        showProgress(true);
        JSONObject details = new JSONObject();
        try {
            details.put("Username", email);
            details.put("Password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs asynchronously. The first argument comes back as callID, login is the path appended
        // to the base URL, and the JSON object is the body.
        mRestClient.restPost(REST_LOGIN, "login", details);
    }

    private void showProgress(final boolean show) {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        mLoginFormView.animate().setDuration(shortAnimTime).alpha(
                show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });

        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        mProgressView.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void restFailed(P9RestClient sender, Object callID, int statusCode) {
        showProgress(false);
        // A 401 means the service rejected the credentials. Any other code, including the 0 the
        // client reports when it cannot connect, gets the toast.
        if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            mPasswordView.setError(getString(R.string.error_incorrect_password));
            mPasswordView.requestFocus();
        } else {
            Toast.makeText(this, "Unable to reach the FreeSwim service", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void restComplete(P9RestClient sender, Object callID, String stringResult, int statusCode) {
        Gson gson = new GsonBuilder().create();
        // The client routes 200 answers here and error statuses to restFailed; Gson maps the
        // answer's JSON onto an AccessToken.
        AccessToken token = gson.fromJson(stringResult, AccessToken.class);
        mCredentials.setKey1(token.key1);
        mCredentials.setKey2(token.key2);
        mCredentials.setCentreName(token.centreName);
        // updateCredentials commits the values so that a later CredentialStorage, such as the one
        // onCreate makes on the next launch, reads the new key1.
        mCredentials.updateCredentials();
        gotoMainMenu();
    }
}
