/* Stand-in for the instagram4android client library (not served here), answered by InstagramStandIn: see Instagram4Android and the README. */
package dev.niekirk.com.instagram4android.requests;

import dev.niekirk.com.instagram4android.InstagramStandIn;
import dev.niekirk.com.instagram4android.requests.payload.InstagramGetMediaLikersResult;
import dev.niekirk.com.instagram4android.requests.payload.InstagramUserSummary;

import java.util.ArrayList;
import java.util.List;

/** The users who liked a post, all in one answer. */
public class InstagramGetMediaLikersRequest extends InstagramRequest<InstagramGetMediaLikersResult> {
    private final long mediaId;

    public InstagramGetMediaLikersRequest(long mediaId) {
        this.mediaId = mediaId;
    }

    @Override
    public InstagramGetMediaLikersResult answer() {
        List<String> likers = InstagramStandIn.likers(mediaId);
        if (likers == null) {
            return failure("fail", "Media not found");
        }
        return new InstagramGetMediaLikersResult("ok", null, InstagramUserSummary.of(likers));
    }

    @Override
    public InstagramGetMediaLikersResult failure(String status, String message) {
        return new InstagramGetMediaLikersResult(status, message, new ArrayList<InstagramUserSummary>());
    }
}
