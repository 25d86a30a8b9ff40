/*
 * Single callback that receives the chosen POI categories as a string array; CustomDialog may send
 * an empty one.
 */
package it.fenronor.lanottedellataranta.delegate;

public interface PoiCategoryDelegate {
    void onPoiCategoryList(String listCategories[]);
}
