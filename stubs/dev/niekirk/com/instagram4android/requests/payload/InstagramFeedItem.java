/* Stand-in for the instagram4android client library (not served here), answered by InstagramStandIn: see Instagram4Android and the README. */
package dev.niekirk.com.instagram4android.requests.payload;

/** A post in a feed, with the user who posted it. */
public class InstagramFeedItem {
    private final InstagramUser user;

    public InstagramFeedItem(InstagramUser user) {
        this.user = user;
    }

    public InstagramUser getUser() {
        return user;
    }
}
