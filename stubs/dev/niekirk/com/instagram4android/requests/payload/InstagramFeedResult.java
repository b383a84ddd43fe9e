/* Stand-in for the instagram4android client library (not served here), answered by InstagramStandIn: see Instagram4Android and the README. */
package dev.niekirk.com.instagram4android.requests.payload;

import java.util.List;

public class InstagramFeedResult extends StatusResult {
    private final List<InstagramFeedItem> items;
    private final String next_max_id;

    public InstagramFeedResult(String status, String message, List<InstagramFeedItem> items, String next_max_id) {
        super(status, message);
        this.items = items;
        this.next_max_id = next_max_id;
    }

    public List<InstagramFeedItem> getItems() {
        return items;
    }

    public int getNum_results() {
        return items.size();
    }

    public String getNext_max_id() {
        return next_max_id;
    }
}
