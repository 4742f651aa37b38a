/*
 * Runs a staged layout pipeline on the shape and scales the node centers it produces. In b(), each
 * edge for which v.r returns false is first passed to v.c, and every edge then gets the value 1
 * through v.d and v.c. When the mode q equals s, two tf constraints are added for each face that
 * the face data provider flags. An rc pipeline with r passes then gets the stage chosen by u,
 * followed by gb, and writes the centers into a node map. Each center is scaled by o and set on
 * the graph, so b(shape) and b(scale) must be called before b().
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Runs the layout pipeline on the shape and scales the resulting node
 * positions.
 */
class nf implements ee
{
  public static final short x = 0;
  public static final short s = 1;
  public static final short p = 2;

  // the current shape to work on
  private QuasiOrthogonalShape v;
  // the graph that is modified
  private LayoutGraph t;
  
  /**
   * Both the mode and the pipeline stage default to x.
   */
  private short q = x;
  private short u = x;
  
  private int r = 3;
  
  /**
   * Both coordinates of every center are multiplied by o, so a center at (2,3) with o = 10 becomes
   * (20,30).
   */
  public int o;

  private boolean w = false;

  public nf(){
  }
  
  @Override
  public void b(QuasiOrthogonalShape shape){
    this.v = shape;
    this.t = (LayoutGraph) this.v.q();
  }
  
  @Override
  public void b(int scale){
    this.o = scale;
  }
  
  public void e(short mode){
    this.q = mode;
  }
  
  public void d(short stage){
    this.u = stage;
  }
  
  public int l() {
    return r;
  }

  public void d(int passes) {
    this.r = passes;
  }

  public boolean k() {
    return w;
  }

  public void e(boolean compactOutput) {
    this.w = compactOutput;
  }

  @Override
  public void b(){
    Edge[] edges = t.getEdgeArray();
    String flag = PlanarInformation.b();
    for(Edge e: edges){
      if(flag == null){
        break;
      }
      if(!v.r(e)){
        this.v.c(e);
      }
    }

    IEdgeCursor ec = this.v.q().getEdgeCursor();
    while (ec.ok()) {
      this.v.d(ec.edge(), 1);
      if (flag == null) {
        break;
      }
      this.v.c(ec.edge(), 1.0);
      ec.next();
    }

    IDataProvider dp = this.t.getDataProvider(FaceDataKeys.NODE_FACE_DP_KEY);
    if(q == s){
	    faces:
	    for(ICursor fc = v.o(); fc.ok(); fc.next()){
	        Face face = (Face)fc.current();
            
	        if(dp.getBool(face)){
	          // collect the source nodes of the corner edges by side
	          Node[] corners = new Node[4];
	          
	          for(IEdgeCursor fec = face.edges(); fec.ok(); fec.next() ) {
	            Edge edge = fec.edge();
	            int cornerType = v.l(edge);
	            if(flag == null) {
	              break faces;
	            }
	   
	            // The source of a corner edge goes into the slot named by its side index, and a
	            // later edge on the same side overwrites it. A slot that no edge fills stays null.
	            if(cornerType == 1) {
	              corners[v.b(edge).b()] = edge.source();
	            }
	          }
	          // The bottom constraint runs from side 1 to side 0, and the right constraint runs
	          // from side 2 to side 1.
	          tf bottom = new tf(corners[1], corners[0], 2, 1, qe.d);
	          this.v.b(bottom);
	          tf right  = new tf(corners[2], corners[1], 2, 1, qe.f);
	          this.v.b(right);
	        }
	        if(flag == null) {
	          break;
	        }
	    }
    }

    // create the layout pipeline
    rc lpu = new rc();
    lpu.b(r);
    
    switch(u){
      case x:
        lpu.b(new pe());
        lpu.b(new gb());
        if (flag != null) {
          break;
        }
      case s:
        lpu.b(new cg());
        lpu.b(new gb());
        if (flag != null) {
          break;
        }
      case p:
        lpu.b(new af());
        lpu.b(new gb());
        break;
      default:
        break;
    }
    // The pipeline fills this map with a YPoint center per node, which is read during scaling and
    // disposed afterwards.
    INodeMap result = t.createNodeMap();
    
    lpu.b(this.v);
    lpu.c(w);
    lpu.b(result);
    int scaleX = this.o;
    int scaleY = this.o;

    INodeCursor nodeCursor = t.getNodeCursor();
    while (nodeCursor.ok()) {
      Node node = nodeCursor.node();
      YPoint center = (YPoint)result.get(node);
      YPoint scaledCenter = new YPoint(center.getX() * scaleX, center.getY() * scaleY);
      result.set(node, scaledCenter);
      t.setCenter(node, scaledCenter.getX(), scaledCenter.getY());
      nodeCursor.next();
      if (flag == null) {
        return;
      }
    }
    t.disposeNodeMap(result);

  }
}
