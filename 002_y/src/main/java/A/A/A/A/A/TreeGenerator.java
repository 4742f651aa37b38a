/*
 * Fills the graph returned by Č() with a random tree from one TreeBuilder, then numbers the nodes
 * from 1 in node order. The builder is created once with a time-based seed, so its random sequence
 * continues across builds instead of restarting. ĉ() stores the chosen values back into the
 * builder.
 */
package A.A.A.A.A;

import y.A.F;
import y.B.e;
import y.B.j;
import y.D.sA;
import y.J.gA;

/**
 * Generator that creates random tree graphs using {@link TreeBuilder}.
 */
public class TreeGenerator extends j {

  private TreeBuilder tree = new TreeBuilder();

  private final static String NODE_COUNT_KEY = "NODE_COUNT";
  private final static String MAX_DEPTH_KEY = "MAX_DEPTH";
  private final static String MAX_CHILD_COUNT_KEY = "MAX_CHILD_COUNT";
  private final static String ROOT_LABEL = "ROOT";

  public TreeGenerator() {
    super("TREE_GENERATOR");
  }

  public sA createSpecification() {
    final sA result = new sA("TREE_GENERATOR");
    result.ā(NODE_COUNT_KEY, tree.getNodeCount());
    result.ā(MAX_DEPTH_KEY, tree.getMaxDepth());
    result.ā(MAX_CHILD_COUNT_KEY, tree.getMaxChildCount());
    return result;
  }

  public void ĉ() {
    final sA config = ă();
    tree.setNodeCount(config.Ĕ(NODE_COUNT_KEY));
    tree.setMaxDepth(config.Ĕ(MAX_DEPTH_KEY));
    tree.setMaxChildCount(config.Ĕ(MAX_CHILD_COUNT_KEY));
  }

  public void ć() {
    new e().ă(Č());
  }

  public void doLayout() {
    final gA graph = Č();
    tree.build(graph);
		
    // attach labels to the nodes
    int idx = 1;
    final F nc = graph.Ď();
    while (nc.ă()) {
      final String label = Integer.toString(idx);
      graph.ā(nc.ĉ(), label);
      nc.Ă();
      idx++;
    }
    // The label call used for numbering is repeated with ROOT_LABEL on the node that graph.ĕ()
    // returns, but only when graph.Ę() is false.
    if (!graph.Ę()) {
      graph.ā(graph.ĕ(), ROOT_LABEL);
    }
  }

}
