package com.drarator.aurora.ui.plugins.pert.control;

import com.drarator.aurora.ui.plugins.pert.logic.PertXAxisLogic;
import com.drarator.aurora.ui.plugins.plot.component.AxisDisplay;
import com.drarator.aurora.ui.plugins.plot.control.AxisControl;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;

/**
 * Axis control that rescales a PERT axis from a slider while keeping the point first clicked at
 * the same place on screen.
 */
public abstract class PertAxisControl extends AxisControl {

	private double _clicked;
	private int _relPosition;
	private double _origScale;
	private int _scrollPosition;

	public PertAxisControl(AxisDisplay component, Orientation orientation) {
		super(component, orientation);
	}

	@Override
	public void stateChanged(ChangeEvent ev) {
		final PertXAxisLogic logic = (PertXAxisLogic) _display.getDisplayLogic().getLogic();
		JSlider slider = (JSlider) ev.getSource();
		// map the slider value to -19..19 around the slider's middle:
		double translatedValue = (slider.getValue() - slider.getMaximum() / 2.0) * 19.0
				/ (slider.getMaximum() / 2.0);

		// negative values become scale factors below 1, the others factors from 1 up
		if (translatedValue < 0.0) {
			// Negative values map to 1/(1+|v|), e.g. -19 gives 1/20, while 0..19 gives 1..20, so
			// the slider spans a factor of 20 each way.
			translatedValue = 1.0 / -(translatedValue - 1.0);
		} else {
			translatedValue += 1.0;
		}

		// Determine how to scale the x axis.
		// Since we still want the scrollbars, we need to know where to scroll
		// afterwards
		// to have the marked spot at the right place.
		final double oldScale = logic.getScale();
		// Scaling is relative to the scale saved at saveInitialState, not the current one, so
		// repeated slider events do not compound.
		double newScale = _origScale * translatedValue;
		logic.setScale(newScale);
		if (logic.isAspectRatioLocked() && logic.getPerpendicularLogic() != null)
			logic.getPerpendicularLogic().changeScale(newScale / oldScale);
		final JScrollBar bar = getScrollBar();
		// Scroll so the clicked axis value lands at the same offset in the viewport as when the
		// drag began.
		_scrollPosition = logic.getScreenLocation(_clicked) - _relPosition;
		// Set immediately only when within range; the deferred call repeats it after the new scale
		// has enlarged the scroll range.
		if (_scrollPosition < bar.getMaximum() - bar.getVisibleAmount()) {
			bar.setValue(_scrollPosition);
		}
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				bar.setValue(_scrollPosition);
			}
		});
	}

	@Override
	public void saveInitialState(int x, int y) {
		PertXAxisLogic logic = (PertXAxisLogic) _display.getDisplayLogic().getLogic();
		JScrollPane scrollPane = _display.getPlotDisplay().getScrollPane();
		JViewport viewport = scrollPane.getViewport();
		_clicked = getAxisLocation(logic, x, y);
		_relPosition = (x - getViewPosition(viewport));
		_origScale = logic.getScale();
	}
	
	protected abstract JScrollBar getScrollBar();

	protected abstract Double getAxisLocation(PertXAxisLogic logic, int x, int y);

	protected abstract int getViewPosition(JViewport viewport);
}
