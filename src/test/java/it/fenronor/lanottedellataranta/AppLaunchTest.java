/*
 * Starts the app from its launcher intent and walks it to the main screen. start builds whichever
 * activity an intent names, sets it up and prints the text of its visible views. awaitNext polls
 * the shadow application until the next activity start is recorded and takes it off the queue. The
 * test alternates the two (splash, tour, then MainActivity after the tour's start button), so each
 * awaitNext consumes exactly the start made by the screen before it.
 */
package it.fenronor.lanottedellataranta;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.fenronor.lanottedellataranta.activity.MainActivity;
import it.fenronor.lanottedellataranta.activity.TourActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: launches the manifest's LAUNCHER activity and
 * follows the app through splash and the first-start tour to the main screen, printing what each
 * screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLaunchTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launcherGoesThroughSplashAndTourToMainScreen() throws Exception {
        // The launch intent comes from the package manager, so the test follows whatever activity
        // the manifest marks as launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = start(launch);
        Intent next = awaitNext();
        assertEquals(TourActivity.class.getName(), next.getComponent().getClassName());
        screen = start(next);
        screen.findViewById(R.id.tourStartApp).performClick();
        next = awaitNext();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        start(next);
    }

    private Intent awaitNext() {
        final Intent[] next = {null};
        // The one-element array lets the lambda keep the intent it polled; the wait gives up after
        // 30000 of TestAccounts.await's time units.
        TestAccounts.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 30000);
        return next[0];
    }

    private Activity start(Intent intent) throws ClassNotFoundException {
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        StringBuilder shown = new StringBuilder();
        collect(activity.getWindow().getDecorView(), shown);
        System.out.println("== " + type.getSimpleName() + shown);
        return activity;
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is not VISIBLE ends the walk for its whole subtree, so texts inside hidden
        // containers are never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews too, so their labels appear in the output; empty texts are
        // skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n   ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
