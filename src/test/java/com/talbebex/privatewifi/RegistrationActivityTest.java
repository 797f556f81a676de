/*
 * Drives RegistrationActivity under Robolectric against the server from AppTest, with one test for
 * each path a user can take. The @Before step resets ProfileHolder.profile and builds a fresh
 * activity. Each test then pins its own device id in shared preferences, so the device lists the
 * server keeps stay separate per test. The helpers type into fields and click views; waitFor polls
 * the fragment container until the expected screen class is there, takeDialog reads and dismisses
 * the error dialog, and started drains the queue of started intents looking for one target.
 * Assertions check the UI and what the server or Session recorded.
 */
package com.talbebex.privatewifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.network.Session;
import app.ui.AddToTrialFragment;
import app.ui.ErrorDialogFragment;
import app.ui.LoginFragment;
import app.ui.RegisterUserNameFragment;
import app.ui.ReplaceExistingDeviceFragment;
import app.ui2.ProfileHolder;
import backend.BackendServer;
import ui.RegistrationDoneFragment;

import com.privatewifi.datacompress.hybrid.R;
import com.talbebex.services.pojo.ProfileResponse;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import testing.AppTest;

/**
 * Registration against the replacement server, screen by screen as a user goes through it: the
 * email step, sign-up or sign-in, the device limit, replacing the only device, trial offer, done.
 */
public class RegistrationActivityTest extends AppTest {
    /**
     * The application context whose TALBEBEX_PREFS preferences device() writes; the id stored
     * there is the one the tests later find in the server's device lists.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<RegistrationActivity> controller;
    private RegistrationActivity activity;

    @Before
    public void openRegistration() {
        // The field is static, so it is replaced before the activity is built; otherwise screens
        // would see a profile left by an earlier test.
        ProfileHolder.profile = new ProfileResponse();
        // setup() runs the activity through create, start and resume, so the first screen is
        // already attached when a test begins.
        controller = Robolectric.buildActivity(RegistrationActivity.class).setup();
        activity = controller.get();
    }

    /** Gives this test its own device id, so server state from other tests cannot reach it. */
    private String device(String id) {
        // commit() writes synchronously, so the id is stored before anything sends it; call
        // device() before the flow starts.
        context.getSharedPreferences("TALBEBEX_PREFS", Context.MODE_PRIVATE).edit().putString("deviceid_key", id).commit();
        return id;
    }

    private Fragment screen() {
        // Null until a fragment is in the container; isInstance returns false for null, so waitFor
        // keeps polling in that case.
        return activity.getSupportFragmentManager().findFragmentById(R.id.registration_fragment_container);
    }

    private <T extends Fragment> T waitFor(Class<T> type) {
        // Keeps polling while the container holds nothing or a fragment of another class, then
        // returns the screen cast to the requested type.
        idleUntil(() -> type.isInstance(screen()));
        return type.cast(screen());
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void click(int id) {
        // Fails fast on a hidden view, because performClick still fires the listener on a GONE
        // view and would hide a wrong screen state.
        assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        activity.findViewById(id).performClick();
        // The condition is always true, so the click waits for no particular screen; callers that
        // need one follow with waitFor or their own idleUntil.
        idleUntil(() -> true);
    }

    /** Types the email and presses the keyboard's done action or the Protect button. */
    private void enterEmail(String email, boolean keyboard) {
        // Waiting for the email screen first means a repeated enterEmail, after a dialog or a
        // cancel, targets the right fields.
        waitFor(RegisterUserNameFragment.class);
        type(R.id.register_user_name_edit_text, email);
        // The keyboard path tests the edit text's done-action handling, and the other path tests
        // the button, so both ways of submitting are covered.
        if (keyboard) {
            ((EditText) activity.findViewById(R.id.register_user_name_edit_text)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        } else {
            click(R.id.register_protect_button);
        }
    }

    /**
     * Pass null for confirm when the account already has a password, since the confirm field is
     * then hidden.
     */
    private void signIn(String deviceName, String password, String confirm) {
        waitFor(LoginFragment.class);
        type(R.id.login_name_edit_text, deviceName);
        type(R.id.password_edit_text, password);
        // A null confirm leaves that field untouched.
        if (confirm != null) {
            type(R.id.password_confirm_edit_text, confirm);
        }
        click(R.id.login_continue_button);
    }

    /** The shown error dialog's text, after which the dialog is closed with its button. */
    private String takeDialog() {
        // Waits for the tag the app gives its error dialog, then reads the message view of the
        // AlertDialog inside it.
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("ErrorDialogFragment") != null);
        ErrorDialogFragment dialog = (ErrorDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ErrorDialogFragment");
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        String text = ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
        // Closes the dialog, then waits until the fragment is gone, so the next takeDialog cannot
        // read this same dialog again.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("ErrorDialogFragment") == null);
        return text;
    }

    private Intent started(Class<?> type) {
        Intent intent;
        // getNextStartedActivity removes each intent it returns, so intents before the match are
        // discarded and a second call for the same class may find nothing.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            // Intents with no component, such as implicit ones, are skipped.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        // Null when no started intent targets the class; callers assert on that.
        return null;
    }

    private boolean usedTrialFlag() {
        // Reads false when the key was never written, so a device with no recorded trial reads as
        // unflagged.
        return context.getSharedPreferences("TALBEBEX_PREFS", Context.MODE_PRIVATE).getBoolean("ALREADY_USED_TRIAL_ON_DEVICE_SP_KEY", false);
    }

    @Test
    public void newAccountSignsUpThroughTheDoneScreenToHome() {
        // A new email shows the sign-up form: confirm field visible, forgot-password link hidden,
        // and the email carried into the field.
        String devid = device("t5-dev-new");
        String email = "t5-new@example.com";
        enterEmail(email, true);
        waitFor(LoginFragment.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.password_confirm_edit_text).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.forgot_password_link).getVisibility());
        assertEquals(email, ((TextView) activity.findViewById(R.id.register_user_name_edit_text)).getText().toString());

        // The form's checks come before any request: confirm must match, the device name needs 1-30 characters.
        signIn("My phone", "secret1", "secret2");
        assertEquals(activity.getString(R.string.MatchPasswordErrorMessage), takeDialog());
        signIn("My phone", "", "");
        assertEquals(activity.getString(R.string.NeedPasswordErrorMessage), takeDialog());
        // Two spaces must count as no name, so whitespace alone fails the name check.
        signIn("  ", "secret1", "secret1");
        assertEquals(activity.getString(R.string.NeedDeviceNameErrorMessage), takeDialog());
        // The string is exactly 31 characters, one over the limit of 30 that the message is
        // formatted with.
        signIn("a name of thirty-one characters", "secret1", "secret1");
        assertEquals(activity.getString(R.string.alert_device_name_length_error, 30), takeDialog());
        // All four rejected forms left the server without this account.
        assertFalse(server.hasAccount(email));

        // A valid form registers the account with this device id under the given name.
        signIn("My phone", "secret1", "secret1");
        waitFor(RegistrationDoneFragment.class);
        assertEquals(Map.of(devid, "My phone"), server.devices(email));
        // The session holds the password in the same encrypted form that
        // BackendServer.encryptPassword computes from email and password.
        assertEquals(BackendServer.encryptPassword(email, "secret1"), Session.getEncryptedPassword());
        assertEquals("My phone", Session.getDeviceName());
        // This device id had no trial recorded, so the flag stays false, unlike in the next test.
        assertFalse(usedTrialFlag());

        click(R.id.registration_done_button);
        assertNotNull(started(HomeActivity.class));
        // The done button starts HomeActivity and closes registration.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newAccountOnADeviceThatHadATrialIsRegisteredAndFlagged() {
        String devid = device("t5-dev-used-trial");
        // Records on the server that this device id has already used a trial, before any
        // registration.
        server.addTrialUsed(devid);
        enterEmail("t5-used-trial@example.com", false);
        signIn("Tablet", "secret1", "secret1");
        // The server answers 0924: the account exists without a trial, and the app notes it.
        waitFor(RegistrationDoneFragment.class);
        assertEquals("subscription", server.plan("t5-used-trial@example.com"));
        assertTrue(usedTrialFlag());
        // Back on the done screen leads home, just as its button does.
        activity.onBackPressed();
        assertNotNull(started(HomeActivity.class));
    }

    @Test
    public void existingAccountOnANewDeviceSignsInAndIsOfferedTheTrial() {
        String devid = device("t5-dev-existing");
        String email = "t5-existing@example.com";
        // With one device listed and 3 allowed, the account has room, so the flow goes on to
        // sign-in instead of the device-limit screen.
        server.addAccount(email, "secret1", "trial", 3);
        server.addDevice(email, "t5-other-phone", "Other phone");
        enterEmail(email, false);
        waitFor(LoginFragment.class);
        // A stored password: no confirm field, and the forgot-password link shows.
        assertEquals(View.GONE, activity.findViewById(R.id.password_confirm_edit_text).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.forgot_password_link).getVisibility());

        signIn("Second phone", "secret1", null);
        // Signing in on a device id the account does not list adds it under the typed name and
        // then offers the trial.
        waitFor(AddToTrialFragment.class);
        assertEquals("Second phone", server.devices(email).get(devid));
        // Declining the trial still reaches the done screen.
        click(R.id.add_to_trial_decline_button);
        waitFor(RegistrationDoneFragment.class);
        click(R.id.registration_done_button);
        assertNotNull(started(HomeActivity.class));
    }

    @Test
    public void existingAccountOnItsOwnDeviceRenamesIt() {
        String devid = device("t5-dev-known");
        String email = "t5-known@example.com";
        server.addAccount(email, "secret1", "trial", 3);
        // The account already lists this device id, so the sign-in form is prefilled with its
        // stored name.
        server.addDevice(email, devid, "Old name");
        enterEmail(email, false);
        LoginFragment login = waitFor(LoginFragment.class);
        assertEquals(activity.getString(R.string.login_subtitle_text),
                ((TextView) login.getView().findViewById(R.id.login_title)).getText().toString());
        assertEquals("Old name", login.nameField.getText().toString());

        signIn("New name", "secret1", null);
        // devname on the server; no trial offer for a device the account already has.
        waitFor(RegistrationDoneFragment.class);
        assertEquals(Map.of(devid, "New name"), server.devices(email));
    }

    @Test
    public void wrongPasswordShowsTheErrorInlineAndTheThirdTimeTheSupportText() {
        device("t5-dev-wrong");
        String email = "t5-wrong@example.com";
        server.addAccount(email, "secret1", "subscription", 3);
        enterEmail(email, false);
        LoginFragment login = waitFor(LoginFragment.class);
        // Attempts one and two keep the form usable: error shown inline, title hidden, password
        // cleared, no support button.
        for (int attempt = 1; attempt <= 2; attempt++) {
            signIn("Phone", "wrong" + attempt, null);
            // Copied into an effectively final local so the lambda can compare attemptCount with
            // it.
            int expected = attempt;
            idleUntil(() -> login.attemptCount == expected);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.password_error_text).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.login_title).getVisibility());
            assertEquals("", ((TextView) activity.findViewById(R.id.password_edit_text)).getText().toString());
            assertEquals(View.GONE, activity.findViewById(R.id.email_customer_support_button).getVisibility());
        }
        // The third failure replaces the form with the support text and button.
        signIn("Phone", "wrong3", null);
        idleUntil(() -> activity.findViewById(R.id.email_customer_support_button).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.register_password_error_message_3_times),
                ((TextView) activity.findViewById(R.id.password_error_text)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.login_continue_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.password_edit_text).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.email_support_notes).getVisibility());
        // No failed sign-in added this device to the account.
        assertTrue(server.devices(email).isEmpty());

        click(R.id.email_customer_support_button);
        // The click starts a chooser, and the mail intent is carried inside it under EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:" + activity.getString(R.string.contact_support_email), mail.getDataString());
    }

    @Test
    public void invalidEmailOrNoNetworkStopsAtTheEmailStep() {
        // Neither address passes the app's email check, whichever way it is submitted.
        enterEmail("t5-not-an-address", true);
        assertEquals(activity.getString(R.string.register_invalid_email), takeDialog());
        enterEmail("t5-still@not", false);
        assertEquals(activity.getString(R.string.register_invalid_email), takeDialog());

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app report no connectivity and stay on the email step,
        // with no email stored in Session.
        shadowOf(manager).setActiveNetworkInfo(null);
        enterEmail("t5-offline@example.com", false);
        assertEquals(activity.getString(R.string.InternetConnectivityError), takeDialog());
        assertTrue(screen() instanceof RegisterUserNameFragment);
        assertNull(Session.getEmail());

        // The quick tour is still reachable from the email step.
        click(R.id.register_quicktour_button);
        assertNotNull(started(QuickstartTourActivity.class));
    }

    @Test
    public void fullDeviceListOpensTheServerPageAndContinuesOnceADeviceIsRemoved() throws Exception {
        device("t5-dev-full");
        String email = "t5-full@example.com";
        // A limit of 2 with two devices listed makes the account full, so the flow stops at the
        // device-limit screen with Continue hidden.
        server.addAccount(email, "secret1", "subscription", 2);
        server.addDevice(email, "t5-full-a", "Phone A");
        server.addDevice(email, "t5-full-b", "Phone B");
        enterEmail(email, false);
        waitFor(RegisterDeviceLimitFragment.class);
        assertEquals(activity.getString(R.string.register_device_limit_reached_error_text, email),
                ((TextView) activity.findViewById(R.id.device_limit_reached_error_text)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.register_device_limit_reached_continue_button).getVisibility());

        click(R.id.register_device_limit_reached_manage_devices_button);
        Intent[] page = new Intent[1];
        // The single-element array lets the lambda keep the intent it found.
        idleUntil(() -> (page[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, page[0].getAction());
        // The message argument shows the actual URL if the prefix check fails.
        assertTrue(page[0].getDataString(), page[0].getDataString().startsWith(server.baseUrl() + "account/devices?token="));

        // Back from the browser with the list still full: the re-check leaves Continue hidden.
        controller.pause().resume();
        // Waits for the re-check's progress dialog to close before reading the button.
        idleUntil(() -> !((RegisterDeviceLimitFragment) screen()).presenter.progressDialog.isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.register_device_limit_reached_continue_button).getVisibility());

        // The user removes a device on the server's page; the next re-check shows Continue.
        HttpURLConnection post = (HttpURLConnection) new URL(page[0].getDataString()).openConnection();
        // Posts the form the server's device page takes, removing t5-full-a with the account
        // password.
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = post.getOutputStream()) {
            out.write("devid=t5-full-a&password=secret1".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, post.getResponseCode());
        assertEquals(1, server.devices(email).size());
        // Another pause and resume runs the re-check again, now with one of the two slots free.
        controller.pause().resume();
        idleUntil(() -> activity.findViewById(R.id.register_device_limit_reached_continue_button).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.register_device_limit_reached_manage_devices_button).getVisibility());

        // Continue moves on to sign-in.
        click(R.id.register_device_limit_reached_continue_button);
        waitFor(LoginFragment.class);
        // The cancel buttons go back a screen at a time.
        click(R.id.login_cancel_button);
        waitFor(RegisterDeviceLimitFragment.class);
        click(R.id.register_device_limit_reached_cancel_button);
        waitFor(RegisterUserNameFragment.class);
    }

    @Test
    public void replacingTheOnlyDeviceSignsInAndSwapsItOnTheServer() {
        String devid = device("t5-dev-replace");
        String email = "t5-replace@example.com";
        // A limit of 1 with one device listed leads to the replace screen rather than the
        // device-limit screen.
        server.addAccount(email, "secret1", "subscription", 1);
        server.addDevice(email, "t5-replaced-phone", "Old phone");
        enterEmail(email, false);
        waitFor(ReplaceExistingDeviceFragment.class);
        // Declining returns to the email step and leaves the server's list as it was.
        click(R.id.register_no_thanks_button);
        waitFor(RegisterUserNameFragment.class);
        assertEquals(Map.of("t5-replaced-phone", "Old phone"), server.devices(email));

        // The second time through, the user accepts the replacement and signs in.
        enterEmail(email, false);
        waitFor(ReplaceExistingDeviceFragment.class);
        click(R.id.register_replace_device_continue_button);
        signIn("New phone", "secret1", null);
        waitFor(RegistrationDoneFragment.class);
        // The new device id took the old one's place rather than being added beside it.
        assertEquals(Map.of(devid, "New phone"), server.devices(email));
    }
}
