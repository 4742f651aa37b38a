package com.drarator.aurora.ui.plugins.plot.constraints;

import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.view.GuiUtil;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds a place for the note label of a constraint link and paints it there.
 * <p>
 * The label is placed on the link line: near its middle if both link ends are 
 * inside the clipping area, near the start or the end if only that end is 
 * visible. Links made of several line segments are handled segment by 
 * segment.
 */
public class NoteLabelPainter {
	
	
	/**
	 * Direction of a line, relative to the x axis. 
	 */
	public enum LineDirection { HORIZONTAL, VERTICAL, POINTS_UP, POINTS_DOWN; }
	
	
	
	/**
	 * Created lazily by getInstance(); only the base class is ever instantiated there, even though
	 * the constructor allows subclasses.
	 */
	private static NoteLabelPainter _instance;
	
	private static final Color TRANSPARENT_WHITE = new Color(255, 255, 255, 200);
	
	
	/**
	 * Access to the (unique) single instance of this class. 
	 */
	public static synchronized NoteLabelPainter getInstance() {
		if (_instance == null)
			_instance = new NoteLabelPainter();
		return _instance;
	}

	
	// singleton - use getInstance()
	protected NoteLabelPainter() {}
	

	
	
	/**
	 * Paint the note of the specified constraint on an area of the specified 
	 * link that is visible in the specified graphics context. If neither the 
	 * start point nor the end point is in the clipping area, nothing is 
	 * painted.
	 * <p>
	 * If the note contains multiple lines, they are rendered together.
	 * 
	 * @param g The graphics context of the document component.
	 * @param cLink The constraint link.
	 * @param constraint Metadata of the constraint that is represented by the 
	 * 	link.
	 */
	public void paintNoteLabel(Graphics2D g, ConstraintElement cLink, 
			ConstraintWrapper constraint) {
		
		// Null when the link has zero length or neither end lies in the clip; then nothing is
		// painted.
		Point closestPointOnLink = getNoteLabelPoint(g, cLink, constraint);
		
		if (closestPointOnLink != null) {

			Color bgColor;
			if (GuiUtil.isPrintOperationInProgress())
				// if we're printing, no point in being see-through
				bgColor = Color.white;
			else
				// on screen, use a semi-transparent background
				bgColor = NoteLabelPainter.TRANSPARENT_WHITE;

			paintNoteLabel(g, cLink, constraint, closestPointOnLink, bgColor);
			
		}
		
	}
	

	/**
	 * Get the position for placing the note label on the link line, taking 
	 * the clipping area of the graphics context into account.
	 * 
	 * @param g The graphics context.
	 * @param cLink The link element as provided by the host container.
	 * @param constraint The constraint metadata of the link.
	 * @return The point on the line to paint the note at, or <code>null</code> 
	 * 	if no such point could be found. 
	 */
	protected Point getNoteLabelPoint(Graphics2D g, ConstraintElement cLink, 
			ConstraintWrapper constraint) {
		
		NoteLabelPainter.Precalculations precalcs = new Precalculations(cLink);
		
		// A link whose start equals its end has no direction or length to walk along, so no label
		// point is calculated for it.
		if ( ! precalcs._constraintLinkStart.equals(precalcs._constraintLinkEnd) ) {
			return calculateNoteLabelPoint(g, precalcs);
		}
		// else start and end coincide - nothing to place a label on

		return null;
		
	}
	

	
	private Point calculateNoteLabelPoint(Graphics2D g, Precalculations precalcs) {

		I_NoteLabelPointCalculator calculator;
		// The list always holds at least one segment, because initLinkLines adds the straight
		// start-to-end line when there are no polyline points.
		if (precalcs._linkLines.size() > 1) {
			calculator = new MultiLineLinkCalculator(precalcs._linkLines);
		}
		else {
			calculator = new SingleLineLinkCalculator(precalcs._linkLines.get(0));
		}
		
		
		// The clip decides the placement, so the same link may get its label at different spots
		// while it is only partly on screen.
		Rectangle clip = g.getClipBounds();
		boolean startPtInClip = clip.contains(precalcs._constraintLinkStart);
		boolean endPtInClip = clip.contains(precalcs._constraintLinkEnd);
		
		if (startPtInClip && endPtInClip) {
			return calculator.getPointNearMiddle();
		}
		else if (startPtInClip)
			return calculator.getPointNearStart();
		else if (endPtInClip)
			return calculator.getPointNearEnd();
			
		// both ends outside the clip - no label
		return null;
		
	}
	
	
	
	protected void paintNoteLabel(Graphics2D g, ConstraintElement cLink, 
			ConstraintWrapper constraint, Point noteLabelPt, Color bgColor) {

		
		// The note is wrapped at 30 characters per line, and each resulting line is painted below
		// the previous one.
		String note = constraint.getNote();
		
		// wrap the note text into lines
		String wrapped = GuiUtil.wrap(note, 30, "\n", true);
		
		
		int x = noteLabelPt.x;
		int y = noteLabelPt.y;
		
		FontMetrics fontMetrics = g.getFontMetrics();
		int height = fontMetrics.getHeight();

		Color hold = g.getColor();
		
		// center the first line horizontally on the label point
		String[] split = wrapped.split("\n");
		// Only the first line's width sets x, so every later line starts at the same x and is
		// left-aligned with the first line rather than centred.
		x -= fontMetrics.stringWidth(split[0]) / 2;
		
		
		for (String line : split) {
			
			int width = fontMetrics.stringWidth(line);
			
			// first the background, then the text over it
			g.setColor(bgColor);
			// The background box's top edge is at y, while the text baseline goes one ascent
			// lower. Each line's box is exactly as wide as that line.
			Rectangle r = new Rectangle(x, y, width, height);
			paintLineBackground(g, r);
			
			// The original colour is restored after every background fill, so the text and the
			// caller's later drawing use it.
			g.setColor(hold);
			
			y += fontMetrics.getAscent();
			g.drawString(line, x, y);
			// Ascent plus descent plus leading equals the font height, so each line moves y down
			// by exactly one line height.
			y += fontMetrics.getDescent() + fontMetrics.getLeading();
			
		}
		
	}
	

	
	/**
	 * Protected so that subclasses can change how a line's background is drawn.
	 */
	protected void paintLineBackground(Graphics2D g, Rectangle r) {
		g.fillRect(r.x, r.y, r.width, r.height);
	}
	

	
	/**
	 * Link geometry precalculated for label positioning. 
	 */
	public class Precalculations {
		
		private final Point _constraintLinkStart;
		private final Point _constraintLinkEnd;
		
		private List<Line2D> _linkLines;
		
		
		
		
		private Precalculations(ConstraintElement cLink) {
			
			_constraintLinkStart = cLink.getStart();
			_constraintLinkEnd = cLink.getEnd();
			
			initLinkLines(cLink);
			
		}
		
		private void initLinkLines(ConstraintElement cLink) {
		
			_linkLines = new ArrayList<Line2D>();
			
			List<Point> polylineCoordsForLink = cLink.getPolylineCoordsForLink();
			
			if ( (polylineCoordsForLink == null) || polylineCoordsForLink.isEmpty() ) {
				_linkLines.add(
						new Line2D.Double(
								_constraintLinkStart.x, 
								_constraintLinkStart.y, 
								_constraintLinkEnd.x, 
								_constraintLinkEnd.y)
						); 
			}
			else {
				// polyline: create a line segment between each pair of 
				//  consecutive points, from start through the inner points to 
				//  the end
				List<Point2D> points = new ArrayList<Point2D>();
				// Start and end are added around the inner points, so n inner points give n + 1
				// segments.
				points.add(_constraintLinkStart);
				points.addAll(polylineCoordsForLink);
				points.add(_constraintLinkEnd);
					
				for (int i = 1; i < points.size(); i++) {
					
					Point2D startPt = points.get(i - 1);
					Point2D endPt = points.get(i);
					
					_linkLines.add(
							new Line2D.Double(
									startPt.getX(), startPt.getY(), 
									endPt.getX(), endPt.getY() ) 
							); 
					
				}
				
			}
			
		}
		
	}

	
	
	/**
	 * All three methods return the point to centre the first line of the label on.
	 */
	private interface I_NoteLabelPointCalculator {
		
		public Point getPointNearStart();
		
		public Point getPointNearEnd();
		
		public Point getPointNearMiddle();
		
	}
	
	
	
	
	
	
	/**
	 * Calculator for a link that consists of a single line segment.
	 */
	private class SingleLineLinkCalculator implements I_NoteLabelPointCalculator {

		
		private final Line2D _linkLine;
		
		private final double _dx;
		private final double _dy;
		
		private LineDirection _lineDirection;
		private double _lineLength;
		
		
		private SingleLineLinkCalculator(Line2D linkLine) {
			
			_linkLine = linkLine;
			
			_dx = _linkLine.getX2() - _linkLine.getX1();
			_dy = _linkLine.getY2() - _linkLine.getY1();
			
			initLineDirection();
			initLineLength();
			
		}

		
		private void initLineDirection() {
			
			// Checked first, so a zero-length line counts as VERTICAL and the division in
			// getPointForLine is never reached for it.
			if (_dx == 0) 
				_lineDirection = LineDirection.VERTICAL;
			else if (_dy == 0)
				_lineDirection = LineDirection.HORIZONTAL;
			else if ( (_dx > 0) && (_dy < 0) || (_dx < 0) && (_dy > 0) ) 
				_lineDirection = LineDirection.POINTS_UP;
			else
				_lineDirection = LineDirection.POINTS_DOWN;

		}


		private void initLineLength() {
			
			if (_lineDirection == LineDirection.VERTICAL)
				_lineLength = Math.abs(_dy);
			else if (_lineDirection == LineDirection.HORIZONTAL)
				_lineLength = Math.abs(_dx);
			else
				_lineLength = Math.hypot(_dx, _dy);
		
		}
		
		
		// public API
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public Point getPointNearStart() {
			// 20 pixels from the start point
			double distanceFromStart = 20;
			// On a line shorter than 20 pixels, this point lies beyond the end point.
			return calculateNoteLabelPoint(distanceFromStart);
		}
		
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public Point getPointNearEnd() {
			// 20 pixels before the end point
			double distanceFromStart = _lineLength - 20;
			// On a line shorter than 20 pixels, this distance is negative and the point lies
			// behind the start point.
			return calculateNoteLabelPoint(distanceFromStart);
		}

		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public Point getPointNearMiddle() {
			double distanceFromStart = _lineLength / 2;
			return calculateNoteLabelPoint(distanceFromStart);
		}

		
		private Point calculateNoteLabelPoint(double distanceFromStart) {
			
			if (_lineDirection == LineDirection.VERTICAL)
				return getPointForVerticalLine(distanceFromStart);
			else if (_lineDirection == LineDirection.HORIZONTAL)
				return getPointForHorizontalLine(distanceFromStart);
			else
				return getPointForLine(distanceFromStart);
			
		}
		
		
		private Point getPointForVerticalLine(double distanceFromStart) {
			
			int x = (int) Math.round(_linkLine.getX1() );
			
			int y;
			// Moves toward Y2 whichever way the line runs, so distanceFromStart is always measured
			// from (X1, Y1).
			if ( _linkLine.getY2() < _linkLine.getY1() )
				y = (int) Math.round(_linkLine.getY1() - distanceFromStart);
			else
				y = (int) Math.round(_linkLine.getY1() + distanceFromStart);
			
			return new Point(x, y);
			
		}

		
		private Point getPointForHorizontalLine(double distanceFromStart) {
			
			int x;
			if ( _linkLine.getX2() < _linkLine.getX1() )
				x = (int) Math.round(_linkLine.getX1() - distanceFromStart);
			else
				x = (int) Math.round(_linkLine.getX1() + distanceFromStart);
			
			int y = (int) Math.round(_linkLine.getY1() );
			
			return new Point(x, y);
			
		}

		    
		private Point getPointForLine(double distanceFromStart) {
			
			// walk along the line from its start point
			double scale = distanceFromStart / _lineLength;
			double dx = _dx * scale;
			int x = (int) Math.round(_linkLine.getX1() + dx);
			
			double dy = _dy * scale;
			int y = (int) Math.round(_linkLine.getY1() + dy);
	        
	        return new Point(x, y);
	        
		}

		
	}
	
		
	
	
	
	
	
	/**
	 * Calculator for a link that consists of several line segments.
	 */
	private class MultiLineLinkCalculator implements I_NoteLabelPointCalculator {
		
		
		private final List<Line2D> _linkLines;
		
		
		
		private MultiLineLinkCalculator(List<Line2D> linkLines) {
			_linkLines = linkLines;
		}

		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public Point getPointNearStart() {
			// Only the first segment is used, so the label stays on it even when that segment is
			// short.
			return new SingleLineLinkCalculator(_linkLines.get(0)).getPointNearStart();
		}
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public Point getPointNearEnd() {
			// Only the last segment is used, 20 pixels before the link's end point.
			Line2D lastLinkLine = _linkLines.get(_linkLines.size() - 1);
			return new SingleLineLinkCalculator(lastLinkLine).getPointNearEnd();
		}

		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public Point getPointNearMiddle() {

			int linkLineCount = _linkLines.size();
			
			if ( (linkLineCount % 2) == 0 ) {
				// even number of segments - use the vertex in the middle
				int whichLine = linkLineCount / 2;
				Point2D pt = _linkLines.get(whichLine).getP1();
				int x = (int) Math.round(pt.getX() );
				int y = (int) Math.round(pt.getY() );
				return new Point(x, y);
			}
			
			// odd number of segments - use the middle of the middle segment
			int whichLine = linkLineCount / 2;
			Line2D middleLinkLine = _linkLines.get(whichLine);
			
			return new SingleLineLinkCalculator(middleLinkLine).getPointNearMiddle();
			
		}

		
	}

	

}
