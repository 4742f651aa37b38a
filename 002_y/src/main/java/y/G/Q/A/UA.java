package y.G.Q.A;

import y.G.mA;

/**
 * Merges the layers of a group that was laid out on its own into the layers that hold the
 * content of its parent's layer.
 */
public interface UA {
   /**
    * Moves the nodes of the layers <code>group</code> into the layers <code>target</code>,
    * adding layers to <code>target</code> where it has fewer.
    */
   void ā(mA graph, l data, t group, t target);
}
