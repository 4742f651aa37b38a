/*
 * Reduces edge crossings in a layered graph by repeated layer-by-layer sweeps that alternate
 * forward and backward. Long edges are handled as segments grouped in containers rather than as
 * one dummy vertex per layer. Each sweep starts from the order the previous sweep stored in a
 * CompactionGraph. For each adjacent pair of layers it folds P vertices (Q when sweeping backward)
 * into containers, orders the next layer's vertices by the heuristic's measure, merges them with
 * the containers by position, and splits containers where segments end. Crossings are counted per
 * pair, and the sweep with the fewest total crossings is returned.
 */
package com.drarator.aurora.ui.logic.graph.newlayout.sparse;

import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.drarator.aurora.ui.logic.graph.newlayout.ArrangeableNode;
import com.drarator.aurora.ui.logic.graph.newlayout.BoundedRange;
import com.drarator.aurora.ui.logic.graph.newlayout.CrossingMinimizer;
import com.drarator.aurora.ui.logic.graph.newlayout.CrossingReductionHeuristic;
import com.drarator.aurora.ui.logic.graph.newlayout.Digraph;
import com.drarator.aurora.ui.logic.graph.newlayout.Layering;
import com.drarator.aurora.ui.logic.graph.newlayout.NewEdge;
import com.drarator.aurora.util.AuroraUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SparseCrossingMinimizer implements CrossingMinimizer {

	/**
	 * BACKWARD walks layers from maximum to minimum and swaps in- and out-edges, predecessors and
	 * successors, and the roles of P and Q vertices.
	 */
	private static enum Direction {
		FORWARD, BACKWARD
	}

	private static final Logger LOGGER = LoggerFactory.getLogger(SparseCrossingMinimizer.class);
	/**
	 * When true, the lowest-crossing sweep is returned instead of the last one.
	 */
	public static final boolean USE_BEST_RESULT = true;
	/**
	 * When true, repeated predecessors reached over parallel edges count once in the heuristic
	 * measure.
	 */
	public static final boolean CALCULATE_UNIQUE_PREDS = true;

	/**
	 * Number of sweeps; the do-while loop still runs one sweep when this is zero or negative.
	 */
	private final int _iterationLimit;
	private final CrossingReductionHeuristic _heuristic;

	public SparseCrossingMinimizer(CrossingReductionHeuristic heuristic) {
		this(heuristic, 10);
	}

	public SparseCrossingMinimizer(CrossingReductionHeuristic heuristic, int iterations) {
		_heuristic = heuristic;
		_iterationLimit = iterations;
	}

	@Override
	public CompactionGraph minimizeCrossings(Digraph<ArrangeableNode> graph,
											 Layering<ArrangeableNode> layering) {
		// The starting order is the layering's own per-layer lists, with each layer's active
		// segments placed after its vertices.
		CompactionGraph prevCompactionGraph = constructInitialCompactionGraph(graph, layering);
		CompactionGraph bestCompactionGraph = null;
		int bestTotalCrossings = Integer.MAX_VALUE;
		int bestIteration = 0;
		double avgCrossings = Double.MAX_VALUE;

		int iteration = 0;
		do {
			CompactionGraph compactionGraph = new CompactionGraph();

			// Even iterations run from the minimum layer upward and odd ones back down, so each
			// sweep orders against the previous sweep's result in the opposite direction.
			Direction direction = iteration % 2 == 0 ? Direction.FORWARD : Direction.BACKWARD;
			BoundedRange layerIndices = new LayerIndexRange(layering, direction);

			LinkedList<SparseLayerComponent> layer0 = buildFirstLayer(prevCompactionGraph, layerIndices.getStart());
			addToCompactionGraph(layer0, graph, compactionGraph, layerIndices.getStart());

			int totalCrossings = 0;
			for (int layerIndex : layerIndices) {
				int nextLayerIndex = layerIndex + layerIndices.getStep();

				// The copy is taken before minimizeCrossings2Layer removes P vertices and joins
				// containers of layer0 in place, so countCrossings sees the layer as it was before
				// that step.
				List<SparseLayerComponent> layer0Copy = deepCopy(layer0);
				LinkedList<SparseLayerComponent> layer1 = minimizeCrossings2Layer(graph, prevCompactionGraph, layer0, layerIndex, nextLayerIndex, direction);

				totalCrossings += countCrossings(graph, layer0Copy, layer1, layerIndex, nextLayerIndex, direction);
				addToCompactionGraph(layer1, graph, compactionGraph, nextLayerIndex);

				layer0 = layer1;
			}

			// Exponential moving average that is only logged; for example, a previous average of
			// 10 and a current total of 20 give 0.9*10 + 0.1*20 = 11.
			avgCrossings = (iteration == 0) ? totalCrossings : 0.9 * avgCrossings + 0.1 * totalCrossings;
			LOGGER.debug(String.format("Iteration %d. Total Crossings: %d. Avg Crossings: %.2f", iteration, totalCrossings, avgCrossings));

			// Strict less-than keeps the earliest sweep among equal totals.
			if (USE_BEST_RESULT && totalCrossings < bestTotalCrossings) {
				bestCompactionGraph = compactionGraph;
				bestTotalCrossings = totalCrossings;
				bestIteration = iteration;
			}

			// The next sweep orders against this result even when it is not the best one.
			prevCompactionGraph = compactionGraph;
			++iteration;
		} while (iteration < _iterationLimit);
		LOGGER.debug("Best result: " + bestTotalCrossings + ", iteration: " + bestIteration);

		return USE_BEST_RESULT ? bestCompactionGraph : prevCompactionGraph;
	}

	/**
	 * A segment stays active from its P vertex's layer through its Q vertex's layer inclusive,
	 * because removal happens only after that layer's segments are added. For example, P on layer
	 * 2 and Q on layer 5 put the segment on layers 2, 3, 4 and 5. The P and Q vertices themselves
	 * are not placed; their segment stands in for them.
	 */
	private CompactionGraph constructInitialCompactionGraph(Digraph<ArrangeableNode> graph,
													 		Layering<ArrangeableNode> layering) {
		CompactionGraph compactionGraph = new CompactionGraph();
		Set<SegmentEdge> activeSegments = new LinkedHashSet<SegmentEdge>();

		for (int i = layering.getMinimumLayer(); i <= layering.getMaximumLayer(); ++i) {
			Set<SegmentEdge> segmentsToRemove = new HashSet<SegmentEdge>();
			List<ArrangeableNode> layerNodes = layering.getLayer(i);
			for (ArrangeableNode node : layerNodes) {
				if (node.getType() == ArrangeableNode.Type.P) {
					// getOnlyElement throws unless the P vertex has exactly one out-edge.
					SegmentEdge segment = (SegmentEdge) Iterables.getOnlyElement(graph.getOutEdges(node));
					activeSegments.add(segment);
				} else if (node.getType() == ArrangeableNode.Type.Q) {
					SegmentEdge segment = (SegmentEdge) Iterables.getOnlyElement(graph.getInEdges(node));
					segmentsToRemove.add(segment);
				} else {
					compactionGraph.addToLayer(node, i);
				}
			}

			for (SegmentEdge segment : activeSegments) {
				compactionGraph.addToLayer(segment, i);
			}

			activeSegments.removeAll(segmentsToRemove);
		}

		return compactionGraph;
	}

	/**
	 * Keeps only vertices from the stored order and drops segments. rectifyLayer then adds empty
	 * containers around the vertices and between them.
	 */
	private LinkedList<SparseLayerComponent> buildFirstLayer(CompactionGraph compactionGraph,
												 			 int startIndex) {
		List<Compactible> orderedNodes = compactionGraph.getOrderedLayer(startIndex);

		LinkedList<SparseLayerComponent> layer0 = new LinkedList<SparseLayerComponent>();
		for (Compactible node : orderedNodes) {
			if (node instanceof ArrangeableNode) {
				layer0.add((SparseLayerComponent) node);
			}
		}
		rectifyLayer(layer0);
		return layer0;
	}

	/**
	 * The order of steps matters: P removal needs the alternating layout that rectifyLayer
	 * produced. Positions must be set before measures are computed. Q insertion must come before
	 * rectifyLayer restores the alternation.
	 */
	public LinkedList<SparseLayerComponent> minimizeCrossings2Layer(Digraph<ArrangeableNode> graph,
																	CompactionGraph prevCompactionGraph,
												 					LinkedList<SparseLayerComponent> layer0,
												 					int layer0Index,
												 					int layer1Index,
												 					Direction direction) {
		removePVertices(graph, layer0, layer0Index, layer1Index, direction);
		calculatePositions(layer0);

		LinkedList<SparseLayerComponent> layer1 = createNextLayer(graph, prevCompactionGraph, layer0, layer0Index, layer1Index, direction);

		addQVertices(graph, layer1, layer1Index, direction);
		rectifyLayer(layer1);

		return layer1;
	}

	/**
	 * Containers are replaced by a fresh container from create() that has the original joined into
	 * it, so the copy holds its own container objects. Vertices are shared with the original list.
	 */
	private LinkedList<SparseLayerComponent> deepCopy(List<SparseLayerComponent> layer) {
		LinkedList<SparseLayerComponent> backup = new LinkedList<SparseLayerComponent>();

		for (SparseLayerComponent obj : layer) {
			if (obj instanceof SegmentContainer) {
				SegmentContainer oldContainer = (SegmentContainer) obj;
				SegmentContainer newContainer = ((SegmentContainer) obj).create();
				newContainer.join(oldContainer);

				obj = newContainer;
			}
			backup.add(obj);
		}

		return backup;
	}

	private void removePVertices(Digraph<ArrangeableNode> graph,
								 LinkedList<SparseLayerComponent> layer0,
								 int layer0Index,
								 int layer1Index,
								 Direction direction) {
		// Expects the layout container, vertex, container, and so on; the casts fail otherwise. A
		// forward P vertex has its segment appended to the preceding container, and the following
		// container is joined in. For example, [C1, v, C2, p, C3] becomes [C1, v, C2+seg+C3].
		ListIterator<SparseLayerComponent> listIterator = layer0.listIterator();
		while (listIterator.hasNext()) {
			SegmentContainer preceedingContainer = (SegmentContainer) listIterator.next();

			if (!listIterator.hasNext()) {
				break;
			}

			SegmentContainer succeedingContainer = null;

			ArrangeableNode node = (ArrangeableNode) listIterator.next();
			if ((direction == Direction.FORWARD && node.getType() == ArrangeableNode.Type.P) ||
				(direction == Direction.BACKWARD && node.getType() == ArrangeableNode.Type.Q)) {

				listIterator.remove();

				if (listIterator.hasNext()) {
					succeedingContainer = (SegmentContainer) listIterator.next();
					listIterator.remove();
				}

				Iterable<NewEdge<ArrangeableNode>> outEdges = getOutEdges(graph, node, direction);
				assert Iterables.size(outEdges) == 1;
				SegmentEdge segment = (SegmentEdge) Iterables.getOnlyElement(outEdges);
				assert segment.getFirst().getLayer() <= layer1Index && segment.getSecond().getLayer() >= layer1Index;

				preceedingContainer.append(segment);
				if (succeedingContainer != null) {
					preceedingContainer.join(succeedingContainer);
				}

				// Steps back so the merged container is read again as the next preceding
				// container.
				listIterator.previous();
			}
		}
	}

	/**
	 * Each component's position is the total size of the components before it. For example, sizes
	 * 2, 1 and 3 give positions 0, 2 and 3.
	 */
	private void calculatePositions(LinkedList<SparseLayerComponent> layer0) {
		int prevPosition = 0;
		int prevSize = 0;
		for (SparseLayerComponent component : layer0) {
			int position = prevPosition + prevSize;
			component.setPosition(position);

			prevPosition = position;
			prevSize = component.size();
		}
	}

	/**
	 * The next layer's vertices follow the previous sweep's order for layer1Index. A plain vertex
	 * is taken directly. A segment contributes its P vertex only when that vertex lies on this
	 * layer, which is where the segment starts. Segments passing through arrive instead through
	 * layer0's non-empty containers. Empty containers are dropped.
	 */
	private LinkedList<SparseLayerComponent> createNextLayer(Digraph<ArrangeableNode> graph,
															 CompactionGraph prevCompactionGraph,
															 LinkedList<SparseLayerComponent> layer0,
															 int layer0Index,
															 int layer1Index,
															 Direction direction) {
		List<Compactible> orderedLayer = prevCompactionGraph.getOrderedLayer(layer1Index);
		LinkedList<SegmentContainer> newContainers = new LinkedList<SegmentContainer>();
		LinkedList<ArrangeableNode> newVertices = new LinkedList<ArrangeableNode>();

		for (Compactible compactible : orderedLayer) {
			ArrangeableNode node = null;

			if (compactible instanceof SegmentEdge) {
				SegmentEdge segment = (SegmentEdge) compactible;
				ArrangeableNode pVertex = getPredecessor(segment, direction);
				if (pVertex.getLayer() == layer1Index) {
					node = pVertex;
				}
			} else {
				node = (ArrangeableNode) compactible;
				assert (direction == Direction.FORWARD && node.getType() != ArrangeableNode.Type.Q) ||
					   (direction == Direction.BACKWARD && node.getType() != ArrangeableNode.Type.P);
			}

			if (node != null) {
				newVertices.add(node);
				// Measures are computed after calculatePositions has set layer0's positions.
				calculateMeasure(node, graph, direction);
			}
		}

		for (SparseLayerComponent obj : layer0) {
			if (obj instanceof SegmentContainer) {
				SegmentContainer container = (SegmentContainer) obj;
				if (container.size() > 0) {
					newContainers.add(container);
				}
			}
		}

		return merge(newVertices, newContainers);
	}

	private void calculateMeasure(ArrangeableNode node, Digraph<ArrangeableNode> graph, Direction direction) {
		Iterable<ArrangeableNode> preds = getPredecessors(graph, node, direction);
		if (CALCULATE_UNIQUE_PREDS) {
			preds = Sets.newHashSet(preds);
		}

		double measure = _heuristic.evaluate(preds);
		LOGGER.trace("aligning {}={} against predecessors {}", node, measure, preds);
		node.setMeasure(measure);
	}

	/**
	 * Both sorts are stable, so equal measures keep the previous sweep's order. A vertex goes
	 * first if its measure is at most the container's first slot, and the container goes first if
	 * the measure is at least its last slot. Otherwise the container is split around the vertex.
	 */
	private LinkedList<SparseLayerComponent> merge(LinkedList<ArrangeableNode> vertices,
												   LinkedList<SegmentContainer> containers) {
		LinkedList<SparseLayerComponent> layer1 = new LinkedList<SparseLayerComponent>();

		Collections.sort(vertices, new Comparator<ArrangeableNode>() {
			@Override
			public int compare(ArrangeableNode o1, ArrangeableNode o2) {
				return Double.compare(o1.getMeasure(), o2.getMeasure());
			}
		});
		Collections.sort(containers, new Comparator<SegmentContainer>() {
			@Override
			public int compare(SegmentContainer o1, SegmentContainer o2) {
				return Double.compare(o1.getPosition(), o2.getPosition());
			}
		});

		while (!vertices.isEmpty() || !containers.isEmpty()) {
			if (vertices.isEmpty()) {
				layer1.add(containers.poll());
				continue;
			}
			if (containers.isEmpty()) {
				layer1.add(vertices.poll());
				continue;
			}

			ArrangeableNode vertex = vertices.peek();
			SegmentContainer container = containers.peek();

			if (AuroraUtil.lessThanOrEqual(vertex.getMeasure(), container.getPosition())) {
				layer1.add(vertices.poll());
			} else if (AuroraUtil.greaterThanOrEqual(vertex.getMeasure(), container.getPosition() + container.size() - 1)) {
				layer1.add(containers.poll());
			} else {
				vertices.poll();
				containers.poll();

				// For example, a container at position 4 with size 5 covers slots 4 to 8. A
				// measure of 5.3 gives k = ceil(1.3) = 2, so two segments stay and the remainder
				// starts at position 6.
				int k = (int) Math.ceil(vertex.getMeasure() - container.getPosition());
				SegmentContainer newContainer = container.split(k);
				newContainer.setPosition(container.getPosition() + k);

				// The split-off remainder is placed directly after the vertex and is not compared
				// with later vertices.
				layer1.add(container);
				layer1.add(vertex);
				layer1.add(newContainer);
			}
		}

		return layer1;
	}

	/**
	 * Where a segment's Q vertex (P when sweeping backward) lies on targetLayer, the container is
	 * split at the iterator's position. The vertex and the remainder container are inserted after
	 * the current container.
	 */
	private void addQVertices(Digraph<ArrangeableNode> graph,
							  LinkedList<SparseLayerComponent> layer1,
							  int targetLayer,
							  Direction direction) {
		ListIterator<SparseLayerComponent> it1 = layer1.listIterator();
		while (it1.hasNext()) {
			Object obj = it1.next();

			if (obj instanceof SegmentContainer) {
				SegmentContainer container = (SegmentContainer) obj;

				Iterator<SegmentEdge> it2 = container.iterator();
				while (it2.hasNext()) {
					SegmentEdge segment = it2.next();

					ArrangeableNode successor = getSuccessor(segment, direction);
					assert segment.getFirst().getLayer() <= targetLayer && segment.getSecond().getLayer() >= targetLayer;

					if (successor.getLayer() == targetLayer) {
						// Here we might find the endpoint of a previous edge segment container
						SegmentContainer newContainer = container.split(it2); //possibly empty segment container

						it1.add(successor);
						it1.add(newContainer);
						// Steps back so that the next call to it1.next() returns the remainder,
						// and its segments are scanned too.
						it1.previous();
					}
				}
			}
		}
	}

	/**
	 * Indices are assigned to layer1 here, overwriting earlier ones. Each layer0 component gets a
	 * list of the layer1 indices its edges reach. A segment still held in a layer1 container maps
	 * to that container's index; otherwise it maps to its end vertex's index.
	 */
	private int countCrossings(Digraph<ArrangeableNode> graph,
						   	   List<SparseLayerComponent> layer0,
						   	   List<SparseLayerComponent> layer1,
						   	   int layer0Index,
						   	   int layer1Index,
						   	   Direction direction) {
		Map<SegmentEdge, SegmentContainer> containerMap = new HashMap<SegmentEdge, SegmentContainer>();

		int layer1IndexCounter = 0;
		for (SparseLayerComponent layer1Obj : layer1) {
			layer1Obj.setIndex(layer1IndexCounter++);

			if (layer1Obj instanceof SegmentContainer) {
				SegmentContainer container = (SegmentContainer) layer1Obj;
				for (SegmentEdge edge : container) {
					containerMap.put(edge, container);
				}
			}
		}

		List<List<Integer>> edgeLists = new ArrayList<List<Integer>>();
		for (SparseLayerComponent layer0Obj : layer0) {
			List<Integer> edgeList = new ArrayList<Integer>();
			edgeLists.add(edgeList);

			if (layer0Obj instanceof ArrangeableNode) {
				ArrangeableNode node = (ArrangeableNode) layer0Obj;

				Iterable<NewEdge<ArrangeableNode>> outEdges = getOutEdges(graph, node, direction);
				for (NewEdge<ArrangeableNode> outEdge : outEdges) {
					int successorIndex;
					if (containerMap.containsKey(outEdge)) {
						assert outEdge instanceof SegmentEdge;
						successorIndex = containerMap.get(outEdge).getIndex();
					} else {
						ArrangeableNode successor = outEdge.getOther(node);
						assert successor.getLayer() == layer1Index;
						successorIndex = successor.getIndex();
					}
					edgeList.add(successorIndex);
				}
			} else if (layer0Obj instanceof SegmentContainer) {
				for (SegmentEdge segment : (SegmentContainer) layer0Obj) {
					int successorIndex;
					if (containerMap.containsKey(segment)) {
						successorIndex = containerMap.get(segment).getIndex();
					} else {
						ArrangeableNode successor = getSuccessor(segment, direction);
						successorIndex = successor.getIndex();
					}
					edgeList.add(successorIndex);
				}
			}
		}

		// Each endpoint crosses all previously seen endpoints with a greater index
		int crossings = 0;
		SortedMap<Integer, Integer> accumulatorTree = Maps.newTreeMap();

		// Endpoints from one component are recorded only after all of them are counted, so edges
		// sharing a source never cross each other. For example, lists [2] and [0, 1] give 1 + 1 =
		// 2 crossings.
		for (List<Integer> edgeList : edgeLists) {
			for (Integer endpoint : edgeList) {
				// tailMap(endpoint + 1) holds the counts of the strictly greater indices seen so
				// far.
				SortedMap<Integer, Integer> seenIndices = accumulatorTree.tailMap(endpoint + 1);
				Collection<Integer> seenIndexCounts = seenIndices.values();
				crossings += AuroraUtil.sum(seenIndexCounts);
			}

			for (Integer endpoint : edgeList) {
				Integer current = accumulatorTree.get(endpoint);
				accumulatorTree.put(endpoint, current == null ? 1 : current + 1);
			}
		}

		return crossings;
	}

	/**
	 * Adds containers at both ends, joins adjacent containers, and inserts an empty container
	 * between adjacent vertices, so the layer alternates strictly and starts and ends with a
	 * container. For example, [v, w] becomes [C, v, C, w, C].
	 */
	private void rectifyLayer(LinkedList<SparseLayerComponent> layer) {
		layer.addFirst(new SegmentContainer_LinkedList());
		layer.addLast(new SegmentContainer_LinkedList());

		ListIterator<SparseLayerComponent> iterator = layer.listIterator();
		Object previous = null;
		while (iterator.hasNext()) {
			Object next = iterator.next();

			if (previous instanceof SegmentContainer && next instanceof SegmentContainer) {
				((SegmentContainer) previous).join((SegmentContainer) next);
				iterator.remove();

				next = previous;
			} else if (previous instanceof ArrangeableNode && next instanceof ArrangeableNode) {
				// previous() moves back over w, add inserts the container before it, and next()
				// returns w again.
				iterator.previous();
				iterator.add(new SegmentContainer_LinkedList());
				next = iterator.next();
			}

			previous = next;
		}
	}

	/**
	 * A P or Q vertex is recorded as its segment, so a segment appears on every layer from its P
	 * layer to its Q layer, the same as in constructInitialCompactionGraph.
	 */
	private void addToCompactionGraph(List<SparseLayerComponent> layer,
									  Digraph<ArrangeableNode> graph,
									  CompactionGraph compactionGraph,
									  int layerIndex) {
		for (SparseLayerComponent component : layer) {
			if (component instanceof SegmentContainer) {
				SegmentContainer container = (SegmentContainer) component;
				for (SegmentEdge edge : container) {
					compactionGraph.addToLayer(edge, layerIndex);
				}
				continue;
			}

			ArrangeableNode node = (ArrangeableNode) component;
			if (node.getType() == ArrangeableNode.Type.P) {
				SegmentEdge segment = (SegmentEdge) Iterables.getOnlyElement(graph.getOutEdges(node));
				compactionGraph.addToLayer(segment, layerIndex);
			} else if (node.getType() == ArrangeableNode.Type.Q) {
				SegmentEdge segment = (SegmentEdge) Iterables.getOnlyElement(graph.getInEdges(node));
				compactionGraph.addToLayer(segment, layerIndex);
			} else {
				compactionGraph.addToLayer(node, layerIndex);
			}
		}
	}

	/**
	 * Direction-aware helpers: BACKWARD swaps predecessors with successors, in-edges with
	 * out-edges, and the two ends of an edge.
	 */
	private <T> Iterable<T> getPredecessors(Digraph<T> graph, T node, Direction direction) {
		return direction == Direction.FORWARD ? graph.getPredecessors(node, false) : graph.getSuccessors(node, false);
	}


	private <T> Iterable<NewEdge<T>> getOutEdges(Digraph<T> graph, T node, Direction direction) {
		return direction == Direction.FORWARD ? graph.getOutEdges(node) : graph.getInEdges(node);
	}

	private <T> T getPredecessor(NewEdge<T> edge, Direction direction) {
		return direction == Direction.FORWARD ? edge.getFirst() : edge.getSecond();
	}

	private <T> T getSuccessor(NewEdge<T> edge, Direction direction) {
		return direction == Direction.FORWARD ? edge.getSecond() : edge.getFirst();

	}

	/**
	 * A forward range runs from the minimum to the maximum layer, and a backward range runs in
	 * reverse.
	 */
	private static class LayerIndexRange extends BoundedRange {
		public LayerIndexRange(Layering<ArrangeableNode> layering, Direction direction) {
			if (direction == Direction.FORWARD) {
				reset(layering.getMinimumLayer(), layering.getMaximumLayer());
			} else {
				reset(layering.getMaximumLayer(), layering.getMinimumLayer());
			}
		}
	}

}
