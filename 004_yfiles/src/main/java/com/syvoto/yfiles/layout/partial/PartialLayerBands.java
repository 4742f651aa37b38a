package com.syvoto.yfiles.layout.partial;

import com.syvoto.yfiles.algorithms.BorderLine;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.Rectangle;
import com.syvoto.yfiles.algorithms.Rectangle2D;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.GroupingSupport;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.RowDescriptor;
import com.syvoto.yfiles.layout.hierarchic.AsIsLayerer;
import com.syvoto.yfiles.layout.hierarchic.ConstraintIncrementalLayerer;
import com.syvoto.yfiles.layout.hierarchic.HierarchicLayoutCore;
import com.syvoto.yfiles.layout.hierarchic.HierarchicLayoutCore.IncrementalHint;
import com.syvoto.yfiles.layout.hierarchic.IEdgeData;
import com.syvoto.yfiles.layout.hierarchic.ILayer;
import com.syvoto.yfiles.layout.hierarchic.ILayers;
import com.syvoto.yfiles.layout.hierarchic.ILayoutDataProvider;
import com.syvoto.yfiles.layout.hierarchic.INodeData;
import com.syvoto.yfiles.layout.hierarchic.LayerType;
import com.syvoto.yfiles.layout.hierarchic.NodeDataType;
import com.syvoto.yfiles.layout.hierarchic.NodeLayoutDescriptor;
import com.syvoto.yfiles.layout.hierarchic.SwimlaneDescriptor;
import com.syvoto.yfiles.layout.hierarchic.WeightedLayerer;

import java.util.ArrayList;
import java.util.List;

// Keeps layer record.
// Computes and gives final node placement based on previous layer information.
class PartialLayerBands {
  // Layer index of each node, -1 if the node has no layer.
  private INodeMap layerIndex;
  private final static double padding = 100;
  private double gap; 
  private double[] layerTop, layerBottom, layerCenterY; 
  private boolean[] layerOccupied; 
  private double[] layerHeight; 

  /**
   * Creates instance of partial layer bands with specified gap between them.
   */
  PartialLayerBands(double gap) {
    this.gap = gap;
  }

  // Computes which layer every node from graph should be placed.
  // This information is later used for keeping nodes in their path.
  public void assignLayers2(LayoutGraph graph, GroupingSupport hideNodesSupport) {
    this.layerIndex = Maps.createHashedNodeMap();
    // The bounds are read before anything is hidden, so they cover every node, including group and
    // affected nodes.
    Rectangle oldBounds = graph.getBoundingBoxInternal();

    // Prepare partial data provider
    INodeMap nodeData = Maps.createHashedNodeMap();
    IEdgeMap edgeData = Maps.createHashedEdgeMap();
    GraphDataProvider layoutDataProvider = new GraphDataProvider(nodeData,
        edgeData);

    // Set fake layer index and PartialNodeData for all nodes
    INodeCursor nc = graph.getNodeCursor();
    while (nc.ok()) {
      Node v = nc.node();
      // Every node starts at -1; only nodes later found in a layer list are overwritten.
      this.layerIndex.setInt(nc.node(), -1);
      // Every node needs a PartialNodeData before layering, because Layer.add casts the provider's
      // value to MutableNodeData.
      nodeData.set(v, new PartialNodeData(null, null, null));
      nc.next();
    }

    // Preprocessing
    // Insert Layer Collection for layer assignment
    ILayers layers = new LayerCollection(layoutDataProvider);

    // Hide group nodes
    IDataProvider affectedNodes = graph
        .getDataProvider(PartialLayout.AFFECTED_NODES_DPKEY);
    LayoutGraphHider graphHider = new LayoutGraphHider(graph);
    NodeList selectedNodes = new NodeList();
    nc = graph.getNodeCursor();
    while (nc.ok()) {
      Node v = nc.node();

      // Group nodes are hidden first and are never added to selectedNodes. They are not unhidden
      // until unhideAll at the end, so they never receive a layer index.
      if (hideNodesSupport.isGroupNode(v)) {
        graphHider.hide(v);
      } else
      // Hide affected nodes and remember them
      if (affectedNodes.getBool(v)) {
        selectedNodes.add(v);
        graphHider.hide(v);
      }

      nc.next();
    }

    // Hide self-loops
    IEdgeCursor ec = graph.getEdgeCursor();
    while (ec.ok()) {
      Edge e = ec.edge();
      if (e.isSelfLoop())
        graphHider.hide(e);

      ec.next();
    }

    // Assign layers to the remaining nodes as they are placed (AsIsLayerer)
    AsIsLayerer layerer = new AsIsLayerer();
    layerer.setMaximumNodeSize(30);
    layerer.assignLayers(graph, layers, layoutDataProvider);

    // Unhide affected nodes together with their edges
    graphHider.unhideNodes(selectedNodes, true);

    IDataProvider directedEdges = graph
        .getDataProvider(PartialLayout.DIRECTED_EDGES_DPKEY);
    ec = graph.getEdgeCursor();
    while (ec.ok()) {
      Edge e = ec.edge();
      // Hide self-loops and edges that are not directed
      // (only if PartialLayout.DIRECTED_EDGES_DPKEY is registered)
      if (e.isSelfLoop() || (directedEdges != null && !directedEdges.getBool(e)))
        graphHider.hide(e);

      ec.next();
    }

    // Assign layers to affected nodes (ConstraintIncrementalLayerer)
    // Add incremental nodes data provider
    graph.addDataProvider(HierarchicLayoutCore.INCREMENTAL_NODES_DPKEY, affectedNodes);

    ConstraintIncrementalLayerer incrementalLayerer = new ConstraintIncrementalLayerer(new WeightedLayerer());
    incrementalLayerer.assignLayers(graph, layers, layoutDataProvider);

    // Remove incremental nodes data provider
    graph.removeDataProvider(HierarchicLayoutCore.INCREMENTAL_NODES_DPKEY);

    layerTop = new double[layers.size()];
    layerBottom = new double[layers.size()];
    layerHeight = new double[layers.size()];
    layerCenterY = new double[layers.size()];
    layerOccupied = new boolean[layers.size()];

    // Remember topmost and bottommost coordinates for each layer
    for (int ix = 0; ix < layers.size(); ix++) {
      ILayer currentLayer = layers.getLayer(ix);
      // assigns maximum value for top coordinate
      layerTop[ix] = oldBounds.getMaxY();
      // assigns minimum value for bottom coordinate
      layerBottom[ix] = oldBounds.getMinY();
      // count how many unaffected nodes are in the layer
      int assignedNodes = 0;
      INodeCursor currentLayerNodeCursor = currentLayer.getList().nodes();
      while (currentLayerNodeCursor.ok()) {
        Node node2 = currentLayerNodeCursor.node();
        // assign maximum height between other layer nodes
        layerHeight[ix] = Math.max(layerHeight[ix], graph.getHeight(node2));
        this.layerIndex.setInt(node2, ix);
        
        // Only unaffected nodes contribute to top coordinate, bottom coordinate,
        // center height, occupation and height of the layer.
        if (!affectedNodes.getBool(node2)){
          assignedNodes++;
          layerCenterY[ix] += graph.getCenterY(node2);
          layerTop[ix] = Math.min(layerTop[ix], graph.getY(node2));
          layerBottom[ix] = Math.max(layerBottom[ix], graph.getY(node2) + graph.getHeight(node2));
          // The span from the layer's top to its bottom can exceed any single node height when
          // unaffected nodes in the layer are offset vertically.
          layerHeight[ix] = Math.max(layerHeight[ix], layerBottom[ix] - layerTop[ix]);
        }
        currentLayerNodeCursor.next();
      }
      
      // Only layers with at least one unaffected node are occupied and get an averaged center.
      // Dividing is skipped for empty layers, which avoids division by zero.
      if (assignedNodes > 0) {
        layerOccupied[ix] = true;
        layerCenterY[ix] /= assignedNodes;
      }
    }

    // Unhide all nodes
    graphHider.unhideAll();
  }

  public int getLayerIndex(Node node) {
    return this.layerIndex.getInt(node);
  }

  public YRectangle getNodeBox(Node node, LayoutGraph viewGraph, INodeMap fixedNodes) {

    // nodes without layer get no box; otherwise start from the expanded bounding box
    int pathIdx = layerIndex.getInt(node);
    // Nodes that never got a layer index keep -1 and get no box, so callers must handle null.
    if (pathIdx < 0)
      return null;
    // The fixed-node map is passed as the incremental hints, so only nodes it marks true add to
    // the box; a null map lets every node count.
    Rectangle2D boundingBox = computeBoundingBox(viewGraph, node, fixedNodes);
    
    // bottom and center of the nearest occupied layer above
    double upmax = boundingBox.getMinY();
    double upcss = boundingBox.getMinY();
    for (int i = pathIdx - 1; i >= 0; --i) {
      if (layerOccupied[i]) {
        upmax = layerBottom[i] + gap;
        upcss = layerCenterY[i];
        break;
      }
    }
    // top and center of the nearest occupied layer below
    double dwmax = boundingBox.getMaxY();
    double dwcss = boundingBox.getMaxY();
    for (int i = pathIdx + 1; i < layerOccupied.length; ++i) {
      if (layerOccupied[i]) {
        dwmax = layerTop[i] - gap;
        dwcss = layerCenterY[i];
        break;
      }
    }

    // Compares the free space between the neighbouring occupied layers (each pulled in by gap)
    // with the node height: -1 if it is smaller, 0 if it is equal, 1 if it is larger.
    int comparison =  dwmax - upmax < viewGraph.getHeight(node) ? -1 : (dwmax - upmax == viewGraph.getHeight(node) ? 0 : 1);

    // When the node does not fit between the neighbours' edges, the band falls back to the span
    // between their center lines instead.
    if (comparison <= 0) {
      if(dwcss - upcss > viewGraph.getHeight(node))
        return new YRectangle(boundingBox.getX(), upcss, boundingBox.getWidth(), dwcss - upcss);
      else {
        // Centers a band of exactly the node height on the midpoint of the two centers. Example:
        // upcss 100, dwcss 120, height 40 gives delta 10, so the band runs from 90 to 130.
        double delta = 0.5 * (upcss - dwcss + viewGraph.getHeight(node));
        return new YRectangle(boundingBox.getX(), upcss - delta, boundingBox.getWidth(), viewGraph.getHeight(node));
      }
      
    } else {
      // The node fits, so the band is the whole gap-reduced space between the bottom of the layer
      // above and the top of the layer below.
      return new YRectangle(boundingBox.getX(), upmax, boundingBox.getWidth(), dwmax - upmax);
    }
  }

  // Bounding box of all nodes in path expanded by border
  private Rectangle2D computeBoundingBox(LayoutGraph viewGraph, Node node, IDataProvider incrementalHints) {
    boolean incremental = false;
    YDimension size = viewGraph.getSize(node);

    // Compute original bounds
    double minX = Double.MAX_VALUE;
    double minY = Double.MAX_VALUE;
    double maxX = -Double.MAX_VALUE;
    double maxY = -Double.MAX_VALUE;
    INodeCursor nc = viewGraph.getNodeCursor();
    while (nc.ok()) {
      // A null hint provider counts every node.
      if (incrementalHints == null || incrementalHints.getBool(nc.node())) {
        incremental = true;
        INodeLayout vn = viewGraph.getLayout(nc.node());
        minX = Math.min(minX, vn.getX());
        minY = Math.min(minY, vn.getY());
        maxX = Math.max(maxX, vn.getX() + vn.getWidth());
        maxY = Math.max(maxY, vn.getY() + vn.getHeight());
      }
      nc.next();
    }

    // The expansion on each side is gap plus padding plus the node's own size. Example: gap 10,
    // padding 100 and a node width of 30 widen the box by 140 on each side.
    if (incremental)
      return new Rectangle2D(minX - gap - size.getWidth() - padding,
          minY - gap - size.getHeight() - padding, (maxX - minX) + 2 * (gap + padding + size.getWidth()),
          (maxY - minY) + 2 * (gap + padding + size.getHeight()));
    else
      return new Rectangle2D(0, 0, size.getWidth(), size.getHeight());
  }

  //Convenience class for abstracting the data provider access for the hierarchic layout stages.
  private final static class GraphDataProvider implements ILayoutDataProvider {
    INodeMap nodeData;
    IEdgeMap edgeData;

    public GraphDataProvider(INodeMap nodeData, IEdgeMap edgeData) {
      this.nodeData = nodeData;
      this.edgeData = edgeData;
    }

    @Override
    public final IEdgeData getEdgeData(Edge edge) {
      return (IEdgeData) edgeData.get(edge);
    }

    @Override
    public final INodeData getNodeData(Node node) {
      return (INodeData) nodeData.get(node);
    }
  }

  //Instance data of this class: one instance of this class is associated to every
  //node that is contained in the source graph of the layout algorithm.
  //This class implements {@link INodeData} in a simple way
  private static class PartialNodeData extends NodeDataBase implements MutableNodeData {

    YList sameLayerEdgeList;

    //The normalized locations of the node's border lines (used to aid edge routing)
    BorderLine[] normalizedBorderLines;

    final IncrementalHint incrementalHint;

    PartialNodeData(final NodeLayoutDescriptor nodeLayoutDescriptor, SwimlaneDescriptor swimLaneDescriptor, final IncrementalHint incrementalHint) {
      super(nodeLayoutDescriptor, swimLaneDescriptor);
      // A null hint is stored as NONE, so getIncrementalHint never returns null.
      this.incrementalHint = incrementalHint == null ? IncrementalHint.NONE : incrementalHint;
    }
    
    @Override
    public IncrementalHint getIncrementalHint() {
      return incrementalHint;
    }

    @Override
    public NodeDataType getType() {
      return NodeDataType.NORMAL;
    }

    //Returns the first cell of the same layer edges of this node.
    @Override
    public ListCell getFirstSameLayerEdgeCell() {
      return sameLayerEdgeList != null ? sameLayerEdgeList.firstCell() : null;
    }

    //Appends a same layer edge of this node and returns its cell.
    @Override
    public ListCell addSameLayerEdgeCell(Edge edge) {
      if (sameLayerEdgeList == null) {
        sameLayerEdgeList = new YList();
      }
      return sameLayerEdgeList.addLast(edge);
    }


    @Override
    public void removeSameLayerEdgeCell(ListCell cell) {
      // This assumes a cell was added earlier; the list is created lazily in addSameLayerEdgeCell.
      sameLayerEdgeList.removeCell(cell);
    }


    @Override
    public int sameLayerEdgeCount() {
      return sameLayerEdgeList != null ? sameLayerEdgeList.size() : 0;
    }


    @Override
    public BorderLine createBorderLine(int side, INodeLayout layout) {
      // Border lines are created lazily and cached per side. Sides 0 to 3 are allowed; any other
      // index makes the array access throw.
      if (normalizedBorderLines == null) {
        normalizedBorderLines = new BorderLine[4];
      }
      if (normalizedBorderLines[side] == null) {
        switch (side) {
          case 0:
            normalizedBorderLines[side] = new BorderLine(0, layout.getWidth(), 0);
            break;
          case 1:
            normalizedBorderLines[side] = new BorderLine(0, layout.getHeight(), layout.getWidth());
            break;
          case 2:
            normalizedBorderLines[side] = new BorderLine(0, layout.getWidth(), layout.getHeight());
            break;
          case 3:
            normalizedBorderLines[side] = new BorderLine(0, layout.getHeight(), 0);
            break;
          default:
        }
      }
      return normalizedBorderLines[side];
    }


    @Override
    public BorderLine getNormalizedBorderLine(int side) {
      return normalizedBorderLines == null ? null : normalizedBorderLines[side];
    }

  }

  //Simple base class for {@link INodeData} implementations that provides
  //a small bit of functionality needed by all of them.
  private static abstract class NodeDataBase implements MutableNodeData {

    final NodeLayoutDescriptor nodeLayoutDescriptor;

    ILayer layer;

    int position;

    SwimlaneDescriptor swimLaneDescriptor;

    Node groupNode;

    //Creates and initializes the instance.
    NodeDataBase(final NodeLayoutDescriptor nodeLayoutDescriptor, SwimlaneDescriptor swimLaneDescriptor) {
      this.nodeLayoutDescriptor = nodeLayoutDescriptor;
      this.swimLaneDescriptor = swimLaneDescriptor;
    }


    @Override
    public IncrementalHint getIncrementalHint() {
      return IncrementalHint.NONE;
    }


    @Override
    public final SwimlaneDescriptor getSwimLaneDescriptor() {
      return swimLaneDescriptor;
    }


    @Override
    public final NodeLayoutDescriptor getNodeLayoutDescriptor() {
      return nodeLayoutDescriptor;
    }


    @Override
    public Edge getAssociatedEdge() {
      throw new UnsupportedOperationException();
    }


    public void setAssociatedEdge(Edge edge) {
      throw new UnsupportedOperationException();
    }


    @Override
    public Node getAssociatedNode() {
      throw new UnsupportedOperationException();
    }


    public void setAssociatedNode(Node edge) {
      throw new UnsupportedOperationException();
    }


    //Returns the number of the layer in the graph the node is assigned to
    @Override
    public int getLayer() {
      return layer.getIndex();
    }


    @Override
    public Node getParentGroupNode() {
      return null;
    }


    @Override
    public int getPosition() {
      return position;
    }


    @Override
    public void setLayer(ILayer layer) {
      this.layer = layer;
    }


    @Override
    public void setPosition(int n) {
      this.position = n;
    }


    @Override
    public ILayers getGroupLayers() {
      return null;
    }


    @Override
    public Object getGroupId() {
      return null;
    }


    @Override
    public abstract NodeDataType getType();


    @Override
    public Node getGroupNode() {
      return groupNode;
    }


    @Override
    public void setGroupNode(Node node) {
      this.groupNode = node;
    }


    @Override
    public ListCell getFirstSameLayerEdgeCell() {
      return null;
    }


    @Override
    public ListCell addSameLayerEdgeCell(Edge edge) {
      throw new UnsupportedOperationException();
    }


    @Override
    public void removeSameLayerEdgeCell(ListCell cell) {
      throw new UnsupportedOperationException();
    }


    @Override
    public int sameLayerEdgeCount() {
      return 0;
    }


    @Override
    public BorderLine getNormalizedBorderLine(int side) {
      return null;
    }


    @Override
    public BorderLine createBorderLine(int side, INodeLayout layout) {
      throw new UnsupportedOperationException();
    }


    @Override
    public void setSwimLaneDescriptor(SwimlaneDescriptor swimLaneDescriptor) {
      this.swimLaneDescriptor = swimLaneDescriptor;
    }
  }

  private interface MutableNodeData extends INodeData {

    //Set the layer this node is primarily associated to

    void setLayer(ILayer layer);


    //Sets the current location of the node in the layer it is assigned to.

    void setPosition(int n);


    //Sets the surrounding group node to the one specified.

    void setGroupNode(Node node);


    //Sets the swim lane descriptor of the node.
    void setSwimLaneDescriptor(SwimlaneDescriptor swimLaneDescriptor);


    ListCell addSameLayerEdgeCell(Edge key);


    void removeSameLayerEdgeCell(ListCell cell);
  }

  //Model for the layers of a layer-based hierarchic layout of a graph.
  private final static class LayerCollection implements ILayers {
    final List<Object> layers = new ArrayList<Object>();
    final ILayoutDataProvider layoutData;
    boolean indicesDirty;

    LayerCollection(ILayoutDataProvider layoutData) {
      this.layoutData = layoutData;
    }


    @Override
    public final ILayers createInstance() {
      return new LayerCollection(layoutData);
    }


    //Returns the layer at the given index.

    @Override
    public final ILayer getLayer(int n) {
      return (ILayer) layers.get(n);
    }


    @Override
    public final ILayer insert(LayerType layerType, int n) {
      // Inserting before the end shifts the later layers, so their stored indices become stale
      // until recomputed.
      if (layers.size() > n) {
        Layer result = new Layer(this, (byte)layerType.value(), n);
        layers.add(n, result);
        indicesDirty = true;
        return result;
      } else if (layers.size() == n) {
        Layer result = new Layer(this, (byte)layerType.value(), n);
        layers.add(result);
        return result;
      } else {
        throw new IndexOutOfBoundsException();
      }
    }


    //Removes the layer whose index is specified.

    @Override
    public final void remove(int n) {
      try {
        // Removing the last layer leaves the other indices valid; any earlier removal marks them
        // dirty.
        if (n < layers.size() - 1) {
          indicesDirty = true;
        }
      } catch (IndexOutOfBoundsException iob) {
        throw iob;
      }
      ((Layer)layers.remove(n)).index = -1;
    }


    @Override
    public final int size() {
      return layers.size();
    }


    /**
     * Indices are rebuilt lazily, on the next getIndex call, once after any number of inserts or
     * removes.
     */
    final void updateLayerIndices() {
      if (indicesDirty) {
        for (int i = 0; i < layers.size(); ++i) {
          Layer layer = (Layer)layers.get(i);
          try {
            layer.index = i;
          } catch (IndexOutOfBoundsException iob) {
            throw iob;
          }
        }
        indicesDirty = false;
      }
    }


    //Model for layer collection.
    //This implementation associates a list of nodes to each layer instance.
    static final class Layer implements ILayer {
      //Index that identifies layer within the layering
      int index;

      NodeList nodes;
      
      // a list of node edges that connect nodes from this layer
      EdgeList sameLayerEdges;

      //Type of the layer as the value of a LayerType.
      byte type;

      private final LayerCollection owner;

      public Layer(LayerCollection owner, byte type, int indexInHierarchy) {
        this.owner = owner;
        this.nodes = new NodeList();
        this.sameLayerEdges = new EdgeList();
        this.index = indexInHierarchy;
        this.type = type;
      }


      @Override
      public final void add(Node node) {
        MutableNodeData ndd = (MutableNodeData) owner.layoutData.getNodeData(node);
        ndd.setLayer(this);
        // The position is the node's slot in append order, set before the add so that it equals
        // the old list size.
        ndd.setPosition(nodes.size());
        nodes.add(node);
      }


      @Override
      public final void remove() {
        try {
          if (index < 0) throw new java.lang.IllegalStateException();
        } catch (IllegalStateException ise) {
          throw ise;
        }

        owner.remove(getIndex());
      }


      @Override
      public final int getIndex() {
        try {
          if (owner.indicesDirty) {
            owner.updateLayerIndices();
          }
        } catch (IllegalStateException ise) {
          throw ise;
        }
        return index;
      }


      @Override
      public final RowDescriptor getRow() {
        return null;
      }


      @Override
      public final void setRow(RowDescriptor row) {
      }


      @Override
      public final NodeList getList() {
        return nodes;
      }


      @Override
      public final LayerType getType() {
        return LayerType.fromOrdinal(type);
      }


      @Override
      public final void setNodeOrder(YList ordering) {
        // The new order must have the same length as the layer. The node cells are reused in
        // place, and each node's position is rewritten.
        if (ordering.size() != nodes.size()) {
          throw new java.lang.IllegalArgumentException();
        }
        ListCell cell = ordering.firstCell();
        ListCell nc = nodes.firstCell();
        int n = 0;
        while (cell != null) {
          Node nd = (Node) cell.getInfo();
          nc.setInfo(nd);
          ((MutableNodeData)owner.layoutData.getNodeData(nd)).setPosition(n++);
          cell = cell.succ();
          nc = nc.succ();
        }
      }


      @Override
      public final void remove(Node node) {
        // Every matching cell is dropped, and the positions of the nodes after it are renumbered
        // so they stay contiguous from 0.
        int pos = 0;
        ListCell cell = nodes.firstCell();
        while (cell != null) {
          Node nd = (Node) cell.getInfo();
          try {
            if (nd == node) {
              nodes.removeCell(cell);
              // The cell's successor is still read after the cell has been removed from the list,
              // so this relies on the removed cell keeping its link.
              cell = cell.succ();
              continue;
            }
          } catch (IllegalStateException ise) {
            throw ise;
          }
          ((MutableNodeData)owner.layoutData.getNodeData(nd)).setPosition(pos++);
          cell = cell.succ();
        }
      }

      @Override
      public final YList getSameLayerEdges() {
        return this.sameLayerEdges;
      }

      @Override
      public final void addSameLayerEdge(Edge edge) {
        this.sameLayerEdges.add(edge);
      }
    }
  }


}
