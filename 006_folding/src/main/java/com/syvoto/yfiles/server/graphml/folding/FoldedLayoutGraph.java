/*
 * Keeps a graph's folding state in data providers registered on the graph itself: which group
 * nodes are expanded, a single local root, and view states for dummy nodes and edges. Getters and
 * setters pass this graph to FoldingSupport instead of holding fields. View states are built
 * lazily: a get that finds nothing creates one from the master node or edge and stores it. Layout
 * wraps the given algorithm in a FoldingLayoutStage and swaps in a local root provider for the
 * length of the run.
 */
package com.syvoto.yfiles.server.graphml.folding;

import com.syvoto.yfiles.server.graphml.flexio.data.StyledLayoutGraph;
import com.syvoto.yfiles.server.graphml.folding.markup.Port;
import com.syvoto.yfiles.server.graphml.support.NodeHierarchy;

import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.INodeLayout;

/**
 * A {@link StyledLayoutGraph} that supports folding {@link ILayoutAlgorithm layout algorithms}, i.e. the {@link #doLayout(ILayoutAlgorithm)}
 * method layouts the <em>folded</em> structure of this graph.
 * 
 * As a {@link ViewStateCreator} this graph creates the view states of dummy nodes and dummy edges on demand.
 * 
 * @see com.syvoto.yfiles.server.graphml.flexio.data.StyledLayoutGraph
 */
public class FoldedLayoutGraph extends StyledLayoutGraph implements ViewStateCreator
{
  /**
   * Creates a <code>FoldedLayoutGraph</code>.
   */
  public FoldedLayoutGraph()
  {
    // The create methods are protected and called from the constructor, so a subclass override
    // runs before that subclass's own fields are initialized and must not rely on them.
    addDataProvider("ExpansionState", createExpansionStateMap());

    addDataProvider("NodeViewStates", createNodeViewStateMap());
    addDataProvider("EdgeViewStates", createEdgeViewStateMap());
    // The local root map holds at most one node, so marking another node true replaces the
    // previous one.
    addDataProvider("LocalRoot", createLocalRootMap());
  }

  //
  // Local Expansion/Collapse Graph Layout Support
  //

  public void setLocalRoot(Node node)
  {
    FoldingSupport.setLocalRoot(this, node);
  }
  
  public Node getLocalRoot()
  {
    return FoldingSupport.getLocalRoot(this);
  }
  
  private IDataMap createLocalRootMap() {
    return new SingleObjectBoolMap();
  }

  //
  // data provider support
  //

  protected IDataMap createExpansionStateMap() {
    return new Maps.HighPerformanceBoolMap(Maps.createHashedDataMap(), true);
  }

  protected IDataMap createNodeViewStateMap()
  {
    return createNodeMap();
  }

  protected IDataMap createEdgeViewStateMap()
  {
    return createEdgeMap();
  }

  /**
   * Returns the stored view state for the id or, on first access, builds one with
   * createNodeViewState and stores it, so repeated calls for the same id return the same instance.
   */
  public NodeViewState getNodeViewState(final DummyNodeId id) {
    NodeViewState viewState = FoldingSupport.getNodeViewState(this, id);
    if (null == viewState) {
      viewState = createNodeViewState(id);
      FoldingSupport.setNodeViewState(this, id, viewState);
    }
    return viewState;
  }
  
  public void setNodeViewState(DummyNodeId id, NodeViewState state){
    FoldingSupport.setNodeViewState(this, id, state);
  }
  
  public NodeViewState createNodeViewState(final DummyNodeId id) {
    final NodeViewState viewState = new NodeViewState();
    final Node group = id.getMasterNode();
    final INodeLayout currentLayout = getNodeLayout(group);
    // The master node's current bounds are copied into a new rectangle, so later moves of the
    // group do not change this view state.
    viewState.setLayout(new YRectangle(currentLayout.getX(), currentLayout.getY(), currentLayout.getWidth(), currentLayout.getHeight()));
    viewState.setStyle(getStyle(group));
    return viewState;
  }

  /**
   * Same lazy create-and-store pattern as getNodeViewState, using createEdgeViewState for the
   * first access.
   */
  public EdgeViewState getEdgeViewState(final DummyEdgeId id)
  {
    EdgeViewState viewState = FoldingSupport.getEdgeViewState(this, id);
    if (null == viewState) {
      viewState = createEdgeViewState(id);
      FoldingSupport.setEdgeViewState(this, id, viewState);
    }
    return viewState;
  }

  public void setEdgeViewState(DummyEdgeId id, EdgeViewState state) {
    FoldingSupport.setEdgeViewState(this, id, state);
  }
  
  public EdgeViewState createEdgeViewState(final DummyEdgeId id) {
    final EdgeViewState viewState = new EdgeViewState();
    final Edge edge = id.getMasterEdge();
    viewState.setStyle(getStyle(edge));
    // Both ports start at the origin point; the boolean argument selects whether getPortOwner
    // answers for the source side or the target side of the dummy edge.
    viewState.setSourcePort(new Port(YPoint.ORIGIN, FoldingSupport.getPortOwner(id, true)));
    viewState.setTargetPort(new Port(YPoint.ORIGIN, FoldingSupport.getPortOwner(id, false)));
    return viewState;
  }

  /**
   * Collapses the specified subgraph.
   * @param node
   */
  public void collapse(Node node) {
    // The expansion flag is written only when it actually changes; expand below mirrors this.
    if(FoldingSupport.isExpanded(this, node)) {
      FoldingSupport.setExpanded(this, node, false);
    }
  }

  private void initEdgeViewStates(final Node root, final Node n) {
    for(final IEdgeCursor ec = n.getEdgeCursor(); ec.ok(); ec.next()) {
      final Edge e = ec.edge();
      final Node s = e.source();
      final Node t = e.target();
      if(s == t) return; // a self loop ends the traversal

      DummyEdgeId id = null;
      if(s == n) { // the dummy edge connects the folder root with the passed child n
        id = new DummyEdgeId(e, root, t, true, !isExpanded(t));
      } else { // the dummy edge connects the passed child n with the folder root
        id = new DummyEdgeId(e, s, root, !isExpanded(s), true);
      }

      EdgeViewState viewState = getEdgeViewState(id);
      if (null == viewState) {
        FoldingSupport.setEdgeViewState(this, id, viewState);
      }
    }

    for(final INodeCursor nc = NodeHierarchy.getChildren(n).nodes(); nc.ok(); nc.next()) {
      initEdgeViewStates(root, nc.node());
    }
  }

  /**
   * Expands the specified subgraph.
   * @param node
   */
  public void expand(Node node)
  {
    if(!FoldingSupport.isExpanded(this, node)) {
      FoldingSupport.setExpanded(this, node, true);
    }
  }

  public boolean isExpanded(Node node)
  {
    return FoldingSupport.isExpanded(this, node);
  }


  //
  // graph manipulation support
  //

  /**
   * Creates a new node with the default node size.
   */
  public Node createNode() {
    // The default node size replaces whatever size the base class gives a new node.
    final Node node = super.createNode();
    setSize(node, getDefaultNodeSize());
    return node;
  }


  //
  // layout support
  //

  public void doLayout(final ILayoutAlgorithm layouter) {
    // Lays out the folded view around the current local root, non-recursively and with dummy edge
    // mode 0.
    doLayout(layouter, getLocalRoot(), false, (byte) 0);
  }

  public void doLayout(final ILayoutAlgorithm layouter, final Node root, final boolean recursive, final byte dummyEdgeMode)
  {
    FoldingSupport.validateFoldingState(this);

    final FoldingLayoutStage exFolLayouter = new FoldingLayoutStage();
    exFolLayouter.setDummyEdgeMode(dummyEdgeMode);
    exFolLayouter.setRecursive(recursive);
    exFolLayouter.setCoreLayout(layouter);
    
    // make sure that given root is used
    final IDataProvider lrOld = getDataProvider("LocalRoot");
    // For the run, only the given root is reported as local root; if root is null, no node
    // matches.
    addDataProvider("LocalRoot", new DataProviderAdapter(){
      public boolean getBool(final Object node) {
        return node == root;
      }
    });
    try {
      exFolLayouter.applyLayout(this);
    } finally {
      // Restoring in finally keeps the previous local root provider even when the layout throws;
      // if none was registered before, the key is left unregistered.
      removeDataProvider("LocalRoot");
      if (null != lrOld)
        addDataProvider("LocalRoot", lrOld);
    }
  }

  /**
   * Boolean map that remembers one key: getBool is true only for the key most recently set to
   * true, and get wraps that answer as a Boolean.
   */
  private final static class SingleObjectBoolMap extends DataProviderAdapter implements IDataMap {
    private Object node;
    
    public Object get(final Object key) {
      return getBool(key)?Boolean.TRUE:Boolean.FALSE;
    }
    public boolean getBool(final Object key) {
      return node == key;
    }
    public void set(final Object key, final Object value) {
      // Values are compared by identity with the two Boolean constants; any other value is
      // ignored.
      if (Boolean.TRUE == value) setBool(key, true);
      else if (Boolean.FALSE == value) setBool(key, false);
    }
    public void setBool(final Object key, final boolean value) {
      // Setting false for a key that is not the stored one leaves the stored key unchanged.
      if (value) node = key;
      else if (node == key) node = null;
    }
    /**
     * Numeric writes have no effect on this map.
     */
    public void setDouble(final Object key, final double value) {}
    public void setInt(final Object key, final int value) {}
    
  }
  
}
