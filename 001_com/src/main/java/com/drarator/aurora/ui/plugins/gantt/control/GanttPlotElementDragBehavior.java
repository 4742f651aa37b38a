/*
 * Drag behaviour for Gantt elements, where moving an element means moving it in time. While
 * dragging, it shifts every selected element horizontally only. On drop, it reads each element's
 * new x pixel as a start date through the x-axis logic and keeps the element's original duration.
 * It then sends the new start and end dates as an edit message, rather than changing the model
 * directly.
 */
package com.drarator.aurora.ui.plugins.gantt.control;

import com.drarator.aurora.ui.logic.element.SchedulableWrapper;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotLogic;
import com.drarator.aurora.ui.plugins.plot.component.PlotDisplay;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.control.DefaultPlotElementDragBehavior;
import com.drarator.aurora.ui.plugins.plot.control.PlotElementControlUtil;
import com.drarator.aurora.ui.plugins.plot.logic.PlotSelectionModel;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisLogic;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ShaiCalendar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class GanttPlotElementDragBehavior extends DefaultPlotElementDragBehavior
{
	/**
	 * Kept here as well as in the superclass so that moveElements can read the current selection
	 * directly.
	 */
	private final PlotSelectionModel _selectionModel;
	private final GanttPlotLogic _logic;
	
	public GanttPlotElementDragBehavior(GanttPlotLogic logic, PlotSelectionModel selectionModel, PlotDisplay display)
	{
		super(selectionModel);
		_logic = logic;
		_selectionModel = selectionModel;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void moveElements(PlotElement primaryElement, Collection<PlotElement> allSelectedElements,
			int dx, int dy)
	{
		// Iterates the selection model's elements rather than the allSelectedElements argument.
		// The y coordinate is kept and dy is ignored, so elements stay in their rows.
		for (PlotElement element : _selectionModel.getSelectedElements())
			element.setLocation(element.getX() + dx, element.getY());
	}
	
	@Override
	protected void finalizeMove(PlotElement primaryElement, Collection<PlotElement> elements, int dropX, int dropY)
	{
		for (PlotElement element : elements)
			finalizeMove(element);
	}
	
	/**
	 * Move a task or milestone along the time axis.
	 * 
	 * @param element
	 *            the element to move
	 */
	private void finalizeMove(PlotElement element)
	{
		TemporalAxisLogic xLogic = _logic.getXAxisLogic();
		// The cast requires that every dragged element's GUI model element is a
		// SchedulableWrapper.
		SchedulableWrapper el = (SchedulableWrapper) element.getEntity().getGuiModelElement();
		Date startDate = el.getStartDate().getTime();
		Date endDate = el.getEndDate().getTime();
		// Duration in milliseconds, taken from the stored dates before the move, so the move never
		// stretches or shrinks the task. Example: a 2-day task dropped at a new start ends 2 days
		// after that start.
		long difference = endDate.getTime() - startDate.getTime();
		Date newStart = xLogic.getAxisLocation(element.getX());
		Date newEnd = new Date(newStart.getTime() + difference);
		ShaiCalendar startCal = new ShaiCalendar(newStart);
		ShaiCalendar endCal = new ShaiCalendar(newEnd);
		List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>(2);
		slotsChanged.add(new AttributeValue("start date", startCal));
		slotsChanged.add(new AttributeValue("end date", endCal));
		
		// Only the edit message carries the change. The element's dates stay as they were until
		// that message is handled.
		PlotElementControlUtil.sendEditMessage(el, slotsChanged);
	}
	
}
