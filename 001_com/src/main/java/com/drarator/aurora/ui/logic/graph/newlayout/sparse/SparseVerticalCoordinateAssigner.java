package com.drarator.aurora.ui.logic.graph.newlayout.sparse;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import com.drarator.aurora.ui.logic.graph.newlayout.ArrangeableCluster;
import com.drarator.aurora.ui.logic.graph.newlayout.ArrangeableNode;
import com.drarator.aurora.ui.logic.graph.newlayout.ArrangeableNode.Type;
import com.drarator.aurora.ui.logic.graph.newlayout.BoundedRange;
import com.drarator.aurora.ui.logic.graph.newlayout.Digraph;
import com.drarator.aurora.ui.logic.graph.newlayout.VerticalCoordinateAssigner;
import com.drarator.aurora.ui.plugins.pert.component.PertPlotElement;
import com.drarator.aurora.ui.plugins.plot.component.ArrangeableAdapter;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.logic.ArrangeablePlotEntity;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.Pair;

import java.awt.Point;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Assigns vertical coordinates to {@link ArrangeableNode ArrangeableNodes} by aligning and compacting the nodes
 * once for every combination of the configured vertical and horizontal directions and averaging the median results.
 */
public class SparseVerticalCoordinateAssigner extends VerticalCoordinateAssigner {
	private static final Logger LOGGER = LoggerFactory.getLogger(SparseVerticalCoordinateAssigner.class);

	private Digraph<ArrangeableNode> graph;
	private CompactionGraph compactor;
	private final double Y_SPACING = 40;
	private final double PURE_SPACING = 10;
	private final Map<ArrangeableNode, ArrangeableNode> rootMap = new HashMap<ArrangeableNode, ArrangeableNode>();
	private final Map<ArrangeableNode, ArrangeableNode> alignMap = new HashMap<ArrangeableNode, ArrangeableNode>();
	private final Map<ArrangeableNode, ArrangeableNode> sinkMap = new HashMap<ArrangeableNode, ArrangeableNode>();
	private final ShiftMap shiftMap = new ShiftMap();
	private final Set<Pair<ArrangeableNode, ArrangeableNode>> markedSegments = Sets.newHashSet();

	/**
	 * The pair of vertical directions.  The frontend ({@link #assignCoordinates(Digraph, CompactionGraph)})
	 * runs the alignment and compaction phase (i.e. {@link #verticalAlignment(HAlignment, VAlignment)}
	 * and {@link #horizontalCompaction(HAlignment, Map)})
	 * once for each of these directions.
	 */
	public static enum VAlignment {
		UP, DOWN
	}

	/**
	 * The pair of horizontal directions.  The frontend ({@link #assignCoordinates(Digraph, CompactionGraph)})
	 * runs the alignment and compaction phase (i.e. {@link #verticalAlignment(HAlignment, VAlignment)}
	 * and {@link #horizontalCompaction(HAlignment, Map)})
	 * once for each of these directions.
	 */
	public static enum HAlignment {
		LEFT, RIGHT
	}

	private final VAlignment[] valignments;
	private final HAlignment[] halignments;

	// Helper classes

	/**
	 * Iterates through the layers of a {@link CompactionGraph} in either ascending or descending order of layer index.
	 * Specifically, this class implements {@link VAlignment#UP} by iterating from 1 to {@link CompactionGraph#getLayerCount() layerCount}
	 * and implements {@link VAlignment#DOWN} by iterating from {@code layerCount} to 1.
	 */
	private static class LayerIndexRange extends BoundedRange {
		public LayerIndexRange(CompactionGraph compactor, VAlignment direction) {
			if (direction == VAlignment.UP) {
				reset(1, compactor.getLayerCount());
			} else /* VAlignment.DOWN */{
				reset(compactor.getLayerCount(), 1);
			}
		}
	}

	/**
	 * Iterates through the index range of a layer in either ascending or descending index order.
	 * Specifically, this class implements {@code HAlignment.LEFT} by iterating from 1 to the number of nodes in some
	 * layer and implements {@code HAlignment.RIGHT} by iterating from the number of nodes in the layer to 1.
	 */
	private static class NodeIndexRange extends BoundedRange {
		public NodeIndexRange(List<ArrangeableNode> layer, HAlignment direction) {
			if (direction == HAlignment.LEFT) {
				reset(1, layer.size());
			} else /* as in HorizontalAlignment.RIGHT */{
				reset(layer.size(), 1);
			}
		}
	}

	// comparators

	/**
	 * A comparator that compares the {@link ArrangeableNode#getPosition() position} of nodes
	 */
	static class PositionComparator implements Comparator<ArrangeableNode> {
		@Override
		public int compare(ArrangeableNode o1, ArrangeableNode o2) {
			return o1.getPosition() - o2.getPosition();
		}
	}

	class IsBlockRoot implements Predicate<ArrangeableNode> {
		@Override
		public boolean apply(ArrangeableNode o) {
			if (rootMap.get(o) == o) { return true; }
			return false;
		}
	}

	class GetRoot implements Function<ArrangeableNode, ArrangeableNode> {
		@Override
		public ArrangeableNode apply(ArrangeableNode o) {
			return rootMap.get(o);
		}
	}

	class IsClassRoot implements Predicate<ArrangeableNode> {
		@Override
		public boolean apply(ArrangeableNode o) {
			if (sinkMap.get(rootMap.get(o)) == o) { return true; }
			return false;
		}
	}

	class GetClass implements Function<ArrangeableNode, ArrangeableNode> {
		@Override
		public ArrangeableNode apply(ArrangeableNode o) {
			return sinkMap.get(rootMap.get(o));
		}
	}

	/**
	 * Instantiates the compaction frontend that aligns and compacts passing over the nodes four times
	 * (using {@link VAlignment#UP UP} and {@link VAlignment#DOWN DOWN} for the vertical direction
	 * and {@link HAlignment#LEFT LEFT} and {@link HAlignment#RIGHT RIGHT} for the horizontal direction).
	 */
	public SparseVerticalCoordinateAssigner() {
		this(new VAlignment[] { VAlignment.UP, VAlignment.DOWN }, new HAlignment[] { HAlignment.LEFT, HAlignment.RIGHT });
	}

	/**
	 * Instantiates the compaction frontend that runs the compaction algorithm though every horizontal direction
	 * in {@code halignments} and every vertical direction in {@code valignments}.
	 */
	public SparseVerticalCoordinateAssigner(VAlignment[] valignments, HAlignment[] halignments) {
		this.valignments = valignments;
		this.halignments = halignments;
	}

	// main methods

	@Override
	public void assignCoordinates(Digraph<ArrangeableNode> graph, CompactionGraph compactor) {
		this.graph = graph;
		this.compactor = compactor;

		preprocess();

		List<Map<ArrangeableNode, Double>> coordinatesList = Lists.newArrayList();
		for (VAlignment valign : valignments) {
			for (HAlignment halign : halignments) {
				Map<ArrangeableNode, Double> coordinates = Maps.newHashMap();
				verticalAlignment(halign, valign);
				horizontalCompaction(halign, coordinates);

				coordinatesList.add(coordinates);
			}
		}

		for (final ArrangeableNode node : graph.getNodes()) {
			// project the coordinates into a coordinate-only list
			final List<Double> coordinates = Lists.transform(coordinatesList, new Function<Map<ArrangeableNode, Double>, Double>() {
				@Override
				public Double apply(Map<ArrangeableNode, Double> input) {
					return input.get(node);
				}
			});

			// first pick the medians of all alignments
			List<Double> medians = AuroraUtil.medians(coordinates);

			// then average them
			double coordinate = 0;
			for (Double median : medians) {
				coordinate += median;
			}
			// With several alignments the medians are averaged; for four alignments the two middle
			// values are averaged, for example 10, 20, 30 and 50 give (20 + 30) / 2 = 25.
			coordinate /= medians.size();

			// save that value
			node.setY(coordinate);
		}
	}

	// Algorithm Steps

	/**
	 * Iterates through the inner layers, marking segments that cross an inner segment.
	 */
	private void preprocess() {
		final int layerCount = compactor.getLayerCount();

		// initialize the positions; i.e. write their index in the layer to ArrangeableNode#setPosition(int)
		setInitialPositions();

		// only traverse internal layers
		for (int layerIndex = 2; layerIndex <= layerCount - 2; layerIndex++) {
			// find all inner segments
			int lowK = 0; // = l_{l-1} - 1 in zero-based indexing (the - 1 makes this the inclusive lower bound)
			int vlIndex = 1;
			final List<Compactible> layer0 = compactor.getOrderedLayer(layerIndex - 1);
			final List<Compactible> layer1 = compactor.getOrderedLayer(layerIndex);
			// forall nodes/segments in the current layer
			//   i.e. forall v from l_l to l_{l+1} - 1 in zero-based indexing
			for (int upperIndex = 1; upperIndex <= layer1.size(); upperIndex++) {
				final ArrangeableNode vl1 = getRepresentativeNode(layer1.get(upperIndex - 1), layerIndex, Type.Q);
				// An inner segment joins two dummy nodes, one lying in each of the adjacent
				// layers.
				final boolean isInnerSegment = vl1.isDummy() && graph.getAnyPredecessor(vl1).isDummy();

				if (upperIndex == layer1.size() || isInnerSegment) {
					// k runs from upper_{i-1} + 1 to upper_i
					int highK = layer0.size(); // = l_{l-1}+l_l - 1
					if (isInnerSegment) {
						// An inner segment's upper end fixes the right limit of positions that
						// non-crossing edges in this stretch may use.
						highK = graph.getAnyPredecessor(vl1).getPosition(); // = l_{l-1} + k_l - 1
					}

					// forall v from vlIndex to upperIndex; mark predecessor segments outside [lowK, highK]
					while (vlIndex <= upperIndex) {
						final ArrangeableNode vl = getRepresentativeNode(layer1.get(vlIndex - 1), layerIndex, Type.Q);
						// forall predecessor edges e
						for (ArrangeableNode vk : graph.getPredecessors(vl, false)) {
							final int predPos = vk.getPosition();
							// Predecessor positions outside [lowK, highK] mean the edge crosses an
							// inner segment; marking it keeps it out of any block during
							// alignment.
							if (!(predPos >= lowK && predPos <= highK)) {
								markSegment(vk, vl);
							}
						}
						vlIndex++;
					}

					// k_i = k_{i-1}
					lowK = highK;
				}
			}
		}
	}

	/**
	 * Traverses the layers upwards ({@code valign == VAlignment.UP}) or downwards ({@code valign == VAlignment.DOWN})
	 * and aligns each node with a median neighbor in the adjacent layer, forming blocks. Each node's entry in
	 * {@link #rootMap} points to the root of its block, and {@link #alignMap} chains the nodes of a block
	 * cyclically back to its root.
	 * <p>
	 * @param halign Dictates whether the nodes of a layer are visited left-to-right ({@code halign == HAlignment.LEFT})
	 *   or right-to-left ({@code halign == HAlignment.RIGHT})
	 * @param valign Dictates whether the layers are visited in ascending ({@code valign == VAlignment.UP})
	 *    or descending ({@code valign == VAlignment.DOWN}) index order
	 */
	private void verticalAlignment(HAlignment halign, VAlignment valign) {

		rootMap.clear();
		alignMap.clear();

		for (ArrangeableNode node : graph.getNodes()) {
			rootMap.put(node, node);
			alignMap.put(node, node);
		}

		// for all layers in ascending index order if VAlignment.UP, or descending if VAlignment.DOWN
		for (int lowerLayerIndex : new LayerIndexRange(compactor, valign)) {

			// the bound lies before the first position in the traversal direction
			int bound = halign == HAlignment.LEFT ? 0 : Integer.MAX_VALUE;
			final List<ArrangeableNode> lowerLayerNodes = getOrderedLayerNodes(lowerLayerIndex - 1,
					valign == VAlignment.UP ? Type.Q : Type.P);
			// forall vertices vk of the vertical ordre of layer Li from LEFT to RIGHT
			for (int pos : new NodeIndexRange(lowerLayerNodes, halign)) {
				// skip indices outside the layer
				if (pos <= 0 || lowerLayerNodes.size() < pos) continue;
				final ArrangeableNode vk = lowerLayerNodes.get(pos - 1);

				final List<ArrangeableNode> upperNeighbors = getUpperLayerNeighbors(vk, valign);

				ImmutableList<ArrangeableNode> medians = AuroraUtil.medians(upperNeighbors, new PositionComparator());

				// For RIGHT the medians are tried right to left, matching the traversal order, so
				// the median nearer the bound is tried first.
				if (halign == HAlignment.RIGHT) medians = medians.reverse();

				// forall medians m of the vertices adjacent of vk in the upper layer from LEFT to RIGHT
				for (ArrangeableNode upperMedian : medians) {
					// if alignMap.get(vk) == vk && m is not marked && position(m) is beyond bound
					if (alignMap.get(vk) == vk && !isSegmentMarked(upperMedian, vk, valign) && //
							comparePositions(bound, halign, upperMedian.getPosition())) {
						// align m and vk
						alignMap.put(upperMedian, vk);
						// The new member takes the median's root, and its align entry points to
						// that root, keeping the block chain closed into a cycle.
						rootMap.put(vk, rootMap.get(upperMedian));
						alignMap.put(vk, rootMap.get(vk));
						// Later nodes in this layer may only align beyond this median, so
						// alignments from one layer never cross.
						bound = upperMedian.getPosition();
					}
				}

			}

		}

		verifyBlocks();
	}

	/**
	 * Places all blocks and assigns every node the coordinate of its block root, shifted by the shift of its class,
	 * and stores the results in {@code xMap}.
	 * <p>
	 * @param halign Dictates whether the nodes should be pushed left ({@code halign == HorizontalAlignment.LEFT}) or
	 *   pushed right ({@code halign == HorizontalAlignment.RIGHT}).
	 */
	private void horizontalCompaction(HAlignment halign, Map<ArrangeableNode, Double> xMap) {
		sinkMap.clear();
		shiftMap.clear();
		for (ArrangeableNode node : graph.getNodes()) {
			sinkMap.put(node, node);
		}

		for (ArrangeableNode root : Iterables.filter(graph.getNodes(), new IsBlockRoot())) {
			placeBlock(root, xMap, halign, 0);
		}

		// update x (using rootMap)
		for (ArrangeableNode v : graph.getNodes()) {
			// Each node first takes its root's coordinate, so a whole block lies on one line
			// before class shifts are added.
			xMap.put(v, xMap.get(rootMap.get(v)));
		}
		// update x (using class)
		for (ArrangeableNode v : graph.getNodes()) {
			final ArrangeableNode classV = sinkMap.get(rootMap.get(v));
			// LEFT applies the smallest recorded shift of the class and RIGHT the largest,
			// consistent with the min/max rule used when recording shifts.
			final double classShift = halign == HAlignment.LEFT ? shiftMap.getMinShift(classV) : shiftMap.getMaxShift(classV);

			xMap.put(v, xMap.get(v) + classShift);
		}

		// Normalizing is skipped on an empty map because the minimum of no values cannot be taken.
		if (xMap.size() > 0) {
			normalizeCoordinates(xMap);
			verifyHorizontalOrdering(xMap);
		}
	}

	/**
	 * This is a helper method for {@link #horizontalCompaction(HAlignment, Map)} that places the block rooted at
	 * {@code v} relative to the blocks of its {@link #getDirectCompactionPredecessor(ArrangeableNode, HAlignment)
	 * direct} and {@link #getAllCompactionPredecessors(ArrangeableNode, HAlignment) other} compaction predecessors,
	 * recording shifts between blocks of different classes. Recursion deeper than 1000 places the block at 0.
	 * <p>
	 * @param v The root of the block whose {@code x} value is to be set (i.e. its entire block to be shifted uniformly)
	 */
	private void placeBlock(final ArrangeableNode v, final Map<ArrangeableNode, Double> xMap, HAlignment halign, int recDepth) {
		// Past depth 1000 the block is pinned at 0 and its predecessors are not visited, which
		// bounds the recursion on a cyclic or very deep predecessor chain at the cost of an
		// unchecked position.
		if (recDepth > 1000) {
			xMap.put(v, 0.0);
			return;
		}
		// A block is placed once per compaction; xMap is set to 0 before the loop so a recursive
		// visit that reaches this root again returns at once instead of recursing forever.
		if (!xMap.containsKey(v)) {
			xMap.put(v, 0.0);
			ArrangeableNode w = v;
			do {
				// 1) Implement direct pred/succ constraints
				final ArrangeableNode directPred = getDirectCompactionPredecessor(w, halign);
				if (directPred != null) {
					final ArrangeableNode u = rootMap.get(directPred);
					placeBlock(u, xMap, halign, recDepth + 1);
					// A root joins its direct predecessor's class only while it is still its own
					// sink, so the first direct constraint met while walking the block decides the
					// class.
					if (sinkMap.get(v) == v) {
						sinkMap.put(v, sinkMap.get(u));
					}
				}

				// 2) Implement all other pred/succ constraints
				for (ArrangeableNode pred : getAllCompactionPredecessors(w, halign)) {
					final ArrangeableNode u = rootMap.get(pred);
					placeBlock(u, xMap, halign, recDepth + 1);

					Double xv = xMap.get(v);
					Double xu = xMap.get(u);
					// Blocks in different classes are not moved; the gap is recorded as a shift
					// between the classes and applied after all blocks are placed.
					if (sinkMap.get(v) != sinkMap.get(u)) {
						ArrangeableNode uClass = sinkMap.get(u);
						ArrangeableNode vClass = sinkMap.get(v);
						Double currentShift = shiftMap.getShiftRelativeTo(uClass, vClass);
						if (halign == HAlignment.LEFT) {
							// For LEFT only the smallest required shift is kept, for RIGHT only
							// the largest, so every constraint seen between the two classes still
							// holds after shifting.
							double newShift = xv - xu - getAugmentedNodeHeight(pred);
							if (currentShift == null || newShift < currentShift) {
								shiftMap.setShiftRelativeTo(uClass, newShift, vClass);
							}
						} else /* halign == HAlignment.RIGHT */{
							double newShift = xv - xu + getAugmentedNodeHeight(w);
							if (currentShift == null || newShift > currentShift) {
								shiftMap.setShiftRelativeTo(uClass, newShift, vClass);
							}
						}
					} else /* sinkMap.get(v) == sinkMap.get(u) */{
						double newX;
						if (halign == HAlignment.LEFT) {
							// Within one class LEFT pushes v at least one predecessor height past
							// u, and RIGHT pulls it at least one height of w before u; v only ever
							// moves away from its start of 0 in that direction.
							newX = Math.max(xv, xu + getAugmentedNodeHeight(pred));
						} else/* halign == HAlignment.RIGHT */{
							newX = Math.min(xv, xu - getAugmentedNodeHeight(w));
						}
						xMap.put(v, newX);
					}
				}

				// w = align(w)
				w = alignMap.get(w);// the loop executes until we return to v (because it is cyclical)
			} while (w != v);
		}
	}

	private double getAugmentedNodeHeight(ArrangeableNode node) {
		final ArrangeableCluster cluster = node.getAssociatedCluster();
		if (cluster != null) /* then the positioning data for this node is in the cluster, so override baseline */{
			return getClusterBasedNodeHeight(node, cluster);
		} else {
			return getDirectNodeHeight(node);
		}
	}

	private double getClusterBasedNodeHeight(ArrangeableNode node, final ArrangeableCluster cluster) {
		// search for an initial Y for the node
		final Point locInCluster = cluster.getLocation(node);
		ArrangeableNode prevNode = cluster.getPrevNodeInColumn(node);
		double initialYOffset = 0;
		if (prevNode == null && locInCluster != null) /* then this is the top node and has some y-offset "in the air" */{
			initialYOffset = locInCluster.getY();
		}

		// search for a next node to measure a distance and express that in terms of node hgt
		double practicalNodeHeight = 0;
		final ArrangeableNode nextNode = cluster.getNextNodeInColumn(node);
		final Point nextLocInCluster = nextNode == null ? null : cluster.getLocation(nextNode);
		if (locInCluster != null && nextLocInCluster != null) {
			final double nodeY = locInCluster.getY();
			final double nextY = nextLocInCluster.getY();
			// The node's height is taken as the distance to the next node in its cluster column,
			// e.g. y values 20 and 65 give 45.
			practicalNodeHeight = nextY - nodeY;
		} else /* the cluster has no positioning data for this baseline, so use that */{
			practicalNodeHeight = getDirectNodeHeight(node);
		}

		return initialYOffset + practicalNodeHeight;
	}

	private double getDirectNodeHeight(ArrangeableNode node) {
		final boolean ACCOUNT_FOR_LABELS = true;

		if (node.isUseAbsoluteHeight()) {// then the base spacing is fixed
			// Absolute heights bypass the ratio and add the fixed PURE_SPACING of 10 instead.
			return node.getAbsoluteHeight() + getYSpacingForLabels(node) + PURE_SPACING;
		} else /* use BP node height ratio */{
			// fetch direct node height
			double heightRatio = node.getHeightRatio();
			double staticProportion = 0.25;
			// A quarter of Y_SPACING is fixed and the rest scales with the height ratio, so a
			// ratio of 1 gives 10 + 30 = 40 and a ratio of 0 gives 10.
			double ySpacing = Y_SPACING * staticProportion + Y_SPACING * (1.0 - staticProportion) * heightRatio;
			if (ACCOUNT_FOR_LABELS) {
				ySpacing += getYSpacingForLabels(node);
			}

			return ySpacing;
		}
	}

	private int getYSpacingForLabels(ArrangeableNode node) {
		if (node.getUserObject() instanceof ArrangeableAdapter) {
			final ArrangeableAdapter aa = (ArrangeableAdapter) node.getUserObject();
			final ArrangeablePlotEntity entity = aa.getEntity();
			if (entity != null) { // then there is a member to draw the entity
				final Collection<PlotElement> plotElements = entity.getPlotElements();
				if (plotElements != null && plotElements.size() > 0) {
					final PlotElement plotEl = plotElements.iterator().next();
					if (plotEl instanceof PertPlotElement) {
						final PertPlotElement pertEl = (PertPlotElement) plotEl;
						return pertEl.getYSpacingForLabels();
					}
				}
			}
		}
		return 0;
	}

	// our own methods

	private void setInitialPositions() {
		topologicalOrdering(compactor, 1);
	}

	private void normalizeCoordinates(Map<ArrangeableNode, Double> xMap) {
		// Subtracting the minimum makes the smallest coordinate 0 while keeping all distances,
		// e.g. -30, 0 and 40 become 0, 30 and 70.
		Double minimum = Ordering.natural().min(xMap.values());
		for (Entry<ArrangeableNode, Double> entry : xMap.entrySet()) {
			entry.setValue(entry.getValue() - minimum);
		}
	}

	private ArrangeableNode getDirectCompactionPredecessor(ArrangeableNode node, HAlignment halign) {
		final int targetLayer = node.getLayer();

		// resolve (assumes the invalid {layer, type} combinations would have returned null)
		Compactible compactible = node;
		if (node.getType() == Type.P) {
			// A P node is compared through its single outgoing segment and a Q node through its
			// single incoming one; getOnlyElement throws if there is not exactly one.
			compactible = (SegmentEdge) Iterables.getOnlyElement(graph.getOutEdges(node));
		} else if (node.getType() == Type.Q) {
			compactible = (SegmentEdge) Iterables.getOnlyElement(graph.getInEdges(node));
		}

		final List<Compactible> orderedLayer = compactor.getOrderedLayer(targetLayer);
		final int index = orderedLayer.indexOf(compactible);

		/*
		 * get the compaction predecessor of the original compactible; reduce node if necessary
		 * Remember: if halign == HorizontalAlignment.LEFT then we return the predecessor
		 *           else we return the successor!!!
		 *           If a single node lies in no compaction ordering relationship, we return null (default)
		 */
		if (halign == HAlignment.LEFT) {
			// LEFT returns the left neighbor and RIGHT the right neighbor in the ordered layer; a
			// node at the edge of its layer, or not found, gets null.
			if (index - 1 >= 0 && index - 1 < orderedLayer.size()) return getRepresentativeNode(orderedLayer.get(index - 1), targetLayer,
					Type.P);
		} else /* as in HorizontalAlignment.RIGHT */{
			if (index >= 0 && index + 1 < orderedLayer.size()) return getRepresentativeNode(orderedLayer.get(index + 1), targetLayer,
					Type.P);
		}
		return null;
	}

	private List<ArrangeableNode> getAllCompactionPredecessors(ArrangeableNode node, HAlignment halign) {
		// resolve to a Compactible (assumes the invalid {layer, type} combinations would have returned null)
		Compactible compactible = node;
		if (node.getType() == Type.P) {
			compactible = (SegmentEdge) Iterables.getOnlyElement(graph.getOutEdges(node));
		} else if (node.getType() == Type.Q) {
			compactible = (SegmentEdge) Iterables.getOnlyElement(graph.getInEdges(node));
		}

		// get the predecessor of the original compactible; reduce node if necessary
		Iterable<Compactible> neighborCompactibles;
		if (halign == HAlignment.LEFT) {
			neighborCompactibles = compactor.getPredecessors(compactible, false);
		} else /* as in HorizontalAlignment.RIGHT */{
			neighborCompactibles = compactor.getSuccessors(compactible, false);
		}

		final List<ArrangeableNode> neighbors = Lists.newArrayList();
		for (final Compactible neighborCompactible : neighborCompactibles) {
			if (neighborCompactible instanceof ArrangeableNode) {
				final ArrangeableNode neighbor = (ArrangeableNode) neighborCompactible;
				neighbors.add(neighbor);
			} else {
				// Any compactible that is not a node is treated as a segment and stands for its P
				// end.
				final SegmentEdge segment = (SegmentEdge) neighborCompactible;
				ArrangeableNode neighbor = segment.getP();
				neighbors.add(neighbor);
			}
		}

		return neighbors;
	}

	private boolean comparePositions(final int p1, final HAlignment halign, final int p2) {
		if (halign == HAlignment.LEFT) {
			// Strict comparison means a median at exactly the bound is rejected, so two nodes of
			// one layer never align to the same median.
			if (p1 < p2) return true;
			return false;
		} else {
			if (p2 < p1) return true;
			return false;
		}
	}

	private void markSegment(ArrangeableNode node1, ArrangeableNode node2) {
		final Pair<ArrangeableNode, ArrangeableNode> key = new Pair<ArrangeableNode, ArrangeableNode>(node1, node2);
		markedSegments.add(key);
	}

	private boolean isSegmentMarked(ArrangeableNode node1, ArrangeableNode node2, VAlignment valign) {
		final Pair<ArrangeableNode, ArrangeableNode> key;
		if (valign == VAlignment.UP) {
			key = new Pair<ArrangeableNode, ArrangeableNode>(node1, node2);
		} else /* valign == VAlignment.DOWN */{
			// Segments are marked upper-to-lower, so for DOWN the pair is swapped to look up the
			// same key.
			key = new Pair<ArrangeableNode, ArrangeableNode>(node2, node1);
		}

		return markedSegments.contains(key);
	}

	private List<ArrangeableNode> getUpperLayerNeighbors(final ArrangeableNode node, final VAlignment valign) {
		if (valign == VAlignment.UP) {
			if (node.isDummy()) /*
					 * then just the predecessor could suffice (but may not, e.g. if the segment has
					 * non-predecessors)
					 */{
				// Dummy nodes follow a single segment, so one predecessor is used instead of
				// filtering by layer.
				return Arrays.asList(graph.getAnyPredecessor(node));
			} else /* then get all predecessor nodes that are in the upper layer */{
				List<ArrangeableNode> upperLayerNodes = Lists.newArrayList();
				for (ArrangeableNode pred : graph.getPredecessors(node, false)) {
					if (pred.getLayer() == node.getLayer() - 1) upperLayerNodes.add(pred);
				}
				return upperLayerNodes;
			}
		} else /* valign == VAlignment.DOWN */{
			if (node.isDummy()) /*
					 * then just the successor could suffice (but may not, e.g. if the segment has
					 * non-successors)
					 */{
				return Arrays.asList(graph.getAnySuccessor(node));
			} else /* then get all successor nodes that are in the upper layer */{
				List<ArrangeableNode> upperLayerNodes = Lists.newArrayList();
				for (ArrangeableNode succ : graph.getSuccessors(node, false)) {
					// In DOWN the adjacent layer is the next one down, so only successors exactly
					// one layer below are kept.
					if (succ.getLayer() == node.getLayer() + 1) upperLayerNodes.add(succ);
				}
				return upperLayerNodes;
			}
		}
	}

	private List<ArrangeableNode> getOrderedLayerNodes(int layer, Type middleLayerRep) {
		final List<ArrangeableNode> nodes = Lists.newArrayList();
		for (final Compactible c : compactor.getOrderedLayer(layer)) {
			nodes.add(getRepresentativeNode(c, layer, middleLayerRep));
		}

		return nodes;
	}

	private ArrangeableNode getRepresentativeNode(Compactible nodeOrSegment, int targetLayer, Type middleLayerRep) {
		assert middleLayerRep == Type.P || middleLayerRep == Type.Q;

		if (nodeOrSegment instanceof ArrangeableNode) {
			return (ArrangeableNode) nodeOrSegment;
		} else // assume it's a segment
		{
			final SegmentEdge segment = (SegmentEdge) nodeOrSegment;

			if (segment.getP().getLayer() == targetLayer) {
				return segment.getP();
			} else if (segment.getQ().getLayer() == targetLayer) {
				return segment.getQ();
			} else /* then neither end-point falls in the layer */{
				assert targetLayer > segment.getP().getLayer() && targetLayer < segment.getQ().getLayer();
				// A segment passing through the layer without an end in it is represented by the
				// requested end.
				return middleLayerRep == Type.P ? segment.getP() : segment.getQ();
			}
		}
	}

	// diagnostics

	void verifyBlocks() {
		/* test for uniqueness of blocks */
		for (int layerIndex = 0; layerIndex < compactor.getLayerCount(); layerIndex++) {
			ArrangeableNode previous = null;
			for (ArrangeableNode node : getOrderedLayerNodes(layerIndex, Type.P)) {
				if (previous != null) {
					// Two neighbors in one layer sharing a root would put them on one coordinate,
					// which the alignment bound should exclude.
					if (rootMap.get(previous) == rootMap.get(node)) {
						System.out.println("-----Found two nodes with same root-----");
						System.out.println("Node 1:  " + previous + ": " + rootMap.get(previous));
						System.out.println("Node 2:  " + node + ": " + rootMap.get(node));
					}
				}
				previous = node;
			}
		}
	}

	void verifyHorizontalOrdering(Map<ArrangeableNode, Double> xMap) {
		/* test for horizontal ordering */
		for (int layerIndex = 0; layerIndex < compactor.getLayerCount(); layerIndex++) {
			final int targetLayer = layerIndex;
			Compactible previous = null;
			for (Compactible compactible : compactor.getOrderedLayer(layerIndex)) {
				if (previous != null) {
					final ArrangeableNode o1 = getRepresentativeNode(previous, targetLayer, Type.P);
					final ArrangeableNode o2 = getRepresentativeNode(compactible, targetLayer, Type.P);

					// Neighbors in a layer must have strictly increasing coordinates; equal values
					// are reported too.
					if (xMap.get(o1) >= xMap.get(o2)) {
						final GetClass classOf = new GetClass();
						final ArrangeableNode class1 = classOf.apply(o1);
						final ArrangeableNode class2 = classOf.apply(o2);

						final StringBuilder sb = new StringBuilder();
						sb.append("--------Found Horizontal Ordering problem----------\n");
						sb.append("Node 1:  " + o1 + ": " + xMap.get(o1) + "\n");
						sb.append("Root 1:  " + rootMap.get(o1) + ": " + xMap.get(rootMap.get(o1)) + "\n");
						sb.append("Align 1: " + alignMap.get(o1) + ": " + xMap.get(alignMap.get(o1)) + "\n");
						sb.append("Class 1: " + class1 + ": " + xMap.get(class1) + "\n");
						sb.append("\n");
						sb.append("Node 2:  " + o2 + ": " + xMap.get(o2) + "\n");
						sb.append("Root 2:  " + rootMap.get(o2) + ": " + xMap.get(rootMap.get(o2)) + "\n");
						sb.append("Align 2: " + alignMap.get(o2) + ": " + xMap.get(alignMap.get(o2)) + "\n");
						sb.append("Class 2: " + class2 + ": " + xMap.get(class2) + "\n");
						sb.append("--------------------------------------------------\n");
						LOGGER.error(sb.toString());
					}
				}

				previous = compactible;
			}
		}
	}

	void printBlocks() {
		final Set<ArrangeableNode> uniqueRoots = Sets.newHashSet(rootMap.values());
		for (ArrangeableNode root : uniqueRoots) {
			printBlock(root);
		}
	}

	private void printBlock(ArrangeableNode root) {
		final List<ArrangeableNode> nodes = Lists.newArrayList();

		ArrangeableNode current = root;
		do {
			nodes.add(current);
		} while ((current = alignMap.get(current)) != root);

		System.out.println(Joiner.on(" -> ").join(nodes));
	}

	void printClasses() {
		Multimap<ArrangeableNode, ArrangeableNode> classes = AuroraUtil.bucket(graph.getNodes(), new GetClass());
		for (Entry<ArrangeableNode, ArrangeableNode> entry : classes.entries()) {
			System.out.println(entry);
		}
	}

	<T> void assignColors(Function<ArrangeableNode, T> classifier) {
		Multimap<T, ArrangeableNode> byRoot = AuroraUtil.bucket(graph.getNodes(), classifier);
		int blockNumber = 0;
		for (T key : byRoot.keySet()) {
			if (key instanceof ArrangeableNode) {
				((ArrangeableNode) key)._highlight = true;
			}

			for (ArrangeableNode node : byRoot.get(key)) {
				node._color = blockNumber;
			}

			blockNumber++;
		}
	}

}
