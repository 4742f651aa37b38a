package y.G.Q.A;

/**
 * A constraint on the layers of nodes, with a priority for resolving conflicts between
 * constraints.
 */
public interface IA {
   /**
    * The priority of this constraint.
    */
   int ą();

   /**
    * Sets the priority of this constraint.
    */
   void ā(int priority);
}
