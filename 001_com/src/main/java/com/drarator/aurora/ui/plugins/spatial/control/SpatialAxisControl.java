package com.drarator.aurora.ui.plugins.spatial.control;

import com.drarator.aurora.ui.plugins.plot.component.YAxisDisplay;
import com.drarator.aurora.ui.plugins.plot.control.AxisControl;
import com.drarator.aurora.ui.plugins.plot.control.ResizingAxisControl;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialAxisLogic;

import javax.swing.JScrollBar;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;

public class SpatialAxisControl
	extends ResizingAxisControl
{

	private int _scrollPosition;

	public SpatialAxisControl(YAxisDisplay display)
	{
		super(display, AxisControl.Orientation.VERTICAL);
	}

	@Override
	protected SpatialAxisLogic.SpatialAxisLocation getClickedLocation()
	{
		return (SpatialAxisLogic.SpatialAxisLocation)super.getClickedLocation();
	}

	@Override
	public void stateChanged(ChangeEvent ev)
	{
		SpatialAxisLogic logic = (SpatialAxisLogic)_display.getDisplayLogic().getLogic();

		JSlider slider = (JSlider)ev.getSource();

		// The slider midpoint keeps the original scale; e.g. maximum 100 and value 75 gives
		// 5^(25/50), about 2.24 times the scale.
		int halfPoint = slider.getMaximum() / 2;
		int sliderDiff = slider.getValue() - halfPoint;

		//  "speed" determines how strongly moving the slider changes the scale of the graph;
		//  at either end of the slider the original scale is multiplied or divided by this factor
		double speed = 5.0;
		double change = Math.pow(speed, (double)sliderDiff / halfPoint);

		double oldScale = logic.getScale();
		// Scale comes from the original, not the current value, so repeated events do not
		// compound.
		double newScale = _origScale * change;

		logic.setScale(newScale);

		if ((logic.getPerpendicularLogic() != null) && logic.isAspectRatioLocked())
		{
			// Passes the step ratio so the other axis keeps the locked aspect ratio.
			logic.getPerpendicularLogic().changeScale(newScale / oldScale);
		}

		final JScrollBar bar =
			_display.getPlotDisplay().getScrollPane().getVerticalScrollBar();
		SpatialAxisLogic.SpatialAxisLocation clickedLocation = getClickedLocation();
		if (clickedLocation._group != null)
		{
			// Keeps the clicked point at the same spot after scaling: group start plus offset
			// fraction times group size.
			_scrollPosition = clickedLocation._group.getStart() + (int)(clickedLocation._group.getPixelSize() * clickedLocation._offset);
			if (_scrollPosition < bar.getMaximum() - bar.getVisibleAmount())
			{
				bar.setValue(_scrollPosition);
			}
			else
			{
				//  the position is beyond the current scroll range, so set it once pending updates have run
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						bar.setValue(_scrollPosition);
					}
				});
			}
		}
	}
}
