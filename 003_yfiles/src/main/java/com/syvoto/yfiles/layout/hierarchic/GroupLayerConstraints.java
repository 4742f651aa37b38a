/*
 * Recomputes the layer assignment of a grouped hierarchic graph so that each group covers a
 * contiguous span of layers while keeping edge directions, partition rows and ordering constraints
 * that the current layering already satisfies. apply records the current node and adjacency order,
 * then fills a ConstraintLayerer factory in a fixed order: group constraints first, because they
 * create the zero-size top and bottom border nodes and fill topNodeMap, bottomNodeMap and
 * layerIndexMap, which the edge, partition and ordering steps then read. After layering, apply
 * reverses back the edges the layerer reversed, deletes every helper node, normalizes the layers
 * into the given ILayers and restores the original node and edge order. The map and graph fields
 * hold state for a single apply call and are cleared at its end.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.GroupingKeys;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutKeys;
import com.syvoto.yfiles.layout.PartitionCellId;
import com.syvoto.yfiles.layout.PartitionGrid;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

class GroupLayerConstraints {
  /**
   * Maps each group node to the node standing for its top boundary: a created helper node from
   * addChildConstraints, or the topmost real descendant from computeGroupBounds when the group
   * keeps its layers.
   */
  private INodeMap topNodeMap;
  /**
   * Counterpart of topNodeMap for the bottom boundary of each group, filled by the same two
   * methods.
   */
  private INodeMap bottomNodeMap;
  /**
   * Estimated layer of each border node before layering: the smallest (top) or largest (bottom)
   * current layer of the group's contents, used to choose the direction of edge and ordering
   * constraints.
   */
  private INodeMap layerIndexMap;

  /**
   * Read by isKeepLayersNode; when the graph has no such provider, no group is treated as keeping
   * its layers.
   */
  private IDataProvider keepLayersProvider;
  /**
   * Returns its argument, so every constraint is registered with the node itself as id; this
   * matches the identity provider installed under LayoutKeys.NODE_ID_DPKEY while the layerer runs.
   */
  private IDataProvider identityProvider;
  private LayoutGraph layoutGraph;
  private ILayoutDataProvider layoutData;

  /**
   * Add all constraints to the layerer to include all grouping/sub-graph/compound and
   * peripheral constraints.
   *
   * @param graph the graph to apply the constraints to
   * @param layering the layering to put the nodes in
   * @param ulm the layout data provider
   */
  public void apply( final LayoutGraph graph, final ILayers layering,
      final ILayoutDataProvider ulm ) {
    boolean breakFlag = NodeDataType.isBreakFlagSet();
    // Without a grouping support provider the layering is left exactly as it is.
    IDataProvider supportProvider = graph.getDataProvider( HierarchicLayoutCore.GROUPING_SUPPORT_DPKEY );
    if( supportProvider == null ) {
      return;
    }

    identityProvider = new IdentityDataProvider();
    layoutGraph = graph;
    layoutData = ulm;
    final GroupingSupport gs = (GroupingSupport) supportProvider.get( graph );
    // prepare is paired with restore, both on the early return below and after all constraints
    // have been built.
    gs.prepare();

    // A flat graph has no group nesting, so the current layering already satisfies every group
    // rule.
    if( !gs.isActive() || (com.syvoto.yfiles.layout.GroupingSupport.isFlat( graph )) ) {
      // nothing to do
      gs.restore();
      return;
    }
    keepLayersProvider = graph
        .getDataProvider( "y.layout.hierarchic.incremental.LayerCompactor.KEEP_LAYERS_DPKEY" );

    topNodeMap = graph.createNodeMap();
    bottomNodeMap = graph.createNodeMap();

    // nodeIndexMap stores each node's current index and the two edge maps store each edge's
    // position in its source's out list and its target's in list, e.g. out edges e1, e2 of a node
    // get 0 and 1; these let the original order be restored after helper nodes are added and
    // removed and edges are reversed.
    INodeMap nodeIndexMap = graph.createNodeMap();
    IEdgeMap outEdgeIndex = graph.createEdgeMap();
    IEdgeMap inEdgeIndex = graph.createEdgeMap();
    // Keeps each old layer's node list; after the new layers exist, these lists drive moving every
    // original node into its new layer.
    NodeList[] nodes = new NodeList[ layering.size() ];
    layerLoop:
    for( int i = 0; i < layering.size(); i++ ) {
      NodeList nl = layering.getLayer( i ).getList();
      nodes[ i ] = nl;
      Node n;
      for( INodeCursor nc = nl.nodes(); nc.ok(); nc.next() ) {
        n = nc.node();
        nodeIndexMap.setInt( n, n.index() );
        if( breakFlag ) {
          break layerLoop;
        }
        int j = 0;
        for( Edge e = n.firstOutEdge(); e != null; e = e.nextOutEdge() ) {
          outEdgeIndex.setInt( e, j++ );
        }
        j = 0;
        for( Edge e = n.firstInEdge(); e != null; e = e.nextInEdge() ) {
          inEdgeIndex.setInt( e, j++ );
        }
      }
      if( breakFlag ) {
        break;
      }
    }

    ConstraintLayerer layerer = new ConstraintLayerer();
    ConstraintLayerer.IConstraintFactory cf = ConstraintLayerer.createConstraintFactory( graph );
    NodeList addedNodes = new NodeList();
    Node n;

    layerIndexMap = graph.createNodeMap();
    // Use a special provider for initial constraint layering, which yields the
    // real node if NODE_ID_DPKEY is not set, as a fall back
    IDataProvider nodeIdProvider = graph
        .getDataProvider( GroupingKeys.NODE_ID_DPKEY );

    IDataProvider nodeIdFallback = new FallbackIdProvider(nodeIdProvider);
    graph.addDataProvider(
        GroupingKeys.NODE_ID_DPKEY, nodeIdFallback );

    // add the normal constraints, the group and compound constraints
    addGroupConstraints( cf, null, addedNodes );
    addEdgeLayerConstraints( cf );
    addEdgeConstraints( cf );
    Node[] partitionNodes = addPartitionConstraints( cf );
    addOrderingConstraints( cf );
    graph.addDataProvider( GroupingKeys.NODE_ID_DPKEY,
        nodeIdProvider );
    gs.restore();

    // do a constraint layering using the newly added constraints
    INodeMap nodeLayers = graph.createNodeMap();
    EdgeList reversedEdges = new EdgeList();
    layerer.setGroupMode( true );
    IDataProvider originalNodeIdProvider = graph
        .getDataProvider( LayoutKeys.NODE_ID_DPKEY );
    // During layering the layout node-id key maps each node to itself, matching the ids the
    // constraints were registered with; the finally block removes it and reinstates the caller's
    // provider if there was one.
    graph.addDataProvider(
        LayoutKeys.NODE_ID_DPKEY, identityProvider );
    try {
      layerer.assignNodeLayer( graph, nodeLayers, reversedEdges );
    } finally {
      graph.removeDataProvider(
          LayoutKeys.NODE_ID_DPKEY );
      if( originalNodeIdProvider != null ) {
        graph.addDataProvider(
            LayoutKeys.NODE_ID_DPKEY, originalNodeIdProvider );
      }
    }

    // now we can cleanup: reverse edges...
    Edge e;
    // Reverses the edges the layerer reversed a second time, so each edge regains its original
    // direction.
    for( IEdgeCursor ec = reversedEdges.edges(); ec.ok(); ec.next() ) {
      e = ec.edge();
      graph.reverseEdge( e );
    }
    // remove the added nodes for the group constraints...
    INodeCursor nc;
    // Border helper nodes only served as constraint anchors and are removed once layers are
    // assigned.
    for( nc = addedNodes.nodes(); nc.ok(); nc.next() ) {
      n = nc.node();
      graph.removeNode( n );
    }
    // .. and compound partition constraints
    if( partitionNodes != null ) {
      for( int i = 0; i < partitionNodes.length; i++ ) {
        graph.removeNode( partitionNodes[ i ] );
      }
    }
    // then store the new layer indices in the given Layering object.
    INodeMap layerMap = graph.createNodeMap();
    // normalize rewrites the raw layer values into layerMap and returns how many layers are in
    // use; each index stored there is used directly as a position in the rebuilt layering.
    int nodeLayerCount = new GivenLayersLayerer().normalize( graph,
        nodeLayers, layerMap );
    int layerCount = layering.size();
    // Removing index 0 layerCount times empties the layering.
    for( int i = layerCount - 1; i >= 0; i-- ) {
      // remove the old layers
      layering.remove( 0 );
    }
    // All new layers are of the same type, so inserting each one at position 0 yields
    // nodeLayerCount layers regardless of order.
    for( int i = 0; i < nodeLayerCount; i++ ) {
      // initialize new layers
      layering.insert( LayerType.NORMAL, 0 );
    }
    for( int i = 0; i < nodes.length; i++ ) {
      // move the nodes into their new layers
      nc = nodes[ i ].nodes();
      for( ; nc.ok(); nc.next() ) {
        n = nc.node();
        layering.getLayer( layerMap.getInt( n ) ).add( n );
      }
    }
    cf.dispose();
    graph.disposeNodeMap( nodeLayers );
    graph.disposeNodeMap( layerMap );
    graph.disposeNodeMap( layerIndexMap );

    // restore the node order
    graph.sortNodes( new NodeIndexComparator( nodeIndexMap ) );

    // reorder in adjacency to the order before the layouter was run
    for( nc = graph.getNodeCursor(); nc.ok(); nc.next() ) {
      n = nc.node();
      n.sortOutEdges( new OutEdgeOrderComparator( outEdgeIndex ) );
      n.sortInEdges( new InEdgeOrderComparator( inEdgeIndex ) );
      if( breakFlag ) {
        return;
      }
    }
    // Releases every map created in this call and clears the per-call fields so the instance holds
    // no graph references afterwards.
    graph.disposeNodeMap( nodeIndexMap );
    graph.disposeEdgeMap( outEdgeIndex );
    graph.disposeEdgeMap( inEdgeIndex );
    graph.disposeNodeMap( bottomNodeMap );
    graph.disposeNodeMap( topNodeMap );
    layoutGraph = null;
    layoutData = null;
    topNodeMap = null;
    bottomNodeMap = null;
    layerIndexMap = null;
  }

  /**
   * Adds constraints between the top and bottom border nodes of each group node and the opposite
   * ends of the edges at that group node.
   */
  private void addEdgeConstraints( final ConstraintLayerer.IConstraintFactory cf ) {
    com.syvoto.yfiles.layout.GroupingSupport gs = new com.syvoto.yfiles.layout.GroupingSupport( layoutGraph );
    boolean breakFlag = NodeDataType.isBreakFlagSet();
    //first add constraints for the sides of the group nodes
    IEdgeMap addedEdgeConstraints = layoutGraph.createEdgeMap();
    for( INodeCursor nc = layoutGraph.getNodeCursor(); nc.ok(); nc.next() ) {
      Node n = nc.node();
      if( breakFlag ) {
        gs.dispose();
        return;
      }
      if( gs.isGroupNode( n ) ) {
        Node tn = (Node) topNodeMap.get( n );
        Node bn = (Node) bottomNodeMap.get( n );
        // Groups without a recorded top or bottom boundary are skipped.
        if( tn == null || bn == null ) {
          continue;
        }
        int tl = layerIndexMap.getInt( tn );
        int bl = layerIndexMap.getInt( bn );
        // Iterates a list built from all edges at n, incoming and outgoing alike.
        EdgeList edges = new EdgeList( n.getEdgeCursor() );
        for( IEdgeCursor ec = edges.edges(); ec.ok(); ec.next() ) {
          Edge ee = ec.edge();
          if( addedEdgeConstraints.getBool( ee ) ) {
            continue; //done already
          }
          Node a = ee.opposite( n );
          // && binds tighter than ||, so an edge is skipped when one end is an ancestor of the
          // other (their common ancestor is one end), or when the parents of both ends keep their
          // layers.
          Node parent = commonAncestor( n, a, gs );
          if( parent == n || parent == a || isKeepLayersNode( gs.getParent( n ), layoutGraph, gs ) &&
                  isKeepLayersNode( gs.getParent( a ), layoutGraph, gs ) ) {
            addedEdgeConstraints.setBool( ee, true );
            continue;
          }
          // sn and en are where the opposite end starts and ends: for a group its top and bottom
          // boundaries, otherwise a itself; al and el are their layers, falling back to the
          // group's own layer data when a boundary is missing.
          Node sn = a;
          Node en = a;
          int al;
          int el;
          if( gs.isGroupNode( a ) ) {
            Node tna = (Node) topNodeMap.get( a );
            if( tna != null ) {
              sn = tna;
              al = layerIndexMap.getInt( sn );
            } else {
              al = layoutData.getNodeData( a ).getLayer();
            }
            Node bna = (Node) bottomNodeMap.get( a );
            if( bna != null ) {
              en = bna;
              el = layerIndexMap.getInt( en );
            } else {
              el = layoutData.getNodeData( a ).getLayer();
            }
          } else {
            al = layoutData.getNodeData( sn ).getLayer();
            el = layoutData.getNodeData( en ).getLayer();
          }

          // Keeps the current vertical relation: if the group ends above a (e.g. tl=2, bl=4,
          // al=6), a's start is placed at least one layer below the group's bottom; if a ends
          // above the group, the group's top goes at least one layer below a's end; otherwise the
          // spans overlap and the borders only keep their current relative order at distance 0.
          if( bl < al ) {
            cf.addPlaceNodeBelowConstraint(
                identityProvider.get( bn ),
                identityProvider.get( sn ), 1 );
          } else if( el < tl ) {
            cf.addPlaceNodeBelowConstraint(
                identityProvider.get( en ),
                identityProvider.get( tn ), 1 );
          } else {
            if( tl < al ) {
              cf.addPlaceNodeBelowConstraint(
                  identityProvider.get( tn ),
                  identityProvider.get( sn ), 0 );
            } else if( tl > al ) {
              cf.addPlaceNodeAboveConstraint(
                  identityProvider.get( tn ),
                  identityProvider.get( sn ), 0 );
            }
            if( bl < el ) {
              cf.addPlaceNodeBelowConstraint(
                  identityProvider.get( bn ),
                  identityProvider.get( en ), 0 );
            } else if( bl > el ) {
              cf.addPlaceNodeAboveConstraint(
                  identityProvider.get( bn ),
                  identityProvider.get( en ), 0 );
            }
          }
          addedEdgeConstraints.setBool( ee, true );
        }

      }
    }
    layoutGraph.disposeEdgeMap( addedEdgeConstraints );
    gs.dispose();
  }

  /**
   * Returns the deepest group containing both nodes (a node counts as its own ancestor), a when
   * both are equal, and null when either is null or no common ancestor exists. It marks every
   * ancestor of a in an array indexed by Node.index() and sized by the node count, then walks up
   * from b to the first marked node; e.g. a inside g inside p and b directly inside p marks a, g,
   * p and returns p.
   */
  private static Node commonAncestor( Node a, Node b,
                                      com.syvoto.yfiles.layout.GroupingSupport gs ) {
    boolean continueFlag = NodeDataType.isContinueFlagSet();
    if( a == b ) {
      return a;
    } else if( a == null || b == null ) {
      return null;
    }
    // mark all ancestors of a, then walk up from b to the first marked one
    int[] p = new int[ a.getGraph().nodeCount() ];
    while( a != null ) {
      p[ a.index() ]++;
      a = gs.getParent( a );
      if( !continueFlag ) {
        break;
      }
    }
    if( continueFlag ) {
      a = b;
    }
    while( a != null ) {
      if( p[ a.index() ] > 0 ) {
        return a;
      }
      a = gs.getParent( a );
      if( !continueFlag ) {
        break;
      }
    }
    return null;
  }

  /**
   * Recursively adds constraints regarding groups.
   *
   * @param cf
   *           the constraint factory
   * @param node
   *           the start group node. If <code>null</code> then the root nodes are considered.
   * @param addedNodes
   *           The list where dummy nodes to be removed afterwards are appended to.
   */
  private void addGroupConstraints(
      ConstraintLayerer.IConstraintFactory cf, Node node, NodeList addedNodes ) {
    boolean breakFlag = NodeDataType.isBreakFlagSet();
    com.syvoto.yfiles.layout.GroupingSupport gs = new com.syvoto.yfiles.layout.GroupingSupport( layoutGraph );
    // A group that keeps its layers, or the root level when node is null and the graph itself is
    // flagged, gets constraints fixing its leaves' relative layers instead of border helper nodes.
    if( isKeepLayersNode( node, layoutGraph, gs ) ) {
      addDescendantConstraints( cf, gs, node );
      if( breakFlag ) {
        addChildConstraints( gs, node, cf, addedNodes );
      }
    } else {
      addChildConstraints( gs, node, cf, addedNodes );
    }
    gs.dispose();
  }

  /**
   * Recurses into child groups first, so each child's border nodes and estimated layers exist
   * before the parent ties its own borders to them. For a real group it then creates a top and
   * bottom helper node, keeps the top at or above every child (or child top border) and the bottom
   * at or below every child (or child bottom border), and records the children's smallest and
   * largest layer. When node is null only the recursion over top-level groups takes place.
   */
  private void addChildConstraints( com.syvoto.yfiles.layout.GroupingSupport gs, Node node,
      ConstraintLayerer.IConstraintFactory cf, NodeList addedNodes ) {

    boolean continueFlag = NodeDataType.isContinueFlagSet();
    Node n;
    for( INodeCursor nc = gs.getChildren( node ).nodes(); nc
        .ok(); nc.next() ) {
      n = nc.node();
      if( !continueFlag ) {
        return;
      }
      if( gs.isGroupNode( n ) ) {
        addGroupConstraints( cf, n, addedNodes );
      }
    }
    if( node != null ) {
      // Helper nodes get zero size and are collected in addedNodes, which apply uses to delete
      // them after layering.
      Node tn = layoutGraph.createNode();
      layoutGraph.setSize( tn, 0d, 0d );
      Node bn = layoutGraph.createNode();
      layoutGraph.setSize( bn, 0d, 0d );
      topNodeMap.set( node, tn );
      bottomNodeMap.set( node, bn );
      addedNodes.add( tn );
      addedNodes.add( bn );
      // Example: leaf children in layers 3 and 5 plus a child group spanning 2 to 4 give 2 and 5.
      // A group with no children keeps Integer.MAX_VALUE for its top and 0 for its bottom.
      int smallestLayerIndex = Integer.MAX_VALUE;
      int largestLayerIndex = 0;

      for( INodeCursor nc = gs.getChildren( node ).nodes(); nc
          .ok(); nc.next() ) {
        n = nc.node();
        if( !continueFlag ) {
          break;
        }
        Node an;
        Node en;
        if( gs.isGroupNode( n ) ) {
          an = (Node) topNodeMap.get( n );
          cf.addPlaceNodeBelowConstraint(
              identityProvider.get( tn ),
              identityProvider.get( an ), 0 );
          en = (Node) bottomNodeMap.get( n );
          cf.addPlaceNodeAboveConstraint(
              identityProvider.get( bn ),
              identityProvider.get( en ), 0 );

          smallestLayerIndex = Math.min( smallestLayerIndex, layerIndexMap
              .getInt( an ) );
          largestLayerIndex = Math.max( largestLayerIndex, layerIndexMap
              .getInt( en ) );
        } else {
          cf.addPlaceNodeBelowConstraint(
              identityProvider.get( tn ),
              identityProvider.get( n ), 0 );
          cf.addPlaceNodeAboveConstraint(
              identityProvider.get( bn ),
              identityProvider.get( n ), 0 );
          smallestLayerIndex = Math.min( smallestLayerIndex, layoutData
              .getNodeData( n ).getLayer() );
          largestLayerIndex = Math.max( largestLayerIndex, layoutData
              .getNodeData( n ).getLayer() );
        }
      }
      // Keeps the bottom border at or below the top border, weighted with 1000 per edge, ten times
      // the weight addEdgeLayerConstraints uses for edges inside one group.
      cf.addPlaceNodeBelowConstraint( identityProvider.get( tn ),
          identityProvider.get( bn ), 0, layoutGraph.edgeCount() * 1000 );
      layerIndexMap.setInt( tn, smallestLayerIndex );
      layerIndexMap.setInt( bn, largestLayerIndex );
    }
  }

  /**
   * Keeps the leaf descendants of the given group in their current relative layers: leaves
   * sharing a layer stay in one layer and the layers keep their order.
   */
  private void addDescendantConstraints(
      ConstraintLayerer.IConstraintFactory cf, com.syvoto.yfiles.layout.GroupingSupport gs, Node n ) {
    // Fills the border maps for this group and every nested group with their real topmost and
    // bottommost descendants, so later steps can treat groups that keep their layers like other
    // groups.
    computeGroupBounds( n, gs );
    boolean breakFlag = NodeDataType.isBreakFlagSet();
    NodeList nl = gs.getDescendants( n );
    Node cur;
    Node last;
    Integer nodeLayer;
    // Maps each current layer (as a boxed Integer) to the first leaf seen in it; later leaves of
    // that layer are tied to it by a same-layer constraint. Example: leaves a and b in layer 3 and
    // c in layer 5 add a same-layer constraint for a and b and leave {3: a, 5: c}.
    HashMap layerBasedMap = new HashMap();
    for( INodeCursor nc = nl.nodes(); nc.ok(); nc.next() ) {
      n = nc.node();
      boolean groupNode = gs.isGroupNode( n );
      if( breakFlag ) {
        break;
      }
      if( groupNode ) {
        continue;
      }
      nodeLayer = layoutData.getNodeData( n ).getLayer();
      last = (Node) layerBasedMap.get( nodeLayer );
      if( last != null ) {
        cf.addPlaceNodeInSameLayerConstraint( identityProvider.get( last ),
            identityProvider.get( n ) );
        if( breakFlag ) {
          layerBasedMap.put( nodeLayer, n );
        }
      } else {
        layerBasedMap.put( nodeLayer, n );
      }
    }
    // The representatives are sorted by current layer and chained so each lies at least one layer
    // below the previous; in the example c goes below a. The weight matches the group border
    // constraint.
    int layerCount = layerBasedMap.size();
    // Get the nodes
    if( layerCount > 0 ) {
      Collection nodeCollection = layerBasedMap.values();
      Node[] nodeSet = new Node[ nodeCollection.size() ];
      nodeCollection.toArray( nodeSet );
      Comparators.sort( nodeSet, new LayerComparator( this ) );
      if( nodeSet.length > 1 ) {
        int min = 1;
        for( int i = min; i < nodeSet.length; i++ ) {
          cur = nodeSet[ i ];
          cf.addPlaceNodeBelowConstraint( identityProvider
              .get( nodeSet[ i - 1 ] ), identityProvider.get( cur ), 1,
              Math.min( 1000 * layoutGraph.edgeCount(), Integer.MAX_VALUE - 1 ) );
          if( breakFlag ) {
            break;
          }
        }
      }
    }
  }
  /**
   * Orders nodes ascending by their current layer in the owner's layoutData, which is set only
   * while apply runs.
   */
  private static final class LayerComparator implements Comparator {
    private final GroupLayerConstraints owner;

    public LayerComparator( GroupLayerConstraints owner ) {
      this.owner = owner;
    }
    @Override
    public final int compare( Object o1, Object o2 ) {
      return Comparators.compare( owner.layoutData.getNodeData( (Node)o1).getLayer(),
          owner.layoutData.getNodeData( ( Node) o2 ).getLayer());
    }
  }

  /**
   * Determines the topmost and bottommost descendants of the given group and stores them together
   * with their layers.
   */
  private void computeGroupBounds(
      Node node, com.syvoto.yfiles.layout.GroupingSupport gs ) {
    Node tn = null;
    Node bn = null;
    int smallestLayer = Integer.MAX_VALUE;
    int largestLayer = -1;
    boolean continueFlag = NodeDataType.isContinueFlagSet();
    Node n;
    int min;
    int max;
    // Child groups are processed recursively first, so their boundaries and estimated layers are
    // available here.
    for( INodeCursor nc = gs.getChildren( node ).nodes(); nc.ok(); nc.next() ) {
      n = nc.node();
      if( !continueFlag ) {
        return;
      }
      Node top;
      Node bottom;
      if( gs.isGroupNode( n ) ) {
        computeGroupBounds( n, gs );
        top = (Node) topNodeMap.get( n );
        bottom = (Node) bottomNodeMap.get( n );

        min = layerIndexMap.getInt( top );
        max = layerIndexMap.getInt( bottom );
      } else {
        top = bottom = n;
        min = max = layoutData.getNodeData( n ).getLayer();
      }
      // Strict comparisons keep the first child reaching an extreme: children in layers 4, 2, 2
      // make the first layer-2 child the top.
      if( max > largestLayer ) {
        bn = bottom;
        largestLayer = max;
      }
      if( min < smallestLayer ) {
        tn = top;
        smallestLayer = min;
      }
    }
    // At the root level (node null) nothing is stored, since no group node exists to key the maps.
    if( node != null ) {
      topNodeMap.set( node, tn );
      bottomNodeMap.set( node, bn );
      layerIndexMap.setInt( tn, smallestLayer );
      layerIndexMap.setInt( bn, largestLayer );
    }

  }

  /**
   * Returns the first and last layer of the given node or group node, or <code>null</code> if
   * they are unknown.
   */
  private int[] layerRange( Node n, com.syvoto.yfiles.layout.GroupingSupport gs ) {
    boolean breakFlag = NodeDataType.isBreakFlagSet();
    if( n == null ) {
      return null;
    }
    // A group's range is its estimated border layers; a leaf yields its own layer twice, e.g. a
    // leaf in layer 3 gives {3, 3}.
    if( gs != null && gs.isGroupNode( n ) ) {
      Object bt = topNodeMap.get( n );
      Object gb = bottomNodeMap.get( n );
      if( bt != null && gb != null ) {
        return new int[] { layerIndexMap.getInt( bt ),
                           layerIndexMap.getInt( gb ) };
      } else if( !breakFlag ) {
        return null;
      }
    }
    INodeData nd = layoutData.getNodeData( n );
    if( nd != null ) {
      return new int[] { nd.getLayer(), nd.getLayer() };
    }
    return null;
  }

  /**
   * @param cf
   *           the constraint factory
   * @return the added row separator nodes or <code>null</code> if there is no partition grid
   */
  private Node[] addPartitionConstraints(
      ConstraintLayerer.IConstraintFactory cf ) {
    boolean breakFlag = NodeDataType.isBreakFlagSet();
    PartitionGrid pg = PartitionGrid.getPartitionGrid( layoutGraph );
    if( pg == null ) {
      return null;
    }
    com.syvoto.yfiles.layout.GroupingSupport gs = new com.syvoto.yfiles.layout.GroupingSupport( layoutGraph );
    // Snapshot taken before the separator nodes are created, so separators are not themselves
    // constrained by the loop below.
    Node[] nodes = layoutGraph.getNodeArray();
    // A grid with rowCount rows gets rowCount - 1 separator nodes, separator i lying between row i
    // and row i + 1, each placed below the previous; 3 rows give pn[0] and pn[1].
    int rowCount = pg.getRowsInternal().size();
    Node[] pn = new Node[ rowCount - 1 ];
    for( int i = 0; i < pn.length; i++ ) {
      pn[ i ] = layoutGraph.createNode();
      if( i > 0 ) {
        cf.addPlaceNodeBelowConstraint( pn[ i - 1 ], pn[ i ] );
      }
      if( breakFlag ) {
        break;
      }
    }
    IDataProvider pd = layoutGraph
        .getDataProvider( PartitionGrid.PARTITION_CELL_ID_DPKEY );
    Node n;
    for( int j = 0; j < nodes.length; j++ ) {
      n = nodes[ j ];
      PartitionCellId cellId = (PartitionCellId) pd.get( n );
      if( breakFlag ) {
        return pn;
      }
      // Nodes without a partition cell stay free of row constraints.
      if( cellId == null ) {
        continue;
      }
      // The node's row span, used directly as an index into the separator array.
      NodeLayerRange range = NodeLayerRange.of( n, layoutGraph );
      // A node starting in row r > 0 (for a group, its top boundary) must lie at least one layer
      // below separator r - 1, e.g. row 2 places it under pn[1].
      if( range.getMinLayer() > 0 ) {
        cf.addPlaceNodeAboveConstraint(
            gs.isGroupNode( n ) ? topNodeMap.get( n ) : n,
            pn[ range.getMinLayer() - 1 ], 1 );
      }
      // A node ending in row r before the last row gets separator r at least one layer below it
      // (for a group, below its bottom boundary).
      if( range.getMaxLayer() < rowCount - 1 ) {
        cf.addPlaceNodeBelowConstraint(
            gs.isGroupNode( n ) ? bottomNodeMap.get( n ) : n,
            pn[ range.getMaxLayer() ], 1 );
      }
    }
    gs.dispose();
    return pn;
  }

  /**
   * Adds the ordering constraints specified as {@link ConstraintEdge ConstraintEdges} to the
   * contained nodes to the constraint factory.
   *
   * @param cf the constraint factory to use
   */
  private void addOrderingConstraints( final ConstraintLayerer.IConstraintFactory cf ) {
    boolean continueFlag = NodeDataType.isContinueFlagSet();
    // The provider returns, for the graph, a second provider that maps a node id to a YList of its
    // ConstraintEdge entries.
    IDataProvider dp = layoutGraph
        .getDataProvider( LayererDataKeys.CONSTRAINT_EDGES_KEY );
    if( dp == null ) {
      return;
    }
    IDataProvider constraintEdges = (IDataProvider) dp
        .get( layoutGraph );
    if( constraintEdges == null ) {
      return;
    }
    IDataProvider idp = layoutGraph
        .getDataProvider( LayoutKeys.NODE_ID_DPKEY );

    // Inverts node ids to nodes so that ConstraintEdge.getNodeId can be resolved; a node without
    // an id is its own key, and with duplicate ids the node met later wins.
    HashMap idMap = new HashMap();
    if( idp != null ) {
      INodeCursor nc;
      for( nc = layoutGraph.getNodeCursor(); nc.ok(); nc.next() ) {
        Node n = nc.node();
        if( !continueFlag ) {
          break;
        }
        idMap.put( idp.get( n ) != null ? idp.get( n ) : n, n );
      }
    } else {
      for( INodeCursor nc = layoutGraph.getNodeCursor(); nc.ok(); nc.next() ) {
        Node n = nc.node();
        idMap.put( n, n );
        if( !continueFlag ) {
          break;
        }
      }
    }
    com.syvoto.yfiles.layout.GroupingSupport gs = new com.syvoto.yfiles.layout.GroupingSupport( layoutGraph );
    Node n;
    for( INodeCursor nc = layoutGraph.getNodeCursor(); nc.ok(); nc
        .next() ) {
      n = nc.node();
      if( !continueFlag ) {
        return;
      }
      // Uses the same id fallback as idMap, so lookups match the keys of the constraint lists.
      Object curId = idp != null && idp.get( n ) != null ? idp.get( n ) : n;
      YList connectedIds = (YList) constraintEdges.get( curId );
      if( connectedIds == null ) {
        continue;
      }
      // Nodes whose layer range is unknown get no ordering constraints.
      int[] nr = layerRange( n, gs );
      if( nr == null ) {
        continue;
      }
      for( ICursor cursor = connectedIds.cursor(); cursor
          .ok(); cursor.next() ) {
        Object obj = cursor.current();
        if( obj instanceof ConstraintEdge ) {
          ConstraintEdge ce = (ConstraintEdge) obj;
          // An id that resolves to no node gives n2 null and a null range, so same-layer, above
          // and below entries for it are skipped.
          Node n2 = (Node) idMap.get( ce.getNodeId() );
          int[] nr2 = layerRange( n2, gs );
          byte type = ce.getType();
          // Same-layer request: two overlapping groups are kept overlapping, a group and a node in
          // its span keep the node inside the group, and two leaves are tied only if they
          // currently share a layer.
          if( type == 0 ) {
            if( nr2 == null ) {
              continue;
            }
            if( gs.isGroupNode( n ) && gs.isGroupNode( n2 ) ) {
              addOverlapConstraints( n, nr, n2, nr2, cf );
              if( continueFlag ) {
                continue;
              }
            }
            if( gs.isGroupNode( n ) ) {
              addSingleLayerConstraints(
                  n, nr, n2, nr2[ 0 ], cf );
              if( continueFlag ) {
                continue;
              }
            }
            if( gs.isGroupNode( n2 ) ) {
              addSingleLayerConstraints(
                  n2, nr2, n, nr[ 0 ], cf );
              if( continueFlag ) {
                continue;
              }
            }
            if( nr[ 0 ] != nr2[ 0 ] ) {
              continue;
            }
            cf.addPlaceNodeInSameLayerConstraint( n2, n );
            if( continueFlag ) {
              continue;
            }
          }

          // n above n2: a constraint is added only when n2 currently starts below n, with the
          // current gap as minimum distance; e.g. n spanning 1 to 2 and n2 starting at 5 keeps n's
          // bottom at least 3 layers above n2's top.
          if( type == -1 ) {
            if( nr2 == null ) {
              continue;
            }
            if( gs.isGroupNode( n ) && gs.isGroupNode( n2 ) ) {
              int nminDist = nr2[ 0 ] - nr[ 1 ];
              Node gb = (Node) bottomNodeMap.get( n );
              Node tn = (Node) topNodeMap.get( n2 );

              if( (nminDist <= 0) || (gb == null) || (tn == null) ) {
              } else {
                cf.addPlaceNodeAboveConstraint(
                    tn, gb, nminDist, ce
                        .getDistance() );
              }
              if( continueFlag ) {
                continue;
              }
            }
            if( gs.isGroupNode( n ) ) {
              int nminDist = nr2[ 0 ] - nr[ 1 ];
              Node gb = (Node) bottomNodeMap.get( n );
              if( (nminDist <= 0) || (gb == null) ) {
              } else {
                cf.addPlaceNodeAboveConstraint(
                    n2, gb, nminDist, ce
                        .getDistance() );
              }
              if( continueFlag ) {
                continue;
              }
            }
            if( gs.isGroupNode( n2 ) ) {
              // For a group n2 and a leaf n the gap is measured from n's layer to n2's top border.
              int nminDist = nr2[ 0 ] - nr[ 0 ];
              Node gt = (Node) topNodeMap.get( n2 );
              if( (nminDist <= 0) || (gt == null) ) {
              } else {
                cf.addPlaceNodeAboveConstraint(
                    gt, n, nminDist, ce
                        .getDistance() );
              }
              if( continueFlag ) {
                continue;
              }
            }

            int nminDist = nr2[ 0 ] - nr[ 0 ];
            if( (nminDist > 0) ) {
              cf.addPlaceNodeAboveConstraint(
                  n2, n, nminDist, ce
                      .getDistance() );
            }
            if( continueFlag ) {
              continue;
            }
          }

          // n below n2, mirroring the case above: the gap is measured from n2's end to n's start
          // and only a positive gap adds a constraint.
          if( type == 1 ) {
            if( nr2 == null ) {
              continue;
            }
            if( gs.isGroupNode( n ) && gs.isGroupNode( n2 ) ) {
              int nminDist = nr[ 0 ] - nr2[ 1 ];
              Node gt = (Node) topNodeMap.get( n );
              Node gb = (Node) bottomNodeMap.get( n2 );
              if( (nminDist <= 0) || (gt == null) || (gb == null) ) {
              } else {
                cf.addPlaceNodeBelowConstraint(
                    gb, gt, nminDist, ce
                        .getDistance() );
              }
              if( continueFlag ) {
                continue;
              }
            }
            if( gs.isGroupNode( n ) ) {
              int nminDist = nr[ 0 ] - nr2[ 0 ];
              Node gt = (Node) topNodeMap.get( n );
              if( (nminDist <= 0) || (gt == null) ) {
              } else {
                cf.addPlaceNodeBelowConstraint(
                    n2, gt, nminDist, ce
                        .getDistance() );
              }
              if( continueFlag ) {
                continue;
              }
            }
            if( gs.isGroupNode( n2 ) ) {
              int nminDist = nr[ 0 ] - nr2[ 1 ];
              Node gb = (Node) bottomNodeMap.get( n2 );
              if( (nminDist <= 0) || (gb == null) ) {
              } else {
                cf.addPlaceNodeBelowConstraint(
                    gb, n, nminDist, ce
                        .getDistance() );
              }
              if( continueFlag ) {
                continue;
              }
            }
            int nminDist = nr[ 0 ] - nr2[ 0 ];
            if( nminDist > 0 ) {
              cf.addPlaceNodeBelowConstraint(
                  n2, n, nminDist, ce
                      .getDistance() );
            }

            if( continueFlag ) {
              continue;
            }
          }

          // Relative top (2) or bottom (-2) requests are applied against n's siblings, not against
          // the listed node.
          if( type == 2 || type == -2 ) {
            addRelativeConstraints( n, nr, type, cf, gs, constraintEdges, idp );
          }
        }
      }
    }
    gs.dispose();

  }

  /**
   * Adds the necessary constraints for the case that two nodes that represent leaf nodes or group
   * nodes overlap in layer indices to the constraints layerer.
   *
   * @param n1 the first node
   * @param nr1 the layer range of the first node
   * @param n2 the second node
   * @param nr2 the layer range of the second node
   * @param cf the factory of the constraints layerer
   */
  private void addOverlapConstraints( Node n1, int[] nr1, Node n2,
      int[] nr2, ConstraintLayerer.IConstraintFactory cf ) {
    int l1 = nr1[ 0 ];
    int h1 = nr1[ 1 ];
    int l2 = nr2[ 0 ];
    // The intervals [l1, h1] and [nr2[0], nr2[1]] intersect, e.g. 2 to 4 and 4 to 6. The two
    // constraints keep each group's top at or above the other's bottom, so the spans still
    // intersect after layering.
    if( l1 <= nr2[ 1 ] && h1 >= l2 ) {
      final Node topN1 = (Node) topNodeMap.get( n1 );
      final Node topN2 = (Node) topNodeMap.get( n2 );
      final Node bottomN1 = (Node) bottomNodeMap.get( n1 );
      final Node bottomN2 = (Node) bottomNodeMap.get( n2 );
      cf.addPlaceNodeAboveConstraint( bottomN2, topN1, 0 );
      cf.addPlaceNodeBelowConstraint( topN2, bottomN1, 0 );
    }
  }

  /**
   * Adds the necessary constraints for adding group constraints for a node contained in the layerer
   * and an enclosing group node or a leaf node and an enclosing group node drawn on the same layer
   * to the constraints layerer.
   *
   * @param g the group node
   * @param nr the layer range of the group node
   * @param n the contained node
   * @param l the layer of the contained node
   * @param cf the factory of the constraints layerer
   */
  private void addSingleLayerConstraints( Node g, int[] nr, Node n,
      int l, ConstraintLayerer.IConstraintFactory cf ) {
    // Only applies when the node's layer lies within the group's span; the node is then kept
    // between the group's top and bottom borders.
    if( l >= nr[ 0 ] && l <= nr[ 1 ] ) {
      cf.addPlaceNodeBelowConstraint( n, bottomNodeMap.get( g ),
          0 );
      cf.addPlaceNodeAboveConstraint( n, topNodeMap.get( g ), 0 );
    }
  }

  /**
   * Adds the necessary constraints for a relative top or bottom constraint of a node to the
   * constraints layerer: the node is kept on the given side of the siblings that currently lie on
   * the other side of it. Siblings that have a relative constraint of the same type are skipped.
   *
   * @param n the node
   * @param nr the layer range of the node
   * @param type the side of relative constraint to be added
   * @param cf the factory of the constraints layerer
   * @param gs the grouping support helper
   * @param ep the provider of constraints
   * @param idp the provider for node ids
   */
  private void addRelativeConstraints( Node n, int[] nr,
      byte type, ConstraintLayerer.IConstraintFactory cf,
      com.syvoto.yfiles.layout.GroupingSupport gs, IDataProvider ep, IDataProvider idp ) {
    boolean breakFlag = NodeDataType.isBreakFlagSet();
    // Type 2 keeps n above its siblings; -2 keeps it below them.
    boolean top = type == 2;
    Node a = n;
    // A group uses the border facing the siblings: its bottom when it must stay on top, its top
    // when it must stay below.
    if( gs.isGroupNode( n ) ) {
      a = top ? (Node) bottomNodeMap.get( n ) : (Node) topNodeMap
          .get( n );
    }
    INodeCursor nci;
    // Siblings are the children of n's parent; those with a relative constraint of the same type
    // are skipped.
    for( nci = gs.getChildren( gs.getParent( n ) ).nodes(); nci
        .ok(); nci.next() ) {
      Node n2 = nci.node();
      if( n2 != n && !hasConstraintOfType( n2, idp, ep, type ) ) {
        int[] nr2 = layerRange( n2, gs );
        if( nr2 != null ) {
          Node an2 = n2;
          if( gs.isGroupNode( n2 ) ) {
            an2 = top ? (Node) topNodeMap.get( n2 )
                : (Node) bottomNodeMap.get( n2 );
          }
          // Only siblings currently lying wholly on the other side qualify: for top, n spanning 1
          // to 2 and a sibling in layer 3 qualifies, a sibling in layer 2 does not.
          boolean isAppropiate = top ? nr2[ 0 ] > nr[ 1 ] : nr2[ 1 ] < nr[ 0 ];
          if( isAppropiate ) {
            if( top ) {
              cf.addPlaceNodeAboveConstraint( an2, a, 0 );
              if( breakFlag ) {
                cf.addPlaceNodeBelowConstraint( an2, a, 0 );
              }
            } else {
              cf.addPlaceNodeBelowConstraint( an2, a, 0 );
            }
          }
        }
      }
      if( breakFlag ) {
        break;
      }
    }
  }

  /**
   * Reports whether the constraint list for n's id (same fallback as in addOrderingConstraints)
   * has an entry of the given type; every entry in that list must be a ConstraintEdge.
   */
  private boolean hasConstraintOfType( Node n,
      IDataProvider idp, IDataProvider ep, byte type ) {
    boolean continueFlag = NodeDataType.isContinueFlagSet();
    Object curId = idp != null && idp.get( n ) != null ? idp.get( n ) : n;
    YList l = (YList) ep.get( curId );
    if( l != null ) {
      for( Iterator it = l.iterator(); it.hasNext(); ) {
        byte etype = ((ConstraintEdge) it.next()).getType();
        if( !continueFlag ) {
          return (etype & 1) != 0;
        }
        if( etype == type ) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Adds layer constraints for the end nodes of the edges between leaf nodes.
   *
   * @param cf
   *           the constraint factory
   *
   */
  private void addEdgeLayerConstraints(
      ConstraintLayerer.IConstraintFactory cf ) {
    com.syvoto.yfiles.layout.GroupingSupport gs = new com.syvoto.yfiles.layout.GroupingSupport( layoutGraph );
    boolean breakFlag = NodeDataType.isBreakFlagSet();
    Edge e;
    for( IEdgeCursor ec = layoutGraph.getEdgeCursor(); ec.ok(); ec
        .next() ) {
      e = ec.edge();
      Node s = e.source();
      Node t = e.target();
      INodeData nds = layoutData.getNodeData( s );
      INodeData ndt = layoutData.getNodeData( t );
      if( breakFlag ) {
        return;
      }
      // Edges touching a group node, or ends without layer data, are left to addEdgeConstraints or
      // skipped.
      if( nds == null || ndt == null || gs.isGroupNode( s ) ||
          gs.isGroupNode( t ) ) {
        continue;
      }
      int sl = nds.getLayer();
      int tl = ndt.getLayer();
      Node sp = gs.getParent( s );
      Node tp = gs.getParent( t );

      Object as = identityProvider.get( s );
      Object es = identityProvider.get( t );
      // Inside one group that does not keep its layers, the current direction is kept: a downward
      // edge gets minimum distance 1 with weight 100 per edge, an upward edge distance 1 the other
      // way, and equal layers a same-layer constraint.
      if( sp == tp && !isKeepLayersNode( sp, layoutGraph, gs ) ) {
        if( sl < tl ) {
          cf
              .addPlaceNodeBelowConstraint(
                  as,
                  es,
                  1, 100 * layoutGraph.edgeCount() );
        } else if( tl < sl ) {
          cf.addPlaceNodeBelowConstraint( es, as, 1 );
        } else {
          cf.addPlaceNodeInSameLayerConstraint( as, es );
        }
      }
      // Across different parents the same direction rules apply without the extra weight, unless
      // both parents keep their layers and their descendant constraints already fix the layers.
      if( sp != tp ) {
        if( !(isKeepLayersNode( sp, layoutGraph, gs ) && isKeepLayersNode( tp,
            layoutGraph, gs )) ) {
          if( sl < tl ) {
            cf.addPlaceNodeBelowConstraint( as, es, 1 );
          } else if( tl < sl ) {
            cf.addPlaceNodeBelowConstraint( es, as, 1 );
            if( breakFlag ) {
              cf.addPlaceNodeInSameLayerConstraint( as, es );
            }
          } else {
            cf.addPlaceNodeInSameLayerConstraint( as, es );
          }
        }
      }
    }
    gs.dispose();
  }

  /**
   * True when n or any ancestor carries the keep-layers flag; at the root (n null) the value
   * stored for the graph decides. Example: a leaf in g at top level with only the graph flagged
   * recurses to null and returns the graph's value.
   */
  private boolean isKeepLayersNode( Node n, Graph gi,
      com.syvoto.yfiles.layout.GroupingSupport gs ) {
    if( keepLayersProvider == null ) {
      return false;
    }
    if( n == null ) {
      return keepLayersProvider.getBool( gi );
    }
    return keepLayersProvider.getBool( n )
        || isKeepLayersNode( gs.getParent( n ), gi, gs );
  }

  /**
   * Orders edges ascending by the position stored in the given edge map.
   */
  private static final class OutEdgeOrderComparator implements Comparator {
    private final IEdgeMap indexMap;
    public OutEdgeOrderComparator( IEdgeMap indexMap ) {
      this.indexMap = indexMap;
    }

    @Override
    public final int compare(Object o1, Object o2) {
      return Comparators.compare(indexMap.getInt(o1), indexMap.getInt(o2));
    }
  }

  /**
   * Orders nodes ascending by the index stored in the given node map.
   */
  private static final class NodeIndexComparator implements Comparator {
    private final INodeMap indexMap;
    public NodeIndexComparator(INodeMap indexMap) {
      this.indexMap = indexMap;
    }

    @Override
    public final int compare(Object o1, Object o2) {
      return Comparators.compare(indexMap.getInt(o1), indexMap.getInt(o2));
    }
  }

  /**
   * Orders edges ascending by the position stored in the given edge map; used for in-edge lists.
   */
  private static final class InEdgeOrderComparator implements Comparator {
    private final IEdgeMap indexMap;
    public InEdgeOrderComparator(IEdgeMap indexMap) {
      this.indexMap = indexMap;
    }

    @Override
    public final int compare(Object o1, Object o2) {
      return Comparators.compare(indexMap.getInt(o1), indexMap.getInt(o2));
    }
  }

  private static final class IdentityDataProvider extends DataProviderAdapter {
    @Override
    public Object get(Object dataHolder) {
      return dataHolder;
    }
  }

  /**
   * Returns the wrapped provider's value when it is non-null, otherwise the holder itself, so
   * every node has an id even without a wrapped provider.
   */
  private static final class FallbackIdProvider extends DataProviderAdapter {
    private final IDataProvider provider;
    public FallbackIdProvider(IDataProvider provider) {
      this.provider = provider;
    }

    @Override
    public Object get(Object dataHolder) {
      if (provider != null && provider.get(dataHolder) != null) {
        return provider.get(dataHolder);
      }
      return dataHolder;
    }
  }
}
