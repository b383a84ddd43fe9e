/*
 * Checks CSV export of scraped rows: the file's contents, the view intent that follows a save, the
 * Saved page listing, and the level gate on saving. scrapeTwoUsers runs a hashtag scrape where
 * three users posted but the amount is 2, so there are exactly two rows to export.
 */
package com.elnelin.inscraper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.elnelin.inscraper.Scraping.ScrapingProccess;
import com.opencsv.CSVReader;

import dev.niekirk.com.instagram4android.InstagramStandIn;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.List;

public class ExportTest extends AppTestBase {

    private ScrapingProccess scrapeTwoUsers(int level) throws Exception {
        openScrape(level);
        // The biography holds a comma and a newline, so the CSV check covers quoting and the
        // newline becoming a space; the address inside it is expected again in its own column.
        user(501, "anna", 10).biography = "Cakes, cookies\nanna@bakes.com";
        user(502, "ben", 20);
        user(503, "cleo", 30);
        for (String poster : new String[]{"anna", "ben", "cleo"}) InstagramStandIn.addPost("cakes", poster);
        // With amount 2 and followers 0–1000, anna (10) and ben (20) pass and the run stops before
        // cleo.
        fill(0, "cakes", "2", "0", "1000", false);
        ScrapingProccess proccess = start();
        awaitRows(2);
        return proccess;
    }

    private static File[] exports() {
        File[] files = new File(Environment.getExternalStorageDirectory(), "InScraper").listFiles();
        // listFiles() gives null while the folder does not exist.
        return files == null ? new File[0] : files;
    }

    @Test
    public void saveWritesCsvListsAndOpensIt() throws Exception {
        ScrapingProccess proccess = scrapeTwoUsers(2);
        // The permission is granted before the menu click, which is when the file is written.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(proccess).clickMenuItem(R.id.save);

        File[] files = exports();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("InScraper\\d+\\.csv"));
        // Three physical lines, a header and two rows, show that the newline in anna's biography
        // did not split her record.
        assertEquals(3, Files.readAllLines(files[0].toPath()).size());
        List<String[]> lines = new CSVReader(new FileReader(files[0])).readAll();
        assertEquals("Biography", lines.get(0)[3]);
        assertEquals("anna", lines.get(1)[1]);
        // Field 3 is the biography with its newline replaced by a space; field 7 is the address
        // taken out of it.
        assertEquals("Cakes, cookies anna@bakes.com", lines.get(1)[3]);
        assertEquals("anna@bakes.com", lines.get(1)[7]);
        assertEquals("ben", lines.get(2)[1]);

        // Saving also opens the new file, through a content URI with the same provider authority
        // that SavedFragment uses.
        Intent open = shadowOf(proccess).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("content", open.getData().getScheme());
        assertEquals("inscraper.provider", open.getData().getAuthority());

        // The Saved page already lists the new file and hides its empty state, and tapping row 0
        // must open the same URI as the save did.
        assertEquals(1, SavedFragment.savedList.getAdapter().getCount());
        assertEquals(View.INVISIBLE, SavedFragment.folderLayout.getVisibility());
        SavedFragment.savedList.performItemClick(null, 0, 0);
        assertEquals(open.getData(), shadowOf(scrape).getNextStartedActivity().getData());
    }

    @Test
    public void levelOneCannotSave() throws Exception {
        ScrapingProccess proccess = scrapeTwoUsers(1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(proccess).clickMenuItem(R.id.save);
        // At level 1 the save click shows the featureUpgrade dialog instead: no file is written
        // and nothing is opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.featureUpgrade),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(0, exports().length);
        assertNull(shadowOf(proccess).getNextStartedActivity());
    }

    @Test
    public void savedPageShowsEmptyStateWithoutExports() throws Exception {
        // With nothing exported, the list is empty and folderLayout shows.
        openScrape(0);
        assertEquals(0, SavedFragment.savedList.getAdapter().getCount());
        assertEquals(View.VISIBLE, SavedFragment.folderLayout.getVisibility());
    }
}
