/*
 * Places edge labels during an orthogonal layout by turning each label into a node of its own and
 * then packing those nodes against obstacle rectangles. The setup method ā(layout, labelProvider,
 * gridSpacing) collects the labels of each edge, sorted by category, into edgeLabels. It also
 * registers nodeLabels on the graph and hands this object to the layout. When edges are split, the
 * segment callbacks either spread an edge's labels over its segments or, while ħ is running, make
 * segment target nodes carry one label each. The compaction method ā(obstacleProvider) then slides
 * those nodes left, up, right and down until they meet obstacles, and writes the label centers
 * back. ĩ releases the maps afterwards; after it, movableLabels is null and every label counts as
 * movable.
 */
package y.G.G.C;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import y.A.V;
import y.A.W;
import y.A.X;
import y.A.b;
import y.E.Z;
import y.E.g;
import y.G.H.c;
import y.G.J_2;
import y.G.S_2;
import y.G.YA;
import y.G.d;
import y.G.mA;
import y.G.nA;
import y.G.sA;

public class J implements c {
   private static final double GAP = 5.0D;
   /**
    * Placement codes returned by placementCode and switched on in labelCenter; code 4 leaves the
    * given position as it is.
    */
   private static final int PLACE_ABOVE = 0;
   private static final int PLACE_BELOW = 1;
   private static final int PLACE_RIGHT = 2;
   private static final int PLACE_LEFT = 3;
   private static final int PLACE_ON_EDGE = 4;
   protected P provider;
   protected y.G.H.F layout;
   protected mA graph;
   protected y.A.M edgeLabels;
   protected y.A.K nodeLabels;
   protected d labelModel;
   protected y.A.M segmentInfos;
   protected y.A.O movableLabels;
   /**
    * True only while ħ runs; it makes ā(edge, segments) create label nodes through Ą instead of
    * redistributing labels with ă.
    */
   protected boolean splitting = false;
   protected int gridSpacing;
   protected sA labelAdjuster;
   /**
    * Every edge label seen during setup, across all edges; ī hands each one to labelAdjuster.
    */
   protected List allLabels = new ArrayList();
   /**
    * Graph key under which nodeLabels is registered in setup and which ĩ removes again.
    */
   public static final Object ś;
   /**
    * Set by setup; Ħ does nothing until it is true.
    */
   private boolean initialized;
   /**
    * Label lists built by mergeLabels, keyed by edge; both edges of one merge share a single list
    * instance.
    */
   private y.A.M mergedLabels;
   /**
    * Optional sink for label centers computed during compaction; while it is null, recordPosition
    * ignores every call.
    */
   private Map labelPositions;

   /**
    * A null marker map counts as no marked ends; otherwise an edge counts as touching a marked
    * node if either end has a non-null entry.
    */
   private static boolean hasMarkedEnd(y.A.J edge, y.A.L marked) {
      return marked != null && (marked.Ą(edge.source()) != null || marked.Ą(edge.target()) != null);
   }

   public Map getLabelPositions() {
      return this.labelPositions;
   }

   public void setLabelPositions(Map labelPositions) {
      this.labelPositions = labelPositions;
   }

   /**
    * Must run before any other callback, because every other method reads the maps created here.
    * Each edge's labels are copied into a list, sorted leading, centered, trailing, and filed
    * under the edge. The label model is taken from the first edge whose layout labels array is
    * non-empty. Edges for which labelProvider yields null get no entry.
    */
   public void ā(y.G.H.F layout, y.A.L labelProvider, int gridSpacing) {
      int flag = P.ć;
      this.layout = layout;
      this.gridSpacing = gridSpacing;
      this.graph = (mA)layout.getGraph();
      this.edgeLabels = g.Ă();
      this.nodeLabels = this.graph.ē();
      this.labelModel = null;
      this.movableLabels = g.ā();
      this.graph.ā(ś, this.nodeLabels);
      this.mergedLabels = g.Ă();
      this.labelAdjuster = this.createLabelAdjuster();
      this.labelAdjuster.ă(this.graph);
      this.initialized = true;
      // Nodes looked up under this key decide which labels stay fixed in the loop below.
      y.A.L markedNodes = this.graph.Ă(y.G.G.F.A_2.ĉ);
      X edges = this.graph.ą();

      while(edges.ă()) {
         y.A.J edge = edges.ċ();
         boolean touchesMarked = hasMarkedEnd(edge, markedNodes);
         S_2[] labels = (S_2[])labelProvider.Ą(edge);
         if (flag != 0) {
            return;
         }

         if (labels != null) {
            ArrayList list = new ArrayList(labels.length);

            for(int i = 0; i < labels.length; ++i) {
               // labels at edges touching marked nodes stay where they are
               this.movableLabels.ā(labels[i], !touchesMarked);
               list.add(labels[i]);
               if (flag != 0) {
                  break;
               }
            }

            this.allLabels.addAll(list);
            // Sorting by category puts source-side labels first and target-side labels last, which
            // is the order ă relies on when it splits the list.
            Z.ā(list, new CategoryComparator());
            this.edgeLabels.ā(edge, list);
            // Only the first edge with layout labels supplies labelModel; later edges never
            // replace it.
            if (this.labelModel == null) {
               J_2[] layoutLabels = this.graph.Ĉ((Object)edge);
               if (layoutLabels != null && layoutLabels.length > 0) {
                  this.labelModel = layoutLabels[0].getLabelModel();
               }
            }
         }

         edges.Ă();
         if (flag != 0) {
            break;
         }
      }

      // The layout now holds this object, so its split and merge callbacks reach the methods
      // below; ĩ undoes this.
      layout.Ă(this);
   }

   /**
    * Overridable factory for the adjuster used on each label during splitting and in ī and Ħ;
    * subclasses may return null, and every call site checks for that.
    */
   protected sA createLabelAdjuster() {
      return new J.AttributeCorrector();
   }

   public void setSegmentInfos(y.A.M segmentInfos) {
      this.segmentInfos = segmentInfos;
   }

   public void setProvider(P provider) {
      this.provider = provider;
   }

   /**
    * Marks each label of the given edges as not movable, so the compaction passes skip them. A
    * null edge list, or a call after ĩ has cleared movableLabels, does nothing.
    */
   void freezeLabels(y.A.A_2 edges) {
      int flag = P.ć;
      if (edges != null && this.movableLabels != null) {
         X cursor = edges.ƕ();

         while(cursor.ă()) {
            y.A.J edge = cursor.ċ();
            List labels = (List)this.edgeLabels.Ą(edge);
            if (labels != null) {
               Iterator it = labels.iterator();

               while(it.hasNext()) {
                  this.movableLabels.ā(it.next(), false);
                  if (flag != 0) {
                     break;
                  }
               }
            }

            cursor.Ă();
            if (flag != 0) {
               break;
            }
         }

      }
   }

   /**
    * Teardown to call after layout. Because movableLabels becomes null here, a later compaction
    * would treat every label as movable.
    */
   public void ĩ() {
      this.graph.ą(ś);
      this.graph.ā(this.edgeLabels);
      this.graph.ā(this.nodeLabels);
      this.movableLabels = null;
      this.layout.ā(this);
   }

   /**
    * Asks the provider to split each edge that layout.ć rejects and that has at least one label,
    * passing the label count. The layout then calls back ā(edge, segments), and the splitting flag
    * routes that call to Ą.
    */
   public void ħ() {
      int flag = P.ć;
      this.splitting = true;
      y.A.J[] edges = this.graph.Đ();

      for(int i = 0; i < edges.length; ++i) {
         y.A.J edge = edges[i];
         if (flag != 0) {
            break;
         }

         if (!this.layout.ć(edge)) {
            ArrayList labels = (ArrayList)this.edgeLabels.Ą(edge);
            if (labels != null) {
               int count = labels.size();
               if (count != 0) {
                  this.provider.ą(edge, count);
               }
            }
         }

         if (flag != 0) {
            break;
         }
      }

      this.splitting = false;
   }

   /**
    * False before setup and for edges with no or an empty label list.
    */
   public boolean Ģ(y.A.J edge) {
      if (this.edgeLabels == null) {
         return false;
      } else {
         ArrayList labels = (ArrayList)this.edgeLabels.Ą(edge);
         return labels != null && labels.size() > 0;
      }
   }

   /**
    * Stops at the first edge that has labels; an empty edge list gives false.
    */
   public boolean Ą(y.A.A_2 edges) {
      int flag = P.ć;
      X cursor = edges.ƕ();

      while(cursor.ă()) {
         boolean hasLabels = this.Ģ(cursor.ċ());
         if (flag != 0) {
            return hasLabels;
         }

         if (hasLabels) {
            return true;
         }

         cursor.Ă();
         if (flag != 0) {
            break;
         }
      }

      return false;
   }

   /**
    * Grows rect by 5 on every side and then stretches it to include point. Example: rect
    * (10,20,30,40) becomes (5,15,40,50); with point (60,10) the result spans x 5..60 and y 10..65,
    * so it is (5,10,55,55).
    */
   private static y.I.M expandedBounds(y.I.M rect, y.I.O point) {
      y.I.M enlarged = new y.I.M(rect.ǁ() - 5.0D, rect.ǂ() - 5.0D, rect.ƿ() + 10.0D, rect.ǀ() + 10.0D);
      double minX = Math.min(enlarged.ǁ(), point.ā());
      double minY = Math.min(enlarged.ǂ(), point.Ă());
      double maxX = Math.max(enlarged.ǁ() + enlarged.ƿ(), point.ā());
      double maxY = Math.max(enlarged.ǂ() + enlarged.ǀ(), point.Ă());
      return new y.I.M(minX, minY, maxX - minX, maxY - minY);
   }

   /**
    * Only the latest position per label is kept, because map put replaces the previous one.
    */
   private void recordPosition(S_2 label, y.I.O position) {
      if (this.labelPositions != null) {
         this.labelPositions.put(label, position);
      }

   }

   /**
    * Compaction entry point. Obstacles for every node come from obstacleProvider, and each node's
    * cell is kept so its rectangle can be replaced once the node moves. Label nodes are split into
    * horizontal and vertical groups by the direction of their first out-edge. Each group is
    * processed twice: ascending for the left and up passes, descending for the right and down
    * passes. That way each node sees the rectangles its predecessors have already moved.
    */
   public void ā(y.G.G.D.J obstacleProvider) {
      int flag = P.ć;
      W verticalNodes = new W();
      W horizontalNodes = new W();
      b obstacles = new b();
      y.A.K obstacleCells = this.graph.ē();
      y.A.K sortKeys = this.graph.ē();
      W labelNodes = new W();
      y.A.F nodes = this.graph.Ď();

      while(nodes.ă()) {
         V node = nodes.ĉ();
         b nodeObstacles = obstacleProvider.ā(this.graph, node);
         if (flag != 0) {
            break;
         }

         y.A.I it = nodeObstacles.Ɔ();

         while(it.ă()) {
            obstacleCells.ā(node, obstacles.ĕ((y.I.M)it.Ą()));
            it.Ă();
            if (flag != 0) {
               break;
            }
         }

         // Only nodes that carry a label take part; the sort key is the coordinate that the
         // group's passes move along.
         if (this.labelOf(node) != null) {
            if (this.provider.Ć(node.firstOutEdge()).Ć()) {
               horizontalNodes.add(node);
               sortKeys.ā(node, this.graph.Ė(node));
               if (flag != 0) {
                  verticalNodes.add(node);
                  sortKeys.ā(node, this.graph.ď(node));
               }
            } else {
               verticalNodes.add(node);
               sortKeys.ā(node, this.graph.ď(node));
            }

            labelNodes.add(node);
         }

         nodes.Ă();
         if (flag != 0) {
            break;
         }
      }

      // With no label nodes there is nothing to move, and the temporary maps are only released.
      if (labelNodes.isEmpty()) {
         this.graph.ā(sortKeys);
         this.graph.ā(obstacleCells);
      } else {
         // For each edge the provider does not flag with đ and that has a halo entry, a box is
         // built around source, target and a corner offset by the halo amounts. Which halo fields
         // are used depends on the edge direction. Boxes with zero width or height are not added
         // as obstacles.
         y.A.L halos = this.graph.Ă("y.layout.orthogonal.cluster.NodeSplitter.HALO_KEY");
         if (halos != null) {
            X edges = this.graph.ą();

            while(edges.ă()) {
               y.A.J edge = edges.ċ();
               if (!this.provider.đ(edge)) {
                  y.I.O source = this.graph.Ĕ(edge);
                  y.I.O target = this.graph.Đ(edge);
                  y.G.G.C.A_2 direction = this.provider.Ć(edge);
                  nA halo = (nA)halos.Ą(edge);
                  if (halo != null) {
                     y.I.M box = null;
                     if (y.G.G.C.A_2.ć.ā(direction)) {
                        box = boundingBox(source, target, source.ā - halo.ą, source.Ą + halo.Ă);
                     } else if (y.G.G.C.A_2.Ă.ā(direction)) {
                        box = boundingBox(source, target, source.ā - halo.ą, source.Ą - halo.Ć);
                     } else if (y.G.G.C.A_2.Ą.ā(direction)) {
                        box = boundingBox(source, target, source.ā + halo.Ą, source.Ą - halo.Ć);
                     } else if (y.G.G.C.A_2.ā.ā(direction)) {
                        box = boundingBox(source, target, source.ā + halo.Ą, source.Ą + halo.Ă);
                     }

                     if (box != null && box.ǀ() > 0.0D && box.ƿ() > 0.0D) {
                        obstacles.add(box);
                     }
                  }
               }

               edges.Ă();
               if (flag != 0) {
                  break;
               }
            }
         }

         // Ascending order moves the node nearest the left or top boundary first, so the nodes
         // after it pack up against the space it has already taken.
         ValueComparator ascending = new ValueComparator(sortKeys, false);
         horizontalNodes.sort(ascending);
         y.A.F cursor = horizontalNodes.Ƙ();

         // move labels left as far as the obstacles allow
         while(cursor.ă()) {
            V node = cursor.ĉ();
            S_2 label = this.labelOf(node);
            if (this.movableLabels == null || this.movableLabels.Ă(label)) {
               byte side = label.getDescriptor().getPlacementAlongEdge();
               // Of the node's two out-edges, labelEdge is the one not flagged by provider.đ, and
               // otherEdge is the remaining one.
               y.A.J labelEdge = this.provider.đ(node.firstOutEdge()) ? node.lastOutEdge() : node.firstOutEdge();
               y.A.J otherEdge = this.provider.đ(node.firstOutEdge()) ? node.firstOutEdge() : node.lastOutEdge();
               if (side == 1 && this.provider.Ą(labelEdge).equals(">")) {
                  y.I.M box = (y.I.M)obstacles.ā((y.A.P)obstacleCells.Ą(node));
                  // The far side of otherEdge's target is the hard stop; the search strip runs
                  // from there to the right end of the expanded box.
                  double limit = this.graph.Ė(otherEdge.target()) + this.graph.Ē(otherEdge.target());
                  y.I.M area = expandedBounds(box, this.graph.Ĕ(labelEdge));
                  b overlapping = this.findOverlapping(new y.I.M(limit, area.ǂ(), area.ǁ() + area.ƿ() - limit, area.ǀ()), obstacles);
                  double bound = limit;
                  y.A.I it = overlapping.Ɔ();

                  while(it.ă()) {
                     y.I.M other = (y.I.M)it.Ą();
                     bound = Math.max(bound, other.ǁ() + other.ƿ());
                     it.Ă();
                     if (flag != 0) {
                        break;
                     }
                  }

                  // Takes the largest right side among the obstacles found, plus 5, and never
                  // moves the box right. Example: box x 100 with bound 60 gives 65; with bound 98,
                  // min(103, 100) keeps it at 100.
                  double left = Math.min(bound + 5.0D, box.ǁ());
                  y.I.M moved = new y.I.M(left, box.ǂ(), box.ƿ(), box.ǀ());
                  // Replacing the obstacle in place lets later nodes in this and the following
                  // passes see the moved rectangle.
                  obstacleCells.ā(node, obstacles.ĕ(moved));
                  this.recordPosition(label, this.labelCenter(label, this.graph.ē(node), this.effectiveInEdge(node)));
                  this.graph.ā(node, moved.ǃ());
               } else if (side == 2 && this.provider.Ą(labelEdge).equals("<")) {
                  y.I.M box = (y.I.M)obstacles.ā((y.A.P)obstacleCells.Ą(node));
                  double limit = this.graph.Ė(labelEdge.target()) + this.graph.Ē(labelEdge.target());
                  y.I.M area = expandedBounds(box, this.graph.Ĕ(labelEdge));
                  b overlapping = this.findOverlapping(new y.I.M(limit, area.ǂ(), area.ǁ() + area.ƿ() - limit, area.ǀ()), obstacles);
                  double bound = limit;
                  y.A.I it = overlapping.Ɔ();

                  while(it.ă()) {
                     y.I.M other = (y.I.M)it.Ą();
                     bound = Math.max(bound, other.ǁ() + other.ƿ());
                     it.Ă();
                     if (flag != 0) {
                        break;
                     }
                  }

                  double left = Math.min(bound + 5.0D, box.ǁ());
                  y.I.M moved = new y.I.M(left, box.ǂ(), box.ƿ(), box.ǀ());
                  obstacleCells.ā(node, obstacles.ĕ(moved));
                  this.recordPosition(label, this.labelCenter(label, this.graph.ē(node), this.effectiveInEdge(node)));
                  this.graph.ā(node, moved.ǃ());
               }
            }

            cursor.Ă();
            if (flag != 0) {
               break;
            }
         }

         // Vertical nodes reuse the ascending comparator, so the top-most node moves up first.
         verticalNodes.sort(ascending);
         cursor = verticalNodes.Ƙ();

         // move labels up as far as the obstacles allow
         while(cursor.ă()) {
            V node = cursor.ĉ();
            S_2 label = this.labelOf(node);
            if (this.movableLabels == null || this.movableLabels.Ă(label)) {
               byte side = label.getDescriptor().getPlacementAlongEdge();
               y.A.J labelEdge = this.provider.đ(node.firstOutEdge()) ? node.lastOutEdge() : node.firstOutEdge();
               y.A.J otherEdge = this.provider.đ(node.firstOutEdge()) ? node.firstOutEdge() : node.lastOutEdge();
               if (side == 1 && this.provider.Ą(labelEdge).equals("_")) {
                  y.I.M box = (y.I.M)obstacles.ā((y.A.P)obstacleCells.Ą(node));
                  // Vertical counterpart of the left pass: the strip runs from the bottom of
                  // otherEdge's target down to the bottom of the expanded box, and the box's top
                  // never increases.
                  double limit = this.graph.ď(otherEdge.target()) + this.graph.ę(otherEdge.target());
                  y.I.M area = expandedBounds(box, this.graph.Ĕ(labelEdge));
                  b overlapping = this.findOverlapping(new y.I.M(area.ǁ(), limit, area.ƿ(), area.ǂ() + area.ǀ() - limit), obstacles);
                  double bound = limit;
                  y.A.I it = overlapping.Ɔ();

                  while(it.ă()) {
                     y.I.M other = (y.I.M)it.Ą();
                     bound = Math.max(bound, other.ǂ() + other.ǀ());
                     it.Ă();
                     if (flag != 0) {
                        break;
                     }
                  }

                  double top = Math.min(bound + 5.0D, box.ǂ());
                  y.I.M moved = new y.I.M(box.ǁ(), top, box.ƿ(), box.ǀ());
                  obstacleCells.ā(node, obstacles.ĕ(moved));
                  this.recordPosition(label, this.labelCenter(label, this.graph.ē(node), this.effectiveInEdge(node)));
                  this.graph.ā(node, moved.ǃ());
               } else if (side == 2 && this.provider.Ą(labelEdge).equals("^")) {
                  y.I.M box = (y.I.M)obstacles.ā((y.A.P)obstacleCells.Ą(node));
                  double limit = this.graph.ď(labelEdge.target()) + this.graph.ę(labelEdge.target());
                  y.I.M area = expandedBounds(box, this.graph.Ĕ(labelEdge));
                  b overlapping = this.findOverlapping(new y.I.M(area.ǁ(), limit, area.ƿ(), area.ǂ() + area.ǀ() - limit), obstacles);
                  double bound = limit;
                  y.A.I it = overlapping.Ɔ();

                  while(it.ă()) {
                     y.I.M other = (y.I.M)it.Ą();
                     bound = Math.max(bound, other.ǂ() + other.ǀ());
                     it.Ă();
                     if (flag != 0) {
                        break;
                     }
                  }

                  double top = Math.min(bound + 5.0D, box.ǂ());
                  y.I.M moved = new y.I.M(box.ǁ(), top, box.ƿ(), box.ǀ());
                  obstacleCells.ā(node, obstacles.ĕ(moved));
                  this.recordPosition(label, this.labelCenter(label, this.graph.ē(node), this.effectiveInEdge(node)));
                  this.graph.ā(node, moved.ǃ());
               }
            }

            cursor.Ă();
            if (flag != 0) {
               break;
            }
         }

         // Descending order moves the node nearest the right or bottom first, for the same packing
         // reason as above.
         ValueComparator descending = new ValueComparator(sortKeys, true);
         horizontalNodes.sort(descending);
         cursor = horizontalNodes.Ƙ();

         // move labels right as far as the obstacles allow
         while(cursor.ă()) {
            V node = cursor.ĉ();
            S_2 label = this.labelOf(node);
            if (this.movableLabels == null || this.movableLabels.Ă(label)) {
               byte side = label.getDescriptor().getPlacementAlongEdge();
               y.A.J labelEdge = this.provider.đ(node.firstOutEdge()) ? node.lastOutEdge() : node.firstOutEdge();
               y.A.J otherEdge = this.provider.đ(node.firstOutEdge()) ? node.firstOutEdge() : node.lastOutEdge();
               if (side == 2 && this.provider.Ą(labelEdge).equals(">")) {
                  y.I.M box = (y.I.M)obstacles.ā((y.A.P)obstacleCells.Ą(node));
                  // The stop is the near side of labelEdge's target, and the strip runs from the
                  // box's left side up to it.
                  double limit = this.graph.Ė(labelEdge.target());
                  y.I.M area = expandedBounds(box, this.graph.Ĕ(labelEdge));
                  b overlapping = this.findOverlapping(new y.I.M(area.ǁ(), area.ǂ(), limit - area.ǁ(), area.ǀ()), obstacles);
                  double bound = limit;
                  y.A.I it = overlapping.Ɔ();

                  while(it.ă()) {
                     bound = Math.min(bound, ((y.I.M)it.Ą()).ǁ());
                     it.Ă();
                     if (flag != 0) {
                        break;
                     }
                  }

                  // Takes the smallest left side found, minus the gap and the box width, and never
                  // moves the box left. Example: bound 200 and width 30 give 165; with box x 150
                  // the result is 165, but with box x 180 the box stays at 180.
                  double left = Math.max(bound - 5.0D - box.ƿ(), box.ǁ());
                  y.I.M moved = new y.I.M(left, box.ǂ(), box.ƿ(), box.ǀ());
                  obstacleCells.ā(node, obstacles.ĕ(moved));
                  this.recordPosition(label, this.labelCenter(label, this.graph.ē(node), this.effectiveInEdge(node)));
                  this.graph.ā(node, moved.ǃ());
               } else if (side == 1 && this.provider.Ą(labelEdge).equals("<")) {
                  y.I.M box = (y.I.M)obstacles.ā((y.A.P)obstacleCells.Ą(node));
                  double limit = this.graph.Ė(otherEdge.target());
                  y.I.M area = expandedBounds(box, this.graph.Ĕ(labelEdge));
                  b overlapping = this.findOverlapping(new y.I.M(area.ǁ(), area.ǂ(), limit - area.ǁ(), area.ǀ()), obstacles);
                  double bound = limit;
                  y.A.I it = overlapping.Ɔ();

                  while(it.ă()) {
                     bound = Math.min(bound, ((y.I.M)it.Ą()).ǁ());
                     it.Ă();
                     if (flag != 0) {
                        break;
                     }
                  }

                  double left = Math.max(bound - 5.0D - box.ƿ(), box.ǁ());
                  y.I.M moved = new y.I.M(left, box.ǂ(), box.ƿ(), box.ǀ());
                  obstacleCells.ā(node, obstacles.ĕ(moved));
                  this.recordPosition(label, this.labelCenter(label, this.graph.ē(node), this.effectiveInEdge(node)));
                  this.graph.ā(node, moved.ǃ());
               }
            }

            cursor.Ă();
            if (flag != 0) {
               break;
            }
         }

         verticalNodes.sort(descending);
         cursor = verticalNodes.Ƙ();

         // move labels down as far as the obstacles allow
         while(cursor.ă()) {
            V node = cursor.ĉ();
            S_2 label = this.labelOf(node);
            if (this.movableLabels == null || this.movableLabels.Ă(label)) {
               byte side = label.getDescriptor().getPlacementAlongEdge();
               y.A.J labelEdge = this.provider.đ(node.firstOutEdge()) ? node.lastOutEdge() : node.firstOutEdge();
               y.A.J otherEdge = this.provider.đ(node.firstOutEdge()) ? node.firstOutEdge() : node.lastOutEdge();
               if (side == 1 && this.provider.Ą(labelEdge).equals("^")) {
                  y.I.M box = (y.I.M)obstacles.ā((y.A.P)obstacleCells.Ą(node));
                  // Vertical counterpart of the right pass: the box's top may only grow, up to 5
                  // above the nearest obstacle below.
                  double limit = this.graph.ď(otherEdge.target());
                  y.I.M area = expandedBounds(box, this.graph.Ĕ(labelEdge));
                  b overlapping = this.findOverlapping(new y.I.M(area.ǁ(), area.ǂ(), area.ƿ(), limit - area.ǂ()), obstacles);
                  double bound = limit;
                  y.A.I it = overlapping.Ɔ();

                  while(it.ă()) {
                     bound = Math.min(bound, ((y.I.M)it.Ą()).ǂ());
                     it.Ă();
                     if (flag != 0) {
                        break;
                     }
                  }

                  double top = Math.max(bound - 5.0D - box.ǀ(), box.ǂ());
                  y.I.M moved = new y.I.M(box.ǁ(), top, box.ƿ(), box.ǀ());
                  obstacleCells.ā(node, obstacles.ĕ(moved));
                  this.recordPosition(label, this.labelCenter(label, this.graph.ē(node), this.effectiveInEdge(node)));
                  this.graph.ā(node, moved.ǃ());
               } else if (side == 2 && this.provider.Ą(labelEdge).equals("_")) {
                  y.I.M box = (y.I.M)obstacles.ā((y.A.P)obstacleCells.Ą(node));
                  double limit = this.graph.ď(labelEdge.target());
                  y.I.M area = expandedBounds(box, this.graph.Ĕ(labelEdge));
                  b overlapping = this.findOverlapping(new y.I.M(area.ǁ(), area.ǂ(), area.ƿ(), limit - area.ǂ()), obstacles);
                  double bound = limit;
                  y.A.I it = overlapping.Ɔ();

                  while(it.ă()) {
                     bound = Math.min(bound, ((y.I.M)it.Ą()).ǂ());
                     it.Ă();
                     if (flag != 0) {
                        break;
                     }
                  }

                  double top = Math.max(bound - 5.0D - box.ǀ(), box.ǂ());
                  y.I.M moved = new y.I.M(box.ǁ(), top, box.ƿ(), box.ǀ());
                  obstacleCells.ā(node, obstacles.ĕ(moved));
                  this.recordPosition(label, this.labelCenter(label, this.graph.ē(node), this.effectiveInEdge(node)));
                  this.graph.ā(node, moved.ǃ());
               }
            }

            cursor.Ă();
            if (flag != 0) {
               break;
            }
         }

         // Runs after all four passes: each label box is centered on the node's final position and
         // the node is handed to provider.ą.
         for(cursor = labelNodes.Ƙ(); cursor.ă(); cursor.Ă()) {
            V node = cursor.ĉ();
            S_2 label = this.labelOf(node);
            y.I.O center = this.labelCenter(label, this.graph.ē(node), this.effectiveInEdge(node));
            label.getBox().Ĉ(center);
            this.provider.ą(node);
            if (flag != 0) {
               return;
            }
         }

         // These per-node maps live only for this call and are given back to the graph here.
         this.graph.ā(sortKeys);
         this.graph.ā(obstacleCells);
      }

   }

   /**
    * Collects the node's label with any lists already merged into oldFirst and oldSecond, and
    * clears those old entries. The single resulting list is filed under both new edges, so a
    * change through one edge shows through the other. Nodes without a label change nothing.
    */
   void mergeLabels(V node, y.A.J first, y.A.J second, y.A.J oldFirst, y.A.J oldSecond) {
      S_2 label = this.labelOf(node);
      if (label != null) {
         ArrayList merged = new ArrayList();
         merged.add(label);
         List previous = (List)this.mergedLabels.Ą(oldFirst);
         if (previous != null) {
            merged.addAll(previous);
            this.mergedLabels.ā(oldFirst, null);
         }

         previous = (List)this.mergedLabels.Ą(oldSecond);
         if (previous != null) {
            merged.addAll(previous);
            this.mergedLabels.ā(oldSecond, null);
         }

         this.mergedLabels.ā(first, merged);
         this.mergedLabels.ā(second, merged);
      }

   }

   /**
    * Null for edges that never received a merge or whose entry was cleared by a later merge.
    */
   List getMergedLabels(y.A.J edge) {
      return (List)this.mergedLabels.Ą(edge);
   }

   /**
    * Smallest axis-aligned box holding both points and the extra corner. Example: points (0,0) and
    * (10,0) with corner (4,-6) give (0,-6,10,6).
    */
   private static y.I.M boundingBox(y.I.O first, y.I.O second, double extraX, double extraY) {
      double minX = Math.min(Math.min(first.ā, second.ā), extraX);
      double maxX = Math.max(Math.max(first.ā, second.ā), extraX);
      double minY = Math.min(Math.min(first.Ą, second.Ą), extraY);
      double maxY = Math.max(Math.max(first.Ą, second.Ą), extraY);
      return new y.I.M(minX, minY, maxX - minX, maxY - minY);
   }

   /**
    * Collects each obstacle rectangle that intersects area or contains it or lies inside it. The
    * checks are inclusive, so callers get back every obstacle a moving box could touch.
    */
   private b findOverlapping(y.I.M area, b obstacles) {
      int flag = P.ć;
      b result = new b();
      y.A.I it = obstacles.Ɔ();

      while(it.ă()) {
         y.I.M rect = ((y.I.F)it.Ą()).ā();
         if (y.I.M.Ă(rect, area) || rect.Ĉ(area) || area.Ĉ(rect)) {
            result.add(rect);
         }

         it.Ă();
         if (flag != 0) {
            break;
         }
      }

      return result;
   }

   /**
    * While ħ is running, the segments turn into label nodes; at other times the labels are only
    * redistributed.
    */
   public void ā(y.A.J edge, y.A.J[] segments) {
      if (this.splitting) {
         this.Ą(edge, segments);
         if (P.ć == 0) {
            return;
         }
      }

      this.ă(edge, segments);
   }

   /**
    * Sorts labels into source, center and target groups by the same rule as CategoryComparator.
    * With two segments, source labels go to the first segment and center plus target labels to the
    * second. With more, the middle segment is index (n+1)/2-1: 1 for n=3 or 4, and 2 for n=5.
    * Fewer than two segments, or no labels, leaves everything unchanged.
    */
   public void ă(y.A.J edge, y.A.J[] segments) {
      int flag = P.ć;
      ArrayList labels = (ArrayList)this.edgeLabels.Ą(edge);
      if (labels != null && !labels.isEmpty() && segments.length >= 2) {
         ArrayList sourceLabels = new ArrayList();
         ArrayList centerLabels = new ArrayList();
         ArrayList targetLabels = new ArrayList();
         Iterator it = labels.iterator();

         while(it.hasNext()) {
            S_2 label = (S_2)it.next();
            y.G.A_2 params = label.getDescriptor();
            if (params.ĝ()) {
               centerLabels.add(label);
            } else if (!params.Ė() && !params.ĝ()) {
               targetLabels.add(label);
            } else {
               sourceLabels.add(label);
            }

            if (flag != 0) {
               break;
            }
         }

         if (segments.length == 2) {
            this.edgeLabels.ā(segments[0], sourceLabels);
            centerLabels.addAll(targetLabels);
            this.edgeLabels.ā(segments[1], centerLabels);
            if (flag == 0) {
               return;
            }
         }

         y.A.J firstSegment = segments[0];
         y.A.J lastSegment = segments[segments.length - 1];
         y.A.J middleSegment = segments[(segments.length + 1) / 2 - 1];
         this.edgeLabels.ā(firstSegment, sourceLabels);
         this.edgeLabels.ā(lastSegment, targetLabels);
         this.edgeLabels.ā(middleSegment, centerLabels);
      }
   }

   /**
    * Only the overall minimum length is set; first and last minimums are zeroed so that a single
    * value rules each new segment.
    */
   private static y.G.G.D_2 createSegmentInfo(double length) {
      y.G.G.D_2 info = new y.G.G.D_2();
      info.setMinimumFirstSegmentLength(0.0D);
      info.setMinimumLastSegmentLength(0.0D);
      info.setMinimumSegmentLength(length);
      return info;
   }

   /**
    * Turns the first labels.size() segment targets into label nodes, so the split must yield at
    * least that many segments. labels must be non-null, which ħ ensures. If the edge has a segment
    * info, the spare length over the summed label extents is spread in whole grid steps, with the
    * leftover on the first segment; gridSpacing must be non-zero for the division. Example:
    * required 100, extents 40, two labels, grid 10: 60/30 = 2 steps gives spacing 20, remainder
    * 100-60 = 40, so the first segment gets 60 and the rest 20.
    */
   public void Ą(y.A.J edge, y.A.J[] segments) {
      int flag = P.ć;
      ArrayList labels = (ArrayList)this.edgeLabels.Ą(edge);
      YA side = this.getSide(edge);
      if (this.segmentInfos != null && this.segmentInfos.Ą(edge) != null) {
         y.G.G.D_2 info = (y.G.G.D_2)this.segmentInfos.Ą(edge);
         int labelsLength = 0;

         for(int i = 0; i < labels.size(); ++i) {
            S_2 label = (S_2)labels.get(i);
            if (this.labelAdjuster != null) {
               this.labelAdjuster.ā(this.graph, label, side);
            }

            // Which label dimension counts is decided by side.ā(); each extent is floored before
            // it is added.
            labelsLength += (int)Math.floor(side.ā() ? label.Ħ() : label.ģ());
            if (flag != 0) {
               break;
            }
         }

         int required = (int)Math.ceil(Math.max(info.getMinimumFirstSegmentLength() + info.getMinimumLastSegmentLength(), info.getMinimumSegmentLength()));
         if (required > labelsLength) {
            // spread the spare length over the segments, rounded down to the grid
            int spacing = this.gridSpacing * ((required - labelsLength) / ((labels.size() + 1) * this.gridSpacing));
            int remainder = required - spacing * (labels.size() + 1);

            for(int i = 0; i < segments.length; ++i) {
               int length = i == 0 ? spacing + remainder : spacing;
               this.segmentInfos.ā(segments[i], createSegmentInfo(length));
               if (flag != 0) {
                  break;
               }
            }
         }
      }

      for(int i = 0; i < labels.size(); ++i) {
         // Label i goes to the target of segment i, and the node is sized to the label plus its
         // edge distance.
         V node = segments[i].target();
         this.layout.ĉ(node);
         S_2 label = (S_2)labels.get(i);
         this.nodeLabels.ā(node, label);
         y.I.K size = this.labelSize(label, edge);
         this.graph.ā(node, size);
         if (flag != 0) {
            break;
         }
      }

   }

   /**
    * Maps each of the four edge directions to a side value; any other direction gives null, which
    * leaves labelSize and placementCode in their defaults.
    */
   private YA getSide(y.A.J edge) {
      y.G.G.C.A_2 direction = this.provider.Ć(edge);
      if (y.G.G.C.A_2.ć.ā(direction)) {
         return YA.ā;
      } else if (y.G.G.C.A_2.Ă.ā(direction)) {
         return YA.Ą;
      } else if (y.G.G.C.A_2.Ą.ā(direction)) {
         return YA.ă;
      } else {
         return y.G.G.C.A_2.ā.ā(direction) ? YA.Ă : null;
      }
   }

   /**
    * Unless params.ć() holds, the label's edge distance (negatives count as 0) is added to the
    * width for sides ă and ā and to the height for sides Ă and Ą. Example: width 30 with distance
    * 4 on side ā gives 34.
    */
   private y.I.K labelSize(S_2 label, y.A.J edge) {
      YA side = this.getSide(edge);
      y.G.A_2 params = label.getDescriptor();
      double width = label.ģ();
      double height = label.Ħ();
      if (!params.ć()) {
         if (side == YA.ă || side == YA.ā) {
            width += Math.max(0.0D, params.getDistanceToEdge());
            if (P.ć == 0) {
               return new y.I.K(width, height);
            }
         }

         if (side == YA.Ă || side == YA.Ą) {
            height += Math.max(0.0D, params.getDistanceToEdge());
         }
      }

      return new y.I.K(width, height);
   }

   /**
    * position is taken as the label's top-left corner; the placement code replaces one of its
    * coordinates with an offset from the edge anchor, and half the size is added to give the
    * center. Example for code 0: anchorY 100, distance 5, height 20 give top 75 and center y 85.
    * Code 4 keeps position unchanged.
    */
   private y.I.O labelCenter(S_2 label, y.I.O position, y.A.J edge) {
      int flag = P.ć;
      double anchorX = this.graph.Ĕ(edge).ā();
      double anchorY = this.graph.Ĕ(edge).Ă();
      y.G.A_2 params = label.getDescriptor();
      int placement = this.placementCode(edge, params);
      double width = label.ģ();
      double height = label.Ħ();
      double posX = position.ā();
      double posY = position.Ă();
      double distance = Math.max(0.0D, params.getDistanceToEdge());
      switch(placement) {
      case 0:
         posY = anchorY - distance - height;
         if (flag == 0) {
            break;
         }
      case 1:
         posY = anchorY + distance;
         if (flag == 0) {
            break;
         }
      case 2:
         posX = anchorX + distance;
         if (flag == 0) {
            break;
         }
      case 3:
         posX = anchorX - distance - width;
      case 4:
      }

      return new y.I.O(posX + width * 0.5D, posY + height * 0.5D);
   }

   /**
    * Replaces an incoming edge flagged by provider.đ with the edge that provider.Đ returns for it,
    * so anchors come from the edge the label belongs to.
    */
   private y.A.J effectiveInEdge(V node) {
      y.A.J edge = node.firstInEdge();
      if (this.provider.đ(edge)) {
         edge = this.provider.Đ(edge);
      }

      return edge;
   }

   /**
    * Passes every label collected at setup to the adjuster; a null adjuster from
    * createLabelAdjuster skips this.
    */
   public void ī() {
      int flag = P.ć;
      if (this.labelAdjuster != null) {
         Iterator it = this.allLabels.iterator();

         while(it.hasNext()) {
            S_2 label = (S_2)it.next();
            this.labelAdjuster.ā(this.graph, label);
            if (flag != 0) {
               break;
            }
         }

      }
   }

   public void Ħ() {
      if (this.initialized && this.labelAdjuster != null) {
         this.labelAdjuster.Ą(this.graph);
      }

   }

   /**
    * Turns the label's side-of-edge byte and the edge direction into a code 0 to 3; the value 32,
    * or any pair not listed, gives 4. Example: side ā with 64 gives 3, and side Ă with -128 gives
    * 0.
    */
   private int placementCode(y.A.J edge, y.G.A_2 params) {
      byte position = params.getSideOfEdge();
      YA side = this.getSide(edge);
      if (position != 32) {
         if (side == YA.ā && position == 64 || side == YA.ă && position == -128) {
            return 3;
         }

         if (side == YA.ā && position == -128 || side == YA.ă && position == 64) {
            return 2;
         }

         if (side == YA.Ă && position == -128 || side == YA.Ą && position == 64) {
            return 0;
         }

         if (side == YA.Ă && position == 64 || side == YA.Ą && position == -128) {
            return 1;
         }
      }

      return 4;
   }

   /**
    * Appends every segment's list onto the first non-null one, which is modified in place, and
    * files it under edge. If no segment has labels, edge gets null.
    */
   public void ā(y.A.J[] segments, y.A.J edge) {
      int flag = P.ć;
      ArrayList merged = null;

      for(int i = 0; i < segments.length; ++i) {
         ArrayList labels = (ArrayList)this.edgeLabels.Ą(segments[i]);
         if (flag != 0) {
            return;
         }

         if (labels != null) {
            if (merged == null) {
               merged = labels;
               if (flag != 0) {
                  merged.addAll(labels);
               }
            } else {
               merged.addAll(labels);
            }
         }

         if (flag != 0) {
            break;
         }
      }

      this.edgeLabels.ā(edge, merged);
   }

   /**
    * No labels depend on ports, so both port callbacks do nothing.
    */
   public void ā(y.A.J edge, y.G.H.P[] sourcePorts, y.G.H.P[] targetPorts) {
   }

   public void Ă(y.A.J edge, y.G.H.P[] sourcePorts, y.G.H.P[] targetPorts) {
   }

   /**
    * Null for nodes that are not label nodes, which is how compaction tells label nodes apart.
    */
   S_2 labelOf(V node) {
      return (S_2)this.nodeLabels.Ą(node);
   }

   static {
      ś = "EDGE_LABEL_REF";
   }

   /**
    * Compares objects by the double stored for them in values; equal values compare as 0, and
    * descending reverses the sign.
    */
   static class ValueComparator implements Comparator {
      private y.A.K values;
      private boolean descending;

      ValueComparator(y.A.K values, boolean descending) {
         this.values = values;
         this.descending = descending;
      }

      public int compare(Object first, Object second) {
         double firstValue = this.values.ă(first);
         double secondValue = this.values.ă(second);
         if (firstValue < secondValue) {
            return this.descending ? 1 : -1;
         } else if (firstValue > secondValue) {
            return this.descending ? -1 : 1;
         } else {
            return 0;
         }
      }
   }

   static class CategoryComparator implements Comparator {
      private static final int LEADING = 0;
      private static final int CENTERED = 1;
      private static final int TRAILING = 2;

      public int compare(Object first, Object second) {
         S_2 firstLabel = (S_2)first;
         S_2 secondLabel = (S_2)second;
         int firstCategory = this.category(firstLabel.getDescriptor());
         int secondCategory = this.category(secondLabel.getDescriptor());
         if (firstCategory < secondCategory) {
            return -1;
         } else if (firstCategory > secondCategory) {
            return 1;
         } else {
            return 0;
         }
      }

      /**
       * Centered labels rank 1; labels that are neither Ė nor ĝ rank 2; all others rank 0.
       */
      private int category(y.G.A_2 params) {
         if (params.ĝ()) {
            return 1;
         } else {
            return !params.Ė() && !params.ĝ() ? 2 : 0;
         }
      }
   }

   /**
    * After the base correction, passes byte 1 when ē() holds and otherwise byte 2 when ą() holds.
    * These are the two values the compaction passes test getPlacementAlongEdge against.
    */
   private static class AttributeCorrector extends sA {
      protected y.G.A_2 ā(y.G.A_2 params) {
         y.G.A_2 corrected = super.ā(params);
         if (corrected.ē()) {
            corrected.ā((byte)1);
            if (P.ć == 0) {
               return corrected;
            }
         }

         if (corrected.ą()) {
            corrected.ā((byte)2);
         }

         return corrected;
      }
   }
}
