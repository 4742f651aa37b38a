/*
 * Activity entity whose only change from its parent is the kind of plot element it builds: each
 * call to createPlotElement returns the project-specific Gantt element, passing along the owning
 * entity, section, stripe index and snapshot name unchanged. The constructor only hands the
 * wrapped element and plot logic to the parent.
 */
package com.drarator.boeing.ui.plugins.gantt.logic;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.gantt.component.GanttPlotElement;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotActivityEntity;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotLogic;
import com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionDescriptor;
import com.drarator.boeing.ui.plugins.gantt.component.BoeingGanttPlotElement;

public class BoeingGanttPlotActivityEntity extends GanttPlotActivityEntity {

    public BoeingGanttPlotActivityEntity(GuiModelElementWrapper el, GanttPlotLogic logic) {
        super(el, logic);
    }

    @Override
    protected GanttPlotElement createPlotElement(PlotSectionDescriptor section, int stripeIndex, String snapshotName) {
        return new BoeingGanttPlotElement(this, section, stripeIndex, snapshotName);
    }
}
