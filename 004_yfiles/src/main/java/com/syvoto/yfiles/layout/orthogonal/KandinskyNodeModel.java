/*
 * Node model whose prepare resizes every node with ports to a square 1.5 times the configured
 * size. It also records one bend value, the largest port bend found, which it then reports for
 * every node. prepare must run first, since it sets the shape and raises both levels from 0 to 2.
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.LoggingUtil;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Node model that gives all nodes with ports the same size and uses the largest
 * bend value of these nodes for all nodes.
 */
class KandinskyNodeModel implements NodeModel {

	private QuasiOrthogonalShape shape;
	private int level = 0;
	private int nodeSize;
	private int maxBend;

	public KandinskyNodeModel(int nodeSize) {
		this.nodeSize = nodeSize;
	}

	@Override
	public boolean isFlexible() {
		return false;
	}

	@Override
	public void prepare(QuasiOrthogonalShape shape) {
		LoggingUtil.log(this, "Kandinsky Node Model !");
		this.shape = shape;

		// set the node sizes to the customizable node size
		this.maxBend = 1;
		LayoutGraph graph = (LayoutGraph) shape.getGraph();

		for (INodeCursor nc = shape.getGraph().getNodeCursor(); nc.ok(); nc.next()) {
			Node node = nc.node();
			if (shape.hasPorts(node)) {
				// Example: a node size of 10 gives 15 by 15.
				graph.setSize(nc.node(), nodeSize * 1.5d, nodeSize * 1.5d);
				int[][] bends = shape.getPortBends(node);
				// Only columns 0 and 2 of rows 0 to 3 are read. Example: maxima of 3 and 1 leave
				// maxBend at 3, so getScaledBend returns 6.
				this.maxBend = Math.max(this.maxBend, bends[0][0]);
				this.maxBend = Math.max(this.maxBend, bends[1][0]);
				this.maxBend = Math.max(this.maxBend, bends[2][0]);
				this.maxBend = Math.max(this.maxBend, bends[3][0]);
				this.maxBend = Math.max(this.maxBend, bends[0][2]);
				this.maxBend = Math.max(this.maxBend, bends[1][2]);
				this.maxBend = Math.max(this.maxBend, bends[2][2]);
				this.maxBend = Math.max(this.maxBend, bends[3][2]);
			}
		}
		// Before prepare, both level getters return 0.
		level = 2;
	}

	@Override
	public boolean hasPorts(Node node) {
		return shape.hasPorts(node);
	}

	@Override
	public int getPortLevel(Node node) {
		return level;
	}

	@Override
	public int getNodeLevel(Node node) {
		return level;
	}

	@Override
	public boolean isSpecialNode(Node node) {
		return hasPorts(node);
	}

	@Override
	public double getScaledBend() {
		return 2 * maxBend;
	}

	@Override
	public int getMinimumLevel() {
		return 2;
	}

	@Override
	public boolean supportsBends() {
		return true;
	}

	@Override
	public int getNodeBend(Node node) {
		return maxBend;
	}

	@Override
	public int getNodeBendCount(Node node) {
		return maxBend;
	}

	@Override
	public void finish() {
	}
}
