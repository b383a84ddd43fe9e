/*
 * Gives the Robolectric tests a common start: every test resets InstagramStandIn, FirebaseAuth,
 * FirebaseFirestore, BillingClient and MainActivity's static subscription fields, then drives the
 * app through its own screens. The helpers chain together. startApp launches MainActivity, next
 * and nextController pick up whatever activity the previous one started, and openScrape logs in to
 * Scrape and keeps its scraping page in page. fill and start enter and run a scrape, and awaitRows
 * waits for its results. Work from other threads is delivered through the main looper, so await
 * polls by idling that looper.
 */
package com.elnelin.inscraper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableLayout;

import com.android.billingclient.api.BillingClient;
import com.elnelin.inscraper.Scraping.ScraperService;
import com.elnelin.inscraper.Scraping.ScrapingProccess;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import dev.niekirk.com.instagram4android.InstagramStandIn;
import dev.niekirk.com.instagram4android.requests.payload.InstagramUser;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/** Starts the app as Android does, from a fresh set of stand-ins and app state. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected SharedPreferences prefs;

    @Before
    public void freshApp() {
        // Everything is reset before the app starts, because static state would otherwise carry
        // over between tests in the same JVM.
        InstagramStandIn.reset();
        FirebaseAuth.reset();
        FirebaseFirestore.reset();
        BillingClient.reset();
        MainActivity.subscriptionLevel = 0;
        // dailyLimitStopsStartAndRun depends on this limit of 10 scrapes.
        MainActivity.scrapeLimit = 10;
        MainActivity.subscribed = false;
        // The same "userInfo" preferences the app reads, so tests can seed and inspect them
        // directly.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
    }

    /** The manifest's launcher activity, started from the launcher intent. */
    protected static MainActivity startApp() {
        Context context = RuntimeEnvironment.getApplication();
        // get(0) takes the first activity that answers MAIN/LAUNCHER and throws if the manifest
        // declares none.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Intent intent = launcher.setClassName(context, info.activityInfo.name);
        // setup() runs the activity through create, start, resume and visible; the idle after it
        // runs anything those steps posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * full_name is derived from the username, so user(303, "a", 10) has full name "Full a", as the
     * table tests expect. The object is returned so callers can set further fields on it.
     */
    protected static InstagramUser user(long pk, String username, int followers) {
        InstagramUser user = new InstagramUser();
        user.pk = pk;
        user.username = username;
        user.full_name = "Full " + username;
        user.follower_count = followers;
        InstagramStandIn.addUser(user);
        return user;
    }

    /** Saves an Instagram session for the user, as Login does. */
    protected void saveSession(String username) {
        // commit() makes the values visible before the app starts. expiresat is 1,000,000 ms,
        // about 16.7 minutes, ahead, so it is still in the future during the test.
        prefs.edit().putString("sessionid", "s1").putLong("expiresat", System.currentTimeMillis() + 1000000)
                .putString("username", username).commit();
    }

    protected static void idle() {
        // Runs every task queued on the main looper, including tasks posted by earlier ones.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (work on other threads delivers to it). */
    protected static <T> T await(Callable<T> condition) throws Exception {
        // 500 rounds with 10 ms sleeps allow about five seconds. A value counts as ready when it
        // is non-null and not Boolean.FALSE, so the same helper waits both on Boolean conditions
        // and on an Intent or TableLayout to appear.
        for (int i = 0; i < 500; i++) {
            idle();
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** The activity that the given one started last, created and shown. */
    protected static <A extends Activity> A next(Activity from, Class<A> type) throws Exception {
        return nextController(from, type).get();
    }

    /**
     * Each getNextStartedActivity call takes one recorded start off the list, so two calls in a
     * row see two different starts. The new activity is built from that same intent and sees its
     * extras.
     */
    protected static <A extends Activity> ActivityController<A> nextController(Activity from, Class<A> type) throws Exception {
        final Activity source = from;
        Intent intent = await(new Callable<Intent>() {
            public Intent call() {
                return shadowOf(source).getNextStartedActivity();
            }
        });
        // getComponent() is null for an implicit intent, so this helper only suits explicit
        // starts.
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<A> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    /** Logs in from the app's start with a saved session, and returns the Scrape screen. */
    protected Scrape loginToScrape(String username) throws Exception {
        saveSession(username);
        return next(startApp(), Scrape.class);
    }

    protected Scrape scrape;
    protected View page;

    /**
     * User 101 must exist before login so the saved session's username has a profile. The level is
     * set before Scrape is created.
     */
    protected void openScrape(int level) throws Exception {
        user(101, "user101", 50);
        MainActivity.subscriptionLevel = level;
        scrape = loginToScrape("user101");
        // scrapingFragment is static, so page is the view of the Scrape just built.
        page = Scrape.scrapingFragment.getView();
    }

    /**
     * Idling after setSelection lets the spinner's listener run before the fields are filled; for
     * a level that may not use a mode, that listener puts the spinner back to mode 0.
     */
    protected void fill(int mode, String keyword, String amount, String min, String max, boolean excludePrivate) {
        ((Spinner) page.findViewById(R.id.mode)).setSelection(mode);
        idle();
        ((EditText) page.findViewById(R.id.lookFor)).setText(keyword);
        ((EditText) page.findViewById(R.id.amountInput)).setText(amount);
        ((EditText) page.findViewById(R.id.minFollower)).setText(min);
        ((EditText) page.findViewById(R.id.maxFollower)).setText(max);
        ((CheckBox) page.findViewById(R.id.excludePrivate)).setChecked(excludePrivate);
        ((SeekBar) page.findViewById(R.id.delaySeekBar)).setProgress(0);
    }

    /** Taps Start and runs the service with the intent that ScrapingProccess passes on. */
    protected ScrapingProccess start() throws Exception {
        page.findViewById(R.id.startButton).performClick();
        ScrapingProccess proccess = next(scrape, ScrapingProccess.class);
        // Robolectric only records the service start that ScrapingProccess asks for. Building
        // ScraperService from the recorded intent and calling startCommand makes it run here.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(ScraperService.class, service).create().startCommand(0, 1);
        return proccess;
    }

    protected static TableLayout awaitRows(final int rows) throws Exception {
        return await(new Callable<TableLayout>() {
            public TableLayout call() {
                // rows + 1 because the table's first child is not a result row; cell and
                // assertRows also index result rows from 1.
                return ScrapingProccess.resultTable.getChildCount() == rows + 1 ? ScrapingProccess.resultTable : null;
            }
        });
    }
}
