package y.J.B;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import y.A.P;
import y.A.V;
import y.A.b;
import y.E.Z;
import y.I.S;
import y.J.LA;
import y.J.gA;

public class D_2 {
   /**
    * Non-null only between an Ą that found items and the next ă, which uses it as the sign that
    * there is a result to apply.
    */
   private PartitionInfo info;
   /**
    * Maps each item node, each of its leaves and each plain node to a grid cell or region; created
    * from graph.ē() in layoutItems and published under key y.G.B.A_2.Ą.
    */
   private y.A.K boundsMap;
   /**
    * Whatever was registered under the two grid keys before layoutItems replaced it; applyLayout
    * puts these back and then nulls them.
    */
   private y.A.L savedFirstProvider;
   private y.A.L savedSecondProvider;
   /**
    * One Extra per leaf label: the line it was placed in and the ancestor insets it carries at its
    * leading and trailing end, read by arrangeLabel to turn the computed line size into the label
    * size.
    */
   private Map extras;
   /**
    * Chooses altExtent over extent as the size a leaf label asks of its line.
    */
   private boolean enabled;
   /**
    * Its rows are y.G.B.D_2 lines (height, top and bottom inset) and its columns y.G.B.B_2 lines
    * (width, left and right inset), as ColumnCells and RowCells read them.
    */
   private y.G.B.A_2 grid;
   /**
    * Per item, the Box measured from its I.L members with LeftSide; rightBoxes holds the one from
    * its I.K members with RightSide; applyLayout nulls both.
    */
   private Map leftBoxes;
   private Map rightBoxes;
   private boolean horizontal;
   /**
    * When set, items take their runs of lines in the order of their node coordinate along the axis
    * they follow one another on (see ItemComparator), otherwise in PartitionInfo order.
    */
   private boolean sorted = false;
   /**
    * Minimum size of the spacer line between two consecutive runs and of the inset before the cell
    * shared by plain nodes; the constructor sets 30.
    */
   private double margin;
   /**
    * The items ć switched off, so that Ć switches on only those; null before ć and after Ć.
    */
   private HashSet suspended;

   public boolean isSorted() {
      return this.sorted;
   }

   public void setSorted(boolean sorted) {
      this.sorted = sorted;
   }

   public double getMargin() {
      return this.margin;
   }

   public void setMargin(double margin) {
      this.margin = margin;
   }

   public boolean isHorizontal() {
      return this.horizontal;
   }

   public void setHorizontal(boolean horizontal) {
      this.horizontal = horizontal;
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   public D_2() {
      this.enabled = true;
      this.margin = 30.0D;
   }

   /**
    * Called before the grid-aware layout; ą must follow on the same instance after it, since the
    * state Ą leaves behind is consumed there.
    */
   public void Ă(gA graph) {
      this.ć(graph);
      this.Ą(graph);
   }

   // Switches off every group item that is currently enabled and remembers it for later restoring.
   public void ć(gA graph) {
      int guard = I.ĵ;
      // A fresh set per call, so items recorded by an earlier ć that Ć never handled are
      // forgotten.
      this.suspended = new HashSet();
      y.J.A.A_2 hierarchy = graph.getModelFactory();
      y.A.F cursor = this.rootEdges(graph, hierarchy);

      while (cursor.ă()) {
         V node = cursor.ĉ();
         if (hierarchy.Ę(node)) {
            LA layout = lookup(graph, node);
            if (layout instanceof I) {
               I item = (I) layout;
               if (item.isAutoResizeTable()) {
                  // Ć undoes this with Ă(true); only items whose isAutoResizeTable was true are
                  // recorded, so the others are left as they were.
                  item.Ă(false);
                  this.suspended.add(item);
               }
            }
         }

         cursor.Ă();
         if (guard != 0) {
            break;
         }
      }
   }

   /**
    * Hook for subclasses: the node returned here is passed to hierarchy.ă to get the nodes that ć
    * and PartitionInfo.create scan; this version passes null.
    */
   protected V ā(gA graph, y.J.A.A_2 hierarchy) {
      return null;
   }

   /**
    * Package-private so that PartitionInfo.create scans exactly the nodes ć scanned.
    */
   y.A.F rootEdges(gA graph, y.J.A.A_2 hierarchy) {
      return hierarchy.ă(this.ā(graph, hierarchy));
   }

   /**
    * Builds the grid only when PartitionInfo.create finds at least one item; otherwise info stays
    * null and the later ă does nothing.
    */
   public void Ą(gA graph) {
      this.info = PartitionInfo.create(this, graph);
      if (this.info != null) {
         this.layoutItems(graph);
      }
   }

   /**
    * Works in two passes: the first measures every item and reserves a run of lines for it, the
    * second sizes those lines, fills boundsMap and finally publishes grid and map.
    */
   private void layoutItems(gA graph) {
      int guard = I.ĵ;
      this.boundsMap = graph.ē();
      this.extras = new HashMap();
      this.leftBoxes = new HashMap();
      this.rightBoxes = new HashMap();
      HashMap firstIndices = new HashMap();
      // Vertical means items follow one another along the columns (right side, RightSide) and
      // share the rows (left side); horizontal swaps both roles.
      boolean vertical = !this.isHorizontal();
      int itemCount = 0;
      int rightSpan = 0;
      int leftSpan = 0;
      int nextIndex = 0;
      double leadSize = 0.0D;
      double trailSize = 0.0D;
      // Copied because info.items() is a read-only view and may be sorted here; sorting only
      // decides which run each item gets.
      ArrayList items = new ArrayList(this.info.items());
      if (this.sorted) {
         Collections.sort(items, new ItemComparator(vertical, this.info, graph));
      }

      Iterator itemIterator = items.iterator();
      boolean verticalLayout;
      while (true) {
         if (itemIterator.hasNext()) {
            I.C_2 item = (I.C_2) itemIterator.next();
            // Each side is measured into its own Box, whose members become the leaf labels that
            // each need one line.
            Box leftBox = new Box();
            Accessor leftSide = new LeftSide(null, leftBox);
            this.measureAll(item.ā(), leftSide, leftBox);
            this.leftBoxes.put(item, leftBox);
            Box rightBox = new Box();
            Accessor rightSide = new RightSide(null, rightBox);
            this.measureAll(item.Ē(), rightSide, rightBox);
            this.rightBoxes.put(item, rightBox);
            ++itemCount;
            verticalLayout = vertical;
            if (guard != 0) {
               break;
            }

            Box spanBox;
            Accessor crossSide;
            spanning: {
               // On the shared side only the largest member count matters, because all items use
               // the same lines; on the following side counts add up, because each item gets lines
               // of its own.
               if (verticalLayout) {
                  if (leftSpan < leftBox.members.size()) {
                     leftSpan = leftBox.members.size();
                  }

                  rightSpan += rightBox.members.size();
                  spanBox = rightBox;
                  crossSide = leftSide;
                  if (guard == 0) {
                     break spanning;
                  }
               }

               if (rightSpan < rightBox.members.size()) {
                  rightSpan = rightBox.members.size();
               }

               leftSpan += leftBox.members.size();
               spanBox = leftBox;
               crossSide = rightSide;
            }

            // A run is the item's first line, one line per member, its last line and one spacer:
            // member counts 2 and 3 give first indices 0 and 5.
            firstIndices.put(item, new Integer(nextIndex));
            nextIndex += spanBox.members.size() + 3;
            S insets = item.getInsets();
            // leadSize and trailSize become the fixed sizes of the shared side's first and last
            // line: the largest, over all items, of the following box's width or height plus the
            // item's inset on that end.
            if (leadSize < spanBox.width + crossSide.third(insets)) {
               leadSize = spanBox.width + crossSide.third(insets);
            }

            if (trailSize < spanBox.height + crossSide.fourth(insets)) {
               trailSize = spanBox.height + crossSide.fourth(insets);
            }

            if (guard == 0) {
               continue;
            }
         }

         verticalLayout = vertical;
         break;
      }

      if (verticalLayout) {
         // Rows are the shared lines plus a first and last row; columns are all runs less the
         // spacer after the last one. Shared counts up to 2 and following counts 2 and 3 give 4
         // rows and 5 + 3·2 − 1 = 10 columns.
         this.grid = new y.G.B.A_2(leftSpan + 2, rightSpan + 3 * itemCount - 1);
         y.G.B.D_2 firstColumn = this.grid.Ą(0);
         firstColumn.ā(leadSize);
         firstColumn.setIndexFixed(true);
         y.G.B.D_2 lastColumn = this.grid.Ą(leftSpan + 1);
         lastColumn.ā(trailSize);
         lastColumn.setIndexFixed(true);
      } else {
         // The same grid with roles swapped: items follow one another along the rows and share the
         // columns.
         this.grid = new y.G.B.A_2(leftSpan + 3 * itemCount - 1, rightSpan + 2);
         y.G.B.B_2 firstRow = this.grid.Ă(0);
         firstRow.Ą(leadSize);
         firstRow.setIndexFixed(true);
         y.G.B.B_2 lastRow = this.grid.Ă(rightSpan + 1);
         lastRow.Ą(trailSize);
         lastRow.setIndexFixed(true);
      }

      ArrayList orderedItems = new ArrayList(this.info.items());
      // Items with the most members along the layout direction come first.
      Z.ā(orderedItems, new Comparator() {
         public int compare(Object first, Object second) {
            I.C_2 firstItem = (I.C_2) first;
            I.C_2 secondItem = (I.C_2) second;
            int firstSize;
            int secondSize;
            if (vertical) {
               // The shared side is the one compared, left boxes when vertical and right boxes
               // otherwise, so items covering the most shared lines size them before shorter items
               // deduct those sizes in layoutSide.
               firstSize = ((Box) D_2.this.leftBoxes.get(firstItem)).members.size();
               secondSize = ((Box) D_2.this.leftBoxes.get(secondItem)).members.size();
               if (I.ĵ != 0) {
                  firstSize = ((Box) D_2.this.rightBoxes.get(firstItem)).members.size();
                  secondSize = ((Box) D_2.this.rightBoxes.get(secondItem)).members.size();
               }
            } else {
               firstSize = ((Box) D_2.this.rightBoxes.get(firstItem)).members.size();
               secondSize = ((Box) D_2.this.rightBoxes.get(secondItem)).members.size();
            }

            return Z.ā(secondSize, firstSize);
         }
      });
      Iterator orderedIterator = orderedItems.iterator();
      int current = 0;
      int phase;
      itemLoop:
      while (true) {
         if (orderedIterator.hasNext()) {
            I.C_2 item = (I.C_2) orderedIterator.next();
            // The first index of the item's run, stored by the first pass.
            int index = (Integer) firstIndices.get(item);
            current = index;
            if (guard != 0) {
               phase = 1;
               break;
            }

            // Every run but the one at index 0 is preceded by a spacer line whose minimum size is
            // the margin.
            if (current > 0) {
               if (vertical) {
                  this.grid.Ă(index - 1).Ą(this.getMargin());
                  if (guard != 0) {
                     this.grid.Ą(index - 1).ā(this.getMargin());
                  }
               } else {
                  this.grid.Ą(index - 1).ā(this.getMargin());
               }
            }

            V node = this.info.nodeOf(item);
            ArrayList leaves = new ArrayList();
            // The leaves are the item node's descendants as collected by collectLeaves; each ends
            // up in one row and one column.
            collectLeaves(y.J.A.A_2.Ą(graph), node, leaves);
            LA itemLayout = graph.Ģ(node);
            Rectangle2D.Double nodeBounds = new Rectangle2D.Double(itemLayout.getX(), itemLayout.getY(), itemLayout.getWidth(), itemLayout.getHeight());
            Box leftBox = (Box) this.leftBoxes.get(item);
            Box rightBox = (Box) this.rightBoxes.get(item);
            // Sorted by the LeftSide coordinate, ties by the other one, so the row pass can hand
            // leaves out in a single forward scan.
            Z.ā(leaves, new Comparator() {
               public int compare(Object first, Object second) {
                  double firstCoord = graph.Đ((V) first);
                  double secondCoord = graph.Đ((V) second);
                  if (firstCoord > secondCoord) {
                     return 1;
                  }
                  if (firstCoord < secondCoord) {
                     return -1;
                  }
                  double firstOther = graph.Ĕ((V) first);
                  double secondOther = graph.Ĕ((V) second);
                  if (firstOther > secondOther) {
                     return 1;
                  }
                  if (firstOther < secondOther) {
                     return -1;
                  }
                  return 0;
               }
            });
            HashMap columnByLeaf = new HashMap();
            // Row pass: when vertical the rows are shared, starting at row 1 with the opposite
            // box's width plus the item's inset as leading offset; otherwise the item gets its own
            // rows from its first index.
            LeftSide leftSide = new LeftSide(nodeBounds, leftBox);
            leftPass: {
               if (vertical) {
                  this.layoutSide(leftSide, new ColumnCells(this.grid), item.getInsets().Ą + rightBox.width, leaves, columnByLeaf, graph);
                  if (guard == 0) {
                     break leftPass;
                  }
               }

               this.layoutBranch(leftSide, new ColumnCells(this.grid), item, index, leaves, rightBox, columnByLeaf, graph);
            }

            // Sorted again, now by the RightSide coordinate, for the column pass.
            Z.ā(leaves, new Comparator() {
               public int compare(Object first, Object second) {
                  double firstCoord = graph.Ĕ((V) first);
                  double secondCoord = graph.Ĕ((V) second);
                  if (firstCoord > secondCoord) {
                     return 1;
                  }
                  if (firstCoord < secondCoord) {
                     return -1;
                  }
                  double firstOther = graph.Đ((V) first);
                  double secondOther = graph.Đ((V) second);
                  if (firstOther > secondOther) {
                     return 1;
                  }
                  if (firstOther < secondOther) {
                     return -1;
                  }
                  return 0;
               }
            });
            HashMap rowByLeaf = new HashMap();
            // Column pass, mirroring the row pass: own columns when vertical, shared columns
            // otherwise.
            RightSide rightSide = new RightSide(nodeBounds, rightBox);
            rightPass: {
               if (vertical) {
                  this.layoutBranch(rightSide, new RowCells(this.grid), item, index, leaves, leftBox, rowByLeaf, graph);
                  if (guard == 0) {
                     break rightPass;
                  }
               }

               this.layoutSide(rightSide, new RowCells(this.grid), item.getInsets().ă + leftBox.width, leaves, rowByLeaf, graph);
            }

            if (vertical) {
               this.boundsMap.ā(node, this.grid.ā(0, index, leftSpan + 1, index + rightBox.members.size() + 1));
               if (guard != 0) {
                  this.boundsMap.ā(node, this.grid.ā(index, 0, index + leftBox.members.size() + 1, rightSpan + 1));
               }
            } else {
               this.boundsMap.ā(node, this.grid.ā(index, 0, index + leftBox.members.size() + 1, rightSpan + 1));
            }

            // Each leaf gets the cell where the row from the row pass meets the column from the
            // column pass.
            for (V leaf : (ArrayList<V>) leaves) {
               this.boundsMap.ā(leaf, this.grid.ā((y.G.B.D_2) columnByLeaf.get(leaf), (y.G.B.B_2) rowByLeaf.get(leaf)));
               if (guard != 0) {
                  continue itemLoop;
               }

               if (guard != 0) {
                  break;
               }
            }

            if (guard == 0) {
               continue;
            }
         }

         // Restarts over the same items once every line of every run has an original position.
         orderedIterator = orderedItems.iterator();
         phase = 0;
         break;
      }

      while (true) {
         if (phase != 0) {
            int value;
            if (current != 0) {
               int index = (Integer) firstIndices.get((I.C_2) orderedIterator.next());
               value = index;
               if (guard == 0) {
                  // The spacer line between two items fills the gap between their neighbours.
                  gap: {
                     // Only the first run has index 0 and every other index is at least 3, so this
                     // leaves out just the first run.
                     if (value > 1) {
                        if (vertical) {
                           y.G.B.B_2 before = this.grid.Ă(index - 2);
                           // The spacer fills the gap between the previous run's last line and
                           // this run's first line: last line at 100 with size 20 and next run at
                           // 150 give position 120 and size 30; overlapping runs give size 0.
                           double gapStart = before.getOriginalPosition() + before.getOriginalWidth();
                           double gapEnd = this.grid.Ă(index).getOriginalPosition();
                           y.G.B.B_2 spacer = this.grid.Ă(index - 1);
                           spacer.setOriginalPosition(gapStart);
                           spacer.setOriginalWidth(Math.max(0.0D, gapEnd - gapStart));
                           if (guard == 0) {
                              break gap;
                           }
                        }

                        y.G.B.D_2 before = this.grid.Ą(index - 2);
                        double gapStart = before.getOriginalPosition() + before.getOriginalHeight();
                        double gapEnd = this.grid.Ą(index).getOriginalPosition();
                        y.G.B.D_2 spacer = this.grid.Ą(index - 1);
                        spacer.setOriginalPosition(gapStart);
                        spacer.setOriginalHeight(Math.max(0.0D, gapEnd - gapStart));
                     }
                  }

                  if (guard == 0) {
                     phase = 0;
                     continue;
                  }

                  value = this.info.nodes().isEmpty() ? 1 : 0;
               }
            } else {
               // value is 1 when there are no plain nodes and 0 when there are.
               value = this.info.nodes().isEmpty() ? 1 : 0;
            }

            // All plain nodes share one cell built from the grid's no-argument line accessors,
            // with the margin as spacing; applyLayout removes two trailing lines for the same
            // case.
            if (value == 0) {
               if (vertical) {
                  this.grid.Ă().setLeftInset(this.getMargin());
                  y.G.B.E groupCell = this.grid.ā(this.grid.Ă(), this.grid.Ă(1));
                  Iterator nodeIterator = this.info.nodes().iterator();

                  do {
                     if (!nodeIterator.hasNext()) {
                        break;
                     }

                     this.boundsMap.ā(nodeIterator.next(), groupCell);
                     if (guard != 0) {
                        return;
                     }
                  } while (guard == 0);
               } else {
                  this.grid.Ą().setOriginalHeight(this.getMargin());
                  y.G.B.E groupCell = this.grid.ā(this.grid.Ą(1), this.grid.Ą());
                  Iterator nodeIterator = this.info.nodes().iterator();

                  do {
                     if (!nodeIterator.hasNext()) {
                        break;
                     }

                     this.boundsMap.ā(nodeIterator.next(), groupCell);
                     if (guard != 0) {
                        return;
                     }
                  } while (guard == 0);
               }
            }

            // Publishes the grid (wrapped by y.E.I.ā) and boundsMap under the two grid keys,
            // keeping the earlier providers for applyLayout to restore.
            this.savedFirstProvider = graph.Ă(y.G.B.A_2.Ă);
            graph.ā(y.G.B.A_2.Ă, y.E.I.ā(this.grid));
            this.savedSecondProvider = graph.Ă(y.G.B.A_2.Ą);
            graph.ā(y.G.B.A_2.Ą, this.boundsMap);
            return;
         }

         current = orderedIterator.hasNext() ? 1 : 0;
         phase = 1;
      }
   }

   // Distributes the members of one side over the cells from index 1 on and assigns each leaf to a cell.
   private void layoutSide(Accessor side, Cells cells, double offset, List leaves, Map assignment, gA graph) {
      int guard = I.ĵ;
      // position walks the item node's range on this side, from side.start() to side.end(),
      // marking where each member line ends.
      double position = side.start();
      Object firstCell = cells.cell(0);
      y.G.B.D_2 column;
      // The shared leading line at index 0 gets its minimum as original size and starts where the
      // node starts.
      if (firstCell instanceof y.G.B.B_2) {
         y.G.B.B_2 row = (y.G.B.B_2) firstCell;
         row.setOriginalWidth(row.getMinimumWidth());
         row.setOriginalPosition(position);
         if (guard != 0) {
            column = (y.G.B.D_2) firstCell;
            column.setOriginalHeight(column.getMinimumHeight());
            column.setOriginalPosition(position);
         }
      } else {
         column = (y.G.B.D_2) firstCell;
         column.setOriginalHeight(column.getMinimumHeight());
         column.setOriginalPosition(position);
      }

      int leafIndex = 0;
      int cellIndex = 1;
      // pending holds the leading offset, which is added only to the first member's boundary.
      double pending = offset;
      Object cursor = side.items().iterator();
      boolean flag;
      members:
      while (true) {
         advance: {
            if (((Iterator) cursor).hasNext()) {
               Object member = ((Iterator) cursor).next();
               Object cell = cells.cell(cellIndex);
               cells.mark(cell, true);
               S insets = side.insets(member);
               // Negative own insets count as zero.
               double lead = Math.max(side.third(insets), 0.0D);
               double trail = Math.max(side.fourth(insets), 0.0D);
               flag = this.isEnabled();
               if (guard == 0) {
                  // required is the minimum line size: the label's size, altExtent when enabled,
                  // but at least its two own insets.
                  double required = Math.max(flag ? side.altExtent(member) : side.extent(member), lead + trail);
                  int cellMark = 0;
                  int firstMark = 0;
                  int ready;
                  remainder: {
                     // The last member also covers the shared lines after it up to the final one,
                     // which longer items may already have sized; those sizes are deducted from
                     // what this line needs.
                     if (!((Iterator) cursor).hasNext()) {
                        int next = cellIndex + 1;
                        int limit = cells.count() - 1;

                        do {
                           if (next >= limit) {
                              break;
                           }

                           required -= cells.size(cells.cell(next));
                           ++next;
                           if (guard != 0) {
                              ready = 1;
                              break remainder;
                           }
                        } while (guard == 0);
                     }

                     cellMark = cellIndex;
                     firstMark = 1;
                     ready = 0;
                  }

                  placing:
                  while (true) {
                     if (ready != 0) {
                        double leadTotal = lead;
                        double trailTotal = trail;
                        S extraInsets = side.cellInsets(member);
                        insetsDone: {
                           // cellInsets are the ancestor insets measure recorded for this leaf;
                           // they widen the line's insets and its needed size and are stored in
                           // extras for arrangeLabel, zeros standing in when absent.
                           if (extraInsets != null) {
                              double extraLead = side.third(extraInsets);
                              double extraTrail = side.fourth(extraInsets);
                              leadTotal += extraLead;
                              trailTotal += extraTrail;
                              required += extraLead + extraTrail;
                              this.extras.put(member, new Extra(cell, extraLead, extraTrail));
                              if (guard == 0) {
                                 break insetsDone;
                              }
                           }

                           this.extras.put(member, new Extra(cell, 0.0D, 0.0D));
                        }

                        // Shared lines keep the largest value any item asks for, so values are
                        // only raised here.
                        if (cells.minSize(cell) < leadTotal) {
                           cells.setMinSize(cell, leadTotal);
                        }

                        if (cells.thickness(cell) < trailTotal) {
                           cells.setThickness(cell, trailTotal);
                        }

                        if (cells.size(cell) < required) {
                           cells.setSize(cell, required);
                        }

                        double previous = position;
                        if (((Iterator) cursor).hasNext()) {
                           // Between members the boundary moves by the pending offset, the
                           // ancestor insets and the label's extent; the last member ends at
                           // side.end(). Start 100, offset 20 and extent 30 put the first boundary
                           // at 150.
                           position += pending + leadTotal - lead + side.extent(member) + trailTotal - trail;
                           pending = 0.0D;
                           if (guard != 0) {
                              position = side.end();
                           }
                        } else {
                           position = side.end();
                        }

                        bounds: {
                           if (cell instanceof y.G.B.B_2) {
                              y.G.B.B_2 row = (y.G.B.B_2) cell;
                              double extent = side.extent(member);
                              row.setOriginalWidth(extent);
                              // The line's original span is the label's extent, ending just before
                              // the trailing ancestor inset: boundary 150 and extent 30 without
                              // extra insets give a start of 120.
                              row.setOriginalPosition(position - extent - trailTotal + trail);
                              if (guard == 0) {
                                 break bounds;
                              }
                           }

                           y.G.B.D_2 cellColumn = (y.G.B.D_2) cell;
                           double extent = side.extent(member);
                           cellColumn.setOriginalHeight(extent);
                           cellColumn.setOriginalPosition(position - extent - trailTotal + trail);
                        }

                        int size = leaves.size();
                        while (leafIndex < size) {
                           V leaf = (V) leaves.get(leafIndex);
                           double coord = side.coord(graph, leaf);
                           cellMark = cellIndex;
                           firstMark = 1;
                           if (guard != 0) {
                              ready = 0;
                              continue placing;
                           }

                           if (cellMark != firstMark && !(previous <= coord) || ((Iterator) cursor).hasNext() && !(coord < position)) {
                              break;
                           }

                           assignment.put(leaf, cell);
                           ++leafIndex;
                           if (guard != 0) {
                              break;
                           }
                        }

                        ++cellIndex;
                        if (guard != 0) {
                           break advance;
                        }

                        continue members;
                     }

                     if (cellMark == firstMark) {
                        required -= cells.size(cells.cell(0)) - offset;
                        ready = 1;
                        continue;
                     }

                     ready = 1;
                  }
               }

               break;
            }
         }

         cursor = cells.cell(cellIndex);
         flag = cursor instanceof y.G.B.B_2;
         break;
      }

      if (flag) {
         y.G.B.B_2 lastRow = (y.G.B.B_2) cursor;
         lastRow.setOriginalWidth(lastRow.getMinimumWidth());
         lastRow.setOriginalPosition(position);
         if (guard == 0) {
            return;
         }
      }

      y.G.B.D_2 lastColumn = (y.G.B.D_2) cursor;
      lastColumn.setOriginalHeight(lastColumn.getMinimumHeight());
      lastColumn.setOriginalPosition(position);
   }

   // Lays out one side of an item starting at the given cell index and assigns each leaf to a cell.
   private void layoutBranch(Accessor side, Cells cells, I.C_2 item, int startIndex, List leaves, Box crossBox, Map assignment, gA graph) {
      int guard = I.ĵ;
      // The item's own first line takes its inset on this side plus the opposite box's width and
      // is fixed at that size.
      double offset = side.third(item.getInsets()) + crossBox.width;
      double position = side.start();
      Object firstCell = cells.cell(startIndex);
      cells.setSize(firstCell, offset);
      cells.mark(firstCell, true);
      y.G.B.D_2 column;
      if (firstCell instanceof y.G.B.B_2) {
         y.G.B.B_2 row = (y.G.B.B_2) firstCell;
         row.setOriginalWidth(offset);
         row.setOriginalPosition(position);
         if (guard != 0) {
            column = (y.G.B.D_2) firstCell;
            column.setOriginalHeight(offset);
            column.setOriginalPosition(position);
         }
      } else {
         column = (y.G.B.D_2) firstCell;
         column.setOriginalHeight(offset);
         column.setOriginalPosition(position);
      }

      int leafIndex = 0;
      // Members take the lines right after the first one; leaves are assigned by the same boundary
      // rule as in layoutSide.
      int cellIndex = startIndex + 1;
      Iterator memberIterator = side.items().iterator();
      Object cursor;
      members:
      while (true) {
         advance: {
            if (memberIterator.hasNext()) {
               Object member = memberIterator.next();
               Object cell = cells.cell(cellIndex);
               cells.mark(cell, true);
               S insets = side.insets(member);
               double lead = Math.max(side.third(insets), 0.0D);
               double trail = Math.max(side.fourth(insets), 0.0D);
               cursor = this;
               if (guard == 0) {
                  double required = Math.max(((D_2) cursor).isEnabled() ? side.altExtent(member) : side.extent(member), lead + trail);
                  double leadTotal = lead;
                  double trailTotal = trail;
                  S extraInsets = side.cellInsets(member);
                  insetsDone: {
                     if (extraInsets != null) {
                        double extraLead = side.third(extraInsets);
                        double extraTrail = side.fourth(extraInsets);
                        leadTotal += extraLead;
                        trailTotal += extraTrail;
                        required += extraLead + extraTrail;
                        this.extras.put(member, new Extra(cell, extraLead, extraTrail));
                        if (guard == 0) {
                           break insetsDone;
                        }
                     }

                     this.extras.put(member, new Extra(cell, 0.0D, 0.0D));
                  }

                  // These lines belong to this item alone, so values are set rather than raised.
                  cells.setMinSize(cell, leadTotal);
                  cells.setThickness(cell, trailTotal);
                  cells.setSize(cell, required);
                  double previous = position;
                  if (memberIterator.hasNext()) {
                     // The leading offset counts only toward the first member's boundary and is
                     // then zeroed.
                     position += offset + leadTotal - lead + side.extent(member) + trailTotal - trail;
                     offset = 0.0D;
                     if (guard != 0) {
                        position = side.end();
                     }
                  } else {
                     position = side.end();
                  }

                  bounds: {
                     if (cell instanceof y.G.B.B_2) {
                        y.G.B.B_2 row = (y.G.B.B_2) cell;
                        double extent = side.extent(member);
                        row.setOriginalWidth(extent);
                        row.setOriginalPosition(position - extent - trailTotal + trail);
                        if (guard == 0) {
                           break bounds;
                        }
                     }

                     y.G.B.D_2 cellColumn = (y.G.B.D_2) cell;
                     double extent = side.extent(member);
                     cellColumn.setOriginalHeight(extent);
                     cellColumn.setOriginalPosition(position - extent - trailTotal + trail);
                  }

                  int size = leaves.size();
                  while (true) {
                     int probe = leafIndex;
                     int bound = size;
                     while (true) {
                        if (probe < bound) {
                           V leaf = (V) leaves.get(leafIndex);
                           double coord = side.coord(graph, leaf);
                           probe = cellIndex;
                           bound = startIndex + 1;
                           if (guard != 0) {
                              continue;
                           }

                           // Line startIndex + 1 takes every leaf before its boundary and the last
                           // member line every leaf after.
                           if ((probe == bound || previous <= coord) && (!memberIterator.hasNext() || coord < position)) {
                              assignment.put(leaf, cell);
                              ++leafIndex;
                              if (guard == 0) {
                                 break;
                              }
                           }
                        }

                        ++cellIndex;
                        if (guard != 0) {
                           break advance;
                        }

                        continue members;
                     }
                  }
               }

               break;
            }
         }

         cursor = cells.cell(cellIndex);
         break;
      }

      Object lastCell = cursor;
      // The last line takes the item's trailing inset plus the opposite box's height; the item's
      // region in boundsMap ends on this line.
      double trailOffset = side.fourth(item.getInsets()) + crossBox.height;
      cells.setSize(lastCell, trailOffset);
      cells.mark(lastCell, true);
      if (lastCell instanceof y.G.B.B_2) {
         y.G.B.B_2 lastRow = (y.G.B.B_2) lastCell;
         lastRow.setOriginalWidth(trailOffset);
         lastRow.setOriginalPosition(position);
         if (guard == 0) {
            return;
         }
      }

      y.G.B.D_2 lastColumn = (y.G.B.D_2) lastCell;
      lastColumn.setOriginalHeight(trailOffset);
      lastColumn.setOriginalPosition(position);
   }

   /**
    * Adds each node under parent that is not a group with nodes of its own, descending into such
    * groups without adding the groups themselves.
    */
   private static void collectLeaves(y.J.A.A_2 hierarchy, V parent, Collection leaves) {
      int guard = I.ĵ;
      y.A.F cursor = hierarchy.ă(parent);

      while (cursor.ă()) {
         V child = cursor.ĉ();
         if (hierarchy.Ę(child) && hierarchy.ă(child).ă()) {
            collectLeaves(hierarchy, child, leaves);
            if (guard != 0) {
               leaves.add(child);
            }
         } else {
            leaves.add(child);
         }

         cursor.Ă();
         if (guard != 0) {
            break;
         }
      }
   }

   /**
    * Measures each top-level member into the same box and keeps the largest width and height among
    * them; members and insetsByMember gather the leaves of all of them.
    */
   private void measureAll(Collection members, Accessor side, Box box) {
      int guard = I.ĵ;
      double width = 0.0D;
      double height = 0.0D;

      for (Object member : members) {
         this.measure(member, side, box);
         if (guard != 0) {
            return;
         }

         if (width < box.width) {
            width = box.width;
         }

         if (height < box.height) {
            height = box.height;
         }

         if (guard != 0) {
            break;
         }
      }

      box.width = width;
      box.height = height;
   }

   /**
    * Recursive: a member without children is appended to box.members with the current carries as
    * its insets, and a parent measures as its own insets plus its widest and tallest child.
    */
   private void measure(Object member, Accessor side, Box box) {
      int guard = I.ĵ;
      S insets = side.insets(member);
      if (side.childCount(member) == 0) {
         box.members.add(member);
         box.insetsByMember.put(member, side.makeInsets(box.x, box.y));
         box.width = side.first(insets);
         box.height = side.second(insets);
         if (guard == 0) {
            return;
         }
      }

      double width = 0.0D;
      double height = 0.0D;
      // box.x and box.y carry ancestor insets down the tree: the first child adds the parent's
      // leading inset, the last child its trailing inset, middle children neither.
      double savedLead = box.x;
      double savedTrail = box.y;
      boolean first = true;
      Iterator children = side.children(member).iterator();

      while (true) {
         if (children.hasNext()) {
            Object child = children.next();
            if (guard != 0) {
               break;
            }

            if (first) {
               box.x = side.third(insets) + savedLead;
               first = false;
               if (guard != 0) {
                  box.x = 0.0D;
               }
            } else {
               box.x = 0.0D;
            }

            if (children.hasNext()) {
               box.y = 0.0D;
               if (guard != 0) {
                  box.y = side.fourth(insets) + savedTrail;
               }
            } else {
               box.y = side.fourth(insets) + savedTrail;
            }

            this.measure(child, side, box);
            if (width < box.width) {
               width = box.width;
            }

            if (height < box.height) {
               height = box.height;
            }

            if (guard == 0) {
               continue;
            }
         }

         // Restored so that this member's siblings see the carries their parent set.
         box.x = savedLead;
         box.y = savedTrail;
         // A parent with first 10, second 5, third 2, fourth 3 over leaves A (4, 1) and B (6, 0)
         // records A with carries 2 and 0, B with 0 and 3, and measures 16 by 6.
         box.width = side.first(insets) + width;
         break;
      }

      box.height = side.second(insets) + height;
   }

   /**
    * Called after the grid-aware layout: applies the result, then turns back on what ć switched
    * off.
    */
   public void ą(gA graph) {
      this.ă(graph);
      this.Ć(graph);
   }

   public void Ć(gA graph) {
      int guard = I.ĵ;
      // Without an earlier ć there is nothing to switch on and only the field is cleared.
      if (this.suspended != null) {
         Iterator iterator = this.suspended.iterator();

         do {
            if (!iterator.hasNext()) {
               break;
            }

            ((I) iterator.next()).Ă(true);
            if (guard != 0) {
               return;
            }
         } while (guard == 0);
      }

      this.suspended = null;
   }

   public void ă(gA graph) {
      // Clearing info afterwards makes a repeated call a no-op.
      if (this.info != null) {
         this.applyLayout(graph);
         this.info = null;
      }
   }

   // Fits the label sizes to the final cells and restores the graph's previous data providers.
   private void applyLayout(gA graph) {
      int guard = I.ĵ;
      boolean vertical = !this.isHorizontal();
      // origin is the computed size of the shared side's leading line.
      double origin = vertical ? this.grid.Ą(0).getComputedHeight() : this.grid.Ă(0).getComputedWidth();
      b lines = vertical ? this.grid.getRows() : this.grid.getColumns();
      // With plain nodes present, the last two entries are taken out of lines before trailing
      // sizes are summed.
      if (!this.info.nodes().isEmpty()) {
         lines.remove(lines.size() - 1);
         lines.remove(lines.size() - 1);
      }

      Iterator itemIterator = this.info.items().iterator();
      itemLoop:
      while (true) {
         if (itemIterator.hasNext()) {
            I.C_2 item = (I.C_2) itemIterator.next();
            V node = this.info.nodeOf(item);
            if (guard != 0) {
               break;
            }

            sides: {
               if (vertical) {
                  List members = ((Box) this.leftBoxes.get(item)).members;
                  int size = members.size();
                  I layout = itemOf(graph, node);
                  double lead = layout.Ġ();
                  // If the item's own leading space Ġ() is smaller than the shared leading line,
                  // its first leaf label gets the difference by lowering its recorded leading
                  // space: origin 40 and Ġ() 25 lower it by 15, so arrangeLabel makes the label 15
                  // larger.
                  if (lead < origin) {
                     I.L label = (I.L) members.get(0);
                     Extra extra = (Extra) this.extras.get(label);
                     this.extras.put(label, new Extra(extra.owner, extra.leadSpace - origin + lead, extra.trailSpace));
                  }

                  P line = lines.getFirst();
                  int skipped = 0;
                  // Skips the leading line and this item's member lines; what remains are the
                  // shared lines after its last member.
                  int toSkip = size + 1;
                  while (skipped < toSkip) {
                     line = line.getNext();
                     ++skipped;
                     if (guard != 0) {
                        continue itemLoop;
                     }

                     if (guard != 0) {
                        break;
                     }
                  }

                  double total = 0.0D;
                  while (line != null) {
                     total += ((y.G.B.D_2) line.getInfo()).getComputedHeight();
                     line = line.getNext();
                     if (guard != 0) {
                        continue itemLoop;
                     }

                     if (guard != 0) {
                        break;
                     }
                  }

                  // The same at the trailing end: whatever those lines exceed Ğ() by goes to the
                  // last leaf label.
                  double trail = layout.Ğ();
                  if (trail < total) {
                     I.L label = (I.L) members.get(size - 1);
                     Extra extra = (Extra) this.extras.get(label);
                     this.extras.put(label, new Extra(extra.owner, extra.leadSpace, extra.trailSpace - total + trail));
                  }

                  if (guard == 0) {
                     break sides;
                  }
               }

               // Horizontal case: the shared side is the columns, with the I.K labels, Ģ() and ħ()
               // in place of the row values.
               List members = ((Box) this.rightBoxes.get(item)).members;
               int size = members.size();
               I layout = itemOf(graph, node);
               double lead = layout.Ģ();
               if (lead < origin) {
                  I.K label = (I.K) members.get(0);
                  Extra extra = (Extra) this.extras.get(label);
                  this.extras.put(label, new Extra(extra.owner, extra.leadSpace - origin + lead, extra.trailSpace));
               }

               P line = lines.getFirst();
               int skipped = 0;
               int toSkip = size + 1;
               while (skipped < toSkip) {
                  line = line.getNext();
                  ++skipped;
                  if (guard != 0) {
                     continue itemLoop;
                  }

                  if (guard != 0) {
                     break;
                  }
               }

               double total = 0.0D;
               while (line != null) {
                  total += ((y.G.B.B_2) line.getInfo()).getComputedWidth();
                  line = line.getNext();
                  if (guard != 0) {
                     continue itemLoop;
                  }

                  if (guard != 0) {
                     break;
                  }
               }

               double trail = layout.ħ();
               if (trail < total) {
                  I.K label = (I.K) members.get(size - 1);
                  Extra extra = (Extra) this.extras.get(label);
                  this.extras.put(label, new Extra(extra.owner, extra.leadSpace, extra.trailSpace - total + trail));
               }
            }

            // With all extras final, both label trees are resized: I.L from row heights, I.K from
            // column widths.
            Iterator labels = item.ā().iterator();
            while (true) {
               if (labels.hasNext()) {
                  this.arrangeLabel((I.L) labels.next());
                  if (guard != 0) {
                     break;
                  }

                  if (guard == 0) {
                     continue;
                  }
               }

               labels = item.Ē().iterator();
               break;
            }

            while (labels.hasNext()) {
               this.arrangeLabel((I.K) labels.next());
               if (guard != 0) {
                  continue itemLoop;
               }

               if (guard != 0) {
                  break;
               }
            }

            if (guard == 0) {
               continue;
            }
         }

         // Boxes are dropped and the grid provider removed once every item is done.
         this.rightBoxes = null;
         this.leftBoxes = null;
         graph.ą(y.G.B.A_2.Ă);
         break;
      }

      if (this.savedFirstProvider != null) {
         graph.ā(y.G.B.A_2.Ă, this.savedFirstProvider);
         this.savedFirstProvider = null;
      }

      graph.ą(y.G.B.A_2.Ą);
      // The map from graph.ē() is handed back through graph.ā before the reference is dropped.
      graph.ā(this.boundsMap);
      this.boundsMap = null;
      if (this.savedSecondProvider != null) {
         graph.ā(y.G.B.A_2.Ą, this.savedSecondProvider);
         this.savedSecondProvider = null;
      }
   }

   /**
    * A leaf I.L becomes its row's computed height less the ancestor insets recorded for it; a
    * parent becomes its own two insets plus its children. Insets 2 and 3 over rows of 20 and 30
    * give leaves 18 and 27 and a parent of 50.
    */
   private void arrangeLabel(I.L label) {
      int guard = I.ĵ;
      if (label.Ă() == 0) {
         Extra extra = (Extra) this.extras.get(label);
         label.ā(((y.G.B.D_2) extra.owner).getComputedHeight() - extra.leadSpace - extra.trailSpace);
         if (guard == 0) {
            return;
         }
      }

      double total = 0.0D;
      Iterator children = label.ā().iterator();

      while (true) {
         if (children.hasNext()) {
            I.L child = (I.L) children.next();
            this.arrangeLabel(child);
            total += child.ą();
            if (guard != 0) {
               break;
            }

            if (guard == 0) {
               continue;
            }
         }

         label.ā(label.getInsets().Ą + total + label.getInsets().ā);
         break;
      }
   }

   /**
    * The I.K counterpart, sizing each leaf from its column's computed width.
    */
   private void arrangeLabel(I.K label) {
      int guard = I.ĵ;
      if (label.Đ() == 0) {
         Extra extra = (Extra) this.extras.get(label);
         label.ą(((y.G.B.B_2) extra.owner).getComputedWidth() - extra.leadSpace - extra.trailSpace);
         if (guard == 0) {
            return;
         }
      }

      double total = 0.0D;
      Iterator children = label.Ē().iterator();

      while (true) {
         if (children.hasNext()) {
            I.K child = (I.K) children.next();
            this.arrangeLabel(child);
            total += child.ė();
            if (guard != 0) {
               break;
            }

            if (guard == 0) {
               continue;
            }
         }

         label.ą(label.getInsets().ă + total + label.getInsets().Ă);
         break;
      }
   }

   private static I itemOf(gA graph, V node) {
      return (I) lookup(graph, node);
   }

   private static LA lookup(gA graph, V node) {
      return y.J.B.B_2.ā(graph, node);
   }

   /**
    * Never changed in place: applyLayout replaces an entry with a new Extra.
    */
   private static final class Extra {
      final Object owner;
      final double leadSpace;
      final double trailSpace;

      Extra(Object owner, double leadSpace, double trailSpace) {
         this.owner = owner;
         this.leadSpace = leadSpace;
         this.trailSpace = trailSpace;
      }
   }

   /**
    * Lets layoutSide and layoutBranch treat rows and columns alike: size is a line's minimum size,
    * minSize and thickness its leading and trailing inset, and mark fixes its index.
    */
   private interface Cells {
      void mark(Object cell, boolean fixed);

      double size(Object cell);

      void setSize(Object cell, double size);

      double minSize(Object cell);

      void setMinSize(Object cell, double size);

      double thickness(Object cell);

      void setThickness(Object cell, double thickness);

      Object cell(int index);

      int count();
   }

   /**
    * Adapts the grid's columns (y.G.B.B_2: minimum width, left and right inset).
    */
   private static final class RowCells implements Cells {
      private final y.G.B.A_2 grid;

      RowCells(y.G.B.A_2 grid) {
         this.grid = grid;
      }

      public void mark(Object cell, boolean fixed) {
         ((y.G.B.B_2) cell).setIndexFixed(fixed);
      }

      public double size(Object cell) {
         return ((y.G.B.B_2) cell).getMinimumWidth();
      }

      public void setSize(Object cell, double size) {
         ((y.G.B.B_2) cell).Ą(size);
      }

      public double minSize(Object cell) {
         return ((y.G.B.B_2) cell).getLeftInset();
      }

      public void setMinSize(Object cell, double size) {
         ((y.G.B.B_2) cell).setLeftInset(size);
      }

      public double thickness(Object cell) {
         return ((y.G.B.B_2) cell).getRightInset();
      }

      public void setThickness(Object cell, double thickness) {
         ((y.G.B.B_2) cell).setRightInset(thickness);
      }

      public Object cell(int index) {
         return this.grid.Ă(index);
      }

      public int count() {
         return this.grid.getColumns().size();
      }
   }

   /**
    * Adapts the grid's rows (y.G.B.D_2: minimum height, top and bottom inset).
    */
   private static final class ColumnCells implements Cells {
      private final y.G.B.A_2 grid;

      ColumnCells(y.G.B.A_2 grid) {
         this.grid = grid;
      }

      public void mark(Object cell, boolean fixed) {
         ((y.G.B.D_2) cell).setIndexFixed(fixed);
      }

      public double size(Object cell) {
         return ((y.G.B.D_2) cell).getMinimumHeight();
      }

      public void setSize(Object cell, double size) {
         ((y.G.B.D_2) cell).ā(size);
      }

      public double minSize(Object cell) {
         return ((y.G.B.D_2) cell).getTopInset();
      }

      public void setMinSize(Object cell, double size) {
         ((y.G.B.D_2) cell).setTopInset(size);
      }

      public double thickness(Object cell) {
         return ((y.G.B.D_2) cell).getBottomInset();
      }

      public void setThickness(Object cell, double thickness) {
         ((y.G.B.D_2) cell).setBottomInset(thickness);
      }

      public Object cell(int index) {
         return this.grid.Ą(index);
      }

      public int count() {
         return this.grid.getRows().size();
      }
   }

   /**
    * One side of an item's labels: extent and the S getters read values along this side's axis,
    * start and end give the node's range on it, coord the matching node coordinate, and items and
    * cellInsets read the side's Box.
    */
   private interface Accessor {
      double extent(Object member);

      void setPosition(Object member, double value);

      double altExtent(Object member);

      S insets(Object member);

      int childCount(Object member);

      Collection children(Object member);

      S makeInsets(double lead, double trail);

      double first(S insets);

      double second(S insets);

      double third(S insets);

      double fourth(S insets);

      double start();

      double end();

      double coord(gA graph, V node);

      Collection items();

      S cellInsets(Object member);
   }

   /**
    * Reads I.K labels and works along the node bounds' x range with graph.Ĕ as coordinate; bounds
    * is null while only measuring.
    */
   private static final class RightSide implements Accessor {
      private final Rectangle2D bounds;
      private final Box box;

      RightSide(Rectangle2D bounds, Box box) {
         this.bounds = bounds;
         this.box = box;
      }

      public double extent(Object member) {
         return ((I.K) member).ė();
      }

      public void setPosition(Object member, double value) {
         ((I.K) member).ą(value);
      }

      public double altExtent(Object member) {
         return ((I.K) member).Ę();
      }

      public S insets(Object member) {
         return ((I.K) member).getInsets();
      }

      public int childCount(Object member) {
         return ((I.K) member).Đ();
      }

      public Collection children(Object member) {
         return ((I.K) member).Ē();
      }

      public S makeInsets(double lead, double trail) {
         return new S(0.0D, lead, 0.0D, trail);
      }

      public double first(S insets) {
         return insets.Ą;
      }

      public double second(S insets) {
         return insets.ā;
      }

      public double third(S insets) {
         return insets.ă;
      }

      public double fourth(S insets) {
         return insets.Ă;
      }

      public double start() {
         return this.bounds.getX();
      }

      public double end() {
         return this.bounds.getMaxX();
      }

      public double coord(gA graph, V node) {
         return graph.Ĕ(node);
      }

      public Collection items() {
         return this.box.members;
      }

      public S cellInsets(Object member) {
         return (S) this.box.insetsByMember.get(member);
      }
   }

   /**
    * Reads I.L labels and works along the node bounds' y range with graph.Đ as coordinate; bounds
    * is null while only measuring.
    */
   private static final class LeftSide implements Accessor {
      private final Rectangle2D bounds;
      private final Box box;

      LeftSide(Rectangle2D bounds, Box box) {
         this.bounds = bounds;
         this.box = box;
      }

      public double extent(Object member) {
         return ((I.L) member).ą();
      }

      public void setPosition(Object member, double value) {
         ((I.L) member).ā(value);
      }

      public double altExtent(Object member) {
         return ((I.L) member).ć();
      }

      public S insets(Object member) {
         return ((I.L) member).getInsets();
      }

      public int childCount(Object member) {
         return ((I.L) member).Ă();
      }

      public Collection children(Object member) {
         return ((I.L) member).ā();
      }

      public S makeInsets(double lead, double trail) {
         return new S(lead, 0.0D, trail, 0.0D);
      }

      public double first(S insets) {
         return insets.ă;
      }

      public double second(S insets) {
         return insets.Ă;
      }

      public double third(S insets) {
         return insets.Ą;
      }

      public double fourth(S insets) {
         return insets.ā;
      }

      public double start() {
         return this.bounds.getY();
      }

      public double end() {
         return this.bounds.getMaxY();
      }

      public double coord(gA graph, V node) {
         return graph.Đ(node);
      }

      public Collection items() {
         return this.box.members;
      }

      public S cellInsets(Object member) {
         return (S) this.box.insetsByMember.get(member);
      }
   }

   private static final class Box {
      /**
       * x and y are not coordinates: during measure they carry the leading and trailing ancestor
       * insets for the next leaf.
       */
      double x;
      /**
       * width and height hold the last measured size; after measureAll, the largest over the
       * top-level members.
       */
      double width;
      double y;
      double height;
      /**
       * Leaf labels in depth-first order; their count is the number of lines the side needs.
       */
      final List members = new ArrayList();
      final Map insetsByMember = new HashMap();

      Box() {
      }
   }

   /**
    * Orders items by their node's coordinate along the axis runs follow one another on: graph.Ĕ
    * when vertical, as RightSide uses, graph.Đ otherwise.
    */
   static class ItemComparator implements Comparator {
      private boolean vertical;
      private PartitionInfo info;
      private gA graph;

      ItemComparator(boolean vertical, PartitionInfo info, gA graph) {
         this.vertical = vertical;
         this.info = info;
         this.graph = graph;
      }

      public int compare(Object first, Object second) {
         V firstNode = this.info.nodeOf((I.C_2) first);
         V secondNode = this.info.nodeOf((I.C_2) second);
         return this.vertical ? Z.ā(this.graph.Ĕ(firstNode), this.graph.Ĕ(secondNode)) : Z.ā(this.graph.Đ(firstNode), this.graph.Đ(secondNode));
      }
   }

   private static final class PartitionInfo {
      private final Collection nodes;
      private final Collection items;
      private final Map nodeMap;

      PartitionInfo(Collection nodes, Collection items, Map nodeMap) {
         // Callers get read-only views; layoutItems copies items before sorting.
         this.nodes = Collections.unmodifiableCollection(nodes);
         this.items = Collections.unmodifiableCollection(items);
         this.nodeMap = nodeMap;
      }

      public Collection nodes() {
         return this.nodes;
      }

      Collection items() {
         return this.items;
      }

      V nodeOf(I.C_2 item) {
         return (V) this.nodeMap.get(item);
      }

      // Collects the group items below the root; returns null if there are none.
      static PartitionInfo create(D_2 layouter, gA graph) {
         int guard = I.ĵ;
         // Without a hierarchy there is nothing to partition.
         y.J.A.A_2 hierarchy = y.J.A.A_2.Ą(graph);
         if (hierarchy == null) {
            return null;
         }

         ArrayList nodes = new ArrayList();
         ArrayList items = new ArrayList();
         HashMap nodeMap = new HashMap();
         y.A.F cursor = layouter.rootEdges(graph, hierarchy);
         boolean flag;
         while (true) {
            if (cursor.ă()) {
               V node = cursor.ĉ();
               flag = hierarchy.Ę(node);
               if (guard != 0) {
                  break;
               }

               y.A.F advanced;
               visit: {
                  if (flag) {
                     LA layout = D_2.lookup(graph, node);
                     collect: {
                        // An item's node goes only into items and nodeMap; its descendants are
                        // reached later by collectLeaves.
                        if (layout instanceof I) {
                           I.C_2 item = ((I) layout).getTable();
                           items.add(item);
                           nodeMap.put(item, node);
                           if (guard == 0) {
                              break collect;
                           }
                        }

                        // Any other group is kept together with all its descendants, gathered with
                        // pending as an explicit stack.
                        nodes.add(node);
                        ArrayList pending = new ArrayList();
                        pending.add(node);
                        outer:
                        while (true) {
                           boolean group = pending.isEmpty();
                           inner:
                           while (!group) {
                              advanced = hierarchy.ă((V) pending.remove(pending.size() - 1));
                              if (guard != 0) {
                                 break visit;
                              }

                              y.A.F children = advanced;
                              while (children.ă()) {
                                 nodes.add(children.ĉ());
                                 group = hierarchy.Ę(children.ĉ());
                                 if (guard != 0) {
                                    continue inner;
                                 }

                                 if (group) {
                                    pending.add(children.ĉ());
                                 }

                                 children.Ă();
                                 if (guard != 0) {
                                    break;
                                 }
                              }

                              if (guard != 0) {
                                 break;
                              }

                              continue outer;
                           }

                           break;
                        }
                     }

                     if (guard != 0) {
                        nodes.add(node);
                     }
                  } else {
                     nodes.add(node);
                  }

                  advanced = cursor;
               }

               advanced.Ă();
               if (guard == 0) {
                  continue;
               }
            }

            flag = items.isEmpty();
            break;
         }

         // null when no item was found, so Ą skips building the grid.
         if (flag) {
            return null;
         }

         return new PartitionInfo(nodes, items, nodeMap);
      }
   }
}
