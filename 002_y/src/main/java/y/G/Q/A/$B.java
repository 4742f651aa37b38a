/*
 * Holds a grid spacing, either read from a graph's data provider or given directly, and rounds
 * values down or up to multiples of it. A spacing that is not positive turns the grid off, and
 * then both rounding methods return their input unchanged.
 */
package y.G.Q.A;

import y.G.mA;

/**
 * The grid the routed edges of a layered layout are snapped to: its spacing, or no grid at all
 * when the spacing is not positive. Coordinates are rounded to multiples of the spacing.
 */
public class $B {
   /**
    * Key of the data provider that gives the graph the spacing of its grid (a number). A graph
    * without it, or with a spacing that is not positive, has no grid.
    */
   public static final Object Ą = "y.G.Q.A.$B.GRID_SPACING_DPKEY";

   private final double spacing;

   /**
    * Creates the grid with the given spacing; a spacing that is not positive means no grid.
    */
   public $B(double spacing) {
      // Zero, negative and NaN spacings are all stored as 0, so Ă() and getSpacing agree when the
      // grid is off.
      this.spacing = spacing > 0.0D ? spacing : 0.0D;
   }

   /**
    * Returns the grid registered with the given graph under {@link #Ą}, or a grid that is off
    * when the graph has none.
    */
   public static $B ā(mA graph) {
      y.A.L provider = graph.Ă(Ą);
      // The provider is queried with the graph itself as the key object.
      Object value = provider == null ? null : provider.Ą(graph);
      // A stored $B is returned as it is, a Number becomes a new grid, and anything else,
      // including null, gives a grid that is off.
      if (value instanceof $B) {
         return ($B)value;
      }
      return new $B(value instanceof Number ? ((Number)value).doubleValue() : 0.0D);
   }

   /**
    * Whether the grid is on.
    */
   public boolean Ă() {
      return this.spacing > 0.0D;
   }

   /**
    * The spacing of the grid, 0 when it is off.
    */
   public double getSpacing() {
      return this.spacing;
   }

   /**
    * Rounds the value down to the grid, for example 27 to 20 with spacing 10. Without a grid the
    * value is returned as it is.
    */
   public double ā(double value) {
      // floor moves negative values away from zero; with spacing 10, -27 becomes -30.
      return Ă() ? Math.floor(value / this.spacing) * this.spacing : value;
   }

   /**
    * Rounds the value up to the grid, for example 27 to 30 with spacing 10. Without a grid the
    * value is returned as it is.
    */
   public double Ă(double value) {
      return Ă() ? Math.ceil(value / this.spacing) * this.spacing : value;
   }
}
