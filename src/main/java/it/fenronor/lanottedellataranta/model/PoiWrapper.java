package it.fenronor.lanottedellataranta.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The POI sync answer (and the bundled poifolkture file): data version, POIs and regions.
 */
public class PoiWrapper {

    private int version;
    private List<Poi> pois = new ArrayList<>();
    private List<Region> regions = new ArrayList<>();

    public int getVersion() {
        return version;
    }

    public List<Poi> getPois() {
        return pois;
    }

    public List<Region> getRegions() {
        return regions;
    }
}
