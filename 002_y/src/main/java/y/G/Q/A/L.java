package y.G.Q.A;

/**
 * A level that nodes can be assigned to. Levels are ordered by their natural order; equal
 * levels share one index.
 */
public interface L extends Comparable {
   /**
    * The index of this level among the distinct levels.
    */
   int ě();

   /**
    * Sets the index of this level among the distinct levels.
    */
   void ā(int index);
}
