/*
 * Draws a Graph with AWT primitives. render stores the optional target rectangle, then draws every
 * edge as a line (with an arrowhead when isDrawArrow allows it), and afterwards draws every node
 * as a small circle with an optional label. Node positions come from getGraphNodeLocation, which
 * maps the graph's bounding box either at a fixed scale of k pixels per unit or onto the stored
 * rectangle, flipping y so that larger graph y appears higher on screen. The protected colour and
 * filter methods are hooks a subclass can override.
 */
package com.drarator.aurora.ui.logic.graph.render;

import com.drarator.aurora.ui.logic.graph.Graph;
import com.drarator.aurora.ui.logic.graph.GraphEdge;
import com.drarator.aurora.ui.logic.graph.GraphNode;
import com.drarator.aurora.ui.logic.graph.autolayout.DefaultGraphNodeSizeRuler;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

/**
 * 缺省的渲染器，可用衍生类产生自己的渲染器。
 *
 */
public class DefaultRenderer implements Renderer {
    public DefaultRenderer() {
        this(true);

    }

    /**
     * When displayNodeLabel is false only the circles are drawn; the no-argument constructor turns
     * labels on.
     */
    public DefaultRenderer(boolean displayNodeLabel) {
        this.displayNodeLabel = displayNodeLabel;

    }

    @Override
    public void render(Graphics g, Graph graph) {
        // Null bounds select the fixed scale of k pixels per graph unit.
        render(g, graph, null);

    }

    @Override
    public void render(Graphics g, Graph graph, Rectangle bounds) {
        // Kept in a field so getGraphNodeLocation can read it; each call replaces the previous
        // value.
        this.bounds = bounds;
        // Edges go first so node circles and labels are painted over the line ends.
        drawEdges(g, graph);
        drawNodes(g, graph);

    }

    /**
     * Default hooks: every node and edge is black, every node is drawn, and an arrow is drawn only
     * for a directed edge.
     */
    protected Color getNodeColor(GraphNode node) {
        return Color.black;
    }

    protected boolean isDrawNode(GraphNode node) {
        return true;
    }

    protected Color getEdgeColor(GraphEdge edge) {
        return Color.black;
    }

    protected boolean isDrawArrow(GraphEdge edge) {
        return edge.isDirected();
    }

    private void drawNodes(Graphics g, Graph graph) {
        // The bounding box is recomputed on every call from the current node positions, here and
        // again in drawEdges.
        Rectangle2D gr = graph.getBounds(new DefaultGraphNodeSizeRuler());
        FontMetrics fm = g.getFontMetrics();
        Color oldColor = g.getColor();
        for (GraphNode node : graph.getNodes()) {
            if (isDrawNode(node)) {
                Point loc = getGraphNodeLocation(node, gr);
                g.setColor(getNodeColor(node));
                // A 4x4 circle centred on the node's point.
                g.drawOval(loc.x - 2, loc.y - 2, 4, 4);
                if (displayNodeLabel) {
                    String label = node.toString();
                    // The baseline sits one ascent below the point so the text starts just under
                    // the node, centred horizontally.
                    g.drawString(label, loc.x - fm.stringWidth(label) / 2,
                        loc.y + fm.getAscent());

                }

            }

        }
        // Restores the caller's colour, which the loop changed for each node.
        g.setColor(oldColor);

    }

    private void drawEdges(Graphics g, Graph graph) {
        Rectangle2D gr = graph.getBounds(new DefaultGraphNodeSizeRuler());
        Color oldColor = g.getColor();
        for (GraphEdge edge : graph.getEdges()) {
            GraphNode node1 = edge.getNode1();
            GraphNode node2 = edge.getNode2();
            Point loc1 = getGraphNodeLocation(node1, gr);
            Point loc2 = getGraphNodeLocation(node2, gr);

            g.setColor(getEdgeColor(edge));
            g.drawLine(loc1.x, loc1.y, loc2.x, loc2.y);
            if (isDrawArrow(edge)) {
                // The head is 10 pixels long and reaches 4 pixels to each side.
                drawArrow(g, loc1.x, loc1.y, loc2.x, loc2.y, 10, 4);
            }

        }
        g.setColor(oldColor);

    }

    private void drawArrow(Graphics g, int x1, int y1, int x2, int y2,
        int headLength, int headwidth) {
        int deltaX = x2 - x1, deltaY = y2 - y1;
        // atan only returns angles in (-π/2, π/2), so π is added when the line points left. For
        // example, (0,0) to (-10,0) gives theta2 = π, and the barbs point back to the right. A
        // vertical line gives ±Infinity in the double division, which atan maps to ±π/2.
        double theta = Math.atan((double) deltaY / (double) deltaX), theta2;
        if (deltaX < 0) {
            theta2 = theta + Math.PI;
        } else {
            theta2 = theta;
        }
        // Steps back from the tip along the line by headLength, then sideways by headwidth in each
        // direction, to get the two barb ends.
        int lengthdeltaX = -(int) (Math.cos(theta2) * (double) headLength);
        int lengthdeltaY = -(int) (Math.sin(theta2) * (double) headLength);
        int widthdeltaX = (int) (Math.sin(theta2) * (double) headwidth);
        int widthdeltaY = (int) (Math.cos(theta2) * (double) headwidth);

        g.drawLine(x1, y1, x2, y2);
        g.drawLine(x2, y2, x2 + lengthdeltaX + widthdeltaX, y2 + lengthdeltaY
            - widthdeltaY);
        g.drawLine(x2, y2, x2 + lengthdeltaX - widthdeltaX, y2 + lengthdeltaY
            + widthdeltaY);
    }

    /**
     * Without bounds, scales by k and measures from the box's min x and max y, so the box's
     * top-left lands at (0,0): node (3,1) with minX 1 and maxY 5 gives (80,160). With bounds, the
     * box is stretched to fill the rectangle: with graph width 10 and bounds width 200, a node 2.5
     * right of minX lands at bounds.x + 50.
     */
    private Point getGraphNodeLocation(GraphNode node, Rectangle2D gr) {
        if (bounds == null) {
            int x = (int) (k * (node.getX() - gr.getMinX()));
            int y = (int) (k * (gr.getMaxY() - node.getY()));
            return new Point(x, y);

        } else {
            int x = bounds.x
                + (int) ((node.getX() - gr.getMinX()) * bounds.width / gr
                    .getWidth());
            int y = bounds.y
                + (int) ((gr.getMaxY() - node.getY()) * bounds.height / gr
                    .getHeight());
            return new Point(x, y);

        }

    }

    /**
     * Pixels per graph unit, used only when render gets no bounds.
     */
    private int k = 40;
    private boolean displayNodeLabel;
    private Rectangle bounds;

}
