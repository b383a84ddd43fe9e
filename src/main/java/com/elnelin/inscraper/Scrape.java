/*
 * Hosts the main screen after login: a ViewPager of three fragments (scraping, saved, upgrade)
 * kept in step with a bottom navigation bar, plus a toolbar menu. The menu offers sign-out,
 * contact, rating and the privacy policy. The fragments are created once in onCreate and kept in
 * static fields, so MainActivity's billing callbacks can update their status text. Tapping a tab
 * moves the pager, and changing the page selects the matching tab, so each control drives the
 * other.
 */
package com.elnelin.inscraper;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elnelin.inscraper.Scraping.ScrapingFragment;
import com.elnelin.inscraper.Upgrade.UpgradeFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class Scrape extends AppCompatActivity  {
    BottomNavigationView bottomNav;
    FrameLayout container;
    Toolbar toolbar;
    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;

    /**
     * The pager shows these same instances, so other classes that reach them through these fields
     * see the fragments on screen.
     */
    public static ScrapingFragment scrapingFragment;
    public static SavedFragment savedFragment;
    public static UpgradeFragment upgradeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scraping);

        toolbar = (Toolbar) findViewById(R.id.toolBar);
        toolbar.setTitle(R.string.title);
        toolbar.setBackgroundColor(getResources().getColor(R.color.darkerBlue));
        setSupportActionBar(toolbar);

        // These must exist before ScrapePagerAdapter is set, because getItem returns these fields.
        scrapingFragment = new ScrapingFragment();
        savedFragment = new SavedFragment();
        upgradeFragment = new UpgradeFragment();

        bottomNav = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        bottomNav.setOnNavigationItemSelectedListener(navListener);
        container = findViewById(R.id.container);
        // This instance is separate from the static scrapingFragment that the pager shows.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new ScrapingFragment()).commit(); // so we are setting initial fragment

        viewPager = findViewById(R.id.pager);
        pagerAdapter = new ScrapePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(2); // all three pages keep their views: a purchase updates two of them
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        bottomNav.setSelectedItemId(R.id.scraping);
                        bottomNav.getMenu().getItem(0).setChecked(true);
                        break;
                    case 1:
                        bottomNav.setSelectedItemId(R.id.saved);
                        bottomNav.getMenu().getItem(1).setChecked(true);
                        break;
                    case 2:
                        bottomNav.setSelectedItemId(R.id.upgrade);
                        bottomNav.getMenu().getItem(2).setChecked(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Returns true so the tapped item is shown as selected. An unknown id returns false and leaves
     * the selection unchanged.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.scraping:
                    viewPager.setCurrentItem(0);
                    return true;
                case R.id.saved:
                    viewPager.setCurrentItem(1);
                    return true;
                case R.id.upgrade:
                    viewPager.setCurrentItem(2);
                    return true;
            }
            return false;
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.main_toolbar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The logout fragment is added on top of main_layout under the tag "Logout", not
            // swapped in for the current content.
            case R.id.signOut:
                Fragment fragment = new LogoutFragment();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.main_layout, fragment, "Logout");
                transaction.commit();

                break;

            case R.id.contact:
                Intent contactIntent = new Intent(getApplicationContext(), Contact.class);
                startActivity(contactIntent);

                break;

            case R.id.rate:
                final String appPackageName = getApplicationContext().getPackageName();
                try {
                    // If no app handles the market URI, startActivity throws and the catch opens
                    // the web store page instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }

                break;

            case R.id.privacy_policy:
                Uri uri = Uri.parse(getResources().getString(R.string.privacy_policy_link));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);

                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Serves a fixed three pages from the static fields; any position outside 0 to 2 returns null.
     */
    private class ScrapePagerAdapter extends FragmentPagerAdapter {
        public ScrapePagerAdapter(FragmentManager fm) {super(fm);}

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = scrapingFragment;
                    break;
                case 1:
                    fragment = savedFragment;
                    break;

                case 2:
                    fragment = upgradeFragment;
                    break;
            }
            return fragment;
        }
    }
}
