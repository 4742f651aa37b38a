package y.G.Q.A;

import y.A.J;
import y.A.V;
import y.G.w;

/**
 * Creates the helper nodes and edges of the layered layout and takes the choices its steps make
 * for the ends of edges: the port constraints chosen for them while the layout runs, and the
 * edges whose ends share a layer.
 */
public interface eA {
   /**
    * Sets the port constraint used for the given end of the edge (its source end if
    * <code>source</code> is true) while the layout runs.
    */
   void ā(J edge, boolean source, w constraint);

   /**
    * Drops the port constraints set for both ends of the edge with {@link #ā(J, boolean, w)}.
    */
   void ą(J edge);

   /**
    * Registers the edge as one whose ends lie in the same layer; it has been taken out of the
    * graph for the layer-by-layer steps.
    */
   void ă(J edge);

   /**
    * Creates a node in the given layer through which the edges of the group with the given id run
    * together.
    */
   V ā(s layer, Object groupId);

   /**
    * Creates an edge from <code>source</code> to <code>target</code> that stands for a part of the
    * given edge.
    */
   J ă(V source, V target, J original);

   /**
    * Creates an edge from <code>source</code> to <code>target</code> that stands for a part of the
    * given edge and takes over its source end (if <code>atSource</code> holds) and its target end
    * (if <code>atTarget</code> holds): their ports and port constraints.
    */
   J ā(V source, V target, J original, boolean atSource, boolean atTarget);

   /** Sets the width of the given helper edge, the room it takes up beside other edges. */
   void ā(J edge, double width);

   /** Sets the height of the given helper edge. */
   void Ă(J edge, double height);

   /** Sets the level of the given helper edge. */
   void ā(J edge, int level);
}
