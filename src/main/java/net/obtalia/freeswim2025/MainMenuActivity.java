/*
 * Lets a logged-in user check a student code against a REST service and shows the result. The code
 * comes either from the scanner activity's result or from a typing dialog, and in both cases it
 * goes through checkCode. checkCode posts a CHECKVISIT or LOGVISIT call tagged with a call ID, and
 * the client reports back through restComplete or restFailed, which branch on that ID. A
 * successful CHECKVISIT builds a student card; if visits are already recorded, a dialog asks
 * whether to re-admit, and Yes posts LOGVISIT for the code kept in mCurrentStudentCode.
 * showProgress swaps the menu for a progress view while a call runs, and four media players give
 * audible feedback.
 */
package net.obtalia.freeswim2025;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import net.obtalia.freeswim2025.entity.RestResult;
import net.obtalia.freeswim2025.entity.StudentVisit;
import net.obtalia.freeswim2025.util.AppSettings;
import net.obtalia.freeswim2025.util.CredentialStorage;
import net.obtalia.freeswim2025.util.P9RestClient;

import org.json.JSONException;
import org.json.JSONObject;

public class MainMenuActivity extends AppCompatActivity implements P9RestClient.P9RestClientListener {

    /**
     * Call IDs passed to restPost and compared with == in the listener callbacks, so a result
     * matches only if the client hands back this same String object.
     */
    private static final String REST_CHECKVISIT = "CHECKVISIT";
    public static final String REST_LOGVISIT = "LOGVISIT";
    public static final int PERMISSIONCHECK_CAMERA = 1;
    /**
     * Request code for the scanner activity; onActivityResult acts only on results that carry it.
     */
    private static final int RESULT_FOR_QRCODE = 10;
    private P9RestClient mRestClient;
    private CredentialStorage mCredentials;
    private View mProgressView;
    private View mMainMenuView;
    private LinearLayout mStudentLayout;
    private MediaPlayer mpBeep;
    private MediaPlayer mpCorrect;
    private MediaPlayer mpIncorrect;
    private MediaPlayer mpQuery;
    /**
     * Last code sent by checkCode; the repeat-visit dialog's Yes button resends it as a LOGVISIT
     * call, since the button handler holds no other copy of the code.
     */
    private String mCurrentStudentCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Both entry points end in checkCode with check true: the scan tile goes through the
        // camera permission check and the scanner, and the entry tile goes through the typing
        // dialog.
        findViewById(R.id.scanview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScanner();
            }
        });
        findViewById(R.id.entry_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askForCode();
            }
        });

        // Supplies the centre name for the title here and the two keys sent with every check or
        // log call.
        mCredentials = new CredentialStorage(this);
        setTitle(mCredentials.getCentreName());

        mProgressView = findViewById(R.id.scancheck_progress);
        mMainMenuView = findViewById(R.id.mainmenu_options);
        mStudentLayout = findViewById(R.id.studentdetail_layout);
        mRestClient = new P9RestClient();
        // The listener has to be set before any post, since both outcomes come back only through
        // restComplete and restFailed on this activity.
        mRestClient.setRestListener(this);
        mRestClient.setBaseURL(AppSettings.APIURL);

        // Each player is created once and reused, and start() replays its clip on each event; all
        // four are released in onDestroy.
        mpBeep = MediaPlayer.create(this, R.raw.scannerbeep);
        mpCorrect = MediaPlayer.create(this, R.raw.correct2);
        mpIncorrect = MediaPlayer.create(this, R.raw.incorrect2);
        mpQuery= MediaPlayer.create(this, R.raw.query);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled calls reach no listener, so no sound plays on a released player.
        mRestClient.cancelAllTasks();
        mpBeep.release();
        mpCorrect.release();
        mpIncorrect.release();
        mpQuery.release();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_logout) {
            confirmLogout();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void confirmLogout()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Confirm Logout");
        builder.setMessage("Are you sure you want to log out? (You will need your username and password to log in again)");
        builder.setPositiveButton("Yes, logout", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // Credentials are cleared before leaving, and finish() removes this screen so Back
                // does not return to the menu.
                mCredentials.clearCredentials();
                Intent gotoLogin = new Intent(getBaseContext(), LoginActivity.class);
                startActivity(gotoLogin);
                finish();
            }
        });

        builder.setNegativeButton("No, stay logged in", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Plays the query sound and waits for the user. Yes logs the visit through checkCode with
     * check false, which keeps the shown card; No only plays the incorrect sound and sends
     * nothing.
     */
    private void confirmMultipleVisits(String studentName, int visits){
        playQuery();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Student Repeat Visit");
        builder.setMessage(studentName + " has already visited this centre today. Do you want to re-admit and log a visit?");
        builder.setPositiveButton("Yes, Admit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                checkCode(mCurrentStudentCode, false);
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                playSoundIncorrect();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Without camera permission this requests it (unless a rationale is due) and returns; the
     * scanner opens only once the permission is held, either directly here or when
     * onRequestPermissionsResult calls back in.
     */
    private void startScanner(){
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {

                // Rationale case: nothing is shown and no request is made.

            } else {

                // No explanation needed; request the permission
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        PERMISSIONCHECK_CAMERA);
            }
        }else{
            Intent gotoScanner = new Intent(this, ScannerActivity.class);
            startActivityForResult(gotoScanner, RESULT_FOR_QRCODE);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSIONCHECK_CAMERA:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Calls startScanner again, which now finds the permission granted and opens
                    // the scanner.
                    startScanner();
                }
            default:
                break;
        }
    }

    /**
     * The typed text goes straight to checkCode as a CHECKVISIT; no length or digit check is made
     * here.
     */
    private void askForCode(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText input = new EditText(this);
        input.setSingleLine();
        input.setImeOptions(EditorInfo.IME_ACTION_GO);
        builder.setMessage("Please enter the 7 digit code");
        builder.setTitle("Enter Code");
        builder.setView(input);

        builder.setPositiveButton("Check Code", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String code = input.getText().toString();
                checkCode(code, true);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled scan or any other request code does nothing. Otherwise the QRCODE extra is
        // beeped and then checked exactly as a typed code would be.
        if (resultCode != RESULT_CANCELED && requestCode==RESULT_FOR_QRCODE){
            String value=data.getStringExtra("QRCODE");
            playBeep();
            checkCode(value, true);
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void playBeep(){
        mpBeep.start();
    }

    private void playSoundCorrect(){
        mpCorrect.start();
    }

    private void playSoundIncorrect(){
        mpIncorrect.start();
    }

    private void playQuery(){
        mpQuery.start();
    }

    /**
     * With check true this clears the result area and posts CHECKVISIT to checkvisit; with check
     * false it keeps the shown card and posts LOGVISIT to logvisit. Both calls send the same body:
     * the two stored keys plus the code under KeyCode.
     */
    private void checkCode(String studentCode, boolean check){
        // Saved before the post so that a later repeat-visit confirmation can resend the same
        // code.
        mCurrentStudentCode = studentCode;
        if(check) {
            clearResultsView();
        }
        showProgress(true);
        JSONObject details = new JSONObject();
        try {
            details.put("Key1", mCredentials.getKey1());
            details.put("Key2", mCredentials.getKey2());
            details.put("KeyCode", studentCode);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast toast = Toast.makeText(this, "Can't create check details", Toast.LENGTH_SHORT);
            toast.show();
        }

        if(check){
            mRestClient.restPost(REST_CHECKVISIT, "checkvisit", details);
        }else{
            mRestClient.restPost(REST_LOGVISIT, "logvisit", details);
        }


    }

    /**
     * Sets visibility at once so the swap is immediate, then fades alpha over the platform's short
     * animation time and sets the same visibility again when the fade ends. With show true the
     * menu goes GONE and fades to 0 while the progress view goes VISIBLE and fades to 1; show
     * false reverses both.
     */
    private void showProgress(final boolean show) {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        mMainMenuView.setVisibility(show ? View.GONE : View.VISIBLE);
        mMainMenuView.animate().setDuration(shortAnimTime).alpha(
                show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mMainMenuView.setVisibility(show ? View.GONE : View.VISIBLE);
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

    /**
     * The result area holds at most the no-match view or one student card per check, because each
     * new check empties it first.
     */
    private void clearResultsView(){
        mStudentLayout.removeAllViews();
    }

    @Override
    public void restFailed(P9RestClient sender, Object callID, int statusCode) {
        // A failed check or logvisit hides the progress view and is reported.
        if(callID==REST_CHECKVISIT) {
            showProgress(false);
            Toast toast = Toast.makeText(this, "Unable to check the code", Toast.LENGTH_SHORT);
            toast.show();
            playSoundIncorrect();
        } else if(callID==REST_LOGVISIT) {
            showProgress(false);
            Toast toast = Toast.makeText(this, "Unable to log the visit", Toast.LENGTH_SHORT);
            toast.show();
            playSoundIncorrect();
        }
    }

    @Override
    public void restComplete(P9RestClient sender, Object callID, String stringResult, int statusCode) {
        // A completed LOGVISIT needs no parsing: it counts as success, plays the correct sound and
        // restores the menu.
        if(callID==REST_LOGVISIT){
            playSoundCorrect();
            showProgress(false);
            return;
        }
        if(callID==REST_CHECKVISIT) {
            try {
                // The body is parsed twice with one Gson instance: first as RestResult for the
                // success flag, then, only on success, as StudentVisit for the card fields.
                Gson gson = new GsonBuilder().create();

                LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Gson returns null for an empty body, so the success test below throws and
                // control goes to the catch, which reports it as a failed check.
                RestResult result = gson.fromJson(stringResult, RestResult.class);

                // The result area was already cleared by checkCode, so the no-match view is the
                // only view shown.
                if(!result.success){
                    View nomatchLayout = inflater.inflate(R.layout.nomatch_view, null, false);
                    mStudentLayout.addView(nomatchLayout);
                    showProgress(false);
                    playSoundIncorrect();
                }else{
                    StudentVisit student = gson.fromJson(stringResult, StudentVisit.class);
                    clearResultsView();
                    View cardLayout = inflater.inflate(R.layout.studentcard_view, null, false);
                    String studentName = student.firstName + " " + student.lastName;

                    TextView studentNameTxt = cardLayout.findViewById(R.id.txtStudentName);
                    studentNameTxt.setText(studentName);
                    TextView ageText = cardLayout.findViewById(R.id.txtAge);
                    // The age is appended to a fixed label, so an age of 9 shows "Age: 9".
                    ageText.setText("Age: " + student.age);

                    TextView schoolText = cardLayout.findViewById(R.id.txtSchoolName);
                    schoolText.setText(student.schoolname);
                    TextView postCodeText = cardLayout.findViewById(R.id.txtPostCode);
                    postCodeText.setText("Post Code: " + student.postcode);

                    mStudentLayout.addView(cardLayout);
                    showProgress(false);
                    // Start the animation
                    Animation animatePop = AnimationUtils.loadAnimation(this, R.anim.pop_out);
                    cardLayout.startAnimation(animatePop);

                    // A visitCount above zero is treated as a repeat visit and hands off to the
                    // re-admit dialog. At zero only the correct sound plays, and no LOGVISIT is
                    // sent from here.
                    if(student.visitCount>0){
                        confirmMultipleVisits(studentName, student.visitCount);
                    }else{
                        playSoundCorrect();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any parse or view failure is reported as a failed CHECKVISIT, which hides the
                // progress view and gives the check-failed toast and sound.
                restFailed(sender, callID, statusCode);
            }
        }

    }
}
