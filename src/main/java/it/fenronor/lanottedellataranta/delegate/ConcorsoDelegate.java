/*
 * Callbacks that deliver a loaded Concorso and mark the start and end of the work that loads it.
 */
package it.fenronor.lanottedellataranta.delegate;

import it.fenronor.lanottedellataranta.model.Concorso;

public interface ConcorsoDelegate {
    void getConcorso(Concorso concorso);
    void concorsoTaskStartProgress();
    void concorsoTaskEndProgress();
}
