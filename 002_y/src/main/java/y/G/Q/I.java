package y.G.Q;

import y.A.A_2;
import y.A.K;
import y.G.mA;

/**
 * Assigns the nodes of a graph to layers, numbered from 0. Edges that would run against the
 * layering are reversed in the graph and reported.
 */
public interface I {
   /**
    * Stores the layer of every node in <code>layerMap</code>, reverses the edges that break the
    * cycles and adds them to <code>reversedEdges</code>. Returns the number of layers.
    */
   int ā(mA graph, K layerMap, A_2 reversedEdges);
}
