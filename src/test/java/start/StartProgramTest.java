/*
 * Launches the app from the package's launch intent and follows each activity it starts, saving a
 * screenshot of every screen reached. nextStarted waits for the intent an activity starts, and the
 * loop builds that next activity. It stops when no activity starts within the wait or after five
 * screens. If the last screen is the registration screen, its user name field must exist.
 */
package start;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.privatewifi.datacompress.hybrid.R;
import com.talbebex.privatewifi.RegistrationActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import testing.AppTest;

/**
 * Starts the program as the launcher would, against the replacement backend: prints each screen
 * it reaches and saves a screenshot of it under target/screens/.
 * Run alone with: mvn -B test -Dtest=StartProgramTest
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartProgramTest extends AppTest {
    private int screens;

    @Test
    public void startFromLauncher() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(Activity.class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        show(activity);
        Intent next;
        // show increments screens, so the launch screen is 1 and the loop stops after the fifth.
        // nextStarted is called first, so the last screen still waits for a next intent.
        while ((next = nextStarted(activity)) != null && screens < 5) {
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            show(activity);
        }
        if (activity instanceof RegistrationActivity) {
            assertNotNull(((FragmentActivity) activity).findViewById(R.id.register_user_name_edit_text));
        }
    }

    private static Intent nextStarted(Activity activity) {
        // A one-element array lets the lambda store the intent it finds, since a lambda cannot
        // assign a local variable.
        Intent[] next = new Intent[1];
        try {
            idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        } catch (AssertionError timedOut) {
            return null;
        }
        return next[0];
    }

    private void show(Activity activity) throws Exception {
        // A condition that is already true runs the main looper once, so pending work settles
        // before drawing.
        idleUntil(() -> true);
        View decor = activity.getWindow().getDecorView();
        // 720 by 1280 pixels is the configured 360 by 640 dp at xhdpi's density of two, so the
        // view is laid out at the screen size.
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Files are numbered by the order screens are reached, such as
        // target/screens/1-RegistrationActivity.png for a first screen of that class.
        File file = new File("target/screens/" + (++screens) + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + screens + ": " + activity.getClass().getName() + " -> " + file);
    }
}
