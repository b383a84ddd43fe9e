/* Stand-in for the instagram4android client library (not served here), answered by InstagramStandIn: see Instagram4Android and the README. */
package dev.niekirk.com.instagram4android.requests;

import dev.niekirk.com.instagram4android.InstagramStandIn;
import dev.niekirk.com.instagram4android.requests.payload.StatusResult;

import java.util.List;

public abstract class InstagramRequest<T extends StatusResult> {
    /** Instagram's answer to this request, from InstagramStandIn's data. */
    public abstract T answer();

    /** The result Instagram gives when it refuses this request. */
    public abstract T failure(String status, String message);

    /** The offset in a list that a max_id holds ("" or null: the first page). */
    private static int offset(String maxId) {
        return maxId == null || maxId.isEmpty() ? 0 : Integer.parseInt(maxId);
    }

    /** The entries of one page of list, starting at maxId's offset. */
    static List<String> page(List<String> list, String maxId) {
        int from = Math.min(offset(maxId), list.size());
        return list.subList(from, Math.min(from + InstagramStandIn.PAGE_SIZE, list.size()));
    }

    /** The next_max_id that follows a page taken from maxId. */
    static String nextMaxId(String maxId, List<String> page) {
        return String.valueOf(offset(maxId) + page.size());
    }
}
