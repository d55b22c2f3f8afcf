/*
 * Runs the Dropbox screens under Robolectric, starting from Home. The tests cover browsing a
 * folder that holds one text file and a photos folder, reading file details, downloading and
 * sharing through the floating menu, downloading a file that has since gone, and searching. Setup
 * writes that folder, points the dropbox.folder system property at it and stores an access-token
 * preference, which marks Dropbox as linked. Each test opens screens through the helpers and
 * checks texts, visibility and the intents the screens start.
 */
package com.pridatec.filedivers;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pridatec.filedivers.model.ListDataModel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Dropbox jobs, over a folder that stands for the Dropbox account. */
@RunWith(RobolectricTestRunner.class)
public class DropboxJobsTest {

    /**
     * This is 14 bytes, the size that both the details page and the saved-file text report.
     */
    private static final byte[] NOTES = "Meeting notes\n".getBytes(StandardCharsets.UTF_8);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void linkDropbox() throws Exception {
        File dropbox = folder.newFolder("dropbox");
        Files.write(new File(dropbox, "notes.txt").toPath(), NOTES);
        new File(dropbox, "photos").mkdir();
        // 2500 zero bytes; only the file's name and path matter to the tests.
        Files.write(new File(dropbox, "photos/beach.png").toPath(), new byte[2500]);
        System.setProperty("dropbox.folder", dropbox.getPath());
        TestSupport.preferences().edit().putString("accessTokenDropBox", "token").commit();
    }

    /**
     * Taps the Dropbox entry on Home and opens the list page from the intent that tap started.
     */
    private FileListActivity browseRoot() {
        HomeActivity home = TestSupport.open(HomeActivity.class, new Intent());
        home.findViewById(R.id.home_activity_tv_dropBox).performClick();
        return TestSupport.open(FileListActivity.class, TestSupport.nextStarted(FileListActivity.class));
    }

    /**
     * Row 0 of the root is notes.txt; this opens its details page.
     */
    private FileViewActivity openNotes() {
        TestSupport.row(browseRoot(), 0).performClick();
        return TestSupport.open(FileViewActivity.class, TestSupport.nextStarted(FileViewActivity.class));
    }

    @Test
    public void browseListsTheRootAndOpensAFolderAndAFile() {
        FileListActivity root = browseRoot();

        assertEquals("notes.txt", TestSupport.rowText(root, 0, R.id.list_roW_tv_name));
        assertEquals("Dropbox", TestSupport.rowText(root, 0, R.id.list_roW_tv_driveName));
        assertTrue(TestSupport.rowText(root, 0, R.id.list_roW_tv_modified)
                .matches("Last modified \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // A type icon must be set on the row.
        assertNotNull(((ImageView) TestSupport.row(root, 0).findViewById(R.id.list_row_iv_typeImage)).getDrawable());
        assertEquals("photos", TestSupport.rowText(root, 1, R.id.list_roW_tv_name));

        // Opening the folder row lists its contents on a new page.
        TestSupport.row(root, 1).performClick();
        FileListActivity photos = TestSupport.open(FileListActivity.class, TestSupport.nextStarted(FileListActivity.class));
        assertEquals("beach.png", TestSupport.rowText(photos, 0, R.id.list_roW_tv_name));

        TestSupport.row(root, 0).performClick();
        Intent details = TestSupport.nextStarted(FileViewActivity.class);
        // The download link passed to the details page is the Dropbox path, rooted at a slash.
        assertEquals("/notes.txt", details.getStringExtra("downloadLink"));
    }

    @Test
    public void fileDetailsShowNameSizeDateAndType() {
        FileViewActivity view = openNotes();

        assertEquals("Name: notes.txt", TestSupport.text(view, R.id.fileview_tv_fileName));
        // Here the size reads "bytes", unlike the "B" in the saved-file text below.
        assertEquals("Size: 14 bytes", TestSupport.text(view, R.id.fileview_tv_size));
        assertTrue(TestSupport.text(view, R.id.fileview_tv_modified)
                .matches("Last modified: \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("File type: txt", TestSupport.text(view, R.id.fileview_tv_fileType));
        assertNotNull(((ImageView) view.findViewById(R.id.fileview_iv_fileType)).getDrawable());
    }

    @Test
    public void downloadSavesTheFileOpensItAndOpenAndTheMenuSendIt() throws Exception {
        FileViewActivity view = openNotes();
        view.findViewById(R.id.fileview_tv_download).performClick();
        // The saved-path text turns visible once the download is done, so the test waits for it
        // before checking the file.
        TestSupport.await(() -> view.findViewById(R.id.fileview_tv_savaPatha).getVisibility() == View.VISIBLE);

        File saved = new File(Environment.getExternalStorageDirectory(), "notes.txt");
        assertArrayEquals(NOTES, Files.readAllBytes(saved.toPath()));
        // The download also starts a viewer right away, by file URI with a text type.
        Intent viewer = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("text/*", viewer.getType());
        assertEquals(Uri.fromFile(saved), viewer.getData());
        // 14 is shown as "14 B", the form convertToStringRepresentation gives for any count under
        // 1024.
        assertEquals("Save file : " + saved.getAbsolutePath() + "\nSize : 14 B",
                TestSupport.text(view, R.id.fileview_tv_savaPatha));

        view.findViewById(R.id.fileview_btn_open).performClick();
        assertEquals("text/*", shadowOf(view).getNextStartedActivity().getType());

        // The floating menu: the main button last, after the share and mail items.
        FrameLayout frame = view.findViewById(R.id.fileview_frameLayout);
        // Child 0 is left out: share and mail are the items, and main is the button that opens
        // them.
        View share = frame.getChildAt(1), mail = frame.getChildAt(2), main = frame.getChildAt(3);
        // The main click makes the items visible as soon as the open animation is built.
        main.performClick();
        TestSupport.await(() -> share.getVisibility() == View.VISIBLE);
        // Sharing sends the saved file as text/plain.
        share.performClick();
        Intent sent = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertEquals(Uri.fromFile(saved), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        // The item hides again after use. MenuActionsLibrary sets items to GONE only when its
        // close animation ends, so the test waits for that.
        TestSupport.await(() -> share.getVisibility() == View.GONE);

        // The menu is closed now, so this main click opens it again instead of closing it.
        main.performClick();
        TestSupport.await(() -> mail.getVisibility() == View.VISIBLE);
        mail.performClick();
        // Mail goes through a chooser that wraps the send intent, which carries the same file.
        Intent chooser = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mailed = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(saved), mailed.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void downloadOfAFileGoneFromDropboxSaysItFailed() {
        FileViewActivity view = openNotes();
        // Deleting the file after the details page has opened makes the download fail.
        new File(System.getProperty("dropbox.folder"), "notes.txt").delete();

        view.findViewById(R.id.fileview_tv_download).performClick();
        TestSupport.await(() -> "Downloading failed please try again.".equals(ShadowToast.getTextOfLatestToast()));
        // The open button stays hidden, since nothing was saved to open.
        assertEquals(View.GONE, view.findViewById(R.id.fileview_btn_open).getVisibility());
    }

    @Test
    public void searchFromHomeAndAgainFromTheResultsPage() {
        HomeActivity home = TestSupport.open(HomeActivity.class, new Intent());
        ((EditText) home.findViewById(R.id.home_activity_edt_searchBox)).setText("BEACH");
        home.findViewById(R.id.home_activity_btn_search).performClick();
        Intent results = TestSupport.nextStarted(FileListActivity.class);
        // Only Dropbox is linked, so the search is marked dropbox, and the upper-case keyword
        // still finds beach.png inside photos.
        assertEquals("dropbox", results.getStringExtra("drive"));
        ArrayList<ListDataModel> found = (ArrayList<ListDataModel>) results.getSerializableExtra("listData");
        assertEquals(1, found.size());
        assertEquals("/photos/beach.png", found.get(0).getFilePath());

        FileListActivity page = TestSupport.open(FileListActivity.class, results);
        EditText searchBox = page.findViewById(R.id.list_activity_edt_searchBox);
        searchBox.setText("nothing like this");
        searchBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A search with no match still opens a page, which shows the empty message instead of
        // rows.
        FileListActivity empty = TestSupport.open(FileListActivity.class, TestSupport.nextStarted(FileListActivity.class));
        assertEquals(View.VISIBLE, empty.findViewById(R.id.list_activity_empty).getVisibility());
        assertEquals("File not found,try other keyword", TestSupport.text(empty, R.id.list_activity_empty));
    }
}
