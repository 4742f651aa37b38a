package com.syvoto.yfiles.A.D;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import y.A.A_2;
import y.A.J;
import y.A.K;
import y.A.L;
import y.A.M;
import y.A.P;
import y.A.V;
import y.A.W;
import y.A.X;
import y.E.a;
import y.E.g;
import y.E.v;
import y.F.O;
import y.F.U;
import y.G.Q.A.PA;
import y.G.Q.A.WA;
import y.G.Q.A.eA;
import y.G.Q.A.l;
import y.G.Q.A.nA;
import y.G.Q.A.t;
import y.G.mA;
import y.G.w;

/**
 * Assigns source and target port constraints to edges.
 */
class PortAssigner extends WA
{
	/**
	 * Whether ties in the direction of a node are resolved to direction 1
	 */
	private boolean preferDown = true;

	/**
	 * Whether to compute the nodes that the node placer should align with
	 */
	private boolean alignWithNode = false;

	/**
	 * The graph to operate on
	 */
	private mA graph;

	private static final byte ZERO_BYTE = 0;
	private static final byte ONE_BYTE = 1;

	private static final int UNIT_WEIGHT = 1;
	private static final int SPACING_WEIGHT = 3;
	private static final int HIGH_WEIGHT = 100;

	private static final int NO_SIDE = 0;
	private static final int SIDE_A = 1;
	private static final int SIDE_B = 2;
	private static final int SIDE_C = 3;

	private static final int FLAG_SET = 1;
	private static final int FLAG_CLEAR = 0;

	/**
	 * Creates an instance with alignment support enabled.
	 * @param preferDown whether direction 1 should be preferred for
	 *        breaking ties.
	 */
	PortAssigner(boolean preferDown)
	{
		this(preferDown, true);
	}

	/**
	 * Instantiates a new Port assigner.
	 * @param preferDown whether direction 1 should be preferred for
	 *        breaking ties
	 * @param alignWithNode whether to compute the nodes that the
	 *        node placer should align with
	 */
	PortAssigner(boolean preferDown, boolean alignWithNode)
	{
		this.preferDown = preferDown;
		this.alignWithNode = alignWithNode;
	}

	public boolean isPreferDown()
	{
		return preferDown;
	}

	public void setPreferDown(boolean preferDown)
	{
		this.preferDown = preferDown;
	}

	private byte computeDirection(final V node, l nodeInfo)
	{
		int insSouth = 0;
		int insNorth = 0;
		A_2 incident = new A_2(node.edges());
		incident.ā(lowerEdges(node, nodeInfo));
		incident.ā(higherEdges(node, nodeInfo));
		final X ee = incident.ƕ();
		while (ee.ă()) {
			final J edge = ee.ċ();
			// The names are crossed: a higher group relation counts as north and a lower one as
			// south. Edges from node.edges() plus both lower and higher lists may be counted more
			// than once.
			boolean isLower = isHigherEdgeGroup(node,
					edge.opposite(node), nodeInfo);
			if (isLower) {
				insNorth++;
			} else if (isLowerEdgeGroup(node, edge.opposite(node), nodeInfo)) {
				insSouth++;
			}
			ee.Ă();
		}
		// More north than south gives direction 0, more south gives 1. A tie, including no grouped
		// edges at all, goes to preferDown.
		if (insNorth > insSouth) {
			return (byte) 0;
		} else if (insNorth < insSouth) {
			return ONE_BYTE;
		} else if (preferDown) {
			return ONE_BYTE;
		} else {
			return (byte) 0;
		}
	}

	/**
	 * Determines by a rank assignment on an auxiliary graph which nodes
	 * should be aligned with their predecessor on the same rank.
	 * @param graph the graph to operate on
	 * @param costs the weight of each edge
	 * @param alignWith receives for a node the node it is to be aligned with
	 * @param direction the preferred direction (0 or 1) of each node
	 * @param nodeInfo node stuff
	 */
	private void assignPorts(final mA graph, L costs, K alignWith, L direction, l nodeInfo)
	{
		M edgeWeight = g.Ă();
		M edgeMinlen = g.Ă();
		K node2int = g.ă();
		HashMap typeOneGroups = new HashMap();
		HashMap typeThreeGroups = new HashMap();
		y.A.E graph2;
		graph2 = new y.A.E();
		// group nodes of type 12 or 13 with the same owner share one auxiliary node
		y.A.F nc = graph.Ď();
		while (nc.ă()) {
			V node = nc.ĉ();
			V node2 = null;
			PA ni = nodeInfo.ā(node);
			if (ni != null && ni.Ć() == 12) {
				node2 = (V) typeOneGroups.get(ni.č());
				if (node2 == null) {
					node2 = graph2.ć();
					typeOneGroups.put(ni.č(), node2);
				}
			} else if (ni != null && ni.Ć() == 13) {
				node2 = (V) typeThreeGroups.get(ni.č());
				if (node2 == null) {
					node2 = graph2.ć();
					typeThreeGroups.put(ni.č(), node2);
				}
			} else {
				node2 = graph2.ć();
			}
			node2int.ā(node, node2);
			nc.Ă();
		}

		// each edge that doesn't join two group nodes pulls its ends towards a new auxiliary node
		X dc = graph.ą();
		while (dc.ă()) {
			J edge = dc.ċ();
			if (!edge.isSelfLoop()) {
				if (isGroupNode(edge.source(), nodeInfo)
						&& isGroupNode(edge.target(), nodeInfo)) {
				} else {
					V supersrc = graph2.ć();
					int weight = costs.ā(edge);
					V src =
							(V) node2int.Ą(edge.source());
					V tgt =
							(V) node2int.Ą(edge.target());
					J supertrgA = graph2
							.ā(src, supersrc);
					edgeMinlen.ā(supertrgA, 0);
					edgeWeight.ā(supertrgA, weight);
					J supertrgB = graph2
							.ā(tgt, supersrc);
					edgeMinlen.ā(supertrgB, 0);
					edgeWeight.ā(supertrgB, weight);
				}
			}
			dc.Ă();
		}

		// the edges of the node infos keep the order of the positions of their ends
		dc = collectEdges(graph, nodeInfo).ƕ();
		while (dc.ă()) {
			J edge = dc.ċ();
			if (!edge.isSelfLoop()
					&& (!isGroupNode(edge.source(), nodeInfo)
							|| !isGroupNode(edge.target(), nodeInfo))) {
				V src =
						(V) node2int.Ą(edge.source());
				V tgt =
						(V) node2int.Ą(edge.target());
				if (nodeInfo.ā(edge.source()).ą()
						< nodeInfo.ā(edge.target()).ą()) {
					J supertrgB = graph2
							.ā(src, tgt);
					edgeMinlen.ā(supertrgB, 1);
					edgeWeight.ā(supertrgB, SPACING_WEIGHT);
				} else {
					J supertrgA = graph2
							.ā(tgt, src);
					edgeMinlen.ā(supertrgA, 1);
					edgeWeight.ā(supertrgA, SPACING_WEIGHT);
				}
			}
			dc.Ă();
		}

		// consecutive nodes of the same type keep their order
		V[] nodes = graph.ğ();
		Arrays.sort(nodes, new NodeOrderComparator(nodeInfo));
		V previous = null;
		for (int i = 0; i < nodes.length; ++i) {
			V node = nodes[i];
			if (previous != null && sameType(previous, node, nodeInfo)) {
				V src = (V) node2int.Ą(node);
				V tgt =
						(V) node2int.Ą(previous);
				// only if no such edge exists yet
				if (graph2.Ă(tgt, src) == false) {
					J supertrgC = graph2
							.ā(tgt, src);
					edgeMinlen.ā(supertrgC,
							pairOrder(previous, node, nodeInfo));
					edgeWeight.ā(supertrgC, 0);
				}
			}
			previous = node;
		}

		// a common source and sink pull every node according to its direction
		V source = graph2.ć();
		V sink = graph2.ć();
		nc = graph.Ď();
		while (nc.ă()) {
			V node = nc.ĉ();
			V n2 = (V) node2int.Ą(node);
			int preference = direction.ā(node);
			// Nodes sharing one auxiliary node would add duplicate edges, so each auxiliary node
			// gets one edge to the sink and one from the source.
			if (graph2.Ă(n2, sink) == false) {
				J supertrgB = graph2
						.ā(n2, sink);
				edgeWeight.ā(supertrgB, preference == ONE_BYTE ? 1 : 0);
				edgeMinlen.ā(supertrgB, 0);
			}
			if (graph2.Ă(source, n2) == false) {
				J supertrgA = graph2
						.ā(source, n2);
				edgeWeight.ā(supertrgA,
						preference == 0 ? 1 : 0);
				edgeMinlen.ā(supertrgA, 0);
			}
			nc.Ă();
		}
		// optimize
		K layering = g.ă();
		// O.ā assigns integer ranks to graph2 that keep each edge's minlen and minimize the
		// weighted lengths. The results are read back per original node.
		O.ā(graph2, layering, edgeWeight, edgeMinlen);

		K l0 = g.ă();
		nc = graph.Ď();
		while (nc.ă()) {
			V node = nc.ĉ();
			V n2 = (V) node2int.Ą(node);
			l0
					.ā((Object) node, (double) layering.ā(n2));
			nc.Ă();
		}
		K visited = g.ă();
		nc = graph.Ď();
		while (nc.ă()) {
			// Chains of type 1 nodes may be lowered by half a rank here. That can move them off
			// their neighbours' rank before the alignment pass.
			V node = nc.ĉ();
			if (isTypeOne(node, nodeInfo) && !visited.Ă(node)) {
				propagateLevel(node, l0, visited, nodeInfo);
			}
			nc.Ă();
		}
		Arrays.sort(nodes,
				new NodeLevelComparator(nodeInfo, l0));

		// neighbouring nodes on the same rank are aligned, group and type 15 nodes are skipped
		int i = 0;
		previous = null;
		while (i < nodes.length) {
			V node = nodes[i];
			if (!isGroupNode(node, nodeInfo) && !isTypeFifteen(node, nodeInfo)) {
				if (previous != null
						&& l0.ă(previous)
								== l0.ă(node)) {
					alignWith.ā(node, previous);
				}
				previous = node;
			}
			++i;
		}
	}

	private static int pairOrder(V first, V second, l nodeInfo)
	{
		boolean firstGroup = isGroupNode(first, nodeInfo);
		boolean secondGroup = isGroupNode(second, nodeInfo);
		if (firstGroup && secondGroup) {
			// common parent?
			V firstParent = nodeInfo.ā(first).č();
			V secondParent = nodeInfo.ā(second).č();
			V gfp = firstParent == null ? null : nodeInfo.ā(firstParent).č();
			V gsp =
					secondParent == null ? null : nodeInfo.ā(secondParent)
							.č();
			// Minlen 0 allows the same rank when the groups share a parent, or one parent is the
			// other's parent. Otherwise minlen 1 forces strict order. Two null parents also count
			// as related.
			if (firstParent == secondParent || gfp == secondParent || gsp == firstParent) {
				// related parent groups
				return 0;
			} else {
				return 1;
			}
		} else if (!firstGroup && !secondGroup) {
			// Two non-group nodes always need a strict step of one rank.
			return 1;
		} else {
			// exactly one is a group
			if (nodeInfo.ā(first).č() == nodeInfo.ā(second).č()) {
				return 0;
			} else {
				return 1;
			}
		}
	}

	private static boolean isTypeOne(V node, l nodeInfo)
	{
		PA ni = nodeInfo.ā(node);
		return ni != null && ni.Ć() == 1;
	}

	/**
	 * Marks the chain of type one nodes through the given node that share
	 * its level as visited and lowers their level by one half, unless a
	 * neighbour at an end of the chain has the same level.
	 */
	private void propagateLevel(V node, K wantedLevels, K per, l nodeInfo)
	{
		double wanted = wantedLevels.ă(node);
		W buf = new W(node);
		boolean lower = false;
		J edge = node.firstInEdge();
		while (edge != null && isTypeOne(edge.source(), nodeInfo)
				&& wanted == wantedLevels.ă(edge.source())) {
			buf.add(edge.source());
			edge = edge.source().firstInEdge();
		}
		if (edge != null) {
			lower =
					isTypeOne(edge.source(), nodeInfo) ? false
							: wanted == wantedLevels.ă(edge.source());
		}
		boolean higher = false;
		edge = node.firstOutEdge();
		while (edge != null && isTypeOne(edge.target(), nodeInfo)
				&& wanted == wantedLevels.ă(edge.target())) {
			buf.add(edge.target());
			edge = edge.target().firstOutEdge();
		}
		if (!lower && edge != null && !isTypeOne(edge.target(), nodeInfo)) {
			higher = wanted == wantedLevels.ă(edge.target());
		}
		y.A.F nc = buf.Ƙ();
		while (nc.ă()) {
			per.ā(nc.ĉ(), true);
			if (!lower && !higher) {
				// The whole chain drops by 0.5, for example from 4.0 to 3.5, and so sorts before
				// nodes of level 4 without matching their rank.
				wantedLevels.ā(nc.ĉ(), wanted - .5);
			}
			nc.Ă();
		}
	}

	private static boolean isGroupNode(V node, l nodeInfo)
	{
		PA ni = nodeInfo.ā(node);
		return ni != null && (ni.Ć() == 12
				|| ni.Ć() == 13);
	}

	private static boolean isTypeFifteen(V node, l nodeInfo)
	{
		PA ni = nodeInfo.ā(node);
		return ni != null && ni.Ć() == 15;
	}

	/**
	 * Returns whether two nodes have the same type value.
	 * @param one the first parameter
	 * @param other the second parameter
	 * @param nodeInfo node stuff
	 * @return <code>boolean</code>
	 */
	private static boolean sameType(V one, V other, l nodeInfo)
	{
		PA oneinfo = nodeInfo.ā(one);
		PA otherinfo = nodeInfo.ā(other);
		return (oneinfo.ć() == otherinfo.ć());
	}

	/**
	 * Assigns port constraints to the edges of the graph.
	 */
	public void Ă(final mA graph,
							 final t config, final l nInfo,
              eA constraints)
	{
		this.graph = graph;
		// The graph is stored before super.Ă runs so that edgeType and nodeType, which read data
		// providers from it, work during this call.
		super.Ă(graph, config, nInfo, constraints);

		// determine the preferred direction of each node
		final K dir = g.ă();
		for (y.A.F nd = graph.Ď(); nd.ă(); nd.Ă()) {
			V node = nd.ĉ();
			dir.ā(node, computeDirection(node, nInfo));
		}
		// the flags
		M egf;
		egf = g.Ă();
		final M mins;
		mins = g.Ă();
		final X de = graph.ą();
		while (de.ă()) {
			final J edge = de.ċ();
			// Every edge starts with a minimum of SPACING_WEIGHT. Edges in groups found later are
			// raised to HIGH_WEIGHT.
			mins.ā(edge, SPACING_WEIGHT);
			if (isCompatible(edge.source(), edge.target(), nInfo)) {
				egf.ā(edge, isOtherEdgeType(edge, nInfo));
			} else {
				egf.ā(edge, false);
			}
			de.Ă();
		}

		final M egw;
		egw = g.Ă();
		computeWeights(graph, egw, nInfo, egf);

		// hide all edges that are not flagged
		final a ll = new a(graph);
		X ee = graph.ą();
		while (ee.ă()) {
			final J edge = ee.ċ();
			if (!egf.Ă(edge)) {
				ll.ă(edge);
			}
			ee.Ă();
		}
		final K layers = g.ă();
		final int numLayers = U.Ą(graph, layers);
		v ln = new v(graph, layers);
		ln.ą();
		// Each layer is shown alone in turn. Groups found are hidden one by one until none is
		// left, then they are restored before the next layer.
		for (int i = 0; i < numLayers; i++) {
			ln.ā(new Integer(i));
			final a l =
					new a(graph);
			// each edge group found by the weights gets a high weight and is hidden
			for (y.A.A_2 gs = y.F.W.ā(
					graph, egw); !gs.isEmpty(); gs = y.F.W.ā(graph,
							egw)) {
				for (X e = gs.ƕ();
						e.ă(); e.Ă()) {
					mins.ā(e.ċ(), HIGH_WEIGHT);
				}
				l.ā(y.F.W.ā(gs));
			}
			l.Ċ();
		}
		ln.Ĉ();
		ll.Ċ();
		final K alignWith = g.ă();
		// The map is registered even when alignWithNode is false. In that case it stays empty, and
		// ċ() removes it again.
		graph.ā("y.layout.hierarchic.incremental.SimlexNodePlacer.NODE_TO_ALIGN_WITH", alignWith);

		if (alignWithNode) {
			final y.G.B.A_2 sc =
					y.G.B.A_2.ā(graph);
			if (sc != null) {
				{
					final y.E.D_2 fct = new y.E.D_2() {
						public Object Ą(Object node)
						{
							int lv = levelOf((V) node, nInfo);
							if (lv < 0) {
								return node;
							}
							return new Integer(lv);
						}
					};
					final v ln2 = new v(graph, fct);
					ln2.ą();
					for (int i = 0;
							i < sc.getColumns().size();
							i++) {
						Object o = new Integer(i);
						ln2.ā(o);
						// assign the ports of every level of it
						if (graph.Ć() > 1) {
							assignPorts(graph, mins, alignWith, dir, nInfo);
						}
					}
					ln2.Ĉ();
				}
			} else {
				assignPorts(graph, mins, alignWith, dir, nInfo);
			}

		}
		for (y.A.F nd = graph.Ď(); nd.ă(); nd.Ă()) {
			final V node = nd.ĉ();
			// only plain nodes
			if (!isPlainNode(node, nInfo)) {
				continue;
			}
			// Nodes of degree 2 without an aligned edge pair get no side constraints here, but
			// assignPortSides still runs for them.
			if (node.degree() >= 2) {
				sortEdges(node, nInfo);
				final J[] ees = findEdgePair(node, alignWith);
				if (ees != null) {
					// Three edges with two going out and no aligned out edge: the first out edge
					// gets side 8 when it points up a level or is marked without pointing down;
					// the last can then get side 4. Otherwise only the last out edge gets side 4.
					if (node.degree() == 3
							&& node.outDegree() == 2 && ees[1] == null) {
						// no aligned out edge
						final J et = node.firstOutEdge();
						final J bt = node.lastOutEdge();
						if ((!isLowerEdgeGroup(et.source(), et.target(), nInfo)
								&& isMarked(et, nInfo))
								|| isHigherEdgeGroup(et.source(),
										et.target(), nInfo)) {
							constraints.ā(et, true, w.Ő((byte) 8));
							if ((isHigherEdgeGroup(bt.source(),
									bt.target(), nInfo) == false
									&& isMarked(bt, nInfo))
									|| isLowerEdgeGroup(bt.source(),
											bt.target(), nInfo)) {
								constraints.ā(bt, true, w.Ő((byte) 4));
							}
						} else {
							constraints.ā(bt, true, w.Ő((byte) 4));
						}
					} else if (node.degree() == 3
							&& node.inDegree() == 2 && ees[0] == null) {
						// no aligned in edge
						final J top = node.firstInEdge();
						final J bot = node.lastInEdge();
						if ((!isLowerEdgeGroup(top.target(), top
								.source(), nInfo)
								&& isMarked(top,
										nInfo))
								|| isHigherEdgeGroup(top
										.target(), top
										.source(),
										nInfo)) {
							constraints.ā(top, false, w.Ő((byte) 8));
							if ((isLowerEdgeGroup(
									bot.target(),
									bot.source(),
									nInfo) == false
									&& isMarked(bot, nInfo))
									|| isHigherEdgeGroup(bot
											.target(),
											bot.source(),
											nInfo)) {
								constraints.ā(bot, false, w.Ő((byte) 4));
							}
						} else {
							constraints.ā(bot, false, w.Ő((byte) 4));
						}
					} else if (ees[0] == null
							|| node.outDegree() > node.inDegree() && ees[1] != null) {
						final J alignedOut = ees[1];
						final J alignedIn = ees[0];
						if (!hasLowerEdges(node, nInfo)) {
							final J first = node.firstOutEdge();
							if (first != alignedOut) {
								constraints.ā(first, true, w.Ő((byte) 8));
							} else if (node.firstInEdge() != null
									&& node.firstInEdge() != alignedIn
									&& node.inDegree() > 1) {
								constraints.ā(node.firstInEdge(), false, w.Ő((byte) 8));
							}
						}
						if (!hasHigherEdges(node, nInfo)) {
							final J last = node.lastOutEdge();
							if (last != alignedOut) {
								constraints.ā(last, true, w.Ő((byte) 4));
							} else if (node.lastInEdge() != null
									&& node.lastInEdge() != alignedIn
									&& node.inDegree() > 1) {
								constraints.ā(node.lastInEdge(), false, w.Ő((byte) 4));
							}
						}
					} else {
						final J alignedIn = ees[0];
						final J alignedOut = ees[1];
						if (!hasLowerEdges(node, nInfo)) {
							final J first = node.firstInEdge();
							if (first != alignedIn) {
								constraints.ā(first, false, w.Ő((byte) 8));
							} else if (node.firstOutEdge() != null
									&& node.firstOutEdge() != alignedOut
									&& node.outDegree() > 1) {
								constraints.ā(node.firstOutEdge(), true, w.Ő((byte) 8));
							}
						}
						if (!hasHigherEdges(node, nInfo)) {
							final J last = node.lastInEdge();
							if (last != alignedIn) {
								constraints.ā(last, false, w.Ő((byte) 4));
							} else if (node.lastOutEdge() != null
									&& node.lastOutEdge() != alignedOut
									&& node.outDegree() > 1) {
								constraints.ā(node.lastOutEdge(), true, w.Ő((byte) 4));
							}
						}
					}
				} else if (node.degree() > 2) // ordinary node
				{
					if (node.outDegree() > node.inDegree()) {
						final J top =
								node.firstOutEdge();
						final J bot =
								node.lastOutEdge();
						boolean vert = false;
						if (hasLowerEdges(node, nInfo) == false
								&& (
										node.outDegree() != 2
												|| isLowerEdgeGroup(top.source(), top
														.target(), nInfo) == false
												|| hasHigherEdges(node, nInfo))) {
							constraints.ā(top, true, w.Ő((byte) 8));
							vert = true;
						}
						// With exactly two out edges, the second is left free when the first
						// already took side 8 and the second points to a higher level.
						if (hasHigherEdges(node, nInfo) == false
								&& ((vert && node.outDegree() == 2
										&& isHigherEdgeGroup(bot.source(),
												bot.target(), nInfo))
										== false)) {
							constraints.ā(bot, true, w.Ő((byte) 4));
						}
					} else {
						final J top =
								node.firstInEdge();
						final J bot = node.lastInEdge();
						boolean vert = false;
						if (hasLowerEdges(node, nInfo) == false
								&& (node.degree() != 3
										|| isLowerEdgeGroup(top.target(),
												top.source(), nInfo) == false
										|| hasHigherEdges(node, nInfo))) {
							constraints.ā(top, false, w.Ő((byte) 8));
							vert = true;
						}
						if (hasHigherEdges(node, nInfo) == false
								&& ((vert && node.degree() == 3
										&& isHigherEdgeGroup(bot.target(),
												bot.source(), nInfo))
										== false)) {
							constraints.ā(bot, false, w.Ő((byte) 4));
						}
					}
				}
				assignPortSides(node, nInfo, alignWith, constraints);
			}
		}
		// edges of type 5 between different levels get their ports at plain nodes by level order
		{
			A_2 edges = new A_2(graph.ą());
			edges.ā(collectEdges(graph, nInfo));
			X de2 = edges.ƕ();
			while (de2.ă()) {
				final J e = de2.ċ();
				final int type = edgeType(e, nInfo);
				J rep =
						representativeEdge(e, nInfo);
				final int ls = levelOf(rep.source(), nInfo);
				final int lt = levelOf(rep.target(), nInfo);
				if (type == 5 && ls != lt) {
					if (nInfo.ā(e.source()).Ć()
							== 0 && com.syvoto.yfiles.A.D.D_2.ā(nodeType(e
									.source()))) {
						if (ls < lt) {
							constraints.ā(e,
									true,
									w.Ő((byte) 4));
						} else {
							constraints.ā(e,
									true,
									w.Ő((byte) 8));
						}
					}
					if (nInfo.ā(e.target()).Ć()
							== 0 && com.syvoto.yfiles.A.D.D_2.ā(nodeType(e
									.target()))) {
						if (ls < lt) {
							constraints.ā(e,
									false,
									w.Ő((byte) 8));
						} else {
							constraints.ā(e,
									false,
									w.Ő((byte) 4));
						}
					}
				}
				de2.Ă();
			}
		}
	}

	/**
	 * Distributes the edges incident to a node over the port sides.
	 * @param node the node to assign ports
	 * @param nodeInfo node stuff
	 * @param ordom the nodes to align with
	 * @param constraints receives the port constraints
	 */
	private void assignPortSides(final V node, l nodeInfo, K ordom, eA constraints)
	{
		@SuppressWarnings("unchecked")
		final A_2[] assigns = new A_2[4];
		for (int i = 0; i < assigns.length; i++) {
			assigns[i] = new A_2();
		}

		for (X oe = node.outEdges();
				oe.ă(); oe.Ă()) {
			final J edge = oe.ċ();
			final nA no =
					nodeInfo.ā(edge);
			// Out edges without a source-side constraint go to bucket 2, 8 goes to bucket 3, and 4
			// goes to bucket 1. In edges use their target-side constraint, with buckets 0, 3 and
			// 1.
			if (no.Ą() == null) {
				assigns[2].add(edge);
			} else if (no.Ą().getSide() == 8) {
				assigns[3].Ē(edge);
			} else if (no.Ą().getSide() == 4) {
				assigns[1].add(edge);
			} else
				assigns[2].add(edge);
		}

		A_2 intended = new A_2();
		for (X ie = node.inEdges();
				ie.ă(); ie.Ă()) {
			final J edge = ie.ċ();
			final nA no =
					nodeInfo.ā(edge);
			if (no.č() == null) {
				assigns[0].add(edge);
			} else if (no.č().getSide() == 8) {
				assigns[3].add(edge);
			} else if (no.č().getSide() == 4) {
				intended.add(edge);
			} else {
				assigns[0].add(edge);
			}
		}
		// In edges for side 4 are reversed before being appended after the out edges already in
		// bucket 1.
		intended.Ɖ();
		assigns[1].ā(intended);

		int maxNumEdges = 0;
		boolean freedom = false;
		for (int i = 0;
				i < assigns.length; i++) {
			maxNumEdges = Math.max(maxNumEdges, assigns[i].size());
			if (assigns[i].isEmpty()) {
				freedom = true;
			}
		}
		final boolean lowFree = hasLowerEdges(node, nodeInfo);
		final boolean highFree = hasHigherEdges(node, nodeInfo);
		// Nodes with more than four edges move at most one edge into each empty side bucket, and
		// only if some bucket is empty.
		if (node.degree() > 4) {
			if (freedom == false) {
				return;
			}
			if (assigns[3].isEmpty()) {
				if (lowFree == false) {
					if (assigns[0].size() > assigns[2].size()
							&& assigns[0].size() > 1) {
						J ie = (J) assigns[0].Ƈ();
						// Moving an edge off its side cancels an alignment that ran along it, so
						// the node placer does not align across a side port.
						if (ordom.Ą(ie.target())
								== ie.source()) {
							ordom.ā(ie.target(), null);
						}
						constraints.ā(ie, ie.source()
										== node, w.Ő((byte) 8));
						assigns[3].add(ie);
					} else if (assigns[2].size() > 1) {
						J oe = (J) assigns[2].Ƈ();
						if (ordom.Ą(oe.target())
								== oe.source()) {
							ordom.ā(oe.target(), null);
						}
						constraints.ā(oe, oe.source()
										== node, w.Ő((byte) 8));
						assigns[3].Ē(oe);
					}
				}
			}

			if (assigns[1].isEmpty() && !highFree) {
				if (assigns[0].size() > assigns[2].size()
						&& assigns[0].size() > 1) {
					J ie = (J) assigns[0].Ɗ();
					if (ordom.Ą(ie.target())
							== ie.source()) {
						ordom.ā(ie.target(), null);
					}
					constraints.ā(ie,
							ie.source() == node,
							w.Ő((byte) 4));
					assigns[1].Ē(ie);
				} else if (assigns[2].size() > 1) {
					J oe = (J) assigns[2].Ɗ();
					if (ordom.Ą(oe.target())
							== oe.source()) {
						ordom.ā(oe.target(), null);
					}
					constraints.ā(oe, oe.source()
									== node,
									w.Ő((byte) 4));
					assigns[1].add(oe);
				}
			}
			return;
		}
		// nodes with less than 5 edges

		if (maxNumEdges > 1) {
			if (assigns[0].size() > 1
					&& assigns[3].isEmpty()
					&& lowFree == false) {
				J ie = (J) assigns[0].Ƈ();
				if (ordom.Ą(ie.target())
						== ie.source()) {
					ordom.ā(ie.target(), null);
				}
				constraints.ā(ie, ie.source()
										== node, w.Ő((byte) 8));
				assigns[3].add(ie);
			}
			if (assigns[0].size() > 1
					&& assigns[1].isEmpty()
					&& highFree == false) {
				J ie = (J) assigns[0].Ɗ();
				if (ordom.Ą(ie.target())
						== ie.source()) {
					ordom.ā(ie.target(), null);
				}
				constraints.ā(ie, ie.source()
										== node, w.Ő((byte) 4));
				assigns[1].add(ie);
			}
			if (assigns[2].size() > 1
					&& assigns[3].isEmpty()
					&& lowFree == false) {
				J oe = (J) assigns[2].Ƈ();
				if (ordom.Ą(oe.target())
						== oe.source()) {
					ordom.ā(oe.target(), null);
				}
				constraints.ā(oe, oe.source()
										== node,
										w.Ő((byte) 8));
				assigns[3].Ē(oe);
			}
			if (assigns[2].size() > 1
					&& assigns[1].isEmpty()
					&& highFree == false) {
				J oe = (J) assigns[2].Ɗ();
				if (ordom.Ą(oe.target())
						== oe.source()) {
					ordom.ā(oe.target(), null);
				}
				constraints.ā(oe, oe.source()
										== node,
										w.Ő((byte) 4));
				assigns[1].Ē(oe);
			}
		}
	}

	/**
	 * Tells whether an incident edge is marked.
	 */
	private boolean isMarked(J edge, l nodeInfo)
	{
		return nodeInfo.ā(edge).Ć();
	}

	/**
	 * Collects the edges listed in the node infos whose opposite end
	 * belongs to the graph, each edge once.
	 * @param graph graph
	 * @param nodeInfo nodes stuff
	 * @return <code>A_2</code>
	 */
	private static A_2 collectEdges(mA graph, l nodeInfo)
	{
		A_2 list = new A_2();
		M visited = g.Ă();
		for (y.A.F fc = graph.Ď(); fc.ă();
				fc.Ă()) {
			V node = fc.ĉ();
			P oc =
					nodeInfo.ā(node).Ď();
			while (oc != null) {
				J oe = (J) oc.getInfo();
				V opp = oe.opposite(node);
				if (visited.Ă(oe) == false
						&& graph.Ċ(opp)) {
					list.add(oe);
					visited.ā(oe, true);
				}
				oc = oc.getNext();
			}
		}
		return list;
	}

	/**
	 * Lookup.
	 * @param node Description of parameter node.
	 * @param nodeInfo node stuff
	 * @return Returns an A_2 containing all lower edges.
	 */
	private A_2 lowerEdges(final V node, l nodeInfo)
	{
		PA ni = nodeInfo.ā(node);
		int level = ni.ą();
		A_2 lowerDegree = new A_2();
		for (P cs = ni.Ď();
				cs != null; cs = cs.getNext()) {
			J edge = (J) cs.getInfo();
			PA oni = nodeInfo.ā(edge.opposite(node));
			if (oni.ą() < level) {
				lowerDegree.add(edge);
			}
		}
		return lowerDegree;
	}

	/**
	 * Lookup.
	 * @param node Description of parameter node.
	 * @param nodeInfo node stuff
	 * @return Returns an A_2 containing all higher edges.
	 */
	private A_2 higherEdges(final V node, l nodeInfo)
	{
		PA ni = nodeInfo.ā(node);
		int level = ni.ą();
		A_2 higherDegree = new A_2();
		for (P cs = ni.Ď();
				cs != null; cs = cs.getNext()) {
			J edge = (J) cs.getInfo();
			PA oni = nodeInfo.ā(edge.opposite(node));
			if (oni.ą() > level) {
				higherDegree.add(edge);
			}
		}
		return higherDegree;
	}

	/**
	 * Lookup.
	 * @param node Description of parameter node.
	 * @param nodeInfo node stuff
	 * @return Returns whether there are any lower edges.
	 */
	private boolean hasLowerEdges(final V node, l nodeInfo)
	{
		return !lowerEdges(node, nodeInfo).isEmpty();
	}

	/**
	 * Lookup.
	 * @param node Description of parameter node.
	 * @param nodeInfo node stuff
	 * @return Returns whether there are any higher edges.
	 */
	private boolean hasHigherEdges(final V node, l nodeInfo)
	{
		return !higherEdges(node, nodeInfo).isEmpty();
	}

	/**
	 * Sorts ingoing and outgoing edges of a node by the position value
	 * of their opposite ends.
	 * @param node the node
	 * @param nodeInfo node stuff
	 */
	private void sortEdges(final V node, l nodeInfo)
	{
		if (node.outDegree() > 1) {
			node.sortOutEdges(new EdgeEndComparator(false, nodeInfo));
		}
		if (node.inDegree() > 1) {
			// In edges are ordered by their source's position, out edges by their target's
			// position. Ties keep no defined order.
			node.sortInEdges(new EdgeEndComparator(true, nodeInfo));
		}
	}

	/**
	 * Looks up the in edge and the out edge of a node that connect it
	 * with aligned nodes.
	 * @param node Description of parameter node.
	 * @param ordom the nodes to align with
	 * @return <code>J[]</code> with the in edge first, or <code>null</code> if there is none
	 */
	private J[] findEdgePair(final V node, L ordom)
	{
		J ed1 = null;
		final X ie = node.outEdges();
		while (ie.ă()) {
			V t = ie.ċ().target();
			if (ordom.Ą(t) == node) {
				ed1 = ie.ċ();
				break;
			}
			ie.Ă();
		}

		J ed2 = null;
		final X oe = node.inEdges();
		while (oe.ă()) {
			J ie2 = oe.ċ();
			if (ordom.Ą(node) == ie2.source()) {
				ed2 = oe.ċ();
				break;
			}
			oe.Ă();
		}

		// The result is null only when neither an aligned in edge nor an aligned out edge exists.
		// Otherwise one slot may still be null.
		if (ed1 == null && ed2 == null) {
			return null;
		}

		J[] pair = new J[2];
		pair[0] = ed2;
		pair[1] = ed1;
		return pair;
	}

	/**
	 * Returns whether both end nodes of an edge are of type 0.
	 * @param edge the parameter edge
	 * @param nodeInfo node stuff
	 * @return <code>boolean</code>
	 */
	private static boolean bothEndsPlain(J edge, l nodeInfo)
	{
		return nodeInfo.ā(edge.source()).Ć() == 0
				&& nodeInfo.ā(edge.target()).Ć() == 0;
	}

	/**
	 * Computes edge weights.
	 *
	 * @param sg the graph
	 * @param weights receives the edge weights
	 * @param nodeInfo node stuff
	 * @param isInSequence the flagged edges
	 */
	private void computeWeights(final mA sg, M weights,
			l nodeInfo,
			L isInSequence)
	{
		// unitWeight grows with the node count n of the graph, and eweight is unitWeight * n. With
		// n = 10 these are 13 and 130, so eweight outweighs the per-node bonuses.
		int unitWeight = SPACING_WEIGHT + sg.Ć();
		final int eweight = unitWeight * sg.Ć();

		for (final X ee = sg.ą();
				ee.ă(); ee.Ă()) {
			final J edge = ee.ċ();
			weights.ā(edge, bothEndsPlain(edge, nodeInfo) ? SPACING_WEIGHT : UNIT_WEIGHT);
		}

		// plain nodes with two in and two out edges are handled afterwards
		final W iff = new W();
		for (final y.A.F fc = sg.Ď();
				fc.ă(); fc.Ă()) {
			final V node = fc.ĉ();
			final boolean plain = isPlainNode(node, nodeInfo);
			if (plain && node.degree() >= 3) {
				if (node.outDegree() == 2 && node.inDegree() == 2) {
					iff.add(node);
				} else {
					boolean isOut = node.outDegree() > node.inDegree();
					if (isOut) {
						final X oe = node.outEdges();
						// all edges but the first get unitWeight added, the last one loses it
						Object foo = null;
						while (oe.ă()) {
							J oee = oe.ċ();
							if (foo != null) {
								weights.ā(oee, weights.ā(oee) + unitWeight);
							}
							foo = oee;
							oe.Ă();
						}
						// The last edge got unitWeight added inside the loop, so subtracting here
						// leaves it at its base weight, while the middle edges keep the bonus.
						// With three out edges of base weight 3 and unitWeight 3 + n, the weights
						// become 3, 3 + (3 + n) and 3. With exactly one edge it falls below its
						// base.
						weights.ā(foo, weights.ā(foo) - unitWeight);
					} else {
						final X ie = node.inEdges();
						// all edges but the first get unitWeight added, the last one loses it
						Object foo = null;
						while (ie.ă()) {
							J iee = ie.ċ();
							if (foo != null) {
								weights.ā(iee, weights.ā(iee) + unitWeight);
							}
							foo = iee;
							ie.Ă();
						}
						// Same correction as for out edges: the last in edge ends at its base
						// weight, the middle ones keep the added unitWeight.
						weights.ā(foo, weights.ā(foo) - unitWeight);
					}
				}
			}
		}
		J et, eb, eot, eob;
		for (y.A.F fc = iff.Ƙ();
				fc.ă(); fc.Ă()) {
			final V node = fc.ĉ();
			et = node.firstInEdge();
			eb = node.lastOutEdge();
			eot = node.firstOutEdge();
			eob = node.lastInEdge();

			// An edge pair counts only when both edges are flagged; otherwise both are zeroed, so
			// the pair comparison below sees 0 for an unflagged pair.
			if (isInSequence.Ă(et) && isInSequence.Ă(eb)) {
			} else {
				weights.ā(et, 0);
				weights.ā(eb, 0);
			}
			if (isInSequence.Ă(eot) && isInSequence.Ă(eob)) {
			} else {
				weights.ā(eot, 0);
				weights.ā(eob, 0);
			}
			// the heavier pair gets the extra weight
			if (weights.ā(et) +
						weights.ā(eb) > weights.ā(eob)
					+ weights.ā(eot)) {
				weights.ā(et, weights.ā(et) + eweight);
				weights.ā(eb, weights.ā(eb) + eweight);
			} else {
				weights.ā(eob, weights.ā(eob) + eweight);
				weights.ā(eot, weights.ā(eot) + eweight);
			}
		}
	}

	/**
	 * Removes the alignment data registered on the graph.
	 */
	public void ċ()
	{
		if (graph != null) {
			if (graph.Ă("y.layout.hierarchic.incremental.SimlexNodePlacer.NODE_TO_ALIGN_WITH") != null) {
				graph.ą("y.layout.hierarchic.incremental.SimlexNodePlacer.NODE_TO_ALIGN_WITH");
			}
		}
	}

	/**
	 * Determines if the edge is of another edge type than type 5.
	 * @param edge the edge
	 * @param nodeInfo node stuff
	 * @return <code>boolean</code>
	 */
	private boolean isOtherEdgeType(J edge, l nodeInfo)
	{
		return edgeType(edge, nodeInfo) != 5;
	}

	/**
	 * Looks up an edge type.
	 *
	 * @param edge the parameter edge
	 * @param nodeInfo node stuff
	 * @return <code>int</code>
	 */
	private int edgeType(J edge, l nodeInfo)
	{
		L edgePts = graph.Ă(
				"com.syvoto.yfiles.bpmn.layout.BpmnLayouter.BPMN_EDGE_TYPE_DPKEY"
			);
		if (edgePts == null) {
			// Without the edge type data provider every edge counts as type 0, so isOtherEdgeType
			// is true for all.
			return 0;
		}
		return edgePts.ā(representativeEdge(
				edge, nodeInfo));
	}

	/**
	 * Returns the edge stored at a type one end node, if any, or the edge itself.
	 * @param edge the edge for which a representative is requested
	 * @param nodeInfo node stuff
	 * @return <code>J</code>
	 */
	private static J representativeEdge(J edge, l nodeInfo)
	{
		PA sni = nodeInfo.ā(edge.source());
		if (sni.Ć() == 1) {
			// A type 1 end with a stored edge stands in for the edge. The source end is checked
			// first.
			if (sni.ă() != null) {
				return sni.ă();
			}
		}
		PA tni = nodeInfo.ā(edge.target());
		if (tni.Ć() == 1) {
			if (tni.ă() != null) {
				return tni.ă();
			}
		}
		return edge;
	}

	/**
	 * Gets the level of a node.
	 *
	 * @param node the node sought
	 * @param nodeInfo node stuff
	 * @return <code>int</code>, or <code>-1</code> if the node has no level
	 */
	private static int levelOf(V node, l nodeInfo)
	{
		y.G.Q.A.L level =
				nodeInfo.ā(node).Ċ();
		if (level == null)
			return -1;
		else
			return level.ě();
	}

	/**
	 * Returns whether two nodes are on compatible levels and not hosted by
	 * different parents.
	 *
	 * @param source an edge end
	 * @param target the opposite edge end
	 * @param nodeInfo node stuff
	 * @return <code>boolean</code>
	 */
	private boolean isCompatible(V source, V target,
			l nodeInfo)
	{
		int ls = levelOf(source, nodeInfo);
		int lt = levelOf(target, nodeInfo);
		// A source without a level is compatible with any target. Otherwise both levels must be
		// equal, and a hosted source needs the same host as the target.
		if ((ls == -1 || ls == lt) == false) {
			return false;
		}
		V sht = nodeInfo.ā(source).č();
		V tht = nodeInfo.ā(target).č();
		return sht != null && sht != tht ? false : true;
	}

	/**
	 * Returns whether both nodes have different levels and the level of
	 * the first one is greater.
	 * @param source the first node
	 * @param target the second node
	 * @param nodeInfo node stuff
	 * @return <code>boolean</code>
	 */
	private static boolean isHigherEdgeGroup(V source, V target,
			l nodeInfo)
	{
		y.G.Q.A.L level0 =
				nodeInfo.ā(source).Ċ();
		y.G.Q.A.L level1 =
				nodeInfo.ā(target).Ċ();
		// Equal level objects or a missing level always yield false.
		return level0 != level1 && level0 != null && level1 != null
			&& level0.ě() > level1.ě() ? true : false;
	}

	/**
	 * Returns whether both nodes have different levels and the level of
	 * the first one is smaller.
	 */
	private static boolean isLowerEdgeGroup(V source,
			V target, l nodeInfo)
	{
		y.G.Q.A.L level0 =
				nodeInfo.ā(source).Ċ();
		y.G.Q.A.L level1 =
				nodeInfo.ā(target).Ċ();
		return level0 != level1 && level0 != null && level1 != null
			&& level0.ě() < level1.ě() ? true : false;
	}

	private int nodeType(V node)
	{
		L bpmnNodes = graph.Ă(
				"com.syvoto.yfiles.bpmn.layout.BpmnLayouter.BPMN_NODE_TYPE_DPKEY"
			);
		return bpmnNodes == null ? 0 : bpmnNodes.ā(node);
	}

	private boolean isPlainNode(V node, l nodeInfo)
	{
		int type = nodeType(node);
		return nodeInfo.ā(node).Ć() == 0
				&& (type == 2 || com.syvoto.yfiles.A.D.D_2.Ą(type));
	}


	/**
	 * Compares edges by the position value of their source or target node.
	 */
	class EdgeEndComparator implements Comparator
	{
		private boolean useSource;
		private l nodeInfo;

		EdgeEndComparator(boolean useSource, l nodeInfo)
		{
			this.useSource = useSource;
			this.nodeInfo = nodeInfo;
		}

		public int compare(Object o1,
				Object o2)
		{
			V endA, endB;
			if (useSource) {
				endA = ((J) o1).source();
				endB = ((J) o2).source();
			} else {
				endA = ((J) o1).target();
				endB = ((J) o2).target();
			}
			PA niA = nodeInfo.ā(endA);
			PA niB = nodeInfo.ā(endB);
			if (niA.ą() < niB.ą()) {
				return -1;
			}
			if (niA.ą() > niB.ą()) {
				return 1;
			}
			return 0;
		}
	}

	/**
	 * Orders nodes by their type value and then by their position value.
	 */
	class NodeOrderComparator implements Comparator
	{
		private l nodeInfo;

		NodeOrderComparator(l nodeInfo)
		{
			this.nodeInfo = nodeInfo;
		}

		public int compare(Object o1,
				Object o2)
		{
			PA niA = nodeInfo.ā((V) o1);
			PA niB = nodeInfo.ā((V) o2);
			if (niA.ć() < niB.ć()) {
				return -1;
			}
			if (niA.ć() > niB.ć()) {
				return 1;
			}
			if (niA.ą() < niB.ą()) {
				return -1;
			}
			if (niA.ą() > niB.ą()) {
				return 1;
			}
			return 0;
		}
	}

	/**
	 * Orders nodes by their computed level and then by their type value.
	 */
	class NodeLevelComparator implements Comparator
	{
		private l nodeInfo;
		private L levels;

		NodeLevelComparator(l nodeInfo, L levels)
		{
			this.nodeInfo = nodeInfo;
			this.levels = levels;
		}

		public int compare(Object o1,
				Object o2)
		{
			V e1 = (V) o1;
			V e2 = (V) o2;
			// Levels are compared as doubles, so half-lowered chain nodes sort between integer
			// levels.
			if (levels.ă(e1) < levels.ă(e2)) {
				return -1;
			}
			if (levels.ă(e1) > levels.ă(e2)) {
				return 1;
			}
			PA niA = nodeInfo.ā((V) o1);
			PA niB = nodeInfo.ā((V) o2);
			if (niA.ć() < niB.ć()) {
				return -1;
			}
			if (niA.ć() > niB.ć()) {
				return 1;
			}
			return 0;
		}
	}
}
