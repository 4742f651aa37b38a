/*
 * Draws the same kind of vertical zoom control (plus button, one box per zoom option, minus
 * button) over a JScrollPane and maps mouse input on it to zoom changes in PertPlotLogic; the
 * class is marked deprecated. paintLayer must run first, since it records the scroll pane and
 * builds the ZoomSlider that every hit-test uses. A caller asks willHandleMouseEvent whether to
 * route an event here, then passes it to processMouseEvent or processMouseMotionEvent. Event
 * points are converted into scroll-pane coordinates so they line up with the slider rectangles.
 * Clicks and drags update the zoom, and zoomChanged re-lays the panel.
 */
package com.drarator.aurora.ui.plugins.pert.component;

import com.drarator.aurora.ui.plugins.pert.logic.PertPlotLogic;
import com.drarator.aurora.ui.plugins.plot.zooming.PlotPanelZoomUtil;
import com.drarator.aurora.util.Rational;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.RoundRectangle2D;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.jdesktop.jxlayer.JXLayer;

@Deprecated
public class ZoomSliderUI_Old {
	
	/**
	 * Pixel side of each option box. Each 10px of drag past the pressed box's edge is one zoom
	 * step.
	 */
	private static final int ZOOM_BOX_HEIGHT = 10;
	
	private static final Color DARK_GRAY = new Color(75, 75, 75);
	private static final Color DARK_BLUE = new Color(0, 0, 150);
	
	private final PertPlotPanel _pertPanel;
	private final PertPlotLogic _pertLogic;
	
	/**
	 * Set on each paint. Until then getAdjustedPoint returns the point without converting it.
	 */
	private JScrollPane _scrollPane;
	private Point _topLeft;
	
	private ZoomSlider _zoomSlider;
	
	private final DragHandler _dragHandler = new DragHandler();
	
	@Deprecated
	public ZoomSliderUI_Old(PertPlotPanel pertPanel) {
        _pertPanel = pertPanel;
        _pertLogic = pertPanel.getLogic();
    }
	
	/**
	 * Builds the slider geometry that the mouse methods rely on, so it has to be called before
	 * they are.
	 */
	protected final void paintLayer(Graphics2D g2, JXLayer<? extends JScrollPane> layer) {
		Graphics2D g2Copy = buildCopyOfGraphicsObject(g2);
		
        _scrollPane = layer.getView();
        
        _topLeft = getTopLeftPoint();
        _zoomSlider = new ZoomSlider();
        
        drawPlusBoxOrMinusBox(g2Copy, _zoomSlider._plusBox, true);
        
        drawZoomBoxes(g2Copy);
        
        drawPlusBoxOrMinusBox(g2Copy, _zoomSlider._minusBox, false);
    }
	
	protected void processMouseEvent(MouseEvent mouseEvent) {
		// Converted the same way as in willHandleMouseEvent, so the routing decision and the
		// hit-test agree.
		Point pt = getAdjustedPoint(mouseEvent);
		
		if (mouseEvent.getID() == MouseEvent.MOUSE_CLICKED) {
			I_ZoomAction zoomAction = _zoomSlider.getZoomAction(pt);
			
			if (zoomAction != null) {
				zoomAction.zoom();
				zoomChanged();
			}
		} else if (mouseEvent.getID() == MouseEvent.MOUSE_PRESSED) {
			Rectangle zoomBoxRect = _zoomSlider.getBoxForCurrentZoom();
			
			if (zoomBoxRect.contains(pt)) {
				_dragHandler.mousePressed(zoomBoxRect, pt);
			}
		} else if (mouseEvent.getID() == MouseEvent.MOUSE_RELEASED) {
			_dragHandler.mouseReleased();
		}
		
		mouseEvent.consume();
	}
	
	protected void processMouseMotionEvent(MouseEvent mouseEvent) {
		if (mouseEvent.getID() == MouseEvent.MOUSE_MOVED) {
			// The hand cursor is set on every move delivered here. Whether the pointer is over the
			// slider is left to the caller's routing through willHandleMouseEvent.
			Cursor cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
			
			// Predefined cursors are shared instances, so this reference check skips setting the
			// same cursor again.
			if (_scrollPane.getCursor() != cursor) {
				_scrollPane.setCursor(cursor);
			}
		} else if (mouseEvent.getID() == MouseEvent.MOUSE_DRAGGED) {
			_dragHandler.mouseDragged();
		}
		
		mouseEvent.consume();
	}
	
	public boolean willHandleMouseEvent(MouseEvent mouseEvent) {
		// While a drag is under way, every event is claimed, so the drag keeps working after the
		// pointer leaves the slider. Otherwise only points on a button or box are claimed, and
		// none before the first paint.
		if (_dragHandler.isDragOperationHappening() || (_zoomSlider != null && _zoomSlider.contains(getAdjustedPoint(mouseEvent)))) {
			return true;
		}
		
		return false;
	}
	
	private Point getAdjustedPoint(MouseEvent mouseEvent) {
		Point pt = PlotPanelZoomUtil.getRealPoint(mouseEvent);
		
		if (_scrollPane != null) {
			// Maps the point from the event's source component into the scroll pane, the space
			// where the slider rectangles are laid out.
			pt = SwingUtilities.convertPoint(mouseEvent.getComponent(), pt, _scrollPane);
		}
		
		return pt;
	}
	
	private Point getTopLeftPoint() {
		// The anchor is 20px inside the viewport border bounds, which are in scroll-pane
		// coordinates.
		Rectangle r = _scrollPane.getViewportBorderBounds();
		int buffer = 20;
		
		int topLeftX = r.x + buffer;
		int topLeftY = r.y + buffer;
		
		return new Point(topLeftX, topLeftY);
	}
	
	private Graphics2D buildCopyOfGraphicsObject(Graphics2D g2) {
        // Works on a copy so the antialiasing hint and colour changes do not reach the caller's
        // Graphics2D.
        Graphics2D g2Copy = (Graphics2D) g2.create();
        g2Copy.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        
        return g2Copy;
    }
	
	private void drawPlusBoxOrMinusBox(Graphics2D g2Copy, Rectangle box, boolean isPlusBox) {
		g2Copy.setColor(Color.white);
		g2Copy.fillRect(box.x, box.y, box.width, box.height);
		
		g2Copy.setColor(DARK_GRAY);
		
		RoundRectangle2D roundedRectangle = new RoundRectangle2D.Float(box.x, box.y, box.width, box.height, 6, 6);
		g2Copy.draw(roundedRectangle);
		
		g2Copy.setColor(DARK_BLUE);
		Stroke hold = g2Copy.getStroke();
		g2Copy.setStroke(new BasicStroke(3));
		
		// Offsets assume a 20x20 box: a 3px horizontal bar through the centre, plus a vertical one
		// for the plus box.
		g2Copy.drawLine(box.x + 5, box.y + 10, box.x + 15, box.y + 10);
		
		if (isPlusBox) {
			g2Copy.drawLine(box.x + 10, box.y + 5, box.x + 10, box.y + 15);
		}
		
		// Puts back the saved stroke for the rest of this paint.
		g2Copy.setStroke(hold);
	}
	
	private void drawZoomBoxes(Graphics2D g2Copy) {
		for (Map.Entry<Rectangle, Integer> entry : _zoomSlider._zoomBoxMap.entrySet()) {
			Rectangle box = entry.getKey();
			// The 100% option is filled light grey to mark the unzoomed level.
			boolean isZoom100Percent = _pertLogic.getZoom(entry.getValue()).equals(Rational.ONE);
			Color fill = (isZoom100Percent ? Color.lightGray : Color.white);
			
			g2Copy.setColor(fill);
			g2Copy.fillRect(box.x, box.y, box.width, box.height);
			
			g2Copy.setColor(DARK_GRAY);
			g2Copy.drawRect(box.x, box.y, box.width, box.height);
			
			// Identity check against the stored key object. The dot is 5px, inset 3px in the 10px
			// box.
			if (box == _zoomSlider._currentZoomBox) {
				g2Copy.setColor(Color.blue);
				g2Copy.fillOval(box.x + 3, box.y + 3, 5, 5);
			}
		}
	}
	
	private void zoomChanged() {
		_pertPanel.invalidate();
		// Re-lays the panel for the new zoom, then repaints both header views.
		_pertPanel.validate();
		
		JScrollPane scrollPane = _pertPanel.getPlotDisplay().getScrollPane();
		scrollPane.getColumnHeader().getView().repaint();
		scrollPane.getRowHeader().getView().repaint();
	}
	
	/**
	 * Rebuilt on every paint. Rectangle keys compare by value and differ in y, so each option
	 * keeps its own entry.
	 */
	private class ZoomSlider {
		private final Rectangle _plusBox;
		private final Map<Rectangle, Integer> _zoomBoxMap = new HashMap<Rectangle, Integer>();
		private Rectangle _currentZoomBox;
		private final Rectangle _minusBox;
		
		private ZoomSlider() {
			int x = _topLeft.x;
			int y = _topLeft.y;
			
			// Example: with the viewport at (0,0), the top-left is (20,20). The plus box spans y
			// 20 to 40, and option boxes start at (25,40). With 5 options, the minus box begins at
			// y 90.
			_plusBox = new Rectangle(x, y, 20, 20);
			
			x += 5;
			y += 20;
			
			Rational currentZoom = _pertLogic.getZoom();
			int lastIndex = PertPlotLogic.ZOOM_OPTIONS.size() - 1;
			
			// boxes are laid out top-down from the highest zoom index to the lowest
			for (int i = 0; i <= lastIndex; i++) {
				Rectangle zoomBox = new Rectangle(x, y, ZOOM_BOX_HEIGHT, ZOOM_BOX_HEIGHT);
				int index = lastIndex - i; 
				_zoomBoxMap.put(zoomBox, index);
				
				Rational zoom = PertPlotLogic.ZOOM_OPTIONS.get(index);
				// Stays null when the current zoom matches no option, so no dot is drawn.
				if (zoom.equals(currentZoom)) {
					_currentZoomBox = zoomBox;
				}
				
				y += ZOOM_BOX_HEIGHT;
			}
			
			x -= 5;
			
			_minusBox = new Rectangle(x, y, 20, 20);
		}
		
		/**
		 * Tests plus, then each option box, then minus. Returns null outside all of them.
		 */
		private I_ZoomAction getZoomAction(Point pt) {
			if (_plusBox.contains(pt)) {
				return new ZoomInAction();
			}
			
			for (Map.Entry<Rectangle, Integer> entry : _zoomBoxMap.entrySet()) {
				Rectangle r = entry.getKey();
				
				if (r.contains(pt)) {
					return new SetZoomIndexAction(entry.getValue());
				}
			}
			
			if (_minusBox.contains(pt)) {
				return new ZoomOutAction();
			}
			
			return null;
		}
		
		private boolean contains(Point pt) {
			if (getZoomAction(pt) != null) {
				return true;
			}
			
			return false;
		}
		
		private Rectangle getBoxForCurrentZoom() {
			for (Map.Entry<Rectangle, Integer> entry : _zoomBoxMap.entrySet()) {
				// The Integer value is unboxed for a numeric comparison. The method returns null
				// when no box has the current index.
				if (entry.getValue() == _pertLogic.getZoomIndex()) {
					return entry.getKey();
				}
			}
			
			return null;
		}
	}
	
	private class ZoomInAction implements I_ZoomAction {
		@Override
		public void zoom() {
			// Does nothing at the top of the range, just as ZoomOutAction does nothing at the
			// bottom.
			if (_pertLogic.canIncreaseZoom()) {
				_pertLogic.increaseZoom();
			}
		}
	}
	
	private class ZoomOutAction implements I_ZoomAction {
		@Override
		public void zoom() {
			if (_pertLogic.canDecreaseZoom()) {
				_pertLogic.decreaseZoom();
			}
		}
	}
	
	private class SetZoomIndexAction implements I_ZoomAction {
		private final int _zoomIndex; 
		
		private SetZoomIndexAction(int zoomIndex) {
			_zoomIndex = zoomIndex;
		}
		
		@Override
		public void zoom() {
			_pertLogic.setZoomIndex(_zoomIndex);
		}
	}
	
	/**
	 * Holds the screen position and zoom index from the press. Each drag recomputes the target
	 * index from those values.
	 */
	private class DragHandler {
		private Point _mousePressedLoc;
		private int _zoomIndex;
		
		private int _diffUp;
		private int _diffDown;
		
		private void mousePressed(Rectangle zoomBoxRect, Point pt) {
			_mousePressedLoc = MouseInfo.getPointerInfo().getLocation();
			
			_zoomIndex = _pertLogic.getZoomIndex();
			
			// Distance from the press to the box's top and bottom edges. Example: a box at y 60,
			// pressed at y 64, gives 4 and 6.
			_diffUp = pt.y - zoomBoxRect.y;
			_diffDown = zoomBoxRect.y + zoomBoxRect.height - pt.y;
		}
		
		private void mouseDragged() {
			if (isDragOperationHappening()) {
				Point pt = MouseInfo.getPointerInfo().getLocation();
				
				int yDelta = pt.y - _mousePressedLoc.y;
				
				// measure from the edge of the pressed box, so that leaving it moves one step
				if (yDelta < 0) {
					yDelta -= _diffDown;
				} else if (yDelta > 0) {
					yDelta += _diffUp;
				}
				
				// Negated because up on screen means a higher index. Example: a press 4px below
				// the top edge is 6px above the bottom edge, and a 7px drag down gives 7+4 = 11,
				// which is -1 index.
				int zoomIndexDelta = (-yDelta / ZOOM_BOX_HEIGHT);
				
				int newZoomIndex = _zoomIndex + zoomIndexDelta;
				
				// Keeps the result between 0 and the last option index.
				if (newZoomIndex < 0) {
					newZoomIndex = 0;
				} else {
					int maxZoomIndex = PertPlotLogic.ZOOM_OPTIONS.size() - 1;
					
					if (newZoomIndex > maxZoomIndex) {
						newZoomIndex = maxZoomIndex;
					}
				}
				
				// Skips re-layout when the drag has not crossed a step.
				if (_pertLogic.getZoomIndex() != newZoomIndex) {
					_pertLogic.setZoomIndex(newZoomIndex);
					zoomChanged();
				}
			}
		}
		
		private void mouseReleased() {
			// Ends the drag, so willHandleMouseEvent stops claiming events outside the slider.
			_mousePressedLoc = null;
		}
		
		private boolean isDragOperationHappening() {
			if (_mousePressedLoc != null) {
				return true;
			}
			
			return false;
		}
	}
	
	private interface I_ZoomAction {
		void zoom();
	}
}
