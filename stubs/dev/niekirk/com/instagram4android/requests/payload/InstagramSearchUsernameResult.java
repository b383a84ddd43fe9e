/* Stand-in for the instagram4android client library (not served here), answered by InstagramStandIn: see Instagram4Android and the README. */
package dev.niekirk.com.instagram4android.requests.payload;

public class InstagramSearchUsernameResult extends StatusResult {
    private final InstagramUser user;

    public InstagramSearchUsernameResult(String status, String message, InstagramUser user) {
        super(status, message);
        this.user = user;
    }

    public InstagramUser getUser() {
        return user;
    }
}
