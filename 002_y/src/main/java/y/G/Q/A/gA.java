package y.G.Q.A;

/**
 * The layering information of one node ({@link PA}) that the steps of the layered layout may
 * change: the level the node is assigned to.
 */
public interface gA extends PA {
   /**
    * Assigns the node to the given level.
    */
   void Ă(L level);

   /**
    * The style settings of the node, or <code>null</code>.
    */
   y.G.nA ď();
}
