/* Stand-in for the instagram4android client library (not served here), answered by InstagramStandIn: see Instagram4Android and the README. */
package dev.niekirk.com.instagram4android.requests;

import dev.niekirk.com.instagram4android.InstagramStandIn;
import dev.niekirk.com.instagram4android.requests.payload.InstagramFeedItem;
import dev.niekirk.com.instagram4android.requests.payload.InstagramFeedResult;

import java.util.ArrayList;
import java.util.List;

/** One page of the posts under a hashtag (given without "#"). */
public class InstagramTagFeedRequest extends InstagramRequest<InstagramFeedResult> {
    private final String tag;
    private final String maxId;

    public InstagramTagFeedRequest(String tag, String maxId) {
        this.tag = tag;
        this.maxId = maxId;
    }

    @Override
    public InstagramFeedResult answer() {
        List<String> posters = page(InstagramStandIn.tagPosters(tag), maxId);
        List<InstagramFeedItem> items = new ArrayList<>();
        for (String username : posters) {
            items.add(new InstagramFeedItem(InstagramStandIn.user(username)));
        }
        return new InstagramFeedResult("ok", null, items, nextMaxId(maxId, posters));
    }

    @Override
    public InstagramFeedResult failure(String status, String message) {
        return new InstagramFeedResult(status, message, new ArrayList<InstagramFeedItem>(), null);
    }
}
