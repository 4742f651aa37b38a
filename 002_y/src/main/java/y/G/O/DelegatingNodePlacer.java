/*
 * Places a node's children in two groups around the node, so a tree layout can give each group its
 * own delegate style. Placement (from ā(Y, mA, V)) first adds two dummy children that copy the
 * parent's box. It gives them leftStyle and rightStyle, moves each group's child edges onto its
 * dummy and links the parent to both; its no-argument ā() moves the edges back and removes the
 * dummies. The five-argument ā shifts each child shape beside the node box according to side. Ă
 * and ă decide the grouping, either by halves of the out-edge order or by the LEFT_RIGHT_DPKEY
 * provider.
 */
package y.G.O;

import java.util.ArrayList;

import y.A.F;
import y.A.J;
import y.A.L;
import y.A.V;
import y.A.W;
import y.A.X;
import y.G.GA;
import y.G.mA;

/**
 * Splits the children of a node into a left and a right group and places
 * them on either side of the node, each group with its own delegate style.
 */
public class DelegatingNodePlacer extends c {

	/** Left children go to the left of the node, right children to its right. */
	public static final byte LEFT = 0;
	/** Left children go above the node, right children below it. */
	public static final byte RIGHT = 1;
	private final __ leftStyle;
	private final __ rightStyle;
	/**
	 * Starts as LEFT (0) until ą sets it; read on every placement.
	 */
	private byte side;

	public static final Object LEFT_RIGHT_DPKEY = "y.layout.tree.DelegatingNodePlacer.LEFT_RIGHT_DPKEY";

	public DelegatingNodePlacer(c.B_2 compaction,__ leftStyle,__ rightStyle) {
		super(compaction);
		this.leftStyle = leftStyle;
		this.rightStyle = rightStyle;
	}

	public O ā(Y tt, mA graph, V node) {
		return new Placement(graph,node);
	}

	public void ā(V node, y.A.O nw) {
	}

	public Y.B_2 ā(L width, L height, mA graph, V node, byte layoutStyle) {
		// A leaf has nothing to arrange, so the value the first provider holds for the node is
		// returned as its shape.
		if (node.outDegree() == 0) {
			return (Y.B_2)width.Ą(node);
		}

		// These inherited fields are set before the Ĉ and ć helper calls below.
		this.ĥ = width;
		this. ġ = height;
		this.Ĥ = graph;
		this.ħ = new ArrayList();
		// add node
		E nodeBounds = Ĉ(node);
		Y.B_2.B_3 nb = nodeBounds.getNodeBox();
		double left = nb.getLeft();
		double top = nb.getTop();
		double right = nb.getRight();
		double bottom = nb.getBottom();
		double centerX = nb.ą();
		double centerY = nb.ă();
		W lefts = Ă(node,graph);
		W rights = ă(node,graph);

		for (int i = 0; i < lefts.size(); i++) {
			V current = (V)lefts.get(i);
			E curBoxWrapper = ć(current);
			E rect = Ĉ(current);
			// For LEFT, the child is shifted by the node's left edge minus the child's Ă() and by
			// centerY minus its Ē(). Otherwise it is shifted by centerX minus its Ĉ() and by top
			// minus its ċ().
			if (side==LEFT) {
				curBoxWrapper.Ĉ(-rect.Ă()+left);
				curBoxWrapper.Ă(-rect.Ē()+centerY);
			} else {
				curBoxWrapper.Ĉ(-rect.Ĉ()+centerX);
				curBoxWrapper.Ă(-rect.ċ()+top);
			}
			nodeBounds.ā(curBoxWrapper);
		}
		// Right children mirror the left ones, using the node's right edge (LEFT) or bottom edge
		// (RIGHT) in place of left and top.
		for (int i = 0; i < rights.size(); i++) {
			V currentNode = (V)rights.get(i);
			E curBoxWrapper = ć(currentNode);
			E rect = Ĉ(currentNode);
			if (side==LEFT) {
				curBoxWrapper.Ĉ(-rect.ą()+right);
				curBoxWrapper.Ă(-rect.Ē()+centerY);
			} else {
				curBoxWrapper.Ĉ(-rect.Ĉ()+centerX);
				curBoxWrapper.Ă(-rect.Ď()+bottom);
			}
			nodeBounds.ā(curBoxWrapper);
		}

		nodeBounds.ć();
		return nodeBounds.getShape();
	}

	/**
	 * Extracts right children from the given node, based on whether a data
	 * provider with the {@link #LEFT_RIGHT_DPKEY} is given.
	 */
	protected W ă(V parent, mA graph) {
		W rights = new W();

		L lrDP = graph.Ă(LEFT_RIGHT_DPKEY);
		// Without a provider, right children are the last outDegree - outDegree/2 edge targets,
		// taken from the last edge backwards. With 5 children, the last 3 go right and Ă takes the
		// first 2, so an odd child goes right.
		if (lrDP == null) {
			int rgtCount = parent.outDegree()/2;
			int total = parent.outDegree() - rgtCount;

			int i = 0;
			for ( J e = parent.lastOutEdge(); e != null && i < total; e = e.prevOutEdge(), i++) {
				rights.add(e.target());
			}
			return rights;
		}
		for (X ea = parent.outEdges(); ea.ă(); ea.Ă()) {
			J e = ea.ċ();

			// A target the provider maps to false is a right child; Ă takes those mapped to true,
			// so each child lands in exactly one group.
			if (!lrDP.Ă(e.target())) {
				rights.Ē(e.target());
			}
		}
		return rights;
	}

	/**
	 * Extracts left children from the given node, based on whether a data
	 * provider with the {@link #LEFT_RIGHT_DPKEY} is given.
	 */
	protected W Ă(V parent, mA graph) {
		W lefts = new W();
		L lrDP = graph.Ă(LEFT_RIGHT_DPKEY);
		if (lrDP == null) {
			int halfCount = parent.outDegree()/2;
			int i = 0;
			for ( J e = parent.firstOutEdge(); e != null && i < halfCount; e = e.nextOutEdge(), i++) {
				lefts.add(e.target());
			}
			return lefts;
		}
		for (X ea = parent.outEdges(); ea.ă(); ea.Ă()) {
			J e = ea.ċ();

			if (lrDP.Ă(e.target())) {
				lefts.add(e.target());
			}
		}
		return lefts;
	}

    /**
     * Both overrides throw unconditionally; this placer computes shapes in the five-argument ā
     * instead.
     */
    protected byte ą(V node) {
        throw new IllegalStateException("Should not reach");
    }

    protected E Ă(V node, byte layoutStyle) {
        throw new IllegalStateException("Should not reach");
    }

	/**
	 * Accepts only LEFT or RIGHT; any other value throws and leaves side unchanged.
	 */
	public void ą(byte side) {
		switch(side) {
			case LEFT:
			case RIGHT:
				this.side = side;
				break;
			default:
				throw new IllegalArgumentException();
		}
	}

	public byte getSide() {
		return side;
	}

	public __ getRightStyle() {
		return rightStyle;
	}

	public __ getLeftStyle() {
		return leftStyle;
	}

	private class Placement implements O {
		private mA graph;
		private V parent;
		private V leftNode;
		private V rightNode;

		Placement(mA graph, V parent) {
			this.graph = graph;
			this.parent = parent;
		}

		/**
		 * Each dummy gets the parent's size and location, its group's style and the parent's
		 * values from xlc and yrc, so it lays out like the parent.
		 */
		public void ā(y.A.O nsd, y.A.O xlc, y.A.O yrc) {
			GA parentBox = graph.ć((Object) parent);
			leftNode = graph.ć();
			GA leftBox = graph.Ę(leftNode);
			leftBox.setSize(parentBox.getWidth(), parentBox.getHeight());
			leftBox.setLocation(parentBox.getX(), parentBox.getY());
			nsd.ā(leftNode, leftStyle);
			xlc.ā(leftNode, xlc.Ą(parent));
			yrc.ā(leftNode, yrc.Ą(parent));

			rightNode = graph.ć();
			GA rightBox = graph.Ę(rightNode);
			rightBox.setSize(parentBox.getWidth(), parentBox.getHeight());
			rightBox.setLocation(parentBox.getX(), parentBox.getY());
			nsd.ā(rightNode, rightStyle);
			xlc.ā(rightNode, xlc.Ą(parent));
			yrc.ā(rightNode, yrc.Ą(parent));

			W lefts = Ă(parent, graph);
			W rights = ă(parent, graph);

			for (F nc = lefts.Ƙ(); nc.ă(); nc.Ă()) {
				V child = nc.ĉ();
				J parentEdge = parent.getEdge(child);
				// Re-attaches the edge so it starts at the dummy and keeps its target.
				graph.Ă(parentEdge,leftNode,parentEdge.target());
			}

			for (F nc = rights.Ƙ(); nc.ă(); nc.Ă()) {
				V child = nc.ĉ();
				J parentEdge = parent.getEdge(child);
				graph.Ă(parentEdge,rightNode,parentEdge.target());
			}
			graph.ā(parent,leftNode);
			graph.ā(parent,rightNode);
		}

		public void ā() {
			// The next edge is saved first because moving this edge to parent takes it out of
			// leftNode's out-edge list.
			for (J leftOutEdge = leftNode.firstOutEdge(); leftOutEdge != null;) {
				J nextEdge = leftOutEdge.nextOutEdge();
				graph.Ă(leftOutEdge, parent,leftOutEdge.target());
				leftOutEdge = nextEdge;
			}
			// The dummy is removed only after all its edges are back on parent.
			graph.ă(leftNode);
			for (J rightOutEdge = rightNode.firstOutEdge(); rightOutEdge != null;) {
				J nextEdge = rightOutEdge.nextOutEdge();
				graph.Ă(rightOutEdge, parent,rightOutEdge.target());
				rightOutEdge = nextEdge;
			}
			graph.ă(rightNode);
		}
	}
}
