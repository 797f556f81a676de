/*
 * Builds the change-password screen. Its title comes from the launching intent's extras, and the
 * forgot-password text is linked to ForgotPasswordClickListener. The force-change key wins over
 * the incorrect-password key, which wins over the changed-date key; with no extras the default
 * title stays. The title is rendered as HTML, so the "<br>" in the date title becomes a line
 * break.
 */
package app.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.log.AppLog;
import app.ui2.FontUtils;

import com.talbebex.privatewifi.LinkTextView;
import com.privatewifi.datacompress.hybrid.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

public class ChangePasswordFragment extends Fragment {

    public EditText passwordEditText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_change_password, container, false);
        TextView changePasswordName = (TextView) v.findViewById(R.id.change_password_name_title);
        String description = getString(R.string.change_password_title);
        Intent intent = getActivity().getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            if (extras.containsKey("BUNDLE_KEY_FORCE_CHANGE_PASSWORD")) {
                description = getString(R.string.force_change_password_title);
            } else if (extras.containsKey("BUNDLE_KEY_INCORRECT_PASSWORD")) {
                description = getString(R.string.incorrect_password_title);
            } else if (extras.containsKey("BUNDLE_KEY_CHANGED_DATE")) {
                String date = extras.getString("BUNDLE_KEY_CHANGED_DATE");
                // The suffix is added before parsing, so a missing or unparsable date leaves the
                // title ending in " on" and a break with no date.
                description = getString(R.string.change_password_title) + " on<br>";
                String formattedDate = "";
                if (date != null) {
                    try {
                        // The value must be in yyyy-MM-dd HH:mm:ss form. It is printed as full
                        // month name, two-digit day and four-digit year. Both formats use
                        // Locale.US, so month names stay English on any device. A parse error is
                        // only logged, leaving formattedDate empty.
                        SimpleDateFormat iso8601Format = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss", Locale.US);
                        Date dateValue = iso8601Format.parse(date);
                        SimpleDateFormat formatter = new SimpleDateFormat(
                                "MMMM dd, yyyy", Locale.US);
                        formattedDate = formatter.format(dateValue);
                    } catch (Exception e) {
                        AppLog.debug("Can't parse data");
                    }
                }

                description += formattedDate;
            }
        }

        changePasswordName.setText(Html.fromHtml(description));
        // LinkMovementMethod makes links inside the HTML title respond to taps.
        changePasswordName.setMovementMethod(LinkMovementMethod.getInstance());

        passwordEditText = (EditText) v.findViewById(R.id.change_password_password_edit_text);
        passwordEditText.setHapticFeedbackEnabled(false);
        passwordEditText.requestFocus();
        Button continueButton = (Button) v.findViewById(R.id.change_password_name_continue_button);
        LinkTextView forgotPasswordTextView = (LinkTextView) v.findViewById(R.id.forgot_password_link);
        // The listener gets this fragment and reaches the activity through it at click time.
        forgotPasswordTextView.setLinkText(getString(R.string.pwf_forgot_password), new ForgotPasswordClickListener(this));
        return v;
    }
}
