package y.G.Q.A;

/**
 * The routing style settings of an edge, as read through {@link SA#Ă()}. Each value is a style
 * constant, <code>0</code> standing for the plain style.
 */
public interface dA {
   /**
    * The default routing style of the edge.
    */
   byte Ą();

   /**
    * The routing style used where the edge's ends are constrained.
    */
   byte Ć();

   /**
    * The routing style used where the edge shares its bends with a partner edge.
    */
   byte Ċ();

   /**
    * The routing style used for the other edges.
    */
   byte Ĉ();
}
