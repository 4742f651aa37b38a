/*
 * Extends the scheduling plot display logic for plots along a time axis. When the plot definition
 * changes, four attributes ("start date", "end date", "display calendar" and "timeline font") post
 * an x-axis rescale event and are not passed on to the superclass handler; every other attribute
 * goes to the superclass. The plot definition's property sheet gets the superclass entries first,
 * then the time-related properties and two grid line groups. Subclasses can turn on snapshot color
 * and alpha in the default activity sheet by overriding one hook.
 */
package com.drarator.aurora.ui.plugins.plot.logic;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinition;
import com.drarator.aurora.ui.plugins.plot.config.PlotType;
import com.drarator.aurora.ui.plugins.plot.config.ScheduleDefinition;
import com.drarator.aurora.ui.plugins.plot.events.PlotConfigEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotDefinitionChangedEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventMethod;
import com.drarator.aurora.ui.plugins.plot.events.PlotNeedsRescaleEvent;
import com.drarator.aurora.ui.view.dynamicslots.embedded.CustomPropertySheet;
import com.drarator.aurora.util.AttributeValue;

/**
 * Display logic of plots with a time axis: adds the date range, timeline and grid line settings
 * to the plot definition's property sheet, and rescales the time axis when the date range or
 * timeline settings change.
 */
public class TemporalPlotDisplayLogic extends SchedulingPlotDisplayLogic {

    public TemporalPlotDisplayLogic(SchedulingGuiDataModel guiModel, PlotType type, PlotEventHandler eventHandler) {
        super(guiModel, type, eventHandler);
    }

    /**
     * Whether the default activity sheet shows snapshot color and alpha; off by default.
     */
    protected boolean includeSnapshotColorAndAlphaProperties() {
        // Hook for subclasses: returning true makes buildPscForDefaultActivityDefinition add the
        // snapshot color and alpha properties.
        return false;
    }

    @Override
    @PlotEventMethod(PlotDefinitionChangedEvent.class)
    public void handlePlotDefinitionChangedEvent(PlotDefinitionChangedEvent evt) {
        AttributeValue slot = evt.getSlot();
        String attribute = slot.getAttribute();
        // TemporalAxisLogic reads "start date" and "end date" to place dates and size the axis, so
        // a change to them needs an x-axis rescale. For these four attributes the superclass
        // handler is not called.
        if ("start date".equals(attribute) || "end date".equals(attribute)
            || "display calendar".equals(attribute) || "timeline font".equals(attribute)) {
            postEvent(new PlotNeedsRescaleEvent(PlotConfigEvent.WhichAxis.X, false));
        } else {
            super.handlePlotDefinitionChangedEvent(evt);
        }
    }

    @Override
    protected void buildPscForPlotDefinition(CustomPropertySheet.PropertySheetConfiguration psConfig, PlotDefinition plotDef) {
        // The superclass properties are added first, so the time settings follow them in the
        // sheet.
        super.buildPscForPlotDefinition(psConfig, plotDef);
        psConfig.addProperty(plotDef.getPropertyAsElementProperty("start date"));
        psConfig.addProperty(plotDef.getPropertyAsElementProperty("end date"));
        psConfig.addProperty(plotDef.getPropertyAsElementProperty("auto-update dates"));
        psConfig.addProperty(plotDef.getPropertyAsElementProperty("show down time"));
        psConfig.addProperty(plotDef.getPropertyAsElementProperty("detailed work timeline"));
        psConfig.addProperty(plotDef.getPropertyAsElementProperty("display calendar"));
        psConfig.addProperty(plotDef.getPropertyAsElementProperty("timeline font"));
        psConfig.addProperty(plotDef.getPropertyAsElementProperty("row header font"));
        psConfig.addProperty(plotDef.getPropertyAsElementProperty("rotate row header"));
        psConfig.addPropertyGroup(getPropertyGroupForHorizontalLines(plotDef));
        psConfig.addPropertyGroup(getPropertyGroupForVerticalLines(plotDef));
    }

    @Override
    protected void buildPscForDefaultActivityDefinition(CustomPropertySheet.PropertySheetConfiguration psConfig, ScheduleDefinition actDef) {
        super.buildPscForDefaultActivityDefinition(psConfig, actDef);
        // With the default hook value of false, this sheet is the same as the superclass one.
        if (includeSnapshotColorAndAlphaProperties()) {
            psConfig.addProperty(1, actDef.getPropertyAsElementProperty("snapshot color"));
            psConfig.addProperty(2, actDef.getPropertyAsElementProperty("snapshot alpha"));
        }
    }
}
