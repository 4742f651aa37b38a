package y.G.Q.A;

/**
 * Gives the levels ({@link L}) that nodes can be assigned to by their index.
 */
interface LevelMap {
   /**
    * Returns the level with the given index, or <code>null</code> if there is none.
    */
   L ā(int index);
}
