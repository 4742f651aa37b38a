/*
 * Fills the graph returned by Č() through helper.generate(), then scatters its nodes over the view
 * at random and labels them 0, 1, 2 and so on in node order. helper holds the settings between
 * calls: createSpecification() reads them as starting values and ĉ() writes them back.
 * ALLOW_CYCLES_KEY is tied to the directed setting and ALLOW_MULTIPLE_EDGES_KEY to the unbounded
 * one.
 */
package A.A.A.A.A;

import java.awt.Dimension;

import y.A.F;
import y.A.V;
import y.B.j;
import y.D.sA;
import y.J.LA;
import y.J.gA;

/**
 * Generator that creates random graphs with a given number of nodes and edges.
 */
public class RandomGenerator extends j {

  H helper = new H();

  private static final String NUMBER_OF_NODES_KEY = "NUMBER_OF_NODES";
  private static final String NUMBER_OF_EDGES_KEY = "NUMBER_OF_EDGES";
  private static final String ALLOW_CYCLES_KEY = "ALLOW_CYCLES";
  private static final String ALLOW_SELFLOOPS_KEY = "ALLOW_SELFLOOPS";
  private static final String ALLOW_MULTIPLE_EDGES_KEY = "ALLOW_MULTIPLE_EDGES";

  public RandomGenerator() {
    super("RANDOM");
  }

  public sA createSpecification() {
    final sA result = new sA(ċ());
    result.ā(NUMBER_OF_NODES_KEY, helper.getNodeCount());
    result.ā(NUMBER_OF_EDGES_KEY, helper.getEdgeCount());
    result.ă(ALLOW_CYCLES_KEY, helper.isDirected());
    result.ă(ALLOW_SELFLOOPS_KEY, helper.isSelfLoops());
    result.ă(ALLOW_MULTIPLE_EDGES_KEY, helper.isUnbounded());
    return result;
  }

  public void ĉ() {
    final sA config = ă();
    helper.setNodeCount(config.Ĕ(NUMBER_OF_NODES_KEY));
    helper.setEdgeCount(config.Ĕ(NUMBER_OF_EDGES_KEY));
    helper.setDirected(config.Ę(ALLOW_CYCLES_KEY));
    helper.setSelfLoops(config.Ę(ALLOW_SELFLOOPS_KEY));
    helper.setUnbounded(config.Ę(ALLOW_MULTIPLE_EDGES_KEY));
  }

  public void ć() {
    Č().Ő();
    Č().Ř();
  }

  public void doLayout() {
    final gA graph = Č();
    helper.generate(graph);
    // Without a view, a 10000 by 10000 area is used, as in the planar generator.
    Dimension viewSize = Ć() != null ? Ć().ċ().getSize() : new Dimension(10000, 10000);
    int idx = 0;
    F nc = graph.Ď();
    while (nc.ă()) {
      V n = nc.ĉ();
      LA nr = graph.Ģ(n);
      // Centers lie 40 units inside each border, so a width of 1000 gives x from 40 up to but not
      // including 960. Math.random() is not seeded, so positions differ on every run.
      double x = 40 + (viewSize.width - 80) * Math.random(); // translate into view
      double y = 40 + (viewSize.height - 80) * Math.random(); // translate into view
      nr.setCenter(x, y);
      nr.setLabelText(Integer.toString(idx));
      nc.Ă();
      idx++;
    }
  }

}
