package it.fenronor.lanottedellataranta.model;

import com.google.gson.annotations.Expose;

/**
 * Plain counter holder filled from JSON, whose field names double as JSON keys, so renaming one
 * breaks matching. A counter missing from the JSON stays 0. Setters accept any int, negatives
 * included, without checks.
 */
public class ScoreDetails {

	/**
	 * The counters are independent of each other; no total is derived from them here.
	 */
	@Expose
	private int post;
    @Expose
    private int likeSent;
    @Expose
    private int likeReceived;
    @Expose
    private int dislikeSent;
    @Expose
    private int dislikeReceived;
    @Expose
    private int checkInPoi;
    @Expose
    private int checkInFestival;
    @Expose
    private int pinchSent;
    @Expose
    private int pinchReceived;
    @Expose
    private int chatReqSent;
    @Expose
    private int chatReqReceived;

    /**
     * 
     * @return The post
     */
    public int getPost() {
        return post;
    }

    /**
     * 
     * @param p
     *     The post
     */
    public void setPost(int p) {
        this.post = p;
    }

    /**
     * 
     * @return The likeSent
     */
    public int getLikeSent() {
        return likeSent;
    }

    /**
     * 
     * @param l
     *     The likeSent
     */
    public void setLikeSent(int l) {
        this.likeSent = l;
    }

    /**
     * 
     * @return The likeReceived
     */
    public int getLikeReceived() {
        return likeReceived;
    }

    /**
     * 
     * @param l
     *     The likeReceived
     */
    public void setLikeReceived(int l) {
        this.likeReceived = l;
    }

    /**
     * 
     * @return The dislikeSent
     */
    public int getDislikeSent() {
        return dislikeSent;
    }

    /**
     * 
     * @param d
     *     The dislikeSent
     */
    public void setDislikeSent(int d) {
        this.dislikeSent = d;
    }
    
    /**
     * 
     * @return The dislikeReceived
     */
    public int getDislikeReceived() {
        return dislikeReceived;
    }

    /**
     * 
     * @param d
     *     The dislikeReceived
     */
    public void setDislikeReceived(int d) {
        this.dislikeReceived = d;
    }

    /**
     * 
     * @return The checkInPoi
     */
    public int getCheckInPoi() {
        return checkInPoi;
    }

    /**
     * 
     * @param c
     *     The checkInPoi
     */
    public void setCheckInPoi(int c) {
        this.checkInPoi = c;
    }
    
    /**
     * 
     * @return The checkInFestival
     */
    public int getCheckInFestival() {
        return checkInFestival;
    }

    /**
     * 
     * @param c
     *     The checkInFestival
     */
    public void setCheckInFestival(int c) {
        this.checkInFestival = c;
    }
    
    /**
     * 
     * @return The pinchSent
     */
    public int getPinchSent() {
        return pinchSent;
    }

    /**
     * 
     * @param p
     *     The pinchSent
     */
    public void setPinchSent(int p) {
        this.pinchSent = p;
    }
    
    /**
     * 
     * @return The pinchReceived
     */
    public int getPinchReceived() {
        return pinchReceived;
    }

    /**
     * 
     * @param p
     *     The pinchReceived
     */
    public void setPinchReceived(int p) {
        this.pinchReceived = p;
    }

    /**
     * 
     * @return The chatReqSent
     */
    public int getChatReqSent() {
        return chatReqSent;
    }

    /**
     * 
     * @param c
     *     The chatReqSent
     */
    public void setChatReqSent(int c) {
        this.chatReqSent = c;
    }
    
    /**
     * 
     * @return The chatReqReceived
     */
    public int getChatReqReceived() {
        return chatReqReceived;
    }

    /**
     * 
     * @param c
     *     The chatReqReceived
     */
    public void setChatReqReceived(int c) {
        this.chatReqReceived = c;
    }
	
}
