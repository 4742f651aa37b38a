package A.A.A.A.A;

import y.B.j;
import y.B.n;
import y.D.sA;
import y.J.gA;

/**
 * Generator that creates series parallel graphs.
 */
public class SeriesParallelGenerator extends j {

  private final static String NUMBER_OF_SERIAL_NODES_KEY = "NUMBER_OF_SERIAL_NODES";
  private final static String NUMBER_OF_PARALLEL_NODES_KEY = "NUMBER_OF_PARALLEL_NODES";
  private final static String SEED_KEY="SEED";

  public SeriesParallelGenerator() {
    super("SERIES_PARALLEL");
  }

  public sA createSpecification() {
    // Defaults come from a fresh I, not from the last applied configuration.
    final I helper = new I();
    final sA result = new sA(ċ());
     result.ā(NUMBER_OF_SERIAL_NODES_KEY, helper.getExtraEdges());
     result.ā(NUMBER_OF_PARALLEL_NODES_KEY, helper.getExtraNodes());
     return result;
   }

  public void doLayout() {
    final gA graph = Č();
    final sA config = ă();
    final I g = new I();
    g.setExtraNodes(config.Ĕ(NUMBER_OF_PARALLEL_NODES_KEY));
    g.setExtraEdges(config.Ĕ(NUMBER_OF_SERIAL_NODES_KEY));
    g.generate(graph);
    new n().ă(graph);
  }

}
