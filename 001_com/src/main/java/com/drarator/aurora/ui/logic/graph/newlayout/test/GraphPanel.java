/*
 * Draws a laid-out digraph in a Swing component, with edges as arrows and nodes as coloured
 * circles, and shows the nearest nodes as a tooltip. Both painting and tooltips recompute the
 * bounding box of all node coordinates on each call and pass it to toScreenCoordinates.
 * Hit-testing therefore uses exactly the same scaling as drawing, and the picture follows the
 * panel's current size. Each node's _color picks a palette entry, and _highlight thickens its
 * outline.
 */
package com.drarator.aurora.ui.logic.graph.newlayout.test;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.drarator.aurora.ui.logic.graph.newlayout.ArrangeableNode;
import com.drarator.aurora.ui.logic.graph.newlayout.Digraph;
import com.drarator.aurora.ui.logic.graph.newlayout.NewEdge;
import com.drarator.aurora.util.Html;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Comparator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.ToolTipManager;

class GraphPanel extends JComponent {

	private static final long serialVersionUID = 4363083545734504454L;

	public static final boolean ABBREVIATE_TEXT = true;

	private final Digraph<ArrangeableNode> graph;

	private static final int BUFFER = 25;
	private static final int NODE_RADIUS = 5;
	
	private class XComparator implements Comparator<ArrangeableNode> {
		@Override
		public int compare(ArrangeableNode o1, ArrangeableNode o2) {
			// Rounding the difference makes nodes closer than half a unit compare equal; for
			// example x values 1.2 and 1.6 give round(-0.4) = 0.
			return (int)Math.round(o1.getX() - o2.getX());
		}
	}
	private class YComparator implements Comparator<ArrangeableNode> {
		@Override
		public int compare(ArrangeableNode o1, ArrangeableNode o2) {
			return (int)Math.round(o1.getY() - o2.getY());
		}
	}
	
	/**
	 * Indexed by node._color modulo its 19 entries, so a _color of 20 wraps round to index 1
	 * (red).
	 */
	private final Color[] COLORS = { Color.WHITE, Color.RED, Color.GREEN, Color.BLUE, Color.ORANGE, Color.PINK, Color.GRAY, Color.MAGENTA, Color.CYAN, Color.WHITE, Color.BLACK, Color.YELLOW,
		Color.RED.darker(), Color.GREEN.darker(), Color.BLUE.darker(), Color.ORANGE.darker(), Color.MAGENTA.darker(), Color.CYAN.darker(), Color.YELLOW.darker(), };
	
	public GraphPanel(final Digraph<ArrangeableNode> g) {
		graph = g;
		setOpaque(true);
		setBackground(Color.white);
		// Registering with the shared ToolTipManager is what makes Swing call
		// getToolTipText(MouseEvent) while the mouse hovers.
		ToolTipManager.sharedInstance().registerComponent(this);
	}

	@Override
	public String getToolTipText(final MouseEvent e) {
		Ordering<ArrangeableNode> xOrder = Ordering.from(new XComparator());
		Ordering<ArrangeableNode> yOrder = Ordering.from(new YComparator());

		// Guava's Ordering.min/max throw on an empty iterable, so the graph needs at least one
		// node before a tooltip can be computed.
		double xmin = xOrder.min(graph.getNodes()).getX();
		double ymin = yOrder.min(graph.getNodes()).getY();
		double xmax = xOrder.max(graph.getNodes()).getX();
		double ymax = yOrder.max(graph.getNodes()).getY();
		Rectangle2D bounds = new Rectangle2D.Double(xmin, ymin, xmax - xmin, ymax - ymin);

		double minDistance = Double.MAX_VALUE;
		List<String> bestNode = Lists.newArrayList();
		
		for (ArrangeableNode node : graph.getNodes()) {
			Point location = toScreenCoordinates(node.getLocation(), bounds);
			// Distances are truncated to whole pixels, so nodes at 7.2 and 7.9 pixels tie at 7 and
			// are both listed.
			int distance = (int)location.distance(e.getPoint());

			// The equality test comes first so that ties are appended. A strictly closer node then
			// clears the list and starts it afresh. The first node always takes the second branch,
			// because its distance is below Double.MAX_VALUE.
			if (distance == minDistance) {
				bestNode.add(node.toString());
			}
			if (distance < minDistance) {
				minDistance = distance;
				bestNode.clear();
				bestNode.add(node.toString());
			}
		}
		
		// Returning null suppresses the tooltip when even the closest node is more than 100 pixels
		// from the pointer.
		if (minDistance > 100) {
			return null;
		}
		// Wrapping the names in an html tag makes Swing render the tooltip as HTML, so each tied
		// node appears on its own line.
		return Html.tag("html", Joiner.on("<br>").join(bestNode));
	}
	
	@Override
	protected void paintComponent(final Graphics graphics) {
		super.paintComponent(graphics);

		Graphics2D g = (Graphics2D) graphics;
		g.setColor(Color.white);
		g.fillRect(0, 0, getWidth(), getHeight());

		Ordering<ArrangeableNode> xOrder = Ordering.from(new XComparator());
		Ordering<ArrangeableNode> yOrder = Ordering.from(new YComparator());
		
		double xmin = xOrder.min(graph.getNodes()).getX();
		double ymin = yOrder.min(graph.getNodes()).getY();
		double xmax = xOrder.max(graph.getNodes()).getX();
		double ymax = yOrder.max(graph.getNodes()).getY();
		Rectangle2D bounds = new Rectangle2D.Double(xmin, ymin, xmax - xmin, ymax - ymin);

		g.setColor(Color.lightGray);
		// The font height is used further down to drop each node label one text line below the
		// node centre.
		int fontHeight = g.getFontMetrics().getHeight();

		g.setColor(Color.gray);

		for (NewEdge<ArrangeableNode> edge : graph.getEdges()) {
			Point location1 = toScreenCoordinates(edge.getFirst().getLocation(), bounds);
			Point location2 = toScreenCoordinates(edge.getSecond().getLocation(), bounds);

			// Only edges whose segment crosses the clip rectangle are drawn, which saves work on
			// partial repaints.
			if ((new Line2D.Double(location1, location2)).intersects(g.getClipBounds())) {
				AffineTransform originalTransform = g.getTransform();
				// The copied transform is moved to the source node and rotated by the edge's
				// angle. The edge then runs along the positive x axis, so the shaft and arrowhead
				// can be drawn with fixed local coordinates.
				AffineTransform arrowTransform = new AffineTransform(originalTransform);

				int radius = (edge.getSecond().isDummy() ? 2 : NODE_RADIUS);

				int dx = location2.x - location1.x;
				int dy = location2.y - location1.y;
				// Subtracting the target's radius stops the line at the target's rim; for example
				// dx = 30 and dy = 40 give 50 - 5 = 45.
				int d = (int) Math.sqrt(dx * dx + dy * dy) - radius;

				arrowTransform.translate(location1.x, location1.y);

				double theta = Math.atan2(dy, dx);
				arrowTransform.rotate(theta);
				g.setTransform(arrowTransform);

				// The shaft starts at NODE_RADIUS so that it does not overdraw the source circle.
				g.drawLine(NODE_RADIUS, 0, d, 0);
				// Arrowheads are drawn only into real nodes, because a dummy target is an
				// intermediate bend of a longer edge.
				if (!edge.getSecond().isDummy()) {
					g.drawLine(d, 0, d - NODE_RADIUS, -3);
					g.drawLine(d, 0, d - NODE_RADIUS, 3);
				}

				// The transform is restored so that later edges and the nodes are drawn in
				// untransformed screen coordinates.
				g.setTransform(originalTransform);
			}
		}
		

		for (ArrangeableNode node : graph.getNodes()) {
			Point location = toScreenCoordinates(node.getLocation(), bounds);
			Rectangle checkRect = new Rectangle(location.x - NODE_RADIUS, location.y - NODE_RADIUS, NODE_RADIUS, NODE_RADIUS);
			
			if (g.getClipBounds().intersects(checkRect)) {
				// Dummy nodes are drawn with radius 2 so they read as bend points rather than
				// nodes.
				int radius = (node.isDummy() ? 2 : NODE_RADIUS);
				Color color = COLORS[node._color % COLORS.length];
				g.setColor(color);

				g.fillOval(location.x - radius, location.y - radius, radius * 2, radius * 2);
				Stroke backStroke = g.getStroke();
				if (node._highlight) {
					g.setStroke(new BasicStroke(2.0f));
					// A highlighted node gets a 2-pixel stroke and a radius grown by one, which
					// keeps the thicker outline outside the filled circle.
					radius++;
				}
				g.setColor(Color.black);
				g.drawOval(location.x - radius, location.y - radius, radius * 2, radius * 2);
				// The saved stroke is restored so the next node starts with the default outline
				// width.
				g.setStroke(backStroke);

				String s =  node.getUserObject().toString();
				// Labels longer than four characters are blanked, so only short names are ever
				// painted.
				if (s.length() > 4) {
					s = "";
				}
				if (!node.isDummy()) {
					// The label sits to the right of the circle and one font height below its
					// centre; dummy nodes never get a label.
					g.drawString(s, location.x + radius, location.y + fontHeight);
				}
			}
		}
	}

	/**
	 * Maps layout coordinates linearly so the bounds' minimum lands at BUFFER and its maximum at
	 * size minus BUFFER. For example, with width 250 the usable w is 200; bounds x 10..110 give
	 * xscale 2, so x 60 maps to 25 + 100 = 125. If every node shares one x, the zero width makes 0
	 * times an infinite scale NaN, which casts to 0, so every node lands at BUFFER.
	 */
	private Point toScreenCoordinates(final Point2D location, final Rectangle2D bounds) {
		int w = getWidth() - BUFFER*2;
		int h = getHeight() - BUFFER*2;
		double xoffset = bounds.getX();
		double yoffset = bounds.getY();
		double xscale = w/bounds.getWidth();
		double yscale = h/bounds.getHeight();

		return new Point(BUFFER + (int) ((location.getX() - xoffset) * xscale),
				BUFFER + (int) ((location.getY() - yoffset) * yscale));
	}
}
