/*
 * A fever chart panel that plots every flow of the data model on one chart. It overrides the flow
 * lookups to return all elements and ids of type flow. It also drops the progress trail, so each
 * flow's series holds only its current point. The point under the mouse is found by matching that
 * single point within one unit on both axes, and it is labelled with the flow's descriptive name.
 */
package com.drarator.aurora.ui.plugins.feverchart;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.elements.BufferIncursionDataPoint;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jfree.data.xy.XYDataItem;
import org.jfree.data.xy.XYSeries;

public class MultiProjectFeverChartPanel extends FeverChartPanel {
	
	private static final long serialVersionUID = 1L;

	public MultiProjectFeverChartPanel(SchedulingGuiDataModel dataModel) {
		super(dataModel);
	}

	/**
	 * Create a new FeverChart panel
	 */
	public MultiProjectFeverChartPanel(SchedulingGuiDataModel dataModel, Identifier flowId, double startY1, double startY2, double endY1, double endY2) {
		super(dataModel, flowId, startY1, startY2, endY1, endY2);
	}

	@Override
	protected List<FlowWrapper> getFlows() {
		// Each flow-typed element is cast to FlowWrapper, so an element of that type with another
		// class would throw ClassCastException.
		List<FlowWrapper> list = new ArrayList<FlowWrapper>();
		List<GuiModelElementWrapper> wrappers = _dataModel.getElementsOfType("flow");
		for (GuiModelElementWrapper guiModelElementWrapper : wrappers) {
			list.add((FlowWrapper)guiModelElementWrapper);
		}
		return list;
	}
	
	@Override
	protected List<Identifier> getFlowIds() {
		List<Identifier> list = new ArrayList<Identifier>();
		list.addAll(_dataModel.getIdsOfType("flow"));
		
		return list;
	}

	@Override
	protected void addProgressDataPoint(XYSeries progress, double percent, double remaining) {
	}
	
	/**
	 * Replaces the current data point on the time series with a new data point. 
	 */
	@Override
	protected void addCurrDataPoint(XYSeries currPoint, double remaining, double percent, Date date) {
		if (currPoint != null) {
			// Clearing first keeps at most one point per series: a series holding (40, 56) that is
			// then given (35, 60) ends up holding only (35, 60), with remaining on x and percent
			// on y. The inherited currDate is cleared as well.
			currPoint.clear();
			currPoint.add(remaining, percent);
			currDate = null;
		}
	}

	/**
	 * Returns an array containing the flow id at index 0, the latest BufferIncursionDataPoint of that flow
	 * at index 1 and the matching data item at index 2
	 */
	@Override
	protected Object[] findClosestDatum (int x, int y){ 
		// Tolerance in chart data units, applied to x and to y separately.
		final double EPSILON = 1.0;

		Point2D p = new Point2D.Double(x,y);
		Rectangle2D plotArea = chartPanel.getScreenDataArea();
		// Converts the mouse pixel to values on both axes within the current data area. A pointer
		// that maps to (40.3, 55.8) matches an item at (40, 56), since both differences are at
		// most 1.0.
		double chartX = plot.getDomainAxis().java2DToValue(p.getX(), plotArea, plot.getDomainAxisEdge());
		double chartY = plot.getRangeAxis().java2DToValue(p.getY(), plotArea, plot.getRangeAxisEdge());
		
		// Flows are checked in getFlowIds order, and the first match wins.
		for (Identifier flowId : getFlowIds()) {
			XYSeries progress = currPointMap.get(flowId);
			if (progress != null) {
				int n = progress.getItemCount();
				for (int i=0; i < n; i++){
					XYDataItem item = progress.getDataItem(i);
					if (Math.abs(chartX - item.getX().doubleValue())<=EPSILON && Math.abs(chartY - item.getY().doubleValue()) <= EPSILON) {
						List<BufferIncursionDataPoint> data = getBufferIncursionData(flowId);
						if (data != null) {
							// With one point per series i is 0, so this only requires the flow to
							// have at least one data point; the last one in the list is returned.
							if (i < data.size()) {
								return new Object[] {flowId, data.get(data.size()-1), item}; 
							} 
						}
					}			
				}
			}
		}
		// No match gives an array of three nulls, the same length as a hit.
		return new Object[3]; 
	}
	
	@Override
	protected String getMouseMovedAnnotation(Identifier flowId, BufferIncursionDataPoint datum) {
		// The annotation is the flow's name only; the datum does not change the text.
		String text = ((FlowWrapper) _dataModel.getElement(flowId)).getDescriptiveName();
		return text; 
	}
	
}
