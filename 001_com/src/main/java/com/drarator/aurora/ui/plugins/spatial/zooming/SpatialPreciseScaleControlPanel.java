/*
 * Adds a height row, in pixels per resource unit, to the temporal precise-scale control panel by
 * overriding the superclass's hook methods. Its scale object is a SpatialPreciseScale, and
 * building the scale validates the height and copies it in. Filling the fields copies the height
 * back into the field, and cancelling resets the field from the Y-axis logic's current scale.
 */
package com.drarator.aurora.ui.plugins.spatial.zooming;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotLogic;
import com.drarator.aurora.ui.plugins.plot.zooming.PlotPreciseScale;
import com.drarator.aurora.ui.plugins.plot.zooming.TemporalPreciseScaleControlPanel;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialAxisLogic;
import com.drarator.aurora.ui.view.helpers.NumberField;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class SpatialPreciseScaleControlPanel extends TemporalPreciseScaleControlPanel {

	/**
	 * Serialization version code
	 */
	private static final long serialVersionUID = 7064192995750935627L;
	/** Pixel - height controls. **/
	private NumberField _pixelField;
	
	public SpatialPreciseScaleControlPanel(SchedulingPlotLogic logic) {
		super(logic);
	}

	@Override
	protected void createHeightControls(JComponent c) {
		_pixelField = new NumberField(15, false, false);
		//Height
		c.add(new JLabel("Height:"));
		c.add(_pixelField);
		c.add(new JLabel("px /"));
		c.add(new JLabel("Resource Unit"), "wrap");
	}

	@Override
	protected PlotPreciseScale createPreciseScale() {
		return new SpatialPreciseScale();
	}
	
	@Override
	protected boolean buildPreciseScale(PlotPreciseScale scale) {
		// The height is checked only after the superclass accepts its own fields. An empty or
		// unparsable field (null), 0 or a negative value such as -3 makes the whole scale invalid.
		if (super.buildPreciseScale(scale)) {
			Number pixels = _pixelField.getNumber();
			if (pixels == null || Double.compare(pixels.doubleValue(), 0) <= 0) return false;
			// The cast relies on createPreciseScale having produced this scale.
			SpatialPreciseScale sscale = (SpatialPreciseScale) scale;
			sscale.height = pixels.doubleValue();
			return true;
		}
		return false;
	}

	@Override
	protected void fillFields(PlotPreciseScale scale) {
		super.fillFields(scale);
		SpatialPreciseScale sscale = (SpatialPreciseScale) scale;
		_pixelField.setNumber(sscale.height);
	}

	@Override
	protected void cancelChanges(SchedulingPlotLogic logic) {
		super.cancelChanges(logic);
		// The cast assumes the plot's Y-axis logic is a SpatialAxisLogic. Its current scale
		// becomes the field value again.
		SpatialAxisLogic spatialLogic = (SpatialAxisLogic) logic.getYAxisLogic();
		_pixelField.setNumber(spatialLogic.getScale());
	}

	@Override
	protected String getInstructionText_Height(SchedulingPlotLogic logic) {
		String activityTypeName = GuiFacade.getTerminologyManager().getTranslatedTypeName("activity");
		// If the translated type name is "Activity", the text reads "the height (in pixels) of a
		// activity with resource quantity 1.0".
		return String.format("the height (in pixels) of a %s with resource quantity 1.0", new Object[] { activityTypeName.toLowerCase() });
	}
}
