/*
 * Extends the scheduling legend with a section of constraint keys, which is rebuilt whenever the
 * constraint layer's display configuration reports a change. The constructor subscribes to that
 * configuration, and getLegendSections appends the constraint section after the base sections.
 */
package com.drarator.aurora.ui.plugins.plot.legend;

import com.drarator.aurora.ui.plugins.plot.component.SchedulingPlotPanel;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintDisplayConfiguration;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintLayer;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;

import java.util.List;

/**
 * A plot legend that displays a key for each display constraint.
 */
public class PlotLegendWithConstraintKeys extends SchedulingPlotLegend 
                                          implements ConstraintDisplayConfiguration.ConstraintDisplayConfigurationListener {

	private static final long serialVersionUID = -1310362469886407664L;
	private final ConstraintLayer _cLayer;
		
	public PlotLegendWithConstraintKeys(SchedulingPlotPanel plotPanel, ConstraintLayer cLayer, PlotEventHandler eventHandler) {
		super(plotPanel, eventHandler);
		_cLayer = cLayer;
		
		cLayer.getDisplayConfiguration().addChangeListener(this);
	}
	
	@Override
	public void constraintDisplayConfigurationChanged() {
		// Goes through maybeRebuild, so the rebuild is deferred to the event queue and skipped
		// while the legend is hidden.
		maybeRebuild();		
	}
	
	@Override
	protected List<A_LegendSection> getLegendSections() {
		List<A_LegendSection> sections = super.getLegendSections();
		// This relies on the base class returning a modifiable list, and it places the constraint
		// section after all base sections.
		sections.add(new ConstraintsLegendSection(_zoomManager, _cLayer, plotDef));
		return sections;
	}

}
