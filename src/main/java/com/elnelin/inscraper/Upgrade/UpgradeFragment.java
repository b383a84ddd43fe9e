/*
 * Builds the plan-upgrade screen from static state held by MainActivity: shared preferences, three
 * purchasable SKUs, a subscription flag and the signed-in profile. onCreateView binds every view,
 * writes today's scrape count, renders each plan price after a doubled struck-through figure, and
 * starts a countdown to 24 hours after the last scrape if that moment is still ahead. Purchase
 * clicks go to MainActivity launch methods chosen by the checked radio button, and a checked
 * change recolors the three plan rows. The countdown is cancelled in onDestroyView, and onResume
 * rewrites the scrape count.
 */
package com.elnelin.inscraper.Upgrade;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elnelin.inscraper.MainActivity;
import com.elnelin.inscraper.R;
import com.squareup.picasso.Picasso;

import java.util.Currency;

public class UpgradeFragment extends Fragment {

    private RadioGroup radioGroup;
    private TextView basicPrice;
    private TextView standardPrice;
    private TextView premiumPrice;
    private Button purchaseButton;
    private TextView basicLimit;
    private TextView standardLimit;
    private TextView premiumLimit;
    private ImageView basicExport;
    private ImageView standardExport;
    private ImageView premiumExport;
    private ImageView basicFollower;
    private ImageView standardFollower;
    private ImageView premiumFollower;
    private ImageView basicLiker;
    private ImageView standardLiker;
    private ImageView premiumLiker;
    private ImageView profileImage;
    private TextView userName;
    private TextView profileName;
    private Button upgradeButton;
    /**
     * Public, unlike the other views, so code holding this fragment can reach it; onCreateView and
     * onResume both write the scrape count into it.
     */
    public TextView statusText;
    private TextView timer;
    private RadioButton basicButton;
    private RadioButton standardButton;
    private RadioButton premiumRadioButton;
    /**
     * Stays null unless onCreateView found a reset time still ahead, which is why onDestroyView
     * checks it before cancelling.
     */
    private CountDownTimer countDownTimer;
    /**
     * One static span instance is attached to all three price labels to strike out only their
     * leading doubled figure.
     */
    private static final StrikethroughSpan strikethroughSpan = new StrikethroughSpan();

    /**
     * Requires MainActivity.prefs, the three SKUs and the profile fields to be set before the view
     * is built; a null among them throws here. The views are bound first because every later step
     * writes to them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_upgrade, container, false);

        radioGroup = view.findViewById(R.id.radioGroup);
        basicPrice = view.findViewById(R.id.basicPrice);
        standardPrice = view.findViewById(R.id.standardPrice);
        premiumPrice = view.findViewById(R.id.premiumPrice);
        purchaseButton = view.findViewById(R.id.purchaseButton);
        basicLimit = view.findViewById(R.id.basicLimit);
        standardLimit = view.findViewById(R.id.standardLimit);
        premiumLimit = view.findViewById(R.id.premiumLimit);
        basicExport = view.findViewById(R.id.basicExport);
        standardExport = view.findViewById(R.id.standardExport);
        premiumExport = view.findViewById(R.id.premiumExport);
        basicFollower = view.findViewById(R.id.basicFollower);
        standardFollower = view.findViewById(R.id.standardFollower);
        premiumFollower = view.findViewById(R.id.premiumFollower);
        basicLiker = view.findViewById(R.id.basicLiker);
        standardLiker = view.findViewById(R.id.standardLiker);
        premiumLiker = view.findViewById(R.id.premiumLiker);
        profileImage = view.findViewById(R.id.imageView);
        userName = view.findViewById(R.id.userName);
        profileName = view.findViewById(R.id.profileName);
        upgradeButton = view.findViewById(R.id.upgradeButton);
        statusText = view.findViewById(R.id.statusText);

        // Show today's scrape count against the limit
        statusText.setText("Scraped today: " + MainActivity.prefs.getLong("scraped", 0L) + "/" + MainActivity.scrapeLimit);

        timer = view.findViewById(R.id.timer);
        basicButton = view.findViewById(R.id.basicButton);
        standardButton = view.findViewById(R.id.standardButton);
        premiumRadioButton = view.findViewById(R.id.premiumButton);

        // The struck-through figure is twice the number read from the digits of getPrice(). Non-digits
        // are stripped and the result divided by 100, so "4.99" becomes 499, then 4.99, and is
        // shown as 9.98 before the real string. This assumes exactly two decimal places, and a
        // string with no digits makes Double.valueOf throw NumberFormatException.
        // Currency.getInstance throws IllegalArgumentException unless given a valid ISO 4217 code.
        basicPrice.setText(Currency.getInstance(MainActivity.advancedSku.getPriceCurrencyCode()).getSymbol() + ((Double.valueOf(MainActivity.starterSku.getPrice().replaceAll("\\D","")) / 100) * 2) + " " + MainActivity.starterSku.getPrice(), TextView.BufferType.SPANNABLE);
        // The cast holds only because setText was given BufferType.SPANNABLE; with the default
        // buffer type getText would not return a Spannable and the cast would throw
        // ClassCastException.
        Spannable basicSpannable = (Spannable) basicPrice.getText();
        // The end index rebuilds the same symbol-plus-doubled-figure prefix so that only it is
        // struck out, not the space or the real price. For "$" and "4.99" the text is "$9.98
        // $4.99" and the span covers 0 to 5.
        basicSpannable.setSpan(strikethroughSpan, 0, (Currency.getInstance(MainActivity.advancedSku.getPriceCurrencyCode()).getSymbol() + ((Double.valueOf(MainActivity.starterSku.getPrice().replaceAll("\\D","")) / 100) * 2)).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The doubled figure is printed with Double's default formatting, so a price of "10.00"
        // gives 1000, then 10.0, and is shown as "20.0" rather than "20.00".
        standardPrice.setText(Currency.getInstance(MainActivity.standardSku.getPriceCurrencyCode()).getSymbol() + ((Double.valueOf(MainActivity.standardSku.getPrice().replaceAll("\\D","")) / 100) * 2) + " " + MainActivity.standardSku.getPrice(), TextView.BufferType.SPANNABLE);
        Spannable standardSpannable = (Spannable) standardPrice.getText();
        standardSpannable.setSpan(strikethroughSpan, 0, (Currency.getInstance(MainActivity.standardSku.getPriceCurrencyCode()).getSymbol() + ((Double.valueOf(MainActivity.standardSku.getPrice().replaceAll("\\D","")) / 100) * 2)).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        premiumPrice.setText(Currency.getInstance(MainActivity.advancedSku.getPriceCurrencyCode()).getSymbol() + ((Double.valueOf(MainActivity.advancedSku.getPrice().replaceAll("\\D","")) / 100) * 2) + " " + MainActivity.advancedSku.getPrice(), TextView.BufferType.SPANNABLE);
        Spannable premiumSpannable = (Spannable) premiumPrice.getText();
        premiumSpannable.setSpan(strikethroughSpan, 0, (Currency.getInstance(MainActivity.advancedSku.getPriceCurrencyCode()).getSymbol() + ((Double.valueOf(MainActivity.advancedSku.getPrice().replaceAll("\\D","")) / 100) * 2)).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 86400000 ms is 24 hours, so the timer runs only while now is before lastScrape plus one
        // day. With no lastScrape stored the default 0 makes the test false, no timer is created
        // and the timer view keeps its layout text.
        if (MainActivity.prefs.getLong("lastScrape", 0L) + 86400000L > System.currentTimeMillis()) {
            // The first argument is the milliseconds left until the reset time, and onTick is
            // called about once a second.
            countDownTimer = new CountDownTimer((MainActivity.prefs.getLong("lastScrape", 0L) + 86400000L) - System.currentTimeMillis(), 1000L) {
                public void onTick(long millisUntilFinished) {
                    // Each tick recomputes the time left from prefs and the clock rather than
                    // using millisUntilFinished. For 3725 seconds left: minutes 62, hours 1,
                    // seconds 3725 % 60 = 5, minutes 62 % 60 = 2, shown as "01:02:05".
                    long seconds = ((MainActivity.prefs.getLong("lastScrape", 0L) + 86400000L) - System.currentTimeMillis()) / 1000;
                    long minutes = seconds / 60;
                    long hours = minutes / 60;
                    // remainder first holds the seconds within the current minute, then the
                    // minutes within the hour.
                    long remainder = seconds % 60;
                    // Values under 10 get a leading zero so each field is always at least two
                    // digits.
                    String strSeconds = remainder < 10 ? "0" + remainder : String.valueOf(remainder);
                    remainder = minutes % 60;
                    String strMinutes = remainder < 10 ? "0" + remainder : String.valueOf(remainder);
                    // Hours are not wrapped, so just after a scrape the display can start at 24
                    // hours.
                    String strHours = hours < 10 ? "0" + hours : String.valueOf(hours);
                    timer.setText("Resets in: " + strHours + ":" + strMinutes + ":" + strSeconds);
                }

                @Override
                public void onFinish() {
                    // Runs once when the countdown reaches zero; the display is not refreshed for
                    // a later scrape until the view is built again.
                    timer.setText("Resets in: Now!");
                }
            };
            countDownTimer.start();
        }

        // This button always launches the advanced purchase whatever plan is checked; it is
        // disabled further down when MainActivity.subscribed is false.
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.launchAdvancedPurchase(getActivity());
            }
        });

        // Set the initial colors on the layout to advanced
        basicLimit.setTextColor(getResources().getColor(android.R.color.tab_indicator_text));
        basicExport.setColorFilter(getResources().getColor(android.R.color.tab_indicator_text));
        basicFollower.setColorFilter(getResources().getColor(android.R.color.tab_indicator_text));
        basicLiker.setColorFilter(getResources().getColor(android.R.color.tab_indicator_text));
        standardLimit.setTextColor(getResources().getColor(android.R.color.tab_indicator_text));
        standardExport.setColorFilter(getResources().getColor(android.R.color.tab_indicator_text));
        standardFollower.setColorFilter(getResources().getColor(android.R.color.tab_indicator_text));
        standardLiker.setColorFilter(getResources().getColor(android.R.color.tab_indicator_text));
        premiumLimit.setTextColor(getResources().getColor(R.color.darkerBlue));
        premiumExport.setColorFilter(getResources().getColor(R.color.darkerBlue));
        premiumFollower.setColorFilter(getResources().getColor(R.color.darkerBlue));
        premiumLiker.setColorFilter(getResources().getColor(R.color.darkerBlue));

        // The purchase and recolor listeners are attached only when MainActivity.subscribed is
        // true. Otherwise both buttons are disabled and checking another plan leaves the colors
        // set just above.
        if (MainActivity.subscribed) {

            purchaseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getCheckedRadioButtonId returns -1 when nothing is checked, which matches no
                    // case, so the click does nothing.
                    switch (radioGroup.getCheckedRadioButtonId()) {
                        case R.id.standardButton:
                            MainActivity.launchStandardPurchase(getActivity());
                            break;

                        case R.id.premiumButton:
                            MainActivity.launchAdvancedPurchase(getActivity());
                            break;

                        case R.id.basicButton:
                            MainActivity.launchStarterPurchase(getActivity());
                            break;
                    }
                }
            });

            // Each case highlights the chosen plan's limit text and its export, follower and liker
            // icons in darkerBlue and sets the other two plans' matching views to the tab
            // indicator color.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.basicButton:
                            basicLimit.setTextColor(getResources().getColor(R.color.darkerBlue));
                            basicExport.setColorFilter(getResources().getColor(R.color.darkerBlue));
                            basicFollower.setColorFilter(getResources().getColor(R.color.darkerBlue));
                            basicLiker.setColorFilter(getResources().getColor(R.color.darkerBlue));
                            standardLimit.setTextColor(getResources().getColor(android.R.color.tab_indicator_text));
                            standardExport.setColorFilter(getResources().getColor(android.R.color.tab_indicator_text));
                            standardFollower.setColorFilter(getResources().getColor(android.R.color.tab_indicator_text));
                            standardLiker.setColorFilter(getResources().getColor(android.R.color.tab_indicator_text));
                            premiumLimit.setTextColor(getResources().getColor(android.R.color.tab_indicator_text));
                            premiumExport.setColorFilter(getResources().getColor(android.R.color.tab_indicator_text));
                            premiumFollower.setColorFilter(getResources().getColor(android.R.color.tab_indicator_text));
                            premiumLiker.setColorFilter(getResources().getColor(android.R.color.tab_indicator_text));
                            break;

                        case R.id.standardButton:
                            basicLimit.setTextColor(getResources().getColor(android.R.color.tab_indicator_text));
                            basicExport.setColorFilter(getResources().getColor(android.R.color.tab_indicator_text));
                            basicFollower.setColorFilter(getResources().getColor(android.R.color.tab_indicator_text));
                            basicLiker.setColorFilter(getResources().getColor(android.R.color.tab_indicator_text));
                            standardLimit.setTextColor(getResources().getColor(R.color.darkerBlue));
                            standardExport.setColorFilter(getResources().getColor(R.color.darkerBlue));
                            standardFollower.setColorFilter(getResources().getColor(R.color.darkerBlue));
                            standardLiker.setColorFilter(getResources().getColor(R.color.darkerBlue));
                            premiumLimit.setTextColor(getResources().getColor(android.R.color.tab_indicator_text));
                            premiumExport.setColorFilter(getResources().getColor(android.R.color.tab_indicator_text));
                            premiumFollower.setColorFilter(getResources().getColor(android.R.color.tab_indicator_text));
                            premiumLiker.setColorFilter(getResources().getColor(android.R.color.tab_indicator_text));
                            break;

                        case R.id.premiumButton:
                            basicLimit.setTextColor(getResources().getColor(android.R.color.tab_indicator_text));
                            basicExport.setColorFilter(getResources().getColor(android.R.color.tab_indicator_text));
                            basicFollower.setColorFilter(getResources().getColor(android.R.color.tab_indicator_text));
                            basicLiker.setColorFilter(getResources().getColor(android.R.color.tab_indicator_text));
                            standardLimit.setTextColor(getResources().getColor(android.R.color.tab_indicator_text));
                            standardExport.setColorFilter(getResources().getColor(android.R.color.tab_indicator_text));
                            standardFollower.setColorFilter(getResources().getColor(android.R.color.tab_indicator_text));
                            standardLiker.setColorFilter(getResources().getColor(android.R.color.tab_indicator_text));
                            premiumLimit.setTextColor(getResources().getColor(R.color.darkerBlue));
                            premiumExport.setColorFilter(getResources().getColor(R.color.darkerBlue));
                            premiumFollower.setColorFilter(getResources().getColor(R.color.darkerBlue));
                            premiumLiker.setColorFilter(getResources().getColor(R.color.darkerBlue));
                            break;
                    }
                }
            });
        } else {
            // Both buttons stay visible but cannot be clicked.
            purchaseButton.setEnabled(false);
            upgradeButton.setEnabled(false);
        }

        userName.setText(MainActivity.username);
        profileName.setText(MainActivity.fullName);
        // fit() waits for the ImageView to be measured and resizes the image to its bounds, and
        // centerCrop, which Picasso only accepts together with fit or resize, crops it to fill
        // them.
        Picasso.with(getContext()).load(MainActivity.profilePicUrl).fit().centerCrop().into(profileImage);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer may still be ticking; cancelling it stops onTick and onFinish from writing to
        // the timer view after the view is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rewrites the count each time the fragment resumes, so a count changed while it was in
        // the background is shown; on first display this repeats the value set in onCreateView.
        statusText.setText("Scraped today: " + MainActivity.prefs.getLong("scraped", 0L) + "/" + MainActivity.scrapeLimit);
    }
}
