/* Stand-in for the instagram4android client library (not served here), answered by InstagramStandIn: see Instagram4Android and the README. */
package dev.niekirk.com.instagram4android.requests.payload;

import java.util.List;

public class InstagramGetMediaLikersResult extends StatusResult {
    private final List<InstagramUserSummary> users;

    public InstagramGetMediaLikersResult(String status, String message, List<InstagramUserSummary> users) {
        super(status, message);
        this.users = users;
    }

    public List<InstagramUserSummary> getUsers() {
        return users;
    }
}
