/*
 * Builds a planar graph by letting config lay out a scratch graph of type E within the view size.
 * It then copies that scratch graph's nodes, centers and edges into the graph returned by Č().
 * config keeps its values between calls: createSpecification() reads its getters as starting
 * values, and ĉ() writes the chosen values back through its setters.
 */
package A.A.A.A.A;

import java.awt.Dimension;

import y.A.E;
import y.A.F;
import y.A.J;
import y.A.K;
import y.A.V;
import y.A.X;
import y.B.j;
import y.D.sA;
import y.I.O;
import y.J.LA;
import y.J.MB;
import y.J.gA;

/**
 * Graph generator that creates planar graphs with a predefined number of
 * nodes and edges.
 */
public class PlanarGenerator extends j {

  private final static String NUMBER_OF_NODES_KEY = "NUMBER_OF_NODES";
  private final static String NUMBER_OF_EDGES_KEY = "NUMBER_OF_EDGES";
  private final static String CONNECTED_KEY = "CONNECTED";
  private final static String UPWARD_PLANAR_KEY = "UPWARD_PLANAR";

  G config = new G();

  public PlanarGenerator() {
    super("PLANAR");
  }

  public sA createSpecification() {
    final sA result = new sA(ċ());
    result.ā(NUMBER_OF_NODES_KEY, config.getNodeCount());
    result.ā(NUMBER_OF_EDGES_KEY, config.getEdgeCount());
    result.ă(CONNECTED_KEY, config.isConnected());
    // UPWARD_PLANAR_KEY is paired with isDone and setDone on config.
    result.ă(UPWARD_PLANAR_KEY, config.isDone());
    return result;
  }

  public void ĉ() {
    final sA conf = ă();
    config.setNodeCount(conf.Ĕ(NUMBER_OF_NODES_KEY));
    config.setEdgeCount(conf.Ĕ(NUMBER_OF_EDGES_KEY));
    config.setConnected(conf.Ę(CONNECTED_KEY));
    config.setDone(conf.Ę(UPWARD_PLANAR_KEY));
  }

  public void ć() {
    Č().Ő();
    Č().Ř();
  }

  public void doLayout() {
    final gA graph = Č();
    final E tmpGraph = new E();
    // create positions
    final K positions = tmpGraph.ē();

    // get current view dimensions

    final MB view = Ć();
    // With no view, a 10000 by 10000 area is passed to the layout.
    final Dimension dim = (view == null) ?
        new Dimension(10000, 10000) :view.ċ().getSize();

    // create layout
    config.layout(tmpGraph, positions, dim.width, dim.height);

    // apply layout

    graph.Ą();
    int counter = 1;
    // Copies are stored by each scratch node's index(), so the edge loop below can find the copies
    // of an edge's ends; every node must therefore be copied before any edge.
    final V[] n = new V[tmpGraph.Ĝ()];
    F nit = tmpGraph.Ď();
    while (nit.ă()) {
      final V v = graph.ć();
      n[nit.ĉ().index()] = v;
      final LA nr = graph.Ģ(v);
      final O p = (O) positions.Ą(nit.ĉ());
      nr.setCenter(p.ā(), p.Ă());
      // Labels count from 1 in the order the scratch graph's nodes are visited.
      nr.setLabelText(Integer.toString(counter));
      nit.Ă();
      ++counter;
    }
    tmpGraph.ā(positions);
    for (X eit = tmpGraph.ą(); eit.ă(); eit.Ă()) {
      final J e = eit.ċ();
      graph.ā(n[e.source().index()], n[e.target().index()]);
    }
  }

}
