/*
 * Paints the horizontal date axis of a PERT plot as a row of equal-width date buckets taken from
 * the plot logic's DateBucketLogic. PertXAxisLogic turns each bucket's axis span into screen
 * pixels, and the bucket is drawn with tick marks at both edges and labelled with its midpoint
 * date in the longest format that fits. Painting skips buckets left of the clip and stops at the
 * first bucket past it.
 */
package com.drarator.aurora.ui.plugins.pert.component;

import com.drarator.aurora.ui.logic.graph.newlayout.datebased.DateBucketLogic;
import com.drarator.aurora.ui.plugins.pert.control.PertXAxisControl;
import com.drarator.aurora.ui.plugins.pert.logic.PertPlotLogic;
import com.drarator.aurora.ui.plugins.pert.logic.PertXAxisLogic;
import com.drarator.aurora.ui.plugins.plot.component.AxisDisplay;
import com.drarator.aurora.ui.plugins.plot.component.PlotDisplay;
import com.drarator.aurora.ui.plugins.plot.control.AxisControl;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.logic.AxisDisplayLogic;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * {@link AxisDisplay} representing the horizontal axis of a PERT chart.
 */
public class PertDateBucketAxisDisplay extends AxisDisplay {
	private static final long serialVersionUID = -534248141158557861L;

	public PertDateBucketAxisDisplay(PlotDisplay plotDisplay,
			AxisDisplayLogic displayLogic, PlotEventHandler eventHandler) {
		super(plotDisplay, displayLogic, 25, 5, eventHandler);
	}

	@Override
	public PertPlotDisplay getPlotDisplay() {
		// Narrows the return type; a plot display of any other type fails here with a
		// ClassCastException.
		return (PertPlotDisplay) super.getPlotDisplay();
	}
	
	public PertPlotLogic getPlotLogic() {
		return getPlotDisplay().getPlotPanel().getLogic();
	}

	@Override
	public PertXAxisLogic getAxisLogic() {
		return (PertXAxisLogic) super.getAxisLogic();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);

		// Clears the whole component to white before drawing, whatever the clip.
		g.setColor(Color.white);
		g.fillRect(0, 0, getWidth(), getHeight());

		Rectangle clipBounds = g.getClipBounds();

		DateBucketLogic bucketLogic = getPlotLogic().getDateBucketLogic();
		// Without bucket logic, only the white background is painted, not even the baseline.
		if (bucketLogic == null) {
			return;
		}

		// Bucket i spans axis values i·w to (i+1)·w, where w is the bucket width; with w = 7,
		// bucket 2 covers 14 to 21. The loop is capped at 10000 buckets.
		for (int bucketIndex = 0; bucketIndex >= 0 && bucketIndex <= 10000; bucketIndex++) {
			double axisLoc1 = bucketIndex * bucketLogic.getBucketWidth();
			double axisLoc2 = axisLoc1 + bucketLogic.getBucketWidth();
			int x1 = getAxisLogic().getScreenLocationWithResizeOption(axisLoc1, false);
			int x2 = getAxisLogic().getScreenLocationWithResizeOption(axisLoc2, false);
			// Stops at the first bucket whose left edge lies past the clip's right edge; buckets
			// ending at or before the clip's left edge are skipped without drawing.
			if (x1 > clipBounds.x + clipBounds.width) {
				break;
			} else if (x2 > clipBounds.x) {
				g.setColor(Color.black);
				// Shared edges are drawn twice, once by each of the two neighbouring buckets.
				g.drawLine(x1, getHeight() - _tickSize, x1, getHeight());
				g.drawLine(x2, getHeight() - _tickSize, x2, getHeight());
				// A child Graphics translated to x1 and clipped to the bucket lets drawBucket work
				// in local coordinates; it is disposed right after use.
				Graphics bucketGraphics = g.create(x1, 0, x2 - x1, getHeight());
				drawBucket(bucketGraphics, bucketIndex, x2 - x1, getHeight());
				bucketGraphics.dispose();
			}

		}
		g.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1);
	}

	private void drawBucket(Graphics g, int bucketIndex, int width, int height) {
		DateBucketLogic bucketLogic = getPlotLogic().getDateBucketLogic();
		Calendar bucketStart = bucketLogic.getBucketStart(bucketIndex);
		Calendar bucketEnd = bucketLogic.getBucketEnd(bucketIndex);
		if (bucketStart == null || bucketEnd == null) {
			return;
		}
		// Halving each millisecond value before adding keeps the sum within long range; for
		// example, a start of 1000 and an end of 3000 give 500 + 1500 = 2000, the midpoint.
		Date repDate = new Date(bucketEnd.getTimeInMillis() / 2
				+ bucketStart.getTimeInMillis() / 2);

		FontMetrics fm = g.getFontMetrics();
		String dateString = getDateFormat().format(repDate);
		Rectangle2D stringBounds = fm.getStringBounds(dateString, g);
		// Falls back from MM/dd/yyyy to MM/dd to dd, keeping a 5-pixel margin; the dd form is
		// drawn even if it still does not fit.
		if (stringBounds.getWidth() > width - 5) {
			dateString = getShorterDateFormat().format(repDate);
			stringBounds = fm.getStringBounds(dateString, g);
			if (stringBounds.getWidth() > width - 5) {
				dateString = getShortestDateFormat().format(repDate);
				stringBounds = fm.getStringBounds(dateString, g);
			}
		}

		// Centres the text horizontally and places its baseline half the string height below the
		// vertical middle.
		g.drawString(dateString, (int) (width / 2 - stringBounds.getWidth()
				/ 2.0), (int) (height / 2 + stringBounds.getHeight() / 2.0));
	}

	/**
	 * Each call builds a new formatter that uses the default locale and time zone.
	 */
	private DateFormat getDateFormat() {
		return new SimpleDateFormat("MM/dd/yyyy");
	}

	private DateFormat getShorterDateFormat() {
		return new SimpleDateFormat("MM/dd");
	}

	private DateFormat getShortestDateFormat() {
		return new SimpleDateFormat("dd");
	}

	@Override
	protected AxisControl createAxisControl() {
		return new PertXAxisControl(this);
	}

	@Override
	public Dimension getPreferredSize() {
		// Width follows the axis logic's size, and height is the minor axis size from the
		// superclass.
		return new Dimension(getAxisLogic().getSize(), getMinorAxisSize());
	}
}
