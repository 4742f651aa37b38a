package y.G.O;

/**
 * The layout properties of a node in the grid based tree layout ({@link Context}): its size in
 * cells, from which the setting of the node for a layout mode is made ({@link #make}).
 */
class Props {
   /**
    * Key of the data provider (and acceptor) that holds the {@link Tag} of each node: the mode the
    * last plan ({@link Planner}) chose for it.
    */
   static final Object TYPE_KEY = "y.G.O.Props.TYPE_KEY";

   private final double width;
   private final double height;

   /** Creates the properties of a node of one cell. */
   Props() {
      // The default node takes a single cell in each direction.
      this(1.0D, 1.0D);
   }

   /** Creates the properties of a node of the given size in cells. */
   Props(double width, double height) {
      this.width = width;
      this.height = height;
   }

   /** Returns the width of the node in cells. */
   double width() {
      return this.width;
   }

   /** Returns the height of the node in cells. */
   double height() {
      return this.height;
   }

   /**
    * Makes the setting of the given node for the given layout mode. A pinned node keeps mode 3
    * however it was classified.
    */
   Setting make(y.A.V node, int mode, boolean pinned) {
      // Pinning overrides the mode; for example make(node, 1, true) gives mode 3 with pinned set,
      // and the size is taken from these properties.
      return new Setting(node, pinned ? 3 : mode, pinned, this.width, this.height);
   }

   /**
    * The mode noted for a node under {@link Props#TYPE_KEY}; a tag of kind 3 pins the node to its
    * mode.
    */
   static class Tag {
      final int kind;

      Tag(int kind) {
         // The kind is not checked; only kind 3 has a meaning, which is pinning.
         this.kind = kind;
      }
   }

   /**
    * How the subtree of a node is laid out: its layout mode, whether the mode is pinned, and the
    * size of the node in cells.
    */
   static class Setting {
      final y.A.V node;
      final int mode;
      final boolean pinned;
      final double width;
      final double height;

      Setting(y.A.V node, int mode, boolean pinned, double width, double height) {
         this.node = node;
         this.mode = mode;
         this.pinned = pinned;
         this.width = width;
         this.height = height;
      }
   }

   /**
    * The cell of a node in a {@link Context}: the properties of the node and the setting (a
    * {@link Setting} or a {@link Spec}) a plan put there.
    */
   static class Cell {
      private final Props info;
      /**
       * The content stays null until a plan puts a setting; put replaces it without a check of its
       * type.
       */
      private Object content;

      Cell(Props info) {
         this.info = info;
      }

      /** Returns the properties of the node. */
      Props info() {
         return this.info;
      }

      /** Puts the setting of the node, replacing the one before. */
      void put(Object content) {
         this.content = content;
      }
   }
}
