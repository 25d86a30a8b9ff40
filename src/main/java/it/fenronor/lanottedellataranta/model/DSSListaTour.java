/*
 * Gson model wrapping the tour list under the JSON key listtour; the list starts empty rather than
 * null.
 */
package it.fenronor.lanottedellataranta.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class DSSListaTour {
    
    @Expose
    private List<DSSTour> listtour = new ArrayList<>();

    
    /**
     * 
     * @return
     *     The listtour
     */
    public List<DSSTour> getListatour() {
        return listtour;
    }
    
    /**
     * 
     * @param listtour
     *     The listtour
     */
    public void setListatour(List<DSSTour> listtour) {
        this.listtour = listtour;
    }
}
