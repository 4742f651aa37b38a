/*
 * Supplies the PERT-specific parts of a precise-scale panel. These are pixel fields for element
 * width and height, a PertPreciseScale to hold them, and instruction text that depends on which
 * scalers the plot uses. buildPreciseScale copies the fields into a scale and fillFields shows
 * one. cancelChanges resets the fields from the current axis scales. The fields exist only after
 * createWidthControls and createHeightControls have run, so the other hooks rely on those running
 * first.
 */
package com.drarator.aurora.ui.plugins.pert.zooming;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.plugins.pert.logic.PertPlotLogic;
import com.drarator.aurora.ui.plugins.pert.logic.PertXAxisLogic;
import com.drarator.aurora.ui.plugins.pert.logic.PertYAxisLogic;
import com.drarator.aurora.ui.plugins.pert.logic.sizing.AssignmentBasedScaler;
import com.drarator.aurora.ui.plugins.pert.logic.sizing.DurationBasedScaler;
import com.drarator.aurora.ui.plugins.pert.logic.sizing.EntityScaler;
import com.drarator.aurora.ui.plugins.plot.config.DefaultDefinitions;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotLogic;
import com.drarator.aurora.ui.plugins.plot.zooming.PlotPreciseScale;
import com.drarator.aurora.ui.plugins.plot.zooming.PlotPreciseScaleControlPanel;
import com.drarator.aurora.ui.view.helpers.NumberField;
import com.drarator.aurora.util.Duration;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class PertPreciseScaleControlPanel extends PlotPreciseScaleControlPanel {

	private static final long serialVersionUID = 7064192995750935627L;

	/**
	 * Set in createWidthControls, not the constructor; read by buildPreciseScale, fillFields and
	 * cancelChanges.
	 */
	private NumberField _widthField;
	private NumberField _heightField;
	
	public PertPreciseScaleControlPanel(PertPlotLogic logic) {
		super(logic);
	}

	@Override
	protected void createWidthControls(JComponent c) {
		_widthField = new NumberField(15, false, false);
		c.add(new JLabel("Width:"));
		c.add(_widthField);
		c.add(new JLabel("px"), "wrap");
	}

	@Override
	protected void createHeightControls(JComponent c) {
		_heightField = new NumberField(15, false, false);
		c.add(new JLabel("Height:"));
		c.add(_heightField);
		c.add(new JLabel("px"), "wrap");
	}

	@Override
	protected PlotPreciseScale createPreciseScale() {
		return new PertPreciseScale();
	}

	@Override
	protected boolean buildPreciseScale(PlotPreciseScale scale) {
		Number width = _widthField.getNumber();
		Number height = _heightField.getNumber();
		// If either field holds no valid number, the scale passed in is left unchanged and false
		// is returned.
		if (width == null || height == null) {
			// abort if invalid values
			return false;
		}
		
		// The cast requires a scale made by createPreciseScale.
		PertPreciseScale pscale = (PertPreciseScale)scale;
		pscale.width = width.doubleValue();
		pscale.height = height.doubleValue();
		return true ; 
	}

	@Override
	protected void fillFields(PlotPreciseScale scale) {
		PertPreciseScale pscale = (PertPreciseScale)scale;
		_widthField.setNumber(pscale.width);
		_heightField.setNumber(pscale.height);
	}

	@Override
	protected void cancelChanges(SchedulingPlotLogic logic) {
		// The current pixel size is the axis scale times the default element size. Example: an x
		// scale of 1.5 and a default width of 40 show 60 px.
		Dimension elementSizeAtScale1 = DefaultDefinitions.getInstance().getDefaultPertPlotElementSize();
		
		PertXAxisLogic xLogic = (PertXAxisLogic)logic.getXAxisLogic();
		double currentWidth = xLogic.getScale() * elementSizeAtScale1.width;
		_widthField.setNumber(currentWidth);
		
		PertYAxisLogic yLogic = (PertYAxisLogic)logic.getYAxisLogic();
		double currentHeight = yLogic.getScale() * elementSizeAtScale1.height;
		_heightField.setNumber(currentHeight);
	}

	@Override
	protected String getInstructionText_Width(SchedulingPlotLogic logic) {
		String activityTypeName = GuiFacade.getTerminologyManager().getTranslatedTypeName("activity");
		EntityScaler scaler = ((PertPlotLogic)logic).getWidthScaler();
		if (scaler instanceof DurationBasedScaler) {
			DurationBasedScaler dbscaler = (DurationBasedScaler)scaler;
			// Inverting the per-day factor gives the duration whose scale factor is 1. Example:
			// 0.25 per day gives 4 days, so the text asks for the width of an activity lasting 4
			// days. A factor of 0 gives infinity here.
			double daysPer1 = 1.0/dbscaler.getScalePerDay();
			Duration durationPer1 = Duration.days(daysPer1);
			
			return String.format("the width (in pixels) of a %s with duration %s",
					activityTypeName.toLowerCase(), durationPer1.toString());
		}
		
		// Any other scaler type, or none, gets the wording for a single activity.
		return String.format("the width (in pixels) of a single %s", activityTypeName.toLowerCase());
	}

	@Override
	protected String getInstructionText_Height(SchedulingPlotLogic logic) {
		String activityTypeName = GuiFacade.getTerminologyManager().getTranslatedTypeName("activity");
		EntityScaler scaler = ((PertPlotLogic)logic).getHeightScaler();
		if (scaler instanceof AssignmentBasedScaler) {
			AssignmentBasedScaler abscaler = (AssignmentBasedScaler)scaler;
			// A null type means all resources are counted, so the generic word "resource" is used.
			// Quantity 1.0 matches AssignmentBasedScaler's factor of 1.
			String resourceType = (abscaler.getResourceType() == null ? "resource" : abscaler.getResourceType().toLowerCase());
			return String.format("the height (in pixels) of a %s with %s quantity 1.0", activityTypeName.toLowerCase(), resourceType);
		}
		
		// Any other scaler type, or none, gets the wording for a single activity.
		return String.format("the height (in pixels) of a single %s", activityTypeName.toLowerCase());
	}
}
