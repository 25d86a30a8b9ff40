package it.fenronor.lanottedellataranta.delegate;

import it.fenronor.lanottedellataranta.model.ParsePost;

import java.util.ArrayList;

/**
 * Social feed callbacks: post lists tagged with an operation code, insert, like/dislike with the
 * action sent, offline and flag results.
 */
public interface SocialDelegate {
    void notifyListPost(final ArrayList<ParsePost> postList, final int operationCode);
    void notifyInsertedPost(final Boolean success);
    void notifyLikeDislike(final Boolean success, final int action, final ParsePost post);
    void notifyPostOffline(final Boolean success);
    void notifyPostFlagged(final Boolean flagged);

}
