/*
 * Extends the temporal precise scale with a vertical element height and spacing, in pixels, so one
 * gantt zoom setting covers both axes. Equality adds these two values to the inherited check, and
 * the text form prints them after the horizontal pixels-per-unit.
 */
package com.drarator.aurora.ui.plugins.gantt.zooming;

import com.drarator.aurora.ui.plugins.plot.zooming.TemporalPreciseScale;

/**
 * A series of values defining how the data represented by a gantt plot is
 * presented on the UI.
 */
public class GanttPreciseScale extends TemporalPreciseScale {
    
    public double height;
    public double spacing;
    
    @Override
    public boolean equals(Object o) {
        if (super.equals(o) && o instanceof GanttPreciseScale) {
            GanttPreciseScale g = (GanttPreciseScale) o;
            
            // Double.compare treats NaN as equal to NaN and tells 0.0 apart from -0.0, unlike a
            // plain == test.
            if ((Double.compare(this.height, g.height) == 0) &&
                (Double.compare(this.spacing, g.spacing) == 0)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
    
    @Override
    public String toString() {
        return String.format("width: %.01fpx/%s, height: %.01f px, spacing: %.01fpx", 
                             xscale.getPixels(), xscale.getPer(), height, spacing);
    }
}
