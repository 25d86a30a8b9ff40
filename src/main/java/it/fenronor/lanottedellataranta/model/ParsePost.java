/*
 * Parse-backed post stored in the server class Post. Every getter and setter reads or writes one
 * key named by the *_FIELD constants, so changing a constant changes the server key used. Likes
 * and dislikes are kept as a list of maps and counted on the client, comments as a list of
 * four-element lists built by Comment.parseFormattedComment, and flags as a list of ids. Changes
 * made through setters and add calls stay local until the object is saved.
 */
package it.fenronor.lanottedellataranta.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import it.fenronor.lanottedellataranta.manager.SocialManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@ParseClassName("Post")
public class ParsePost extends ParseObject implements Serializable {

	public static final String ADMIN_USERNAME = "SiteAdmin";

	public static final String USERNAME_FIELD = "userName";
	public static final String CONTENT_FIELD = "content";
	public static final String ONLINE_FIELD = "online";
	public static final String IMAGE_FIELD = "image";
	public static final String POSITION_FIELD = "position";
	public static final String TAG_FIELD = "tag";
	public static final String LIKESDISLIKES_FIELD = "likesDislikes";
	public static final String FLAGGED_FIELD = "flagged";
	public static final String IP_ADDRESS_FIELD = "ipaddress";
	public static final String COMMENTS_FIELD = "comments";
	public static final String CREATED_AT = "createdAt";
	public static final String UPDATED_AT = "updatedAt";

	public static ParseQuery<ParsePost> getQuery() {
		return ParseQuery.getQuery(ParsePost.class);
	}

	public String getUsername() {
		return getString(USERNAME_FIELD);
	}

	public void setUsername(String userName) {
		put(USERNAME_FIELD, userName);
	}

	public String getContent() {
		return getString(CONTENT_FIELD);
	}

	public void setContent(String content) {
		put(CONTENT_FIELD, content);
	}

	/**
	 * Parse's getBoolean returns false when the key is missing, so an unset post reads as offline.
	 */
	public Boolean getOnline() {
		return getBoolean(ONLINE_FIELD);
	}

	public void setOnline(Boolean online) {
		put(ONLINE_FIELD, online);
	}

	public String getImage() {
		return getString(IMAGE_FIELD);
	}

	public void setImage(String image) {
		put(IMAGE_FIELD, image);
	}
	
	public String getPosition(){
		return getString(POSITION_FIELD);
	}

	public void setPosition(String position){
		put(POSITION_FIELD, position);
	}

	public String getTag() {
		return getString(TAG_FIELD);
	}

	public void setTag(String tag) {
		put(TAG_FIELD, tag);
	}

	public List<String> getFlagged() {
		return getList(FLAGGED_FIELD);
	}

	public void setFlagged(List<String> ids) {
		put(FLAGGED_FIELD, ids);
	}

	/**
	 * addUnique appends only if the id is not already present, so a user who flags twice is
	 * recorded once.
	 */
	public void addUniqueUserToFlagged(String id) {
		addUnique(FLAGGED_FIELD, id);
	}

	public String getIPAddress() {
		return getString(IP_ADDRESS_FIELD);
	}

	public void setIPAddress(String ipaddress) {
		put(IP_ADDRESS_FIELD, ipaddress);
	}

	public List<HashMap> getLikesDislikes(){
		return getList(LIKESDISLIKES_FIELD);
	}

	/**
	 * add appends without any duplicate check, so the same user can end up with more than one
	 * entry.
	 */
	public void addItemIntoLikesDislikes(HashMap map){
		add(LIKESDISLIKES_FIELD, map);
	}

	/**
	 * Each map counts as a like if any of its values equals SocialManager.LIKE, otherwise as a
	 * dislike if it holds DISLIKE; maps with neither are skipped. Example: values LIKE, DISLIKE,
	 * LIKE give {2, 1}. A missing list gives {0, 0}.
	 */
	public int[] countLikesDislikes(){
		int like = 0;
		int dislike = 0;
		List<HashMap> listActions = getLikesDislikes();
		if(getLikesDislikes() != null){
			for (int i = 0; i < getLikesDislikes().size(); i++) {
				HashMap action = listActions.get(i);
				if (action.containsValue(SocialManager.LIKE)){
					like++;
				}
				else if (action.containsValue(SocialManager.DISLIKE)){
					dislike++;
				}
			}

		}
		int [] apprezzamenti = {like, dislike};
		return apprezzamenti;
	}

	public List<ArrayList> getComments(){
		return getList(COMMENTS_FIELD);
	}

	/**
	 * The comment is stored as a positional list, so readers must use the Comment index constants.
	 */
	public void addComment(Comment comment) {
		add(COMMENTS_FIELD, comment.parseFormattedComment());
	}

	/**
	 * Compares username with the USERNAME_INDEX entry of each stored comment and stops at the
	 * first match. No comments gives false, and username must not be null.
	 */
	public boolean hasUserCommented(String username) {
		boolean userCommented = false;
		if (this.getComments() != null) {
			for (ArrayList comment : this.getComments()) {
				if (username.equals(comment.get(Comment.USERNAME_INDEX).toString())) {
					userCommented = true;
					break;
				}
			}
		}
		return userCommented;
	}
}
