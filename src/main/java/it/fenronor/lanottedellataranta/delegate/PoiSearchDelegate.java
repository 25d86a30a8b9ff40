/*
 * Single callback that hands over a POI search string.
 */
package it.fenronor.lanottedellataranta.delegate;

public interface PoiSearchDelegate {
    void onPoiSearchList(String serach);
}
