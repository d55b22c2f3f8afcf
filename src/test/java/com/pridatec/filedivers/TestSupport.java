package com.pridatec.filedivers;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the app's preferences, waiting for its tasks, and its screens. */
final class TestSupport {

    private TestSupport() {
    }

    static SharedPreferences preferences() {
        return ((KetanApplication) RuntimeEnvironment.getApplication()).getSharedPreferences();
    }

    /** Runs the main looper while the app's background tasks work, until the condition holds. */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity the app starts, waiting for it, checked to be of the given class. */
    static Intent nextStarted(Class<? extends Activity> expected) {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** Opens the screen that the intent the app started asks for. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The list page's row at the position, as the list shows it. */
    static View row(Activity listPage, int position) {
        ListView listView = listPage.findViewById(R.id.list_activity_listView);
        return listView.getAdapter().getView(position, null, listView);
    }

    static String rowText(Activity listPage, int position, int id) {
        return ((TextView) row(listPage, position).findViewById(id)).getText().toString();
    }
}
