/*
 * Stand-in for the instagram4android client library (dev.niekirk.com.instagram4android), which is
 * not served. Its requests are answered by InstagramStandIn, an in-process stand-in for Instagram's
 * servers. As on Instagram, a request is refused (status "fail", message "login_required") unless
 * the client's cookieStore holds a sessionid cookie.
 */
package dev.niekirk.com.instagram4android;

import dev.niekirk.com.instagram4android.requests.InstagramRequest;
import dev.niekirk.com.instagram4android.requests.payload.StatusResult;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Cookie;

public class Instagram4Android {
    public static boolean isLoggedIn;

    public Map<String, Cookie> cookieStore;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public Instagram4Android build() {
            return new Instagram4Android();
        }
    }

    /** Gives the client its cookie store, which is sent with each request. */
    public void setup() {
        cookieStore = new HashMap<>();
    }

    public <T extends StatusResult> T sendRequest(InstagramRequest<T> request) throws IOException {
        Cookie session = cookieStore == null ? null : cookieStore.get("sessionid");
        if (session == null || session.value().isEmpty()) {
            return request.failure("fail", "login_required");
        }
        return request.answer();
    }
}
