/*
 * Assigns each node of a directed graph a layer number for a hierarchical layout, stored in the
 * level field of the node's GraphNodeData. organizeHierarchy first pulls out nodes with no edges.
 * It then computes longest-path depths from the roots into level_aux, and derives levels that
 * place each node just above its nearest non-leaf child. Those levels are copied into the _levels
 * array, indexed per node. Demote and promote passes then move nodes one layer at a time, keeping
 * a move only when it lowers an edge-length estimate, before levels are shifted to start at zero
 * and written back. splitHeavyLoad with performColumnShift separately spreads crowded child layers
 * over two layers.
 */
package com.drarator.aurora.ui.logic.graph.autolayout.hierarchical;

import com.drarator.aurora.ui.logic.graph.DirectedGraph;
import com.drarator.aurora.ui.logic.graph.DirectedGraphNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DefaultHierarchyOrganizer implements HierarchyOrganizer {
	
	/**
	 * When true, organizeHierarchy removes nodes with neither parents nor children from the
	 * graph's node list before layering and returns them to the caller.
	 */
	public static final boolean SKIP_ORPHANS = true;
	public static final boolean PUT_ORPHANS_IN_FIRST_ROW = false;
	
	/**
	 * Orders nodes by ascending GraphNodeData.level; every compared node's ds must be a
	 * GraphNodeData or the cast fails.
	 */
	protected class LevelBasedNodeComparator implements Comparator<DirectedGraphNode> {

		@Override
		public int compare(DirectedGraphNode arg0, DirectedGraphNode arg1) {
    		GraphNodeData d0 = (GraphNodeData)arg0.ds;
    		GraphNodeData d1 = (GraphNodeData)arg1.ds;
			return ( Integer.valueOf(d0.level).compareTo(d1.level) );
		}
	}

	@Override
	// returns ***orphan nodes*** found so that they may be post-organized separately 
	public List<DirectedGraphNode> organizeHierarchy(DirectedGraph graph) {
		
		List<DirectedGraphNode> nodesToPostProcessArrange = new ArrayList<DirectedGraphNode>();
		if (SKIP_ORPHANS) {
			List<DirectedGraphNode> nodesToRemove = new ArrayList<DirectedGraphNode>();
			// A node counts as an orphan only if both its parent and child lists are null or
			// empty; removing orphans first keeps them out of the cycle check and the _levels
			// indexing below.
			for (DirectedGraphNode node : graph.getNodes()) {
				if ( (node.getParents() == null || node.getParents().size() == 0) &&
					 (node.getChildren() == null || node.getChildren().size() == 0) )
				{
					nodesToRemove.add( node );
				}
			}
			graph.getNodes().removeAll(nodesToRemove);
			nodesToPostProcessArrange = nodesToRemove;  // may be used to 'place' them in a separate column afterwards
		} // if SKIP_ORPHANS
		
		// assignNodeMinimumLevel returns -1 once its parent recursion goes more than 500 deep,
		// which a cycle always reaches; that result aborts the layout.
		for (DirectedGraphNode node : graph.getNodes()) {
			if (assignNodeMinimumLevel(node,0) < 0) { throw new RuntimeException("Constraint graph contains cycles."); }
		}
		
		// Must run after every level_aux is set, because assignNodeLevel falls back to level_aux +
		// 1 for nodes whose children are all leaves.
		for (DirectedGraphNode node : graph.getNodes()) {
			assignNodeLevel(node,0);
		}
		
		_levels = new int[graph.getNodeCount()];  // this will hold levels by index
		_levels_backup = new int[_levels.length];
		
		// Each index is the node's position in the list after orphan removal; the write-back loop
		// below relies on that list keeping its order in between.
		for (int i = graph.getNodeCount() - 1; i >= 0; --i) {
			_levels[i] = ((GraphNodeData)graph.getNodes().get(i).ds).level;
			((GraphNodeData)graph.getNodes().get(i).ds).index = i;
		}
		
		// The previous-pass sets are cleared per layout so only passes of this run are compared.
		// Demotion runs once, then demote and promote alternate until either one moves nothing.
		_prevDemoted = null;
		_prevPromoted = null;
		demoteLayering(graph);
		if (promoteLayering(graph)) {
			do {
				if (!demoteLayering(graph)) { break; }
			} while (promoteLayering(graph));
		}

		// Negative levels left by promotions are shifted up so the smallest becomes 0.
		adjustLevels();
		
		for (int i = graph.getNodeCount() - 1; i >= 0; --i) {
			((GraphNodeData)graph.getNodes().get(i).ds).level = _levels[i];
		}
		
		return nodesToPostProcessArrange; // may be used to 'place' them in a separate column afterwards
	}

	/**
	 * Only the first mapping seen for a level is kept, so a later offset increase never moves a
	 * level already mapped. Example: level 2 recorded at offset 1 maps to 3.
	 */
	protected void addRelationToOffsetMap(int level, int offset, HashMap<Integer, Integer> offsetMap) {
		if (offsetMap.get(level) == null) { offsetMap.put(level, level+offset); }
	}
	
	/**
	 * Nodes are walked in ascending level order, so each level is mapped with the offset built up
	 * by crowded levels above it. Example: a level-1 node with five children on level 2 exceeds
	 * the threshold of 3, so two of them (5 / 2) join promotionSet and offset becomes 1; level 2
	 * then maps to 3, and the two promoted children return to 2.
	 */
	protected void splitHeavyLoad(DirectedGraph graph) {
		int SPLIT_THRESHOLD = 3;
		List<DirectedGraphNode> nodes = graph.getNodes();
		// Sorts the list returned by getNodes in place.
		Collections.sort(nodes, new LevelBasedNodeComparator());
		
		Set<DirectedGraphNode> promotionSet = new HashSet<DirectedGraphNode>();
		int offset = 0;
		HashMap<Integer, Integer> offsetMap = new HashMap<Integer, Integer>();  // level -> shifted level
		Set<Integer> shiftedLevels = new HashSet<Integer>();
		for (DirectedGraphNode node : nodes) {
			int currLevel = ((GraphNodeData)node.ds).level;
			addRelationToOffsetMap(currLevel, offset, offsetMap);
			List<DirectedGraphNode> children = node.getChildren();
			int targetLevel = currLevel + 1;
			Set<DirectedGraphNode> minLevelChildren = new HashSet<DirectedGraphNode>();
			for (DirectedGraphNode child : children) {
				if (((GraphNodeData)child.ds).level == targetLevel) { minLevelChildren.add(child); }
			}
			if (minLevelChildren.size() > SPLIT_THRESHOLD) {
				// half of the crowded next generation is kept one level up after the shift
				int counter = 0;
				for (DirectedGraphNode child : minLevelChildren) {
					// Which children are chosen follows HashSet iteration order; the first size /
					// 2 are taken.
					if (counter++ >= minLevelChildren.size() / 2) { break; }
					promotionSet.add(child);
				}
				// offset grows once per crowded target level, however many parents crowd it.
				if (!shiftedLevels.contains(targetLevel)) {
					offset++;
					shiftedLevels.add(targetLevel);
				}
			}
		}
		performColumnShift(nodes, offsetMap, promotionSet);
	}
	
	/**
	 * Every node's level is first remapped through offsetMap, then each promoted node is lifted
	 * one level, so promoted nodes end one above their shifted level. A level with no entry keeps
	 * its old value and logs a warning.
	 */
	protected void performColumnShift(List<DirectedGraphNode> nodes, HashMap<Integer, Integer> offsetMap, Set<DirectedGraphNode> promotionSet) {
		for (DirectedGraphNode node : nodes) {
			int currLevel = ((GraphNodeData)node.ds).level;
			Integer newLevel = offsetMap.get(currLevel);
			if (newLevel == null) { 
				System.out.println("WARNING: no new level found for " + currLevel);
				continue;
			}
			((GraphNodeData)node.ds).level = newLevel;
		} // for each node
		
		for (DirectedGraphNode nodeToPromote : promotionSet) {
			((GraphNodeData)nodeToPromote.ds).level = ((GraphNodeData)nodeToPromote.ds).level - 1;  // promote by 1
		} // for each node promote by 1
	} // performColumnShift

	
	/**
	 * Computes the longest path from a root: a node without parents gets 0, otherwise one more
	 * than its deepest parent. Example: parents at 0 and 2 give 3. A level_aux of 0 or more marks
	 * a node already computed, so each node is resolved once, and -1 propagates up once the depth
	 * guard trips.
	 */
	private int assignNodeMinimumLevel(DirectedGraphNode node, int currLevelForSafetyNet) {
		GraphNodeData data = (GraphNodeData)node.ds;
		if (currLevelForSafetyNet > 500) { return -1; }
		if (data.level_aux >= 0) { return data.level_aux; }
		
		int max = -1;
		for (DirectedGraphNode parent : node.getParents()) {
			int maxAssigned = assignNodeMinimumLevel(parent,currLevelForSafetyNet+1);
			if (maxAssigned == -1) { 
				return -1;
			} else {
				if (maxAssigned > max) { max = maxAssigned; }
			}
		}
		
		data.level_aux = max + 1;
		return data.level_aux;
	}
	
	/**
	 * Places a node one level above the nearest of its children that have children of their own,
	 * recursing into those first; with none, level_aux + 1 is the target. Leaf children whose
	 * level and level_aux are both below the target are moved onto it. Example: a single non-leaf
	 * child at 4 puts the node at 3 and its leaves at 4. A level of 0 or more marks a node already
	 * placed.
	 */
	private int assignNodeLevel(DirectedGraphNode node, int currLevelForSafetyNet) {
		if (currLevelForSafetyNet > 500) { return -1; }
		GraphNodeData data = (GraphNodeData)node.ds;
		if (data.level >= 0) { return data.level; }
		
		int min = -1;
		for(DirectedGraphNode child : node.getChildren()) {
			if (child.getChildren().size() > 0) {
				int l = assignNodeLevel(child,currLevelForSafetyNet+1);
				if (min < 0 || l < min) { min = l; }
			}
		}
		
		if (min < 0) { min = data.level_aux + 1; }

		for(DirectedGraphNode child : node.getChildren()) {
			if ((child.getChildren().size() == 0) && (min > ((GraphNodeData)child.ds).level_aux)
					&& (min > ((GraphNodeData)child.ds).level)) {
				((GraphNodeData)child.ds).level = min;
			}
		}
		data.level = min - 1;
		
		return data.level;
	}

	/**
	 * Set promoted by the previous pass; a pass promoting exactly this set ends the loop so moves
	 * cannot repeat forever.
	 */
	Set<DirectedGraphNode> _prevPromoted;

	/**
	 * Each node with parents is tried by promoteNode. A negative result keeps the move and
	 * snapshots _levels into the backup; otherwise _levels is rolled back to the last kept state.
	 * Returns true only if some pass kept moves and differed from the pass before it.
	 */
	private boolean promoteLayering(DirectedGraph graph) {
		System.arraycopy(_levels, 0, _levels_backup, 0, _levels.length);
		
		boolean promoted = false;
		Set<DirectedGraphNode> currPromoted = new HashSet<DirectedGraphNode>();
		boolean first = true;
		while (true) {
			if (first) { first = false; }
			else { _prevPromoted = currPromoted; }
			currPromoted = new HashSet<DirectedGraphNode>();
			
			int promotions = 0;
			for (DirectedGraphNode node : graph.getNodes()) {
				if ( node.getParents().size() > 0 ) { 
					if (promoteNode(node) < 0) {
						
						promotions++;
						currPromoted.add(node);
						System.arraycopy(_levels, 0, _levels_backup, 0, _levels.length);
					} else {
						System.arraycopy(_levels_backup, 0, _levels, 0, _levels.length);
					}
				}
			}
			if ((promotions == 0) || ((_prevPromoted != null) && (_prevPromoted.size() == currPromoted.size()) && (_prevPromoted.equals(currPromoted)))) { break; }
			promoted = true;
		}

		return promoted;
	}

	/**
	 * Moves a node up one level, first recursively lifting any parent exactly one level above so
	 * it stays above the node. Each moved node adds children minus parents to the result, and a
	 * negative total means edges got shorter. Example: a node with two parents far above and no
	 * children moves alone, giving 0 - 2 + 0 = -2, so the move is kept.
	 */
	private int promoteNode(DirectedGraphNode node) {
		int dummydiff = 0;
		for (DirectedGraphNode parent : node.getParents()) {
			if (_levels[((GraphNodeData)node.ds).index] == _levels[((GraphNodeData)parent.ds).index] + 1) {
				dummydiff += promoteNode(parent);
			}
		}
		
		_levels[((GraphNodeData)node.ds).index] = _levels[((GraphNodeData)node.ds).index] - 1;
		dummydiff = dummydiff - node.getParents().size() + node.getChildren().size();
		
		return dummydiff;
	}
	
	/**
	 * min starts at 0, so only negative levels cause a shift. Example: {-2, 0, 1} becomes {0, 2,
	 * 3}.
	 */
	private void adjustLevels() {
		int min = 0;
		for (int i = _levels.length - 1; i >= 0; --i) {
			if (_levels[i] < min) { min = _levels[i]; }
		}
		for (int i = _levels.length - 1; i >= 0; --i) {
			_levels[i] -= min;
		}
	}
	
	Set<DirectedGraphNode> _prevDemoted;

	/**
	 * Mirrors promoteLayering: nodes with children are pushed down by demoteNode, and a move is
	 * kept only when it returns a negative value.
	 */
	private boolean demoteLayering(DirectedGraph graph) {
		System.arraycopy(_levels, 0, _levels_backup, 0, _levels.length);
		
		boolean demoted = false;
		Set<DirectedGraphNode> currDemoted = new HashSet<DirectedGraphNode>();
		boolean first = true;
		while (true) {
			if (first) { first = false; }
			else { _prevDemoted = currDemoted; }
			currDemoted = new HashSet<DirectedGraphNode>();
			
			int demotions = 0;
			for (DirectedGraphNode node : graph.getNodes()) {
				if ( node.getChildren().size() > 0 ) { 
					if (demoteNode(node) < 0) {
						demotions++;
						currDemoted.add(node);
						System.arraycopy(_levels, 0, _levels_backup, 0, _levels.length);
					} else {
						System.arraycopy(_levels_backup, 0, _levels, 0, _levels.length);
					}
				}
			}
			if ((demotions == 0) || ((_prevDemoted != null) && (_prevDemoted.size() == currDemoted.size()) && (_prevDemoted.equals(currDemoted)))) { break; }
			demoted = true;
		}
		
		return demoted;
	}
	
	/**
	 * Moves a node down one level, first pushing down any child exactly one level below; each
	 * moved node adds parents minus children. Example: a node with one parent and two children far
	 * below gives 0 - 2 + 1 = -1, so the move is kept.
	 */
	private int demoteNode(DirectedGraphNode node) {
		int dummydiff = 0;
		for (DirectedGraphNode child : node.getChildren()) {
			if (_levels[((GraphNodeData)node.ds).index] == _levels[((GraphNodeData)child.ds).index] - 1) {
				dummydiff += demoteNode(child);
			}
		}
		
		_levels[((GraphNodeData)node.ds).index] = _levels[((GraphNodeData)node.ds).index] + 1;
		dummydiff = dummydiff - node.getChildren().size() + node.getParents().size();
		
		return dummydiff;		
	}
	
	
	/**
	 * Working level per node, indexed by GraphNodeData.index; _levels_backup holds the last
	 * accepted state that rejected moves are rolled back to.
	 */
	private int[] _levels;
	private int[] _levels_backup;

}
