/*
 * Lays out arrangeables with a force-directed simulation. It builds a graph with one node per
 * arrangeable and one edge per enabled constraint, then takes the graph's subgraphs. Each subgraph
 * with more than one node is jittered and then iterated: every pair of nodes pushes apart, and
 * each edge pulls its nodes toward NATURAL_LENGTH. The subgraphs are then placed side by side from
 * left to right. Finally the positions are written back to the arrangeables with x scaled and y
 * flipped. Progress goes out through fireArrangeUpdate, and isCanceled ends the iterations early.
 */
package com.drarator.aurora.ui.view.arrangement;

import com.drarator.aurora.ui.logic.element.Arrangeable;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.graph.GraphNode;
import com.drarator.aurora.ui.logic.graph.SpringGraph;
import com.drarator.aurora.ui.logic.graph.SpringGraphNode;
import com.drarator.aurora.ui.logic.graph.UndirectedGraphNode;
import com.drarator.aurora.ui.logic.graph.autolayout.DefaultGraphNodeSizeRuler;
import com.drarator.aurora.ui.logic.graph.autolayout.GraphNodeSizeRuler;
import com.drarator.aurora.ui.plugins.plot.constraints.ArrangerConstraintCriteria;
import com.drarator.aurora.ui.plugins.plot.constraints.PlotConstraintProvider;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LoopArranger extends AbstractArranger {

	// Parameters for the calculation:
	private static final int ITERATIONS = 500;
	/**
	 * Rest length of each edge, and also the horizontal gap left between neighbouring subgraphs.
	 */
	private static final double NATURAL_LENGTH = 100;
	/**
	 * The simulation stops once the sum of squared node velocities in one pass falls below this
	 * value.
	 */
	private static final double MINIMUM_INERTIA = 0.04;
	private static final double STIFFNESS = 0.1;
	private static final double GRAVITATIONAL_CONSTANT = 100;

	/**
	 * Nothing is cached, so every arrangement is computed from scratch.
	 */
	@Override
	public boolean hasCache(Set<Object> cacheKey) {
		return false;
	}

	@Override
	public Object arrange0(Set<Object> arrangeId,
			ArrangeableCollection arrangeables, boolean calculateAnew,
			ArrangerConstraintCriteria constraintCriteria,
			ArrangerGroupingCriteria groupingCriteria) {
		// Start by creating a spring graph based on the given constraint
		// criteria:
		SpringGraph graph = createGraph(arrangeables.getAll(), constraintCriteria);
		// Create a spring layout for each subgraph:
		List<? extends SpringGraph> subgraphs = graph.getSubgraphs();
		double startX = 0;
		double startY = 0;
		GraphNodeSizeRuler sizeRuler = new DefaultGraphNodeSizeRuler();
		int subgraphIdx = 0;
		for (SpringGraph currGraph : subgraphs) {
			// A single-node subgraph skips the simulation and keeps its current location before it
			// is shifted into place.
			if (currGraph.getNodeCount() > 1)
				arrange(currGraph, subgraphIdx, subgraphs.size());
			subgraphIdx++;
			// These track the largest node coordinates after the shift. Only the x value is used,
			// to set the start of the next subgraph.
			double graphMinX = Double.MIN_VALUE;
			double graphMinY = Double.MIN_VALUE;
			// Get the graph's bounds to place it in the new graph:
			Rectangle2D graphBounds = currGraph.getBounds(sizeRuler);
			for (GraphNode gn : currGraph.getNodes()) {
				// Shifts the subgraph so its bounds' top-left corner lands at (startX, startY);
				// startY stays 0 throughout.
				gn.setLocation(gn.getX() - graphBounds.getX() + startX, gn.getY() - graphBounds.getY() + startY);
				graphMinX = Math.max(graphMinX, gn.getX());
				graphMinY = Math.max(graphMinY, gn.getY());
			}
			startX = graphMinX + NATURAL_LENGTH;
		}
		// Update all positions on the GUI:
		for (UndirectedGraphNode gn : graph.getNodes()) {
			Arrangeable arrangeable = (Arrangeable) gn.getUserObject();
			// Undoes the y negation done in createGraph and stretches x by 1.5. For example, a
			// node at (10, 20) becomes position (15, -20).
			arrangeable.setPosition((int) (gn.getX() * 1.5), -(int) gn.getY());
			arrangeable.setPolylineTable(null);
		}
		fireArrangeUpdate("Complete", 0, 100);
		return null;
	}

	/**
	 * Arranges the given graph using the spring algorithm
	 */
	private void arrange(SpringGraph graph, int subgraphIdx, int numOfSubgraphs) {
		// First, start with a random placement:
		for (SpringGraphNode gn : graph.getNodes()) {
			// Adds up to ±5 of random offset on each axis, so nodes sharing a spot get a nonzero
			// distance and can push apart.
			gn.setLocation(gn.getX() + Math.random() * 10 - 5, gn.getY()
					+ Math.random() * 10 - 5);
			gn.setVelocity(0, 0);
		}
		for (int iterationIdx = 0; iterationIdx < ITERATIONS && !isCanceled(); iterationIdx++) {
			// Each subgraph gets an equal share of the bar. For example, subgraph index 1 of 4 at
			// iteration 250 gives 0.25 * (1 + 0.5) = 0.375, reported as 37.
			double subgraphProgress = ((double) iterationIdx) / ITERATIONS;
			double progressPerSubgraph = ((double) 1)
					/ numOfSubgraphs;
			double totalProgress = progressPerSubgraph
					* (((double) subgraphIdx) + subgraphProgress);
			fireArrangeUpdate(String.format("Subgraph %d",
					subgraphIdx + 1), 0,
					(int) (100 * totalProgress));
			double totalEnergy = 0;
			// Calculate new positions:
			for (SpringGraphNode gn : graph.getNodes()) {
				Point2D.Double springForce = new Point2D.Double(0, 0);
				for (SpringGraphNode otherGN : graph.getNodes()) {
					if (otherGN == gn)
						continue;
					// Calculate the two primary forces:
					Point2D.Double positionDiff = new Point2D.Double(
							gn.getX() - otherGN.getX(), gn.getY()
									- otherGN.getY());
					// Repulsion is GRAVITATIONAL_CONSTANT / distance along the unit vector away
					// from the other node. A distance of 50 gives a push of 2. Coincident nodes
					// add nothing.
					double distance = positionDiff.distance(0, 0);
					if (distance != 0) {
						double gravitationalForce = GRAVITATIONAL_CONSTANT
								/ distance;
						springForce.x += (positionDiff.x / distance)
								* gravitationalForce;
						springForce.y += (positionDiff.y / distance)
								* gravitationalForce;
					}
				}
				for (SpringGraphNode neighborGN : gn.getNeighbors()) {
					Point2D.Double springDiff = new Point2D.Double(
							neighborGN.getX() - gn.getX(), neighborGN.getY()
									- gn.getY());
					double distance = springDiff.distance(0, 0);
					if (distance != 0) {
						// Hooke's law toward a neighbour. At a distance of 150 the pull is 0.1 *
						// 50 = 5 toward it. Below 100 the value is negative and pushes the nodes
						// apart.
						double stretchForce = STIFFNESS
								* (distance - NATURAL_LENGTH);
						springForce.x += (springDiff.x / distance) * stretchForce;
						springForce.y += (springDiff.y / distance) * stretchForce;
					}
				}
				// Clamps each force component to [-1000, 1000], so very close nodes cannot fling
				// each other far away.
				springForce.x = Math.min(1000, Math.max(-1000, springForce.x));
				springForce.y = Math.min(1000, Math.max(-1000, springForce.y));
				// Apply the spring force to the node's velocity:
				gn.setVelocity((gn.getVelocityX() + springForce.x) * 0.75,
						(gn.getVelocityY() + springForce.y) * 0.75);
				// The new velocity is the old velocity plus the force, damped by 0.75. Nodes are
				// updated in turn, so later nodes in the same pass see positions already moved.
				gn.applyVelocity();
				totalEnergy += gn.getVelocityX() * gn.getVelocityX()
						+ gn.getVelocityY() * gn.getVelocityY();
			}
			if (totalEnergy < MINIMUM_INERTIA)
				// Stop the calculation here:
				break;
		}
	}

	/**
	 * Returns a SpringGraph made from the given arrangeables according to the
	 * given constraint criteria
	 */
	private SpringGraph createGraph(List<Arrangeable> arrangeables,
			ArrangerConstraintCriteria constraintCriteria) {
		SpringGraph result = new SpringGraph();
		// Maps arrangeable IDs to the resulting graph nodes:
		Map<Identifier, SpringGraphNode> nodeMap = new HashMap<Identifier, SpringGraphNode>();
		// Create all graph nodes:
		for (Arrangeable arrangeable : arrangeables) {
			SpringGraphNode newNode = new SpringGraphNode();
			newNode.setUserObject(arrangeable);
			newNode.setLocation(arrangeable.getX(), -arrangeable.getY());
			// If two arrangeables share a unique name, the later one replaces the earlier in the
			// map. Both still become graph nodes.
			nodeMap.put(arrangeable.getUniqueName(), newNode);
			result.addNode(newNode);
		}
		// Create all edges:
		for (Arrangeable arrangeable : arrangeables) {
			Iterable<ConstraintWrapper> originConstraints = constraintCriteria
					.getConstraints(arrangeable.getGuiModelElement(),
							PlotConstraintProvider.Situation.ARRANGEMENT);
			// Create relevant edges for chosen constraints:
			for (ConstraintWrapper cw : originConstraints) {
				if (constraintCriteria.isConstraintEnabled(cw)) {
					// An edge is added only while handling the constraint's first element. A
					// constraint reported for both of its elements therefore yields one edge.
					if (cw.getFirstElement().equals(arrangeable.getUniqueName())) {
						SpringGraphNode firstNode = nodeMap.get(cw
								.getFirstElement());
						SpringGraphNode secondNode = nodeMap
								.get(cw.getSecondElement());
						// Constraints that point at elements outside this collection are skipped.
						if (firstNode != null && secondNode != null)
							result.addEdge(firstNode, secondNode);
					}
				}
			}
		}
		result.updateEdges();
		return result;
	}

	public void setLoopCheckTrigger(String id) {
		// Do nothing...
	}

	/**
	 * A single progress module keyed 0 with value 100, matching the module 0 and the 0–100
	 * percentages passed to fireArrangeUpdate.
	 */
	@Override
	public Map<Integer, Integer> getProgressModules() {
		Map<Integer, Integer> result = new HashMap<Integer, Integer>();
		result.put(0, 100);
		return result;
	}

}
