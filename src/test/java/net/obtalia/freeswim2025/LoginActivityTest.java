/*
 * Robolectric tests that drive LoginActivity through its own views against the service
 * AppHost.start launches, with one fresh activity per test. They cover a sign-in the service
 * accepts, one it rejects, input the local checks stop before any request, and the forward to the
 * main menu when credentials are already stored. signIn fills both fields and clicks the button.
 */
package net.obtalia.freeswim2025;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import net.obtalia.freeswim2025.util.CredentialStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity activity;
    private EditText email;
    private EditText password;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        email = activity.findViewById(R.id.email);
        password = activity.findViewById(R.id.password);
    }

    private void signIn(String emailText, String passwordText) {
        email.setText(emailText);
        password.setText(passwordText);
        activity.findViewById(R.id.email_sign_in_button).performClick();
    }

    @Test
    public void goodLoginSavesKeysAndOpensMainMenuTitledWithCentre() throws Exception {
        signIn("staff@hilltop.test", "splash9");
        // The answer comes from the client's own threads, so waitFor runs the main looper until
        // restComplete has started the next activity. peek leaves that activity queued for
        // getNextStartedActivity below.
        AppHost.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        CredentialStorage saved = new CredentialStorage(activity);
        // A fresh CredentialStorage reads what updateCredentials committed from the service's
        // answer.
        assertEquals("HIL-22b8", saved.getKey1());
        assertEquals("5e7a41", saved.getKey2());
        assertTrue(activity.isFinishing());

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, next).setup().get();
        assertEquals("Hilltop Leisure Centre", ((Toolbar) menu.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void wrongPasswordShowsIncorrectPassword() throws Exception {
        signIn("staff@hilltop.test", "splash8");
        // The rejected password reaches restFailed as a 401, which sets this error.
        AppHost.waitFor(() -> password.getError() != null);
        assertEquals(activity.getString(R.string.error_incorrect_password), password.getError().toString());
        // restFailed called showProgress(false), which brought the form back.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_form).getVisibility());
        assertEquals("", new CredentialStorage(activity).getKey1());
    }

    @Test
    public void fieldChecksStopTheLogin() {
        // The checks run synchronously in attemptLogin, so no waiting is needed before reading the
        // errors.
        signIn("", "");
        assertEquals(activity.getString(R.string.error_field_required), email.getError().toString());
        assertEquals(activity.getString(R.string.error_field_required), password.getError().toString());

        signIn("staff.hilltop.test", "splash9");
        assertEquals(activity.getString(R.string.error_invalid_email), email.getError().toString());
        // Each attempt clears old errors first, and splash9 passes the length rule, so the
        // password field has no error.
        assertNull(password.getError());

        signIn("staff@hilltop.test", "abcd");
        assertNull(email.getError());
        assertEquals(activity.getString(R.string.error_invalid_password), password.getError().toString());
        // attemptLogin returned before showProgress, so the spinner never appeared.
        assertEquals(View.GONE, activity.findViewById(R.id.login_progress).getVisibility());
    }

    @Test
    public void savedCredentialsSkipToMainMenu() {
        // The setUp activity serves only as a Context here. Once key1 is committed, a new
        // LoginActivity takes the early return in onCreate.
        CredentialStorage credentials = new CredentialStorage(activity);
        credentials.setKey1("HIL-22b8");
        credentials.updateCredentials();
        LoginActivity start = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainMenuActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }
}
