/*
 * Orders the nodes inside segments by level, and maps segments to partition rows. computeLevels
 * gives every distinct level an index and enables apply. apply first lets propagate pick levels
 * for unlevelled nodes of type 12 or 13, using per-owner range bounds, and then re-sorts each
 * segment whose levelled nodes are out of order. computeFlow passes levels down a parent/child
 * hierarchy that is built from id and parent labels. assignSlots and buildSlots build an order
 * graph of row-boundary nodes and segment nodes, either to regroup nodes into new segments or to
 * give each segment a row. route marks inner tree nodes whose children disagree on partition
 * labels.
 */
package y.G.Q.A;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import y.A.F;
import y.A.K;
import y.A.P;
import y.A.V;
import y.A.W;
import y.G.mA;
import y.G.B.A_2;
import y.G.B.D_2;
import y.G.S.N;

/**
 * apply does nothing until computeLevels has found at least one level.
 */
class LevelOrder {
   /**
    * Only computeLevels sets this, and nothing here clears it, so a later call that finds no level
    * leaves it true and keeps the old levels array.
    */
   private boolean enabled;
   /**
    * Holds one entry per distinct level, so position i holds the level that computeLevels gave
    * index i.
    */
   private L[] levels;

   public LevelOrder() {
      this.levels = null;
   }

   boolean isEnabled() {
      return this.enabled;
   }

   /**
    * levelIds is indexed by node.index(), so graph.Ĝ() must exceed every node index that appears
    * in the segments.
    */
   public void apply(mA graph, t segments, l infos) {
      if(this.enabled) {
         final int[] levelIds = new int[graph.Ĝ()];
         // The comparator reads levelIds when it is called, so it sees values written later by
         // propagate and by the fill step below.
         Comparator byLevel = new Comparator() {
            public int compare(Object first, Object second) {
               return y.E.Z.ā(levelIds[((V)first).index()], levelIds[((V)second).index()]);
            }
         };
         F nodes = graph.Ď();

         while(nodes.ă()) {
            V node = nodes.ĉ();
            PA info = infos.ā(node);
            L level = info.Ċ();
            // A value of -1 means the node has no level; propagate or the fill step may overwrite
            // it.
            levelIds[node.index()] = level == null?-1:level.ě();
            nodes.Ă();
            if(d.ヽ != 0) {
               break;
            }
         }

         V[] buffer = null;
         // This must run before the order check, so that bound nodes whose level was chosen by
         // range take part in the check and the sort.
         this.propagate(segments, infos, levelIds);

         for(int segmentIndex = 0; segmentIndex < segments.Ă(); ++segmentIndex) {
            s segment = segments.Ă(segmentIndex);
            // Nodes at -1 are skipped. For example, ids 1, -1, 3, 2 fail at the 2, because 2 < 3.
            boolean sorted = true;
            int lastLevel = -1;
            P cell = segment.Ă().getFirst();

            while(cell != null) {
               int levelId = levelIds[((V)cell.getInfo()).index()];
               if(d.ヽ != 0) {
                  break;
               }

               if(levelId >= 0) {
                  if(levelIds[((V)cell.getInfo()).index()] < lastLevel) {
                     sorted = false;
                     if(d.ヽ == 0) {
                        break;
                     }
                  }

                  lastLevel = levelIds[((V)cell.getInfo()).index()];
               }

               cell = cell.getNext();
               if(d.ヽ != 0) {
                  break;
               }
            }

            if(!sorted) {
               int currentLevel = -1;
               // The buffer is shared by all segments and only grows, so it is reallocated only
               // for a segment larger than any seen before.
               if(buffer == null || buffer.length < segment.Ă().size()) {
                  buffer = new V[segment.Ă().size()];
               }

               int count = 0;

               for(P entry = segment.Ă().getFirst(); entry != null; ++count) {
                  V node = (V)entry.getInfo();
                  int index = node.index();
                  int levelId = levelIds[index];
                  PA info = infos.ā(node);
                  // nodes without a level take the level reached so far in this segment
                  if(levelId < 0) {
                     levelIds[index] = currentLevel;
                  } else if(info.Ć() == 12) {
                     currentLevel = levelId;
                  } else {
                     currentLevel = Math.max(currentLevel, levelId);
                  }

                  buffer[count] = node;
                  entry = entry.getNext();
                  if(d.ヽ != 0) {
                     break;
                  }
               }

               // Only the first count entries are sorted, so stale nodes left from a longer
               // earlier segment are ignored.
               y.E.Z.ā(buffer, 0, count, byLevel);
               int position = 0;

               // The sorted nodes go back into the existing cells in order, so the cells stay and
               // only their node changes.
               for(P entry = segment.Ă().getFirst(); entry != null; entry = entry.getNext()) {
                  entry.setInfo(buffer[position]);
                  ++position;
                  if(d.ヽ != 0) {
                     break;
                  }
               }

               segment.ā(segment.Ă());
            }

            if(d.ヽ != 0) {
               break;
            }
         }

      }
   }

   /**
    * Within each segment, lastLevel is the most recent levelled node and lastBoundLevel is the
    * most recent levelled node of type 12 or 13. An unlevelled type-12 node is bounded at once by
    * both of these. An unlevelled type-13 node leaves its owner pending until the next levelled
    * node (upper bound) and the next levelled 12/13 node (lower bound). Nodes are grouped by owner
    * info.č(), so every node of one owner gets the same level, even across segments.
    */
   private void propagate(t segments, l infos, int[] levelIds) {
      y.E.q ranges = new y.E.q();

      for(int segmentIndex = 0; segmentIndex < segments.Ă(); ++segmentIndex) {
         s segment = segments.Ă(segmentIndex);
         W upperPending = new W();
         W lowerPending = new W();
         // A value of -1 means no levelled node has been seen yet; constrainLower(-1) leaves
         // lowerMax at 0.
         int lastLevel = -1;
         int lastBoundLevel = -1;

         for(P cell = segment.Ă().getFirst(); cell != null; cell = cell.getNext()) {
            V node = (V)cell.getInfo();
            PA info = infos.ā(node);
            int index = node.index();
            byte type = info.Ć();
            if(levelIds[index] >= 0) {
               lastLevel = levelIds[index];
               // Pending owners are added only after rangeOf has created their entry, so the
               // lookups in markUpper and markLower find a range.
               markUpper(upperPending, ranges, lastLevel);
               upperPending.clear();
               if(type == 12 || type == 13) {
                  lastBoundLevel = lastLevel;
                  markLower(lowerPending, ranges, lastBoundLevel);
                  lowerPending.clear();
               }
            } else if(type == 12 || type == 13) {
               V owner = info.č();
               RangeInfo range = rangeOf(owner, ranges);
               range.add(node);
               if(type == 12) {
                  range.constrainLower(lastLevel);
                  range.raiseUpper(lastBoundLevel);
               } else {
                  upperPending.add(owner);
                  lowerPending.add(owner);
               }
            }

            if(d.ヽ != 0) {
               break;
            }
         }
      }

      // Levels are assigned only after every segment has been scanned, so bounds from all segments
      // combine; assign throws IllegalStateException on a contradiction.
      Iterator entries = ranges.ā();

      while(entries.hasNext()) {
         ((RangeInfo)((Map.Entry)entries.next()).getValue()).assign(levelIds);
         if(d.ヽ != 0) {
            break;
         }
      }

   }

   /**
    * Creates the owner's range on first use, so later lookups of that owner find the same object.
    */
   private static RangeInfo rangeOf(V owner, y.E.q ranges) {
      RangeInfo range = (RangeInfo)ranges.ă(owner);
      if(range != null) {
         return range;
      } else {
         RangeInfo created = new RangeInfo();
         ranges.ā(owner, created);
         return created;
      }
   }

   /**
    * Returns 0 until computeLevels has found a level.
    */
   int levelCount() {
      return this.levels != null?this.levels.length:0;
   }

   /**
    * The same owner may be listed more than once; repeating constrainUpper with one level changes
    * nothing further.
    */
   private static void markUpper(W owners, y.E.q ranges, int level) {
      F cursor = owners.Ƙ();

      while(cursor.ă()) {
         ((RangeInfo)ranges.ă(cursor.ĉ())).constrainUpper(level);
         cursor.Ă();
         if(d.ヽ != 0) {
            break;
         }
      }

   }

   private static void markLower(W owners, y.E.q ranges, int level) {
      F cursor = owners.Ƙ();

      while(cursor.ă()) {
         ((RangeInfo)ranges.ă(cursor.ĉ())).narrowLower(level);
         cursor.Ă();
         if(d.ヽ != 0) {
            break;
         }
      }

   }

   /**
    * Gathers the level of every node in all segments, sorts them, and gives equal levels one
    * index. For example, sorted levels A, A, B, C get indices 0, 0, 1, 2, and levels becomes [A,
    * B, C]. With no level found, this leaves every field unchanged.
    */
   public void computeLevels(t segments, l infos) {
      ArrayList found = new ArrayList();

      for(int segmentIndex = 0; segmentIndex < segments.Ă(); ++segmentIndex) {
         s segment = segments.Ă(segmentIndex);
         if(d.ヽ != 0) {
            return;
         }

         for(P cell = segment.Ă().getFirst(); cell != null; cell = cell.getNext()) {
            L level = infos.ā((V)cell.getInfo()).Ċ();
            if(level != null) {
               found.add(level);
            }
         }
      }

      if(found.size() > 0) {
         L[] distinct = new L[found.size()];
         this.enabled = true;
         // The sort is given a null comparator; the compareTo check below then groups equal
         // neighbours.
         y.E.Z.ā(found, (Comparator)null);
         // equal levels share one index, each greater level gets the next one
         int last = 0;
         L previous = (L)found.get(0);
         distinct[last] = previous;
         previous.ā(last);

         for(int index = 1; index < found.size(); ++index) {
            L current = (L)found.get(index);
            if(current.compareTo(previous) > 0) {
               ++last;
               distinct[last] = current;
            }

            current.ā(last);
            previous = current;
            if(d.ヽ != 0) {
               break;
            }
         }

         // distinct was sized for every found level, including duplicates, so it is trimmed to the
         // last + 1 distinct entries.
         this.levels = new L[last + 1];
         System.arraycopy(distinct, 0, this.levels, 0, this.levels.length);
      }
   }

   /**
    * Returns null for an index out of range and before any level has been computed.
    */
   L levelAt(int index) {
      return this.levels != null && index >= 0 && index < this.levels.length?this.levels[index]:null;
   }

   /**
    * Returns null for a null map. It returns the map itself when any of the three graph labels is
    * missing, and otherwise a new map built by Flow.
    */
   y.A.L computeFlow(mA graph, y.A.L levelMap) {
      if(levelMap != null) {
         y.A.L idLabel = graph.Ă(y.G.S.D_2.ą);
         y.A.L parentLabel = graph.Ă(y.G.S.D_2.Ă);
         y.A.L boundaryLabel = graph.Ă(y.G.S.D_2.ā);
         if(idLabel != null && parentLabel != null && boundaryLabel != null) {
            LevelOrder.Flow flow = new LevelOrder.Flow(graph, levelMap, boundaryLabel);
            flow.link(graph, idLabel, parentLabel);

            // The queue holds only boundary nodes without a parent, and each one starts from its
            // own level in levelMap.
            for(F roots = flow.queue(); roots.ă(); roots.Ă()) {
               flow.propagate(roots.ĉ(), flow.levelOf(roots.ĉ()));
               if(d.ヽ != 0) {
                  break;
               }
            }

            flow.commit(graph);
            return flow.result;
         }

         return levelMap;
      }

      return null;
   }

   /**
    * Builds an order graph with a chain of rows + 1 column nodes and a chain of one slot per
    * segment. Each node's slot is placed between column getFirst() and column getLast() + 1.
    * Unless y.F.y_2.Ă(order) holds, it then replaces all segments with groups of nodes sorted by
    * LevelComparator.
    */
   static void assignSlots(mA graph, t segments) {
      if(A_2.ă(graph)) {
         A_2 partition = A_2.ā(graph);
         y.A.E order = new y.A.E();
         V[] columns = new V[partition.getRows().size() + 1];

         for(int index = 0; index < columns.length; ++index) {
            columns[index] = order.ć();
            if(index > 0) {
               order.ā(columns[index - 1], columns[index]);
            }

            if(d.ヽ != 0) {
               break;
            }
         }

         V[] slots = new V[segments.Ă()];

         for(int index = 0; index < slots.length; ++index) {
            slots[index] = order.ć();
            if(index > 0) {
               order.ā(slots[index - 1], slots[index]);
            }

            if(d.ヽ != 0) {
               break;
            }
         }

         y.A.L partitionLabel = graph.Ă(A_2.Ą);
         K slotIndex = y.E.g.ă();
         int[] ranks = new int[segments.Ă()];
         int rank = 0;

         for(int segmentIndex = 0; segmentIndex < segments.Ă(); ++segmentIndex) {
            s segment = segments.Ă(segmentIndex);
            int sum = 0;
            int labelled = 0;
            if(d.ヽ != 0) {
               break;
            }

            for(F cells = segment.Ă().Ƙ(); cells.ă(); cells.Ă()) {
               V node = cells.ĉ();
               H cell = H.ā(node, graph);
               // getLast() + 1 indexes columns, so a cell's last index must stay below the row
               // count + 1.
               order.ā(columns[cell.getFirst()], slots[segmentIndex]);
               order.ā(slots[segmentIndex], columns[cell.getLast() + 1]);
               // This records each node's original segment, which LevelComparator uses as a
               // tie-break and to find the rank.
               slotIndex.ā(node, segmentIndex);
               if(partitionLabel.Ą(node) != null) {
                  sum += cell.getFirst();
                  ++labelled;
               }

               if(d.ヽ != 0) {
                  break;
               }
            }

            // a segment without labelled nodes keeps the rank of the segment before it
            if(labelled > 0) {
               // Integer division: labelled nodes with first columns 1 and 4 give rank 2. Segments
               // before the first labelled node keep rank 0.
               rank = sum / labelled;
            }

            ranks[segmentIndex] = rank;
         }

         // When this check holds, the segments are left exactly as they were.
         if(y.F.y_2.Ă(order)) {
            return;
         }

         // Every segment is removed here, and new ones are created below from the sorted nodes.
         while(segments.Ă() > 0) {
            segments.ā(0);
            if(d.ヽ != 0) {
               break;
            }
         }

         V[] nodes = graph.ğ();
         LevelOrder.LevelComparator comparator = new LevelOrder.LevelComparator(partitionLabel, slotIndex, ranks);
         y.E.Z.ā(nodes, comparator);
         int current = 0;
         s target = segments.ā((byte)0, current);

         for(int index = 0; index < nodes.length; ++index) {
            V node = nodes[index];
            // A new segment starts whenever neighbours compare unequal. Because ties are broken by
            // old segment index, nodes from different old segments never share a new segment.
            if(index > 0 && comparator.compare(nodes[index - 1], node) != 0) {
               ++current;
               target = segments.ā((byte)0, current);
            }

            target.ā(node);
            if(d.ヽ != 0) {
               break;
            }
         }
      }

   }

   /**
    * Gives each segment the row of the nearest row-boundary node that precedes it in a topological
    * order. The order has a chain of segment nodes, a chain of rows + 1 row nodes, and edges that
    * place each segment between the rows its cells span.
    */
   static void buildSlots(mA graph, t segments) {
      A_2 partition = A_2.ā(graph);
      if(partition != null) {
         y.A.E order = new y.A.E();
         K slotOf = y.E.g.ă();
         V[] segmentNodes = new V[segments.Ă()];

         for(int index = 0; index < segmentNodes.length; ++index) {
            segmentNodes[index] = order.ć();
            slotOf.ā(segmentNodes[index], new LevelOrder.SegmentSlot(segments.Ă(index)));
            if(index > 0) {
               order.ā(segmentNodes[index - 1], segmentNodes[index]);
            }

            if(d.ヽ != 0) {
               break;
            }
         }

         D_2[] rows = new D_2[partition.getRows().size()];
         Iterator iterator = partition.getRows().iterator();

         while(iterator.hasNext()) {
            D_2 row = (D_2)iterator.next();
            // Row indices are used directly as positions, so they must be exactly 0 to size − 1; a
            // larger index throws ArrayIndexOutOfBoundsException.
            rows[row.getIndex()] = row;
            if(d.ヽ != 0) {
               break;
            }
         }

         // The extra trailing row node carries a null row, so segments sorted after it get null.
         // Segments sorted before every row node also get null.
         V[] rowNodes = new V[rows.length + 1];

         for(int index = 0; index < rowNodes.length; ++index) {
            rowNodes[index] = order.ć();
            D_2 row = index < rows.length?rows[index]:null;
            slotOf.ā(rowNodes[index], new LevelOrder.ProxySlot(row));
            if(index > 0) {
               order.ā(rowNodes[index - 1], rowNodes[index]);
            }

            if(d.ヽ != 0) {
               break;
            }
         }

         for(int segmentIndex = 0; segmentIndex < segments.Ă(); ++segmentIndex) {
            for(F cells = segments.Ă(segmentIndex).Ă().Ƙ(); cells.ă(); cells.Ă()) {
               H cell = H.ā(cells.ĉ(), graph);
               order.ā(rowNodes[cell.getFirst()], segmentNodes[segmentIndex]);
               order.ā(segmentNodes[segmentIndex], rowNodes[cell.getLast() + 1]);
               if(d.ヽ != 0) {
                  break;
               }
            }
         }

         W sorted = y.F.TopologicalSort.sortedNodes(order);
         D_2 current = null;

         // every segment takes the row of the nearest row node before it in the sorted order
         for(F entries = sorted.Ƙ(); entries.ă(); entries.Ă()) {
            LevelOrder.Slot slot = (LevelOrder.Slot)slotOf.Ą(entries.ĉ());
            if(slot.isProxy()) {
               current = slot.getTarget();
            } else {
               slot.setTarget(current);
            }

            if(d.ヽ != 0) {
               break;
            }
         }

      }
   }

   /**
    * Visits the inner nodes of the tree from collect. A node whose children conflict, or whose
    * children carry labels with different Ą() values, has all its children set in marked and is
    * passed to sink. Otherwise the node is assigned the common label, and children whose label has
    * Ă() true are reassigned through partition.ā.
    */
   static void route(mA graph, A_2 partition, y.E.a sink, K marked, K assigned) {
      if(partition != null && N.ă(graph)) {
         N tree = new N(graph);
         W conflicting = new W();
         K conflict = y.E.g.ă();
         W inner = collect(tree);
         y.A.L partitionLabel = graph.Ă(A_2.Ą);

         for(F nodes = inner.Ƙ(); nodes.ă(); nodes.Ă()) {
            V node = nodes.ĉ();
            y.G.B.E common = null;

            // a node conflicts if a child conflicts or the labels found disagree
            for(F children = tree.Ć(node).Ƙ(); children.ă(); children.Ă()) {
               V child = children.ĉ();
               Object known = assigned.Ą(child);
               // A label already in assigned takes precedence over the child's partition label.
               y.G.B.E label = (y.G.B.E)(known != null?assigned.Ą(child):partitionLabel.Ą(child));
               if(conflict.Ă(child)) {
                  conflict.ā(node, true);
                  break;
               }

               if(label != null) {
                  if(common == null) {
                     common = label;
                  } else if(common.Ą() != label.Ą()) {
                     conflict.ā(node, true);
                     break;
                  }
               }
            }

            if(conflict.Ă(node)) {
               for(F children = tree.Ć(node).Ƙ(); children.ă(); children.Ă()) {
                  marked.ā(children.ĉ(), true);
               }

               conflicting.add(node);
            } else {
               // common stays null when no child has a label, so null is stored for this node.
               assigned.ā(node, common);

               for(F children = tree.Ć(node).Ƙ(); children.ă(); children.Ă()) {
                  V child = children.ĉ();
                  y.G.B.E label = (y.G.B.E)partitionLabel.Ą(child);
                  if(label != null && label.Ă()) {
                     assigned.ā(child, partition.ā(label.Ą(), label.ā()));
                  }
               }
            }

            if(d.ヽ != 0) {
               break;
            }
         }

         sink.ā(conflicting);
         tree.Ă();
      }

   }

   /**
    * Walks down from the children of tree.ā(). It keeps and expands only the nodes for which
    * tree.Ă holds, so the subtrees below other nodes are not visited.
    */
   private static W collect(N tree) {
      W result = new W();
      W pending = tree.Ć(tree.ā());

      while(!pending.isEmpty()) {
         V node = pending.ƙ();
         if(tree.Ă(node)) {
            result.Ē(node);
            pending.addAll(tree.Ć(node));
         }

         if(d.ヽ != 0) {
            break;
         }
      }

      return result;
   }

   /**
    * Builds a parent-to-children map from id and parent labels, then fills result by pushing
    * levels down from parentless boundary nodes.
    */
   private static final class Flow {
      private final y.A.L levelMap;
      private final K result;
      private final y.A.L boundaryLabel;
      private final W order;
      /**
       * Maps each parent to its list of children; link creates an entry for every parent and every
       * boundary node.
       */
      private final K members;

      private Flow(mA graph, y.A.L levelMap, y.A.L boundaryLabel) {
         this.levelMap = levelMap;
         this.result = y.E.g.ă();
         this.boundaryLabel = boundaryLabel;
         this.order = new W();
         this.members = graph.ē();
      }

      L levelOf(V node) {
         return (L)this.levelMap.Ą(node);
      }

      void setLevel(V node, L level) {
         this.result.ā(node, level);
      }

      F queue() {
         return this.order.Ƙ();
      }

      F childrenOf(V node) {
         return ((W)this.members.Ą(node)).Ƙ();
      }

      boolean isBoundary(V node) {
         return this.boundaryLabel.Ă(node);
      }

      /**
       * When two nodes share an id, HashMap keeps the one that comes last, so children link to
       * that node.
       */
      void link(mA graph, y.A.L idLabel, y.A.L parentLabel) {
         HashMap byId = new HashMap();

         for(F nodes = graph.Ď(); nodes.ă(); nodes.Ă()) {
            byId.put(idLabel.Ą(nodes.ĉ()), nodes.ĉ());
            if(d.ヽ != 0) {
               break;
            }
         }

         for(F nodes = graph.Ď(); nodes.ă(); nodes.Ă()) {
            V parent = (V)byId.get(parentLabel.Ą(nodes.ĉ()));
            if(parent != null) {
               W children = (W)this.members.Ą(parent);
               if(children == null) {
                  children = new W();
                  this.members.ā(parent, children);
               }

               children.add(nodes.ĉ());
            } else if(this.isBoundary(nodes.ĉ())) {
               this.order.add(nodes.ĉ());
            }

            // Non-boundary nodes get their own level up front; propagate may later overwrite it
            // for children of boundary nodes.
            if(!this.isBoundary(nodes.ĉ())) {
               this.result.ā(nodes.ĉ(), this.levelMap.Ą(nodes.ĉ()));
            } else if(this.members.Ą(nodes.ĉ()) == null) {
               this.members.ā(nodes.ĉ(), new W());
            }

            if(d.ヽ != 0) {
               break;
            }
         }

      }

      void commit(mA graph) {
         graph.ā(this.members);
      }

      void propagate(V node, L level) {
         F children = this.childrenOf(node);
         // Only a boundary node without children has its own level set; a boundary node with
         // children passes its level down and gets no entry itself.
         if(children.Ć() == 0) {
            this.setLevel(node, level);
            return;
         }

         while(children.ă()) {
            V child = children.ĉ();
            L childLevel = this.levelOf(child);
            // A child with no level of its own inherits the parent's level, which can cascade
            // through nested boundary nodes.
            if(childLevel == null) {
               childLevel = level;
            }

            if(this.isBoundary(child)) {
               this.propagate(child, childLevel);
            } else {
               this.setLevel(child, childLevel);
            }

            children.Ă();
            if(d.ヽ != 0) {
               break;
            }
         }

      }
   }

   /**
    * Marks a row boundary in buildSlots' sorted order and carries that row, or null for the
    * trailing one.
    */
   private static class ProxySlot extends LevelOrder.Slot {
      private ProxySlot(D_2 target) {
         this.setTarget(target);
      }

      public boolean isProxy() {
         return true;
      }
   }

   private static class SegmentSlot extends LevelOrder.Slot {
      private s segment;

      private SegmentSlot(s segment) {
         this.segment = segment;
      }

      public boolean isProxy() {
         return false;
      }

      /**
       * The row is also written to the segment, so the walk in buildSlots updates segments
       * directly.
       */
      public void setTarget(D_2 target) {
         super.setTarget(target);
         this.segment.ā(target);
      }
   }

   /**
    * The key is the row index of the node's label, or else the rank of the node's segment. For
    * example, an unlabelled node in a segment of rank 2 sorts with labelled nodes of row index 2,
    * and ties between such nodes are broken by the original segment index.
    */
   private static class LevelComparator implements Comparator {
      private y.A.L labels;
      private y.A.L indices;
      private int[] ranks;

      LevelComparator(y.A.L labels, y.A.L indices, int[] ranks) {
         this.labels = labels;
         this.indices = indices;
         this.ranks = ranks;
      }

      public int compare(Object first, Object second) {
         int firstIndex = this.indices.ā(first);
         int secondIndex = this.indices.ā(second);
         y.G.B.E firstLabel = (y.G.B.E)this.labels.Ą(first);
         y.G.B.E secondLabel = (y.G.B.E)this.labels.Ą(second);
         int result = y.E.Z.ā(firstLabel != null?firstLabel.Ą().getIndex():this.ranks[firstIndex], secondLabel != null?secondLabel.Ą().getIndex():this.ranks[secondIndex]);
         if(result != 0) {
            return result;
         } else {
            return y.E.Z.ā(firstIndex, secondIndex);
         }
      }
   }

   private abstract static class Slot {
      private D_2 target;

      public D_2 getTarget() {
         return this.target;
      }

      public void setTarget(D_2 target) {
         this.target = target;
      }

      public abstract boolean isProxy();
   }

   /**
    * lowerMax and upperMin start as an open interval of 0 to Integer.MAX_VALUE; upperMax and
    * lowerMin start at 0 and Integer.MAX_VALUE.
    */
   private static class RangeInfo {
      private int lowerMax;
      private int upperMin;
      private int upperMax;
      private int lowerMin;
      private W members;

      private RangeInfo() {
         this.lowerMax = 0;
         this.upperMin = Integer.MAX_VALUE;
         this.upperMax = 0;
         this.lowerMin = Integer.MAX_VALUE;
         this.members = new W();
      }

      void add(V node) {
         this.members.add(node);
      }

      void constrainLower(int level) {
         // A lower bound is accepted only if it does not exceed the smallest upper bound so far;
         // one that does is ignored.
         if(this.upperMin >= level) {
            this.lowerMax = Math.max(this.lowerMax, level);
         }
      }

      void constrainUpper(int level) {
         if(this.lowerMax <= level) {
            this.upperMin = Math.min(this.upperMin, level);
         }
      }

      void raiseUpper(int level) {
         this.constrainLower(level);
         if(this.lowerMin >= level) {
            this.upperMax = Math.max(this.upperMax, level);
         }
      }

      void narrowLower(int level) {
         this.constrainUpper(level);
         if(this.upperMax <= level) {
            this.lowerMin = Math.min(this.lowerMin, level);
         }
      }

      void assign(int[] levelIds) {
         // This throws when the strict bounds cross, that is, when lowerMin is below upperMax.
         if(this.lowerMin < this.upperMax) {
            throw new IllegalStateException();
         }

         int level;
         // For example, after constrainLower(3) and raiseUpper(1), lowerMax is 3, upperMax is 1
         // and lowerMin is Integer.MAX_VALUE, so 1 ≤ 3 ≤ MAX picks 3. A range with no bounds picks
         // 0.
         if(this.upperMax <= this.lowerMax && this.lowerMax <= this.lowerMin) {
            level = this.lowerMax;
         } else if(this.lowerMax > this.lowerMin) {
            level = this.lowerMin;
         } else {
            level = this.upperMax;
         }

         for(F cursor = this.members.Ƙ(); cursor.ă(); cursor.Ă()) {
            levelIds[cursor.ĉ().index()] = level;
            if(d.ヽ != 0) {
               break;
            }
         }

      }
   }
}
