/*
 * Holds a post comment and flattens it into a four-element list whose order is fixed by the
 * *_INDEX constants, the shape stored on a post. CommentBuilder extends Comment, so the built
 * object is itself a Comment; date and ipAddress are set by chained calls after the constructor.
 */
package it.fenronor.lanottedellataranta.model;

import java.util.ArrayList;
import java.util.Date;

public class Comment {
	
	/**
	 * These indexes must match the add order in parseFormattedComment, because stored comments are
	 * read back by position.
	 */
	public static final int USERNAME_INDEX = 0;
	public static final int CONTENT_INDEX = 1;
	public static final int DATE_INDEX = 2;
	public static final int IP_ADDRESS_INDEX = 3;
	
	protected String username;
	
	protected String content;
	
	protected Date date;
	
	protected String ipAddress;
	
	public String getUsername() {
		return username;
	}
	
	public String getContent() {
		return content;
	}

	public Date getDate() {
		return date;
	}

	public String getIpAddress() {
		return ipAddress;
	}
	
	public void setUsername(String username) {
		this.username = username;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}
	
	/**
	 * Fields never set stay null but still hold their slot, so the list always has four entries.
	 */
	public ArrayList parseFormattedComment() {
		ArrayList comment = new ArrayList();
		comment.add(username);
		comment.add(content);
		comment.add(date);
		comment.add(ipAddress);
		return comment;
	}

	public static class CommentBuilder extends Comment {

		public CommentBuilder(String username, String content) {
			this.username = username;
			this.content = content;
		}
		
		public CommentBuilder date(Date date) {
			this.date = date;
			return this;
		}
		
		public CommentBuilder ipAddress(String ipAddress) {
			this.ipAddress = ipAddress;
			return this;
		}
		
	}
	
	
	
}
