/*
 * Loads, pages and changes social posts stored in Parse, and reports each asynchronous outcome to
 * the SocialDelegate given to the constructor. Callers pick a section code and get a first page
 * from getPostsForCurrentSection. For the next page they pass the date from
 * calculateDateOfLastPost into getMorePostsForCurrentSection, which keeps only posts strictly
 * older on the same order field. Every list query requires the online flag to be true, so
 * deletePost hides a post by clearing that flag. Static helpers build avatar addresses, open the
 * diary screen and broadcast a removal locally.
 */
package it.fenronor.lanottedellataranta.manager;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import it.fenronor.lanottedellataranta.FenronorApplication;
import it.fenronor.lanottedellataranta.activity.DiaryActivity;
import it.fenronor.lanottedellataranta.delegate.SocialDelegate;
import it.fenronor.lanottedellataranta.model.Comment;
import it.fenronor.lanottedellataranta.model.ParsePost;
import it.fenronor.lanottedellataranta.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SocialManager {

	/**
	 * Action codes sent with notifyListPost: a fresh first page, an appended page, or an empty
	 * follow-up page. Failures send code 0 with a null list.
	 */
	public final static int ACTION_NEW_LIST = 1;
	public final static int ACTION_UPDATE_LIST = 2;
	public final static int ACTION_NO_MORE_POST_LIST = 3;
	/**
	 * Vote values stored per user in the likes/dislikes list. FAKE_LIKEDISLIKE marks a vote the
	 * user withdrew by repeating it.
	 */
	public final static int LIKE = 1;
	public final static int DISLIKE = 0;
	public final static int FAKE_LIKEDISLIKE = 2;
	private final static String FIELD_TIMESTAMP = "timestamp";

	private SocialDelegate mSocialDelegate;

	public SocialManager(SocialDelegate socialFragment) {
		this.mSocialDelegate = socialFragment;
	}
	
	/**
	 * Section 0 filters by tag when tag > 0 and otherwise takes all online posts. Section 1 takes
	 * posts by the user name staffaccount, and section 2 takes the given user's posts. Section 2
	 * with a null user, or any other section number, starts no query, so the delegate is never
	 * called.
	 */
	public void getPostsForCurrentSection(int currentSection, String currentUser, int tag,int requestNumber, String orderBy) {
		switch (currentSection) {
		case 0:
			if (tag > 0)
				getPostsByTag(String.valueOf(tag), requestNumber,orderBy);
			else
				getPostsByUser(null,requestNumber, orderBy);
			break;
		case 1:
			getPostsByUser("staffaccount", requestNumber, orderBy);
			break;
		case 2:
			if (currentUser != null) {
				getPostsByUser(currentUser,requestNumber, orderBy);
			}
			break;
		}
	}
	
	/**
	 * Must receive the same section, user, tag and orderBy as the first page, plus the cutoff
	 * date, or the pages will not line up. The two helpers take requestNumber and the date in
	 * different argument orders.
	 */
	public void getMorePostsForCurrentSection(int currentSection,String currentUser,int tag, Date dateOfLastListPost, int requestNumber,String orderBy) {
		switch (currentSection) {
		case 0:
			if (tag > 0)
				getMorePostByTag(String.valueOf(tag), dateOfLastListPost,requestNumber, orderBy);
			else
				getMorePostsByUser(null, requestNumber,dateOfLastListPost, orderBy);
			break;
		case 1:
			getMorePostsByUser("staffaccount", requestNumber,dateOfLastListPost, orderBy);
			break;
		case 2:
			if (currentUser != null) {
				getMorePostsByUser(currentUser, requestNumber,dateOfLastListPost, orderBy);
			}
			break;
		}
	}
	
	/**
	 * Takes the last post because lists arrive in descending order, so it is the oldest on the
	 * sort field. Any orderBy other than createdAt reads updatedAt. An empty list makes get(-1)
	 * throw IndexOutOfBoundsException, so call this only with at least one post.
	 */
	public Date calculateDateOfLastPost(ArrayList<ParsePost> parsePostList, String orderBySection){
		Date lastDateOfPost;
		if(orderBySection.equals("createdAt")){
			lastDateOfPost = parsePostList.get(parsePostList.size()-1).getCreatedAt();
		} else {
			lastDateOfPost = parsePostList.get(parsePostList.size()-1).getUpdatedAt();
		}
		return lastDateOfPost;
	}

	public void getPostsByUser(String currentUser, int requestNumber,final String orderBy) {

		ParseQuery<ParsePost> query = ParsePost.getQuery();
		// Newest first on the chosen field. A null user leaves the query unfiltered by author.
		query.orderByDescending(orderBy);
		if (null != currentUser) {
			query.whereEqualTo("userName", currentUser);
		}
		query.whereEqualTo("online", true);
		query.setLimit(requestNumber);		
		query.findInBackground(new FindCallback<ParsePost>() {
			@Override
			public void done(List<ParsePost> parsePostList, ParseException e) {
				if (e == null) {
					// An empty result is still reported as ACTION_NEW_LIST with an empty list,
					// unlike the paging methods.
					mSocialDelegate.notifyListPost(
							(ArrayList<ParsePost>) parsePostList, ACTION_NEW_LIST);
				} else {
					Log.e("parse", e.getMessage());
					mSocialDelegate.notifyListPost(null, 0);
				}
			}
		});
	}

	public void getMorePostsByUser(String currentUser, int requestNumber, Date dateOfLastListPost, final String orderBySection) {
		
		ParseQuery<ParsePost> query = ParsePost.getQuery();
		query.orderByDescending(orderBySection);
		if (null != currentUser) {
			query.whereEqualTo("userName", currentUser);
		}
		query.whereEqualTo("online", true);
		// Strictly less than, so the post whose date was the cutoff is not returned again. Other
		// posts with that exact date are skipped as well.
		query.whereLessThan(orderBySection, dateOfLastListPost);
		query.setLimit(requestNumber);	
		query.findInBackground(new FindCallback<ParsePost>() {
			@Override
			public void done(List<ParsePost> parsePostList, ParseException e) {
				if (e == null) {
					// An empty page is reported as ACTION_NO_MORE_POST_LIST with a null list,
					// which callers can use to stop paging.
					if(parsePostList.size()>0){
						mSocialDelegate.notifyListPost(
								(ArrayList<ParsePost>) parsePostList, ACTION_UPDATE_LIST);
					}
					else{
						mSocialDelegate.notifyListPost(null, ACTION_NO_MORE_POST_LIST);
					}
				} else {
					Log.e("parse", e.getMessage());
					mSocialDelegate.notifyListPost(null, 0);
				}
			}
		});
	}

	public void getPostsByTag(String tag, final int requestNumber,final String orderBySection) {

		ParseQuery<ParsePost> query = ParsePost.getQuery();
		query.orderByDescending(orderBySection);
		query.whereEqualTo("online", true);
		// The tag is matched as a string, since getPostsForCurrentSection converts the int with
		// String.valueOf, so 3 becomes "3".
		query.whereEqualTo("tag", tag);
		query.setLimit(requestNumber);	
		query.findInBackground(new FindCallback<ParsePost>() {
			@Override
			public void done(List<ParsePost> tagPostList, ParseException e) {
				if (e == null) {
					mSocialDelegate.notifyListPost((ArrayList<ParsePost>) tagPostList, ACTION_NEW_LIST);// per
																					// un
																					// insert
				} else {
					Log.e("parse", e.getMessage());
					mSocialDelegate.notifyListPost(null, 0);
				}
			}
		});
	}
	
	public void getMorePostByTag(String tag,Date dateOfLastListPost,final int requestNumber,final String orderBySection) {

		ParseQuery<ParsePost> query = ParsePost.getQuery();
		query.orderByDescending(orderBySection);
		query.whereEqualTo("tag", tag);
		query.whereEqualTo("online", true);
		query.whereLessThan(orderBySection, dateOfLastListPost);
		query.setLimit(requestNumber);	
		query.findInBackground(new FindCallback<ParsePost>() {
			@Override
			public void done(List<ParsePost> tagPostList, ParseException e) {
				if (e == null) {
					if(tagPostList.size()>0){
						mSocialDelegate.notifyListPost((ArrayList<ParsePost>) tagPostList, ACTION_UPDATE_LIST);// update	
					}
					else{
						mSocialDelegate.notifyListPost(null, ACTION_NO_MORE_POST_LIST);
					}							
				} else {
					Log.e("parse", e.getMessage());
					mSocialDelegate.notifyListPost(null, 0);
				}
			}
		});
	}
	
	public void insertNewPost(final ParsePost parsePost) {
		// The public IP lookup comes first; if it fails, the post is still saved, only without an
		// address.
		Utils.getPublicIPAddress(new Utils.GenericStringCallback() {
			@Override
			public void onResult(boolean success, String result) {
				if(success)
					parsePost.setIPAddress(result);
				// saveEventually lets the Parse SDK hold the save and retry when the server is
				// unreachable, so the delegate callback may arrive long after this call.
				parsePost.saveEventually(new SaveCallback() {
					@Override
					public void done(ParseException e) {
						if (e == null) {
							mSocialDelegate.notifyInsertedPost(true);
						} else {
							mSocialDelegate.notifyInsertedPost(false);
						}

					}
				});
			}
		});
	}
	
	public void insertNewComment(final Comment newComment,final ParsePost parsePost) {
		Utils.getPublicIPAddress(new Utils.GenericStringCallback() {
			@Override
			public void onResult(boolean success, String result) {
				if(success)
					newComment.setIpAddress(result);
				// The comment is attached to the post and the whole post is saved. The empty
				// callback passes no outcome to the delegate.
				parsePost.addComment(newComment);
				parsePost.saveInBackground(new SaveCallback() {
					@Override
					public void done(ParseException e) {
					}
				});
			}
		});
	}

	public void likeDislikePost(final ParsePost parsePost, final int likeOrDislike) {
		
		String objectId = parsePost.getObjectId();

		ParseQuery<ParsePost> query = ParsePost.getQuery();
		// Refetches the post by objectId so the vote is applied to the server's current list
		// rather than to the local copy.
		query.getInBackground(objectId, new GetCallback<ParsePost>() {
			@Override
			public void done(ParsePost object, ParseException e) {
				if (e == null) {
					boolean alreadyVoted = false;
					// Requires a logged-in Parse user, since the username is read straight from
					// getCurrentUser().
					String user = ParseUser.getCurrentUser().getUsername();
					List<HashMap> listOfVoteInfo = object.getLikesDislikes();
					// Controllo se per l'oggetto selezionato esiste già un voto
					// per l'utente
					if (null != listOfVoteInfo && !listOfVoteInfo.isEmpty()) {
						// Each list entry is a map, and the entry holding the current username as
						// a key is that user's vote. Repeating the same vote turns it into
						// FAKE_LIKEDISLIKE, and a different vote replaces it: stored 1 plus LIKE
						// becomes 2, stored 1 plus DISLIKE becomes 0, stored 2 plus LIKE becomes
						// 1. The list is put back on the object so the changed field is saved.
						for (int i = 0; i < listOfVoteInfo.size(); i++) {
							HashMap vote = listOfVoteInfo.get(i);
							if (vote.containsKey(user)) {
								alreadyVoted = true;
								int vt = ((Integer) vote.get(user)).intValue();
								if (vt == likeOrDislike) {
									vote.put(user, FAKE_LIKEDISLIKE);
								} else {
									vote.put(user, likeOrDislike);
								}
								object.put(ParsePost.LIKESDISLIKES_FIELD, listOfVoteInfo);
								break;
							}
						}
					}
					// Runs when no entry matched; the null and empty checks are already covered by
					// alreadyVoted being false. The new entry records the vote and a timestamp.
					if (!alreadyVoted || listOfVoteInfo==null ||listOfVoteInfo.isEmpty()) {
						HashMap votation = new HashMap();
						votation.put(user, likeOrDislike);
						votation.put(FIELD_TIMESTAMP, new Date());
						object.addItemIntoLikesDislikes(votation);
					}
					// The delegate gets the caller's parsePost, not the refetched object holding
					// the new vote. If the fetch above fails, nothing is reported at all.
					object.saveInBackground(new SaveCallback() {
						@Override
						public void done(ParseException e) {
							if (e == null) {
								mSocialDelegate.notifyLikeDislike(true, likeOrDislike, parsePost);
								Log.d("Parse", "Like or dislike action executed");
							} else {
								mSocialDelegate.notifyLikeDislike(false, likeOrDislike, parsePost);
								Log.d("Parse", e.getMessage());
							}
						}
					});
				}
			}
		});
	}
	
	public void deletePost(final ParsePost parsePost){
		// Hides the post instead of deleting it, because every list query above requires online ==
		// true.
		parsePost.setOnline(false);
		parsePost.saveInBackground(new SaveCallback() {
			@Override
			public void done(ParseException e) {
				if (e == null) {
					mSocialDelegate.notifyPostOffline(true);
					Log.d("Parse", "post offline");
				} else {
					mSocialDelegate.notifyPostOffline(false);
					Log.d("Parse", e.getMessage());
				}
			}
		});
	}
	
	public void flagPost(final ParsePost parsePost){
		// Adds the current username only if it is not already in the flagged list, so repeated
		// flags by one user count once. A logged-in user is required.
		parsePost.addUniqueUserToFlagged(ParseUser.getCurrentUser().getUsername()); 
		parsePost.saveInBackground(new SaveCallback() {
			@Override
			public void done(ParseException e) {
				if (e == null) {
					mSocialDelegate.notifyPostFlagged(true);
					Log.d("Parse", "post flagged");
				} else {
					mSocialDelegate.notifyPostFlagged(false);
					Log.d("Parse", e.getMessage());
				}
			}
		});
	}
	
	/**
	 * The username is appended unencoded to a fixed image path with a .jpg suffix. The Big variant
	 * differs only in the size directory.
	 */
	public static String getUserAvatarURLSmall(String username){
		return "http://www.media.example:10280/media/images/md/"+username+".jpg";
	}
	
	public static String getUserAvatarURLBig(String username){
		return "http://www.media.example:10280/media/images/xhd/"+username+".jpg";
	}
	
	public static void viewDiaryByUsername(Context context, String username){
		Intent diaryIntent = new Intent(context, DiaryActivity.class);
		// The receiving screen must read the user under the key usernameBundle.
		diaryIntent.putExtra("usernameBundle", username);
		context.startActivity(diaryIntent);
	}
	
	public static void notifyPostRemoved(ParsePost parsePost) {
		// Sent through LocalBroadcastManager, so only receivers registered in this process for the
		// lbmPostOffline action see it, with the post under bundleLbmPostOfflinePost.
		Intent intent = new Intent("lbmPostOffline");
		intent.putExtra("bundleLbmPostOfflinePost", parsePost);
		LocalBroadcastManager.getInstance(FenronorApplication.getAppCtx())
				.sendBroadcast(intent);
	}
}
