package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.AbortHandler;
import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.DataProviders;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.GraphPartitionManager;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.Rectangle2D;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.AbstractLayoutStage;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.ILayoutStage;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraphUtilities;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

class PartitionedRoutingStage extends AbstractLayoutStage {
  private final static boolean DEBUG = false;
  //the minimum number of edges and nodes a graph must have
  //to be partitioned and only reroute edges in the neighborhood of changed edges.
  
  private int threshold = 1000;
  
  public int getThreshold() {
    return threshold;
  }
  
  public void setThreshold(int value) {
    threshold = value;
  }
  
  public PartitionedRoutingStage( ILayoutAlgorithm coreLayouter ) {
    setCoreLayout( coreLayouter );
  }
  
  @Override
  public void applyLayout( LayoutGraph graph ) {
    //the corelayouter has to be an OrthogonalEdgeRouter
    s oer = findOrthogonalEdgeRouter();
    if( oer == null ){
      throw new IllegalStateException( "No OrthogonalEdgeRouter in coreLayouter" );
    }
    if( !isRoutingRequired( graph, oer ) ) {
      getCoreLayout().applyLayout( graph );
      return;
    }
    
    INodeMap nodesPartition = graph.createNodeMap();
    Set gridCells = null;
    int partitions = 0;
    final AbortHandler abortHandler = AbortHandler.getFromGraph( graph );
    // The cell edge length is a quarter of the threshold, capped at 200. For example, a threshold
    // of 1000 gives 200, and a threshold of 400 gives 100.
    int cellEdgeLength = Math.max( 2, Math.min( getThreshold() / 4, 200 ) );
    
    int bestCellEdgeLength = cellEdgeLength;
    int cells = Integer.MAX_VALUE;
    // Tries each doubling of the start value up to 2000: 200, 400, 800, 1600. Each value is passed
    // to assignPartitions as the maximum number of nodes per partition, not as a geometric length.
    for ( int edgeLength = cellEdgeLength; edgeLength <= Math.max( cellEdgeLength, 2000 ); edgeLength *= 2 ) {
      abortHandler.check();
      partitions = assignPartitions( graph, nodesPartition, edgeLength );
      int meanNodes = graph.nodeCount() / partitions;
      gridCells = findBestGridCells( graph, nodesPartition );
      // Keeps the value that produced the fewest grid cells. It only applies when the mean
      // partition size is also below the best cell count seen so far.
      if( gridCells != null && (gridCells.size() < cells) && (meanNodes < cells) ) {
        cells = gridCells.size();
        bestCellEdgeLength = edgeLength;
      }
      if( Scope.z )
        break; 
    }
    //restore bestCellEdgeLength
    if( !Scope.z ){
      // This recomputation is needed because nodesPartition and gridCells still hold the results
      // of the last loop pass, which need not be the best one.
      partitions = assignPartitions( graph, nodesPartition, bestCellEdgeLength );
      gridCells = findBestGridCells( graph, nodesPartition );
    }
    
    IEdgeMap intersectingEdges = graph.createEdgeMap();
    final INodeMap intersectingNodes = graph.createNodeMap();
 
    // These edges connect two different partitions. They are routed in the first core layout call,
    // and later they serve as obstacle candidates for each partition.
    final EdgeList edgesToRoute = new EdgeList();
    final NodeList nodesToUnhide = new NodeList();
    final IEdgeCursor ec = graph.getEdgeCursor();
    while( ec.ok() ) {
      Edge e = ec.edge();
      if( nodesPartition.getInt( e.source() ) != nodesPartition.getInt( e.target() ) ) {
        //there is an edge between two different partitions--mark it
        intersectingEdges.setBool( e, true );
        edgesToRoute.add( e );

        intersectingNodes.setBool( e.source(), true );
        intersectingNodes.setBool( e.target(), true );
      }
      ec.next();
      if( Scope.z ) break;
    }    
    
    //hide all edges that do not connect different partitions
    final LayoutGraphHider hider = new LayoutGraphHider( graph );
    for( final IEdgeCursor it = graph.getEdgeCursor(); it.ok(); it.next() ) {
      if( !intersectingEdges.getBool( it.edge() ) )
        hider.hide( it.edge() );
      if( Scope.z ) break;
    }

    //now hide all nodes that have no intersecting edges incident
    final LayoutGraphHider hider2 = new LayoutGraphHider( graph );
    for( final INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next() ) {
      if( !intersectingNodes.getBool( nc.node() ) )
        hider2.hide( nc.node() );
      if( Scope.z ) break;
    }

    //add fake nodes
    ArrayList fakes = null;
    if( gridCells != null ) {
      fakes = new ArrayList( gridCells.size() );
      //add a node with the frame of each grid cell
      for( Iterator it = gridCells.iterator(); it.hasNext(); ) {
        Rectangle2D cellBounds = (Rectangle2D)it.next();
        // Each grid cell becomes a temporary node, so the core layout routes the inter-partition
        // edges around areas occupied by nodes. These fake nodes must be removed before unhiding,
        // so they never enter the partition pass.
        Node n = graph.createNode();
        fakes.add( n );
        graph.setSize( n, cellBounds.getWidth(), cellBounds.getHeight() );
        graph.setLocation( n, cellBounds.getX(), cellBounds.getY() );
        if( Scope.z ) break;
      }
    }

    //now call the core layout that routes the edges between partitions around the fake nodes
    getCoreLayout().applyLayout( graph );

    //remove the fake nodes
    if( fakes != null ) {
      for( Iterator it = fakes.iterator(); it.hasNext(); ) {
        graph.removeNode( (Node)it.next() );
        if( Scope.z ) break;
      }
    }

    //unhide everything again
    hider2.unhideAll();
    hider.unhideAll();

    //route the edges of each partition separately
    final byte scope = (byte)oer.getScope().value();
    final Object affectedEdgesDpKey = oer.getAffectedEdgesDpKey();
    final IDataProvider oldAffectedDp = graph.getDataProvider( affectedEdgesDpKey );

    EdgeList edgesInPartition = null;

    oer.setScope( Scope.ROUTE_AFFECTED_EDGES );
    // Negating the marks means that only edges inside a single partition count as affected. The
    // inter-partition edges routed earlier keep their paths.
    graph.addDataProvider( affectedEdgesDpKey, DataProviders.createNegatedDataProvider( intersectingEdges ) );

    GraphPartitionManager gpm = new GraphPartitionManager( graph, nodesPartition );
    gpm.hideAll();
    NodeList nodesInPartition = new NodeList();        
    edgesInPartition = new EdgeList();

    // Each pass exposes one partition plus the nearby inter-partition edges and their end nodes.
    // It routes that subgraph, then hides everything again, so only one partition is visible at a
    // time.
    for( int c = 0; c < partitions; ++c ) {
      Integer partitionKey = Integer.valueOf( c );
      gpm.unhidePartition( partitionKey );

      //unhide all edges not in the partition that intersect at least partially with the partition's bbox
      unhideIntersectingEdges( edgesInPartition, nodesInPartition, edgesToRoute, graph );
      //now do the edge routing on the unhidden subgraph
      getCoreLayout().applyLayout( graph );
      //hide again all nodes and edges we unhid for the next iteration
      hideEdgesAndNodes( edgesInPartition, nodesInPartition, graph );
      //now hide all nodes and edges of the current partition
      gpm.hidePartition( partitionKey );
      if( Scope.z ) break;
    }

    //unhide all edges and nodes
    gpm.unhideAll();

    // Restores the previous affected-edges provider, or removes the key if there was none before.
    if( oldAffectedDp != null ) {
      graph.addDataProvider( affectedEdgesDpKey, oldAffectedDp );
    } else {
      graph.removeDataProvider( affectedEdgesDpKey );
    }    
    oer.setScope( Scope.fromOrdinal( scope ));

    //dispose maps
    graph.disposeEdgeMap( intersectingEdges );
    graph.disposeNodeMap( intersectingNodes );
    graph.disposeNodeMap( nodesPartition );    
  }

  /**
   * Try to find the core layout as an instance of {@link s} in the (decorated) core layout.
   * @return null if no such instance is found
   */
  s findOrthogonalEdgeRouter() {
    ILayoutAlgorithm coreLayout = getCoreLayout();
    while( coreLayout instanceof ILayoutStage) {
      if( coreLayout instanceof s) {
        return (s)coreLayout;
      }
      coreLayout = ((ILayoutStage)coreLayout).getCoreLayout();
      if( Scope.z ) break;
    }
    return null;
 }

  /**
   * Hides the given edges before the nodes. Both lists are emptied.
   */
  void hideEdgesAndNodes( EdgeList edges, NodeList nodes, LayoutGraph graph ) {
    while( !edges.isEmpty() ) {
      graph.hide( edges.popEdge() );
      if( Scope.z ) return;
    }
    while( !nodes.isEmpty() ) {
      graph.hide( nodes.popNode() );
      if( Scope.z ) break;
    }
  }

  void unhideIntersectingEdges( EdgeList unhiddenEdges, NodeList unhiddenNodes, EdgeList sourceEdges, LayoutGraph graph ) {
    final Rectangle2D tmpRect = new Rectangle2D();
    unhiddenEdges.clear();
    unhiddenNodes.clear();

    // Only unhidden nodes are visible here, so this box covers the current partition. Each side is
    // widened by 10; a 100x50 box becomes 120x70, shifted by -10 on each axis.
    Rectangle2D partBBox = LayoutGraphUtilities.getBoundingBox( graph, graph.getNodeCursor() );
    partBBox.setFrame( partBBox.getX() - 10, partBBox.getY() - 10, partBBox.getWidth() + 20, partBBox.getHeight() + 20 );
    for( IEdgeCursor ce = sourceEdges.edges(); ce.ok(); ce.next() ) {
      Edge e = ce.edge();
      for( ICursor pc = graph.getPathList( e ).cursor(); pc.ok(); pc.next() ) {
        YPoint bendPoint = (YPoint)pc.current();
        if( partBBox.contains( bendPoint.x, bendPoint.y ) ) {
          unhiddenEdges.add( e );
          // A null graph means the node is currently hidden. It is unhidden before the edge,
          // because an edge can only be unhidden while both of its end nodes are in the graph.
          if( e.source().getGraph() == null ) {
            graph.unhide( e.source() );
            unhiddenNodes.add( e.source() );
          }
          if( e.target().getGraph() == null ) {
            graph.unhide( e.target() );
            unhiddenNodes.add( e.target() );
          }
          graph.unhide( e );
          // One bend inside the box is enough; the remaining path points are skipped.
          break;
        }
      }
      //edges can have bendPoints but neither source nor target inside the bbox
      INodeLayout nl = graph.getLayout( e.source() );
      tmpRect.setFrame( nl.getX(), nl.getY(), nl.getWidth(), nl.getHeight() );
      // End nodes whose bounds overlap the box are exposed as obstacles, even when no bend of the
      // edge lies inside the box.
      if( e.source().getGraph() == null && partBBox.intersects( tmpRect ) ) {
        graph.unhide( e.source() );
        unhiddenNodes.add( e.source() );
      }
      nl = graph.getLayout( e.target() );
      tmpRect.setFrame( nl.getX(), nl.getY(), nl.getWidth(), nl.getHeight() );
      if( e.target().getGraph() == null && partBBox.intersects( tmpRect ) ) {
        graph.unhide( e.target() );
        unhiddenNodes.add( e.target() );
      }      
      if( Scope.z ) break;
    }
  }
  
  /**
   * Assign partition values to the nodes of the graph stored in the given node map.
   * @return the number of partitions
   */
  int assignPartitions( LayoutGraph graph, INodeMap nodePartition, int maxNodesPerPartition ) {
    Node[] nodes = graph.getNodeArray();
    final Comparator xComparator = new NodeCoordinateComparator( graph, true );
    final Comparator yComparator = new NodeCoordinateComparator( graph, false );
    return assignPartitionsRecursive( nodePartition, maxNodesPerPartition, nodes, 0, nodes.length, xComparator, yComparator, true, 0 );
  }
  
  
  int assignPartitionsRecursive( INodeMap nodePartition, int maxNodesPerPartition, Node[] nodes, int fromIndex, int toIndex, Comparator<Object> xComparator, Comparator<Object> yComparator, boolean vertical, int currentPartition ) {
    if( !Scope.z ){
      // A range is a leaf when it holds at most maxNodesPerPartition nodes. Each leaf gets the
      // next consecutive partition number, so the numbers run from 0 to the returned count minus
      // one.
      if( toIndex - fromIndex - 1 < maxNodesPerPartition ) {
        // set node partitions
        for( int i = fromIndex; i < toIndex; i++ ) {
          if( !Scope.z ) nodePartition.setInt( nodes[ i ], currentPartition );
        }
        currentPartition++;
      } else {
        // Sorts by x when vertical is true and by y otherwise. The axis alternates at each level,
        // giving a k-d-tree-like split of the node positions.
        Comparators.sort( nodes, fromIndex, toIndex, vertical ? xComparator : yComparator );
        // The split index is fromIndex plus (size - 1) / 2. For 5 nodes starting at 0, the halves
        // are [0,2) and [2,5).
        currentPartition = assignPartitionsRecursive( nodePartition, maxNodesPerPartition, nodes, fromIndex, fromIndex + (toIndex - fromIndex - 1) / 2, xComparator, yComparator, !vertical, currentPartition );
        if( !Scope.z ) currentPartition = assignPartitionsRecursive( nodePartition, maxNodesPerPartition, nodes, fromIndex + (toIndex - fromIndex - 1) / 2, toIndex, xComparator, yComparator, !vertical, currentPartition );
      }
    }
    return currentPartition;
  }
  
  /**
   * Returns the mean of width and height over all nodes, or 0 for an empty graph. For example, one
   * 30x10 node gives 20.
   */
  double averageNodeSize( LayoutGraph graph ) { 
    if( graph.isEmpty() ) return 0;
    double avg = 0d;
    for( INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next() ) {
      avg += graph.getWidth( nc.node() ) + graph.getHeight( nc.node() );
      if( Scope.z ) break;
    }
    // The sum holds width plus height per node, so it is divided by twice the node count.
    return avg / (2d * graph.nodeCount());
  }
  
  /**
   * Marks the nodes that have an edge to another partition and computes the grid rectangles
   * for the grid size that yields the fewest rectangles.
   * @return a {@link java.util.Set} containing the rectangles or <code>null</code> if no edge connects different partitions
   */
  Set<Object> findBestGridCells( LayoutGraph graph, IDataProvider partitions ) { 
    final double avgNodeSize = averageNodeSize( graph );
    final INodeMap intersectingPartitions = Maps.createIndexNodeMap(new boolean[graph.nodeCount()]);
    //mark nodes that have at least one adjacent edge leaving their partition
    for( IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next() ) {
      Edge edge = ec.edge();
      if( partitions.getInt( edge.source() ) != partitions.getInt( edge.target() ) ) {
        intersectingPartitions.setBool( edge.source(), true );
        intersectingPartitions.setBool( edge.target(), true );
      }
      if( Scope.z ) break;
    }
        
    Set bestGridCells = computeGridRectangles( graph, intersectingPartitions, avgNodeSize );
    if( bestGridCells == null ) return null;
    double gridWidth = avgNodeSize;
    int numberOfGridCells = bestGridCells.size();
    //search lower gridSizes    
    for( double currentWidth = avgNodeSize / 2; currentWidth > 10; currentWidth /= 2 ) {
      Set gridCells = computeGridRectangles( graph, intersectingPartitions, currentWidth );
      if( !Scope.z ){
      if( gridCells != null && gridCells.size() < numberOfGridCells ) {           
        numberOfGridCells = gridCells.size();
        bestGridCells = gridCells;
        gridWidth = currentWidth;
      }
      }else break;
    }
    //search higher gridSizes    
    for( double currentWidth = avgNodeSize * 2; currentWidth < 1000; currentWidth *= 2 ) {
      Set gridCells = computeGridRectangles( graph, intersectingPartitions, currentWidth );
      if( !Scope.z ){
      if( gridCells != null && gridCells.size() < numberOfGridCells ) {           
        numberOfGridCells = gridCells.size();
        bestGridCells = gridCells;
        gridWidth = currentWidth;
      } }else break;     
    }
    //produce result
    return computeGridRectangles( graph, intersectingPartitions, gridWidth );
  }
  
  /**
   * Covers the unmarked nodes with grid cells of the given width; once such a node reaches a grid cell
   * of a marked node, its own bounds are used instead. Adjacent rectangles are merged afterwards.
   * @return the rectangles or <code>null</code> if there are none
   */
  Set<Object> computeGridRectangles( LayoutGraph graph, IDataProvider intersectingPartition, double gridWidth ) { 
    final Set partitions = new HashSet();
    final Set gridRectangles = new HashSet();
    final Rectangle2D tmpRect = new Rectangle2D();

    double x = 0, y = 0, w = 0, h = 0;
    //collect the grid cells covered by the marked nodes
    for( final INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next() ) {
      Node n = nc.node();
      if( !Scope.z ){
      if( intersectingPartition.getBool( n ) ) {
        x = graph.getX( n );
        y = graph.getY( n );
        w = graph.getWidth( n );
        h = graph.getHeight( n );
        // The start is snapped down to a multiple of gridWidth. For x=45 and a width of 20, the
        // cells start at 40 and 60, and the loop stops once it reaches x+w.
        for (double tx = ((int) (x / gridWidth)) * gridWidth; tx < x + w; tx += gridWidth) {
          for (double ty = ((int) (y / gridWidth)) * gridWidth; ty < y + h ; ty += gridWidth) {
            tmpRect.setFrame( tx, ty, gridWidth, gridWidth );
            if( !Scope.z ){
            // Set membership depends on rectangle value equality. tmpRect is reused, so a copy is
            // what gets stored.
            if( !gridRectangles.contains( tmpRect ) ) {
              gridRectangles.add( tmpRect.getBounds2D() );
            }
            }else break;
          }
             if( Scope.z ) break;    
        }                    
      }
      
      }else break;
    }
    //cover the unmarked nodes
    nodeLoop:for( final INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next() ) {
      Node n = nc.node();
      if( !intersectingPartition.getBool( n ) ) {
        x = graph.getX( n );
        y = graph.getY( n );
        w = graph.getWidth( n );
        h = graph.getHeight( n );
        for (double tx = ((int) (x / gridWidth)) * gridWidth; tx < x + w; tx += gridWidth) {
          for (double ty = ((int) (y / gridWidth)) * gridWidth; ty < y + h ; ty += gridWidth) {
            tmpRect.setFrame( tx, ty, gridWidth, gridWidth );
            // Once an unmarked node touches a cell of a marked node, its own bounds replace any
            // cells added for it so far, and the next node is processed.
            if( gridRectangles.contains( tmpRect ) ) {
              tmpRect.setFrame( x, y, w, h );
              partitions.add( tmpRect.getBounds2D() );
              continue nodeLoop;
            }
            if( !partitions.contains( tmpRect ) ) {
              partitions.add( tmpRect.getBounds2D() );
            }
          }
        }
      }
      if( Scope.z ) break;
    }
    if( partitions.isEmpty() )
      return null;

    //process result: combine rectangles in x direction
    Rectangle2D[] array = (Rectangle2D[])partitions.toArray( new Rectangle2D[ partitions.size() ] );
    // Sorting by y and then x places rectangles of the same row next to each other, so horizontal
    // neighbours can be merged in one pass.
    Comparators.sort( array, new RectangleYXComparator() );
    Rectangle2D last = array[ 0 ];
    rectLoop:for( int i = 1; i < array.length; ++i ) {
      Rectangle2D r = array[ i ];
      if( !Scope.z )
      if( last.getMaxX() == r.getMinX() && last.getMinY() == r.getMinY() ) {
        // The rectangle is removed from the hash set before its frame changes and added again
        // afterwards. This keeps its hash bucket consistent.
        partitions.remove( last );
        partitions.remove( r );
        last.setFrame( last.x, last.y, last.width + r.width, last.height );
        partitions.add( last );
        // last is not advanced, so a run of touching cells keeps growing into one rectangle.
        continue rectLoop;
      }
      last = r;
      if( Scope.z ) break; 
    } 
    array = (Rectangle2D[])partitions.toArray( new Rectangle2D[ partitions.size() ] );

    //combine rectangles in y direction
    Comparators.sort( array, new RectangleXYComparator() );
    last = array[ 0 ];
    rectLoop:for( int i = 1; i < array.length; ++i ) {
      Rectangle2D r = array[ i ];
      if( !Scope.z ){
      if( last.getMaxY() == r.getMinY() && last.getMinX() == r.getMinX()
          && last.getMaxX() == r.getMaxX() ) {
        partitions.remove( last );
        partitions.remove( r );
        last.setFrame( last.x, last.y, last.width, last.height + r.height );
        partitions.add( last );
        continue rectLoop;
      }
      }else break;
      last = r;
    }    
    return partitions;
  }

  /**
   * Checks that all edges are routed and that the graph has at least threshold nodes and edges.
   */
  boolean isRoutingRequired( final LayoutGraph graph, final s oer ) {
    // Partitioning only applies when the router is set to route all edges and the combined count
    // of nodes and edges reaches the threshold.
    return((byte)oer.getScope().value() == (byte)Scope.ROUTE_ALL_EDGES.value())
    && (graph.nodeCount() + graph.edgeCount()) >= getThreshold();
  }

  /**
   * Compares nodes by one coordinate and then by the other.
   */
  static class NodeCoordinateComparator implements Comparator<Object> {
    LayoutGraph graph;
    boolean horizontal;
    
    NodeCoordinateComparator( LayoutGraph graph, boolean horizontal ) {
      this.graph = graph;
      this.horizontal = horizontal;
    }
    
    @Override
    public int compare(  Object o1,  Object o2 ) {
      // Compares by the primary coordinate first and breaks ties with the other coordinate.
      int c = horizontal ? Comparators.compare( graph.getX( (Node)o1 ), graph.getX( (Node)o2 ) ) : Comparators.compare( graph.getY( (Node)o1 ), graph.getY( (Node)o2 ) );
      if( c != 0 ) return c;
      return !horizontal ? Comparators.compare( graph.getX( (Node)o1 ), graph.getX( (Node)o2 ) ) : Comparators.compare( graph.getY( (Node)o1 ), graph.getY( (Node)o2 ) );
    }
      
  }

  private final static class RectangleXYComparator implements Comparator<Object> {   
    public RectangleXYComparator() {} 
    
    @Override
    public final int compare(  Object o1,  Object o2 ) {
      final Rectangle2D r1 = (Rectangle2D)o1, r2 = (Rectangle2D)o2;
      int c = Comparators.compare( r1.x, r2.x );
      if( c != 0 ) return c;
      return Comparators.compare( r1.y, r2.y );
    }
  }    

  private final static class RectangleYXComparator implements Comparator<Object> {    
    public RectangleYXComparator() {}

    @Override
    public final int compare(  Object o1,  Object o2 ) {
      final Rectangle2D r1 = (Rectangle2D)o1, r2 = (Rectangle2D)o2;
      int c = Comparators.compare( r1.y, r2.y );
      if( c != 0 ) return c;
      return Comparators.compare( r1.x, r2.x );
    }
  }  
  
}
