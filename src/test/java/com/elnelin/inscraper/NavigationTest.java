/*
 * Checks Scrape's navigation. The bottom navigation and the ViewPager select each other's page:
 * scraping 0, saved 1, upgrade 2. Sign out shows a Logout fragment that can be cancelled or
 * confirmed. The rate, privacy_policy and contact menu items start activities.
 */
package com.elnelin.inscraper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;

public class NavigationTest extends AppTestBase {

    @Test
    public void bottomNavigationAndPagerMoveTogether() throws Exception {
        openScrape(0);
        ViewPager pager = scrape.findViewById(R.id.pager);
        BottomNavigationView bottomNav = scrape.findViewById(R.id.bottom_navigation);
        // container is GONE on the plain Scrape screen.
        assertEquals(View.GONE, scrape.findViewById(R.id.container).getVisibility());

        // Each pair checks one direction: first a nav item moves the pager, then moving the pager
        // checks the nav item.
        bottomNav.setSelectedItemId(R.id.saved);
        assertEquals(1, pager.getCurrentItem());
        bottomNav.setSelectedItemId(R.id.upgrade);
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertTrue(bottomNav.getMenu().findItem(R.id.saved).isChecked());
        pager.setCurrentItem(0);
        assertTrue(bottomNav.getMenu().findItem(R.id.scraping).isChecked());
    }

    @Test
    public void signOutCancelThenLogOut() throws Exception {
        // The cookie is set first so the null check after logout shows that it was cleared.
        CookieManager.getInstance().setCookie("https://instagram.com", "sessionid=s1");
        openScrape(0);
        shadowOf(scrape).clickMenuItem(R.id.signOut);
        idle();
        scrape.findViewById(R.id.cancelButton).performClick();
        idle();
        // Cancel removes the fragment tagged Logout and leaves Scrape running.
        assertNull(scrape.getSupportFragmentManager().findFragmentByTag("Logout"));
        assertFalse(scrape.isFinishing());

        shadowOf(scrape).clickMenuItem(R.id.signOut);
        idle();
        scrape.findViewById(R.id.logoutButton).performClick();
        idle();
        assertNull(prefs.getString("sessionid", null));
        assertNull(prefs.getString("username", null));
        // contains is used because expiresat is a long, which getLong can only read with a
        // default.
        assertFalse(prefs.contains("expiresat"));
        assertNull(CookieManager.getInstance().getCookie("https://instagram.com"));
        assertNull(MainActivity.firebaseAuth.getCurrentUser());
        // The new MainActivity has an enabled login button and starts nothing, so it did not log
        // in again with the cleared session.
        assertTrue(scrape.isFinishing());

        MainActivity main = next(scrape, MainActivity.class);
        assertTrue(main.findViewById(R.id.loginButton).isEnabled());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private Intent menuIntent(int item) {
        shadowOf(scrape).clickMenuItem(item);
        // Returns null when the item started no activity.
        return shadowOf(scrape).getNextStartedActivity();
    }

    @Test
    public void menuOpensContactStoreAndPrivacyPolicy() throws Exception {
        openScrape(0);
        Intent store = menuIntent(R.id.rate);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.elnelin.inscraper", store.getDataString());
        Intent privacy = menuIntent(R.id.privacy_policy);
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        // The expected link comes from the string resource, so the URL is not repeated here.
        assertEquals(scrape.getString(R.string.privacy_policy_link), privacy.getDataString());

        shadowOf(scrape).clickMenuItem(R.id.contact);
        Contact contact = next(scrape, Contact.class);
        Toolbar toolbar = contact.findViewById(R.id.toolBar);
        // The toolbar's up button is an ImageButton child, and clicking it must finish Contact.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(contact.isFinishing());
    }
}
