package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.GraphDpKey;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.PortConstraint;
import com.syvoto.yfiles.layout.RowDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The shared parts of the hierarchic layout phases: the keys under which the phases find the
 * grouping support and the other helpers, the incremental hints, and the layers.
 */
public class HierarchicLayoutCore {

  /**
   * The {@link GroupingSupport} of the layered graph, registered for the graph itself.
   */
  public static final GraphDpKey<Object> GROUPING_SUPPORT_DPKEY =
      new GraphDpKey<Object>(Object.class, HierarchicLayoutCore.class, "GroupingSupportDpKey");

  /** The same key as {@link #GROUPING_SUPPORT_DPKEY}. */
  public static final GraphDpKey<Object> GROUPING_SUPPORT_DP_KEY = GROUPING_SUPPORT_DPKEY;

  /** The same key as {@link #GROUPING_SUPPORT_DPKEY}. */
  public static final GraphDpKey<Object> GROUPING_KEY = GROUPING_SUPPORT_DPKEY;

  /** The same key as {@link #GROUPING_SUPPORT_DPKEY}. */
  static final GraphDpKey<Object> yac = GROUPING_SUPPORT_DPKEY;

  /**
   * The filter of the nodes the sequencers leave out, registered for the graph itself.
   */
  public static final GraphDpKey<Object> EXCLUDED_NODE_FILTER_DPKEY =
      new GraphDpKey<Object>(Object.class, HierarchicLayoutCore.class, "ExcludedNodeFilterDpKey");

  /**
   * Marks the nodes that are inserted incrementally.
   */
  public static final NodeDpKey<Boolean> INCREMENTAL_NODES_DPKEY =
      new NodeDpKey<Boolean>(Boolean.class, HierarchicLayoutCore.class, "IncrementalNodesDpKey");

  /**
   * The layer index of each node; the same key as {@link HierarchicLayout#LAYER_INDEX_DPKEY}.
   */
  public static final NodeDpKey<Integer> LAYER_INDEX_DPKEY = HierarchicLayout.LAYER_INDEX_DPKEY;

  /**
   * If an acceptor is registered under this key, the position of each node within its layer is
   * stored in it.
   */
  public static final NodeDpKey<Integer> SEQUENCE_INDEX_DPKEY =
      new NodeDpKey<Integer>(Integer.class, HierarchicLayoutCore.class, "SequenceIndexDpKey");

  /** The layerer that assigns the layers of the nodes. */
  private ILayerer layerer;

  /** Returns the layerer that assigns the layers of the nodes, or null. */
  public ILayerer getLayerer() {
    return layerer;
  }

  /** Sets the layerer that assigns the layers of the nodes. */
  public void setLayerer(ILayerer layerer) {
    this.layerer = layerer;
  }

  /**
   * Returns the minimum distance of the edge to other edges, from its edge layout descriptor.
   */
  public static double getEdgeDistance(IEdgeData edgeData) {
    // A missing edge data or descriptor falls back to a new default descriptor, so this never
    // throws on null and returns the default minimum distance instead.
    EdgeLayoutDescriptor descriptor = edgeData != null ? edgeData.getEdgeLayoutDescriptor() : null;
    if (descriptor == null) {
      descriptor = new EdgeLayoutDescriptor();
    }
    return descriptor.getMinimumDistance();
  }

  /**
   * Returns the half width a node of an edge (a bend or another helper node) takes in its layer:
   * half the thickness of the edge it belongs to, or of its thickest edge.
   */
  public static double computeNodeExtent(Node node, INodeData nodeData, ILayoutDataProvider layoutData) {
    Edge edge = nodeData != null ? nodeData.getAssociatedEdge() : null;
    // The associated edge counts only while it is in a graph (getGraph() is not null); otherwise
    // the node falls through to the scan of its own edges below.
    if (edge != null && edge.getGraph() != null) {
      IEdgeData edgeData = layoutData.getEdgeData(edge);
      if (edgeData != null) {
        // The extent is half the thickness, so an edge of thickness 4 gives 2.
        return 0.5 * edgeData.getThickness();
      }
    }
    // This starts at 0, so a node without edges, or without edge data, gets extent 0. With edges
    // of thickness 2 and 6, the result is 0.5 * 6 = 3.
    double thickness = 0;
    for (IEdgeCursor ec = node.getEdgeCursor(); ec.ok(); ec.next()) {
      IEdgeData edgeData = layoutData.getEdgeData(ec.edge());
      if (edgeData != null) {
        thickness = Math.max(thickness, edgeData.getThickness());
      }
    }
    return 0.5 * thickness;
  }

  /**
   * Sets temporary port constraints of edges, which the layout removes again at its end.
   */
  public interface PortConstraintSetter {

    /**
     * Sets the temporary port constraint of the source (or target) end of the edge.
     */
    void setTemporaryPortConstraint(Edge edge, boolean source, PortConstraint constraint);
  }

  /**
   * Node data whose swimlane can be changed.
   */
  public interface SwimlaneNodeData extends INodeData {

    /** Sets the swimlane descriptor of the node. */
    void setSwimLaneDescriptor(SwimlaneDescriptor descriptor);
  }

  /**
   * The incremental hint of a node or an edge.
   */
  public static final class IncrementalHint {

    /** No incremental handling. */
    public static final IncrementalHint NONE = new IncrementalHint(IncrementalHintType.NONE);

    /** The element gets a new layer and a new position. */
    static final IncrementalHint f = new IncrementalHint(IncrementalHintType.LAYER_INCREMENTALLY);

    /** The element keeps its layer and gets a new position. */
    public static final IncrementalHint SEQUENCE_INCREMENTAL_HINT =
        new IncrementalHint(IncrementalHintType.SEQUENCE_INCREMENTALLY);

    /** The group is inserted as a whole. */
    static final IncrementalHint h = new IncrementalHint(IncrementalHintType.INCREMENTAL_GROUP);

    /** The hint of the helper edges of grouped edges that are sequenced incrementally. */
    public static final IncrementalHint EDGE_HINT = SEQUENCE_INCREMENTAL_HINT;

    /** The hint of the children of a group that are sequenced incrementally. */
    public static final IncrementalHint GROUP_CHILD = SEQUENCE_INCREMENTAL_HINT;

    /** The same hint as {@link #SEQUENCE_INCREMENTAL_HINT}. */
    static final IncrementalHint b = SEQUENCE_INCREMENTAL_HINT;

    /** The value of the type of the hint. */
    final byte type;

    /** The value of the type of the hint; the same as {@link #type}. */
    final byte d;

    private final IncrementalHintType hintType;

    /**
     * The constructor is private, so the constants are the only hints. That is why they can be
     * compared by identity, as getBool does with NONE.
     */
    private IncrementalHint(IncrementalHintType hintType) {
      this.hintType = hintType;
      // The cast keeps only the low 8 bits of value(); type and d always hold the same byte.
      this.type = (byte) hintType.value();
      this.d = this.type;
    }

    /** Returns the type of the hint. */
    public IncrementalHintType getType() {
      return hintType;
    }

    @Override
    public String toString() {
      return "IncrementalHint[" + hintType + "]";
    }
  }

  /**
   * The incremental hints of the nodes and edges: the hints given by the user plus the ones the
   * layout phases set for helper elements.
   */
  public static class IncrementalHintMap implements IDataProvider {

    private final IDataProvider userHints;
    private final Map<Object, IncrementalHint> hints = new HashMap<Object, IncrementalHint>();

    /**
     * Creates a map that falls back to the given hints (may be <code>null</code>).
     */
    public IncrementalHintMap(IDataProvider userHints) {
      this.userHints = userHints;
    }

    /** Sets the hint of a node or an edge; <code>null</code> removes it. */
    public void setHint(Object item, IncrementalHint hint) {
      // Removing only the own entry lets get fall back to the user hint of the item again.
      if (hint == null) {
        hints.remove(item);
      } else {
        hints.put(item, hint);
      }
    }

    /** Sets the hint of a node or an edge; the same as {@link #setHint}. */
    public void putHint(Object item, IncrementalHint hint) {
      setHint(item, hint);
    }

    /** Returns the hint of the node or edge, or <code>null</code>. */
    @Override
    public Object get(Object item) {
      // A hint set here takes precedence over the user hint of the same item.
      IncrementalHint hint = hints.get(item);
      if (hint != null) {
        return hint;
      }
      // The user value is returned as it is and need not be an IncrementalHint.
      return userHints != null ? userHints.get(item) : null;
    }

    @Override
    public int getInt(Object item) {
      Object hint = get(item);
      // A missing hint, or a value that is not an IncrementalHint, gives 0.
      return hint instanceof IncrementalHint ? ((IncrementalHint) hint).type : 0;
    }

    @Override
    public double getDouble(Object item) {
      return getInt(item);
    }

    /** Whether the node or edge has a hint other than {@link IncrementalHint#NONE}. */
    @Override
    public boolean getBool(Object item) {
      Object hint = get(item);
      // This is true for any non-null value except NONE, including user values that are not
      // IncrementalHint objects.
      return hint != null && hint != IncrementalHint.NONE;
    }
  }

  /**
   * The incremental hints, with the short setter the grouping phases use.
   */
  static class _h extends IncrementalHintMap {

    _h(IDataProvider userHints) {
      super(userHints);
    }

    /** Sets the hint of a node or an edge. */
    void b(Object item, IncrementalHint hint) {
      setHint(item, hint);
    }
  }

  /**
   * The elements a layering phase hides before it layers the rest, to be restored afterwards.
   */
  public static class IncrementalChanges {

    /** The hidden nodes. */
    public final List<Object> hiddenNodes = new ArrayList<Object>();

    /** The hidden edges. */
    public final List<Object> hiddenEdges = new ArrayList<Object>();

    /** The hidden edges that are restored only after the hidden nodes got their layers. */
    public final List<Object> deferredEdges = new ArrayList<Object>();

    /** Whether nothing was hidden. */
    public boolean isEmpty() {
      return hiddenNodes.isEmpty() && hiddenEdges.isEmpty() && deferredEdges.isEmpty();
    }
  }

  /**
   * The hidden elements under their short names: <code>e</code> the nodes, <code>d</code> the
   * edges and <code>b</code> the deferred edges.
   */
  static class _g extends IncrementalChanges {
    /**
     * These fields refer to the same lists as the public fields, so a change made through one name
     * is seen through the other.
     */
    final List<Object> e = hiddenNodes;
    final List<Object> d = hiddenEdges;
    final List<Object> b = deferredEdges;
  }

  /**
   * The layers of a layering, each a list of nodes.
   */
  public static class LayersImpl implements ILayers {

    private final List<LayerImpl> layers = new ArrayList<LayerImpl>();
    private final ILayoutDataProvider layoutData;

    public LayersImpl(ILayoutDataProvider layoutData) {
      this.layoutData = layoutData;
    }

    @Override
    public int size() {
      return layers.size();
    }

    @Override
    public ILayer getLayer(int index) {
      return layers.get(index);
    }

    @Override
    public ILayer insert(LayerType type, int index) {
      // Index equal to size() is allowed and appends the layer at the end.
      if (index < 0 || index > layers.size()) {
        throw new IndexOutOfBoundsException();
      }
      LayerImpl layer = new LayerImpl(this, type);
      layers.add(index, layer);
      return layer;
    }

    @Override
    public void remove(int index) {
      // Clearing the owner makes getIndex of the removed layer return -1 and its remove() throw.
      // Nodes added to it afterwards no longer update their node data.
      layers.remove(index).owner = null;
    }

    @Override
    public ILayers createInstance() {
      // The new instance shares the layout data but starts with no layers.
      return new LayersImpl(layoutData);
    }

    private static final class LayerImpl implements ILayer {
      private LayersImpl owner;
      private final LayerType type;
      private final NodeList nodes = new NodeList();
      private final EdgeList sameLayerEdges = new EdgeList();
      private RowDescriptor row;

      LayerImpl(LayersImpl owner, LayerType type) {
        this.owner = owner;
        this.type = type;
      }

      @Override
      public NodeList getList() {
        return nodes;
      }

      @Override
      public void add(Node node) {
        nodes.add(node);
        // The back-reference from the node to this layer is set only while the layer is owned, the
        // layout data is not null and the node data is a MutableNodeData.
        if (owner != null && owner.layoutData != null) {
          INodeData data = owner.layoutData.getNodeData(node);
          if (data instanceof MutableNodeData) {
            ((MutableNodeData) data).setLayer(this);
          }
        }
      }

      @Override
      public void remove(Node node) {
        // Only the first cell holding this very node is removed. A node that is not in the layer
        // is ignored. Each call scans the layer.
        for (ListCell cell = nodes.firstCell(); cell != null; cell = cell.succ()) {
          if (cell.getInfo() == node) {
            nodes.removeCell(cell);
            return;
          }
        }
      }

      @Override
      public void remove() {
        if (owner == null) {
          throw new IllegalStateException();
        }
        owner.remove(getIndex());
      }

      @Override
      public int getIndex() {
        // indexOf scans the layers, so this costs time linear in their number.
        return owner != null ? owner.layers.indexOf(this) : -1;
      }

      @Override
      public LayerType getType() {
        return type;
      }

      @Override
      public void setNodeOrder(YList order) {
        // An order of another size is rejected before any cell is changed.
        if (order.size() != nodes.size()) {
          throw new IllegalArgumentException();
        }
        // The existing cells are reused and only their contents are overwritten, so the list keeps
        // its cells while the nodes take the order given.
        ListCell target = nodes.firstCell();
        for (ListCell cell = order.firstCell(); cell != null; cell = cell.succ()) {
          target.setInfo(cell.getInfo());
          target = target.succ();
        }
      }

      @Override
      public RowDescriptor getRow() {
        return row;
      }

      @Override
      public void setRow(RowDescriptor row) {
        this.row = row;
      }

      @Override
      public YList getSameLayerEdges() {
        return sameLayerEdges;
      }

      @Override
      public void addSameLayerEdge(Edge edge) {
        sameLayerEdges.add(edge);
      }
    }
  }
}
