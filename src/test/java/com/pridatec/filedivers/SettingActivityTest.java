package com.pridatec.filedivers;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.services.drive.DriveScopes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void linkAndUnlinkDropbox() {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity settings = controller.get();
        assertEquals("  Link Dropbox", TestSupport.text(settings, R.id.setting_tv_dropBox));

        settings.findViewById(R.id.setting_tv_dropBox).performClick();
        controller.pause().resume();
        assertEquals(36, TestSupport.preferences().getString("accessTokenDropBox", "").length());
        assertEquals("  Unlink Dropbox", TestSupport.text(settings, R.id.setting_tv_dropBox));

        settings.findViewById(R.id.setting_tv_dropBox).performClick();
        assertEquals("", TestSupport.preferences().getString("accessTokenDropBox", null));
        assertEquals("  Link Dropbox", TestSupport.text(settings, R.id.setting_tv_dropBox));
    }

    @Test
    public void linkGoogleDriveThroughTheChooserAndUnlinkIt() throws Exception {
        System.setProperty("drive.folder", RuntimeEnvironment.getApplication().getCacheDir().getPath());
        Account account = new Account("walker@example.com", "com.google");
        AccountManager accountManager = AccountManager.get(RuntimeEnvironment.getApplication());
        shadowOf(accountManager).addAccount(account);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        settings.findViewById(R.id.setting_tv_googleDrive).performClick();
        Intent chooser = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"},
                true, null, null, null, null).getComponent(), chooser.getComponent());
        shadowOf(settings).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name));
        assertEquals(account.name, TestSupport.preferences().getString("googleLogin", null));
        assertEquals("  Unlink Google Drive", TestSupport.text(settings, R.id.setting_tv_googleDrive));
        // TempTask's first Drive request fetches the account's token.
        String scope = GoogleAccountCredential.usingOAuth2(settings, Arrays.asList(DriveScopes.DRIVE)).getScope();
        TestSupport.await(() -> accountManager.peekAuthToken(account, scope) != null);

        settings.findViewById(R.id.setting_tv_googleDrive).performClick();
        assertEquals("", TestSupport.preferences().getString("googleLogin", null));
        assertEquals("  Link Google Drive", TestSupport.text(settings, R.id.setting_tv_googleDrive));
    }

    @Test
    public void rateOpensTheMarketOrElseTheWebPage() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Uri market = Uri.parse("market://details?id=com.pridatec.filedivers");
        Uri web = Uri.parse("https://play.google.com/store/apps/details?id=com.pridatec.filedivers");
        installViewer(web, "browser");

        settings.findViewById(R.id.setting_tv_ratingApp).performClick();
        assertEquals(web, shadowOf(settings).getNextStartedActivity().getData());

        installViewer(market, "market");
        settings.findViewById(R.id.setting_tv_ratingApp).performClick();
        assertEquals(market, shadowOf(settings).getNextStartedActivity().getData());
    }

    private static void installViewer(Uri uri, String packageName) {
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = packageName;
        viewer.activityInfo.name = packageName + ".View";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, uri), viewer);
    }

    @Test
    public void shareSendsTheAppNameAndLink() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        settings.findViewById(R.id.setting_tv_appShare).performClick();
        Intent sent = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("File Divers https://play.google.com/store/apps/details?id=com.pridatec.filedivers",
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backReturnsToOneHome() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        settings.onBackPressed();
        Intent home = TestSupport.nextStarted(HomeActivity.class);
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
        assertEquals(true, home.getBooleanExtra("messageShow", false));
    }
}
