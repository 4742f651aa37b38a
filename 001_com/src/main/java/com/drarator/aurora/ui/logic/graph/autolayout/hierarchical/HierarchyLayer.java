/*
 * Holds one layer of a layered graph layout together with the edges running from it to the layer
 * below, and carries out that layer's steps for reducing crossings and assigning coordinates. init
 * fixes the node order and builds a row-major boolean matrix: rows are this layer's nodes and
 * columns are the lower layer's nodes. It also builds the matching edge array. From then on, each
 * node's GraphNodeData.index must equal its list position, and every reorder (median sort, run
 * reversal, adjacent transposition) permutes the list, this layer's matrix rows and the upper
 * layer's matrix columns together. When the layout tracks minimum crossings, each reorder recounts
 * both adjacent layer pairs and reports the new total to the hierarchy. The positioning methods
 * first pack nodes along one axis, then pull each node toward a locator-computed target and push
 * neighbours aside to keep the ruler's minimum distance.
 */
package com.drarator.aurora.ui.logic.graph.autolayout.hierarchical;

import com.drarator.aurora.ui.logic.graph.DirectedGraphNode;
import com.drarator.aurora.ui.logic.graph.GraphEdge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HierarchyLayer {
	private final ProperHierarchy _hierarchy;
	/**
	 * Crossings between this layer and the lower one as last counted; updateCrossings subtracts
	 * this value from the hierarchy total before replacing it, so it must match what the total
	 * contains.
	 */
	protected int crossings;
	private final int _layer;
	/**
	 * Captured by init; nodes added later do not change it, and all matrix arithmetic uses it.
	 */
	private int _size;

	private List<DirectedGraphNode> _nodes;
	private HierarchyLayer _lowerLayer;
	/**
	 * One edge per true matrix cell; csort reorders it in place, so its order carries no meaning
	 * between calls.
	 */
	private GraphEdge[] _edges;
	private transient GraphEdge[] _edges_aux;
	/**
	 * Per-position counters for csort; getNumberOfCrossingsBarth also uses the lower layer's
	 * array, so both layers must be initialised.
	 */
	private transient int[] _count;
	/**
	 * Cell r * lowerSize + c is true when this layer's node r has lower node c as a child.
	 */
	private boolean[] _matrix;
	private int _matrixSize;
	/**
	 * Snapshot taken before a row or column permutation, so the permutation reads the unmoved
	 * layout.
	 */
	private transient boolean[] _matrix_copy;
	/**
	 * Median buffers: _p_col holds row positions (one slot per node here), _p_row holds column
	 * positions (one slot per lower node).
	 */
	private transient float[] _p_col;
	private transient float[] _p_row;

	public HierarchyLayer(ProperHierarchy hierarchy, int layer) {
		_layer = layer;
		_hierarchy = hierarchy;
		_nodes = new ArrayList<>();
	}

	public ProperHierarchy getHierarchy() {
		return _hierarchy;
	}

	public void addNode(DirectedGraphNode node) {
		_nodes.add(node);
	}

	public List<DirectedGraphNode> getNodes() {
		return _nodes;
	}

	public int getSize() {
		return _size;
	}

	public void setLowerLayer(HierarchyLayer layer) {
		_lowerLayer = layer;
	}

	/**
	 * Reads _lowerLayer._size, which stays zero until the lower layer's own init runs, so the
	 * lower layer must be initialised first. Example: 2 nodes above 3 below give a 6-cell matrix,
	 * and cell 4 is row 1, column 1.
	 */
	public void init() {
		_size = _nodes.size();
		_p_col = new float[_size];
		_count = new int[_size];
		if (_lowerLayer != null) {
			_matrixSize = _size * _lowerLayer._size;
			_matrix = new boolean[_matrixSize];
			_matrix_copy = new boolean[_matrixSize];
			_p_row = new float[_lowerLayer._size];
			List<GraphEdge> ev = new ArrayList<>();
			DirectedGraphNode a, b;
			// i advances across rows without reset, so i always equals r * lowerSize + c.
			for (int i = 0, r = 0; r < _size; r++) {
				a = _nodes.get(r);
				for (int c = 0; c < _lowerLayer._size; c++, i++) {
					b = _lowerLayer._nodes.get(c);
					_matrix[i] = a.hasChild(b);
					if (_matrix[i]) {
						ev.add(new GraphEdge(_nodes.get(r), _lowerLayer._nodes.get(c)));
					}
				}
			}
			_edges = ev.toArray(new GraphEdge[0]);
			_edges_aux = new GraphEdge[ev.size()];
			// This first count reads only the matrix, so it does not need the index fields
			// assigned below.
			if (_hierarchy.getLayout().isTrackMinCrossings())
				crossings = getNumberOfCrossings();
		}

		// csort, the ordering steps and swap all rely on these indices matching list positions.
		int index = 0;
		for (DirectedGraphNode node : _nodes) {
			((GraphNodeData) node.ds).index = index++;
		}
	}

	/**
	 * Reallocates only the scratch arrays and reassigns indices, keeping nodes, edges and matrix.
	 * A layer filled by copyInto has null scratch arrays and needs this before counting or
	 * reordering.
	 */
	protected void reinit() {
		_p_col = new float[_size];
		_count = new int[_size];
		if (_lowerLayer != null) {
			_matrix_copy = new boolean[_matrix.length];
			_p_row = new float[_lowerLayer._size];
			_edges_aux = new GraphEdge[_edges.length];
		}
		int index = 0;
		for (DirectedGraphNode node : _nodes) {
			((GraphNodeData) node.ds).index = index++;
		}
	}

	/**
	 * Counts crossings with an accumulator tree rather than the matrix, so it depends on the index
	 * fields being current.
	 */
	public int getNumberOfCrossingsBarth() {
		// The tree's leaves are built over the smaller of the two layers.
		boolean reverse = _size < _lowerLayer._size;
		// Two stable counting sorts. When reverse is false, the first pass sorts by lower index
		// and the second by upper index, leaving edges ordered by upper, then lower; when reverse
		// is true the roles swap.
		csort(reverse, false);

		csort(reverse, true);

		// firstindex becomes the smallest power of two not below q; after the decrement it is the
		// heap slot of leaf 0. For q = 3, treesize is 7 and the leaves are slots 3 to 6.
		int firstindex = 1, q = reverse ? _size : _lowerLayer._size;
		while (firstindex < q)
			firstindex *= 2;

		int treesize = 2 * firstindex - 1, k, index, crosscount = 0;
		firstindex--;

		int[] tree = new int[treesize];

		for (k = 0; k < _edges.length; k++) {
			index = (reverse ? ((GraphNodeData) _edges[k].getNode1().ds).index
					: ((GraphNodeData) _edges[k].getNode2().ds).index) + firstindex;
			tree[index]++;
			// An odd slot is a left child, so its right sibling holds earlier edges with larger
			// keys; each such edge crosses the current one. Each ancestor's count is incremented
			// on the way up.
			while (index > 0) {
				if (index % 2 != 0)
					crosscount += tree[index + 1];
				index = (index - 1) / 2;
				tree[index]++;
			}
		}

		return crosscount;
	}

	/**
	 * Stable counting sort of _edges by the upper node index or the lower node index, chosen by
	 * whether reverse equals north.
	 */
	private void csort(boolean reverse, boolean north) {
		int[] c = (reverse == north ? _lowerLayer._count : _count);
		int i;
		for (i = 0; i < c.length; i++)
			c[i] = 0;

		for (i = 0; i < _edges.length; i++) {
			int t = (reverse == north ? ((GraphNodeData) _edges[i].getNode2().ds).index
					: ((GraphNodeData) _edges[i].getNode1().ds).index);
			c[t]++;
		}

		// Prefix sums turn counts into one-past-end slots for each key.
		for (i = 1; i < c.length; i++)
			c[i] += c[i - 1];

		// Filling from the back keeps equal keys in their prior order, which the second csort pass
		// depends on.
		for (int j = _edges.length - 1; j >= 0; j--) {
			int t = (reverse == north ? ((GraphNodeData) _edges[j].getNode2().ds).index
					: ((GraphNodeData) _edges[j].getNode1().ds).index);
			_edges_aux[c[t] - 1] = _edges[j];
			c[t]--;
		}

		System.arraycopy(_edges_aux, 0, _edges, 0, _edges.length);
	}

	/**
	 * Matrix-based count in O(size * lowerSize); it reads no index fields.
	 */
	public int getNumberOfCrossings() {
		int cross = 0, base2;
		int[] s = new int[_matrixSize];

		for (int r = 1, base = _lowerLayer._size; r < _size; r++) {
			for (int c = _lowerLayer._size - 2; c >= 0; c--) {
				base2 = base - _lowerLayer._size;
				// Inclusion–exclusion makes s[r][c] the number of edges with row < r and column >
				// c. Row 0 and the last column stay 0 because nothing lies before or beyond them.
				s[base + c] = s[base2 + c] + s[base + c + 1] - s[base2 + c + 1];
				if (_matrix[base2 + c + 1])
					s[base + c]++;

				// Edge (r, c) crosses every edge counted in s[r][c]. Example: edges (0,1) and
				// (1,0) give s[1][0] = 1, so one crossing.
				if (_matrix[base + c])
					cross += s[base + c];
			}
			base += _lowerLayer._size;
		}
		return cross;
	}

	/**
	 * Brute force for the same count: for each edge with c ≥ 1, it counts edges in later rows and
	 * earlier columns. base skips column 0 of each row.
	 */
	@Deprecated
	public int getNumberOfCrossings2() {
		int numCrossings = 0;
		for (int r = 0, base = 1; r < _size - 1; r++) {
			for (int c = 1; c < _lowerLayer._size; c++) {
				if (_matrix[base++]) {
					int r2 = r + 1, base2 = r2 * _lowerLayer._size;
					for (; r2 < _size; r2++) {
						for (int c2 = 0; c2 < c; c2++) {
							if (_matrix[base2 + c2])
								numCrossings++;
						}
						base2 += _lowerLayer._size;
					}
				}
			}
			base++;
		}
		return numCrossings;
	}

	/**
	 * Computes order_row for each node and re-sorts only when the orders, or dummy groups, are not
	 * already non-decreasing; returns whether it re-sorted.
	 */
	public boolean rowOrdering() {
		int i = 0;
		double order, previousOrder = -1;
		int previousGroup = -1, group, numFixed = 0;
		boolean needReorder = false;
		for (DirectedGraphNode node : _nodes) {
			GraphNodeData nodeData = ((GraphNodeData) node.ds);
			// A dummy takes its first child's position directly and so requires at least one
			// child.
			order = nodeData.dummy ? ((GraphNodeData) node.getChildren().get(0).ds).index
					: getRowMedian(i);
			if (nodeData.dummy) {
				group = node.getChildren().get(0).getGroup();
				node.setGroup(group);
				needReorder |= group < previousGroup;
			}
			previousGroup = node.getGroup();
			i++;
			nodeData.order_row = order;
			// A negative order (no children) marks the node as fixed and is left out of the order
			// comparison.
			if (order < 0)
				numFixed++;
			else {
				needReorder |= order < previousOrder;
				previousOrder = order;
			}
		}
		if (needReorder) {
			sortThisLevel(numFixed);
		}
		return needReorder;
	}

	/**
	 * After sorting, index fields still hold pre-sort positions. The loop moves each node in the
	 * last numFixed slots back to that old position, stopping at the first whose old position is
	 * not before its current one.
	 */
	private void sortThisLevel(int numFixed) {
		Collections.sort(_nodes, new ComparatorRowOrder());
		int index;
		for (int i = _size - numFixed; i < _size; i++) {
			index = ((GraphNodeData) _nodes.get(i).ds).index;
			if (index >= i)
				break;
			_nodes.add(index, _nodes.remove(i));
		}
		// Must run after the list is final, because it reads the old indices to permute the
		// matrices and then overwrites them.
		swap();
	}

	/**
	 * Mean of 1-based column positions of the children, or -1 with none.
	 */
	protected double getRowBarycentres(int i) {
		double numerator = 0;
		double denominator = 0;
		for (int index = i * _lowerLayer._size, c = 0; c < _lowerLayer._size; c++, index++) {
			if (_matrix[index]) {
				numerator += (c + 1);
				denominator++;
			}
		}
		return denominator == 0 ? -1 : numerator / denominator;
	}

	/**
	 * Median of 0-based child columns, or -1 with none. Example: columns 0,1,2,6 give m = 2, l =
	 * 1, r = 4, result (1*4 + 2*1)/5 = 1.2, leaning toward the tighter side. With n even and above
	 * 2, l is at least 1, so there is no division by zero.
	 */
	protected double getRowMedian(int i) {
		int n = 0, index;
		// Parameter i is reused as the column counter once the row start is taken.
		for (index = i * _lowerLayer._size, i = 0; i < _lowerLayer._size; i++) {
			if (_matrix[index++]) {
				_p_row[n++] = i;
			}
		}
		if (n == 0)
			return -1;
		if (n % 2 != 0)
			return _p_row[n / 2];
		if (n == 2)
			return (_p_row[0] + _p_row[1]) / 2;
		int m = n / 2;
		double l = _p_row[m - 1] - _p_row[0];
		double r = _p_row[n - 1] - _p_row[m];
		return ((_p_row[m - 1] * r + _p_row[m] * l) / (l + r));
	}

	/**
	 * Mirror of rowOrdering for the lower layer: a dummy uses its first parent's position and
	 * group, and a non-dummy uses its column median.
	 */
	public boolean colOrdering() {
		int i = 0;
		double order, previousOrder = -1;
		int previousGroup = -1, group, numFixed = 0;
		boolean needReorder = false;
		for (DirectedGraphNode node : _lowerLayer._nodes) {
			GraphNodeData nodeData = ((GraphNodeData) node.ds);
			order = nodeData.dummy ? ((GraphNodeData) node.getParents().get(0).ds).index
					: getColMedian(i);
			if (nodeData.dummy) {
				group = node.getParents().get(0).getGroup();
				node.setGroup(group);
				needReorder |= group < previousGroup;
			}
			previousGroup = node.getGroup();
			i++;
			nodeData.order_col = order;
			if (order < 0)
				numFixed++;
			else {
				needReorder |= order < previousOrder;
				previousOrder = order;
			}
		}
		if (needReorder) {
			sortLowerLevel(numFixed);
		}
		return needReorder;
	}

	private void sortLowerLevel(int numFixed) {
		Collections.sort(_lowerLayer._nodes, new ComparatorColumnOrder());
		int index;
		for (int i = _lowerLayer._size - numFixed; i < _lowerLayer._size; i++) {
			index = ((GraphNodeData) _lowerLayer._nodes.get(i).ds).index;
			if (index >= i)
				break;
			_lowerLayer._nodes.add(index, _lowerLayer._nodes.remove(i));
		}
		_lowerLayer.swap();
	}

	/**
	 * Mean of 1-based row positions of the parents, or -1 with none.
	 */
	protected double getColBarycentres(int i) {
		double numerator = 0;
		double denominator = 0;
		for (int r = 0, base = 0; r < _size; r++, base += _lowerLayer._size) {
			if (_matrix[base + i]) {
				numerator += (r + 1);
				denominator++;
			}
		}
		return denominator == 0 ? -1 : numerator / denominator;
	}

	/**
	 * Same median rule as getRowMedian, applied to the rows of column i.
	 */
	protected double getColMedian(int i) {
		int n = 0;
		for (int r = 0, base = 0; r < _size; r++, base += _lowerLayer._size) {
			if (_matrix[base + i]) {
				_p_col[n++] = r;
			}
		}
		if (n == 0)
			return -1;
		if (n % 2 != 0)
			return _p_col[n / 2];
		if (n == 2)
			return (_p_col[0] + _p_col[1]) / 2;
		int m = n / 2;
		double l = _p_col[m - 1] - _p_col[0];
		double r = _p_col[n - 1] - _p_col[m];
		return ((_p_col[m - 1] * r + _p_col[m] * l) / (l + r));
	}

	/**
	 * Walks order_row values. When the value changes, the span from i to j-1 is reversed, and a
	 * negative value moves the span start past that node. The final call handles the trailing
	 * span.
	 */
	public boolean rowReversion() {
		int i = -1, j = 0;
		double b = -1;
		boolean reversed = false;
		for (DirectedGraphNode node : _nodes) {
			double order = ((GraphNodeData) node.ds).order_row;
			if (order < 0)
				i = j + 1;
			else if (b != order) {
				reversed |= reverseRows(i, j - 1);
				b = order;
				i = j;
			}
			j++;
		}
		reversed |= reverseRows(i, j - 1);
		return reversed;
	}

	/**
	 * Reverses positions s to e through pairwise swaps, e.g. s = 2, e = 5 swaps (2,5) and (3,4).
	 * Spans of length ≤ 1 return false.
	 */
	private boolean reverseRows(int s, int e) {
		int theSize = e - s + 1;
		boolean reversed = false;
		for (int i = 0, mid = theSize >> 1, j = theSize - 1; i < mid; i++, j--) {
			swap(i + s, j + s);
			reversed = true;
		}
		return reversed;
	}

	/**
	 * Same walk over the lower layer's order_col values.
	 */
	public boolean colReversion() {
		int i = -1, j = 0;
		double b = -1;
		boolean reversed = false;
		for (DirectedGraphNode node : _lowerLayer._nodes) {
			double order = ((GraphNodeData) node.ds).order_col;
			if (order < 0)
				i = j + 1;
			else if (b != order) {
				reversed |= reverseColumns(i, j - 1);
				b = order;
				i = j;
			}
			j++;
		}
		reversed |= reverseColumns(i, j - 1);
		return reversed;
	}

	private boolean reverseColumns(int s, int e) {
		int theSize = e - s + 1;
		boolean reversed = false;
		for (int i = 0, mid = theSize >> 1, j = theSize - 1; i < mid; i++, j--) {
			_lowerLayer.swap(i + s, j + s);
			reversed = true;
		}
		return reversed;
	}

	/**
	 * Keeps list, indices, this layer's rows and the upper layer's columns in step for a single
	 * exchange.
	 */
	private void swap(int i, int j) {
		Collections.swap(_nodes, i, j);
		((GraphNodeData) _nodes.get(i).ds).index = i;
		((GraphNodeData) _nodes.get(j).ds).index = j;
		if (_lowerLayer != null)
			swapMatrixRows(i, j);
		if (_layer > 0)
			_hierarchy.getLayerAt(_layer - 1).swapMatrixColumns(i, j);
		if (_hierarchy.getLayout().isTrackMinCrossings())
			updateCrossings();
	}

	private void swapMatrixRows(int i, int j) {
		int base1 = i * _lowerLayer._size, base2 = j * _lowerLayer._size;
		boolean t;
		for (int k = 0; k < _lowerLayer._size; k++, base1++, base2++) {
			t = _matrix[base1];
			_matrix[base1] = _matrix[base2];
			_matrix[base2] = t;
		}
	}

	private void swapMatrixColumns(int i, int j) {
		boolean t;
		for (int k = 0, base = 0; k < _size; k++, base += _lowerLayer._size) {
			t = _matrix[base + i];
			_matrix[base + i] = _matrix[base + j];
			_matrix[base + j] = t;
		}
	}

	/**
	 * Applies a whole-list permutation recorded in the stale index fields: the matrices are
	 * rebuilt from old indices first, then the indices are reset.
	 */
	private void swap() {
		if (_lowerLayer != null)
			swapMatrixRows();
		if (_layer > 0)
			_hierarchy.getLayerAt(_layer - 1).swapMatrixColumns();
		for (int i = _size - 1; i >= 0; i--) {
			DirectedGraphNode node = _nodes.get(i);
			int oldIndex = ((GraphNodeData) node.ds).index;
			if (i != oldIndex)
				((GraphNodeData) node.ds).index = i;
		}
		if (_hierarchy.getLayout().isTrackMinCrossings())
			updateCrossings();
	}

	/**
	 * Row i receives old row index(i) from the snapshot.
	 */
	private void swapMatrixRows() {
		System.arraycopy(_matrix, 0, _matrix_copy, 0, _matrix.length);
		int oldIndex;
		for (int i = 0, base = 0; i < _size; i++, base += _lowerLayer._size) {
			oldIndex = ((GraphNodeData) _nodes.get(i).ds).index;
			if (i != oldIndex)
				System.arraycopy(_matrix_copy, oldIndex * _lowerLayer._size, _matrix, base, _lowerLayer._size);
		}
	}

	/**
	 * Reads the lower layer's indices, so it must run before that layer resets them.
	 */
	private void swapMatrixColumns() {
		System.arraycopy(_matrix, 0, _matrix_copy, 0, _matrix.length);
		int oldIndex;
		for (int i = _lowerLayer._size - 1; i >= 0; i--) {
			oldIndex = ((GraphNodeData) _lowerLayer._nodes.get(i).ds).index;
			if (i != oldIndex)
				for (int r = 0, base = 0; r < _size; r++, base += _lowerLayer._size) {
					_matrix[base + i] = _matrix_copy[base + oldIndex];
				}
		}
	}

	/**
	 * Swaps the stale counts for both adjacent pairs out of the hierarchy total and passes the
	 * result to updateTotalCrossings.
	 */
	private void updateCrossings() {
		int total = _hierarchy.totalCrossings;
		if (_lowerLayer != null) {
			total -= crossings;
			crossings = getNumberOfCrossingsBarth();
			total += crossings;
		}
		if (_layer > 0) {
			HierarchyLayer upperLayer = _hierarchy.getLayerAt(_layer - 1);
			total -= upperLayer.crossings;
			upperLayer.crossings = upperLayer.getNumberOfCrossingsBarth();
			total += upperLayer.crossings;
		}
		_hierarchy.updateTotalCrossings(total);
	}

	/**
	 * Packs centres left to right at y = -layer. Example: widths 40 and 20 with minimum distance
	 * 10 give x = 20 and x = 60, leaving a gap of 10.
	 */
	public void assignInitXPosition() {
		double x = 0.0D;
		DirectedGraphNode pre = null;
		for (DirectedGraphNode node : _nodes) {
			if (pre != null)
				x += getNodeWidth(pre) / 2.0D + getMinDistance();
			x += getNodeWidth(node) / 2.0D;
			node.setLocation(x, -_layer);
			pre = node;
		}
	}

	public void assignInitYPosition() {
		double y = 0.0D;
		DirectedGraphNode pre = null;
		for (DirectedGraphNode node : _nodes) {
			if (pre != null)
				y += getNodeHeight(pre) / 2.0D + getMinDistance();
			y += getNodeHeight(node) / 2.0D;
			node.setLocation(_layer, y);
			pre = node;
		}
	}

	/**
	 * Shifts nodes down so consecutive half-heights do not overlap (minimum distance is not added)
	 * and returns the largest y. Example: y 0 with height 20, followed by y 10 with height 10,
	 * gives offset 5, so the next node lands at 15.
	 */
	public double ensureNoVerticalOverlap() {
		double maxY = 0.0D;
		double offset = 0.0D;
		for (int i = 0; i < _nodes.size(); i++) {
			DirectedGraphNode node = _nodes.get(i);
			node.setY(node.getY() + offset);
			if (maxY > node.getY()) {
				System.out.println("WARNING: nodes are not in order");
			}
			maxY = Math.max(maxY, node.getY());
			if (i + 1 < _nodes.size()) {
				DirectedGraphNode nextNode = _nodes.get(i + 1);
				offset = node.getY() - nextNode.getY() + 0.0D + getNodeHeight(node) / 2.0D
						+ getNodeHeight(nextNode) / 2.0D;
				if (offset < 0.0D)
					offset = 0.0D;
			}
		}
		return maxY;
	}

	/**
	 * Targets come from children via the locator, and the comparator orders which nodes move
	 * first.
	 */
	public void changeXPosition() {
		GraphNodeLocator locator = getHierarchy().getLayout().getGraphNodeLocator();
		for (DirectedGraphNode node : _nodes)
			((GraphNodeData) node.ds).barycentres_lower = locator.fromChildren(node);
		changeXPosition(new ComparatorLowerConnectivity(this));
	}

	public void changeYPositon() {
		GraphNodeLocator locator = getHierarchy().getLayout().getGraphNodeLocator();
		for (DirectedGraphNode node : _nodes)
			((GraphNodeData) node.ds).barycentres_lower = locator.fromChildren(node);
		changeYPosition(new ComparatorLowerConnectivity(this));
	}

	/**
	 * Moves the lower layer toward targets computed from parents.
	 */
	public void changeLowerXPosition() {
		GraphNodeLocator locator = getHierarchy().getLayout().getGraphNodeLocator();
		for (DirectedGraphNode node : _lowerLayer._nodes)
			((GraphNodeData) node.ds).barycentres_upper = locator.fromParents(node);
		_lowerLayer.changeXPosition(new ComparatorUpperConnectivity(_lowerLayer));
	}

	public void changeLowerYPosition() {
		GraphNodeLocator locator = getHierarchy().getLayout().getGraphNodeLocator();
		for (DirectedGraphNode node : _lowerLayer._nodes)
			((GraphNodeData) node.ds).barycentres_upper = locator.fromParents(node);
		_lowerLayer.changeYPosition(new ComparatorUpperConnectivity(_lowerLayer));
	}

	/**
	 * Moves nodes in comparator order. Any other comparator type leaves delta at 0, so nothing
	 * moves.
	 */
	private void changeXPosition(Comparator<DirectedGraphNode> c) {
		List<DirectedGraphNode> copy = new ArrayList<>();
		copy.addAll(_nodes);
		Collections.sort(copy, c);
		for (DirectedGraphNode node : copy) {
			double delta = 0.0D;
			if ((c instanceof ComparatorLowerConnectivity)) {
				delta = ((GraphNodeData) node.ds).barycentres_lower - node.getX();
			} else if ((c instanceof ComparatorUpperConnectivity)) {
				delta = ((GraphNodeData) node.ds).barycentres_upper - node.getX();
			}
			if (delta > 0.0D)
				moveNodeAndAfterX(_nodes.indexOf(node), delta, node, c);
			else if (delta < 0.0D)
				moveNodeAndBeforeX(_nodes.indexOf(node), delta, node, c);
		}
	}

	private void changeYPosition(Comparator<DirectedGraphNode> c) {
		List<DirectedGraphNode> copy = new ArrayList<>();
		copy.addAll(_nodes);
		Collections.sort(copy, c);
		for (DirectedGraphNode node : copy) {
			double delta = 0.0D;
			if ((c instanceof ComparatorLowerConnectivity)) {
				delta = ((GraphNodeData) node.ds).barycentres_lower - node.getY();
			} else if ((c instanceof ComparatorUpperConnectivity)) {
				delta = ((GraphNodeData) node.ds).barycentres_upper - node.getY();
			}
			if (delta > 0.0D)
				moveNodeAndAfterY(_nodes.indexOf(node), delta, node, c);
			else if (delta < 0.0D) {
				moveNodeAndBeforeY(_nodes.indexOf(node), delta, node, c);
			}
		}
	}

	/**
	 * Moves node i right by up to delta, pushing right neighbours. Nodes sorting before first,
	 * meaning those already processed, refuse and return 0. Example: node 50 and next 100, both
	 * width 20, minimum 10: allow = 20, so delta 30 pushes next by 10; if next cannot move, node
	 * moves only 20.
	 */
	private double moveNodeAndAfterX(int i, double delta, DirectedGraphNode first, Comparator<DirectedGraphNode> c) {
		DirectedGraphNode node = _nodes.get(i);
		if (c.compare(node, first) < 0)
			return 0.0D;

		if (i == _size - 1) {
			node.setX(node.getX() + delta);
			return delta;
		}

		DirectedGraphNode next = _nodes.get(i + 1);
		double allow = next.getX()
				- (node.getX() + getNodeWidth(node) / 2.0D + getMinDistance() + getNodeWidth(next) / 2.0D);
		if (allow > delta) {
			node.setX(node.getX() + delta);
			return delta;
		}
		allow += moveNodeAndAfterX(i + 1, delta - allow, first, c);
		node.setX(node.getX() + allow);
		return allow;
	}

	private double moveNodeAndAfterY(int i, double delta, DirectedGraphNode first, Comparator<DirectedGraphNode> c) {
		DirectedGraphNode node = _nodes.get(i);
		if (c.compare(node, first) < 0)
			return 0.0D;

		if (i == _size - 1) {
			node.setY(node.getY() + delta);
			return delta;
		}

		DirectedGraphNode next = _nodes.get(i + 1);
		double allow = next.getY()
				- (node.getY() + getNodeHeight(node) / 2.0D + getMinDistance() + getNodeHeight(next) / 2.0D);
		if (allow > delta) {
			node.setY(node.getY() + delta);
			return delta;
		}
		allow += moveNodeAndAfterY(i + 1, delta - allow, first, c);
		node.setY(node.getY() + allow);
		return allow;
	}

	/**
	 * Leftward mirror: allow is minus the free space, so allow < delta means the gap alone absorbs
	 * the move.
	 */
	private double moveNodeAndBeforeX(int i, double delta, DirectedGraphNode first, Comparator<DirectedGraphNode> c) {
		DirectedGraphNode node = _nodes.get(i);
		if (c.compare(node, first) < 0)
			return 0.0D;

		if (i == 0) {
			node.setX(node.getX() + delta);
			return delta;
		}

		DirectedGraphNode prev = _nodes.get(i - 1);
		double allow = prev.getX() + getNodeWidth(prev) / 2.0D + getMinDistance() + getNodeWidth(node) / 2.0D
				- node.getX();
		if (allow < delta) {
			node.setX(node.getX() + delta);
			return delta;
		}
		allow += moveNodeAndBeforeX(i - 1, delta - allow, first, c);
		node.setX(node.getX() + allow);
		return allow;
	}

	private double moveNodeAndBeforeY(int i, double delta, DirectedGraphNode first, Comparator<DirectedGraphNode> c) {
		DirectedGraphNode node = _nodes.get(i);
		if (c.compare(node, first) < 0)
			return 0.0D;

		if (i == 0) {
			node.setY(node.getY() + delta);
			return delta;
		}

		DirectedGraphNode prev = _nodes.get(i - 1);
		double allow = prev.getY() + getNodeHeight(prev) / 2.0D + getMinDistance() + getNodeHeight(node) / 2.0D
				- node.getY();
		if (allow < delta) {
			node.setY(node.getY() + delta);
			return delta;
		}
		allow += moveNodeAndBeforeY(i - 1, delta - allow, first, c);
		node.setY(node.getY() + allow);
		return allow;
	}

	/**
	 * Passes null for both nodes, so one distance applies to every pair.
	 */
	private double getMinDistance() {
		return _hierarchy.getGraphNodeSizeRuler().getMinimumDistance(null, null);
	}

	private double getNodeWidth(DirectedGraphNode node) {
		return _hierarchy.getGraphNodeSizeRuler().getWidth(node);
	}

	private double getNodeHeight(DirectedGraphNode node) {
		return _hierarchy.getGraphNodeSizeRuler().getHeight(node);
	}

	/**
	 * The copy gets its own lists and arrays holding the same node and edge objects, so index
	 * fields stay shared. Scratch arrays, _lowerLayer and _matrixSize are not copied.
	 */
	protected void copyInto(HierarchyLayer copy) {
		copy.crossings = crossings;
		copy._size = _size;
		copy._nodes = new ArrayList<>(_nodes);
		if (_edges != null) {
			copy._edges = new GraphEdge[_edges.length];
			System.arraycopy(_edges, 0, copy._edges, 0, _edges.length);
		}
		if (_matrix != null) {
			copy._matrix = new boolean[_matrix.length];
			System.arraycopy(_matrix, 0, copy._matrix, 0, _matrix.length);
		}
	}

	/**
	 * Tries each adjacent swap and keeps it only if the hierarchy's recorded minimum fell during
	 * it; otherwise it swaps back.
	 */
	public boolean transpose() {
		int lastMin;
		boolean improved = false;
		for (int i = 0; i < _size - 1; i++) {
			lastMin = _hierarchy.minTotalCrossings;
			swap(i, i + 1);
			if (_hierarchy.minTotalCrossings < lastMin)
				improved = true;
			else
				swap(i, i + 1);
		}
		return improved;
	}

	/**
	 * Adopts the list itself, not a copy, and does not update _size, the matrix or the edges.
	 */
	public void setNodes(List<DirectedGraphNode> nodes) {
		_nodes = nodes;
		int position = 0;
		for (DirectedGraphNode node : nodes) {
			if (node.ds instanceof GraphNodeData) {
				((GraphNodeData) node.ds).index = position;
			}
			position++;
		}
	}

	@Override
	public String toString() {
		return _nodes.toString();
	}
}
