/*
 * Abstract precise-scale panel for a time-based x axis whose width is entered as pixels per chosen
 * time unit. The width fields are read into a TemporalPreciseScale on accept, written back from
 * one on restore, and loaded from the axis's current scale on cancel; height controls, scale
 * creation and height text are left to subclasses.
 */
package com.drarator.aurora.ui.plugins.plot.zooming;

import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotLogic;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisLogic;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalScale;
import com.drarator.aurora.ui.view.helpers.NumberField;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public abstract class TemporalPreciseScaleControlPanel extends PlotPreciseScaleControlPanel
{
	private static final long serialVersionUID = 9113417267394368806L;
	/**
	 * Both controls are assigned in createWidthControls during the superclass constructor; an
	 * initializer here would reset them to null afterwards.
	 */
	private NumberField _pixelField;
	private JComboBox _unitCombo;

	public TemporalPreciseScaleControlPanel(SchedulingPlotLogic logic)
	{
		super(logic);
	}

	@Override
	protected void createWidthControls(JComponent controls)
	{
		_pixelField = new NumberField(15, false, false);
		_unitCombo = new JComboBox(TemporalScale.Unit.values());
		controls.add(new JLabel("Width:"));
		controls.add(_pixelField);
		controls.add(new JLabel("px /"));
		controls.add(_unitCombo, "wrap");
	}

	@Override
	protected boolean buildPreciseScale(PlotPreciseScale scale)
	{
		Number pixels = _pixelField.getNumber();
		TemporalScale.Unit per = (TemporalScale.Unit)_unitCombo.getSelectedItem();
		
		// Pixels must be present and strictly positive, so 15 with a chosen unit becomes
		// TemporalScale.create(15.0, unit), while 0 or an empty field returns false.
		if(pixels != null &&
			(Double.compare(pixels.doubleValue(), 0.0) > 0) &&
			per != null){
				// The subclass's createPreciseScale must return a TemporalPreciseScale, or this
				// cast fails.
				TemporalPreciseScale tscale = (TemporalPreciseScale)scale;
				tscale.xscale = TemporalScale.create(pixels.doubleValue(), per);
			return true;
		}
		return false;
	}

	@Override
	protected void fillFields(PlotPreciseScale scale)
	{
		TemporalPreciseScale tscale = (TemporalPreciseScale)scale;
		_pixelField.setNumber(tscale.xscale.getPixels());
		_unitCombo.setSelectedItem(tscale.xscale.getPer());
	}

	@Override
	protected void cancelChanges(SchedulingPlotLogic logic)
	{
		TemporalAxisLogic temporalLogic = (TemporalAxisLogic)logic.getXAxisLogic();
		TemporalScale scale = temporalLogic.getScale();
		// With no current scale the fields keep whatever they already held.
		if(scale != null)
		{
			_unitCombo.setSelectedItem(scale.getPer());
			_pixelField.setNumber(scale.getPixels());			
		}
	}

	@Override
	protected String getInstructionText_Width(SchedulingPlotLogic logic)
	{
		return "the width (in pixels) per unit of time";
	}
}
