package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.algorithms.BoundedQueue;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.ITaskExecutor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.Sorting;
import com.syvoto.yfiles.algorithms.TaskExecutorFactory;
import com.syvoto.yfiles.algorithms.YRandom;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraphUtilities;
import com.syvoto.yfiles.layout.MultiStageLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Multi-level force-directed layout. The nodes are assigned to levels of
 * decreasing size. The nodes of the highest level are placed on a circle.
 * Then the nodes of each lower level are placed relative to pivot nodes of a
 * higher level and the positions are refined by force iterations. The
 * temperature of each node, i.e., the distance it may move in one iteration,
 * is adapted using the angle between the forces of successive iterations.
 */

class OrganicLayouter extends MultiStageLayout
{
	private ITaskExecutor defaultExecutor;
	private ITaskExecutor singleThreadedExecutor;
	
	private int nodeCount;
	
	/**
	 * The temperature of the nodes, i.e., the maximum distance a node can move
	 * in an iteration in the current stage.
	 */
	private double[] temperature;
	/**
	 * Magnitude of the force of the previous iteration.
	 */
	private double[] previousForceMagnitude;
	/**
	 * Magnitude of totalForce.
	 */
	private double[] forceMagnitude;
	private double[] forceX, forceY;
	private double[] previousForceX, previousForceY;
	/** * Cosine in previous iteration for oscillation detection. */
	private double[] previousCosine;
	
	/**
	 * Current x and y coordinates of the node centers.
	 */
	private double[] posX, posY;
	
	/**
	 * The preferred length of the edges to be drawn.
	 */
	private int preferredEdgeLength = 40;
	private double squaredPreferredLength;
	
	/**
	 * For each iteration of the process each node will be moved only by a
	 * certain distance depending on its temperature. The initial temperature,
	 * that is the maximum distance a node can move in the first iteration.
	 */
	private int initialTemperature = 15;
	
	private int pivotCount = 3;
	
	/** * Number of repositionings before we switch to the next level of detail. */
	private int iterations = 10;
	
	/** * Number of repositionings during the final phase. */
	private int finalIterations = 25;
	
	private int levelCount;
	/**
	 * The i-th entry denotes the number of nodes of level i or higher; these are the first
	 * entries of the sorted nodes.
	 */
	private int[] levelSizes;
	private Node[] sortedNodes;
	private NodeLevels levels;
	private int[] nodeLevels;
	private LayoutGraph layoutGraph;
	private Node[] graphNodes;
	
	private double averageNodeSize;
	
	/**
	 * Maximum number of neighbors to determine for each level.
	 */
	private int[] maxNeighborCounts;
	/**
	 * The neighbor lists with hop distances of all nodes for each level.
	 */
	private NeighborInfo[][] neighborInfo;
	private YRandom random;
	
	private boolean multiThreaded;
	
	/**
	 * laxity value for the force model.
	 */
	private double laxity = 2.0;
	private double repulsionFactor;
	private double attractionFactor;
	
	private static final int STAGE_INITIAL = 0;
	private static final int STAGE_REFINE = 1;
	
	/**
	 * Whether to use the triangle method for initial node positions.
	 */
	private boolean triangleMethodEnabled = true;
	private boolean seeded = false;
	private boolean considerNodeSizes;
	private static final boolean TRIANGLE_METHOD_DEFAULT = true;

	
	/**
	 * Creates a new instance of {@link OrganicLayouter}.
	 */
	public OrganicLayouter()
	{
		this.squaredPreferredLength = preferredEdgeLength * preferredEdgeLength;
	}
	
	/**
	 * Returns whether the layout runs in an multithreaded mode.
	 * @return {@code true} if the computations run in an multithreaded mode, {@code false} otherwise.
	 */
	public boolean isMultiThreaded()
	{
		return multiThreaded;
	}
	
	/**
	 * Sets whether the layout is to be run in multithreaded mode.
	 * @param multiThreaded if set to {@code true} the layout will be calculated using multithreading,
	 * {@code false} otherwise.
	 */
	public void setMultiThreaded(boolean multiThreaded)
	{
		this.multiThreaded = multiThreaded;
	}
	
	/** * Number of repositionings before we switch to the next level of detail. */
	public int getIterations()
	{
		return iterations;
	}
	
	public void setIterations(int iterations)
	{
		this.iterations = iterations;
	}
	
	/** * Number of repositionings during the final phase. */
	public int getFinalIterations()
	{
		return finalIterations;
	}
	
	public void setFinalIterations(int finalIterations)
	{
		this.finalIterations = finalIterations;
	}
	
	/** * The preferred length of the edges to be drawn. */
	public int getPreferredEdgeLength()
	{
		return preferredEdgeLength;
	}
	
	public void setPreferredEdgeLength(int preferredEdgeLength)
	{
		if(preferredEdgeLength < 0)
		throw new IllegalArgumentException("The preferred edge length is negative: " + preferredEdgeLength);
		
		this.preferredEdgeLength = preferredEdgeLength;
	}
	
	/**
	 * For each iteration of the process each node will be moved only by a certain distance depending on
	 * its temperature. The initial temperature, that is the maximum distance a node can move in the
	 * first iteration.
	 */
	public int getInitialTemperature()
	{
		return initialTemperature;
	}
	
	public void setInitialTemperature(int initialTemperature)
	{
		this.initialTemperature = initialTemperature;
	}
	
	@Override
	public void setComponentLayoutEnabled(boolean componentLayoutEnabled)
	{
		super.setComponentLayoutEnabled(componentLayoutEnabled);
	}
	
	@Override
	public void setHideGroupsStageEnabled(boolean groupHidingEnabled)
	{
		super.setHideGroupsStageEnabled(groupHidingEnabled);
	}
	
	@Override
	public void setOrientationLayoutEnabled(boolean orientationLayoutEnabled)
	{
		super.setOrientationLayoutEnabled(orientationLayoutEnabled);
	}
	
	
	@Override
	public void applyLayoutCore(LayoutGraph graph)
	{
		// Fewer than two nodes: only edge paths are reset, and positions stay.
		if (graph == null || graph.nodeCount() < 2)
		{
			if (graph != null)
			{
				LayoutGraphUtilities.resetPaths(graph, true);
			}
			return;
		}
		
		if (graph.nodeCount() == 2)
		{
			LayoutGraphUtilities.resetPaths(graph, true);
			// two nodes: place the second one below the first
			INodeCursor nodes = graph.getNodeCursor();
			Node first = nodes.node();
			graph.setCenter(first, 0, 0);
			nodes.next();
			if (considerNodeSizes)
			{
				// The gap between the node borders equals the preferred length.
				graph.setCenter(nodes.node(), 0, preferredEdgeLength + graph.getHeight(nodes.node()) / 2.0
					+ graph.getHeight(first) / 2.0);
			}
			else
			{
				graph.setCenter(nodes.node(), 0, preferredEdgeLength);
			}
			return;
		}
		
		// Must come before initializeLayout, which reads start positions through it.
		this.graphNodes = graph.getNodeArray();
		final int originalEdgeLength = preferredEdgeLength;
		if (considerNodeSizes)
		{
			averageNodeSize = 0;
			for (int i = graphNodes.length - 1; i >= 0; i--)
			{
				Node n = graphNodes[i];
				// (w + h) / 4 is half the mean side; 30 by 50 gives 20. The length then grows by
				// twice the average, so 40 becomes 80.
				averageNodeSize += (graph.getWidth(n) + graph.getHeight(n)) / 4.0;
			}
			averageNodeSize /= graphNodes.length;
			preferredEdgeLength = (int) (preferredEdgeLength + 2.0 * averageNodeSize);
		}
		
		initializeLayout(graph);
		singleThreadedExecutor = TaskExecutorFactory.SINGLE_THREADED.createExecutor();
		defaultExecutor = multiThreaded ? TaskExecutorFactory.getDefault().createExecutor() : singleThreadedExecutor;
		
		int topLevel = levelCount - 1;
		initializeCircularLayout();
		
		for (int iter = iterations - 1; iter > 0; iter--)
		{
			relaxLevel(topLevel, false);
		}
		
		final List schedule = new ArrayList();
		for (int level = levelCount - 2; level >= 0; level--)
		{
			// For level ≥ 1, the temperature is initialTemperature · 4^(level - 1) · (1 + L / 80)
			// in integer division; level 0 gets half the base. With 15 and L 40, level 2 gets 60,
			// level 1 gets 15 and level 0 gets 7.5; L 160 triples these. Higher-level nodes are
			// reset to this value too.
			final int nodesFinished = levelSizes[level];
			//temperature of the nodes of this and the higher levels; the lowest level uses half the initial temperature
			final double temp = (level > 0) ? (double) (initialTemperature * (1 << ((level - 1) << 1)) * (1 + preferredEdgeLength / 80))
				: (initialTemperature * 0.5f * (1 + preferredEdgeLength / 80));
			for (int n = nodesFinished - 1; n >= 0; n--)
			{
				final int index = sortedNodes[n].index();
				temperature[index] = temp;
			}
			
			// sortedNodes[levelSizes[level + 1] .. levelSizes[level] - 1] are the nodes that enter
			// at this level.
			for (int i = levelSizes[level + 1]; i < nodesFinished; i++)
			{
				schedule.add(new UpdateTask(this, i));
			}
			
			// Fewer than ten tasks run on the calling thread.
			if (schedule.size() < 10)
			{
				singleThreadedExecutor.execute(schedule);
			}
			else
			{
				defaultExecutor.execute(schedule);
			}
			schedule.clear();
			
			// Only level 0 uses edge attraction with repulsion, for finalIterations - 1 rounds.
			if (level < 1)
			{
				int iter = finalIterations - 1;
				while (iter > 0)
				{
					relaxLevel(level, true);
					iter--;
				}
			}
			else
			{
				// Higher levels get more rounds, (iterations - 1)(1 + level²). With 10 iterations,
				// level 2 gets 45 and level 1 gets 18.
				for (int iter = (iterations - 1) * (1 + level * level); iter > 0; --iter)
				{
					relaxLevel(level, false);
				}
			}
		}
		
		if (considerNodeSizes)
		{
			// The caller's length is restored so the enlargement does not build up over calls.
			preferredEdgeLength = originalEdgeLength;
		}
		
		for (int i = nodeCount - 1; i >= 0; i--)
		{
			graph.setCenter(graphNodes[i], posX[i], posY[i]);
		}
		
		releaseResources();
	}
	
	private void releaseResources()
	{
		graphNodes = null;
		forceX = null;
		forceY = null;
		temperature = null;
		previousForceMagnitude = null;
		forceMagnitude = null;
		previousForceX = null;
		previousForceY = null;
		previousCosine = null;
		posX = null;
		posY = null;
		maxNeighborCounts = null;
		neighborInfo = null;
		levelSizes = null;
		sortedNodes = null;
		nodeLevels = null;
		
		defaultExecutor.dispose();
		defaultExecutor = null;
		singleThreadedExecutor.dispose();
		singleThreadedExecutor = null;
	}
	
	final void updatePosition(int nextNodeIndex)
	{
		final Node node = sortedNodes[nextNodeIndex];
		final int nodeIndex = node.index();
		
		final int pivotLimit = 3;
		final Node[] pivots = new Node[pivotLimit];
		final int[] pivotDistance = new int[pivotLimit];
		
		collectNeighbors(node, pivots, pivotDistance);
		
		// A component with fewer than three higher-level nodes reuses the pivots found; without
		// any, the node keeps its position.
		if (pivots[0] == null)
		{
			return;
		}
		for (int i = 1; i < pivotLimit; i++)
		{
			if (pivots[i] == null)
			{
				pivots[i] = pivots[i - 1];
				pivotDistance[i] = pivotDistance[i - 1];
			}
		}
		
		// Needs three pivots of a higher level reachable from the node.
		final int p0 = pivots[0].index(), p1 = pivots[1].index(), p2 = pivots[2].index();
		
		if (triangleMethodEnabled)
		{
			// Six candidates: slots 0-1 come from pivots 0 and 1, slots 2-3 from pivots 0 and 2,
			// and slots 4-5 from pivots 1 and 2.
			final double[][] cornerPositions = new double[3 * 2][2];
			placeByCircleIntersection(0, 1, 0, pivots, pivotDistance, cornerPositions);
			placeByCircleIntersection(0, 2, 2, pivots, pivotDistance, cornerPositions);
			placeByCircleIntersection(1, 2, 4, pivots, pivotDistance, cornerPositions);
			placeAtTriangleCentroid(nodeIndex, cornerPositions);
		}
		else
		{
			posX[nodeIndex] = (posX[p0] + posX[p1] + posX[p2]) / 3.0;
			posY[nodeIndex] = (posY[p0] + posY[p1] + posY[p2]) / 3.0;
		}
		
		// Two force steps toward the pivot distances. The move takes effect at once because only
		// this node's entries are written, and its pivots belong to a higher level that this batch
		// does not move.
		int update = 2;
		while (update > 0)
		{
			computePivotForces(node, pivotLimit, pivots, pivotDistance);
			
			adjustTemperature(node);
			
			// The raw force is kept before scaling, so adjustTemperature compares directions of
			// unscaled forces.
			previousForceX[nodeIndex] = forceX[nodeIndex];
			previousForceY[nodeIndex] = forceY[nodeIndex];
			previousForceMagnitude[nodeIndex] = forceMagnitude[nodeIndex];
			
			// The force is scaled to unit length times temperature, so the node moves exactly its
			// temperature unless the force is zero.
			forceX[nodeIndex] *= temperature[nodeIndex];
			forceY[nodeIndex] *= temperature[nodeIndex];
			if (forceMagnitude[nodeIndex] != 0.0)
			{
				forceX[nodeIndex] /= forceMagnitude[nodeIndex];
				forceY[nodeIndex] /= forceMagnitude[nodeIndex];
			}
			
			posX[nodeIndex] += forceX[nodeIndex];
			posY[nodeIndex] += forceY[nodeIndex];
			
			update--;
		}
	}
	
	/**
	 * Chooses, among the six circle intersection points, the three with the
	 * smallest sum of pairwise distances and places the node at their centroid.
	 */
	private void placeAtTriangleCentroid(final int nodeIndex, final double[][] cornerPosition)
	{
		double[][] controlDistances = new double[3 * 2][3 * 2];
		
		for (int i = 0; i < 3 * 2; ++i)
		{
			for (int j = i + 1; j < 3 * 2; ++j)
			{
				double dx = (cornerPosition[i][0] - cornerPosition[j][0]);
				double dy = (cornerPosition[i][1] - cornerPosition[j][1]);
				controlDistances[i][j] = controlDistances[j][i] = Math.sqrt(dx * dx + dy * dy);
			}
		}
		
		//find corner triple that has smallest sum of pairwise distances
		double minDistance = Double.MAX_VALUE;
		
		int[] best = new int[3];
		for (int i = 0; i < 3 * 2; ++i)
		{
			for (int j = i + 1; j < 3 * 2; ++j)
			{
				for (int k = j + 1; k < 3 * 2; ++k)
				{
					double newDistance = controlDistances[i][j] + controlDistances[i][k] + controlDistances[j][k];
					
					// All 20 triples are checked. With a strict comparison, the first triple in
					// index order wins on ties.
					if (newDistance < minDistance)
					{
						minDistance = newDistance;
						best[0] = i;
						best[1] = j;
						best[2] = k;
					}
				}
			}
		}
		
		posX[nodeIndex] = (cornerPosition[best[0]][0] + cornerPosition[best[1]][0] + cornerPosition[best[2]][0]) / 3.0;
		posY[nodeIndex] = (cornerPosition[best[0]][1] + cornerPosition[best[1]][1] + cornerPosition[best[2]][1]) / 3.0;
	}
	
	/**
	 * Computes the intersection point(s) of two circles, one of radius
	 * hops[entry] * preferredEdgeLength / 2 around the pivot at index entry
	 * and the other of radius hops[exit] * preferredEdgeLength / 2 around the
	 * pivot at index exit. If the circles do not intersect, a point on the line
	 * through both pivots is used twice. The coordinates are stored in
	 * cornerPosition at indices first and first+1.
	 */
	private void placeByCircleIntersection(int entry, int exit, int first, final Node[] pivot, final int[] hops,
		double[][] cornerPosition)
	{
		final int p0Index = pivot[entry].index(), p1Index = pivot[exit].index();
		
		double dx = posX[p1Index] - posX[p0Index];
		double dy = posY[p1Index] - posY[p0Index];
		
		double radius0 = hops[entry] * preferredEdgeLength * 0.5f;
		double radius1 = hops[exit] * preferredEdgeLength * 0.5f;
		
		double distance = Math.sqrt(dx * dx + dy * dy);
		if (distance > 0)
		{
			final double distance2 = -2.0 * distance;
			
			//search for intersections of the 2 circles
			final double a = (radius1 * radius1 - radius0 * radius0 - distance * distance) / distance2;
			// a is the distance from pivot entry, along the line to pivot exit, to the chord
			// through both intersections: (d² + r0² - r1²) / (2d). b_h2 is the squared half chord.
			// For example, d 50 and r0 = r1 = 40 give a = 25 and b_h2 = 975.
			final double b_h2 = radius0 * radius0 - a * a;
			// A tangent point (b_h2 == 0) takes the branch below, whose last case yields it
			// exactly.
			if (b_h2 > 0)
			{
				final double b_h = Math.sqrt(b_h2);
				cornerPosition[first][0] = posX[p0Index] + (dx * a + dy * b_h) / distance;
				cornerPosition[first][1] = posY[p0Index] + (dy * a - dx * b_h) / distance;
				
				++first;
				cornerPosition[first][0] = posX[p0Index] + (dx * a - dy * b_h) / distance;
				cornerPosition[first][1] = posY[p0Index] + (dy * a + dx * b_h) / distance;
			}
			else
			{
				double alpha;
				// Here the circle around exit lies inside the one around entry. The point is
				// midway between both far sides beyond exit; d 10, r0 30, r1 5 give alpha 2.25,
				// i.e. 22.5, midway between 30 and 15.
				if (radius0 > distance + radius1)
				{
					alpha = (radius0 + radius1 + distance) / (2.0 * distance);
				}
				else
					if (radius1 > distance + radius0)
					{
						// Here the circle around entry lies inside the one around exit. The point
						// is midway between -r0 and d - r1 on the line.
						alpha = (-radius0 + (distance - radius1)) / (2.0 * distance);
					}
					else
					{
						// Here the circles are apart. The point is midway between their nearest
						// points; d 100, r0 20, r1 40 give alpha 0.4, i.e. 40, midway between 20
						// and 60.
						alpha = (radius0 + (distance - radius1)) / (2.0 * distance);
					}
				
				// Both slots get the same point, so the caller always has six corners.
				cornerPosition[first][0] = cornerPosition[first + 1][0] = posX[p0Index] + dx * alpha;
				cornerPosition[first][1] = cornerPosition[first + 1][1] = posY[p0Index] + dy * alpha;
			}
		}
		else
		{
			// coinciding pivots: use the position of the first pivot
			
			cornerPosition[first][0] = cornerPosition[first + 1][0] = posX[p0Index];
			cornerPosition[first][1] = cornerPosition[first + 1][1] = posY[p0Index];
		}
	}
	
	private void relaxLevel(final int level, final boolean forceMethod)
	{
		final int size = levelSizes[level];
		List schedule = new ArrayList(size);
		
		for (int i = 0; i < size; ++i)
		{
			schedule.add(new ForceTask(this, level, forceMethod, i));
		}
		
		if (schedule.size() < 10)
		{
			singleThreadedExecutor.execute(schedule);
		}
		else
		{
			defaultExecutor.execute(schedule);
		}
		
		// Moves are applied only after every task has finished. All forces of one round thus read
		// the same positions, whatever the thread order.
		for (int i = 0; i < size; ++i)
		{
			int index = sortedNodes[i].index();
			posX[index] += forceX[index];
			posY[index] += forceY[index];
		}
	}
	
	/**
	 * Computes the movement of a node in one iteration: either edge attraction
	 * plus neighbor repulsion or the hop-distance based neighbor force, scaled
	 * by the node's temperature.
	 */
	private void applyForce(boolean forceMethod, NodeContext ctx)
	{
		if (forceMethod)
		{
			computeEdgeForces(ctx);
		}
		else
		{
			computeGroupForces(ctx);
		}
		
		adjustTemperature(ctx.getNode());
		
		int index = ctx.getNode().index();
		previousForceX[index] = forceX[index];
		previousForceY[index] = forceY[index];
		previousForceMagnitude[index] = forceMagnitude[index];
		
		forceX[index] *= temperature[index];
		forceY[index] *= temperature[index];
		if (forceMagnitude[index] != 0.0)
		{
			forceX[index] = forceX[index] / forceMagnitude[index];
			forceY[index] = forceY[index] / forceMagnitude[index];
		}
	}
	
	private void initializeCircularLayout()
	{
		final int topLevel = levelCount - 1;
		final int size = levelSizes[topLevel];
		double xcenter = 0, ycenter = 0;
		// L / 4 is integer division. With 3 levels and L 40 the radius is 8 · 10 = 80.
		double radius = (1 << levelCount) * (preferredEdgeLength / 4);
		int i;
		final Node[] pivot = new Node[3];
		final int[] pivotHops = new int[3];
		
		for (i = 0; i < pivotCount; ++i)
		{
			final Node primaryNode = sortedNodes[i];
			posX[primaryNode.index()] = Math.sin(2 * Math.PI * i / pivotCount) * radius;
			posY[primaryNode.index()] = Math.cos(2 * Math.PI * i / pivotCount) * radius;
			// Called for the neighbor lists that the top-level relaxation needs; a top-level node
			// finds no pivots.
			collectNeighbors(primaryNode, pivot, pivotHops);
		}
		for (i = 0; i < size; i++)
		{
			xcenter += posX[sortedNodes[i].index()];
			ycenter += posY[sortedNodes[i].index()];
		}
		// Moves the centroid of the top level to the origin.
		xcenter /= size;
		ycenter /= size;
		
		for (i = 0; i < size; i++)
		{
			posX[sortedNodes[i].index()] -= xcenter;
			posY[sortedNodes[i].index()] -= ycenter;
		}
	}
	
	private void initializeLayout(final LayoutGraph graph)
	{
		this.layoutGraph = graph;
		
		if (seeded)
		{
			// A fixed seed gives the same layout for the same graph and settings.
			this.random = new YRandom(42);
		}
		else
			this.random = new YRandom();
		
		LayoutGraphUtilities.resetPaths(graph, true);
		nodeCount = graph.nodeCount();
		
		// initializes pre-defined values
		squaredPreferredLength = preferredEdgeLength * preferredEdgeLength;
		// With L 40 and laxity 2, repulsionFactor is 64000 / 4 = 16000 and attractionFactor is 1 /
		// 160. The squared length is recomputed before this because the length may have been
		// enlarged for node sizes.
		repulsionFactor = squaredPreferredLength * preferredEdgeLength / (2.0 * laxity);
		attractionFactor = 1.0 / (2.0 * laxity * preferredEdgeLength);
		// At least three nodes reach this point, so the default of 3 stays.
		pivotCount = Math.min(nodeCount, pivotCount);
		
		levels = computeNodeLevels(graph, pivotCount);
		levelCount = levels.levelCount;
		levelSizes = levels.levelSizes;
		sortedNodes = levels.sortedNodes;
		nodeLevels = levels.nodeLevels;
		
		temperature = new double[nodeCount];
		previousForceMagnitude = new double[nodeCount];
		forceMagnitude = new double[nodeCount];
		forceX = new double[nodeCount];
		forceY = new double[nodeCount];
		previousForceX = new double[nodeCount];
		previousForceY = new double[nodeCount];
		previousCosine = new double[nodeCount];
		posX = new double[nodeCount];
		posY = new double[nodeCount];
		
		computeNeighborCounts();
		
		neighborInfo = new NeighborInfo[nodeCount][levelCount];
		
		for (int i = 0; i < nodeCount; ++i)
		{
			//initialize constants
			temperature[i] = initialTemperature;
			// A start value of 1 makes a first positive cosine count as the same sign.
			previousCosine[i] = 1;
			
			//initial forces
			previousForceX[i] = previousForceY[i] = 0;
			forceX[i] = forceY[i] = 0;
			
			// Relies on graphNodes[i].index() == i, since all arrays are indexed by Node.index()
			// and results are written back by i.
			posX[i] = graph.getCenterX(graphNodes[i]);
			posY[i] = graph.getCenterY(graphNodes[i]);
		}
	}
	
	/**
	 * Computes the force on v from its pivots, based on the hop distance of
	 * each pivot to v.
	 */
	private void computePivotForces(Node v, int pivotLimit, final Node[] pivot, final int[] pivotHops)
	{
		final int vIndex = v.index();
		final double nodeX = posX[vIndex];
		final double nodeY = posY[vIndex];
		double totalX = 0, totalY = 0;
		
		for (int i = pivotLimit - 1; i >= 0; i--)
		{
			final int pivotIndex = pivot[i].index();
			double xDiff, yDiff, distance2;
			xDiff = posX[pivotIndex] - nodeX;
			yDiff = posY[pivotIndex] - nodeY;
			distance2 = xDiff * xDiff + yDiff * yDiff;
			// A pivot at the same position contributes nothing.
			if (distance2 > 0)
			{
				int hops = pivotHops[i];
				// Along the direction to the pivot, the force is (d² / (hL)² - 1) / h. It is zero
				// at d = h·L, pulls when farther and pushes when closer. For example, L 40, h 2, d
				// 100 give (10000 / 6400 - 1) / 2 ≈ 0.28.
				final double forceDividend = distance2 / (hops * hops * squaredPreferredLength) - 1;
				final double forceMultiplier = Math.sqrt(distance2) * hops;
				final double force = forceDividend / forceMultiplier;
				final double fx = xDiff * force;
				final double fy = yDiff * force;
				
				totalX += fx;
				totalY += fy;
			}
		}
		
		forceX[vIndex] = totalX;
		forceY[vIndex] = totalY;
		forceMagnitude[vIndex] = Math.sqrt(totalX * totalX + totalY * totalY);
	}
	
	/**
	 * Computes the force on v from its collected neighbors of the context's
	 * level, based on their hop distances to v. Neighbors with a hop distance
	 * of zero are skipped.
	 */
	private void computeGroupForces(NodeContext ctx)
	{
		final Node v = ctx.getNode();
		final int vIndex = v.index();
		final int level = ctx.getIndex();
		final NeighborInfo info = neighborInfo[vIndex][level];
		final Node[] neighborsWithHops = info.neighbors;
		final int[] neighborHops = info.hopDistances;
		
		double totalX = 0, totalY = 0;
		
		for (int i = maxNeighborCounts[level] - 1; i >= 0; i--)
		{
			final int neighborIndex = neighborsWithHops[i].index();
			final int hops = neighborHops[i];
			// A zero hop distance would divide by zero below.
			if (hops == 0)
			{
				continue;
			}
			double xDiff = posX[neighborIndex] - posX[vIndex];
			double yDiff = posY[neighborIndex] - posY[vIndex];
			double distance2 = xDiff * xDiff + yDiff * yDiff;
			// Nodes at the same position get a random direction and are treated as 0.1 apart,
			// which keeps the force finite. Each task draws from its own generator.
			if (distance2 == 0)
			{
				//Zero distance between nodes: use a random offset in [-0.5, 0.5).
				YRandom random = ctx.getRandom();
				xDiff = random.nextDouble(-0.5, 0.5);
				yDiff = random.nextDouble(-0.5, 0.5);
				distance2 = 0.01;
			}
			
			// Same model as computePivotForces: the balance point is hops times the preferred
			// length.
			final double forceDividend = distance2 / (hops * hops * squaredPreferredLength) - 1;
			final double forceMultiplier = Math.sqrt(distance2) * hops;
			final double force = forceDividend / forceMultiplier;
			final double fx = xDiff * force;
			final double fy = yDiff * force;
			
			totalX += fx;
			totalY += fy;
		}
		
		forceX[vIndex] = totalX;
		forceY[vIndex] = totalY;
		forceMagnitude[vIndex] = Math.sqrt(totalX * totalX + totalY * totalY);
	}
	
	/**
	 * Computes the attraction force on v along its in- and out-edges and adds
	 * the repulsion force from its collected neighbors of the context's level.
	 */
	private void computeEdgeForces(NodeContext ctx)
	{
		final Node v = ctx.getNode();
		final int vIndex = v.index();
		final Node[] neighborsWithHops = neighborInfo[vIndex][ctx.getIndex()].neighbors;
		double xDiff, yDiff, distance2;
		
		double totalX = 0, totalY = 0;
		double fx = 0, fy = 0;
		
		final Edge first = v.firstInEdge();
		for (Edge edge = first; edge != null; edge = edge.nextInEdge())
		{
			Node neighbor = edge.source();
			int index = neighbor.index();
			double force;
			xDiff = posX[index] - posX[vIndex];
			yDiff = posY[index] - posY[vIndex];
			distance2 = xDiff * xDiff + yDiff * yDiff;
			force = Math.sqrt(distance2) * attractionFactor;
			fx = xDiff * force;
			fy = yDiff * force;
			totalX += fx;
			totalY += fy;
		}
		
		for (Edge edge = v.firstOutEdge(); edge != null; edge = edge.nextOutEdge())
		{
			Node neighbor = edge.target();
			int index = neighbor.index();
			double force;
			xDiff = posX[index] - posX[vIndex];
			yDiff = posY[index] - posY[vIndex];
			distance2 = xDiff * xDiff + yDiff * yDiff;
			force = Math.sqrt(distance2) * attractionFactor;
			fx = xDiff * force;
			fy = yDiff * force;
			totalX += fx;
			totalY += fy;
		}
		
		// compute repulsion force on v due to its neighbors
		for (int i = maxNeighborCounts[ctx.getIndex()] - 1; i >= 0; i--)
		{
			final Node neighbor = neighborsWithHops[i];
			final int neighborIndex = neighbor.index();
			xDiff = posX[vIndex] - posX[neighborIndex];
			yDiff = posY[vIndex] - posY[neighborIndex];
			distance2 = xDiff * xDiff + yDiff * yDiff;
			if (distance2 == 0)
			{
				xDiff = ctx.getRandom().nextDouble(-0.5, 0.5);
				yDiff = ctx.getRandom().nextDouble(-0.5, 0.5);
				distance2 = 0.01;
			}
			// Repulsion is L³ / (2 · laxity · d²) and attraction is d² / (2 · laxity · L), so for
			// one edge and one repelling node the two cancel at d = L.
			final double force = repulsionFactor / (distance2 * Math.sqrt(distance2));
			fx = xDiff * force;
			fy = yDiff * force;
			
			totalX += fx;
			totalY += fy;
		}
		
		forceX[vIndex] = totalX;
		forceY[vIndex] = totalY;
		forceMagnitude[vIndex] = Math.sqrt(totalX * totalX + totalY * totalY);
	}
	
	private void adjustTemperature(Node node)
	{
		final int nodeIndex = node.index();
		double temp = temperature[nodeIndex];
		double cosine;
		double previousMagnitude = previousForceMagnitude[nodeIndex];
		double mag = forceMagnitude[nodeIndex];
		// Without both magnitudes the angle is undefined, so temperature and previous cosine stay
		// unchanged.
		if ((mag == 0.0) || (previousMagnitude == 0.0))
		{
			return;
		}
		
		// cosine of the angle between the current and the previous force
		cosine = (forceX[nodeIndex] * previousForceX[nodeIndex] + forceY[nodeIndex] * previousForceY[nodeIndex])
			/ (mag * previousMagnitude);
		
		// A cosine with the same sign as last time changes temperature by 0.45·cosine, a sign
		// change by 0.15·cosine. From 15, cosine 1 twice gives 15.45, while cosine -1 after 1
		// gives 14.85.
		if (previousCosine[nodeIndex] * cosine > 0)
		{
			temp += cosine * 0.45;
		}
		else
		{
			temp += cosine * 0.15;
		}
		
		previousCosine[nodeIndex] = cosine;
		temperature[nodeIndex] = temp;
	}
	
	/**
	 * Determines the number of neighbors to consider in the neighbor
	 * detection process for each level.
	 */
	private void computeNeighborCounts()
	{
		final int sizeThreshold = 10000;
		int level;
		int sizeAdjustingLevel = 0;
		
		// from the first level whose squared size does not exceed the threshold on,
		// all other nodes of a level are taken as neighbors
		int totalCount = layoutGraph.edgeCount() * 2;
		// At least 10000, so small graphs still get generous lists.
		if (totalCount < sizeThreshold)
		{
			totalCount = sizeThreshold;
		}
		int levels = levelCount;
		
		for (level = 0; level < levels; ++level)
		{
			// This finds the first level whose size squared is at most 10000, i.e. at most 100
			// nodes. From there on, every other node of the level is a neighbor. The top level has
			// pivotCount nodes, so such a level always exists.
			if ((double) levelSizes[level] * levelSizes[level] - sizeThreshold <= 0)
			{
				sizeAdjustingLevel = level;
				break;
			}
		}
		
		maxNeighborCounts = new int[levels];
		for (level = 0; level < levels; level++)
		{
			if (level >= sizeAdjustingLevel)
			{
				maxNeighborCounts[level] = Math.max(levelSizes[level] - 1, pivotCount - 1);
			}
			else
			{
				// Roughly 2 · totalCount / size neighbors, at least pivotCount - 1 and at most
				// size - 1. For example, 5000 edges and 2000 nodes give 10000 · 2 / 2000 = 10.
				maxNeighborCounts[level] = Math.max(pivotCount - 1, Math.min(
					(int) (totalCount * interpolate(level, 0, 2, sizeThreshold, 1) / levelSizes[level]),
					levelSizes[level] - 1));
			}
		}
		// Level 0 gets twice as many, capped by the other nodes; 10 becomes 20.
		maxNeighborCounts[0] = Math.min(2 * maxNeighborCounts[0], nodeCount - 1);
	}
	
	/**
	 * Piecewise-linear interpolation on the interval [x1 .. x2].
	 */
	private static double interpolate(int x, int x1, int y1, int x2, int y2)
	{
		if (x <= x1)
		{
			return y1;
		}
		if ((x1 <= x && x <= x2))
		{
			// Casting before dividing avoids integer division. For example, x 1 on (0, 2) to
			// (10000, 1) gives 1.9999.
			return (double) (y2 - y1) / (x2 - x1) * (x - x1) + y1;
		}
		return y2;
	}
	
	/**
	 * Collects the neighbors of v by a breadth-first search. For each level up
	 * to the level of v, the first found nodes of at least that level are
	 * stored with their hop distances, up to the maximum neighbor count of the
	 * level. The first three found nodes of a higher level than v are stored
	 * as pivots together with their hop distances. The search stops when all
	 * pivots are found and all neighbor lists are full, or when no node is left.
	 */
	private void collectNeighbors(Node v, Node[] pivots, int[] hops)
	{
		// Capacity suffices because a node is marked visited when queued, so it is appended at
		// most once.
		final BoundedQueue bfscontext = new BoundedQueue(nodeCount + 1);
		final boolean[] nodeVisit = new boolean[nodeCount];
		final int[] distances = new int[nodeCount];
		final int vIndex = v.index();
		boolean done = false;
		int pivotsFound = 0;
		final int pivotLimit = 3;
		// lowest level whose neighbor list is not yet full
		int count = 0;
		// Only levels up to v's own level get lists; levelCounts[k] is the fill of list k.
		final int[] levelCounts = new int[nodeLevels[vIndex] + 1];
		
		//allocate arrays for the level of interest list
		for (int lvl = nodeLevels[vIndex]; lvl >= 0; --lvl)
		{
			neighborInfo[vIndex][lvl] = new NeighborInfo();
			neighborInfo[vIndex][lvl].neighbors = new Node[maxNeighborCounts[lvl]];
			neighborInfo[vIndex][lvl].hopDistances = new int[maxNeighborCounts[lvl]];
		}
		
		// Direct neighbors of v are 1 hop away. Later, hopsToV is the distance of the dequeued
		// node plus one.
		int hopsToV = 1;
		
		Node currentNode = v;
		for (;;)
		{
			// Visit currentNode
			nodeVisit[currentNode.index()] = true;
			
			// in-edges are visited first, then out-edges
			boolean inEdges = true;
			Edge edge = currentNode.firstInEdge();
			if (edge == null)
			{
				inEdges = false;
				edge = currentNode.firstOutEdge();
			}
			while (edge != null)
			{
				final Node neighbor = inEdges ? edge.source() : edge.target();
				final int index = neighbor.index();
				if (! nodeVisit[index]) // visit neighbor
				{
					nodeVisit[index] = true;
					// add neighbor to breadth-first context
					bfscontext.append(neighbor);
					distances[index] = hopsToV; // distance of neighbor to v
					// add the neighbor to the lists of the levels it shares with v
					final int minLevel = Math.min(nodeLevels[index], nodeLevels[vIndex]);
					// The list of level k takes nodes of level k or higher. A neighbor therefore
					// joins the lists from count up to the lower of its own level and v's level.
					for (int k = count; k <= minLevel; ++k)
					{
						if (levelCounts[k] >= maxNeighborCounts[k])
						{
							// count moves only past the lowest full lists. A full list above count
							// is skipped but does not move count.
							if (k == count)
							{
								++count;
							}
						}
						else
						{
							neighborInfo[vIndex][k].neighbors[levelCounts[k]] = neighbor;
							neighborInfo[vIndex][k].hopDistances[levelCounts[k]++] = hopsToV;
						}
					}
					// Pivots are the first three nodes of a strictly higher level in breadth-first
					// order, i.e. among the nearest, and hops keeps their distances. A top-level
					// node has none, so done stays false and the search runs through its whole
					// component.
					if (! done && pivotsFound < pivotLimit && nodeLevels[index] > nodeLevels[vIndex])
					{
						hops[pivotsFound] = hopsToV;
						pivots[pivotsFound++] = neighbor;
						if (pivotsFound == pivotLimit)
						{
							done = true;
						}
					}
				}
				// In-edges come first, then out-edges, so edge direction is ignored. nodeVisit
				// keeps a node reached both ways from being added twice.
				if (inEdges)
				{
					edge = edge.nextInEdge();
					if (edge == null)
					{
						inEdges = false;
						edge = currentNode.firstOutEdge();
					}
				}
				else
				{
					edge = edge.nextOutEdge();
				}
			}
			// visit the next node in breadth-first context
			
			if (bfscontext.isEmpty())
			{
				break;
			}
			currentNode = (Node) bfscontext.dequeue();
			// The search ends only once all three pivots are known and every list up to v's level
			// is full.
			hopsToV = distances[currentNode.index()] + 1;
			
			//if we have found enough neighbors
			if (done && count > nodeLevels[vIndex])
			{
				break;
			}
		}
	}
	
	/**
	 * Indicates whether the layout places nodes of lower levels using circle intersections
	 * around their pivots instead of the barycenter of the pivots.
	 * @return {@code true} if the triangle method is used; {@code false} otherwise.
	 * The default value is {@code true}.
	 */
	public boolean isTriangleMethodEnabled()
	{
		return triangleMethodEnabled;
	}
	
	/**
	 * Specifies whether the layout places nodes of lower levels using circle intersections
	 * around their pivots instead of the barycenter of the pivots.
	 * @param triangleMethodEnabled {@code true} if the triangle method should be used;
	 * {@code false} otherwise.
	 */
	public void setTriangleMethodEnabled(boolean triangleMethodEnabled)
	{
		this.triangleMethodEnabled = triangleMethodEnabled;
	}
	
	/**
	 * Specifies whether a seeded default random number generator should
	 * be used.
	 * @return {@code true} if a random number generator with a fixed seed is used,
	 * {@code false} otherwise.
	 */
	public boolean isSeeded()
	{
		return seeded;
	}
	
	/**
	 * Specifies whether a seeded default random number generator should
	 * be used.
	 * @param seeded {@code true} if a random number generator with a fixed seed should be used,
	 * {@code false} otherwise.
	 */
	public void setSeeded(boolean seeded)
	{
		this.seeded = seeded;
	}
	
	/**
	 * Gets the currently used laxity.
	 */
	double getLaxity()
	{
		return laxity;
	}
	
	/**
	 * Sets the laxity of the force model; attraction and repulsion are scaled by its inverse.
	 * @param laxity a positive value
	 */
	void setLaxity(double laxity)
	{
		if (laxity <= 0)
		{
			throw new IllegalArgumentException("Laxity value needs to be > 0.");
		}
		this.laxity = laxity;
	}
	
	/**
	 * Indicates whether actual node sizes should be taken into account or ignored.
	 * @return whether node sizes should be considered during layout calculation.
	 */
	public boolean isConsiderNodeSizes()
	{
		return considerNodeSizes;
	}
	
	/**
	 * Configures whether node sizes will be considered in the layout calculation.
	 * @param considerNodeSizes whether node sizes should be considered.
	 */
	public void setConsiderNodeSizes(boolean considerNodeSizes)
	{
		this.considerNodeSizes = considerNodeSizes;
	}
	
	/**
	 * Selects, among the first depthCounterCurrent nodes of depth, the nodes that do not lie within
	 * the breadth-first neighborhood of a previously selected node. Entry i + 1 of the result is 1 if
	 * node i was selected and 0 otherwise; entry 0 holds the number of selected nodes.
	 */
	static final int[] computeLevelBoundaries(final LayoutGraph graph, final Node[] depth,
		final int depthCounterCurrent, final int depthCounterSucc)
	{
		// Nodes chosen for a level are at least fill hops apart. fill = 2^depthCounterSucc, so
		// level 1 uses 2 and level 2 uses 4, and a chosen node covers every node within 1 or 3
		// hops.
		final int fill = 1 << depthCounterSucc;
		int levelClusterCount = 0;
		int[] pcenter = new int[depthCounterCurrent + 1];
		Arrays.fill(pcenter, - 1);
		final BoundedQueue bfscontext = new BoundedQueue(graph.nodeCount());
		// Holds the nodes plus one null separator per layer, hence the extra fill + 1 slots.
		final BoundedQueue currentRunS = new BoundedQueue(graph.nodeCount() + fill + 1);
		final int[] nodeIndex = new int[graph.nodeCount()];
		
		for (int i = 0; i < depth.length; ++i)
		{
			nodeIndex[depth[i].index()] = i;
		}
		
		// Each search uses its own mark i + 1, or -(i + 1) while a node is queued. Marks from
		// earlier searches therefore never match and never need clearing, and neither value equals
		// the initial 0.
		final int[] levelMarks = new int[graph.nodeCount()];
		
		for (int i = 0; i < depthCounterCurrent; ++i)
		{
			// -1 means not yet reached, 0 means within range of a chosen node, 1 means chosen.
			// Nodes are taken greedily in the order of depth, so earlier nodes win.
			if (pcenter[i + 1] == - 1)
			{
				breadthFirstLevel(depth[i], fill, i + 1, currentRunS, levelMarks, bfscontext);
				++levelClusterCount;
				pcenter[i + 1] = 1;
				// The first node appended is depth[i] itself. Dropping it keeps the chosen node
				// from being reset to 0 below.
				bfscontext.dequeue();
				
				while (! bfscontext.isEmpty())
				{
					Node node = (Node) bfscontext.dequeue();
					int index = nodeIndex[node.index()];
					if (index < depthCounterCurrent)
					{
						pcenter[index + 1] = 0;
					}
				}
			}
		}
		pcenter[0] = levelClusterCount;
		return pcenter;
	}
	
	/**
	 * Breadth-first search starting with node u over in- and out-edges that visits at most cap
	 * layers. Visited nodes are marked with level in seenSource and appended to addition; nodes
	 * waiting in the queue are marked with -level.
	 * @param u the source node
	 * @param cap the maximum number of layers to visit.
	 * @param level the mark of the visited nodes.
	 * @param auxQueue the working queue of the search.
	 * @param seenSource the marks of the nodes.
	 * @param addition receives all visited nodes.
	 */
	static final void breadthFirstLevel(final Node u, final int cap, final int level, final BoundedQueue auxQueue,
		final int[] seenSource, final BoundedQueue addition)
	{
		// With cap 1 only u is visited, and with cap 2 its direct neighbors too. In general, nodes
		// up to cap - 1 hops away are visited.
		int traversed = cap;
		auxQueue.clear();
		auxQueue.enqueue(u);
		// null separates two layers
		auxQueue.enqueue(null);
		
		while (! auxQueue.isEmpty())
		{
			Node head = (Node) auxQueue.dequeue();
			if (head == null)
			{
				--traversed;
				// Stops after cap layers, or when nothing follows the separator because the
				// component is used up.
				if (traversed == 0 || auxQueue.isEmpty())
				{
					break;
				}
				// Every layer is closed by a separator, so the next null ends the layer now being
				// dequeued.
				auxQueue.enqueue(null);
				head = (Node) auxQueue.dequeue();
				if (head == null)
				{
					break;
				}
			}
			addition.enqueue(head);
			seenSource[head.index()] = level;
			
			for (Edge edge = head.firstOutEdge(); edge != null; edge = edge.nextOutEdge())
			{
				final Node w = edge.target();
				final int index = w.index();
				// A node is marked -level when queued, so a node reached over several edges is
				// queued only once.
				if (seenSource[index] != level && seenSource[index] != - level)
				{
					auxQueue.enqueue(w);
					seenSource[index] = - level;
				}
			}
			for (Edge edge = head.firstInEdge(); edge != null; edge = edge.nextInEdge())
			{
				final Node w = edge.source();
				final int index = w.index();
				if (seenSource[index] != level && seenSource[index] != - level)
				{
					auxQueue.enqueue(w);
					seenSource[index] = - level;
				}
			}
		}
	}
	
	/**
	 * Assigns the nodes to levels. Level 0 contains all nodes, each higher level a selection of the
	 * nodes of the level below; the nodes of higher levels are moved to the front of the sorted nodes.
	 */
	private static NodeLevels computeNodeLevels(final LayoutGraph graph, int pivotLimit)
	{
		final int nodeCount = graph.nodeCount();
		
		// About one level per power of ten plus one. For example, 500 nodes give log10 500 = 2.69,
		// so 2 + 2 = 4 levels before any early stop.
		int levelCount = (int) (Math.log(nodeCount) / Math.log(10)) + 2;
		final int[] levelSizes = new int[levelCount];
		final int[] nodeLevels = new int[nodeCount];
		final NodeLevels levels = new NodeLevels();
		
		final Node[] sortedNodes = Sorting.sortNodesByDegree(graph);
		
		for (int i = 0; i < nodeCount; ++i)
		{
			nodeLevels[i] = 0;
		}
		
		levelSizes[0] = nodeCount;
		for (int lvl = 1; lvl < levelCount; ++lvl)
		{
			final int[] levelSize = computeLevelBoundaries(graph, sortedNodes, levelSizes[lvl - 1], lvl);
			levelSizes[lvl] = levelSize[0];
			int swapIndex = 0;
			for (int i = 1; i <= levelSizes[lvl - 1]; ++i)
			{
				if (levelSize[i] == 1)
				{
					nodeLevels[sortedNodes[i - 1].index()] = lvl;
					// Moves chosen nodes to the front. After each pass, the first levelSizes[lvl]
					// entries are exactly the nodes of level lvl or higher.
					swapNodes(sortedNodes, swapIndex++, i - 1);
				}
			}
			// If at most pivotLimit nodes were chosen, the level is padded with the following
			// entries of sortedNodes to exactly pivotLimit and becomes the top level.
			if (levelSizes[lvl] < pivotLimit + 1)
			{
				for (int i = levelSizes[lvl]; i < pivotLimit; ++i)
				{
					nodeLevels[sortedNodes[i].index()] = lvl;
				}
				levelSizes[lvl] = pivotLimit;
				levelCount = lvl + 1;
				break;
			}
		}
		// Otherwise the top level is cut to its first pivotLimit nodes and the rest drop one
		// level. Either way, the top level always has exactly pivotLimit nodes.
		if (levelSizes[levelCount - 1] > pivotLimit)
		{
			for (int i = pivotLimit; i < levelSizes[levelCount - 1]; ++i)
			{
				nodeLevels[sortedNodes[i].index()] = levelCount - 2;
			}
			levelSizes[levelCount - 1] = pivotLimit;
		}
		
		levels.levelCount = levelCount;
		levels.levelSizes = levelSizes;
		levels.sortedNodes = sortedNodes;
		levels.nodeLevels = nodeLevels;
		
		return levels;
	}
	
	/**
	 * Swaps two elements in an array.
	 */
	private static void swapNodes(final Node[] nodes, final int max, final int currMax)
	{
		Node tn = nodes[max];
		nodes[max] = nodes[currMax];
		nodes[currMax] = tn;
	}

	
	static final class NodeLevels
	{
		int levelCount;
		/**
		 * The i-th entry denotes the number of nodes of level i or higher.
		 */
		int[] levelSizes;
		Node[] sortedNodes;
		int[] nodeLevels;
	}
	
	static final class NeighborInfo
	{
		Node[] neighbors;
		int[] hopDistances;
	}
	
	private static class NodeContext
	{
		private Node node;
		private int index;
		private YRandom random;
		private final OrganicLayouter layout;

		
		NodeContext(OrganicLayouter layout, final Node node, final int index)
		{
			this.layout = layout;
			this.node = node;
			this.index = index;
			// Built on the thread that fills the schedule, so the shared generator is drawn in a
			// fixed order and a seeded run stays reproducible with multiple threads.
			this.random = new YRandom(this.layout.random.nextInt());
		}
		
		public YRandom getRandom()
		{
			return random;
		}
		
		public Node getNode()
		{
			return node;
		}
		
		/**
		 * Holds the level whose neighbor list is used.
		 */
		public int getIndex()
		{
			return index;
		}
	}

	
	private static class UpdateTask implements Runnable
	{
		private int nodeIndex;
		private final OrganicLayouter layout;
		
		UpdateTask(OrganicLayouter layout, final int index)
		{
			this.layout = layout;
			this.nodeIndex = index;
		}
		
		@Override
		public void run()
		{
			layout.updatePosition(nodeIndex);
		}
	}

	
	private static class ForceTask implements Runnable
	{
		private boolean useInEdges;
		private NodeContext context;
		private final OrganicLayouter layout;

		
		ForceTask(OrganicLayouter layout, final int index, final boolean useInEdges, final int sortedIndex)
		{
			this.layout = layout;
			this.useInEdges = useInEdges;
			// index is the level and sortedIndex the position in sortedNodes.
			this.context = new NodeContext(this.layout, this.layout.sortedNodes[sortedIndex], index);
		}
		
		@Override
		public void run()
		{
			layout.applyForce(useInEdges, context);
		}
	}
}
