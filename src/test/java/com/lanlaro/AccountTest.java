/*
 * Drives the sign-up and login screens through their real buttons, checking the alert texts,
 * whether the screen finishes and which activity starts next. Fresh addresses come from newEmail.
 * When a test needs an existing account, register creates it beforehand with a direct POST. Each
 * form submission goes through submit, which records the current alert before clicking, so it
 * waits for the reply to this click rather than reading an older alert. goOffline makes the app's
 * connectivity check fail so the offline branches run.
 */
package com.lanlaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.lanlaro.activity.PSIActivity;
import com.lanlaro.activity.UserLoginActivity;
import com.lanlaro.activity.UserRegistrationActivity;
import com.lanlaro.parser.JsonParser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Sign-up and login, opened from the highlight screen's buttons, against the server's stand-in. */
public class AccountTest extends AppTestBase {

    @Test
    public void registrationOpensLogin() throws Exception {
        UserRegistrationActivity registration = openFromHighlight(R.id.btn_register);
        fillIn(registration, R.id.etFullName, "Rahima Akter", R.id.etPhoneNumber, "01711234567",
                R.id.etEmailAddress, newEmail(), R.id.etPassword, "mango42");
        registration.findViewById(R.id.btn_register).performClick();

        // Passing null accepts any non-progress alert, since no other alert has shown on this
        // screen yet.
        AlertDialog confirmation = waitForAlert(null);
        assertEquals("Congrats you have been registered!Please check email to activate your account ",
                shadowOf(confirmation).getMessage().toString());
        // The confirmation's neutral button is what finishes the screen and starts the next one.
        confirmation.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitFor(() -> registration.isFinishing());
        assertEquals(UserLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void registrationRefusesBadFieldsAndTakenEmail() throws Exception {
        String taken = newEmail();
        // Created directly on the server so that the last submission, valid on the screen, is
        // refused because the address is taken.
        register(taken, "mango42");
        UserRegistrationActivity registration = openFromHighlight(R.id.btn_register);

        // Each case breaks one field. Earlier alerts stay open, and submit tells the new one apart
        // from them by identity.
        assertEquals("Please insert full name.", submitRegistration(registration, "", "01711234567", taken, "x"));
        assertEquals("Please insert phone number.", submitRegistration(registration, "Rahima", "1234-567", taken, "x"));
        // Unlike "1234-567" above, this dashed phone passes the phone check, so the case reaches
        // the email check, where rahima@mail is refused.
        assertEquals("Please enter valid email address",
                submitRegistration(registration, "Rahima", "017-112-3456", "rahima@mail", "x"));
        assertEquals("Please provide password", submitRegistration(registration, "Rahima", "01711234567", taken, ""));
        // Every field passes the screen's own checks, so this message comes from the server
        // refusing the already registered address.
        assertEquals("Error in Registration.Try again",
                submitRegistration(registration, "Rahima", "01711234567", taken, "x"));

        // The alert's OK leaves the form open to be corrected.
        clickAlert(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(registration.isFinishing());
        assertNull(nextStarted());

        // With no active network, the screen answers from its connectivity check. This alert is
        // dismissed with its positive button, not the neutral OK used above.
        goOffline();
        assertEquals("please check your internet connection",
                submitRegistration(registration, "Rahima", "01711234567", newEmail(), "x"));
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        // Checks that the progress dialog shown during the attempt is gone once the alert is
        // dismissed.
        assertFalse(progressShowing());
    }

    @Test
    public void loginWithKeptAccountReturnsToHighlight() throws Exception {
        String email = newEmail();
        // The account is created directly, so this test exercises only the login screen.
        register(email, "mango42");
        UserLoginActivity login = openFromHighlight(R.id.btn_login);
        fillIn(login, R.id.etEmailAddress, email, R.id.etPassword, "mango42");
        login.findViewById(R.id.btn_login).performClick();

        AlertDialog confirmation = waitForAlert(null);
        assertEquals("You are logged in", shadowOf(confirmation).getMessage().toString());
        confirmation.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitFor(() -> login.isFinishing());
        // A successful login leads to the highlight screen.
        assertEquals(PSIActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() throws Exception {
        String email = newEmail();
        register(email, "mango42");
        UserLoginActivity login = openFromHighlight(R.id.btn_login);

        // An empty address gets the email-format message.
        assertEquals("Please enter valid email address", submitLogin(login, "", "mango42"));
        assertEquals("Please provide password", submitLogin(login, email, ""));
        // The address is right but the password is wrong, so the refusal comes from the server.
        // The screen stays open and nothing is started.
        assertEquals("Couldn't login try again", submitLogin(login, email, "banana42"));
        assertFalse(login.isFinishing());
        assertNull(nextStarted());

        goOffline();
        // Offline, the login screen shows a different text from the registration screen's offline
        // alert.
        assertEquals("Please try again", submitLogin(login, email, "mango42"));
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        assertFalse(progressShowing());
    }

    /** Starts the app and opens the screen behind the highlight screen's button. */
    private static <T extends Activity> T openFromHighlight(int buttonId) throws Exception {
        startApp().findViewById(buttonId).performClick();
        return launch(nextStarted());
    }

    /** Fills the form and presses Register; returns the message of the alert that follows. */
    private static String submitRegistration(UserRegistrationActivity screen, String name, String phone, String email,
            String password) throws Exception {
        fillIn(screen, R.id.etFullName, name, R.id.etPhoneNumber, phone, R.id.etEmailAddress, email,
                R.id.etPassword, password);
        return submit(screen, R.id.btn_register);
    }

    private static String submitLogin(UserLoginActivity screen, String email, String password) throws Exception {
        fillIn(screen, R.id.etEmailAddress, email, R.id.etPassword, password);
        return submit(screen, R.id.btn_login);
    }

    private static String submit(Activity screen, int buttonId) throws Exception {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        screen.findViewById(buttonId).performClick();
        return shadowOf(waitForAlert(before)).getMessage().toString();
    }

    /** Sets the texts of the fields: id, text, id, text, ... */
    private static void fillIn(Activity screen, Object... idsAndTexts) {
        // Steps two items at a time. Each even slot must be an Integer view id and each odd slot a
        // String, or the casts throw ClassCastException.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((TextView) screen.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    /** An address no earlier test has registered, in a domain other than .com. */
    private static String newEmail() {
        // The server starts once per JVM and keeps its accounts across tests. Because nanoTime
        // differs on each call, every test gets an address not already registered.
        return "rahima" + System.nanoTime() + "@mail.org";
    }

    /** Whether the progress dialog shown last still shows. */
    private static boolean progressShowing() {
        Dialog progress = null;
        // Keeps the last ProgressDialog in shown order, so the one from the latest submission is
        // the one checked.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) {
                progress = dialog;
            }
        }
        return progress.isShowing();
    }

    /** Registers an account on the server as the sign-up screen does. */
    private static void register(String email, String password) throws Exception {
        // Only the address and the password vary between callers.
        JSONObject account = new JSONObject().put("name", "Rahima Akter").put("phone", "01711234567")
                .put("email", email).put("password", password);
        // Posts the account as JSON to the registration method and fails the test unless the reply
        // object has the key checked here.
        assertTrue(new JsonParser().retrievePostResponse("https://api.example/mobile_api/rest.php?method=registration",
                account.toString()).getjObj().has("succes"));
    }
}
