/*
 * Robolectric tests for MainMenuActivity. Each starts from credentials stored as a login would
 * leave them and drives the menu through its entry dialog, dialog buttons and menu items. Checks
 * wait for the service AppHost.start launches, then read cards, dialog titles, toasts or the
 * service's own records. openMenu, latestDialog, clickYes and assertCard are static so
 * ScannerActivityTest can reuse them.
 */
package net.obtalia.freeswim2025;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import net.obtalia.freeswim2025.util.CredentialStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

    /**
     * JSON members matching the key1 and the c91d0e key2 that openMenu stores, for the test's own
     * checkvisit request to the service.
     */
    static final String KEYS = "\"Key1\": \"RIV-7f3a\", \"Key2\": \"c91d0e\"";

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    /** The main menu as an earlier login leaves it: Riverside Pool's keys saved. */
    static MainMenuActivity openMenu(String key2) {
        CredentialStorage credentials = new CredentialStorage(RuntimeEnvironment.getApplication());
        credentials.setKey1("RIV-7f3a");
        // key2 varies by test: refusedCheckShowsToast passes one the service refuses, so its check
        // fails.
        credentials.setKey2(key2);
        credentials.setCentreName("Riverside Pool");
        credentials.updateCredentials();
        return Robolectric.buildActivity(MainMenuActivity.class).setup().get();
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void enterCode(MainMenuActivity activity, String code) {
        activity.findViewById(R.id.entry_view).performClick();
        // androidx.appcompat.R.id.custom is the frame holding the dialog's custom view; its first
        // child is taken as the field for the code.
        ViewGroup custom = latestDialog().findViewById(androidx.appcompat.R.id.custom);
        ((EditText) custom.getChildAt(0)).setText(code);
        clickYes();
    }

    /** The dialog's buttons answer through the main looper. */
    static void clickYes() {
        // idle runs the work the click posts to the main looper, so the dialog's action has
        // happened before the caller goes on.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void assertCard(MainMenuActivity activity, String name, String age, String school, String postCode)
            throws InterruptedException {
        LinearLayout cards = activity.findViewById(R.id.studentdetail_layout);
        // Waits for the answer to add a child, then requires exactly one. The age and post code
        // texts carry their labels, so callers pass them whole.
        AppHost.waitFor(() -> cards.getChildCount() > 0);
        assertEquals(1, cards.getChildCount());
        View card = cards.getChildAt(0);
        assertEquals(name, ((TextView) card.findViewById(R.id.txtStudentName)).getText().toString());
        assertEquals(age, ((TextView) card.findViewById(R.id.txtAge)).getText().toString());
        assertEquals(school, ((TextView) card.findViewById(R.id.txtSchoolName)).getText().toString());
        assertEquals(postCode, ((TextView) card.findViewById(R.id.txtPostCode)).getText().toString());
    }

    @Test
    public void typedCodeOfKnownStudentShowsCard() throws Exception {
        MainMenuActivity activity = openMenu("c91d0e");
        enterCode(activity, "4821735");
        assertCard(activity, "Amira Okafor", "Age: 12", "Riverside Academy", "Post Code: RV1 4QT");
    }

    @Test
    public void unknownCodeShowsNoMatch() throws Exception {
        MainMenuActivity activity = openMenu("c91d0e");
        enterCode(activity, "1111111");
        LinearLayout cards = activity.findViewById(R.id.studentdetail_layout);
        AppHost.waitFor(() -> cards.getChildCount() > 0);
        // A code the service does not know gives a single No match text instead of a card.
        assertEquals("No match", ((TextView) cards.getChildAt(0)).getText().toString());
    }

    @Test
    public void repeatVisitIsAskedAndAdmitLogsIt() throws Exception {
        MainMenuActivity activity = openMenu("c91d0e");
        enterCode(activity, "7104582");
        assertCard(activity, "Priya Shah", "Age: 10", "St Anne's Primary", "Post Code: RV3 1BX");
        // A second check of the same code is answered with the repeat-visit dialog rather than a
        // card, so the wait is on that dialog's title.
        enterCode(activity, "7104582");
        AppHost.waitFor(() -> "Student Repeat Visit".equals(
                ((TextView) latestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString()));

        // Admitting starts the visit log. The spinner goes away again when that call is answered,
        // and the test then asks the service directly to confirm a visit count of 2.
        clickYes();
        View progress = activity.findViewById(R.id.scancheck_progress);
        AppHost.waitFor(() -> progress.getVisibility() == View.GONE);
        assertTrue(AppHost.post("checkvisit", "{" + KEYS + ", \"KeyCode\": \"7104582\"}")
                .contains("\"VisitCount\": 2"));
    }

    @Test
    public void refusedCheckShowsToast() throws Exception {
        MainMenuActivity activity = openMenu("not-a-key");
        enterCode(activity, "4821735");
        AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Unable to check the code", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainmenu_options).getVisibility());
    }

    /** The client reports to the activity; these stand for a failed admit and an empty check answer. */
    @Test
    public void failedAdmitOrUnreadableCheckRestoresMenuWithToast() throws Exception {
        MainMenuActivity activity = openMenu("c91d0e");
        View menu = activity.findViewById(R.id.mainmenu_options);
        enterCode(activity, "2468013");
        // The first entry is awaited only until the menu options are visible again; the second
        // entry raises the repeat-visit dialog.
        AppHost.waitFor(() -> menu.getVisibility() == View.VISIBLE);
        enterCode(activity, "2468013");
        AppHost.waitFor(() -> "Student Repeat Visit".equals(
                ((TextView) latestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString()));
        clickYes();
        // Calls restFailed directly, as the client would report a failed log-visit call, with no
        // sender and status 0. The menu and a toast must follow.
        activity.restFailed(null, MainMenuActivity.REST_LOGVISIT, 0);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals("Unable to log the visit", ShadowToast.getTextOfLatestToast());

        enterCode(activity, "4821735");
        // A check answered with status 200 and no body reaches restComplete with a null result, as
        // P9RestClientTest shows; this too must restore the menu with a toast.
        activity.restComplete(null, "CHECKVISIT", null, 200);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals("Unable to check the code", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutClearsCredentialsAndOpensLogin() {
        MainMenuActivity activity = openMenu("c91d0e");
        // clickMenuItem returns true when the activity handled the item; clickYes confirms the
        // dialog it opens.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_logout));
        clickYes();

        assertEquals("", new CredentialStorage(activity).getKey1());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
