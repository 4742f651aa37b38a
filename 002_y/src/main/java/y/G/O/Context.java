/*
 * Holds per-node working data for a grid-based layout pass over one graph: ranks, sizes in grid
 * cells, X and Y profiles, per-index arrays and kernels, and the chosen layer, box and span. The
 * constructor computes ranks and cell sizes up front and fixes the grid extent. Later steps such
 * as LayerPlacer read and write profiles and results through the accessors, which all use one
 * lazily created NodeData per node. dispose must be called last, because it passes the node data
 * map back to the graph it came from.
 */
package y.G.O;

import java.awt.Rectangle;
import java.util.Iterator;

import y.F.RA;
import y.G.GA;
import y.G.mA;

class Context {
   private int sizeX;
   private int sizeY;
   private final y.A.V root;
   private final y.A.K nodeData;
   private final y.A.L filter;
   private final mA graph;
   private Settings settings;
   private boolean flag;
   private y.A.L entryMap;
   private static final double UNIT = 1.0D;
   private static final double UNIT_SCALE = 1.0D;
   y.A.b pending;
   boolean initialized;
   double minSize;
   double maxSize;

   /**
    * All fields are assigned before initRanks and initSizes run, because both of them reach
    * nodeData through data().
    */
   Context(mA graph, y.A.L filter, Settings settings) {
      this.graph = graph;
      this.root = RA.ă(this.graph);
      this.filter = filter;
      this.settings = settings;
      this.pending = new y.A.b();
      this.nodeData = graph.ē();
      this.entryMap = graph.Ă(Settings.ENTRY_KEY);
      this.initRanks();
      this.initSizes();
      this.setFlag(false);
   }

   boolean isAccepted(y.A.V node) {
      return this.filter.Ă(node);
   }

   private void initRanks() {
      y.A.K ranks = y.E.g.ā(new int[this.graph.Ć()]);
      RA.Ă(this.graph, ranks);
      y.A.F nodes = this.graph.Ď();

      // Copies each node's rank from the temporary int map into that node's NodeData.
      while(nodes.ă()) {
         y.A.V node = nodes.ĉ();
         this.data(node).rank = ranks.ā(node);
         nodes.Ă();
         if (c.Ħ != 0) {
            break;
         }
      }

   }

   /**
    * Creates the NodeData on first access, so every accessor works for any node. Fields that were
    * never set read as null or zero.
    */
   private NodeData data(y.A.V node) {
      NodeData data = (NodeData)this.nodeData.Ą(node);
      if (data == null) {
         data = new NodeData();
         this.nodeData.ā(node, data);
      }

      return data;
   }

   /**
    * Walks pending and passes each key that the graph still returns a value for to the graph's ą
    * call, then passes nodeData back to the graph. Call it once, after every other use of this
    * context.
    */
   public void dispose() {
      Iterator iterator = this.pending.iterator();

      while(iterator.hasNext()) {
         Object key = iterator.next();
         if (this.graph.Ă(key) != null) {
            this.graph.ą(key);
         }

         if (c.Ħ != 0) {
            break;
         }
      }

      this.graph.ā(this.nodeData);
   }

   private void initSizes() {
      // minSize starts at Integer.MAX_VALUE and maxSize at zero. With no nodes they keep these
      // values and no cell sizes are computed.
      this.minSize = 2.147483647E9D;
      this.maxSize = 0.0D;
      y.A.F nodes = this.graph.Ď();

      while(nodes.ă()) {
         y.A.V node = nodes.ĉ();
         GA layout = this.graph.ć((Object)node);
         this.minSize = Math.min(this.minSize, layout.getHeight());
         this.minSize = Math.min(this.minSize, layout.getWidth());
         this.maxSize = Math.max(this.maxSize, layout.getHeight());
         this.maxSize = Math.max(this.maxSize, layout.getWidth());
         nodes.Ă();
         if (c.Ħ != 0) {
            break;
         }
      }

      // This second pass needs the final min and max, so cell sizes cannot be computed inside the
      // first loop.
      nodes = this.graph.Ď();

      while(nodes.ă()) {
         y.A.V node = nodes.ĉ();
         y.I.K size = this.graph.ĕ(node);
         this.data(node).cellSize = this.toCells(size);
         nodes.Ă();
         if (c.Ħ != 0) {
            return;
         }

         if (c.Ħ != 0) {
            break;
         }
      }

      // Each grid direction gets one more cell than the count the graph returns. For example, 10
      // gives sizeX = sizeY = 11.
      this.sizeX = (int)(1.0D * (double)this.graph.Ĝ()) + 1;
      this.sizeY = (int)(1.0D * (double)this.graph.Ĝ()) + 1;
      this.initialized = true;
   }

   y.I.K toCells(Rectangle rectangle) {
      return this.toCells(new y.I.K(rectangle.getWidth(), rectangle.getHeight()));
   }

   // Converts a size to grid cells: small sizes take one cell, oversized ones scale by the largest node size.
   y.I.K toCells(y.I.K size) {
      double range = this.maxSize - this.minSize;
      double scale = range == 0.0D ? 0.0D : 0.0D / range;
      double width;
      if (size.ʴ < this.minSize) {
         width = 1.0D;
      } else if (size.ʴ > this.maxSize) {
         // Example: a width of 250 with maxSize 100 gives ceil(2.5) = 3 cells.
         width = Math.ceil(1.0D * size.ʴ / this.maxSize);
      } else {
         width = Math.ceil(1.0D + scale * (size.ʴ - this.minSize));
      }

      double height;
      if (size.ʳ < this.minSize) {
         height = 1.0D;
      } else if (size.ʳ > this.maxSize) {
         height = Math.ceil(1.0D * size.ʳ / this.maxSize);
      } else {
         height = Math.ceil(1.0D + scale * (size.ʳ - this.minSize));
      }

      return new y.I.K(width, height);
   }

   /**
    * Works in the reverse direction. Fewer than one cell maps to minSize, more than one maps to
    * maxSize per cell (3 cells with maxSize 100 give 300), and exactly one maps to maxSize.
    */
   y.I.K toPixels(y.I.K cells) {
      double scale = 0.0D;
      double width;
      if (cells.ʴ < 1.0D) {
         width = this.minSize;
      } else if (cells.ʴ > 1.0D) {
         width = Math.ceil(this.maxSize * cells.ʴ / 1.0D);
      } else {
         width = Math.ceil(this.maxSize - scale * (1.0D - cells.ʴ));
      }

      double height;
      if (cells.ʳ < 1.0D) {
         height = this.minSize;
      } else if (cells.ʳ > 1.0D) {
         height = Math.ceil(this.maxSize * cells.ʳ / 1.0D);
      } else {
         height = Math.ceil(this.maxSize - scale * (1.0D - cells.ʳ));
      }

      return new y.I.K(width, height);
   }

   /**
    * Fills both arrays index by index from the nodes' stored profiles. The Y array comes before
    * the X array in the parameters, and both arrays must be at least as long as nodes.
    */
   void collectProfiles(y.A.V[] nodes, Profile[] profilesY, Profile[] profilesX) {
      for(int index = 0; index < nodes.length; ++index) {
         NodeData data = this.data(nodes[index]);
         profilesX[index] = data.profileX;
         profilesY[index] = data.profileY;
         if (c.Ħ != 0) {
            break;
         }
      }

   }

   /**
    * Uses the passed profile if there is one, otherwise the node's X profile. An Integer.MAX_VALUE
    * entry becomes sizeX + 1, which is larger than the grid, so any width sum containing it fails
    * a < sizeX check.
    */
   int costX(y.A.V node, int index, Profile profile) {
      if (profile != null) {
         return profile.at(index) != Integer.MAX_VALUE ? profile.at(index) : this.sizeX + 1;
      } else {
         Profile nodeProfile = this.profileX(node);
         return nodeProfile.at(index) != Integer.MAX_VALUE ? nodeProfile.at(index) : this.sizeX + 1;
      }
   }

   /**
    * Same as costX but along Y, with sizeY + 1 replacing an Integer.MAX_VALUE entry.
    */
   int costY(y.A.V node, int index, Profile profile) {
      if (profile != null) {
         return profile.at(index) != Integer.MAX_VALUE ? profile.at(index) : this.sizeY + 1;
      } else {
         Profile nodeProfile = this.data(node).profileY;
         return nodeProfile.at(index) != Integer.MAX_VALUE ? nodeProfile.at(index) : this.sizeY + 1;
      }
   }

   int getSizeX() {
      return this.sizeX;
   }

   int getSizeY() {
      return this.sizeY;
   }

   Profile profileX(y.A.V node) {
      return this.data(node).profileX;
   }

   void setProfileX(y.A.V node, Profile profile) {
      this.data(node).profileX = profile;
   }

   Profile profileY(y.A.V node) {
      return this.data(node).profileY;
   }

   void setProfileY(y.A.V node, Profile profile) {
      this.data(node).profileY = profile;
   }

   Profile[] childProfiles(y.A.V node) {
      return this.data(node).childProfiles;
   }

   void setChildProfiles(y.A.V node, Profile[] profiles) {
      this.data(node).childProfiles = profiles;
   }

   y.I.K cellSize(y.A.V node) {
      return this.data(node).cellSize;
   }

   y.A.V getRoot() {
      return this.root;
   }

   mA getGraph() {
      return this.graph;
   }

   /**
    * Each per-node array is allocated on its first write with sizeX slots, so index must lie in
    * 0..sizeX-1. The matching getters need an earlier write for that node, or they fail on the
    * null array.
    */
   void setBackIndex(int value, int index, y.A.V node) {
      NodeData data = this.data(node);
      if (data.backIndex == null) {
         data.backIndex = new int[this.sizeX];
      }

      data.backIndex[index] = value;
   }

   void setFwdIndex(int value, int index, y.A.V node) {
      NodeData data = this.data(node);
      if (data.fwdIndex == null) {
         data.fwdIndex = new int[this.sizeX];
      }

      data.fwdIndex[index] = value;
   }

   void setKernel(int index, y.A.K kernel, y.A.V node) {
      NodeData data = this.data(node);
      if (data.kernels == null) {
         data.kernels = new y.A.K[this.sizeX];
      }

      data.kernels[index] = kernel;
   }

   y.A.K getKernel(int index, y.A.V node) {
      return this.data(node).kernels[index];
   }

   int getBackIndex(int index, y.A.V node) {
      return this.data(node).backIndex[index];
   }

   int getFwdIndex(int index, y.A.V node) {
      return this.data(node).fwdIndex[index];
   }

   /**
    * Returns the first entry that is not Integer.MAX_VALUE. An empty profile, or one holding only
    * that value, gives 0. LayerPlacer orders edges by this result.
    */
   int firstLayerY(y.A.V node) {
      Profile profile = this.profileY(node);

      for(int index = 0; index < profile.size(); ++index) {
         if (profile.at(index) != Integer.MAX_VALUE) {
            return profile.at(index);
         }

         if (c.Ħ != 0) {
            break;
         }
      }

      return 0;
   }

   int firstLayerX(y.A.V node) {
      Profile profile = this.profileX(node);

      for(int index = 0; index < profile.size(); ++index) {
         if (profile.at(index) != Integer.MAX_VALUE) {
            return profile.at(index);
         }

         if (c.Ħ != 0) {
            break;
         }
      }

      return 0;
   }

   void setLayer(y.A.V node, int layer) {
      this.data(node).layer = layer;
   }

   int getLayer(y.A.V node) {
      return this.data(node).layer;
   }

   void setBox(y.A.V node, y.I.K box) {
      this.data(node).box = box;
   }

   y.I.K getBox(y.A.V node) {
      return this.data(node).box;
   }

   /**
    * Maps the rank onto the grid width. With a graph count of 10 and sizeX 11, rank 4 gives
    * ceil(4.4) = 5.
    */
   int scaledRank(y.A.V node) {
      return (int)Math.ceil((double)this.data(node).rank * ((double)this.sizeX / this.graph.Ĝ()));
   }

   void setFlag(boolean flag) {
      this.flag = flag;
   }

   void setSpan(y.A.V node, int span) {
      this.data(node).span = span;
   }

   int getSpan(y.A.V node) {
      return this.data(node).span;
   }

   boolean getFlag() {
      return this.flag;
   }

   Settings getSettings() {
      return this.settings;
   }

   y.A.L getEntryMap() {
      return this.entryMap;
   }

   /**
    * Returns the cell of the node, created on first access with the size of the node in cells, or
    * null for a node the filter does not accept.
    */
   Props.Cell getCell(y.A.V node) {
      if (!this.isAccepted(node)) {
         return null;
      }
      NodeData data = this.data(node);
      if (data.cell == null) {
         // Nodes that existed when the context was built already have cellSize from initSizes. Any
         // other node is converted here from its current graph size.
         y.I.K size = data.cellSize != null ? data.cellSize : this.toCells(this.graph.ĕ(node));
         data.cell = new Props.Cell(new Props(size.ƿ(), size.ǀ()));
      }
      return data.cell;
   }

   /**
    * One record per node, created by data(). The arrays are indexed 0..sizeX-1.
    */
   private static class NodeData {
      Profile profileX;
      Profile profileY;
      Profile[] childProfiles;
      y.I.K cellSize;
      y.A.K[] kernels;
      int[] backIndex;
      int[] fwdIndex;
      y.I.K box;
      int layer;
      int rank;
      int span;
      Props.Cell cell;
   }
}
