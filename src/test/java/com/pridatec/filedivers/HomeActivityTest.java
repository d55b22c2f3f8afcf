package com.pridatec.filedivers;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void startWithoutAccountAsksForOneAndOkOpensSettings() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please add one cloud account to explore the app", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.nextStarted(SettingActivity.class);
        assertTrue(home.isFinishing());
    }
}
