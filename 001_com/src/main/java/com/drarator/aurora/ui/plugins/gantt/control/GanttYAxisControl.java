/*
 * Vertical axis control for the Gantt plot that zooms the row scale from a slider. In
 * stateChanged, the slider's offset from its midpoint sets an exponential factor on the original
 * scale. It then scrolls the vertical bar so that the clicked axis location stays at its previous
 * position relative to the view.
 */
package com.drarator.aurora.ui.plugins.gantt.control;

import com.drarator.aurora.ui.plugins.gantt.logic.GanttAxisLocation;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttAxisLogic;
import com.drarator.aurora.ui.plugins.plot.component.AxisDisplay;
import com.drarator.aurora.ui.plugins.plot.control.AxisControl;
import com.drarator.aurora.ui.plugins.plot.control.ResizingAxisControl;

import javax.swing.JScrollBar;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;

public class GanttYAxisControl extends ResizingAxisControl
{
	/**
	 * A field rather than a local so the deferred Runnable can read the most recently computed
	 * position.
	 */
	private int _scrollPosition;

	public GanttYAxisControl(AxisDisplay display)
	{
		super(display, AxisControl.Orientation.VERTICAL);
	}
	
	/**
	 * Return the location object for the clicked part of the axis.
	 *
	 * @return the location object
	 */
	@Override
	protected GanttAxisLocation getClickedLocation()
	{
		return (GanttAxisLocation) super.getClickedLocation();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void stateChanged(ChangeEvent ev) 
	{
		GanttAxisLogic logic = (GanttAxisLogic) _display.getDisplayLogic().getLogic();
		JSlider slider = (JSlider) ev.getSource();
		int halfPoint = slider.getMaximum() / 2;
		int sliderDiff = slider.getValue() - (halfPoint);
		// The slider maps to a factor from 1/5 to 5. Example: a maximum of 100 gives a midpoint of
		// 50, so a value of 100 gives 5, 50 gives 1 and 0 gives 0.2.
		double change =  Math.pow(5, (double)sliderDiff / halfPoint);
		double newScale = _origScale * change;
		logic.setScale(newScale);
		final JScrollBar bar = _display.getPlotDisplay().getScrollPane().getVerticalScrollBar();
		// Moves the clicked location back to the same offset from the top of the view.
		_scrollPosition = logic.getScreenLocation(getClickedLocation()) - _relPosition;
		// A target inside the current range is applied at once. Otherwise setValue is deferred
		// until after events already queued on the dispatch thread. Setting it now would be
		// clamped to the old range, which the new scale may enlarge.
		if (_scrollPosition < bar.getMaximum() - bar.getVisibleAmount())
			bar.setValue(_scrollPosition);
		else
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run() 
				{
					bar.setValue(_scrollPosition);
				}
			});
		}
	}

}
