package com.syvoto.yfiles.layout.circular;

import com.syvoto.yfiles.algorithms.Bfs;
import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeDpKey;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.IPlaneObject;
import com.syvoto.yfiles.algorithms.IntersectionAlgorithm;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.Trees;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraphUtilities;
import com.syvoto.yfiles.layout.MultiStageLayout;

import java.util.Comparator;
import java.util.HashMap;

class h extends MultiStageLayout {

  // NodeDataProvider
  public static final NodeDpKey<Integer> qub = new NodeDpKey<>( h.class, "NodeShapeDpKey" );
  public static final NodeDpKey<YList> mub = new NodeDpKey<>( h.class, "NodeToLabelBoxesDpKey" );

  // EdgeDataProvider
  public static final EdgeDpKey<YList> avb = new EdgeDpKey<>( h.class, "EdgeToMultiEdgesDpKey" );

  public static final byte rub = 0;
  public static final byte tub = 1;
  // segment length at which the search along an edge stops
  private static final double nub = 10.0;
  // area difference at which subtrees are ordered by area
  private static final double oub = 100.0;
  // minimal edge length
  private int yub = 10;
  // node spacing
  private int pub = 10;
  // margin between nodes and edges
  private int zub = 1;
  // the graph being processed
  private LayoutGraph sub;
  // overlaps found in the initial layout
  private HashMap jub;
  // node shapes
  private IDataProvider bvb;
  // label boxes per node
  private IDataProvider kub;
  // multi-edge segments per edge
  private IDataProvider xub;
  // index of the list of moved boxes
  private byte iub = 0;
  // index of the list of boxes in the search area
  private byte lub = 1;

  // box kinds
  private static final byte uub = 0;
  private static final byte vub = 1;
  private static final byte wub = 2;

  // minimal edge length
  public int uk() {
    return yub;
  }

  public void x( int minEdgeLength ) {
    this.yub = minEdgeLength;
  }

  // node spacing
  public int tk() {
    return pub;
  }

  public void w( int nodeSpacing ) {
    this.pub = nodeSpacing;
  }

  // label boxes of a node, relative to its center
  private YList eb( Node v ) {
    if( kub == null ) {
      return null;
    } else {
      return (YList)kub.get( v );
    }
  }

  // multi-edge segments of an edge
  private YList o( Edge e ) {
    if( xub == null ) {
      return null;
    } else {
      return (YList)xub.get( e );
    }
  }

  // whether the node is an ordinary (rectangular) node
  private boolean db( Node v ) {
    // Without a shape provider every node is ordinary; shape value 0 means ordinary and 1 means
    // rigid.
    return (bvb == null) || (bvb.getInt( v ) == 0);
  }

  // whether the node is a rigid (circular) node
  private boolean bb( Node v ) {
    return (bvb != null) && (bvb.getInt( v ) == 1);
  }

  @Override
  public void applyLayoutCore( final LayoutGraph g ) {
    jub = new HashMap();
    sub = g;

    // get IDataProvider instances
    bvb = g.getDataProvider( qub );
    kub = g.getDataProvider( mub );
    xub = g.getDataProvider( avb );

    // check predefine spacing
    pub = Math.max( 1, pub );
    zub = Math.max( 1, zub );

    // get a root node to compute rooted tree
    Node root = sk();

    // compute the directed tree edges
    EdgeList treeEdges = Trees.directTree( g, root );

    // turn Edges in correct direction
    for( IEdgeCursor ec = treeEdges.edges(); ec.ok(); ec.next() ) {
      Edge e = ec.edge();
      LayoutGraphUtilities.reverseEdgeLayout( g.getLayout( e ) );
    }

///  ++ Set Node order in tree layers ++

    // sort nodes
    NodeList nodeOrder = new NodeList( g.getNodeCursor() );

    // compute tree layers
    INodeMap layerMap = g.createNodeMap();
    c( root, layerMap );

    // compute subtree areas
    INodeMap subtreeAreaMap = g.createNodeMap();
    b( root, subtreeAreaMap );

    // assign child order
    INodeMap orderMap = g.createNodeMap();
    d( orderMap );

    nodeOrder.sort( new _g( layerMap, subtreeAreaMap, orderMap ) );
///  -- Set Node order in tree layers --

    // create all boxes for nodes, edges and labels
    YList boxes = rk();

    INodeMap savedNodeMap = g.createNodeMap();
    // separate edges and subtrees along the edges
    for( INodeCursor nc = nodeOrder.nodes(); nc.ok(); nc.next() ) {
      Node v = nc.node();
      if( v != root ) {
        // Each non-root node is handled through the edge to its parent, moving its whole subtree.
        b( cb( v ), savedNodeMap, boxes );
      }
    }

    // reverse all Edges
    for( IEdgeCursor ec = treeEdges.edges(); ec.ok(); ec.next() ) {
      Edge e = ec.edge();
      g.reverseEdge( e );
      LayoutGraphUtilities.reverseEdgeLayout( g.getLayout( e ) );
    }

    g.disposeNodeMap( savedNodeMap );
    g.disposeNodeMap( orderMap );
    g.disposeNodeMap( layerMap );
    g.disposeNodeMap( subtreeAreaMap );
  }

  private void d( INodeMap orderMap ) {
    // compute the sorted order of children
    for( INodeCursor nc = sub.getNodeCursor(); nc.ok(); nc.next() ) {
      Node v = nc.node();

      // Only nodes with more than four children get an order; all other nodes keep the map
      // default, which the comparator treats as equal.
      if( v.outDegree() > 4 ) {
        YPoint center = sub.getCenter( v );

        YPoint parentCenter = null;
        if( v.inDegree() > 0 ) {
          Node parent = v.firstInEdge().source();
          parentCenter = sub.getCenter( parent );
        }
        // A root has no parent, so the sweep starts at PI; otherwise it starts at the direction
        // from the node towards its parent.
        double startAngle = (parentCenter == null) ? Math.PI : i( center, parentCenter );
        Comparator c = new _e( center, startAngle );

        EdgeList incidentEdges = new EdgeList( v.getOutEdgeCursor() );
        incidentEdges.sort( c );

        NodeList l = new NodeList();
        for( IEdgeCursor ec = incidentEdges.edges(); ec.ok(); ec.next() ) {
          l.add( ec.edge().target() );
        }

        // in each round take every second remaining child
        int number = 1;
        while( !l.isEmpty() ) {
          boolean left = true;
          for( INodeCursor c2 = l.nodes(); c2.ok(); c2.next() ) {
            if( left ) {
              // Removing through the cursor and then advancing takes every second remaining child;
              // with 7 children ordered 1..7, round one gives 1,3,5,7 number 1, round two gives
              // 2,6 number 2, round three gives 4 number 3.
              Node w = (Node) l.removeAt( c2 );
              orderMap.setInt( w, number );
            }
            left = !left;
          }
          number++;
        }
      }
    }
  }

  private static double i( YPoint p1, YPoint p2 ) {
    return Math.atan2( p2.y - p1.y, p2.x - p1.x );
  }

  private YPoint e( LineSegment l ) {
    return YPoint.midPoint( l.getFirstEndPoint(), l.getSecondEndPoint() );
  }

  private void b( Edge e, INodeMap savedNodeMap, YList boxes ) {
    Node v = e.target();

    // map to mark all nodes belonging to the subtree
    boolean[] subtreeFlag = new boolean[sub.nodeCount()];
    NodeList subtree = z( v );
    for( INodeCursor c = subtree.nodes(); c.ok(); c.next() ) {
      subtreeFlag[c.node().index()] = true;
    }

    // The segment runs from the child end to the parent end, so moving by the half segment pulls
    // the subtree towards its parent.
    LineSegment segment = new LineSegment( sub.getTargetPointAbs( e ), sub.getSourcePointAbs( e ) );

    // The bounds cover the subtree over the whole possible travel along the segment, so the boxes
    // collected once here stay valid for every bisection step.
    YRectangle subtreeBounds = b( segment, subtree, pub );

    // collect the boxes of the subtree and the boxes in the subtree bounds
    YList[] lists = b( subtreeFlag, subtreeBounds, boxes );

    // bisect the segment and move the subtree towards the parent
    // as long as the edge stays clear
    while( segment.length() > nub ) {
      // save current layout of nodes in subtree
      c( subtree.nodes(), savedNodeMap );
      YPoint p1 = segment.getFirstEndPoint();
      YPoint m = e( segment );

      // translate subtree from p1 to middle of segment
      LayoutGraphUtilities.moveSubgraph( sub, subtree.nodes(), m.getX() - p1.getX(), m.getY()
              - p1.getY() );

      if( b( e, lists ) ) {
        // The move was accepted, so the next search starts from the new midpoint towards the
        // parent.
        segment = new LineSegment( e( segment ), segment.getSecondEndPoint() );
      } else {
        segment = new LineSegment( segment.getFirstEndPoint(), e( segment ) );
        // set to the previous state
        d( subtree.nodes(), savedNodeMap );
      }
    }
  }

  /**
   * Returns two lists: the moved boxes at index iub and all boxes touching the subtree bounds at
   * index lub; a moved box that intersects the bounds is in both.
   */
  private YList[] b( boolean[] subtreeFlag, YRectangle subtreeBounds, YList boxes ) {
    YList[] lists = new YList[2];
    lists[iub] = new YList();
    lists[lub] = new YList();

    // traverse boxes, update the moved ones and collect
    // the boxes overlapping the bounds of the subtree
    for( ICursor c = boxes.cursor(); c.ok(); c.next() ) {
      _b box = (_b)c.current();

      if( box.eb() ) {
        Node v = (Node)box.ib();
        // Boxes of the current subtree are flagged; boxes flagged by an earlier subtree are
        // refreshed and unflagged, so only the current subtree counts as moved.
        if( subtreeFlag[v.index()] ) // Node currently in subtree
        {
          // save original bounding box of nodes
          YRectangle bb = sub.getBoundingBox( v );

          // enlarge box by node spacing
          YRectangle bb2 = d( bb, pub );
          // Node boxes carry the spacing-enlarged rectangle as geometry and the plain bounding box
          // as ec.
          box.b( bb2 );
          box.c( bb );
          box.c( true );

          if( YRectangle.intersects( bb2, subtreeBounds ) ) {
            lists[iub].add( box );
            lists[lub].add( box );
          }
        } else if( box.ab() ) // Node has been
        // in subtree and now not
        // any more
        {
          YRectangle bb = sub.getBoundingBox( v );
          box.b( bb );
          box.c( bb );
          box.c( false );

          if( YRectangle.intersects( bb, subtreeBounds ) ) {
            lists[lub].add( box );
          }
        } else { // nothing changed
          if( YRectangle.intersects( box.getBoundingBox(), subtreeBounds ) ) {
            lists[lub].add( box );
          }
        }
      } // node box

      else if( box.bb() ) {
        Node v = (Node)box.ib();

        boolean moved = subtreeFlag[v.index()];
        if( moved || box.ab() ) {
          Node u = (Node)box.ib();
          // translate relative position to absolute
          YRectangle bb = box.gb();
          // Label boxes store their offset from the node center in ec, so their absolute position
          // is recomputed from the current center.
          YRectangle bb2 = new YRectangle( sub.getCenterX( u ) + bb.getX(), sub.getCenterY( u )
                  + bb.getY(), bb.getWidth(), bb.getHeight() );

          box.b( bb2 );
          box.c( moved );

          if( YRectangle.intersects( bb2, subtreeBounds ) ) {
            if( moved ) {
              lists[iub].add( box );
            }
            lists[lub].add( box );
          }
        } else {
          if( YRectangle.intersects( box.getBoundingBox(), subtreeBounds ) ) {
            lists[lub].add( box );
          }
        }
      } // label box
      else { // edge boxes
        Edge edge = (Edge)box.ib();
        boolean moved = subtreeFlag[edge.source().index()] || subtreeFlag[edge.target().index()];

        if( moved || box.ab() ) {
          // Multi-edge boxes take their segment from the offset record; others use the straight
          // line between the end points.
          LineSegment bb = box.db() ? box.jb().b( sub ) : p( edge );

          box.b( bb );
          box.c( moved );

          if( YRectangle.intersects( bb.getBoundingBox(), subtreeBounds ) ) {
            if( moved ) {
              lists[iub].add( box );
            }
            lists[lub].add( box );
          }
        } else {
          if( YRectangle.intersects( box.getBoundingBox(), subtreeBounds ) ) {
            lists[lub].add( box );
          }
        }
      }
    }
    return lists;
  }

  private YRectangle b( LineSegment segment, NodeList subtree, double nodeMargin ) {
    // determine current direction of edge
    YPoint p1 = segment.getFirstEndPoint();
    YPoint p2 = segment.getSecondEndPoint();

    double dx = p2.getX() - p1.getX();
    double dy = p2.getY() - p1.getY();

    double minX = Double.MAX_VALUE;
    double minY = Double.MAX_VALUE;
    double maxX = -Double.MAX_VALUE;
    double maxY = -Double.MAX_VALUE;

    // extend the bounds by the translation along the segment
    for( INodeCursor c = subtree.nodes(); c.ok(); c.next() ) {
      Node w = c.node();

      // get absolute coordinates and layout
      INodeLayout l = sub.getLayout( w );

      // The bounds are stretched in the direction of travel only; for example with dx = -40 a node
      // at x 100, width 30 covers 60 to 130.
      if( dx > 0 ) { // increase subtree space to include translates
        minX = Math.min( minX, l.getX() );
        maxX = Math.max( maxX, l.getX() + l.getWidth() + dx );
      } else {
        minX = Math.min( minX, l.getX() + dx );
        maxX = Math.max( maxX, l.getX() + l.getWidth() );
      }
      if( dy > 0 ) {
        minY = Math.min( minY, l.getY() );
        maxY = Math.max( maxY, l.getY() + l.getHeight() + dy );
      } else {
        minY = Math.min( minY, l.getY() + dy );
        maxY = Math.max( maxY, l.getY() + l.getHeight() );
      }
    }

    // return the bounds enlarged by the margin on each side
    return new YRectangle( minX - nodeMargin, minY - nodeMargin, (maxX - minX) + 2
            * nodeMargin, (maxY - minY) + 2 * nodeMargin );
  }

  private YRectangle b( LayoutGraph g, INodeCursor nc, double nodeMargin ) {
    // With no nodes the returned rectangle has negative width and height, so it does not count as
    // a real area.
    if( !nc.ok() ) {
      // return empty rectangle
      return new YRectangle( 0, 0, -1, -1 );
    }

    double minX = Double.MAX_VALUE;
    double minY = Double.MAX_VALUE;
    double maxX = -Double.MAX_VALUE;
    double maxY = -Double.MAX_VALUE;
    for( ; nc.ok(); nc.next() ) {
      Node v = nc.node();

      INodeLayout l = g.getLayout( v );
      minX = Math.min( minX, l.getX() );
      minY = Math.min( minY, l.getY() );
      maxX = Math.max( maxX, l.getX() + l.getWidth() );
      maxY = Math.max( maxY, l.getY() + l.getHeight() );

      YList labels = eb( v );
      if( (labels != null) && !labels.isEmpty() ) {
        YPoint center = sub.getCenter( v );

        for( ICursor lc = labels.cursor(); lc.ok(); lc.next() ) {
          YRectangle b = (YRectangle)lc.current();
          minX = Math.min( minX, center.getX() + b.getX() );
          minY = Math.min( minY, center.getY() + b.getY() );
          maxX = Math.max( maxX, center.getX() + b.getX() + b.getWidth() );
          maxY = Math.max( maxY, center.getY() + b.getY() + b.getHeight() );
        }
      }
    }

    // return bounding rectangle enlarged by node margin
    return new YRectangle( minX - nodeMargin, minY - nodeMargin, (maxX - minX) + 2
            * nodeMargin, (maxY - minY) + 2 * nodeMargin );
  }

  // saves the centers of the given nodes
  private void c( INodeCursor nodes, INodeMap savedNodeMap ) {
    for( INodeCursor nc = nodes; nc.ok(); nc.next() ) {
      Node v = nc.node();
      savedNodeMap.set( v, sub.getCenter( v ) );
    }
  }

  // restores the saved centers of the given nodes
  private void d( INodeCursor nodes, INodeMap savedNodeMap ) {
    for( INodeCursor nc = nodes; nc.ok(); nc.next() ) {
      Node v = nc.node();
      sub.setCenter( v, (YPoint)savedNodeMap.get( v ) );
    }
  }

  // radius of a rigid node
  private double ab( Node v ) {
    return 0.5 * Math.max( sub.getWidth( v ), sub.getHeight( v ) );
  }

  private byte b( Edge e, INodeMap subtree ) {
    if( (subtree.getBool( e.source() )) && (subtree.getBool( e.target() )) ) {
      return uub;
    } else if( (!subtree.getBool( e.source() )) && (!subtree.getBool( e.target() )) ) {
      return vub;
    } else {
      return wub;
    }
  }

  // whether the edge is long enough and the moved boxes cause no new overlap
  private boolean b( Edge e, YList[] lists ) {
    // A move that makes the edge shorter than the minimal edge length is rejected before any
    // overlap test.
    if( YPoint.distance( sub.getSourcePointAbs( e ), sub.getTargetPointAbs( e ) ) < yub ) {
      return false;
    }

    boolean bad;
    int cmp;
    // check if any multiEdge is shorter than the minimal edge length
    YList multiEdges = o( e );
    if( multiEdges != null ) {
      for( ICursor c = multiEdges.cursor(); c.ok(); c.next() ) {
        _d seg = (_d)c.current();
        double length = seg.b( sub ).length();

        // Only a length strictly below yub is rejected; a length equal to yub is accepted.
        cmp = length < yub ? -1 : length == yub ? 0 : 1;
        bad = (cmp < 0);
        if( bad ) {
          return false;
        }
      }
    }

    bad = b( lists, e );
    return !bad;
  }

  private static YPoint[] c( YRectangle r, LineSegment s ) {
    YPoint p1 = r.getLocation();
    YPoint p2 = new YPoint( p1.x, p1.y + r.getHeight() );
    YPoint p3 = new YPoint( p2.x + r.getWidth(), p2.y );
    YPoint p4 = new YPoint( p3.x, p1.y );
    YPoint q;

    YList list = new YList();
    if( null != (q = LineSegment.getIntersection( new LineSegment( p1, p2 ), s )) )
      list.add( q );

    if( null != (q = LineSegment.getIntersection( new LineSegment( p4, p3 ), s )) )
      list.add( q );

    if( null != (q = LineSegment.getIntersection( new LineSegment( p1, p4 ), s )) )
      list.add( q );

    if( null != (q = LineSegment.getIntersection( new LineSegment( p2, p3 ), s )) )
      list.add( q );

    if( s.intersects( p1 ) ) {
      list.add( p1 );
    }
    if( s.intersects( p4 ) ) {
      list.add( p4 );
    }
    if( s.intersects( p2 ) ) {
      list.add( p2 );
    }
    if( s.intersects( p3 ) ) {
      list.add( p3 );
    }

    if( list.isEmpty() ) {
      return null;
    } else {
      YPoint[] points = new YPoint[list.size()];
      int counter = 0;
      for( ICursor c = list.cursor(); c.ok(); c.next(), counter++ ) {
        points[counter] = (YPoint)c.current();
      }
      return points;
    }
  }

  private static double f( YRectangle b1, YRectangle b2 ) {
    if( YRectangle.intersects( b1, b2 ) ) {
      return 0;
    }
    YPoint c1 = new YPoint( b1.getX() + (b1.getWidth() * 0.5), b1.getY() + (b1.getHeight() * 0.5) );
    YPoint c2 = new YPoint( b2.getX() + (b2.getWidth() * 0.5), b2.getY() + (b2.getHeight() * 0.5) );

    LineSegment l = new LineSegment( c1, c2 );
    // The rectangles do not intersect here, so the line between their centers leaves each
    // rectangle and the first intersection point exists.
    YPoint i1 = c( b1, l )[0];
    YPoint i2 = c( b2, l )[0];
    return YPoint.distance( i1, i2 );
  }

  private static double d( YRectangle rect, YPoint p ) {
    if( rect.contains( p ) ) {
      return 0;
    }

    YPoint p1 = rect.getLocation();
    YPoint p2 = new YPoint( p1.x, p1.y + rect.getHeight() );
    YPoint p3 = new YPoint( p2.x + rect.getWidth(), p2.y );
    YPoint p4 = new YPoint( p3.x, p1.y );

    double d1 = b( new LineSegment( p1, p2 ), p );
    double d2 = b( new LineSegment( p4, p3 ), p );
    double d3 = b( new LineSegment( p1, p4 ), p );
    double d4 = b( new LineSegment( p2, p3 ), p );

    return Math.min( Math.min( Math.min( d1, d2 ), d3 ), d4 );
  }

  // whether two node boxes overlap
  final boolean c( _b b1, _b b2 ) {
    Node v1 = (Node)b1.ib();
    Node v2 = (Node)b2.ib();

    YRectangle bb1 = b1.getBoundingBox();
    YRectangle bb2 = b2.getBoundingBox();

    if( !YRectangle.intersects( bb1, bb2 ) ) {
      return false;
    }

    // if both are ordinary nodes the overlap is computed
    // by their bounding rectangles
    if( db( v1 ) && db( v2 ) ) {
      return true;
    }

    double r1, r2;
    double distance;

    // otherwise the distance between the boxes
    // is compared to the sum of their radii
    // if both are rigid
    if( bb( v1 ) && bb( v2 ) ) {
      // A rigid node is taken as a circle whose radius is half the larger side of its box.
      r1 = 0.5 * Math.max( bb1.getWidth(), bb1.getHeight() );
      r2 = 0.5 * Math.max( bb2.getWidth(), bb2.getHeight() );
      distance = YPoint.distance( sub.getCenter( v1 ), sub.getCenter( v2 ) );

      // shift away by its radius
      distance -= (r1 + r2);
      return (distance < 0);
    } else {
      // determine ordinary and rigid node
      _b o = db( v1 ) ? b1 : b2;
      _b r = bb( v1 ) ? b1 : b2;

      // radius of the circle enclosing the ordinary node
      YRectangle bb3 = o.getBoundingBox();
      double w1 = bb3.getWidth();
      double h1 = bb3.getHeight();
      // The ordinary node is replaced by the circle around its rectangle; for a 30 by 40 node the
      // diameter is 50, so the radius is 25.
      double q = Math.sqrt( (h1 * h1) + (w1 * w1) );
      r1 = q * 0.5;

      // radius of the rigid node
      YRectangle bb4 = r.getBoundingBox();
      r2 = 0.5 * Math.max( bb4.getWidth(), bb4.getHeight() );

      distance = YPoint.distance( sub.getCenter( v1 ), sub.getCenter( v2 ) );

      distance -= (r1 + r2);
      // compare distance between radially shifted nodes
      return (distance < 0);
    }
  }

  // whether the segment comes too close to the node
  final boolean b( Node v, LineSegment s ) {
    YRectangle bb = sub.getBoundingBox( v );
    // if boundingBox of edge and node doesn't intersect return
    // immediately false
    if( !YRectangle.intersects( bb, s.getBoundingBox() ) ) {
      return false;
    }

    double gap;
    if( bb( v ) ) {
      double radius = ab( v );
      // The clearance zub is subtracted, so an edge passing closer than zub to the node counts as
      // an overlap.
      gap = b( s, sub.getCenter( v ) ) - radius - zub;
    } else {
      YPoint v0 = sub.getCenter( v );
      YPoint offset = sub.getLocation( v );
      // The distance from center to corner is the radius of the circle around the rectangle, which
      // is larger than the box in every direction.
      double enclRadius = YPoint.distance( v0, offset );
      gap = b( s, sub.getCenter( v ) ) - enclRadius - zub;
    }
    return (gap < 0);
  }

  // enlarges the rectangle by the given amount on each side
  private static YRectangle d( YRectangle r, double by ) {
    YPoint p = r.getLocation();
    return new YRectangle( p.getX() - by, p.getY() - by, r.getWidth() + 2 * by, r.getHeight() + 2 * by );
  }

  private boolean b( Node u, Node v ) {
    YPoint cu = sub.getCenter( u );
    YPoint cv = sub.getCenter( v );
    YRectangle bbu, bbv;

    if( bb( u ) && bb( v ) ) {
      double enclRadius = ab( u ) + ab( v );
      return ((YPoint.distance( cu, cv ) - enclRadius) > pub);
    } else {
      if( db( u ) && db( v ) ) {
        // enlarge node u boundingRect by the node spacing
        bbu = d( sub.getBoundingBox( u ), pub );
        bbv = sub.getBoundingBox( v );
        // compare bounding rectangles
        return !YRectangle.intersects( bbu, bbv );
      } else {
        Node iu = db( u ) ? u : v;
        Node ir = bb( u ) ? u : v;

        YPoint offset = sub.getLocation( iu );
        double enclR = YPoint.distance( sub.getCenter( iu ), offset );
        return ((YPoint.distance( cu, cv ) - enclR - ab( ir )) > pub);
      }
    }
  }

  private double c( Node u, Node v ) {
    double minDist = 0;

    if( bb( u ) && bb( v ) ) {
      double enclRadius = ab( u ) + ab( v );
      minDist = YPoint.distance( sub.getCenter( u ), sub.getCenter( v ) ) - enclRadius;
      return Math.max( 0, minDist );
    } else {
      if( db( u ) && db( v ) ) {
        minDist = f( sub.getBoundingBox( u ), sub.getBoundingBox( v ) );
      } else {
        Node iu = db( u ) ? u : v;
        Node ir = bb( u ) ? u : v;

        minDist = d( sub.getBoundingBox( iu ), sub.getCenter( ir ) ) - ab( ir );
      }
      return Math.max( 0, minDist );
    }
  }

  private static double c( LineSegment l1, LineSegment l2 ) {
    if( LineSegment.getIntersection( l1, l2 ) != null ) {
      return 0;
    }

    double d1 = b( l1, l2.getFirstEndPoint() );
    double d2 = b( l1, l2.getSecondEndPoint() );
    double d3 = b( l2, l1.getFirstEndPoint() );
    double d4 = b( l2, l1.getSecondEndPoint() );
    return Math.min( Math.min( Math.min( d1, d2 ), d3 ), d4 );
  }

  private static double b( YRectangle rect, LineSegment l ) {
    if( l.intersects( rect ) ) {
      return 0;
    }

    YPoint p1 = rect.getLocation();
    YPoint p2 = new YPoint( p1.x, p1.y + rect.getHeight() );
    YPoint p3 = new YPoint( p2.x + rect.getWidth(), p2.y );
    YPoint p4 = new YPoint( p3.x, p1.y );

    LineSegment l1 = new LineSegment( p1, p2 );
    LineSegment l2 = new LineSegment( p4, p3 );
    LineSegment l3 = new LineSegment( p1, p4 );
    LineSegment l4 = new LineSegment( p2, p3 );

    double d1 = c( l, l1 );
    double d2 = c( l, l2 );
    double d3 = c( l, l3 );
    double d4 = c( l, l4 );
    return Math.min( Math.min( Math.min( d1, d2 ), d3 ), d4 );
  }

  private double b( Node v, Edge e ) {
    LineSegment l = p( e );
    double gap;
    // for rigid nodes the distance to the center minus the radius is used
    if( bb( v ) ) {
      double enclRadius = ab( v );
      gap = b( l, sub.getCenter( v ) ) - enclRadius;
    } else {
      // else compute box segment distance
      gap = b( sub.getBoundingBox( v ), l );
    }
    return Math.max( 0, gap );
  }

  // whether a node box and a label box overlap
  final boolean d( _b nb, _b b ) {
    Node v = (Node)nb.ib();
    YRectangle bb = b.getBoundingBox();

    // first check if bounding boxes intersect
    if( !YRectangle.intersects( nb.gb(), bb ) ) {
      return false;
    }
    // ordinary nodes overlap by their bounding boxes
    if( db( v ) ) {
      return true;
    }

    // The label is taken as the circle around its rectangle; for a 6 by 8 label the radius is 5.
    double r2 = 0.5 * Math.sqrt( (bb.getHeight() * bb.getHeight()) + (bb.getWidth() * bb.getWidth()) );
    double r1 = 0.5 * Math.max( nb.gb().getWidth(), nb.gb().getHeight() );

    // the distance between the boxes
    // is compared to the sum of their radii
    YPoint cb = new YPoint( bb.getX() + (bb.getWidth() * 0.5), bb.getY() + (bb.getHeight() * 0.5) );
    double distance = YPoint.distance( sub.getCenter( v ), cb );

    distance -= (r1 + r2);
    return (distance < 0);
  }

  // whether exactly one of the boxes is flagged
  final boolean b( _b b1, _b b2 ) {
    boolean f1 = b1.ab();
    boolean f2 = b2.ab();

    return (f1 ? 1 : 0) + (f2 ? 1 : 0) == 1;
  }

  // distance between a point and a segment
  private static double b( LineSegment s, YPoint p ) {
    double x1 = s.getFirstEndPoint().x;
    double x2 = s.getSecondEndPoint().x;
    double y1 = s.getFirstEndPoint().y;
    double y2 = s.getSecondEndPoint().y;
    double x3 = p.getX();
    double y3 = p.getY();

    // direction vector of the segment
    double dx = x2 - x1;
    double dy = y2 - y1;

    // vector from the first end point to p
    double px = x3 - x1;
    double py = y3 - y1;

    double projLenSq = 0.0;
    // If p lies behind the first end point, the distance is just the distance to that end point.
    if( (px * dx) + (py * dy) > 0 ) {
      // vector from p to the second end point
      px = dx - px;
      py = dy - py;

      double dp = (px * dx) + (py * dy);

      if( dp <= 0 ) {
        // second end point is closest to point p
        projLenSq = 0.0;
      } else {
        // foot point lies on the segment
        projLenSq = dp * dp / ((dx * dx) + (dy * dy));
      }
    }
    // squared distance between p and its closest point on the segment
    double dist = (px * px) + (py * py) - projLenSq;
    // Rounding can make the difference slightly negative when p lies on the line, so it is clamped
    // to zero before the square root.
    if( dist < 0 ) {
      return 0;
    }
    return Math.sqrt( dist );
  }

  // whether the moved boxes overlap any other box
  private boolean b( YList[] lists, Edge e ) {
///  ++ Find the local ROI ++
    double minX = Double.MAX_VALUE;
    double minY = Double.MAX_VALUE;
    double maxX = -Double.MAX_VALUE;
    double maxY = -Double.MAX_VALUE;

    // reposition all moved objects
    for( ICursor c = lists[iub].cursor(); c.ok(); c.next() ) {
      _b box = (_b)c.current();

      if( box.eb() ) {
        YRectangle bb;
        YRectangle r2;
        Node v = (Node)box.ib();

        // get absolute coordinates
        bb = sub.getBoundingBox( v );
        box.c( bb );
        // enlarge by the node spacing to ensure minimal spacing
        r2 = d( bb, pub );

        box.b( r2 );
        minX = Math.min( minX, r2.getX() );
        minY = Math.min( minY, r2.getY() );
        maxX = Math.max( maxX, r2.getX() + r2.getWidth() );
        maxY = Math.max( maxY, r2.getY() + r2.getHeight() );
      } else if( box.kb() ) {
        LineSegment l;
        Edge old = (Edge)box.ib();

        if( box.db() ) {
          l = box.jb().b( sub );
        } else {
          l = p( old );
        }

        box.b( l );
        // The edge being shortened is left out of the region of interest unless it is a multi-edge
        // segment, because its own segment spans the whole travel.
        if( old != e || box.db() ) {
          YRectangle bb = l.getBoundingBox();
          minX = Math.min( minX, bb.getX() );
          minY = Math.min( minY, bb.getY() );
          maxX = Math.max( maxX, bb.getX() + bb.getWidth() );
          maxY = Math.max( maxY, bb.getY() + bb.getHeight() );
        }
      } else { // box.bb()
///  ++ Label box case ++
        YPoint cOuter;
        Node outer;
        YRectangle bbi;
        YRectangle bbo;

        // get absolute coordinates
        outer = (Node)box.ib();
        cOuter = sub.getCenter( outer );
        bbi = box.gb();
        bbo = new YRectangle( cOuter.getX() + bbi.getX(), cOuter.getY() + bbi.getY(), bbi
                .getWidth(), bbi.getHeight() );

        box.b( bbo );
        minX = Math.min( minX, bbo.getX() );
        minY = Math.min( minY, bbo.getY() );
        maxX = Math.max( maxX, bbo.getX() + bbo.getWidth() );
        maxY = Math.max( maxY, bbo.getY() + bbo.getHeight() );
      }
    }
///  -- Find the local ROI --

    YRectangle roi = new YRectangle( minX, minY, maxX - minX, maxY - minY );

    // now select all boxes that could also make problems
    YList flaggedBoxes = new YList();

    // add all flagged boxes and the boxes in the ROI
    for( ICursor c = lists[lub].cursor(); c.ok(); c.next() ) {
      _b box = (_b)(c.current());
      // Flagged boxes are always tested; unflagged ones only when they touch the region of
      // interest.
      if( box.ab() ) {
        flaggedBoxes.add( box );
      } else if( YRectangle.intersects( box.getBoundingBox(), roi ) ) {
        flaggedBoxes.add( box );
      }
    }

    // check the selected boxes for new overlaps
    _f sweepIntersectionHandler = new _f( this, false );
    IntersectionAlgorithm.intersect( flaggedBoxes, sweepIntersectionHandler );

    return sweepIntersectionHandler.f();
  }

  // creates the boxes for all nodes, labels and edges
  private YList rk() {
    YList boxes = new YList();

    int id = 1;

    // create bounding boxes for all nodes
    for( INodeCursor c = sub.getNodeCursor(); c.ok(); c.next() ) {
      Node v = c.node();
      boxes.add( new _b( this, v, id++, sub.getBoundingBox( v ), sub
              .getBoundingBox( v ), uub ) );

      YList labels = eb( v );
      if( (labels != null) && !labels.isEmpty() ) {
        YPoint center = sub.getCenter( v );

        for( ICursor lc = labels.cursor(); lc.ok(); lc.next() ) {
          YRectangle b = (YRectangle)lc.current();
          YRectangle r = new YRectangle( center.getX() + b.getX(), center.getY() + b.getY(), b
                  .getWidth(), b.getHeight() );
          boxes.add( new _b( this, v, id++, r, b, wub ) );
        }
      }
    }

    // create segments for all edges
    for( IEdgeCursor c = sub.getEdgeCursor(); c.ok(); c.next() ) {
      final Edge e = c.edge();
      boxes.add( new _b( this, e, id++, p( e ), vub ) );

      // create segments for all multiEdge offsets
      YList multiEdges = o( e );
      if( (multiEdges != null) && !multiEdges.isEmpty() ) {
        for( ICursor mc = multiEdges.cursor(); mc.ok(); mc.next() ) {
          _d outerLine = (_d)mc.current();
          LineSegment l = outerLine.b( sub );
          boxes.add( new _b( this, e, id++, l, vub, outerLine ) );
        }
      }
    }

    // record the overlaps of the initial layout
    IntersectionAlgorithm.intersect( boxes, new _f( this, true ) );

    return boxes;
  }

  private LineSegment p( Edge e ) {
    return new LineSegment( sub.getSourcePointAbs( e ), sub.getTargetPointAbs( e ) );
  }

  // collects the nodes of the subtree rooted at v
  private NodeList z( Node v ) {
    final NodeList subtree = new NodeList( v );
    Trees.collectSubtree( v, subtree );
    return subtree;
  }

  // the edge to the parent of v
  private Edge cb( Node v ) {
    IEdgeCursor ecParents = v.getInEdgeCursor();
    // A node with more than one incoming edge is reported, and only its first incoming edge is
    // used.
    if( ecParents.size() > 1 ) {
      System.out.println( "wrong tree structure: node " + v + " has multiple parents" );
    }
    return ecParents.ok() ? ecParents.edge() : null;
  }

  // computes the subtree areas
  public void b( Node root, INodeMap subtreeAreaMap ) {
    d( root, subtreeAreaMap );
  }

  private double d( Node v, INodeMap subtreeAreaMap ) {
    // start with its own area
    double area = sub.getWidth( v ) * sub.getHeight( v );

    // Recursive over the tree, so very deep trees use stack depth equal to their height.
    for( Edge e = v.firstOutEdge(); e != null; e = e.nextOutEdge() ) {
      area += d( e.target(), subtreeAreaMap );
    }
    subtreeAreaMap.setDouble( v, area );
    return area;
  }

  // computes the tree layers
  public void c( Node root, INodeMap layerMap ) {
    NodeList roots = new NodeList( root );
    Bfs.getLayers( sub, roots, layerMap );
  }

  // the root node of the tree
  public Node sk() {
    return Trees.getRoot( sub );
  }

  // orders nodes by layer, subtree area and child order
  static class _g implements Comparator, Comparators.IPartialOrder {
    INodeMap uc;
    INodeMap vc;
    INodeMap wc;

    public _g( INodeMap layerMap, INodeMap subtreeAreaMap, INodeMap orderMap ) {
      this.uc = layerMap;
      this.vc = subtreeAreaMap;
      this.wc = orderMap;
    }

    @Override
    public int compare( Object a, Object b ) {
      Node v = (Node)a;
      Node w = (Node)b;

      // A deeper layer sorts first, so subtrees are processed bottom-up and a parent's subtree is
      // moved only after its children's subtrees have been compacted.
      if( uc.getInt( v ) < uc.getInt( w ) ) {
        return 1;
      } else if( uc.getInt( v ) > uc.getInt( w ) ) {
        return -1;
      }

      // compare areas
      if( b( vc.getInt( v ), vc.getInt( w ) ) ) {
        return -1;
      } else if( b( vc.getInt( w ), vc.getInt( v ) ) ) {
        return 1;
      }

      // compare placement of nodes
      if( wc.getInt( v ) < wc.getInt( w ) ) {
        return -1;
      } else if( wc.getInt( v ) > wc.getInt( w ) ) {
        return 1;
      }

      return 0;
    }

    // whether a1 is significantly smaller than a2
    private boolean b( int a1, int a2 ) {
      if( a1 < a2 ) {
        if( a1 > -1 ) {
          // Areas only count as different when they differ by more than oub (100); for example 150
          // against 300 is smaller, 150 against 240 is treated as equal.
          return oub < (a2 - a1);
        }
        // For a1 below zero the comparison is rewritten as a1 + oub < a2, which is the same test
        // written without the subtraction.
        return (a1 + oub) < a2;
      }
      return false;
    }
  }

  /** Segment of offset positions of an edge */
  static class _d {
    private Edge c;

    private YPoint d;
    private YPoint b;

    _d( Edge edge, YPoint src, YPoint tgt ) {
      this.c = edge;
      d = src;
      b = tgt;
    }

    LineSegment b( LayoutGraph graph ) {
      YPoint src = graph.getCenter( c.source() );
      YPoint tgt = graph.getCenter( c.target() );
      // The segment is the line between the two node centers shifted by the stored offsets, so it
      // follows the nodes when they move.
      return new LineSegment( YPoint.add( src, d ), YPoint.add( tgt, b ) );
    }
  }

  // records overlaps (initial run) or detects new ones
  static class _f implements IntersectionAlgorithm.IIntersectionHandler {
    private boolean db;
    private boolean cb;
    private final h bb;

    public _f( h outer, boolean recordAll ) {
      this.bb = outer;
      this.cb = recordAll;
      db = false;
      // Recording mode empties the set of initial overlaps, so each layout run starts with a fresh
      // record.
      if( recordAll ) {
        this.bb.jub.clear();
      }
    }

    // whether a new overlap was found
    public boolean f() {
      return db;
    }

    // whether the overlap did not exist in the initial layout
    private boolean b( _c pair ) {
      return !bb.jub.containsKey( pair );
    }

    @Override
    public void checkIntersection( Object o1, Object o2 ) {
      _b b1 = (_b)o1;
      _b b2 = (_b)o2;

      // if boundingBoxes of both boxes do not intersect they cannot
      // overlap each other
      if( !YRectangle.intersects( b1.getBoundingBox(), b2.getBoundingBox() ) ) {
        return;
      }

      _c pair = new _c( bb, b1, b2 );

      // label overlaps
      if( b1.bb() || b2.bb() ) {
        // label-label overlap
        if( b1.bb() && b2.bb() ) {
          // Label-label overlaps are counted from bounding boxes alone, with no check that one of
          // the boxes moved.
          if( cb ) {
            bb.jub.put( pair, pair );
            return;
          } else if( !b( pair ) ) {
            return;
          }
          db = true;
          return;
        }

        // label-node overlap
        if( b1.eb() || b2.eb() ) {
          _b node = b1.eb() ? b1 : b2;
          _b label = b1.bb() ? b1 : b2;
          if( bb.d( node, label ) ) {
            if( cb ) {
              bb.jub.put( pair, pair );
            } else if( b( pair ) ) {
              db = true;
            }
          }
          return;
        }

        // label-edge overlap
        _b label = b1.bb() ? b1 : b2;
        _b edge = b1.bb() ? b2 : b1;
        // Outside the initial run, a label-edge pair is tested only when exactly one box belongs
        // to the moved subtree.
        if( bb.b( b1, b2 ) || cb ) {
          if( ((LineSegment)edge.hb()).intersects( label.hb().getBoundingBox() ) ) {
            if( cb ) {
              bb.jub.put( pair, pair );
            } else if( b( pair ) ) {
              db = true;
            }
          }
        }
        return;
      }

      // handling for node-node overlap
      if( b1.eb() && b2.eb() ) {
        // Handle only if one of the boxes is flagged or during
        // initialization
        if( (!bb.b( b1, b2 ) && !cb) || !bb.c( b1, b2 ) ) {
          return;
        }
        if( cb ) {
          bb.jub.put( pair, pair );
          return;
        } else if( !b( pair ) ) {
          return;
        }
        db = true;
        return;
      }

///  ++ Edge overlap ++

      // edge-edge handling
      if( b1.kb() && b2.kb() ) {
        // handle only if one is flagged or during initialization
        if( (((Edge)b1.ib()) != ((Edge)b2.ib()))
                && (bb.b( b1, b2 ) || cb) ) {
          if( LineSegment.getIntersection( (LineSegment)b1.hb(),
                  (LineSegment)b2.hb() ) != null ) {
            if( cb ) {
              bb.jub.put( pair, pair );
            } else if( b( pair ) ) {
              db = true;
            }
          }
        }
        return;
      }

      // Node-edge handling
      if( (b1.eb() && b2.kb()) || (b1.kb() && b2.eb()) ) {
        Node v = (Node)(b1.eb() ? b1.ib() : b2.ib());
        Edge e = (Edge)(b1.kb() ? b1.ib() : b2.ib());

        // edges incident to the node are not checked against it
        if( (e.source() != v) && (e.target() != v) )
        {
          if( bb.b( b1, b2 ) || cb ) {
            LineSegment s = (LineSegment)(b1.kb() ? b1.hb() : b2.hb());
            if( bb.b( v, s ) ) {
              if( cb ) {
                bb.jub.put( pair, pair );
              } else if( b( pair ) ) {
                db = true;
              }
            }
          }
        }
      }
///  -- Edge overlap --

      else {
        System.out.println( "unhandled case detected" );
      }
    }
  }

  // unordered pair of overlapping boxes
  static class _c {
    _b d;
    _b c;
    private final h b;

    public _c( h outer, _b i1, _b i2 ) {
      this.b = outer;
      this.d = i1;
      this.c = i2;
    }

    @Override
    public boolean equals( Object o ) {
      if( o instanceof _c ) {
        final _c r = (_c)o;
        // The pair is unordered: (a, b) equals (b, a), and the XOR hash is symmetric to match.
        return (this.d.cc == r.d.cc) && (this.c.cc == r.c.cc)
                || (this.d.cc == r.c.cc) && (this.c.cc == r.d.cc);
      }
      return false;
    }

    @Override
    public int hashCode() {
      // This relies on _b hashing by its id, which matches the id comparison in equals.
      return this.d.hashCode() ^ this.c.hashCode();
    }
  }

  // box of a node, an edge or a label
  static class _b implements IPlaneObject {
    // box kinds: node, edge, label
    static final byte fc = 0;
    static final byte hc = 1;
    static final byte lc = 2;

    // owner, current geometry and kind
    private Object dc;
    private IPlaneObject jc;
    private byte ic;

    // id
    int cc;
    // box (relative for labels)
    private YRectangle ec = null;
    // flag for boxes of the moved subtree
    private boolean gc;
    // multi-edge offset segment
    private _d kc = null;
    private final h bc;

    public _b( h outer, Object o, int id, IPlaneObject bounds, byte kind ) {
      this.bc = outer;
      this.cc = id;
      this.dc = o;
      this.jc = bounds;
      this.ic = kind;
    }

    public _b( h outer, Object o, int id, IPlaneObject bounds, YRectangle box, byte kind ) {
      this.bc = outer;
      this.cc = id;
      this.dc = o;
      this.jc = bounds;
      this.ic = kind;
      // Edge boxes keep no rectangle; only node and label boxes store one.
      if( kind != hc ) {
        this.ec = box;
      }
    }

    public _b( h outer, Object o, int id, IPlaneObject bounds, byte kind, _d offset ) {
      this.bc = outer;
      this.cc = id;
      this.dc = o;
      this.jc = bounds;
      this.ic = kind;
      // The offset record is kept only for edge boxes.
      if( kind == hc ) {
        kc = offset;
      }
    }

    public boolean db() {
        return kc != null;
    }

    public _d jb() {
        return kc;
    }

    public boolean ab() {
      return gc;
    }

    public void c( boolean flagged ) {
      this.gc = flagged;
    }

    /**
     * True only for a flagged node box.
     */
    public boolean fb() {
      return gc && (ic == fc);
    }

    public YRectangle gb() {
      return ec;
    }

    public void c( YRectangle box ) {
      this.ec = box;
    }

    public void b( IPlaneObject geometry ) {
      this.jc = geometry;
    }

    public boolean eb() {
      return ic == fc;
    }

    public boolean kb() {
      return ic == hc;
    }

    public boolean bb() {
      return ic == lc;
    }

    public Object ib() {
      return dc;
    }

    public IPlaneObject hb() {
      return jc;
    }

    public byte cb() {
      return ic;
    }

    @Override
    public YRectangle getBoundingBox() {
      return jc.getBoundingBox();
    }

    @Override
    public boolean equals( Object o ) {
      if( o instanceof _b ) {
        return (((_b)o).cc == cc);
      }
      return false;
    }

    @Override
    public int hashCode() {
      return cc;
    }
  }

  // orders edges by the angle of their targets around a center
  private final class _e implements Comparator {
    private final YPoint b;
    private final double d;

    public _e( YPoint center, double startAngle ) {
      this.b = center;
      this.d = startAngle;
    }

    @Override
    public final int compare( Object o1, Object o2 ) {
      Node v1 = ((Edge)o1).target();
      YPoint p1 = sub.getCenter( v1 );

      Node v2 = ((Edge)o2).target();
      YPoint p2 = sub.getCenter( v2 );

      double a1 = i( b, p1 );
      // Angles below the start angle are shifted up by a full turn so the sweep begins at the
      // start angle instead of at -PI.
      if( a1 < d ) {
        a1 += 2 * Math.PI;
      }
      double a2 = i( b, p2 );
      if( a2 < d ) {
        a2 += 2 * Math.PI;
      }

      // Descending by adjusted angle: a target at an angle just above the start angle sorts last,
      // one just below it sorts first after being shifted up by 2*PI.
      return a1 < a2 ? 1 : a1 > a2 ? -1 : 0;
    }
  }
}
