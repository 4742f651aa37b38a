package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;

/**
 * Assigns bends to the edges of the shape. A flow network is built from the
 * nodes and faces of the shape and solved; the flow on the network edges
 * between faces determines the bend string of each edge.
 */
class nc implements sc
{
  // the current graph we work on
  protected Graph wb;

  /**
   * The graph of this shape becomes wb in b(QuasiOrthogonalShape), which must run before b().
   */
  protected QuasiOrthogonalShape pb;

  // network edge between the two faces of an edge
  private IEdgeMap rb;
  // network edge from the supply node of an edge's source to its face
  private IEdgeMap vb;

  private static double yb = 0.001;
  private int xb = 0;

  /**
   * The same values serve both maps: 0 and 1 in edgeCapacity, and 0 and 3 in reverseMatch.
   */
  private static final Integer sb = 0;
  private static final Integer qb = 1;
  private static final Integer tb = 3;

  private boolean ub = false;

  public nc(){
  }

  @Override
  public int c() {
    return xb;
  }

  @Override
  public void b(QuasiOrthogonalShape shape){
    this.pb = shape;
    this.wb = this.pb.q();
  }

  @Override
  public void b(){
    Graph tmpGraph = new Graph();
    INodeMap faceSupply = tmpGraph.createNodeMap();
    IEdgeMap edgeCapacity = tmpGraph.createEdgeMap();
    IEdgeMap reverseMatch = tmpGraph.createEdgeMap();

    b(tmpGraph, faceSupply, edgeCapacity, reverseMatch);

    // Holds one string of '>' and '<' characters per graph edge.
    IEdgeMap edgePathDefinition = wb.createEdgeMap();
    b(tmpGraph, faceSupply, edgeCapacity, reverseMatch, edgePathDefinition);

    // wrap the bend strings in a data provider and pass it on
    if(ub) {
      IDataProvider labels = wb.getDataProvider(FaceDataKeys.NODE_FACE_DP_KEY);
      SimplePlanarInformation planarInfo = pb.s();

      sd.b(wb, pb, new _b(edgePathDefinition, labels, planarInfo), null);
    }

    // Runs before the maps are disposed, because it is handed edgePathDefinition.
    pb.b(edgePathDefinition, wb.getEdgeCursor().edge(),
        qe.i);

    wb.disposeEdgeMap(edgePathDefinition);
    // vb and rb are created on wb while the network is built, so they are disposed on wb here.
    wb.disposeEdgeMap(vb);
    wb.disposeEdgeMap(rb);
    tmpGraph.disposeNodeMap(faceSupply);
    tmpGraph.disposeEdgeMap(edgeCapacity);
    tmpGraph.disposeEdgeMap(reverseMatch);
  }

  private void b(Graph tmpGraph, INodeMap faceSupply, IEdgeMap edgeCapacity, IEdgeMap reverseMatch){
    // Example: 10 graph edges give 40, the value for links into faces the provider does not mark.
    Integer MAX = 4*wb.edgeCount();
    String flag = PlanarInformation.b();

    Node source = tmpGraph.createNode();
    Node sink = tmpGraph.createNode();
    vb = wb.createEdgeMap();
    rb = wb.createEdgeMap();
    // maps nodes of the graph to their supply nodes
    INodeMap faceMap = wb.createNodeMap();

    // maps faces to their network nodes
    FaceDataMap flagMap = pb.b();

    IDataProvider dataProvider = wb.getDataProvider(FaceDataKeys.NODE_FACE_DP_KEY);

    // connect all nodes with in-degree < 4 to the source
    INodeCursor nodeCursor = wb.getNodeCursor();
    while (nodeCursor.ok()) {
      Node v = nodeCursor.node();
      // Only these nodes get a supply node, so faceMap, and later vb, hold entries only for them.
      if (v.inDegree() < 4) {
        Node node = tmpGraph.createNode();
        faceSupply.set(node, sb);
        Edge edge = tmpGraph.createEdge(source, node);
        edgeCapacity.set(edge, sb);
        // Example: a node with in-degree 1 gets 3 and one with in-degree 3 gets 1.
        reverseMatch.setInt(edge, 4 - v.inDegree());

        faceMap.set(v, node);
      }
      nodeCursor.next();
      if (flag == null) {
        break;
      }
    }

    boolean linkFaces = true;
    IFaceCursor fc = shapeFaces();
    while (fc.ok()) {
      Face face = fc.getFace();
      Node node = tmpGraph.createNode();
      faceSupply.set(node, sb);
      int size = face.edges().size();
      if (flag == null) {
        if (size == 0) {
          wb.disposeNodeMap(faceMap);
        }
        linkFaces = false;
        break;
      }

      // connect node to the source if the face has less than 4 corners
      if (size < 4 && pb.x() != face) {
        Edge edge1 = tmpGraph.createEdge(source, node);
        edgeCapacity.set(edge1, sb);
        // Example: a face with 3 edges gets 1 on its link from the source.
        reverseMatch.setInt(edge1, 4 - face.edges().size());
      }
      // connect node to the sink if the face has more than 4 corners
      if (face.edges().size() > 4 && pb.x() != face) {
        Edge edge1 = tmpGraph.createEdge(node, sink);
        edgeCapacity.set(edge1, sb);
        reverseMatch.setInt(edge1, face.edges().size() - 4);
      }
      // connect the node of the outer face to the sink
      if (pb.x() == face) {
        Edge edge1 = tmpGraph.createEdge(node, sink);
        edgeCapacity.set(edge1, sb);
        // Example: an outer face with 6 edges gets 10, so it takes more than it would as an inner
        // face.
        reverseMatch.setInt(edge1, face.edges().size()+4);
      }
      flagMap.set(face,node);
      fc.next();
    }

    if (linkFaces) {
      for (fc = shapeFaces(); fc.ok(); fc.next()) {
        Face face = fc.getFace();
        Node source2 = (Node) flagMap.get(face);
        IEdgeCursor ec = face.edges();
        while (ec.ok()) {
          Edge edge = ec.edge();
          Face target = pb.e(pb.k(edge));
          Node target2 = (Node) flagMap.get(target);
          // connect to the face on the other side of the edge
          Edge pEdge = tmpGraph.createEdge(source2, target2);
          edgeCapacity.set(pEdge, qb);
          rb.set(edge, pEdge);

          // Links into faces the provider marks get 0 instead of MAX.
          boolean edgeAtOuter = dataProvider.getBool(target);
          if (edgeAtOuter) {
            reverseMatch.set(pEdge, sb);
          } else {
            reverseMatch.set(pEdge, MAX);
          }

          // if there is a supply node for edge.source(), connect it to the face
          Node tmpEdge   = (Node)faceMap.get(edge.source());
          // Null unless the source had in-degree below 4; the same test in the solving step reads
          // vb for exactly those edges.
          if(tmpEdge!=null){
            Edge tmpEdge2 = tmpGraph.createEdge(tmpEdge,source2);
            edgeCapacity.set(tmpEdge2,sb);
            reverseMatch.set(tmpEdge2,tb);
            vb.set(edge,tmpEdge2);
          }
          ec.next();
        }
      }
      wb.disposeNodeMap(faceMap);
    }

    // Example: two nodes of in-degree 2 and one face with 3 edges give 2 + 2 + 1 = 5 at the source
    // and -5 at the sink, so all supplies add up to zero.
    int flowSupply = 0;
    IEdgeCursor out = source.getOutEdgeCursor((Edge) null);
    while (out.ok()) {
      flowSupply+=reverseMatch.getInt(out.edge());
      out.next();
      if (flag == null) {
        return;
      }
    }
    faceSupply.setInt(source, flowSupply);
    faceSupply.setInt(sink, -1*flowSupply);
  }

  private IFaceCursor shapeFaces() {
    return pb.o();
  }

  protected void b(Graph tmpGraph, INodeMap faceSupply, IEdgeMap capacity, IEdgeMap reverseMatch, IEdgeMap edgeLabels)
  {
    // solve the flow network; the flow on each network edge is its length
    xb = 0;
    String flag = PlanarInformation.b();
    IEdgeMap length = tmpGraph.createEdgeMap();

    MinCostFlow solver = new MinCostFlow();
    solver.solve(tmpGraph, null, reverseMatch, capacity, faceSupply,
             length, null);

    IEdgeCursor ec = wb.getEdgeCursor();
    while (ec.ok()) {
      Edge edge = ec.edge();
      StringBuilder s = new StringBuilder();
      // Example: flows 2 here and 1 on the other link give "><<"; the '>' characters always come
      // first.
      int left = length.getInt(rb.get(edge));
      double right = length.getInt(rb.get(pb.k(edge)));
      b(s, right, '>');
      b(s, left, '<');
      xb += s.length();

      edgeLabels.set(edge, s.toString());

      if (flag == null) {
        return;
      }
      Node source = edge.source();
      // The same in-degree test as in the build step, so vb has an entry whenever it is read here.
      if(source.inDegree() < 4) {
        int extra = length.getInt(vb.get(edge));
        // Example: a flow of 2 on the supply link gives 3; edges from nodes with in-degree 4 or
        // more get 1.
        pb.e(edge, extra+1);
      } else {
        pb.e(edge, 1);
      }
      ec.next();
    }

    xb/=2;
    tmpGraph.disposeEdgeMap(length);
  }

  private static void b(StringBuilder builder, double count, char c) {
    // yb absorbs rounding, so 2.9996 still yields 3 characters; zero or negative counts append
    // nothing.
    int n = (int) Math.floor(count + yb);
    String flag = PlanarInformation.b();
    for (int i = 0; i < n; i++) {
      builder.append(c);
      if (flag == null) break;
    }
  }

  // whether the bend strings are passed on as a data provider
  public boolean k(){
    return ub;
  }

  public void g(boolean useDataProvider){
    ub = useDataProvider;
  }


  // Data provider that is true for edges with a non-empty bend string or
  // with a face on either side that the delegate marks.
  private final static class _b extends DataProviderAdapter
  {
    // the bend strings of the edges
    private final IEdgeMap uf;
    // the dp we delegate to
    private final IDataProvider vf;
    // the simple planar information of the original planarization
    private final SimplePlanarInformation wf;

    public _b(IEdgeMap labels, IDataProvider delegate, SimplePlanarInformation planarInfo) {
      this.uf = labels;
      this.vf = delegate;
      this.wf = planarInfo;
    }

    @Override
    public boolean getBool(Object dataHolder){
      Edge e = (Edge) dataHolder;
      // Every graph edge has a string by the time this runs, so the cast and length() get a value
      // for each edge.
      return ((String)uf.get(e)).length()>0 ||
          vf.getBool(wf.faceOf(e)) ||
          vf.getBool(wf.faceOf(wf.getReverse(e)));
    }
  }

}
