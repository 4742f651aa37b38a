/*
 * Gives every node of a layered hierarchy one coordinate along its layer, with its level number as
 * the other coordinate. Four passes each group nodes into vertical blocks by median neighbours
 * (upward or downward, from the left or from the right), then compact those blocks along the layer
 * into one of four coordinate slots. Each node ends up at the mean of its two middle values. The
 * hashtables are rebuilt on every call and shared by the private methods. preprocess must run
 * first, because it sets each node's index and marks conflicts. Each align method must run just
 * before its compact, which reads root and align.
 */
package com.drarator.aurora.ui.logic.graph.autolayout.hierarchical;

import com.drarator.aurora.ui.logic.graph.DirectedGraphNode;
import com.drarator.aurora.ui.logic.graph.GraphEdge;
import com.drarator.aurora.ui.view.arrangement.Arranger;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Fast Node Placement with Prescribed Costs and Approximate Median Heuristic
 */
public class FastCoordinateAssigner implements CoordinateAssigner {
		/* Local Variables for Algorithm */
		private ProperHierarchy hierarchy;
		/**
		 * Holds segments between adjacent layers that the align methods must not use; lookups
		 * build a fresh GraphEdge, so a mark is found only through GraphEdge's equals and
		 * hashCode.
		 */
		private Hashtable<GraphEdge, Boolean> markedSegment;
		/**
		 * root maps a node to the first node of its block; align maps a node to the next node of
		 * its block, and the last node points back to the root, so each block is a cycle.
		 */
		private Hashtable<DirectedGraphNode, DirectedGraphNode> root, align;
		/**
		 * Per root, the root of the class it was compacted with; shift is keyed by that sink and
		 * holds the offset of the whole class.
		 */
		private Hashtable<DirectedGraphNode, DirectedGraphNode> sink;
		private Hashtable<DirectedGraphNode, Double> shift;
		/**
		 * Slot t is filled by compact(t), so all four slots hold values once the four passes have
		 * run.
		 */
		private Hashtable<DirectedGraphNode, Double[]> coord; // upper left, upper right, lower left, lower right
		private GraphNodeLocator locator;

		/**
		 * Orders nodes by their position in the layer, as set in preprocess.
		 */
		class IndexComparator implements Comparator<DirectedGraphNode> {
			@Override public int compare(DirectedGraphNode arg0, DirectedGraphNode arg1) { return ((GraphNodeData) arg0.ds).index - ((GraphNodeData) arg1.ds).index; }
		}
		/**
		 * Construct a coordinate assigner; the arranger is not used
		 */
		public FastCoordinateAssigner(Arranger arranger) {}
		/**
		 * Assign Coordinates for the graph
		 */
		@Override
		public void assignCoordinate(ProperHierarchy hierarchy, GraphNodeLocator locator) {
			// Kept in fields because every private step reads them.
			this.hierarchy = hierarchy;
			this.locator = locator;
			/* Initialize */
			markedSegment = new Hashtable<GraphEdge, Boolean>();
			// New tables on every call, so nothing carries over from an earlier layout.
			root = new Hashtable<DirectedGraphNode, DirectedGraphNode>();
			align = new Hashtable<DirectedGraphNode, DirectedGraphNode>();
			sink = new Hashtable<DirectedGraphNode, DirectedGraphNode>();
			shift = new Hashtable<DirectedGraphNode, Double>();
			coord = new Hashtable<DirectedGraphNode, Double[]>();
			/* Start the Algorithm */
			preprocess(); //Initialization for Type 1 conflict
			// Each align method calls initRootAlign, so each compact sees only the blocks built by
			// the pass just before it.
			alignUpwardLeft(); // vertical alignment
			// Only this first compaction allocates the four-slot arrays; the later passes write
			// into the same arrays.
			compact(0, true, true); // horizontal compaction
			alignUpwardRight();
			compact(1, false, false);
			alignDownwardLeft();
			compact(2, true, false);
			alignDownwardRight();
			compact(3, false, false);
			// Must precede setCoordinate, so that the four slots share a zero origin before they
			// are compared.
			alignCoordinate(); // shift each assignment so that its minimum is zero
			setCoordinate(); // combine the four assignments
		}
		/**
		 * Initialization with Type 1 conflict marking
		 */
		private void preprocess() {
			// Every later comparison relies on these indices matching the current order of each
			// layer list.
			for (int i = 0; i < hierarchy.getLevelCount(); i++) {
				int index = 0;
				for (DirectedGraphNode v : hierarchy.getLayerAt(i).getNodes()) {
					((GraphNodeData) v.ds).index = index++;
				}
			}
			// Scans positions 1-based, hence the +1 on indices. An inner segment is a dummy node
			// whose first parent is also a dummy. Between two inner segments whose upper ends sit
			// at positions k0 and k1, any edge from layer i whose upper end lies outside k0..k1 is
			// marked. Example: k0=2, k1=5, and a parent at position 6 gets marked.
			for (int i = 1; i < hierarchy.getLevelCount() - 2; i++) {
				int k0 = 0;
				int l = 1;
				HierarchyLayer layer = hierarchy.getLayerAt(i);
				HierarchyLayer nextLayer = hierarchy.getLayerAt(i + 1);
				for (int l1 = 1; l1 <= nextLayer.getSize(); l1++) {
					DirectedGraphNode vl1 = nextLayer.getNodes().get(l1 - 1);
					boolean iis = (((GraphNodeData) vl1.ds).dummy && ((GraphNodeData) vl1.getParents().get(0).ds).dummy);
					// At the last lower node the range closes at the end of the upper layer.
					if (iis || l1 == nextLayer.getSize()) {
						int k1 = layer.getSize();
						if (iis)
							k1 = ((GraphNodeData) vl1.getParents().get(0).ds).index + 1;
						for (; l <= l1; l++) {
							DirectedGraphNode vl = nextLayer.getNodes().get(l - 1);
							for (DirectedGraphNode vk : vl.getParents()) {
								// Only parents on level i count; edges from other levels are never
								// marked.
								if (((GraphNodeData) vk.ds).level == i) {
									int k = ((GraphNodeData) vk.ds).index + 1;
									if (k < k0 || k > k1) {
										GraphEdge conflictEdge = new GraphEdge(vk, vl, true);
										markedSegment.put(conflictEdge, Boolean.TRUE);
									}
								}
							}
						}
						// The next range starts where this inner segment ends.
						k0 = k1;
					}
				}
			}
		}
		/**
		 * Initialization for Vertical Alignment
		 */
		private void initRootAlign() 
		{
		// Every node starts as a one-node block that is its own root.
		for (int i = 0; i < hierarchy.getLevelCount(); i++) {
			for (DirectedGraphNode v : hierarchy.getLayerAt(i).getNodes()) {
				root.put(v, v);
				align.put(v, v);
			}
		}
	}
		/**
		 * Vertical Alignment
		 */
		//Y-Coordinate
		private void alignUpwardLeft() {
			initRootAlign();
			for (int i = 0; i < hierarchy.getLevelCount(); i++) {
				// r is the index of the last upper node aligned in this layer; requiring a larger
				// index keeps aligned segments from crossing.
				int r = -1;
				HierarchyLayer layer = hierarchy.getLayerAt(i);
				for (int k = 0; k < layer.getSize(); k++) {
					DirectedGraphNode vk = layer.getNodes().get(k);
					Vector<DirectedGraphNode> u = new Vector<DirectedGraphNode>();
					for (DirectedGraphNode p : vk.getParents()) {
						if (((GraphNodeData) p.ds).level == i - 1)
							u.add(p);
					}
					if (u.size() > 0) {
						Collections.sort(u, new IndexComparator());
						// Lower and upper median. With 4 parents, m1=1 and m2=2; with 3 parents,
						// both are 1, so only one is tried.
						int m1 = (u.size() - 1) / 2;
						int m2 = u.size() % 2 == 0? m1 + 1: m1;
						for (int m = m1; m <= m2; m++) {
							DirectedGraphNode um = u.get(m);
							// vk joins a block only if it is not yet aligned, the segment is
							// unmarked, and no crossing results.
							if (align.get(vk).equals(vk) && r < ((GraphNodeData) um.ds).index && markedSegment.get(new GraphEdge(um, vk, true)) == null) {
								// These three steps append vk below um: um points to vk, vk takes
								// um's root, and vk closes the cycle back to the root.
								align.put(um, vk);
								root.put(vk, root.get(um));
								align.put(vk, root.get(vk));
								r = ((GraphNodeData) um.ds).index;
							}
						}
					}
				}
			}
		}
		//Y-Coordinate
		private void alignUpwardRight() {
			initRootAlign();
			for (int i = 0; i < hierarchy.getLevelCount(); i++) {
				// Mirror of alignUpwardLeft: it scans right to left, needs indices below r, and
				// tries the upper median first.
				int r = Integer.MAX_VALUE;
				HierarchyLayer layer = hierarchy.getLayerAt(i);
				for (int k = layer.getSize() - 1; k >= 0; k--) {
					DirectedGraphNode vk = layer.getNodes().get(k);
					Vector<DirectedGraphNode> u = new Vector<DirectedGraphNode>();
					for (DirectedGraphNode p : vk.getParents()) {
						if (((GraphNodeData) p.ds).level == i - 1)
							u.add(p);
					}
					if (u.size() > 0) {
						Collections.sort(u, new IndexComparator());
						int m1 = (u.size() - 1) / 2;
						int m2 = u.size() % 2 == 0? m1 + 1: m1;
						for (int m = m2; m >= m1; m--) {
							DirectedGraphNode um = u.get(m);
							if (align.get(vk).equals(vk) && r > ((GraphNodeData) um.ds).index && markedSegment.get(new GraphEdge(um, vk, true)) == null) {
								align.put(um, vk);
								root.put(vk, root.get(um));
								align.put(vk, root.get(vk));
								r = ((GraphNodeData) um.ds).index;
							}
						}
					}
				}
			}
		}
		//Y-Coordinate
		private void alignDownwardLeft() {
			initRootAlign();
			// Goes from the bottom level up and aligns with children, so a block's root is its
			// lowest node.
			for (int i = hierarchy.getLevelCount() - 1; i >= 0; i--) {
				int r = -1;
				HierarchyLayer layer = hierarchy.getLayerAt(i);
				for (int k = 0; k < layer.getSize(); k++) {
					DirectedGraphNode vk = layer.getNodes().get(k);
					Vector<DirectedGraphNode> l = new Vector<DirectedGraphNode>();
					for (DirectedGraphNode c : vk.getChildren()) {
						if (((GraphNodeData) c.ds).level == i + 1)
							l.add(c);
					}
					if (l.size() > 0) {
						Collections.sort(l, new IndexComparator());
						int m1 = (l.size() - 1) / 2;
						int m2 = l.size() % 2 == 0? m1 + 1: m1;
						for (int m = m1; m <= m2; m++) {
							DirectedGraphNode lm = l.get(m);
							// The key is built as (vk, lm), upper node first, to match how
							// preprocess marks segments.
							if (align.get(vk).equals(vk) && r < ((GraphNodeData) lm.ds).index && markedSegment.get(new GraphEdge(vk, lm, true)) == null) {
								align.put(lm, vk);
								root.put(vk, root.get(lm));
								align.put(vk, root.get(vk));
								r = ((GraphNodeData) lm.ds).index;
							}
						}
					}
				}
			}
		}
		//Y-Coordinate
		private void alignDownwardRight() {
			initRootAlign();
			// Mirror of alignDownwardLeft: it scans right to left and needs indices below r.
			for (int i = hierarchy.getLevelCount() - 1; i >= 0; i--) {
				int r = Integer.MAX_VALUE;
				HierarchyLayer layer = hierarchy.getLayerAt(i);
				for (int k = layer.getSize() - 1; k >= 0; k--) {
					DirectedGraphNode vk = layer.getNodes().get(k);
					Vector<DirectedGraphNode> l = new Vector<DirectedGraphNode>();
					for (DirectedGraphNode c : vk.getChildren()) {
						if (((GraphNodeData) c.ds).level == i + 1)
							l.add(c);
					}
					if (l.size() > 0) {
						Collections.sort(l, new IndexComparator());
						int m1 = (l.size() - 1) / 2;
						int m2 = l.size() % 2 == 0? m1 + 1: m1;
						for (int m = m2; m >= m1; m--) {
							DirectedGraphNode lm = l.get(m);
							if (align.get(vk).equals(vk) && r > ((GraphNodeData) lm.ds).index && markedSegment.get(new GraphEdge(vk, lm, true)) == null) {
								align.put(lm, vk);
								root.put(vk, root.get(lm));
								align.put(vk, root.get(vk));
								r = ((GraphNodeData) lm.ds).index;
							}
						}
					}
				}
			}
		}
		/**
		 * Horizontal Compaction
		 * @param t can be 0, 1, 2, 3
		 */
		//X-Coordinate
		private void compact(int t, boolean left, boolean createNew) {
			// sink and shift are reset on every pass; coordinate arrays are created only when
			// createNew is set.
			for (int i = 0; i < hierarchy.getLevelCount(); i++) {
				for (DirectedGraphNode v : hierarchy.getLayerAt(i).getNodes()) {
					sink.put(v, v);
					// Double.MAX_VALUE stands for "no shift yet". Left placement keeps the smaller
					// value found, right placement the first value and then any larger one.
					shift.put(v, Double.MAX_VALUE);
					if (createNew)
						coord.put(v, new Double[4]);
				}
			} 
			for (int i = 0; i < hierarchy.getLevelCount(); i++) {
				if (left) { // left 
					for (DirectedGraphNode v : hierarchy.getLayerAt(i).getNodes()) {
						// Only roots are placed here; the other block members copy their root's
						// value below.
						if (root.get(v).equals(v))
							placeBlockLeft(v, t);
					}
				} else {
					for (int n = hierarchy.getLayerAt(i).getNodes().size() - 1; n >= 0; n--) {
						DirectedGraphNode v = hierarchy.getLayerAt(i).getNodes().get(n);
						if (root.get(v).equals(v))
							placeBlockRight(v, t);
					}
				}
			}
			// Gives each node its root's coordinate relative to its class.
			for (int i = 0; i < hierarchy.getLevelCount(); i++) {
				for (DirectedGraphNode v : hierarchy.getLayerAt(i).getNodes())
					coord.get(v)[t] = coord.get(root.get(v))[t];
			}
			// Adds the class shift if one was recorded. Example: root at 10 with a sink shift of
			// -30 puts the node at -20.
			for (int i = 0; i < hierarchy.getLevelCount(); i++) {
				for (DirectedGraphNode v : hierarchy.getLayerAt(i).getNodes()) {
					double s = shift.get(sink.get(root.get(v))).doubleValue();
					if (s < Double.MAX_VALUE) {
						Double[] ds = coord.get(v);
						ds[t] += s;
					}
				}
			}
		}
		/**
		 * Recursive Function to place Block
		 */
		private void placeBlockLeft(DirectedGraphNode v, int t) {
			// A null slot means not yet placed; this also stops the recursion from placing a block
			// twice.
			if (coord.get(v)[t] == null) {
				coord.get(v)[t] = 0.0;
				DirectedGraphNode w = v;
				// Visits each node of the block by following the align cycle until it returns to
				// v.
				do {
					int i = ((GraphNodeData) w.ds).index;
					// The first node in a layer has no left neighbour and adds no constraint.
					if (i > 0) {
						DirectedGraphNode pred = hierarchy.getLayerAt(((GraphNodeData) w.ds).level).getNodes().get(i - 1);
						DirectedGraphNode u = root.get(pred);
						// The neighbour's block is placed first, so its coordinate exists for the
						// comparison below.
						placeBlockLeft(u, t);
						// v joins u's class unless v already has another sink.
						if (sink.get(v).equals(v))
							sink.put(v, sink.get(u));
						// Half of each node's size plus the minimum gap: widths 40 and 20 with a
						// gap of 10 give d = 30 + 10 = 40.
						double d = (locator.getAxis() == 0) ?
							(hierarchy.getGraphNodeSizeRuler().getWidth(w) + hierarchy.getGraphNodeSizeRuler().getWidth(pred)) / 2.0 + hierarchy.getGraphNodeSizeRuler().getMinimumDistance(w, pred):
							(hierarchy.getGraphNodeSizeRuler().getHeight(w) + hierarchy.getGraphNodeSizeRuler().getHeight(pred)) / 2.0 + hierarchy.getGraphNodeSizeRuler().getMinimumDistance(w, pred);
						// Across classes it records how far u's class must move; within a class it
						// pushes v to at least u + d (u at 0 and d = 40 put v at 40).
						if (!sink.get(v).equals(sink.get(u)))
							shift.put(sink.get(u), Math.min(shift.get(sink.get(u)), coord.get(v)[t] - coord.get(u)[t] - d));
						else
							coord.get(v)[t] = Math.max(coord.get(v)[t], coord.get(u)[t] + d);
					}
					w = align.get(w);
				} while (!w.equals(v));
			}
		}
		/**
		 * Place Block from right side going left
		 */
		private void placeBlockRight(DirectedGraphNode v, int t) {
			// Mirror of placeBlockLeft, so coordinates grow toward negative values.
			if (coord.get(v)[t] == null) {
				coord.get(v)[t] = 0.0;
				DirectedGraphNode w = v;
				do {
					int i = ((GraphNodeData) w.ds).index;
					// The last node in a layer has no right neighbour.
					if (i < hierarchy.getLayerAt(((GraphNodeData) w.ds).level).getNodes().size() - 1) {
						DirectedGraphNode next = hierarchy.getLayerAt(((GraphNodeData) w.ds).level).getNodes().get(i + 1);
						DirectedGraphNode u = root.get(next);
						placeBlockRight(u, t);
						if (sink.get(v).equals(v))
							sink.put(v, sink.get(u));
						double d = (locator.getAxis() == 0) ?
							(hierarchy.getGraphNodeSizeRuler().getWidth(w) + hierarchy.getGraphNodeSizeRuler().getWidth(next)) / 2.0 + hierarchy.getGraphNodeSizeRuler().getMinimumDistance(w, next):
							(hierarchy.getGraphNodeSizeRuler().getHeight(w) + hierarchy.getGraphNodeSizeRuler().getHeight(next)) / 2.0 + hierarchy.getGraphNodeSizeRuler().getMinimumDistance(w, next);
						if (!sink.get(v).equals(sink.get(u))) {
							// MAX_VALUE means no shift yet, so the first need is taken as it is
							// and later ones only if larger.
							double cur = shift.get(sink.get(u));
							double need = coord.get(v)[t] - coord.get(u)[t] + d;
							shift.put(sink.get(u), cur == Double.MAX_VALUE ? need : Math.max(cur, need));
						} else {
							// Keeps v at least d left of u within the same class.
							coord.get(v)[t] = Math.min(coord.get(v)[t], coord.get(u)[t] - d);
						}
					}
					w = align.get(w);
				} while (!w.equals(v));
			}
		}

		/*
		 * shift each of the four assignments so that its smallest coordinate is zero
		 */
		private void alignCoordinate() {
			// Example: slot values -80, -40 and 0 become 0, 40 and 80.
			for (int t = 0; t < 4; t++) {
				double min = Double.MAX_VALUE;
				for (int i = 0; i < hierarchy.getLevelCount(); i++) {
					for (DirectedGraphNode v : hierarchy.getLayerAt(i).getNodes()) {
						// Unboxes the value, so every slot must have been filled by compact.
						double c = coord.get(v)[t];
						if (c < min)
							min = c;
					}
				}
				for (int i = 0; i < hierarchy.getLevelCount(); i++) {
					for (DirectedGraphNode v : hierarchy.getLayerAt(i).getNodes()) {
						Double[] ds = coord.get(v);
						ds[t] -= min;
					}
				}
			}
		}
		/*
		 * set the coordinate to be average median of the four assignments
		 */ //X-Coordinate
		private void setCoordinate() {
			for (int i = 0; i < hierarchy.getLevelCount(); i++) {
				for (DirectedGraphNode v : hierarchy.getLayerAt(i).getNodes()) {
					Double[] coords = coord.get(v);
					// Sorts the node's array in place, which is safe because this is the last read
					// of coord.
					Arrays.sort(coords);
					// Dropping the two extremes gives 0, 10, 30, 100 → (10 + 30) / 2 = 20.
					double c = (coords[1] + coords[2]) / 2.0;
					// On axis 0 the coordinate is x and the level becomes y as -i; otherwise the
					// level is x and the coordinate is y.
					if(locator.getAxis() == 0)
						v.setLocation(c, -i);
					else
						v.setLocation(i, c);
				}
			}
		}
	}
