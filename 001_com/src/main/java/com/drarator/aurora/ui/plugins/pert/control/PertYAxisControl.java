/*
 * Maps a vertical zoom slider onto the y-axis scale of a PERT plot while keeping the clicked axis
 * location at a fixed place in the viewport. stateChanged turns the slider position into a factor
 * of _origScale and applies it to the y-axis logic. When the aspect ratio is locked, it passes the
 * same ratio to the perpendicular axis logic, then scrolls the vertical bar.
 */
package com.drarator.aurora.ui.plugins.pert.control;

import com.drarator.aurora.ui.plugins.pert.logic.PertYAxisLocation;
import com.drarator.aurora.ui.plugins.pert.logic.PertYAxisLogic;
import com.drarator.aurora.ui.plugins.plot.component.AxisDisplay;
import com.drarator.aurora.ui.plugins.plot.control.AxisControl;
import com.drarator.aurora.ui.plugins.plot.control.ResizingAxisControl;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;

public class PertYAxisControl extends ResizingAxisControl {

	public PertYAxisControl(AxisDisplay display) {
		super(display, AxisControl.Orientation.VERTICAL);
	}

	@Override
	protected PertYAxisLocation getClickedLocation() {
		return (PertYAxisLocation)super.getClickedLocation();
	}

	public PertYAxisLogic getAxisLogic() {
		return (PertYAxisLogic)_display.getDisplayLogic().getLogic();
	}

	@Override
	public void stateChanged(ChangeEvent ev) {
		
		final JScrollPane scrollPane = _display.getPlotDisplay().getScrollPane();
		final PertYAxisLogic logic = this.getAxisLogic();
		
		JSlider slider = (JSlider)ev.getSource();
		// Centres the slider on zero and spreads it over -19..19; with a maximum of 100 and a
		// value of 75 this gives (75 - 50) * 19 / 50 = 9.5, which the else branch turns into a
		// factor of 10.5.
		double translatedValue = (slider.getValue() - (slider.getMaximum() / 2.0)) * 19 / (slider.getMaximum() / 2.0);
		// Negative positions become 1 / (1 - t), mirroring the positive side, so the factor runs
		// from 1/20 at the low end through 1 at the centre to 20 at the top.
		if (translatedValue < 0)
			translatedValue = 1.0 / -(translatedValue - 1.0);
		else
			translatedValue = translatedValue + 1.0;

		double oldScale = logic.getScale();
		final double newScale = _origScale * translatedValue;
		
		logic.setScale(newScale);
		
		if (logic.isAspectRatioLocked() && logic.getPerpendicularLogic() != null)
			logic.getPerpendicularLogic().changeScale(newScale / oldScale);
		
		JScrollBar bar = scrollPane.getVerticalScrollBar();
		// Scroll value that puts the clicked location, at its new screen position, _relPosition
		// pixels below the top of the view.
		final int newScrollPosition = logic.getScreenLocation(this.getClickedLocation()) - _relPosition;
		
			// only set value if within range
		if (newScrollPosition < (bar.getMaximum() - bar.getVisibleAmount()))
			bar.setValue(newScrollPosition);
		
        // Set again after the events already pending, so the value is applied even when it fell
        // outside the range checked just above.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run()
            {
                bar.setValue(newScrollPosition);
            }
        });
	}
	
}
