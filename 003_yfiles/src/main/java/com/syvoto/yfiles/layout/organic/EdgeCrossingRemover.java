package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Geom;
import com.syvoto.yfiles.algorithms.GraphElementInsertion;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Builds a triangulation of the node positions of a context by inserting
 * the points in x/y order, improves it by in-circle edge flips and reports
 * the resulting neighbor pairs back to the context.
 */
class EdgeCrossingRemover
{
  private EdgeCrossingRemover(){}


  /**
   * Triangulates the positions of the given context and reports each
   * adjacent pair of positions to it.
   */
  public final static void removeEdgeCrossings(EdgeCrossingContext ctx)
  {
    NodePosition[] points = ctx.getPositions();

    //make sure that the points are correctly sorted

    Comparators.sort(points, new PointOrderComparator());

    double minx = -Double.MAX_VALUE;
    double miny = -Double.MAX_VALUE;    

    // points with equal x must have strictly increasing y
    for(int i=0;i<points.length;++i){
      NodePosition currentPoint = points[i];
      double currentX = currentPoint.getX();
      double currentY = currentPoint.getY();
      
      // Only points with exactly the same x as the previous one are adjusted; y may grow past the
      // next point's y, which stays consistent because each check uses the adjusted predecessor.
      if(minx==currentX){
        if(currentY<=miny){
          currentY = miny+0.1;
          currentPoint.setY(currentY);
        }
      }
      minx = currentX;
      miny = currentY;
    }
    
    LayoutGraph graph = ctx.getGraph();
    // maps each edge to its reverse edge

    IEdgeMap map = graph.createEdgeMap();

    Edge triang = createInitialTriangulation(ctx,points,map);
    
    // Fewer than two points yield no triangulation, so no flips are done.
    if(triang!=null)
    {
      uncrossEdges(ctx,map,triang);
    }
    
    graph.disposeEdgeMap(map);

    // Old connections are cleared before new pairs are reported.
    ctx.clearConnections();
    
    
    Edge aregas[] = graph.getEdgeArray();


    for (int i=0;i<aregas.length;++i)
    {
      Edge edge = aregas[i];

      // Each triangulation edge exists in both directions, so only the direction from lower to
      // higher node index is reported; every edge is then removed from the graph.
      if ( edge.source().index() < edge.target().index() )
      { // both directions exist, so each pair is reported once
        ctx.connect(ctx.getPosition(edge.source()),ctx.getPosition(edge.target()));
      }
      graph.removeEdge(edge);
      
    }
  }

  /**
   * Flips edges of the triangulation that violate the in-circle criterion.
   * @param ctx the context object
   * @param path the map from each edge to its reverse edge
   * @param startEdge an edge of the face whose edges are left unchanged
   **/
  private static void uncrossEdges(EdgeCrossingContext ctx,IEdgeMap path,Edge startEdge){
    // With three or fewer positions there is no pair of triangles to flip.
    if(ctx.getPositionCount() <= 3) return;
    
    LayoutGraph graph = ctx.getGraph();
    boolean[] visited = new boolean[graph.edgeCount()];
    
    Edge exitEdge=startEdge;

    // mark the edges of the face containing the start edge
    do
    {
      visited[exitEdge.index()] = true;
      exitEdge = prevOutEdgeMapped(exitEdge,path);
    }while(startEdge!=exitEdge);

    ArrayList edges = new ArrayList(graph.nodeCount()*6);
    for (IEdgeCursor ec = graph.getEdgeCursor();ec.ok();ec.next()){
      edges.add(ec.edge());
    }

    while(!edges.isEmpty()){
        Edge e = (Edge)edges.remove(edges.size() - 1);
        Edge f = (Edge) path.get(e);
        
        // An edge is skipped if it or its reverse lies on the marked face.
        if(visited[e.index()] || visited[f.index()]){
          continue;
        }

        Edge ePrev = prevOutEdgeMapped(f,path);
        Edge fPrev = prevOutEdgeMapped(e,path);
        
        NodePosition v1 = ctx.getPosition(ePrev.source());
        NodePosition v2 = ctx.getPosition(ePrev.target());
        NodePosition v3 = ctx.getPosition(fPrev.source());
        NodePosition v4 = ctx.getPosition(fPrev.target());
       
        // The flip is only tried if the quadrilateral around e is convex, so the new diagonal
        // stays inside it.
        if(isLeftTurn(v4,v1,v2) && isLeftTurn(v2,v3,v4))
        {// in-circle test
          // A positive sign means v4 lies inside the circle through v1, v2, v3; the diagonal is
          // then swapped and the four bordering edges are queued again.
          if(inCircleSign(v1,v2,v3,v4) > 0){
            Edge ePrevPrev = prevOutEdgeMapped(ePrev,path);
            Edge fPrevPrev = prevOutEdgeMapped(fPrev,path);

            edges.add(ePrev);
            edges.add(ePrevPrev);
            edges.add(fPrev);
            edges.add(fPrevPrev);

            graph.changeEdge(e,ePrevPrev,fPrev,GraphElementInsertion.AFTER,GraphElementInsertion.AFTER);
            graph.changeEdge(f,fPrevPrev,ePrev,GraphElementInsertion.AFTER,GraphElementInsertion.AFTER);
          }
        }
    }
  }

  /**
   * Returns 1, -1 or 0 depending on the sign of the in-circle determinant
   * of the query point <code>q</code> and the circle through <code>p1</code>,
   * <code>p2</code> and <code>p3</code>.
   * 
   * @param p1 reference point
   * @param p2 second point of the circle
   * @param p3 third point of the circle
   * @param q the query point
   * @return the sign of the determinant
   */
  private static int inCircleSign(NodePosition p1,NodePosition p2,NodePosition p3,NodePosition q){
    double x1 = p1.getX();
    double y1 = p1.getY();
    double x2 = p2.getX()-x1;
    double y2 = p2.getY()-y1;
    // Coordinates are shifted by p1 to keep the determinant to a 3x3 form with smaller values.
    double r1 = x2*x2+y2*y2;

    double x3 = p3.getX()-x1;
    double y3 = p3.getY()-y1;
    double r2 = x3*x3+y3*y3;

    double c1 = y3*r1-y2*r2;
    double c2 = x2*r2-x3*r1;
    double c3 = x3*y2-x2*y3;
    
    double x = q.getX() - x1;
    double y = q.getY() - y1;

    double V = c1*x + c2*y + c3 * (x*x + y*y);

    return V != 0 ? V>0 ? 1 : -1 : 0;
  }
  
  private static Edge createInitialTriangulation(EdgeCrossingContext ctx, NodePosition[] points, IEdgeMap path){
    if(points.length<2){
      return null;//need at least two points to create any sort of triangulation
    }

    LayoutGraph graph = ctx.getGraph();

    NodePosition p1 = points[0];
    NodePosition p2 = points[1];
    
    Edge e,f;
    
    e=graph.createEdge(p1.getNode(),p2.getNode());
    f=graph.createEdge(p2.getNode(),p1.getNode());
        
    path.set(e,f);
    path.set(f,e);

    //now for each further point,
    //we try to enclose it inside the polygon.
    
    for (int i=2;i<points.length;++i){
      // Starts from the edge most recently added at the previous point and walks the hull until
      // the new point lies to the right of an edge.
      e = p2.getNode().lastOutEdge();
      f = e;

      p2 = points[i];

      do{
        e = nextOutEdgeMapped(e,path);
        if(!isPointLeftOfEdge(p2,e,ctx)){
          //adjust the triangulation

          do{
            f = prevOutEdgeMapped(e,path);

            // Each new edge pair is stored in the reverse map so later walks can move between
            // faces.
            Edge l = graph.createEdge(f.source(),f,p2.getNode(),null,GraphElementInsertion.AFTER,GraphElementInsertion.AFTER);
            Edge m = graph.createEdge(p2.getNode(),f.source());

            path.set(l,m);
            path.set(m,l);


            e = f;


          }while(isPointLeftOfEdge(p2,e,ctx));

          break;
        }
      }while(true);
    }
    
    // The last created edge belongs to the outer face and serves as start edge for uncrossEdges.
    return graph.lastEdge();
  }
  
  private static Edge nextOutEdgeMapped(Edge e,IDataProvider provider){
    Edge ret = e.nextOutEdge();
    // Out edges are treated as cyclic: past the last comes the first.
    if(ret==null){
      ret = e.source().firstOutEdge();
    }

    return (Edge) provider.get(ret);
  }

  private static Edge prevOutEdgeMapped(Edge e,IDataProvider provider){
    Edge fwd = (Edge) provider.get(e);
    Edge ret = fwd.prevOutEdge();
    if(ret==null){
      ret = fwd.source().lastOutEdge();
    }
    
    return ret;
  }

  private static boolean isLeftTurn(NodePosition p,NodePosition r,NodePosition q){
    double order = Geom.orientation(p.getX(), p.getY(), r.getX(), r.getY(), q.getX(), q.getY());
    return order > 0;
  }

  /**
   * Checks whether a point lies left of an edge.
   * @param p a point to be placed left of the edge
   * @param e an edge to get the other points
   * @param ctx the context object
   * @return a boolean flag
   **/
  private static boolean isPointLeftOfEdge(NodePosition p,Edge e, EdgeCrossingContext ctx){
    
    NodePosition q = ctx.getPosition(e.source());
    NodePosition r = ctx.getPosition(e.target());
    
    //  the sign of this value determines whether p is left of the edge (q,r)
    double order = Geom.orientation(p.getX(), p.getY(), q.getX(), q.getY(), r.getX(), r.getY());
    return order > 0;
  }
  
  private static final class PointOrderComparator implements Comparator<Object>{
    public PointOrderComparator(){}
    @Override
    public final int compare(Object point1,Object point2){
      final NodePosition p1 = (NodePosition)point1;
      final NodePosition p2 = (NodePosition)point2;
      
      
      // Orders by x, then by y; equal points compare as 0.
      if(p1.getX()<p2.getX()){
        return -1;
      }else{
        if(p1.getX()>p2.getX()){
          return 1;
        }
        
        if(p1.getY()<p2.getY()){
          return -1;
        }else {
          return p1.getY()>p2.getY() ? 1 : 0;
        }
      }
    }
  }}
