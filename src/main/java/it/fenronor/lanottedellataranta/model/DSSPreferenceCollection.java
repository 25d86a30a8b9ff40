/*
 * Wraps the user's category grades as one list that Gson reads and writes under the JSON key
 * preferences.
 */
package it.fenronor.lanottedellataranta.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * DSSPreferenceCollection
 */
public class DSSPreferenceCollection {

    /**
     * Starts empty so that, with Gson's default of omitting null fields, a new collection still
     * serializes the key as an empty array.
     */
    @Expose
    @SerializedName("preferences")
    private List<DSSPreference> dssPreferenceCollection = new ArrayList<>();

    /**
     * 
     * @return
     *     The dssPreferenceCollection
     */
    public List<DSSPreference> getDssPreferenceCollection() {
        return dssPreferenceCollection;
    }
    
    /**
     * 
     * @param dssPreferenceCollection
     *     The dssPreferenceCollection
     */
    public void setDssPreferenceCollection(List<DSSPreference> dssPreferenceCollection) {
        this.dssPreferenceCollection = dssPreferenceCollection;
    }

}
