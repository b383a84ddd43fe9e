/* Stand-in for the instagram4android client library (not served here), answered by InstagramStandIn: see Instagram4Android and the README. */
package dev.niekirk.com.instagram4android.requests.payload;

import java.util.List;

public class InstagramGetUserFollowersResult extends StatusResult {
    private final List<InstagramUserSummary> users;
    private final String next_max_id;

    public InstagramGetUserFollowersResult(String status, String message, List<InstagramUserSummary> users, String next_max_id) {
        super(status, message);
        this.users = users;
        this.next_max_id = next_max_id;
    }

    public List<InstagramUserSummary> getUsers() {
        return users;
    }

    public String getNext_max_id() {
        return next_max_id;
    }
}
