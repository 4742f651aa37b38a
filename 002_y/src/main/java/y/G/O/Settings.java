package y.G.O;

/**
 * The settings of a tree layout run that the node placers ({@link Placer}) and their placements
 * share: the map that receives the port constraints of the edges the placements create.
 */
public class Settings {
   /** Key of the data provider that holds the {@link Entry} of each node. */
   public static final Object ENTRY_KEY = "y.G.O.Settings.ENTRY_KEY";

   private final y.A.O edgeMapper;

   /**
    * Creates the settings.
    *
    * @param edgeMapper the map that receives the port constraints ({@link y.G.w}) of the edges the
    *        placements create
    */
   public Settings(y.A.O edgeMapper) {
      // The reference is stored as given, without a null check, and getEdgeMapper returns that
      // same object to every caller.
      this.edgeMapper = edgeMapper;
   }

   /** Returns the map that receives the port constraints of the edges the placements create. */
   public y.A.O getEdgeMapper() {
      return this.edgeMapper;
   }

   /**
    * The data a node placer keeps per node, created by {@link Placer#getEntry}.
    */
   public static class Entry {
   }
}
