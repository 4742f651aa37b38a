/*
 * Marker types that classify a plot; they hold no state and are told apart only by class.
 * GanttType and SpatialType are TemporalType, HistogramType extends SpatialType and so is temporal
 * too, and PertType is a PlotType only.
 */
package com.drarator.aurora.ui.plugins.plot.config;

import java.io.Serializable;

public interface PlotType extends Serializable {

    public static interface TemporalType extends PlotType {}
    public static class GanttType implements TemporalType {
        private static final long serialVersionUID = 7283481103728651237L;
    }
    public static class PertType implements PlotType {
        private static final long serialVersionUID = -1196846647638942045L;
    }
    public static class SpatialType implements TemporalType {
        private static final long serialVersionUID = -6682313546313544567L;
    }
    public static class HistogramType extends SpatialType {
        private static final long serialVersionUID = 5080070474599242595L;
    }
}
