package A.A.A.A.A;

import y.A.E;
import y.A.V;
import y.E.N;

/**
 * Generates trees of arbitrary count, depth and child count.
 */
public class TreeBuilder {

  private int maxDepth = 5;
  private int maxChildCount = 4;
  private int nodeCount = 30;
  private N random;

  public TreeBuilder() {
    // Seeding from the clock gives a different tree for each instance.
    this(System.currentTimeMillis());
  }

  public TreeBuilder(long randomSeed) {
    this.random = new N(randomSeed);
  }

  public void setMaxDepth(int maxDepth) {
    this.maxDepth = maxDepth;
  }

  public int getMaxDepth() {
    return maxDepth;
  }

  public void setMaxChildCount(int maxChildCount) {
    this.maxChildCount = maxChildCount;
  }

  public int getMaxChildCount() {
    return maxChildCount;
  }

  public void setNodeCount(int nodeCount) {
    this.nodeCount = nodeCount;
  }

  public int getNodeCount() {
    return nodeCount;
  }

  /**
   * Creates a new graph instance and populates it with nodes according to
   * the setter methods of this class.
   * @return the newly created and initialized graph object.
   */
  public E createGraph() {
    E g = new E();
    build(g);
    return g;
  }
	

  /**
   * Populates the given graph  with nodes according to
   * the setter methods of this class.
   * @param g the graph instance to use.
   * @see #setNodeCount(int)
   * @see #setMaxChildCount(int)
   * @see #setMaxDepth(int)
   */
  public void build(E g){
    g.Ą();
    // nodeCount must be at least 1, since n[0] is always written.
    final V[] n = new V[nodeCount];
    final int[] depth = new int[nodeCount];
    n[0] = g.ć();
    depth[0] = 0;
    // if no children are allowed, only the root node is created
    int border = maxDepth <= 0 || maxChildCount <= 0 ? 1 : 0;
    // Stops early once border reaches i, which means every node is closed. With maxChildCount 1
    // and maxDepth 2, only 3 nodes are created whatever nodeCount is.
    for (int i = 1; i < nodeCount && border < i; i++) {
      // random parent among the still expandable nodes
      int p = random.ă(border, i);
      n[i] = g.ć();
      depth[i] = depth[p] + 1;
      g.ā(n[p], n[i]);
      // Invariant: n[0..border) can take no more children, and n[border..i) can still be parents.
      // depth is swapped along with n so the two arrays stay aligned.
      if (n[p].outDegree() >= maxChildCount) {
        //swap parent node with border node to stop further expansion
        int tmp = depth[p];
        depth[p] = depth[border];
        depth[border] = tmp;
        V tmpNode = n[p];
        n[p] = n[border];
        n[border] = tmpNode;
        border++;						
      }
      // Runs after the parent swap. Both p and border are below i, so n[i] is still the new child.
      if (depth[i] >= maxDepth) {
        //swap new child node with border node to prevent any expansion
        int tmp = depth[i];
        depth[i] = depth[border];
        depth[border] = tmp;
        V tmpNode = n[i];
        n[i] = n[border];
        n[border] = tmpNode; 
        border++;
      }						
    }
  }
}
