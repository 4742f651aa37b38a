/*
 * Finds dependency cycles among scheduled activities that no schedule could meet. buildGraph turns
 * instance activities into nodes weighted by duration, and turns active temporal constraints into
 * edges, inserting dummy nodes for offsets and for relations other than finish-to-start.
 * doCycleDetection then splits the graph into strongly connected components and lists cycles per
 * component with DependencyCycleClassifier. It drops cycles whose weighted sum is not positive or
 * that contain two mutually exclusive edges, and returns each remaining cycle as the identifiers
 * of its non-dummy nodes.
 */
package com.drarator.aurora.functions.analysis.preschedule;

import com.drarator.aurora.model.CoreElement;
import com.drarator.aurora.model.CoreModel;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.model.elements.TemporalConstraint;
import com.drarator.aurora.model.elements.properties.ConstraintProperties;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.graph.ConnectedComponentFinder;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DependencyCycleDetector
	implements LoopDetectorConstants, ConstraintProperties.TemporalConstraintProperties
{
	/**
	 * When set, zero-duration activities get a duration of one second, so a cycle of positive
	 * edges through them sums above zero and counts as unsatisfiable instead of balancing to 0.
	 */
	public final static boolean TREAT_0_DUR_AS_1 = true;
	
	private final CoreModel _domainModel;
	
	public DependencyCycleDetector(CoreModel domainModel)
	{
		_domainModel = domainModel;
	}

	public List<List<Identifier>> doCycleDetection()
	{
		DependencyCycleClassifier classifier = new DependencyCycleClassifier();
		DependencyCycleGraph graph = buildGraph();
		ConnectedComponentFinder<DependencyCycleGraph, DependencyCycleGraph.Node> sccFinder = new ConnectedComponentFinder<DependencyCycleGraph, DependencyCycleGraph.Node>();
		// Every cycle lies wholly inside one strongly connected component, so classification runs
		// per component rather than on the whole graph.
		Collection<Collection<DependencyCycleGraph.Node>> sccs = sccFinder.getStronglyConnectedComponents(graph);
		List<List<DependencyCycleGraph.Edge>> cycles = new ArrayList<List<DependencyCycleGraph.Edge>>();
		for (Collection<DependencyCycleGraph.Node> scc: sccs)
		{
			DependencyCycleGraph subgraph = new DependencyCycleGraph(scc);
			List<List<DependencyCycleGraph.Edge>> subgraphCycles = classifier.classifyCycles(subgraph);
			DependencyCycleExclusivityMap exclusivityMap = new DependencyCycleExclusivityMap(_domainModel, subgraph);
			for (List<DependencyCycleGraph.Edge> cycle: subgraphCycles)
			{
				// A cycle is reported only if its duration sum is positive and no two of its edges
				// are mutually exclusive according to the model.
				if (!isCycleSatisfiable(cycle) && !exclusivityMap.areAnyTwoEdgesMutuallyExclusive(cycle))
					cycles.add(cycle);
			}
		}
		return convertCycles(cycles);
	}
	
	public DependencyCycleGraph buildGraph()
	{
		DependencyCycleGraph graph = new DependencyCycleGraph();
		// Maps activity identifiers to nodes so that constraints can find their endpoints.
		Map<Identifier, DependencyCycleGraph.Node> idMap = new HashMap<Identifier, DependencyCycleGraph.Node>();
	
		List<CoreElement> activities = _domainModel.getElementsOfType("activity");
		for (CoreElement element: activities)
		{
			Activity activity = (element instanceof GuiModelElementWrapper)
				? (Activity)((GuiModelElementWrapper)element).getModelElement()
				: (Activity)element;
			
			// A null or false instance flag excludes the activity, and constraints that name it
			// add no edges.
			if (!Boolean.TRUE.equals(activity.getIsInstance()))
				continue;
			Double daysDuration = activity.getDaysDuration();
			// Durations are measured in seconds, rounded to whole minutes
			int duration;
			if (daysDuration == null || daysDuration < 0)
			{
				duration = 0;
			}
			else
			{
				// Example: 0.5 days gives 0.5*24*60 = 720 minutes, stored as 43200 seconds; 0.0001
				// days rounds to 0 minutes and then becomes 1 second below.
				int minutesDuration = (int)(Math.round(daysDuration * 24 * 60));
				duration = minutesDuration * 60;
			}
			if (TREAT_0_DUR_AS_1 && duration == 0)
				duration = 1;
			DependencyCycleGraph.Node node = graph.addNode(activity.getId(), duration, false);
			idMap.put(activity.getId(), node);
		}
		List<CoreElement> constraintElements = _domainModel.getElementsOfType("constraint");
		for (CoreElement constraint: constraintElements)
		{
			if (constraint instanceof GuiModelElementWrapper)
				constraint = ((GuiModelElementWrapper)constraint).getModelElement();
			// Only active temporal constraints contribute edges; other constraint types are
			// ignored.
			if (constraint instanceof TemporalConstraint
				&& ((TemporalConstraint)constraint).isActive())
			{
				addConstraint((TemporalConstraint)constraint, graph, idMap);
			}
		}
		return graph;
	}
	
	private void addConstraint(TemporalConstraint constraint,
			DependencyCycleGraph graph,
			Map<Identifier, DependencyCycleGraph.Node> idMap)
	{
		String relation = constraint.getRelation();
		String qualifier = constraint.getQualifier();
		Double offsetDays = constraint.getOffset();
		// Converts the offset from days to seconds, truncated toward zero; for example, 1.5 days
		// gives 129600 and a null offset gives 0.
		int offset = (int)(((offsetDays == null) ? 0 : offsetDays) * 24 * 60 * 60);
		DependencyCycleGraph.Node firstNode = idMap.get(constraint.getFirstElement());
		DependencyCycleGraph.Node secondNode = idMap.get(constraint.getSecondElement());
		// A constraint naming an element that has no node in idMap adds nothing.
		if (firstNode != null && secondNode != null)
			addConstraint(constraint.getId(), firstNode, secondNode, relation, qualifier, offset, graph);
	}
	
	// Reduces every relation to plain finish-to-start edges, inserting dummy nodes for offsets
	private void addConstraint(Identifier constraintId,
			DependencyCycleGraph.Node first,
			DependencyCycleGraph.Node second,
			String relation,
			String qualifier,
			int offset,
			DependencyCycleGraph graph)
	{
		// Relations and qualifiers are matched by exact string. An unrecognised qualifier inside a
		// handled relation adds nothing and prints nothing. The boolean passed to addEdge marks
		// the edge positive: isCycleSatisfiable adds the predecessor's duration for positive edges
		// and subtracts the successor's for the others.
		if ("FS".equals(relation))
		{
			if ("LEQ".equals(qualifier))
			{
				// A zero offset is the base case: one positive edge from first to second.
				if (offset == 0)
					graph.addEdge(constraintId, first, second, true);
				else if (offset > 0)
				{
					// A positive lag becomes a node whose duration equals the offset, chained
					// first, dummy, second; for example, a 3600-second lag gives a 3600-second
					// node.
					DependencyCycleGraph.Node dummy = graph.addNode(null, offset, true);
					addConstraint(constraintId, first, dummy, "FS", "LEQ", 0, graph);
					addConstraint(constraintId, dummy, second, "FS", "LEQ", 0, graph);
				}
				else if (offset < 0)
				{
					// A negative lag uses a dummy lasting the lead, tied to first by finish-finish
					// and to second by start-start.
					DependencyCycleGraph.Node dummy = graph.addDummyNode(-offset);
					addConstraint(constraintId, first, dummy, "FF", "LEQ", 0, graph);
					addConstraint(constraintId, dummy, second, "SS", "LEQ", 0, graph);
				}
			}
			else if ("EQ".equals(qualifier))
			{
				if (offset == 0)
				{
					// Equality adds a forward positive edge and a reverse non-positive edge, so a
					// round trip between the two nodes sums to d - d = 0.
					graph.addEdge(constraintId, first, second, true);
					graph.addEdge(constraintId, second, first, false);
				}
				else if (offset > 0)
				{
					DependencyCycleGraph.Node dummy = graph.addDummyNode(offset);
					addConstraint(constraintId, first, dummy, "FS", "EQ", 0, graph);
					addConstraint(constraintId, dummy, second, "FS", "EQ", 0, graph);
				}
				else if (offset < 0)
				{
					DependencyCycleGraph.Node dummy = graph.addDummyNode(-offset);
					addConstraint(constraintId, first, dummy, "FF", "EQ", 0, graph);
					addConstraint(constraintId, dummy, second, "SS", "EQ", 0, graph);
				}
			}
			else if ("GEQ".equals(qualifier))
			{
				if (offset == 0)
				{
					// With no offset, greater-or-equal uses two zero-duration dummies: first to
					// finishDummy and startDummy to second by equality, and startDummy to
					// finishDummy by less-or-equal.
					DependencyCycleGraph.Node finishDummy = graph.addDummyNode(0);
					DependencyCycleGraph.Node startDummy = graph.addDummyNode(0);
					addConstraint(constraintId, first, finishDummy, "FS", "EQ", 0, graph);
					addConstraint(constraintId, startDummy, second, "FS", "EQ", 0, graph);
					addConstraint(constraintId, startDummy, finishDummy, "FS", "LEQ", 0, graph);
				}
				else if (offset > 0)
				{
					DependencyCycleGraph.Node dummy = graph.addDummyNode(offset);
					addConstraint(constraintId, first, dummy, "FS", "EQ", 0, graph);
					addConstraint(constraintId, dummy, second, "FS", "GEQ", 0, graph);
				}
				else if (offset < 0)
				{
					DependencyCycleGraph.Node dummy = graph.addDummyNode(-offset);
					addConstraint(constraintId, dummy, first, "FF", "LEQ", 0, graph);
					addConstraint(constraintId, second, dummy, "SS", "LEQ", 0, graph);
				}
			}
		}
		else if ("SF".equals(relation))
		{
			// Start-to-finish becomes finish-to-start with the endpoints swapped, the offset
			// negated and LEQ and GEQ exchanged; EQ passes through unchanged.
			String invQualifier = getInverseQualifier(qualifier);
			addConstraint(constraintId, second, first, "FS", invQualifier, -offset, graph);
		}
		else if ("FF".equals(relation))
		{
			if ("LEQ".equals(qualifier) || "EQ".equals(qualifier))
			{
				if (offset == 0)
				{
					DependencyCycleGraph.Node dummy = graph.addDummyNode(0);
					addConstraint(constraintId, first, dummy, "FS", qualifier, 0, graph);
					addConstraint(constraintId, second, dummy, "FS", "EQ", 0, graph);
				}
				else if (offset > 0)
				{
					DependencyCycleGraph.Node dummy = graph.addDummyNode(offset);
					addConstraint(constraintId, first, dummy, "FS", qualifier, 0, graph);
					addConstraint(constraintId, dummy, second, "FF", qualifier, 0, graph);
				}
				else if (offset < 0)
				{
					DependencyCycleGraph.Node dummy = graph.addDummyNode(-offset);
					addConstraint(constraintId, first, dummy, "FF", "EQ", 0, graph);
					addConstraint(constraintId, dummy, second, "SF", qualifier, 0, graph);
				}
			}
			else if ("GEQ".equals(qualifier))
			{
				// Greater-or-equal becomes less-or-equal with the endpoints swapped and the offset
				// negated, so only the LEQ/EQ branch above builds edges.
				addConstraint(constraintId, second, first, "FF", "LEQ", -offset, graph);
			}
		}
		else if ("SS".equals(relation))
		{
			if ("LEQ".equals(qualifier) || "EQ".equals(qualifier))
			{
				if (offset == 0)
				{
					DependencyCycleGraph.Node dummy = graph.addDummyNode(0);
					addConstraint(constraintId, dummy, first, "FS", "EQ", 0, graph);
					addConstraint(constraintId, dummy, second, "FS", qualifier, 0, graph);
				}
				else if (offset > 0)
				{
					DependencyCycleGraph.Node dummy = graph.addDummyNode(offset);
					addConstraint(constraintId, first, dummy, "SS", qualifier, 0, graph);
					addConstraint(constraintId, dummy, second, "FS", qualifier, 0, graph);
				}
				else if (offset < 0)
				{
					DependencyCycleGraph.Node dummy = graph.addDummyNode(-offset);
					addConstraint(constraintId, dummy, first, "FS", "EQ", 0, graph);
					addConstraint(constraintId, dummy, second, "SS", qualifier, 0, graph);
				}
			}
			else if ("GEQ".equals(qualifier))
			{
				// Mirrors the finish-finish rewrite: swap the endpoints, negate the offset and use
				// LEQ.
				addConstraint(constraintId, second, first, "SS", "LEQ", -offset, graph);
			}
		}
		else if ("CC".equals(relation))
		{
			DependencyCycleGraph.Node longer;
			DependencyCycleGraph.Node shorter;
			
			// Ties make second the longer node. For example, durations 60 and 60 give longer =
			// second and shorter = first; the shorter node is then bounded by SS from the longer
			// and by FF toward the longer.
			if (first.getDuration() > second.getDuration())
			{
				longer = first;
				shorter = second;
			}
			else
			{
				longer = second;
				shorter = first;
			}
			addConstraint(constraintId, longer, shorter, "SS", "LEQ", 0, graph);
			addConstraint(constraintId, shorter, longer, "FF", "LEQ", 0, graph);
		}
		else
		{
			// Unknown relations add no edges; this message is their only trace.
			System.err.println(String.format("DependencyCycleDetector: unhandled constraint: %s, %s, %s, %s, %d",
					first, second, relation, qualifier, offset));
		}
	}
	
	private static String getInverseQualifier(String qualifier)
	{
		if ("LEQ".equals(qualifier))
			return "GEQ";
		if ("GEQ".equals(qualifier))
			return "LEQ";
		return qualifier;
	}
	
	private boolean isCycleSatisfiable(List<DependencyCycleGraph.Edge> cycle)
	{
		// A sum at or below zero means the cycle can be met. Example: FS EQ between A (60) and B
		// (120) gives a positive edge from A to B and a negative edge from B to A, so 60 - 60 = 0
		// is satisfiable. Two positive edges, A to B and B to A, give 60 + 120 = 180, which is
		// not.
		int duration = 0;
		for (DependencyCycleGraph.Edge edge: cycle)
		{
			if (edge.isPositive())
				duration += edge.getPredecessor().getDuration();
			else
				duration -= edge.getSuccessor().getDuration();
		}
		
		return (duration <= 0);
	}
	
	private List<List<Identifier>> convertCycles(List<List<DependencyCycleGraph.Edge>> cycles)
	{
		List<List<Identifier>> idCycles = new ArrayList<List<Identifier>>();
		for (List<DependencyCycleGraph.Edge> cycle: cycles)
		{
			List<Identifier> idCycle = new ArrayList<Identifier>();
			for (DependencyCycleGraph.Edge edge: cycle)
			{
				// The predecessor is skipped when it equals the last identifier added, so an
				// endpoint shared with the previous edge appears once. Example: edges A to B then
				// B to A give [A, B, A].
				Identifier previous = idCycle.isEmpty() ? null : idCycle.get(idCycle.size() - 1);
				Identifier predecessor = (Identifier)edge.getPredecessor().getUserObject();
				Identifier successor = (Identifier)edge.getSuccessor().getUserObject();
				// Dummy nodes and nodes without a user object are left out, so only real endpoints
				// with an identifier appear.
				if (!edge.getPredecessor().isDummy()
					&& predecessor != null
					&& !predecessor.equals(previous))
				{
					idCycle.add(predecessor);
				}
				if (!edge.getSuccessor().isDummy() && successor != null)
					idCycle.add(successor);
			}
			idCycles.add(idCycle);
		}
		return idCycles;
	}
}
