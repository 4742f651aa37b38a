/*
 * Cuts a wide drawing into vertical strips at x positions no node spans, stacks the strips top to
 * bottom (with every odd strip turned 180 degrees when alternating), and reroutes edges that cross
 * a cut through channels beside and below the strips. Ă first runs the core layouter, groups
 * x-overlapping nodes into blocks, adds port and bend events, and sweeps the x-sorted events in
 * buildSegments to form Segments, with the strip width taken from limit or found by searchLayout.
 * Two shared arrays carry state between the steps: per-edge EdgeEvent arrays indexed by edge
 * index, and a strip per node index. Each step reads what the previous one wrote, so the call
 * order in Ă matters.
 */
package y.G;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import y.A.J;
import y.A.P;
import y.I.O;
import y.I.Q;

public class __ extends XA {

	/**
	 * Gap between stacked strips, and between strip contents and the routing channels beside and
	 * below them.
	 */
	private double nodeSpacing = 10;
	/**
	 * When true, every odd-indexed strip is turned 180 degrees, so consecutive strips read in
	 * opposite directions and the routing channels switch sides.
	 */
	private boolean alternating = true;
	/**
	 * When true, strips are cut at the width in limit, and scale is not used to search for a
	 * width.
	 */
	private boolean fixedWidth = false;
	/**
	 * Target width-to-height ratio. Unless fixedWidth is set, wrapping runs only when the current
	 * drawing is wider than this ratio.
	 */
	private double scale = 1.0d;
	/**
	 * Nominal strip width in fixedWidth mode. setLimit does no range check, but buildSegments
	 * never lets the strip width drop below 100.
	 */
	private double limit = 500.0d;
	private boolean reverse = false;
	/**
	 * Distance between parallel edge lanes in a routing channel. Each distinct crossing height at
	 * a strip border gets its own lane.
	 */
	double edgeSpacing = 5.0d;

	public double getEdgeSpacing() {
		return edgeSpacing;
	}

	public void setEdgeSpacing(double edgeSpacing) {

		if (edgeSpacing < 0.0d) {
			throw new IllegalArgumentException("Negative edge spacing: " + edgeSpacing);
		}

		this.edgeSpacing = edgeSpacing;

	}

	public boolean isReverse() {
		return reverse;
	}

	public void setReverse(boolean b) {
		reverse = b;
	}

	public double getNodeSpacing() {
		return nodeSpacing;
	}

	public void setNodeSpacing(double ns) {

		if (ns < 0.0d) {
			throw new IllegalArgumentException();
		}

		this.nodeSpacing = ns;

	}

	public boolean isAlternating() {
		return alternating;
	}

	public boolean isFixedWidth() {
		return fixedWidth;
	}

	public void setFixedWidth(boolean b) {
		this.fixedWidth = b;
	}

	public double getScale() {
		return scale;
	}

	public void setScale(double s) {

		if (s <= 0.0d) {
			throw new IllegalArgumentException();
		}

		this.scale = s;

	}

	public double getLimit() {
		return limit;
	}

	public void setLimit(double limit) {
		this.limit = limit;
	}

	public void setAlternating(boolean b) {
		this.alternating = b;
	}

	/**
	 * Leaves the decision to the wrapped core layouter when one is set; with no core layouter,
	 * every graph is accepted.
	 */
	public boolean ā(mA graph) {

		if (ҫ() != null) {

			if (!ҫ().ā(graph)) {
				return false;
			}

		}

		return true;

	}

	/**
	 * Runs the core layout first, so all wrapping works on the coordinates it produced.
	 */
	public void Ă(mA graph) {

		if (ҫ() != null) {
			ҫ().Ă(graph);
		}

		if ((graph == null) || (graph.Ć() <= 0))
			return;

		double s = this.scale;

		CA rtr = null;
		CA dtl = null;

		// With reverse, the two CA stages are applied to the graph before wrapping and undone in
		// the opposite order at the end. The target ratio is also inverted, so scale 2 becomes
		// 0.5.
		if (reverse) {

			rtr = new CA((byte) 2);
			dtl = new CA((byte) 1);

			rtr.ǥ(graph);
			dtl.ǥ(graph);

			s = 1.0d / scale;

		}

		Rectangle rect = graph.ĥ();
		// Current aspect ratio. For a 1200x300 drawing it is 4, so with scale 1 (1 < 4) wrapping
		// runs. A 300x600 drawing (0.5) is left alone unless fixedWidth is set.
		double quotient = (double) rect.width / (double) rect.height;

		// One EdgeEvent array per edge, indexed by edge index. addEdgeEvents fills it, and
		// computeEdgePoints replaces entries when it inserts bends.
		EdgeEvent[][] events = new EdgeEvent[graph.ė()][];

		NodeEventComparator comparator = new NodeEventComparator();

         if ( fixedWidth || s < quotient ) {
			
                 P it;

			List blocks = new ArrayList();

			y.A.b list = collectEvents( graph, events );

			// At equal x a begin sorts before an end, so two nodes that only touch fall into the
			// same block.
			list.sort(comparator);

			int pendingBlocks = 0;

			double blockBegin = ((NodeEvent) list.Ƌ()).x;

			//to remember the current BlockEvent of the current block (filled when it's end is known)
                     BlockEvent curBlock = null;


			// Counts open nodes. A block starts when the count leaves zero and ends when it
			// returns to zero. Nodes over [0,50], [40,90] and [120,150] give the blocks [0,90] and
			// [120,150].
			for (
				it = list.getFirst();
				it != null;
				it = it.getNext()
				) {
				final NodeEvent nodeEvent = (NodeEvent) it.getInfo();
				if (nodeEvent.begin) {
					if (pendingBlocks == 0) {
						// The begin marker's extent is filled in when the block closes.
						// BlockEvent.getPosition returns that extent, which stops buildSegments
						// from cutting inside the block.
						curBlock = new BlockEvent(nodeEvent.x, true);
						list.Ă(curBlock, it);
						blockBegin = nodeEvent.x;
					}
					pendingBlocks++;
				} else {
					if (--pendingBlocks == 0) {
						curBlock.extent = nodeEvent.x;
						curBlock = null;
						it = list.ā(new BlockEvent(nodeEvent.x, false), it);
						blocks.add(new double[] { blockBegin, nodeEvent.x });
					}
				}

			}

			// A single block has no gap to cut at, so the core layout result is kept as it is.
			if (blocks.size() > 1) {

				addEdgeEvents(graph, events, list);

				// The list is re-sorted so the sweep sees block markers, ports, bends and node
				// sides in x order.
				list.sort(comparator);

				// Maps node index to the strip holding that node. NodeEvent.process overwrites it
				// on every buildSegments run.
				Segment[] segments = new Segment[graph.Ĝ()];

				Segment[] result;

				if (fixedWidth) {
					result = buildSegments(list, events, segments, limit);
				} else {
					result = searchLayout(list, events, segments, s);
				}

				// Gives each edge's first and last events the strip of its node. The bend
				// insertion that follows needs these strips to be known.
				moveBlocks(graph, segments, events);

				// After this call, consecutive events of an edge lie in the same strip or in
				// neighbouring strips, which collectBends relies on.
				computeEdgePoints(graph, events, result);

				collectBends(graph, events);

				// Assigns the lane groups that addRoute uses, and widens strip bounds by the
				// crossing ranges before the offsets are measured.
				computeRanges(result);

				// computeOffsets places the strips; the bend lists are then rewritten from those
				// offsets.
				computeEdgePoints(graph, events, result, computeOffsets(result));

				// Nodes are moved only after the bends are rebuilt. The bend rewrite works from
				// the unmoved bend coordinates plus the strip offsets.
				moveBlocks(result, graph);

				new H_2().Ă(graph);

			}

		}

		// Undoes the reverse transforms, innermost first.
		if (reverse) {

			dtl.Ǭ(graph);
			rtr.Ǭ(graph);

		}

	}

	/**
	 * Searches for a strip width whose stacked result comes closest to the target ratio, by
	 * bisection between 50 and a width larger than the whole drawing.
	 */
	private Segment[] searchLayout(y.A.b list, EdgeEvent[][] events, Segment[] segments, double quotient) {

		double min = 50.0d;
		// The upper bound is the span from the first to the last event x plus 1000, wider than the
		// drawing itself.
		double max = ((Event) list.getLast().getInfo()).x - ((Event) list.getFirst().getInfo()).x + 1000.0d;

		Segment[] ms = buildSegments(list, events, segments, min);

		Rectangle2D.Double mb = computeBounds(ms);

		double mq = mb.width / mb.height;

		// Narrower strips make more rows and a lower ratio. If even the narrowest trial is wider
		// than the target, no width can do better.
		if (quotient < mq)
			return ms;

		Segment[] xs = buildSegments(list, events, segments, max);

		Rectangle2D.Double xb = computeBounds(xs);

		double xq = xb.width / xb.height;

		if (quotient > xq)
			return xs;

		double result = max;
		double rq = xq;

		// The best width so far is the end whose ratio is relatively closer to the target,
		// measured as |ratio/target − 1|.
		if (Math.abs((mq / quotient) - 1.0d) < Math.abs((rq / quotient) - 1.0d)) {
			result = min;
			rq = mq;
		}

		Segment[] rs;

		// Runs at most 20 halvings. Example: min 50 and max 2050 first try 1050; if that result is
		// too wide, max becomes 1050 and the next try is 550. The search stops once the interval
		// is under 10.
		for (int i = 0; i < 20; i++) {

			double w = (max * 0.5d) + (min * 0.5d);

			Segment[] ws = buildSegments(list, events, segments, w);

			Rectangle2D.Double wb = computeBounds(ws);

			double wq = wb.width / wb.height;

			if (Math.abs((wq / quotient) - 1.0d) < Math.abs((rq / quotient) - 1.0d)) {
				result = w;
				rq = wq;
			}

			if (wq > quotient) {
				max = w;
			} else {
				min = w;
			}

			if ((max - min) < 10.0d)
				break;

		}

		// Rebuilds with the best width. Each buildSegments run overwrites the shared node-to-strip
		// array and every event's strip, so the state left behind must belong to the returned
		// strips.
		rs = buildSegments(list, events, segments, result);

		return rs;

	}

	/**
	 * Measures the stacked result. Offsets are computed, each strip's bounds are shifted and
	 * widened by its routing channel, and the pieces are merged through Q.ā.
	 */
	private Rectangle2D.Double computeBounds(Segment[] segments) {

		int[] offsets = computeOffsets(segments);

		// A width and height of -1 mark the rectangle as empty, the same convention Segment.bounds
		// uses.
		Rectangle2D.Double result = new Rectangle2D.Double(0.0d, 0.0d, -1.0d, -1.0d);

		for (int i = 0; i < segments.length; i++) {

			Segment s = segments[i];

			Rectangle2D.Double sb = (Rectangle2D.Double) s.bounds.clone();
			sb.x += s.offsetX;
			sb.y += s.offsetY;

			int os = offsets[i];

			// The channel takes os*edgeSpacing + nodeSpacing. In alternating mode it lies left of
			// odd (turned) strips and right of even ones.
			if (os > 0) {

				if (alternating) {

					if ((i & 1) == 1) {
						sb.x -= (os * edgeSpacing) + nodeSpacing;
						sb.width += (os * edgeSpacing) + nodeSpacing;
					} else {
						sb.width += (os * edgeSpacing) + nodeSpacing;
					}

				} else {
					sb.width += (os * edgeSpacing) + nodeSpacing;
				}

			}

			// Without alternating, the previous strip's channel also counts: on the left for even
			// i, on the right for odd i.
			if ((i > 0) && !alternating) {

				int ooffs = offsets[i - 1];

				if (ooffs > 0) {

					if ((i & 1) == 0) {
						sb.x -= (ooffs * edgeSpacing) + nodeSpacing;
						sb.width += (ooffs * edgeSpacing) + nodeSpacing;
					} else {
						sb.width += (ooffs * edgeSpacing) + nodeSpacing;
					}

				}

			}

			Q.ā(result, sb, result);

		}

		// Offsets are cleared so this measurement leaves no placement behind for the next trial.
		for (int i = 0; i < segments.length; i++) {

			Segment s = segments[i];
			s.offsetY = 0.0d;
			s.offsetX = 0.0d;

		}

		return result;

	}

	/**
	 * Adds two NodeEvents per node, at its left and right x.
	 */
	private y.A.b collectEvents(mA graph, EdgeEvent[][] events) {

		y.A.b list = new y.A.b();

		for (y.A.F it = graph.Ď(); it.ă(); it.Ă()) {

			final y.A.V node = it.ĉ();

			final GA info = graph.Ę(node);

			list.add(new NodeEvent(node, info.getX(), true));
			list.add(new NodeEvent(node, info.getX() + info.getWidth(), false));

		}

		return list;

	}

	/**
	 * Builds per-edge arrays: source port, then the bends in order, then the target port. Each
	 * index names an edge piece: with 2 bends the indices are 0,0,1,2. Bend k closes piece k and
	 * opens piece k+1.
	 */
	private void addEdgeEvents(mA graph, EdgeEvent[][] events, y.A.b list) {

		for (y.A.X it = graph.ą(); it.ă(); it.Ă()) {

			final J e = it.ċ();

			EdgeEvent[] ees = new EdgeEvent[graph.Ē(e).pointCount() + 2];
			events[e.index()] = ees;

			ees[0] = new EdgeEvent(e, graph.Ĕ(e), 0, EdgeEvent.SOURCE_TYPE);
			list.add(ees[0]);

			y.A.b points = graph.đ(e);

			int i = 0;
			for (
				P pit = points.getFirst();
				pit != null;
				i++, pit = pit.getNext()
				) {
				final O bend = (O) pit.getInfo();
				final EdgeEvent ee = new EdgeEvent(e, bend, i, EdgeEvent.BEND_TYPE);
				ees[i + 1] = ee;
				list.add(ee);
			}

			final EdgeEvent ee = new EdgeEvent(e, graph.Đ(e), i, EdgeEvent.TARGET_TYPE);
			ees[i + 1] = ee;
			list.add(ee);

		}

	}

	/**
	 * Final placement. Strip 0 stays where it is; later strips are translated, or mirrored when
	 * odd and alternating.
	 */
	private void moveBlocks(Segment[] segments, mA graph) {

		for (int i = 1; i < segments.length; i++) {

			Segment s = segments[i];

			if (((i & 1) != 0) && alternating) {

				for (P nit = s.nodes.getFirst(); nit != null; nit = nit.getNext()) {

					final y.A.V node = (y.A.V) nit.getInfo();
					final GA info = graph.Ę(node);
					// Mirrors the node inside the strip's bounds. With bounds x 100 and width 200
					// and a node at 120 with width 30, the new x is 100 + (300 − 150) = 250, so
					// its right side lands at 280, the mirror image of 120 about 200.
					final double x =
						s.bounds.x + s.offsetX + ((s.bounds.x + s.bounds.width) - (info.getX() + info.getWidth()));
					final double y = s.offsetY + s.bounds.y + (s.bounds.y + s.bounds.height) - (info.getY() + info.getHeight());
					info.setLocation(x, y);

					// Turning the strip 180 degrees negates both coordinates of each port value
					// read from Ė and ď.
					for (J it = node.firstInEdge(); it != null; it = it.nextInEdge()) {
						final O p = graph.Ė(it);
						graph.ă(it, new O(-p.ā, -p.Ą));
					}

					for (J it = node.firstOutEdge(); it != null; it = it.nextOutEdge()) {

						final O p = graph.ď(it);
						graph.ā(it, new O(-p.ā, -p.Ą));

					}

				}

			} else {

				double xOffset = s.offsetX;
				double yOffset = s.offsetY;

				for (P nit = s.nodes.getFirst(); nit != null; nit = nit.getNext()) {

					final GA info = graph.Ę((y.A.V) nit.getInfo());
					info.setLocation(info.getX() + xOffset, info.getY() + yOffset);

				}

			}

		}

	}

	/**
	 * Rewrites every edge's bend list for the stacked strips, adding routes through channels
	 * wherever the edge changes strip.
	 */
	private void computeEdgePoints(mA graph, EdgeEvent[][] events, Segment[] segments, int[] offsets) {

		for (y.A.X it = graph.ą(); it.ă(); it.Ă()) {

			final J e = it.ċ();

			y.A.b points = graph.đ(e);
			y.A.b bends = new y.A.b();

			EdgeEvent[] ees = events[e.index()];

			Segment last = ees[0].segment;
			O lastPoint = graph.Ĕ(e);

			// Starts at 1 because ees[0] is the source; ees[i] belongs to the (i−1)th bend. The
			// event array and the graph's bend list must be in step, which the 3-argument
			// computeEdgePoints keeps.
			int i = 1;

			for (P pit = points.getFirst(); pit != null; pit = pit.getNext(), i++) {

				final O point = (O) pit.getInfo();
				final EdgeEvent ee = ees[i];
				final Segment current = ee.segment;

				addRoute(current, last, segments, lastPoint, point, bends, ee.group, offsets);

				last = current;
				lastPoint = point;

				// Bends in even strips, and in all strips when not alternating, are translated.
				// Bends in odd alternating strips are mirrored the same way as nodes.
				if (alternating && ((current.index & 1) == 0)) {
					bends.add(new O(point.ā + current.offsetX, point.Ą + current.offsetY));
				} else {

					if (alternating) {

						double y = current.offsetY + current.bounds.y + (current.bounds.y + current.bounds.height - point.Ą);
						double x = current.bounds.x + current.offsetX + (current.bounds.x + current.bounds.width - point.ā);
						bends.add(new O(x, y));

					} else {
						bends.add(new O(point.ā + current.offsetX, point.Ą + current.offsetY));
					}

				}

			}

			final O point = graph.Đ(e);
			final EdgeEvent ee = ees[ees.length - 1];
			final Segment current = ee.segment;

			// The target point adds no bend of its own, since it moves with its node. Only a
			// change of strip needs a route.
			if (ees[ees.length - 1].segment != last) {
				addRoute(current, last, segments, lastPoint, point, bends, ee.group, offsets);
			}

			graph.ā(e, bends);

		}

	}

	/**
	 * Counts lane slots per strip, gives each strip its index, and stacks each strip under the one
	 * before it.
	 */
	private int[] computeOffsets(Segment[] xs) {

		int[] offsets = new int[xs.length];

		for (int i = 0; i < xs.length; i++) {
			offsets[i] = countSlots(xs[i].bends);
		}

		for (int i = 1; i < xs.length; i++) {

			final Segment b = xs[i - 1];
			final Segment s = xs[i];

			s.index = i;

			// A strip with empty bounds (width < 0) keeps its previous vertical offset.
			if (s.bounds.width >= 0.0d) {

				final double x = b.bounds.x + b.offsetX - s.bounds.x;

				double y;

				if (alternating) {
					y = b.bounds.getMaxY() + b.offsetY - s.bounds.y + nodeSpacing;
				} else {

					if (offsets[i - 1] > 0) {
						// Leaves room for the previous strip's lanes under it. With nodeSpacing
						// 10, edgeSpacing 5 and 3 slots, the gap is 15 − 5 + 20 = 30.
						y = b.offsetY + b.bounds.getMaxY() - s.bounds.y + (offsets[i - 1] * edgeSpacing) - edgeSpacing
							+ nodeSpacing * 2;
					} else {
						y = b.offsetY + b.bounds.getMaxY() - s.bounds.y + nodeSpacing;
					}

				}

				s.offsetX = x;
				s.offsetY = y;

			}

		}

		// Shifts the strip right by the channel width. In the example above that is 15 − 5 + 10 =
		// 20.
		if (!alternating) {

			for (int i = 1; i < xs.length; i++) {

				int ii = i - 1;
				Segment s = xs[i];
				if (offsets[ii] > 0) {
					s.offsetX += (offsets[ii] * edgeSpacing) - edgeSpacing + nodeSpacing;
				}

			}

		} else {

			for (int i = 1; i < xs.length; i++) {

				// In alternating mode, an odd strip and the even strip after it both use the odd
				// strip's slot count.
				int ii = (((i & 1) == 1) ? i : (i - 1));
				Segment s = xs[i];
				if (offsets[ii] > 0) {
					s.offsetX += (offsets[ii] * edgeSpacing) - edgeSpacing + nodeSpacing;
				}

			}

		}

		return offsets;

	}

	/**
	 * Orders each strip's crossings by y and numbers the distinct heights as groups. Heights 4, 4,
	 * 9 give groups 0, 0, 1.
	 */
	private void computeRanges(Segment[] segments) {

		for (int i = 0; i < segments.length; i++) {

			final Segment s = segments[i];

			s.bends.sort(new Comparator() {
				public int compare(Object o1, Object o2) {
					EdgeEvent e1 = (EdgeEvent) o1;
					EdgeEvent e2 = (EdgeEvent) o2;
					return y.E.Z.ā(e1.y, e2.y);
				}
			});

			int group = -1;
			double last = Double.MAX_VALUE;
			double min = Double.MAX_VALUE;
			double max = -Double.MAX_VALUE;

			for (P it = s.bends.getFirst(); it != null; it = it.getNext()) {

				EdgeEvent ee = (EdgeEvent) it.getInfo();
				if (last != ee.y) {
					group++;
					last = ee.y;
				}
				ee.group = group;
				min = Math.min(min, ee.y);
				max = Math.max(max, ee.y);

			}

			// Widens this strip, and the neighbours sharing its borders, by the crossing y range
			// at the cut lines, so the channels clear those heights.
			if (s.bends.size() > 0) {

				if (i > 0) {
					final double x = segments[i - 1].x;
					final double y = min;
					final double w = 0.0d;
					final double h = max - min;
					Q.ā(s.bounds, new Rectangle2D.Double(x, y, w, h), s.bounds);
				}

				final double x = s.x;
				final double y = min;
				final double w = 0.0d;
				final double h = max - min;

				Q.ā(s.bounds, new Rectangle2D.Double(x, y, w, h), s.bounds);

				if (i < segments.length - 1) {
					final double nx = s.x;
					final double ny = min;
					final double nw = 0.0d;
					final double nh = max - min;
					Q.ā(segments[i + 1].bounds, new Rectangle2D.Double(nx, ny, nw, nh), segments[i + 1].bounds);
				}

			}

		}

	}

	// registers every edge event that crosses a segment border with the segment it leaves
	private void collectBends(mA graph, EdgeEvent[][] events) {

		// A crossing is stored with the lower-indexed of the two strips whatever the edge's
		// direction. Its y is where the piece meets that strip's right cut line.
		for (y.A.X it = graph.ą(); it.ă(); it.Ă()) {

			final J e = it.ċ();
			EdgeEvent[] ees = events[e.index()];

			EdgeEvent last = ees[0];

			for (int i = 1; i < ees.length; i++) {

				EdgeEvent ee = ees[i];
				int offs = ee.segment.index - last.segment.index;

				if (offs != 0) {

					O llast = last.point;
					O ppos = ee.point;

					Segment current;

					if (offs > 0) {
						current = last.segment;
					} else {
						current = ee.segment;
					}

					double y = interpolate(ppos, llast, current);
					ee.y = y;
					current.bends.add(ee);

				}

				last = ee;

			}

		}

	}

	/**
	 * Inserts bends so that consecutive events of an edge are at most one strip apart. Each new
	 * bend is added to both the event array and the graph's bend list at position i−1, since the
	 * array holds the source at 0.
	 */
	private void computeEdgePoints(mA graph, EdgeEvent[][] events, Segment[] segments) {

		for (y.A.X itx = graph.ą(); itx.ă(); itx.Ă()) {

			final J e = itx.ċ();

			EdgeEvent[] ees = events[e.index()];

			EdgeEvent last = ees[0];

			for (
				int i = 1;
				i < ees.length;
				i++
				) {

				EdgeEvent ee = ees[i];
				int offs = ee.segment.index - last.segment.index;

				// insert bends until consecutive events lie in neighbouring segments
				while ((offs > 1) || (offs < -1)) {

					if (offs > 0) {

						List nees = new ArrayList(Arrays.asList(ees));

						// Going from strip 0 to strip 3 adds bends on the cut lines of strips 0
						// and 1, assigned to strips 1 and 2; the step from 2 to 3 is then
						// adjacent.
						Segment segment = segments[last.segment.index + 1];
						O llast = last.point;

						double y = interpolate(ee.point, llast, last.segment);
						O bend = new O(last.segment.x, y);

						last = new EdgeEvent(e, bend, i, EdgeEvent.BEND_TYPE);
						last.segment = segment;

						nees.add(i, last);

						y.A.b points = graph.đ(e);

						points.add((i - 1), bend);

						graph.ā(e, points);

						for (int k = i + 1; k < nees.size(); k++) {

							EdgeEvent tee = (EdgeEvent) nees.get(k);
							tee.index = k;

						}

						ees = (EdgeEvent[]) nees.toArray(new EdgeEvent[nees.size()]);

						events[e.index()] = ees;

						// Incrementing i keeps it pointing at ee after the insertion. The new bend
						// becomes last, so the remaining distance drops by one.
						i++;
						offs--;

					} else {

						List nees = new ArrayList(Arrays.asList(ees));

						// Going backwards, the bend sits on the cut line between last's strip and
						// the strip before it, which is that earlier strip's x.
						Segment segment = segments[last.segment.index - 1];
						O llast = last.point;

						double y = interpolate(ee.point, llast, segment);
						O bend = new O(segment.x, y);

						last = new EdgeEvent(e, bend, i, EdgeEvent.BEND_TYPE);
						last.segment = segment;

						nees.add(i, last);

						y.A.b points = graph.đ(e);

						points.add((i - 1), bend);

						graph.ā(e, points);

						for (int k = i + 1; k < nees.size(); k++) {

							EdgeEvent tee = (EdgeEvent) nees.get(k);
							tee.index = k;

						}

						ees = (EdgeEvent[]) nees.toArray(new EdgeEvent[nees.size()]);

						events[e.index()] = ees;

						i++;
						offs++;

					}

				}

				last = ee;

			}

		}

	}

	/**
	 * Gives each edge's first and last events the strip of the node they touch, whatever strip the
	 * port point's x fell into.
	 */
	private void moveBlocks(mA graph, Segment[] segments, EdgeEvent[][] events) {

		for (y.A.F it = graph.Ď(); it.ă(); it.Ă()) {

			final y.A.V node = it.ĉ();
			Segment s = segments[node.index()];

			for (J i = node.firstInEdge(); i != null; i = i.nextInEdge()) {
				EdgeEvent[] ees = events[i.index()];
				ees[ees.length - 1].segment = s;
			}

			for (J i = node.firstOutEdge(); i != null; i = i.nextOutEdge()) {
				EdgeEvent[] ees = events[i.index()];
				ees[0].segment = s;
			}

		}

	}

	// sweeps the sorted events and cuts the drawing into segments of roughly the given width
	private Segment[] buildSegments(y.A.b list, EdgeEvent[][] events, Segment[] segments, double limit) {

		ArrayList result = new ArrayList();

		y.A.b nodes = new y.A.b();
		y.A.b events2 = new y.A.b();

		// minx is the x of the previous event (or of the latest cut); lastx is where the current
		// strip began; maxx is the farthest reach of any event seen so far.
		double minx = -Double.MAX_VALUE;
		double lastx = ((Event) list.Ƌ()).x;
		double maxx = lastx;
		double maxextent = 0.0d;

		Segment segment = new Segment(Double.MAX_VALUE);

		result.add(segment);

		for (P dit = list.getFirst(); dit != null; dit = dit.getNext()) {

			Event d = (Event) dit.getInfo();

			// Cuts are only made past the previous x and past every earlier reach. A block's begin
			// marker reaches to the block's end, so no cut falls inside a block.
			if ((minx < d.x) && (d.x > maxx)) {

				int slots = countSlots(events2);

				double extent = 0.0d;

				if (slots > 0) {
					// Edges still open at this x need a channel of slots*edgeSpacing − edgeSpacing
					// + nodeSpacing beside the strip.
					extent = (slots * edgeSpacing) - edgeSpacing + nodeSpacing;
				}

				// The strip width is reduced by the channels of this cut and the previous one,
				// with a floor of 100. With limit 500 and no channels it is 500, so an event at x
				// 1200 after a start at 0 gives cuts at 500 and 1000.
				double minwidth = Math.max(limit - maxextent - extent, 100.0d);

				while (d.x >= (lastx + minwidth)) {

					y.A.b oldevents = events2;

					// A new list object takes over the open edges; the old one stays with the
					// closed strip as its events.
					events2 = new y.A.b(events2);

					double nx = lastx + minwidth;
					minx = Math.max(minx, nx);
					lastx = minx;
					maxextent = extent;

					minwidth = Math.max(Math.max(limit - maxextent - extent, 100.0d), (lastx - d.getPosition()) + 1.0d);

					segment.events = oldevents;
					segment.x = minx;

					segment = newSegment(segment, result, events2, minx);

				}

				// An event whose reach would overrun the strip starts a new strip at its own x.
				// This only happens if the current strip already has content (bounds height ≥ 0).
				if ((d.x > lastx) && (d.getPosition() > (lastx + minwidth))) {

					y.A.b oldevents = events2;

					events2 = new y.A.b(events2);

					lastx = d.x;
					maxextent = extent;

					if (segment.bounds.height >= 0.0d) {

						segment.events = oldevents;
						segment.x = lastx;

						segment = newSegment(segment, result, events2, lastx);

					}

				}

			}

			maxx = Math.max(maxx, d.getPosition());
			minx = d.x;

			d.process(nodes, events2, segment, events, segments);

		}

		// The last strip ends at the x of the last event.
		segment.x = minx;

		return (Segment[]) result.toArray(new Segment[result.size()]);

	}

	/**
	 * Counts lanes: distinct y values each take one slot, and every event without a height (y =
	 * −MAX_VALUE) takes its own. Heights −MAX, −MAX, 3, 3, 7 give 4.
	 */
	private static int countSlots(y.A.b events) {

		if (events == null)
			return 0;

		y.A.b clone = new y.A.b(events);
		clone.sort(new Comparator() {
			public int compare(Object o1, Object o2) {
				EdgeEvent e1 = (EdgeEvent) o1;
				EdgeEvent e2 = (EdgeEvent) o2;
				return y.E.Z.ā(e1.y, e2.y);
			}
		});

		double miny = -Double.MAX_VALUE;
		int slotCount = 0;

		for (P eit = clone.getFirst(); eit != null; eit = eit.getNext()) {
			EdgeEvent e = (EdgeEvent) eit.getInfo();
			if (e.y == -Double.MAX_VALUE) {
				slotCount++;
			} else if (e.y > miny) {
				miny = e.y;
				slotCount++;
			}
		}

		return slotCount;

	}

	/**
	 * Appends a strip whose index is its position in the list. Each open edge piece gets the y
	 * where it crosses the old strip's cut line.
	 */
	private Segment newSegment(Segment segment, ArrayList segments, y.A.b events, double x) {

		Segment newSegment = new Segment(Double.MAX_VALUE);

		newSegment.index = segments.size();
		segments.add(newSegment);

		if (events.size() > 0) {

			double minY = Double.MAX_VALUE;
			double maxY = -Double.MAX_VALUE;

			for (P it = events.getFirst(); it != null; it = it.getNext()) {

				EdgeEvent e = (EdgeEvent) it.getInfo();
				y.A.b points = ((mA) e.edge.getGraph()).č(e.edge);

				double y;

				O l2 = e.point;
				O l1;
				// l1 is the point after position e.index in the edge's point list from č; l2 is
				// the event's own point.
				if (e.type == EdgeEvent.SOURCE_TYPE) {
					l1 = ((O) points.get(1));
				} else {
					l1 = ((O) points.get(e.index + 1));
				}

				y = interpolate(l2, l1, segment);

				e.y = y;
				minY = Math.min(minY, y);
				maxY = Math.max(maxY, y);

			}

			Rectangle2D.Double bounds = segment.bounds;
			// The old strip grows by the crossing range at its cut line, and the new strip starts
			// as a 1-wide frame at x over the same range.
			Q.ā(bounds, new Rectangle2D.Double(segment.x, minY, 1.0, maxY - minY), bounds);
			newSegment.bounds.setFrame(x, minY, 1.0, maxY - minY);

		}

		return newSegment;

	}

	/**
	 * Finds the y of line l1–l2 at the strip's cut x. For (0,0) to (10,20) at x 5 it gives 10. A
	 * vertical piece gives the mean y.
	 */
	private double interpolate(O l2, O l1, Segment segment) {

		if (l2.ā == l1.ā)
			return (l1.Ą + l2.Ą) * 0.5d;

		return (l1.Ą + ((l2.Ą - l1.Ą) * (segment.x - l1.ā)) / (l2.ā - l1.ā));

	}

	// adds the bends that lead an edge from one segment around the segment borders into another
	private void addRoute(Segment current, Segment last, Segment[] segments, O lastPoint, O point, y.A.b bends,
			int group, int[] offsets) {

		int offs = current.index - last.index;

		if (offs != 0) {

			// Each lane group moves inward by edgeSpacing; group 0 runs along the outer side of
			// the channel.
			double groff = group * edgeSpacing;

			if (offs > 0) {

				for (int i = last.index; i < current.index; i++) {

					Segment a = segments[i];
					// ioffs is the outermost lane position in this border's channel, (slots −
					// 1)*edgeSpacing.
					double ioffs = (offsets[i] * edgeSpacing) - edgeSpacing;
					double y = interpolate(lastPoint, point, a);
					Segment na = segments[i + 1];

					Rectangle2D.Double ra = a.bounds;

					if (alternating) {

						// Entering a turned strip, the edge goes right past both rows and enters
						// at the mirrored height and cut position.
						if ((current.index & 1) == 1) {

							bends.add(new O(a.x + a.offsetX, y + a.offsetY));

							double x = Math.max(a.bounds.x + a.bounds.width + a.offsetX + nodeSpacing, na.bounds.x
								+ na.bounds.width + na.offsetX + nodeSpacing);
							bends.add(new O(x + ioffs - groff, y + a.offsetY));

							y = na.offsetY + na.bounds.y + (na.bounds.y + na.bounds.height - y);
							bends.add(new O(x + ioffs - groff, y));

							x = na.bounds.x + na.offsetX + ((na.bounds.x + na.bounds.width) - a.x);
							bends.add(new O(x, y));

						} else {

							// Leaving a turned strip, the start point is mirrored; the edge goes
							// left past both rows and enters the next row at the unmirrored cut
							// line.
							double my = ra.y + a.offsetY + (ra.y + ra.height - y);
							bends.add(new O(a.bounds.x + a.offsetX + (ra.x + ra.width - a.x), my));

							double x = Math.min(a.bounds.x + a.offsetX - nodeSpacing, na.bounds.x + na.offsetX - nodeSpacing);
							bends.add(new O(x - groff, my));

							y = y + na.offsetY;

							bends.add(new O(x - groff, y));
							bends.add(new O(a.x + na.offsetX, y));

						}

					} else {

						// Without alternating: out at the cut, right into the channel, down below
						// the row, left past the next row's left side, down to the crossing
						// height, and then to the cut line in the next row.
						bends.add(new O(a.x + a.offsetX, y + a.offsetY));

						double x = ra.x + ra.width + a.offsetX + nodeSpacing;
						bends.add(new O(x + ioffs - groff, y + a.offsetY));

						double by = a.offsetY + (ra.y + ra.height) + nodeSpacing + ioffs - groff;
						bends.add(new O(x + ioffs - groff, by));
						bends.add(new O(na.bounds.x + na.offsetX - nodeSpacing - groff, by));

						bends.add(new O(na.bounds.x + na.offsetX - nodeSpacing - groff, na.offsetY + y));

						bends.add(new O(a.x + na.offsetX, na.offsetY + y));

					}

				}

			} else {

				for (int i = last.index; i > current.index; i--) {

					Segment a = segments[i];
					Segment na = segments[i - 1];
					// Going backwards, the channel belongs to the lower strip, so that strip's
					// slot count is used.
					double ioffs = offsets[i - 1] * edgeSpacing - edgeSpacing;
					double y = interpolate(point, lastPoint, na);

					if (alternating) {

						Rectangle2D.Double ra = na.bounds;

						if ((current.index & 1) == 1) {

							final double ny = ra.y + na.offsetY + (ra.y + ra.height - y);
							bends.add(new O(na.x + a.offsetX, y + a.offsetY));

							double x = Math.min(na.bounds.x + na.offsetX, a.bounds.x + a.offsetX);
							bends.add(new O(x - nodeSpacing - groff, y + a.offsetY));

							bends.add(new O(x - nodeSpacing - groff, ny));
							bends.add(new O(na.offsetX + na.bounds.x + (na.bounds.x + na.bounds.width - na.x), ny));

						} else {

							final double ny = a.offsetY + a.bounds.y + (a.bounds.y + a.bounds.height - y);

							y = na.offsetY + y;

							double x = Math.max(a.bounds.x + a.bounds.width + a.offsetX, na.bounds.x + na.bounds.width
								+ na.offsetX);
							bends.add(new O(a.offsetX + a.x + (a.bounds.x + a.bounds.width) - a.x, ny));
							bends.add(new O(x + nodeSpacing + ioffs - groff, ny));

							bends.add(new O(x + nodeSpacing + ioffs - groff, y));
							bends.add(new O(na.x + na.offsetX, y));

						}

					} else {

						bends.add(new O(na.x + a.offsetX, y + a.offsetY));
						bends.add(new O(a.bounds.x + a.offsetX - nodeSpacing - groff, y + a.offsetY));

						final double by = na.offsetY + (na.bounds.y + na.bounds.height) + nodeSpacing + ioffs - groff;
						bends.add(new O(a.bounds.x + a.offsetX - nodeSpacing - groff, by));
						bends.add(new O(na.bounds.x + na.bounds.width + na.offsetX + nodeSpacing + ioffs - groff,
							by));

						bends.add(new O(na.bounds.x + na.bounds.width + na.offsetX + nodeSpacing + ioffs - groff,
							y + na.offsetY));
						bends.add(new O(na.x + na.offsetX, y + na.offsetY));

					}

				}

			}

		}

	}

	/**
	 * Sweep event. x is the sort key; segment is the strip assigned when the event is processed.
	 */
	private static abstract class Event {

		double x;
		Segment segment;

		protected Event(double x) {
			this.x = x;
		}

		/**
		 * Farthest x this event's object reaches; buildSegments uses it to avoid cutting through
		 * it.
		 */
		public abstract double getPosition();

		public abstract void process(y.A.b nodes, y.A.b edges, Segment segment, EdgeEvent[][] events,
				Segment[] segments);

	}

	/**
	 * Orders by x. At equal x: block begin, then edge events, then node begins, then node ends,
	 * then block end.
	 */
	private static class NodeEventComparator implements Comparator {

		public int compare(Object o1, Object o2) {

			Event e1 = (Event) o1;
			Event e2 = (Event) o2;

			int result = y.E.Z.ā(e1.x, e2.x);

			if (result != 0)
				return result;

			if (e1 instanceof NodeEvent) {
				return compareNode((NodeEvent) e1, e2);
			}

			if (e1 instanceof EdgeEvent) {
				return compareEdge((EdgeEvent) e1, e2);
			}

			if (e1 instanceof BlockEvent) {
				return compareBlock((BlockEvent) e1, e2);
			}

			throw new IllegalArgumentException("Unknown event type: " + e1.getClass().getName());

		}

		private static int compareEdge(EdgeEvent e1, Event e2) {

			if (e2 instanceof EdgeEvent) {

				EdgeEvent e3 = (EdgeEvent) e2;

				// Compares e3 against e1, so higher edge, piece and type values sort first.
				int result = y.E.Z.ā(e3.edge.index(), e1.edge.index());

				if (result == 0) {

					result = y.E.Z.ā(e3.index, e1.index);

					if (result == 0) {
						result = y.E.Z.ā(e3.type, e1.type);
					}

				}

				return result;

			}

			if (e2 instanceof BlockEvent) {
				return ((BlockEvent) e2).begin ? 1 : -1;
			}

			return -1;

		}

		private static int compareNode(NodeEvent e1, Event e2) {

			if (e2 instanceof NodeEvent) {

				NodeEvent e3 = (NodeEvent) e2;

				if (e3.begin != e1.begin) {
					return e1.begin ? -1 : 1;
				}

				return y.E.Z.ā(e3.node.index(), e1.node.index());

			}

			if (e2 instanceof BlockEvent) {
				return ((BlockEvent) e2).begin ? 1 : -1;
			}

			return 1;

		}

		private static int compareBlock(BlockEvent e1, Event e2) {

			if (e2 instanceof BlockEvent) {

				BlockEvent e3 = (BlockEvent) e2;
				if (e3.begin == e1.begin)
					return 0;

			}

			return e1.begin ? -1 : 1;

		}

	}

	/**
	 * Marks the start or end of a block of x-overlapping nodes. Only the begin marker carries the
	 * block's end as its extent.
	 */
	private static class BlockEvent extends Event {

		boolean begin;
		double extent;

		protected BlockEvent(double x, boolean begin) {
			super(x);
			this.begin = begin;
			this.extent = x;
		}

		public double getPosition() {
			return extent;
		}

		/**
		 * Markers only steer cutting, so processing one does nothing.
		 */
		public void process(y.A.b nodes, y.A.b edges, Segment segment, EdgeEvent[][] events, Segment[] segments) {
		}

		public String toString() {
			return "BlockEvent{" + "x = " + x + ", begin=" + begin + ", extent=" + extent + '}';
		}

	}

	/**
	 * Left (begin) or right (end) side of a node.
	 */
	private static class NodeEvent extends Event {

		final y.A.V node;
		boolean begin;

		public NodeEvent(y.A.V node, double x, boolean begin) {
			super(x);
			this.node = node;
			this.begin = begin;
		}

		/**
		 * A begin reaches the node's right side; an end reaches its own x.
		 */
		public double getPosition() {

			if (begin) {
				GA info = ((mA) node.getGraph()).ć((Object) node);
				return x + info.getWidth();
			}

			return x;

		}

		public String toString() {
			return "NodeEvent{" + "node=" + node + ", begin=" + begin + ", x=" + x + '}';
		}

		public void process(y.A.b nodes, y.A.b edges, Segment segment, EdgeEvent[][] events, Segment[] segments) {

			// Written for both events of a node. Since cuts never fall inside a block, both writes
			// give the same strip.
			segments[node.index()] = segment;
			this.segment = segment;

                     for ( P it = nodes.getFirst(); it != null; it = it.getNext() ) {

				final y.A.V n = (y.A.V) it.getInfo();
				// The node is already open, so this is its second event: the node joins this
				// strip, and the strip's bounds grow by the node's box.
				if (n == node) {
					nodes.ā(it);
					segment.nodes.add(n);
					this.segment = segment;
					GA info = ((mA) n.getGraph()).Ę(n);
					Q.ā(segment.bounds, new Rectangle2D.Double(info.getX(), info.getY(), info.getWidth(), info.getHeight()),
						segment.bounds);
					return;
				}

			}

			// First event of the node, so the node stays open until its other side comes up.
			nodes.add(node);

		}

	}

	/**
	 * Port or bend point of an edge. While sweeping, edges holds the pieces with only one end
	 * processed.
	 */
	private static class EdgeEvent extends Event {

		static final byte SOURCE_TYPE = 0;
		static final byte BEND_TYPE = 1;
		static final byte TARGET_TYPE = 2;

		private final J edge;
		private final O point;
		private int index;
		private final byte type;
		/**
		 * −MAX_VALUE means no crossing height has been set yet; countSlots gives each such event
		 * its own slot.
		 */
		double y = -Double.MAX_VALUE;
		/**
		 * Lane group of this crossing within its strip, set by computeRanges.
		 */
		int group;

		public EdgeEvent(J edge, O point, int index, byte type) {
			super(point.ā);
			this.edge = edge;
			this.point = point;
			this.index = index;
			this.type = type;
		}

		/**
		 * Ports reach at least to the right side of their node; bends reach their own x.
		 */
		public double getPosition() {

			if (type == BEND_TYPE)
				return this.x;

			if (type == SOURCE_TYPE) {
				final y.A.V v = edge.source();
				final GA info = ((mA) v.getGraph()).ć((Object) v);
				return Math.max(this.x, info.getX() + info.getWidth());
			}

			if (type == TARGET_TYPE) {
				final y.A.V v = edge.target();
				final GA info = ((mA) v.getGraph()).ć((Object) v);
				return Math.max(this.x, info.getX() + info.getWidth());
			}

			return x;

		}

		public void process(y.A.b nodes, y.A.b edges, Segment segment, EdgeEvent[][] events, Segment[] segments) {

			this.segment = segment;

			Rectangle2D.Double bounds = this.segment.bounds;

			double x = this.point.ā;
			double y = this.point.Ą;
			double width = 1.0d;
			double height = 1.0d;

			Q.ā(bounds, new Rectangle2D.Double(x, y, width, height), bounds);

			// A port closes its piece if the other end is open; otherwise it opens the piece.
			if ((type == SOURCE_TYPE) || (type == TARGET_TYPE)) {

				for (P it = edges.getFirst(); it != null; it = it.getNext()) {

					EdgeEvent e = (EdgeEvent) it.getInfo();

					if ((e.edge == edge) && (e.index == index)) {
						edges.ā(it);
						segment.edges.add(this);
						return;
					}

				}

				edges.add(this);

			} else if (type == BEND_TYPE) {

				// Array slot index+1 holds this bend itself, so its strip is recorded here.
				EdgeEvent[] ees = events[edge.index()];
				ees[index + 1].segment = segment;

				boolean removeLeft = false;
				boolean removeRight = false;

				for (P it = edges.getFirst(); it != null; it = it.getNext()) {

					EdgeEvent e = (EdgeEvent) it.getInfo();

					if ((e.edge == edge)) {

						if (e.index == index) {

							edges.ā(it);
							segment.edges.add(this);

							removeLeft = true;

							if (removeRight) {
								break;
							}

						} else if (e.index == (index + 1)) {

							edges.ā(it);
							segment.edges.add(e);

							removeRight = true;

							if (removeLeft) {
								break;
							}

						}

					}

				}

				// A piece not found open is opened: the left piece by this bend, and the right
				// piece by a new event with index+1.
				if (!removeLeft) {
					edges.add(this);
				}

				if (!removeRight) {
					edges.add(new EdgeEvent(edge, point, index + 1, BEND_TYPE));
				}

			}

		}

		public String toString() {
			return "EdgeEvent{" + "edge=" + edge + ", point=" + point + ", index=" + index + ", type=" + type + ", x="
				+ x + '}';
		}

	}

	/**
	 * One strip of the wrapped drawing.
	 */
	private static final class Segment {

		/**
		 * Right cut line of the strip; MAX_VALUE until the strip is closed.
		 */
		double x;
		/**
		 * Translation applied when the strip is stacked.
		 */
		double offsetX;
		double offsetY;
		int index;
		final y.A.b nodes = new y.A.b();
		/**
		 * Edge pieces that both start and end in this strip.
		 */
		final y.A.b edges = new y.A.b();
		/**
		 * Crossings of this strip's right border, grouped into lanes.
		 */
		final y.A.b bends = new y.A.b();
		/**
		 * Width and height of -1 mark empty bounds until content is merged in.
		 */
		final Rectangle2D.Double bounds = new Rectangle2D.Double(0.0d, 0.0d, -1.0d, -1.0d);

		/**
		 * Edge pieces still open when this strip was cut.
		 */
		y.A.b events;

		public Segment(double x) {
			this.x = x;
		}

	}

}
