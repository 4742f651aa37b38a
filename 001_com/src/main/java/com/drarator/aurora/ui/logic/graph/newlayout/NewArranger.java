/*
 * Lays out a set of arrangeables as a layered graph and writes positions and edge polylines back
 * onto them. configure supplies the layering, properizing, crossing, coordinate and sizing stages,
 * and it has to run before arrange0. arrange0 builds one ArrangeableNode per arrangeable, grouping
 * nodes into clusters. It then either runs the legacy pipeline on everything or pre-processes with
 * YWorksArranger, falling back to legacy when too many constraints remain. The legacy pipeline
 * builds a constraint graph, breaks cycles, layers and properizes it, minimizes crossings and
 * assigns coordinates. setCoordinates then copies positions back and builds polylines by walking
 * chains of dummy nodes.
 */
package com.drarator.aurora.ui.logic.graph.newlayout;

import com.google.common.collect.ImmutableList;
import com.drarator.aurora.ui.logic.element.Arrangeable;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.Polyline;
import com.drarator.aurora.ui.logic.element.PolylineTable;
import com.drarator.aurora.ui.logic.graph.newlayout.sizing.ArrangeableSizeCalculator;
import com.drarator.aurora.ui.logic.graph.newlayout.sparse.CompactionGraph;
import com.drarator.aurora.ui.plugins.plot.constraints.ArrangerConstraintCriteria;
import com.drarator.aurora.ui.plugins.plot.constraints.PlotConstraintProvider;
import com.drarator.aurora.ui.view.DialogManager;
import com.drarator.aurora.ui.view.arrangement.AbstractArranger;
import com.drarator.aurora.ui.view.arrangement.ArrangeableCollection;
import com.drarator.aurora.ui.view.arrangement.ArrangerGroupingCriteria;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Point;
import java.awt.Window;
import java.awt.geom.Point2D;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewArranger extends AbstractArranger{

	public static final boolean DEBUG_GROUPING = false;
	private static final boolean SKIP_LINKS_IN_THE_SAME_CLUSTER = false;
	private static final Logger LOGGER = LoggerFactory.getLogger(NewArranger.class);
	
	/**
	 * Above this many constraints the legacy pipeline is used instead. The message formats the
	 * number with the default locale's NumberFormat when the class loads, so 4000 may read as
	 * "4,000".
	 */
	private static final int LEGACY_ARRANGE_THRESHOLD = 4000;
	private static final String LEGACY_ARRANGE_MESSAGE_FORMAT = "Because your PERT has more than %s constraints, legacy arrange will be used";
	private static final String LEGACY_ARRANGE_MESSAGE = String.format(LEGACY_ARRANGE_MESSAGE_FORMAT, 
																	   NumberFormat.getInstance().format(LEGACY_ARRANGE_THRESHOLD));
	
	protected boolean 					 _useLegacyArrange = false;
	protected LayerCalculator _layerCalc;
	protected Properizer _properizer;
	protected CrossingMinimizer _crossingMin;
	protected VerticalCoordinateAssigner _verticalCoordAssigner;
	protected HorizontalCoordinateAssigner _horizontalCoordAssigner;
	protected ArrangeableSizeCalculator _sizeCalculator;
	protected CycleBreaker _cycleBreaker;
	protected ImmutableList<LayeringManipulator> _layeringManipulators;

	/**
	 * Every stage field stays null until this runs, so it must precede any arrange. The
	 * manipulators are copied into an immutable list, and each call creates a new CycleBreaker.
	 */
	public void configure(final LayerCalculator layerCalculator, 
	                      final Iterable<? extends LayeringManipulator> layeringManipulators, 
						  final Properizer properizer, 
						  final CrossingMinimizer crossingMin, 
						  final HorizontalCoordinateAssigner xAssigner, 
						  final VerticalCoordinateAssigner yAssigner, 
						  final ArrangeableSizeCalculator sizeCalculator, 
						  final boolean useLegacyArrange){

		this._sizeCalculator = sizeCalculator;
		this._layerCalc = layerCalculator;
		this._layeringManipulators = ImmutableList.copyOf(layeringManipulators);
		this._properizer = properizer;
		this._crossingMin = crossingMin;
		this._horizontalCoordAssigner = xAssigner;
		this._verticalCoordAssigner = yAssigner;
		this._cycleBreaker = new CycleBreaker();
		_useLegacyArrange = useLegacyArrange;
	}

	/**
	 * This arranger has no caching ability.
	 */
	@Override
	public boolean hasCache(final Set<Object> elements) {
		return false;
	}

	@Override
	public Map<Integer, Integer> getProgressModules() {
		return Collections.emptyMap();
	}

	@Override
	protected Object arrange0(final Set<Object> selection, final ArrangeableCollection arrangeables, final boolean createNewModel, 
							  final ArrangerConstraintCriteria constraintController, final ArrangerGroupingCriteria groupingController) {
		
		final ImmutableList<Arrangeable> allArrangeables = arrangeables.getAll();
		final Map<Identifier, ArrangeableNode> nodeMap = createNodes(allArrangeables);

		if(_useLegacyArrange) {
			legacyArrange(allArrangeables, nodeMap, constraintController);
		}
		else {	
			final YWorksArranger arranger = new YWorksArranger();
			
			final YWorksArranger.PreProcessingState preProcessingState = arranger.preProcessGraph(allArrangeables, nodeMap, constraintController, false);
			
			// Bail out if the number of constraints after pre-processing still exceeds the arrange threshold
			if(useLegacyArrange(preProcessingState._constraintCount)) {
				legacyArrange(allArrangeables, nodeMap, constraintController);
				// null means there is no follow-up work, because legacyArrange has already written
				// positions and polylines.
				return null;
			}
			
			int clusterShiftX = 0;
			
			// Arrange all singleton clusters by legacy arrange
			if(!preProcessingState._arrangeablesSingleton.isEmpty()) {
				
				legacyArrange(preProcessingState._arrangeablesSingleton, nodeMap, constraintController);
			
				// The right edge left by the singleton layout becomes the x offset passed to
				// completeArrange for the linked arrangeables. With no singletons the offset stays
				// 0.
				clusterShiftX = (int) _horizontalCoordAssigner.getRightEdge();
			}

			arranger.completeArrange(preProcessingState._arrangeablesLinked, clusterShiftX, this::isCanceled);
		
			// Deferred work for the caller. It rechecks cancellation when it runs, so a cancel
			// between arranging and running skips bentleyOttman.
			return new Runnable(){	@Override
			public void run() {

				if(!isCanceled()) {
					arranger.bentleyOttman(preProcessingState._arrangeablesLinked);
				}
			}};
		}

		return null;
	}

	/**
	 * The dialog is only queued on the Swing event thread, so the method returns true at once. At
	 * exactly 4000 constraints it returns false.
	 */
	protected boolean useLegacyArrange(final int numGraphEdges) {
		
		if(numGraphEdges > LEGACY_ARRANGE_THRESHOLD) {
			SwingUtilities.invokeLater(() -> {
				final Window parent = DialogManager.getInstance().requestDialogParent();
				JOptionPane.showMessageDialog(parent, LEGACY_ARRANGE_MESSAGE, null, JOptionPane.INFORMATION_MESSAGE);
			});
			
			return true;
		}
		
		return false;
	}
	
	protected void legacyArrange(final ImmutableList<Arrangeable> arrangeables, final Map<Identifier, ArrangeableNode> nodeMap, 
								 final ArrangerConstraintCriteria constraintController) {
		
		final Digraph<ArrangeableNode> graph = createGraph(arrangeables, nodeMap, constraintController);
		// Cycles are broken before the graph is handed to the layer calculator in the overload
		// below.
		_cycleBreaker.breakCycles(graph);
		
		legacyArrange(arrangeables, nodeMap, graph);
	}

	protected void legacyArrange(final ImmutableList<Arrangeable> arrangeables, final Map<Identifier, ArrangeableNode> nodeMap, 
								 final Digraph<ArrangeableNode> graph) {
		
		// Each manipulator receives the layering produced by the one before it. Properizing,
		// crossing minimization and both coordinate passes then act on the same graph in this
		// order. The vertical pass uses the CompactionGraph that crossing minimization returns, so
		// it has to come after it.
		Layering<ArrangeableNode> layering = _layerCalc.buildLayeredGraph(graph);
		for (final LayeringManipulator manip : this._layeringManipulators) {
			layering = manip.manipulateLayering(graph, layering);
		}

		_properizer.properize(graph, layering);
		final CompactionGraph compactionGraph = _crossingMin.minimizeCrossings(graph, layering);
		_horizontalCoordAssigner.assignCoordinates(graph);
		_verticalCoordAssigner.assignCoordinates(graph, compactionGraph);

		// Only the given arrangeables are updated, so a call with just the singletons leaves the
		// linked arrangeables untouched.
		setCoordinates(arrangeables, graph, nodeMap);
	}

	protected Digraph<ArrangeableNode> createGraph(final ImmutableList<Arrangeable> arrangeables, 
												   final Map<Identifier, ArrangeableNode> nodeMap, 
												   final ArrangerConstraintCriteria constraintController) {
		
		// All nodes of this subset are added before any edge, so the hasNode check below can
		// reject constraints that reach outside the subset.
		Digraph<ArrangeableNode> graph = new ArrangeableNodeSimpleDigraph();

		for(final Arrangeable s : arrangeables) {
			final ArrangeableNode node = nodeMap.get(s.getUniqueName());
			graph.addNode(node);
		}

		for (final Arrangeable s : arrangeables) {

			final Identifier sId = s.getUniqueName();

			if (sId == null) {
				continue;
			}

			final Iterable<ConstraintWrapper> constraints = constraintController.getConstraints(s.getGuiModelElement(), PlotConstraintProvider.Situation.ARRANGEMENT);
			for(final ConstraintWrapper constraint : constraints) {
				
				if(constraint == null) {
					continue;
				}
				
				final Identifier first = constraint.getFirstElement();

				// Only constraints whose first element is this arrangeable are kept. A constraint
				// reported from both of its ends therefore adds one edge, not two.
				if(first == null || !first.equals(sId)) {
					continue;
				}
				
				if(constraintController == null || constraintController.isConstraintEnabled(constraint)){

					final ArrangeableNode node1 = nodeMap.get(constraint.getFirstElement());
					final ArrangeableNode node2 = nodeMap.get(constraint.getSecondElement());
					
					node1.getAssociatedCluster();

					if(node1 == null || node2 == null) {
						continue;
					}
					// A constraint from a node to itself is dropped, as is any constraint whose
					// other end lies outside this graph, as happens when only the singletons are
					// arranged.
					if(node1 == node2) {
						continue;
					}
					if (!graph.hasNode(node1) || !graph.hasNode(node2)) {
						continue;
					}

					graph.addEdge(node1, node2);
					
				}
				
			}

		}
		
		return graph;
	}

	protected Map<Identifier, ArrangeableNode> createNodes(final ImmutableList<Arrangeable> allArrangeables) {
		
		final Map<Identifier, ArrangeableNode> nodeMap = new HashMap<Identifier, ArrangeableNode>();
		
		for(final Arrangeable s : allArrangeables) {
			
			ArrangeableNode node = new ArrangeableNode(s);
			
			// Absolute sizes are copied only when the arrangeable opts in, while the size
			// calculator's ratios are always set.
			if (s.isUseAbsoluteHeight()) {
				node.setAbsoluteHeight(s.getAbsoluteHeight());
			}
			if (s.isUseAbsoluteWidth()) {
				node.setAbsoluteWidth(s.getAbsoluteWidth());
			}
			
			node.setHeightRatio(_sizeCalculator.getHeightRatio(s));
			node.setWidthRatio(_sizeCalculator.getWidthRatio(s));
			
			// Nodes are keyed by unique name, so a later arrangeable with the same name replaces
			// the earlier node.
			nodeMap.put(s.getUniqueName(), node);
		}
		
		//Build the clusters from the established association
		buildClusters(allArrangeables, nodeMap);
		
		return nodeMap;
	}
	
	protected void buildClusters(final ImmutableList<Arrangeable> allArrangeables, final Map<Identifier, ArrangeableNode> nodeMap) {
		
		// Every member placed in a cluster is marked visited, so when another member comes up in
		// the outer loop its cluster is not built again.
		final Set<Arrangeable> visited = new HashSet<Arrangeable>();
		
		for(final Arrangeable s : allArrangeables) {
			
			if(visited.contains(s)) {
				continue;
			}
			
			final Arrangeable[][] structuredAssociates = s.getAssociatedArrangeables();
			
			if(structuredAssociates == null) {
				continue;
			}
			
			//map node --> locations
			final Map<ArrangeableNode, Point> structuredLocations = new HashMap<ArrangeableNode, Point>();
			// The node grid keeps the shape of the arrangeable grid. Null rows stay null and null
			// cells leave null entries, so each node keeps its row and column index.
			final ArrangeableNode[][] convertedAssociates = new ArrangeableNode[structuredAssociates.length][];
			
			//This is some minor hackery to convert the structure from element to nodes
			for(int ii = 0; ii < structuredAssociates.length; ii++) {
				
				final Arrangeable[] row = structuredAssociates[ii];
				
				if(row == null) {
					
					continue;
					
				}
				
				final ArrangeableNode[] convertedRow = new ArrangeableNode[row.length];

				for(int jj = 0; jj < row.length; jj++) {
				
					final Arrangeable currArrangeable = row[jj];
					
					if(currArrangeable == null) {
						continue;
					}
					
					final ArrangeableNode node = nodeMap.get(currArrangeable.getUniqueName());
					convertedRow[jj] = node;
					
					// Current positions are truncated to ints, so x 12.7 and y 3.2 give Point(12,
					// 3).
					structuredLocations.put(node, new Point((int)currArrangeable.getX(), (int)currArrangeable.getY()));
					visited.add(currArrangeable);
				}
				convertedAssociates[ii] = convertedRow;
			}
			// Constructed for its effect on the member nodes
			new ArrangeableCluster(convertedAssociates, structuredLocations);
		}
	}

	protected void setCoordinates(final ImmutableList<Arrangeable> arrangeables, final Digraph<ArrangeableNode> graph, final Map<Identifier, ArrangeableNode> nodeMap) {
		
		for (final Arrangeable s : arrangeables) {
			
			final ArrangeableNode node = nodeMap.get(s.getUniqueName());
			
			// The int casts truncate the node coordinates, so 99.9 becomes 99.
			s.setPosition((int)node.getX(), (int)node.getY());
			s.setPolylineTable(buildPolylineTable(graph, node));
		}
	}

	protected PolylineTable buildPolylineTable(final Digraph<ArrangeableNode> graph, final ArrangeableNode startNode) {
		
		final PolylineTable polylines = new PolylineTable();

		// Only dummy successors start a polyline, and a direct edge to a real node gets no entry.
		// Each entry is keyed by the real node at the end of the dummy chain.
		for(final ArrangeableNode succ : graph.getSuccessors(startNode, false)) {
			
			if(!succ.isDummy()) {
				continue;
			}
			
			final List<Point2D> points = new ArrayList<Point2D>();

			// minLayer is the start node's layer plus its layer width, so dummies inside the start
			// node's span add no points. A node in layer 2 with width 3 gives minLayer 5, so
			// dummies in layers 3 and 4 are skipped.
			final ArrangeableNode finalNode = findPolyline(graph, succ, points, startNode.getLayer() + SimpleLayerCalculator.getLayerWidth(startNode));
			final Arrangeable finalArr = (Arrangeable)finalNode.getUserObject();
			
			polylines.setPolyline(finalArr.getUniqueName(), finalArr.getQualifier(), simplify(startNode, finalNode, points));
		}

		if(polylines.isEmpty()) {
			// An empty table is replaced by the shared PolylineTable.EMPTY instance.
			return PolylineTable.EMPTY;
		}
		
		return polylines;
	}

	protected Polyline simplify(final ArrangeableNode pred, final ArrangeableNode succ, final List<Point2D> points) {
		final Point first = pred.getLocationPoint();
		final Point last = succ.getLocationPoint();

		final Polyline simplified = new Polyline();

		// A point is dropped when its Y equals both neighbours' Y under AuroraUtil.equals.
		// Neighbours come from the unsimplified list, with the two end nodes as outer neighbours.
		// With start (0,5), points (10,5), (20,5), (30,8) and end (40,8), (10,5) is dropped and
		// (20,5) and (30,8) are kept.
		for(int i = 0; i < points.size(); i++) {
			
			final Point2D previous = (i - 1 >= 0 ? points.get(i - 1) : first);
			final Point2D current = points.get(i);
			final Point2D next = (i + 1 < points.size() ? points.get(i + 1) : last);

			if(AuroraUtil.equals(previous.getY(), current.getY()) && AuroraUtil.equals(current.getY(), next.getY())) {
				continue;
			}

			simplified.addPoint(current);
		}

		return simplified;
	}

	protected ArrangeableNode findPolyline(final Digraph<ArrangeableNode> graph, final ArrangeableNode node, final List<Point2D> outPoints, final int minLayer) {

		// Follows getAnySuccessor from each dummy, so each dummy leads to one next node, and the
		// recursion depth equals the chain length. The first non-dummy node ends the walk and is
		// returned.
		if(node.isDummy()) {
			if(node.getLayer() >= minLayer) {
				outPoints.add(node.getLocationPoint());
			}

			return findPolyline(graph, graph.getAnySuccessor(node), outPoints, minLayer);
		}

		else {
			return node;
		}
	}
}
