/* Stand-in for the instagram4android client library (not served here), answered by InstagramStandIn: see Instagram4Android and the README. */
package dev.niekirk.com.instagram4android.requests;

import dev.niekirk.com.instagram4android.InstagramStandIn;
import dev.niekirk.com.instagram4android.requests.payload.InstagramGetUserFollowersResult;
import dev.niekirk.com.instagram4android.requests.payload.InstagramUserSummary;

import java.util.ArrayList;
import java.util.List;

/** One page of a user's followers. */
public class InstagramGetUserFollowersRequest extends InstagramRequest<InstagramGetUserFollowersResult> {
    private final long userId;
    private final String maxId;

    public InstagramGetUserFollowersRequest(long userId, String maxId) {
        this.userId = userId;
        this.maxId = maxId;
    }

    @Override
    public InstagramGetUserFollowersResult answer() {
        List<String> followers = page(InstagramStandIn.followers(userId), maxId);
        // Here next_max_id is a decimal offset, given even on the last page (seven followers from
        // "6": one entry, then "7"), whereas Instagram omits it there.
        return new InstagramGetUserFollowersResult("ok", null, InstagramUserSummary.of(followers), nextMaxId(maxId, followers));
    }

    @Override
    public InstagramGetUserFollowersResult failure(String status, String message) {
        return new InstagramGetUserFollowersResult(status, message, new ArrayList<InstagramUserSummary>(), null);
    }
}
