/*
 * Extends the temporal plot display logic for the spatial plot. It adds three histogram properties
 * with their defaults to the default plot definition, and it rebuilds the plot when "show down
 * time" changes instead of passing that change to the parent handler. It also adds extra entries
 * to the property sheets built for a plot definition and for the default activity definition. An
 * overridable hook controls whether the snapshot color and alpha entries appear.
 */
package com.drarator.aurora.ui.plugins.spatial.logic;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.plot.config.DefaultDefinitions;
import com.drarator.aurora.ui.plugins.plot.config.DefaultPlotDefinition;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinition;
import com.drarator.aurora.ui.plugins.plot.config.PlotType;
import com.drarator.aurora.ui.plugins.plot.config.ScheduleDefinition;
import com.drarator.aurora.ui.plugins.plot.events.PlotDefinitionChangedEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventMethod;
import com.drarator.aurora.ui.plugins.plot.events.PlotNeedsRebuildEvent;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalPlotDisplayLogic;
import com.drarator.aurora.ui.view.dynamicslots.embedded.CustomPropertySheet;
import com.drarator.aurora.util.AttributeValue;

import java.awt.Color;

public class SpatialPlotDisplayLogic extends TemporalPlotDisplayLogic {

    /**
     * Keys of the three properties added in configureDefaultDefinitions; the histogram mode
     * defaults to None, the fill color to null and the line color to blue.
     */
    public static final String ANALYSIS_HISTOGRAM = "analysis histogram";
    public static final String HISTOGRAM_FILL = "analysis histogram fill";
    public static final String HISTOGRAM_LINE = "analysis histogram line";

	public SpatialPlotDisplayLogic(SchedulingGuiDataModel guiModel, PlotType plotType, PlotEventHandler eventHandler) {
		super(guiModel, plotType, eventHandler);
	}

    @Override
    protected DefaultPlotDefinition configureDefaultDefinitions(DefaultPlotDefinition defaultDef) {
        // The parent's defaults are built first, and the histogram properties are added to the
        // definition it returns.
        defaultDef = super.configureDefaultDefinitions(defaultDef);

        DefaultDefinitions.createProperty(defaultDef, ANALYSIS_HISTOGRAM, "Enumeration[None;Histogram;Max to Date]", false,
                "None", true);
        DefaultDefinitions.createProperty(defaultDef, HISTOGRAM_FILL, "Color", false, null, true);
        DefaultDefinitions.createProperty(defaultDef, HISTOGRAM_LINE, "Color", false, Color.BLUE, true);
        
        return defaultDef;
    }

    @Override
    @PlotEventMethod(PlotDefinitionChangedEvent.class)
    public void handlePlotDefinitionChangedEvent(PlotDefinitionChangedEvent evt) {
        final AttributeValue slot = evt.getSlot();
        // The literal comes first, so a null attribute falls through to the parent handler, as
        // every other attribute does.
        if ("show down time".equals(slot.getAttribute())) {
            postEvent(new PlotNeedsRebuildEvent(false));
        } else {
            super.handlePlotDefinitionChangedEvent(evt);
        }
    }

    @Override
    protected void buildPscForPlotDefinition(CustomPropertySheet.PropertySheetConfiguration psConfig, PlotDefinition plotDefinition) {
        super.buildPscForPlotDefinition(psConfig, plotDefinition);
        // Appended after the entries the parent has already added.
        psConfig.addProperty(plotDefinition.getPropertyAsElementProperty("show capacity layer"));
        psConfig.addProperty(plotDefinition.getPropertyAsElementProperty("delta capacity color"));
    }
    
    @Override
    protected void buildPscForDefaultActivityDefinition(
            CustomPropertySheet.PropertySheetConfiguration psConfig, ScheduleDefinition actDef) {
            
        // add defaultProperties for default activity definition
        super.buildPscForDefaultActivityDefinition(psConfig, actDef);

        // The positional calls run in this order, so when the hook returns true the snapshot
        // entries are already at positions 1 and 2 when the label entries are placed at 6 and 7.
        if (includeSnapshotColorAndAlphaProperties()) {
            final String propName1 = "snapshot color";
            psConfig.addProperty(1, actDef.getPropertyAsElementProperty(propName1));
            final String propName2 = "snapshot alpha";
            psConfig.addProperty(2, actDef.getPropertyAsElementProperty(propName2));
        }
    
        final String propName5 = "rotate labels";
        psConfig.addProperty(6, actDef.getPropertyAsElementProperty(propName5));
        final String propName6 = "draw labels per box";
        psConfig.addProperty(7, actDef.getPropertyAsElementProperty(propName6));

    }
    

	/**
	 * Hook for subclasses; returning false leaves the snapshot color and alpha entries out of the
	 * activity sheet.
	 */
	protected boolean includeSnapshotColorAndAlphaProperties() {
		return true;
	}
}
