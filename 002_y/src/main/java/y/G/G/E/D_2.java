/*
 * Assigns edges to node sides by solving a flow problem on a separate network built for that
 * purpose. A source feeds each node of in-degree below four and each port whose value port.ā().Ć()
 * is below four. Ports above four, and the port returned by dataProvider.ċ(), drain into a sink.
 * Each edge becomes an arc from its port to the port of its paired edge. The flows read back
 * become per-edge strings of '>' and '<' plus a per-edge value. Ports flagged by C_2 block
 * incoming flow and, when filtering is on, keep their edges.
 */
package y.G.G.E;

import y.A.J;
import y.A.K;
import y.A.L;
import y.A.M;
import y.A.V;
import y.A.X;
import y.G.G.C.I;
import y.G.G.C.P;
import y.G.H.Z;

/**
 * Computes port assignments on node sides.
 */
public class D_2 implements I {
  protected y.A.E graph;
  protected P dataProvider;
  /**
   * Filled by buildPortGraph and read by assignLabels: portEdges maps each edge to its arc, and
   * sourceEdges maps it to the arc from its source node's supply node.
   */
  private M portEdges;
  private M sourceEdges;
  /**
   * Added before flooring flow values, so a result of 2.9995 still counts as 3.
   */
  private static double EPSILON = 0.001;
  private int labelLength = 0;
  private static final Integer ZERO_COST = new Integer(0);
  private static final Integer ONE_COST = new Integer(1);
  private static final Integer THREE_COST = new Integer(3);
  private boolean filterPorts = false;

  /**
   * Returns the label length computed by the last run.
   */
  public int getLabelLength() {
    return this.labelLength;
  }

  public void ā(P dp) {
    this.dataProvider = dp;
    this.graph = dp.Ă();
  }

  /**
   * The network must be built before labels are assigned, because assignLabels reads the arcs that
   * buildPortGraph records.
   */
  public void ċ() {
    y.A.E portGraph = new y.A.E();
    K nodeCapacities = portGraph.ē();
    M edgeCosts = portGraph.ġ();
    M edgeCapacities = portGraph.ġ();

    // create a graph that models the network flow problem
    buildPortGraph(portGraph, nodeCapacities, edgeCosts, edgeCapacities);
    M infoTag = graph.ġ();
    assignLabels(portGraph, nodeCapacities, edgeCosts, edgeCapacities, infoTag);

    // An edge passes the filter if it has a non-empty label or if either its port or its paired
    // edge's port is flagged in the cycle-port map.
    if (filterPorts) {
      final y.G.H.A_2 tmpRep = dataProvider.getPlanarInformation();
      final L nf = graph.Ă("y.layout.orthogonal.general.NodeSplitter.NODE_FACES");
      y.E.D_2 filter = new y.E.D_2() {
        public boolean Ă(Object obj) {
          J edge = (J) obj;
          return (((String) infoTag.Ą(edge)).length() > 0) || nf.Ă(tmpRep.Ą(edge)) || nf.Ă(tmpRep.Ą(tmpRep.Ċ(edge)));
        }
      };
      y.G.G.C.B_2.ā(graph, dataProvider, filter, null);
    }
    dataProvider.ā(infoTag, graph.ą().ċ(), y.G.G.C.A_2.ć);

    graph.ā(infoTag);
    graph.ā(this.sourceEdges);
    graph.ā(this.portEdges);

    portGraph.ā(nodeCapacities);
    portGraph.ā(edgeCosts);
    portGraph.ā(edgeCapacities);
  }

  /**
   * Constructs a network flow graph that is used to compute an edge assignment to node sides.
   */
  private void buildPortGraph(y.A.E portGraph, K nodeCapacities, M edgeCosts, M edgeCapacities) {
    // Capacity of ordinary arcs, e.g. 40 when graph.Ċ() is 10.
    Integer bigCost = new Integer(4 * graph.Ċ());
    V s = portGraph.ć();
    V t = portGraph.ć();
    this.sourceEdges = graph.ġ();
    this.portEdges = graph.ġ();

    K tmpNodes = graph.ē();
    y.G.H.D_2 portNodes = dataProvider.Ĕ();
    final L nf = graph.Ă("y.layout.orthogonal.general.NodeSplitter.NODE_FACES");

    // connect nodes with in-degree below 4 to the source via a tmp node
    for (y.A.F nit = graph.Ď(); nit.ă(); nit.Ă()) {
      V node = nit.ĉ();
      // In-degree 1 gives a supply of 3 and in-degree 3 gives 1; nodes of in-degree four or more
      // get no supply node.
      if (node.inDegree() < 4) {
        V tmpNode = portGraph.ć();
        nodeCapacities.ā(tmpNode, ZERO_COST);
        J tmpEdge = portGraph.ā(s, tmpNode);
        edgeCosts.ā(tmpEdge, ZERO_COST);
        edgeCapacities.ā(tmpEdge, 4 - node.inDegree());
        tmpNodes.ā(node, tmpNode);
      }
    }


    // create a node for each port and connect it to source or sink by its degree
    for (Z pit = dataProvider.Ď();
         pit.ă(); pit.Ă()) {
      y.G.H.P port = pit.ĕ();
      V portNode = portGraph.ć();
      nodeCapacities.ā(portNode, ZERO_COST);
      // For example, value 2 draws 2 from the source and value 7 drains 3, while value 4 gets
      // neither arc. The special port only drains, with capacity equal to its value plus four.
      if (port.ā().Ć() < 4 &&
              dataProvider.ċ() != port) {
        J e = portGraph.ā(s, portNode);
        edgeCosts.ā(e, ZERO_COST);
        edgeCapacities.ā(e, 4 - port.ā().Ć());
      }
      if ((port.ā().Ć() > 4) && (dataProvider.ċ() != port)) {
        J e = portGraph.ā(portNode, t);
        edgeCosts.ā(e, ZERO_COST);
        edgeCapacities.ā(e, port.ā().Ć() - 4);
      }
      if (dataProvider.ċ() == port) {
        J e = portGraph.ā(portNode, t);
        edgeCosts.ā(e, ZERO_COST);
        edgeCapacities.ā(e, port.ā().Ć() + 4);
      }
      portNodes.ā(port, portNode);
    }

    // connect each port node along its edges and map the source edges
    for (Z pit = dataProvider.Ď();
         pit.ă(); pit.Ă()) {

      y.G.H.P port = pit.ĕ();
      V sourceNode = (V) portNodes.Ą(port);

      // Arcs cost one each; an arc into a flagged cycle port gets capacity zero, so no flow can
      // enter that port.
      for (X eit = port.ā(); eit.ă(); eit.Ă()) {
        J edge = eit.ċ();
        y.G.H.P oppositePort = dataProvider.Ď(dataProvider.Đ(edge));
        V targetNode = (V) portNodes.Ą(oppositePort);

        J ee = portGraph.ā(sourceNode, targetNode);
        edgeCosts.ā(ee, ONE_COST);
        portEdges.ā(edge, ee);

        boolean isSpecialEdge = nf.Ă(oppositePort);

        if (isSpecialEdge) {
          edgeCapacities.ā(ee, ZERO_COST);
        } else {
          edgeCapacities.ā(ee, bigCost);
        }

        // map source edges
        V sourceUs = (V) tmpNodes.Ą(edge.source());
        // The arc has capacity three and cost zero, and it is recorded so that assignLabels can
        // read its flow.
        if (sourceUs != null) {
          J eds = portGraph.ā(sourceUs, sourceNode);
          edgeCosts.ā(eds, ZERO_COST);
          edgeCapacities.ā(eds, THREE_COST);
          sourceEdges.ā(edge, eds);
        }
      }
    }

    graph.ā(tmpNodes);

    // create the exact capacity of the source
    int sum = 0;
    // The source's supply is the sum of its outgoing capacities and the sink demands the same
    // amount, e.g. arcs of 3, 2 and 1 give 6 and −6.
    X oit = s.outEdges();

    for (; oit.ă(); oit.Ă()) {
      J nextEdge = oit.ċ();
      int capa = edgeCapacities.ā(nextEdge);
      sum += capa;
    }
    nodeCapacities.ā(s, sum);
    nodeCapacities.ā(t, -sum);
  }

  /**
   * Solves the flow problem and stores the resulting flow of each edge as its label.
   */
  protected void assignLabels(y.A.E portGraph, K nodeCapacities, M edgeCosts, M edgeCapacities, M infoTag) {
    // The label is the paired edge's arc flow written as '>' followed by the edge's own arc flow
    // written as '<'; flows of 2 and 1 give ">><".
    this.labelLength = 0;
    M epmtpt = portGraph.ġ();

    B_2 pa = new B_2();
    pa.ā(portGraph, null, edgeCapacities, edgeCosts, nodeCapacities, epmtpt, null);

    for (X oit = graph.ą(); oit.ă(); oit.Ă()) {
      J edge = oit.ċ();
      double targetCost;
      double sourceCost;

      StringBuffer sb = new StringBuffer();

      targetCost = epmtpt.ā(portEdges.Ą(edge));
      J oppositeEdge = dataProvider.Đ(edge);
      J tmpOppositeEdge = (J) portEdges.Ą(oppositeEdge);
      sourceCost = epmtpt.ā(tmpOppositeEdge);
      appendRepeated(sb, sourceCost, '>');

      appendRepeated(sb, targetCost, '<');

      this.labelLength += sb.length();
      infoTag.ā(edge, sb.toString());
      // Edges leaving nodes of in-degree below four get 1 plus the flow on their supply arc; all
      // other edges get 1.
      if (edge.source().inDegree() < 4) {
        J tmpEdge = (J) sourceEdges.Ą(edge);
        int tmpCost = epmtpt.ā(tmpEdge);
        dataProvider.ć(edge, 1 + tmpCost);
      } else {
        dataProvider.ć(edge, 1);
      }

    }
    // The label lengths are summed over all edges and then halved.
    this.labelLength /= 2;
    portGraph.ā(epmtpt);
  }

  /**
   * Appends floor(cost + 0.001) copies of the character, so zero flow appends nothing.
   */
  private static void appendRepeated(StringBuffer sb, double cost, char s) {
    for (int i = 0, l = (int) Math.floor(cost + EPSILON); i < l; ++i) {
      sb.append(s);
    }
  }

  /**
   * Returns whether ports are filtered after the assignment.
   */
  public boolean isFilterPorts() {
    return this.filterPorts;
  }

  /**
   * Sets whether ports are filtered after the assignment.
   */
  public void setFilterPorts(boolean filterPorts) {
    this.filterPorts = filterPorts;
  }
}
