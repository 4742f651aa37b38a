package y.F;

import java.util.List;

import y.A.E;
import y.A.L;

/**
 * This experimental class contains methods to create substructures like chains or cycles
 * from an input graph.
 */
public class Substructures {

  /**
   * Keys under which the optional labelings are registered on the graph while a finder runs; each
   * finder reads them from there.
   */
  static final Object EDGE_DIRECTEDNESS_KEY = "y.algo.Substructures.EDGE_DIRECTEDNESS_DPKEY";
  static final Object IGNORE_NODE_KEY = "y.algo.Substructures.IGNORE_NODE_DPKEY";
  static final Object NODE_TYPE_KEY = "y.algo.Substructures.NODE_TYPE_DPKEY";

  private Substructures(){}
  
  /**
   * Finds cycles in the input graph. The cycles are of minimal length <code>minSize</code>.
   * This method is equivalent to findCycles(graph, minSize, null). 
   * @return a <code>List</code> of list of nodes, where each element of the outer list models a cycle.
   */
  public static List findCycles(E graph, int minSize) {
    return findCycles(graph, minSize, null);
  }

  /**
   * Finds cycles in the input graph. The cycles are of minimal length <code>minSize</code>.
   * @param graph the input graph.
   * @param minSize minimum length of a cycle that will be reported.
   * @param nodeType an optional node labeling. If this parameter is not <code>null</code>, the 
   * <code>nodeType</code> has different values for different types of nodes in the input graph.
   * In this case only nodes of the same type are connected by a cycle. 
   * @return a <code>List</code> of list of nodes, where each element of the outer list models a cycle.
   */
  public static List findCycles(E graph, int minSize, L nodeType) {
    // Any labeling already registered is remembered so it can be restored after the search. With a
    // null argument the key is removed, so the finder never sees a labeling it was not given.
    L oldNodeType = graph.Ă(NODE_TYPE_KEY);
    if(nodeType != null){
      graph.ā(NODE_TYPE_KEY, nodeType);
    } else if(oldNodeType != null){
      graph.ą(NODE_TYPE_KEY);
    }
    
    CycleFinder f = new CycleFinder();
    // Lengths below 3 are raised to 3, so even a minSize of 0 or less reports only cycles of at
    // least three nodes.
    f.setMinLength(Math.max(3, minSize));
    List result = f.find(graph);
    // Restores the previous registration: the old labeling is put back, or the temporary one is
    // removed if there was none. After the call the graph's keys are as they were before.
    if(oldNodeType != null){
      graph.ā(NODE_TYPE_KEY, oldNodeType);
    } else if(nodeType != null){
      graph.ą(NODE_TYPE_KEY);
    }
    return result;
  }

  /**
   * Finds chains in the input graph. The chains are of minimal length <code>minSize</code>.
   * This method is equivalent to findChains(graph, minSize, null, null). 
   * @return a <code>List</code> of list of nodes, where each element of the outer list models a chain.
   */
  public static List findChains(E graph, int minSize) {
    return findChains(graph, minSize, null, null);
  }

  /**
   * Finds chains in the input graph. The chains are of minimal length <code>minSize</code>.
   * @param graph the input graph.
   * @param minSize minimum length of a chain that will be reported.
   * @param nodeType an optional node labeling. If this parameter is not <code>null</code>, the 
   * <code>nodeType</code> has different values for different types of nodes in the input graph.
   * In this case only nodes of the same type are connected by a chain. 
   * @param edgeDirected an optional edge directed labeling.  If this parameter is not <code>null</code>, the
   * <code>edgeDirected</code> labeling has different values for different types of edges in the input graph.
   * In this case only directed edges of the same direction are part of a chain.
   * If the <code>edgeDirected</code> parameter is <code>null</code>, edges are treated as undirected and
   * a chain may contain edges of different direction.
   * @return a <code>List</code> of list of nodes, where each element of the outer list models a chain.
   */
  public static List findChains(E graph, int minSize, L nodeType, 
      L edgeDirected) {
    // Both labelings follow the same save, replace and restore pattern; each is handled
    // independently of the other.
    L oldNodeType = graph.Ă(NODE_TYPE_KEY);
    if(nodeType != null){
      graph.ā(NODE_TYPE_KEY, nodeType);
    } else if(oldNodeType != null){
      graph.ą(NODE_TYPE_KEY);
    }
    
    L oldEdgeDirected = graph.Ă(EDGE_DIRECTEDNESS_KEY);
    if(edgeDirected != null){
      graph.ā(EDGE_DIRECTEDNESS_KEY, edgeDirected);
    } else if(oldEdgeDirected != null){
      graph.ą(EDGE_DIRECTEDNESS_KEY);
    }


    ChainFinder f = new ChainFinder();
    // Chains shorter than 3 are never reported, whatever minSize is given.
    f.setMinSize(Math.max(3, minSize));
    List result = f.findChains(graph);

    // The restore runs only after find returns, so an exception from the finder leaves the
    // temporary registrations in place.
    if(oldNodeType != null){
      graph.ā(NODE_TYPE_KEY, oldNodeType);
    } else if(nodeType != null){
      graph.ą(NODE_TYPE_KEY);
    }
    if(oldEdgeDirected != null){
      graph.ā(EDGE_DIRECTEDNESS_KEY, oldEdgeDirected);
    } else if(edgeDirected != null){
      graph.ą(EDGE_DIRECTEDNESS_KEY);
    }

    return result;
  }

  /**
   * Finds paths in the input graph. The paths are of minimal length <code>minSize</code>.
   * This method is equivalent to findPaths(graph, minSize, null, null). 
   * @return a <code>List</code> of list of nodes, where each element of the outer list models a path.
   */
  public static List findPaths(E graph, int minSize) {
    return findPaths(graph, minSize, null, null);
  }

  /**
   * Finds paths in the input graph. The paths are of minimal length <code>minSize</code>.
   * @param graph the input graph.
   * @param minSize minimum length of a path that will be reported.
   * @param nodeType an optional node labeling. If this parameter is not <code>null</code>, the 
   * <code>nodeType</code> has different values for different types of nodes in the input graph.
   * In this case only nodes of the same type are connected by a path. 
   * @param edgeDirected an optional edge directed labeling.  If this parameter is not <code>null</code>, the
   * <code>edgeDirected</code> labeling has different values for different types of edges in the input graph.
   * In this case only directed edges of the same direction are part of a path.
   * If the <code>edgeDirected</code> parameter is <code>null</code>, edges are treated as undirected and
   * a path may contain edges of different direction.
   * @return a <code>List</code> of list of nodes, where each element of the outer list models a path.
   */
  public static List findPaths(E graph, int minSize, L nodeType, 
      L edgeDirected) {
    
    L oldNodeType = graph.Ă(NODE_TYPE_KEY);
    if(nodeType != null){
      graph.ā(NODE_TYPE_KEY, nodeType);
    } else if(oldNodeType != null){
      graph.ą(NODE_TYPE_KEY);
    }
    L oldEdgeDirected = graph.Ă(EDGE_DIRECTEDNESS_KEY);
    if(edgeDirected != null){
      graph.ā(EDGE_DIRECTEDNESS_KEY, edgeDirected);
    } else if(oldEdgeDirected != null){
      graph.ą(EDGE_DIRECTEDNESS_KEY);
    }

    PathFinder f = new PathFinder();
    // Paths may be as short as 2, unlike the other finders, which require at least 3.
    f.setMinLength(Math.max(2, minSize));
    // The finder is configured as closed for every call made from this method.
    f.setClosed(true);
    List result = f.find(graph);
    
    if(oldNodeType != null){
      graph.ā(NODE_TYPE_KEY, oldNodeType);
    } else if(nodeType != null) {
      graph.ą(NODE_TYPE_KEY);
    }

    if(oldEdgeDirected != null){
      graph.ā(EDGE_DIRECTEDNESS_KEY, oldEdgeDirected);
    } else if(edgeDirected != null) {
      graph.ą(EDGE_DIRECTEDNESS_KEY);
    }

    return result;
  }

  /**
   * Finds all trees in the input graph.
   * This method is equivalent to findTrees(graph, minSize, null, null). 
   * @param graph the input graph.
   * @param minSize the minimal size of the returned trees.
   * @return a <code>List</code> of list of nodes, where each element of the outer list models a tree.
   */
  public static List findTrees(E graph, int minSize) {
    return findTrees(graph, minSize, null, null);
  }
  
  /**
   * Finds all trees in the input graph. 
   * @param graph the input graph.
   * @param minSize the minimal size of the returned trees.
   * @param nodeType an optional node labeling. If this parameter is not <code>null</code>, the 
   * <code>nodeType</code> has different values for different types of nodes in the input graph.
   * In this case only nodes of the same type are connected by a tree. 
   * @param edgeDirected an optional edge directed labeling.  If this parameter is not <code>null</code>, the
   * <code>edgeDirected</code> labeling has different values for different types of edges in the input graph.
   * In this case only directed edges of the same direction are part of a tree.
   * If the <code>edgeDirected</code> parameter is <code>null</code>, edges are treated as undirected and
   * a tree may contain edges of different direction.
   * @return a <code>List</code> of list of nodes, where each element of the outer list models a tree.
   */
  public static List findTrees(E graph, int minSize, L nodeType, 
      L edgeDirected) {
    L oldNodeType = graph.Ă(NODE_TYPE_KEY);
    if(nodeType != null){
      graph.ā(NODE_TYPE_KEY, nodeType);
    } else if(oldNodeType != null) {
      graph.ą(NODE_TYPE_KEY);
    }

    L oldEdgeDirected = graph.Ă(EDGE_DIRECTEDNESS_KEY);
    if(edgeDirected != null){
      graph.ā(EDGE_DIRECTEDNESS_KEY, edgeDirected);
    } else if(oldEdgeDirected != null) {
      graph.ą(EDGE_DIRECTEDNESS_KEY);
    }

    IA f = new IA();
    // Trees likewise have a lower bound of 3 on minSize.
    f.setMinDegree(Math.max(3, minSize));
    List result = f.ā(graph);
    
    if(oldNodeType != null){
      graph.ā(NODE_TYPE_KEY, oldNodeType);
    } else if(nodeType != null) {
      graph.ą(NODE_TYPE_KEY);
    }

    if(oldEdgeDirected != null){
      graph.ā(EDGE_DIRECTEDNESS_KEY, oldEdgeDirected);
    } else if(edgeDirected != null){
      graph.ą(EDGE_DIRECTEDNESS_KEY);
    }

    return result;
  }
  
  /**
   * Finds simple cycles in the input graph. The cycles are of minimal length <code>minSize</code>.
   * This method is equivalent to findSimpleCycles(graph, minSize, null, null). 
   * @return a <code>List</code> of list of nodes, where each element of the outer list models a cycle.
   */
  public static List findSimpleCycles(E graph, int minSize) {
    return findSimpleCycles(graph, minSize, null, null);
  }

  /**
   * Finds simple cycles in the input graph. The cycles are of minimal length <code>minSize</code>.
   * @param graph the input graph.
   * @param minSize minimum length of a cycle that will be reported.
   * @param nodeType an optional node labeling. If this parameter is not <code>null</code>, the 
   * <code>nodeType</code> has different values for different types of nodes in the input graph.
   * In this case only nodes of the same type are connected by a cycle. 
   * @param edgeDirected an optional edge directed labeling.  If this parameter is not <code>null</code>, the
   * <code>edgeDirected</code> labeling has different values for different types of edges in the input graph.
   * In this case only directed edges of the same direction are part of a cycle.
   * If the <code>edgeDirected</code> parameter is <code>null</code>, edges are treated as undirected and
   * a cycle may contain edges of different direction.
   * @return a <code>List</code> of list of nodes, where each element of the outer list models a cycle.
   */
  public static List findSimpleCycles(E graph, int minSize, L nodeType, 
      L edgeDirected) {
    
    L oldNodeType = graph.Ă(NODE_TYPE_KEY);
    if(nodeType != null){
      graph.ā(NODE_TYPE_KEY, nodeType);
    } else if(oldNodeType != null){
      graph.ą(NODE_TYPE_KEY);
    }
    L oldEdgeDirected = graph.Ă(EDGE_DIRECTEDNESS_KEY);
    if(edgeDirected != null){
      graph.ā(EDGE_DIRECTEDNESS_KEY, edgeDirected);
    } else if(oldEdgeDirected != null){
      graph.ą(EDGE_DIRECTEDNESS_KEY);
    }

    SimpleCycleFinder f = new SimpleCycleFinder();
    // The same lower bound of 3 applies to simple cycles.
    f.setMinLength(Math.max(3, minSize));
    List result = f.find(graph);
    if(oldNodeType != null){
      graph.ā(NODE_TYPE_KEY, oldNodeType);
    } else if(nodeType != null){
      graph.ą(NODE_TYPE_KEY);
    }
    if(oldEdgeDirected != null){
      graph.ā(EDGE_DIRECTEDNESS_KEY, oldEdgeDirected);
    } else if(edgeDirected != null){
      graph.ą(EDGE_DIRECTEDNESS_KEY);
    }

    return result;
  }
}
