/*
 * Callbacks that deliver a DSSresponse or a DSSListaTour, plus start and end progress notices
 * around the request.
 */
package it.fenronor.lanottedellataranta.delegate;

import it.fenronor.lanottedellataranta.model.DSSListaTour;
import it.fenronor.lanottedellataranta.model.DSSresponse;

public interface DSSdelegate {

    void getResultDss(final DSSresponse dssResponse);
    void dssTaskStartProgress();
    void dssTaskEndProgress();
    void getDssListaTour(final DSSListaTour dssListaTour);

}
