/*
 * Records, for each node, shifts relative to other nodes, giving a directed graph of offsets held
 * in nested maps. The max and min queries walk these relations recursively. At each step they add
 * a relation's shift to the related node's own extreme shift and keep the largest or smallest
 * total. Nodes with no entry count as zero. breakCycles only reports cycles and removes no entry.
 */
package com.drarator.aurora.ui.logic.graph.newlayout.sparse;

import com.google.common.collect.Maps;
import com.drarator.aurora.ui.logic.graph.newlayout.ArrangeableNode;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stores the relative shift of {@link ArrangeableNode} nodes
 */
class ShiftMap
{
    private static final Logger LOGGER = LoggerFactory.getLogger(ShiftMap.class);
	/**
	 * The outer key is the shifted node; the inner map goes from the node it is relative to, to
	 * the shift amount.
	 */
	private final Map<ArrangeableNode,Map<ArrangeableNode,Double>> _map = Maps.newHashMap();

	public void clear()
	{
		this._map.clear();
	}

	public double getMaxShift(ArrangeableNode classNode)
	{
		return getMaxShift(classNode, new LinkedHashSet<ArrangeableNode>());
	}

	/**
	 * Example: A maps {B:2.0, C:5.0}, B maps {C:1.0}, C has no entry; then C gives 0, B gives
	 * 1.0+0=1.0, and A gives max(2.0+1.0, 5.0+0)=5.0.
	 */
	private double getMaxShift(ArrangeableNode classNode, Set<ArrangeableNode> visited)
	{
		Map<ArrangeableNode, Double> relativeMap = this._map.get(classNode);
		// A node with no recorded relations is a base at shift 0 and ends the recursion.
		if (relativeMap == null) return 0;
		// visited holds only the current recursion path, so a repeat means a cycle; that branch
		// adds 0 instead of recursing forever.
		if (visited.contains(classNode))
		{
		    LOGGER.error("Found cycle in ShiftMap: " + visited);
			return 0.0;
		}
		visited.add(classNode);
		// -Double.MAX_VALUE is used, not Double.MIN_VALUE (the smallest positive double), so an
		// all-negative set of shifts still yields its maximum.
		double maxShift = -Double.MAX_VALUE; // might have negative values
		for (Map.Entry<ArrangeableNode, Double> entry : relativeMap.entrySet())
		{
			ArrangeableNode relativeTo = entry.getKey();
			double shift = entry.getValue() + getMaxShift(relativeTo, visited);
			if (shift > maxShift)
			{
				maxShift = shift;
			}
		}
		// Removing the node on return lets another path reach it again, so a relative shared by
		// two branches is not taken for a cycle.
		visited.remove(classNode);
		return maxShift;
	}

	public double getMinShift(ArrangeableNode classNode)
	{
		return getMinShift(classNode, new LinkedHashSet<ArrangeableNode>());
	}

	/**
	 * Mirrors getMaxShift but keeps the smallest total.
	 */
	private double getMinShift(ArrangeableNode classNode, Set<ArrangeableNode> visited)
	{
		Map<ArrangeableNode, Double> relativeMap = this._map.get(classNode);
		if (relativeMap == null) return 0;
		if (visited.contains(classNode))
		{
            LOGGER.error("Found cycle in ShiftMap: " + visited);
			return 0.0;
		}
		visited.add(classNode);
		double minShift = Double.MAX_VALUE;
		for (Map.Entry<ArrangeableNode, Double> entry : relativeMap.entrySet())
		{
			ArrangeableNode relativeTo = entry.getKey();
			double shift = entry.getValue() + getMinShift(relativeTo, visited);
			if (shift < minShift)
			{
				minShift = shift;
			}
		}
		visited.remove(classNode);
		return minShift;
	}

	public Double getShiftRelativeTo(ArrangeableNode classNode, ArrangeableNode relativeToClass)
	{
		Map<ArrangeableNode, Double> relativeMap = this._map.get(classNode);
		// null means no relation is recorded, which differs from a recorded shift of 0.0.
		if (relativeMap == null) return null;
		return relativeMap.get(relativeToClass);
	}
	
	public void setShiftRelativeTo(ArrangeableNode classNode, double shift, ArrangeableNode relativeToClass)
	{
		Map<ArrangeableNode, Double> relativeMap = this._map.get(classNode);
		// A later call for the same pair replaces the earlier shift.
		if (relativeMap == null) this._map.put(classNode, relativeMap = Maps.newHashMap());
		relativeMap.put(relativeToClass, shift);
	}
	
	public Set<ArrangeableNode> getRelatives(ArrangeableNode node)
	{
		// The node must have a recorded relation, or the lookup yields null and keySet throws
		// NullPointerException.
		return this._map.get(node).keySet();
	}
	
	/**
	 * Checks for cycles and reports them
	 */
	public void breakCycles()
	{
		// findCycle removes each node on return, so this shared set is empty again at the start of
		// each root.
		Set<ArrangeableNode> visited = new LinkedHashSet<ArrangeableNode>();
		for (ArrangeableNode root : _map.keySet())
		{
			findCycle(root, visited);
		}
	}
	
	private boolean findCycle(ArrangeableNode root, Set<ArrangeableNode> visited)
	{
		if (visited.contains(root))
		{
		    System.err.println("Found cycle in ShiftMap: " + visited);
			return true;
		}
		Map<ArrangeableNode, Double> relativeMap = this._map.get(root);
		if (relativeMap == null) return false;
		boolean cycle = false;
		visited.add(root);
		for (ArrangeableNode next : relativeMap.keySet())
		{
			// Stops at the first cycle found below this node.
			if (findCycle(next, visited))
			{
				cycle = true;
				break;
			}
		}
		visited.remove(root);
		return cycle;
	}
}
