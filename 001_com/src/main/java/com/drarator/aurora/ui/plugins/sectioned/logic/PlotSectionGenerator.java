/*
 * Builds criteria-based plot sections from tree data by handing the tree, the filtration context
 * and a supplier to CriteriaGroupGenerator; the supplier asks the factory for a new criteria
 * section each time one is needed.
 */
package com.drarator.aurora.ui.plugins.sectioned.logic;

import com.drarator.aurora.ui.logic.criteria_group.CriteriaGroupGenerator;
import com.drarator.aurora.ui.logic.trees.SimpleTreeData;
import com.drarator.aurora.ui.plugins.sectioned.config.CriteriaSectionDescriptor;
import com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionFactory;
import com.drarator.aurora.ui.view.query.FiltrationContext;

/**
 * Converts tree data into plot sections to be displayed on the sectioned plot.
 */
public class PlotSectionGenerator extends CriteriaGroupGenerator<CriteriaSectionDescriptor> {
	
	public PlotSectionGenerator( SimpleTreeData flowTreeData, FiltrationContext context, PlotSectionFactory sectionFactory ) {
		super(flowTreeData, context, () -> sectionFactory.createCriteriaSection() );
	}
	
}
