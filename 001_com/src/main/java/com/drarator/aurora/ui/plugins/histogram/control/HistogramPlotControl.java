/*
 * Turns mouse clicks and indirect element selections on the histogram plot into a clicked date and
 * assignment group on the panel. A click maps its x pixel to a date through the temporal axis and
 * its y pixel to a group through the spatial axis, while a shift-click clears the selection
 * instead. The constructor registers a selection listener on the panel's selection model, so
 * selecting an element elsewhere marks the midpoint of that element's time span.
 */
package com.drarator.aurora.ui.plugins.histogram.control;

import com.drarator.aurora.ui.plugins.histogram.component.HistogramPlotPanel;
import com.drarator.aurora.ui.plugins.histogram.logic.HistogramPlotLogic;
import com.drarator.aurora.ui.plugins.plot.logic.AbstractElementSelectionListener;
import com.drarator.aurora.ui.plugins.plot.logic.ElementSelectionEvent;
import com.drarator.aurora.ui.plugins.plot.logic.PlotSelectionEvent;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisLogic;
import com.drarator.aurora.ui.plugins.spatial.component.SpatialPlotElement;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentGroup;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialAxisLogic;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;

public class HistogramPlotControl extends MouseAdapter {
	private final HistogramPlotPanel _panel;
	private final HistogramPlotLogic _logic;

	public HistogramPlotControl(HistogramPlotPanel panel, HistogramPlotLogic logic) {
		_panel = panel;
		_logic = logic;
		_panel.getSelectionModel().addSelectionListener(new ClickedDateSelectionListener());
	}
	
	public void mouseClicked(MouseEvent me) {
		TemporalAxisLogic temporalLogic = _logic.getXAxisLogic();
		if (me.isShiftDown()) {
			// With shift held, the clicked date and group are cleared rather than set.
			_panel.setClickedDate(null, null);
		} else {
			SpatialAxisLogic rsrcAxis = _logic.getYAxisLogic();
			SpatialAxisLogic.SpatialAxisLocation rsrcLoc = rsrcAxis.getAxisLocation(me.getY());
			// A y position outside every axis row gives no location, so the group is null.
			AssignmentGroup assnGroup = rsrcLoc == null ? null : rsrcLoc._group;
			Date clickedDate = temporalLogic.getAxisLocation(me.getX());
			_panel.setClickedDate(clickedDate, assnGroup);	
		}
	}
	
	private class ClickedDateSelectionListener extends AbstractElementSelectionListener {
		protected void doSelectionUpdated(ElementSelectionEvent event) {
			// Only non-direct events are handled, and only the first selected element is used.
			if (!event.isDirect()) {
				PlotSelectionEvent plotEvent = (PlotSelectionEvent) event;
				if (plotEvent.getSelectedElements().length > 0) {
					SpatialPlotElement element = (SpatialPlotElement) plotEvent.getSelectedElements()[0];
					SpatialAxisLogic rsrcAxis = _panel.getLogic().getYAxisLogic();
					// The element's vertical center picks its row; for example, y 40 with height
					// 20 gives 50.
					int centerY = element.getY() + element.getHeight() / 2;
					SpatialAxisLogic.SpatialAxisLocation rsrcLoc = rsrcAxis.getAxisLocation(centerY);
					AssignmentGroup assnGroup = rsrcLoc == null ? null : rsrcLoc._group;
					
					Date startDate = _logic.getStartDate(element);
					Date endDate = _logic.getEndDate(element);
					// Averages the epoch milliseconds; for example, 1000 and 3000 give 2000.
					Date midPoint = new Date((startDate.getTime() + endDate.getTime()) / 2L);
					_panel.setClickedDate(midPoint, startDate, endDate, assnGroup);
				}
			}
		}
	}
}
