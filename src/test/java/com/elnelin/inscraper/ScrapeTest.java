/*
 * Runs the scraper end to end in its three modes and checks the results through
 * ScrapingProccess.resultTable. The modes are hashtag (0), followers (1) and post likers (2). It
 * also covers the checks the scraping page makes before a run: the level gate, an empty amount and
 * the daily limit. Finally it covers the help pop-ups and the fields kept between starts. Users,
 * posts, followers and likers are registered on InstagramStandIn before Start is tapped, and
 * results are awaited because scraping runs on other threads.
 */
package com.elnelin.inscraper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.elnelin.inscraper.Scraping.ScrapingProccess;

import com.google.firebase.firestore.FirebaseFirestore;

import dev.niekirk.com.instagram4android.InstagramStandIn;
import dev.niekirk.com.instagram4android.requests.payload.InstagramUser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class ScrapeTest extends AppTestBase {
    /**
     * Columns as the hashtag test reads them: 1 username, 2 full name, 3 followers, 4 following, 5
     * posts, 6 e-mail, 7 phone.
     */
    private static String cell(TableLayout table, int row, int column) {
        return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(column)).getText().toString();
    }

    private static void addUsers(String prefix, int count, int followers) {
        // pk is 200 + i plus (hashCode % 100) * 10. For prefix "f", hashCode is 102, 102 % 100 is
        // 2 and 2 * 10 is 20, so f1 to f5 get pk 221 to 225.
        for (int i = 1; i <= count; i++) user(200 + i + prefix.hashCode() % 100 * 10, prefix + i, followers);
    }

    private static void assertRows(TableLayout table, String... usernames) {
        // Checks both the number of rows and their order.
        assertEquals(usernames.length + 1, table.getChildCount());
        for (int i = 0; i < usernames.length; i++) assertEquals(usernames[i], cell(table, i + 1, 1));
    }

    @Test
    public void hashtagModeAppliesFiltersAndCounts() throws Exception {
        openScrape(0);
        user(301, "famous", 5000);
        user(302, "hidden", 100).is_private = true;
        InstagramUser a = user(303, "a", 10);
        a.public_email = "a@mail.com";
        a.public_phone_country_code = "49";
        a.public_phone_number = "1701234";
        a.following_count = 7;
        a.media_count = 3;
        // b has no public e-mail, and the address in its biography is expected in the e-mail
        // column.
        user(304, "b", 20).biography = "write me:\nb@bio.net";
        InstagramUser c = user(305, "c", 30);
        // c has a country code but no number, and its phone cell is expected to show "-".
        c.public_phone_country_code = "49";
        c.public_phone_number = null;
        user(306, "d", 40);
        for (String poster : new String[]{"famous", "hidden", "a", "b", "c", "d"}) InstagramStandIn.addPost("cats", poster);

        // famous is above the 1000 maximum and hidden is private with excludePrivate on, so a, b
        // and c are the first three that pass and d is never kept.
        fill(0, "#cats", "3", "0", "1000", true);
        start();
        TableLayout table = awaitRows(3);
        assertRows(table, "a", "b", "c");
        assertEquals("Full a", cell(table, 1, 2));
        assertEquals("10", cell(table, 1, 3));
        assertEquals("7", cell(table, 1, 4));
        assertEquals("3", cell(table, 1, 5));
        assertEquals("a@mail.com", cell(table, 1, 6));
        // The phone is "+", the country code, a space and the number: 49 and 1701234 give "+49
        // 1701234".
        assertEquals("+49 1701234", cell(table, 1, 7));
        assertEquals("b@bio.net", cell(table, 2, 6));
        assertEquals("-", cell(table, 2, 7));
        assertEquals("-", cell(table, 3, 7));
        // Both counts are the three kept users, not the six posts seen.
        assertEquals(3, ScrapingProccess.scrapedRows.size());
        assertEquals(3, prefs.getLong("scraped", 0));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 50 shows progress as rows/amount.
        Notification notification = shadowOf(manager).getNotification(50);
        assertEquals("3/3", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        ((TableRow) table.getChildAt(1)).getChildAt(1).performClick();
        // Tapping a's username cell copies the name to the clipboard.
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("a", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void followersModePagesThroughFollowers() throws Exception {
        // Followers mode needs level 1; at level 0 the spinner refuses it.
        openScrape(1);
        user(400, "star", 9000);
        // f1 to f5 each have 10 followers, so all pass, and amount 4 stops after f4 in the order
        // they were added.
        addUsers("f", 5, 10);
        for (int i = 1; i <= 5; i++) InstagramStandIn.addFollower("star", "f" + i);

        fill(1, "star", "4", "0", "1000", false);
        start();
        assertRows(awaitRows(4), "f1", "f2", "f3", "f4");
    }

    @Test
    public void likersModeResolvesThePostUrl() throws Exception {
        openScrape(1);
        addUsers("l", 3, 10);
        // The shortcode ABC in the post URL must resolve to this media with likers l1 to l3.
        InstagramStandIn.addMedia("ABC", 999, "l1", "l2", "l3");

        fill(2, "https://instagram.com/p/ABC/", "2", "0", "1000", false);
        start();
        assertRows(awaitRows(2), "l1", "l2");
    }

    @Test
    public void likersModeGoesThroughTheLikersOnce() throws Exception {
        openScrape(1);
        addUsers("l", 3, 10);
        // l2 is above the maximum, so only l1 and l3 can pass and amount 5 is never reached.
        InstagramStandIn.user("l2").follower_count = 5000;
        InstagramStandIn.addMedia("ABC", 999, "l1", "l2", "l3");

        fill(2, "https://instagram.com/p/ABC/", "5", "0", "1000", false);
        start();
        assertRows(awaitRows(2), "l1", "l3");
        // After 300 ms and another idle the table is unchanged, so the run ends after one pass
        // over the likers.
        Thread.sleep(300);
        idle();
        assertRows(ScrapingProccess.resultTable, "l1", "l3");
        assertEquals(2, ScrapingProccess.scrapedRows.size());
    }

    @Test
    public void likersModeReportsAPostItCannotFind() throws Exception {
        openScrape(1);
        final String message = RuntimeEnvironment.getApplication().getString(R.string.mediaNotFound);
        // A keyword that is no post URL and a URL with an unknown shortcode must both give the
        // mediaNotFound toast.
        for (String keyword : new String[]{"cats", "https://instagram.com/p/NONE/"}) {
            // The reset keeps the first keyword's toast from satisfying the wait for the second.
            ShadowToast.reset();
            fill(2, keyword, "5", "0", "1000", false);
            page.findViewById(R.id.startButton).performClick();
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return message.equals(ShadowToast.getTextOfLatestToast());
                }
            });
            // The progress view is hidden again and ScrapingProccess never starts.
            assertEquals(android.view.View.INVISIBLE, page.findViewById(R.id.scrapingProgress).getVisibility());
            assertNull(shadowOf(scrape).getNextStartedActivity());
        }
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails if the latest dialog has been dismissed.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void levelZeroCannotChooseFollowersMode() throws Exception {
        openScrape(0);
        Spinner mode = page.findViewById(R.id.mode);
        // Choosing followers mode at level 0 shows the followerUpgrade dialog and the spinner goes
        // back to 0.
        mode.setSelection(1);
        idle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.followerUpgrade), dialogMessage());
        assertEquals(0, mode.getSelectedItemPosition());
    }

    @Test
    public void emptyAmountIsRefused() throws Exception {
        openScrape(0);
        fill(0, "cats", "", "0", "1000", false);
        page.findViewById(R.id.startButton).performClick();
        // The amount is checked on the click itself, so nothing needs to be awaited.
        assertEquals("Please enter an amount", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(scrape).getNextStartedActivity());
    }

    @Test
    public void dailyLimitStopsStartAndRun() throws Exception {
        // 10 scraped with lastScrape now equals the limit of 10, so the day's quota is used up.
        prefs.edit().putLong("scraped", 10).putLong("lastScrape", System.currentTimeMillis()).commit();
        openScrape(0);
        fill(0, "cats", "5", "0", "1000", false);
        page.findViewById(R.id.startButton).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.limitUpgrade), dialogMessage());
        assertNull(shadowOf(scrape).getNextStartedActivity());
        // lastScrape was just now, so the countdown to the reset shows 23 or 24 hours.
        assertTrue(((TextView) page.findViewById(R.id.timer)).getText().toString().matches("Resets in: 2[34]:\\d\\d:\\d\\d"));

        final Dialog refused = ShadowDialog.getLatestDialog();
        refused.dismiss();
        // With 9 scraped one more row fits: the run keeps u1, reaches 10, shows the limit dialog
        // again and stops with one result row.
        prefs.edit().putLong("scraped", 9).commit();
        addUsers("u", 3, 10);
        for (int i = 1; i <= 3; i++) InstagramStandIn.addPost("cats", "u" + i);
        start();
        assertRows(awaitRows(1), "u1");
        await(new Callable<Boolean>() {
            public Boolean call() {
                // getLatestDialog keeps returning the refused dialog until a new one is shown.
                return ShadowDialog.getLatestDialog() != refused;
            }
        });
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.limitUpgrade), dialogMessage());
        assertEquals(2, ScrapingProccess.resultTable.getChildCount());
        // The counter reaches 10 both in preferences and in the users/101 document.
        assertEquals(10, prefs.getLong("scraped", 0));
        assertEquals(Long.valueOf(10), FirebaseFirestore.getInstance().collection("users").document("101").get().getResult().getLong("scraped"));
    }

    @Test
    public void helpButtonsShowTooltips() throws Exception {
        openScrape(0);
        // Each help button shows a PopupWindow whose content is a TextView with its help text.
        page.findViewById(R.id.helpAmount).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("Specify the amount of users you want to scrape data of.", ((TextView) popup.getContentView()).getText().toString());
        page.findViewById(R.id.helpDelay).performClick();
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertTrue(((TextView) popup.getContentView()).getText().toString().startsWith("Specify the delay"));
    }

    @Test
    public void fieldsAreSavedOnPauseAndRestoredAtNextStart() throws Exception {
        user(101, "user101", 50);
        saveSession("user101");
        // The controller is kept so the test can pause Scrape, which is when the fields are saved.
        ActivityController<Scrape> controller = nextController(startApp(), Scrape.class);
        page = Scrape.scrapingFragment.getView();
        fill(0, "dogs", "25", "5", "500", true);
        TextView delay = page.findViewById(R.id.delaySeekBarValue);
        assertEquals("0", delay.getText().toString());
        // The delay value is shown in red at 0.
        assertEquals(page.getResources().getColor(android.R.color.holo_red_dark), delay.getCurrentTextColor());
        controller.pause();

        // openScrape logs in again from a new MainActivity, and the fields must come back from
        // what the pause saved.
        openScrape(0);
        assertEquals("dogs", ((EditText) page.findViewById(R.id.lookFor)).getText().toString());
        assertEquals("25", ((EditText) page.findViewById(R.id.amountInput)).getText().toString());
        assertEquals("5", ((EditText) page.findViewById(R.id.minFollower)).getText().toString());
        assertEquals("500", ((EditText) page.findViewById(R.id.maxFollower)).getText().toString());
        assertTrue(((CheckBox) page.findViewById(R.id.excludePrivate)).isChecked());
        assertEquals(0, ((SeekBar) page.findViewById(R.id.delaySeekBar)).getProgress());
    }
}
