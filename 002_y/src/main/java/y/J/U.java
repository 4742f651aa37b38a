/*
 * Maps a world coordinate space onto a Swing canvas through a zoom factor and a view point. It
 * keeps the scroll bars, the graph registration, the paint order and the view-mode listeners in
 * step with that mapping. A view coordinate v and a world coordinate w relate by v = (w - viewX) *
 * zoom. Every move goes through ă(double, double), which updates the bars, or through Ŝ, which
 * lays out again and updates the bars. The adjusting flag stops the bars' own listeners from
 * feeding those updates back. The inner Canvas paints by calling č, which draws background, grid,
 * graph and overlays in world coordinates.
 */
package y.J;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

/**
 * A Swing component that shows a {@link gA graph}.
 * <p>
 * The view shows the part of the world (the graph's coordinate space) that starts at the view
 * point (the world coordinate of the upper left corner) and is scaled by the zoom factor. It
 * paints, in this order, the background ({@link _A}), the grid, the graph (with the {@link KC}
 * renderer), and the drawables ({@link PA}). View modes ({@link hB}) get the mouse events of the
 * canvas. Scroll bars follow the usual scroll pane policies (20/21/22 for the vertical bar,
 * 30/31/32 for the horizontal bar).
 * </p>
 */
public class U extends JComponent implements MB, H {
  /** Width of the scroll bars. */
  private static final int BAR = 16;

  private gA graph;
  /**
   * ċ rejects values that are not positive and finite, and the other zoom setters only assign
   * values checked or computed to be above zero.
   */
  private double zoom = 1.0;
  /**
   * World coordinates of the canvas's upper left corner; ă(double, double) is the only method that
   * assigns them, and the zoom and fit methods reach it through Ą.
   */
  private double viewX;
  private double viewY;

  private int verticalPolicy = ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED;
  private int horizontalPolicy = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED;
  private final JScrollBar verticalBar = new JScrollBar(JScrollBar.VERTICAL);
  private final JScrollBar horizontalBar = new JScrollBar(JScrollBar.HORIZONTAL);
  private final Canvas canvas = new Canvas();
  /** Set while the scroll bars are adjusted by the view itself. */
  private boolean adjusting;

  /** The world area the scroll bars cover, or null for the graph bounds. */
  private Rectangle worldRect;

  private boolean gridVisible;
  private double gridResolution = 10.0;
  private int gridType;
  private Color gridColor = Color.LIGHT_GRAY;
  private boolean gridMode;

  private boolean antialiased;
  private final RenderingHints hints = new RenderingHints(null);
  /**
   * A zoom below this value makes č use the renderer's Ă paint path instead of ā.
   */
  private double paintDetailThreshold = 0.5;
  private boolean fitContentOnResize;

  private KC renderer = new ItemPainter();
  private _A background;
  private KB hitFactory;

  private final List drawables = new ArrayList();
  private final List modes = new ArrayList();

  /** How the marquee rectangle is shown; 0 shows none. */
  private int marqueeMode;
  private Rectangle2D marquee;

  /**
   * Creates a view that shows a new, empty graph.
   */
  public U() {
    this(new gA());
  }

  /**
   * Creates a view that shows <code>graph</code>.
   */
  public U(final gA graph) {
    setLayout(null);
    setOpaque(true);
    setBackground(Color.WHITE);
    add(canvas);
    add(verticalBar);
    add(horizontalBar);
    // A bar value is the world coordinate of the view point and becomes viewX or viewY directly;
    // the adjusting check drops events caused by updateBars itself.
    verticalBar.addAdjustmentListener(e -> {
      if (!adjusting) {
        ă(viewX, e.getValue());
        canvas.repaint();
      }
    });
    horizontalBar.addAdjustmentListener(e -> {
      if (!adjusting) {
        ă(e.getValue(), viewY);
        canvas.repaint();
      }
    });
    addComponentListener(new ComponentAdapter() {
      public void componentResized(final ComponentEvent e) {
        // A resize either fits the graph again, or keeps zoom and view point and only recomputes
        // the bars for the new size.
        if (fitContentOnResize) {
          Ř();
        } else {
          ĵ();
        }
      }
    });
    setPreferredSize(new Dimension(400, 300));
    // Ă runs last because its ĵ call lays out the canvas and the bars, which must already have
    // been added.
    Ă(graph);
  }

  // ---------------------------------------------------------------------------------------------
  // graph

  /** Returns this view. */
  public U getView() {
    return this;
  }

  /** Returns the graph shown in this view. */
  public gA getGraph() {
    return graph;
  }

  /**
   * Shows <code>graph</code> in this view. The view registers itself with the graph as active
   * decorator and leaves the previous graph.
   */
  public void Ă(final gA graph) {
    final gA old = this.graph;
    if (old == graph) {
      return;
    }
    if (old != null) {
      // The view leaves the old graph before it registers with the new one, so it is never
      // registered with both at once.
      old.ă((MB) this);
    }
    this.graph = graph;
    if (graph != null) {
      graph.Ă((MB) this);
    }
    firePropertyChange("Graph2D", old, graph);
    // The new graph's bounds change the scroll area, so the bars are computed again.
    ĵ();
  }

  /** Returns the component the graph is painted in. */
  public JComponent ċ() {
    return canvas;
  }

  /** Returns the component the graph is painted in (and the view modes listen to). */
  public JComponent ņ() {
    return canvas;
  }

  // ---------------------------------------------------------------------------------------------
  // repainting

  /** Repaints the whole view. */
  public void Ċ() {
    canvas.repaint();
  }

  /** Repaints the part of the view that shows the given world rectangle. */
  public void ă(final Rectangle2D r) {
    ā(r.getX(), r.getY(), r.getWidth(), r.getHeight());
  }

  /** Repaints the part of the view that shows the given world rectangle. */
  public void ā(final double x, final double y, final double width, final double height) {
    // The converted rectangle is enlarged by one pixel before and two after, to absorb the
    // rounding of toViewX, toViewY and ceil; world box (10, 10, 5, 5) at zoom 2 with view point
    // (0, 0) repaints (19, 19, 13, 13).
    final int vx = toViewX(x) - 1;
    final int vy = toViewY(y) - 1;
    final int w = (int) Math.ceil(width * zoom) + 3;
    final int h = (int) Math.ceil(height * zoom) + 3;
    canvas.repaint(vx, vy, w, h);
  }

  /** Updates the scroll bars to the current graph bounds and repaints. */
  public void ĵ() {
    ŕ();
    Ŝ();
    Ċ();
  }

  /** Drops a world rectangle set with {@link #Ć(int, int, int, int)}, so the graph bounds count again. */
  public void ŕ() {
    worldRect = null;
  }

  /** Lays out the canvas and the scroll bars and sets the bars to the current view. */
  public void Ŝ() {
    doLayout();
  }

  /** Repaints the view at once, without waiting for the event queue. */
  public void Ŏ() {
    canvas.paintImmediately(0, 0, canvas.getWidth(), canvas.getHeight());
  }

  // ---------------------------------------------------------------------------------------------
  // zoom and view point

  /** Returns the zoom factor. */
  public double getZoom() {
    return zoom;
  }

  /** Sets the zoom factor, keeping the world point at the center of the view in place. */
  public void ċ(final double zoom) {
    if (zoom <= 0 || Double.isNaN(zoom) || Double.isInfinite(zoom)) {
      return;
    }
    // The center is read with the old zoom and applied again with the new one; with a 400x300
    // canvas, view point (0, 0) and zoom going from 1 to 2, the center (200, 150) stays put and
    // the view point becomes (100, 75).
    final Point2D center = ř();
    this.zoom = zoom;
    Ą(center.getX(), center.getY());
    Ŝ();
    Ċ();
  }

  /** Returns the world coordinate of the upper left corner of the view. */
  public Point2D ŏ() {
    return new Point2D.Double(viewX, viewY);
  }

  /** Returns the world coordinate of the upper left corner of the view, rounded. */
  public Point Ĵ() {
    return new Point((int) Math.round(viewX), (int) Math.round(viewY));
  }

  /** Sets the world coordinate of the upper left corner of the view. */
  public void ă(final double x, final double y) {
    viewX = x;
    viewY = y;
    updateBars();
    Ċ();
  }

  /** Sets the world coordinate of the upper left corner of the view. */
  public void Ă(final int x, final int y) {
    ă((double) x, (double) y);
  }

  /** Returns the world point at the center of the view. */
  public Point2D ř() {
    // Half the canvas size divided by the zoom is the world distance from the corner to the
    // center.
    return new Point2D.Double(viewX + canvasWidth() / (2 * zoom), viewY + canvasHeight() / (2 * zoom));
  }

  /** Moves the view so that the world point <code>(x, y)</code> is at its center. */
  public void Ą(final double x, final double y) {
    ă(x - canvasWidth() / (2 * zoom), y - canvasHeight() / (2 * zoom));
  }

  /**
   * Sets zoom factor and center together.
   * @param animated whether the change may be shown as an animation; this view applies it at once
   */
  public void ā(final double zoom, final Point2D center, final boolean animated) {
    // A zoom of zero or below is ignored, but the center is still applied; the repaint comes from
    // ă(double, double), reached through Ą.
    if (zoom > 0) {
      this.zoom = zoom;
    }
    Ą(center.getX(), center.getY());
    Ŝ();
  }

  /** Converts a view x coordinate to world coordinates. */
  public double Ą(final double x) {
    // The inverse of toViewX without rounding, so a round trip through view coordinates can be off
    // by up to half a pixel divided by the zoom.
    return viewX + x / zoom;
  }

  /** Converts a view y coordinate to world coordinates. */
  public double ă(final double y) {
    return viewY + y / zoom;
  }

  /** Converts a world x coordinate to view coordinates. */
  public int toViewX(final double x) {
    // Rounds to the nearest pixel; world 10.3 with view point 0 at zoom 1.5 gives round(15.45) =
    // 15.
    return (int) Math.round((x - viewX) * zoom);
  }

  /** Converts a world y coordinate to view coordinates. */
  public int toViewY(final double y) {
    return (int) Math.round((y - viewY) * zoom);
  }

  /** Returns the size of the area the graph is painted in. */
  public Dimension ń() {
    return new Dimension(canvasWidth(), canvasHeight());
  }

  /** Returns the world rectangle the view shows. */
  public Rectangle2D ł() {
    return new Rectangle2D.Double(viewX, viewY, canvasWidth() / zoom, canvasHeight() / zoom);
  }

  /** Zooms and moves the view so that it shows the world rectangle <code>r</code>. */
  public void ć(final Rectangle r) {
    ă(r.getX(), r.getY(), r.getWidth(), r.getHeight());
  }

  /** Zooms and moves the view so that it shows the given world rectangle. */
  public void ă(final double x, final double y, final double width, final double height) {
    // The canvas size is taken as at least 1, so a canvas that has not been laid out yet still
    // gives a positive zoom.
    final double w = Math.max(1, canvasWidth());
    final double h = Math.max(1, canvasHeight());
    if (width > 0 && height > 0) {
      // The smaller ratio makes the whole rectangle fit; an 800x300 rectangle in a 400x300 canvas
      // gives zoom 0.5. A width or height of zero keeps the zoom and only centers.
      zoom = Math.min(w / width, h / height);
    }
    Ą(x + width / 2, y + height / 2);
    Ŝ();
    Ċ();
  }

  /** Zooms and moves the view so that the whole graph fits into it (the zoom grows to 1 at most). */
  public void Ř() {
    if (graph == null) {
      return;
    }
    final Rectangle bounds = graph.ĥ();
    // Missing or empty bounds leave zoom and view point as they are and only refresh the bars and
    // the view.
    if (bounds == null || bounds.width <= 0 || bounds.height <= 0) {
      ĵ();
      return;
    }
    final double w = Math.max(1, canvasWidth());
    final double h = Math.max(1, canvasHeight());
    // Adds a margin of 10 world units on each side and caps the zoom at 1, so small graphs are not
    // enlarged; bounds of 580x280 in a 300x150 canvas give min(1, 0.5, 0.5) = 0.5.
    zoom = Math.min(1.0, Math.min(w / (bounds.width + 20), h / (bounds.height + 20)));
    Ą(bounds.getCenterX(), bounds.getCenterY());
    // ĵ also clears worldRect, so a world rectangle set earlier stops applying after a fit.
    ĵ();
  }

  /** Sets the world area the scroll bars cover. */
  public void Ć(final int x, final int y, final int width, final int height) {
    worldRect = new Rectangle(x, y, width, height);
    Ŝ();
  }

  // ---------------------------------------------------------------------------------------------
  // scroll bars

  /** Sets the policies of the vertical and the horizontal scroll bar. */
  public void ā(final int verticalPolicy, final int horizontalPolicy) {
    this.verticalPolicy = verticalPolicy;
    this.horizontalPolicy = horizontalPolicy;
    Ŝ();
  }

  /** Sets the policy of the vertical scroll bar. */
  public void ć(final int policy) {
    ā(policy, horizontalPolicy);
  }

  /** Sets the policy of the horizontal scroll bar. */
  public void Ć(final int policy) {
    ā(verticalPolicy, policy);
  }

  /** Returns the policy of the vertical scroll bar. */
  public int getVerticalPolicy() {
    return verticalPolicy;
  }

  /** Returns the policy of the horizontal scroll bar. */
  public int getHorizontalPolicy() {
    return horizontalPolicy;
  }

  /** The world area the scroll bars cover: the set world rectangle or the graph bounds, joined with the visible area. */
  private Rectangle2D scrollArea() {
    Rectangle2D area = worldRect;
    if (area == null && graph != null) {
      area = graph.ĥ();
    }
    final Rectangle2D visible = ł();
    if (area == null || area.isEmpty()) {
      // With nothing else to cover, the bars span exactly the visible area.
      return visible;
    }
    final Rectangle2D result = new Rectangle2D.Double();
    // Joining with the visible area keeps the bar ranges covering the view point even when the
    // view is scrolled beyond the content.
    Rectangle2D.union(area, visible, result);
    return result;
  }

  public void doLayout() {
    final int w = getWidth();
    final int h = getHeight();
    final Rectangle2D area = scrollArea();
    // Need is judged against the full component size, before the other bar takes its 16 pixels.
    boolean vBar = showBar(verticalPolicy, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
        ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER, area.getHeight() * zoom > h);
    boolean hBar = showBar(horizontalPolicy, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS,
        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER, area.getWidth() * zoom > w);
    // The canvas gets the remaining space, never a negative size, and the bars sit along its right
    // and bottom edges.
    final int cw = Math.max(0, w - (vBar ? BAR : 0));
    final int ch = Math.max(0, h - (hBar ? BAR : 0));
    canvas.setBounds(0, 0, cw, ch);
    verticalBar.setVisible(vBar);
    horizontalBar.setVisible(hBar);
    if (vBar) {
      verticalBar.setBounds(cw, 0, BAR, ch);
    }
    if (hBar) {
      horizontalBar.setBounds(0, ch, cw, BAR);
    }
    // The bars are updated after the canvas bounds are set, because updateBars reads the canvas
    // size.
    updateBars();
  }

  private static boolean showBar(final int policy, final int always, final int never, final boolean needed) {
    if (policy == always) {
      return true;
    }
    if (policy == never) {
      return false;
    }
    return needed;
  }

  private void updateBars() {
    final Rectangle2D area = scrollArea();
    // Set during setValues so the adjustment listeners do not write rounded bar values back into
    // viewX and viewY; the finally block clears it even if a call throws.
    adjusting = true;
    try {
      final int visW = (int) Math.ceil(canvasWidth() / zoom);
      final int visH = (int) Math.ceil(canvasHeight() / zoom);
      final int minX = (int) Math.floor(area.getMinX());
      final int minY = (int) Math.floor(area.getMinY());
      // The maximum is stretched to the end of the visible part and the minimum down to the view
      // point, so setValues never has to clamp the value; view point 500 with area 0..400 and 300
      // visible gives the range 0..800.
      final int maxX = Math.max((int) Math.ceil(area.getMaxX()), (int) Math.round(viewX) + visW);
      final int maxY = Math.max((int) Math.ceil(area.getMaxY()), (int) Math.round(viewY) + visH);
      horizontalBar.setValues((int) Math.round(viewX), visW, Math.min(minX, (int) Math.round(viewX)), maxX);
      verticalBar.setValues((int) Math.round(viewY), visH, Math.min(minY, (int) Math.round(viewY)), maxY);
      // A unit step is 10 screen pixels turned into world units, at least 1; at zoom 4 that is
      // (int) 2.5 = 2.
      horizontalBar.setUnitIncrement(Math.max(1, (int) (10 / zoom)));
      verticalBar.setUnitIncrement(Math.max(1, (int) (10 / zoom)));
      horizontalBar.setBlockIncrement(Math.max(1, visW));
      verticalBar.setBlockIncrement(Math.max(1, visH));
    } finally {
      adjusting = false;
    }
  }

  private int canvasWidth() {
    // Falls back to the component size while the canvas has not been laid out yet.
    return canvas.getWidth() > 0 ? canvas.getWidth() : getWidth();
  }

  private int canvasHeight() {
    return canvas.getHeight() > 0 ? canvas.getHeight() : getHeight();
  }

  public void setBounds(final int x, final int y, final int width, final int height) {
    // Layout is done right away instead of waiting for validation, so the canvas and the bars
    // follow every bounds change.
    super.setBounds(x, y, width, height);
    doLayout();
  }

  // ---------------------------------------------------------------------------------------------
  // grid

  /** Sets whether the grid is shown. */
  public void Ď(final boolean visible) {
    gridVisible = visible;
    Ċ();
  }

  /** Returns whether the grid is shown. */
  public boolean isGridVisible() {
    return gridVisible;
  }

  /** Sets the distance of the grid points in world coordinates. */
  public void Ĉ(final double resolution) {
    if (resolution > 0) {
      gridResolution = resolution;
      Ċ();
    }
  }

  /** Returns the distance of the grid points in world coordinates. */
  public double getGridResolution() {
    return gridResolution;
  }

  /** Sets how the grid is drawn: 0 points, 1 lines, 2 crosses (other values draw points). */
  public void ĉ(final int type) {
    gridType = type;
    Ċ();
  }

  /** Returns how the grid is drawn. */
  public int getGridType() {
    return gridType;
  }

  /** Sets the color of the grid. */
  public void Ă(final Color color) {
    gridColor = color;
    Ċ();
  }

  /** Returns the color of the grid. */
  public Color getGridColor() {
    return gridColor;
  }

  /** Sets whether moved items snap to the grid. */
  public void setGridMode(final boolean snap) {
    gridMode = snap;
  }

  /** Returns whether moved items snap to the grid. */
  public boolean isGridMode() {
    return gridMode;
  }

  /** Enables or disables the canvas, and with it the input of the view modes. */
  public void ď(final boolean enabled) {
    canvas.setEnabled(enabled);
  }

  // ---------------------------------------------------------------------------------------------
  // rendering

  /** Sets whether the view paints with antialiasing. */
  public void ĉ(final boolean antialiased) {
    this.antialiased = antialiased;
    // Shape and text antialiasing follow the same flag, and č adds these hints to its graphics on
    // every paint.
    final Object value = antialiased ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF;
    hints.put(RenderingHints.KEY_ANTIALIASING, value);
    hints.put(RenderingHints.KEY_TEXT_ANTIALIASING,
        antialiased ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
    Ċ();
  }

  /** Returns whether the view paints with antialiasing. */
  public boolean isAntialiased() {
    return antialiased;
  }

  /** Returns the rendering hints the view paints with; changes to the returned object take effect. */
  public RenderingHints getHints() {
    return hints;
  }

  /** Sets the zoom below which the graph is painted with less detail (see {@link KC#Ă(Graphics2D, gA)}). */
  public void Č(final double threshold) {
    paintDetailThreshold = threshold;
    Ċ();
  }

  /** Returns the zoom below which the graph is painted with less detail. */
  public double getPaintDetailThreshold() {
    return paintDetailThreshold;
  }

  /** Sets whether a resize of the view fits the graph into it. */
  public void setFitContentOnResize(final boolean fit) {
    fitContentOnResize = fit;
  }

  /** Returns the graph renderer (an {@link ItemPainter} unless another one was set), or null. */
  public KC getRenderer() {
    return renderer;
  }

  /** Sets the graph renderer. */
  public void Ă(final KC renderer) {
    this.renderer = renderer;
    Ċ();
  }

  /** Returns the background renderer, or null. */
  public _A ĺ() {
    return background;
  }

  /** Sets the background renderer. */
  public void Ă(final _A background) {
    this.background = background;
    Ċ();
  }

  /** Sets the cursor of the canvas. */
  public void ā(final Cursor cursor) {
    canvas.setCursor(cursor);
  }

  /** Returns the cursor of the canvas. */
  public Cursor ķ() {
    return canvas.getCursor();
  }

  /**
   * Paints the grid (under the graph). <code>gfx</code> is in world coordinates.
   */
  public void ċ(final Graphics2D gfx) {
    // Grid points closer than 2 pixels on screen are not drawn; a resolution of 10 stops showing
    // below zoom 0.2.
    if (!gridVisible || gridResolution * zoom < 2) {
      return;
    }
    final Rectangle2D area = ł();
    final Color oldColor = gfx.getColor();
    final Stroke oldStroke = gfx.getStroke();
    gfx.setColor(gridColor);
    // A stroke width of 1/zoom keeps lines one pixel wide on screen in the scaled world graphics.
    gfx.setStroke(new BasicStroke((float) (1 / zoom)));
    final double r = gridResolution;
    // Starting at the grid multiple at or before the visible edge keeps points on world multiples
    // of the resolution; edge 23 with resolution 10 starts at 20.
    final double x0 = Math.floor(area.getMinX() / r) * r;
    final double y0 = Math.floor(area.getMinY() / r) * r;
    final double d = 1 / zoom;
    final java.awt.geom.Line2D.Double line = new java.awt.geom.Line2D.Double();
    if (gridType == 1) {
      for (double x = x0; x <= area.getMaxX(); x += r) {
        line.setLine(x, area.getMinY(), x, area.getMaxY());
        gfx.draw(line);
      }
      for (double y = y0; y <= area.getMaxY(); y += r) {
        line.setLine(area.getMinX(), y, area.getMaxX(), y);
        gfx.draw(line);
      }
    } else {
      final Rectangle2D.Double dot = new Rectangle2D.Double();
      for (double x = x0; x <= area.getMaxX(); x += r) {
        for (double y = y0; y <= area.getMaxY(); y += r) {
          if (gridType == 2) {
            line.setLine(x - 2 * d, y, x + 2 * d, y);
            gfx.draw(line);
            line.setLine(x, y - 2 * d, x, y + 2 * d);
            gfx.draw(line);
          } else {
            // A dot is d = 1/zoom world units wide, one pixel on screen.
            dot.setRect(x, y, d, d);
            gfx.fill(dot);
          }
        }
      }
    }
    gfx.setStroke(oldStroke);
    gfx.setColor(oldColor);
  }

  /**
   * Paints the drawables and the marquee rectangle (over the graph). <code>gfx</code> is in
   * world coordinates.
   */
  public void Ċ(final Graphics2D gfx) {
    // Iterating over a copy lets a drawable's paint add or remove drawables without disturbing the
    // loop.
    for (Iterator it = new ArrayList(drawables).iterator(); it.hasNext(); ) {
      ((PA) it.next()).paint(gfx);
    }
    if (marqueeMode != 0 && marquee != null) {
      final Color oldColor = gfx.getColor();
      final Stroke oldStroke = gfx.getStroke();
      gfx.setColor(Color.BLACK);
      // Width and dash lengths are divided by the zoom, so the outline stays 1 pixel wide with 3
      // pixel dashes at any zoom.
      gfx.setStroke(new BasicStroke((float) (1 / zoom), BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
          10f, new float[] {(float) (3 / zoom), (float) (3 / zoom)}, 0f));
      gfx.draw(marquee);
      gfx.setStroke(oldStroke);
      gfx.setColor(oldColor);
    }
  }

  /**
   * Paints the visible part of the world into <code>gfx</code>, whose origin is the upper left
   * corner of the view: background, grid, graph, drawables.
   */
  public void č(final Graphics2D gfx) {
    // Working on a copy keeps the transform and the hints from leaking into the caller's graphics;
    // dispose in the finally block releases the copy.
    final Graphics2D g = (Graphics2D) gfx.create();
    try {
      g.addRenderingHints(hints);
      // The background is filled in view coordinates, before the world transform is applied.
      final Rectangle clip = g.getClipBounds() != null ? g.getClipBounds()
          : new Rectangle(0, 0, canvasWidth(), canvasHeight());
      if (background != null) {
        background.ā(g, clip.x, clip.y, clip.width, clip.height);
      } else {
        g.setColor(getBackground());
        g.fill(clip);
      }
      final AffineTransform world = new AffineTransform();
      // Scaling and then translating maps a world point w to (w - view) * zoom, matching toViewX
      // and toViewY.
      world.scale(zoom, zoom);
      world.translate(-viewX, -viewY);
      g.transform(world);
      // Grid, graph and overlays are drawn in this order, so each layer covers the ones before it.
      ċ(g);
      if (renderer != null && graph != null) {
        // A zoom equal to the threshold already uses ā; with threshold 0.5, Ă is used only below
        // zoom 0.5.
        if (zoom < paintDetailThreshold) {
          renderer.Ă(g, graph);
        } else {
          renderer.ā(g, graph);
        }
      }
      Ċ(g);
    } finally {
      g.dispose();
    }
  }

  // ---------------------------------------------------------------------------------------------
  // drawables and marquee

  /** Adds a drawable painted over the graph. */
  public void ć(final PA drawable) {
    drawables.add(drawable);
    repaintDrawable(drawable);
  }

  /** Removes a drawable. */
  public void Ċ(final PA drawable) {
    if (drawables.remove(drawable)) {
      repaintDrawable(drawable);
    }
  }

  /** Returns the drawables of this view. */
  public Collection ő() {
    // Returns a snapshot: later additions or removals do not show in it, and it cannot be changed.
    return Collections.unmodifiableList(new ArrayList(drawables));
  }

  private void repaintDrawable(final PA drawable) {
    // Only the drawable's bounds are repainted; a drawable that reports no bounds causes a full
    // repaint.
    final Rectangle r = drawable.getBounds();
    if (r != null) {
      ā(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    } else {
      Ċ();
    }
  }

  /** Sets how the marquee rectangle is shown; 0 hides it. */
  public void Ĉ(final int mode) {
    marqueeMode = mode;
    Ċ();
  }

  /** Sets the marquee rectangle, in world coordinates. The view paints the given instance. */
  public void setMarquee(final Rectangle2D rect) {
    // Only the reference is stored and nothing is repainted, so changes to the passed rectangle
    // appear at the next repaint.
    marquee = rect;
  }

  // ---------------------------------------------------------------------------------------------
  // hit tests

  /** Returns the hit information factory, or null for the default. */
  public KB getHitFactory() {
    return hitFactory;
  }

  /** Sets the hit information factory; null restores the default. */
  public void setHitFactory(final KB factory) {
    hitFactory = factory;
  }

  /**
   * Returns the items at the world point <code>(x, y)</code>.
   * @param types item types to look for, -1 for all
   * @param firstOnly whether the search stops at the first hit
   */
  public LC ā(final double x, final double y, final int types, final boolean firstOnly) {
    if (hitFactory != null) {
      return hitFactory.ā(x, y, types, firstOnly);
    }
    return new LC(this, x, y, firstOnly, types);
  }

  // ---------------------------------------------------------------------------------------------
  // view modes

  /** Adds a view mode; it gets the mouse events of the canvas. */
  public void Ą(final hB mode) {
    // Null and duplicates are ignored, so a mode is never registered twice as a listener.
    if (mode == null || modes.contains(mode)) {
      return;
    }
    modes.add(mode);
    final Object o = mode;
    // Each listener interface the mode implements is registered separately, so a mode that does
    // not implement MouseMotionListener gets no motion events.
    if (o instanceof MouseListener) {
      canvas.addMouseListener((MouseListener) o);
    }
    if (o instanceof MouseMotionListener) {
      canvas.addMouseMotionListener((MouseMotionListener) o);
    }
    if (o instanceof MouseWheelListener) {
      canvas.addMouseWheelListener((MouseWheelListener) o);
    }
  }

  /** Removes a view mode. */
  public void ă(final hB mode) {
    // A mode that is not in the list is left alone, so listeners are only removed for modes that
    // were added.
    if (!modes.remove(mode)) {
      return;
    }
    final Object o = mode;
    if (o instanceof MouseListener) {
      canvas.removeMouseListener((MouseListener) o);
    }
    if (o instanceof MouseMotionListener) {
      canvas.removeMouseMotionListener((MouseMotionListener) o);
    }
    if (o instanceof MouseWheelListener) {
      canvas.removeMouseWheelListener((MouseWheelListener) o);
    }
  }

  /** Returns the view modes, in the order they were added. */
  public Iterator š() {
    return new ArrayList(modes).iterator();
  }

  // ---------------------------------------------------------------------------------------------

  /**
   * The component the graph is painted in.
   */
  // ---------------------------------------------------------------------------------------------
  // label editing

  /**
   * Opens a text editor for the label with its upper left corner at the world point
   * <code>(x, y)</code>. Escape closes it without change; otherwise the text goes to the label when
   * the editor is committed or loses the focus. In new line mode, Enter starts a new line and
   * Control+Enter commits; otherwise Enter commits. The listener, if any, is told of the new text
   * as a change of the property "text" of the label.
   */
  public void Ă(final Y label, final double x, final double y, final PropertyChangeListener listener,
                final boolean newLineMode) {
    final JTextArea editor = new JTextArea(label.getText());
    // The font is scaled by the zoom so the editor text matches the size of the label on screen.
    editor.setFont(label.getFont().deriveFont((float) (label.getFont().getSize2D() * zoom)));
    editor.setBorder(BorderFactory.createLineBorder(Color.GRAY));
    // A one-element array serves as the flag both runnables share; it stops a second commit when a
    // focus loss follows Enter or Escape.
    final boolean[] closed = new boolean[1];
    final Runnable close = new Runnable() {
      public void run() {
        closed[0] = true;
        canvas.remove(editor);
        canvas.repaint();
      }
    };
    final Runnable commit = new Runnable() {
      public void run() {
        if (closed[0]) {
          return;
        }
        // Closing first means the focus loss caused by removing the editor finds the flag already
        // set and does nothing.
        close.run();
        final String old = label.getText();
        label.setText(editor.getText());
        Ċ();
        if (listener != null) {
          listener.propertyChange(new PropertyChangeEvent(label, "text", old, label.getText()));
        }
      }
    };
    editor.addKeyListener(new KeyAdapter() {
      public void keyPressed(final KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
          e.consume();
          close.run();
        } else if (e.getKeyCode() == KeyEvent.VK_ENTER && (!newLineMode || e.isControlDown())) {
          e.consume();
          commit.run();
        }
      }
    });
    editor.addFocusListener(new FocusAdapter() {
      public void focusLost(final FocusEvent e) {
        commit.run();
      }
    });
    final Dimension size = editor.getPreferredSize();
    // The editor sits at the view position of the world point and is at least 40 pixels wide and 8
    // pixels wider than its preferred width.
    editor.setBounds(toViewX(x), toViewY(y), Math.max(size.width + 8, 40), size.height);
    canvas.add(editor);
    canvas.repaint();
    editor.selectAll();
    editor.requestFocusInWindow();
  }

  /**
   * Opens the text editor of the label (see {@link #Ă(Y, double, double, PropertyChangeListener,
   * boolean)}) so that the label box is centered on the world point <code>(x, y)</code>.
   */
  public void ă(final Y label, final double x, final double y, final PropertyChangeListener listener,
                final boolean newLineMode) {
    // Subtracting half the label width and height turns the center into the upper left corner.
    Ă(label, x - label.getWidth() / 2, y - label.getHeight() / 2, listener, newLineMode);
  }

  private final class Canvas extends JComponent {
    Canvas() {
      setOpaque(true);
    }

    protected void paintComponent(final Graphics g) {
      č((Graphics2D) g);
    }
  }
}
