package y.G.Q.A;

/**
 * Gives the size of the corners that the layered layout cuts off the orthogonal routes of edges.
 */
interface BendBuilder {
   /**
    * Returns the length of the shortest segment of a route whose corners are cut, for an edge that
    * keeps the given distance to other edges along the cut.
    */
   double Ă(double distance);
}
