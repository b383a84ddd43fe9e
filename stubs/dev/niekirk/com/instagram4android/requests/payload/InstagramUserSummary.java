/* Stand-in for the instagram4android client library (not served here), answered by InstagramStandIn: see Instagram4Android and the README. */
package dev.niekirk.com.instagram4android.requests.payload;

import java.util.ArrayList;
import java.util.List;

/** A user as lists of followers and likers give them: the username only. */
public class InstagramUserSummary {
    private final String username;

    public InstagramUserSummary(String username) {
        this.username = username;
    }

    public static List<InstagramUserSummary> of(List<String> usernames) {
        List<InstagramUserSummary> summaries = new ArrayList<>();
        for (String username : usernames) {
            summaries.add(new InstagramUserSummary(username));
        }
        return summaries;
    }

    public String getUsername() {
        return username;
    }
}
