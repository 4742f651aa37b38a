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

  public sA Ē() {
    // The section name comes from ċ(), not from a literal as in other generators.
    final sA result = new sA(ċ());
    result.ā(NUMBER_OF_NODES_KEY, helper.Ą());
    result.ā(NUMBER_OF_EDGES_KEY, helper.ą());
    result.ă(ALLOW_CYCLES_KEY, helper.ā());
    result.ă(ALLOW_SELFLOOPS_KEY, helper.ă());
    result.ă(ALLOW_MULTIPLE_EDGES_KEY, helper.ć());
    return result;
  }

  public void ĉ() {
    final sA config = ă();
    helper.ā(config.Ĕ(NUMBER_OF_NODES_KEY));
    helper.Ă(config.Ĕ(NUMBER_OF_EDGES_KEY));
    helper.ā(config.Ę(ALLOW_CYCLES_KEY));
    helper.Ă(config.Ę(ALLOW_SELFLOOPS_KEY));
    helper.ă(config.Ę(ALLOW_MULTIPLE_EDGES_KEY));
  }

  public void ć() {
    Č().Ő();
    Č().Ř();
  }

  public void Đ() {
    final gA graph = Č();
    helper.Ą(graph);
    // Without a view, a 10000 by 10000 area is used, as in the planar generator.
    Dimension viewSize = Ć() != null ? Ć().ċ().getSize() : new Dimension(10000, 10000);
    int idx = 0;
    F nc = graph.Ď();
    while (nc.ă()) {
      V n = nc.ĉ();
      LA nr = graph.Ģ(n);
      // Math.random() is below 1, so centers stay 40 pixels inside the view. A width of 800 gives
      // x between 40 and 760.
      double x = 40 + (viewSize.width - 80) * Math.random(); // translate into view
      double y = 40 + (viewSize.height - 80) * Math.random(); // translate into view
      nr.setCenter(x, y);
      // Labels here start at 0.
      nr.setLabelText(Integer.toString(idx));
      nc.Ă();
      idx++;
    }
  }

}
