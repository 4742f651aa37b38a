/*
 * A chart tab that takes the accumulator built by the base tab and inverts it, so the cumulative
 * line shows the count still remaining, shown under the "Burndown" title.
 */
package com.drarator.aurora.ui.plugins.charts;

import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.plugins.PluginMetadata;

import java.util.List;

public class BurndownChartTab extends AccumulatedActivityChartTab {

    public static final PluginMetadata METADATA = PluginMetadata.create("title", "Burndown Chart");
    
    @Override
    protected String getTypeForChartTitle() {return "Burndown";}
    
    @Override
    protected ActivitiesAccumulator createAccumulator(List<ActivityWrapper> activities, String baseline, String xyLineLabel) {
        return super.createAccumulator(activities, baseline, xyLineLabel).invert();
    }
    
    

}
