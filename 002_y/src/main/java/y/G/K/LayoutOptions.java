package y.G.K;

import java.util.Comparator;

/**
 * The options of a layout run that the {@link LayoutContext} reads: the default node kind and
 * edge layout, the edge comparator, the direction style, and the gaps and offsets.
 */
class LayoutOptions {
	
	/**
	 * The key of the data provider that gives a node its {@link NodeKind}.
	 */
	public static final Object NODE_KIND_DPKEY = "y.G.K.LayoutOptions.NODE_KIND_DPKEY";
	
	/**
	 * The key of the data provider that gives a node the comparator of its edges: the key of the
	 * series-parallel layout ({@link V#ଠ}).
	 */
	public static final Object COMPARATOR_DPKEY = V.ଠ;
	
	/**
	 * Null by default, which the getter reads as a plain node.
	 */
	private NodeKind defaultNodeKind;
	private EdgeLayout defaultEdgeLayout = new EdgeLayout(10.0d, 10.0d);
	private Comparator comparator;
	/**
	 * Zero by default, so bends are right angles until the style is 1.
	 */
	private byte directionStyle;
	/**
	 * The node and row gaps default to twice the edge and column gaps (20 against 10).
	 */
	private double nodeGap = 20.0d;
	private double edgeGap = 10.0d;
	private double spacing = 10.0d;
	private double separation = 10.0d;
	private double rowGap = 20.0d;
	private double columnGap = 10.0d;
	/**
	 * Half the edge gap by default (5 against 10).
	 */
	private double bendOffset = 5.0d;
	private boolean compact;
	/**
	 * True by default, while compact starts false.
	 */
	private boolean defaultMode = true;
	
	/**
	 * Returns the kind of the nodes the node kind data provider gives none; <code>null</code>
	 * (the default) stands for a plain node.
	 */
	public NodeKind getDefaultNodeKind() {
		return defaultNodeKind;
	}
	
	/**
	 * Returns the layout of the edges the edge layout data provider gives none.
	 */
	public EdgeLayout getDefaultEdgeLayout() {
		return defaultEdgeLayout;
	}
	
	/**
	 * Returns the comparator of the edges of the nodes the comparator data provider gives none,
	 * or <code>null</code>.
	 */
	public Comparator getComparator() {
		return comparator;
	}
	
	/**
	 * Returns the direction style: 0 for right angles, 1 for rounded corners.
	 */
	public byte getDirectionStyle() {
		return directionStyle;
	}
	
	/**
	 * Returns the gap between two nodes.
	 */
	public double getNodeGap() {
		return nodeGap;
	}
	
	/**
	 * Returns the gap between two edges.
	 */
	public double getEdgeGap() {
		return edgeGap;
	}
	
	/**
	 * Returns the spacing the corner radius of rounded bends is taken from.
	 */
	public double getSpacing() {
		return spacing;
	}
	
	/**
	 * Returns the separation of the components.
	 */
	public double getSeparation() {
		return separation;
	}
	
	/**
	 * Returns the gap between two rows.
	 */
	public double getRowGap() {
		return rowGap;
	}
	
	/**
	 * Returns the gap between two columns.
	 */
	public double getColumnGap() {
		return columnGap;
	}
	
	/**
	 * Returns the offset of the bends.
	 */
	public double getBendOffset() {
		return bendOffset;
	}
	
	/**
	 * Returns whether nodes are decomposed compactly.
	 */
	public boolean isCompact() {
		return compact;
	}
	
	/**
	 * Returns whether the series-parallel layout runs in default mode.
	 */
	public boolean isDefaultMode() {
		return defaultMode;
	}
	
}
