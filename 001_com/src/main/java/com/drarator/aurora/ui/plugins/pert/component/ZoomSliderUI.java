/*
 * Paints a vertical zoom control over a panel's visible area and turns mouse input on it into zoom
 * changes on the plot's PertPlotLogic. Each paint rebuilds a ZoomSlider from the current visible
 * rectangle and zoom. That slider holds a plus button, one small box per entry of
 * PertPlotLogic.ZOOM_OPTIONS and a minus button. Mouse handling hit-tests against the slider from
 * the latest paint. A click runs the action under the pointer. Pressing on the box for the current
 * zoom arms DragHandler, whose drags step the zoom index. After any change, zoomChanged re-lays
 * the panel and repaints the scroll pane's headers.
 */
package com.drarator.aurora.ui.plugins.pert.component;

import com.drarator.aurora.ui.plugins.pert.logic.PertPlotLogic;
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

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jdesktop.jxlayer.JXLayer;
import org.jdesktop.jxlayer.plaf.AbstractLayerUI;

public class ZoomSliderUI extends AbstractLayerUI<JPanel> {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Side of each zoom-option box in pixels, and also the drag distance per zoom step.
	 */
	private static final int ZOOM_BOX_HEIGHT = 10;
	
	private static final Color DARK_GRAY = new Color(75, 75, 75);
	private static final Color DARK_BLUE = new Color(0, 0, 150);
	
	private final PertPlotPanel _pertPanel;
	private final PertPlotLogic _pertLogic;
	
	/**
	 * Both are reassigned on every paint. _topLeft must be set before a ZoomSlider is built,
	 * because its constructor reads it.
	 */
	private JPanel _panel;
	private Point _topLeft;
	
	private ZoomSlider _zoomSlider;
	
	private final DragHandler _dragHandler = new DragHandler();
	
	public ZoomSliderUI(PertPlotPanel pertPanel) {
        _pertPanel = pertPanel;
        _pertLogic = pertPanel.getLogic();
    }
	
	@Override
    protected final void paintLayer(Graphics2D g2, JXLayer<? extends JPanel> layer) {
		// Drawing goes to a copy, so the antialiasing hint, colours and stroke set below stay off
		// the caller's Graphics2D.
		Graphics2D g2Copy = buildCopyOfGraphicsObject(g2);
		drawBackgroundAndBorders(g2Copy);
		
        _panel = layer.getView();
        
        // Order matters here: the view feeds getTopLeftPoint, and the new ZoomSlider lays itself
        // out from _topLeft.
        _topLeft = getTopLeftPoint();
        _zoomSlider = new ZoomSlider();
        
        // Drawn top-down in layout order: plus, then the option boxes, then minus.
        drawPlusBoxOrMinusBox(g2Copy, _zoomSlider._plusBox, true);
        
        drawZoomBoxes(g2Copy);
        
        drawPlusBoxOrMinusBox(g2Copy, _zoomSlider._minusBox, false);
    }
	
	@Override
	protected void processMouseEvent(MouseEvent mouseEvent, JXLayer<? extends JPanel> layer) {
		Point pt = mouseEvent.getPoint();
		
		if (mouseEvent.getID() == MouseEvent.MOUSE_CLICKED) {
			I_ZoomAction zoomAction = _zoomSlider.getZoomAction(pt);
			
			if (zoomAction != null) {
				zoomAction.zoom();
				zoomChanged();
			}
		} else if (mouseEvent.getID() == MouseEvent.MOUSE_PRESSED) {
			// Only a press inside the box of the current zoom starts a drag. Presses elsewhere
			// leave DragHandler idle.
			Rectangle zoomBoxRect = _zoomSlider.getBoxForCurrentZoom();
			
			if (zoomBoxRect.contains(pt)) {
				_dragHandler.mousePressed(zoomBoxRect, pt);
			}
		} else if (mouseEvent.getID() == MouseEvent.MOUSE_RELEASED) {
			_dragHandler.mouseReleased();
		}
		
		// The event is marked consumed in every branch, whether or not it hit the slider.
		mouseEvent.consume();
	}
	
	@Override
	protected void processMouseMotionEvent(MouseEvent mouseEvent, JXLayer<? extends JPanel> layer) {
		// Before the first paint there is no panel to set a cursor on.
		if (_panel == null) {
			return;
		}
		
		if (mouseEvent.getID() == MouseEvent.MOUSE_MOVED) {
			boolean useHandCursor = _zoomSlider != null && _zoomSlider.contains(mouseEvent.getPoint());
			// A null cursor makes the panel inherit its parent's cursor, which restores the normal
			// pointer off the slider.
			Cursor cursor = (useHandCursor ? Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) : null);
			
			// Reference comparison works because getPredefinedCursor hands back a shared instance.
			// It avoids setting the same cursor on every move.
			if (_panel.getCursor() != cursor) {
				_panel.setCursor(cursor);
			}
		} else if (mouseEvent.getID() == MouseEvent.MOUSE_DRAGGED) {
			_dragHandler.mouseDragged();
		}
		
		mouseEvent.consume();
	}
	
	private Point getTopLeftPoint() {
		// Anchoring to the visible rectangle keeps the slider 5px inside the top-left corner of
		// what is shown, even when the panel is scrolled.
		Rectangle r = _panel.getVisibleRect();
		int buffer = 5;
		
		int topLeftX = r.x + buffer;
		int topLeftY = r.y + buffer;
		
		return new Point(topLeftX, topLeftY);
	}
	
	private Graphics2D buildCopyOfGraphicsObject(Graphics2D g2) {
        Graphics2D g2Copy = (Graphics2D) g2.create();
        g2Copy.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        
        return g2Copy;
    }
	
	private void drawBackgroundAndBorders(Graphics2D g2Copy) {
        g2Copy.setColor(_pertPanel.getBackground());
        
        // Only the clip area is filled, so a partial repaint covers just what is being redrawn.
        Rectangle r = g2Copy.getClipBounds();
        g2Copy.fillRect(r.x, r.y, r.width, r.height);
        
        g2Copy.setColor(Color.black);
        
        int xRightEdge = r.x + r.width - 1;
        
        g2Copy.drawLine(r.x, r.y, xRightEdge, r.y);
        
        int height = _pertPanel.getPlotDisplay().getYAxisDisplayLogic().getSize();
        int zoomedHeight = PertPlotUtil.getDisplaySize(_pertLogic, height);
        // The right-hand border runs from the top of the clip down to the y-axis size as converted
        // by PertPlotUtil.getDisplaySize for the current zoom.
        g2Copy.drawLine(xRightEdge, r.y, xRightEdge, zoomedHeight);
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
		
		// Offsets assume a 20x20 box. A 3px bar runs across the middle from x+5 to x+15, and the
		// plus box adds a vertical bar from y+5 to y+15.
		g2Copy.drawLine(box.x + 5, box.y + 10, box.x + 15, box.y + 10);
		
		if (isPlusBox) {
			g2Copy.drawLine(box.x + 10, box.y + 5, box.x + 10, box.y + 15);
		}
		
		// Restores the width saved before, so later drawing on this copy uses the original stroke.
		g2Copy.setStroke(hold);
	}
	
	private void drawZoomBoxes(Graphics2D g2Copy) {
		for (Map.Entry<Rectangle, Integer> entry : _zoomSlider._zoomBoxMap.entrySet()) {
			Rectangle box = entry.getKey();
			// The option at 100% zoom gets a light grey fill as a reference mark.
			boolean isZoom100Percent = _pertLogic.getZoom(entry.getValue()).equals(Rational.ONE);
			Color fill = (isZoom100Percent ? Color.lightGray : Color.white);
			
			g2Copy.setColor(fill);
			g2Copy.fillRect(box.x, box.y, box.width, box.height);
			
			g2Copy.setColor(DARK_GRAY);
			g2Copy.drawRect(box.x, box.y, box.width, box.height);
			
			// Identity comparison is enough, since _currentZoomBox is one of the map's own key
			// objects. The 5px dot sits 3px inside the 10px box.
			if (box == _zoomSlider._currentZoomBox) {
				g2Copy.setColor(Color.blue);
				g2Copy.fillOval(box.x + 3, box.y + 3, 5, 5);
			}
		}
	}
	
	private void zoomChanged() {
		_pertPanel.maybeToggleJxLayer();

		// invalidate then validate re-lays the panel at the new zoom. The header views are then
		// repainted explicitly.
		_pertPanel.invalidate();
		_pertPanel.validate();
		
		JScrollPane scrollPane = _pertPanel.getPlotDisplay().getScrollPane();
		scrollPane.getColumnHeader().getView().repaint();
		scrollPane.getRowHeader().getView().repaint();
	}
	
	/**
	 * Geometry snapshot for one paint. Rectangle compares by value, and each box has a different
	 * y, so every option gets its own map key.
	 */
	private class ZoomSlider {
		private final Rectangle _plusBox;
		private final Map<Rectangle, Integer> _zoomBoxMap = new HashMap<Rectangle, Integer>();
		private Rectangle _currentZoomBox;
		private final Rectangle _minusBox;
		
		private ZoomSlider() {
			int x = _topLeft.x;
			int y = _topLeft.y;
			
			// Example: with top-left (5,5), the plus box spans y 5 to 25. Option boxes start at
			// (10,25) and each takes 10px, so with 4 options the minus box starts at y 65.
			_plusBox = new Rectangle(x, y, 20, 20);
			
			// The 5px indent centres the 10px option boxes under the 20px buttons.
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
				// If no option equals the current zoom, _currentZoomBox stays null and no box gets
				// the dot.
				if (zoom.equals(currentZoom)) {
					_currentZoomBox = zoomBox;
				}
				
				y += ZOOM_BOX_HEIGHT;
			}
			
			x -= 5;
			
			_minusBox = new Rectangle(x, y, 20, 20);
		}
		
		/**
		 * Returns a fresh action for whichever area holds the point, or null outside the slider.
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
				// The map value is an Integer, which unboxes here, so the comparison is numeric.
				// Returns null when no box carries the logic's current index.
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
			// The guard makes a click on plus at the highest zoom do nothing, and ZoomOutAction
			// does the same at the lowest.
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
	 * Tracks the pointer in screen coordinates from MouseInfo, not event coordinates. The new
	 * index is always computed from the index captured at the press, not added step by step.
	 */
	private class DragHandler {
		private Point _mousePressedLoc;
		private int _zoomIndex;
		
		private int _diffUp;
		private int _diffDown;
		
		private void mousePressed(Rectangle zoomBoxRect, Point pt) {
			_mousePressedLoc = MouseInfo.getPointerInfo().getLocation();
			
			_zoomIndex = _pertLogic.getZoomIndex();
			
			// Distances from the pressed point to the box's top and bottom edges. Example: a box
			// at y 45 with height 10, pressed at y 48, gives _diffUp 3 and _diffDown 7.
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
				
				// Up on screen raises the index. Example: a press 3px below the top, then a drag
				// of 8px up, gives -8-7 = -15, and -(-15)/10 = 1 step up. Integer division
				// truncates toward zero.
				int zoomIndexDelta = (-yDelta / ZOOM_BOX_HEIGHT);
				
				int newZoomIndex = _zoomIndex + zoomIndexDelta;
				
				// Clamped to 0 through size-1, so long drags stop at the first or last option.
				if (newZoomIndex < 0) {
					newZoomIndex = 0;
				} else {
					int maxZoomIndex = PertPlotLogic.ZOOM_OPTIONS.size() - 1;
					
					if (newZoomIndex > maxZoomIndex) {
						newZoomIndex = maxZoomIndex;
					}
				}
				
				// Updating only on a real change keeps repeated drag events within one step from
				// re-laying the panel.
				if (_pertLogic.getZoomIndex() != newZoomIndex) {
					_pertLogic.setZoomIndex(newZoomIndex);
					zoomChanged();
				}
			}
		}
		
		private void mouseReleased() {
			// Clearing the press point ends the drag. Later drag events are ignored until the next
			// press on the current box.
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
