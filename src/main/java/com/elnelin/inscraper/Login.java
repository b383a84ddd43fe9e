/*
 * Runs the Instagram web login inside a WebView and checks each request the page makes for a
 * sessionid cookie. When one first appears, the session and an expiry time go into the "userInfo"
 * preferences. fetchUserInfo then asks the user info endpoint for the account name, using the
 * ds_user_id cookie. A good reply stores the username, calls MainActivity.loginInstagram and
 * closes this screen. A failed or unparsable reply clears sessionSaved, so a later page request
 * can try again.
 */
package com.elnelin.inscraper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity {
    private WebView webView;
    private String sessionId;
    private ProgressBar progressBar;
    private String cookieDomain = "instagram.com";
    private long expiresAt;
    /**
     * Guards against saving the session and starting fetchUserInfo more than once, since every
     * page request triggers the cookie check. The Volley error paths set it back to false.
     */
    private boolean sessionSaved = false;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        prefs = getSharedPreferences("userInfo", Context.MODE_PRIVATE);

        webView = (WebView) findViewById(R.id.loginWebView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, final String url) {
                // shouldInterceptRequest runs off the main thread, so the cookie read, the
                // sessionSaved check-and-set and the preference write are posted to the WebView's
                // thread. There they run one at a time.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        sessionId = getCookieValue(url, "sessionid");
                        if (sessionId != null && !sessionSaved) {
                            sessionSaved = true;
                            // The expiry is the current time in milliseconds plus a fixed offset.
                            // MainActivity.loginInstagram reads it back as the cookie's expiresAt.
                            expiresAt = System.currentTimeMillis() + 1471228928L;
                            SharedPreferences.Editor editor = prefs.edit();

                            editor.putString("sessionid", sessionId);
                            editor.putLong("expiresat", expiresAt);
                            // commit writes synchronously, so the session is stored before the
                            // user info request is sent.
                            editor.commit();

                            fetchUserInfo(getCookieValue(url, "ds_user_id"));
                        }
                    }
                });
                // Returning the superclass result lets every request load normally; this method
                // only observes.
                return super.shouldInterceptRequest(view, url);
            }
        });

        // Chooses between two mobile browser user agents by API level; LOLLIPOP and newer get the
        // first one.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 5.1.1; Nexus 5 Build/LMY48B; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/43.0.2357.65 Mobile Safari/537.36");
        }
        else {
            webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 4.4; Nexus 5 Build/_BuildID_) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 Mobile Safari/537.36");
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.loadUrl("https://instagram.com");
    }

    /**
     * Splits the cookie header on ";" and returns the text after "=" in the first pair whose
     * trimmed form starts with key plus "=". For example, with "a=1; sessionid=xyz" and key
     * "sessionid", the pair " sessionid=xyz" matches and "xyz" is returned. Returns null when the
     * URL has no cookies or the key is absent.
     */
    public String getCookieValue(String url, String key) {
        String cookies = CookieManager.getInstance().getCookie(url);

        if (cookies != null) {
            String[] pairs = cookies.split(";");
            for (String pair : pairs) {
                if (pair.trim().startsWith(key + "=")) {
                    return pair.split("=")[1];
                }
            }
            return null;
        }
        return null;
    }

    public void fetchUserInfo(final String uid) {
        // A new request queue is built for each call; the single request is added to it at the
        // end.
        RequestQueue queue = Volley.newRequestQueue(this.getApplicationContext());
        String uri = "https://i.instagram.com/api/v1/users/" + uid + "/info/";
        StringRequest userInfoRequest = new StringRequest(Request.Method.GET, uri, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String username;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // to get the json fields:
                    JSONObject userObject = jsonObject.getJSONObject("user");
                    // getJSONObject and getString throw JSONException when "user" or "username" is
                    // missing, which lands in the catch below.
                    username = userObject.getString("username");

                    // Hides the page and shows the spinner while MainActivity takes over the
                    // login.
                    progressBar.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.INVISIBLE);

                    // The username must be committed before loginInstagram runs, because that
                    // method reads "username" from preferences.
                    prefs.edit().putString("username", username).commit();
                    // This is a static call into MainActivity, which uses that activity's static
                    // views. Volley delivers this callback on the main thread, as loginInstagram
                    // requires.
                    MainActivity.loginInstagram();
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Lets the next intercepted page request save the session and retry the
                    // lookup.
                    sessionSaved = false;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("keyword", error.toString() + error.getMessage() + error.getCause() + error.networkResponse);
                // the next request the page makes tries again
                sessionSaved = false;
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String>  headers = new HashMap<String, String>();
                // Replaces Volley's default headers with only this user-agent header.
                headers.put("user-agent", "Instagram 86.0.0.24.87 Android (23/6.0.1; 640dpi; 1440x2560; samsung; SM-G935F; hero2lte; samsungexynos8890; en_US)");

                return headers;
            }
        };
        queue.add(userInfoRequest);
    }
}
