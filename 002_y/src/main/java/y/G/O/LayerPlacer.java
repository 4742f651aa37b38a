/*
 * Finds layer placements for a node's children on the grid held by Context. place orders the
 * node's out-edges by the first Y entry of their targets. It then tries every row below the node's
 * cell height, summing the children's X costs for that row and tracking the largest resulting Y
 * extent. Rows that fit are passed to the inherited ā call. computeNode later reads the profiles
 * back at a position to pick the layer, the box and the child spans.
 */
package y.G.O;

import java.util.Comparator;

class LayerPlacer extends i {
   private Context context;

   LayerPlacer() {
   }

   public void place(y.A.V node, Profile profile, Profile otherProfile, Profile[] profiles, Context context) {
      this.context = context;
      this.ā(context, node, new LayerPlacer.NodeComparator());
      y.I.K cellSize = context.cellSize(node);
      int width = (int)cellSize.ƿ();
      int height = (int)cellSize.ǀ();
      y.A.W successors = new y.A.W(node.successors());
      y.A.V[] children = successors.ƚ();
      Profile[] childProfilesX = new Profile[children.length];
      Profile[] childProfilesY = new Profile[children.length];
      // collectProfiles takes the Y array first, so these local names match their contents.
      context.collectProfiles(children, childProfilesY, childProfilesX);
      // Rows start just below the node's own height and stop before sizeY.
      int row = height + 1;

      while(true) {
         while(row < context.getSizeY()) {
            int top;
            int totalWidth;
            scan: {
               totalWidth = 0;
               top = height;
               int index = 0;

               while(true) {
                  if (index >= children.length) {
                     // With no children, the node's own width is still reserved.
                     totalWidth = Math.max(totalWidth, width);
                     break scan;
                  }

                  int cost = context.costX(children[index], row - height, childProfilesX[index]);
                  totalWidth += cost;
                  if (c.Ħ != 0) {
                     break scan;
                  }

                  // Y extents are only taken while the running width fits. An unset X entry yields
                  // sizeX + 1, which always overflows it.
                  if (totalWidth < context.getSizeX()) {
                     top = Math.max(childProfilesY[index].at(cost) + height, top);
                  }

                  ++index;
               }
            }

            // A row is used only if both the width and the height fit the grid and top is not past
            // the row.
            if (totalWidth < context.getSizeX() && top < context.getSizeY() && top <= row) {
               this.ā(top, totalWidth, otherProfile, profile, profiles);
            }

            ++row;
            if (c.Ħ != 0) {
               break;
            }
         }

         return;
      }
   }

   /**
    * Needs a first predecessor. The X profile is read at the position's second coordinate minus
    * that parent's cell height, and the value found picks the Y index. Kind 3 copies per-child
    * spans from the kernel stored at that X index.
    */
   public void computeNode(y.A.V node, y.I.K position, Context context) {
      Profile profileX = context.profileX(node);
      Profile profileY = context.profileY(node);
      Profile[] childProfiles = context.childProfiles(node);
      y.I.K parentCell = context.cellSize(node.predecessors().ĉ());
      int first = profileX.at((int)(position.ǀ() - parentCell.ǀ()));
      int second = profileY.at(first);
      int kind = childProfiles[ă].at(second);
      if (kind == 3) {
         y.A.K spans = context.getKernel(first, node);
         y.A.F children = node.successors();

         do {
            if (!children.ă()) {
               break;
            }

            y.A.V child = children.ĉ();
            context.setSpan(child, spans.ā(child));
            children.Ă();
            if (c.Ħ != 0) {
               return;
            }
         } while (c.Ħ == 0);
      }

      context.setLayer(node, kind);
      context.setBox(node, new y.I.K(first, second));
   }

   public int getPriority() {
      return 0;
   }

   private class NodeComparator implements Comparator {
      private NodeComparator() {
      }

      public int compare(Object first, Object second) {
         y.A.J firstEdge = (y.A.J)first;
         y.A.J secondEdge = (y.A.J)second;
         y.A.V firstTarget = firstEdge.target();
         y.A.V secondTarget = secondEdge.target();
         // The targets' first Y entries are passed second then first, which reverses the argument
         // order of compare.
         return y.E.Z.ā(LayerPlacer.this.context.firstLayerY(secondTarget), LayerPlacer.this.context.firstLayerY(firstTarget));
      }
   }
}
