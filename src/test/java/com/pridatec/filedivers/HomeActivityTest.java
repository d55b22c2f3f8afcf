/*
 * Checks Home's guards and navigation under Robolectric with no cloud account linked. The tests
 * cover the start dialog that leads to Settings, the order in which search checks its input, the
 * home icon on stacked results pages, and the two-press back exit.
 */
package com.pridatec.filedivers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.pridatec.filedivers.model.ListDataModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void startWithoutAccountAsksForOneAndOkOpensSettings() {
        // No account is linked in these tests, so setup shows the account dialog at once.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please add one cloud account to explore the app", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.nextStarted(SettingActivity.class);
        // Accepting the dialog opens Settings and ends Home.
        assertTrue(home.isFinishing());
    }

    private static String searchMessage(HomeActivity home, String keyword) {
        ((EditText) home.findViewById(R.id.home_activity_edt_searchBox)).setText(keyword);
        home.findViewById(R.id.home_activity_btn_search).performClick();
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void searchExplainsAnEmptyBoxNoNetworkAndNoAccount() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        // With a keyword and a network but no account, the account message appears. Accepting it
        // opens Settings, and that intent is taken here so the later checks start clean.
        assertEquals("Please add atleast one cloud account to start searching", searchMessage(home, "notes"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.nextStarted(SettingActivity.class);

        // Blank text is reported as missing even though there is still no account, so the keyword
        // check runs first.
        assertEquals("Please enter keyword for search.", searchMessage(home, "  "));

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no network, the network message wins even without an account, so this check also
        // runs before the account check.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(home.getString(R.string.no_internet), searchMessage(home, "notes"));
    }

    @Test
    public void homeIconOnAResultsPageReturnsToOneHome() {
        // Two pages opened from one empty results intent act as nested results pages.
        Intent results = new Intent().putExtra("listData", new ArrayList<ListDataModel>())
                .putExtra("message", "none").putExtra("drive", "dropbox");
        FileListActivity first = TestSupport.open(FileListActivity.class, results);
        FileListActivity second = TestSupport.open(FileListActivity.class, results);

        second.findViewById(R.id.list_activity_iv_home).performClick();
        Intent home = TestSupport.nextStarted(HomeActivity.class);
        // The flags are exactly CLEAR_TOP, which returns to an existing Home and ends both pages
        // above it.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
        TestSupport.await(() -> first.isFinishing() && second.isFinishing());
    }

    @Test
    public void backTwiceLeavesHomeAndOnceOnlyWarns() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        // The first back press only warns with a toast; a second press right after finishes Home.
        home.onBackPressed();
        assertEquals("Press Back again to Exit.", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
