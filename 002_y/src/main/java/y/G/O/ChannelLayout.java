/*
 * Lays out a node and its subtree: child subtrees are merged one after another into a shared
 * outline, and every outgoing edge is routed through a channel next to the root. Ă builds the
 * root's tree E and shifts it. It merges each child's E against a running outline P, then
 * positions the root. Next it sets each edge's bend anchor: either one shared point, or, when
 * reversed with a positive minimum segment distance, spaced offsets grouped by edges above and
 * below. placePorts then sets port flags from the layout type and the node's side. Every setting
 * is read during each Ă call.
 */
package y.G.O;

import y.A.F;
import y.A.J;
import y.A.V;
import y.A.X;
import y.I.O;
import y.I.P;

public class ChannelLayout extends c {
   /**
    * Never null: both the constructor and the setter reject null. Ă calls its ā to position the
    * root unless Y.Ĉ holds for the node.
    */
   private c.C_2 rootAlignment;
   /**
    * -1 by default, which lies outside 0..1, so hasAlignmentRange is false and children are not
    * aligned by their bounds. A value in range picks a fraction of a child's bounds height, such
    * as 0.5 for its middle.
    */
   private double alignmentFactor;
   /**
    * Defaults to 0. Ă uses it only when reversed is also true, as the spacing between per-edge
    * channel segments.
    */
   private double minSegmentDistance;
   private boolean reversed;

   public ChannelLayout() {
      this(c.B_2.Ą);
   }

   public ChannelLayout(c.B_2 direction) {
      this(direction, c.C_2.Ć);
   }

   public ChannelLayout(c.B_2 direction, c.C_2 rootAlignment) {
      super(direction);
      this.setRootAlignment(rootAlignment);
      // -1 keeps bounds alignment off until setAlignmentFactor supplies a value in 0..1.
      this.alignmentFactor = -1.0;
   }

   public double getMinSegmentDistance() {
      return this.minSegmentDistance;
   }

   /**
    * A negative value throws IllegalArgumentException and leaves the field unchanged. Zero keeps
    * every edge on the single shared bend point.
    */
   public void setMinSegmentDistance(double minSegmentDistance) {
      try {
         if (minSegmentDistance < 0.0) {
            throw new IllegalArgumentException("Minimum channel segment distance must not be negative.");
         }
      } catch (IllegalArgumentException ex) {
         throw ex;
      }

      this.minSegmentDistance = minSegmentDistance;
   }

   public c.C_2 getRootAlignment() {
      return this.rootAlignment;
   }

   public void setRootAlignment(c.C_2 rootAlignment) {
      try {
         if (rootAlignment == null) {
            throw new IllegalArgumentException("Root alignment must not be null!");
         }
      } catch (IllegalArgumentException ex) {
         throw ex;
      }

      this.rootAlignment = rootAlignment;
   }

   public double getAlignmentFactor() {
      return this.alignmentFactor;
   }

   /**
    * There is no range check: any value outside 0..1, negative ones included, only switches bounds
    * alignment off.
    */
   public void setAlignmentFactor(double alignmentFactor) {
      this.alignmentFactor = alignmentFactor;
   }

   /**
    * Returns 0 for every node.
    */
   protected byte ą(V node) {
      return 0;
   }

   /** Same as {@link #setAlignmentFactor(double)}. */
   public void ē(double alignmentFactor) {
      this.setAlignmentFactor(alignmentFactor);
   }

   public boolean isReversed() {
      return this.reversed;
   }

   public void setReversed(boolean reversed) {
      this.reversed = reversed;
   }

   protected E Ă(V node, byte type) {
      int mode = c.Ħ;
      E atree = this.Ĉ(node);
      E btree = null;
      E ctree = null;
      // A leaf has no children to place, so only its ports are set.
      if (node.outDegree() == 0) {
         this.placePorts(node, type, atree);
         return atree;
      } else {
         // In reversed mode the root is shifted by an extra -Ĩ on top of -Ď().
         if (this.reversed) {
            atree.Ă(-atree.Ď() - this.Ĩ);
            if (mode != 0) {
               atree.Ă(-atree.Ď());
            }
         } else {
            atree.Ă(-atree.Ď());
         }

         // dy is the largest gap, over all successors, between the alignment line (minY + factor *
         // height) and ċ(). For example, minY 0, height 40, factor 0.5 and ċ 5 give |0 + 20 - 5| =
         // 15. Together with Ĩ it sets the outline's starting offset.
         double dy = 0.0;
         if (this.hasAlignmentRange()) {
            F successors = node.successors();

            while(successors.ă()) {
               // A fresh E is built from each successor's stored layout in ġ just to read its
               // bounds. It is not the tree that ć returns later.
               E successorTree = new E(this.Ģ, (Y.B_2)this.ġ.Ą(successors.ĉ()));
               Y.B_2.A_2 bounds = successorTree.getBounds();
               dy = Math.max(dy, Math.abs(bounds.getMinY() + this.alignmentFactor * bounds.Ă() - successorTree.ċ()));
               successors.Ă();
               if (mode != 0) {
                  break;
               }
            }
         }

         P shape = null;
         // The outline starts out spanning the whole double range, at offset dy + Ĩ.
         P availableForAlignment = new P(-1.7976931348623157E308, Double.MAX_VALUE, dy + this.Ĩ);
         X outEdges = node.outEdges();

         E merged;
         while(true) {
            if (outEdges.ă()) {
               E tree = this.ć(outEdges.ċ().target());
               if (mode != 0) {
                  merged = btree;
                  break;
               }

               // btree keeps the first child's tree and ctree the last one. Both are used after
               // the loops to widen the root's extent.
               if (btree == null) {
                  btree = tree;
               }

               ctree = tree;
               double dy2 = 0.0;
               if (this.hasAlignmentRange()) {
                  Y.B_2.A_2 bounds = tree.getBounds();
                  // dy2 is this child's distance from its connector to its alignment line. It is
                  // passed negated to ă so that the line lands on the outline.
                  dy2 = bounds.Ă() * this.alignmentFactor + (bounds.getMinY() - tree.ċ());
               }

               tree.ă(availableForAlignment, -dy2);
               double deltaValue = tree.getConnectorY();
               tree.ā(3).ă(0.0, deltaValue, tree.getConnectorX());
               if (shape == null) {
                  shape = tree.ā(1);
               }

               // A copy of the outline built so far, widened by Ĩ on both sides, is what this
               // child is placed against with spacing Ĩ. The outline then takes in the child, so
               // each later child is kept clear of all earlier ones.
               P s1 = shape.ā(false, false);
               s1.ā(this.Ĩ, this.Ĩ, true);
               tree.Ă(s1, this.Ĩ);
               shape.Ă(0.0, deltaValue, tree.getConnectorX());
               tree.Ć(shape);
               tree.ć();
               outEdges.Ă();
               if (mode == 0) {
                  continue;
               }
            }

            // When Y.Ĉ holds for the node, the fixed alignment c.C_2.Ą is used instead of the
            // configured rootAlignment.
            if (Y.Ĉ(node, this.Ĥ)) {
               c.C_2.Ą.ā(atree, this.ħ, this.Ĩ);
               if (mode != 0) {
                  this.rootAlignment.ā(atree, this.ħ, this.Ĩ, this.isPortAlignment(), this.Ĥ);
               }
            } else {
               this.rootAlignment.ā(atree, this.ħ, this.Ĩ, this.isPortAlignment(), this.Ĥ);
            }

            merged = atree;
            break;
         }

         merged.ć();
         // edges leaving above and below the root get separate, spaced channel segments
         boolean inverseMerge = this.minSegmentDistance > 0.0 && this.reversed;
         // This walks the out edges a second time. bottomDegree is every edge that is not counted
         // as above.
         int topDegree = this.countAboveEdges(node);
         int bottomDegree = node.outDegree() - topDegree;
         if (inverseMerge) {
            // The root is moved back by room for the larger group. For example, 3 edges above, 1
            // below and a distance of 10 give (3 - 1) * 10 = 20.
            double d = (double)(Math.max(bottomDegree, topDegree) - 1) * this.minSegmentDistance;
            atree.Ă(-d);
            atree.ć();
            availableForAlignment.ā(-1.7976931348623157E308, Double.MAX_VALUE, -d);
            if (mode != 0) {
               availableForAlignment.ā(-1.7976931348623157E308, Double.MAX_VALUE, 0.0);
            }
         } else {
            availableForAlignment.ā(-1.7976931348623157E308, Double.MAX_VALUE, 0.0);
         }

         x.C_2 bendOnMinSegment;
         // Reversed layouts put the shared bend on the channel line ą(). Otherwise the bend sits
         // half the root's height before it.
         if (this.reversed) {
            bendOnMinSegment = new x.C_2(new O(0.0, availableForAlignment.ą()));
            if (mode != 0) {
               bendOnMinSegment = new x.C_2(new O(0.0, availableForAlignment.ą() - atree.đ().getHeight() / 2.0));
            }
         } else {
            bendOnMinSegment = new x.C_2(new O(0.0, availableForAlignment.ą() - atree.đ().getHeight() / 2.0));
         }

         double channelY = availableForAlignment.ą();
         int topCount = 0;
         int bottomCount = 0;
         X core = node.outEdges();

         while(true) {
            if (core.ă()) {
               J edge = core.ċ();
               E targetOutCoreTree = this.ć(edge.target());
               x.A_2 outCoreLayout = this.ā(edge, targetOutCoreTree);
               if (mode != 0) {
                  break;
               }

               if (!inverseMerge) {
                  outCoreLayout.setAnchor(bendOnMinSegment);
               } else if (this.isOutgoingAbove(edge)) {
                  // Edges above take offsets 0, 1, 2… times the distance from channelY. Edges
                  // below count down, because bottomCount is incremented first: with bottomDegree
                  // 3 they get 2, 1 and 0.
                  outCoreLayout.setAnchor(new x.C_2(new O(0.0, channelY + (double)(topCount++) * this.minSegmentDistance)));
               } else {
                  ++bottomCount;
                  outCoreLayout.setAnchor(new x.C_2(new O(0.0, channelY + (double)(bottomDegree - bottomCount) * this.minSegmentDistance)));
               }

               // Each edge's layout is finalized with the same settings, whichever anchor it
               // received.
               outCoreLayout.ć(1);
               outCoreLayout.Ć(0);
               outCoreLayout.Ć();
               core.Ă();
               if (mode == 0) {
                  continue;
               }
            }

            atree.ā(this.ħ);
            break;
         }

         if (btree != null) {
            // The root's extent grows to cover from the first child's connector x to the last
            // child's, at the first child's connector y. Ă() and ą() of the root keep the extent
            // if it is already wider.
            atree.ą(new P(Math.min(atree.Ă(), btree.getConnectorX()), Math.max(atree.ą(), ctree.getConnectorX()), btree.getConnectorY()));
         }

         this.placePorts(node, type, atree);
         return atree;
      }
   }

   /**
    * Compares the source port's ā() from Ĥ.Ĕ with the child's connector x.
    */
   private boolean isOutgoingAbove(J outEdge) {
      E successorTree = this.ć(outEdge.target());
      double outCoreCenterY = this.Ĥ.Ĕ(outEdge).ā();
      // The x of the source port is compared with the x of the child's connector, Ċ(). The
      // comparison is strict, so an edge whose port x equals Ċ() counts as below.
      return outCoreCenterY > successorTree.getConnectorX();
   }

   /**
    * Counts the out edges that isOutgoingAbove accepts. A node without out edges gives 0.
    */
   private int countAboveEdges(V node) {
      int mode = c.Ħ;
      int degree = 0;
      X tmpEdges = node.outEdges();

      while(tmpEdges.ă()) {
         J tmp = tmpEdges.ċ();
         boolean oneAbove = this.isOutgoingAbove(tmp);
         if (mode != 0) {
            return oneAbove ? 1 : 0;
         }

         if (oneAbove) {
            ++degree;
         }

         tmpEdges.Ă();
         if (mode != 0) {
            return degree;
         }
      }

      return degree;
   }

   private boolean hasAlignmentRange() {
      // Both ends are inclusive, so 0 and 1 each turn alignment on.
      return this.alignmentFactor >= 0.0 && this.alignmentFactor <= 1.0;
   }

   private void placePorts(V node, byte type, E treeLayout) {
      int mode = c.Ħ;
      // A node without incoming edges gets no port flags, and ď() is not called on its tree.
      if (node.firstInEdge() == null) {
         return;
      }

      y.G.w nodeLayout = this.Ć(node);
      x.B_2 portAssignments = this.ā(node, treeLayout);
      // type picks the final call with argument 1: ć, ā, ă or Ć. The node side adds flags first.
      // With type 0 or 3, a side not listed adds nothing. Type 1 defaults to Ą(1, true), and type
      // 2 defaults to ā(1, true).
      switch(type) {
      case 0:
         switch(nodeLayout.getSide()) {
         default:
            if (mode == 0) {
               break;
            }
         case 4:
            portAssignments.ă(0, true);
            if (mode == 0) {
               break;
            }
         case 2:
            portAssignments.ą(0, true);
            portAssignments.ā(0, true);
            if (mode == 0) {
               break;
            }
         case 8:
            portAssignments.ā(0, true);
         }

         portAssignments.ć(1);
         if (mode == 0) {
            break;
         }
      case 1:
         switch(nodeLayout.getSide()) {
         default:
            portAssignments.Ą(1, true);
            if (mode == 0) {
               break;
            }
         case 4:
            portAssignments.ă(0, true);
            portAssignments.Ą(1, true);
            if (mode == 0) {
               break;
            }
         case 2:
            portAssignments.ą(0, true);
            portAssignments.ā(0, true);
            portAssignments.Ą(1, true);
            if (mode == 0) {
               break;
            }
         case 8:
            portAssignments.ā(0, true);
            portAssignments.Ą(1, true);
         }

         portAssignments.ā(1);
         if (mode == 0) {
            break;
         }
      case 2:
         switch(nodeLayout.getSide()) {
         case 1:
            portAssignments.Ą(0, true);
            portAssignments.ā(1, true);
            if (mode == 0) {
               break;
            }
         case 4:
            portAssignments.ă(0, true);
            portAssignments.Ą(0, true);
            portAssignments.ā(1, true);
            if (mode == 0) {
               break;
            }
         case 2:
            portAssignments.ą(0, true);
            portAssignments.ā(1, true);
            if (mode == 0) {
               break;
            }
         default:
            portAssignments.ā(1, true);
         }

         portAssignments.ă(1);
         if (mode == 0) {
            break;
         }
      case 3:
         switch(nodeLayout.getSide()) {
         case 1:
            portAssignments.Ą(0, true);
            if (mode == 0) {
               break;
            }
         case 4:
            portAssignments.ă(0, true);
            portAssignments.Ą(1, true);
            if (mode == 0) {
               break;
            }
         case 2:
            portAssignments.ą(0, true);
         }

         portAssignments.Ć(1);
      }

      // Reached only for nodes with an incoming edge, after the port flags are set.
      treeLayout.ď();
   }
}
