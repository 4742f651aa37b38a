/*
 * Stores a layout object and an array of label layouts for each node and edge in node and edge
 * maps of this graph. The getters create a default layout or an empty label array the first time
 * an element is asked for, so they never hand back null. Two reverse maps lead from each label
 * layout back to the node or edge that owns it, and getOwner reads them. setLabelLayout and the
 * nested LabelLayoutFactory both update a label array and its reverse entries together, so the two
 * stay in step.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

public class DefaultLayoutGraph extends LayoutGraph {

  /**
   * Holds one INodeLayout per node, filled either lazily by getLayout or directly by setLayout;
   * edgeLayouts does the same for edges.
   */
  private INodeMap nodeLayouts;
  private IEdgeMap edgeLayouts;
  /**
   * Holds one INodeLabelLayout[] per node; edgeLabelMap holds one IEdgeLabelLayout[] per edge.
   */
  @Nonnull
  protected INodeMap nodeLabelMap;
  @Nonnull
  protected IEdgeMap edgeLabelMap;

  //label mapping
  @Nonnull
  protected Map<Object, Object> nodeLabelFeatureMap = new HashMap<Object, Object>();
  /**
   * This map and nodeLabelFeatureMap are reverse lookups from a label layout to its owning edge or
   * node; getOwner reads only these, so a label stored without an entry here has no owner.
   */
  @Nonnull
  protected Map<Object, Object> edgeLabelFeatureMap = new HashMap<Object, Object>();

  /**
   * Creates an empty <code>DefaultLayoutGraph</code>.
   */
  public DefaultLayoutGraph() {
    // The maps come from this graph, so they must be created before any getter or setter runs;
    // every getter dereferences them.
    nodeLayouts = this.createNodeMap();
    nodeLabelMap = this.createNodeMap();
    edgeLayouts = this.createEdgeMap();
    edgeLabelMap = this.createEdgeMap();
  }

  /**
   * Creates a new instance of <code>DefaultLayoutGraph</code> as a copy of <code>graph</code>.
   * @param graph the graph whose nodes and edges will be copied
   */
  public DefaultLayoutGraph(@Nonnull LayoutGraph graph) {
    this(graph, graph.getNodeCursor());
  }

  /**
   * Creates a new instance of <code>DefaultLayoutGraph</code> as a copy of <code>graph</code>,
   * that is restricted to the <code>nodes</code> in the given cursor.
   * @param graph the graph whose nodes and edges will be copied
   * @param nodes the nodes to copy
   */
  public DefaultLayoutGraph(@Nonnull LayoutGraph graph, @Nonnull ICursor nodes) {
    // The four maps are assigned only after the superclass constructor returns, so this graph
    // starts with no stored layouts and the getters create fresh defaults on demand.
    super(graph, nodes);
    nodeLayouts = this.createNodeMap();
    edgeLayouts = this.createEdgeMap();
    nodeLabelMap = this.createNodeMap();
    edgeLabelMap = this.createEdgeMap();
  }

  /**
   * Creates a new instance of <code>DefaultLayoutGraph</code> as a copy of <code>graph</code>,
   * that is restricted to the <code>nodes</code> in the given cursor.
   * @param graph the graph whose nodes and edges will be copied
   * @param nodes the nodes to copy
   */
  DefaultLayoutGraph(@Nonnull DefaultLayoutGraph graph, @Nonnull ICursor nodes) {
    // The cast selects the public LayoutGraph constructor; without it this call would resolve to
    // this same constructor and recurse.
    this((LayoutGraph) graph, nodes);
  }

  /**
   * The first call for a node stores the result of createNodeLayout, so later calls return that
   * same object and changes made to it persist.
   */
  public INodeLayout getLayout(Node node) {
    INodeLayout layout = (INodeLayout) nodeLayouts.get(node);
    if (layout == null) {
      layout = createNodeLayout();
      nodeLayouts.set(node, layout);
    }

    return layout;
  }

  public void setLayout(@Nonnull Node node, @Nonnull INodeLayout layout) {
    nodeLayouts.set(node, layout);
  }

  public void setLayout(@Nonnull Edge edge, @Nonnull IEdgeLayout layout) {
    edgeLayouts.set(edge, layout);
  }

  public IEdgeLayout getLayout(Edge edge) {
    IEdgeLayout layout = (IEdgeLayout) edgeLayouts.get(edge);
    if (layout == null) {
      layout = createEdgeLayout();
      edgeLayouts.set(edge, layout);
    }
    return layout;
  }

  /**
   * A node without labels gets an empty array stored and returned, so callers can iterate without
   * a null check.
   */
  public INodeLabelLayout[] getLabelLayout(Node node) {
    INodeLabelLayout[] layouts = (INodeLabelLayout[]) nodeLabelMap.get(node);
    if (layouts == null) {
      layouts = new INodeLabelLayout[0];
      nodeLabelMap.set(node, layouts);
    }
    return layouts;
  }

  /**
   * Wraps the single layout in a one-element array, so it replaces every label the node had rather
   * than adding to them.
   */
  public void setLabelLayout(@Nonnull Node node, @Nonnull INodeLabelLayout layout) {
    INodeLabelLayout[] list = new INodeLabelLayout[1];
    list[0] = layout;
    setLabelLayout(node, list);
  }

  /**
   * First removes the reverse entries of the node's previous labels, then stores the new array,
   * then maps each new label to this node. Example: a node with [a, b] set to [c] leaves
   * getOwner(a) and getOwner(b) null and makes getOwner(c) return the node.
   */
  public void setLabelLayout(@Nonnull Node node, @Nonnull INodeLabelLayout[] layouts) {
    boolean guard = AbstractLayoutStage.b();
    Object value = nodeLabelMap.get(node);
    update: {
      // instanceof is false for null, so a node with no stored array skips the removal step.
      if (value instanceof INodeLabelLayout[]) {
        INodeLabelLayout[] narray = (INodeLabelLayout[]) value;
        for(INodeLabelLayout nodeLabelLayout : narray) {
          nodeLabelFeatureMap.remove(nodeLabelLayout);
          if (!guard) {
            break update;
          }
        }
      }
      nodeLabelMap.set(node, layouts);
    }
    int n = 0;
    while (n < layouts.length) {
      INodeLabelLayout layout = layouts[n];
      nodeLabelFeatureMap.put(layout, node);
      ++n;
      if (!guard) break;
    }
  }

  /**
   * Edge counterpart of the node method above: it clears the old labels' owner entries, stores the
   * array and registers each new label with this edge.
   */
  public void setLabelLayout(@Nonnull Edge edge, @Nonnull IEdgeLabelLayout[] layouts) {
    boolean guard = AbstractLayoutStage.b();
    Object value = edgeLabelMap.get(edge);
    update: {
      if (value instanceof IEdgeLabelLayout[]) {
        IEdgeLabelLayout[] narray = (IEdgeLabelLayout[]) value;
        for(IEdgeLabelLayout edgeLabelLayout : narray) {
          edgeLabelFeatureMap.remove(edgeLabelLayout);
          if (!guard) {
            break update;
          }
        }
      }
      edgeLabelMap.set(edge, layouts);
    }
    int n = 0;
    while (n < layouts.length) {
      edgeLabelFeatureMap.put(layouts[n], edge);
      ++n;
      if (!guard) break;
    }
  }

  /**
   * Like the node getter, it stores an empty array on first access so the result is never null.
   */
  public IEdgeLabelLayout[] getLabelLayout(Edge edge) {
    IEdgeLabelLayout[] layouts = (IEdgeLabelLayout[]) edgeLabelMap.get(edge);
    if (layouts == null) {
      layouts = new IEdgeLabelLayout[0];
      edgeLabelMap.set(edge, layouts);
    }
    return layouts;
  }

  /**
   * Returns null for a label that was never registered through setLabelLayout or addLabelLayout,
   * or that was replaced since.
   */
  public Node getOwner(INodeLabelLayout layout) {
    return (Node) nodeLabelFeatureMap.get(layout);
  }

  public Edge getOwner(IEdgeLabelLayout layout) {
    return (Edge) edgeLabelFeatureMap.get(layout);
  }

  /**
   * Both factory hooks are called by the lazy getters, so a subclass can override them to supply
   * other layout implementations.
   */
  @Nonnull
  protected IEdgeLayout createEdgeLayout() {
    return new DefaultEdgeLayout();
  }

  @Nonnull
  protected INodeLayout createNodeLayout() {
    return new DefaultNodeLayout();
  }

  @Override
  protected ILabelLayoutFactory createLabelFactory() {
    return new LabelLayoutFactory(this);
  }

  /**
   * Implements the abstract accessors by casting the graph to DefaultLayoutGraph and touching its
   * protected maps directly; addLabelLayout always passes getGraph(), which is the owning graph.
   */
  private static class LabelLayoutFactory extends _b {
    private final DefaultLayoutGraph owner;

    LabelLayoutFactory(DefaultLayoutGraph owner) {
      this.owner = owner;
    }

    @Override
    public LayoutGraph getGraph() {
      return owner;
    }

    private void registerNodeLabelOwner(LayoutGraph graph, Node node, INodeLabelLayout layout) {
      ((DefaultLayoutGraph) graph).nodeLabelFeatureMap.put(layout, node);
    }

    private boolean isNodeLabelRegistered(LayoutGraph graph, INodeLabelLayout layout) {
      return ((DefaultLayoutGraph) graph).nodeLabelFeatureMap.containsKey(layout);
    }

    private void registerEdgeLabelOwner(LayoutGraph graph, Edge edge, IEdgeLabelLayout layout) {
      ((DefaultLayoutGraph) graph).edgeLabelFeatureMap.put(layout, edge);
    }

    private boolean isEdgeLabelRegistered(LayoutGraph graph, IEdgeLabelLayout layout) {
      return ((DefaultLayoutGraph) graph).edgeLabelFeatureMap.containsKey(layout);
    }

    /**
     * These overloads read or replace a whole label array, or drop one label's reverse entry,
     * without updating the other map.
     */
    @Override
    void b(LayoutGraph graph, Node node, INodeLabelLayout[] layouts) {
      ((DefaultLayoutGraph) graph).nodeLabelMap.set(node, layouts);
    }

    @Override
    INodeLabelLayout[] b(LayoutGraph graph, Node node) {
      return (INodeLabelLayout[]) ((DefaultLayoutGraph) graph).nodeLabelMap.get(node);
    }

    @Override
    void b(LayoutGraph graph, INodeLabelLayout layout) {
      ((DefaultLayoutGraph) graph).nodeLabelFeatureMap.remove(layout);
    }

    @Override
    void b(LayoutGraph graph, Edge edge, IEdgeLabelLayout[] layouts) {
      ((DefaultLayoutGraph) graph).edgeLabelMap.set(edge, layouts);
    }

    @Override
    IEdgeLabelLayout[] b(LayoutGraph graph, Edge edge) {
      return (IEdgeLabelLayout[]) ((DefaultLayoutGraph) graph).edgeLabelMap.get(edge);
    }

    @Override
    void b(LayoutGraph graph, IEdgeLabelLayout layout) {
      ((DefaultLayoutGraph) graph).edgeLabelFeatureMap.remove(layout);
    }

    /**
     * Rejects a label already owned by any node, then builds an array one longer, copies the old
     * labels and appends the new one. Example: [a, b] plus c gives [a, b, c], and getOwner(c) then
     * returns the node.
     */
    @Override
    public void addLabelLayout(Node node, INodeLabelLayout layout) {
      LayoutGraph graph = this.getGraph();
      if (isNodeLabelRegistered(graph, layout)) {
        throw new IllegalArgumentException("NodeLabelLayout already added!");
      }

      INodeLabelLayout[] layouts = this.b(graph, node);
      if (layouts == null) {
        layouts = new INodeLabelLayout[0];
      }

      //adjust list
      INodeLabelLayout[] newLayouts = new INodeLabelLayout[layouts.length + 1];
      b(graph, node, newLayouts);

      System.arraycopy(layouts, 0, newLayouts, 0, layouts.length);
      newLayouts[layouts.length] = layout;

      //update labelMap
      registerNodeLabelOwner(graph, node, layout);
    }

    /**
     * The duplicate check looks at edgeLabelFeatureMap, so a label already on any edge is
     * rejected, not only one on this edge.
     */
    @Override
    public void addLabelLayout(Edge edge, IEdgeLabelLayout layout) {
      LayoutGraph graph = this.getGraph();
      if (isEdgeLabelRegistered(graph, layout)) {
        throw new IllegalArgumentException("EdgeLabelLayout already added!");
      }

      IEdgeLabelLayout[] layouts = this.b(graph, edge);
      if (layouts == null) {
        layouts = new IEdgeLabelLayout[0];
      }

      //adjust list
      IEdgeLabelLayout[] newLayouts = new IEdgeLabelLayout[layouts.length + 1];
      b(graph, edge, newLayouts);

      System.arraycopy(layouts, 0, newLayouts, 0, layouts.length);
      newLayouts[layouts.length] = layout;

      //update labelMap
      registerEdgeLabelOwner(graph, edge, layout);
    }
  }
}
