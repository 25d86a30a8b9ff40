package it.fenronor.lanottedellataranta.delegate;

import it.fenronor.lanottedellataranta.model.ParsePost;

import java.util.ArrayList;

/**
 * Social feed callbacks: post lists tagged with an operation code, insert, like/dislike at a list
 * position, offline and flag results.
 */
public interface SocialDelegate {
    void notifyListPost(final ArrayList<ParsePost> postList, final int operationCode);
    void notifyInsertedPost(final Boolean success);
    void notifyLikeDislike(final Boolean like, final int position, final ParsePost post);
    void notifyPostOffline(final Boolean flagged);
    void notifyPostFlagged(final Boolean flagged);

}
