package y.G.O;

/**
 * The setting of a helper node of mode 4 that a plan ({@link Planner}) inserted above the children
 * that are not marked: the node takes a square of the given size, and the setting of its child.
 */
class Spec {
   /**
    * Key of the data provider that marks the nodes that are laid out apart from their unmarked
    * siblings; those siblings are moved under a helper node.
    */
   static final Object KEY = "y.G.O.Spec.KEY";

   /**
    * Both fields start at 0 and null; the setters take any value, including zero or negative sizes
    * and a null child.
    */
   private double size;
   private Props.Setting child;

   /** Sets the side of the square the node takes, in cells. */
   void setSize(double size) {
      this.size = size;
   }

   /** Sets the setting of the child of the node. */
   void setChild(Props.Setting child) {
      this.child = child;
   }
}
