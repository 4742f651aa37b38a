/*
 * Swing panel that paints a Graph through a Renderer and lets the user zoom and pan it. The view
 * is kept as a fraction rectangle x, y, w, h of the whole canvas, where (0,0,1,1) shows
 * everything, and getCanvasBounds turns it into the pixel rectangle passed to the renderer. The
 * mouse listeners share fromPoint and toPoint with paint. A right-button drag draws a dashed
 * selection and releasing it zooms into that area, a drag with any other button pans, and a click
 * restores the full view. layoutChanged swaps in a new graph and repaints.
 */
package com.drarator.aurora.ui.logic.graph.render;

import com.drarator.aurora.ui.logic.graph.Graph;
import com.drarator.aurora.ui.logic.graph.autolayout.LayoutListener;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * 这是一个缺省的图形display panel类。
 *
 */
public class GraphPanel extends JPanel implements LayoutListener {
    public GraphPanel() {
        this(null);

    }

    public GraphPanel(Graph initialGraph) {
        graph = initialGraph;
        renderer = new DefaultRenderer();
        addMouseListener(new MouseAdapter() {
            // Records the anchor for both selection and panning, whatever the button.
            public void mousePressed(MouseEvent e) {
                fromPoint = e.getPoint();
            }

            public void mouseReleased(MouseEvent e) {
                if (SwingUtilities.isRightMouseButton(e)) {
                    toPoint = e.getPoint();
                    // The points are cleared after use so the next paint draws no selection
                    // border.
                    boolean updated = updateViewport();
                    toPoint = null;
                    fromPoint = null;
                    if (updated) {
                        repaint();
                    }

                }

            }

            // Any click, with any button, resets the view to the whole canvas; it repaints only if
            // the view was zoomed.
            public void mouseClicked(MouseEvent e) {
                boolean unchanged = x == 0.0 && y == 0.0 && w == 1.0
                    && h == 1.0;
                if (!unchanged) {
                    y = 0.0;
                    x = 0.0;
                    h = 1.0;
                    w = 1.0;
                    repaint();

                }

            }

        });
        addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseDragged(MouseEvent e) {
                if (SwingUtilities.isRightMouseButton(e)) {
                    // rb1 is the old selection (null on the first drag event, while toPoint is
                    // still unset) and rb2 the new one. Only the area covering both, grown by 2
                    // pixels to cover the dashed border, is repainted, which erases the old border
                    // and draws the new one.
                    Rectangle rb1 = getRegionBounds(fromPoint, toPoint);
                    toPoint = e.getPoint();
                    Rectangle rb2 = getRegionBounds(fromPoint, toPoint);
                    if (rb1 == null && rb2 == null) {
                        return;
                    }
                    if (rb1 == null) {
                        rb2.grow(2, 2);
                        repaint(rb2);
                    } else if (rb2 == null) {
                        rb1.grow(2, 2);
                        repaint(rb1);
                    } else if (rb1.contains(rb2)) {
                        rb1.grow(2, 2);
                        repaint(rb1);
                    } else if (rb2.contains(rb1)) {
                        rb2.grow(2, 2);
                        repaint(rb2);
                    } else {
                        rb1 = rb1.union(rb2);
                        rb1.grow(2, 2);
                        repaint(rb1);

                    }

                } else {
                    // The anchor moves to the current point only after a pan step succeeds, so
                    // each step applies just the movement since the last one; a blocked step keeps
                    // the anchor and the offset builds up.
                    if (dragViewport(e.getPoint())) {
                        fromPoint = e.getPoint();
                        repaint();
                    }

                }

            }

        });

    }

    public void setRenderer(Renderer newRenderer) {
        renderer = newRenderer;

    }

    public void layoutChanged(Graph graph) {
        this.graph = graph;
        repaint(0l);

    }

    public void paint(Graphics g) {
        super.paint(g);
        if (graph != null) {
            renderer.render(g, graph, getCanvasBounds());
        }
        // The border is drawn after the graph so it stays on top.
        drawRegionBorder(g);

    }

    //获取画布大小
    private Rectangle getCanvasBounds() {
        // Zooming in enlarges the canvas. With panel width 400, w 0.5 and x 0.25, the canvas is
        // 800 wide and starts at -200, so the middle half of the graph fills the panel.
        int width = (int) (getWidth() / w);
        int height = (int) (getHeight() / h);
        return new Rectangle((int) (-x * width), (int) (-y * height), width,
            height);

    }

    private boolean updateViewport() {
        Rectangle rb = getRegionBounds(fromPoint, toPoint);
        // A zero-width or zero-height selection, such as a right click without dragging, is
        // ignored so w and h never become zero.
        if (rb == null || rb.width == 0 || rb.height == 0) {
            return false;
        }
        // x and y must be updated before w and h because they use the old sizes. The selection is
        // read as a fraction of the current view, so zooms compose: from full view, a selection
        // starting at pixel 100 and 200 wide in a 400-wide panel gives x 0.25 and w 0.5.
        x += w * rb.x / getWidth();
        y += h * rb.y / getHeight();
        w = w * rb.width / getWidth();
        h = h * rb.height / getHeight();
        return true;

    }

    private boolean dragViewport(Point toPoint) {
        if (toPoint == null || fromPoint == null) {
            return false;
        }
        int dx = toPoint.x - fromPoint.x;
        int dy = toPoint.y - fromPoint.y;
        if (dx == 0 && dy == 0) {
            return false;
        }
        boolean xDragged = false;
        // Dragging left moves the view right so the content follows the mouse, and x is clamped so
        // the view does not pass the canvas edge. For example, w 0.5, x 0.4, a 400-wide panel and
        // dx -100 give x 0.525, clamped to 0.5. At full view neither branch runs, so nothing pans.
        if (dx < 0 && x + w < 1.0) {
            x -= dx * w / getWidth();
            if (x + w > 1.0) {
                x = 1.0 - w;
            }
            xDragged = true;
        } else if (dx > 0 && x > 0.0) {
            x -= dx * w / getWidth();
            if (x < 0.0) {
                x = 0.0;
            }
            xDragged = true;

        }
        boolean yDragged = false;
        // Same rule for the vertical axis.
        if (dy < 0 && y + h < 1.0) {
            y -= dy * h / getHeight();
            if (y + h > 1.0) {
                y = 1.0 - h;
            }
            yDragged = true;
        } else if (dy > 0 && y > 0.0) {
            y -= dy * h / getHeight();
            if (y < 0.0) {
                y = 0.0;
            }
            yDragged = true;

        }
        // Returns false when the view was already at the edge in the drag direction, so the caller
        // skips the repaint.
        if (xDragged || yDragged) {
            return true;
        } else {
            return false;
        }

    }

    private void drawRegionBorder(Graphics g) {
        Rectangle rb = getRegionBounds(fromPoint, toPoint);
        if (rb != null) {
            // Draws a dashed one-pixel border, 2 on and 2 off, then restores the previous stroke.
            Stroke oldStroke = ((Graphics2D) g).getStroke();
            ((Graphics2D) g).setStroke(new BasicStroke(1.0f, BasicStroke.CAP_SQUARE,
                BasicStroke.JOIN_MITER, 10.0f, new float[] { 2.0f }, 0.0f));
            g.drawRect(rb.x, rb.y, rb.width, rb.height);
            ((Graphics2D) g).setStroke(oldStroke);

        }

    }

    /**
     * Turns two corners into a rectangle whatever the drag direction; returns null when either
     * point is missing, which callers treat as no selection.
     */
    private Rectangle getRegionBounds(Point fromPoint, Point toPoint) {
        if (fromPoint == null || toPoint == null) {
            return null;
        }
        int x0 = Math.min(fromPoint.x, toPoint.x);
        int y0 = Math.min(fromPoint.y, toPoint.y);
        int x1 = Math.max(fromPoint.x, toPoint.x);
        int y1 = Math.max(fromPoint.y, toPoint.y);
        return new Rectangle(x0, y0, x1 - x0, y1 - y0);

    }

    static final long serialVersionUID = 7861846283648l;
    private Graph graph;
    private Renderer renderer;
    /**
     * Viewport as fractions of the full canvas: x, y is the visible top-left and w, h is the
     * visible size.
     */
    private double x = 0.0, y = 0.0, w = 1.0, h = 1.0;
    /**
     * Anchor and current point of a mouse gesture, shared by the listeners and paint.
     */
    private Point fromPoint, toPoint;

}
