/*
 * Callbacks for a POI load: a PoiWrapper result, a start notice, and an end notice that takes a
 * Volley error.
 */
package it.fenronor.lanottedellataranta.delegate;

import com.android.volley.VolleyError;

import it.fenronor.lanottedellataranta.model.PoiWrapper;

public interface PoiDelegate {
    void poiTaskResult(PoiWrapper poiWrapper);
    void poiTaskStartProgress();
    void poiTaskEndProgress(final VolleyError error);
}
