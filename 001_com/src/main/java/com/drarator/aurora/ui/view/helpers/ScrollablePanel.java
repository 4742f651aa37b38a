package com.drarator.aurora.ui.view.helpers;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * A panel for use inside a JScrollPane with scroll steps relative to the visible area.
 */
public class ScrollablePanel extends JPanel implements Scrollable {

	public ScrollablePanel(){
		// Defaults to a FlowLayout that tracks neither viewport width nor height.
		this(new FlowLayout());
	}
	
	public ScrollablePanel(LayoutManager lm){
		this(lm, false, false);
	}
	
	/**
	 * 
	 * @param lm LayoutManager
	 * @param tracksWidth always fill the viewport horizontally. (No horizontal scroll bar required)
	 * @param tracksHeight always fill the viewport vertically. (No vertical scroll bar required)
	 */
	public ScrollablePanel(LayoutManager lm, boolean tracksWidth, boolean tracksHeight){
		super(lm) ;
		_tracksWidth = tracksWidth;
		_tracksHeight = tracksHeight;
	}

	/**
	 * The viewport size is the preferred size.
	 */
	public Dimension getPreferredScrollableViewportSize() {
		// The scroll pane asks for the panel's full preferred size, so it grows to show all
		// content when room allows.
		return this.getPreferredSize();
	}

	/**
	 * Get the height or width of a "unit" of horizontal or vertical scrolling.
	 * 
	 * @param visibleRect
	 *            the view area visible within the viewport
	 * @param orientation
	 *            either SwingConstants.VERTICAL or SwingConstants.HORIZONTAL
	 * @param direction
	 *            less than zero to scroll up/left, greater than zero for
	 *            down/right
	 */
	public int getScrollableUnitIncrement(Rectangle visibleRect,
			int orientation, int direction) {
		if (orientation == SwingConstants.VERTICAL) {
			// One unit is an eighth of the visible extent, e.g. a 400 pixel high view scrolls 50
			// pixels per step; direction is ignored.
			return (int) Math.round(visibleRect.height / 8.0);
		} else {
			return (int) Math.round(visibleRect.width / 8.0);
		}
	}

	/**
	 * Get the height or width of a "block" of horizontal or vertical scrolling.
	 * 
	 * @param visibleRect
	 *            the view area visible within the viewport
	 * @param orientation
	 *            either SwingConstants.VERTICAL or SwingConstants.HORIZONTAL
	 * @param direction
	 *            less than zero to scroll up/left, greater than zero for
	 *            down/right
	 */
	public int getScrollableBlockIncrement(Rectangle visibleRect,
			int orientation, int direction) {
		if (orientation == SwingConstants.VERTICAL) {
			// One block is two thirds of the visible extent, e.g. 300 pixels gives 200, so some
			// content stays visible after paging.
			return (int) Math.round(visibleRect.height / 1.5);
		} else {
			return (int) Math.round(visibleRect.width / 1.5);
		}
	}

	/**
	 * Returns the tracksWidth value given at construction.
	 */
	public boolean getScrollableTracksViewportWidth() {
		return _tracksWidth;
	}

	/**
	 * Returns the tracksHeight value given at construction.
	 */
	public boolean getScrollableTracksViewportHeight() {
		return _tracksHeight;
	}

	private static final long serialVersionUID = 748951786810063860L;
	private final boolean _tracksHeight;
	private final boolean _tracksWidth;
}
