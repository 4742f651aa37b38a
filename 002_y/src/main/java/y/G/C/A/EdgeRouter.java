/*
 * Places a joining point for a group of edges that meet at one node, and adapts per-edge routing
 * settings for selected edges. placeEdge gathers path-search cells for each edge, builds a search
 * rectangle (Candidate) and obstacle rectangles, tiles the rectangle into 15-unit cells, lets
 * CellComparator count how each cell meets obstacles and edge segments, then clamps a point into
 * the best-scoring cell. placeNode records a node in the owner's partition and marks it, and
 * marked nodes are then treated as having no parent, no children and no fixed state. The routing
 * half overrides hooks that read per-edge descriptors from edgeStates: routeSelected must run
 * before Ҷ to install widened copies for selected edges, and restoreLayout puts the original
 * descriptor provider back once routing ends.
 */
package y.G.C.A;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import y.A.J;
import y.A.V;
import y.G.GA;
import y.G.J_2;
import y.G.O_2;
import y.G.Q_2;
import y.G.T_2;
import y.G.mA;
import y.G.nA;
import y.G.w;
import y.I.F;
import y.I.H;
import y.I.M;
import y.I.O;

class EdgeRouter extends y.G.PA {
   /**
    * Supplies the partition, path search, grid, default descriptor and label settings used
    * throughout placement.
    */
   private _A owner;
   /**
    * Answers parent, fixed-state and children queries for nodes that placeNode has not yet marked.
    */
   private y.G.S.N layoutInfo;
   /**
    * Node map obtained from the graph in the constructor and set to true by placeNode; release
    * hands it back to the graph.
    */
   private y.A.K marked;

   /**
    * Stores the same owner as both owner and context, so placement and the routing hooks read one
    * set of settings; release must follow once placement is done.
    */
   EdgeRouter(mA graph, y.G.S.N layoutInfo, _A owner) {
      super(graph);
      this.context = owner;
      this.owner = owner;
      this.layoutInfo = layoutInfo;
      this.marked = graph.ē();
   }

   void release(mA graph) {
      graph.ā(this.marked);
   }

   /**
    * Returns the joining point for the group: per-edge path cells first, then the search area,
    * then the obstacles, since candidates keeps only the other nodes whose bounds intersect that
    * area.
    */
   O placeEdge(qA group, mA graph, h hints, double distance) {
      boolean flag = r.ă;
      // One list per group edge, filled in the order the group's edges are iterated.
      List[] edgeLists = new List[group.getGraph().size()];
      int index = 0;
      y.A.X edges = group.getGraph().ƕ();
      while(edges.ă()) {
         J edge = edges.ċ();
         edgeLists[index++] = this.collectCandidates(edge);
         edges.Ă();
         if (flag) {
            break;
         }
      }

      Candidate area = this.createCandidate(group, graph, hints, distance);
      List obstacles = this.candidates(group, graph, hints, distance, area);
      return this.choosePoint(group.getNode(), edgeLists, graph, obstacles, area);
   }

   void placeNode(V node, mA graph, U listener) {
      M bounds = graph.Ď(node);
      bA item = this.owner.getPartition().ā(bounds, node);
      if (listener != null) {
         listener.ā(item, 0.0);
      }

      this.marked.ā(node, true);
   }

   /**
    * Runs the shared path finder for one edge, switching on thorough search only while the
    * router's maximum duration exceeds 100, and then restores the previous setting so later
    * callers of the same finder see it unchanged.
    */
   private List collectCandidates(J edge) {
      DA data = this.owner.getPathSearch();
      KA query = new KA(data, data.ċ);
      query.ā(edge);
      B_2 finder = data.Ć();
      boolean previous = finder.isThorough();
      finder.setThorough(data.ċ.getRouter().getMaximumDuration() > 100L);
      QA result = finder.ā(query);
      finder.setThorough(previous);
      return toSegmentList(result);
   }

   /**
    * A null search result gives an empty list; otherwise the cell of each result item is returned
    * in result order.
    */
   private static ArrayList toSegmentList(QA result) {
      boolean flag = r.ă;
      if (result == null) {
         return new ArrayList(0);
      } else {
         y.E.M items = result.ă();
         ArrayList list = new ArrayList(items.ă());
         int i = 0;

         while(i < items.ă()) {
            a item = (a)items.Ă(i);
            if (flag) {
               return list;
            }

            list.add(item.getCell());
            ++i;
            if (flag) {
               break;
            }
         }

         return list;
      }
   }

   /**
    * Collects obstacles, every edge segment whose bounds pass M.Ă against the area, and one
    * weighted point cell per grid tile. The seen set is shared across all edges, so a segment
    * found for two edges is added once. y.I.E.ā hands pairs of cells to CellComparator, which
    * updates the hit counters of the point cells, and only then can they be scored.
    */
   private O choosePoint(V node, List[] edgeLists, mA graph, List obstacles, Candidate area) {
      boolean flag = r.ă;
      y.A.b cells = new y.A.b();
      cells.addAll(obstacles);
      HashSet seen = new HashSet();

      label59:
      for(int i = 0; i < edgeLists.length; ++i) {
         List edgeList = edgeLists[i];
         Iterator it = edgeList.iterator();

         while(it.hasNext()) {
            e segment = (e)it.next();
            if (M.Ă(segment.getBounds(), area) && seen.add(segment)) {
               cells.add(new Cell(segment));
            }

            if (flag) {
               break label59;
            }
         }

         if (flag) {
            break;
         }
      }

      // A zero-width or zero-height area yields no tiles (ceil(0/15) = 0), so best stays null and
      // the anchor is clamped into the whole area instead.
      List gridCells = area.gridCells();
      Cell[] scored = new Cell[gridCells.size()];
      int count = 0;

      for(Iterator it = gridCells.iterator(); it.hasNext(); ++count) {
         M cellBounds = (M)it.next();
         double cost = area.ċ(cellBounds);
         scored[count] = new Cell(cellBounds, cost);
         cells.add(scored[count]);
         if (flag) {
            break;
         }
      }

      y.I.E.ā(cells, new CellComparator());
      Cell best = null;
      // Starts below any finite score, so the first tile always becomes best; the strict
      // comparison keeps the earlier tile when scores tie.
      double bestScore = -1.7976931348623157E308;

      for(int i = 0; i < scored.length; ++i) {
         Cell cell = scored[i];
         double value = score(cell);
         if (value > bestScore) {
            bestScore = value;
            best = cell;
         }

         if (flag) {
            break;
         }
      }

      O center = graph.đ(node);
      // The anchor is clamped into the chosen tile, or the whole area, with the node center's
      // coordinate preferred on any axis where it falls inside.
      return best == null ? this.clampPoint(area, area.getAnchor(), center) : this.clampPoint(best.ā(), area.getAnchor(), center);
   }

   // Cells hit by hard obstacles rank below all others, cells hit by soft obstacles rank low, otherwise lower cost wins.
   private static double score(Cell cell) {
      // Three tiers: tiles hit by flagged rectangles score -1 or below, tiles hit only by boxes
      // score 0 to 9 (10 minus hits, floored at 0), and all others score at least 11. For example
      // a free tile with cost 3.2 scores min(1000, 996.8) = 996.8, while the same tile overlapping
      // two edge segments scores 996.8 + 80 = 1076.8 with no cap.
      if (cell.blockHits > 0) {
         return -((double)cell.blockHits);
      } else if (cell.boxHits > 0) {
         int remaining = 10 - cell.boxHits;
         return (double)Math.max(0, remaining);
      } else {
         double value = Math.max(11.0, 1000.0 - cell.weight + (double)(cell.overlaps * 40));
         return cell.overlaps == 0 ? Math.min(1000.0, value) : value;
      }
   }

   /**
    * Works each axis on its own: if the center coordinate lies within the bounds' span it is used;
    * otherwise the preferred coordinate is clamped to that span. With x from 100 to 130, center x
    * 200 and preferred x 90, x becomes 100.
    */
   private O clampPoint(M bounds, O preferred, O center) {
      boolean flag = r.ă;
      double y;
      if (bounds.ǂ() <= center.Ă() && bounds.ǂ() + bounds.ǀ() >= center.Ă()) {
         y = center.Ă();
      } else if (preferred.Ă() < bounds.ǂ()) {
         y = bounds.ǂ();
      } else {
         y = preferred.Ă() > bounds.ǂ() + bounds.ǀ() ? bounds.ǂ() + bounds.ǀ() : preferred.Ă();
      }

      double x;
      if (bounds.ǁ() <= center.ā() && bounds.ǁ() + bounds.ƿ() >= center.ā()) {
         x = center.ā();
      } else if (preferred.ā() < bounds.ǁ()) {
         x = bounds.ǁ();
      } else {
         x = preferred.ā() > bounds.ǁ() + bounds.ƿ() ? bounds.ǁ() + bounds.ƿ() : preferred.ā();
      }

      O point = new O(x, y);
      // With a grid the point is snapped inside the same bounds, and the unsnapped point is kept
      // when no grid line falls within them.
      if (this.owner.getGrid() != null) {
         O snapped = this.snapToGrid(point, bounds);
         return snapped == null ? point : snapped;
      } else {
         return point;
      }
   }

   /**
    * Averages the far ends of the group's edges, each being the bend next to the group's node or
    * the port point at the opposite node. When not direct, the port point of the edge from Ɣ() at
    * the node itself joins the average. When direct, a point on the node found from the first
    * average is then folded in as one more sample. For example, ends at (0,0) and (100,0) average
    * to (50,0); a resolved (50,20) gives (150/3, 20/3) = (50, 6.67).
    */
   private O computeEndpoint(qA group, mA graph, h hints, boolean direct) {
      boolean flag = r.ă;
      V node = group.getNode();
      y.A.A_2 edges = group.getGraph();
      double sumX = 0.0;
      double sumY = 0.0;
      int count = 0;
      if (!direct) {
         O first = endpointOf(node, edges.Ɣ(), graph, hints, true);
         sumX += first.ā();
         sumY += first.Ă();
         ++count;
      }

      for(y.A.X it = edges.ƕ(); it.ă(); it.Ă()) {
         J edge = it.ċ();
         O endpoint = endpointOf(edge.opposite(node), edge, graph, hints, false);
         if (flag) {
            break;
         }

         sumX += endpoint.ā();
         sumY += endpoint.Ă();
         ++count;
         if (flag) {
            break;
         }
      }

      O point = new O(sumX / (double)count, sumY / (double)count);
      if (direct) {
         O resolved = resolveEndpoint(node, edges.Ɣ(), graph, hints, point);
         if (resolved == null) {
            M bounds = graph.Ď(node);
            // A point inside the node is moved onto the nearer horizontal side and the nearer
            // vertical side, and the closer of the two results wins.
            if (bounds.ą(point)) {
               // move the averaged point onto the nearest horizontal or vertical side of the node
               O vertical = point.Ă() - bounds.ǂ() < bounds.ǀ() * 0.5 ? new O(point.ā(), bounds.ǂ()) : new O(point.ā(), bounds.ǂ() + bounds.ǀ());
               O horizontal = point.ā() - bounds.ǁ() < bounds.ƿ() * 0.5 ? new O(bounds.ǁ(), point.Ă()) : new O(bounds.ǁ() + bounds.ƿ(), point.Ă());
               O nearest;
               label78: {
                  // For bounds (0,0,100,40) and point (30,10), the candidate (30,0) lies 10 away
                  // and (0,10) lies 30 away, so (30,0) is chosen; on equal distances the
                  // horizontal candidate is taken.
                  if (O.Ą(point, vertical) < O.Ą(point, horizontal)) {
                     nearest = vertical;
                     if (!flag) {
                        break label78;
                     }
                  }

                  nearest = horizontal;
               }

               resolved = nearest;
               if (flag) {
                  resolved = this.clampPoint(bounds, point, graph.đ(node));
               }
            } else {
               // A point outside the node is clamped into its bounds, keeping the center's
               // coordinate where it fits.
               resolved = this.clampPoint(bounds, point, graph.đ(node));
            }
         }

         sumX += resolved.ā();
         sumY += resolved.Ă();
         ++count;
         point = new O(sumX / (double)count, sumY / (double)count);
      }

      return point;
   }

   // 255: the edges do not agree on a side
   private static int commonDirection(qA group, h hints) {
      // Returns the direction of the first edge, in group order, whose end at the node has a
      // definite side; later edges are not compared with it. 255 comes back only when no edge has
      // one.
      boolean flag = r.ă;
      y.A.X edges = group.getGraph().ƕ();

      while(edges.ă()) {
         J edge = edges.ċ();
         int direction = edgeDirection(edge, edge.source() == group.getNode(), hints);
         if (direction != 255) {
            return direction;
         }

         edges.Ă();
         if (flag) {
            break;
         }
      }

      return 255;
   }

   /**
    * A fixed port decides the side. Otherwise every candidate option must report the same
    * direction, and any disagreement gives 255; a null or empty option collection also gives 255,
    * since direction then keeps its starting value.
    */
   private static int edgeDirection(J edge, boolean atSource, h hints) {
      boolean flag = r.ă;
      w port = hints.Ą(edge, atSource);
      if (port != null) {
         return port.getSide();
      } else {
         Collection options = hints.ă(edge, atSource);
         if (options == null) {
            return 255;
         } else {
            int direction = 255;

            for(Iterator it = options.iterator(); it.hasNext(); ) {
               Q_2 option = (Q_2)it.next();
               int current = option.getDirection();
               if (flag) {
                  return direction;
               }

               if (direction == 255) {
                  direction = current;
               } else if (direction != current) {
                  return 255;
               }

               if (flag) {
                  break;
               }
            }

            return direction;
         }
      }
   }

   /**
    * Shrinks the node bounds by the insets stored under y.G.S.D_2.ă: x and y move in by ă and Ą,
    * width loses ă + Ă and height loses Ą + ā. Without the provider or an entry for the node, the
    * bounds come back unchanged.
    */
   private static M insetBounds(mA graph, V node) {
      M bounds = graph.Ď(node);
      y.A.L insets = graph.Ă(y.G.S.D_2.ă);
      y.I.S inset = insets == null ? null : (y.I.S)insets.Ą(node);
      return inset == null ? bounds : new M(bounds.ǁ() + inset.ă, bounds.ǂ() + inset.Ą, bounds.ƿ() - inset.ă - inset.Ă, bounds.ǀ() - inset.Ą - inset.ā);
   }

   /**
    * In the direct case the area is the node's own inset bounds, with the anchor taken from the
    * direct endpoint. Otherwise the node's extended bounds grow by margin + 30 on each side; a
    * distance of 20 and a minimum distance of 50 give a margin of 50, so the area reaches 80
    * beyond them.
    */
   private Candidate createCandidate(qA group, mA graph, h hints, double distance) {
      boolean flag = r.ă;
      V node = group.getNode();
      M bounds = graph.Ď(node);
      O anchor;
      if (this.canUseDirect(group, hints, graph)) {
         anchor = this.computeEndpoint(group, graph, hints, true);
         return new Candidate(insetBounds(graph, node), anchor, bounds);
      } else {
         anchor = this.computeEndpoint(group, graph, hints, false);
         M outer = nA.ā(graph, node);
         double margin = Math.max(distance, this.minDistance(group, graph, hints));
         double minX = outer.ǁ() - margin - 30.0;
         double maxX = outer.ǁ() + outer.ƿ() + margin + 30.0;
         double minY = outer.ǂ() - margin - 30.0;
         double maxY = outer.ǂ() + outer.ǀ() + margin + 30.0;
         // Only non-inverse groups stretch the area to contain the anchor.
         if (!group.isInverse()) {
            minX = Math.min(minX, anchor.ā());
            maxX = Math.max(maxX, anchor.ā());
            minY = Math.min(minY, anchor.Ă());
            maxY = Math.max(maxY, anchor.Ă());
         }

         // A shared direction cuts the area down to the part beyond one side of the extended
         // bounds: 1 keeps the part above the top, 2 the part below the bottom, 8 the part left of
         // the left edge and 4 the part right of the right edge.
         int direction = commonDirection(group, hints);
         label134: {
            if (direction == 1) {
               maxY = outer.ǂ();
               if (!flag) {
                  break label134;
               }
            }

            if (direction == 2) {
               minY = outer.ǂ() + outer.ǀ();
               if (!flag) {
                  break label134;
               }
            }

            if (direction == 8) {
               maxX = outer.ǁ();
               if (!flag) {
                  break label134;
               }
            }

            if (direction == 4) {
               minX = outer.ǁ() + outer.ƿ();
            }
         }

         // When the parent's inset bounds pass M.Ă against the node bounds, the area is clipped to
         // them.
         V parent = this.parentOf(node);
         if (parent != null) {
            M parentBounds = insetBounds(graph, parent);
            if (M.Ă(parentBounds, bounds)) {
               minX = Math.max(minX, parentBounds.ǁ());
               minY = Math.max(minY, parentBounds.ǂ());
               maxX = Math.min(maxX, parentBounds.ǁ() + parentBounds.ƿ());
               maxY = Math.min(maxY, parentBounds.ǂ() + parentBounds.ǀ());
            }
         }

         // The target lies offset + margin from the center, where offset is the center's distance
         // to the bounds' location; a 40 by 30 node gives an offset of 25, so a margin of 50
         // places the target 75 away, in the direction built from anchor and center.
         O center = graph.đ(node);
         double offset = O.Ą(center, bounds.ǃ());
         H direction2 = new H(anchor, center);
         direction2.ă();
         direction2.ā(offset + margin);
         O target = H.ā(center, direction2);
         return new Candidate(minX, minY, maxX - minX, maxY - minY, target, bounds);
      }
   }

   /**
    * These three lookups treat a node already handled by placeNode as top-level, not fixed and
    * childless, whatever layoutInfo reports.
    */
   private V parentOf(V node) {
      return this.marked.Ă(node) ? null : this.layoutInfo.ă(node);
   }

   private boolean isFixed(V node) {
      return this.marked.Ă(node) ? false : this.layoutInfo.Ă(node);
   }

   private y.A.W childrenOf(V node) {
      return this.marked.Ă(node) ? new y.A.W() : this.layoutInfo.Ĉ(node);
   }

   /**
    * On each axis the closer of the two neighbouring grid multiples is taken if it lies within the
    * bounds, else the other one, else null. With spacing 10, x 23 and bounds from 20 to 40, the
    * ceiling 30 is 7 away and the floor 20 is 3 away, so x becomes 20; exact multiples and ties
    * resolve to the floor.
    */
   private O snapToGrid(O point, M bounds) {
      boolean flag = r.ă;
      TA grid = this.owner.getGrid();
      if (grid == null) {
         return null;
      } else {
         double spacing = grid.getSpacing();
         double ceilX = Math.ceil(point.ā() / spacing) * spacing;
         double floorX = Math.floor(point.ā() / spacing) * spacing;
         double x;
         label78: {
            if (Math.abs(ceilX - point.ā()) < Math.abs(floorX - point.ā()) && (bounds == null || ceilX >= bounds.ǁ() && ceilX <= bounds.ǁ() + bounds.ƿ())) {
               x = ceilX;
               if (!flag) {
                  break label78;
               }
            }

            if (bounds == null || floorX >= bounds.ǁ() && floorX <= bounds.ǁ() + bounds.ƿ()) {
               x = floorX;
               if (!flag) {
                  break label78;
               }
            }

            if (!(ceilX >= bounds.ǁ()) || !(ceilX <= bounds.ǁ() + bounds.ƿ())) {
               return null;
            }

            x = ceilX;
            if (flag) {
               return null;
            }
         }

         double ceilY = Math.ceil(point.Ă() / spacing) * spacing;
         double floorY = Math.floor(point.Ă() / spacing) * spacing;
         double y;
         label91: {
            if (Math.abs(ceilY - point.Ă()) < Math.abs(floorY - point.Ă()) && (bounds == null || ceilY >= bounds.ǂ() && ceilY <= bounds.ǂ() + bounds.ǀ())) {
               y = ceilY;
               if (!flag) {
                  break label91;
               }
            }

            if (bounds == null || floorY >= bounds.ǂ() && floorY <= bounds.ǂ() + bounds.ǀ()) {
               y = floorY;
               if (!flag) {
                  break label91;
               }
            }

            if (!(ceilY >= bounds.ǂ()) || !(ceilY <= bounds.ǂ() + bounds.ǀ())) {
               return null;
            }

            y = ceilY;
            if (flag) {
               return null;
            }
         }

         return new O(x, y);
      }
   }

   /**
    * Unless bends are ignored, returns the edge's last bend when node is the source and its first
    * bend otherwise. Without bends it resolves a port point from the node's center, falling back
    * to the center itself.
    */
   private static O endpointOf(V node, J edge, mA graph, h hints, boolean ignoreBends) {
      O center = graph.đ(node);
      if (!ignoreBends) {
         List bends = hints.Ċ(edge).Č();
         if (bends != null && !bends.isEmpty()) {
            if (edge.source() == node) {
               return (O)bends.get(bends.size() - 1);
            }

            return (O)bends.get(0);
         }
      }

      O resolved = resolveEndpoint(node, edge, graph, hints, center);
      return resolved == null ? center : resolved;
   }

   /**
    * With no port, or one where ਝ() holds, the cheapest option is taken, and the first one wins
    * ties. A strong option writes its coordinates into the graph, through ā for a source end and ă
    * otherwise, so this lookup changes the edge layout.
    */
   private static O resolveEndpoint(V node, J edge, mA graph, h hints, O point) {
      boolean flag = r.ă;
      boolean isSource = edge.source() == node;
      w port = hints.Ą(edge, isSource);
      if (port == null || port.ਝ()) {
         Collection options = hints.ă(edge, isSource);
         if (options == null || options.size() == 0) {
            return null;
         }

         Q_2 best = null;
         for(Iterator it = options.iterator(); it.hasNext(); ) {
            Q_2 next = (Q_2)it.next();
            if (flag) {
               break;
            }

            if (best == null || best.getCost() > next.getCost()) {
               best = next;
            }
         }

         port = best.Ą();
         if (port.ਝ()) {
            return null;
         }

         if (port.isStrong()) {
            if (isSource) {
               graph.ā(edge, new O(best.Ă(), best.ą()));
               if (!flag) {
                  return isSource ? graph.Ĕ(edge) : graph.Đ(edge);
               }
            }

            graph.ă(edge, new O(best.Ă(), best.ą()));
         }
      }

      // Strong ports return the edge's stored end point. Weak ones project the given point onto
      // the side chosen by ਘ, ਗ or ਚ, keeping the other coordinate: ਘ with point (30,10) and a top
      // edge at y 0 gives (30,0).
      if (port.isStrong()) {
         return isSource ? graph.Ĕ(edge) : graph.Đ(edge);
      } else {
         M bounds = graph.Ď(node);
         if (port.ਘ()) {
            return new O(point.ā(), bounds.ǂ());
         } else if (port.ਗ()) {
            return new O(point.ā(), bounds.ǂ() + bounds.ǀ());
         } else {
            return port.ਚ() ? new O(bounds.ǁ(), point.Ă()) : new O(bounds.ǁ() + bounds.ƿ(), point.Ă());
         }
      }
   }

   /**
    * Fixed nodes get 30, or 5 for inverse groups. Other nodes start from 50, or 5, and take the
    * smallest gap to each edge's adjacent bend, or to the opposite node's bounds when the edge has
    * no bends; an opposite node 20 units away therefore gives 20.
    */
   private double minDistance(qA group, mA graph, h hints) {
      boolean flag = r.ă;
      V node = group.getNode();
      if (this.isFixed(node)) {
         return group.isInverse() ? 5.0 : 30.0;
      } else {
         double result = group.isInverse() ? 5.0 : 50.0;
         M bounds = graph.Ď(node);

         for(y.A.X edges = group.getGraph().ƕ(); edges.ă(); edges.Ă()) {
            J edge = edges.ċ();
            List bends = hints.Ċ(edge).Č();
            if (bends != null && !bends.isEmpty()) {
               O bend;
               if (edge.source() == node) {
                  bend = (O)bends.get(0);
                  if (flag) {
                     bend = (O)bends.get(bends.size() - 1);
                  }
               } else {
                  bend = (O)bends.get(bends.size() - 1);
               }

               result = Math.min(result, pointDistance(bounds, bend));
               if (flag) {
                  result = Math.min(result, rectDistance(bounds, graph.Ď(edge.opposite(node))));
               }
            } else {
               result = Math.min(result, rectDistance(bounds, graph.Ď(edge.opposite(node))));
            }

            if (flag) {
               break;
            }
         }

         return result;
      }
   }

   /**
    * The gap on each axis is zero where the spans overlap, and the larger gap is returned. First
    * (0,0,10,10) and second (30,5,10,10) give dx 20, dy 0, so 20.
    */
   private static double rectDistance(M first, M second) {
      boolean flag = r.ă;
      double left = first.ǁ();
      double top = first.ǂ();
      double right = first.ǁ() + first.ƿ();
      double bottom = first.ǂ() + first.ǀ();
      double otherLeft = second.ǁ();
      double otherTop = second.ǂ();
      double otherRight = second.ǁ() + second.ƿ();
      double otherBottom = second.ǂ() + second.ǀ();
      double dx = 0.0;
      label1: {
         if (right < otherLeft) {
            dx += Math.abs(otherLeft - right);
            if (!flag) {
               break label1;
            }
         }

         if (left > otherRight) {
            dx += Math.abs(otherRight - left);
         }
      }

      double dy = 0.0;
      if (bottom < otherTop) {
         dy += Math.abs(otherTop - bottom);
         if (!flag) {
            return Math.max(dx, dy);
         }
      }

      if (top > otherBottom) {
         dy += Math.abs(otherBottom - top);
      }

      return Math.max(dx, dy);
   }

   /**
    * Like rectDistance but against a point; a point inside or on the bounds gives 0.
    */
   private static double pointDistance(M bounds, O point) {
      boolean flag = r.ă;
      double dx = 0.0;
      label1: {
         if (bounds.ǁ() > point.ā()) {
            dx = bounds.ǁ() - point.ā();
            if (!flag) {
               break label1;
            }
         }

         if (bounds.ǁ() + bounds.ƿ() < point.ā()) {
            dx = point.ā() - bounds.ǁ() - bounds.ƿ();
         }
      }

      double dy = 0.0;
      if (bounds.ǂ() > point.Ă()) {
         dy = bounds.ǂ() - point.Ă();
         if (!flag) {
            return Math.max(dx, dy);
         }
      }

      if (bounds.ǂ() + bounds.ǀ() < point.Ă()) {
         dy = point.Ă() - bounds.ǂ() - bounds.ǀ();
      }

      return Math.max(dx, dy);
   }

   /**
    * Treats both rectangles as closed, so rectangles that only touch along an edge or corner count
    * as intersecting.
    */
   private static boolean intersects(M first, M second) {
      if (first.ǂ() > second.ǂ() + second.ǀ()) {
         return false;
      } else if (first.ǂ() + first.ǀ() < second.ǂ()) {
         return false;
      } else if (first.ǁ() > second.ǁ() + second.ƿ()) {
         return false;
      } else {
         return !(first.ǁ() + first.ƿ() < second.ǁ());
      }
   }

   /**
    * Grows the rectangle by amount on all four sides, so width and height each gain 2 * amount.
    */
   private static M grow(M bounds, double amount) {
      O location = bounds.ǃ();
      return new M(location.ā() - amount, location.Ă() - amount, bounds.ƿ() + 2.0 * amount, bounds.ǀ() + 2.0 * amount);
   }

   // Collects the obstacles around the node: other nodes, routed edge segments and edge labels.
   private List candidates(qA group, mA graph, h hints, double distance, M area) {
      // Each node becomes up to three rectangles: its bounds grown by 1 as flagged, its extended
      // bounds as a box and those grown by 10 as another box, so tiles near a node gather box hits
      // before they are blocked. When the direct case does not apply, the group's own node is
      // added the same way, with a ring one margin wide; ancestors are skipped so that enclosing
      // nodes do not block their content.
      boolean flag = r.ă;
      V node = group.getNode();
      List list = new ArrayList();
      if (!this.canUseDirect(group, hints, graph)) {
         M outer = nA.ā(graph, node);
         double margin = Math.max(distance, this.minDistance(group, graph, hints));
         M expanded = new M(outer.ǁ() - margin, outer.ǂ() - margin, outer.ƿ() + 2.0 * margin, outer.ǀ() + 2.0 * margin);
         list.add(new Cell(grow(graph.Ď(node), 1.0), true));
         list.add(new Cell(outer, false));
         list.add(new Cell(expanded, false));
      }

      Set ancestors = this.ancestors(node);
      y.A.F nodes = graph.Ď();

      while(nodes.ă()) {
         V other = nodes.ĉ();
         if (other != node && !ancestors.contains(other)) {
            M otherBounds = nA.ā(graph, other);
            if (intersects(otherBounds, area)) {
               list.add(new Cell(grow(graph.Ď(other), 1.0), true));
               list.add(new Cell(otherBounds, false));
               list.add(new Cell(grow(otherBounds, 10.0), false));
            }
         }

         nodes.Ă();
         if (flag) {
            break;
         }
      }

      y.A.X edges = graph.ą();

      while(edges.ă()) {
         J edge = edges.ċ();
         // Edges for which hints.Č holds contribute nothing. Segments accepted by _A.Ċ become
         // boxes padded by 1 around their span, and edge labels become flagged rectangles when
         // label handling is on.
         if (!hints.Č(edge)) {
            for(y.I.G segments = graph.ĕ(edge).Ą(); segments.ă(); segments.Ă()) {
               y.I.I segment = segments.Ę();
               if (_A.Ċ(segment)) {
                  O start = segment.getSource();
                  O end = segment.getTarget();
                  double minX = Math.min(start.ā(), end.ā());
                  double maxX = Math.max(start.ā(), end.ā());
                  double minY = Math.min(start.Ă(), end.Ă());
                  double maxY = Math.max(start.Ă(), end.Ă());
                  list.add(new Cell(new M(minX - 1.0, minY - 1.0, maxX - minX + 2.0, maxY - minY + 2.0), false));
               }

               if (flag) {
                  break;
               }
            }

            if (this.owner.isEdgeLabelsConsidered() || this.owner.Ղ()) {
               J_2[] labels = graph.Ĉ((Object)edge);
               if (labels != null) {
                  T_2 style = graph.Ċ(edge);
                  GA sourceLayout = graph.ć((Object)edge.source());
                  GA targetLayout = graph.ć((Object)edge.target());

                  for(int i = 0; i < labels.length; ++i) {
                     M labelBox = E.ā(labels[i], style, sourceLayout, targetLayout, 1.0);
                     list.add(new Cell(labelBox, true));
                     if (flag) {
                        return list;
                     }
                  }
               }
            }
         }

         edges.Ă();
         if (flag) {
            break;
         }
      }

      return list;
   }

   /**
    * Requires y.G.S.N.ă to accept the graph and the node to be fixed. Every edge must then lead to
    * a placed node whose bounds the node's bounds accept through Ĉ, or to one of the node's
    * children, and must have hints.Ċ(edge).ć() hold. A group with no edges passes.
    */
   private boolean canUseDirect(qA group, h hints, mA graph) {
      boolean flag = r.ă;
      if (!y.G.S.N.ă(graph)) {
         return false;
      } else {
         V node = group.getNode();
         if (!this.isFixed(node)) {
            return false;
         } else {
            HashSet children = new HashSet(this.childrenOf(node));
            y.A.X edges = group.getGraph().ƕ();

            while(edges.ă()) {
               J edge = edges.ċ();
               V other = edge.opposite(node);
               boolean placed = this.marked.Ă(other);
               if (flag) {
                  return placed;
               }

               boolean outside;
               if (placed) {
                  outside = !graph.Ď(node).Ĉ(graph.Ď(other));
               } else {
                  outside = !children.contains(other);
               }

               if (outside || !hints.Ċ(edge).ć()) {
                  return false;
               }

               edges.Ă();
               if (flag) {
                  break;
               }
            }

            return true;
         }
      }
   }

   /**
    * Walks parentOf upward; the walk stops at the first node that has no parent or has been
    * placed, since parentOf returns null for placed nodes.
    */
   private Set ancestors(V node) {
      boolean flag = r.ă;
      HashSet result = new HashSet();

      for(V parent = this.parentOf(node); parent != null; parent = this.parentOf(parent)) {
         result.add(parent);
         if (flag) {
            break;
         }
      }

      return result;
   }

   /**
    * Rectangle taking part in the overlap pass: kind 0 is an edge segment, 1 a weighted grid tile,
    * 2 a box obstacle and 3 a flagged obstacle. The hit counters are only raised on kind 1 cells.
    */
   private static class Cell implements F {
      static final int KIND_EDGE = 0;
      static final int KIND_POINT = 1;
      static final int KIND_BOX = 2;
      static final int KIND_FLAGGED = 3;
      private final int kind;
      private final M bounds;
      private int overlaps;
      private int blockHits;
      private int boxHits;
      private double weight;

      Cell(e segment) {
         this.kind = 0;
         this.bounds = segment.getBounds();
      }

      Cell(M bounds, boolean flagged) {
         this.kind = flagged ? 3 : 2;
         this.bounds = bounds;
      }

      Cell(M bounds, double weight) {
         this.kind = 1;
         this.bounds = bounds;
         this.weight = weight;
      }

      public M ā() {
         return this.bounds;
      }

      public int getKind() {
         return this.kind;
      }
   }

   /**
    * Acts only on pairs made of one grid tile and one other cell: a flagged partner raises
    * blockHits, a box raises boxHits and an edge segment raises overlaps. Pairs of two tiles or of
    * two non-tiles are ignored.
    */
   private static class CellComparator implements y.I.E.D_2 {
      public void ā(Object first, Object second) {
         boolean flag = r.ă;
         Cell firstCell = (Cell)first;
         Cell secondCell = (Cell)second;
         if (isPoint(firstCell) != isPoint(secondCell)) {
            Cell point = isPoint(firstCell) ? firstCell : secondCell;
            Cell other = isPoint(firstCell) ? secondCell : firstCell;
            if (isFlagged(other)) {
               ++point.blockHits;
               if (!flag) {
                  return;
               }
            }

            if (isBox(other)) {
               ++point.boxHits;
               if (!flag) {
                  return;
               }
            }

            ++point.overlaps;
         }
      }

      private static boolean isFlagged(Cell cell) {
         return cell.getKind() == 3;
      }

      private static boolean isBox(Cell cell) {
         return cell.getKind() == 2;
      }

      private static boolean isPoint(Cell cell) {
         return cell.getKind() == 1;
      }
   }

   /**
    * Search rectangle that also keeps the anchor to aim for and the node bounds, from which the
    * node center is derived.
    */
   private class Candidate extends M {
      private static final double CAP = 1000.0;
      private static final double BASE_COST = 5.0;
      private static final double PENALTY = 10.0;
      private static final double BLOCK_PENALTY = 500.0;
      private static final double CENTER_PENALTY = 100.0;
      private static final double EDGE_PENALTY = 25.0;
      private static final double STEP = 15.0;
      private final O anchor;
      private final M node;
      private final O center;

      Candidate(M bounds, O anchor, M node) {
         super(bounds.ǃ(), bounds);
         this.anchor = anchor;
         this.node = node;
         this.center = new O(node.ǁ() + node.ƿ() * 0.5, node.ǂ() + node.ǀ() * 0.5);
      }

      Candidate(double x, double y, double width, double height, O anchor, M node) {
         super(x, y, width, height);
         this.anchor = anchor;
         this.node = node;
         this.center = new O(node.ǁ() + node.ƿ() * 0.5, node.ǂ() + node.ǀ() * 0.5);
      }

      // Cost of placing the point in the given cell; lower is better.
      double ċ(M cell) {
         // Adds 100 when the grid is coarser than 15 and the tile's location cannot be snapped
         // within it, and 25 per axis when the anchor lies past one side of the node but the tile
         // starts on the other side. A tile that covers the center on neither axis adds 10, plus
         // 500 when it also lies within the node's span on neither axis. The base of 5 then loses
         // up to 5 with nearness to the anchor: with no added cost and a distance of 200 the
         // result is 5 - 4 = 1.
         boolean flag = r.ă;
         double cost = 0.0;
         TA grid = EdgeRouter.this.owner.getGrid();
         if (grid != null && grid.getSpacing() > 15.0 && EdgeRouter.this.snapToGrid(cell.ǃ(), cell) == null) {
            cost += 100.0;
         }

         label108: {
            if (this.anchor.ā() > this.node.ǁ() + this.node.ƿ() && cell.ǁ() < this.node.ǁ() + this.node.ƿ()) {
               cost += 25.0;
               if (!flag) {
                  break label108;
               }
            }

            if (this.anchor.ā() < this.node.ǁ() && cell.ǁ() > this.node.ǁ()) {
               cost += 25.0;
            }
         }

         label120: {
            if (this.anchor.Ă() > this.node.ǂ() + this.node.ǀ() && cell.ǂ() < this.node.ǂ() + this.node.ǀ()) {
               cost += 25.0;
               if (!flag) {
                  break label120;
               }
            }

            if (this.anchor.Ă() < this.node.ǂ() && cell.ǂ() > this.node.ǂ()) {
               cost += 25.0;
            }
         }

         if (!this.touchesCenter(cell)) {
            cost += 10.0;
            if (!this.insideBounds(cell)) {
               cost += 500.0;
            }
         }

         O clamped = EdgeRouter.this.clampPoint(cell, this.anchor, this.center);
         double distance = O.Ą(this.anchor, clamped);
         double result = cost + 5.0;
         if (distance < 1000.0) {
            double bonus = (1000.0 - distance) * 5.0 / 1000.0;
            result -= bonus;
         }

         return result;
      }

      /**
       * True when the tile's horizontal span or its vertical span contains the node center.
       */
      private boolean touchesCenter(M cell) {
         return cell.ǁ() <= this.center.ā() && cell.ǁ() + cell.ƿ() >= this.center.ā() || cell.ǂ() <= this.center.Ă() && cell.ǂ() + cell.ǀ() >= this.center.Ă();
      }

      /**
       * True when the tile lies within the node's horizontal span or within its vertical span.
       */
      private boolean insideBounds(M cell) {
         return cell.ǁ() >= this.node.ǁ() && cell.ǁ() + cell.ƿ() <= this.node.ǁ() + this.node.ƿ() || cell.ǂ() >= this.node.ǂ() && cell.ǂ() + cell.ǀ() <= this.node.ǂ() + this.node.ǀ();
      }

      O getAnchor() {
         return this.anchor;
      }

      /**
       * Tiles the area column by column in 15-unit steps and trims the last column and row at the
       * border: a width of 40 gives columns 15, 15 and 10 wide.
       */
      List gridCells() {
         boolean flag = r.ă;
         double right = this.ǁ() + this.ƿ();
         double bottom = this.ǂ() + this.ǀ();
         ArrayList list = new ArrayList();
         int columns = (int)Math.ceil(this.ƿ() / 15.0);
         int rows = (int)Math.ceil(this.ǀ() / 15.0);
         double x = this.ǁ();

         for(int column = 0; column < columns; ++column) {
            double y = this.ǂ();

            for(int row = 0; row < rows; ++row) {
               double width = Math.min(15.0, right - x);
               double height = Math.min(15.0, bottom - y);
               list.add(new M(x, y, width, height));
               y += 15.0;
               if (flag) {
                  break;
               }
            }

            x += 15.0;
            if (flag) {
               break;
            }
         }

         return list;
      }
   }

  /**
   * Shared settings source; the placement constructor assigns the same object to owner.
   */
  private final _A context;
  /**
   * Per-edge descriptors built by routeSelected and read by the hooks; null outside Ҿ mode, in
   * which case stateOf falls back to the default descriptor.
   */
  private y.A.M edgeStates;
  /**
   * Descriptor provider that was registered before routeSelected put edgeStates in its place;
   * restoreLayout brings it back.
   */
  private y.A.L savedLayout;
  private y.A.M selectedEdges;
  /**
   * Set when any descriptor has a positive sketch violation penalty; it decides whether the
   * minimum node-to-edge distance is raised by EXTRA_SPACING and lowered again afterwards.
   */
  private boolean edgesChanged;
  private static final double EXTRA_SPACING = 3.0D;
  /**
   * Edges already routed through bundles or port groups; ğ returns false for them.
   */
  private HashSet routedEdges;
  
  /**
   * Sets only the context; owner, layoutInfo and marked stay null with this constructor.
   */
  EdgeRouter(y.G.mA graph, _A ctx) {
    super(graph);
    this.context = ctx;
  }

  protected double ē(y.A.J e) {
    return stateOf(e, this.edgeStates).Ă();
  }

  protected double ġ(y.A.J e) {
    return this.context.getMinimumNodeToEdgeDistance();
  }

  protected double ũ(y.A.V v) {
    return this.context.getMinimumNodeToEdgeDistance();
  }

  protected double Ĕ(y.A.J e) {
    return stateOf(e, this.edgeStates).Ċ();
  }

  protected double ĝ(y.A.J e) {
    return stateOf(e, this.edgeStates).ă();
  }

  protected boolean ğ(y.A.J e) {
    return !this.routedEdges.contains(e);
  }

  protected boolean ҿ() {
    return true;
  }

  /**
   * A null provider or a missing entry yields the context's default descriptor.
   */
  private BA stateOf(y.A.J e, y.A.L states) {
    BA state = null;
    if (states != null) {
      state = (BA)states.Ą(e);
    }

    if (state == null) {
      state = this.context.getDefaultDescriptor();
    }

    return state;
  }

  /**
   * Acts only when a descriptor provider is registered or the default descriptor's Ď() is 2, and
   * then builds a fresh map holding a descriptor for every edge. Selected edges whose descriptor
   * has Ď() == 2 get a copy with widened padding, and the first of them swaps the map into the
   * graph in place of the original provider.
   */
  void routeSelected(y.A.M selectedEdges) {
    boolean bug = r.ă;
    this.selectedEdges = selectedEdges;
    y.G.mA g = this.ໄ;
    y.A.L orig = g.Ă("y.layout.router.polyline.EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY");
    if (orig != null || this.context.getDefaultDescriptor().Ď() == 2) {
      this.edgesChanged = false;
      this.edgeStates = y.E.g.Ă();

      for(y.A.X eIt = g.ą(); eIt.ă(); eIt.Ă()) {
        y.A.J e = eIt.ċ();
        BA state = stateOf(e, orig);
        if (bug) {
          break;
        }

        this.edgesChanged |= state.ą().getSketchViolationPenalty() > 0.0D;
        // selected edges get their own descriptor copy with widened padding
        if (selectedEdges.Ă(e) && state.Ď() == 2) {
          this.đ(e);
          // When no original provider existed, savedLayout stays null, and restoreLayout then
          // removes the map by comparing it with edgeStates.
          if (this.savedLayout == null) {
            this.savedLayout = orig;
            g.ā("y.layout.router.polyline.EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY", this.edgeStates);
          }

          BA copy = state.Đ();
          this.edgeStates.ā(e, copy);
          copyPadding(state, copy);
          if (bug) {
            this.edgeStates.ā(e, state);
          }
        } else {
          this.edgeStates.ā(e, state);
        }
      }

      // Raises the minimum node-to-edge distance by 3, for example from 10 to 13; Ҷ subtracts the
      // same 3 again.
      if (this.Ҿ() && this.edgesChanged && this.context.getMinimumNodeToEdgeDistance() > 0.0D) {
        this.context.Ū(this.context.getMinimumNodeToEdgeDistance() + 3.0D);
      }

      if (!this.Ҿ()) {
        this.edgeStates = null;
      }
    }

  }

  /**
   * Handles each end on its own: an end whose side value (ċ at the source, Ą at the target) is 1
   * gets padding 0, and any other positive padding grows by 15, so 10 becomes 25.
   */
  private void copyPadding(BA state, BA copy) {
    boolean bug = r.ă;
    sourceSide: {
      if (state.ċ() == 1) {
        copy.ā(0.0D);
        if (!bug) {
          break sourceSide;
        }
      }

      if (state.Ċ() > 0.0D) {
        copy.ā(state.Ċ() + 15.0D);
      }
    }

    if (state.Ą() == 1) {
      copy.ć(0.0D);
      if (!bug) {
        return;
      }
    }

    if (state.ă() > 0.0D) {
      copy.ć(state.ă() + 15.0D);
    }

  }

  /**
   * In Ҿ mode, when either the h.Ŕ or the h.ŕ provider is missing, a y.G.r pass runs first and its
   * RefreshListener triggers Ҷ; otherwise Ҷ is called directly.
   */
  void routeIfNeeded() {
    if (this.Ҿ() && (this.ໄ.Ă(y.G.h.Ŕ) == null || this.ໄ.Ă(y.G.h.ŕ) == null)) {
      y.G.r l = new y.G.r();
      boolean incremental = this.context.isEdgeLabelsConsidered() || this.context.Ղ();
      l.setEdgeLabelsInFocusOnly(incremental);
      l.setNodeLabelsInFocusOnly(incremental);
      l.setNodeLabelsAsObstacles(this.context.isNodeLabelsConsidered());
      l.setNodeOverlapsRemoved(false);
      l.setEdgeOverlapsRemoved(false);
      l.ć(new EdgeRouter.RefreshListener(this));
      // The temporary h.œ predicate accepts only labels that belong to selected edges. It is
      // installed only when no such provider exists, so it is removed after the pass without
      // touching one supplied by the caller.
      boolean setFocus = incremental && !this.context.Ղ() && this.ໄ.Ă(y.G.h.œ) == null;
      if (setFocus) {
        final y.A.M selectedEdgesDP = this.selectedEdges;
        this.ໄ.ā(y.G.h.œ, new y.E.D_2() {
          public boolean Ă(Object item) {
            if (!(item instanceof J_2)) {
              return false;
            } else {
              y.A.J e = EdgeRouter.this.ໄ.ā((J_2)item);
              return e != null && ((y.A.L)selectedEdgesDP).Ă(e);
            }
          }
        });
      }

      l.Ă(this.ໄ);
      if (setFocus) {
        this.ໄ.ą(y.G.h.œ);
      }

      if (!r.ă) {
        return;
      }
    }

    this.Ҷ();
  }

  /**
   * Order matters: routedEdges must be reset and then filled by the bundle and port-group steps
   * before super.Ҷ, because ğ consults it while routing.
   */
  protected void Ҷ() {
    boolean bugc = r.ă;
    if (this.Ҿ()) {
      this.ҽ();
      this.routedEdges = new HashSet();
      y.A.X eIt = this.ໄ.ą();
      boolean shrink;

      // narrow the padding again for the edges that ě accepts
      while(true) {
        if (eIt.ă()) {
          y.A.J e = eIt.ċ();
          shrink = this.ě(e);
          if (bugc) {
            break;
          }

          if (shrink) {
            BA state = stateOf(e, this.edgeStates);
            if (state.Ċ() > 0.0D) {
              // Takes back the 15 added by copyPadding, turning 25 back into 10 for edges that ě
              // accepts.
              state.ā(state.Ċ() - 15.0D);
            }

            if (state.ă() > 0.0D) {
              state.ć(state.ă() - 15.0D);
            }
          }

          eIt.Ă();
          if (!bugc) {
            continue;
          }
        }

        shrink = this.edgesChanged;
        break;
      }

      // Reverses the +3 from routeSelected; both adjustments depend on edgesChanged and a positive
      // distance.
      if (shrink && this.context.getMinimumNodeToEdgeDistance() > 0.0D) {
        this.context.Ū(this.context.getMinimumNodeToEdgeDistance() - 3.0D);
      }

      if (this.context.Ղ() || this.context.isEdgeLabelsConsidered()) {
        this.ҹ();
        this.ă(this.ໄ.Ĩ());
      }

      y.A.L bundleDP = this.ໄ.Ă(O_2.ㄐ);
      y.A.L scbDP = this.ໄ.Ă(O_2.ㄓ);
      if (bundleDP != null || scbDP != null) {
        this.ā(this.ໄ.Ĩ(), bundleDP, scbDP);
      }

      y.A.L inputGroupDP = this.ໄ.Ă(_A.ᅮ);
      if (inputGroupDP != null) {
        this.groupPorts(inputGroupDP);
      }
    }

    // Base routing runs in every mode, and the descriptor provider is restored only in Ҿ mode,
    // after routing.
    super.Ҷ();
    if (this.Ҿ()) {
      this.restoreLayout();
    }

  }

  /**
   * Reinstalls the saved provider, or removes edgeStates if it is still registered, then clears
   * the per-run state so the next routeSelected starts fresh.
   */
  private void restoreLayout() {
    if (this.savedLayout != null) {
      this.ໄ.ā("y.layout.router.polyline.EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY", this.savedLayout);
      if (r.ă) {
        this.ໄ.ą("y.layout.router.polyline.EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY");
      }
    } else if (this.ໄ.Ă("y.layout.router.polyline.EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY") == this.edgeStates) {
      this.ໄ.ą("y.layout.router.polyline.EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY");
    }

    this.edgeStates = null;
    this.savedLayout = null;
    this.selectedEdges = null;
  }

  /**
   * Records the bundle's edges as routed before delegating, so ğ skips them later.
   */
  protected void ā(y.G.mA subgraph, y.A.b bundle, HashSet allEdges) {
    this.routedEdges.addAll(bundle);
    super.ā(subgraph, bundle, allEdges);
  }

  protected boolean Ğ(y.A.J e) {
    return stateOf(e, this.edgeStates).đ();
  }

  protected boolean Ġ(y.A.J e) {
    return this.selectedEdges.Ă(e);
  }

  protected byte ā(y.A.J e, boolean source) {
    BA state = stateOf(e, this.edgeStates);
    return source ? state.ċ() : state.Ą();
  }

  protected boolean ă(y.A.J e, boolean source) {
    return stateOf(e, this.edgeStates).Ć();
  }

  protected double Ē(y.A.J e) {
    return stateOf(e, this.edgeStates).ď();
  }

  /**
   * Groups edges by their BackboneSettings value, using its equals and hashCode through the
   * HashMap. For each group that has a region it gathers bend points from the region outline and
   * the edges' paths, marks the group's edges as routed and routes the group through ā.
   */
  private void groupPorts(y.A.L portGroups) {
    boolean bug = r.ă;
    HashMap groups = new HashMap();

    for(y.A.X eIt = this.ໄ.ą(); eIt.ă(); eIt.Ă()) {
      y.A.J e = eIt.ċ();
      BackboneSettings ng = (BackboneSettings)portGroups.Ą(e);
      grouping: {
        if (ng != null) {
          if (groups.containsKey(ng)) {
            ((y.A.A_2)groups.get(ng)).add(e);
            if (!bug) {
              break grouping;
            }
          }

          groups.put(ng, new y.A.A_2(e));
        }
      }

      if (bug) {
        break;
      }
    }

    for (BackboneSettings ng : (Set<BackboneSettings>)groups.keySet()) {
      y.A.A_2 group = (y.A.A_2)groups.get(ng);
      y.I.R area = ng.getRegionA();
      if (area == null) {
        continue;
      }

      // points where the outline segments of the area cross each other
      Set crossings = new HashSet();
      for (y.I.G fit = area.Ą(); fit.ă(); fit.Ă()) {
        y.I.I fs = fit.Ę();
        for (y.I.G oit = area.Ą(); oit.ă(); oit.Ă()) {
          y.I.O bend = y.I.I.Ă(fs, oit.Ę());
          if (bug) {
            break;
          }

          if (bend != null) {
            crossings.add(bend);
          }
        }

        if (bug) {
          break;
        }
      }

      // add the points where the paths of the group's edges meet the outline
      HashSet bendPoints = new HashSet(crossings);
      for (y.A.X git = group.ƕ(); git.ă(); git.Ă()) {
        y.A.J e = git.ċ();
        for (y.I.G fit = area.Ą(); fit.ă(); fit.Ă()) {
          y.I.I fs = fit.Ę();
          y.A.b path = this.ໄ.č(e);
          y.I.O b = null;

          for (y.A.P cell = path.getFirst(); cell != null; cell = cell.getNext()) {
            y.I.O b2 = (y.I.O)cell.getInfo();
            boolean atStart = b2.equals(fs.getTarget());
            // A path point lying on an outline segment, other than that segment's ends, is added.
            if (!atStart && !b2.equals(fs.getSource()) && fs.Ą(b2)) {
              bendPoints.add(b2);
            }

            if (b != null) {
              y.I.I towards = new y.I.I(b, b2);
              // An outline end point that lies within a path step, and is not one of the step's
              // own points, is added too.
              if (!b.equals(fs.getSource()) && !b2.equals(fs.getSource()) && towards.Ą(fs.getSource())) {
                bendPoints.add(fs.getSource());
              }

              if (!b.equals(fs.getTarget()) && !b2.equals(fs.getTarget()) && towards.Ą(fs.getTarget())) {
                bendPoints.add(fs.getTarget());
              }
            }

            b = b2;
            if (bug) {
              break;
            }
          }

          if (bug) {
            break;
          }
        }

        this.routedEdges.add(e);
        if (bug) {
          break;
        }
      }

      this.ā(this.ໄ, group, bendPoints);
      if (bug) {
        return;
      }
    }
  }

  /**
   * Listener for the y.G.r pass: ā always answers true, and Ă starts the router's Ҷ.
   */
  private static class RefreshListener extends y.G.XA {
    private final EdgeRouter router;

    RefreshListener(EdgeRouter router) {
      this.router = router;
    }

    public boolean ā(y.G.mA graph) {
      return true;
    }

    public void Ă(y.G.mA graph) {
      this.router.Ҷ();
    }
  }
}
