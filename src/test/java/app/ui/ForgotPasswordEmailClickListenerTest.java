/*
 * Enters a known e-mail on the registration screen, presses the protect button and waits for the
 * LoginFragment step. It then fires the forgot-password link's clickable span and checks the
 * launch it records: a chooser with the support title, wrapping a mailto ACTION_SENDTO with the
 * support address and the forgot-password subject.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import app.ui2.ProfileHolder;

import com.privatewifi.datacompress.hybrid.R;
import com.talbebex.privatewifi.RegistrationActivity;
import com.talbebex.services.pojo.ProfileResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import testing.AppTest;

/** The sign-in screen's forgot-password link writes to support. */
public class ForgotPasswordEmailClickListenerTest extends AppTest {

    @Test
    public void theForgotPasswordLinkOpensAMailToSupport() {
        ProfileHolder.profile = new ProfileResponse();
        // The device id is stored before the activity starts, and a stored id is the one that is
        // kept afterwards.
        RuntimeEnvironment.getApplication().getSharedPreferences("TALBEBEX_PREFS", Context.MODE_PRIVATE).edit()
                .putString("deviceid_key", "f9-dev-forgot").commit();
        // The account must exist for the protect button to lead to the sign-in step asserted
        // below.
        server.addAccount("f9-forgot@example.com", "secret1", "trial", 3);
        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        idleUntil(() -> activity.findViewById(R.id.register_user_name_edit_text) != null);
        ((EditText) activity.findViewById(R.id.register_user_name_edit_text)).setText("f9-forgot@example.com");
        activity.findViewById(R.id.register_protect_button).performClick();
        idleUntil(() -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.registration_fragment_container) instanceof LoginFragment);

        // The link text is a Spanned, and its first ClickableSpan is called directly, just as a
        // tap on it would.
        TextView link = (TextView) activity.findViewById(R.id.forgot_password_link);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.support_forgot_password_title),
                chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        // The chooser carries the mail intent itself in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // The scheme-specific part of the mailto URI is the address alone.
        assertEquals(activity.getString(R.string.support_forgot_password_email), mail.getData().getSchemeSpecificPart());
        assertEquals(activity.getString(R.string.forgot_pass_button_title), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
