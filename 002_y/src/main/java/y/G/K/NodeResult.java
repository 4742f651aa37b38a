package y.G.K;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import y.G.GA;
import y.G.LayoutGraph;

/**
 * The result of the decomposition of a node: its horizontal bounds, its top, and the attachments
 * of the edges that enter it on the left and leave it on the right. A result built from an
 * edge spans the points of that edge; a blank result is empty at the origin.
 */
class NodeResult {
	
	private double top;
	private double min;
	private double max;
	private final List left = new ArrayList();
	private final List right = new ArrayList();
	
	/**
	 * Creates a blank result.
	 */
	public NodeResult() {
	}
	
	/**
	 * Creates the result of a node that stands for the given edge: it spans the points of the
	 * edge.
	 */
	public NodeResult(LayoutGraph graph, y.A.J e) {
		// The first point seeds all three values, so no infinite sentinel is needed. An edge with
		// no points keeps 0 for top, min and max, like a blank result.
		boolean first = true;
		for (java.util.Iterator it = graph.č(e).iterator(); it.hasNext();) {
			y.I.O p = (y.I.O) it.next();
			if (first) {
				top = p.getY();
				min = p.getX();
				max = p.getX();
				first = false;
			} else {
				// The smallest y counts as the top.
				top = Math.min(top, p.getY());
				min = Math.min(min, p.getX());
				max = Math.max(max, p.getX());
			}
		}
	}
	
	/**
	 * Takes the top and the horizontal bounds from the given node layout.
	 */
	public void setNodeLayout(GA layout) {
		this.top = layout.getY();
		this.min = layout.getX();
		// Max is the right side: x 10 and width 30 give bounds 10 to 40.
		this.max = layout.getX() + layout.getWidth();
	}
	
	/**
	 * Returns the top of the result.
	 */
	public double getTop() {
		return top;
	}
	
	/**
	 * Returns the horizontal bounds of the result.
	 */
	public Bounds getBounds() {
		// Built anew on each call from copied doubles, so it does not follow later changes.
		return new Bounds(min, max);
	}
	
	/**
	 * Adds the attachment of an edge that enters the node.
	 */
	void addLeft(Attachment attachment) {
		left.add(attachment);
	}
	
	/**
	 * Adds the attachment of an edge that leaves the node.
	 */
	void addRight(Attachment attachment) {
		right.add(attachment);
	}
	
	/**
	 * Returns the attachments of the edges that leave the node.
	 */
	List getRight() {
		// A read-only view: callers cannot add, but they see attachments added later.
		return Collections.unmodifiableList(right);
	}
	
	/**
	 * Where an edge attaches: its path starts at the port node and ends at the point.
	 */
	static class Attachment {
		
		private final y.A.J edge;
		private final y.A.V port;
		private final y.I.O point;
		
		Attachment(y.A.J edge, y.A.V port, y.I.O point) {
			this.edge = edge;
			this.port = port;
			this.point = point;
		}
		
		/**
		 * Returns the edge.
		 */
		public y.A.J getEdge() {
			return edge;
		}
		
		/**
		 * Returns the node the path of the edge starts at.
		 */
		public y.A.V getPort() {
			return port;
		}
		
		/**
		 * Returns the point the path of the edge ends at.
		 */
		public y.I.O getPoint() {
			return point;
		}
		
	}
	
	/**
	 * The horizontal bounds of a result.
	 */
	static class Bounds {
		
		private final double min;
		private final double max;
		
		Bounds(double min, double max) {
			this.min = min;
			this.max = max;
		}
		
		/**
		 * Returns the smallest x coordinate.
		 */
		public double getMin() {
			return min;
		}
		
		/**
		 * Returns the largest x coordinate.
		 */
		public double getMax() {
			return max;
		}
		
		/**
		 * Returns the x coordinate in the middle.
		 */
		public double getMiddle() {
			// Bounds 10 to 40 give 25.
			return (min + max) / 2.0d;
		}
		
	}
	
}
