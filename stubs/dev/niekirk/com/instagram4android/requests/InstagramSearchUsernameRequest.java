/* Stand-in for the instagram4android client library (not served here), answered by InstagramStandIn: see Instagram4Android and the README. */
package dev.niekirk.com.instagram4android.requests;

import dev.niekirk.com.instagram4android.InstagramStandIn;
import dev.niekirk.com.instagram4android.requests.payload.InstagramSearchUsernameResult;
import dev.niekirk.com.instagram4android.requests.payload.InstagramUser;

/** A user's full profile, looked up by username. */
public class InstagramSearchUsernameRequest extends InstagramRequest<InstagramSearchUsernameResult> {
    private final String username;

    public InstagramSearchUsernameRequest(String username) {
        this.username = username;
    }

    @Override
    public InstagramSearchUsernameResult answer() {
        if (InstagramStandIn.needsConsent(username)) {
            return failure("consent_required", "consent_required");
        }
        InstagramUser user = InstagramStandIn.user(username);
        if (user == null) {
            return failure("fail", "User not found");
        }
        return new InstagramSearchUsernameResult("ok", null, user);
    }

    @Override
    public InstagramSearchUsernameResult failure(String status, String message) {
        return new InstagramSearchUsernameResult(status, message, null);
    }
}
