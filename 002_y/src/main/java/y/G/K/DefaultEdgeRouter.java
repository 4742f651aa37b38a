/*
 * Builds the bend-point lists that route edges around a node's decomposition result, taking gaps,
 * corner radius and direction style from the shared LayoutContext. The constructor seeds two
 * running offsets, and computeOffset advances them on each call. Edges routed through one instance
 * therefore get staggered offsets, and the call order decides which edge gets which. needsBend
 * decides whether a detour is required, createLayoutPoints draws that detour around the node
 * bounds, and createBendPoints and createAnchorPoints add the corner and anchor points near the
 * edge ends.
 */
package y.G.K;

import java.util.ArrayList;
import java.util.List;

import y.G.LayoutGraph;

/**
 * Default implementation of sub routines used to route edges.
 */
class DefaultEdgeRouter implements EdgeRouter {
	
	// list of points associated with this router
	private final List points;
	private final NodeResult nodeResult;
	private final LayoutContext context;
	
	// offsets consumed on either side while routing edges
	double rightSpace;
	double leftSpace;
	
	public DefaultEdgeRouter(List list, NodeResult h, LayoutContext ctx) {
		this.points = list;
		this.nodeResult = h;
		this.context = ctx;

		// In direction style 1 the start value is reduced by twice the corner offset, leaving room
		// for the rounded corners added later.
		if (!ctx.hasDirectionOne()) {
			this.rightSpace = 0.0d;
			this.leftSpace = LayoutUtil.computeSpacing(list, ctx.getGraph(), true, ctx, h);
		} else {
			this.rightSpace = 0.0d;
			this.leftSpace = LayoutUtil.computeSpacing(list, ctx.getGraph(), true, ctx, h) - (2.0d * ctx.getCornerOffset());
		}
	}
	
	public double computeOffset(y.I.O xOut, y.I.O xIn, y.A.J e) {
		// series nodes keep the coordinate of the start point
		if (context.isSeriesNode(e.source())) {
			return xOut.Ă();
		}
		
		double step = context.getColumnGap();
		double rowGap = context.getRowGap();
		// oDelta caps the corner offset at half the distance between the two ā values, so a corner
		// cannot pass the midpoint; it is added only in direction style 1.
		double oDelta = Math.min(context.getCornerOffset(), Math.abs(xOut.ā - xIn.ā) * 0.5d);
		
		double spacing = LayoutUtil.computeSpacing(points, context);
		
		double offset = nodeResult.getTop() + Math.max(spacing, rowGap) + (context.hasDirectionOne() ? oDelta : 0);
		
		// For compact sources, an edge toward a larger ā takes leftSpace, which then shrinks by
		// the column gap; an edge toward a smaller ā takes rightSpace, which then grows. With
		// leftSpace 30 and gap 10, two rightward calls add 30, then 20. Equal values leave both
		// untouched.
		if (context.isSourceCompact(e.source())) {
			if (xIn.ā() > xOut.ā()) {
				offset = offset + leftSpace;
				leftSpace = leftSpace - step;
			} else if (xIn.ā() < xOut.ā()) {
				offset = offset + rightSpace;
				rightSpace = rightSpace + step;
			}
		}
		
		return offset;
	}

	public List getPoints() {
		return points;
	}
	
	public y.A.V getSourceNode(y.A.J e) {
		return e.source();
	}
	
	public y.I.O getStartPoint(LayoutGraph g, NodeResult.Attachment attachment) {
		y.I.O start;
		start = g.getLocation(attachment.getPort());
		return start;
	}
	
	public y.I.O getEndPoint(LayoutGraph g, NodeResult.Attachment attachment) {
		y.I.O end;
		end = attachment.getPoint();
		return end;
	}
	
	public List createBendPoints(double last, double xOut, double start) {
		List segments = new ArrayList();
		if (context.hasDirectionOne()) {
			NodeResult.Bounds b = nodeResult.getBounds();
			// dxb is the distance from xOut to the bound on the side of last; delta is subtracted
			// only when it is smaller. Example: xOut 100, last 50, min 40, delta 20, corner offset
			// 7 give dxb 60 and cornerDelta 7, so the points are (93, start) and (100, start+7).
			double dxb = Math.abs(xOut - (last < xOut ? b.getMin() : b.getMax()));
			
			double delta = Math.max(LayoutUtil.computeSpacing(points, context), context.getRowGap());
			
			double cornerDelta = Math.min(context.getCornerOffset(), dxb - (((delta < dxb) ? delta : 0.0)));
			
			segments.add(new y.I.O(xOut + (last < xOut ? -cornerDelta : cornerDelta), start));
			segments.add(new y.I.O(xOut, start + cornerDelta));
			return segments;
		}
		
		segments.add(new y.I.O(xOut, start));
		
		return segments;
	}
	
	public List createLayoutPoints(double xIn, double xOut, double start, EdgeLayout l) {
		List segments = new ArrayList();
		
		NodeResult.Bounds b = nodeResult.getBounds();
		double m = b.getMiddle();
		double l2 = b.getMax();
		double l1 = b.getMin();
		
		if (context.getDirectionStyle() == 0) {
			double dxb = l.getLeftOffset();
			double delta = context.getRowGap();
			double offset = nodeResult.getTop();
			
			// Both tests require xOut left of the middle, so the left side is chosen whenever xIn
			// differs from xOut; equal values fall to the right side.
			if ((xIn > xOut && xOut < m) || (xIn < xOut && xOut < m)) {
				segments.add(new y.I.O(l1 - dxb, start));
				segments.add(new y.I.O(l1 - dxb, offset + delta));
			} else {
				segments.add(new y.I.O(l2 + dxb, start));
				segments.add(new y.I.O(l2 + dxb, offset + delta));		
			}
			
			segments.add(new y.I.O(xOut, offset + delta));
			
			return segments;
		}
		
		double cornerDelta = context.getCornerOffset();
		
		double spacing = nodeResult.getTop() + context.getRowGap();
		if ((xIn > xOut && xOut < m) || (xIn < xOut && xOut < m)) {
			double target = l1 - l.getLeftOffset();
			
			segments.add(new y.I.O(target, start));
			segments.add(new y.I.O(target - cornerDelta, start + cornerDelta));
			// The full detour with two more corners is drawn only when the corner column lies more
			// than two corner offsets from xOut; otherwise one point shortens the final diagonal
			// by that distance.
			if (Math.abs(target - cornerDelta - xOut) > (2.0d *cornerDelta)) {
				segments.add(new y.I.O(target - cornerDelta, spacing));
				segments.add(new y.I.O(target, spacing + cornerDelta));
				segments.add(new y.I.O(xOut - cornerDelta, spacing + cornerDelta));
			} else {
				segments.add(new y.I.O(target - cornerDelta, spacing + (2.0d *cornerDelta) - Math.abs(target - cornerDelta - xOut)));
			}
			segments.add(new y.I.O(xOut, spacing + (2.0d *cornerDelta)));
		} else {
			double target = l2 + l.getLeftOffset();
			
			segments.add(new y.I.O(target, start));
			segments.add(new y.I.O(target + cornerDelta, start + cornerDelta));	
			if (Math.abs(target + cornerDelta - xOut) > (2.0d *cornerDelta)) {
				segments.add(new y.I.O(target + cornerDelta, spacing));
				segments.add(new y.I.O(target, spacing + cornerDelta));
				segments.add(new y.I.O(xOut + cornerDelta, spacing + cornerDelta));
			} else {
				segments.add(new y.I.O(target + cornerDelta, spacing + (2.0d *cornerDelta) - Math.abs(target + cornerDelta - xOut)));
			}
			segments.add(new y.I.O(xOut, spacing + 2 * cornerDelta));
		}
		
		return segments;
	}
	
	public boolean needsBend(double xIn, double xOut, EdgeLayout l) {
		double dxb = l.getLeftOffset();
		double cornerDelta = context.hasDirectionOne() ? context.getCornerOffset() : 0.0d;
		
		NodeResult.Bounds b = nodeResult.getBounds();
		double l1 = b.getMin();
		double l2 = b.getMax();

		double deltaIn = Math.abs(xOut - xIn);
		
		// Example: bounds 0 to 100, xIn 50, xOut 105, left offset 10, style 0: xOut lies outside
		// the bounds but only 5 from max, which is below 10, so a bend is needed.
		return deltaIn > EPSILON && ((l1 < xOut && l2 > xOut) || Math.abs(xOut - (xOut > xIn ? l2 : l1)) < dxb + cornerDelta);	
	}
	
	public List createAnchorPoints(y.A.J e, double offset, double start) {
		List doubles = new ArrayList();
		double spacing = LayoutUtil.computeSpacing(points, true, context);
		double dxb = context.getEdgeLayout(e).getLeftOffset();
		// When offset and start agree within EPSILON the list stays empty; series sources get one
		// anchor, other sources get two.
		if (Math.abs(start - offset) > EPSILON) {
			double top = nodeResult.getTop();
			
			if (context.isSeriesNode(getSourceNode(e))) {
				doubles.add(new y.I.O(start, top + Math.max(spacing, dxb)));
				return doubles;
			}
			doubles.add(new y.I.O(offset, top + dxb));
			doubles.add(new y.I.O(start, top + dxb + spacing));
		}
		return doubles;
	}
	
}
