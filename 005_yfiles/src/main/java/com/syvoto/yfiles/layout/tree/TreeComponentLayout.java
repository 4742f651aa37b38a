package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.Rectangle;
import com.syvoto.yfiles.algorithms.Rectangle2D;
import com.syvoto.yfiles.algorithms.Trees;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.IEdgeLayout;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.ILayoutStage;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.SelfLoopRouter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * This layout algorithm lays out a graph consisting of one or more tree components.
 * <p>
 * Each tree component is laid out by the tree component core layout algorithm. The components,
 * each replaced by a dummy node, are then arranged by the core layout algorithm.
 * </p>
 * If orientation optimization is enabled, the whole drawing may be mirrored afterwards.
 */
public class TreeComponentLayout implements ILayoutStage {
  /**
   * Key used to mark dummy replacement nodes as such.
   */
  @Nonnull public static final NodeDpKey<Boolean> DUMMY_NODE_DPKEY =
      new NodeDpKey<>( Boolean.class, TreeComponentLayout.class, "TreeComponentLayout", "DummyNodeDpKey" );

  private ILayoutAlgorithm coreLayout;
  private ILayoutAlgorithm treeComponentCoreLayout;
  private boolean orientationOptimizationEnabled;
  private boolean undirectedTreeConsiderationEnabled;

  /**
   * Initializes a new instance of the <c>TreeComponentLayout</c> class.
   * @param treeComponentCoreLayout The core layout algorithm to use for laying out the components.
   */
  public TreeComponentLayout( @Nonnull ILayoutAlgorithm treeComponentCoreLayout ) {
    if (treeComponentCoreLayout == null) throw new IllegalArgumentException( "Tree component core layout algorithm must not be null!" );

    this.treeComponentCoreLayout = treeComponentCoreLayout;
  }

  /**
   * Apply the layout to the specified graph.
   * @param graph The graph.
   */
  @Override
  public void applyLayout( @Nonnull LayoutGraph graph ) {
    // Self-loops are hidden only for the tree test, since any self-loop would make the graph fail
    // it.
    LayoutGraphHider selfLoops = null;
    for ( IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next() ) {
      Edge e = ec.edge();
      if ( e.isSelfLoop() ) {
        if ( selfLoops == null ) {
          selfLoops = new LayoutGraphHider( graph );
        }
        selfLoops.hide( e );
      }
    }

    /*
    * We need to distinct between trees and undirected trees at this point.
    */
    boolean treeGraph = undirectedTreeConsiderationEnabled ? Trees.isTree( graph ) : Trees.isRootedTree( graph );

    if( treeGraph ) {
      if ( selfLoops != null ) {
        selfLoops.unhideAll();
        // The self-loops are visible again, so the tree layout is wrapped in a router that handles
        // them.
        new SelfLoopRouter( treeComponentCoreLayout ).applyLayout( graph );
      } else { // no selfloops => no special postpocessing needed
        treeComponentCoreLayout.applyLayout( graph );
      }
      return;
    }

    if ( selfLoops != null ) {
      selfLoops.unhideAll();
    }

    NodeList trees[];

    INodeMap selectedRootsMap = null;

    /*
     * We need to distinct between trees and undirected trees at this point.
     */
    if ( undirectedTreeConsiderationEnabled ) {
      trees = Trees.getUndirectedTreeNodes( graph );
      // A selected-root map is only added when none is registered, and only that map is removed at
      // the end.
      if ( graph.getDataProvider( TreeLayout.SELECTED_ROOT_DPKEY ) == null ) {
        selectedRootsMap = graph.createNodeMap();
        graph.addDataProvider( TreeLayout.SELECTED_ROOT_DPKEY, selectedRootsMap );
      }
    } else {
      trees = Trees.getTreeNodes( graph );
    }

    LayoutGraphHider hider = new LayoutGraphHider( graph );
    Set dummies = new HashSet();
    EdgeList treeEdges[] = Trees.getTreeEdges( graph, trees );
    List collapsed = new ArrayList();
    // Everything is hidden so each tree can be unhidden and laid out alone.
    hider.hideAll();

    for ( int i = 0; i < trees.length; ++i ) {
      NodeList columnRowTree = trees[i];
      EdgeList columnRowTreeEdges = treeEdges[i];
      // Trees of one or two nodes stay in the graph and are arranged by the core layout as
      // ordinary nodes.
      if ( columnRowTree.size() <= 2 ) {
        // trees with at most two nodes are not collapsed
      } else {
        LayoutGraphHider.unhideSubgraph( graph, columnRowTreeEdges.edges() );
        // Box of the tree taken before its layout runs; its corner is the dummy's start location.
        Rectangle bounds = graph.getBoundingBoxInternal();
        if ( selectedRootsMap != null ) {
          // The first node of each tree is marked as its root for the tree layout.
          selectedRootsMap.setBool( columnRowTree.firstNode(), true );
        }
        treeComponentCoreLayout.applyLayout( graph );
        double xmin = Double.MAX_VALUE;
        double ymin = Double.MAX_VALUE;
        double xmax = -Double.MAX_VALUE;
        double ymax = -Double.MAX_VALUE;
        // the first node of the tree is not part of the node bounds
        INodeCursor nc = columnRowTree.nodes();
        // The first node stays visible in the core layout, so it is left out of the collapsed
        // bounds.
        nc.next();
        for ( ; nc.ok(); nc.next() ) {
          Node node = nc.node();
          INodeLayout nl = graph.getNodeLayout( node );
          xmin = Math.min( xmin, nl.getX() );
          ymin = Math.min( ymin, nl.getY() );
          xmax = Math.max( xmax, nl.getX() + nl.getWidth() );
          ymax = Math.max( ymax, nl.getY() + nl.getHeight() );
        }
        // Bends widen the bounds; ports are not counted.
        for ( IEdgeCursor ec = columnRowTreeEdges.edges(); ec.ok(); ec.next() ) {
          IEdgeLayout el = graph.getEdgeLayout( ec.edge() );
          for ( int j = 0; j < el.pointCount(); ++j ) {
            YPoint p = el.getPoint( j );
            xmin = Math.min( xmin, p.x );
            ymin = Math.min( ymin, p.y );
            xmax = Math.max( xmax, p.x );
            ymax = Math.max( ymax, p.y );
          }
        }
        Node dummy = graph.createNode();
        dummies.add( dummy );
        INodeLayout dl = graph.getNodeLayout( dummy );
        dl.setSize( xmax - xmin, ymax - ymin );
        dl.setLocation( bounds.x, bounds.y );
        // This edge is the only link the core layout sees between the first node and the rest of
        // its tree.
        Edge de = graph.createEdge( columnRowTree.firstNode(), dummy );
        // Hiding the tree nodes also hides the dummy edge; hideAll then hides the new dummy, so
        // the next tree is laid out alone.
        hider.hide( columnRowTree );
        hider.hideAll();

        CollapsedComponent c = new CollapsedComponent();
        c.dummyEdge = de;
        c.dummyNode = dummy;
        c.bounds = new Rectangle2D( xmin, ymin, xmax - xmin, ymax - ymin );
        c.nodes = columnRowTree;
        c.edges = treeEdges[i];
        collapsed.add( c );
      }
    }

    // Restores every node, including dummies and dummy edges.
    hider.unhideAll();

    // hide all nodes of the collapsed trees except their first node, which stays connected to the dummy
    for ( int i = 0; i < collapsed.size(); ++i ) {
      INodeCursor nc = ( ( CollapsedComponent ) collapsed.get( i ) ).nodes.nodes();
      nc.next();
      for ( ; nc.ok(); nc.next() ) {
        Node v = nc.node();
        hider.hide( v );
      }
    }

    // Dummies are flagged by set membership for the core layout.
    applyLayoutUsingDummies( graph, new SetDataProvider( dummies ) );

    hider.unhideAll();

    // move each tree to the position of its dummy, mirrored according to the direction of the dummy edge

    int valx = 0;
    int valy = 0;

    for( int i = 0; i < collapsed.size(); ++i ) {
      CollapsedComponent c = ( CollapsedComponent ) collapsed.get( i );

      boolean horizontal;
      // Relative source port of the dummy edge, reused below as the port of the edges at the first
      // node.
      YPoint p = graph.getEdgeLayout( c.dummyEdge ).getSourcePoint();
      // The orientation comes from the first segment of the dummy edge: up to the first bend, or
      // to the target when there are no bends.
      if ( graph.getEdgeLayout( c.dummyEdge ).pointCount() > 0 ) {
        YPoint p1 = graph.getSourcePointAbs( c.dummyEdge );
        YPoint p2 = graph.getEdgeLayout( c.dummyEdge ).getPoint( 0 );
        horizontal = Math.abs( p1.x - p2.x ) > Math.abs( p1.y - p2.y );
      } else {
        YPoint p1 = graph.getSourcePointAbs( c.dummyEdge );
        YPoint p2 = graph.getTargetPointAbs( c.dummyEdge );
        horizontal = Math.abs( p1.x - p2.x ) > Math.abs( p1.y - p2.y );
      }

      // transform all points, nodes, edges
      INodeLayout localRootLayout = graph.getNodeLayout( c.dummyNode );
      double cx = c.bounds.getCenterX();
      double cy = c.bounds.getCenterY();
      double ix = localRootLayout.getX() + localRootLayout.getWidth() / 2;
      double iy = localRootLayout.getY() + localRootLayout.getHeight() / 2;
      // A component is mirrored on each axis where the dummy lies left of or above the first node,
      // so the tree opens away from it.
      boolean flipXAxis = graph.getTargetPointAbs( c.dummyEdge ).x < graph.getSourcePointAbs( c.dummyEdge ).x;
      boolean flipYAxis = graph.getTargetPointAbs( c.dummyEdge ).y < graph.getSourcePointAbs( c.dummyEdge ).y;
      // The dummy edge is removed before the tree is moved back, leaving only the original edges
      // at the first node.
      graph.removeEdge( c.dummyEdge );
      // valx and valy are net node counts: each component adds its size, negated when its dummy
      // edge points left (valx) or up (valy). For example, a 5-node component pointing left and a
      // 3-node one pointing right give valx = -5 + 3 = -2.
      valx += flipXAxis ? -c.nodes.size() : c.nodes.size();
      valy += flipYAxis ? -c.nodes.size() : c.nodes.size();
      // the first node keeps the position assigned by the core layout
      INodeCursor nc = c.nodes.nodes();
      nc.next();
      for ( ; nc.ok(); nc.next() ) {
        Node o = nc.node();
        INodeLayout nl = graph.getNodeLayout( o );
        double x = nl.getX() + nl.getWidth() / 2;
        double y = nl.getY() + nl.getHeight() / 2;
        // Maps the tree's bounds center (cx, cy) onto the dummy's center (ix, iy), mirroring where
        // flipped. For example, cx = 50, ix = 200 and x = 70 give 220, or 180 when flipXAxis is
        // set.
        x = flipXAxis ? ix - ( x - cx ) : ix + ( x - cx );
        y = flipYAxis ? iy - ( y - cy ) : iy + ( y - cy );
        nl.setLocation( x - nl.getWidth() / 2, y - nl.getHeight() / 2 );
      }

      List points = new ArrayList( 6 );
      for ( IEdgeCursor ec = c.edges.edges(); ec.ok(); ec.next() ) {
        points.clear();

        Edge edge = ec.edge();
        IEdgeLayout el = graph.getEdgeLayout( edge );
        for ( int j = 0; j < el.pointCount(); ++j ) {
          YPoint point = el.getPoint( j );
          double x = point.x;
          double y = point.y;
          x = flipXAxis ? ix - ( x - cx ) : ix + ( x - cx );
          y = flipYAxis ? iy - ( y - cy ) : iy + ( y - cy );
          points.add( new YPoint( x, y ) );
        }
        // Bends are rebuilt from the transformed copies, not edited in place.
        el.clearPoints();
        for ( int k = 0; k < points.size(); ++k ) {
          YPoint bend = (YPoint) points.get( k );
          el.addPoint( bend.x, bend.y );
        }
        // Edges at the first node keep the source port the core layout gave the dummy edge. A bend
        // is added at the front so the first segment leaves the first node along the dummy edge's
        // direction.
        if ( edge.source() == c.nodes.firstNode() ) {
          YPoint q = el.getTargetPoint();
          // Ports are relative to the node center, so mirroring only negates them.
          el.setTargetPoint( new YPoint( flipXAxis ? -q.x : q.x, flipYAxis ? -q.y : q.y ) );
          el.setSourcePoint( p );
          YPoint r1 = graph.getSourcePointAbs( edge );
          YPoint r2 = ( el.pointCount() > 0 ) ? el.getPoint( 0 ) :
              graph.getTargetPointAbs( edge );
          YList yl = graph.getPointList( edge );
          if ( horizontal ) {
            // When horizontal, the segment leaves the first node horizontally, then turns
            // vertically toward r2.
            yl.addFirst( new YPoint( r2.x, r1.y ) );
          } else {
            yl.addFirst( new YPoint( r1.x, r2.y ) );
          }

          graph.setPoints( edge, yl );
        } else if ( edge.target() == c.nodes.firstNode() ) {
          YPoint q = el.getSourcePoint();
          el.setSourcePoint( new YPoint( flipXAxis ? -q.x : q.x, flipYAxis ? -q.y : q.y ) );
          el.setTargetPoint( p );
          YPoint r1 = graph.getTargetPointAbs( edge );
          YPoint r2 = ( el.pointCount() > 0 ) ? el.getPoint( el.pointCount() - 1 ) :
              graph.getSourcePointAbs( edge );
          YList yl = graph.getPointList( edge );
          if ( horizontal ) {
            yl.addLast( new YPoint( r2.x, r1.y ) );
          } else {
            yl.addLast( new YPoint( r1.x, r2.y ) );
          }
          graph.setPoints( edge, yl );
        } else {
          // Inner edges keep their shape; only their ports are mirrored.
          YPoint q = el.getSourcePoint();
          el.setSourcePoint( new YPoint( flipXAxis ? -q.x : q.x, flipYAxis ? -q.y : q.y ) );
          q = el.getTargetPoint();
          el.setTargetPoint( new YPoint( flipXAxis ? -q.x : q.x, flipYAxis ? -q.y : q.y ) );
        }
      }
      // The dummy is removed only after all edges of its component are routed, since they read its
      // position.
      graph.removeNode( c.dummyNode );
    }

    // perform reorientation if needed
    if ( isOrientationOptimizationEnabled() && ( ( valx < 0 ) || ( valy < 0 ) ) ) {
      for ( INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next() ) {
        Node n = nc.node();
        INodeLayout nl = graph.getNodeLayout( n );
        if ( valx < 0 ) {
          nl.setLocation( -nl.getX() - nl.getWidth(), nl.getY() );
        }
        if ( valy < 0 ) {
          nl.setLocation( nl.getX(), -nl.getY() - nl.getHeight() );
        }
        // Walking only out-edges visits each edge exactly once, so no edge is mirrored twice.
        for ( IEdgeCursor o = n.getOutEdgeCursor( ( Edge ) null ); o.ok(); o.next() ) {
          Edge e = o.edge();
          IEdgeLayout el = graph.getEdgeLayout( e );
          YPoint p = el.getSourcePoint();
          el.setSourcePoint( new YPoint( ( valx < 0 ) ? -p.x : p.x, ( valy < 0 ) ? -p.y : p.y ) );
          p = el.getTargetPoint();
          el.setTargetPoint( new YPoint( ( valx < 0 ) ? -p.x : p.x, ( valy < 0 ) ? -p.y : p.y ) );
          YList yl = graph.getPointList( e );
          for ( ListCell lc = yl.firstCell(); lc != null; lc = lc.succ() ) {
            YPoint point = ( YPoint ) lc.getInfo();
            lc.setInfo( new YPoint( ( valx < 0 ) ? -point.x : point.x,
                                    ( valy < 0 ) ? -point.y : point.y ) );
          }
          graph.setPoints( e, yl );
        }
      }
    }
    // Only the map added above is taken away, so a map the caller registered is left in place.
    if ( selectedRootsMap != null ) {
      graph.removeDataProvider( TreeLayout.SELECTED_ROOT_DPKEY );
      graph.disposeNodeMap( selectedRootsMap );
    }

    collapsed.clear();
  }

  /**
   * Performs the layout using the core layout. This additional method allows to
   * provide a specific {@link com.syvoto.yfiles.algorithms.IDataProvider}, specifying which
   * nodes are considered dummy nodes and should be treated specially by the overall layout core.
   *  <p>
   * The provider is registered under {@link #DUMMY_NODE_DPKEY} while the core layout runs.
   * Nothing is done if no core layout is set.
   * </p>
   * @param graph the graph to layout.
   * @param dummyDataProvider the dummy replacement node data provider.
   */
  protected void applyLayoutUsingDummies( @Nonnull LayoutGraph graph , @Nonnull IDataProvider dummyDataProvider ) {
    // Without a core layout the dummies stay at the corners taken above, and the trees are placed
    // there.
    ILayoutAlgorithm coreLayout = getCoreLayout();
    if ( coreLayout != null ) {
      // The dummy flags are registered only while the core layout runs.
      graph.addDataProvider( DUMMY_NODE_DPKEY, dummyDataProvider );
      coreLayout.applyLayout( graph );
      graph.removeDataProvider( DUMMY_NODE_DPKEY );
    }
  }

  /**
   * Returns the core layout algorithm.
   */
  @Override
  public ILayoutAlgorithm getCoreLayout() {
    return coreLayout;
  }

  /**
   * Specifies the core layout algorithm to use.
   * @param coreLayout the core layout algorithm to use.
   */
  @Override
  public void setCoreLayout( ILayoutAlgorithm coreLayout ) {
    this.coreLayout = coreLayout;
  }

  /**
   * Returns the layout algorithm to use for the layout of the tree components.
   */
  @Nonnull
  public ILayoutAlgorithm getTreeComponentCoreLayout() {
    return treeComponentCoreLayout;
  }

  /**
   * Specifies the tree layout algorithm to use for the layout of the tree components.
   * @param treeComponentCoreLayout the core layout algorithm.
   */
  public void setTreeComponentCoreLayout( @Nonnull ILayoutAlgorithm treeComponentCoreLayout ) {
    if (treeComponentCoreLayout == null) throw new IllegalArgumentException( "Tree component core layout must not be null!" );

    this.treeComponentCoreLayout = treeComponentCoreLayout;
  }

  /**
   * Returns whether or not the orientation of the trees should be optimized.
   * @return true, if the orientation of the trees is optimized; otherwise, false
   * @see #setOrientationOptimizationEnabled(boolean)
   */
  public boolean isOrientationOptimizationEnabled()
  {
    return orientationOptimizationEnabled;
  }

  /**
   * Specifies whether or not the orientation of the trees should be optimized.
   * @param enabled Controls whether or not the orientation of the trees should be optimized.
   * @see #isOrientationOptimizationEnabled()
   */
  public void setOrientationOptimizationEnabled( boolean enabled )
  {
    this.orientationOptimizationEnabled = enabled;
  }

  /**
   * Returns whether or not undirected trees are considered trees by this algorithm.
   * @return true, if undirected trees should be considered trees; false, otherwise.
   */
  public boolean isUndirectedTreeConsiderationEnabled() {
    return undirectedTreeConsiderationEnabled;
  }

  /**
   * Specifies whether or not undirected trees are considered trees by this algorithm.
   * @param b specifies whether or not undirected trees are considered trees by this algorithm.
   */
  public void setUndirectedTreeConsiderationEnabled( boolean b ) {
    undirectedTreeConsiderationEnabled = b;
  }

  /**
   * Answers only boolean queries: true for nodes in the set, and an exception for every other kind
   * of value.
   */
  static final class SetDataProvider implements IDataProvider
  {
    private Set<Object> elements;

    SetDataProvider( Set<Object> elements )
    {
      this.elements = elements;
    }

    @Override
    public final Object get( Object dataHolder )
    {
      throw new UnsupportedOperationException( "Objects not supported!" );
    }


    @Override
    public final boolean getBool( Object dataHolder )
    {
      return elements.contains( dataHolder );
    }

    @Override
    public final double getDouble( Object dataHolder )
    {
      throw new UnsupportedOperationException( "doubles not supported!" );
    }

    @Override
    public final int getInt( Object dataHolder )
    {
      throw new UnsupportedOperationException( "ints not supported!" );
    }

  }

  /**
   * State of one collapsed tree: the dummy and the edge to its first node, the tree's bounds after
   * its own layout, and its nodes and edges.
   */
  static final class CollapsedComponent {
    public Node dummyNode;
    public Edge dummyEdge;
    public Rectangle2D bounds;
    public NodeList nodes;
    public EdgeList edges;
  }
}
