/*
 * Builds a step-shaped line from a histogram of each assignment group's assignments and draws it
 * over the group's band, optionally with the area beneath it filled. configure rereads the mode
 * and colours from the plot definition on every paint. getPath then asks buildHistogram for data.
 * That method builds a basis histogram cut off at the axis end date and copies it either whole or
 * reduced to its rising maxima. getPath turns the histogram's columns into
 * horizontal-then-vertical segments, measured upward from the group's bottom edge. In NONE mode no
 * histogram is built, so nothing is drawn.
 */
package com.drarator.aurora.ui.plugins.spatial.embroidery;

import com.drarator.aurora.ui.plugins.plot.config.PlotDefinition;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisLogic;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentGroup;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialAxisLogic;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.histogram.Histogram;
import com.drarator.aurora.util.histogram.HistogramColumn;
import com.drarator.aurora.util.histogram.HistogramEntry;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.util.Date;

/** draws embroidery layers (e.g. histogram on top of displayed items)
 * 
 * uses AssignmentGroup to derive a histogram, which is then drawn on top
 *
 */
public class HistogramBasedEmbroideredLayer extends EmbroideredCapacityLayer.EmbroideredLayerCalculator {

	public static enum EmbroideryMode {
		NONE,
		STD_HISTOGRAM,
		MAX_USE,
	}
	
	protected EmbroideryMode _mode = EmbroideryMode.NONE;
	
	protected Color _fillColor;
	protected Color _lineColor;

	public void setEmbroideryMode(EmbroideryMode mode) {
		_mode = mode;
	}
	
	@Override
	public void configure(PlotDefinition plotDefinition) {
		String mode = (String)plotDefinition.getProperty("analysis histogram");
		// The mode is reset first so that an unrecognised string, after its warning, leaves the
		// mode at NONE rather than at the previous paint's value.
		_mode = EmbroideryMode.NONE;
		if ("None".equals(mode) || (mode == null)) {_mode = EmbroideryMode.NONE;}
		else if ("Histogram".equals(mode)) {_mode = EmbroideryMode.STD_HISTOGRAM;}
		else if ("Max to Date".equals(mode)) {_mode = EmbroideryMode.MAX_USE;}
		else {System.out.println("WARNING: could not recognize embroidery mode " + mode);}
		
		// A missing fill property yields null, which turns filling off in drawFilledHistogram.
		_fillColor = (Color)plotDefinition.getProperty("analysis histogram fill");
		_lineColor = (Color)plotDefinition.getProperty("analysis histogram line");
	}
	
	@Override
	public void prepare() {
		super.prepare();
	}
	
	@Override
	public void drawEmbroidery(Graphics2D g2d, AssignmentGroup group, TemporalAxisLogic xLogic, SpatialAxisLogic yLogic) {
		
		GeneralPath path = getPath(g2d, group, xLogic, yLogic);
		// Null means the mode is NONE, so neither a fill nor a line is drawn.
		if (path == null) return;
		
		// The fill is painted before the line so that the line stays visible on top of it.
		if (drawFilledHistogram()) {
			/**
			 * 1. fill the histogram with color.
			 * 2. draw the histogram line 
			 */
			GeneralPath closedPath = closePath(path, group, xLogic, yLogic);
			drawFilledHist(g2d, closedPath);
		}
		
		setAppearanceForLine(g2d);
		g2d.draw(path);
	}
	
	protected boolean drawFilledHistogram() {
		if (_fillColor != null) return true;
		else return false;
		
	}
	
	/** Defines the paint used to fill the histogram. */
	protected void setAppearanceForFill(Graphics2D g2d) {
		g2d.setPaint(_fillColor); 
	}
	
	/** Defines the color and shape of the line to be draw (as opposed to fill)
	 * 
	 * @param g2d
	 */
	protected void setAppearanceForLine(Graphics2D g2d) {
        g2d.setColor(_lineColor);
        g2d.setStroke(new BasicStroke(3.0f));
	}
	
	/** this function does the FILLING of the area under the histogram */
	protected void drawFilledHist(Graphics2D g2d, GeneralPath path) {
		setAppearanceForFill(g2d);
		g2d.fill(path);
	}
	
	/** we need to close up the path for an area. */
	protected GeneralPath closePath(GeneralPath basis, AssignmentGroup group, TemporalAxisLogic xLogic, SpatialAxisLogic yLogic) {
		// The path is cloned so that the baseline segments added here do not end up in the open
		// line drawn afterwards.
		GeneralPath closedPath = (GeneralPath)basis.clone();
		int startX = xLogic.getScreenLocation(xLogic.getStartDate());
		int endX = xLogic.getScreenLocation(xLogic.getEndDate());
		// The baseline is the group's bottom pixel row. For a group starting at 100 with a size of
		// 50, the baseline is 150.
		int yBaseline = group.getStart() + group.getPixelSize();
		closedPath.lineTo(endX, yBaseline);
		closedPath.lineTo(startX, yBaseline);
		return closedPath;
	}
	
	/** this code first gets a histogram and then turns the histogram into a line */
	protected GeneralPath getPath(Graphics2D g2d, AssignmentGroup group, TemporalAxisLogic xLogic, SpatialAxisLogic yLogic) {
		
		//go from xFirst to xLast
		//draw the line according to what the capacity was set at 
		
		int startX = xLogic.getScreenLocation(xLogic.getStartDate());
		int endX = xLogic.getScreenLocation(xLogic.getEndDate());
		GeneralPath path = new GeneralPath();
		int yBaseline = group.getStart() + group.getPixelSize();
		path.moveTo(startX, yBaseline);
		
		// Columns are cut off at the axis end date.
		Histogram helper = buildHistogram(group, new ShaiCalendar(xLogic.getEndDate()));
		if (helper == null) return null;
		// Screen y shrinks as quantity grows. With a baseline of 150 and a scale of 10, a quantity
		// of 2 is plotted at 150 - 20 = 130.
		double pxPerResource = yLogic.getScale();
		 
		
		double prevQuantity = 0;
		HistogramColumn prevColumn = null;
		for (HistogramColumn column : helper.getData()) {
			Date currDate = column.getDate();
			double quantity = column.getEntry().getQuantity();
			
			// Only the first column can move the pen. If that column is dated at or before the
			// start date, the line begins at the start edge at that column's height; otherwise it
			// begins on the baseline with a previous quantity of 0.
			if (prevColumn == null) {
				if (!currDate.after(xLogic.getStartDate())) {
					path.moveTo(startX, (int)(yBaseline - pxPerResource * quantity));
					prevQuantity = quantity;
				}
			}
			
			int newX = xLogic.getScreenLocation(currDate);
			
			//horizontal
			path.lineTo(newX, (int)(yBaseline - pxPerResource * prevQuantity));
			
			//vertical
			path.lineTo(newX, (int)(yBaseline - pxPerResource * quantity));
			
			prevQuantity = quantity;
			prevColumn = column;
		}
		// The last level is carried to the end edge when the last column falls before the end
		// date. With no columns at all, the path is only a move to the start point.
		if (prevColumn != null && prevColumn.getDate().before(xLogic.getEndDate())) path.lineTo(endX, (int)(yBaseline - pxPerResource * prevQuantity));
		return path;
	}
	
	protected Histogram buildHistogram(AssignmentGroup group, ShaiCalendar cutoff) {
		// Returning null here is what makes getPath return null. The other modes return a
		// histogram that may be empty but is never null.
		if (EmbroideryMode.NONE.equals(_mode)) return null;
		Histogram basicHist = getBasisHistogram(group, cutoff);
		Histogram derivedHistogram = new Histogram();
		deriveHistogram(basicHist, derivedHistogram);
		return derivedHistogram; 
	}

	protected void deriveHistogram(Histogram basicHist, Histogram derivedHistogram) {
		if (basicHist == null) return;
		// NONE needs no case here because buildHistogram has already returned before this point.
		switch (_mode) {
			case STD_HISTOGRAM:
				simpleCopyIntoHistogram(basicHist, derivedHistogram);
				break;
			case MAX_USE:
				deriveMaxUseHistogram(basicHist, derivedHistogram);
				break;
				
		}
	}

	/**
	 * Adds each basis column's date and entry to the derived histogram in the order they come from
	 * the basis.
	 */
	protected void simpleCopyIntoHistogram(Histogram basicHist, Histogram derivedHistogram) {
		
		for (HistogramColumn curr : basicHist.getData() ) {
			HistogramEntry entry = curr.getEntry();
			derivedHistogram.add(curr.getDate(), entry);
		}
		
	}

	protected Histogram getBasisHistogram(AssignmentGroup group, ShaiCalendar cutoff) {
		Histogram helper = new Histogram(group.getAssignments(), cutoff);
		return helper;
	}

	/** derives a histogram which records the maximum use up to that date */
	protected void deriveMaxUseHistogram(Histogram basicHist, Histogram derivedHistogram) {
		if (basicHist == null) return;
		double maxUse = 0;
		for (HistogramColumn curr : basicHist.getData() ) {
			HistogramEntry entry = curr.getEntry();
			// A column is kept only when its quantity is greater than every earlier one and
			// greater than 0. For quantities 2, 1, 4, 3 only the columns with 2 and 4 are kept, so
			// the drawn line never falls.
			if (entry.getQuantity() > maxUse) {
				derivedHistogram.add(curr.getDate(), entry);
				maxUse = entry.getQuantity();  
			}
		}
	}

}
