/*
 * Drives ErrorDialogFragment inside a RegistrationActivity and checks the text it shows, the
 * buttons it has and what tapping them does. openHost resets the shared profile, builds a new host
 * and drains launches recorded earlier, so each getNextStartedActivity sees only this test's
 * launches. The show helpers wait until the dialog is on screen, and close taps a button and waits
 * until the dialog is gone. The cases cover choosing the message text, the device-limit page, url
 * and email action buttons, logging out on certain codes, and the wrong-password path to
 * ChangePasswordActivity.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.ui2.ProfileHolder;

import com.google.gson.Gson;
import com.privatewifi.datacompress.hybrid.R;
import com.talbebex.privatewifi.ChangePasswordActivity;
import com.talbebex.privatewifi.RegistrationActivity;
import com.talbebex.services.ProfileRequestHelper;
import com.talbebex.services.pojo.BaseResponse;
import com.talbebex.services.pojo.ProfileResponse;

import java.time.Instant;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import testing.AppTest;

/**
 * The error dialog as the screens show it: its text, its buttons and what dismissing it does,
 * against the replacement server.
 */
public class ErrorDialogFragmentTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private RegistrationActivity activity;

    @Before
    public void openHost() {
        // ProfileHolder.profile is static, so it is replaced before the host is built rather than
        // carried over from another test.
        ProfileHolder.profile = new ProfileResponse();
        activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        // Each getNextStartedActivity call removes one recorded launch, so looping until null
        // empties the queue.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop the screens earlier tests started
        }
    }

    private static BaseResponse response(String code, String message, String statusmsg) {
        BaseResponse response = new BaseResponse();
        // Every response built here is a failure; code, message and statusmsg are taken as given,
        // nulls included.
        response.setStatus("fail");
        response.setCode(code);
        response.setMessage(message);
        response.setStatusmsg(statusmsg);
        return response;
    }

    private AlertDialog show(ErrorDialogFragment fragment) {
        fragment.show(activity.getSupportFragmentManager(), "ErrorDialogFragment");
        idleUntil(() -> fragment.getDialog() != null && fragment.getDialog().isShowing());
        return (AlertDialog) fragment.getDialog();
    }

    /** Shows the response as the registration screen shows a server error. */
    private AlertDialog show(BaseResponse response) {
        // Unlike the fragment helper, this one first waits for a fragment to appear under the tag,
        // because the activity adds it itself and it may not be there at once.
        activity.showErrorDialog(response);
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("ErrorDialogFragment") != null);
        ErrorDialogFragment fragment = (ErrorDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ErrorDialogFragment");
        idleUntil(() -> fragment.getDialog() != null && fragment.getDialog().isShowing());
        return (AlertDialog) fragment.getDialog();
    }

    private static void close(AlertDialog dialog, int button) {
        // Taps the button, then waits until the dialog stops showing, so the next case starts with
        // no dialog open.
        dialog.getButton(button).performClick();
        idleUntil(() -> !dialog.isShowing());
    }

    private static String text(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static boolean shown(Button button) {
        // A null button counts as not shown, just like one that is present but hidden.
        return button != null && button.getVisibility() == View.VISIBLE;
    }

    @Test
    public void textComesFromMessageThenStatusmsgThenTheDefault() {
        // The server's expired-plan profile carries both: its message wins.
        server.addAccount("t11-text@example.com", null, "subscription", 3);
        // The account has no password, so only its e-mail is stored, and the profile request is
        // made for that address.
        app.getSharedPreferences("TALBEBEX_PREFS", Context.MODE_PRIVATE).edit().putString("email_key", "t11-text@example.com").commit();
        // A one-element array lets the anonymous listener hand its result back to the test.
        ProfileResponse[] profile = new ProfileResponse[1];
        activity.getSpiceManager().execute(new ProfileRequestHelper.ProfileRequest(false),
                new ProfileRequestHelper.ProfilePendingRequestListener() {
                    @Override
                    public void onRequestSuccess(ProfileResponse result) {
                        profile[0] = result;
                    }
                });
        idleUntil(() -> profile[0] != null);
        assertEquals("expired", profile[0].getStatusmsg());
        AlertDialog dialog = show(profile[0]);
        // The expired profile has both a message and statusmsg "expired", and the message is what
        // is shown.
        assertEquals("Your subscription has expired.", text(dialog));
        assertTrue(shown(dialog.getButton(AlertDialog.BUTTON_POSITIVE)));
        assertFalse(shown(dialog.getButton(AlertDialog.BUTTON_NEUTRAL)));
        close(dialog, AlertDialog.BUTTON_POSITIVE);

        // Each row holds the JSON, the default text and the expected text. Row one has no message,
        // so statusmsg "expired" is shown. Row two has neither, so the default "default" is shown.
        // Row three has no JSON, so its default "plain" is shown.
        String[][] cases = {
                {new Gson().toJson(response("0712", null, "expired")), "default", "expired"},
                {new Gson().toJson(response("0500", null, null)), "default", "default"},
                {null, "plain", "plain"},
        };
        for (String[] c : cases) {
            dialog = show(ErrorDialogFragment.newInstance(c[0], c[1]));
            assertEquals(c[2], text(dialog));
            close(dialog, AlertDialog.BUTTON_POSITIVE);
        }
    }

    @Test
    public void deviceLimitDialogOpensTheServersDevicePage() {
        String email = "t11-limit@example.com";
        server.addAccount(email, "secret1", "subscription", 1);
        signIn(email, "secret1");
        // Code 9905 gives the device-limit text built with the signed-in e-mail, Cancel as the
        // negative button and a manage button as the neutral one.
        AlertDialog dialog = show(response("9905", null, null));
        assertEquals(activity.getString(R.string.home_device_limit_reached_error_text, email), text(dialog));
        assertEquals(activity.getString(android.R.string.cancel), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        Button manage = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(activity.getString(R.string.manage_devices_button_title), manage.getText().toString());

        manage.performClick();
        Intent[] page = new Intent[1];
        // The launch is stored through the array inside the condition, so the loop stops at the
        // first recorded launch.
        idleUntil(() -> (page[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, page[0].getAction());
        // The manage button opens the server's account/devices page with a token query.
        assertTrue(page[0].getDataString(), page[0].getDataString().startsWith(server.baseUrl() + "account/devices?token="));
        // After the click, the dialog's fragment is removed from the manager.
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("ErrorDialogFragment") == null);
    }

    @Test
    public void dialogEntryOfTypeUrlOrEmailAddsItsButton() {
        // url and email entries get a neutral button named by the entry's title. A phone entry
        // gets none, so it only closes.
        String[][] cases = {{"url", "http://127.0.0.1/help"}, {"email", "help@example.com"}, {"phone", "555"}};
        for (String[] c : cases) {
            String json = "{\"status\":\"fail\",\"code\":\"0500\",\"message\":\"See help\",\"dialog\":[{\"type\":\"" + c[0]
                    + "\",\"value\":\"" + c[1] + "\",\"title\":\"Get help\"}]}";
            AlertDialog dialog = show(ErrorDialogFragment.newInstanceWithJson(json));
            assertEquals("See help", text(dialog));
            assertTrue(shown(dialog.getButton(AlertDialog.BUTTON_NEGATIVE)));
            Button action = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            if (c[0].equals("phone")) {
                assertFalse(shown(action));
                close(dialog, AlertDialog.BUTTON_NEGATIVE);
                continue;
            }
            assertEquals("Get help", action.getText().toString());
            action.performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (c[0].equals("url")) {
                assertEquals(Intent.ACTION_VIEW, intent.getAction());
                assertEquals(c[1], intent.getDataString());
            } else {
                // For email, the launch is a chooser whose EXTRA_INTENT is an ACTION_SENDTO; the
                // data's scheme-specific part is the address.
                Intent mail = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(Intent.ACTION_SENDTO, mail.getAction());
                assertEquals(c[1], mail.getData().getSchemeSpecificPart());
            }
            close(dialog, AlertDialog.BUTTON_NEGATIVE);
        }
    }

    @Test
    public void dismissingAnUnregisteredOrUnknownAccountErrorLogsOut() {
        // Each of these three codes logs out on OK. The host finishes and RegistrationActivity
        // restarts with NEW_TASK and CLEAR_TASK. The shared profile is replaced by one with no
        // status, and the trial flag is stored false. Since the getBoolean default is true,
        // passing assertFalse proves a false value was written.
        for (String code : new String[]{"9908", "0015", "0014"}) {
            RegistrationActivity.setAlreadyUsedTrialOnDevice(true);
            ProfileHolder.profile = new Gson().fromJson("{\"status\":\"fail\",\"code\":\"0712\"}", ProfileResponse.class);
            AlertDialog dialog = show(response(code, "Gone", null));
            assertEquals("Gone", text(dialog));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idleUntil(() -> activity.isFinishing());
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(code, RegistrationActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
            assertNull(ProfileHolder.profile.getStatus());
            assertFalse(app.getSharedPreferences("TALBEBEX_PREFS", Context.MODE_PRIVATE)
                    .getBoolean("ALREADY_USED_TRIAL_ON_DEVICE_SP_KEY", true));
            // The previous host finished, so a new one is built for the next code.
            activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        }
        // Any other code only closes the dialog.
        close(show(response("0920", "Full", null)), AlertDialog.BUTTON_POSITIVE);
        // For code 0920, OK leaves the host running and starts nothing.
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void dismissingAWrongPasswordErrorVerifiesThePasswordAndAsksForANewOne() {
        // The first account is flagged to force a password change, and the second has a change
        // date. They should show the forced title and the ordinary title followed by that date.
        server.addAccount("t11-reset@example.com", "secret1", "subscription", 3, null, true);
        server.addAccount("t11-old@example.com", "secret1", "subscription", 3,
                Instant.parse("2020-03-01T10:00:00Z"), false);
        String[][] cases = {
                {"t11-reset@example.com", activity.getString(R.string.force_change_password_title)},
                {"t11-old@example.com", activity.getString(R.string.change_password_title) + " on\nMarch 01, 2020"},
        };
        for (String[] c : cases) {
            signIn(c[0], "secret1");
            AlertDialog dialog = show(response("0011", "The password is wrong.", null));
            // The dialog shows the app's own authorization error text, not the server's message.
            assertEquals(activity.getString(R.string.error_authorization), text(dialog));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Intent[] next = new Intent[1];
            // The launch is read from the application's shadow, not the activity's.
            idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
            assertEquals(ChangePasswordActivity.class.getName(), next[0].getComponent().getClassName());
            ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, next[0]).setup().get();
            assertEquals(c[1], ((TextView) change.findViewById(R.id.change_password_name_title)).getText().toString());
        }
    }
}
