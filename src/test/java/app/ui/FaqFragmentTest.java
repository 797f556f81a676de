/*
 * Opens the home screen for a signed-in trial account, taps the sixth menu row to reach the FAQ,
 * and checks that the list has six questions. It also checks that a tap on a row's expand button
 * first adds the answer view, then removes it again. The static expiry flag and the shared profile
 * are reset first, and the account's device is added, so home opens with this account's state.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.network.Session;
import app.ui2.ProfileHolder;

import com.privatewifi.datacompress.hybrid.R;
import com.talbebex.privatewifi.ExpiredActivity;
import com.talbebex.privatewifi.HomeActivity;
import com.talbebex.services.pojo.ProfileResponse;

import org.junit.Test;
import org.robolectric.Robolectric;

import testing.AppTest;

/** The FAQ opened from the menu: its questions, and a tap that opens and folds an answer. */
public class FaqFragmentTest extends AppTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void questionsComeFromTheFaqXmlAndATapShowsOrFoldsTheAnswer() {
        // expirationHandled is static, so a value left by an earlier test is cleared here.
        ExpiredActivity.expirationHandled = false;
        ProfileHolder.profile = new ProfileResponse();
        server.addAccount("f9-faq@example.com", "secret1", "trial", 3);
        signIn("f9-faq@example.com", "secret1");
        server.addDevice("f9-faq@example.com", Session.getOrCreateDeviceId(), "Phone");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView menu = home.menuFragment.getListView();
        // Position 5 is the sixth row; the adapter builds the row view passed with the click.
        menu.performItemClick(menu.getAdapter().getView(5, null, menu), 5, 5);
        idleUntil(() -> home.findViewById(R.id.faq_list) != null);
        ListView list = (ListView) home.findViewById(R.id.faq_list);
        // getChildAt sees only laid-out rows, so the test waits until at least one exists.
        idleUntil(() -> list.getChildCount() > 0);

        assertEquals(6, list.getAdapter().getCount());
        View first = list.getChildAt(0);
        assertEquals("What does data compression do?", text(first, R.id.question_text));
        // A folded row has no body view at all, not just a hidden one.
        assertNull(first.findViewById(R.id.body_text));

        first.findViewById(R.id.expand_button).performClick();
        // Row 0 is looked up again on each check, because the list may replace its row views after
        // the tap.
        idleUntil(() -> list.getChildAt(0).findViewById(R.id.body_text) != null);
        String answer = text(list.getChildAt(0), R.id.body_text);
        assertTrue(answer, answer.startsWith("Compression makes the pages"));
        assertTrue(answer, answer.contains("Choose Moderate or Maximum compression in Settings."));

        list.getChildAt(0).findViewById(R.id.expand_button).performClick();
        idleUntil(() -> list.getChildAt(0).findViewById(R.id.body_text) == null);
        // After folding, the first row still shows the same question.
        assertEquals("What does data compression do?", text(list.getChildAt(0), R.id.question_text));
    }
}
