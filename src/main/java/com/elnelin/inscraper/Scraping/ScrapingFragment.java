/*
 * Builds the scraping setup screen, fills its inputs from ScrapingSettings, and starts the
 * ScrapingProccess activity with the chosen options as Intent extras. A shared preferences file
 * keeps the daily scrape count, the time of the last scrape, the delay and the last form values,
 * and the screen uses them to show a countdown and to enforce the daily limit. MainActivity's
 * static subscription fields decide which modes are allowed, whether the limit applies, and
 * whether a rewarded video ad must be shown first. In media mode the post link is first resolved
 * to a numeric media id with a Volley request before the activity starts.
 */
package com.elnelin.inscraper.Scraping;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnelin.inscraper.MainActivity;
import com.elnelin.inscraper.R;
import com.elnelin.inscraper.ScrapingSettings;
import com.github.florent37.viewtooltip.ViewTooltip;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Also acts as the listener for the shared rewarded ad, so the reward callbacks below drive the
 * ad-gated start path.
 */
public class ScrapingFragment extends Fragment implements RewardedVideoAdListener {

    private Button startButton;
    private EditText keywordInput;
    private EditText amountInput;
    private EditText minFollowerInput;
    private EditText maxFollowerInput;
    private CheckBox excludePrivateCheckBox;
    private Spinner modeSpinner;
    /**
     * Delay in milliseconds sent as the "delay" extra; it is overwritten from preferences in
     * onCreateView and from the seek bar listener.
     */
    private int delay = 5000;
    private SeekBar delaySeekBar;
    private TextView delayValueText;

    /**
     * Static, so it stays readable after this fragment is gone; it is written only right before
     * ScrapingProccess is started.
     */
    public static Activity activity;
    public static RewardedVideoAd rewardedAd;
    /**
     * Set by onRewarded and cleared in onRewardedVideoAdClosed after the scrape has started.
     */
    private boolean rewardPending = false;

    private TextView userNameText;
    private TextView profileNameText;
    private TextView infoText;
    private ImageView profileImage;
    private Button upgradeButton;
    /**
     * Public, unlike the other views; its text is refreshed in onCreateView and in onResume.
     */
    public TextView statusText;
    private TextView timerText;
    private ProgressBar scrapingProgress;

    private Button helpKeywordButton;
    private Button helpAmountButton;
    private Button helpDelayButton;

    /**
     * Filled in startScraping and read again by the Volley response in media mode, so the mediaId
     * extra lands on the same Intent.
     */
    private Intent scrapingIntent;
    /**
     * "userInfo" preferences: "scraped" and "lastScrape" are longs for the daily limit, "delay" is
     * an int, and onPause writes the form fields.
     */
    SharedPreferences preferences;
    /**
     * Null unless the last scrape was under a day ago when the view was created.
     */
    private CountDownTimer countDownTimer;
    /**
     * Created lazily on the first media lookup and reused for later lookups by this fragment
     * instance.
     */
    private RequestQueue requestQueue;

    /**
     * Wires up every view and listener, and does so in an order that matters: the delay listener
     * is attached before the stored delay is pushed into the seek bar, and the spinner listener is
     * attached before the adapter and saved mode are applied.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_scraping, container, false);

        // rewardedAd is static and must be assigned and given this listener before
        // loadRewardedAd(), which reads it. Each run of onCreateView() replaces it.
        rewardedAd = MobileAds.getRewardedVideoAdInstance(getContext());
        rewardedAd.setRewardedVideoAdListener(this);
        loadRewardedAd();

        // The same preferences are read by the countdown, startScraping, onPause and the delay
        // listener.
        preferences = getContext().getSharedPreferences("userInfo", Context.MODE_PRIVATE);

        infoText = (TextView) view.findViewById(R.id.infoText);
        keywordInput = (EditText) view.findViewById(R.id.lookFor);
        amountInput = (EditText) view.findViewById(R.id.amountInput);
        delaySeekBar = (SeekBar) view.findViewById(R.id.delaySeekBar);
        delaySeekBar.setOnSeekBarChangeListener(delayChangeListener);
        delayValueText = (TextView) view.findViewById(R.id.delaySeekBarValue);
        minFollowerInput = (EditText) view.findViewById(R.id.minFollower);
        maxFollowerInput = (EditText) view.findViewById(R.id.maxFollower);
        startButton = (Button) view.findViewById(R.id.startButton);
        excludePrivateCheckBox = (CheckBox) view.findViewById(R.id.excludePrivate);
        profileImage = (ImageView) view.findViewById(R.id.imageView);
        userNameText = (TextView) view.findViewById(R.id.userName);
        profileNameText = (TextView) view.findViewById(R.id.profileName);
        upgradeButton = (Button) view.findViewById(R.id.upgradeButton);

        // With MainActivity.subscribed false, the upgrade button is disabled; the mode dialogs and
        // the limit dialog still offer their own Upgrade button.
        if (!MainActivity.subscribed)
            upgradeButton.setEnabled(false);

        statusText = (TextView) view.findViewById(R.id.statusText);
        // Shows the stored count against MainActivity.scrapeLimit, for example "Scraped today:
        // 40/100".
        statusText.setText("Scraped today: " + preferences.getLong("scraped", 0) + "/" + MainActivity.scrapeLimit);
        Log.i("keyword", "Scraped today: " + preferences.getLong("scraped", 0) + "/" + MainActivity.scrapeLimit);
        timerText = (TextView) view.findViewById(R.id.timer);
        scrapingProgress = (ProgressBar) view.findViewById(R.id.scrapingProgress);

        helpKeywordButton = (Button) view.findViewById(R.id.helpKeyword);
        helpAmountButton = (Button) view.findViewById(R.id.helpAmount);
        helpDelayButton = (Button) view.findViewById(R.id.helpDelay);

        // 86400000 ms is one day, so the countdown runs only while under a day has passed since
        // "lastScrape".
        if (preferences.getLong("lastScrape", 0) + 86400000 > System.currentTimeMillis()) {
            // Counts the remaining part of that day and ticks every second.
            countDownTimer = new CountDownTimer((preferences.getLong("lastScrape", 0) + 86400000) - System.currentTimeMillis(), 1000) {

                public void onTick(long millisUntilFinished) {
                    // Recomputed from the stored timestamp on each tick rather than taken from
                    // millisUntilFinished. Example: 3723000 ms left gives hours 1, minutes 2,
                    // seconds 3, shown as "01:02:03".
                    long millis = (preferences.getLong("lastScrape", 0) + 86400000) - System.currentTimeMillis();
                    long seconds = (millis / 1000) % 60;
                    long minutes = ((millis / 1000) / 60) % 60;
                    // Hours are not wrapped modulo 24; within one day they stay below 24.
                    long hours = ((millis / 1000) / 60) / 60;
                    String hoursString = (hours < 10) ? "0" + hours : String.valueOf(hours);
                    String minutesString = (minutes < 10) ? "0" + minutes : String.valueOf(minutes);
                    String secondsString = (seconds < 10) ? "0" + seconds : String.valueOf(seconds);
                    timerText.setText("Resets in: " + hoursString + ":" + minutesString + ":" + secondsString);
                }

                public void onFinish() {
                    timerText.setText("Resets in: Now!");
                }
            }.start();
        }

        upgradeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MainActivity.launchAdvancedPurchase(getActivity());
            }
        });

        // Level 2 hides the upgrade button and the daily count and countdown; startScraping still
        // applies the limit check to level 2.
        if (MainActivity.subscriptionLevel == 2) {
            upgradeButton.setVisibility(View.INVISIBLE);
            statusText.setVisibility(View.INVISIBLE);
            timerText.setVisibility(View.INVISIBLE);
        }

        userNameText.setText(MainActivity.username);
        profileNameText.setText(MainActivity.fullName);
        Picasso.with(getContext()).load(MainActivity.profilePicUrl).fit().centerCrop().into(profileImage);

        delaySeekBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.darkerBlue), PorterDuff.Mode.MULTIPLY));
        delaySeekBar.getThumb().setColorFilter(getResources().getColor(R.color.darkerBlue), PorterDuff.Mode.SRC_IN);

        // Falls back to 5000 ms when no delay is stored yet.
        delay = preferences.getInt("delay", 5000);

        modeSpinner = (Spinner) view.findViewById(R.id.mode);
        // Positions match the items array set below: 0 hashtag, 1 user's followers, 2 media's
        // likers.
        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                switch (pos) {
                    case 0:
                        infoText.setText(R.string.hashtags);
                        break;
                    case 1:
                        // Below level 1, choosing this mode shows the upgrade dialog and does not
                        // set the follower info text.
                        if (MainActivity.subscriptionLevel < 1) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                            builder.setMessage(R.string.followerUpgrade).setTitle(R.string.upgrade);

                            builder.setPositiveButton("Upgrade", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    MainActivity.launchAdvancedPurchase(getActivity());
                                    dialog.dismiss();
                                }
                            });

                            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });

                            AlertDialog dialog = builder.create();

                            dialog.show();
                            // Forcing the selection back to position 0 makes the listener run case
                            // 0, which sets the hashtag info text.
                            modeSpinner.setSelection(0);
                        } else {
                            infoText.setText(R.string.follower);
                        }
                        break;
                    case 2:
                        if (MainActivity.subscriptionLevel < 1) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                            builder.setMessage(R.string.likerUpgrade).setTitle(R.string.upgrade);

                            builder.setPositiveButton("Upgrade", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    MainActivity.launchAdvancedPurchase(getActivity());
                                    dialog.dismiss();
                                }
                            });

                            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });

                            AlertDialog dialog = builder.create();

                            dialog.show();
                            // Same gating as case 1, but for the likers mode.
                            modeSpinner.setSelection(0);
                        } else {
                            infoText.setText(R.string.media);
                        }
                        break;
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Order must match the switch above and the "mode" extra, which is the selected position.
        String[] items = new String[]{"Hashtag", "User's followers", "Media's likers"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        modeSpinner.setAdapter(adapter);

        startButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The four empty-field checks run in order and each stops at the first empty field
                // with its own toast; only non-empty text is checked, not whether it is numeric.
                if (keywordInput.getText().toString().equals("")) {
                    scrapingProgress.setVisibility(View.INVISIBLE);
                    Toast.makeText(getContext(), getResources().getString(R.string.keywordNull), Toast.LENGTH_SHORT).show();
                } else if (amountInput.getText().toString().equals("")) {
                    scrapingProgress.setVisibility(View.INVISIBLE);
                    Toast.makeText(getContext(), getResources().getString(R.string.amountNull), Toast.LENGTH_SHORT).show();
                } else if (minFollowerInput.getText().toString().equals("")) {
                    scrapingProgress.setVisibility(View.INVISIBLE);
                    Toast.makeText(getContext(), getResources().getString(R.string.minNull), Toast.LENGTH_SHORT).show();
                } else if (maxFollowerInput.getText().toString().equals("")) {
                    scrapingProgress.setVisibility(View.INVISIBLE);
                    Toast.makeText(getContext(), getResources().getString(R.string.maxNull), Toast.LENGTH_SHORT).show();
                } else if (MainActivity.subscriptionLevel == 0) {
                    // At level 0, when rewardedAd.isLoaded() is true, rewardedAd.show() is called
                    // instead of starting, and the scrape starts later from onRewardedVideoAdClosed()
                    // once onRewarded(RewardItem) has set rewardPending. When rewardedAd.isLoaded()
                    // is false, the scrape starts straight away.
                    if (rewardedAd.isLoaded())
                        rewardedAd.show();
                    else
                        startScraping();
                } else {
                    startScraping();
                }
            }
        });

        // Restores the saved mode after the adapter is set; for a level-0 user a saved mode of 1
        // or 2 runs through the same upgrade dialog and reset.
        modeSpinner.setSelection(ScrapingSettings.chosenMode);
        keywordInput.setText(ScrapingSettings.keyword);
        amountInput.setText("" + ScrapingSettings.amount);
        // Maps milliseconds to the 0–100 seek bar scale, for example 5000 / 10000.0 * 100 = 50.
        // Because delayChangeListener is already attached, a change here also updates
        // delayValueText and writes "delay" back.
        delaySeekBar.setProgress((int) (((double) preferences.getInt("delay", 5000)/10000.0) * 100));
        minFollowerInput.setText("" + ScrapingSettings.minFollowers);
        maxFollowerInput.setText("" + ScrapingSettings.maxFollowers);
        excludePrivateCheckBox.setChecked(ScrapingSettings.excludePrivateProfiles);

        // The help text follows the currently selected mode, since the same input holds a hashtag,
        // a user name or a post link.
        helpKeywordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (modeSpinner.getSelectedItemPosition() == 0) {
                    showLeftTooltip("Specify the hashtag you want to scrape users of.", keywordInput);
                } else if (modeSpinner.getSelectedItemPosition() == 1) {
                    showLeftTooltip("Specify the user you want to scrape followers of.", keywordInput);
                } else if (modeSpinner.getSelectedItemPosition() == 2) {
                    showLeftTooltip("Specify the media url you want to scrape likers of.", keywordInput);
                }
            }
        });

        helpAmountButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showLeftTooltip("Specify the amount of users you want to scrape data of.", amountInput);
            }
        });

        helpDelayButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showTopTooltip("Specify the delay to wait after each request sent to Instagram. If you set this too low you might get blocked by Instagram for some time.", delaySeekBar);
            }
        });

        return view;
    }

    /**
     * Either blocks on the daily limit with an upgrade dialog, or builds the Intent and starts
     * ScrapingProccess, going through a media id lookup first when mode 2 is selected.
     */
    private void startScraping() {
        scrapingProgress.setVisibility(View.VISIBLE);

        // All three must hold to block, and level 3 is exempt. Example: scraped 100, limit 100,
        // last scrape 2 hours ago blocks; the same count with the last scrape 25 hours ago goes
        // ahead.
        if (MainActivity.subscriptionLevel != 3 && preferences.getLong("scraped", 0) >= MainActivity.scrapeLimit && preferences.getLong("lastScrape", 0) + 86400000 > System.currentTimeMillis()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

            builder.setMessage(R.string.limitUpgrade).setTitle(R.string.upgrade);

            builder.setPositiveButton("Upgrade", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    MainActivity.launchAdvancedPurchase(getActivity());
                    dialog.dismiss();
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            AlertDialog dialog = builder.create();

            dialog.show();
            scrapingProgress.setVisibility(View.INVISIBLE);
        } else {

            // The count limits, amount and follower bounds go as raw strings; mode and delay go as
            // ints.
            scrapingIntent = new Intent(getContext(), ScrapingProccess.class);

            scrapingIntent.putExtra("mode", modeSpinner.getSelectedItemPosition());
            // Any "#" is stripped, so "#cats" is sent as "cats".
            scrapingIntent.putExtra("keyword", keywordInput.getText().toString().replace("#", ""));
            scrapingIntent.putExtra("amount", amountInput.getText().toString());
            scrapingIntent.putExtra("delay", delay);
            scrapingIntent.putExtra("minFollowers", minFollowerInput.getText().toString());
            scrapingIntent.putExtra("maxFollowers", maxFollowerInput.getText().toString());
            scrapingIntent.putExtra("excludePrivateProfiles", excludePrivateCheckBox.isChecked());

            // The media lookup runs on a separate thread; the progress bar stays visible until the
            // response or a failure hides it.
            if (modeSpinner.getSelectedItemPosition() == 2) {
                // Resolve the media id from the post url before starting
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String link = "";

                        String linkCode = "";

                        // String.split drops trailing empty parts, so a link with no "/p/" or
                        // ending right at "/p/" yields fewer than two parts and fails on the UI
                        // thread.
                        if (keywordInput.getText().toString().split("/p/").length < 2) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mediaLookupFailed();
                                }
                            });
                            return;
                        }

                        // Takes the segment after "/p/" up to the next slash: "x/p/abc/?y" gives
                        // "abc", and "x/p/abc" gives "abc" too.
                        if (keywordInput.getText().toString().split("/p/")[1].contains("/"))
                            linkCode = keywordInput.getText().toString().split("/p/")[1].split("/")[0];
                        else
                            linkCode = keywordInput.getText().toString().split("/p/")[1];

                        // The "__a=1" query asks for the post as JSON, which the response handler
                        // parses.
                        link = "https://instagram.com/p/" + linkCode + "/?__a=1";

                        // Volley delivers both callbacks on the main thread, so they can touch
                        // views and start the activity directly.
                        StringRequest request = new StringRequest(Request.Method.GET, link,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        try {
                                            // Any parse failure, missing key or non-numeric id
                                            // lands in the catch and shows the not-found toast.
                                            JSONObject jsonResponse = new JSONObject(response);

                                            JSONObject media = jsonResponse.getJSONObject("graphql").getJSONObject("shortcode_media");

                                            // The id arrives as a JSON string and is parsed to a
                                            // long for the "mediaId" extra.
                                            long mediaId = Long.valueOf(media.getString("id"));

                                            scrapingIntent.putExtra("mediaId", mediaId);

                                            scrapingProgress.setVisibility(View.INVISIBLE);
                                            // Set just before starting, as in the non-media path.
                                            activity = getActivity();
                                            ScrapingFragment.this.startActivity(scrapingIntent);
                                        } catch (Exception e) {
                                            mediaLookupFailed();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                mediaLookupFailed();
                            }
                        }) {

                            // Returns an empty map, so the request carries no extra headers.
                            @Override
                            public Map<String, String> getHeaders() {
                                Map<String, String> headers = new HashMap<>();

                                return headers;
                            }
                        };

                        // One queue per fragment instance, created on the first lookup and reused
                        // after.
                        if (requestQueue == null)
                            requestQueue = Volley.newRequestQueue(getContext());
                        requestQueue.add(request);
                    }
                }).start();
            } else {
                scrapingProgress.setVisibility(View.INVISIBLE);
                // activity is set just before each start, so the static holds the value of
                // getActivity() from the latest start.
                activity = getActivity();
                startActivity(scrapingIntent);
            }
        }
    }

    /**
     * Shared by every lookup failure path: bad link shape, parse error and network error.
     */
    private void mediaLookupFailed() {
        scrapingProgress.setVisibility(View.INVISIBLE);
        Toast.makeText(getContext(), getResources().getString(R.string.mediaNotFound), Toast.LENGTH_SHORT).show();
    }

    /**
     * Keeps delay, its label and the stored "delay" in step with the seek bar.
     */
    SeekBar.OnSeekBarChangeListener delayChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            switch (seekBar.getId()) {
                case R.id.delaySeekBar:
                    // Each progress step is 100 ms, so progress 0–100 covers 0–10000 ms.
                    delay = (int) (progress * 100.0);
                    // Below 1500 ms the label turns red: progress 14 gives 1400 and shows red,
                    // progress 15 gives 1500 and shows black.
                    if(delay < 1500)
                        delayValueText.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                    else
                        delayValueText.setTextColor(getResources().getColor(android.R.color.black));
                    delayValueText.setText("" + delay);
                    // Written on every change, so the last dragged value is what onCreateView
                    // reads next time.
                    preferences.edit().putInt("delay", delay).apply();
                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Saves the form to preferences on each pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Each field is committed separately inside one try, so the order matters: an empty or
        // non-numeric amount throws at Integer.valueOf after mode and keyword are saved, leaving
        // the amount, the follower bounds and the checkbox unsaved.
        try {
        preferences.edit().putInt("chosenMode", modeSpinner.getSelectedItemPosition()).commit();
        preferences.edit().putString("keyword", keywordInput.getText().toString()).commit();
        preferences.edit().putInt("amount", Integer.valueOf(amountInput.getText().toString())).commit();
        preferences.edit().putInt("minFollowers", Integer.valueOf(minFollowerInput.getText().toString())).commit();
        preferences.edit().putInt("maxFollowers", Integer.valueOf(maxFollowerInput.getText().toString())).commit();
        preferences.edit().putBoolean("excludePrivateProfiles", excludePrivateCheckBox.isChecked()).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancelling stops onTick from writing into the timer view of a destroyed layout.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    /**
     * Re-reads "scraped" on each resume, so the count shows any change stored while the fragment
     * was paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        statusText.setText("Scraped today: " + preferences.getLong("scraped", 0) + "/" + MainActivity.scrapeLimit);
    }

    /**
     * Both tooltip helpers share style (corner 30, light blue) and differ only in placement: left
     * beside text inputs, top above the seek bar.
     */
    private void showLeftTooltip(String text, View view) {
        ViewTooltip.on(getActivity(), view).corner(30).position(ViewTooltip.Position.LEFT).text(text).color(getResources().getColor(R.color.lightBlue)).show();
    }

    private void showTopTooltip(String text, View view) {
        ViewTooltip.on(getActivity(), view).corner(30).position(ViewTooltip.Position.TOP).text(text).color(getResources().getColor(R.color.lightBlue)).show();
    }

    /**
     * Loads the rewarded video ad.
     */

    public static void loadRewardedAd() {
        // Static because rewardedAd is static; it needs rewardedAd to be assigned first, as in
        // onCreateView.
        rewardedAd.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                new AdRequest.Builder().build());
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        Log.i("keyword", "onRewardedVideoAdLoaded");
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Log.i("keyword", "onRewardedVideoAdOpened");
    }

    @Override
    public void onRewardedVideoStarted() {
        Log.i("keyword", "onRewardedVideoStarted");
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // rewardPending is set only by onRewarded(RewardItem), so the scrape starts here at most
        // once per reward. If this runs without that call first, nothing starts.
        if (rewardPending) {
            startScraping();
            // Cleared after startScraping returns, so the next ad close without a new reward
            // starts nothing.
            rewardPending = false;
        }

        Log.i("keyword", "onRewardedVideoAdClosed");
    }

    @Override
    public void onRewarded(RewardItem reward) {
        // Only marks the reward; starting is left to onRewardedVideoAdClosed().
        rewardPending = true;
        Log.i("keyword", "onRewarded");
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Log.i("keyword", "onRewardedVideoAdLeftApplication");
    }

    /**
     * Only logs, so a level-0 user with no ad loaded gets the direct startScraping branch on the
     * next tap.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        Log.i("keyword", "onRewardedVideoAdFailedToLoad");
    }

    @Override
    public void onRewardedVideoCompleted() {
        // Requests a new load through loadRewardedAd() each time a video completes.
        loadRewardedAd();
        Log.i("keyword", "onRewardedVideoCompleted");
    }
}
