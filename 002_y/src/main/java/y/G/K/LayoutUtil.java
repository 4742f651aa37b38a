package y.G.K;

import java.util.Iterator;
import java.util.List;

import y.G.LayoutGraph;

/**
 * Spacing computations of the edge routing ({@link EdgeRouter}) over the attachments
 * ({@link NodeResult.Attachment}) of a node.
 */
final class LayoutUtil {
	
	private LayoutUtil() {
	}
	
	/**
	 * Returns the room needed beside a node for the edges of the given attachments that head to
	 * the given side and end beyond the bounds of the node result: one column gap between two such
	 * edges.
	 */
	static double computeSpacing(List attachments, LayoutGraph g, boolean left, LayoutContext ctx, NodeResult h) {
		NodeResult.Bounds b = h.getBounds();
		int count = 0;
		for (Iterator it = attachments.iterator(); it.hasNext();) {
			NodeResult.Attachment a = (NodeResult.Attachment) it.next();
			double start = g.getLocation(a.getPort()).getX();
			double end = a.getPoint().getX();
			// An edge counts only if it heads to that side and also ends beyond the bounds. An
			// edge ending inside the bounds needs no room.
			if (left ? (end < start && end < b.getMin()) : (end > start && end > b.getMax())) {
				count++;
			}
		}
		// n edges need n - 1 gaps: three edges with a column gap of 10 give 20, and none or one
		// gives 0.
		return Math.max(0, count - 1) * ctx.getColumnGap();
	}
	
	/**
	 * Returns the room needed to stack the segments of the given attachments one edge gap apart.
	 */
	static double computeSpacing(List attachments, LayoutContext ctx) {
		// Clamped so an empty list gives 0, not a negative room.
		return Math.max(0, attachments.size() - 1) * ctx.getEdgeGap();
	}
	
	/**
	 * Returns the room needed to stack the segments of the given attachments, with the node gap
	 * added if <code>withNodeGap</code> is set.
	 */
	static double computeSpacing(List attachments, boolean withNodeGap, LayoutContext ctx) {
		return computeSpacing(attachments, ctx) + (withNodeGap ? ctx.getNodeGap() : 0.0d);
	}
	
}
