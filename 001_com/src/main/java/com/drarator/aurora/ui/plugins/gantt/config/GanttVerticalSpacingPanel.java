/*
 * Shows a slider for the Gantt vertical spacing and keeps it in two-way sync with a
 * GanttVerticalScaleModel. Two flags stop the feedback loop: while a slider change is being
 * written to the model, scale notifications are ignored, and while a notification moves the
 * slider, stateChangedStarting returns false.
 */
package com.drarator.aurora.ui.plugins.gantt.config;

import com.drarator.aurora.ui.plugins.gantt.logic.GanttVerticalScaleListener;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttVerticalScaleModel;
import com.drarator.aurora.ui.plugins.plot.config.VerticalSpacingPanel;

public class GanttVerticalSpacingPanel extends VerticalSpacingPanel implements GanttVerticalScaleListener {

	private static final long serialVersionUID = -3576904308719041554L;
	
	private final GanttVerticalScaleModel _scaleModel;
	
	private boolean _disableChangeListener = false;
	
	private boolean _disableScaleListener = false;
	
	public GanttVerticalSpacingPanel(GanttVerticalScaleModel scaleModel) {
		_scaleModel = scaleModel;
		_scaleModel.addScaleListener(this);
		init();
	}
	
	protected int getCurrentSpacing() {
		return _scaleModel.getScaledSpacing();
	}
	
	/**
	 * Returns false while verticalScaleChanged is moving the slider. Otherwise it blocks scale
	 * callbacks until stateChangedDone clears the flag.
	 */
	protected boolean stateChangedStarting() {
		if (_disableChangeListener) {
			return false;
		}
		_disableScaleListener = true;
		return true;
	}
	
	protected void handleSpacingChanged(int spacing) {
		_scaleModel.setScaledSpacing(spacing);
	}

	protected void stateChangedDone() {
		_disableScaleListener = false;
	}

	public void verticalScaleChanged() {
		if (_disableScaleListener) {
			return;
		}
		_disableChangeListener = true;
		setSliderValue(_scaleModel.getScaledSpacing());
		_disableChangeListener = false;
	}

	@Override
	protected SliderSettings getSliderSettings() {
		// The maximum is the smallest power of two at or above twice the current spacing, and at
		// least 64. For example, spacing 40 gives log2(80) ≈ 6.32, ceiling 7, max 128, major 16,
		// minor 2. Spacing 10 gives 32, which is raised to 64, with major 8 and minor 1.
		int originalSpacing = _scaleModel.getScaledSpacing();
		int min = 0;
		double log2 = Math.log(originalSpacing * 2) / Math.log(2);
		int max = (int) Math.pow(2, Math.ceil(log2));
		max = Math.max(64, max);
		int major = Math.max(1, (max - min) / 8);
		int minor = Math.max(1, (max - min) / 64);
		return new SliderSettings(min, max, major, minor);
	}

}
