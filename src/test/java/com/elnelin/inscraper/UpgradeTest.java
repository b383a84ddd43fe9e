package com.elnelin.inscraper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class UpgradeTest extends AppTestBase {

    /**
     * Selects pager page 2 and returns the view of the static Scrape.upgradeFragment.
     */
    private View upgradePage() throws Exception {
        openScrape(0);
        ((ViewPager) scrape.findViewById(R.id.pager)).setCurrentItem(2);
        idle();
        return Scrape.upgradeFragment.getView();
    }

    private static int color(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getResources().getColor(id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void pageShowsStorePricesAndHighlightsTheChosenTier() throws Exception {
        View upgrade = upgradePage();
        TextView standardPrice = upgrade.findViewById(R.id.standardPrice);
        assertEquals("€9.98 €4.99", standardPrice.getText().toString());
        Spanned price = (Spanned) standardPrice.getText();
        StrikethroughSpan strike = price.getSpans(0, price.length(), StrikethroughSpan.class)[0];
        assertEquals(0, price.getSpanStart(strike));
        assertEquals("€9.98".length(), price.getSpanEnd(strike));
        // €2.99 is the starter SKU's catalogue price, here shown after a doubled €5.98.
        assertEquals("€5.98 €2.99", text(upgrade, R.id.basicPrice));
        assertEquals("Scraped today: 0/10", text(upgrade, R.id.statusText));
        assertEquals("user101", text(upgrade, R.id.userName));

        upgrade.findViewById(R.id.standardButton).performClick();
        assertEquals(color(R.color.darkerBlue), ((TextView) upgrade.findViewById(R.id.standardLimit)).getCurrentTextColor());
        assertEquals(color(android.R.color.tab_indicator_text), ((TextView) upgrade.findViewById(R.id.premiumLimit)).getCurrentTextColor());
        assertEquals(color(android.R.color.tab_indicator_text), ((TextView) upgrade.findViewById(R.id.basicLimit)).getCurrentTextColor());
    }

    @Test
    public void countdownStopsWithThePage() throws Exception {
        // A scrape one second ago and a saved session for user101 come before start, so the Scrape
        // screen with its upgrade timer is reached.
        prefs.edit().putLong("lastScrape", System.currentTimeMillis() - 1000).commit();
        user(101, "user101", 50);
        saveSession("user101");
        ActivityController<Scrape> controller = nextController(startApp(), Scrape.class);
        TextView timer = Scrape.upgradeFragment.getView().findViewById(R.id.timer);
        // After destroy the timer text is overwritten and three seconds of looper time pass; an
        // unchanged "stopped" shows that no countdown tick still writes to the old view.
        controller.pause().stop().destroy();
        timer.setText("stopped");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("stopped", timer.getText().toString());
    }

    @Test
    public void unpaidFlowsLeaveTheLevel() throws Exception {
        View upgrade = upgradePage();
        upgrade.findViewById(R.id.standardButton).performClick();
        upgrade.findViewById(R.id.purchaseButton).performClick();
        idle();
        assertEquals("standard", BillingClient.lastFlowSku());
        upgrade.findViewById(R.id.upgradeButton).performClick();
        idle();
        assertEquals("advanced", BillingClient.lastFlowSku());
        assertEquals(0, MainActivity.subscriptionLevel);
        assertEquals(10, MainActivity.scrapeLimit);
    }

    @Test
    public void completedPurchaseSetsLevelAndStatusLines() throws Exception {
        openScrape(0);
        // openScrape has already built a client, so this purchase is reported to that client's
        // listener; with no client, recordPurchase only stores it.
        BillingClient.recordPurchase("standard");
        idle();
        assertEquals(2, MainActivity.subscriptionLevel);
        assertEquals(500, MainActivity.scrapeLimit);
        assertEquals("Scraped today: 0/500", text(Scrape.upgradeFragment.getView(), R.id.statusText));
        assertEquals("Scraped today: 0/500", text(Scrape.scrapingFragment.getView(), R.id.statusText));
    }

    @Test
    public void ownedSubscriptionIsRestoredAtStart() throws Exception {
        BillingClient.recordPurchase("advanced");
        startApp();
        assertEquals(3, MainActivity.subscriptionLevel);
        assertEquals(0, MainActivity.scrapeLimit);
    }
}
