/*
 * Moves overlapping parallel segments of orthogonally routed edges apart so they keep a preferred
 * distance. Only vertical segments are handled directly; horizontal ones are handled by running
 * the same code on the layout rotated with OrientationLayout. applyLayout first sweeps the
 * unrotated and the rotated layout and collects pairwise order votes between edge segments into a
 * shared byte matrix. computeSegmentOrders turns those votes into one rank per edge and direction.
 * Both orientations are then swept again, and each group of nearby overlapping segments goes to
 * DistributionSolver, which packs slots between a left and a right border and returns new x
 * positions. The ranks break ties inside the solver, so they must exist before the second sweeps
 * start.
 */
package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.AbortHandler;
import com.syvoto.yfiles.algorithms.BorderLine;
import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Cycles;
import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeDpKey;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.GraphChecker;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.ILineSegmentCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodePriorityQueue;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodePriorityQueue;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.AbstractLayoutStage;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutOrientation;
import com.syvoto.yfiles.layout.OrientationLayout;
import com.syvoto.yfiles.layout.PortCandidate;
import com.syvoto.yfiles.layout.PortConstraint;
import com.syvoto.yfiles.layout.PortConstraintKeys;
import com.syvoto.yfiles.utils.ICloneable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * A layout stage that distributes orthogonal edge segments.
 * <p>
 * This stage is supposed to be applied to a layout with orthogonally routed edges.
 * </p>
 */
public class OrthogonalSegmentDistributionStage extends AbstractLayoutStage {

	/**
	 * Data map descriptor.
	 * 
	 * @see #getAffectedEdgesDpKey
	 * @see #setAffectedEdgesDpKey
	 */
	@Nonnull
	public static final EdgeDpKey<Boolean> DEFAULT_AFFECTED_EDGES_DPKEY = new EdgeDpKey<Boolean>(Boolean.class, OrthogonalSegmentDistributionStage.class, "OrthogonalSegmentDistributionStage", "DefaultAffectedEdgesDpKey");

	/**
	 * Tolerance for three checks: a segment is vertical and not empty, a path end lies on a fixed
	 * port candidate, and a distribution counts as successful only if its leftover shift is no
	 * larger than this.
	 */
	private static final double EPSILON = 0.001;

	/**
	 * A segment joins the current strip if its x is less than 5 from the x of the strip's first
	 * segment. For a strip started at 100, a segment at 104.9 joins it and one at 105 starts a new
	 * strip.
	 */
	private static final double NEAR_DISTANCE = 5;

	/**
	 * Padding added above and below node sides when they are written into border lines. Segments
	 * that pass just above or below a node still meet the node as an obstacle.
	 */
	private static final double BORDER_MARGIN = 2;

	/**
	 * Number of sweep events handled between two abort checks in sweepBorders.
	 */
	private static final int CHECK_INTERVAL = 100;

	/**
	 * Graph of the current applyLayout call. Its edge count sizes the rank arrays and the
	 * constraint indexes, and distributed paths are written back through it.
	 */
	private LayoutGraph layoutGraph;

	/**
	 * Taken from the graph at the start of each run. It is polled between the phases and during
	 * the distributing sweep.
	 */
	private AbortHandler abortHandler;

	/**
	 * When set, the first and last segment of every affected edge is locked, whatever the port
	 * constraints say.
	 */
	private boolean firstAndLastSegmentLockingEnabled;

	/**
	 * Tie-breaker given to each solver, so that slots with identical y-ranges are ordered by the
	 * edge ranks.
	 */
	private Comparator<Object> segmentComparator;

	/**
	 * Rank per edge index for segments whose first endpoint has the larger or equal y. Taken from
	 * the first half of the order graph's nodes.
	 */
	private int[] forwardOrder;

	/**
	 * Rank per edge index for segments whose first endpoint has the smaller y. Taken from the
	 * second half of the order graph's nodes.
	 */
	private int[] reverseOrder;

	/**
	 * Starting slot width for every group. applyDistribution may shrink it for a single group when
	 * flexiblePreferredDistance is set.
	 */
	private double preferredDistance = 10;

	/**
	 * Key used to look up the affected-edges map on the graph. If no map is registered under it,
	 * every edge counts as affected.
	 */
	private Object affectedEdgesDpKey;

	/**
	 * When set, solver positions are rounded up to grid lines.
	 */
	private boolean gridRouting;

	/**
	 * Initial grid spacing. applyDistribution halves a local copy of it, so this value is never
	 * changed by a run.
	 */
	private double gridSpacing = 10;

	/**
	 * Grid origin used while the unrotated layout is distributed, that is while secondPass is set.
	 */
	private double gridOriginX;

	/**
	 * Grid origin used while the rotated layout is distributed.
	 */
	private double gridOriginY;

	// Whether the x-coordinate of the grid origin applies to the distribution.
	private boolean secondPass;

	/**
	 * Lets applyDistribution retry a group with halved grid spacing when it still overlaps.
	 */
	private boolean flexibleGridSpacing;

	/**
	 * Lets applyDistribution shrink the distance inside a group until its segments fit.
	 */
	private boolean flexiblePreferredDistance;
	
	/**
	 * The layout orientation used to evaluate the offsets of port candidates.
	 */
	private byte currentOrientation;

	/**
	 * Creates a new instance with default settings.
	 */
	public OrthogonalSegmentDistributionStage() {
		// The stage is created here without a core layout.
		super((ILayoutAlgorithm) null);
		affectedEdgesDpKey = DEFAULT_AFFECTED_EDGES_DPKEY;
		// Both flexibility options start enabled. By default a crowded group first shrinks its
		// spacing, then its grid, before it is left unchanged.
		flexibleGridSpacing = true;
		flexiblePreferredDistance = true;
		// The comparator keeps a reference to the stage and reads forwardOrder and reverseOrder
		// each time it compares, so it always sees the ranks of the latest run.
		segmentComparator = new SegmentOrderComparator(this);
	}

	public void applyLayout(@Nonnull LayoutGraph graph) {
		// Kept in a field so helpers called from the rotated passes can still reach the edge count
		// that the order arrays are indexed by.
		layoutGraph = graph;
		// The core layout runs first. The distribution then only moves segments of the result.
		applyLayoutCore(graph);

		// With no edges there is nothing to distribute, and the constraint matrix and rank arrays
		// would have size zero.
		if(graph.edgeCount() == 0) {
			return;
		}
		abortHandler = AbortHandler.getFromGraph(graph);
		// One row and one column per edge and direction. Index i stands for segments of edge i
		// whose first endpoint has the larger or equal y; index i plus the edge count stands for
		// the others. With 1000 edges this is 2000 by 2000 bytes, four million in all.
		byte[][] constraints = new byte[graph.edgeCount() * 2][graph.edgeCount() * 2];

		// collect order constraints in the original orientation
		currentOrientation = (byte) LayoutOrientation.TOP_TO_BOTTOM.value();
		// First round of votes, taken from the vertical segments of the unrotated layout. Port
		// candidate offsets are read for top-to-bottom.
		distributeHorizontal(graph, constraints);

		// the sweep only handles vertical segments, so the other segments are processed in a rotated layout
		OrientationLayout orientationLayout = new OrientationLayout(LayoutOrientation.RIGHT_TO_LEFT);
		// The rotated pass adds its votes to the same matrix. ConstraintLayout switches the
		// orientation used to match port candidates.
		orientationLayout.setCoreLayout(new ConstraintLayout(this, constraints));
		orientationLayout.applyLayout(graph);

		abortHandler.check();
		// Turns all votes into forwardOrder and reverseOrder. This must come before the
		// distributing sweeps, whose solvers use these ranks as a tie-breaker.
		computeSegmentOrders(constraints);

		abortHandler.check();

		// secondPass makes applyDistribution snap to gridOriginX while the unrotated vertical
		// segments are moved.
		secondPass = true;
		currentOrientation = (byte) LayoutOrientation.TOP_TO_BOTTOM.value();
		// Distributes the vertical segments of the unrotated layout.
		sweepVertical(graph);

		abortHandler.check();
		// distribute the segments of the rotated layout
		OrientationLayout orientationLayout2 = new OrientationLayout(LayoutOrientation.RIGHT_TO_LEFT);
		// Cleared so that the rotated distribution snaps to gridOriginY.
		secondPass = false;
		orientationLayout2.setCoreLayout(new SecondPassLayout(this));
		// SecondPassLayout sweeps the rotated graph, which moves the segments that are horizontal
		// in the unrotated layout.
		orientationLayout2.applyLayout(graph);
	}

	/**
	 * Collects the vertical segments and node sides of the given graph as events and sorts them by
	 * x. At equal x, east sides come first, then segments, then west sides. It then records order
	 * votes for each strip. Segments that are horizontal here are only seen when this runs on the
	 * rotated graph.
	 */
	private void distributeHorizontal(final LayoutGraph graph, final byte[][] constraints) {
		List<Object> events = collectSegments(graph);
		events.addAll(collectNodeSides(graph));
		Comparators.sort(events, null);

		collectConstraints(events, constraints);
	}

	/**
	 * Uses the same event list as distributeHorizontal, but groups are moved instead of voted on.
	 */
	private void sweepVertical(final LayoutGraph graph) {
		List<Object> events = collectSegments(graph);
		events.addAll(collectNodeSides(graph));
		Comparators.sort(events, null);

		sweepBorders(events);
	}

	/**
	 * Walks the events from left to right and groups segments near the same x into strips. A strip
	 * is processed when a far segment or any node side arrives. border keeps, for each y-range,
	 * the x of the latest obstacle passed: node sides, segments that are not moved, and segments
	 * just placed by applyDistribution. It serves as the left limit for later groups.
	 */
	private void sweepBorders(final List<Object> events) {
		// Starting at the far left makes the first segment always open a new strip.
		double stripX = -Double.MAX_VALUE;
		List<Object> strip = new ArrayList<Object>();
		// An initial value of -MAX over all y means there is no obstacle on the left yet.
		BorderLine border = new BorderLine(-Double.MAX_VALUE);
		int counter = CHECK_INTERVAL;
		for(int k = 0; k < events.size(); k++) {
			// check in regular intervals if abort is requested
			if(counter == 0) {
				abortHandler.check();
				counter = CHECK_INTERVAL;
			}

			SweepEvent evt = (SweepEvent) events.get(k);
			switch (evt.getKind()) {
				case SweepEvent.KIND_SEGMENT:
					if (Math.abs(evt.getCoordinate() - stripX) < NEAR_DISTANCE) {
						// put segments close together into the same sweep group
						strip.add(evt);
					} else {
						// The previous strip is complete. processSweepGroup clears it before the
						// new segment is added.
						if (strip.size() > 0) {
							processSweepGroup(strip, border, k, events);
						}
						strip.add(evt);
						stripX = evt.getCoordinate();
					}
					break;
				case SweepEvent.KIND_SEGMENT_LEFT_BOUND:
					// A node side ends the current strip even if the next segment is near, so a
					// group never spans across a node side.
					if (strip.size() > 0) {
						processSweepGroup(strip, border, k, events);
					}
					NodeSideEvent side = (NodeSideEvent) evt;
					// A west side is padded by BORDER_MARGIN above and below. For a node spanning
					// y 50 to 80 with its west side at x 200, the border becomes 200 over 48 to
					// 82.
					border.setValue(side.getSide().getFirstEndPoint().getY() - BORDER_MARGIN, side
							.getSide().getSecondEndPoint().getY() + BORDER_MARGIN, evt.getCoordinate());
					break;
				case SweepEvent.KIND_SEGMENT_RIGHT_BOUND:
					if (strip.size() > 0) {
						processSweepGroup(strip, border, k, events);
					}
					NodeSideEvent side2 = (NodeSideEvent) evt;
					// An east side is recorded over its exact y-range.
					border.setValue(side2.getSide().getFirstEndPoint().getY(), side2.getSide()
							.getSecondEndPoint().getY(), evt.getCoordinate());
					break;
			}
			counter--;
		}
		// Processes the last strip. An index of events.size() makes computeBorderLine start from
		// the final event and scan nothing beyond it.
		processSweepGroup(strip, border, events.size(), events);
	}

	/**
	 * Collects order constraints for groups of nearby vertical segments.
	 */
	private void collectConstraints(final List<Object> events, final byte[][] constraints) {
		// Groups strips the same way sweepBorders does. Node sides only close the strip, because
		// voting needs no borders, and a strip of one segment is dropped because it gives no
		// pairs.
		double stripX = -Double.MAX_VALUE;
		List<Object> strip = new ArrayList<Object>();
		int k;
		for (k = 0; k < events.size(); k++) {
			SweepEvent evt = (SweepEvent) events.get(k);
			switch (evt.getKind()) {
				case SweepEvent.KIND_SEGMENT:
					if (Math.abs(evt.getCoordinate() - stripX) < NEAR_DISTANCE) {
						// put segments close together into the same sweep group
						strip.add(evt);
					} else {
						if (strip.size() > 1) {
							assignDistances(strip, constraints);
						}
						strip.clear();
						strip.add(evt);
						stripX = evt.getCoordinate();
					}
					break;
				case SweepEvent.KIND_SEGMENT_RIGHT_BOUND:
					if (strip.size() > 1) {
						assignDistances(strip, constraints);
					}
					strip.clear();
					break;
				case SweepEvent.KIND_SEGMENT_LEFT_BOUND:
					if (strip.size() > 1) {
						assignDistances(strip, constraints);
					}
					strip.clear();
					break;
			}
		}
		if (strip.size() > 1) {
			assignDistances(strip, constraints);
		}
		strip.clear();
	}

	/**
	 * Builds a directed graph with one node per edge and direction and orients each pair by the
	 * sign of its vote sum. It then removes cycles together with their mirror arcs and ranks the
	 * nodes in a topological order driven by priorities.
	 */
	private void computeSegmentOrders(final byte[][] constraints) {
		Graph g = new Graph();
		Node[] nodes = new Node[layoutGraph.edgeCount() * 2];
		for (int i = 0; i < nodes.length; i++) {
			nodes[i] = g.createNode();
		}
		// build the order graph from the pairwise constraints
		for (int i = 1; i < layoutGraph.edgeCount() * 2; i++) {
			for (int j = 0; j < i; j++) {
				byte order = constraints[i][j];
				if (order > 0) {
					g.createEdge(nodes[i], nodes[j]);
				} else if (order < 0) {
					g.createEdge(nodes[j], nodes[i]);
				}
			}
		}
		// Nodes i and i plus offset stand for the same edge in opposite directions. removeCycles
		// and the priorities below rely on this pairing.
		int offset = g.nodeCount() / 2;
		removeCycles(g, nodes, offset);
		INodePriorityQueue ready = new NodePriorityQueue(g);
		int counter = 1;
		int[] indegree = new int[g.nodeCount()];
		int[] orders = new int[g.nodeCount()];
		// Nodes without predecessors get a start priority right away. All other nodes record their
		// in-degree for the walk below.
		for (int i = 0; i < nodes.length; i++) {
			Node n = nodes[i];
			if (n.inDegree() == 0) {
				// a node whose mirror is already ordered takes the negated priority of the mirror
				int mirror = i < offset ? i + offset : i - offset;
				// With 5 edges: if node 2 already has priority 3, node 7 is queued at -3, ahead of
				// every positive priority.
				if (orders[mirror] != 0) {
					orders[i] = -orders[mirror];
					ready.add(n, orders[i]);
				} else {
					orders[i] = counter++;
					ready.add(n, orders[i]);
				}
			} else {
				indegree[i] = n.inDegree();
			}
		}
		// Kahn's algorithm. Each removed node gets the next final number, which overwrites its
		// priority. A successor becomes ready when its last incoming arc is used up.
		int order = 1;
		while (!ready.isEmpty()) {
			Node n = ready.removeMin();
			orders[n.index()] = order++;
			Edge v = n.firstOutEdge();
			while (v != null) {
				Node t = v.target();
				int index = t.index();
				// The post-decrement compares the count from before the decrement, so a value of 1
				// means this arc was the last one.
				if (indegree[index]-- == 1) {
					Node comp = index < offset ? nodes[index + offset] : nodes[index - offset];
					int com = comp.index();
					// The mirror already has a priority or a final number, so the node is queued
					// at its negation and comes out ahead of fresh nodes. Its own entry in orders
					// stays zero until it is removed.
					if (orders[com] != 0) {
						ready.add(t, -orders[com]);
					} else {
						orders[index] = counter++;
						ready.add(t, orders[index]);
					}
				}
				v = v.nextOutEdge();
			}
		}
		// After negation, nodes removed earlier have larger values: the first removed ends at -1,
		// the tenth at -10.
		for (int i = 0; i < orders.length; i++) {
			orders[i] = -orders[i];
		}
		// The first half of the nodes fills forwardOrder and the second half fills reverseOrder.
		// Both are indexed by edge index.
		forwardOrder = new int[layoutGraph.edgeCount()];
		reverseOrder = new int[layoutGraph.edgeCount()];
		System.arraycopy(orders, 0, forwardOrder, 0, forwardOrder.length);
		System.arraycopy(orders, forwardOrder.length, reverseOrder, 0, reverseOrder.length);
	}

	
	/**
	 * The fallback provider answers true for any Edge, so when no map is registered every edge is
	 * processed.
	 */
	private IDataProvider getAffectedEdges(final LayoutGraph graph) {
		IDataProvider affectedEdgesDp = graph.getDataProvider(affectedEdgesDpKey);
		if (affectedEdgesDp == null) {
			affectedEdgesDp = new EdgeDataProvider();
		}
		return affectedEdgesDp;
	}

	private void processSweepGroup(final List<Object> strip,
			final BorderLine border, final int index,
			final List<Object> events) {
		// A lone segment is not moved. It only marks its x in the border as an obstacle for later
		// groups.
		if (strip.size() < 2) {
			if (strip.size() > 0) {
				setLineRange(border, (EdgeSegment) strip.get(0));
			}
			strip.clear();
		} else {
			// locked segments only extend the border, the others are split into start and end events
			List<Object> endPoints = new ArrayList<Object>(strip.size() * 2);
			for (Iterator<Object> iterator = strip.iterator(); iterator.hasNext();) {
				EdgeSegment seg = (EdgeSegment) iterator.next();
				if (seg.isLocked()) {
					setLineRange(border, seg);
				} else {
					LineSegment lseg = seg.getSegment();
					double y1 = lseg.getFirstEndPoint().getY();
					double y2 = lseg.getSecondEndPoint().getY();
					if (y1 <= y2) {
						endPoints.add(new EndpointEvent(SweepEvent.KIND_START, y1, seg));
						endPoints.add(new EndpointEvent(SweepEvent.KIND_END, y2, seg));
					} else {
						endPoints.add(new EndpointEvent(SweepEvent.KIND_START, y2, seg));
						endPoints.add(new EndpointEvent(SweepEvent.KIND_END, y1, seg));
					}
				}
			}
			// At equal y an end sorts before a start, so segments that only touch at an endpoint
			// fall into different subgroups. For example, intervals 0–50, 30–80 and 80–120 give
			// the subgroups {0–50, 30–80} and {80–120}.
			Comparators.sort(endPoints, null);
			int count = 0;
			double s = 0;
			double e = 0;
			List<Object> sub = new ArrayList<Object>();
			for (EndpointEvent oe : (List<EndpointEvent>) (List) endPoints) {
				if (oe.getKind() == SweepEvent.KIND_START) {
					if (count == 0) {
						s = oe.getCoordinate();
					} else {
						s = Math.min(oe.getCoordinate(), s);
					}
					sub.add(oe.getEdgeSegment());
					count++;
				} else {
					count--;
					e = Math.max(oe.getCoordinate(), e);
					// The open count reaches zero when a maximal run of overlapping intervals
					// closes. Only runs with two or more segments need to be distributed.
					if (count == 0) {
						if (sub.size() > 1) {
							// The right-hand border is built over the subgroup's y-range widened
							// by 10 on each side, so obstacles just above or below it are also
							// taken into account.
							applyDistribution(
									sub,
									border,
									computeBorderLine(index, events, sub, s - 10, e + 10));
						}
						sub.clear();
					}
				}
			}
			strip.clear();
		}
	}

	/**
	 * Writes the segment's x into the border over its y-range, so later groups to the right keep
	 * clear of it.
	 */
	private void setLineRange(final BorderLine border, final EdgeSegment seg) {
		LineSegment lseg = seg.getSegment();
		double y1 = lseg.getFirstEndPoint().getY();
		double y2 = lseg.getSecondEndPoint().getY();
		border.setValue(Math.min(y1, y2), Math.max(y1, y2), lseg.getFirstEndPoint().getX());
	}

	/**
	 * Splits the strip into overlapping subgroups like processSweepGroup does, but records order
	 * votes instead of moving segments. Locked segments get no votes.
	 */
	private void assignDistances(final List<Object> strip, final byte[][] constraints) {
		// locked segments are skipped, the others are split into start and end events
		List<Object> endPoints = new ArrayList<Object>(strip.size() * 2);
		for (Iterator<Object> iterator = strip.iterator(); iterator.hasNext();) {
			EdgeSegment seg = (EdgeSegment) iterator.next();
			if (seg.isLocked()) {
				continue;
			} else {
				LineSegment lseg = seg.getSegment();
				double y1 = lseg.getFirstEndPoint().getY();
				double y2 = lseg.getSecondEndPoint().getY();
				if (y1 <= y2) {
					endPoints.add(new EndpointEvent(SweepEvent.KIND_START, y1, seg));
					endPoints.add(new EndpointEvent(SweepEvent.KIND_END, y2, seg));
				} else {
					endPoints.add(new EndpointEvent(SweepEvent.KIND_START, y2, seg));
					endPoints.add(new EndpointEvent(SweepEvent.KIND_END, y1, seg));
				}
			}
		}
		Comparators.sort(endPoints, null);
		int count = 0;
		double s = 0;
		double e = 0;
		List<Object> sub = new ArrayList<Object>();
		for (EndpointEvent oe : (List<EndpointEvent>) (List) endPoints) {
			if (oe.getKind() == SweepEvent.KIND_START) {
				if (count == 0) {
					s = oe.getCoordinate();
				} else {
					s = Math.min(oe.getCoordinate(), s);
				}
				sub.add(oe.getEdgeSegment());
				count++;
			} else {
				count--;
				e = Math.max(oe.getCoordinate(), e);
				if (count == 0) {
					if (sub.size() > 1) {
						computeOrderConstraints(sub, constraints);
					}
					sub.clear();
				}
			}
		}
	}

	/**
	 * Builds the right-hand limit for a subgroup from the node sides found further right in the
	 * sweep, clipped to the range strip1 to strip2. The scan stops past the right side (plus 1) of
	 * any node that a first or last segment of the group attaches to. If there is no such node, it
	 * stops at the last group x plus preferredDistance times (count + 1). A group ending at x 100
	 * with 3 segments and distance 10 is scanned up to 140.
	 */
	private BorderLine computeBorderLine(final int index, final List<Object> events,
			final List<Object> strip, final double strip1, final double strip2) {
		double pastLastPreviousBend = -Double.MAX_VALUE;
		for (EdgeSegment evtSegment : (List<EdgeSegment>) (List) strip) {
			Edge e = evtSegment.getEdge();
			if (evtSegment.isAtSource()) {
				INodeLayout nl = ((LayoutGraph)e.getGraph()).getNodeLayout(e.source());
				pastLastPreviousBend = Math.max(pastLastPreviousBend, nl.getX() + nl.getWidth() + 1);
			}
			if (evtSegment.isAtTarget()) {
				INodeLayout nl =((LayoutGraph)e.getGraph()).getNodeLayout(e.target());
				pastLastPreviousBend = Math.max(pastLastPreviousBend, nl.getX() + nl.getWidth() + 1);
			}
		}
		BorderLine border = new BorderLine(Double.MAX_VALUE);

		int k = index - 1;
		// events.get(index - 1) is the last event before the one that closed the group.
		double x = ((SweepEvent) events.get(k)).getCoordinate() + getPreferredDistance() * (strip.size() + 1);
		double t = x;
		k = index;
		while (k < events.size()) {
			SweepEvent evt = (SweepEvent) events.get(k);
			x = evt.getCoordinate();
			// Once a segment attaches to a node, that node's right side sets the scan limit
			// instead of the distance estimate.
			if (pastLastPreviousBend > -Double.MAX_VALUE ? x > pastLastPreviousBend : x > t) {
				break;
			}
			switch (evt.getKind()) {
				case SweepEvent.KIND_SEGMENT_LEFT_BOUND:
					NodeSideEvent s1 = (NodeSideEvent) evt;
					double y1 = s1.getSide().getFirstEndPoint().getY();
					double y2 = s1.getSide().getSecondEndPoint().getY();
					// West sides only count where their y-range meets the subgroup range, and only
					// over the shared part.
					if (y2 > strip1 && y1 < strip2) {
						border.setMinValue(Math.max(strip1, y1), Math.min(y2, strip2), evt
								.getCoordinate());
					}
					break;
				case SweepEvent.KIND_SEGMENT_RIGHT_BOUND:
					s1 = (NodeSideEvent) evt;
					// East sides are padded by BORDER_MARGIN in y before they are clipped.
					y1 = s1.getSide().getFirstEndPoint().getY() - BORDER_MARGIN;
					y2 = s1.getSide().getSecondEndPoint().getY() + BORDER_MARGIN;
					if (y2 > strip1 && y1 < strip2) {
						border.setMinValue(Math.max(y1, strip1), Math.min(y2, strip2), evt
								.getCoordinate());
					}
					break;
			}
			k++;
		}
		// Adds a wall at the x where the scan stopped, 20 beyond the range on each side, so the
		// solver always has a right limit. For a range of 0 to 80 with the scan stopped at 140,
		// the wall covers -20 to 100 at x 140.
		border.setMinValue(strip1 - 20, strip2 + 20, x);
		return border;
	}

	/**
	 * Places one subgroup with the solver. The inner loop shrinks the distance by the leftover
	 * shift spread over the gaps. The outer loop halves the grid spacing while overlaps remain on
	 * a grid. If an overlap above EPSILON is still left at the end, nothing is moved. Otherwise
	 * each path is rewritten at the new x, and the border grows so that later groups keep clear.
	 */
	private void applyDistribution(final List<Object> strip, final BorderLine border,
			final BorderLine lowerBorder) {
		DistributionSolver solver = new DistributionSolver();

		// Slots shorter than the solver's tolerance get a NaN position, and those segments keep
		// their place.
		solver.setFallbackValue(Double.NaN);
		solver.setComparator(segmentComparator);
		if (gridRouting) {
			solver.setGridSpacing2(gridSpacing);
			solver.setGridOrigin2(secondPass ? gridOriginX : gridOriginY);
		}
		// A local copy, so the stage's own gridSpacing is not changed.
		double spacing = gridSpacing;
		int k = 0;
		int gridIterations = 0;
		boolean retry = true;
		while (retry) {
			// Each retry starts again from the full preferred distance. k is not reset between
			// retries.
			double distance = getPreferredDistance();
			do {
				// distribute the segments with the current distance
				solver.reset();
				for (Iterator<Object> iterator = strip.iterator(); iterator.hasNext();) {
					EdgeSegment seg = (EdgeSegment) iterator.next();
					LineSegment lseg = seg.getSegment();
					// The slot width is the current distance; the Slot constructor halves it into
					// halfWidth. The fixed flag comes from hasDirectionChange, and
					// compactBothSides centres fixed slots between their left-packed and
					// right-packed positions.
					solver.addSlotWithFlag(seg, 0, distance, lseg.getFirstEndPoint().getY(), seg
							.isLeftwardBefore(), lseg.getSecondEndPoint().getY(), seg.isLeftwardAfter(),
							seg.hasDirectionChange());
				}
				solver.setLowerBorder(lowerBorder);
				solver.setUpperBorder(border);
				solver.compactBothSides();
				// With 4 segments and a leftover shift of 5, the distance shrinks by 5 / 5 = 1,
				// for example from 10 to 9.
				distance -= solver.getMaxShift() / (strip.size() + 1);
				k++;
			} while (flexiblePreferredDistance
					&& solver.getMaxShift() > EPSILON && distance > 0.1 && k <= 20);
			// Starting from spacing 10, runs take place at 10, 5, 2.5 and 1.25. Halving once more
			// gives 0.625, which is below 1, so the retries stop.
			spacing /= 2;
			solver.setGridSpacing2(spacing);
			retry = gridRouting && flexibleGridSpacing
					&& solver.getMaxShift() > 0 && spacing >= 1 && gridIterations <= 20;
		}
		// The whole group keeps its old positions if any overlap remains.
		if (solver.getMaxShift() > EPSILON) {
			return;
		}
		for (EdgeSegment seg : (List<EdgeSegment>) (List) strip) {
			double t = solver.getPosition(seg);
			Edge e = seg.getEdge();
			if (seg.isLocked() || Double.isNaN(t)) {
				continue;
			}

			// Segment i runs from path point i to path point i + 1, so both of its points are
			// moved to the new x.
			YList list = ((LayoutGraph) e.getGraph()).getPathList(e);
			int index = seg.getIndex();
			ListCell cell1 = list.getCell(index);
			YPoint p1 = (YPoint) cell1.getInfo();
			ListCell cell2 = list.getCell(index + 1);
			YPoint p2 = (YPoint) cell2.getInfo();
			p1 = new YPoint(t, p1.y);
			p2 = new YPoint(t, p2.y);
			double min = Math.min(p1.y, p2.y);
			double max = Math.max(p1.y, p2.y);
			// When the range is longer than twice BORDER_MARGIN, it is shrunk by 1 at each end
			// before it goes into the border. For example, 10 to 50 becomes 11 to 49.
			if (min + BORDER_MARGIN < max - BORDER_MARGIN) {
				min = min + 1;
				max = max - 1;
			}
			// The placed segment becomes a left obstacle for groups further right.
			border.setMaxValue(min, max, t);
			cell1.setInfo(p1);
			cell2.setInfo(p2);
			layoutGraph.setPath(e, list);
		}
		// Clears the solver's slot and chain collections.
		solver.reset();
	}

	/**
	 * Records the relative order of each pair of the given segments that belong to different edges.
	 * 
	 * @param strip
	 *            a list of at least 2 EdgeSegment objects
	 * @param constraints
	 *            the constraints to fill
	 */
	private void computeOrderConstraints(final List<Object> strip, final byte[][] constraints) {
		DistributionSolver solver = new DistributionSolver();
		DistributionSolver.Slot[] slots = new DistributionSolver.Slot[strip.size()];
		int index = 0;
		for (Iterator<Object> iterator = strip.iterator(); iterator.hasNext();) {
			EdgeSegment seg = (EdgeSegment) iterator.next();
			LineSegment lseg = seg.getSegment();
			// A fixed slot width of 10 is enough here, because only the relative order of the
			// slots is read.
			slots[index++] = solver.addSlotCore(seg, 0, 10, lseg.getFirstEndPoint().getY(), seg
					.isLeftwardBefore(), lseg.getSecondEndPoint().getY(), seg.isLeftwardAfter());
		}
		// Without a tie-breaker, slots with identical ranges compare as 0, and addConstraint
		// ignores a zero order, so such pairs get no vote.
		Comparator<Object> comp = new DistributionSolver.SlotComparator(null);
	    int edgeCount = layoutGraph.edgeCount();
		for (int i = 0; i < slots.length; i++) {
			DistributionSolver.Slot s1 = slots[i];
			for (int j = i + 1; j < slots.length; j++) {
				DistributionSolver.Slot s2 = slots[j];
				int edgeIndex1 = ((EdgeSegment) s1.getKey()).edge.index();
				int edgeIndex2 = ((EdgeSegment) s2.getKey()).edge.index();
				// Two segments of the same edge are never ordered against each other.
				if (edgeIndex1 == edgeIndex2) {
					continue;
				}
				int order = comp.compare(s1, s2);
				LineSegment eq = ((EdgeSegment) s1.getKey()).getSegment();
				// The direction of each segment picks which of the two node indexes of its edge
				// receives the vote.
				boolean rev1 = eq.getFirstEndPoint().getY() >= eq.getSecondEndPoint().getY();
				eq = ((EdgeSegment) s2.getKey()).getSegment();
				boolean rev2 = eq.getFirstEndPoint().getY() >= eq.getSecondEndPoint().getY();
				if (s1.type == DistributionSolver.Slot.TYPE_FIXED && s2.type == DistributionSolver.Slot.TYPE_FIXED){
					order = -order;
				}
				// The pair is voted on once as it is and once with both directions flipped and the
				// order negated. This keeps each node and its mirror consistent.
				addConstraint(edgeIndex1, edgeIndex2, rev1, rev2, edgeCount,
						order, constraints);
				order = -order;
				addConstraint(edgeIndex1, edgeIndex2, !rev1, !rev2, edgeCount,
						order, constraints);
			}
		}
	}

	/**
	 * Maps each edge to its node index (plus size when the first endpoint has the smaller y). It
	 * puts the larger index in the row and negates the order on a swap, then adds one vote. With
	 * size 5, a non-reversed edge 1 becomes 6 and a reversed edge 3 stays 3; order -1 then
	 * decrements row 6, column 3, which later gives the arc from node 3 to node 6.
	 */
	private void addConstraint(int a, int b, final boolean rev1, final boolean rev2,
			final int size, int order, final byte[][] constraints) {
		if (!rev1) {
			a += size;
		}
		if (!rev2) {
			b += size;
		}
		if (a < b) {
			int c = a;
			a = b;
			b = c;
			// reverse order on swap
			order = -order;
		}
		if (order != 0) {
			if (order > 0) {
				// Votes stop at the byte limits, so 200 positive votes stay at 127 instead of
				// wrapping to a negative sum.
				if (constraints[a][b] < Byte.MAX_VALUE) {
					constraints[a][b]++;
				}
			}
			else {
				if (constraints[a][b] > Byte.MIN_VALUE) {
					constraints[a][b]--;
				}
			}
		}
	}

	/**
	 * Two events per node: the east side at x plus width becomes a right bound, and the west side
	 * at x becomes a left bound.
	 */
	private List<Object> collectNodeSides(final LayoutGraph graph) {
		List<Object> events = new ArrayList<Object>(graph.nodeCount() * 2);
		for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
			Node n = nc.node();
			events.add(new NodeSideEvent(n, NodeSideEvent.ARG_EAST));
			events.add(new NodeSideEvent(n, NodeSideEvent.ARG_WEST));
		}
		return events;
	}

	/**
	 * Turns every vertical, non-empty segment into an event and marks whether it may be moved.
	 * Each edge is visited once, as an out-edge of its source.
	 */
	private List<Object> collectSegments(final LayoutGraph graph) {
		IDataProvider affectedEdges = getAffectedEdges(graph);
		List<Object> events = new ArrayList<Object>();

		IDataProvider portConstraintDp = graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY);
		IDataProvider portConstraint1Dp = graph.getDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY);
		IDataProvider candDp = graph.getDataProvider(PortCandidate.SOURCE_PORT_CANDIDATE_COLLECTION_DPKEY);
		IDataProvider cand1Dp = graph.getDataProvider(PortCandidate.TARGET_PORT_CANDIDATE_COLLECTION_DPKEY);
		for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
			for (IEdgeCursor ec = nc.node().getOutEdgeCursor(null); ec.ok(); ec.next()) {
				Edge e = ec.edge();
				// Index of the last segment. A path with 4 points, the two ports and two bends,
				// has segments 0 to 2, so segCount is 2.
				int segCount = graph.getPath(e).length() - 2;
				int i = 0;
				for (ILineSegmentCursor sc = graph.getPath(e).lineSegments(); sc.ok(); sc.next()) {
					LineSegment s = sc.lineSegment();
					boolean locked = false;
					if (!affectedEdges.getBool(e)) {
						locked = true;
					}
					else if (firstAndLastSegmentLockingEnabled && (i == 0 || (i + 1) == sc.size())) {
						locked = true;
					}
					else if (i == 0) {
						// A first segment is locked by a strong source constraint or by a fixed
						// source candidate that the path actually starts on. If the edge has only
						// one segment, the target side is checked as well.
						locked = hasStrongPortConstraint(e, portConstraintDp)
								|| hasFixedPortCandidate(graph, e, candDp, true);
						if (!locked && i == segCount) {
							locked = hasStrongPortConstraint(e, portConstraint1Dp)
									|| hasFixedPortCandidate(graph, e, cand1Dp, false);
						}
					}
					else if (i == segCount) {
						locked = hasStrongPortConstraint(e, portConstraint1Dp)
								|| hasFixedPortCandidate(graph, e, cand1Dp, false);
					}
					// only vertical segments of non-zero length are distributed
					if (Math.abs(s.getFirstEndPoint().getX() - s.getSecondEndPoint().getX()) < EPSILON
							&& Math.abs(s.getFirstEndPoint().getY() - s.getSecondEndPoint().getY()) >= EPSILON) {
						events.add(new EdgeSegment(SweepEvent.KIND_SEGMENT, s, e, locked, i, i == 0,
								i == segCount));
					}
					i++;
				}
			}
		}
		return events;
	}
	
	/**
	 * A fixed candidate counts only if the path end lies on it: the node centre plus the
	 * candidate's offset for currentOrientation, within EPSILON. For a node at (0, 0) of size 40
	 * by 20 and an offset of (20, 0), the path must start at (40, 10).
	 */
	private boolean hasFixedPortCandidate(final LayoutGraph g, final Edge e, final IDataProvider candDp,
			final boolean src) {
		if (candDp == null) {
			return false;
		}
		Iterable<PortCandidate> candidates = (Iterable<PortCandidate>) candDp
				.get(e);
		if (candidates == null) {
			return false;
		}
		for (PortCandidate pc : candidates) {
			if (!pc.isFixed()) {
				continue;
			}
			INodeLayout nl = src ? g.getNodeLayout(e.source()) : g.getNodeLayout(e.target());
			YPoint point = src ? g.getPath(e).getFirst() : g.getPath(e).getLast();
			double x = nl.getX() + 0.5 * nl.getWidth() + pc.getXOffsetForLayoutOrientation(LayoutOrientation.fromOrdinal(currentOrientation));
			double y = nl.getY() + 0.5 * nl.getHeight() + pc.getYOffsetForLayoutOrientation(LayoutOrientation.fromOrdinal(currentOrientation));
			if (Math.abs(x - point.getX()) < EPSILON && Math.abs(y - point.getY()) < EPSILON) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True only for a constraint that exists and is strong. A missing provider or a missing entry
	 * gives false.
	 */
	private boolean hasStrongPortConstraint(final Edge e, final IDataProvider constraintDp) {
		if (constraintDp == null) {
			return false;
		}
		PortConstraint constraint = (PortConstraint) constraintDp.get(e);
		if (constraint != null && constraint.isStrong()) {
			return true;
		}
		return false;
	}

	/**
	 * Leaves an acyclic graph unchanged. Otherwise it deletes every arc flagged by
	 * Cycles.findCycleEdges, together with the arc between the two mirrored nodes, so both halves
	 * of the graph keep matching constraints.
	 */
	private static void removeCycles(final Graph g, final Node[] nodes, final int offset) {
		if (GraphChecker.isAcyclic(g)) {
			return;
		}
		IEdgeMap oeMap = g.createEdgeMap();
		Cycles.findCycleEdges(g, oeMap, null);
		for (IEdgeCursor ec = g.getEdgeCursor(); ec.ok(); ec.next()) {
			Edge e = ec.edge();
			// The contains check skips arcs already deleted as the mirror of an earlier arc.
			if (g.contains(e) && oeMap.getBool(e)) {
				g.removeEdge(e);
				int srcIndex = e.source().index();
				int tgtIndex = e.target().index();
				Node mirSrc = nodes[srcIndex >= offset ? srcIndex - offset : srcIndex + offset];
				Node mirTgt = nodes[tgtIndex >= offset ? tgtIndex - offset : tgtIndex + offset];
				Edge mirEdge = mirSrc.getEdgeFrom(mirTgt);
				if (g.contains(mirEdge)) {
					g.removeEdge(mirEdge);
				}
			}
		}
		g.disposeEdgeMap(oeMap);
	}

	/**
	 * Returns the data map descriptor which specifies the data map that determines whether the
	 * stage should process an edge.
	 * <p>
	 * If the returned data map contains <code>true</code> for an edge, the stage will process the
	 * edge.
	 * </p>
	 * <p>
	 * The default value for this property is {@link #DEFAULT_AFFECTED_EDGES_DPKEY}.
	 * </p>
	 */
	@Nonnull
	public Object getAffectedEdgesDpKey() {
		return affectedEdgesDpKey;
	}

	/**
	 * Sets the data map descriptor which specifies the data map that determines whether the
	 * stage should process an edge.
	 * <p>
	 * If the specified data map contains <code>true</code> for an edge, the stage will process the
	 * edge.
	 * </p>
	 * <p>
	 * The default value for this property is {@link #DEFAULT_AFFECTED_EDGES_DPKEY}.
	 * </p>
	 */
	public void setAffectedEdgesDpKey(@Nonnull final Object value) {
		if (this.affectedEdgesDpKey == null) {
			throw new IllegalArgumentException(
				"The given data provider key is null.");
		}
		affectedEdgesDpKey = value;
	}

	/**
	 * Returns whether the distance between segments may be reduced
	 * when the segments do not fit with the preferred distance.
	 * @return <code>true</code> if the distance may be reduced.
	 */
	public boolean isFlexiblePreferredDistance() {
		return flexiblePreferredDistance;
	}

	/**
	 * Specifies whether the distance between segments may be reduced
	 * when the segments do not fit with the preferred distance.
	 * @param flexiblePreferredDistance <code>true</code> to enable changes.
	 */
	public void setFlexiblePreferredDistance(final boolean flexiblePreferredDistance) {
		this.flexiblePreferredDistance = flexiblePreferredDistance;
	}

	/**
	 * Checks if the edge segment distribution may decrease the grid spacing,
	 * if grid alignment is enabled. If grid alignment is disabled, nothing
	 * happens.
	 * 
	 * @return <code>true</code> if grid spacing may change.
	 */
	public boolean isFlexibleGridSpacing() {
		return flexibleGridSpacing;
	}

	/**
	 * Sets the flag that enables to use narrower grid spacing 
	 * if grid alignment is enabled. Nothing happens if grid alignment
	 * is off.
	 *
	 * @param flexibleGridSpacing <code>true</code> to enable flexible grid spacing.
	 */
	public void setFlexibleGridSpacing(final boolean flexibleGridSpacing) {
		this.flexibleGridSpacing = flexibleGridSpacing;
	}

	/**
	 * Returns the flag that determines whether to align segments to a grid. 
	 * If this flag is set to <code>true</code>, segments are aligned using
	 * the specified {@link #setGridSpacing(double) grid spacing}.
	 * 
	 * @return <code>true</code> if unit grid aligned, <code>false</code>
	 *         otherwise.
	 * @see #setGridSpacing(double)
	 */
	public boolean isGridRouting() {
		return gridRouting;
	}

	/**
	 * Enables/Disables the grid alignment of segments.
	 * 
	 * @see #setGridSpacing(double)
	 */
	public void setGridRouting(final boolean gridRoutingEnabled) {
		this.gridRouting = gridRoutingEnabled;
	}

	/**
	 * Returns the spacing between horizontal/vertical grid lines
	 * (only used when "gridRouting" is enabled).
	 */
	public double getGridSpacing() {
		return gridSpacing;
	}

	/**
	 * Sets the spacing between horizontal/vertical grid lines
	 * (only used when "gridRouting" is enabled).
	 */
	public void setGridSpacing(final double gridSpacing) {
		// Zero is accepted. The solver only rounds to the grid when its spacing is above zero, so
		// zero spacing turns grid snapping off.
		if (gridSpacing < 0) {
			throw new IllegalArgumentException("Negative grid spacing: " + gridSpacing);
		}
		this.gridSpacing = gridSpacing;
	}

	/**
	 * gridOriginX applies to the distribution of the unrotated layout, and gridOriginY to the
	 * rotated one.
	 */
	public void setGridOrigin(final double gridOriginX, final double gridOriginY) {
		this.gridOriginX = gridOriginX;
		this.gridOriginY = gridOriginY;
	}

	/**
	 * The X position of the origin of the grid if {@link #setGridRouting(boolean) grid alignment}
	 * is enabled.
	 */
	public double getGridOriginX() {
		return gridOriginX;
	}

	/**
	 * The Y position of the origin of the grid if {@link #setGridRouting(boolean) grid alignment}
	 * is enabled.
	 */
	public double getGridOriginY() {
		return gridOriginY;
	}

	/**
	 * Returns the flag that determines whether to protect the first and last of each edge's segments
	 * against changes in position by this stage.
	 * 
	 * @see #setFirstAndLastSegmentLockingEnabled(boolean)
	 */
	public boolean isFirstAndLastSegmentLockingEnabled() {
		return firstAndLastSegmentLockingEnabled;
	}

	/**
	 * Specifies whether to protect the first and last of each edge's segments
	 * against changes in position by this stage.
	 * 
	 * @see #isFirstAndLastSegmentLockingEnabled()
	 */
	public void setFirstAndLastSegmentLockingEnabled(final boolean firstAndLastSegmentLockingEnabled) {
		this.firstAndLastSegmentLockingEnabled = firstAndLastSegmentLockingEnabled;
	}

	/**
	 * The preferred distance between parallel segments.
	 * 
	 * @return the currently set distance between segments
	 * 
	 * @see #setPreferredDistance(double)
	 */
	public double getPreferredDistance() {
		return preferredDistance;
	}

	/**
	 * Sets the distance parallel edge segments should try to keep.
	 * 
	 * <p>
	 * The default value for this property is 10 units.
	 * </p>
	 * 
	 * @see #getPreferredDistance()
	 */
	public void setPreferredDistance(final double preferredDistance) {
		// Zero is accepted and gives slots of zero width.
		if (preferredDistance < 0) {
			throw new IllegalArgumentException("Negative minimum distance: " + preferredDistance);
		}
		this.preferredDistance = preferredDistance;
	}

	private static final class SegmentOrderComparator implements Comparator<Object> {
		private final OrthogonalSegmentDistributionStage owner;

		public SegmentOrderComparator(final OrthogonalSegmentDistributionStage owner) {
			this.owner = owner;
		}

		/**
		 * Uses forwardOrder for a segment whose first endpoint has the larger or equal y, and
		 * reverseOrder otherwise, then compares the two ranks. The arrays must already be filled
		 * by computeSegmentOrders.
		 */
		public final int compare(final Object o1, final Object o2) {
			EdgeSegment f1 = (EdgeSegment) o1;
			LineSegment s1 = f1.getSegment();
			boolean rev1 = s1.getFirstEndPoint().getY() >= s1.getSecondEndPoint().getY();
			EdgeSegment f2 = (EdgeSegment) o2;
			LineSegment s2 = f2.getSegment();
			boolean rev2 = s2.getFirstEndPoint().getY() >= s2.getSecondEndPoint().getY();
			return Comparators.compare(rev1 ? owner.forwardOrder[f1.edge.index()] : owner.reverseOrder[f1.edge.index()], 
					rev2 ? owner.forwardOrder[f2.edge.index()] : owner.reverseOrder[f2.edge.index()]);
		}
	}

	private static final class SecondPassLayout implements ILayoutAlgorithm {
		private final OrthogonalSegmentDistributionStage owner;

		public SecondPassLayout(final OrthogonalSegmentDistributionStage owner) {
			this.owner = owner;
		}

		/**
		 * The orientation is switched before sweeping, so port candidate offsets match the rotated
		 * coordinates.
		 */
		public final void applyLayout(final LayoutGraph graph2) {
			owner.currentOrientation = (byte) LayoutOrientation.RIGHT_TO_LEFT.value();
			owner.sweepVertical(graph2);
		}
	}

	private static final class ConstraintLayout implements ILayoutAlgorithm {
		private final byte[][] constraints;

		private final OrthogonalSegmentDistributionStage owner;

		public ConstraintLayout(final OrthogonalSegmentDistributionStage owner, final byte[][] constraints) {
			this.owner = owner;
			this.constraints = constraints;
		}

		/**
		 * Adds the votes of the rotated layout to the matrix shared with the unrotated pass.
		 */
		public final void applyLayout(final LayoutGraph graph2) {
			owner.currentOrientation = (byte) LayoutOrientation.RIGHT_TO_LEFT.value();
			owner.distributeHorizontal(graph2, constraints);
		}
	}
	
	private static final class EdgeDataProvider extends DataProviderAdapter {
		public EdgeDataProvider(){}
		
		@Override
		public boolean getBool(Object dataHolder) {
			// Every edge is affected, and anything that is not an Edge is not.
			return dataHolder instanceof Edge;
		}		
	}

	/**
	 * Places slots, each a y-interval that needs an x position, between a left border
	 * (upperBorder) and a right border (lowerBorder). Each border becomes a profile: a y-sorted
	 * list of Spans giving the x reached from each y onward. The right profile is stored negated,
	 * so packing to the right reuses the leftward code. Callers reset, add slots, set the borders,
	 * compact, and then read getPosition and getMaxShift; a positive maxShift means the slots did
	 * not fit.
	 */
	static class DistributionSolver {
		private Map<Object, Object> slotsByKey;

		/**
		 * Slots of TYPE_FIXED, which are packed against the right border.
		 */
		private List<Object> startSlots;

		/**
		 * Slots of all other types.
		 */
		private List<Object> endSlots;

		private double maxOffset;

		/**
		 * Profile value used where the left border has no obstacle.
		 */
		private double minBorder = -Double.MAX_VALUE;

		private double infinity = Double.MAX_VALUE;

		private double defaultDistance = 10;

		private Map<Object, Object> chainsByKey;

		private List<Object> chains;

		private Map<Object, Object> chainOfSlot;

		private Set<Object> keys;

		private BorderLine lowerBorder;

		private BorderLine upperBorder;

		private double fallbackValue;

		/**
		 * Margin given to the spans built from the borders. reset sets it to 0.
		 */
		private double offset;

		private Comparator<Object> comparator;

		private double minSpacing = 10;

		private boolean compactionEnabled = true;

		/**
		 * Neighbouring spans that start within this distance of a slot end, and whose openness
		 * differs, also push the slot.
		 */
		private double separation = 1;

		/**
		 * Slots shorter than this are not placed while compaction is enabled.
		 */
		private double tolerance = 0.5;

		/**
		 * The largest overrun seen, either past a slot's upper bound or by left-packed slots
		 * reaching into the right border. It stays zero only when everything fits.
		 */
		private double maxShift;

		private double gridSpacing;

		private double gridOrigin;

		public double getGridSpacing2() {
			return gridSpacing;
		}

		public void setGridSpacing2(final double gridSpacing) {
			this.gridSpacing = gridSpacing;
		}

		public double getGridOrigin() {
			return gridOrigin;
		}

		public void setGridOrigin2(final double gridOrigin) {
			this.gridOrigin = gridOrigin;
		}

		public DistributionSolver() {
			chainsByKey = new HashMap<Object, Object>();
			chains = new ArrayList<Object>();
			chainOfSlot = new HashMap<Object, Object>();
			keys = new HashSet<Object>();
			slotsByKey = new HashMap<Object, Object>(11);
			startSlots = new ArrayList<Object>(62);
			endSlots = new ArrayList<Object>(62);
		}

		public Comparator<Object> getComparator() {
			return comparator;
		}

		public void setComparator(final Comparator<Object> comparator) {
			this.comparator = comparator;
		}

		void setMinBorder(final double minBorder) {
			this.minBorder = minBorder;
		}

		/**
		 * Must be called before the solver is reused for a new set of slots. Setting maxOffset to
		 * -1 makes hasOffset false.
		 */
		public void reset() {
			this.maxShift = 0;
			keys.clear();
			chainOfSlot.clear();
			chains.clear();
			chainsByKey.clear();
			slotsByKey.clear();
			startSlots.clear();
			endSlots.clear();
			offset = 0;
			maxOffset = -1;
		}

		public double getFallbackValue() {
			return fallbackValue;
		}

		public void setFallbackValue(final double fallbackValue) {
			this.fallbackValue = fallbackValue;
		}

		public double getOffset() {
			return offset;
		}

		public void setOffset(final double value) {
			offset = value;
		}

		public BorderLine getLowerBorder() {
			return lowerBorder;
		}

		public void setLowerBorder(final BorderLine value) {
			lowerBorder = value;
		}

		public BorderLine getUpperBorder() {
			return upperBorder;
		}

		public void setUpperBorder(final BorderLine value) {
			upperBorder = value;
		}

		public void addSlot(final Object key, final double startPos, final boolean rightOpen,
				final double endPos, final boolean leftOpen) {
			addSlotCore(key, 0, defaultDistance, startPos, rightOpen, endPos, leftOpen);
		}

		public Slot addSlotWithFlag(final Object key, final double margin, final double halfWidth,
				final double startPos, final boolean rightOpen, final double endPos,
				final boolean leftOpen, final boolean fixed) {
			Slot slot = addSlotCore(key, margin, halfWidth, startPos, rightOpen, endPos, leftOpen);
			slot.setFixed(fixed);
			return slot;
		}

		/**
		 * Orders the endpoints by y and keeps each openness flag with its endpoint. TYPE_FIXED
		 * slots go to startSlots and all others to endSlots.
		 */
		public Slot addSlotCore(final Object key, final double margin, final double halfWidth,
				final double startPos, final boolean rightOpen, final double endPos,
				final boolean leftOpen) {
			Slot slot;
			if (startPos > endPos) {
				slot = Slot.create(key, margin, halfWidth, endPos, leftOpen, startPos, rightOpen);
			} else {
				slot = Slot.create(key, margin, halfWidth, startPos, rightOpen, endPos, leftOpen);
			}
			slotsByKey.put(key, slot);
			if (slot.type == Slot.TYPE_FIXED) {
				startSlots.add(slot);
			} else {
				endSlots.add(slot);
			}
			keys.add(key);
			return slot;
		}

		public Slot addChainedSlot(final Object key, final Object chain, final double startPos,
				final boolean rightOpen, final double endPos, final boolean leftOpen) {
			return addChainedSlotCore(key, chain, 0, defaultDistance, startPos, rightOpen, endPos,
					leftOpen);
		}

		/**
		 * Slots of one chain are collected here and are only merged into a single slot by prepare.
		 */
		public Slot addChainedSlotCore(final Object key, final Object chain, final double margin,
				final double halfWidth, final double startPos, final boolean rightOpen,
				final double endPos, final boolean leftOpen) {
			YList list = (YList) chainsByKey.get(chain);
			if (list == null) {
				list = new YList();
				chainsByKey.put(chain, list);
				chains.add(list);
			}
			Slot slot = Slot.create(key, margin, halfWidth, startPos, rightOpen, endPos, leftOpen);
			list.add(slot);
			chainOfSlot.put(key, list);
			return slot;
		}

		public Iterator iterateKeys() {
			return keys.iterator();
		}

		public boolean hasKey(final Object k) {
			return keys.contains(k);
		}

		public boolean isRegistered(final Object k) {
			Object chain = chainsByKey.get(k);
			return chain != null && slotsByKey.containsKey(chain);
		}

		/**
		 * Must run before any slot is placed. It merges chains, finds the overall y-range, sorts
		 * both slot lists with the tie-breaker, and builds the two profiles.
		 */
		public void prepare() {
			if (chainsByKey.size() > 0) {
				createChainSlots();
			}

			sortedStarts = new Slot[startSlots.size()];
			sortedEnds = new Slot[endSlots.size()];
			minStart = Double.MAX_VALUE;
			maxEnd = -Double.MAX_VALUE;
			for (int i = startSlots.size() - 1; i >= 0; i--) {
				Slot s = (Slot) startSlots.get(i);
				maxEnd = Math.max(maxEnd, s.end);
				minStart = Math.min(minStart, s.start);
				sortedStarts[i] = s;
			}
			for (int i = endSlots.size() - 1; i >= 0; i--) {
				Slot s = (Slot) endSlots.get(i);
				maxEnd = Math.max(maxEnd, s.end);
				minStart = Math.min(minStart, s.start);
				sortedEnds[i] = s;
			}
			sortComparator = new SlotComparator(comparator);
			Comparators.sort(sortedStarts, sortComparator);
			Comparators.sort(sortedEnds, sortComparator);
			buildProfiles();
		}

		private void verifySorted(Object[] objects, Comparator<Object> comp) {
			for (int i = 0; i < objects.length; i++) {
				Object a = objects[i];
				for (int j = i; j < objects.length; j++) {
					Object b = objects[j];
					if (comp.compare(a, b) > 0) {
						throw new RuntimeException("WooHaa!");
					}
				}
			}
		}

		/**
		 * Each profile starts with a sentinel span at minStart if the border begins later, and
		 * ends with one at maxEnd if the border ends earlier. Without a border, both sentinels are
		 * added.
		 */
		private void buildProfiles() {
			// create artificial entries at the first/last position
			lowerProfile = new YList();
			if (lowerBorder != null) {
				BorderLine.Segment seg = lowerBorder.firstSegment();
				if (lowerBorder.getMin(seg) > minStart) {
					lowerProfile.addFirst(new Span(minStart, -infinity, 0, offset, false));
				}
				seg = lowerBorder.firstSegment();
				while (seg != null) {
					double value = lowerBorder.getValue(seg);
					double min = lowerBorder.getMin(seg);
					// Right-border values are negated. An infinite value becomes -infinity, which
					// does not limit anything.
					lowerProfile.addLast(new Span(min, (value == Double.MAX_VALUE ? -infinity
							: -value), 0, offset, false));
					seg = lowerBorder.next(seg);
				}
				seg = lowerBorder.lastSegment();
				double min = lowerBorder.getMin(seg);
				if (min < maxEnd) {
					lowerProfile.addLast(new Span(maxEnd, -infinity, 0, offset, false));
				}
			}
			else {
				// set default profile in profiles
				lowerProfile.addFirst(new Span(minStart, -infinity, 0, offset, false));
				lowerProfile.addLast(new Span(maxEnd, -infinity, 0, offset, false));
			}
			upperProfile = new YList();
			if (upperBorder != null) {
				BorderLine.Segment seg = upperBorder.firstSegment();
				if (upperBorder.getMin(seg) > minStart) {
					upperProfile.addFirst(new Span(minStart, minBorder, 0, offset, false));
				}
				seg = upperBorder.firstSegment();
				while (seg != null) {
					double min = upperBorder.getMin(seg);
					double value = upperBorder.getValue(seg);
					upperProfile.addLast(new Span(min, (value == -Double.MAX_VALUE ? minBorder
							: value), 0, offset, false));
					seg = upperBorder.next(seg);
				}
				seg = upperBorder.lastSegment();
				double min = upperBorder.getMin(seg);
				if (min < maxEnd) {
					upperProfile.addLast(new Span(maxEnd, minBorder, 0, offset, true));
				}
			}
			else {
				upperProfile.addFirst(new Span(minStart, minBorder, 0, offset, true));
				upperProfile.addLast(new Span(maxEnd, minBorder, 0, offset, true));
			}
		}

		/**
		 * Walks both profiles in y order, always advancing the one whose next span starts earlier.
		 * It returns the smallest free gap between the left extent and the negated right extent. A
		 * left extent of 150 against a right limit of 140 gives -10.
		 */
		private double computeMaxGap(final YList lowerProf, final YList upperProf) {
			ListCell s1 = lowerProf.firstCell();
			ListCell s2 = upperProf.firstCell();
			double max = -Double.MAX_VALUE;
			while (s1 != null && s2 != null) {
				Span p1 = (Span) s1.getInfo();
				Span p2 = (Span) s2.getInfo();
				double dist = -(p2.baseOffset + p2.width) - (p1.baseOffset + p1.width);
				max = Math.max(max, Math.max(p1.margin, p2.margin) - dist);
				if (s1.succ() != null && s2.succ() != null
						&& ((Span) s1.succ().getInfo()).position < ((Span) s2.succ().getInfo()).position) {
					s1 = s1.succ();
				}
				else if (s1.succ() != null && s2.succ() != null) {
					s2 = s2.succ();
				}
				else if (s2.succ() != null) {
					s2 = s2.succ();
				}
				else if (s1.succ() != null) {
					s1 = s1.succ();
				}
				else {
					break;
				}
			}
			return -max;
		}

		/**
		 * Turns a negative gap into a required shift. A gap of -10 gives at least 10, and the
		 * result never drops below the current maxShift.
		 */
		public double computeRequiredDistance(final YList lowerProf, final YList upperProf) {
			double max = computeMaxGap(lowerProf, upperProf);
			max = Math.max(maxShift, -max);
			if (max == -Double.MAX_VALUE) {
				max = 0;
			}
			return max;
		}

		/**
		 * Packs only one group of slots: the flexible ones when both flags are set, the left-only
		 * or right-only ones when one flag is set, and all TYPE_FIXED slots against the right
		 * border when neither is set.
		 */
		public void compactProfiles(final boolean atLeft, final boolean atRight) {
			if (atLeft || atRight) {
				int right;
				if (atLeft) {
					if (atRight) {
						right = 0;
					}
					else {
						right = Slot.TYPE_LEFT_ONLY;
					}
				}
				else {
					right = atRight ? Slot.TYPE_RIGHT_ONLY : Slot.TYPE_FIXED;
				}
				for (int i = 0; i < sortedEnds.length; i++) {
					Slot s = sortedEnds[i];
					if (s.type == right) {
						placeSlot(upperProfile, sortedEnds[i], 0, false);
					}
				}
			}
			else {
				for (int i = 0; i < sortedStarts.length; i++) {
					Slot s = sortedStarts[i];
					double lx = s.getLowerBound();
					double ux = s.getUpperBound();
					s.setUpperBound(-lx);
					s.setLowerBound(-ux);
					placeSlot(lowerProfile, s, 0, false);
					s.setPosition(-s.position);
					s.setLowerBound(lx);
					s.setUpperBound(ux);
				}
			}
		}

		/**
		 * Packs TYPE_FIXED slots against the right border and all other slots against the left
		 * border, then records how far they overlap.
		 */
		public void compactLeft() {
			prepare();
			for (int i = 0; i < sortedStarts.length; i++) {
				Slot s = sortedStarts[i];
				double lx = s.getLowerBound();
				double ux = s.getUpperBound();
				s.setUpperBound(-lx);
				s.setLowerBound(-ux);
				placeSlot(lowerProfile, s, 0, false);
				s.setPosition(-s.position);
				s.setLowerBound(lx);
				s.setUpperBound(ux);
			}
			for (int i = 0; i < sortedEnds.length; i++) {
				Slot s = sortedEnds[i];
				placeSlot(upperProfile, s, 0, false);
			}
			maxShift = Math.max(maxShift, computeRequiredDistance(upperProfile, lowerProfile));
		}

		/**
		 * Flexible slots are packed to the left and TYPE_FIXED slots to the right. Slots with the
		 * fixed flag are packed both ways on copies of the profiles and end up at the average of
		 * the two positions. maxShift records any overlap found along the way.
		 */
		public void compactBothSides() {
			prepare();
			int i;
			for (i = 0; i < sortedStarts.length; i++) {
				Slot s = sortedStarts[i];
				if (s.isFixed()) {
					continue;
				}
				double lx = s.getLowerBound();
				double ux = s.getUpperBound();
				// Negating and swapping the bounds lets the same leftward placement run on the
				// negated right profile. The position is negated back and the bounds restored
				// afterwards.
				s.setUpperBound(-lx);
				s.setLowerBound(-ux);
				placeSlot(lowerProfile, s, 0, false);
				s.setPosition(-s.getPosition());
				s.setLowerBound(lx);
				s.setUpperBound(ux);
			}
			for (i = 0; i < sortedEnds.length; i++) {
				Slot s = sortedEnds[i];
				// When called from applyDistribution, slots of types 1 and 2 always carry the
				// fixed flag, because their two neighbours lie on opposite sides. So only flexible
				// slots are unfixed here.
				if (!s.isFixed() && s.getType() == 0) {
					placeSlot(upperProfile, s, 0, false);
				}
			}
			// The copies take the fixed slots, while the original profiles keep the packing of the
			// unfixed ones.
			YList lowerProf = copyProfile(lowerProfile);
			YList upperProf = copyProfile(upperProfile);
			for (i = 0; i < sortedEnds.length; i++) {
				Slot s = sortedEnds[i];
				if (!s.isFixed()) {
					continue;
				}
				placeSlot(upperProf, s, 0, false);
			}
			for (i = sortedStarts.length - 1; i >= 0; i--) {
				Slot s = sortedStarts[i];
				if (!s.isFixed()) {
					continue;
				}
				placeSlot(upperProf, s, 0, false);
			}
			// Measures whether the left-packed fixed slots collide with the right-packed side.
			maxShift = Math.max(maxShift, computeRequiredDistance(upperProf, lowerProfile));

			for (i = 0; i < sortedStarts.length; i++) {
				Slot s = sortedStarts[i];
				if (!s.isFixed()) {
					continue;
				}
				double lx = s.getLowerBound();
				double ux = s.getUpperBound();
				s.setUpperBound(-lx);
				s.setLowerBound(-ux);
				double pos = s.getPosition();
				placeSlot(lowerProf, s, pos, true);
				s.setPosition(-s.getPosition());
				// The final position is the midpoint of the two packings. A slot at 20 when packed
				// left and at 60 when packed right ends at 40.
				s.setPosition((s.position + pos) * 0.5);
				s.setLowerBound(lx);
				s.setUpperBound(ux);
			}
			for (i = sortedEnds.length - 1; i >= 0; i--) {
				Slot s = sortedEnds[i];
				if (!s.isFixed()) {
					continue;
				}
				double lx = s.getLowerBound();
				double ux = s.getUpperBound();
				s.setUpperBound(-lx);
				s.setLowerBound(-ux);
				double pos = s.getPosition();
				placeSlot(lowerProf, s, pos, true);
				s.setPosition(-s.getPosition());
				s.setPosition((s.getPosition() + pos) * 0.5);
				s.setLowerBound(lx);
				s.setUpperBound(ux);
			}
			// Checks the right-packed fixed slots against the left side as well.
			maxShift = Math.max(maxShift, computeRequiredDistance(upperProfile, lowerProf));
		}

		/**
		 * The spans are cloned so that later changes to baseOffset in the copy, as shiftBy makes,
		 * leave the originals untouched.
		 */
		private YList copyProfile(final YList profile) {
			YList copy = new YList(profile);
			for (ListCell c = copy.firstCell(); c != null; c = c.succ()) {
				c.setInfo(((Span) c.getInfo()).clone());
			}
			return copy;
		}

		public double getUpperExtent(final double atX) {
			return getUpperExtentFrom(atX, 0);
		}

		public double getUpperExtentFrom(final double atX, final double margin) {
			Span s = findSpanAt(upperProfile, atX);
			// The extent is the span's base plus the larger of its margin and the requested
			// margin.
			return s.baseOffset + Math.max(s.margin, margin);
		}

		public double getLowerExtent(final double atX) {
			return getLowerExtentFrom(atX, 0);
		}

		public double getLowerExtentFrom(final double atX, final double margin) {
			Span s = findSpanAt(lowerProfile, atX);
			return -(s.baseOffset + Math.max(s.margin, margin));
		}

		public double getUpperRange(final double elevation, final double startX, final double margin) {
			return findRange(upperProfile, elevation, startX, margin);
		}

		public double getLowerRange(final double elevation, final double startX, final double margin) {
			return -findRange(lowerProfile, elevation, startX, margin);
		}

		/**
		 * Finds the first span that starts above elevation. From the span before it, it takes the
		 * largest extent up to the first span at or past startX. Returns NaN if no span starts
		 * above elevation.
		 */
		private double findRange(final YList profile, final double elevation,
				final double startX, final double margin) {
			double result = Double.NaN;
			Span s1 = (Span) profile.first();
			BEGIN: for (ListCell c = profile.firstCell().succ(); c != null; c = c.succ()) {
				Span s2 = (Span) c.getInfo();
				if (s2.position > elevation) {
					double offset = s1.baseOffset + Math.max(s1.margin, margin);
					for (; c != null; c = c.succ()) {
						Span s3 = (Span) c.getInfo();
						if (s3.position >= startX) {
							result = offset;
							break BEGIN;
						}
						offset = Math.max(offset, s3.baseOffset + Math.max(s2.margin, margin));
					}
					result = offset;
					break BEGIN;
				}
				s1 = s2;
			}
			return result;
		}

		/**
		 * Returns the span whose interval holds atX, or null when atX lies outside the profile.
		 */
		private Span findSpanAt(final YList profile, final double atX) {
			Span s1 = (Span) profile.first();
			for (ListCell c = profile.firstCell().succ(); c != null; c = c.succ()) {
				Span s2 = (Span) c.getInfo();
				if (s1.position <= atX && s2.position >= atX) {
					return s1;
				}
				s1 = s2;
			}
			return null;
		}

		/**
		 * Moves the right border, the TYPE_FIXED slot positions and the negated right profile by
		 * the same amount. Unplaced slots with a NaN position are skipped.
		 */
		public void shiftBy(final double by) {
			if (by == 0) {
				return;
			}
			if (lowerBorder != null) {
				lowerBorder.addValueOffset(by);
			}
			for (int i = startSlots.size() - 1; i >= 0; i--) {
				Slot slot = (Slot) startSlots.get(i);
				if (!Double.isNaN(slot.getPosition())) {
					slot.setPosition(slot.getPosition() + by);
				}
			}
			ListCell c = lowerProfile.firstCell();
			while (c != null) {
				Span p = (Span) c.getInfo();
				p.baseOffset -= by;
				c = c.succ();
			}
		}

		public double getMaxShift() {
			return this.maxShift;
		}

		/**
		 * Merges each chain into one slot covering the union of its members' ranges. It takes the
		 * largest width and margin and the intersection of the bounds; each end's openness comes
		 * from the member that reaches furthest there.
		 */
		private void createChainSlots() {
			// iterate the list of chains
			for (int i = chains.size() - 1; i >= 0; i--) {
				double maxWidth = 0;
				double maxHeight = 0;
				double startPos = Double.MAX_VALUE;
				double endPos = -Double.MAX_VALUE;
				double lowerBound = -Double.MAX_VALUE;
				double upperBound = Double.MAX_VALUE;
				boolean leftOpen = true;
				boolean rightOpen = true;
				YList chain = (YList) chains.get(i);
				for (ListCell c = chain.firstCell(); c != null; c = c.succ()) {
					Slot slot = (Slot) c.getInfo();
					maxWidth = Math.max(maxWidth, slot.halfWidth);
					maxHeight = Math.max(maxHeight, slot.margin);
					if (slot.start < startPos) {
						startPos = slot.start;
						byte type = slot.getType();
						leftOpen = type == Slot.TYPE_LEFT_ONLY || type == Slot.TYPE_FLEXIBLE;
					}
					if (slot.end > endPos) {
						endPos = slot.end;
						byte type = slot.getType();
						rightOpen = type == Slot.TYPE_RIGHT_ONLY || type == Slot.TYPE_FLEXIBLE;
					}
					lowerBound = Math.max(lowerBound, slot.getLowerBound());
					upperBound = Math.min(upperBound, slot.getUpperBound());
					keys.add(slot.getKey());
				}
				// The width is doubled because the Slot constructor halves it, so the merged slot
				// keeps the widest member's half-width.
				Slot s = Slot.create(chain, maxWidth * 2, maxHeight, startPos, leftOpen,
						endPos, rightOpen);
				s.setLowerBound(lowerBound);
				s.setUpperBound(upperBound);
				slotsByKey.put(chain, s);
				if (s.type == Slot.TYPE_FIXED) {
					startSlots.add(s);
				} else {
					endSlots.add(s);
				}
			}
		}

		public boolean hasOffset() {
			return maxOffset > 0;
		}

		/**
		 * Slots that were not placed report fallbackValue instead of NaN.
		 */
		public double getPosition(final Object key) {
			double pos = findSlot(key).getPosition();
			return Double.isNaN(pos) ? fallbackValue : pos;
		}

		public double getLowerBound(final Object key) {
			return findSlot(key).start;
		}

		public double getUpperBound(final Object key) {
			return findSlot(key).end;
		}

		public double getChainPosition(final Object key) {
			return getPosition(chainsByKey.get(key));
		}

		/**
		 * Places a slot left-packed on a profile. It takes the largest extent among the spans that
		 * overlap the slot's y-range, padded by halfWidth at both ends, and at least lowerBound.
		 * It then rounds up to the grid and replaces the covered spans with one span for the slot,
		 * followed by one that restores the profile after the slot's end.
		 */
		private void placeSlot(final YList profile, final Slot s, final double oldPos,
				final boolean discrete) {
			// With the default tolerance of 0.5, a slot 0.3 long gets a NaN position and leaves
			// the profile unchanged.
			if (compactionEnabled && Math.abs(s.end - s.start) < tolerance) {
				s.setPosition(Double.NaN);
				return;
			}
			byte orient = s.getType();
			Span s1 = new Span(s.start, 0, s.halfWidth, s.margin,
					orient == Slot.TYPE_FLEXIBLE || orient == Slot.TYPE_LEFT_ONLY);
			Span s3 = new Span(s.end, 0, s.halfWidth, s.margin,
					orient == Slot.TYPE_RIGHT_ONLY || orient == Slot.TYPE_FLEXIBLE);
			ListCell tree = profile.firstCell();
			Span p2 = (Span) tree.getInfo();
			double offset = p2.baseOffset + p2.width + Math.max(p2.margin, s.margin);
			Span subsp = p2;

			// skip the spans entirely before the slot
			while (true) {
				if (s.start - s.halfWidth <= p2.position + p2.width) {
					offset = Math.max(offset, s.getLowerBound());
					break;
				}
				offset = p2.baseOffset + p2.width + Math.max(p2.margin, s.margin);
				subsp = p2;
				tree = tree.succ();
				p2 = (Span) tree.getInfo();
			}
			// Spans that begin before the slot's start also limit it, because their extent
			// continues into the slot's range.
			while (tree != null && s.start > p2.position) {
				offset = Math.max(offset, p2.baseOffset + p2.width + Math.max(p2.margin, s.margin));
				subsp = p2;

				tree = tree.succ();
				p2 = (Span) tree.getInfo();
			}
			// Placeholder cell. Its span is set once the offset is known.
			ListCell newRight = profile.insertBefore(s1, tree);

			// remove the spans covered by the slot
			while (s.end >= p2.position) {
				// subsp ends as the span in effect at the slot's end, so the profile can continue
				// with it after the slot.
				subsp = p2;
				offset = Math.max(p2.baseOffset + p2.width + Math.max(p2.margin, s.margin), offset);
				profile.removeCell(tree);
				tree = tree.succ();
				if (tree == null) {
					break;
				}
				p2 = (Span) tree.getInfo();
			}
			// Spans that begin within halfWidth after the end still push the slot.
			while (tree != null && s.end + s.halfWidth > p2.position - p2.width) {
				offset = Math.max(p2.baseOffset + p2.width + Math.max(p2.margin, s.margin), offset);
				tree = tree.succ();
				if (tree == null) {
					break;
				}
				p2 = (Span) tree.getInfo();
			}
			// A neighbour span that starts within separation of the slot's start with different
			// openness is treated as overlapping, so the span before it also counts.
			if (newRight.pred() != null) {
				Span p4 = ((Span) newRight.pred().getInfo());
				if (p4.position + separation > s.start && p4.pinned != s1.pinned) {
					// left neighbour contains overlapping span
					if (newRight.pred().pred() != null) {
						p4 = ((Span) newRight.pred().pred().getInfo());
						offset = Math.max(offset, p4.baseOffset + p4.width
								+ Math.max(p4.margin, s.margin));
					}
				}
			}
			if (newRight.succ() != null) {
				p2 = (Span) newRight.succ().getInfo();
				if (p2.position - separation < s.end && p2.pinned != s3.pinned) {
					offset = Math.max(offset, p2.baseOffset + p2.width
							+ Math.max(p2.margin, s.margin));
				}
			}
			if (gridSpacing > 0) {
				// With origin 5 and spacing 10, an offset of 23 becomes ceil(1.8) times 10 plus 5,
				// which is 25.
				offset = Math.ceil((offset - gridOrigin) / gridSpacing)
						* gridSpacing + gridOrigin;
				// With spacing 10 and origin 0, offset 30 and oldPos 15 give 22.5, which is off
				// the grid, so the offset becomes 40.
				if (discrete && Math.abs(((offset + oldPos) * 0.5 - gridOrigin) % gridSpacing) > 0) {
					// keep the midpoint with the old position on the grid
					offset += gridSpacing;
				}
			}
			s.setPosition(offset + s.halfWidth);
			// The span's base is the slot centre and its width is two half-widths. A later
			// overlapping slot with zero margins therefore lands at least three half-widths
			// further out: 15 for a distance of 10.
			newRight.setInfo(new Span(s.start, offset + s.halfWidth, s.halfWidth * 2, s.margin, (s.type == Slot.TYPE_LEFT_ONLY || s.type == Slot.TYPE_FLEXIBLE)));
			Span s2 = new Span(s.end, subsp.baseOffset, subsp.width, subsp.margin, (s.type == Slot.TYPE_FLEXIBLE || s.type == Slot.TYPE_RIGHT_ONLY));
			profile.insertAfter(s2, newRight);
			// Only an overrun past the slot's own upper bound raises maxShift here.
			if (s.getPosition() - s.getUpperBound() > maxShift) {
				maxShift = Math.max(maxShift, s.getPosition() - s.getUpperBound());
			}
			maxOffset = Math.max(maxOffset, offset + s.halfWidth);
		}

		/**
		 * Looks the key up directly first, then through its chain. A key known in neither way
		 * raises IllegalArgumentException.
		 */
		private Slot findSlot(final Object key) {
			Slot s = (Slot) slotsByKey.get(key);
			if (s == null) {
				Object chain = chainOfSlot.get(key);
				if (chain != null) {
					s = (Slot) slotsByKey.get(chain);
				}
				else {
					throw new IllegalArgumentException("No such key registered!");
				}
			}
			return s;
		}

		public boolean isCompactionEnabled() {
			return compactionEnabled;
		}

		public void setCompactionEnabled(final boolean value) {
			compactionEnabled = value;
		}

		public double getTolerance() {
			return tolerance;
		}

		public void setTolerance(final double value) {
			tolerance = value;
		}

		private Slot[] sortedStarts;

		private Slot[] sortedEnds;

		private YList upperProfile;

		private YList lowerProfile;

		private double minStart;

		private double maxEnd;

		private Comparator<Object> sortComparator;

		private static final boolean VERBOSE = false;

		/**
		 * An entry of a segment profile.
		 */
		private static class Span implements ICloneable, Cloneable {
			/**
			 * y at which the span begins. Each span holds until the next span's position.
			 */
			final double position;

			final double width;

			final double margin;

			/**
			 * Openness of the slot end that created the span. placeSlot compares it between
			 * neighbours.
			 */
			final boolean pinned;

			/**
			 * x reached at this span, before width and margin are added. It is mutable so shiftBy
			 * can move whole profiles.
			 */
			double baseOffset;

			Span(final double pos, final double extent) {
				this(pos, extent, 0, 0, true);
			}

			Span(final double pos, final double extent, final double width, final double margin) {
				this(pos, extent, width, margin, true);
			}

			Span(final double pos, final double extent, final boolean pinned) {
				this(pos, extent, 0, 0, pinned);
			}

			Span(final double pos, final double extent, final double width, final double margin,
					final boolean pinned) {
				this.margin = margin;
				this.position = pos;
				this.width = width;
				this.baseOffset = extent;
				this.pinned = pinned;
			}

			public Span clone() {
				try {
					return (Span) super.clone();
				} catch (CloneNotSupportedException e) {
					throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
				}
			}
		}

		/**
		 * Orders slots by type first. Within a type, identical ranges go to the tie-breaker, which
		 * is used in reverse for TYPE_FIXED. Otherwise nesting and start positions decide, with
		 * the nesting direction per type as coded below.
		 */
		static class SlotComparator implements Comparator<Object>, Comparators.IPartialOrder {
			private Comparator<Object> tieBreaker;

			public SlotComparator(final Comparator<Object> tieBreaker) {
				this.tieBreaker = tieBreaker;
			}

			public int compare(final Object o1, final Object o2) {
				Slot p1 = (Slot) o1;
				Slot p2 = (Slot) o2;
				byte orient = p1.getType();
				byte orient2 = p2.getType();
				if (orient != orient2) {
					return Comparators.compare(orient, orient2);
				}
				switch (orient) {
					case Slot.TYPE_FLEXIBLE:
						if (p1.start == p2.start && p1.end == p2.end) {
							return tieBreaker != null ? tieBreaker.compare(p1.getKey(), p2.getKey())
									: 0;
						} 
						// For flexible slots, a contained range sorts before the range that
						// contains it.
						if (p1.start >= p2.start && p1.end <= p2.end) {
							return -1;
						}
						else if (p2.start >= p1.start && p2.end <= p1.end) {
							return +1;
						}
						else if (p1.start < p2.start) {
							return -1;
						}
						else if (p2.start < p1.start) {
							return +1;
						}
						else {
							return 0;
						}
					case Slot.TYPE_RIGHT_ONLY:
						if (p1.start == p2.start && p1.end == p2.end) {
							return tieBreaker != null ? tieBreaker.compare(p1.getKey(), p2.getKey())
									: 0;
						}
						// For right-only slots, a strictly contained range sorts after the range
						// containing it. Shared starts or ends fall back to comparing the other
						// end.
						if (p1.start > p2.start && p1.end < p2.end) {
							return 1;
						}
						if (p2.start > p1.start && p2.end < p1.end) {
							return -1;
						}
						// both start at the same position
						if (p2.start == p1.start) {
							return p1.end < p2.end ? -1 : +1;
						}
						// both end at the same position
						if (p2.end == p1.end) {
							return p1.start < p2.start ? -1 : +1;
						}
						else if (p1.start < p2.start) {
							return -1;
						}
						else if (p2.start < p1.start) {
							return +1;
						}
						else {
							return 0;
						}
					case Slot.TYPE_LEFT_ONLY:
						if (p1.start == p2.start && p1.end == p2.end) {
							return tieBreaker != null ? tieBreaker.compare(p1.getKey(), p2.getKey())
									: 0;
						}
						// Left-only slots use the right-only rules with every result inverted.
						if (p1.start > p2.start && p1.end < p2.end) {
							return -1;
						}
						if (p2.start > p1.start && p2.end < p1.end) {
							return 1;
						}
						if (p2.start == p1.start) {
							return p1.end < p2.end ? 1 : -1;
						}
						if (p2.end == p1.end) {
							return p1.start < p2.start ? 1 : -1;
						}
						else if (p1.start < p2.start) {
							return +1;
						}
						else if (p2.start < p1.start) {
							return -1;
						}
						else {
							return 0;
						}
					case Slot.TYPE_FIXED:
						if (p1.start == p2.start && p1.end == p2.end) {
							return tieBreaker != null ? tieBreaker.compare(p2.getKey(), p1.getKey())
									: 0;
						}
						if (p1.start >= p2.start && p1.end <= p2.end) {
							return -1;
						}
						if (p2.start >= p1.start && p2.end <= p1.end) {
							return 1;
						}
						else if (p1.start < p2.start) {
							return -1;
						}
						else if (p2.start < p1.start) {
							return +1;
						}
						else {
							return 0;
						}
					default:
						return 0;
				}
			}
		}

		/**
		 * A y-interval needing an x position. The type records which ends are open: FLEXIBLE has
		 * both open, LEFT_ONLY only the low end, RIGHT_ONLY only the high end, and FIXED neither.
		 * In applyDistribution, an open end means the neighbouring path point lies to the left.
		 */
		static class Slot {
			final static byte TYPE_FLEXIBLE = 0;

			final static byte TYPE_RIGHT_ONLY = 1;

			final static byte TYPE_LEFT_ONLY = 2;

			final static byte TYPE_FIXED = 3;

			private final Object key;

			final double start;

			final double end;

			double position;

			final double halfWidth;

			final double margin;

			private double lowerBound;

			private double upperBound;

			final byte type;

			private boolean fixed;

			private Slot(Object key, final double halfWidth, final double margin, final double start,
					final double end, final byte type, final double lowerBound,
					final double upperBound) {
				this.setLowerBound(lowerBound);
				this.setUpperBound(upperBound);
				// Callers pass a full width and the slot keeps half of it.
				this.halfWidth = halfWidth * 0.5;
				this.margin = margin;
				this.key = key;
				setPosition(Double.NaN);
				this.type = type;
				this.start = start;
				this.end = end;
				// Default fixed flag: set for right-only and left-only slots. addSlotWithFlag
				// overrides it.
				switch (type) {
					case TYPE_FLEXIBLE:
					case TYPE_FIXED:
						this.setFixed(false);
						break;
					case TYPE_RIGHT_ONLY:
					case TYPE_LEFT_ONLY:
						this.setFixed(true);
						break;
					default:
						this.setFixed(true);
						break;
				}
			}

			public byte getType() {
				return type;
			}

			final static Slot create(Object key, final double halfWidth, final double margin,
					final double start, final boolean rightOpen, final double end,
					final boolean leftOpen) {
				return Slot.createWithBounds(key, halfWidth, margin, start, rightOpen, end,
						leftOpen, -Double.MAX_VALUE, Double.MAX_VALUE);
			}

			final static Slot createWithBounds(Object key, final double halfWidth,
					final double margin, final double start, final boolean rightOpen,
					final double end, final boolean leftOpen, final double lowerBound,
					final double upperBound) {
				// Reversed endpoints are swapped, and the flags are read from the swapped sides,
				// so each flag stays with its endpoint.
				if (start > end) {
					byte orientation = leftOpen ? (rightOpen ? TYPE_FLEXIBLE : TYPE_LEFT_ONLY)
							: (rightOpen ? TYPE_RIGHT_ONLY : TYPE_FIXED);
					return new Slot(key, halfWidth, margin, end, start, orientation, lowerBound,
							upperBound);
				}
				byte orientation = rightOpen ? (leftOpen ? TYPE_FLEXIBLE : TYPE_LEFT_ONLY)
						: (leftOpen ? TYPE_RIGHT_ONLY : TYPE_FIXED);
				return new Slot(key, halfWidth, margin, start, end, orientation, lowerBound,
						upperBound);
			}

			public boolean isFixed() {
				return fixed;
			}

			public void setFixed(final boolean fixed) {
				this.fixed = fixed;
			}

			public Object getKey() {
				return key;
			}

			public double getPosition() {
				return position;
			}

			public void setPosition(final double position) {
				this.position = position;
			}

			public double getLowerBound() {
				return lowerBound;
			}

			public void setLowerBound(final double lowerBound) {
				this.lowerBound = lowerBound;
			}

			public double getUpperBound() {
				return upperBound;
			}

			public void setUpperBound(final double upperBound) {
				this.upperBound = upperBound;
			}
		}
	}

	private static class EdgeSegment extends SweepEvent {
		private LineSegment segment;

		Edge edge;

		private boolean locked;

		private int index;

		private final boolean atSource;

		private final boolean atTarget;

		public EdgeSegment(final byte kind, final LineSegment s, final Edge e, final boolean locked,
				final int index, final boolean atSource, final boolean atTarget) {
			// The event x is the x of the first endpoint, which equals the second within EPSILON
			// for the vertical segments that are collected.
			super(kind, s.getFirstEndPoint().getX());
			segment = s;
			edge = e;
			this.locked = locked;
			this.index = index;
			this.atSource = atSource;
			this.atTarget = atTarget;
		}

		public LineSegment getSegment() {
			return segment;
		}

		private boolean hasPreviousBend() {
			return getIndex() > 0;
		}

		/**
		 * True when the previous path point lies left of or level with the segment's start.
		 * Without a previous bend it takes isLeftwardAfter, and it is true when the segment has no
		 * bend on either side.
		 */
		public boolean isLeftwardBefore() {
			YList list = ((LayoutGraph) getEdge().getGraph()).getPathList(edge);
			if (hasPreviousBend()) {
				YPoint p2 = (YPoint) list.getCell(getIndex() - 1).getInfo();
				YPoint p3 = (YPoint) list.getCell(getIndex()).getInfo();
				if (p2.getX() <= p3.getX()) {
					return true;
				}
				return false;
			}
			if (!hasNextBend()) {
				return true;
			}
			return isLeftwardAfter();
		}

		private boolean hasNextBend() {
			YList list = ((LayoutGraph) getEdge().getGraph()).getPathList(edge);
			// For a path of 4 points, segments 0 and 1 have a next bend and segment 2 does not.
			return getIndex() < list.size() - 2;
		}

		/**
		 * True when the next path point lies strictly left of the segment's end. Without a next
		 * bend it takes isLeftwardBefore, and it is true when there is no bend at all.
		 */
		public boolean isLeftwardAfter() {
			YList list = ((LayoutGraph) getEdge().getGraph()).getPathList(edge);
			if (hasNextBend()) {
				YPoint p1 = (YPoint) list.getCell(getIndex() + 1).getInfo();
				YPoint p2 = (YPoint) list.getCell(getIndex() + 2).getInfo();
				if (p1.getX() <= p2.getX()) {
					return false;
				}
				return true;
			}
			if (!hasPreviousBend()) {
				return true;
			}
			return isLeftwardBefore();
		}

		/**
		 * True when the two neighbouring points lie on opposite sides (a Z shape), and also when
		 * the segment lacks a bend on either side.
		 */
		public boolean hasDirectionChange() {
			if (hasPreviousBend() && hasNextBend()) {
				if (hasPreviousBend() && hasNextBend() && isLeftwardBefore() != isLeftwardAfter()) {
					return true;
				}
				return false;
			}
			return true;
		}

		public Edge getEdge() {
			return edge;
		}

		public boolean isLocked() {
			return locked;
		}

		public int getIndex() {
			return index;
		}

		public String toString() {
			return "Edge: " + edge.source() + " -> " + edge.target() + ", "
					+ (isLocked() ? "locked" : "unlocked") + " segment " + getIndex() + ", "
					+ segment.toString();
		}

		public boolean isAtSource() {
			return atSource;
		}

		public boolean isAtTarget() {
			return atTarget;
		}
	}

	private static abstract class SweepEvent implements Comparable, Comparators.IPartialOrder {

		private byte kind;

		private double coordinate;

		final static byte KIND_SEGMENT = 0;

		final static byte KIND_SEGMENT_RIGHT_BOUND = 1;

		final static byte KIND_SEGMENT_LEFT_BOUND = 2;

		final static byte KIND_START = 3;

		final static byte KIND_END = 4;

		protected SweepEvent(final byte kind, final double coordinate) {
			this.kind = kind;
			this.coordinate = coordinate;
		}

		public double getCoordinate() {
			return coordinate;
		}

		public void setCoordinate(final double coordinate) {
			this.coordinate = coordinate;
		}

		public byte getKind() {
			return kind;
		}

		public void setKind(final byte value) {
			kind = value;
		}

		/**
		 * Sorts by x. At equal x, east sides sort before segments and west sides after them. An
		 * obstacle that ends at x is therefore recorded before the segments at x are grouped, and
		 * a node that starts at x only after them.
		 */
		public int compareTo(final Object p) {
			SweepEvent p2 = (SweepEvent) p;
			int result = Comparators.compare(this.coordinate, p2.getCoordinate());
			if (result != 0) {
				return result;
			}
			switch (this.getKind()) {
				case KIND_SEGMENT:
					switch (p2.getKind()) {
						case KIND_SEGMENT:
							return 0;
						case KIND_SEGMENT_RIGHT_BOUND:
							return 1;
						case KIND_SEGMENT_LEFT_BOUND:
							return -1;
						default:
							return 0;
					}
				case KIND_SEGMENT_RIGHT_BOUND:
					switch (p2.getKind()) {
						case KIND_SEGMENT:
							return -1;
						case KIND_SEGMENT_RIGHT_BOUND:
							return 0;
						case KIND_SEGMENT_LEFT_BOUND:
							return 1;
						default:
							return 0;
					}
				case KIND_SEGMENT_LEFT_BOUND:
					switch (p2.getKind()) {
						case KIND_SEGMENT:
							return 1;
						case KIND_SEGMENT_RIGHT_BOUND:
							return -1;
						case KIND_SEGMENT_LEFT_BOUND:
							return 0;
						default:
							return 0;
					}
				default:
					return 0;
			}
		}

	}

	private static class NodeSideEvent extends SweepEvent {

		final static byte ARG_EAST = 0;

		final static byte ARG_WEST = 1;

		private Node node;

		private LineSegment side;

		NodeSideEvent(final Node n, final byte k) {
			// The kind and x given here are placeholders; the branches below set the real values.
			super(KIND_SEGMENT_RIGHT_BOUND, 0);
			this.node = n;
			INodeLayout nl = ((LayoutGraph) n.getGraph()).getNodeLayout(n);
			double x = nl.getX();
			double y = nl.getY();
			double h = nl.getHeight();
			double w = nl.getWidth();
			YPoint nw = new YPoint(x, y);
			YPoint ne = new YPoint(x + w, y);
			YPoint sw = new YPoint(x, y + h);
			YPoint se = new YPoint(x + w, y + h);
			if (k == NodeSideEvent.ARG_EAST) {
				this.setKind(KIND_SEGMENT_RIGHT_BOUND);
				side = new LineSegment(ne, se);
				this.setCoordinate(side.getFirstEndPoint().getX());
			}
			if (k == NodeSideEvent.ARG_WEST) {
				this.setKind(KIND_SEGMENT_LEFT_BOUND);
				// Built from the north-west to the south-west corner, so the first endpoint has
				// the smaller y, as the border updates in sweepBorders and computeBorderLine need.
				side = new LineSegment(nw, sw);
				this.setCoordinate(side.getFirstEndPoint().getX());
			}
		}

		public Node getNode() {
			return node;
		}

		public LineSegment getSide() {
			return side;
		}

		public String toString() {
			return "Node: " + getNode().index() + ", Side: "
					+ (getKind() == KIND_SEGMENT_RIGHT_BOUND ? "EAST" : "WEST");
		}
	}

	private static class EndpointEvent extends SweepEvent {
		private final EdgeSegment edgeSegment;

		EndpointEvent(final byte kind, final double coordinate, final EdgeSegment edgeSegment) {
			super(kind, coordinate);
			this.edgeSegment = edgeSegment;
		}

		EdgeSegment getEdgeSegment() {
			return edgeSegment;
		}

		/**
		 * Sorts by y. At equal y an end sorts before a start, so intervals that only touch do not
		 * count as overlapping.
		 */
		public int compareTo(final Object p) {
			SweepEvent p2 = (SweepEvent) p;
			int result = Comparators.compare(getCoordinate(), p2.getCoordinate());
			if (result != 0) {
				return result;
			}
			switch (this.getKind()) {
				case KIND_START:
					switch (p2.getKind()) {
						case KIND_START:
							return 0;
						case KIND_END:
							return 1;
						default:
							return 0;
					}
				case KIND_END:
					switch (p2.getKind()) {
						case KIND_START:
							return -1;
						case KIND_END:
							return 0;
						default:
							return 0;
					}
				default:
					return 0;
			}
		}

		public String toString() {
			return "x = " + getCoordinate() + ", type = "
					+ (getKind() == KIND_START ? "Start" : "End");
		}
	}
}
