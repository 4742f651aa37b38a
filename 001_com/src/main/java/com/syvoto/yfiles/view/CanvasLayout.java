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

/**
 * This class is a special implementation of the <code>java.awt.LayoutManager</code> interface.

 * It takes care of the correct placement of all of a canvas's sub-components:
 * the renderer pane, the canvas, the glass pane, the vertical and horizontal
 * scrollbars and the corner component between the scrollbars.
 * All of the listed sub-components are optional.
 * Missing entries will be treated as if nothing were specified at that position.
 * The position of a component is specified by means of a <code>String</code>
 * constant that can be used when adding a component as in this example:
 * <pre>
 *  myComponent.add(canvasComponent, {@link CanvasLayout#canvasKey});
 * </pre>
 */
class CanvasLayout implements LayoutManager {
  /**
   * These numbers must match the values CanvasComponent returns from its scrollbar policy getters;
   * any other value is treated as show-as-needed.
   */
  private static final int VERTICAL_ALWAYS_POLICY = 22;
  private static final int VERTICAL_NEVER_POLICY = 21;
  private static final int HORIZONTAL_ALWAYS_POLICY = 32;
  private static final int HORIZONTAL_NEVER_POLICY = 31;

  /**
   * Keys are compared with equals, so a name matching none of them is accepted but leaves every
   * slot unchanged.
   */
  static String rendererPaneKey = "CanvasLayout.RENDERER_PANE";
  static String glassPaneKey = "CanvasLayout.GLASS_PANE";
  static String canvasKey = "CanvasLayout.CANVAS";
  static String cornerKey = "CanvasLayout.CORNER";
  static String horizontalScrollBarKey = "CanvasLayout.HORIZONTAL_SCROLLBAR";
  static String verticalScrollBarKey = "CanvasLayout.VERTICAL_SCROLLBAR";

  JComponent rendererPane;
  JPanel glassPane;
  CanvasOverlayComponent canvas;
  JScrollBar verticalScrollBar;
  JScrollBar horizontalScrollBar;
  Component corner;

  /**
   * Registers the component for the position given by its name.
   */
  @Override
  public void addLayoutComponent(final String name, final Component c) {
    synchronized (c.getTreeLock()) {
      assignComponent(name, c);
    }
  }

  /**
   * A name matching a key replaces the slot and detaches the previous occupant from its parent;
   * the casts throw ClassCastException if c has the wrong type for that key.
   */
  private void assignComponent(final String name, final Component c) {
    if (glassPaneKey.equals(name)) {
      glassPane = (JPanel) replaceComponent(glassPane, c);
    }
    if (canvasKey.equals(name)) {
      canvas = (CanvasOverlayComponent) replaceComponent(canvas, c);
    }
    if (verticalScrollBarKey.equals(name)) {
      verticalScrollBar = (javax.swing.JScrollBar) replaceComponent(verticalScrollBar, c);
    }
    if (horizontalScrollBarKey.equals(name)) {
      horizontalScrollBar = (javax.swing.JScrollBar) replaceComponent(horizontalScrollBar, c);
    }
    if (cornerKey.equals(name)) {
      corner = replaceComponent(corner, c);
    }
    if (rendererPaneKey.equals(name)) {
      rendererPane = (JComponent) replaceComponent(rendererPane, c);
    }
  }

  /**
   * Unregisters the component from the position it was registered for.
   */
  @Override
  public void removeLayoutComponent(final Component c) {
    synchronized (c.getTreeLock()) {
      removeComponent(c);
    }
  }

  /**
   * Compared by identity, so only the exact registered instance clears its slot; an unknown
   * component is ignored.
   */
  private void removeComponent(final Component comp) {
    if (glassPane == comp) {
      glassPane = null;
    }
    if (canvas == comp) {
      canvas = null;
    }
    if (verticalScrollBar == comp) {
      verticalScrollBar = null;
    }
    if (horizontalScrollBar == comp) {
      horizontalScrollBar = null;
    }
    if (corner == comp) {
      corner = null;
    }
    if (rendererPane == comp) {
      rendererPane = null;
    }
  }

  /**
   * Calculates the preferred size dimensions for the specified
   * <code>CanvasComponent</code> given the components in the specified
   * parent container.
   * @param comp the <code>Container</code> that owns this <code>CanvasLayout</code>.
   * @return a <code>Dimension</code> containing the width and height of
   * the <code>CanvasComponent</code>
   */
  @Override
  public Dimension preferredLayoutSize(final Container comp) {
    synchronized (comp.getTreeLock()) {
      return computePreferredSize(comp);
    }
  }

  /**
   * Assumes the owning container is a CanvasComponent; the cast fails for any other container.
   */
  private Dimension computePreferredSize(final Container comp) {
    final CanvasComponent canvasComp = (CanvasComponent) comp;
    final int vsbPolicy = canvasComp.getVerticalScrollBarPolicy();
    final int hsbPolicy = canvasComp.getHorizontalScrollBarPolicy();
    final double zoom = canvasComp.getZoom();

    final Insets insets = canvasComp.getInsets();
    int width = insets.left + insets.right;
    int height = insets.top + insets.bottom;

    Dimension dimension = null;
    RectD rect = null;
    if (canvas != null) {
      rect = getVisibleWorldRect(canvasComp);
      dimension = canvas.getPreferredSize();
    }

    // The content size is the larger of canvas and glass pane in each dimension, e.g. 300x200 and
    // 250x400 give 300x400.
    if (glassPane != null) {
      if (dimension != null) {
        dimension.setSize(Math.max(dimension.getWidth(),
                                   glassPane.getPreferredSize().getWidth()),
                          Math.max(dimension.getHeight(),
                                   glassPane.getPreferredSize().getHeight()));
      } else {
        dimension = glassPane.getPreferredSize();
      }
    }

    if (dimension != null) {
      width += dimension.width;
      height += dimension.height;
    }
    if ((verticalScrollBar != null) && (vsbPolicy != VERTICAL_NEVER_POLICY)) {
      if (vsbPolicy == VERTICAL_ALWAYS_POLICY) {
        width += verticalScrollBar.getPreferredSize().width;
      } else { // Must be SHOW_AS_NEEDED
        // Compares world extent with the preferred size converted to world units: at zoom 2 a 400
        // px canvas shows 200 world units, so a 250 high area needs the bar. A zoom of 0 makes the
        // quotient infinite and never adds the bar.
        if (dimension != null && rect != null && (rect.height > dimension.height / zoom)) {
          width += verticalScrollBar.getPreferredSize().width;
        }
      }
    }

    if ((horizontalScrollBar != null) && (hsbPolicy != HORIZONTAL_NEVER_POLICY)) {
      if (hsbPolicy == HORIZONTAL_ALWAYS_POLICY) {
        height += horizontalScrollBar.getPreferredSize().height;
      } else {
        if (dimension != null && rect != null && (rect.width > dimension.width / zoom)) {
          height += horizontalScrollBar.getPreferredSize().height;
        }
      }
    }

    return new Dimension(width, height);
  }

  /**
   * Calculates the minimum size dimensions for the specified
   * <code>CanvasComponent</code> given the components in the specified
   * parent container.
   * @param comp the component to be laid out
   * @see #preferredLayoutSize
   */
  @Override
  public Dimension minimumLayoutSize(final Container comp) {
    synchronized (comp.getTreeLock()) {
      return computeMinimumSize(comp);
    }
  }

  /**
   * Scrollbars add only along their thickness; along their length they just raise the minimum to
   * their own minimum length. Bars with the never policy add nothing.
   */
  private Dimension computeMinimumSize(final Container comp) {
    final CanvasComponent canvasComp = (CanvasComponent) comp;
    final int vsbPolicy = canvasComp.getVerticalScrollBarPolicy();
    final int hsbPolicy = canvasComp.getHorizontalScrollBarPolicy();
    final Insets insets = canvasComp.getInsets();
    int width = insets.left + insets.right;
    int height = insets.top + insets.bottom;
    if (canvas != null) {
      final Dimension dimension = canvas.getMinimumSize();
      width += dimension.width;
      height += dimension.height;
    }
    if (verticalScrollBar != null && (vsbPolicy != VERTICAL_NEVER_POLICY)) {
      final Dimension dimension = verticalScrollBar.getMinimumSize();
      width += dimension.width;
      height = Math.max(height, dimension.height);
    }
    if (horizontalScrollBar != null && (hsbPolicy != HORIZONTAL_NEVER_POLICY)) {
      final Dimension dimension = horizontalScrollBar.getMinimumSize();
      width = Math.max(width, dimension.width);
      height += dimension.height;
    }
    if (glassPane != null) {
      width = Math.max(width, glassPane.getMinimumSize().width);
      height = Math.max(height, glassPane.getMinimumSize().height);
    }

    return new Dimension(width, height);
  }

  /**
   * Lays out the specified container.  This method will actually reshape the
   * components in the specified container in order to satisfy the constraints
   * of the <code>CanvasLayout</code> object.
   */
  @Override
  public void layoutContainer(final Container parent) {
    synchronized (parent.getTreeLock()) {
      layoutComponents(parent);
    }
  }


  /**
   * Order matters: the vertical bar is decided first against the full height, then the horizontal
   * bar against the width left after it, then the vertical bar is checked again against the height
   * left after the horizontal bar.
   */
  private void layoutComponents(final Container parent) {
    final CanvasComponent comp = (CanvasComponent) parent;
    final Dimension size = comp.getSize();
    final int vsbPolicy = comp.getVerticalScrollBarPolicy();
    final int hsbPolicy = comp.getHorizontalScrollBarPolicy();

    Rectangle canvasBounds = new Rectangle(size);

    // Ok, compute the insets and correct these bounds
    final Insets insets = parent.getInsets();
    canvasBounds.x += insets.left;
    canvasBounds.y += insets.top;
    canvasBounds.width -= insets.left + insets.right;
    canvasBounds.height -= insets.top + insets.bottom;

    //get the view and the canvas sizes.
    RectD vrect = getVisibleWorldRect(comp);
    PointD viewPosition = comp.worldToProjectedWorldCoordinates(comp.getViewPoint());
    double zoom = comp.getZoom();

    //boolean whether to show vertical and/or horizontal scroll bars.
    boolean vsbVisible;
    switch (vsbPolicy) {
      case VERTICAL_ALWAYS_POLICY:
        vsbVisible = true;
        break;
      case VERTICAL_NEVER_POLICY:
        vsbVisible = false;
        break;
      default: // as needed
        // The 1 unit tolerance on each side keeps rounding noise from toggling the bar. This first
        // test uses the full component height, not the inset-corrected one.
        vsbVisible = (vrect.y + 1 < viewPosition.y) ||
                (vrect.y + vrect.height - 1 > (viewPosition.y + size.height / zoom));
        break;
    }

    // here, we store the _preliminary_ size for the vertical scroll bar.
    // Later, we shrink it accordingly.
    Rectangle vsbBounds =
            new Rectangle(0, canvasBounds.y, 0, 0);
    if (vsbVisible && verticalScrollBar != null) {
      final int vsbWidth = verticalScrollBar.getPreferredSize().width;

      canvasBounds.width -= vsbWidth;

      vsbBounds.width = vsbWidth;
      vsbBounds.x = canvasBounds.x + canvasBounds.width;
    }

    boolean hsbVisible;
    switch (hsbPolicy) {
      case HORIZONTAL_ALWAYS_POLICY:
        hsbVisible = true;
        break;
      case HORIZONTAL_NEVER_POLICY:
        hsbVisible = false;
        break;
      default: // as needed
        hsbVisible = (vrect.x + 1 < viewPosition.x) ||
                (vrect.x + vrect.width - 1 > (viewPosition.x + canvasBounds.width / zoom));
        break;
    }

    // here, we store the _preliminary_ size for the horizontal scroll bar.
    // Later, we shrink it accordingly.
    Rectangle hsbBounds =
            new Rectangle(canvasBounds.x, 0, 0, 0);
    if (hsbVisible && horizontalScrollBar != null) {
      final int hsbHeight = horizontalScrollBar.getPreferredSize().height;

      canvasBounds.height -= hsbHeight;

      hsbBounds.height = hsbHeight;

      // adjust its location accordingly
      hsbBounds.y = canvasBounds.y + canvasBounds.height;
      // ok, if the vsb was not visible, but would be visible by adjusting the canvas,
      //  we do this now.
      if (!vsbVisible && verticalScrollBar != null && VERTICAL_NEVER_POLICY != vsbPolicy) {
        vsbVisible = (vrect.y + 1 < viewPosition.y) ||
            (vrect.y + vrect.height - 1 > (viewPosition.y + canvasBounds.height / zoom));
        if (vsbVisible) {
          final int vsbWidth = verticalScrollBar.getPreferredSize().width;

          canvasBounds.width -= vsbWidth;

          vsbBounds.width = vsbWidth;
          vsbBounds.x = canvasBounds.x + canvasBounds.width;
        }
      }
    }
    // adjust the size of the vertical scrollbar
    vsbBounds.height = canvasBounds.height;
    // adjust the size of the horizontal scrollbar
    hsbBounds.width = canvasBounds.width;

    // Called after scrollbar visibility is decided and before any child bounds are set.
    comp.onLayout();

    if (verticalScrollBar != null) {
      verticalScrollBar.setBounds(vsbBounds.x, vsbBounds.y, vsbBounds.width,
          vsbBounds.height);
      verticalScrollBar.setVisible(vsbVisible);
    }
    if (horizontalScrollBar != null) {
      horizontalScrollBar.setBounds(hsbBounds.x, hsbBounds.y, hsbBounds.width,
          hsbBounds.height);
      horizontalScrollBar.setVisible(hsbVisible);
    }
    if (rendererPane != null) {
      rendererPane.setBounds(canvasBounds);
    }
    if (canvas != null) {
      canvas.setBounds(canvasBounds);
    }
    if (corner != null) {
      // The corner takes the vertical bar's width and the horizontal bar's height, so it has zero
      // size unless both bars were laid out.
      corner.setBounds(canvasBounds.x + canvasBounds.width,
                       canvasBounds.y + canvasBounds.height, vsbBounds.width, hsbBounds.height);
      corner.setVisible(vsbVisible && hsbVisible);
    }
    if (glassPane != null) {
      glassPane.setBounds(canvasBounds);
    }
  }


  /**
   * This method tells whether a layout would change the visibility of the scrollbars,
   * i.e. whether one of them would go from visible to non-visible or vice versa.
   * @param evtSource the event source.
   * @return whether the layout must be immediately recomputed.
   **/
  boolean isScrollBarStateChanged(final Container evtSource) {
    synchronized (evtSource.getTreeLock()) {
      return checkScrollBarStateChanged(evtSource);
    }
  }

  /**
   * Repeats the visibility decision of layoutComponents without setting any bounds; both must stay
   * in step or the result will disagree with the real layout.
   */
  private boolean checkScrollBarStateChanged(final Container parent) {
    final CanvasComponent comp = (CanvasComponent) parent;
    final Dimension size = comp.getSize();
    final int vsbPolicy = comp.getVerticalScrollBarPolicy();
    final int hsbPolicy = comp.getHorizontalScrollBarPolicy();

    Rectangle canvasBounds = new Rectangle(size);

    // Ok, compute the insets and correct these bounds
    final Insets insets = parent.getInsets();
    canvasBounds.x += insets.left;
    canvasBounds.y += insets.top;
    canvasBounds.width -= insets.left + insets.right;
    canvasBounds.height -= insets.top + insets.bottom;

    //get the view and the canvas sizes.
    RectD vrect = getVisibleWorldRect(comp);
    PointD viewPosition = comp.worldToProjectedWorldCoordinates(comp.getViewPoint());
    double zoom = comp.getZoom();

    //boolean whether to show vertical and/or horizontal scroll bars.
    boolean vsbVisible;
    switch (vsbPolicy) {
      case VERTICAL_ALWAYS_POLICY:
        vsbVisible = true;
        break;
      case VERTICAL_NEVER_POLICY:
        vsbVisible = false;
        break;
      default: // as needed
        vsbVisible = (vrect.y + 1 < viewPosition.y) || (vrect.y + vrect.height - 1 > (viewPosition.y + size.height / zoom));
        break;
    }

    // here, we store the _preliminary_ size for the vertical scroll bar.
    // Later, we shrink it accordingly.
    Rectangle vsbBounds =
            new Rectangle(0, canvasBounds.y, 0, 0);
    if (vsbVisible && verticalScrollBar != null) {
      final int vsbWidth = verticalScrollBar.getPreferredSize().width;

      canvasBounds.width -= vsbWidth;

      vsbBounds.width = vsbWidth;
      vsbBounds.x = canvasBounds.x + canvasBounds.width;
    }

    boolean hsbVisible;
    switch (hsbPolicy) {
      case HORIZONTAL_ALWAYS_POLICY:
        hsbVisible = true;
        break;
      case HORIZONTAL_NEVER_POLICY:
        hsbVisible = false;
        break;
      default: // as needed
        hsbVisible = (vrect.x + 1 < viewPosition.x) || (vrect.x + vrect.width - 1 > (viewPosition.x + canvasBounds.width / zoom));
        break;
    }

    // here, we store the _preliminary_ size for the horizontal scroll bar.
    // Later, we shrink it accordingly.
    Rectangle hsbBounds = new Rectangle(canvasBounds.x, 0, 0, 0);
    if (hsbVisible && horizontalScrollBar != null) {
      final int hsbHeight = horizontalScrollBar.getPreferredSize().height;

      canvasBounds.height -= hsbHeight;
      hsbBounds.height = hsbHeight;

      // adjust its location accordingly
      hsbBounds.y = canvasBounds.y + canvasBounds.height;
      // ok, if the vsb was not visible, but would be visible by adjusting the canvas,
      //  we do this now.
      if (!vsbVisible && verticalScrollBar != null && VERTICAL_NEVER_POLICY != vsbPolicy) {
        vsbVisible = (vrect.y + 1 < viewPosition.y) || (vrect.y + vrect.height - 1 > (viewPosition.y + canvasBounds.height / zoom));
      }
    }


    // Missing scrollbars count as invisible, so a computed visible state without a bar still
    // reports a change.
    boolean visible = ((verticalScrollBar != null) && verticalScrollBar.isVisible());
    boolean visible2 = ((horizontalScrollBar != null) && horizontalScrollBar.isVisible());


    return ((vsbVisible != visible) || (hsbVisible != visible2));

  }

  /**
   * Returns the world area that is compared against the current view to decide
   * whether the scrollbars are needed.
   */
  static RectD getVisibleWorldRect(final CanvasComponent component) {
    return component.getScrollableArea();
  }

  /**
   * Removes the old component from its parent only when a different one takes its place; re-adding
   * the same instance keeps it in place. The old component is expected to have a parent.
   */
  static Component replaceComponent(final Component oldComponent,
                                    final Component newComponent) {
    if ((oldComponent != null) && oldComponent != newComponent) {
      final Container parent = oldComponent.getParent();
      parent.remove(oldComponent);
    }

    return newComponent;
  }
}
