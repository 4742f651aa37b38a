package y.G.Q.A;

/**
 * The ordered sequence of the layers of a layered graph.
 */
public interface t {
   /**
    * The number of layers.
    */
   int Ă();

   /**
    * The layer at the given index.
    */
   s Ă(int index);

   /**
    * Inserts a new, empty layer of the given type at the given index and returns it.
    */
   s ā(byte type, int index);

   /**
    * Removes the layer at the given index.
    */
   void ā(int index);

   /**
    * Creates a new, empty sequence of layers of the same kind.
    */
   t ā();
}
