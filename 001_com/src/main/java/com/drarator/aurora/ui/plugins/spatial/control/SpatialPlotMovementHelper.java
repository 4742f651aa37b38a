/*
 * Adds per-axis "stuck" flags to the generic movement helper and resets both at every drag start.
 * While an axis is stuck its delta is zeroed; once a delta's magnitude exceeds
 * SpatialPlotElementDragBehavior.UNSTUCK_CONSTANT that axis stays free for the rest of the drag.
 * The drag behaviour in this package reads _xStuck at drop to decide whether dates change.
 */
package com.drarator.aurora.ui.plugins.spatial.control;

import com.drarator.aurora.ui.plugins.pert.control.MovementHelper;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.logic.PlotLogic;

import java.awt.Point;
import java.util.Collection;
import java.util.Map;

import javax.swing.JComponent;

public class SpatialPlotMovementHelper extends MovementHelper
{
	boolean _xStuck = true;
	boolean _yStuck = true;

	public SpatialPlotMovementHelper(PlotLogic logic)
	{
		super(logic);
	}
	
	@Override
	public void startDragging(Collection<PlotElement> elements) {
		_xStuck = true;
		_yStuck = true;
		super.startDragging(elements);
	}
	
	@Override
	public Map<PlotElement, Point> moveElements(JComponent primaryComponent, 
			Collection<PlotElement> elements,
			int dx, int dy) {
		if (Math.abs(dx) > SpatialPlotElementDragBehavior.UNSTUCK_CONSTANT) {
			_xStuck = false;
		} else if (_xStuck) {
			dx = 0;
		}
		if (Math.abs(dy) > SpatialPlotElementDragBehavior.UNSTUCK_CONSTANT) {
			_yStuck = false;
		} else if (_yStuck) {
			dy = 0;
		}
		return super.moveElements(primaryComponent, elements, dx, dy);
	}
}
