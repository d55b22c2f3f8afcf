/*
 * Runs the Google Drive screens end to end under Robolectric. Each test starts from Home with a
 * linked account whose Drive content is a temporary folder, then browses, opens details, downloads
 * or searches, and checks the rows, texts, toasts, dialogs and started intents. Setup writes that
 * folder, points the drive.folder system property at it, registers the account with the shadow
 * AccountManager and stores its name as the googleLogin preference. The row numbers the tests use
 * depend on the files written there, and the helpers chain the screens so each test reads as one
 * user path.
 */
package com.pridatec.filedivers;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.pridatec.filedivers.model.ListDataModel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Google Drive jobs, through the real Drive client and the Drive server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DriveJobsTest {

    /**
     * NOTES is shared by three files so that downloads can be compared byte for byte, while REPORT
     * differs so that the exported document can be told apart.
     */
    private static final byte[] NOTES = "Drive notes\n".getBytes(StandardCharsets.UTF_8);
    private static final byte[] REPORT = "Quarterly report\n".getBytes(StandardCharsets.UTF_8);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File drive;
    private Account account;

    @Before
    public void linkGoogleDrive() throws Exception {
        // The root rows come out as LICENSE, Report, notes.txt, pixel.png, projects, with capitals
        // first as in a case-sensitive name order. So row 0 is the file with no extension, 1 is
        // the Google document shown without its .gdoc ending, 2 is the text file, 3 is the image
        // and 4 is the folder.
        drive = folder.newFolder("drive");
        Files.write(new File(drive, "notes.txt").toPath(), NOTES);
        Files.write(new File(drive, "Report.gdoc").toPath(), REPORT);
        Files.write(new File(drive, "LICENSE").toPath(), NOTES);
        // A real 3 by 2 pixel PNG, so the details page has dimensions to read.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", new File(drive, "pixel.png"));
        new File(drive, "projects").mkdir();
        Files.write(new File(drive, "projects/plan.txt").toPath(), NOTES);
        // This is a JVM-wide property, so every test sets it again in setup rather than relying on
        // an earlier run.
        System.setProperty("drive.folder", drive.getPath());
        account = new Account("walker@example.com", "com.google");
        // The failure test removes this account again so that loading fails.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(account);
        TestSupport.preferences().edit().putString("googleLogin", account.name).commit();
    }

    /**
     * Adds a linked Dropbox account beside Google Drive, holding one file whose name also contains
     * "notes", for the search that covers both drives.
     */
    private void linkDropboxToo() throws Exception {
        File dropbox = folder.newFolder("dropbox");
        Files.write(new File(dropbox, "old notes.txt").toPath(), NOTES);
        System.setProperty("dropbox.folder", dropbox.getPath());
        TestSupport.preferences().edit().putString("accessTokenDropBox", "token").commit();
    }

    /**
     * Taps the Google Drive entry on Home and opens the list page from the intent that tap
     * started.
     */
    private FileListActivity browseRoot() {
        HomeActivity home = TestSupport.open(HomeActivity.class, new Intent());
        home.findViewById(R.id.home_activity_tv_googleDrive).performClick();
        return TestSupport.open(FileListActivity.class, TestSupport.nextStarted(FileListActivity.class));
    }

    /**
     * Opens the details page for the given root row; the row numbers follow the order noted in
     * setup.
     */
    private FileViewActivity details(int row) {
        TestSupport.row(browseRoot(), row).performClick();
        return TestSupport.open(FileViewActivity.class, TestSupport.nextStarted(FileViewActivity.class));
    }

    /**
     * Reduces a results intent to "drive label:name" strings, so one assertion checks both the
     * order and which drive each row came from.
     */
    private static List<String> names(Intent results) {
        ArrayList<ListDataModel> list = (ArrayList<ListDataModel>) results.getSerializableExtra("listData");
        return list.stream().map(model -> model.getSetDrive() + ":" + model.getFileName()).collect(Collectors.toList());
    }

    /**
     * Searches from a results page through the keyboard's search action and returns the intent for
     * the new page.
     */
    private static Intent searchAgain(FileListActivity page, String keyword) {
        EditText searchBox = page.findViewById(R.id.list_activity_edt_searchBox);
        searchBox.setText(keyword);
        searchBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return TestSupport.nextStarted(FileListActivity.class);
    }

    private static Intent searchFromHome(String keyword) {
        HomeActivity home = TestSupport.open(HomeActivity.class, new Intent());
        ((EditText) home.findViewById(R.id.home_activity_edt_searchBox)).setText(keyword);
        home.findViewById(R.id.home_activity_btn_search).performClick();
        return TestSupport.nextStarted(FileListActivity.class);
    }

    @Test
    public void browseListsTheRootAFolderAFileAndRefusesAnUnsupportedType() {
        FileListActivity root = browseRoot();

        // Row 1 is Report.gdoc, listed without its extension; the modified text is matched by
        // shape only, since the file time changes with each run.
        assertEquals("Report", TestSupport.rowText(root, 1, R.id.list_roW_tv_name));
        assertEquals("Google Drive", TestSupport.rowText(root, 1, R.id.list_roW_tv_driveName));
        assertTrue(TestSupport.rowText(root, 1, R.id.list_roW_tv_modified)
                .matches("Last modified \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        // Row 4 is the projects folder, and opening it lists just its one file.
        TestSupport.row(root, 4).performClick();
        assertEquals(List.of("Google Drive:plan.txt"), names(TestSupport.nextStarted(FileListActivity.class)));

        TestSupport.row(root, 2).performClick();
        assertEquals("notes.txt", TestSupport.nextStarted(FileViewActivity.class).getStringExtra("fileName"));

        // Row 0 is LICENSE, which has no extension, so it is refused with a dialog instead of
        // being opened.
        TestSupport.row(root, 0).performClick();
        assertEquals("App dosent't support this file type.",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
    }

    @Test
    public void imageDetailsShowSizeDateAuthorTypeAndDimensionsWhereDriveHasThem() throws Exception {
        FileViewActivity view = details(3);

        // The size is the raw byte count of the written PNG followed by B, and the author is the
        // owner of the temporary folder as the file system reports it.
        assertEquals("Size: " + new File(drive, "pixel.png").length() + " B", TestSupport.text(view, R.id.fileview_tv_size));
        assertTrue(TestSupport.text(view, R.id.fileview_tv_modified)
                .matches("Last modified: \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("Author: " + Files.getOwner(drive.toPath()).getName(), TestSupport.text(view, R.id.fileview_tv_author));
        assertEquals("File type: png", TestSupport.text(view, R.id.fileview_tv_fileType));
        // The dimensions appear only later, so the test waits for the field to turn visible before
        // reading it.
        TestSupport.await(() -> view.findViewById(R.id.fileview_tv_dimension).getVisibility() == View.VISIBLE);
        assertEquals("Dimensions: 3 x 2px", TestSupport.text(view, R.id.fileview_tv_dimension));

        // scan.png holds text bytes, not an image. It sorts after projects and so becomes row 5;
        // with no readable picture, its dimension field stays hidden once the progress dialog
        // closes.
        Files.write(new File(drive, "scan.png").toPath(), NOTES);
        FileViewActivity scan = details(5);
        TestSupport.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, scan.findViewById(R.id.fileview_tv_dimension).getVisibility());
    }

    @Test
    public void aFailedListingShowsAMessageAndOpensNoPage() {
        FileListActivity root = browseRoot();
        HomeActivity home = TestSupport.open(HomeActivity.class, new Intent());
        // Removing the account after the pages are open makes the next Drive call fail.
        AccountManager.get(RuntimeEnvironment.getApplication()).removeAccountExplicitly(account);

        // Opening the projects folder now fails with one toast, and Home's root listing fails with
        // a second, identical toast.
        TestSupport.row(root, 4).performClick();
        TestSupport.await(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("Loading failed please try again.", ShadowToast.getTextOfLatestToast());
        home.findViewById(R.id.home_activity_tv_googleDrive).performClick();
        TestSupport.await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Loading failed please try again.", ShadowToast.getTextOfLatestToast());
        // browseRoot already took its own started intent, so null here shows that neither failed
        // load opened a page.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void downloadSavesAStoredFileAndExportsAGoogleDocument() throws Exception {
        // Row 2 is notes.txt, a stored file: the download copies its bytes to external storage and
        // then starts a viewer for text.
        FileViewActivity notes = details(2);
        notes.findViewById(R.id.fileview_tv_download).performClick();
        TestSupport.await(() -> notes.findViewById(R.id.fileview_btn_open).getVisibility() == View.VISIBLE);
        assertArrayEquals(NOTES, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "notes.txt").toPath()));
        assertEquals("text/*", shadowOf(notes).getNextStartedActivity().getType());

        // Row 1 is the Google document. It has no stored size, and its download is saved under a
        // .docx name with REPORT's bytes and opened as an application type.
        FileViewActivity report = details(1);
        assertEquals("Size: N/A ", TestSupport.text(report, R.id.fileview_tv_size));
        report.findViewById(R.id.fileview_tv_download).performClick();
        TestSupport.await(() -> report.findViewById(R.id.fileview_btn_open).getVisibility() == View.VISIBLE);
        assertArrayEquals(REPORT, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "Report.docx").toPath()));
        assertEquals("application/*", shadowOf(report).getNextStartedActivity().getType());
    }

    @Test
    public void searchGoogleOnlyAndAgainFromItsPage() {
        // The upper-case keyword finds notes.txt, so name matching ignores case; with only Google
        // linked, the search is marked google.
        Intent results = searchFromHome("NOTES");
        assertEquals("google", results.getStringExtra("drive"));
        assertEquals(List.of("Google Drive:notes.txt"), names(results));

        // Searching again for "plan" finds the file inside projects, so the search looks into
        // folders too.
        Intent again = searchAgain(TestSupport.open(FileListActivity.class, results), "plan");
        assertEquals(List.of("Google Drive:plan.txt"), names(again));
    }

    @Test
    public void searchBothDrivesListsDropboxFirstAndSearchingAgainShowsOnlyTheNewResults() throws Exception {
        linkDropboxToo();
        // With both drives linked, the search is marked bothdrive and Dropbox rows come before
        // Google rows.
        Intent results = searchFromHome("notes");
        assertEquals("bothdrive", results.getStringExtra("drive"));
        assertEquals(List.of("Dropbox:old notes.txt", "Google Drive:notes.txt"), names(results));

        FileListActivity page = TestSupport.open(FileListActivity.class, results);
        // The results of this first repeat search are dropped. The next search, for "report", must
        // return only its own match, with nothing kept from earlier searches on the same page.
        searchAgain(page, "notes");
        assertEquals(List.of("Google Drive:Report"), names(searchAgain(page, "report")));
    }
}
