/*
 * Assigns each node of a graph an integer layer in a caller's map and returns how many layers are
 * used; the public ā picks assignLayers or the repeated passes of layerMinimal according to
 * simpleMode. Both paths first pass the nodes accepted by the "groupingSupport" object's Č to
 * hider.Ă, add a fresh root with an edge to every node lacking in-edges, and start from one node
 * per layer, taken from assignOrder, from TopologicalSort.dfsSortedNodes or from the previous
 * pass. A queue sorted by layer then lets each node climb toward its highest predecessor. Each
 * step tests the target layer's load against defaultLayer and blocksUpwardMove; the load counts
 * nodes, edges passing through the layer and the spans collectGroupBounds finds for edge groups.
 * assignLayers adds the downward placeNodes pass and the gap-closing compactLayers, and both paths
 * delete the root and lower every layer number by one before returning.
 */
package y.G.Q;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import y.F.RA;
import y.G.O_2;
import y.G.Q.A.BA;
import y.G.Q.A.t;
import y.G.Q.A.wA;
import y.G.mA;

public class d implements I, wA {
   /**
    * Read only by ā: true sends layering through assignLayers, false through layerMinimal.
    */
   private boolean simpleMode = true;
   /**
    * Used as the load limit per layer in the upward pass and in placeNodes. After the group ranges
    * are applied, limit is taken from getDefaultLayer, so with the value 5 a layer counting 5 or
    * more nodes, crossing edges and group spans counts as full.
    */
   int defaultLayer = 5;
   /**
    * When true, assignLayers skips assignOrder and takes its starting layering and layer count
    * from a Z instance. The upward pass, placeNodes and compactLayers still run on that result.
    * The field is package-visible and is also written by setStopped.
    */
   boolean stopped = false;

   public boolean isSimpleMode() {
      return this.simpleMode;
   }

   public void setSimpleMode(boolean simpleMode) {
      this.simpleMode = simpleMode;
   }

   public int getDefaultLayer() {
      return this.defaultLayer;
   }

   public void setDefaultLayer(int defaultLayer) {
      this.defaultLayer = defaultLayer;
   }

   /**
    * Simple-mode layering. It returns the count from compactLayers, so the layers in layerMap end
    * numbered 0 to count-1 with no empty layer between them, and hider.Ċ is called only after that
    * renumbering.
    */
   private int assignLayers(mA graph, final y.A.K layerMap, y.A.A_2 edges) {
      int flag = p.且;
      int layerCount = 0;
      y.E.a hider = new y.E.a(graph);
      // The graph must carry a "groupingSupport" data provider whose value for the graph is a
      // y.G.Q.A.A_2. A missing provider or another type makes the lookup or the cast fail before
      // any layer is written.
      y.G.Q.A.A_2 grouping = (y.G.Q.A.A_2)graph.Ă("groupingSupport").Ą(graph);
      y.A.F nodes = graph.Ď();

      // group nodes stay hidden while the layers are computed
      while(nodes.ă()) {
         y.A.V node = nodes.ĉ();
         if (grouping.Č(node)) {
            hider.Ă(node);
         }

         nodes.Ă();
         if (flag != 0) {
            break;
         }
      }

      // The fresh node becomes the only source once every in-degree-0 node has an edge from it.
      // assignOrder therefore finds it alone in its ready list and gives it order 0, and since no
      // node later climbs above its predecessors, every other node stays at layer 1 or below that.
      y.A.V root = graph.ć();
      y.A.F cursor = graph.Ď();

      connect:
      while(true) {
         layering: {
            y.A.V current = null;
            int pending;
            ordering: {
               if (cursor.ă()) {
                  y.A.V candidate = cursor.ĉ();
                  current = candidate;
                  if (flag != 0) {
                     pending = 1;
                     break ordering;
                  }

                  // every source node gets connected to the artificial root
                  if (current != root && candidate.inDegree() == 0) {
                     graph.ā(root, candidate);
                  }

                  cursor.Ă();
                  if (flag == 0) {
                     continue;
                  }
               }

               if (this.stopped) {
                  break layering;
               }

               // With stopped unset, assignOrder writes a distinct value 0, 1, 2, and so on for
               // each node it places, so every starting layer holds one node. layerCount is then
               // set to the node count plus one, which leaves room in the load arrays for every
               // value written.
               this.assignOrder(graph, layerMap, root);
               cursor = graph.Ď();
               pending = 0;
            }

            // Only walks the cursor to its end; layerMap is not touched here, and control leaves
            // through break connect once layerCount is set.
            while(true) {
               if (pending != 0) {
                  cursor.Ă();
                  if (flag == 0) {
                     if (flag == 0) {
                        pending = 0;
                        continue;
                     }

                     layerCount = graph.Ĝ() + 1;
                  }
               } else {
                  if (cursor.ă()) {
                     current = cursor.ĉ();
                     pending = 1;
                     continue;
                  }

                  layerCount = graph.Ĝ() + 1;
               }

               if (flag != 0) {
                  break;
               }

               break connect;
            }
         }

         // On the stopped path the root first receives a call with 0.0 and -Double.MAX_VALUE, then
         // Z.ā fills layerMap, and its return value serves as layerCount for the passes below.
         Z layerer = new Z();
         graph.Ă(root, 0.0D, -1.7976931348623157E308D);
         layerCount = layerer.ā(graph, layerMap, edges);
         break;
      }

      y.A.K maxSuccessorLayers = y.E.g.ā(new int[graph.Ĝ()]);
      y.A.F successorCursor = graph.Ď();

      while(successorCursor.ă()) {
         this.storeMaxSuccessorLayer(maxSuccessorLayers, successorCursor.ĉ(), layerMap);
         successorCursor.Ă();
         if (flag != 0) {
            break;
         }
      }

      // For each node this holds the size of the list that y.F.U.Ă returns for a one-node list
      // with an Integer.MAX_VALUE argument. It is read only as the tie-breaker in the comparator
      // below.
      final y.A.K successorSizeMap = y.E.g.ā(new int[graph.Ĝ()]);
      y.A.F sizeCursor = graph.Ď();

      while(sizeCursor.ă()) {
         y.A.V node = sizeCursor.ĉ();
         successorSizeMap.ā(node, y.F.U.Ă(graph, new y.A.W(node), Integer.MAX_VALUE).size());
         sizeCursor.Ă();
         if (flag != 0) {
            break;
         }
      }

      // Compares by starting layer first and by successorSizeMap on equal layers, both through
      // y.E.Z.ā. The queue is sorted once, so later moves do not reorder the nodes still waiting.
      Comparator comparator = new Comparator() {
         public int compare(Object first, Object second) {
            int result = y.E.Z.ā(layerMap.ā(first), layerMap.ā(second));
            if (result == 0) {
               result = y.E.Z.ā(successorSizeMap.ā(first), successorSizeMap.ā(second));
            }

            return result;
         }
      };
      y.A.W queue = new y.A.W(graph.ğ());
      queue.sort(comparator);
      // Both are edge maps. If either is null, no edge is treated as grouped: every edge not
      // leaving the root adds load to the layers it passes, and collectGroupBounds finds no
      // ranges.
      y.A.L sourceGroups = graph.Ă(O_2.ㄐ);
      y.A.L targetGroups = graph.Ă(O_2.ㄓ);

      y.A.F remaining;
      moving:
      while(true) {
         y.A.F nextCursor;
         done: {
            y.A.V source;
            rootRemoval: {
               queueEmpty: {
                  if (!queue.isEmpty()) {
                     // Nodes are handled one at a time in queue order, and the loads are rebuilt
                     // from scratch for each node. Moves made for earlier nodes therefore show up
                     // in the loads tested for later ones.
                     y.A.V node = queue.ƙ();
                     int layer = layerMap.ā(node);
                     // The first count is one per node in its layer. Every layer value must lie in
                     // 0 to layerCount-1, or the increment throws.
                     int[] layerLoad = new int[layerCount];
                     nextCursor = graph.Ď();
                     if (flag == 0) {
                        y.A.F loadCursor = nextCursor;
                        while(loadCursor.ă()) {
                           ++layerLoad[layerMap.ā(loadCursor.ĉ())];
                           loadCursor.Ă();
                           if (flag != 0) {
                              continue moving;
                           }

                           if (flag != 0) {
                              break;
                           }
                        }

                        // edges crossing a layer add to its load unless both ends share a group
                        y.A.X edgeCursor = graph.ą();
                        while(edgeCursor.ă()) {
                           y.A.J edge = edgeCursor.ċ();
                           source = edge.source();
                           if (flag != 0) {
                              break rootRemoval;
                           }

                           spanning: {
                              // Edges from the root never add load. Example: an ungrouped edge
                              // from layer 2 to layer 5 gives firstLayer 3 and lastLayer 4, adding
                              // one to each of those layers. An edge between neighbouring layers
                              // adds nothing, since firstLayer then exceeds lastLayer.
                              if (source != root && (sourceGroups == null || targetGroups == null || sourceGroups.Ą(edge) != targetGroups.Ą(edge) && (sourceGroups.Ą(edge) == null || !sourceGroups.Ą(edge).equals(targetGroups.Ą(edge))))) {
                                 int firstLayer = Math.min(layerMap.ā(edge.source()), layerMap.ā(edge.target())) + 1;
                                 int lastLayer = Math.max(layerMap.ā(edge.source()), layerMap.ā(edge.target())) - 1;
                                 int spanLayer = firstLayer;

                                 do {
                                    if (spanLayer > lastLayer) {
                                       break;
                                    }

                                    ++layerLoad[spanLayer];
                                    ++spanLayer;
                                    if (flag != 0) {
                                       break spanning;
                                    }
                                 } while(flag == 0);
                              }

                              edgeCursor.Ă();
                           }

                           if (flag != 0) {
                              break;
                           }
                        }

                        // Each group range adds one to every layer from its first to its last
                        // value. This happens once per group, however many of the group's edges
                        // pass that layer, so a group spanning layers 3 to 4 adds exactly one to
                        // each.
                        Map groupRanges = new HashMap();
                        this.collectGroupBounds(graph, layerMap, groupRanges);
                        Iterator rangeIterator = groupRanges.entrySet().iterator();
                        int limit;

                        ranges:
                        while(true) {
                           if (rangeIterator.hasNext()) {
                              int[] range = (int[])((Map.Entry)rangeIterator.next()).getValue();
                              int from = range[0];
                              int to = range[1];
                              limit = from;
                              if (flag != 0) {
                                 break;
                              }

                              int rangeLayer = limit;
                              while(rangeLayer <= to) {
                                 ++layerLoad[rangeLayer];
                                 ++rangeLayer;
                                 if (flag != 0) {
                                    continue ranges;
                                 }

                                 if (flag != 0) {
                                    break;
                                 }
                              }

                              if (flag == 0) {
                                 continue;
                              }
                           }

                           // limit carries each range's start only while the ranges are applied.
                           // Once the iterator is exhausted, the threshold comes from
                           // getDefaultLayer.
                           limit = this.getDefaultLayer();
                           break;
                        }

                        int threshold = limit;
                        // This is the highest layer among direct predecessors, or -1 for a node
                        // without in-edges. The node can rise at most to topPredecessorLayer + 1.
                        int topPredecessorLayer = -1;
                        y.A.J inEdge = node.firstInEdge();
                        while(inEdge != null) {
                           topPredecessorLayer = Math.max(layerMap.ā(inEdge.source()), topPredecessorLayer);
                           inEdge = inEdge.nextInEdge();
                           if (flag != 0) {
                              continue moving;
                           }

                           if (flag != 0) {
                              break;
                           }
                        }

                        // move the node up while the layers above it have room
                        int targetLayer = layer - 1;
                        // Example: a node in layer 6 whose predecessors sit in layers 1 and 3 may
                        // try layer 5, then layer 4. It stops at 4 at the latest, because the next
                        // candidate, 3, is not greater than topPredecessorLayer.
                        while(true) {
                           int left = targetLayer;
                           int right = topPredecessorLayer;
                           while(true) {
                              if (left > right) {
                                 int load = layerLoad[targetLayer];
                                 left = load;
                                 right = threshold;
                                 if (flag != 0) {
                                    continue;
                                 }

                                 // With left and right holding load and threshold, the test
                                 // reduces to this: the node moves when the layer's load is under
                                 // the threshold or when blocksUpwardMove returns false. With
                                 // threshold 5, a load of 3 lets the node move, while a load of 6
                                 // lets it move only if blocksUpwardMove is false. layerLoad is
                                 // not updated after a move, so every step tests the loads counted
                                 // before the node moved.
                                 if (left < right || load >= threshold && !this.blocksUpwardMove(node, layerMap, root)) {
                                    layerMap.ā(node, targetLayer);
                                    --targetLayer;
                                    if (flag == 0) {
                                       break;
                                    }
                                 }
                              }

                              if (flag != 0) {
                                 break queueEmpty;
                              }

                              continue moving;
                           }
                        }
                     }

                     break done;
                  }
               }

               // With the queue drained, placeNodes runs with the same layerCount. Then
               // graph.ă(root) is called and every remaining node's layer is lowered by one, which
               // on the assignOrder path empties the layer 0 that only the root held.
               this.placeNodes(graph, layerMap, layerCount, root);
               layerCount = 0;
               source = root;
            }

            if (source != null) {
               graph.ă(root);
               remaining = graph.Ď();

               do {
                  if (!remaining.ă()) {
                     break;
                  }

                  y.A.V node = remaining.ĉ();
                  layerMap.ā(node, layerMap.ā(node) - 1);
                  remaining.Ă();
                  if (flag != 0) {
                     break moving;
                  }
               } while(flag == 0);
            }

            nextCursor = graph.Ď();
         }

         remaining = nextCursor;
         break;
      }

      // This sets layerCount to the highest layer in use, but compactLayers replaces that value
      // right after.
      while(true) {
         if (remaining.ă()) {
            layerCount = Math.max(layerCount, layerMap.ā(remaining.ĉ()));
            remaining.Ă();
            if (flag != 0) {
               break;
            }

            if (flag == 0) {
               continue;
            }
         }

         // The same map is passed as source and destination, so compactLayers renumbers layerMap
         // in place.
         layerCount = this.compactLayers(graph, layerMap, layerMap);
         hider.Ċ();
         break;
      }

      return layerCount;
   }

   /**
    * Stores in target the largest layer among the node and its direct successors. A node in layer
    * 2 with successors in layers 3 and 6 gets 6, and a node without out-edges gets its own layer.
    */
   private void storeMaxSuccessorLayer(y.A.K target, y.A.V node, y.A.L layers) {
      int flag = p.且;
      int maxLayer = layers.ā(node);
      y.A.J edge = node.firstOutEdge();

      while(edge != null) {
         maxLayer = Math.max(maxLayer, layers.ā(edge.target()));
         edge = edge.nextOutEdge();
         if (flag != 0) {
            return;
         }

         if (flag != 0) {
            break;
         }
      }

      target.ā(node, maxLayer);
   }

   /**
    * Tells whether a node with exactly one predecessor must keep its place. It is blocked when
    * that predecessor is the root, or when the predecessor has more than one child, the node
    * included, in the node's layer or a higher-numbered one. Nodes with zero or several in-edges
    * are never blocked. Example: a parent with children at layers 4 and 5, the node being the one
    * at 4, gives a count of 2, so the node is blocked.
    */
   private boolean blocksUpwardMove(y.A.V node, y.A.K layerMap, y.A.V root) {
      int flag = p.且;
      if (node.inDegree() != 1) {
         return false;
      }

      y.A.V parent = node.firstInEdge().source();
      if (parent == root) {
         return true;
      }

      int layer = layerMap.ā(node);
      int count = 0;
      y.A.J edge = parent.firstOutEdge();
      int left;
      int right;

      while(true) {
         if (edge != null) {
            left = layerMap.ā(edge.target());
            right = layer;
            if (flag != 0) {
               break;
            }

            if (left >= right) {
               ++count;
            }

            edge = edge.nextOutEdge();
            if (flag == 0) {
               continue;
            }
         }

         left = count;
         right = 1;
         break;
      }

      return left > right;
   }

   /**
    * Mirrors blocksUpwardMove for the downward pass. A node with exactly one successor is blocked
    * when that successor has more than one predecessor, the node included, in the node's layer or
    * a lower-numbered one. Nodes with zero or several out-edges are never blocked.
    */
   private boolean blocksDownwardMove(y.A.V node, y.A.K layerMap, y.A.V root) {
      int flag = p.且;
      if (node.outDegree() != 1) {
         return false;
      }

      y.A.V child = node.firstOutEdge().target();
      if (child == root) {
         return true;
      }

      int layer = layerMap.ā(node);
      int count = 0;
      y.A.J edge = child.firstInEdge();
      int left;
      int right;

      while(true) {
         if (edge != null) {
            left = layerMap.ā(edge.source());
            right = layer;
            if (flag != 0) {
               break;
            }

            if (left <= right) {
               ++count;
            }

            edge = edge.nextInEdge();
            if (flag == 0) {
               continue;
            }
         }

         left = count;
         right = 1;
         break;
      }

      return left > right;
   }

   public void setStopped(boolean stopped) {
      this.stopped = stopped;
   }

   /**
    * Prices every out-edge of a grouped node by its group's size and passes those costs to
    * y.F.n.ā. Every current edge outside the returned treeEdges then goes to hider.ā, and
    * layerInternal calls hider.ą only after computing subtree sizes.
    */
   private void prepareGroups(mA graph, y.E.a hider) {
      int flag = p.且;
      y.A.L groupIds = graph.Ă(O_2.ㄐ);
      // The edges returned here are handed back one at a time to graph.Ĉ once treeEdges has been
      // computed.
      y.A.A_2 removedEdges = y.F.U.Ć(graph);
      Map groupSizes = new HashMap();
      y.A.F nodes = graph.Ď();

      while(nodes.ă()) {
         y.A.V node = nodes.ĉ();
         counted: {
            if (groupIds != null) {
               Object groupId = groupIds.Ą(node);
               if (groupId != null) {
                  Integer size = (Integer)groupSizes.get(groupId);
                  if (size != null) {
                     // The first time a group id is seen, 1 is stored, and each later sighting
                     // adds 1, so groupSizes ends with the number of nodes per id. Nodes with a
                     // null id or without a group map are not counted.
                     groupSizes.put(groupId, new Integer(size.intValue() + 1));
                     if (flag == 0) {
                        break counted;
                     }
                  }

                  groupSizes.put(groupId, new Integer(1));
               }
            }
         }

         nodes.Ă();
         if (flag != 0) {
            break;
         }
      }

      // edges of large groups get cheaper, so the spanning tree prefers them
      y.A.M edgeCosts = y.E.g.Ă();
      y.A.F costCursor = graph.Ď();

      while(costCursor.ă()) {
         y.A.V node = costCursor.ĉ();
         if (groupIds != null) {
            Object groupId = groupIds.Ą(node);
            Object current = groupId;

            // The body runs at most once per node: it prices all out-edges of a node with a group
            // id, then breaks. Example: every out-edge of a node in a group of 4 costs 0.25, and
            // out-edges of nodes without an id get no cost entry.
            grouped:
            while(current != null) {
               Integer size = (Integer)groupSizes.get(groupId);
               y.A.X outEdges = node.outEdges();

               do {
                  if (!outEdges.ă()) {
                     break;
                  }

                  y.A.J edge = outEdges.ċ();
                  current = size;
                  if (flag != 0) {
                     continue grouped;
                  }

                  if (current != null) {
                     edgeCosts.ā(edge, 1.0D / size.doubleValue());
                     if (flag != 0) {
                        edgeCosts.ā(edge, 1.0D);
                     }
                  } else {
                     edgeCosts.ā(edge, 1.0D);
                  }

                  outEdges.Ă();
               } while(flag == 0);

               break;
            }
         }

         costCursor.Ă();
         if (flag != 0) {
            break;
         }
      }

      y.A.A_2 treeEdges = y.F.n.ā(graph, edgeCosts);

      while(!removedEdges.isEmpty()) {
         graph.Ĉ(removedEdges.ƒ());
         if (flag != 0) {
            break;
         }
      }

      // Drops from treeEdges every edge whose getGraph() is null at this point, so only edges
      // still in a graph are kept out of the complement built next.
      y.A.X treeCursor = treeEdges.ƕ();

      while(treeCursor.ă()) {
         if (treeCursor.ċ().getGraph() == null) {
            treeEdges.Ă(treeCursor);
         }

         treeCursor.Ă();
         if (flag != 0) {
            break;
         }
      }

      y.A.A_2 nonTreeEdges = new y.A.A_2(graph.ą());
      nonTreeEdges.removeAll(treeEdges);
      hider.ā(nonTreeEdges);
   }

   /**
    * For every edge whose two group values are non-null and equal, this widens that group's {from,
    * to} array so it covers the layers strictly between the edge's ends. A new array starts at
    * {Integer.MAX_VALUE, Integer.MIN_VALUE}, so the first edge sets both values. Example: group
    * edges 1→4 and 2→3 give from = min(2, 5, 3, 4) = 2 and to = max(0, 3, 1, 2) = 3. A group whose
    * only edge is 2→3 ends with from 3 greater than to 2, so callers add no load for it.
    */
   private void collectGroupBounds(y.A.E graph, y.A.L layerMap, Map bounds) {
      int flag = p.且;
      y.A.L sourceGroups = graph.Ă(O_2.ㄐ);
      y.A.L targetGroups = graph.Ă(O_2.ㄓ);
      y.A.X edges = graph.ą();

      while(edges.ă()) {
         y.A.J edge = edges.ċ();
         if (sourceGroups != null && targetGroups != null && targetGroups.Ą(edge) != null && targetGroups.Ą(edge).equals(sourceGroups.Ą(edge))) {
            Object groupId = targetGroups.Ą(edge);
            int[] range = (int[])bounds.get(groupId);
            if (range == null) {
               range = new int[]{Integer.MAX_VALUE, Integer.MIN_VALUE};
               bounds.put(groupId, range);
            }

            range[0] = Math.min(range[0], layerMap.ā(edge.source()) + 1);
            range[0] = Math.min(range[0], layerMap.ā(edge.target()) + 1);
            range[1] = Math.max(range[1], layerMap.ā(edge.source()) - 1);
            range[1] = Math.max(range[1], layerMap.ā(edge.target()) - 1);
         }

         edges.Ă();
         if (flag != 0) {
            break;
         }
      }

   }

   /**
    * Starts the recursion at the node RA.ă returns for the graph. Nodes that cannot be reached
    * along out-edges from that node get no entry.
    */
   private static void computeSubtreeSizes(y.A.E graph, y.A.K sizes) {
      subtreeSize(RA.ă(graph), sizes);
   }

   /**
    * Recursively stores 1 plus the sizes of all direct successors. On a tree this is the subtree
    * size. A node reachable along several paths is counted once per path, and the recursion goes
    * as deep as the longest path from the start.
    */
   private static int subtreeSize(y.A.V node, y.A.K sizes) {
      int flag = p.且;
      int size = 1;
      y.A.J edge = node.firstOutEdge();

      while(edge != null) {
         size += subtreeSize(edge.target(), sizes);
         edge = edge.nextOutEdge();
         if (flag != 0) {
            return size;
         }

         if (flag != 0) {
            break;
         }
      }

      sizes.ā(node, size);
      return size;
   }

   private static void assignTreeOrder(y.A.E graph, y.A.K result) {
      int flag = p.且;
      y.A.E copy = new y.A.E();
      y.A.K copyOf = graph.ē();
      y.A.K originalOf = copy.ē();
      y.A.F nodes = graph.Ď();
      y.A.E edgeSource;

      while(true) {
         if (nodes.ă()) {
            y.A.V node = nodes.ĉ();
            edgeSource = copy;
            if (flag != 0) {
               break;
            }

            y.A.V copiedNode = edgeSource.ć();
            copyOf.ā(node, copiedNode);
            originalOf.ā(node, copiedNode);
            nodes.Ă();
            if (flag == 0) {
               continue;
            }
         }

         edgeSource = graph;
         break;
      }

      y.A.X edges = edgeSource.ą();

      while(true) {
         if (edges.ă()) {
            y.A.J edge = edges.ċ();
            copy.ā((y.A.V)copyOf.Ą(edge.source()), (y.A.V)copyOf.Ą(edge.target()));
            edges.Ă();
            if (flag != 0) {
               break;
            }

            if (flag == 0) {
               continue;
            }
         }

         y.F.h.ă(copy);
         break;
      }

      y.A.K marks = copy.ē();
      y.A.F copyNodes = copy.Ď();

      while(true) {
         if (copyNodes.ă()) {
            marks.ā(copyNodes.ĉ(), -1);
            copyNodes.Ă();
            if (flag != 0) {
               break;
            }

            if (flag == 0) {
               continue;
            }
         }

         copyNodes = copy.Ď();
         break;
      }

      outer:
      while(true) {
         int state = copyNodes.ă() ? 1 : 0;

         nodeLoop:
         while(state != 0) {
            y.A.V node = copyNodes.ĉ();
            int index = node.index();
            int count = node.outDegree();
            y.A.J start = node.firstOutEdge();

            edgeLoop:
            while(true) {
               y.A.J outEdge = start;
               while(true) {
                  if (outEdge != null) {
                     marks.ā(outEdge.target(), node.index());
                     outEdge = outEdge.nextOutEdge();
                     if (flag != 0) {
                        break;
                     }

                     if (flag == 0) {
                        continue;
                     }
                  }

                  outEdge = node.firstOutEdge();
                  break;
               }

               while(outEdge != null) {
                  outEdge.target();
                  start = node.firstInEdge();
                  if (flag != 0) {
                     continue edgeLoop;
                  }

                  y.A.J inEdge = start;
                  while(inEdge != null) {
                     y.A.V neighbor = inEdge.source();
                     state = marks.ā(neighbor);
                     if (flag != 0) {
                        continue nodeLoop;
                     }

                     if (state != index) {
                        marks.ā(neighbor, index);
                        ++count;
                     }

                     inEdge = outEdge.nextInEdge();
                     if (flag != 0) {
                        break;
                     }
                  }

                  outEdge = outEdge.nextOutEdge();
                  if (flag != 0) {
                     break;
                  }
               }

               result.ā(originalOf.Ą(node), count);
               copyNodes.Ă();
               if (flag != 0) {
                  return;
               }

               continue outer;
            }
         }

         return;
      }
   }

   /**
    * Scores a ready candidate for assignOrder, where a lower score is preferred. The score is the
    * number of descendants of the candidate's sibling group, plus, for each reached or placed
    * node, that node on its first visit and every ancestor found without crossing a node blocked
    * so far.
    */
   int countSubtree(y.A.E graph, y.A.V node, boolean[] placed) {
      int flag = p.且;
      int count = 0;
      boolean[] reached = new boolean[graph.Ĝ()];
      // The group is the node plus its unplaced siblings that share the group value of its
      // in-edge. countReachable marks their descendants in reached and counts each of them once,
      // even where the descendant sets overlap.
      y.A.F cursor = this.sameGroupSiblings(graph, node, placed).Ƙ();

      while(true) {
         if (cursor.ă()) {
            count += this.countReachable(cursor.ĉ(), reached);
            cursor.Ă();
            if (flag != 0) {
               break;
            }

            if (flag == 0) {
               continue;
            }
         }

         cursor = graph.Ď();
         break;
      }

      int size;
      // Placed nodes are marked as reached too, so below they are both blocked and used as
      // starting points of backward walks.
      while(true) {
         if (cursor.ă()) {
            y.A.V current = cursor.ĉ();
            size = placed[current.index()] ? 1 : 0;
            if (flag != 0) {
               break;
            }

            if (size != 0) {
               reached[current.index()] = true;
            }

            cursor.Ă();
            if (flag == 0) {
               continue;
            }
         }

         size = graph.Ĝ();
         break;
      }

      // blocked starts as placed or reached. Backward walks never enter these nodes, except that
      // each walk counts its own starting node.
      boolean[] blocked = new boolean[size];
      int index = 0;
      boolean[] scratch;

      while(true) {
         if (index < reached.length) {
            scratch = blocked;
            if (flag != 0) {
               break;
            }

            scratch[index] = placed[index] || reached[index];
            ++index;
            if (flag == 0) {
               continue;
            }
         }

         scratch = new boolean[graph.Ĝ()];
         break;
      }

      boolean[] visited = scratch;
      y.A.F nodes = graph.Ď();
      int result;

      // Each reached node, taken in graph order, adds itself on its first visit plus every
      // ancestor found without crossing a blocked node. The visited set is then folded into
      // blocked, so no node is counted twice. Example: one placed node, a candidate c whose only
      // child d also has an unplaced parent e whose only predecessor is placed. reached counts c
      // and d for 2, the placed node adds 1, c adds 1, and d adds 2 for d and e, giving 6.
      while(nodes.ă()) {
         y.A.V current = nodes.ĉ();
         boolean[] marks = reached;
         int position = current.index();

         merge:
         while(true) {
            result = marks[position] ? 1 : 0;
            if (flag != 0) {
               return result;
            }

            if (result == 0) {
               break;
            }

            count += this.countPredecessors(current, blocked, visited);
            int slot = 0;

            do {
               if (slot >= visited.length) {
                  break;
               }

               marks = blocked;
               position = slot;
               if (flag != 0) {
                  continue merge;
               }

               marks[position] = blocked[slot] || visited[slot];
               ++slot;
            } while(flag == 0);

            break;
         }

         nodes.Ă();
         if (flag != 0) {
            break;
         }
      }

      result = count;
      return result;
   }

   /**
    * Returns a list starting with node. When the group map exists and node has exactly one
    * in-edge, it also holds every other unplaced target of that edge's source whose edge carries
    * the same group value, compared by reference; otherwise node stands alone.
    */
   private y.A.W sameGroupSiblings(y.A.E graph, y.A.V node, boolean[] placed) {
      int flag = p.且;
      y.A.W siblings = new y.A.W(node);
      y.A.L groupIds = graph.Ă(O_2.ㄐ);
      if (groupIds != null && node.inDegree() == 1) {
         y.A.J inEdge = node.firstInEdge();
         Object groupId = groupIds.Ą(inEdge);
         y.A.J edge = inEdge.source().firstOutEdge();

         do {
            if (edge == null) {
               return siblings;
            }

            if (edge != inEdge && groupIds.Ą(edge) == groupId && !placed[edge.target().index()]) {
               siblings.add(edge.target());
            }

            edge = edge.nextOutEdge();
         } while(flag == 0);
      }

      return siblings;
   }

   /**
    * A depth-first walk along out-edges that marks nodes in visited and returns how many it newly
    * marked, the start included. Marked nodes end a branch, so calls sharing one array count the
    * union of the reachable sets.
    */
   private int countReachable(y.A.V node, boolean[] visited) {
      int flag = p.且;
      int count = 0;
      if (!visited[node.index()]) {
         ++count;
         visited[node.index()] = true;
      }

      y.A.J edge = node.firstOutEdge();
      int result;

      while(edge != null) {
         y.A.V target = edge.target();
         result = visited[target.index()] ? 1 : 0;
         if (flag != 0) {
            return result;
         }

         if (result == 0) {
            count += this.countReachable(target, visited);
         }

         edge = edge.nextOutEdge();
         if (flag != 0) {
            break;
         }
      }

      result = count;
      return result;
   }

   /**
    * A depth-first walk backward along in-edges that marks nodes in visited and returns how many
    * it newly marked. The start node is counted even if it is blocked, but after it the walk never
    * enters a blocked or already visited node.
    */
   private int countPredecessors(y.A.V node, boolean[] blocked, boolean[] visited) {
      int flag = p.且;
      int count = 0;
      if (!visited[node.index()]) {
         ++count;
         visited[node.index()] = true;
      }

      y.A.J edge = node.firstInEdge();
      int result;

      while(edge != null) {
         y.A.V source = edge.source();
         result = blocked[source.index()] ? 1 : 0;
         if (flag != 0) {
            return result;
         }

         if (result == 0 && !visited[source.index()]) {
            count += this.countPredecessors(source, blocked, visited);
         }

         edge = edge.nextInEdge();
         if (flag != 0) {
            break;
         }
      }

      result = count;
      return result;
   }

   /**
    * Writes distinct order values 0, 1, 2, and so on using Kahn's scheme: a node becomes ready
    * once all its predecessors are placed. Among the ready nodes, the one with the lowest score
    * goes next, with the earliest in ready winning ties. Nodes on a cycle never become ready and
    * get no value.
    */
   private void assignOrder(y.A.E graph, y.A.K orderMap, y.A.V root) {
      int flag = p.且;
      int[] remainingInDegree = new int[graph.Ć()];
      y.A.W ready = new y.A.W();
      boolean[] placed = new boolean[graph.Ĝ()];
      int order = 0;
      y.A.F nodes = graph.Ď();

      while(true) {
         int state = 0;
         int selecting;
         if (nodes.ă()) {
            y.A.V node = nodes.ĉ();
            remainingInDegree[node.index()] = state = node.inDegree();
            if (flag == 0) {
               if (state == 0) {
                  ready.add(node);
               }

               nodes.Ă();
               if (flag == 0) {
                  continue;
               }

               selecting = 0;
            } else {
               selecting = 1;
            }
         } else {
            selecting = 0;
         }

         selection:
         while(true) {
            if (selecting != 0) {
               if (state == 0) {
                  y.A.P bestCell = null;
                  int bestScore = Integer.MAX_VALUE;
                  y.A.P cell = ready.getFirst();

                  while(cell != null) {
                     y.A.V candidate = (y.A.V)cell.getInfo();
                     int score = this.countSubtree(graph, candidate, placed);
                     state = this.hasAlternatePath(graph, candidate, placed, root) ? 1 : 0;
                     if (flag != 0) {
                        selecting = 1;
                        continue selection;
                     }

                     // candidates leading to nodes fed by already placed nodes come first
                     if (state != 0) {
                        // Example with 10 nodes: a candidate scoring 7 for which hasAlternatePath
                        // holds drops to -3, so it is chosen over a candidate scoring 2 for which
                        // it does not hold.
                        score -= graph.Ĝ();
                     }

                     if (score < bestScore) {
                        bestScore = score;
                        bestCell = cell;
                     }

                     cell = cell.getNext();
                     if (flag != 0) {
                        break;
                     }
                  }

                  // ready is non-empty here, and any real score beats the starting
                  // Integer.MAX_VALUE, so bestCell is set before it is read.
                  y.A.V chosen = (y.A.V)bestCell.getInfo();
                  ready.ā(bestCell);
                  chosen.index();
                  y.A.J edge = chosen.firstOutEdge();

                  while(edge != null) {
                     int targetIndex = edge.target().index();
                     // Placing the chosen node lowers each successor's remaining in-degree, and
                     // successors that reach 0 are added to ready. A node with two edges from the
                     // chosen node is decremented twice.
                     remainingInDegree[targetIndex] = state = remainingInDegree[targetIndex] - 1;
                     if (flag != 0) {
                        selecting = 1;
                        continue selection;
                     }

                     if (state == 0) {
                        ready.add(edge.target());
                     }

                     edge = edge.nextOutEdge();
                     if (flag != 0) {
                        break;
                     }
                  }

                  placed[chosen.index()] = true;
                  orderMap.ā(chosen, order++);
                  if (flag != 0) {
                     return;
                  }

                  selecting = 0;
                  continue;
               }

               return;
            }

            // The selection loop ends as soon as ready is empty.
            state = ready.isEmpty() ? 1 : 0;
            selecting = 1;
         }
      }
   }

   /**
    * Returns true when node is among the unplaced ancestors of some unplaced node that already has
    * a placed predecessor other than the root. Each qualifying edge starts a fresh backward walk
    * in which placed nodes block, so the cost grows with edges times nodes.
    */
   private boolean hasAlternatePath(y.A.E graph, y.A.V node, boolean[] placed, y.A.V root) {
      int flag = p.且;
      y.A.X edges = graph.ą();

      while(edges.ă()) {
         y.A.J edge = edges.ċ();
         if (edge.source() != root && placed[edge.source().index()] && !placed[edge.target().index()]) {
            y.A.V target = edge.target();
            boolean[] visited = new boolean[graph.Ĝ()];
            this.countPredecessors(target, placed, visited);
            if (visited[node.index()]) {
               return true;
            }
         }

         edges.Ă();
         if (flag != 0) {
            break;
         }
      }

      return false;
   }

   /**
    * The downward counterpart of the upward pass: nodes are taken from the highest layer number
    * down, loads are rebuilt for each, and a node with successors tries layer+1, layer+2, and so
    * on. It keeps moving while it stays above its lowest successor and the layer's load is under
    * the threshold or blocksDownwardMove is false. Nodes without out-edges never move.
    */
   private void placeNodes(y.A.E graph, final y.A.K layerMap, int layerCount, y.A.V root) {
      int flag = p.且;
      Comparator comparator = new Comparator() {
         public int compare(Object first, Object second) {
            // The arguments are swapped relative to the upward pass's comparator, which reverses
            // the sort order and has no tie-breaker.
            return y.E.Z.ā(layerMap.ā(second), layerMap.ā(first));
         }
      };
      y.A.W queue = new y.A.W(graph.ğ());
      queue.sort(comparator);
      y.A.L sourceGroups = graph.Ă(O_2.ㄐ);
      y.A.L targetGroups = graph.Ă(O_2.ㄓ);

      nodes:
      while(!queue.isEmpty()) {
         y.A.V next = queue.ƙ();

         moving:
         while(true) {
            y.A.V node = next;
            int layer = layerMap.ā(node);
            int[] layerLoad = new int[layerCount];
            y.A.F loadCursor = graph.Ď();

            while(loadCursor.ă()) {
               ++layerLoad[layerMap.ā(loadCursor.ĉ())];
               loadCursor.Ă();
               if (flag != 0) {
                  continue nodes;
               }

               if (flag != 0) {
                  break;
               }
            }

            y.A.X edgeCursor = graph.ą();

            while(edgeCursor.ă()) {
               y.A.J edge = edgeCursor.ċ();
               next = edge.source();
               if (flag != 0) {
                  continue moving;
               }

               spanning: {
                  if (next != root && (sourceGroups == null || targetGroups == null || sourceGroups.Ą(edge) != targetGroups.Ą(edge) && (sourceGroups.Ą(edge) == null || !sourceGroups.Ą(edge).equals(targetGroups.Ą(edge))))) {
                     int firstLayer = Math.min(layerMap.ā(edge.source()), layerMap.ā(edge.target())) + 1;
                     int lastLayer = Math.max(layerMap.ā(edge.source()), layerMap.ā(edge.target())) - 1;
                     int spanLayer = firstLayer;

                     do {
                        if (spanLayer > lastLayer) {
                           break;
                        }

                        ++layerLoad[spanLayer];
                        ++spanLayer;
                        if (flag != 0) {
                           break spanning;
                        }
                     } while(flag == 0);
                  }

                  edgeCursor.Ă();
               }

               if (flag != 0) {
                  break;
               }
            }

            Map groupRanges = new HashMap();
            this.collectGroupBounds(graph, layerMap, groupRanges);
            Iterator rangeIterator = groupRanges.entrySet().iterator();
            int limit;

            ranges:
            while(true) {
               if (rangeIterator.hasNext()) {
                  int[] range = (int[])((Map.Entry)rangeIterator.next()).getValue();
                  int from = range[0];
                  int to = range[1];
                  limit = from;
                  if (flag != 0) {
                     break;
                  }

                  int rangeLayer = limit;
                  while(rangeLayer <= to) {
                     ++layerLoad[rangeLayer];
                     ++rangeLayer;
                     if (flag != 0) {
                        continue ranges;
                     }

                     if (flag != 0) {
                        break;
                     }
                  }

                  if (flag == 0) {
                     continue;
                  }
               }

               limit = this.getDefaultLayer();
               break;
            }

            int threshold = limit;
            int lowestSuccessorLayer = Integer.MAX_VALUE;
            y.A.J outEdge = node.firstOutEdge();

            while(true) {
               if (outEdge != null) {
                  lowestSuccessorLayer = Math.min(layerMap.ā(outEdge.target()), lowestSuccessorLayer);
                  outEdge = outEdge.nextOutEdge();
                  if (flag != 0) {
                     break;
                  }

                  if (flag == 0) {
                     continue;
                  }
               }

               // move the node down while the layers below it have room
               if (lowestSuccessorLayer < Integer.MAX_VALUE) {
                  int targetLayer = layer + 1;

                  descend:
                  do {
                     int left = targetLayer;
                     int right = lowestSuccessorLayer;
                     int load;

                     do {
                        if (left >= right) {
                           break descend;
                        }

                        load = layerLoad[targetLayer];
                        left = load;
                        right = threshold;
                     } while(flag != 0);

                     // Because left and right hold load and threshold, the move stops only when
                     // the layer is full and blocksDownwardMove returns true.
                     if (left >= right && (load < threshold || this.blocksDownwardMove(node, layerMap, root))) {
                        break;
                     }

                     layerMap.ā(node, targetLayer);
                     ++targetLayer;
                  } while(flag == 0);
               }

               break;
            }

            if (flag != 0) {
               return;
            }

            break;
         }
      }

   }

   /**
    * Renumbers layers so that the first one used becomes 0 and empty layers disappear, then
    * returns the count. Example: layers 2, 2, 4, 7 start with offset 2 and map to 0 and 0. The gap
    * before 4 raises offset to 3, giving 1; the gap before 7 raises it to 5, giving 2. The result
    * is 7 - 5 + 1 = 3.
    */
   private int compactLayers(y.A.E graph, y.A.L layers, y.A.H compacted) {
      int flag = p.且;
      // An empty graph returns 0 and writes nothing.
      if (graph.Ę()) {
         return 0;
      }

      y.A.V[] sorted = graph.ğ();
      // The walk relies on the sort leaving the nodes in rising layer order. The same map can
      // serve as layers and compacted, since each node's entry is read before it is written.
      y.E.Z.ā(sorted, y.E.Z.ā(layers));
      int firstLayer = layers.ā(sorted[0]);
      int previousLayer = firstLayer;
      int offset = firstLayer;
      int index = 0;
      int left;
      int right;

      while(true) {
         if (index < sorted.length) {
            int current = layers.ā(sorted[index]);
            left = current - previousLayer;
            right = 1;
            if (flag != 0) {
               break;
            }

            // empty layers are skipped
            if (left > right) {
               offset += current - previousLayer - 1;
            }

            compacted.ā(sorted[index], current - offset);
            previousLayer = current;
            ++index;
            if (flag == 0) {
               continue;
            }
         }

         left = previousLayer - offset;
         right = 1;
         break;
      }

      return left + right;
   }

   /**
    * Returns the number of layers written into layerMap.
    */
   public int ā(mA graph, y.A.K layerMap, y.A.A_2 edges) {
      return this.simpleMode ? this.assignLayers(graph, layerMap, edges) : this.layerMinimal(graph, layerMap, edges);
   }

   /**
    * Runs one pass from the DFS order, then refines from each result while the count keeps
    * falling, and layerMap keeps the last pass. Example: counts 9, 7, 6, 6 stop after the fourth
    * pass and return 6.
    */
   private int layerMinimal(mA graph, y.A.K layerMap, y.A.A_2 edges) {
      int flag = p.且;
      int previous = this.layerInternal(graph, layerMap, edges, false);
      int current = this.layerInternal(graph, layerMap, edges, true);
      int result;

      // refine again as long as the number of layers shrinks
      while(previous > current) {
         previous = current;
         result = this.layerInternal(graph, layerMap, edges, true);
         if (flag != 0) {
            return result;
         }

         current = result;
         if (flag != 0) {
            break;
         }
      }

      result = current;
      return result;
   }

   /**
    * One layering pass without placeNodes or compactLayers. With refine false it starts from the
    * DFS order; with refine true it starts from the layers already in layerMap. Either way it then
    * runs the same upward pass as assignLayers.
    */
   public int layerInternal(mA graph, final y.A.K layerMap, y.A.A_2 edges, boolean refine) {
      int flag = p.且;
      int layerCount = 0;
      y.E.a hider = new y.E.a(graph);
      y.G.Q.A.A_2 grouping = (y.G.Q.A.A_2)graph.Ă("groupingSupport").Ą(graph);
      y.A.F nodes = graph.Ď();

      while(nodes.ă()) {
         y.A.V node = nodes.ĉ();
         if (grouping.Č(node)) {
            hider.Ă(node);
         }

         nodes.Ă();
         if (flag != 0) {
            break;
         }
      }

      y.A.M rootEdges = y.E.g.Ă();
      y.A.V root = graph.ć();
      y.A.F cursor = graph.Ď();

      while(true) {
         if (cursor.ă()) {
            y.A.V node = cursor.ĉ();
            if (flag != 0) {
               break;
            }

            if (node != root && node.inDegree() == 0) {
               rootEdges.ā(graph.ā(root, node), true);
            }

            cursor.Ă();
            if (flag == 0) {
               continue;
            }
         }

         this.prepareGroups(graph, hider);
         break;
      }

      // Subtree sizes are computed before hider.ą is called, and they also serve as the
      // tie-breaker in the comparator below.
      final y.A.K subtreeSizeMap = y.E.g.ā(new int[graph.Ĝ()]);
      computeSubtreeSizes(graph, subtreeSizeMap);
      graph.ā((y.A.G)null, y.E.Z.ć(subtreeSizeMap));
      hider.ą();

      initial: {
         if (!refine) {
            // Without refine, each node gets the next index in the list dfsSortedNodes returns,
            // after order.Ɖ is called. Every starting layer then holds one node, and layerCount
            // ends at the node count.
            y.A.W order = y.F.TopologicalSort.dfsSortedNodes(graph);
            order.Ɖ();
            y.A.F orderCursor = order.Ƙ();

            while(orderCursor.ă()) {
               layerMap.ā(orderCursor.ĉ(), layerCount++);
               orderCursor.Ă();
               if (flag != 0) {
                  break initial;
               }

               if (flag != 0) {
                  break;
               }
            }

            if (flag == 0) {
               break initial;
            }
         }

         // refining starts from the previous layering, shifted below the root
         layerMap.ā(root, -1);
         // Example: a previous result using layers 0 to 3 becomes 1 to 4, the new root moves from
         // -1 to 0, and layerCount becomes 5.
         layerCount = 0;
         y.A.F shiftCursor = graph.Ď();

         while(true) {
            if (shiftCursor.ă()) {
               layerMap.ā(shiftCursor.ĉ(), layerMap.ā(shiftCursor.ĉ()) + 1);
               layerCount = Math.max(layerCount, layerMap.ā(shiftCursor.ĉ()));
               shiftCursor.Ă();
               if (flag != 0) {
                  break;
               }

               if (flag == 0) {
                  continue;
               }
            }

            ++layerCount;
            break;
         }
      }

      y.A.K maxSuccessorLayers = y.E.g.ā(new int[graph.Ĝ()]);
      y.A.F successorCursor = graph.Ď();

      while(successorCursor.ă()) {
         this.storeMaxSuccessorLayer(maxSuccessorLayers, successorCursor.ĉ(), layerMap);
         successorCursor.Ă();
         if (flag != 0) {
            break;
         }
      }

      Comparator comparator = new Comparator() {
         public int compare(Object first, Object second) {
            int result = y.E.Z.ā(layerMap.ā(first), layerMap.ā(second));
            if (result == 0) {
               result = y.E.Z.ā(subtreeSizeMap.ā(first), subtreeSizeMap.ā(second));
            }

            return result;
         }
      };
      y.A.W queue = new y.A.W(graph.ğ());
      queue.sort(comparator);
      y.A.L sourceGroups = graph.Ă(O_2.ㄐ);
      y.A.L targetGroups = graph.Ă(O_2.ㄓ);

      y.A.F remaining;
      moving:
      while(true) {
         y.A.V source;
         rootRemoval: {
            queueEmpty: {
               if (!queue.isEmpty()) {
                  // The per-node move matches assignLayers: fresh loads, the defaultLayer
                  // threshold and blocksUpwardMove, bounded by topPredecessorLayer + 1.
                  y.A.V node = queue.ƙ();
                  int layer = layerMap.ā(node);
                  int[] layerLoad = new int[layerCount];
                  remaining = graph.Ď();
                  if (flag == 0) {
                     y.A.F loadCursor = remaining;
                     while(loadCursor.ă()) {
                        ++layerLoad[layerMap.ā(loadCursor.ĉ())];
                        loadCursor.Ă();
                        if (flag != 0) {
                           continue moving;
                        }

                        if (flag != 0) {
                           break;
                        }
                     }

                     y.A.X edgeCursor = graph.ą();
                     while(edgeCursor.ă()) {
                        y.A.J edge = edgeCursor.ċ();
                        source = edge.source();
                        if (flag != 0) {
                           break rootRemoval;
                        }

                        spanning: {
                           if (source != root && (sourceGroups == null || targetGroups == null || sourceGroups.Ą(edge) != targetGroups.Ą(edge) && (sourceGroups.Ą(edge) == null || !sourceGroups.Ą(edge).equals(targetGroups.Ą(edge))))) {
                              int firstLayer = Math.min(layerMap.ā(edge.source()), layerMap.ā(edge.target())) + 1;
                              int lastLayer = Math.max(layerMap.ā(edge.source()), layerMap.ā(edge.target())) - 1;
                              int spanLayer = firstLayer;

                              do {
                                 if (spanLayer > lastLayer) {
                                    break;
                                 }

                                 ++layerLoad[spanLayer];
                                 ++spanLayer;
                                 if (flag != 0) {
                                    break spanning;
                                 }
                              } while(flag == 0);
                           }

                           edgeCursor.Ă();
                        }

                        if (flag != 0) {
                           break;
                        }
                     }

                     Map groupRanges = new HashMap();
                     this.collectGroupBounds(graph, layerMap, groupRanges);
                     Iterator rangeIterator = groupRanges.entrySet().iterator();
                     int limit;

                     ranges:
                     while(true) {
                        if (rangeIterator.hasNext()) {
                           int[] range = (int[])((Map.Entry)rangeIterator.next()).getValue();
                           int from = range[0];
                           int to = range[1];
                           limit = from;
                           if (flag != 0) {
                              break;
                           }

                           int rangeLayer = limit;
                           while(rangeLayer <= to) {
                              ++layerLoad[rangeLayer];
                              ++rangeLayer;
                              if (flag != 0) {
                                 continue ranges;
                              }

                              if (flag != 0) {
                                 break;
                              }
                           }

                           if (flag == 0) {
                              continue;
                           }
                        }

                        limit = this.getDefaultLayer();
                        break;
                     }

                     int threshold = limit;
                     int topPredecessorLayer = -1;
                     y.A.J inEdge = node.firstInEdge();
                     while(inEdge != null) {
                        topPredecessorLayer = Math.max(layerMap.ā(inEdge.source()), topPredecessorLayer);
                        inEdge = inEdge.nextInEdge();
                        if (flag != 0) {
                           continue moving;
                        }

                        if (flag != 0) {
                           break;
                        }
                     }

                     int targetLayer = layer - 1;
                     while(true) {
                        int left = targetLayer;
                        int right = topPredecessorLayer;
                        while(true) {
                           if (left > right) {
                              int load = layerLoad[targetLayer];
                              left = load;
                              right = threshold;
                              if (flag != 0) {
                                 continue;
                              }

                              if (left < right || load >= threshold && !this.blocksUpwardMove(node, layerMap, root)) {
                                 layerMap.ā(node, targetLayer);
                                 --targetLayer;
                                 if (flag == 0) {
                                    break;
                                 }
                              }
                           }

                           if (flag != 0) {
                              break queueEmpty;
                           }

                           continue moving;
                        }
                     }
                  }

                  break;
               }
            }

            // With the queue empty, the root is deleted, every node moves up one layer and hider.Ċ
            // is called. There is no compaction step, so empty layers can remain within the
            // counted range.
            layerCount = 0;
            source = root;
         }

         unhide: {
            if (source != null) {
               graph.ă(root);
               y.A.F shiftCursor = graph.Ď();

               do {
                  if (!shiftCursor.ă()) {
                     break;
                  }

                  y.A.V node = shiftCursor.ĉ();
                  layerMap.ā(node, layerMap.ā(node) - 1);
                  shiftCursor.Ă();
                  if (flag != 0) {
                     break unhide;
                  }
               } while(flag == 0);
            }

            hider.Ċ();
         }

         remaining = graph.Ď();
         break;
      }

      y.A.F maxCursor = remaining;
      int max;

      while(maxCursor.ă()) {
         max = Math.max(layerCount, layerMap.ā(maxCursor.ĉ()));
         if (flag != 0) {
            return max;
         }

         layerCount = max;
         maxCursor.Ă();
         if (flag != 0) {
            break;
         }
      }

      // The count is the highest layer found plus one; layers 0 to 4, for example, give 5.
      max = layerCount + 1;
      return max;
   }

   private boolean countin(y.A.E graph, y.A.L layerMap, int layer, int minimum) {
      int flag = p.且;
      int count = 0;
      y.A.F nodes = graph.Ď();
      int left;
      int right;

      while(true) {
         if (nodes.ă()) {
            left = layerMap.ā(nodes.ĉ());
            right = layer;
            if (flag != 0) {
               break;
            }

            if (left == right) {
               ++count;
            }

            nodes.Ă();
            if (flag == 0) {
               continue;
            }
         }

         left = count;
         right = minimum;
         break;
      }

      return left >= right;
   }

   /**
    * Passes the graph, input and output to a new BA constructed with this instance.
    */
   public void ā(mA graph, t input, y.G.Q.A.l output) {
      (new BA(this)).ā(graph, input, output);
   }
}
