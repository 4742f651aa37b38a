/*
 * Takes degree-one non-group nodes out of a hierarchic layout and puts them back beside their
 * single neighbour once layers exist. A node qualifies only if its edge has the value 0.0 under
 * the edge-directedness key. hidePendantNodes screens candidates against port, group, swimlane,
 * partition, selection-hint and layer-constraint rules, hides the accepted ones through one
 * LayoutGraphHider, and groups them per neighbour. placePendants then builds a NodePlacement per
 * neighbour that sorts pendants into north, south, east and west lists, fills adjacent or newly
 * inserted layers, and reverses upward edges. placePendantsInLayers later balances the centred
 * placements and inserts them next to the neighbour, and reverseEdges replays the recorded
 * reversals, so the calls must come in that order.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.LabelLayoutData;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutKeys;
import com.syvoto.yfiles.layout.PartitionGrid;
import com.syvoto.yfiles.layout.PortCandidate;
import com.syvoto.yfiles.layout.PortCandidateSet;
import com.syvoto.yfiles.layout.PortConstraint;
import com.syvoto.yfiles.layout.PreferredPlacementDescriptor;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

class PendantNodes {
	/**
	 * Created in hidePendantNodes and kept afterwards; later steps unhide pendants through it
	 * briefly to read their edge, while the placement code unhides them for good.
	 */
	private LayoutGraphHider hider;
	private final IEdgeReverser edgeReverser;
	private final ILayoutDataProvider layoutData;
	private final GroupingSupport groupingSupport;
	private EdgeList reversedEdges;
	/**
	 * Keys of nodes whose proxy-graph entry holds an explicit Boolean; filled by
	 * initNodeConnections, read by hasOtherDominatingSuccessor and cleared at the end of
	 * hidePendantNodes.
	 */
	private IDataMap flaggedNodes;
	/**
	 * Maps candidate keys to their NodeConnections; stays null when the graph has neither
	 * constraint provider, which makes the connection-based checks pass.
	 */
	private IDataMap connectionInfos;
	/**
	 * Set once a pendant is accepted; while false, placePendants and placePendantsInLayers return
	 * at once.
	 */
	private boolean hasPendantEdges;
	/**
	 * Placements whose complete flag survived createPlacement; their east and west pendants are
	 * inserted only by placePendantsInLayers. Null until placePendants gets past its early return.
	 */
	private YList centeredPlacements;
	/**
	 * Maps a neighbour to its accepted pendants; pendantTargets lists each such neighbour once, in
	 * the order it was first met.
	 */
	private INodeMap pendantLists;
	private NodeList pendantTargets;
	/**
	 * Set when a layer requirement in the input has the value 2 (atTopLayer) or -2
	 * (atBottomLayer), whether or not it involves a candidate; createPlacement combines these with
	 * the neighbour's layer index.
	 */
	private boolean atTopLayer;
	private boolean atBottomLayer;
	/**
	 * Read once at construction; when the graph lacks this provider, isDirected treats every edge
	 * as directed.
	 */
	private IDataProvider edgeDirectedness;

	PendantNodes(final IEdgeReverser edgeReverser,
			final GroupingSupport groupingSupport,
			final ILayoutDataProvider layoutData, LayoutGraph graph) {
		super();
		edgeDirectedness = graph.getDataProvider(mb.bc);
		this.edgeReverser = edgeReverser;
		this.groupingSupport = groupingSupport;
		this.layoutData = layoutData;
	}

	/**
	 * The selection may be null, which skips the incremental-hint check. Without an
	 * edge-directedness provider the method returns at once and leaves hider and the pendant lists
	 * null; later steps cope because hasPendantEdges stays false.
	 */
	void hidePendantNodes(LayoutGraph graph, IDataProvider selection) {
		boolean b = NodeDataType.b();
		IDataProvider directednessDpKey = graph
				.getDataProvider(HierarchicLayout.EDGE_DIRECTEDNESS_DPKEY);
		boolean noDirectedness = directednessDpKey == null;
		if (noDirectedness) {
			return;
		}

		// A local layout GroupingSupport, separate from the field of the same name, answers group
		// and parent queries during screening and is disposed at the end.
		com.syvoto.yfiles.layout.GroupingSupport groupingSupport = new com.syvoto.yfiles.layout.GroupingSupport(
				graph);
		NodeList possibleGroupNodes = new NodeList();
		INodeCursor nc = graph.getNodeCursor();
		while (nc.ok()) {
			Node v = nc.node();
			int degree = v.degree();
			if (b) {
				break;
			}
			// e0 stays null for isolated nodes; because of the short-circuit order below,
			// hasZeroWeight sees an edge only when the degree is 1, so it never receives null.
			Edge e0 = degree > 0 ? v.getEdgeCursor().edge() : null;
			// group nodes are never hidden
			if (!groupingSupport.isGroupNode(v) && degree == 1
					&& hasZeroWeight(e0, directednessDpKey)) {
				possibleGroupNodes.add(v);
			}
			nc.next();
			if (b) {
				break;
			}
		}
		if (!possibleGroupNodes.isEmpty()) {
			IDataProvider partitionCellIdMap = graph
					.getDataProvider(PartitionGrid.PARTITION_CELL_ID_DPKEY);
			IDataProvider swimlaneDescriptorMap = graph
					.getDataProvider(HierarchicLayout.SWIMLANE_DESCRIPTOR_DPKEY);
			IDataProvider idProvider = graph
					.getDataProvider(LayoutKeys.NODE_ID_DPKEY);
			IDataProvider spcs = graph
					.getDataProvider(PortCandidateSet.NODE_PORT_CANDIDATE_SET_DPKEY);
			IDataProvider sourcePCs = graph
					.getDataProvider(PortCandidate.SOURCE_PORT_CANDIDATE_COLLECTION_DPKEY);
			IDataProvider targetPCs = graph
					.getDataProvider(PortCandidate.TARGET_PORT_CANDIDATE_COLLECTION_DPKEY);
			// Must run before the candidate checks, since the dominating-predecessor and
			// dominating-successor tests read the connectionInfos and flaggedNodes it fills.
			initNodeConnections(graph, possibleGroupNodes, idProvider);

			hider = new LayoutGraphHider(graph);
			pendantLists = Maps.createHashedNodeMap();
			pendantTargets = new NodeList();
			NodeList nodesToRemove = new NodeList();

			for (INodeCursor nodeCursor = possibleGroupNodes.nodes(); nodeCursor
					.ok(); nodeCursor.next()) {
				Node g = nodeCursor.node();
				if (b) {
					break;
				}
				if (isPendantCandidate(g, groupingSupport, idProvider,
						partitionCellIdMap, swimlaneDescriptorMap, selection,
						spcs, sourcePCs, targetPCs)) {
					nodesToRemove.add(g);
					// found pendant node; add it to pendant nodes list and
					// target set
					Node source = g.getNeighborCursor().node();
					// The neighbour is the far end of the single edge; the first pendant met for
					// it creates its list and registers it in pendantTargets, so later pendants
					// only append.
					NodeList pendantNodes = (NodeList) pendantLists.get(source);
					if (pendantNodes == null) {
						pendantNodes = new NodeList();
						pendantLists.set(source, pendantNodes);
						pendantTargets.add(source);
					}
					pendantNodes.add(g);
					hasPendantEdges = true;
				}
			}
			
			// Hiding waits until screening is over, so the neighbour degree test in
			// isPendantCandidate still counts pendants accepted earlier in the loop.
			hider.hide(nodesToRemove);
		}
		groupingSupport.dispose();
		// flaggedNodes is only needed while candidates are screened.
		this.flaggedNodes = null;
	}

	/**
	 * The pendant is unhidden just long enough to read its edge and the label data for it, then
	 * hidden again before the labels are examined.
	 */
	private boolean isPlacedAtSourcePort(LayoutGraph graph,
			v labelGeometry, Node n) {
		hider.unhideNode(n, true);
		boolean b = NodeDataType.c();
		// get the edge and retrieve its label layouts
		Edge edge = n.getEdgeCursor().edge();
		LabelLayoutData[] labels = labelGeometry.b(graph,
				edge, true);
		hider.hide(n);
		if (labels != null) {
			for (int i = 0; i < labels.length; i++) {
				LabelLayoutData ld = labels[i];
				PreferredPlacementDescriptor desc = ld
						.getPreferredPlacementDescriptor();
				boolean atSourcePort = desc.isAtSourcePort();
				if (!b) {
					return atSourcePort;
				}
				if (atSourcePort || desc.isAtTargetPort()) {
					return false;
				}
				// ignore edge labels at other ports than the source or target
				if (!b) {
					break;
				}
			}
		}
		// An edge whose label data is null or an empty array counts as passing, so it does not
		// make the placement incomplete.
		return true;
	}

	/**
	 * Builds NodeConnections for the candidates from two optional inputs: layer requirements keyed
	 * by node key, and a proxy graph whose edges name candidate neighbours. When neither input
	 * exists, it returns with connectionInfos left null.
	 */
	private void initNodeConnections(final LayoutGraph graph,
			final NodeList gNodes, final IDataProvider idProvider) {

		// get data providers for constraints in input
		IDataProvider edgeConstraintProvider = graph
				.getDataProvider(sb.b);
		boolean b = NodeDataType.c();
		IDataProvider proxyNodeInformation = graph
				.getDataProvider(fd.b);

		if (edgeConstraintProvider == null && proxyNodeInformation == null) {
			// no edge or node constraints
			return;
		}

		connectionInfos = Maps.createHashedDataMap();
		for (INodeCursor nodeCursor = gNodes.nodes(); nodeCursor.ok(); nodeCursor
				.next()) {
			Object key = nodeKey(nodeCursor.node(), idProvider);
			connectionInfos.set(key, new NodeConnections());
			if (!b) {
				break;
			}
		}

		if (edgeConstraintProvider != null) {
			// The outer provider is queried with the graph itself as key and yields a provider
			// that maps node keys to lists of layer constraints.
			IDataProvider hierarchyLayer1 = (IDataProvider) edgeConstraintProvider
					.get(graph);
			if (hierarchyLayer1 != null) {

				for (final INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc
						.next()) {
					Node n = nc.node();
					Object key = nodeKey(n, idProvider);
					YList constraints = (YList) hierarchyLayer1.get(key);
					if (!b) {
						break;
					}
					if (constraints != null) {
						for (ICursor cursor = constraints.cursor(); cursor
								.ok(); cursor.next()) {
							ILayerConstraint constraint = (ILayerConstraint) cursor
									.current();
							boolean b2 = constraint instanceof rc;
							if (!b) {
								break;
							}
							if (b2) {
								rc layerRequirement = (rc) constraint;
								Object tkey = layerRequirement.c();
								NodeConnections node = (NodeConnections) connectionInfos
										.get(key);
								NodeConnections target = (NodeConnections) connectionInfos
										.get(tkey);
								// The top and bottom flags are recorded before the candidate test
								// below, so requirements between non-candidates still set them.
								if (layerRequirement.d() == 2) {
									atTopLayer = true;
								}

								if (layerRequirement.d() == -2) {
									atBottomLayer = true;
								}
								if (node == null && target == null) {
									// this pendant structure does not affect
									// the requirement
									continue;
								}
								// A nonzero value flags the candidates involved, which makes
								// hasOtherDominatingPredecessor reject them.
								if (layerRequirement.d() != 0) {
									if (node != null) {
										node.flagged = true;
									}
									if (target != null) {
										target.flagged = true;
									}
									if (b) {
										continue;
									}
								}

								// The constraining candidate records the other key, while the
								// constrained candidate records n itself; isInPredecessorList
								// later compares these pending entries with the neighbour's key.
								if (node != null) {
									node.addPending(tkey);
								}
								if (target != null) {
									target.addPending(n);
								}
							}
						}
					}
				}
			}
		}

		if (proxyNodeInformation != null) {
			Graph grouped = (Graph) proxyNodeInformation
					.get(graph);
			if (grouped != null) {
				// pComponentIndices is fetched with null as key and maps keys of this graph to
				// proxy nodes; grouped2group inverts it so proxy nodes lead back to keys.
				Map pComponentIndices = (Map) grouped.getDataProvider(
						uc.b).get(null);
				IDataProvider groupedAtts = grouped
						.getDataProvider(uc.c);

				// maps the nodes of the other graph back to the keys of this graph
				HashMap grouped2group = new HashMap();
				for (final INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc
						.next()) {
					Node n = nc.node();
					Object key = nodeKey(n, idProvider);
					grouped2group.put(pComponentIndices.get(key), key);
					if (!b) {
						return;
					}
				}

				// For a proxy edge, the source's candidate gets the target key in its backward
				// list and the target's candidate gets the source key in its forward list; ends
				// that map to no candidate are skipped.
				for (final IEdgeCursor ec = grouped.getEdgeCursor(); ec.ok(); ec
						.next()) {
					Edge e = ec.edge();
					Object srcKey = grouped2group.get(e.source());
					Object tgtKey = grouped2group.get(e.target());
					NodeConnections srcInfo = (NodeConnections) connectionInfos
							.get(srcKey);
					if (!b) {
						return;
					}
					if (srcInfo != null) {
						srcInfo.addNeighbor(tgtKey, false);
					}
					NodeConnections tgtInfo = (NodeConnections) connectionInfos
							.get(tgtKey);
					if (tgtInfo != null) {
						tgtInfo.addNeighbor(srcKey, true);
					}
					if (!b) {
						break;
					}
				}

				if (groupedAtts != null) {
					for (final INodeCursor nc2 = grouped.getNodeCursor(); nc2
							.ok(); nc2.next()) {
						Node m = nc2.node();
						Object isHighlighted = groupedAtts.get(m);

						// Any explicit Boolean, true or false, flags the node; null and
						// non-Boolean values leave it unflagged.
						boolean hi = Boolean.TRUE.equals(isHighlighted);
						boolean dim = Boolean.FALSE.equals(isHighlighted);
						if (hi || dim) {
							if (flaggedNodes == null) {
								flaggedNodes = Maps.createHashedDataMap();
							}
							flaggedNodes.setBool(grouped2group.get(m), true);
						}
						if (!b) {
							break;
						}
					}
				}
			}
		}

	}

	/**
	 * Checks return false at the first rule that ties the pendant to something other than its
	 * neighbour; a pendant is accepted only after passing all of them.
	 */
	private boolean isPendantCandidate(Node g,
			com.syvoto.yfiles.layout.GroupingSupport groupingSupport, IDataProvider idProvider,
			IDataProvider partitionCellIdMap,
			IDataProvider swimlaneDescriptorMap, IDataProvider selection,
			IDataProvider spcs, IDataProvider sourcePCs, IDataProvider targetPCs) {
		Edge e = g.getEdgeCursor().edge();
		Node src = e.opposite(g);
		// Two degree-one nodes joined only to each other are both rejected here, since neither has
		// another connection.
		if (src.degree() == 1) {
			return false;
		}
		// source node must not be a group node
		if (groupingSupport.isGroupNode(src)) {
			return false;
		}
		// pendant and source must have the same parent
		if (groupingSupport.getParent(g) != groupingSupport.getParent(src)) {
			return false;
		}
		if (hasOppositePortConstraints(e)) {
			return false;
		}
		if (hasEdgeGroups(e)) {
			return false;
		}
		// only nodes hinted to be layered incrementally are accepted
		if (selection != null) {
			// With a selection provider present, a pendant without a hint or with any hint other
			// than LAYER_INCREMENTALLY stays in the graph.
			HierarchicLayoutCore.IncrementalHint hint = (HierarchicLayoutCore.IncrementalHint) selection.get(g);
			if (hint == null
					|| hint.d != (byte) z.LAYER_INCREMENTALLY.b()) {
				return false;
			}
		}

		boolean hasDifferingEdgeEnds = hasNonEmptyCollection(e, sourcePCs)
				|| hasNonEmptyCollection(e, targetPCs)
				|| hasPortCandidates(g, spcs);

		if (hasDifferingEdgeEnds) {
			return false;
		}

		// The values compared here come from the partition-cell provider, so a pendant in a
		// different cell than its neighbour is rejected.
		if (hasDifferingSelectionStates(g, src, partitionCellIdMap)) {
			return false;
		}

		if (hasDifferentSwimlane(g, src, swimlaneDescriptorMap)) {
			return false;
		}

		if (hasOtherDominatingPredecessor(g, src, idProvider)) {
			return false;
		}

		if (hasOtherDominatingSuccessor(g, src, idProvider)) {
			return false;
		}

		return true;
	}

	/**
	 * True when both edge ends are constrained to the north side, or both to the south side; a
	 * null constraint on either end gives false.
	 */
	private boolean hasOppositePortConstraints(Edge e) {
		IEdgeData edgeData = layoutData.getEdgeData(e);
		PortConstraint spc = edgeData.getTargetPortConstraint();
		PortConstraint tpc = edgeData.getSourcePortConstraint();
		if (spc != null && tpc != null) {
			return (spc.isAtNorth() && tpc.isAtNorth())
					|| (spc.isAtSouth() && tpc.isAtSouth());
		}
		return false;
	}

	/**
	 * Returns true when the pendant or its neighbour is flagged through the proxy graph, or when
	 * the pendant's proxy links name a key other than the neighbour's. Keys are compared by
	 * reference with !=, so a backward list whose first entry is another node's key rejects the
	 * pendant.
	 */
	private boolean hasOtherDominatingSuccessor(final Node g, final Node src,
			final IDataProvider idProvider) {
		boolean b = NodeDataType.c();
		if (connectionInfos != null) {
			Object key = nodeKey(g, idProvider);
			NodeConnections nodeInfo = (NodeConnections) connectionInfos
					.get(key);
			if (nodeInfo != null) {
				Object nodeKey = nodeKey(src, idProvider);
				if (flaggedNodes != null && (flaggedNodes.getBool(nodeKey) || flaggedNodes.getBool(key))) {
					return true;
				}
				YList forwardLinks = nodeInfo.getForward();
				if (forwardLinks != null) {
					for (ICursor cursor = forwardLinks.cursor(); cursor.ok(); cursor
							.next()) {
						Object current = cursor.current();
						if (!b) {
							return false;
						}
						if (current != nodeKey) {
							return true;
						}
					}
				}
				YList backwardLinks = nodeInfo.getBackward();
				if (backwardLinks != null) {
					for (ICursor cursor = backwardLinks.cursor(); cursor.ok(); cursor
							.next()) {
						Object current = cursor.current();
						if (current != nodeKey) {
							return true;
						}
						if (!b) {
							break;
						}
					}
				}

			}
		}
		return false;
	}

	/**
	 * A candidate flagged by a nonzero layer requirement is rejected outright; otherwise a pending
	 * entry that is not the neighbour's key, compared by reference, rejects it.
	 */
	private boolean hasOtherDominatingPredecessor(Node g, Node src,
			IDataProvider idProvider) {

		boolean b = NodeDataType.b();
		if (connectionInfos != null) {
			Object key = nodeKey(g, idProvider);
			NodeConnections nodeInfo = (NodeConnections) connectionInfos
					.get(key);
			if (nodeInfo != null) {
				if (nodeInfo.flagged) {
					return true;
				}

				Object nodeKey = nodeKey(src, idProvider);
				YList pendingLinks = nodeInfo.getPending();
				if (pendingLinks != null) {
					for (ICursor cursor = pendingLinks.cursor(); cursor.ok(); cursor
							.next()) {
						Object current = cursor.current();
						if (nodeKey != current) {
							return true;
						}
						if (b) {
							break;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * A non-null group of any of the four kinds, at either end, is enough to reject the pendant.
	 */
	private boolean hasEdgeGroups(final Edge e) {
		IEdgeData edgeData = layoutData.getEdgeData(e);
		return edgeData.getSourceGroup() != null
				|| edgeData.getTargetGroup() != null
				|| edgeData.getSourcePortGroup() != null
				|| edgeData.getTargetPortGroup() != null;
	}

	/**
	 * A pendant without a descriptor never differs; one with a descriptor differs when the
	 * neighbour has none or compareTo is nonzero. Example: pendant in some lane, neighbour without
	 * a lane gives true.
	 */
	private static boolean hasDifferentSwimlane(Node g, Node src,
			IDataProvider swimlaneDescriptorMap1) {
		if (swimlaneDescriptorMap1 != null) {
			SwimlaneDescriptor swG = (SwimlaneDescriptor) swimlaneDescriptorMap1
					.get(g);
			SwimlaneDescriptor swSrc = (SwimlaneDescriptor) swimlaneDescriptorMap1
					.get(src);
			if (swG != null) {

				if (swSrc != null) {
					return swG.compareTo(swSrc) != 0;
				} else {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Compares by reference. Example: pendant value X with neighbour value null gives true;
	 * pendant value null gives false whatever the neighbour holds.
	 */
	private static boolean hasDifferingSelectionStates(final Node g,
			final Node src, IDataProvider selection) {
		if (selection != null) {
			Object sel2 = selection.get(g);
			Object selSrc = selection.get(src);
			if (sel2 != null) {
				return sel2 != selSrc;
			}
		}
		return false;
	}

	/**
	 * Only exactly 0.0 qualifies; any other value, positive or negative, excludes the edge.
	 */
	private static boolean hasZeroWeight(Edge e, IDataProvider defaultMap) {
		return defaultMap.getDouble(e) == 0.0d;
	}

	/**
	 * A missing provider, a missing entry and an empty collection all count as no port candidates.
	 */
	private static boolean hasNonEmptyCollection(Edge e,
			IDataProvider collectionMap) {
		return collectionMap != null && collectionMap.get(e) != null
				&& !((Collection) collectionMap.get(e)).isEmpty();
	}

	/**
	 * A set with zero connections counts as no constraint.
	 */
	private static boolean hasPortCandidates(Node g,
			IDataProvider spcs) {
		return spcs != null && spcs.get(g) != null
				&& ((PortCandidateSet) spcs.get(g)).getConnectionCount() > 0;
	}

	/**
	 * Needs layers in which the neighbours already have layer indices. Builds the placements,
	 * inserts at most one new normal layer at the top and one at the bottom, fills these layers
	 * with north and south pendants, and puts the east and west pendants of incomplete placements
	 * into the neighbour's layer straight away.
	 */
	void placePendants(LayoutGraph graph, ILayers layers) {
		boolean b = NodeDataType.b();
		if (!hasPendantEdges) {
			return;
		}
		YList placements = new YList();
		centeredPlacements = new YList();
		IDataProvider idProvider = graph
				.getDataProvider(LayoutKeys.NODE_ID_DPKEY);
		v labelGeometry = v.b((Graph) graph);
		boolean insertNorthLayer = false;
		boolean insertSouthLayer = false;
		for (final INodeCursor nc = pendantTargets.nodes(); nc.ok(); nc.next()) {
			Node n = nc.node();
			NodeList pendants = (NodeList) pendantLists.get(n);
			if (pendants != null) {
				NodePlacement placement = createPlacement(graph, layers,
						labelGeometry, idProvider, n, pendants);
				ILayer nLayer = layers.getLayer(placement.nodeData
						.getLayer());
				placement.assignLayers(layers, nLayer);
				// A north list with no normal layer above the neighbour requests a new first
				// layer; likewise, a south list with none below requests a new last layer.
				if (!placement.northNodes.isEmpty()
						&& placement.northLayer == null) {
					insertNorthLayer = true;
				}
				if (!placement.southNodes.isEmpty()
						&& placement.southLayer == null) {
					insertSouthLayer = true;
				}
				placements.add(placement);
				if (placement.complete) {
					centeredPlacements.add(placement);
				}
			}
			if (b) {
				break;
			}
		}

		// The single inserted layer at each end is shared by the placements that lack a layer on
		// that side.
		ILayer northStartLayer = null;
		if (insertNorthLayer) {
			northStartLayer = layers.insert(LayerType.NORMAL, 0);
		}
		ILayer southEndLayer = null;
		if (insertSouthLayer) {
			southEndLayer = layers.insert(LayerType.NORMAL,
					layers.size());
		}

		if (insertNorthLayer || insertSouthLayer) {
			for (ICursor cursor = placements.cursor(); cursor.ok(); cursor
					.next()) {
				NodePlacement placement = (NodePlacement) cursor.current();
				if (placement != null) {
					// Placements with an empty list on a side also receive the inserted layer,
					// which does no harm because placeNodesOnSide returns on empty lists.
					if (placement.northLayer == null) {
						placement.northLayer = northStartLayer;
					}
					if (placement.southLayer == null) {
						placement.southLayer = southEndLayer;
					}
				}
				if (b) {
					break;
				}
			}
		}

		// North and south pendants are placed for the placements before any east or west insertion
		// starts.
		for (ICursor cursor = placements.cursor(); cursor.ok(); cursor.next()) {
			NodePlacement placement = (NodePlacement) cursor.current();
			placement.placeAllNodes(graph);
			if (b) {
				break;
			}
		}
		// incomplete placements put their west and east nodes into the layer right away
		for (ICursor cursor = placements.cursor(); cursor.ok(); cursor.next()) {
			NodePlacement placement = (NodePlacement) cursor.current();
			if (!placement.complete) {
				// A null callback suffices here because placeNodesInLayer only calls it for
				// complete placements.
				placement.placeAllNodesInLayers(graph, layers, null);
			}
			if (b) {
				break;
			}
		}

		groupingSupport.p(layers);

		groupingSupport.h(layers);
		groupingSupport.g(layers);

	}

	/**
	 * Reads centeredPlacements from placePendants, so it must run after it; returns early when
	 * nothing was hidden or no placement is complete. Balancing comes before insertion so that
	 * moves between the east and west lists show up in the layer order.
	 */
	void placePendantsInLayers(final LayoutGraph graph,
			final ILayers layers, final gc callback) {
		boolean b = NodeDataType.c();
		if (!hasPendantEdges || centeredPlacements.isEmpty()) {
			return;
		}
		for (ICursor cursor = centeredPlacements.cursor(); cursor.ok(); cursor
				.next()) {
			NodePlacement current = (NodePlacement) cursor.current();
			current.balanceNodes();

			current.placeAllNodesInLayers(graph, layers, callback);

			if (!b) {
				return;
			}
		}
		groupingSupport.h(layers);
		groupingSupport.g(layers);
	}

	private boolean isDirected(final Edge e) {
		return edgeDirectedness == null || edgeDirectedness.getBool(e);
	}

	/**
	 * Sorts a neighbour's pendants into four side lists in two passes, then decides whether the
	 * east and west ones may be centred right beside it.
	 */
	private NodePlacement createPlacement(final LayoutGraph graph,
			final ILayers layers, v labelGeometry,
			IDataProvider idProvider, Node n, NodeList pendantNodes) {
		NodePlacement placement = new NodePlacement(this, n, layers);
		boolean b = NodeDataType.b();
		int y = placement.nodeData.getLayer();

		// North is barred only when the neighbour already sits in layer 0 and some requirement
		// asked for the top layer; south is barred in the same way for the last layer.
		boolean atTopLayerPN = y == 0 && atTopLayer;
		boolean atBottomLayerPN = y == (layers.size() - 1) && atBottomLayer;

		HashSet handledNodes = new HashSet();

		// assign pendants by layer constraints first, then by port constraints
		final INodeCursor predecessors = pendantNodes.nodes();
		for (; predecessors.ok(); predecessors.next()) {
			Node p = predecessors.node();
			if (b) {
				break;
			}
			// Each pendant is unhidden only to read its edge and is hidden again at the end of the
			// iteration.
			hider.unhideNode(p, true);
			Edge incidentEdge = p.getEdgeCursor().edge();

			NodeConnections nodeInfo = connectionInfos != null ? (NodeConnections) connectionInfos
					.get(nodeKey(p, idProvider))
					: null;
			boolean directed = isDirected(incidentEdge);
			
			// Priority: a pending requirement naming the neighbour, then proxy successor or
			// predecessor links on directed edges, then port constraints. Requirement matches
			// alternate sides because ties go east: with both lists empty, the first goes east and
			// the next goes west.
			if (isInPredecessorList(n, idProvider, nodeInfo)) {
				if (placement.westNodes.size() < placement.eastNodes.size()) {
					placement.westNodes.add(p);
					if (b) {
						placement.eastNodes.add(p);
					}
				} else {
					placement.eastNodes.add(p);
				}

				handledNodes.add(p);
			} else if (directed && isInSuccessorList(n, idProvider, nodeInfo)) {
				// Side choices from proxy links are marked so that balanceNodes leaves them where
				// they are.
				placement.westNodes.add(p);
				handledNodes.add(p);
				placement.mark(p);
			} else if (directed && hasPredecessorEntry(n, idProvider, nodeInfo)) {
				placement.eastNodes.add(p);
				handledNodes.add(p);
				placement.mark(p);
			} else if (assignPortSide(p, placement, atTopLayerPN, atBottomLayerPN,
					directed)) {
				handledNodes.add(p);
			}

			hider.hide(p);

		}

		// distribute the remaining pendants
		INodeCursor predecessors2 = pendantNodes.nodes();
		for (; predecessors2.ok(); predecessors2.next()) {
			Node q = predecessors2.node();
			boolean handled = handledNodes.contains(q);
			if (b) {
				break;
			}
			if (!handled) {
				hider.unhideNode(q, true);
				Edge incidentEdge = q.getEdgeCursor().edge();
				hider.hide(q);
				boolean directed = isDirected(incidentEdge);
				if (directed && placement.eastNodes.isEmpty()) {
					placement.eastNodes.add(q);
				} else if (directed && placement.westNodes.isEmpty()) {
					placement.westNodes.add(q);
				} else if (atTopLayerPN && atBottomLayerPN) {
					placement.eastNodes.add(q);
				} else if (atBottomLayerPN) {
					placement.northNodes.add(q);
				} else if (atTopLayerPN) {
					placement.southNodes.add(q);
				} else if (placement.southNodes.size() > placement.northNodes.size()) {
					placement.northNodes.add(q);
					if (b) {
						placement.southNodes.add(q);
					}
				} else {
					placement.southNodes.add(q);
				}
			}
		}

		// the placement is complete only if no label of a west or east
		// pendant edge is placed at its source or target port
		placement.complete = true;
		// The east list is checked only if no west pendant failed.
		final INodeCursor westPredecessors = placement.westNodes.nodes();
		for (; westPredecessors.ok(); westPredecessors.next()) {
			boolean right = isPlacedAtSourcePort(graph, labelGeometry,
					westPredecessors.node());
			if (b) {
				break;
			}
			if (!right) {
				placement.complete = false;
				break;
			}
		}

		if (placement.complete) {
			final INodeCursor eastPredecessors = placement.eastNodes.nodes();
			for (; eastPredecessors.ok(); eastPredecessors.next()) {
				boolean complete = isPlacedAtSourcePort(graph, labelGeometry,
						eastPredecessors.node());
				if (!complete) {
					placement.complete = false;
					break;
				}
				if (b) {
					break;
				}
			}
		}
		return placement;
	}

	/**
	 * Tries to assign the predecessor <code>p</code> to the north, south, east,
	 * or west of the given <code>placement</code>. As a precondition, it is
	 * checked that <code>p</code> is at least partially constrained by its edge
	 * to the pendant node that placement belongs to. That is, that not both
	 * edge ends are assigned to one of the <code>ANY</code> sides.
	 * 
	 * @param p
	 *            the predecessor node for which the side is to be decided
	 * @param placement
	 *            the NodePlacement of which p is a pendant node
	 * @param atTopLayer
	 *            Whether to suppress adding nodes to the northNodes list
	 * @param atBottomLayer
	 *            Whether to suppress adding nodes to the southNodes list
	 * @param isDirected
	 *            Whether the edge of p is directed
	 * @return <code>true</code> if the given node p could be placed on one of
	 *         the four sides of the placement, else <code>false</code>
	 */
	private boolean assignPortSide(Node p, NodePlacement placement,
			boolean atTopLayer, boolean atBottomLayer, boolean isDirected) {
		// sourceEndPC is the constraint at the pendant's end of the edge and targetEndPC the one
		// at the neighbour's end, whatever the edge's actual direction.
		Edge e = p.getEdgeCursor().edge();
		IEdgeData edgeData = layoutData.getEdgeData(e);
		PortConstraint sourceEndPC = e.source() == p ? edgeData
				.getSourcePortConstraint() : edgeData
				.getTargetPortConstraint();
		PortConstraint targetEndPC = e.source() == p ? edgeData
				.getTargetPortConstraint() : edgeData
				.getSourcePortConstraint();
		// A null constraint, or one at any side, leaves that end free.
		boolean placedSourceEnd = sourceEndPC != null
				&& !sourceEndPC.isAtAnySide();
		boolean placedTargetEnd = targetEndPC != null
				&& !targetEndPC.isAtAnySide();

		if (!placedSourceEnd && !placedTargetEnd) {
			// no useful constraints
			return false;
		} else if (!placedSourceEnd) {
			// Undirected edges with a west or east constraint are left for the second pass in
			// createPlacement.
			if (!isDirected
					&& (targetEndPC.isAtWest() || targetEndPC.isAtEast())) {
				return false;
			}
			// Only the neighbour's end is fixed, so the pendant goes to that side of the
			// neighbour. When north or south is barred, the chain falls through to west; for
			// example, a north constraint at the top layer ends in westNodes.
			if (targetEndPC.isAtNorth() && !atTopLayer) {
				placement.northNodes.add(p);
			} else if (targetEndPC.isAtSouth() && !atBottomLayer) {
				placement.southNodes.add(p);
			} else if (targetEndPC.isAtEast()) {
				placement.eastNodes.add(p);
				placement.mark(p);
			} else {
				placement.westNodes.add(p);
				placement.mark(p);
			}
		} else if (!placedTargetEnd) {
			// Only the pendant's end is fixed, so the pendant goes to the opposite side: a north
			// port on the pendant puts it in southNodes, an east port puts it in westNodes.
			if (!isDirected
					&& (sourceEndPC.isAtWest() || sourceEndPC.isAtEast())) {
				return false;
			}
			if (sourceEndPC.isAtNorth() && !atBottomLayer) {
				placement.southNodes.add(p);
			} else if (sourceEndPC.isAtSouth() && !atTopLayer) {
				placement.northNodes.add(p);
			} else if (sourceEndPC.isAtEast()) {
				placement.westNodes.add(p);
				placement.mark(p);
			} else {
				placement.eastNodes.add(p);
				placement.mark(p);
			}
		} else { // both placedSourceEnd and placedTargetEnd
			// Both ends on the same west or east side send the pendant above or below: away from a
			// barred side, or otherwise into the shorter list, with ties going south.
			if ((sourceEndPC.isAtWest() && targetEndPC.isAtWest())
					|| (sourceEndPC.isAtEast() && targetEndPC.isAtEast())) {
				if (atTopLayer) {
					placement.southNodes.add(p);
				} else if (atBottomLayer) {
					placement.northNodes.add(p);
				} else if (placement.northNodes.size() < placement.southNodes
						.size()) {
					placement.northNodes.add(p);
				} else {
					placement.southNodes.add(p);
				}
			} else if (!atBottomLayer
					&& ((sourceEndPC.isAtNorth() && !targetEndPC.isAtNorth())
							|| (sourceEndPC.isAtWest() && targetEndPC
									.isAtSouth()) || (sourceEndPC.isAtEast() && targetEndPC
							.isAtSouth()))) {
				placement.southNodes.add(p);
			} else if (!atTopLayer
					&& ((sourceEndPC.isAtSouth() && !targetEndPC.isAtSouth())
							|| (sourceEndPC.isAtWest() && targetEndPC
									.isAtNorth()) || (sourceEndPC.isAtEast() && targetEndPC
							.isAtNorth()))) {
				placement.northNodes.add(p);
			} else if (isDirected && sourceEndPC.isAtWest()
					&& targetEndPC.isAtEast()) {
				placement.eastNodes.add(p);
				placement.mark(p);
			} else if (isDirected && sourceEndPC.isAtEast()
					&& targetEndPC.isAtWest()) {
				placement.westNodes.add(p);
				placement.mark(p);
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Looks for the neighbour's key among the pending entries using equals.
	 */
	private boolean isInPredecessorList(final Node n,
			final IDataProvider idProvider, final NodeConnections nodeInfo) {
		boolean b = NodeDataType.c();
		if (nodeInfo != null && nodeInfo.pending != null) {
			Object key = nodeKey(n, idProvider);
			for (ICursor cursor = nodeInfo.pending.cursor(); cursor.ok(); cursor
					.next()) {
				boolean isEqual = cursor.current().equals(key);
				if (!b) {
					return isEqual;
				}
				if (isEqual) {
					return true;
				}
				if (!b) {
					break;
				}
			}

		}
		return false;
	}

	private boolean isInSuccessorList(final Node n,
			final IDataProvider idProvider, final NodeConnections nodeInfo) {
		if (nodeInfo != null) {
			// check if n is member of the successors list
			Object key = nodeKey(n, idProvider);
			if (nodeInfo.containsBackward(key)) {
				return true;
			}
		}
		return false;
	}

	private boolean hasPredecessorEntry(final Node n,
			final IDataProvider idProvider, final NodeConnections nodeInfo) {
		if (nodeInfo != null) {
			// check if n is member of the predecessors list
			Object key = nodeKey(n, idProvider);
			if (nodeInfo.containsForward(key)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Hands the edges that placeNodesOnSide reversed back to the edge reverser; does nothing when
	 * no edge was reversed.
	 */
	void reverseEdges(LayoutGraph graph) {
		boolean b = NodeDataType.b();
		if (reversedEdges != null) {
			for (final IEdgeCursor ec = reversedEdges.edges(); ec.ok(); ec
					.next()) {
				Edge e = ec.edge();
				edgeReverser.reverse(graph, layoutData, e);
				if (b) {
					break;
				}
			}
		}
	}

	/**
	 * Gives data the descriptor of d2 only when data has none and d2 has one, and only for data of
	 * the type tested below; an existing descriptor is kept.
	 */
	static final void copySwimLaneDescriptor(final INodeData data,
			final INodeData d2) {
		if (d2.getSwimLaneDescriptor() != null
				&& data.getSwimLaneDescriptor() == null) {
			if (data instanceof pb) {
				((pb) data).b(d2
						.getSwimLaneDescriptor());
			}
		}

	}

	/**
	 * Falls back to the node itself when there is no id provider or the node has no id, so keys of
	 * both kinds can coexist in one map.
	 */
	private static Object nodeKey(final Node n, final IDataProvider idsMap) {
		return idsMap != null && idsMap.get(n) != null ? idsMap.get(n) : n;
	}

	/**
	 * Holds one neighbour's pendants by side, together with the layers for the north and south
	 * sides; marked nodes were placed by a constraint or proxy link and stay on their side during
	 * balancing.
	 */
	private static class NodePlacement {
		private final Node node;

		final INodeData nodeData;

		final NodeList eastNodes;

		final NodeList westNodes;

		final NodeList southNodes;

		final NodeList northNodes;
		ILayer northLayer;
		ILayer southLayer;
		/**
		 * True when the east and west pendants may be inserted directly beside the neighbour; set
		 * by createPlacement.
		 */
		boolean complete;

		private INodeMap marked;

		private final PendantNodes owner;

		NodePlacement(PendantNodes owner, final Node e, ILayers layers) {
			super();
			this.owner = owner;
			this.eastNodes = new NodeList();
			this.westNodes = new NodeList();
			this.southNodes = new NodeList();
			this.northNodes = new NodeList();
			this.node = e;
			this.nodeData = (this.owner.layoutData.getNodeData(node));
		}

		/**
		 * Finds the nearest normal layers above and below the neighbour's layer n; a side without
		 * one stays null, which makes placePendants insert a layer. The first-layer and last-layer
		 * cases give the same nulls as the general lines at the end, since the searches find
		 * nothing past either end.
		 */
		final void assignLayers(ILayers layers, ILayer n) {

			boolean b = NodeDataType.c();
			if (northNodes.isEmpty() && southNodes.isEmpty()) {
				return;
			}
			if (layers.size() == 1) {
				northLayer = null;
				southLayer = null;
				if (b) {
					return;
				}
			}
			int y = n.getIndex();
			if (y == layers.size() - 1) {
				northLayer = findPreviousLayer(layers, y);
				southLayer = null;
				if (b) {
					return;
				}
			}
			if (y == 0) {
				northLayer = null;
				southLayer = findNextLayer(layers, y);
				if (b) {
					return;
				}
			}
			northLayer = findPreviousLayer(layers, y);
			southLayer = findNextLayer(layers, y);
		}

		/**
		 * Returns a layer of NORMAL type above index y, or null; findNextLayer does the same below
		 * y.
		 */
		private ILayer findPreviousLayer(final ILayers layers, int y) {
			boolean b = NodeDataType.b();
			for (int i = y - 1; i >= 0; i--) {
				ILayer layer = layers.getLayer(i);
				if ((byte) layer.getType().value() == (byte) LayerType.NORMAL
						.value()) {
					return layer;
				}
				if (b) {
					break;
				}
			}
			return null;
		}

		private ILayer findNextLayer(final ILayers layers, int y) {
			boolean b = NodeDataType.c();
			for (int i = y + 1; i < layers.size(); i++) {
				ILayer layer = layers.getLayer(i);
				if ((byte) layer.getType().value() == (byte) LayerType.NORMAL
						.value()) {
					return layer;
				}
				if (!b) {
					break;
				}
			}
			return null;
		}

		/**
		 * The side's layer must be non-null, which placePendants ensures by assigning the inserted
		 * layers before calling this.
		 */
		private void placeNodesOnSide(final LayoutGraph graph, boolean south) {
			boolean b = NodeDataType.b();
			NodeList nodeList = south ? southNodes : northNodes;
			if (nodeList.isEmpty()) {
				return;
			}
			this.owner.hider.unhideNodes(nodeList, true);
			ILayer nLayer = south ? southLayer : northLayer;
			for (INodeCursor nc = nodeList.nodes(); nc.ok(); nc.next()) {
				Node nNode = nc.node();
				nLayer.add(nNode);
				copySwimLaneDescriptor(
						this.owner.layoutData.getNodeData(nNode),
						nodeData);
				// find out edge direction
				Edge e = nNode.getEdgeCursor().edge();
				// Edges are kept pointing toward higher layer indices: an edge whose source now
				// lies in a later layer is reversed and remembered for reverseEdges. Example: a
				// neighbour in layer 3 with an edge to a north pendant in layer 2 gets reversed.
				if (this.owner.layoutData.getNodeData(e.source())
						.getLayer() > this.owner.layoutData.getNodeData(
						e.target()).getLayer()) {
					this.owner.edgeReverser.reverse(graph,
							this.owner.layoutData, e);
					if (this.owner.reversedEdges == null) {
						this.owner.reversedEdges = new EdgeList();
					}
					this.owner.reversedEdges.add(e);
				}
				if (b) {
					break;
				}
			}
		}

		/**
		 * Adds the side's pendants to the neighbour's own layer; for complete placements it also
		 * moves each one next to the neighbour and reports its edge to the callback.
		 */
		private void placeNodesInLayer(LayoutGraph graph,
				final ILayers layers, final gc callback, boolean east) {
			boolean b = NodeDataType.b();

			NodeList nodes = east ? eastNodes : westNodes;
			if (nodes.isEmpty()) {
				return;
			}

			this.owner.hider.unhideNodes(nodes, true);
			ILayer rowToInsert = layers.getLayer(nodeData.getLayer());
			INodeCursor nc = nodes.nodes();
			while (nc.ok()) {
				Node westNode = nc.node();
				rowToInsert.add(westNode);
				copySwimLaneDescriptor(
						this.owner.layoutData.getNodeData(westNode),
						nodeData);
				if (complete) {
					NodeList nodeCells = rowToInsert.getList();
					nodeCells.remove(westNode);
					// Each node goes directly after the neighbour (east) or directly before it
					// (west), so later nodes sit closer to it: east list a, b yields n, b, a and
					// west list c, d yields c, d, n.
					int myIndex = nodeCells.indexOf(node);
					if (east) {
						nodeCells.add(myIndex + 1, westNode);
						if (b) {
							nodeCells.add(myIndex, westNode);
						}
					} else {
						nodeCells.add(myIndex, westNode);
					}
					// The edited list is written back so that the layer adopts the new order.
					rowToInsert.setNodeOrder(nodeCells);
					callback.b(graph,
							westNode.getEdgeCursor().edge());
				}
				nc.next();
				if (b) {
					break;
				}
			}
		}

		void placeAllNodes(LayoutGraph graph) {
			placeNodesOnSide(graph, true);
			placeNodesOnSide(graph, false);
		}

		void placeAllNodesInLayers(final LayoutGraph graph,
				final ILayers layers, final gc callback) {
			placeNodesInLayer(graph, layers, callback, true);
			placeNodesInLayer(graph, layers, callback, false);
		}

		/**
		 * Spreads a one-sided east or west list over both sides, counting the neighbour's
		 * same-layer neighbours on the side where they sit; only unmarked pendants move.
		 */
		void balanceNodes() {
			// balance placements
			boolean b = NodeDataType.b();

			// whether a same-layer neighbor is placed directly left of this node
			boolean neighborOnLeft = false;

			// whether a same-layer neighbor is placed directly right of this node
			boolean neighborOnRight = false;

			// only balance if exactly one of the west and east lists is empty
			// and this node has same-layer edges
			if ((!westNodes.isEmpty() || !eastNodes.isEmpty())
					&& (westNodes.isEmpty() || eastNodes.isEmpty())
					&& nodeData.sameLayerEdgeCount() != 0) {

				int westSize = westNodes.size();
				int cenSize = eastNodes.size();
				int rowPos = nodeData.getPosition();
				ListCell sameLayerNM = nodeData.getFirstSameLayerEdgeCell();
				for (; sameLayerNM != null;) {
					Edge sle = (Edge) sameLayerNM.getInfo();
					Node n1 = sle.opposite(node);
					int pos = this.owner.layoutData.getNodeData(n1)
							.getPosition();
					if (pos > rowPos) {
						cenSize++;
						if (b) {
							westSize++;
						}
					} else {
						westSize++;
					}

					// Positions are order indices within the layer, so a difference of one means a
					// same-layer neighbour sits directly beside this node.
					if (pos - rowPos == 1) {
						neighborOnRight = true;
					} else if (rowPos - pos == 1) {
						neighborOnLeft = true;
					}

					sameLayerNM = sameLayerNM.succ();
					if (b) {
						break;
					}
				}
				if (westNodes.isEmpty()) {
					YList popCandidates = null;
					for (ListCell cell = this.eastNodes
							.firstCell(); cell != null; cell = cell.succ()) {
						Node n = (Node) cell.getInfo();
						boolean nMarked = isMarked(n);
						if (b) {
							break;
						}
						if (!nMarked) {
							if (popCandidates == null) {
								popCandidates = new YList();
							}
							popCandidates.add(cell);
						}
						if (b) {
							break;
						}
					}
					if (popCandidates == null) {
						// all nodes are marked; nothing can be moved
						return;
					}
					// A direct neighbour on the right and none on the left moves one pendant west
					// first.
					if (!neighborOnLeft && neighborOnRight) {
						ListCell pop = (ListCell) popCandidates.pop();
						westNodes.add(pop.getInfo());
						westSize++;
						eastNodes.removeCell(pop);
						cenSize--;
					}
					// Example: four unmarked east pendants and one same-layer neighbour directly
					// right give westSize 0 and cenSize 5; the first move makes 1 and 4, then (4 +
					// 1 - 1) / 2 = 2 more moves leave 3 and 2.
					if (westSize + 1 < cenSize) {
						int howMany = (cenSize + 1 - westSize) / 2;
						// The candidate-size check stops the loop when fewer unmarked pendants
						// remain than the formula asks for.
						for (int i = 0; i < howMany && popCandidates.size() > 0; i++) {
							ListCell pop = (ListCell) popCandidates.pop();
							westNodes.add(pop.getInfo());
							westSize++;
							eastNodes.removeCell(pop);
							cenSize--;
							if (b) {
								break;
							}
						}
					}
					return;
				} else if (eastNodes.isEmpty()) {
					YList popCandidates = null;
					for (ListCell cell = westNodes.firstCell(); cell != null; cell = cell
							.succ()) {
						Node n = (Node) cell.getInfo();
						boolean nMarked = isMarked(n);
						if (b) {
							break;
						}
						if (!nMarked) {
							if (popCandidates == null) {
								popCandidates = new YList();
							}
							popCandidates.add(cell);
						}
						if (b) {
							break;
						}
					}
					if (popCandidates == null) {
						// all nodes are marked; nothing can be moved
						return;
					}
					// Mirrors the east-only case, with the roles of left and right swapped.
					if (!neighborOnRight && neighborOnLeft) {
						ListCell pop = (ListCell) popCandidates.pop();
						eastNodes.add(pop.getInfo());
						cenSize++;
						westNodes.removeCell(pop);
						westSize--;
					}
					if (cenSize + 1 < westSize) {
						int howMany = (westSize + 1 - cenSize) / 2;
						for (int i = 0; i < howMany && popCandidates.size() > 0; i++) {
							ListCell pop = (ListCell) popCandidates.pop();
							eastNodes.add(pop.getInfo());
							cenSize++;
							westNodes.removeCell(pop);
							westSize--;
							if (b) {
								break;
							}
						}
					}
					return;
				}
			}
		}

		boolean isMarked(final Node v) {
			return marked != null && marked.getBool(v);
		}

		/**
		 * The map is created on the first mark, so placements without constraint-placed pendants
		 * never allocate one.
		 */
		void mark(Node v) {
			if (marked == null) {
				marked = Maps.createHashedNodeMap();
			}
			marked.setBool(v, true);
		}

	}

	/**
	 * Per-candidate record: flagged comes from a nonzero layer requirement and pending holds the
	 * other ends of requirements, while forward holds proxy sources of edges into the candidate
	 * and backward holds targets of edges leaving it.
	 */
	private static class NodeConnections {

		boolean flagged;

		YList pending;

		private YList forward;

		private YList backward;

		void addPending(final Object pendingKey) {
			if (pending == null) {
				pending = new YList();
			}
			pending.add(pendingKey);
		}

		YList getPending() {
			return pending;
		}

		/**
		 * A true second argument files the key under forward, a false one under backward.
		 */
		void addNeighbor(final Object srcKey2, final boolean fail) {
			boolean b = NodeDataType.b();
			if (fail) {
				if (forward == null) {
					forward = new YList();
				}
				forward.add(srcKey2);
				if (!b) {
					return;
				}
			}
			if (backward == null) {
				backward = new YList();
			}
			backward.add(srcKey2);
		}

		YList getForward() {
			return forward;
		}

		YList getBackward() {
			return backward;
		}

		boolean containsForward(final Object key) {
			return forward != null && forward.contains(key);
		}

		boolean containsBackward(final Object key) {
			return backward != null && backward.contains(key);
		}

	}

}
