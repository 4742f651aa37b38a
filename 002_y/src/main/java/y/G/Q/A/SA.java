package y.G.Q.A;

/**
 * The layout settings of one edge, as read through {@link nA#Đ()}: the minimum lengths of its
 * first and last segments, its minimum distance to other edges and its minimum length.
 */
public interface SA {
   /**
    * The minimum length of the segment at the edge's source.
    */
   double ą();

   /**
    * The minimum length of the segment at the edge's target.
    */
   double Č();

   /**
    * The minimum distance between this edge and other edges.
    */
   double Ĉ();

   /**
    * The minimum length of the edge.
    */
   double Ċ();

   /**
    * The routing style settings of the edge.
    */
   dA Ă();
}
