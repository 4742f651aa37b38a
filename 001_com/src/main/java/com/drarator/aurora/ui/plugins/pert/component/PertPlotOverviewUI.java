/*
 * Paints a miniature of the PERT plot over the bottom-right corner of a scroll pane's viewport,
 * through a JXLayer: a white square, constraint lines, element rectangles in their style colours,
 * a red box marking the visible part of the view, and a black border. paintLayer must run before
 * mouse handling, because it stores the scroll pane, the edge length and the top-left corner that
 * the hit tests and scales read. Mouse events it handles are consumed. A click outside the red box
 * toggles between a 150 and a 300 pixel square, a press inside the box followed by a drag scrolls
 * the view, and moving the mouse updates the cursor. The window is hidden during printing and
 * image export.
 */
package com.drarator.aurora.ui.plugins.pert.component;

import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.plugins.pert.constraints.PertConstraintElement;
import com.drarator.aurora.ui.plugins.pert.constraints.PertConstraintLayer;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.component.PlotElementRectanglePainter;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintElement;
import com.drarator.aurora.ui.plugins.plot.zooming.PlotPanelZoomUtil;
import com.drarator.aurora.ui.view.GuiUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.jdesktop.jxlayer.JXLayer;

public class PertPlotOverviewUI {

	/**
	 * Edge length in pixels of the square overview window in each size.
	 */
	private static final int WINDOW_SIZE_SMALL = 150;
	private static final int WINDOW_SIZE_LARGE = 300;
	private static final Cursor ZOOM_IN_CURSOR;
	private static final Cursor ZOOM_OUT_CURSOR;

	static {
		// Both custom cursors are loaded from icons resolved relative to GuiUtil and share a
		// hotspot at (10,10).
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Image image = toolkit.getImage(GuiUtil.class.getResource("icons/zoom_in_cursor.png"));
		Point hotSpot = new Point(10, 10);
		ZOOM_IN_CURSOR = toolkit.createCustomCursor(image, hotSpot, "Zoom In");

		image = toolkit.getImage(GuiUtil.class.getResource("icons/zoom_out_cursor.png"));
		ZOOM_OUT_CURSOR = toolkit.createCustomCursor(image, hotSpot, "Zoom Out");

	}

	private enum WindowSize {
		SMALL, LARGE
	}

	private final PertPlotDisplay _pertDisplay;
	private final CursorChanger _cursorChanger = new CursorChanger();
	private final DragHandler _dragHandler = new DragHandler();

	private WindowSize _currentWindowSize = WindowSize.SMALL;
	private JScrollPane _scrollPane;
	private int _edgeLength;
	private Point _topLeft; // top-left point of Overview window in display.

	public PertPlotOverviewUI(PertPlotDisplay plotDisplay) {
		_pertDisplay = plotDisplay;
	}

	protected final void paintLayer(Graphics2D g2, JXLayer<? extends JScrollPane> layer) {
		// Geometry is refreshed only while the window is visible, so it always matches the last
		// painted window.
		if (getPertPlotOverviewIsVisible()) {
			_scrollPane = layer.getView();
			_edgeLength = getEdgeLength();
			_topLeft = getTopLeftPoint();

			fillBackground(g2);
			// Elements and constraints are scaled by scale times panel zoom, while the red box
			// uses the plain scale because it comes from the view's visible rectangle. Drawing
			// order puts elements over lines, and the box and border on top.
			double zoom = _pertDisplay.getPlotPanel().getLogic().getZoom().doubleValue();
			double xScale = getHorizontalScaleForLabel();
			double yScale = getVerticalScaleForLabel();
			double xScaleZoom = xScale * zoom;
			double yScaleZoom = yScale * zoom;
			drawConstraints(g2, xScaleZoom, yScaleZoom);
			drawElements(g2, xScaleZoom, yScaleZoom);
			drawOutlineBox(g2, xScale, yScale);
			drawBorder(g2);
		}
	}

	protected void processMouseEvent(MouseEvent mouseEvent) {
		// Every event is consumed below, so the plot underneath never receives clicks made on the
		// overview.
		final Point pt = getAdjustedPoint(mouseEvent);

		if (mouseEvent.getID() == MouseEvent.MOUSE_CLICKED) {

			if (calculateWindowBox().contains(pt) && !calculateOutlineBox().contains(pt)) {
				resize();

				// The cursor check is deferred to a later event-thread task; the window geometry
				// it tests is refreshed only by the next paint after resize.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						_cursorChanger.maybeChangeCursor(pt);
					}
				});
			}

		} else if (mouseEvent.getID() == MouseEvent.MOUSE_PRESSED) {

			if (calculateOutlineBox().contains(pt)) {
				_dragHandler.mousePressed();
			}

		} else if (mouseEvent.getID() == MouseEvent.MOUSE_RELEASED) {

			// A release anywhere ends a drag, even outside the window.
			_dragHandler.mouseReleased();

		}

		mouseEvent.consume();
	}

	protected void processMouseMotionEvent(MouseEvent mouseEvent) {
		Point pt = getAdjustedPoint(mouseEvent);

		if (mouseEvent.getID() == MouseEvent.MOUSE_MOVED) {

			_cursorChanger.maybeChangeCursor(pt);

		} else if (mouseEvent.getID() == MouseEvent.MOUSE_DRAGGED) {

			_dragHandler.mouseDragged();

		}

		mouseEvent.consume();
	}

	/**
	 * Converts the zoom-adjusted point into scroll pane coordinates, the frame in which the window
	 * and outline boxes are built; before the first paint it stays unconverted.
	 */
	private Point getAdjustedPoint(MouseEvent mouseEvent) {
		Point pt = PlotPanelZoomUtil.getRealPoint(mouseEvent);

		if (_scrollPane != null) {
			pt = SwingUtilities.convertPoint(mouseEvent.getComponent(), pt, _scrollPane);
		}

		return pt;
	}

	public boolean willHandleMouseEvent(MouseEvent mouseEvent) {
		if (getPertPlotOverviewIsVisible()) {
			// During a drag every event is claimed, so scrolling continues after the pointer
			// leaves the window.
			if (_dragHandler.isDragOperationHappening()) {
				return true;
			} else {
				Point pt = getAdjustedPoint(mouseEvent);
				return calculateWindowBox().contains(pt);
			}
		} else {
			return false;
		}
	}

	private boolean getPertPlotOverviewIsVisible() {
		if (_pertDisplay.getPlotOverviewIsVisible() && !GuiUtil.isPrintOperationInProgress() && !GuiUtil.isImageExportInProgress()) {
			return true;
		} else {
			return false;
		}
	}

	private int getEdgeLength() {
		return windowIsSmall() ? WINDOW_SIZE_SMALL : WINDOW_SIZE_LARGE;
	}

	/**
	 * Places the square 8 pixels in from the right and bottom of the viewport border bounds; e.g.
	 * bounds (0,0,800,600) with edge 150 give (642,442).
	 */
	private Point getTopLeftPoint() {
		Rectangle r = _scrollPane.getViewportBorderBounds();
		int buffer = 8;
		int topLeftX = r.x + r.width - (_edgeLength + buffer);
		int topLeftY = r.y + r.height - (_edgeLength + buffer);
		return new Point(topLeftX, topLeftY);
	}

	private void fillBackground(Graphics g) {
		g.setColor(Color.white);
		g.fillRect(_topLeft.x, _topLeft.y, _edgeLength, _edgeLength);
	}

	/**
	 * Called once per visible constraint of each drawable element. The index only decides whether
	 * polylines are used, and only on the first call; the geometry always comes from the
	 * constraint element itself. An element with no visible constraints draws nothing.
	 */
	private void drawConstraints(Graphics g, double xScale, double yScale) {
		Graphics2D g2D = (Graphics2D) g;
		g.setColor(Color.LIGHT_GRAY);
		PertConstraintLayer constraintLayer = _pertDisplay.getPlotPanel().getConstraintLayer();
		for (PertConstraintElement constraintElement : constraintLayer.getConstraintElements()) {
			if (constraintElement.shouldDraw()) {
				List<ConstraintWrapper> visConstraints = constraintElement.getVisibleConstraints();
				int numVisConstraints = visConstraints.size();
				for (int i = 0; i < numVisConstraints; i++) {
					boolean paintWithPolyLines = i == 0 ? true : false;
					paintConnectingLine(g2D, constraintElement, paintWithPolyLines, xScale, yScale);
				}
			}
		}
	}

	/**
	 * Each element's bounds are scaled and shifted by the window corner; e.g. scale 0.1 and zoom 1
	 * map x=200 to 20 pixels right of the corner.
	 */
	private void drawElements(Graphics g, double xScale, double yScale) {
		for (PlotElement plotEl : _pertDisplay.getPlotPanel().getPlotElements()) {
			Rectangle bounds = plotEl.getBounds();

			int x = scaleIt(bounds.x, xScale);
			int y = scaleIt(bounds.y, yScale);
			int width = scaleIt(bounds.width, xScale);
			int height = scaleIt(bounds.height, yScale);
			// Fill uses the element's own style background colour, the outline is always gray.
			PlotElementRectanglePainter.RectangleStyle rectStyle = plotEl.createRectangleStyle();
			g.setColor(rectStyle._bgColor);
			g.fillRect(_topLeft.x + x, _topLeft.y + y, width, height);
			g.setColor(Color.gray);
			g.drawRect(_topLeft.x + x, _topLeft.y + y, width, height);
		}
	}

	private void drawOutlineBox(Graphics g, double xScale, double yScale) {
		g.setColor(Color.red);
		Rectangle box = calculateOutlineBox(xScale, yScale);
		g.drawRect(box.x, box.y, box.width, box.height);
	}

	/**
	 * Without polylines, or when they are null, only the final segment is drawn, from the last
	 * polyline point (or the link start) to the link end. Otherwise one connected path runs from
	 * the link start through every polyline point and ends with that segment. With an empty list
	 * the path is just the final segment, which then starts at the link start.
	 */
	private void paintConnectingLine(Graphics2D graphics2D, ConstraintElement cLink, boolean paintWithPolyLines, double xScale, double yScale) {
		// Calculate the final line - i.e. the line connecting the last coordinate to the element...
		Point[] points = getStartAndEndPointsForFinalLine(cLink, xScale, yScale);

		Point startPt = new Point(_topLeft.x + points[0].x, _topLeft.y + points[0].y);
		Point endPt = new Point(_topLeft.x + points[1].x, _topLeft.y + points[1].y);
		Shape finalLine = new Line2D.Double(startPt, endPt);

		// Now, get the polylines:
		List<Point> polylineCoords = cLink.getPolylineCoordsForLink();

		// If no polyline-coords --> Draw the line directly and quit!
		if (!paintWithPolyLines || polylineCoords == null) {
			graphics2D.draw(finalLine);
			return;
		}

		int myCurrX = scaleIt(cLink.getStart().x, xScale);
		int myCurrY = scaleIt(cLink.getStart().y, yScale);

		GeneralPath gp = new GeneralPath();

		// Create a GeneralPath to avoid uglies at the bendings...
		for (Point coords : polylineCoords) {

			int coordsX = scaleIt(coords.x, xScale);
			int coordsY = scaleIt(coords.y, yScale);

			Line2D.Double line = new Line2D.Double(_topLeft.x + myCurrX, _topLeft.y + myCurrY, _topLeft.x + coordsX, _topLeft.y + coordsY);

			// Passing true connects each segment to the previous end, so the path stays continuous
			// at the bends.
			gp.append(line, true);

			myCurrX = coordsX;
			myCurrY = coordsY;
		}

		// Add the final line, i.e. from polyline-end to element
		gp.append(finalLine, true);

		// Draw everything at once
		graphics2D.draw(gp);
	}

	/**
	 * Returns points that are scaled but not yet shifted by the window corner; the caller adds
	 * that offset.
	 */
	private Point[] getStartAndEndPointsForFinalLine(ConstraintElement cLink, double xScale, double yScale) {
		// 1. Start at the last polyline coordinate if present, else at the link start

		// 1a. init the start-point -
		int[] result = initCurrxAndCurry(cLink, xScale, yScale);

		Point realStartPt = new Point(result[0], result[1]);

		// 2. Calculate ending of line
		int endX = scaleIt(cLink.getEnd().x, xScale);
		int endY = scaleIt(cLink.getEnd().y, yScale);
		Point realEndPt = new Point(endX, endY);

		return new Point[] { realStartPt, realEndPt };
	}

	private int[] initCurrxAndCurry(ConstraintElement cLink, double xScale, double yScale) {
		int currX = scaleIt(cLink.getStart().x, xScale);
		int currY = scaleIt(cLink.getStart().y, yScale);

		List<Point> polylineCoords = cLink.getPolylineCoordsForLink();

		// A null or empty polyline list leaves the start at the scaled link start.
		if (polylineCoords != null && !polylineCoords.isEmpty()) {
			Point polyEnd = polylineCoords.get(polylineCoords.size() - 1);

			currX = scaleIt(polyEnd.x, xScale);
			currY = scaleIt(polyEnd.y, yScale);
		}

		return new int[] { currX, currY };
	}

	private void drawBorder(Graphics2D g2) {
		g2.setColor(Color.black);
		// drawRect covers width plus one pixels, so subtracting 1 keeps the border inside the
		// filled square.
		g2.drawRect(_topLeft.x, _topLeft.y, _edgeLength - 1, _edgeLength - 1);
	}

	private Rectangle calculateWindowBox() {
		return new Rectangle(_topLeft.x, _topLeft.y, _edgeLength, _edgeLength);
	}

	private Rectangle calculateOutlineBox() {
		double xScale = getHorizontalScaleForLabel();
		double yScale = getVerticalScaleForLabel();
		return calculateOutlineBox(xScale, yScale);
	}

	private Rectangle calculateOutlineBox(double xScale, double yScale) {
		// Example with scale 0.1 and visible rectangle (0,0,740,555): x=1, y=1, width 73, height
		// 56-1=55, then shifted by the window corner.
		Rectangle rect = getScrollPaneViewComponent().getVisibleRect();

		int x = scaleIt(rect.x, xScale) + 1; // Don't draw on top of the border...
		int y = scaleIt(rect.y, yScale) + 1;
		int width = scaleIt(rect.width, xScale) - 1;
		int height = scaleIt(rect.height, yScale) - 1;

		return new Rectangle(_topLeft.x + x, _topLeft.y + y, width, height);
	}

	private JComponent getScrollPaneViewComponent() {
		return (JComponent) _scrollPane.getViewport().getView();
	}

	/**
	 * Math.round rounds halves upward, so 2.5 becomes 3 and -2.5 becomes -2.
	 */
	private int scaleIt(int intValue, double scale) {
		return (int) Math.round(intValue * scale);
	}

	private double getHorizontalScaleForLabel() {
		// the -2 because 2 pixels are reserved
		// for the border around the view - see
		// drawBorder() ...
		return (_edgeLength - 2.0) / _scrollPane.getViewport().getViewSize().width;
	}

	private double getVerticalScaleForLabel() {
		// the -2 because 2 pixels are reserved
		// for the border around the view - see
		// drawBorder() ...
		return (_edgeLength - 2.0) / _scrollPane.getViewport().getViewSize().height;
	}

	private void resize() {
		// Only flips the size and requests a repaint; the new edge length and corner take effect
		// when paintLayer runs again.
		_currentWindowSize = windowIsSmall() ? WindowSize.LARGE : WindowSize.SMALL;
		_pertDisplay.repaint();
	}

	private boolean windowIsSmall() {
		if (_currentWindowSize == WindowSize.SMALL) {
			return true;
		} else {
			return false;
		}
	}

	private class CursorChanger {

		/**
		 * Move cursor over the red box, zoom-in or zoom-out elsewhere in the window to match what
		 * a click there would do, and the default cursor outside the window; the cursor is set
		 * only when it differs from the current one.
		 */
		private void maybeChangeCursor(Point pt) {
			Cursor cursor;
			if (calculateWindowBox().contains(pt)) {
				if (calculateOutlineBox().contains(pt)) {
					cursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
				} else {
					cursor = windowIsSmall() ? ZOOM_IN_CURSOR : ZOOM_OUT_CURSOR;
				}
			} else {
				cursor = Cursor.getDefaultCursor();
			}

			if (_scrollPane.getCursor() != cursor) {
				_scrollPane.setCursor(cursor);
			}

		}
	}

	/**
	 * Scrolls the view while the outline box of the overview window is
	 * dragged, scaling the mouse movement back to view coordinates.
	 */
	private class DragHandler {

		/**
		 * Non-null exactly while a drag is in progress; press and release set and clear it.
		 */
		private Point _mousePressedLoc;
		private int _horizontalScrollBarPos;
		private int _verticalScrollBarPos;
		private double _inverseXScale;
		private double _inverseYScale;

		private void mousePressed() {
			// Screen coordinates from MouseInfo, and the scroll positions and inverse scales are
			// all fixed at the press, so each drag step is measured from the press rather than
			// from the previous step.
			_mousePressedLoc = MouseInfo.getPointerInfo().getLocation();
			_horizontalScrollBarPos = _scrollPane.getHorizontalScrollBar().getValue();
			_verticalScrollBarPos = _scrollPane.getVerticalScrollBar().getValue();
			_inverseXScale = 1.0 / getHorizontalScaleForLabel();
			_inverseYScale = 1.0 / getVerticalScaleForLabel();
		}

		private void mouseDragged() {
			if (isDragOperationHappening()) {
				Point pt = MouseInfo.getPointerInfo().getLocation();

				// How much has the mouse moved since the press?
				int xDelta = pt.x - _mousePressedLoc.x;
				int yDelta = pt.y - _mousePressedLoc.y;

				// We need to inverse-scale this delta...
				int scaledXDelta = scaleIt(xDelta, _inverseXScale);
				int scaledYDelta = scaleIt(yDelta, _inverseYScale);

				// Calculate the new position of the scroll-bar...
				int newHorizontalVal = _horizontalScrollBarPos + scaledXDelta;
				int newVerticalVal = _verticalScrollBarPos + scaledYDelta;

				// update the scroll-bar:
				_scrollPane.getHorizontalScrollBar().setValue(newHorizontalVal);
				_scrollPane.getVerticalScrollBar().setValue(newVerticalVal);
			}
		}

		private void mouseReleased() {
			// Clearing the press location ends the drag, so later drag events are ignored until
			// the next press inside the red box.
			_mousePressedLoc = null;
		}

		private boolean isDragOperationHappening() {
			if (_mousePressedLoc != null) {
				return true;
			} else {
				return false;
			}
		}
	}

}
