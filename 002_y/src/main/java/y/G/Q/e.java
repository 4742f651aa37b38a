package y.G.Q;

/**
 * The layerer of {@link ConstraintLayerer} under the names the layer orderers use: it assigns the
 * layers while keeping the constraints given to the factory of {@link #Ą(y.A.E)}.
 */
public class e extends ConstraintLayerer {

   /** Sets whether the layering is not optimized after the constraints are met. */
   public void ĩ(boolean skipOptimization) {
      setSkipOptimization(skipOptimization);
   }

   /**
    * Creates the factory of the layer constraints of the given graph; the constraints are read by
    * the layerer run on that graph.
    */
   public static B_2 Ą(y.A.E graph) {
      // Each call makes a new factory on the graph; this wrapper only forwards to it.
      return new B_2(createConstraintFactory(graph));
   }

   /**
    * Collects layer constraints between nodes.
    */
   public static class B_2 {
      /**
       * All constraints go straight to this factory; this class keeps none itself.
       */
      private final ConstraintFactory factory;

      B_2(ConstraintFactory factory) {
         this.factory = factory;
      }

      /** Places the two nodes in the same layer. */
      public void ā(Object first, Object second) {
         factory.addEqual(first, second);
      }

      /** Places the first node in a layer above the second one. */
      public void Ă(Object above, Object below) {
         factory.addLess(above, below);
      }

      /** Places the first node at least the given number of layers above the second one. */
      public void ā(Object above, Object below, int gap) {
         // Unlike the two-argument ā, which puts the nodes in one layer, this overload puts the
         // first node above.
         factory.addLess(above, below, gap);
      }

      /**
       * Places the first node at least the given number of layers above the second one; the weight
       * tells how important the constraint is.
       */
      public void ā(Object above, Object below, int gap, int weight) {
         factory.addLess(above, below, gap, weight);
      }

      /** Places the first node at least the given number of layers below the second one. */
      public void Ă(Object below, Object above, int gap) {
         // Unlike the two-argument Ă, the first argument here is the lower node.
         factory.addGreater(below, above, gap);
      }

      /**
       * Places the first node at least the given number of layers below the second one; the weight
       * tells how important the constraint is.
       */
      public void Ă(Object below, Object above, int gap, int weight) {
         factory.addGreater(below, above, gap, weight);
      }

      /** Releases the constraints from the graph. */
      public void Ă() {
         factory.dispose();
      }
   }
}
