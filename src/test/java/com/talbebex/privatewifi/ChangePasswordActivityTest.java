/*
 * Drives the change-password screen through its Continue button with an empty password, with no
 * network, with the right stored password and with a stale one, and through its forgot-password
 * link. Each error is read from the ErrorDialogFragment and dismissed by takeDialog. Each outcome
 * is checked twice: in the encrypted password Session keeps, and by asking the server for the
 * profile with the old and the new password.
 */
package com.talbebex.privatewifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.network.Session;
import app.ui.ChangePasswordFragment;
import backend.BackendServer;

import com.privatewifi.datacompress.hybrid.R;
import com.talbebex.services.ProfileRequestHelper;
import com.talbebex.services.pojo.ProfileResponse;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import testing.AppTest;

/**
 * Changing the password and asking the server to reset a forgotten one.
 */
public class ChangePasswordActivityTest extends AppTest {
    private ChangePasswordActivity activity;

    @Before
    public void open() {
        // Every test gets a fresh activity; setup() takes it through create, start and resume
        // before any view is looked up.
        activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
    }

    /**
     * Types the password, taps Continue and lets queued work run once; a resulting dialog is still
     * waited for separately in takeDialog.
     */
    private void clickContinue(String password) {
        ((EditText) activity.findViewById(R.id.change_password_password_edit_text)).setText(password);
        activity.findViewById(R.id.change_password_name_continue_button).performClick();
        idleUntil(() -> true);
    }

    /** The shown error dialog's text, after which the dialog is closed. */
    private String takeDialog() {
        // The dialog fragment is added asynchronously, so the lookup waits until the tag is
        // present before casting it.
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("ErrorDialogFragment") != null);
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ErrorDialogFragment");
        // Finding the fragment is not enough: its Dialog exists and shows only later, so the text
        // is read once it is showing.
        idleUntil(() -> fragment.getDialog() != null && fragment.getDialog().isShowing());
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // Pressing OK closes the dialog, and waiting until the tag is gone makes sure a later
        // takeDialog finds a new dialog rather than this one.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("ErrorDialogFragment") == null);
        return text;
    }

    @Test
    public void continueChecksThePasswordAndStoresTheNewEncryptedOne() {
        String email = "t11-change@example.com";
        server.addAccount(email, "secret1", "subscription", 3);
        signIn(email, "secret1");
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.registration_fragment_container)
                instanceof ChangePasswordFragment);
        assertEquals(activity.getString(R.string.change_password_title),
                ((TextView) activity.findViewById(R.id.change_password_name_title)).getText().toString());

        // An empty password is rejected before any request, with the need-password message.
        clickContinue("");
        assertEquals(activity.getString(R.string.NeedPasswordErrorMessage), takeDialog());
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored after the offline attempt.
        NetworkInfo network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        clickContinue("newpass1");
        assertEquals(activity.getString(R.string.InternetConnectivityError), takeDialog());
        // The offline attempt leaves Session holding the old password's encryption.
        assertEquals(BackendServer.encryptPassword(email, "secret1"), Session.getEncryptedPassword());

        shadowOf(manager).setActiveNetworkInfo(network);
        clickContinue("newpass1");
        // Success finishes the activity, so waiting for finishing means the server's reply has
        // been handled.
        idleUntil(() -> activity.isFinishing());
        assertEquals(BackendServer.encryptPassword(email, "newpass1"), Session.getEncryptedPassword());
        assertFalse(activity.progressDialog.isShowing());
        // The server holds the new password: it refuses the old one (0011) and accepts the new one.
        assertEquals("0011", profileCode(email, "secret1"));
        // With the right password the account-expired code comes back instead of a refusal, which
        // is what marks newpass1 as accepted.
        assertEquals(ProfileRequestHelper.PROFILE_CODE_ACCOUNT_EXPIRED, profileCode(email, "newpass1"));
    }

    /**
     * Signs in with the given credentials, replacing the current Session, and returns the code of
     * a profile request run with them, so the server's view can be read without the activity.
     */
    private static String profileCode(String email, String password) {
        signIn(email, password);
        return ((ProfileResponse) runRequest(new ProfileRequestHelper.ProfileRequest(false))).getCode();
    }

    @Test
    public void aWrongStoredPasswordShowsTheServersRefusalAndKeepsIt() {
        String email = "t15-wrong@example.com";
        server.addAccount(email, "secret1", "subscription", 3);
        // Session holds a password other than the server's, so the change request is expected to
        // be refused.
        signIn(email, "stale1");
        clickContinue("newpass1");
        assertEquals(activity.getString(R.string.error_authorization), takeDialog());
        assertFalse(activity.isFinishing());
        // The refusal leaves the stale stored password untouched, and the server still accepts
        // only secret1.
        assertEquals(BackendServer.encryptPassword(email, "stale1"), Session.getEncryptedPassword());
        assertEquals(ProfileRequestHelper.PROFILE_CODE_ACCOUNT_EXPIRED, profileCode(email, "secret1"));
    }

    @Test
    public void forgotPasswordAsksTheServerForAResetMailAndShowsItsAnswer() {
        String email = "t11-forgot@example.com";
        server.addAccount(email, "secret1", "subscription", 3);
        signIn(email, "secret1");
        TextView link = (TextView) activity.findViewById(R.id.forgot_password_link);
        assertEquals(activity.getString(R.string.pwf_forgot_password), link.getText().toString());
        ((Spanned) link.getText()).getSpans(0, link.length(), LinkTextView.ClickableLinkSpan.class)[0].onClick(link);

        // The dialog text names the account's address.
        assertEquals("We sent a link to choose a new password to " + email + ".", takeDialog());
        // The server recorded at least one mail addressed to this account.
        assertTrue(server.mails().stream().anyMatch(mail -> mail.get("to").equals(email)));
        assertFalse(activity.isFinishing());
    }
}
