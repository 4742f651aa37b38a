package com.drarator.aurora.ui.logic.graph.newlayout;

import com.drarator.aurora.util.Pair;

import java.awt.Point;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ArrangeableCluster {

	/**
	 * Keyed by node; the pair holds the outer array index first and the inner array index second,
	 * matching getColumn and the row walk in getNextNodeInColumn.
	 */
	Map<ArrangeableNode, Pair<Integer, Integer>> _nodeToColumnRow = new HashMap<ArrangeableNode, Pair<Integer, Integer>>();
	Map<ArrangeableNode, Point> _structuredLocations;
	
	ArrangeableNode[][] _cluster;
	
	/**
	 * The location map is shared, not copied, so finalizeCluster shifts the caller's Point objects
	 * in place.
	 */
	public ArrangeableCluster(ArrangeableNode[][] cluster, Map<ArrangeableNode, Point> structuredLocations) {
		_cluster = cluster;
		_structuredLocations = structuredLocations;
		finalizeCluster();
	}

	/**
	 * Move all nodes to appropriate map and "reset" locations by moving all of them to the top left (row 0, column 0) as much as possible
	 */
	private void finalizeCluster() {
		Double minX = null;
		Double minY = null;
		
		// Null rows and null cells are skipped, so a ragged or sparse array is accepted.
		for (int ii = 0; ii < _cluster.length; ii++) {
			ArrangeableNode[] row = _cluster[ii];
			if (row == null) continue;
			for (int jj = 0; jj < row.length; jj++) {
				ArrangeableNode currNode = row[jj];
				if (currNode != null) {
					// Each node is also told its cluster, which lets the digraph treat the whole
					// cluster as one unit for predecessors and successors.
					_nodeToColumnRow.put(currNode, new Pair<Integer, Integer>(ii, jj));
					currNode.setAssociatedCluster(this);
					
					// Find minimum location
					Point location = _structuredLocations.get(currNode);
					Double x = location == null ? null : location.getX();
					Double y = location == null ? null : location.getY();
					if (x != null && (minX == null || x < minX)) {
						minX = x;
					}
					if (y != null && (minY == null || y < minY)) {
						minY = y;
					}
				}
			}
		}
		
		// Make all locations relative to the minimum x and y calculated
		for (ArrangeableNode node : _structuredLocations.keySet()) {
			Point location = _structuredLocations.get(node);
			if (location == null) continue;
			location.setLocation(location.getX() - minX, location.getY() - minY);
		}
	}

	/**
	 * Returns all nodes in this cluster.
	 * 
	 * @return Set<ArrangeableNode>
	 */
	public Set<ArrangeableNode> getAllNodes() {
		// This is a live key view of the internal map, not a copy.
		return _nodeToColumnRow.keySet();
	}

	/**
	 * Returns the column index of the given node.
	 * 
	 * @param node
	 * @return Integer
	 */
	public Integer getColumn(ArrangeableNode node) {
		// Throws NullPointerException for a node outside this cluster.
		return _nodeToColumnRow.get(node).getFirst();
	}
	
	public int getNumColumns() {
		return _cluster.length;
	}
	
	public ArrangeableNode[] getColumn(int index) {
		return _cluster[index];
	}
	
	public Point getLocation(ArrangeableNode node) {
		return _structuredLocations.get(node);
	}
	
	public ArrangeableNode getPrevNodeInColumn(ArrangeableNode node) {
		return getNextNodeInColumn(node, -1);
	}
	
	public ArrangeableNode getNextNodeInColumn(ArrangeableNode node) {
		return getNextNodeInColumn(node, 1);
	}
	
	/**
	 * Direction is +1 or -1. Null cells are stepped over, and null is returned when the column end
	 * is reached or the node is not in the cluster.
	 */
	private ArrangeableNode getNextNodeInColumn(ArrangeableNode node, int direction) {
		Pair<Integer, Integer> columnRowLoc = _nodeToColumnRow.get(node);
		if (columnRowLoc == null) return null;
		
		ArrangeableNode[] column = getColumn(columnRowLoc.getFirst());
	
		for (int row = columnRowLoc.getSecond() + direction; (row >= 0) && (row < column.length); row += direction) {
			if (column[row] != null) {
				return column[row];
			}
		}
		
		return null;
	}
	
}
