/*
 * Covers both ways of logging in from MainActivity: through the Login WebView, and with a session
 * already saved in preferences. A successful login stores sessionid, username and expiresat, adds
 * a LoginReports document, signs in to Firebase and opens Scrape. A failed one keeps MainActivity
 * and puts a message in statusText. Results arrive from other threads, so the tests wait with
 * await.
 */
package com.elnelin.inscraper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.firebase.firestore.FirebaseFirestore;

import dev.niekirk.com.instagram4android.InstagramStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class LoginTest extends AppTestBase {

    private static List<Map<String, Object>> loginReports() {
        // Each login attempt adds one map here; its status is "ok", "fail" or "consent_required"
        // in these tests.
        return FirebaseFirestore.getInstance().documents("LoginReports");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps Login and signs in on Instagram's page, which sets the session cookies for user 101. */
    private static Login signInOnLoginPage(MainActivity main) throws Exception {
        main.findViewById(R.id.loginButton).performClick();
        Login login = next(main, Login.class);
        // The session cookies carry the id s1 and ds_user_id 101, the pk of the user the tests
        // register.
        CookieManager.getInstance().setCookie("https://instagram.com", "sessionid=s1");
        CookieManager.getInstance().setCookie("https://instagram.com", "ds_user_id=101");
        return login;
    }

    /** A request that the login page makes, as its WebView hands it to Login's client. */
    private static void pageRequest(WebView webView) {
        // The request is handed straight to the client Login set on its WebView, as a loaded page
        // would hand it.
        shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, "https://instagram.com/");
    }

    @Test
    public void loginThroughWebViewOpensScrape() throws Exception {
        user(101, "user101", 50);
        MainActivity main = startApp();
        Login login = signInOnLoginPage(main);
        pageRequest((WebView) login.findViewById(R.id.loginWebView));

        // Waits until the username is stored; the session id and expiry are checked after it.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "user101".equals(prefs.getString("username", null));
            }
        });
        assertEquals("s1", prefs.getString("sessionid", null));
        assertTrue(prefs.getLong("expiresat", 0) > System.currentTimeMillis());
        assertTrue(login.isFinishing());

        next(main, Scrape.class);
        View page = Scrape.scrapingFragment.getView();
        assertEquals("user101", text(page, R.id.userName));
        assertEquals("Full user101", text(page, R.id.profileName));
        // The Firebase account's address is built from the Instagram pk, 101.
        assertEquals("ok", loginReports().get(0).get("status"));
        assertEquals("101@users.example", MainActivity.firebaseAuth.getCurrentUser().getEmail());
    }

    @Test
    public void failedUserInfoFetchIsTriedAgain() throws Exception {
        // No user 101 is registered yet, so the first lookup fails; the wait ends when a Volley
        // exception is logged under the tag keyword.
        MainActivity main = startApp();
        final WebView webView = signInOnLoginPage(main).findViewById(R.id.loginWebView);
        pageRequest(webView);
        await(new Callable<Boolean>() {
            public Boolean call() {
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("keyword")) {
                    if (item.msg.startsWith("com.android.volley.")) return true;
                }
                return false;
            }
        });

        // Once the user exists, every poll sends another page request, so this passes only if
        // Login tries the lookup again after its failure.
        user(101, "user101", 50);
        await(new Callable<Boolean>() {
            public Boolean call() {
                pageRequest(webView);
                return "user101".equals(prefs.getString("username", null));
            }
        });
        next(main, Scrape.class);
    }

    @Test
    public void savedSessionLogsInAtEachStartAndSyncsStats() throws Exception {
        user(101, "user101", 50);
        loginToScrape("user101");

        // Seeds the users/101 document the way Firestore holds it. After the second login the
        // scraped count in preferences is 7, so a login copies the stored count into the app.
        Map<String, Object> stats = new HashMap<>();
        stats.put("scraped", 7L);
        stats.put("lastScrape", System.currentTimeMillis() - 1000);
        FirebaseFirestore.getInstance().collection("users").document("101").set(stats);
        loginToScrape("user101");
        assertEquals(7, prefs.getLong("scraped", 0));
        // Two starts give two reports: the saved session is used at every start, not just the
        // first.
        assertEquals(2, loginReports().size());
    }

    private MainActivity startWithSessionAndWait(String username, final String status) throws Exception {
        saveSession(username);
        final MainActivity main = startApp();
        await(new Callable<Boolean>() {
            public Boolean call() {
                // A report exists and the login button is enabled again once the failed login has
                // finished.
                return !loginReports().isEmpty() && main.findViewById(R.id.loginButton).isEnabled();
            }
        });
        assertEquals(status, loginReports().get(0).get("status"));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.loginProgress).getVisibility());
        return main;
    }

    @Test
    public void consentRequiredAsksForAgeVerification() throws Exception {
        user(102, "teen", 50);
        // requireConsent makes the lookup for teen answer consent_required, which the app shows as
        // the age-verification text.
        InstagramStandIn.requireConsent("teen");
        MainActivity main = startWithSessionAndWait("teen", "consent_required");
        assertEquals("Please verify your age in the offical Instagram app/browser", text(main.getWindow().getDecorView(), R.id.statusText));
    }

    @Test
    public void unknownUserShowsInstagramsMessage() throws Exception {
        // No user ghost is registered, so the lookup fails and its error message is shown.
        MainActivity main = startWithSessionAndWait("ghost", "fail");
        assertEquals("User not found", text(main.getWindow().getDecorView(), R.id.statusText));
    }
}
