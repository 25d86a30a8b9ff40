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
     * @param post
     *     The post
     */
    public void setPost(int post) {
        this.post = post;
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
     * @param likeSent
     *     The likeSent
     */
    public void setLikeSent(int likeSent) {
        this.likeSent = likeSent;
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
     * @param likeReceived
     *     The likeReceived
     */
    public void setLikeReceived(int likeReceived) {
        this.likeReceived = likeReceived;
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
     * @param dislikeSent
     *     The dislikeSent
     */
    public void setDislikeSent(int dislikeSent) {
        this.dislikeSent = dislikeSent;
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
     * @param dislikeReceived
     *     The dislikeReceived
     */
    public void setDislikeReceived(int dislikeReceived) {
        this.dislikeReceived = dislikeReceived;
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
     * @param checkInPoi
     *     The checkInPoi
     */
    public void setCheckInPoi(int checkInPoi) {
        this.checkInPoi = checkInPoi;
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
     * @param checkInFestival
     *     The checkInFestival
     */
    public void setCheckInFestival(int checkInFestival) {
        this.checkInFestival = checkInFestival;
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
     * @param pinchSent
     *     The pinchSent
     */
    public void setPinchSent(int pinchSent) {
        this.pinchSent = pinchSent;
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
     * @param pinchReceived
     *     The pinchReceived
     */
    public void setPinchReceived(int pinchReceived) {
        this.pinchReceived = pinchReceived;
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
     * @param chatReqSent
     *     The chatReqSent
     */
    public void setChatReqSent(int chatReqSent) {
        this.chatReqSent = chatReqSent;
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
     * @param chatReqReceived
     *     The chatReqReceived
     */
    public void setChatReqReceived(int chatReqReceived) {
        this.chatReqReceived = chatReqReceived;
    }
	
}
