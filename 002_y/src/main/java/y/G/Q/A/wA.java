package y.G.Q.A;

import y.G.mA;

/**
 * A step of the layered layout that works on a graph whose nodes have been distributed to
 * layers, using the layering information of its nodes and edges.
 */
public interface wA {
   /**
    * Runs this step on the given graph with the given layers and layering information.
    */
   void ā(mA graph, t layers, l data);
}
