package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An {@link AbstractTreeLayoutTool} under the names the tree substructure layout uses. The steps of
 * the tool are the abstract methods below; the readable steps of the base class run them.
 */
abstract class nd extends AbstractTreeLayoutTool {
  /**
   * Data provider key used by tree tools.
   */
  static final Object e = treeDataProviderKey;

  /**
   * Whether the tree detection has been run.
   */
  private boolean detectionDone;

  /**
   * Whether the whole graph is a single tree.
   */
  private boolean wholeGraphTree;

  /**
   * Hides the inner nodes of the detected trees again.
   */
  public abstract void c(LayoutGraph graph);

  /**
   * Detects the trees; returns <code>true</code> if the whole graph has been laid out as a tree.
   */
  public abstract boolean d(LayoutGraph graph);

  /**
   * Returns the items that stand in for the trees in the remaining layout.
   */
  public abstract Collection<Object> o();

  /**
   * Detects the trees if not done yet and lays them out; returns <code>true</code> if the whole
   * graph has been laid out.
   */
  public abstract boolean e(LayoutGraph graph);

  /**
   * Applies the space reserved for the trees to the shape.
   */
  public abstract void b(LayoutGraph graph, QuasiOrthogonalShape shape);

  /**
   * Places the trees on the routes of their stand-in edges.
   */
  public abstract void b(LayoutGraph graph, QuasiOrthogonalShape shape, PlanarInformation planInfo);

  /**
   * Removes the stand-ins and restores the graph.
   */
  public abstract void b(LayoutGraph graph);

  /**
   * Each base-class step only forwards to one abstract step, so subclasses implement the short
   * names. A subclass step that calls the matching base-class method back would recurse without
   * end.
   */
  @Override
  public boolean canLayout(LayoutGraph graph) {
    // canLayout is answered by the detection step d, which may also lay out the graph when it is a
    // single tree.
    return d(graph);
  }

  @Override
  public void prepare(LayoutGraph graph) {
    c(graph);
  }

  @Override
  public void applyShape(LayoutGraph graph, QuasiOrthogonalShape shape) {
    b(graph, shape);
  }

  @Override
  public void applyLayout(LayoutGraph graph, QuasiOrthogonalShape shape, PlanarInformation plenoid) {
    b(graph, shape, plenoid);
  }

  @Override
  public Collection<Object> collectItems() {
    return o();
  }

  @Override
  public boolean needsPreprocessing(LayoutGraph graph) {
    // needsPreprocessing runs e, which detects the trees first if d() is still false.
    return e(graph);
  }

  @Override
  public void runLayout(LayoutGraph graph) {
    b(graph);
  }

  /**
   * Whether the tree detection has been run.
   */
  boolean d() {
    // Both flags start false, and nothing in this class sets them to true, so the subclass steps
    // must do it.
    return detectionDone;
  }

  /**
   * Sets whether the tree detection has been run.
   */
  void c(boolean detectionDone) {
    this.detectionDone = detectionDone;
  }

  /**
   * Whether the whole graph is a single tree.
   */
  boolean f() {
    return wholeGraphTree;
  }

  /**
   * Sets whether the whole graph is a single tree.
   */
  void e(boolean wholeGraphTree) {
    this.wholeGraphTree = wholeGraphTree;
  }

  /**
   * Whether the tool tries to produce compact layouts.
   */
  boolean c() {
    return isCompact();
  }

  /**
   * Returns the detected trees, or <code>null</code>.
   */
  List<Object> m() {
    return getHiddenItems();
  }

  /**
   * Stores the detected trees.
   */
  void b(List<Object> trees) {
    setHiddenItems(trees);
  }

  /**
   * Returns the graph hider that hides the trees.
   */
  LayoutGraphHider e() {
    return getGraphHider();
  }

  /**
   * Sets the graph hider that hides the trees.
   */
  void b(LayoutGraphHider hider) {
    setGraphHider(hider);
  }

  /**
   * Returns the minimum size of a tree.
   */
  int h() {
    return getMinimumSize();
  }

  /**
   * Returns the edge costs, or <code>null</code>.
   */
  IEdgeMap i() {
    return getEdgeCosts();
  }

  /**
   * Returns the default edge layout descriptor.
   */
  EdgeLayoutDescriptor g() {
    return getDefaultEdgeDescriptor();
  }

  /**
   * Returns the layout style of the trees.
   */
  TreeLayoutStyle n() {
    return getLayoutStyle();
  }

  /**
   * Returns the orientation of the trees.
   */
  byte j() {
    return getOrientation();
  }

  /**
   * Returns the edge layout descriptor of the edge (see {@link #getEdgeDescriptor}).
   */
  EdgeLayoutDescriptor b(IDataProvider edpKeyDP, Edge edge) {
    return getEdgeDescriptor(edpKeyDP, edge);
  }

  /**
   * Chooses the out-edge of the node next to which a structure is placed (see
   * {@link #chooseOutEdge}); the entry direction and the flag are reported in the first entries of
   * the given arrays.
   */
  Edge b(Node start, QuasiOrthogonalShape shape, PlanarInformation plenoid, qe[] outDirection,
         boolean[] stickyDirection) {
    // A qe[] cannot be handed on as a Direction2[], so the entries are copied into an array of the
    // right type.
    final Direction2[] directions = new Direction2[outDirection.length];
    for (int i = 0; i < outDirection.length; i++) {
      // Throws ClassCastException for a qe that is not a Direction2; null entries pass through.
      directions[i] = (Direction2) outDirection[i];
    }
    final Edge edge = chooseOutEdge(start, shape, plenoid, directions, stickyDirection);
    // Copies back whatever chooseOutEdge wrote, so the caller reads the chosen direction from
    // outDirection[0].
    System.arraycopy(directions, 0, outDirection, 0, directions.length);
    return edge;
  }

  /**
   * Whether the nodes form a chain candidate (see {@link #isChainCandidate}).
   */
  boolean b(INodeCursor nc, IDataProvider fcdpKeyDP, IDataProvider scdpKeyDP) {
    return isChainCandidate(nc, fcdpKeyDP, scdpKeyDP);
  }

  /**
   * Whether the nodes of the list, except the first one, form a chain candidate (see
   * {@link #checkNodes}).
   */
  boolean b(NodeList rootPath, IDataProvider fcdpKeyDP, IDataProvider scdpKeyDP) {
    return checkNodes(rootPath, fcdpKeyDP, scdpKeyDP);
  }

  /**
   * Whether a single structure covers the whole tree graph (see {@link #coversWholeTree}).
   */
  boolean b(Graph graph, List structures) {
    return coversWholeTree(graph, structures);
  }

  /**
   * Returns the edges inside each of the node lists (see {@link #collectComponentEdges}).
   */
  static ArrayList b(Graph graph, ArrayList structures) {
    return collectComponentEdges(graph, structures);
  }

  /**
   * Returns the tree edges reached from the root (see {@link #collectTreeEdges}).
   */
  static EdgeList b(Graph graph, Node root) {
    return collectTreeEdges(graph, root);
  }

  /**
   * Places the minor out-edge directly after or before the major one (see {@link #sortOutEdgesAround}).
   */
  static void b(Node node, Edge minorEdge, Edge majorEdge, boolean after) {
    sortOutEdgesAround(node, minorEdge, majorEdge, after);
  }

  /**
   * Returns the direction of the orientation (see {@link #toDirection}).
   */
  static qe b(byte orientation) {
    return toDirection(orientation);
  }

  /**
   * Returns the orientation of the direction (see {@link #toOrientation}).
   */
  static byte b(qe direction) {
    // Only Direction2 values are accepted; any other qe implementation fails this cast.
    return toOrientation((Direction2) direction);
  }
}
