package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.AbortHandler;
import com.syvoto.yfiles.algorithms.BoundedQueue;
import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Cycles;
import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.INodePriorityQueue;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodePriorityQueue;
import com.syvoto.yfiles.algorithms.SimpleList;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.Direction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Comparator implementation that is used to order the segments in each channel according to 
 * constraints between these segments. For this it employs an EdgeOrderGraph.
 */
class TotalEdgeOrderingComparator implements Comparator
	{
	private final YList channels;
	private final PathSearchResult searchResult;

	private final Map pairOrders;
	private final PathSearchConfiguration configuration;

	private int[] primaryOrder;

	private int[] secondaryOrder;

	private BoundedQueue readyQueue;
	private int[] inDegrees;

	public TotalEdgeOrderingComparator(YList channels,
								 PathSearchResult searchResult,
			PathSearchConfiguration configuration)
		{
		this.channels = channels;
		this.searchResult = searchResult;
		this.configuration = configuration;
		this.pairOrders = new HashMap();
		computeOrdering();
		}

	/**
	 * A pair recorded in either order wins over the global ranks, and the reversed lookup negates
	 * the stored value so that the result stays antisymmetric.
	 */
	public int compare(Object a, Object b)
		{
		SegmentInfo firstGroupSegment;
		SegmentInfo secondGroupSegment;
		SegmentInfo first = (SegmentInfo) a;
		SegmentInfo second = (SegmentInfo) b;

		if (first.getSegmentGroup() != null)
			firstGroupSegment = first.getSegmentGroup().getCommonSegmentInfo();
		else
			firstGroupSegment = first;
		if (second.getSegmentGroup() != null)
			secondGroupSegment = second.getSegmentGroup().getCommonSegmentInfo();
		else
			secondGroupSegment = second;

		// Grouped segments are looked up through their common segment info, because
		// recordConstraint stores pairs under that key only.
		if (this.pairOrders.containsKey(new SegmentPair(this, firstGroupSegment, secondGroupSegment)))
			{
			return ((Number) pairOrders.get(new SegmentPair(this, firstGroupSegment, secondGroupSegment))).intValue();
			}
		else if (this.pairOrders.containsKey(new SegmentPair(this, secondGroupSegment, firstGroupSegment)))
			{
			return -((Number) pairOrders.get(new SegmentPair(this, secondGroupSegment, firstGroupSegment))).intValue();
			}
		
		// UP and RIGHT segments read the primary ranks and all others read the secondary ranks,
		// matching the clusters that EdgeOrderGraph.addConstraint writes into.
		int pSign = first.isVertical() ? ((Direction.UP == first.getDirection()) ? 1 : -1)
		: ((Direction.RIGHT == first.getDirection()) ? 1 : -1);

		int qSign = second.isVertical() ? ((Direction.UP == second.getDirection()) ? 1 : -1)
		: ((Direction.RIGHT == second.getDirection()) ? 1 : -1);

		int p = (pSign > 0) ? this.primaryOrder[first.getEdge().index()] : this.secondaryOrder[first.getEdge().index()];

		int q = (qSign > 0) ? this.primaryOrder[second.getEdge().index()]
		: this.secondaryOrder[second.getEdge().index()];

		// Ranks are small, so this subtraction cannot overflow.
		return p - q;
		}

	/**
	 * All channels feed one order graph, which is solved once at the end so that every edge gets a
	 * single rank pair across all channels.
	 */
	private void computeOrdering()
		{
		EdgeOrderGraph edgeOrder = new EdgeOrderGraph(this,
					configuration.getGraph());

		for (ListCell cell = this.channels.firstCell(); cell != null; cell = cell.succ())
			{
			Channel channel = (Channel) cell.getInfo();
			if(channel.c())
				{
				continue;
				}

			orderChannel(channel, edgeOrder);
			}
		storeEdgeOrder(edgeOrder);
		}

	private void orderChannel(Channel channel, EdgeOrderGraph edgeOrder)
		{
		// array for the additional position information about 
		// segments that will be generated to enable ordering
		SegmentShift[] shifts;

		// the status of the edge of each segment in this channel;
		// segments of the same edge share one status
		ChannelEdgeStatus[] status;

		SimpleList segments = channel.b();
		ArrayList constraints;

		shifts = new SegmentShift[segments.getCount()];
		status = createEdgeStatuses(channel);

		int i = 0;
		while (i < segments.getCount())
			{
			shifts[i] = createSegmentShift((SegmentInfo) segments.getItem(i));
			i++;
			}

		// compare every pair of segments in this channel
		constraints = new ArrayList();
		for (i = 0; i < segments.getCount(); i++)
			{
			SegmentInfo ni = (SegmentInfo) segments.getItem(i);
			SegmentShift shiftI = shifts[i];
			Edge ei = ni.getEdge();
			Interval ii = ni.getLocationRange();
			ChannelEdgeStatus state1 = status[i];

			// second loop
			for (int j = i + 1; j < segments.getCount(); j++)
				{
				SegmentInfo nj = (SegmentInfo) segments.getItem(j);
				if (((ni.getSegmentGroup() != null) && (ni.getSegmentGroup() == nj.getSegmentGroup())))
					{
					// no ordering for segments that belong to the same group
					continue;
					}
				SegmentShift shiftJ = shifts[j];

				Edge ej = nj.getEdge();
				Interval ij = nj.getLocationRange();
				ChannelEdgeStatus state2 = status[j];

				// Weight sign convention: negative places ni before nj and positive places nj
				// before ni.
				int weight = 0;

				boolean constrained = false;

				// Touching intervals (max equal to the other's min) count as non-overlapping.
				if ((ii.getMax() <= ij.getMin()) || (ii.getMin() >= ij.getMax()))
					{
					// the segments do not overlap: order them by their location
					if (ii.getMin() < ij.getMax())
						{
						// i lies before j
						weight = -5;
						constrained = true;
						}
					else if (ij.getMin() < ii.getMax())
						{
						// j lies before i
						weight = 5;
						constrained = true;
						}
					}
				else
					{
					// the segments overlap: consider the shifts of their neighboring segments
					int deltaCrossing = 0;
					int deltaNonCrossing = 0;	

					// For overlapping segments, each end of one segment that comes near the
					// other's max extension adds that end's shift. If the end also lies within the
					// other's min extension, the shift counts as a crossing; otherwise it counts
					// as a non-crossing adjustment.
					Interval is = this.getLeadingInterval(ni);
					Interval ie = this.getTrailingInterval(ni);
					Interval js = this.getLeadingInterval(nj);
					Interval je = this.getTrailingInterval(nj);

					if (this.isNearMaxExtension(is, nj))
						{
						if (this.isWithinMinExtension(is, nj))
							{
							deltaCrossing += shiftI.getBackwardShift();
							}
						else
							{
							deltaNonCrossing += shiftI.getBackwardShift();
							}
						}

					if (this.isNearMaxExtension(ie, nj))
						{
						if (this.isWithinMinExtension(ie, nj))
							{
							deltaCrossing += shiftI.getForwardShift();
							}
						else
							{
							deltaNonCrossing += shiftI.getForwardShift();
							}
						}

					if (this.isNearMaxExtension(js, ni))
						{
						if (this.isWithinMinExtension(js, ni))
							{
							deltaCrossing -= shiftJ.getBackwardShift();
							}
						else
							{
							deltaNonCrossing -= shiftJ.getBackwardShift();
							}
						}

					if (this.isNearMaxExtension(je, ni))
						{
						if (this.isWithinMinExtension(je, ni))
							{
							deltaCrossing -= shiftJ.getForwardShift();
							}
						else
							{
							deltaNonCrossing -= shiftJ.getForwardShift();
							}
						}

					// Only crossing evidence marks the pair as constrained, i.e. fixed in the
					// channel's local order.
					if (deltaCrossing != 0)
						{
						// if found an adjustment, then do that instead
						// of anything else
						weight += deltaCrossing;
						constrained = true;
						}
					else if (deltaNonCrossing != 0)
						{
						// otherwise just slightly adjust only the shift
						weight += deltaNonCrossing;
						}
					else
						{
						// or consider the order of the interval centers
						int c = this.centerDifference(ii, ij);
						if (c != 0)
							{
							weight += c;
							}
						else
							{
							// The last tie-break uses the preferred alignments' numeric values, so
							// equal alignments leave the weight at 0 and add no constraint.
							weight += (byte) ni.getPreferredAlignment().value() - (byte) nj.getPreferredAlignment().value();
							}
						}
					}

				// do work only if any weight has been found
				if (weight != 0)
					{
					// States are shared per edge by createEdgeStatuses, so equals here means both
					// segments belong to the same edge.
					if (state1.status == ChannelEdgeStatus.UNUSED
							&& state2.status == ChannelEdgeStatus.UNUSED)
						{
						// no other segments of these edges are in this channel
						if (constrained)
							{
							recordConstraint(ni, nj, weight, constraints);
							}

						// add the real calculated weight
						edgeOrder.addConstraint(ni, nj, weight);
						}
					else if (state1.equals(state2))
						{
						// both segments belong to the same edge
						if (state1.status == ChannelEdgeStatus.SINGLE)
							{
							recordConstraint(ni, nj, weight, constraints);
							}
						else if (constrained)
							{
							recordConstraint(ni, nj, weight, constraints);
							}
						else
							{
							recordConstraint(ni, nj, -weight, constraints);
							}
						}
					else if (state1.status == ChannelEdgeStatus.MULTIPLE
							&& state2.status == ChannelEdgeStatus.MULTIPLE)
						{
						if (state1.representative.getDirection() == state2.representative.getDirection())
							{
							edgeOrder.addConstraint(ni, nj, weight);
							}
						else
							{
							recordConstraint(ni, nj, weight, constraints);
							}
						}
					else if ((state1.status == ChannelEdgeStatus.MULTIPLE
								|| state2.status == ChannelEdgeStatus.MULTIPLE)
							&& (state1.status == ChannelEdgeStatus.SINGLE
								|| state2.status == ChannelEdgeStatus.SINGLE))
						{
						// one edge has segments with different directions in this channel,
						// the other one has segments with the same direction

						// fix relative order of these two segments
						recordConstraint(ni, nj, weight, constraints);

						SegmentInfo s1 = this.searchResult.getEdgeInfo(ei).getNextSegment(state1.representative);
						SegmentInfo s2 = this.searchResult.getEdgeInfo(ej).getNextSegment(state2.representative);

						// constrain the segments that follow the representatives, depending on
						// the direction of the representative of the edge with differing directions
						if (state1.status == ChannelEdgeStatus.MULTIPLE)
							{
							Direction dir1 = state1.representative.getDirection();

							int z = ((dir1 == Direction.RIGHT) || (dir1 == Direction.DOWN)) ? -Math
										.abs(weight) : Math.abs(weight);
							edgeOrder.addConstraint(s1, s2, z);
							}

						// the same for the other segments
						if (state2.status == ChannelEdgeStatus.MULTIPLE)
							{
							Direction dir2 = state2.representative.getDirection();
							int z = ((dir2 == Direction.RIGHT) || (dir2 == Direction.DOWN)) ? -Math
										.abs(weight) : Math.abs(weight);
							edgeOrder.addConstraint(s2, s1, z);
							}
						}
					else if (state1.status == ChannelEdgeStatus.MULTIPLE
							|| state2.status == ChannelEdgeStatus.MULTIPLE)
						{
						// the other edge has no further segments in this channel
						recordConstraint(ni, nj, weight, constraints);
						}
					else
						{
						if (constrained)
							{
							recordConstraint(ni, nj, weight, constraints);
							}

						// add the real calculated weight
						edgeOrder.addConstraint(ni, nj, weight);
						}
					}
				}
			}

		// Without recorded constraints, the channel keeps its current segment order.
		if (constraints.size() > 0)
			{
			sortByConstraints(segments, constraints);
			}
		}

	private boolean isWithinMinExtension(Interval i, SegmentInfo segmentInfo)
		{
		if ((segmentInfo.getMinExtension() == null))
			{
			return false;
			}

		// A tolerance of 1 plus 1e-6 on each side, with strict comparisons. For min extension
		// [10,20], an interval inside (8.999999, 21.000001) qualifies.
		double minBorder = segmentInfo.getMinExtension().getMin() - 1.0 - 1e-06;
		double maxBorder = segmentInfo.getMinExtension().getMax() + 1.0 + 1e-06;
		return (minBorder < i.getMin()) && (i.getMax() < maxBorder);
		}

	private boolean isNearMaxExtension(Interval i, SegmentInfo segmentInfo)
		{
		// Distance up to 1 counts as near, matching the tolerance used in isWithinMinExtension.
		return (i.distanceTo(segmentInfo.getMaxExtension()) <= 1.0);
		}

	/**
	 * Records a local order for the group representatives. value < 0 stores the pair as
	 * first→second, otherwise as second→first, so a constraint's first segment always precedes its
	 * second.
	 */
	private void recordConstraint(SegmentInfo first, SegmentInfo second,
								  int value, ArrayList constraints)
		{
		SegmentInfo firstSegmentGroup;
		SegmentInfo secondSegmentGroup;

		if (first.getSegmentGroup() != null)
			firstSegmentGroup = first.getSegmentGroup().getCommonSegmentInfo();
		else
			firstSegmentGroup = first;
		if (second.getSegmentGroup() != null)
			secondSegmentGroup = second.getSegmentGroup().getCommonSegmentInfo();
		else
			secondSegmentGroup = second;

		// Two members of one group cannot be ordered against each other.
		if (firstSegmentGroup == secondSegmentGroup)
			{
			return;
			}

		// record its order
		// as grouped segments are replaced by one representational segment
		// this constraints have to be stored correctly
		this.pairOrders.put(new SegmentPair(this, firstSegmentGroup, secondSegmentGroup), value);

		SegmentPair constraint;
		if (value < 0)
			{
			constraint = new SegmentPair(this, firstSegmentGroup, secondSegmentGroup);
			}
		else
			{
			constraint = new SegmentPair(this, secondSegmentGroup, firstSegmentGroup);
			}

		constraints.add(constraint);
		}

	/**
	 * Sort these based on the constraints
	 */
	private void sortByConstraints(SimpleList segments, ArrayList constraints)
		{
		// reorder it using a topological ordering
		Graph orderGraph = new Graph();
		IEdgeMap orderMap = orderGraph.createEdgeMap();
		SimpleList list = new SimpleList();
		HashSet contained = new HashSet(segments.getCount());
		INodeMap nodeToSegmentMap = orderGraph.createNodeMap();
		HashMap segmentToNodeMap = new HashMap();

		// build the graph according to the constraints
		for (int i = 0; i < constraints.size(); i++)
			{
			SegmentPair constraint = (SegmentPair) constraints.get(i);

			SegmentInfo ni = constraint.first;
			Node source;
			if (contained.add(ni))
				{
				source = orderGraph.createNode();
				segmentToNodeMap.put(ni, source);
				nodeToSegmentMap.set(source, ni);
				list.add(ni);
				}
			else
				{
				source = (Node) segmentToNodeMap.get(ni);
				}

			ni = constraint.second;
			Node target;
			if (contained.add(ni))
				{
				// create a new node for the target
				target = orderGraph.createNode();
				segmentToNodeMap.put(ni, target);
				nodeToSegmentMap.set(target, ni);
				list.add(ni);
				}
			else
				{
				target = (Node) segmentToNodeMap.get(ni);
				}

			// add the from-to edge
			Edge e = orderGraph.createEdge(source, target);
			// Each constraint edge has unit weight; for cycle removal all edges count the same.
			orderMap.setInt(e, 1);
			}

		// compute node ranks 
		Node[] o = orderGraph.getNodeArray();
		int[] ranks = computeNodeRanks(orderGraph, o, orderMap);

		// create dictionary (map) that maps the SegmentInfo to the order in the constraint graph
		HashMap segmentRanks = new HashMap();
		for (int i = 0; i < ranks.length; i++)
			{
			segmentRanks.put(nodeToSegmentMap.get(o[i]), ranks[i]);
			}

		// sort by the computed ranks
		list.sort(new SegmentRankComparator(segmentRanks));

		// build an ordered list with segment groups expanded
		SimpleList resultList = new SimpleList(list.getCount());

		for (int i = 0; i < list.getCount(); i++)
			{
			SegmentInfo segmentInfo = (SegmentInfo) list.getItem(i);
			Object segmentGroup = segmentInfo.getSegmentGroup();

			// expand segments that belong to a segment group
			if (segmentGroup != null)
				{
				for (Object si : segmentInfo.getSegmentGroup().getSegmentInfos())
					{
					// Marking group members as contained keeps the loop below from adding them a
					// second time.
					contained.add(si);
					resultList.add(si);
					}
				}
			else
				{
					resultList.add(segmentInfo);
				}
			}

		// add those that have not yet been introduced
		for (int i = 0; i < segments.getCount(); i++)
			{
			SegmentInfo segment = (SegmentInfo) segments.getItem(i);
			if (contained.add(segment))
				{
				resultList.insert(i, segment);
				}
			}

		// replace the segments by the ordered ones
		segments.clear();
		segments.addAll(resultList);
		}

	/**
	 * Returns one status per segment. All segments of one edge share the same instance, which
	 * later tests compare by identity.
	 */
	private ChannelEdgeStatus[] createEdgeStatuses(Channel channel)
		{
		SimpleList segments = channel.b();
		ChannelEdgeStatus[] status = new ChannelEdgeStatus[segments.getCount()];

		HashMap created = new HashMap();

		for (int i = 0; i < segments.getCount(); i++)
			{
			SegmentInfo info = (SegmentInfo) segments.getItem(i);
			Edge e = info.getEdge();

			// if this edge has another segment already in this channel
			// then add this segment to the existing status
			ChannelEdgeStatus es;
			if (created.containsKey(e))
				{
				es = (ChannelEdgeStatus) created.get(e);
				es.add(info);
				}
			else
				{
				es = new ChannelEdgeStatus(info);
				created.put(e, es);
				}

			status[i] = es;
			}
		return status;
		}

	private SegmentShift createSegmentShift(SegmentInfo info)
		{
		SegmentInfo previous;
		SegmentInfo next;

		EdgeInfo ei = this.searchResult.getEdgeInfo(info.getEdge());
		previous = ei.getPreviousSegment(info);
		next = ei.getNextSegment(info);

		SegmentShift shift;
		shift = new SegmentShift(previous, info, next);
		return shift;
		}

	/**
	 * Vertical segments lead toward the max end of the extensions and horizontal ones toward the
	 * min end. getTrailingInterval mirrors this. With no min extension, both return the whole max
	 * extension.
	 */
	private Interval getLeadingInterval(SegmentInfo info)
		{
		if (info.getMinExtension() == null)
			{
			return info.getMaxExtension();
			}

		if (info.isVertical())
			{
			return new Interval(info.getMinExtension().getMax(),
								info.getMaxExtension().getMax());
			}

		return new Interval(info.getMaxExtension().getMin(), info.getMinExtension()
				.getMin());
		}

	private Interval getTrailingInterval(SegmentInfo info)
		{
		if (info.getMinExtension() == null)
			{
			return info.getMaxExtension();
			}

		if (info.isVertical())
			{
			return new Interval(info.getMaxExtension().getMin(), info.getMinExtension()
					.getMin());
			}

		return new Interval(info.getMinExtension().getMax(),
							info.getMaxExtension().getMax());
		}

	/**
	 * Yields -1, 0 or 1. A NaN center difference casts to 0, which then falls through to the
	 * alignment tie-break.
	 */
	private int centerDifference(Interval i, Interval j)
		{
		return (int) signum(i.getCenter() - j.getCenter());
		}

	private static double signum(double d)
		{
		if (Double.isNaN(d))
			{
			return Double.NaN;
			}
		if (d > 0.0)
			{
			return 1.0;
			}
		if (d < 0.0)
			{
			return -1.0;
			}
		return d;
		}

	/**
	 * Stores the total ordering of all edges
	 */
	private void storeEdgeOrder(EdgeOrderGraph edgeOrder)
		{
		int[] ranks = edgeOrder.solve();

		// extract these ranks back
		this.primaryOrder = new int[configuration.getGraph().edgeCount()];
		this.secondaryOrder = new int[configuration.getGraph().edgeCount()];

		System.arraycopy(ranks, 0, this.primaryOrder, 0, this.primaryOrder.length);
		System.arraycopy(ranks, this.primaryOrder.length, this.secondaryOrder, 0,
						 this.secondaryOrder.length);
		}

	/**
	 * Computes ranks for the nodes of the given order graph in topological order.
	 * Each node has a dual node at the same position in the other half of the
	 * node array. A node whose dual already has a rank is inserted into the queue
	 * with the negated rank of its dual. The returned ranks are negated.
	 */
	final int[] computeNodeRanks(Graph og, Node[] o, IEdgeMap weights)
		{
		AbortHandler abortHandler = AbortHandler.getFromGraph(configuration.getGraph());
		long remainingTime = configuration.getRemainingTime();

		// use the faster cycle removal if aborting or if the remaining time is short
		boolean isRemoveCycles = abortHandler.check()
				|| ((og.edgeCount() > 1000) && (remainingTime < 10000L))
				|| ((remainingTime < 50000L) && (og.edgeCount() > 5000));
		if (isRemoveCycles)
			{
			removeCycles(og, weights);
			}
		else
			{
			reinsertReversedEdges(og, weights);
			}

		// rank/size is counted with absolute values. value < 0 means it was added
		// with a negative value 
		INodePriorityQueue queue = new NodePriorityQueue(og);
		int currentRank = 1;
		int[] inDegree = new int[og.nodeCount()];
		int[] rank = new int[og.nodeCount()];
		// Node i and node i ± m are duals, i.e. the two views of one edge. This assumes the node
		// array has even length, with the duals in its two halves.
		int m = og.nodeCount() / 2;

		// iterate over all nodes and insert those with a in-degree of 0
		for (int i = 0; i < o.length; i++)
			{
			Node n = o[i];
			if (n.inDegree() == 0)
				{
				// get the dual
				int nd = (i < m) ? i + m : i - m;

				// When its dual already has a rank, a source node is queued with the negated rank,
				// so it is dequeued in mirrored order relative to its dual.
				if (rank[nd] != 0)
					{
					// insert with the negative value
					rank[i] = -rank[nd];
					queue.add(n, rank[i]);
					}
				else
					{
					// insert with current size as rank
					rank[i] = currentRank;
					queue.add(n, currentRank++);
					}
				}
			else
				{
				// use inDegree as number of remaining constraints 
				inDegree[i] = n.inDegree();
				}
			}

		// now go through the queue
		int position = 1;
		while (!queue.isEmpty())
			{
			// remove the minimum object and assign its rank (order)
			Node n = queue.removeMin();
			// The final rank is the dequeue position; the queue priority assigned above only
			// decides the order of removal.
			rank[n.index()] = position++;

			// for all successors, decrease the indegree and 
			// then possibly enqueue them
			for (Edge e = n.firstOutEdge(); e != null; e = e.nextOutEdge())
				{
				Node n2 = e.target();
				// Post-decrement: value == 1 means this was the last remaining incoming
				// constraint.
				int value = inDegree[n2.index()]--;
				if (value == 1)
					{
					// get the dual of this node
					Node dual;
					if (n2.index() < m)
						{
						dual = o[n2.index() + m];
						}
					else
						{
						dual = o[n2.index() - m];
						}

					if (rank[dual.index()] != 0)
						{
						queue.add(n2, -rank[dual.index()]);
						}
					else
						{
						rank[n2.index()] = currentRank;
						queue.add(n2, currentRank++);
						}
					}
				}
			}

		// invert ranks
		for (int i = 0; i < rank.length; i++)
			{
			rank[i] = -rank[i];
			}

		return rank;
		}

	/**
	 * Removes the cycle edges found by {@link Cycles} together with their dual edges
	 */
	private void removeCycles(Graph g, IDataProvider weights)
		{
		// remove cycles
		if (isAcyclic(g))
			{
			return;
			}

		IEdgeMap cycleEdges = g.createEdgeMap();
		Cycles.findCycleEdges(g, cycleEdges, new IntProviderAdapter(weights));

		Node[] o = g.getNodeArray();
		int len = g.nodeCount() / 2;

		for (IEdgeCursor ec = g.getEdgeCursor(); ec.ok(); ec.next())
			{
			Edge e = ec.edge();
			// The contains check skips edges already removed as the dual of an earlier cycle edge.
			if (g.contains(e) && cycleEdges.getBool(e))
				{
				g.removeEdge(e);

				// remove the dual edge as well
				int source = e.source().index();
				int target = e.target().index();
				int dualSource = (source >= len) ? source - len : source + len;
				int dualTarget = (target >= len) ? target - len : target + len;

				Edge rev = o[dualSource].getEdgeFrom(o[dualTarget]);
				if (rev != null && g.contains(rev))
					{
					g.removeEdge(rev);
					}
				}
			}

		g.disposeEdgeMap(cycleEdges);
		}

	/**
	 * Breaks the cycles by removing edge pairs of minimal weight and reinserts
	 * those that do not introduce a cycle
	 */
	private void reinsertReversedEdges(Graph g, IDataProvider weights)
		{
		if (isAcyclic(g))
			{
			return;
			}

		IEdgeMap cycleEdges = Maps.createHashedEdgeMap();
		for (IEdgeCursor ec = g.getEdgeCursor(); ec.ok(); ec.next())
			{
			Edge e1 = ec.edge();
			cycleEdges.setInt(e1, weights.getInt(e1));
			}

		Node[] o = g.getNodeArray();
		int len = g.nodeCount() / 2;
		ArrayList list = new ArrayList();

		while (true)
			{
			EdgeList cycle = Cycles.findCycle(g, true);

			// no cycle
			if (cycle.isEmpty())
				{
				break;
				}

			// A one-edge cycle is a self loop, which removing edge pairs cannot resolve.
			if (cycle.size() == 1)
				{
				// this is a selfloop
				throw new IllegalStateException("Selfloop in Order Graph!");
				}

			int min = Integer.MAX_VALUE;
			for (IEdgeCursor ec = cycle.edges(); ec.ok(); ec.next())
				{
				int value = cycleEdges.getInt(ec.edge());
				if (value < min)
					{
					min = value;
					}
				}

			// decrease the weights by the minimum and remove the edge pairs that reach zero
			for (IEdgeCursor ec = cycle.edges(); ec.ok(); ec.next())
				{
				Edge e = ec.edge();

				// determine the dual edge
				int source = e.source().index();
				int target = e.target().index();

				if (source < len)
					{
					source = source + len;
					}
				else
					{
					source = source - len;
					}

				if (target < len)
					{
					target = target + len;
					}
				else
					{
					target = target - len;
					}

				Edge rev = o[source].getEdgeFrom(o[target]);
				// The dual gets the same reduced weight, so both halves reach zero together.
				int weight = cycleEdges.getInt(e) - min;
				cycleEdges.setInt(e, weight);
				if (rev != null)
					{
					cycleEdges.setInt(rev, weight);
					}

				if (weight == 0)
					{
					EdgePair pair = new EdgePair(g, e, rev);
					pair.remove();
					list.add(pair);
					}
				}
			}

		// EdgePairComparator sorts in descending order of the original weights, so stronger
		// constraints are tried first.
		Comparators.sort(list, new EdgePairComparator(weights));

		// re-add the removed edges unless they introduce a cycle
		for (int i = 0; i < list.size(); i++)
			{
			EdgePair pair = (EdgePair) list.get(i);
			pair.reinsert();

			// if introduced a cycle, then remove it again
			if (!isAcyclic(g))
				{
				pair.remove();
				}
			}
		}

	/**
	 * Kahn-style topological check. The buffers are reused between calls and grow only for larger
	 * graphs. It assumes that node indices are below nodeCount.
	 */
	private boolean isAcyclic(Graph g)
		{
		// determine acyclicity

		if ((this.inDegrees == null)
					|| (this.inDegrees.length < g.nodeCount()))
			{
			this.inDegrees = new int[g.nodeCount()];
			this.readyQueue = new BoundedQueue(g.nodeCount());
			}
		else
			{
			Arrays.fill(this.inDegrees, 0);
			this.readyQueue.clear();
			}

		// the number of nodes, ready to be sorted
		int cntReady = 0;
		for (INodeCursor cursor = g.getNodeCursor(); cursor.ok(); cursor.next())
			{
			Node node = cursor.node();
			int indegree = this.inDegrees[node.index()] = node.inDegree();
			if (indegree == 0)
				{
				this.readyQueue.append(node);
				}
			}
		// as long as there are nodes ready to be sorted
		while (cntReady < g.nodeCount())
			{
			// check if we may expect other ready nodes. if not, abort (we have a
			// cycle)
			if (this.readyQueue.isEmpty())
				{
				break;
				}
			// increase the number of ready to be sorted nodes
			cntReady++;
			// remove one of the ready to be sorted nodes
			Node pop = (Node) this.readyQueue.pop();
			// reduce the indegree of the nodes adjacent to the node that was just
			// sorted
			for (Edge e = pop.firstOutEdge(); e != null; e = e.nextOutEdge())
				{
				int indegree = --this.inDegrees[e.target().index()];
				if (indegree == 0)
					{
					// mark adjacent node as ready to be sorted
					this.readyQueue.append(e.target());
					}
				}
			}

		// if there were not enough sorted nodes, then there is a cycle
		if (cntReady == g.nodeCount())
			{
			return true;
			}
		else
			{
			return false;
			}
		}

	/**
	 * Status of one edge's segments within one channel. It is set by the most recent add, and the
	 * representative is the segment with the lowest segment index.
	 */
	public static final class ChannelEdgeStatus
		{
		/**
		 * Only one segment of the edge lies in this channel
		 */
		static final byte UNUSED = 0;
		/**
		 * Several segments of the edge with the same direction lie in this channel
		 */
		static final byte SINGLE = 1;
		/**
		 * Several segments of the edge with different directions lie in this channel
		 */
		static final byte MULTIPLE = 2;

		byte status;
		SegmentInfo representative;

		{
		status = UNUSED;
		}

		/**
		 * Constructs a new edge status for the specified segment.
		 * This is the first segment of the edge that is found in the channel.
		 */
		public ChannelEdgeStatus(SegmentInfo representative)
			{
			this.representative = representative;
			}

		/**
		 * Adds another segment of the same edge in this channel.
		 * @param info the segment to add to the edge.
		 */
		public final void add(SegmentInfo info)
			{
			if (representative.getDirection() == info.getDirection())
				{
				status = SINGLE;
				}
			else
				{
				status = MULTIPLE;
				}

			// the segment with the lowest index becomes the representative
			if (info.getSegmentIndex() < representative.getSegmentIndex())
				{
				representative = info;
				}
			}
		}


	/**
	 * An ordered pair: (a,b) and (b,a) are different keys, which compare relies on when it tries
	 * both orders.
	 */
	private static final class SegmentPair
		{
		final SegmentInfo first;
		final SegmentInfo second;
		private final TotalEdgeOrderingComparator owner;

		public SegmentPair(TotalEdgeOrderingComparator owner,
								  SegmentInfo first, SegmentInfo second)
			{
			this.owner = owner;
			this.first = first;
			this.second = second;
			}

		public boolean equals(Object o)
			{
			if (this == o)
				{
				return true;
				}
			if ((o == null) || (getClass() != o.getClass()))
				{
				return false;
				}

			SegmentPair that = (SegmentPair) o;

			return first.equals(that.first) && second.equals(that.second);
			}

		public int hashCode()
			{
			int result;
			result = first.hashCode();
			result = (31 * result) + second.hashCode();
			return result;
			}
		}

	/**
	 * Each shift is -1, 0 or 1: a direction sign of ±1 multiplied by a neighbor sign of -1, 0 or
	 * 1. A missing neighbor gives 0.
	 */
	private static class SegmentShift
		{
		private int backwardShift;
		private int forwardShift;
		private final static int FORWARD_SIGN = 1;
		private final static int BACKWARD_SIGN = -1;

		SegmentShift(int backwardShift, int forwardShift)
			{
			this.backwardShift = backwardShift;
			this.forwardShift = forwardShift;
			}

		/**
		 * Computes a segment shift of the specified segment, calculating the
		 * position offsets to each side based on the previous and next segments.
		 */
		SegmentShift(SegmentInfo previous, SegmentInfo current, SegmentInfo next)
			{
			int dir = directionSign(current);
			int forwardDir = multiply(dir, FORWARD_SIGN);
			SegmentInfo forward = pickNeighbor(forwardDir, previous, next);
			int forwardSign = neighborSign(forward);
			forwardShift = multiply(forwardDir, forwardSign);

			int backwardDir = multiply(dir, BACKWARD_SIGN);
			SegmentInfo backward = pickNeighbor(backwardDir, previous, next);
			int backwardSign = neighborSign(backward);
			backwardShift = multiply(backwardDir, backwardSign);
			}

		private int directionSign(SegmentInfo segment)
			{
			Direction direction = segment.getDirection();
			int dir = (Direction.RIGHT == direction || Direction.UP == direction) ?
					FORWARD_SIGN : BACKWARD_SIGN;
			return dir;
			}

		private SegmentInfo pickNeighbor(int sign, SegmentInfo previous,
										 SegmentInfo next)
			{
			return (sign > 0) ? next : previous;
			}

		private int multiply(int s, int z)
			{
			return s * z;
			}

		private int neighborSign(SegmentInfo segment)
			{
			if (segment == null)
				{
				return 0;
				}
			Direction direction = segment.getDirection();
			int sign = (Direction.LEFT == direction || Direction.UP == direction) ?
					BACKWARD_SIGN : FORWARD_SIGN;
			return sign;
			}

		public int getBackwardShift()
			{
			return backwardShift;
			}

		public int getForwardShift()
			{
			return forwardShift;
			}
		}

	/**
	 * Nodes i and i+edgeCount hold edge i viewed in positive and reverse direction. Each
	 * constraint is written to both halves with opposite sign, which keeps the halves mirror
	 * images.
	 */
	private static class EdgeOrderGraph
		{
		/**
		 * This is the number of nodes in the order graph
		 */
		private final int nodeCount;
		/**
		 * This is the graph for ordering. For every edge of the original graph
		 * there are two nodes in it
		 */
		final Graph graph;

		/**
		 * This holds the nodes of the order graph, 2*edgeCount of them. The edge
		 * with index i is represented by the nodes at positions i and
		 * i+(nodeCount/2)
		 */
		final Node[] nodes;
		/**
		 * This holds the weights of the edges between the nodes
		 */
		IEdgeMap weights;

		private final TotalEdgeOrderingComparator owner;

		EdgeOrderGraph(TotalEdgeOrderingComparator owner, Graph graph)
			{
			this.owner = owner;
			// two nodes for every edge of the graph
			nodeCount = 2 * graph.edgeCount();

			this.graph = new Graph();
			this.nodes = new Node[nodeCount];

			for (int i = 0; i < nodeCount; i++)
				{
				this.nodes[i] = this.graph.createNode();
				}

			this.weights = this.graph.createEdgeMap();
			}

		/**
		 * this adds a constraint between the two segments, where the weight is the
		 * desired offset
		 */
		void addConstraint(SegmentInfo a, SegmentInfo b, int weight)
			{
			// find the orientation of a and b
			// the orientation is as follows
			// if the segment points north or east, then it is positive,
			// otherwise it is reverse (i.e. west and south are reverse)
			boolean aDir = (Direction.UP == a.getDirection())
					|| (Direction.RIGHT == a.getDirection());
			boolean bDir = (Direction.UP == b.getDirection())
					|| (Direction.RIGHT == b.getDirection());

			// set the weight from the positive cluster to positive cluster
			addWeight(a.getEdge().index() + ((aDir) ? 0 : (nodeCount / 2)),
					  b.getEdge().index() + ((bDir) ? 0 : (nodeCount / 2)), weight);

			// set the weight from the negative cluster to the negative cluster
			addWeight(a.getEdge().index() + ((aDir) ? (nodeCount / 2) : 0),
					  b.getEdge().index() + ((bDir) ? (nodeCount / 2) : 0), -weight);
			}

		/**
		 * Adds the weight to the edge from the higher to the lower node position
		 */
		void addWeight(int first, int second, int weight)
			{
			// switch because first should be greater than second
			if (first < second)
				{
				int tmp = second;
				second = first;
				first = tmp;

				// reverse direction => Reverse weight sign
				weight = -weight;
				}

			int existingWeight = 0;

			// look for an existing edge
			Edge e = null;
			Node source = nodes[first];
			Node target = nodes[second];

			if (source.outDegree() > 0)
				{
				for (IEdgeCursor ec = source.getOutEdgeCursor((Edge) null); ec.ok(); ec.next())
					{
					Edge edge = ec.edge();
					if (edge.target().equals(target))
						{
						e = edge;
						// edge exists so get its weight
						existingWeight = weights.getInt(e);
						break;
						}
					}
				}

			// if there is no edge then create one
			if (e == null)
				{
				e = graph.createEdge(source, target);
				}

			// set the new Weight
			weights.setInt(e, existingWeight + weight);
			}

		/**
		 * Solves this graph in order to get the ranks that reflect the relative
		 * order of the nodes
		 */
		int[] solve()
			{
			// eliminate edges with zero weight and reverse those with negative weight
			this.normalizeEdges();
			return this.owner.computeNodeRanks(this.graph, this.nodes, this.weights);
			}

		private void normalizeEdges()
			{
			for (IEdgeCursor ec = this.graph.getEdgeCursor(); ec.ok(); ec.next())
				{
				Edge e = ec.edge();
				int weight = this.weights.getInt(e);

				// if it is 0 then eliminate it
				if (weight == 0)
					{
					this.graph.removeEdge(e);
					}
				else if (weight < 0)
					{
					// if negative then get the positive and 
					// invert directions
					this.graph.reverseEdge(e);
					this.weights.setInt(e, -weight);
					}
				// otherwise leave unchanged
				}
			}

		public String toString()
			{
			StringBuilder sb = new StringBuilder();
			sb.append("Edge Order Graph:\n");
			for (int i = 0; i < nodeCount; i++)
				{
				Node n = this.nodes[i];
				if (i == (nodeCount / 2))
					{
					sb.append("\n");
					}

				sb.append(n.toString());

				for (IEdgeCursor ec = n.getOutEdgeCursor((Edge) null); ec.ok(); ec.next())
					{
					Edge e = ec.edge();
					int edgeWeight = this.weights.getInt(e);
					if (edgeWeight >= 0)
						{
						sb.append("+");
						}
					else
						{
						sb.append("-");
						}
					if (Math.abs(edgeWeight) < 10)
						{
						sb.append(0);
						}
					sb.append(Math.abs(edgeWeight)).append(" (").append(e.target()
							.toString()).append(")  ");
					}

				sb.append("\n");
				}

			return sb.toString();
			}

		}

	/**
	 * A constraint edge together with its dual. Either may already be absent or present, hence the
	 * contains checks.
	 */
	private static class EdgePair
		{
		final Edge primaryEdge;
		private final Edge reverseEdge;
		private final Graph graph;

		EdgePair(Graph graph, Edge primaryEdge, Edge reverseEdge)
			{
			this.primaryEdge = primaryEdge;
			this.reverseEdge = reverseEdge;
			this.graph = graph;
			}

		void reinsert()
			{
			graph.reInsertEdge(this.primaryEdge);

			// reverse edge might have been removed in the meanwhile
			if (this.reverseEdge != null && !this.graph.contains(this.reverseEdge))
				{
				graph.reInsertEdge(this.reverseEdge);
				}
			}

		void remove()
			{
			graph.removeEdge(primaryEdge);

			// reverse edge might have been reinserted in the meanwhile 
			if (this.reverseEdge != null && this.graph.contains(this.reverseEdge))
				{
				graph.removeEdge(this.reverseEdge);
				}
			}
		}

	/**
	 * EdgePairComparator compares two EdgePairs by comparing the weight of their
	 * primary edges that is stored in a IDataProvider.
	 */
	static final class EdgePairComparator implements Comparator
		{
		private IDataProvider provider;

		EdgePairComparator(IDataProvider dataProvider)
			{
			provider = dataProvider;
			}

		public final int compare(Object o, Object o1)
			{
			EdgePair first = (EdgePair) o;
			EdgePair second = (EdgePair) o1;

			int weight1 = this.provider.getInt(first.primaryEdge);
			int weight2 = this.provider.getInt(second.primaryEdge);

			// Descending order of weight.
			return weight2 - weight1;
			}
		}

	/**
	 * Exposes the int edge weights as doubles for Cycles.findCycleEdges.
	 */
	private final static class IntProviderAdapter extends DataProviderAdapter
		{
		private final IDataProvider provider;

		public IntProviderAdapter(IDataProvider provider)
			{
			this.provider = provider;
			}

		public double getDouble(Object dataHolder)
			{
			return this.provider.getInt(dataHolder);
			}
		}

	private static final class SegmentRankComparator implements Comparator
		{
		private final HashMap rankMap;

		public SegmentRankComparator(HashMap rankMap)
			{
			this.rankMap = rankMap;
			}

		public final int compare(Object o, Object o1)
			{
			SegmentInfo s1 = (SegmentInfo) o;
			SegmentInfo s2 = (SegmentInfo) o1;

			int weight1 = ((Number) this.rankMap.get(s1)).intValue();
			int weight2 = ((Number) this.rankMap.get(s2)).intValue();

			// Descending order, which turns the negated ranks from computeNodeRanks back into
			// ascending position.
			return weight2 - weight1;
			}
		}
	}
