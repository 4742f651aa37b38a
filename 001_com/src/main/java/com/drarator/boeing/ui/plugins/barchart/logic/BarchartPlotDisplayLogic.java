/*
 * Display logic for the barchart plot. It extends the spatial display logic by adding barchart
 * properties to the property sheet configurations for plot and activity definitions. It also holds
 * a separate label manager for filler elements, which is created during construction and can be
 * replaced through the setter.
 */
package com.drarator.boeing.ui.plugins.barchart.logic;

import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.plot.component.labels.LabelManager;
import com.drarator.aurora.ui.plugins.plot.config.DefaultDefinitions;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinition;
import com.drarator.aurora.ui.plugins.plot.config.PlotType;
import com.drarator.aurora.ui.plugins.plot.config.ScheduleDefinition;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialPlotDisplayLogic;
import com.drarator.aurora.ui.view.dynamicslots.embedded.CustomPropertySheet;

public class BarchartPlotDisplayLogic extends SpatialPlotDisplayLogic {

	private LabelManager _fillerElementLabelManager;

	public BarchartPlotDisplayLogic(SchedulingGuiDataModel model,
			PlotType pType, PlotEventHandler peh) {
		super(model, pType, peh);
		// Runs inside the constructor, so the filler label manager exists before any caller can
		// ask for it.
		configureFillerLabeling();
	}

	protected void configureFillerLabeling() {
		_fillerElementLabelManager = new LabelManager();
	}

	protected void buildPscForPlotDefinition(
			CustomPropertySheet.PropertySheetConfiguration psConfig,
			PlotDefinition plotDef) {
		// The chart title is added before the parent's properties and the filler text after them,
		// which fixes their relative order in the sheet.
		psConfig.addProperty(plotDef.getPropertyAsElementProperty("chart title"));
		super.buildPscForPlotDefinition(psConfig, plotDef);
		psConfig.addProperty(plotDef.getPropertyAsElementProperty("unallocated time filler text"));
	}
    
	protected void buildPscForDefaultActivityDefinition(
			CustomPropertySheet.PropertySheetConfiguration psConfig, ScheduleDefinition actDef) {
		super.buildPscForDefaultActivityDefinition(psConfig, actDef);
		
		// Filler color and reverse text rotation are added after all the parent's activity
		// properties.
		psConfig.addProperty(actDef.getPropertyAsElementProperty("filler color"));
		
		ElementProperty reverseRotationProp = actDef.getPropertyAsElementProperty("reverse text rotation");
		
		// When the activity definition lacks the property, it is created as a Boolean defaulting
		// to FALSE and then fetched again, so older definitions still show the setting.
		if(reverseRotationProp == null) {
			System.out.println("Forcibly adding reverse text prop");
			DefaultDefinitions.createProperty(actDef , "reverse text rotation" , "Boolean", false , Boolean.FALSE);
			reverseRotationProp = actDef.getPropertyAsElementProperty("reverse text rotation");
		}
		
		System.out.println("Adding visibility for " + reverseRotationProp);
		psConfig.addProperty(reverseRotationProp);
	}

	public LabelManager getFillerElementLabelManager() {
		return _fillerElementLabelManager;
	}

	/**
	 * Replaces the manager created in the constructor; a later getter call returns whatever was
	 * set here, including null.
	 */
	public void setFillerElementLabelManager(
			LabelManager fillerElementLabelManager) {
		_fillerElementLabelManager = fillerElementLabelManager;
	}

}
