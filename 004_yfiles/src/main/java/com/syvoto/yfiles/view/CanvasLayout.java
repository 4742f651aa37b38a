/*
 * Lays out a canvas container built from up to six keyed children. The renderer pane, canvas panel
 * and glass pane share one content rectangle, the two scroll bars sit along the right and bottom
 * edges, and a corner component fills the gap between the bars. Children are registered by key
 * through addLayoutComponent and kept in fields; adding a different child under a key already in
 * use detaches the previous one from its parent. The size and layout methods cast the parent to
 * CanvasComponent and read its scroll bar policies, zoom, view point and content bounds, and they
 * show an as-needed bar when the content reaches past the visible area. scrollBarsChanged repeats
 * the visibility decision without moving anything, so a caller can tell whether a new layout pass
 * would toggle a bar.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;

class CanvasLayout implements LayoutManager {

	/**
	 * Policy values are compared with the ones CanvasComponent reports. Any policy other than
	 * these ALWAYS and NEVER constants falls to the default branches, where a bar shows only when
	 * the content overflows.
	 */
	private static final int VERTICAL_SCROLLBAR_ALWAYS = 22;
	private static final int VERTICAL_SCROLLBAR_NEVER = 21;
	private static final int HORIZONTAL_SCROLLBAR_ALWAYS = 32;
	private static final int HORIZONTAL_SCROLLBAR_NEVER = 31;

	/**
	 * Constraint names passed to addLayoutComponent. Each name selects the field that holds the
	 * child. A child added under any other name is not tracked, so this layout never sizes or
	 * places it.
	 */
	static String RENDERER_PANE_KEY = "CanvasLayout.RENDERER_PANE"; // NON-NLS
	static String GLASS_PANE_KEY = "CanvasLayout.GLASS_PANE"; 		// NON-NLS
	static String CANVAS_KEY = "CanvasLayout.CANVAS"; 				// NON-NLS
	static String CORNER_KEY = "CanvasLayout.CORNER";				// NON-NLS
	static String HORIZONTAL_SCROLLBAR_KEY = "CanvasLayout.HORIZONTAL_SCROLLBAR"; // NON-NLS
	static String VERTICAL_SCROLLBAR_KEY = "CanvasLayout.VERTICAL_SCROLLBAR"; // NON-NLS

	/**
	 * The current child for each role, or null if none was added or it has been removed. doLayout
	 * copies each field into a local before using it.
	 */
	JComponent rendererPane;
	JPanel glassPane;
	CanvasPanel canvas;
	JScrollBar verticalScrollBar;
	JScrollBar horizontalScrollBar;
	Component corner;

	/**
	 * Must be {@link Container#getTreeLock() synchronized}
	 */
	@Override
	public void addLayoutComponent(String name, Component comp) {
		synchronized (comp.getTreeLock()) {
			addComponent(name, comp);
		}
	}

	/**
	 * The key picks the role field, and the cast ties that key to a type. replaceComponent runs
	 * before the cast, so a child of the wrong type, such as a non-CanvasPanel under the canvas
	 * key, throws ClassCastException after the previous child has already been detached.
	 */
	private void addComponent(String key, Component component) {
		if (GLASS_PANE_KEY.equals(key)) {
			glassPane = (JPanel) replaceComponent(glassPane, component);
			return;
		}
		if (CANVAS_KEY.equals(key)) {
			canvas  = (CanvasPanel) replaceComponent(canvas, component);
			
			return;
		}
		if (VERTICAL_SCROLLBAR_KEY.equals(key)) {
			verticalScrollBar  = (JScrollBar) replaceComponent(verticalScrollBar,
					component);
			return;
		}
		if (HORIZONTAL_SCROLLBAR_KEY.equals(key)) {
			horizontalScrollBar  = (JScrollBar) replaceComponent(horizontalScrollBar,
					component);
			return;
		}
		if (CORNER_KEY.equals(key)) {
			corner  = replaceComponent(corner, component);
			return;
		}
		if (RENDERER_PANE_KEY.equals(key)) {
			rendererPane = (JComponent) replaceComponent(rendererPane, component);
		}
	}

	/**
	 * Must be {@link Container#getTreeLock() synchronized}
	 */
	@Override
	public void removeLayoutComponent(Component component) {
		synchronized (component.getTreeLock()) {
			removeComponent(component);
		}
	}

	/**
	 * Compares by identity and clears only the first field that holds this instance. A component
	 * that fills no role is ignored.
	 */
	private void removeComponent(Component component) {
		if (glassPane == component) {
			glassPane = null;
			return;
		}
		if (canvas == component) {
			canvas = null;
			return;
		}
		if (verticalScrollBar == component) {
			verticalScrollBar = null;
			return;
		}
		if (horizontalScrollBar == component) {
			horizontalScrollBar = null;
			return;
		}
		if (corner == component) {
			corner = null;
			return;
		}
		if (rendererPane == component) {
			rendererPane = null;
		}
	}

	/**
	 * Must be {@link Container#getTreeLock() synchronized}
	 */
	@Override
	public Dimension preferredLayoutSize(Container parent) {
		synchronized (parent.getTreeLock()) {
			return computePreferredLayoutSize(parent);
		}
	}

	/**
	 * The preferred size is the insets, plus the larger of the canvas and glass pane preferred
	 * sizes, plus the thickness of each bar that the policy or the content requires. For example,
	 * insets of 2 on every side, a 400x300 canvas and an ALWAYS vertical bar 15 wide give 4+400+15
	 * = 419 by 4+300 = 304.
	 */
	private Dimension computePreferredLayoutSize(Container parent) {
		CanvasComponent c = (CanvasComponent) parent;
		int vertPolicy = c.getVerticalScrollBarPolicy();
		int horizontalScrollBarPolicy = c.getHorizontalScrollBarPolicy();
		double zoom = c.getZoom();
		Insets insets = c.getInsets();
		int width = insets.left + insets.right;
		int height = insets.top + insets.bottom;

		RectD bounds = null;
		Dimension viewSize = null;

		// Content bounds are read only when a canvas exists. Without a canvas, an as-needed bar
		// adds nothing to the preferred size.
		if (canvas != null) {
			bounds = getContentBounds(c);
			viewSize = canvas.getPreferredSize();
		}

		if (glassPane != null) {
			if (viewSize != null) {
				// Widens viewSize in each direction to the larger of the canvas and glass pane
				// preferred sizes.
				viewSize.setSize(Math.max(viewSize.getWidth(), glassPane.getPreferredSize().getWidth()),
						Math.max(viewSize.getHeight(), glassPane.getPreferredSize().getHeight()));
			} else 
				viewSize = glassPane.getPreferredSize();
		}

		if (viewSize != null) {
			width += viewSize.width;
			height += viewSize.height;
		}
		
		if (verticalScrollBar != null && vertPolicy != VERTICAL_SCROLLBAR_NEVER) {
			if (vertPolicy == VERTICAL_SCROLLBAR_ALWAYS)
				 width += verticalScrollBar.getPreferredSize().width;
			else if (viewSize != null && bounds != null) {
				// Content bounds are compared in the same units as the view point, while viewSize
				// is in pixels, so dividing by zoom converts the view. At zoom 2, a 300-pixel-high
				// view shows 150 units, and content 200 high adds the vertical bar width.
				if (bounds.height > viewSize.height / zoom) {
					width += verticalScrollBar.getPreferredSize().width;
				}
			}
		}
		if (horizontalScrollBar != null && horizontalScrollBarPolicy != HORIZONTAL_SCROLLBAR_NEVER) {
			if (horizontalScrollBarPolicy == HORIZONTAL_SCROLLBAR_ALWAYS) {
				height += horizontalScrollBar.getPreferredSize().height;
			} else if (viewSize != null && bounds != null) {
				if (bounds.width > viewSize.width / zoom) {
					height += horizontalScrollBar.getPreferredSize().height;
				}
			}
		}

		return new Dimension(width, height);
	}

	/**
	 * Must be {@link Container#getTreeLock() synchronized}
	 */
	@Override
	public Dimension minimumLayoutSize(Container parent) {
		synchronized (parent.getTreeLock()) {
			return computeMinimumLayoutSize(parent);
		}
	}

	/**
	 * The minimum size adds the canvas minimum to the thickness of each bar whose policy is not
	 * NEVER, whatever the content. Along a bar's length it takes the maximum instead. The glass
	 * pane minimum only acts as a lower bound on the result.
	 */
	private Dimension computeMinimumLayoutSize(Container parent) {
		CanvasComponent c = (CanvasComponent) parent;
		int vertPolicy = c.getVerticalScrollBarPolicy();
		int horizontalScrollBarPolicy = c.getHorizontalScrollBarPolicy();
		Insets insets = c.getInsets();
		int width = insets.left + insets.right;
		int height = insets.top + insets.bottom;

		if (canvas != null) {
			Dimension minSize = canvas.getMinimumSize();
			width += minSize.width;
			height += minSize.height;
		}
		
		if (verticalScrollBar != null && vertPolicy != VERTICAL_SCROLLBAR_NEVER) {
			Dimension minSize = verticalScrollBar.getMinimumSize();
			width += minSize.width;
			height = Math.max(height, minSize.height);
		}
		if (horizontalScrollBar != null && horizontalScrollBarPolicy != HORIZONTAL_SCROLLBAR_NEVER) {
			Dimension minSize = horizontalScrollBar.getMinimumSize();
			width = Math.max(width, minSize.width);
			height += minSize.height;
		}
		if (glassPane != null) {
			width = Math.max(width, glassPane.getMinimumSize().width);
			height = Math.max(height, glassPane.getMinimumSize().height);
		}
		return new Dimension(width, height);
	}


	/**
	 * Must be {@link Container#getTreeLock() synchronized}
	 */
	@Override
	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
			doLayout(parent);
		}
	}

	/**
	 * Shrinks the inset area by the thickness of each visible bar, places the bars on the right
	 * and bottom edges, and gives the remaining rectangle to the renderer pane, the canvas and the
	 * glass pane alike.
	 */
	private void doLayout(Container parent) {
		CanvasComponent c = (CanvasComponent) parent;
		Dimension size = c.getSize();
		int vertPolicy = c.getVerticalScrollBarPolicy();
		int horizontalScrollBarPolicy = c.getHorizontalScrollBarPolicy();

		Rectangle bounds_ = new Rectangle(size);

		Insets insets = parent.getInsets();
		bounds_.x += insets.left;
		bounds_.y += insets.top;
		bounds_.width -= insets.left + insets.right;
		bounds_.height -= insets.top + insets.bottom;

		RectD b = getContentBounds(c);
		PointD viewPoint = c.getViewPoint();
		double zoom = c.getZoom();

		boolean verticalScrollBarVisible = false;
		
		switch (vertPolicy) {
		case VERTICAL_SCROLLBAR_NEVER:
			verticalScrollBarVisible = false;
			break;
		case VERTICAL_SCROLLBAR_ALWAYS:
			verticalScrollBarVisible = true;
			break;
		default:
			// With an as-needed policy, the bar shows when the content's top lies above the view
			// point or its bottom lies below the visible bottom, each test allowing one unit of
			// slack. This first test divides the full component height by zoom, before any
			// horizontal bar is taken off.
			verticalScrollBarVisible = b.y + 1 < viewPoint.y ||
			b.y + b.height - 1 > viewPoint.y + size.height / zoom;
		}
		// Width starts at zero, so when the vertical bar is hidden both the bar and the corner get
		// no width.
		Rectangle tmpVert = new Rectangle(0, bounds_.y, 0, 0);
		final JScrollBar vbar = verticalScrollBar;
		if (verticalScrollBarVisible && vbar != null) {
			int vbarWidth = vbar.getPreferredSize().width;
			bounds_.width -= vbarWidth;
			tmpVert.width = vbarWidth;
			tmpVert.x = bounds_.x + bounds_.width;
		}
		boolean horizontalScrollBarVisible = false;
		
		switch (horizontalScrollBarPolicy) {
		case HORIZONTAL_SCROLLBAR_NEVER:
			horizontalScrollBarVisible = false;
			break;
		case HORIZONTAL_SCROLLBAR_ALWAYS:
			horizontalScrollBarVisible = true;
			break;
		default:
			// Uses bounds_.width, which a visible vertical bar has already narrowed, so that
			// narrower view can trigger the horizontal bar.
			horizontalScrollBarVisible = b.x + 1 < viewPoint.x ||
			b.x + b.width - 1 > viewPoint.x + bounds_.width / zoom;
		}
		Rectangle tmpHor = new Rectangle(bounds_.x, 0, 0, 0);
		final JScrollBar hbar = horizontalScrollBar;
		if (horizontalScrollBarVisible && hbar != null) {
			int hbarHeight = hbar.getPreferredSize().height;
			bounds_.height -= hbarHeight;
			tmpHor.height = hbarHeight;
			tmpHor.y = bounds_.y + bounds_.height;
			// A horizontal bar lowers the visible height, which can make the content overflow
			// vertically. The vertical test is repeated with the reduced height, and on a hit the
			// vertical bar takes its width from the view. The horizontal test is not run again
			// afterwards.
			if(!verticalScrollBarVisible && vbar != null && VERTICAL_SCROLLBAR_NEVER != vertPolicy) {
				verticalScrollBarVisible = b.y + 1 < viewPoint.y ||
				b.y + b.height - 1 > viewPoint.y + bounds_.height / zoom;
				if (verticalScrollBarVisible) {
					int vbarWidth = vbar.getPreferredSize().width;
					bounds_.width -= vbarWidth;
					tmpVert.width = vbarWidth;
					tmpVert.x = bounds_.x + bounds_.width;
				}
			}
		}

		// Bar lengths are set only here, after both thicknesses have been subtracted, so each bar
		// ends at the corner instead of running under the other bar.
		tmpVert.height = bounds_.height;
		tmpHor.width = bounds_.width;

		// Called on the parent before any child is moved or resized.
		c.prepareLayout();
		if (vbar != null) {
			vbar.setBounds(tmpVert.x, tmpVert.y, tmpVert.width, tmpVert.height);
			// A hidden bar still gets its bounds; the visibility flag alone decides whether it
			// shows.
			vbar.setVisible(verticalScrollBarVisible);
		}
		if (hbar != null) {
			hbar.setBounds(tmpHor.x, tmpHor.y, tmpHor.width, tmpHor.height);
			hbar.setVisible(horizontalScrollBarVisible);
		}

		JComponent rendererPane_ = this.rendererPane;
		if (rendererPane_ != null) {
			rendererPane_.setBounds(bounds_);
		}

		CanvasPanel canvasComponent = this.canvas;
		if (canvasComponent != null) {
			canvasComponent.setBounds(bounds_);
		}

		Component corner_ = this.corner;
		if (corner_ != null) {
			// The corner takes the square where the right and bottom bars meet. Its size comes
			// from the two bar thicknesses, and it shows only when both bars are visible.
			corner_.setBounds(bounds_.x + bounds_.width,
					bounds_.y + bounds_.height,
					tmpVert.width, tmpHor.height);
			corner_.setVisible(verticalScrollBarVisible &&
					horizontalScrollBarVisible);
		}
		
		JPanel glassPane1 = this.glassPane;
		if (glassPane1 != null) {
			glassPane1.setBounds(bounds_);
		}
	}

	/**
	 * Must be {@link Container#getTreeLock() synchronized}
	 */
	boolean scrollBarsChanged(Container parent) {
		synchronized (parent.getTreeLock()) {
			return computeScrollBarsChanged(parent);
		}
	}

	/**
	 * Runs the same visibility decision as doLayout but changes no component. It returns whether
	 * the result differs from what the bars show right now.
	 */
	private boolean computeScrollBarsChanged(Container parent) {
		CanvasComponent c = (CanvasComponent) parent;
		Dimension size = c.getSize();
		int vertPolicy = c.getVerticalScrollBarPolicy();
		int horizontalScrollBarPolicy = c.getHorizontalScrollBarPolicy();

		Rectangle bounds_ = new Rectangle(size);

		Insets insets = parent.getInsets();
		bounds_.x += insets.left;
		bounds_.y += insets.top;
		bounds_.width -= insets.left + insets.right;
		bounds_.height -= insets.top + insets.bottom;

		RectD b = getContentBounds(c);
		PointD viewPoint = c.getViewPoint();
		double zoom = c.getZoom();

		boolean verticalScrollBarVisible = false;

		switch (vertPolicy) {
		case VERTICAL_SCROLLBAR_NEVER:
			verticalScrollBarVisible = false;
			break;
		case VERTICAL_SCROLLBAR_ALWAYS:
			verticalScrollBarVisible = true;
			break;
		default:
			verticalScrollBarVisible = b.y + 1 < viewPoint.y ||
			b.y + b.height - 1 > viewPoint.y + size.height / zoom;
		}

		Rectangle tmpVert = new Rectangle(0, bounds_.y, 0, 0);
		final JScrollBar vbar = verticalScrollBar;
		if (verticalScrollBarVisible && vbar != null) {
			int vbarWidth = vbar.getPreferredSize().width;
			bounds_.width -= vbarWidth;
			tmpVert.width = vbarWidth;
			tmpVert.x = bounds_.x + bounds_.width;
		}
		boolean horizontalScrollBarVisible = false;

		switch (horizontalScrollBarPolicy) {
		case HORIZONTAL_SCROLLBAR_NEVER:
			horizontalScrollBarVisible = false;
			break;
		case HORIZONTAL_SCROLLBAR_ALWAYS:
			horizontalScrollBarVisible = true;
			break;
		default:
			horizontalScrollBarVisible = b.x + 1 < viewPoint.x ||
			b.x + b.width - 1 > viewPoint.x + bounds_.width / zoom;
		}
		Rectangle tmpHor = new Rectangle(bounds_.x, 0, 0, 0);
		final JScrollBar hbar = horizontalScrollBar;
		if (horizontalScrollBarVisible && hbar != null) {
			int hbarHeight = hbar.getPreferredSize().height;
			bounds_.height -= hbarHeight;
			tmpHor.height = hbarHeight;
			tmpHor.y = bounds_.y + bounds_.height;
			
			if(!verticalScrollBarVisible && vbar != null && VERTICAL_SCROLLBAR_NEVER != vertPolicy) {
				verticalScrollBarVisible = b.y + 1 < viewPoint.y ||
				b.y + b.height - 1 > viewPoint.y + bounds_.height / zoom;
			}
		}

		boolean toReturn;

		// A null bar counts as hidden. The wanted flags above can still be true without a bar, for
		// example under an ALWAYS policy, and in that case a change is reported.
		boolean vertShowing = vbar != null && vbar.isVisible();
		boolean horShowing = hbar != null && hbar.isVisible();

		toReturn =  verticalScrollBarVisible != vertShowing || horizontalScrollBarVisible != horShowing;

		return toReturn;
	}

	
	/**
	 * Returns the canvas component's content bounds, in the same coordinates as the view point,
	 * which the visibility tests compare against.
	 */
	static RectD getContentBounds(CanvasComponent c) {
		return c.computeContentBounds();
	}

	/**
	 * When a different component takes over a role, the old one is removed from its parent.
	 * Passing the same instance again leaves it attached. The new component is returned for the
	 * caller to store.
	 */
	static Component replaceComponent(Component oldComponent, Component newComponent) {
		if (oldComponent != null) {
			if (oldComponent != newComponent) {
				Container oldParent = oldComponent.getParent();
				oldParent.remove(oldComponent);
			}
		}
		return newComponent;
	}
}
