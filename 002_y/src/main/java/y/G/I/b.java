/*
 * Lays the graph's nodes out on a table of rows and columns, taken from the row and column lists
 * of the object that y.G.B.A_2.ā builds for the graph, with each node placed in the cell that its
 * data map entry names. create adds one marker node per row boundary and one per column boundary
 * to the graph. layout then fills the cells, links edgeless nodes, sizes rows and columns, sets
 * the boundary coordinates and scatters flagged nodes. clear removes the markers and the added
 * edges again. Row boundary y values are kept in the top markers' č and column boundary x values
 * in the bottom markers' ď, and node centres are read and written through the shared node info
 * array.
 */
package y.G.I;

import y.G.mA;

class b {
   private final mA graph;
   private y.A.L dataMap;
   /**
    * One marker per row boundary, rowCount + 1 in all: index i is the top edge of row i, and index
    * rowCount is the bottom edge of the last row.
    */
   private y.A.V[] topNodes;
   /**
    * One marker per column boundary, columnCount + 1 in all: index i is the left edge of column i.
    */
   private y.A.V[] bottomNodes;
   private y.G.B.A_2 info;
   y.G.B.D_2[] rowInfos;
   y.G.B.B_2[] colInfos;
   int rowCount;
   int columnCount;
   /**
    * Indexed by graph node index. It must hold an entry for every node the graph iterates, the
    * markers included, because the loops and topNode/bottomNode look entries up without checks.
    */
   private V.B_2[] nodeInfos;
   /**
    * For each row and column, the node infos that assignCells put there. span, jitter and addEdges
    * read only these lists.
    */
   y.E.M[][] cells;
   y.E.m nodeList = new y.E.m();
   /**
    * Edges added by addEdges, kept so that clear can delete exactly these.
    */
   private final y.A.A_2 extraEdges = new y.A.A_2();

   /**
    * The grid can be used only after init has sized the arrays and added the markers, so
    * construction goes through here.
    */
   static b create(mA graph) {
      b grid = new b(graph);
      grid.init();
      return grid;
   }

   private b(mA graph) {
      this.graph = graph;
   }

   private void init() {
      // Loops in these methods also stop early when this flag is true; each method copies it into
      // a local on entry.
      boolean stop = E.ओ;
      this.info = y.G.B.A_2.ā(this.graph);
      this.dataMap = this.graph.Ă(y.G.B.A_2.Ą);
      this.columnCount = this.info.getColumns().size();
      this.rowCount = this.info.getRows().size();
      this.bottomNodes = new y.A.V[this.columnCount + 1];
      this.topNodes = new y.A.V[this.rowCount + 1];
      this.cells = new y.E.M[this.rowCount][this.columnCount];
      this.rowInfos = new y.G.B.D_2[this.rowCount];
      this.colInfos = new y.G.B.B_2[this.columnCount];

      int i;
      y.A.V node;
      // Each loop runs count + 1 times because n rows have n + 1 boundaries; for example, 3 rows
      // give top markers 0 to 3. Markers start at 0,0, and computePositions later sets their
      // coordinates.
      for(i = 0; i < this.rowCount + 1; ++i) {
         node = this.graph.ć();
         this.graph.ā(node, 0.0D, 0.0D);
         this.nodeList.ā(node);
         this.topNodes[i] = node;
         if (stop) {
            break;
         }
      }

      for(i = 0; i < this.columnCount + 1; ++i) {
         node = this.graph.ć();
         this.graph.ā(node, 0.0D, 0.0D);
         this.nodeList.ā(node);
         this.bottomNodes[i] = node;
         if (stop) {
            break;
         }
      }

   }

   /**
    * Returns twice the square root of each cell's summed width times height (Ĕ * ē), which is the
    * side of a square four times their area. Nodes flagged Ċ, nodes with no cell and nodes matched
    * by the filter add nothing. For example, nodes of 10x10 and 20x20 sum to 500, giving 2 *
    * sqrt(500) ≈ 44.7.
    */
   private double[][] computeWeights(y.G.S.N filter) {
      boolean stop = E.ओ;
      double[][] weights = new double[this.rowCount][this.columnCount];
      y.A.F nodes = this.graph.Ď();

      int row;
      while(true) {
         if (!nodes.ă()) {
            for(row = 0; row < this.rowCount; ++row) {
               for(int col = 0; col < this.columnCount; ++col) {
                  // The root is taken only after every node is summed, so it applies to the cell's
                  // total area and not to each node.
                  weights[row][col] = Math.sqrt(weights[row][col]) * 2.0D;
                  if (stop) {
                     break;
                  }
               }

               if (stop) {
                  break;
               }
            }
            break;
         }

         y.A.V node = nodes.ĉ();
         if (!this.nodeInfos[node.index()].Ċ) {
            y.G.B.E cell = (y.G.B.E)this.dataMap.Ą(node);
            if (cell != null) {
               V.B_2 nodeInfo = this.nodeInfos[node.index()];
               nodeInfo.Ĉ.ĉ = cell.Ą().getIndex();
               nodeInfo.Ĉ.ā = cell.ā().getIndex();
               if (filter == null || !filter.ā(nodeInfo.Ă)) {
                  weights[nodeInfo.Ĉ.ĉ][nodeInfo.Ĉ.ā] += nodeInfo.Ĕ * nodeInfo.ē;
               }
            }
         }

         nodes.Ă();
         if (stop) {
            break;
         }
      }

      return weights;
   }

   /**
    * The steps must run in this order. The cells must be filled before addEdges and span can use
    * them, and computePositions must set the boundaries before jitter reads them. Rows and columns
    * are copied in the iteration order of the info lists.
    */
   void layout(V.B_2[] nodeInfos, y.E.N random, y.G.S.N filter) {
      boolean stop = E.ओ;
      this.nodeInfos = nodeInfos;

      int row;
      int col;
      y.A.I iterator;
      for(row = 0; row < this.rowCount; ++row) {
         for(col = 0; col < this.columnCount; ++col) {
            // Every cell gets a list, empty cells included, so later loops need no null checks.
            this.cells[row][col] = new y.E.M();
            if (stop) {
               break;
            }
         }

         if (stop) {
            break;
         }
      }

      row = 0;

      for(iterator = this.info.getRows().Ɔ(); iterator.ă(); ++row) {
         this.rowInfos[row] = (y.G.B.D_2)iterator.Ą();
         iterator.Ă();
         if (stop) {
            break;
         }
      }

      col = 0;

      for(iterator = this.info.getColumns().Ɔ(); iterator.ă(); ++col) {
         this.colInfos[col] = (y.G.B.B_2)iterator.Ą();
         iterator.Ă();
         if (stop) {
            break;
         }
      }

      this.assignCells();
      this.addEdges();
      this.computePositions(filter);
      this.jitter(random);
   }

   /**
    * Sizes each row as the largest of its cells' weights and its own minimum height plus insets,
    * and each column the same way using its minimum width plus insets. It then walks the
    * boundaries in order to fix their coordinates.
    */
   private void computePositions(y.G.S.N filter) {
      boolean stop = E.ओ;
      double[][] weights = this.computeWeights(filter);
      double[] rowHeights = new double[this.rowCount];
      double[] colWidths = new double[this.columnCount];
      int index = 0;

      double position;
      while(true) {
         if (index < this.rowCount) {
            y.G.B.D_2 rowInfo = this.rowInfos[index];
            double rowSize = rowInfo.getMinimumHeight() + rowInfo.getTopInset() + rowInfo.getBottomInset();

            for(int col = 0; col < this.columnCount; ++col) {
               y.G.B.B_2 colInfo = this.colInfos[col];
               double colSize = Math.max(weights[index][col], colInfo.getMinimumWidth() + colInfo.getLeftInset() + colInfo.getRightInset());
               rowHeights[index] = Math.max(Math.max(weights[index][col], rowSize), rowHeights[index]);
               colWidths[col] = Math.max(colSize, colWidths[col]);
               if (stop) {
                  break;
               }
            }

            ++index;
            if (!stop) {
               continue;
            }
         }

         // The boundary walks start from Double.MAX_VALUE, so the first boundary comes from the
         // first row's node extent. Adding an ordinary height to MAX_VALUE leaves it unchanged.
         position = Double.MAX_VALUE;
         break;
      }

      index = 0;
      double rowPosition = position;

      double rowMax;
      // Each boundary is the previous one plus the previous row's height. It moves up to the top
      // of this row's nodes if they start earlier, but never above the bottom of a node in an
      // earlier row. Example: row 0 nodes span y 50..120, row 1 nodes span 100..150, and heights
      // are 80 and 60. Boundary 0 is 50. Boundary 1 is min(130, 100) = 100, raised to 120.
      // Boundary 2 is 180.
      for(rowMax = -1.7976931348623157E308D; index < this.rowCount + 1; ++index) {
         V.B_2 rowNode = this.topNode(index);
         rowNode.Ĉ.ĉ = index;
         if (index > 0) {
            rowPosition += rowHeights[index - 1];
         }

         double[] extent = null;
         if (index < this.rowCount) {
            extent = this.span(index, true);
            rowPosition = Math.min(extent[0], rowPosition);
         }

         rowPosition = Math.max(rowPosition, rowMax);
         // This happens only at the first boundary, when row 0 has no measured nodes or there are
         // no rows. That boundary then sits at 0 and the later ones build on it.
         if (rowPosition == Double.MAX_VALUE) {
            rowPosition = 0.0D;
         }

         rowNode.č = rowPosition;
         if (extent != null && extent[1] > rowMax) {
            rowMax = extent[1];
         }

         if (stop) {
            break;
         }
      }

      // Same walk as for rows, but on x and using column widths.
      double colPosition = Double.MAX_VALUE;
      double colMax = -1.7976931348623157E308D;

      for(index = 0; index < this.columnCount + 1; ++index) {
         V.B_2 colNode = this.bottomNode(index);
         colNode.Ĉ.ā = index;
         if (index > 0) {
            colPosition += colWidths[index - 1];
         }

         double[] extent = null;
         if (index < this.columnCount) {
            extent = this.span(index, false);
            colPosition = Math.min(extent[0], colPosition);
         }

         colPosition = Math.max(colPosition, colMax);
         if (colPosition == Double.MAX_VALUE) {
            colPosition = 0.0D;
         }

         colNode.ď = colPosition;
         if (extent != null && extent[1] > colMax) {
            colMax = extent[1];
         }

         if (stop) {
            break;
         }
      }

   }

   /**
    * Returns {min, max} of the node extents around their centres: y with ē for a row, x with Ĕ for
    * a column. Nodes whose Ĉ.Ĉ is set are skipped; these are the nodes jitter repositions. With no
    * measured node it returns {MAX_VALUE, -MAX_VALUE}, which leaves the caller's min and max
    * comparisons unchanged.
    */
   private double[] span(int index, boolean isRow) {
      boolean stop = E.ओ;
      double min = Double.MAX_VALUE;
      double max = -1.7976931348623157E308D;
      int i;
      if (isRow) {
         for(i = 0; i < this.cells[index].length; ++i) {
            y.E.M cell = this.cells[index][i];

            for(int k = 0; k < cell.ă(); ++k) {
               V.B_2 nodeInfo = (V.B_2)cell.Ă(k);
               if (!nodeInfo.Ĉ.Ĉ) {
                  min = Math.min(min, nodeInfo.č - nodeInfo.ē * 0.5D);
                  max = Math.max(max, nodeInfo.č + nodeInfo.ē * 0.5D);
               }

               if (stop) {
                  break;
               }
            }

            if (stop) {
               break;
            }
         }
      } else {
         for(i = 0; i < this.cells.length; ++i) {
            y.E.M cell = this.cells[i][index];

            for(int k = 0; k < cell.ă(); ++k) {
               V.B_2 nodeInfo = (V.B_2)cell.Ă(k);
               if (!nodeInfo.Ĉ.Ĉ) {
                  min = Math.min(min, nodeInfo.ď - nodeInfo.Ĕ * 0.5D);
                  max = Math.max(max, nodeInfo.ď + nodeInfo.Ĕ * 0.5D);
               }

               if (stop) {
                  break;
               }
            }

            if (stop) {
               break;
            }
         }
      }

      return new double[]{min, max};
   }

   /**
    * Puts each node info into the cell named by its data map entry and records the row and column
    * on it. Nodes flagged Ċ, and nodes without an entry, stay out of every cell, so they get no
    * edge, no jitter and no part in span.
    */
   private void assignCells() {
      boolean stop = E.ओ;
      y.A.F nodes = this.graph.Ď();

      while(nodes.ă()) {
         y.A.V node = nodes.ĉ();
         if (!this.nodeInfos[node.index()].Ċ) {
            y.G.B.E cell = (y.G.B.E)this.dataMap.Ą(node);
            if (cell != null) {
               V.B_2 nodeInfo = this.nodeInfos[node.index()];
               nodeInfo.Ĉ.ĉ = cell.Ą().getIndex();
               nodeInfo.Ĉ.ā = cell.ā().getIndex();
               this.cells[nodeInfo.Ĉ.ĉ][nodeInfo.Ĉ.ā].Ą(nodeInfo);
            }
         }

         nodes.Ă();
         if (stop) {
            break;
         }
      }

   }

   // places flagged nodes at random positions inside their cell
   private void jitter(y.E.N random) {
      boolean stop = E.ओ;
      int row = 0;

      label27:
      for(; row < this.rowCount; ++row) {
         V.B_2 rowNode = this.topNode(row);
         V.B_2 nextRowNode = this.topNode(row + 1);

         for(int col = 0; col < this.columnCount; ++col) {
            y.G.B.D_2 rowInfo = this.rowInfos[row];
            y.G.B.B_2 colInfo = this.colInfos[col];
            V.B_2 colNode = this.bottomNode(col);
            V.B_2 nextColNode = this.bottomNode(col + 1);
            // The free room is the gap between this cell's boundaries minus the right inset, and
            // the left inset is added as the start offset. For example, boundaries at 0 and 100
            // with insets of 5 give freeWidth 95, so the centre x lands in 5..100.
            double freeWidth = nextColNode.ď - colNode.ď - colInfo.getRightInset();
            double freeHeight = nextRowNode.č - rowNode.č - rowInfo.getBottomInset();
            y.E.M cell = this.cells[row][col];

            for(int k = 0; k < cell.ă(); ++k) {
               V.B_2 nodeInfo = (V.B_2)cell.Ă(k);
               if (nodeInfo.Ĉ.Ĉ) {
                  // Math.max(1, …) keeps the bound at least 1 when the gap is zero or negative,
                  // which makes the offset 0. The cast truncates the gap to whole units.
                  nodeInfo.ď = colNode.ď + colInfo.getLeftInset() + (double)random.nextInt(Math.max(1, (int)freeWidth + 1));
                  nodeInfo.č = rowNode.č + rowInfo.getTopInset() + (double)random.nextInt(Math.max(1, (int)freeHeight + 1));
               }

               if (stop) {
                  break;
               }
            }

            if (stop) {
               continue label27;
            }

            if (stop) {
               break;
            }
         }

         if (stop) {
            break;
         }
      }

   }

   // links the edgeless nodes of each cell to the connected nodes of that cell
   private void addEdges() {
      boolean stop = E.ओ;
      int row = 0;

      label49:
      for(; row < this.rowCount; ++row) {
         for(int col = 0; col < this.columnCount; ++col) {
            y.E.M cell = this.cells[row][col];
            if (!cell.Ą()) {
               y.E.M isolated = new y.E.M();
               y.E.M connected = new y.E.M();

               for(int k = 0; k < cell.ă(); ++k) {
                  V.B_2 nodeInfo = (V.B_2)cell.Ă(k);
                  // All nodes are sorted before any edge for this cell is added, so new edges do
                  // not move a node between the two lists.
                  if (nodeInfo.Ă.degree() == 0) {
                     isolated.Ą(nodeInfo.Ă);
                     if (stop) {
                        connected.Ą(nodeInfo.Ă);
                     }
                  } else {
                     connected.Ą(nodeInfo.Ă);
                  }

                  if (stop) {
                     break;
                  }
               }

               if (connected.Ą()) {
                  connected.Ą(isolated.Ă(0));
               }

               // Edgeless nodes are linked round robin to the connected list. With connected A, B
               // and edgeless x, y, z, the edges are A–x, B–y, A–z.
               for(int k = 0; k < isolated.ă(); ++k) {
                  y.A.V source = (y.A.V)connected.Ă(k % connected.ă());
                  y.A.V target = (y.A.V)isolated.Ă(k);
                  y.A.J edge = this.graph.ā(source, target);
                  this.extraEdges.add(edge);
                  if (stop) {
                     break label49;
                  }

                  if (stop) {
                     break;
                  }
               }
            }
         }

         if (stop) {
            return;
         }
      }

   }

   /**
    * Returns the info of the marker for column boundary index, which runs from 0 to columnCount.
    * Valid only after layout has set nodeInfos.
    */
   V.B_2 bottomNode(int index) {
      y.A.V node = this.bottomNodes[index];
      return this.nodeInfos[node.index()];
   }

   /**
    * Returns the info of the marker for row boundary index, which runs from 0 to rowCount. Valid
    * only after layout has set nodeInfos.
    */
   V.B_2 topNode(int index) {
      y.A.V node = this.topNodes[index];
      return this.nodeInfos[node.index()];
   }

   /**
    * Removes the markers created by init and the edges added by addEdges from the graph.
    * Coordinates that layout wrote into node infos are left as they are.
    */
   void clear() {
      boolean stop = E.ओ;

      for(int i = 0; i < this.topNodes.length; ++i) {
         this.graph.ă(this.topNodes[i]);
         if (stop) {
            break;
         }
      }

      for(int i = 0; i < this.bottomNodes.length; ++i) {
         this.graph.ă(this.bottomNodes[i]);
         if (stop) {
            break;
         }
      }

      y.A.X edges = this.extraEdges.ƕ();

      while(edges.ă()) {
         this.graph.Ĉ(edges.ċ());
         edges.Ă();
         if (stop) {
            break;
         }
      }

   }

   /**
    * Wraps one node info as a box. The bounds are built from its centre (ď, č) and its size (Ĕ,
    * ē). Setting bounds moves the centre to the middle of the given box and leaves the size
    * unchanged. The four other accessors always return 0.
    */
   static class NodeItem extends m.B_2 {
      private final V.B_2 node;

      NodeItem(int index, V.B_2 node) {
         super(index);
         this.node = node;
      }

      public Object ă() {
         return this.node;
      }

      public y.I.M ā() {
         // For example, centre (50, 30) with size 20 x 10 gives a box at (40, 25) of size 20 x 10.
         return new y.I.M(this.node.ď - this.node.Ĕ / 2.0D, this.node.č - this.node.ē / 2.0D, this.node.Ĕ, this.node.ē);
      }

      public void ā(y.I.M bounds) {
         this.node.ď = bounds.ʵ + bounds.ʴ / 2.0D;
         this.node.č = bounds.ʷ + bounds.ʳ / 2.0D;
      }

      public double Ą() {
         return 0.0D;
      }

      public double Ć() {
         return 0.0D;
      }

      public double č() {
         return 0.0D;
      }

      public double Đ() {
         return 0.0D;
      }
   }

   /**
    * Stands for a set of member node infos as one box, the smallest box around all members. Moving
    * the box shifts every member by the same offset, and also the filter's children of each member
    * the filter matches.
    */
   static class GroupNode extends m.C_2 {
      private final y.E.M members;
      private final V.C_2 groupInfo;
      private final y.G.S.N filter;
      private final V.B_2[] nodes;

      GroupNode(int index, int groupIndex, V.C_2 groupInfo, y.G.S.N filter, V.B_2[] nodes) {
         super(index, groupIndex);
         this.members = new y.E.M();
         this.groupInfo = groupInfo;
         this.filter = filter;
         this.nodes = nodes;
      }

      public Object ă() {
         return this.nodes;
      }

      public boolean ē() {
         return this.members.Ą();
      }

      void add(V.B_2 member) {
         this.members.Ą(member);
      }

      public y.I.M ā() {
         return this.bounds(this.members);
      }

      /**
       * The offset is how far the box centre moves: old bounds 0,0 20x20 and new bounds 10,0 20x20
       * give dx 10 and dy 0. groupInfo's ā and ă grow by the offset once per member and once per
       * moved child; for example, 3 members and dx 10 add 30.
       */
      public void ā(y.I.M newBounds) {
         boolean stop = E.ओ;
         super.ā(newBounds);
         y.I.M oldBounds = this.bounds(this.members);
         double oldCenterX = oldBounds.ʵ + oldBounds.ʴ / 2.0D;
         double oldCenterY = oldBounds.ʷ + oldBounds.ʳ / 2.0D;
         double dx = newBounds.ʵ + newBounds.ʴ / 2.0D - oldCenterX;
         double dy = newBounds.ʷ + newBounds.ʳ / 2.0D - oldCenterY;
         this.groupInfo.ā += dx * (double)this.members.ă();
         this.groupInfo.ă += dy * (double)this.members.ă();

         for(int i = 0; i < this.members.ă(); ++i) {
            V.B_2 member = (V.B_2)this.members.Ă(i);
            member.ď += dx;
            member.č += dy;
            if (this.filter != null && this.filter.Ă(member.Ă)) {
               // Children of a matching member move by the same offset, so they keep their place
               // relative to it. Each child's info is looked up in nodes by its graph node index.
               y.A.F children = this.filter.Ĉ(member.Ă).Ƙ();

               while(children.ă()) {
                  y.A.V child = children.ĉ();
                  this.nodes[child.index()].ď += dx;
                  this.nodes[child.index()].č += dy;
                  this.groupInfo.ā += dx;
                  this.groupInfo.ă += dy;
                  children.Ă();
                  if (stop) {
                     break;
                  }
               }
            }

            if (stop) {
               break;
            }
         }

      }

      public double Ą() {
         return 0.0D;
      }

      public double Ć() {
         return 0.0D;
      }

      public double č() {
         return 0.0D;
      }

      public double Đ() {
         return 0.0D;
      }

      /**
       * With no members, min stays MAX_VALUE and max stays -MAX_VALUE, so width and height
       * overflow to negative infinity.
       */
      private y.I.M bounds(y.E.M members) {
         boolean stop = E.ओ;
         double minX = Double.MAX_VALUE;
         double maxX = -1.7976931348623157E308D;
         double minY = Double.MAX_VALUE;
         double maxY = -1.7976931348623157E308D;

         for(int i = 0; i < members.ă(); ++i) {
            V.B_2 member = (V.B_2)members.Ă(i);
            minX = Math.min(member.ď - member.Ĕ / 2.0D, minX);
            maxX = Math.max(member.ď + member.Ĕ / 2.0D, maxX);
            minY = Math.min(member.č - member.ē / 2.0D, minY);
            maxY = Math.max(member.č + member.ē / 2.0D, maxY);
            if (stop) {
               break;
            }
         }

         double width = maxX - minX;
         double height = maxY - minY;
         return new y.I.M(minX, minY, width, height);
      }
   }
}
