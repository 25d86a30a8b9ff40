/*
 * Callbacks that report a check-in status code, whether saving a rating succeeded, and a fetched
 * rating.
 */
package it.fenronor.lanottedellataranta.delegate;

public interface UserPoiActionsDelegate {
    void checkinResult(int statusCode);
    void setRatingResult(Boolean success);
    void getRatingResult(float rating);

}
