/*
 * Picks out nodes that have exactly one edge, whose edge value under the weight key is zero and
 * that pass the groups.Ă test, and decides for each one whether it joins the layer of its single
 * neighbor (left or right of it) or moves to the nearest free layer above or below.
 * prepareCandidates filters these leaves and groups them by neighbor, using relation and sequence
 * data that markCandidates collects into NodeInfo records. assignLayers builds one Block per
 * neighbor, fills its sides and places same-layer leaves only for blocks that are not flipped;
 * applyFlips then balances and places the flipped ones. assignLayers needs prepareCandidates
 * first, applyFlips needs the flippedBlocks list that assignLayers creates, and applyReversed
 * replays the edges that assignLayers reversed.
 */
package y.G.Q.A;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import y.G.Q_2;
import y.G.S_2;

/**
 * Collects degree-one nodes whose only edge has a zero value and assigns them to the layer of their
 * neighbor or to the layers directly above or below it.
 */
class SameLayerCandidates {
   /**
    * Receives each edge whose source's ć value is larger than its target's, once while a block
    * places nodes and again in applyReversed.
    */
   private final sA delegate;
   /**
    * Gives a record for each node and each edge; every side, constraint and layer check in this
    * class reads these records.
    */
   private final l data;
   private final A_2 postProcessor;
   /**
    * Becomes true once at least one leaf passes isCandidate; assignLayers and applyFlips do
    * nothing while it is false.
    */
   private boolean anyCandidate;
   /**
    * Created only in assignLayers, so applyFlips must not run before assignLayers once
    * anyCandidate is true.
    */
   private y.A.b flippedBlocks;
   /**
    * Maps each neighbor node to the list of accepted leaves that hang from it; targetNodes holds
    * the same neighbors in the order they were first seen, and assignLayers visits them in that
    * order.
    */
   private y.A.K groupsByTarget;
   private y.A.W targetNodes;
   /**
    * Set when any relation of type 2 (top) or -2 (bottom) exists, whether or not a leaf is
    * involved; createBlock uses these flags to keep leaves from moving past the first or last
    * layer.
    */
   private boolean hasTopFlag;
   private boolean hasBottomFlag;
   /**
    * May be null, and then matchesSameLayer accepts every edge.
    */
   private y.A.L sameLayerKey;
   /**
    * Created lazily the first time placeAdjacent reverses an edge; stays null when no edge was
    * reversed.
    */
   private y.A.A_2 reversedEdges;
   private y.E.a marker;
   /**
    * Filled by markCandidates and set back to null at the end of prepareCandidates, so only the
    * isCandidate checks inside that method see it.
    */
   private y.A.O flaggedNodes;
   /**
    * Stays null when neither a constraint key nor a sequence key is found; every reader treats
    * null as no extra information about a leaf.
    */
   private y.A.O nodeInfos;

   /**
    * The same-layer key is looked up by a fixed string key and may be null.
    */
   SameLayerCandidates(sA delegate, A_2 postProcessor, l data, y.G.mA graph) {
      this.sameLayerKey = graph.Ă("y.layout.hierarchic.incremental.UndirectedLayerer.SAME_LAYER_CANDIDATE_DPKEY");
      this.delegate = delegate;
      this.postProcessor = postProcessor;
      this.data = data;
   }

   /**
    * Works in two passes. First it collects the degree-one leaves with a zero-value edge. Then it
    * collects relation data for them and keeps only those that pass isCandidate, grouped by their
    * neighbor. Without a weight key it returns before any state is set, so anyCandidate stays
    * false.
    */
   void prepareCandidates(y.G.mA graph, y.A.L constraintKey) {
      int guard = d.ヽ;
      y.A.L weightKey = graph.Ă(y.G.Q.p.丄);
      if (weightKey == null) {
         return;
      }

      y.G.S.N groups = new y.G.S.N(graph);
      y.A.W leaves = new y.A.W();
      y.A.F nodes = graph.Ď();
      int status;
      while (true) {
         if (nodes.ă()) {
            y.A.V node = nodes.ĉ();
            int degree = node.degree();
            status = degree;
            if (guard != 0) {
               break;
            }

            // An isolated node gets a null edge, but degree == 1 is tested before isZeroWeight, so
            // a null edge never reaches that call.
            y.A.J edge = status > 0 ? node.edges().ċ() : null;
            if (!groups.Ă(node) && degree == 1 && isZeroWeight(edge, weightKey)) {
               leaves.add(node);
            }

            nodes.Ă();
            if (guard == 0) {
               continue;
            }
         }

         // Status 1 means no leaf was found, and the second phase is skipped entirely.
         status = leaves.isEmpty() ? 1 : 0;
         break;
      }

      if (status == 0) {
         y.A.L keyKey = graph.Ă(y.G.B.A_2.Ą);
         y.A.L rankKey = graph.Ă(y.G.Q.p.丑);
         y.A.L idKey = graph.Ă(y.G.y_2.ą);
         y.A.L nodeBundleKey = graph.Ă(y.G.C_2.ā);
         y.A.L firstEdgeGroupKey = graph.Ă(Q_2.Ą);
         y.A.L secondEdgeGroupKey = graph.Ă(Q_2.č);
         // Must run before the filtering loop, because hasConflictingNeighbor and hasOtherNeighbor
         // read the nodeInfos and flaggedNodes it fills.
         this.markCandidates(graph, leaves, idKey);
         this.marker = new y.E.a(graph);
         this.groupsByTarget = y.E.g.ă();
         this.targetNodes = new y.A.W();
         y.A.W accepted = new y.A.W();
         y.A.F cursor = leaves.Ƙ();

         while (cursor.ă()) {
            y.A.V leaf = cursor.ĉ();
            if (guard != 0) {
               break;
            }

            if (this.isCandidate(leaf, groups, idKey, keyKey, rankKey, constraintKey, nodeBundleKey, firstEdgeGroupKey, secondEdgeGroupKey)) {
               accepted.add(leaf);
               // The leaf has degree one, so its only neighbor is the target. Example: leaves a
               // and b both hang from t, which gives groupsByTarget t -> [a, b] and targetNodes
               // [t].
               y.A.V target = leaf.neighbors().ĉ();
               y.A.W group = (y.A.W) this.groupsByTarget.Ą(target);
               if (group == null) {
                  group = new y.A.W();
                  this.groupsByTarget.ā(target, group);
                  this.targetNodes.add(target);
               }

               group.add(leaf);
               this.anyCandidate = true;
            }

            cursor.Ă();
            if (guard != 0) {
               break;
            }
         }

         this.marker.ā(accepted);
      }

      groups.Ă();
      // flaggedNodes is only needed by the isCandidate checks above, so it is dropped here.
      this.flaggedNodes = null;
   }

   /**
    * The leaf is marked only while the router works on its single edge. It counts as routable when
    * the router returns null, an empty array, or only descriptors for which both ē and ą are
    * false. One descriptor with ē or ą set is enough to return false.
    */
   private boolean isRoutable(y.G.mA graph, k router, y.A.V leaf) {
      int guard = d.ヽ;
      this.marker.ā(leaf, true);
      S_2[] candidates = router.ā(graph, leaf.edges().ċ(), true);
      this.marker.Ă(leaf);
      if (candidates != null) {
         for (int index = 0; index < candidates.length; index++) {
            y.G.A_2 spec = candidates[index].getDescriptor();
            boolean fixed = spec.ē();
            if (guard != 0) {
               return fixed;
            }

            if (fixed || spec.ą()) {
               return false;
            }
         }
      }

      return true;
   }

   /**
    * Builds a NodeInfo for every leaf, keyed by keyOf. Relations from the per-node constraint
    * lists add flags and same-layer neighbors, and the edges of the sequence copy graph add the
    * upper and lower sides. If neither source key exists, nodeInfos stays null.
    */
   private void markCandidates(y.G.mA graph, y.A.W leaves, y.A.L idKey) {
      int guard = d.ヽ;
      y.A.L constraintsKey = graph.Ă(EB.ā);
      y.A.L sequenceKey = graph.Ă(GA.č);
      if (constraintsKey == null && sequenceKey == null) {
         return;
      }

      this.nodeInfos = y.E.g.ā();
      y.A.F cursor = leaves.Ƙ();
      Object source;

      collect:
      while (true) {
         constraints:
         {
            if (cursor.ă()) {
               Object key = keyOf(cursor.ĉ(), idKey);
               this.nodeInfos.ā(key, new NodeInfo());
               cursor.Ă();
               if (guard != 0) {
                  break constraints;
               }

               if (guard == 0) {
                  continue;
               }
            }

            if (constraintsKey != null) {
               // The constraint map is read once from the graph; it gives a list of items for each
               // node key.
               y.A.L constraintMap = (y.A.L) constraintsKey.Ą(graph);
               if (constraintMap != null) {
                  y.A.F nodes = graph.Ď();

                  nodeLoop:
                  while (true) {
                     boolean more = nodes.ă();

                     constraintLoop:
                     while (more) {
                        y.A.V node = nodes.ĉ();
                        Object key = keyOf(node, idKey);
                        y.A.b list = (y.A.b) constraintMap.Ą(key);
                        source = list;
                        if (guard != 0) {
                           break collect;
                        }

                        if (source != null) {
                           y.A.I items = list.Ɔ();

                           do {
                              if (!items.ă()) {
                                 break;
                              }

                              IA item = (IA) items.Ą();
                              // Only HB items take part; other item types are stepped over without
                              // effect.
                              more = item instanceof HB;
                              if (guard != 0) {
                                 continue constraintLoop;
                              }

                              relation:
                              {
                                 if (more) {
                                    HB relative = (HB) item;
                                    Object other = relative.getOtherNodeId();
                                    NodeInfo info = (NodeInfo) this.nodeInfos.Ą(key);
                                    NodeInfo otherInfo = (NodeInfo) this.nodeInfos.Ą(other);
                                    // The top and bottom flags are set for every relation of those
                                    // types, before it is checked whether a leaf is involved.
                                    if (relative.getType() == 2) {
                                       this.hasTopFlag = true;
                                    }

                                    if (relative.getType() == -2) {
                                       this.hasBottomFlag = true;
                                    }

                                    // A relation counts only if at least one of its two ends is a
                                    // leaf. A nonzero type flags each leaf end and records no
                                    // neighbor. Type 0 records each leaf end's partner as a
                                    // neighbor. Example: leaf a with a type-0 relation to leaf b
                                    // gives a.neighbors [b] and b.neighbors [a].
                                    if (info != null || otherInfo != null) {
                                       if (relative.getType() != 0) {
                                          if (info != null) {
                                             info.flagged = true;
                                          }

                                          if (otherInfo == null) {
                                             break relation;
                                          }

                                          otherInfo.flagged = true;
                                          if (guard == 0) {
                                             break relation;
                                          }
                                       }

                                       if (info != null) {
                                          info.addNeighbor(other);
                                       }

                                       if (otherInfo != null) {
                                          otherInfo.addNeighbor(key);
                                       }
                                    }
                                 }
                              }

                              items.Ă();
                           } while (guard == 0);
                        }

                        nodes.Ă();
                        if (guard != 0) {
                           break;
                        }

                        continue nodeLoop;
                     }

                     break;
                  }
               }
            }
         }

         // Without a sequence key the method is done after the constraint data.
         if (sequenceKey == null) {
            return;
         }

         source = sequenceKey.Ą(graph);
         break;
      }

      y.A.E copy = (y.A.E) source;
      if (copy != null) {
         // copyByKey leads from a node key to its copy node; keyByCopy is built as the inverse
         // over all graph nodes, so copy edges can be turned back into keys.
         Map copyByKey = (Map) copy.Ă(IB.ā).Ą(copy);
         y.A.L fixedKey = copy.Ă(IB.Ă);
         HashMap<Object, Object> keyByCopy = new HashMap<>();
         y.A.F nodes = graph.Ď();

         while (nodes.ă()) {
            Object key = keyOf(nodes.ĉ(), idKey);
            keyByCopy.put(copyByKey.get(key), key);
            nodes.Ă();
            if (guard != 0) {
               return;
            }

            if (guard != 0) {
               break;
            }
         }

         y.A.X edges = copy.ą();
         while (edges.ă()) {
            y.A.J edge = edges.ċ();
            Object sourceKey = keyByCopy.get(edge.source());
            Object targetKey = keyByCopy.get(edge.target());
            NodeInfo sourceInfo = (NodeInfo) this.nodeInfos.Ą(sourceKey);
            if (guard != 0) {
               return;
            }

            if (sourceInfo != null) {
               // Example: for a copy edge from u to v, u's info records v in lower and v's info
               // records u in upper. Ends that are not leaves have no info and are skipped.
               sourceInfo.addSide(targetKey, false);
            }

            NodeInfo targetInfo = (NodeInfo) this.nodeInfos.Ą(targetKey);
            if (targetInfo != null) {
               targetInfo.addSide(sourceKey, true);
            }

            edges.Ă();
            if (guard != 0) {
               break;
            }
         }

         if (fixedKey != null) {
            y.A.F copyNodes = copy.Ď();

            do {
               if (!copyNodes.ă()) {
                  return;
               }

               y.A.V copyNode = copyNodes.ĉ();
               Object value = fixedKey.Ą(copyNode);
               // Only Boolean values, true or false, put a node into flaggedNodes; null or other
               // values leave it out.
               if (Boolean.TRUE.equals(value) || Boolean.FALSE.equals(value)) {
                  if (this.flaggedNodes == null) {
                     this.flaggedNodes = y.E.g.ā();
                  }

                  this.flaggedNodes.ā(keyByCopy.get(copyNode), true);
               }

               copyNodes.Ă();
            } while (guard == 0);
         }
      }
   }

   /**
    * Rejects the leaf at the first rule it fails: the target also has degree one, the target is in
    * a group, the two ends give different groups.ă values, both port sides match, the edge has
    * constraints, the leaf's constraint is missing or has a nonzero ĉ, any edge or node bundle
    * exists, the key or rank differs, or the relation data points at another node.
    */
   private boolean isCandidate(y.A.V leaf, y.G.S.N groups, y.A.L idKey, y.A.L keyKey, y.A.L rankKey, y.A.L constraintKey, y.A.L nodeBundleKey, y.A.L firstEdgeGroupKey, y.A.L secondEdgeGroupKey) {
      y.A.J edge = leaf.edges().ċ();
      y.A.V target = edge.opposite(leaf);
      if (target.degree() == 1) {
         return false;
      } else if (groups.Ă(target)) {
         return false;
      } else if (groups.ă(leaf) != groups.ă(target)) {
         return false;
      } else if (this.hasMatchingEnds(edge)) {
         return false;
      } else if (this.hasEdgeConstraints(edge)) {
         return false;
      } else {
         // When a constraint key exists, a leaf with no constraint is rejected as well, not just
         // one with a nonzero ĉ.
         if (constraintKey != null) {
            d.D_2 constraint = (d.D_2) constraintKey.Ą(leaf);
            if (constraint == null || constraint.ĉ != 0) {
               return false;
            }
         }

         if (!hasEdgeBundle(edge, firstEdgeGroupKey) && !hasEdgeBundle(edge, secondEdgeGroupKey) && !hasNodeBundle(leaf, nodeBundleKey)) {
            if (hasDifferentKey(leaf, target, keyKey)) {
               return false;
            } else if (hasDifferentRank(leaf, target, rankKey)) {
               return false;
            } else if (this.hasConflictingNeighbor(leaf, target, idKey)) {
               return false;
            } else {
               return !this.hasOtherNeighbor(leaf, target, idKey);
            }
         } else {
            return false;
         }
      }
   }

   /**
    * True only when both side records exist and both report ਘ or both report ਗ; if either record
    * is null the ends never match.
    */
   private boolean hasMatchingEnds(y.A.J edge) {
      nA edgeData = this.data.ā(edge);
      y.G.w sourceSide = edgeData.č();
      y.G.w targetSide = edgeData.Ą();
      return sourceSide != null && targetSide != null ? sourceSide.ਘ() && targetSide.ਘ() || sourceSide.ਗ() && targetSide.ਗ() : false;
   }

   /**
    * True when the leaf or the target key is in flaggedNodes, or when the leaf's upper or lower
    * list holds any key other than the target's. Example: upper [t] gives false, but upper [t, x]
    * gives true as soon as x is reached.
    */
   private boolean hasOtherNeighbor(y.A.V leaf, y.A.V target, y.A.L idKey) {
      int guard = d.ヽ;
      if (this.nodeInfos != null) {
         Object key = keyOf(leaf, idKey);
         NodeInfo info = (NodeInfo) this.nodeInfos.Ą(key);
         if (info != null) {
            Object targetKey = keyOf(target, idKey);
            if (this.flaggedNodes != null && (this.flaggedNodes.Ă(targetKey) || this.flaggedNodes.Ă(key))) {
               return true;
            }

            y.A.b upper = info.upper();
            if (upper != null) {
               y.A.I cursor = upper.Ɔ();

               do {
                  if (!cursor.ă()) {
                     break;
                  }

                  Object other = cursor.Ą();
                  if (guard != 0) {
                     return false;
                  }

                  if (other != targetKey) {
                     return true;
                  }

                  cursor.Ă();
               } while (guard == 0);
            }

            y.A.b lower = info.lower();
            if (lower != null) {
               y.A.I cursor = lower.Ɔ();

               do {
                  if (!cursor.ă()) {
                     return false;
                  }

                  if (cursor.Ą() != targetKey) {
                     return true;
                  }

                  cursor.Ă();
               } while (guard == 0);
            }
         }
      }

      return false;
   }

   /**
    * A flagged leaf always conflicts. Otherwise any same-layer neighbor other than the target
    * counts. Example: neighbors [t] gives false, [t, x] gives true. A leaf without an info or
    * without neighbors has no conflict.
    */
   private boolean hasConflictingNeighbor(y.A.V leaf, y.A.V target, y.A.L idKey) {
      int guard = d.ヽ;
      if (this.nodeInfos != null) {
         Object key = keyOf(leaf, idKey);
         NodeInfo info = (NodeInfo) this.nodeInfos.Ą(key);
         if (info != null) {
            if (info.flagged) {
               return true;
            }

            Object targetKey = keyOf(target, idKey);
            y.A.b neighbors = info.neighbors();
            if (neighbors != null) {
               y.A.I cursor = neighbors.Ɔ();

               do {
                  if (!cursor.ă()) {
                     return false;
                  }

                  if (targetKey != cursor.Ą()) {
                     return true;
                  }

                  cursor.Ă();
               } while (guard == 0);
            }
         }
      }

      return false;
   }

   /**
    * Any one of the four edge-record values being non-null counts as a constraint.
    */
   private boolean hasEdgeConstraints(y.A.J edge) {
      nA edgeData = this.data.ā(edge);
      return !(edgeData.Č() == null && edgeData.ĉ() == null && edgeData.ē() == null && edgeData.Ă() == null);
   }

   /**
    * A leaf without a rank never differs. A leaf with a rank differs from a target that has none,
    * and otherwise the two ranks are compared with compareTo.
    */
   private static boolean hasDifferentRank(y.A.V leaf, y.A.V target, y.A.L rankKey) {
      if (rankKey != null) {
         L leafRank = (L) rankKey.Ą(leaf);
         L targetRank = (L) rankKey.Ą(target);
         if (leafRank != null) {
            return targetRank != null ? leafRank.compareTo(targetRank) != 0 : true;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * A leaf without a key never differs; otherwise the two values are compared with !=.
    */
   private static boolean hasDifferentKey(y.A.V leaf, y.A.V target, y.A.L keyKey) {
      if (keyKey != null) {
         Object leafKey = keyKey.Ą(leaf);
         Object targetKey = keyKey.Ą(target);
         if (leafKey != null) {
            return leafKey != targetKey;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   private static boolean isZeroWeight(y.A.J edge, y.A.L weightKey) {
      return weightKey.ă(edge) == 0.0D;
   }

   /**
    * Only a non-null, non-empty collection counts as a bundle.
    */
   private static boolean hasEdgeBundle(y.A.J edge, y.A.L groupKey) {
      return groupKey != null && groupKey.Ą(edge) != null && !((Collection) groupKey.Ą(edge)).isEmpty();
   }

   /**
    * Counts as a bundle only when the bundle object exists and its ă value is positive.
    */
   private static boolean hasNodeBundle(y.A.V node, y.A.L bundleKey) {
      return bundleKey != null && bundleKey.Ą(node) != null && ((y.G.C_2) bundleKey.Ą(node)).ă() > 0;
   }

   /**
    * Builds a block per target, fixes its neighboring layers and adds at most one new layer on
    * each end for blocks that lack one. It then places every block's above and below leaves before
    * any same-layer leaves, so the layer lookups in placeSame see the final layer list. Flipped
    * blocks keep their same-layer leaves for applyFlips.
    */
   void assignLayers(y.G.mA graph, t layers) {
      int guard = d.ヽ;
      if (!this.anyCandidate) {
         return;
      }

      y.A.b blocks = new y.A.b();
      this.flippedBlocks = new y.A.b();
      y.A.L idKey = graph.Ă(y.G.y_2.ą);
      k router = k.ā((y.A.E) graph);
      boolean needsLastLayer = false;
      boolean needsFirstLayer = false;
      y.A.F targets = this.targetNodes.Ƙ();

      while (targets.ă()) {
         y.A.V target = targets.ĉ();
         y.A.W group = (y.A.W) this.groupsByTarget.Ą(target);
         if (group != null) {
            Block block = this.createBlock(graph, layers, router, idKey, target, group);
            // The block's layer is the one layers.Ă returns for the target's ć value; assignLayer
            // looks for the nearest qualifying layer on each side of it.
            block.assignLayer(layers, layers.Ă(block.nodeInfo.ć()));
            // A new layer is needed only when a block has leaves for a side but assignLayer found
            // no layer there.
            if (!block.above.isEmpty() && block.firstLayer == null) {
               needsFirstLayer = true;
            }

            if (!block.below.isEmpty() && block.lastLayer == null) {
               needsLastLayer = true;
            }

            blocks.add(block);
            if (block.flipped) {
               this.flippedBlocks.add(block);
            }
         }

         targets.Ă();
         if (guard != 0) {
            break;
         }
      }

      s firstLayer = null;
      if (needsFirstLayer) {
         firstLayer = layers.ā((byte) 0, 0);
      }

      s lastLayer = null;
      if (needsLastLayer) {
         // The position argument is read after the first layer may have been added, so it reflects
         // any change that call made to layers.Ă().
         lastLayer = layers.ā((byte) 0, layers.Ă());
      }

      y.A.I cursor;
      Block block = null;
      Block current = null;
      boolean pending;

      prepare:
      {
         if (needsFirstLayer || needsLastLayer) {
            cursor = blocks.Ɔ();

            do {
               if (!cursor.ă()) {
                  break;
               }

               block = (Block) cursor.Ą();
               current = block;
               if (guard != 0) {
                  pending = true;
                  break prepare;
               }

               if (current != null) {
                  // The shared new layers only fill empty slots, so layers found by assignLayer
                  // are kept.
                  if (block.firstLayer == null) {
                     block.firstLayer = firstLayer;
                  }

                  if (block.lastLayer == null) {
                     block.lastLayer = lastLayer;
                  }
               }

               cursor.Ă();
            } while (guard == 0);
         }

         // Every block places its below and above leaves before any block places same-layer
         // leaves.
         cursor = blocks.Ɔ();

         while (true) {
            if (cursor.ă()) {
               ((Block) cursor.Ą()).placeAll(graph);
               cursor.Ă();
               if (guard != 0) {
                  pending = false;
                  break;
               }

               if (guard == 0) {
                  continue;
               }
            }

            cursor = blocks.Ɔ();
            pending = false;
            break;
         }
      }

      // Second pass: same-layer leaves are placed only for blocks that are not flipped. A null
      // edge handler is enough here, because placeSame uses it only for flipped blocks.
      while (true) {
         if (pending) {
            if (!current.flipped) {
               block.placeAllSame(graph, layers, null);
            }

            cursor.Ă();
            if (guard == 0) {
               pending = false;
               continue;
            }
         } else if (cursor.ă()) {
            block = (Block) cursor.Ą();
            if (guard == 0) {
               current = block;
               pending = true;
               continue;
            }

            return;
         }

         break;
      }

      // After the above and below placements, the post-processor runs ā, Ć and Ą on the layers;
      // applyFlips later runs only Ć and Ą.
      this.postProcessor.ā(layers);
      this.postProcessor.Ć(layers);
      this.postProcessor.Ą(layers);
   }

   /**
    * For each flipped block, balances its left and right lists first and then places them next to
    * the block node, with the given edge handler routing each moved edge.
    */
   void applyFlips(y.G.mA graph, t layers, lA edgeHandler) {
      int guard = d.ヽ;
      if (this.anyCandidate && !this.flippedBlocks.isEmpty()) {
         y.A.I cursor = this.flippedBlocks.Ɔ();

         while (cursor.ă()) {
            Block block = (Block) cursor.Ą();
            block.balance();
            block.placeAllSame(graph, layers, edgeHandler);
            cursor.Ă();
            if (guard != 0) {
               return;
            }

            if (guard != 0) {
               break;
            }
         }

         this.postProcessor.Ć(layers);
         this.postProcessor.Ą(layers);
      }
   }

   private boolean matchesSameLayer(y.A.J edge) {
      return this.sameLayerKey == null || this.sameLayerKey.Ă(edge);
   }

   /**
    * Assigns every leaf of the group to one of four sides in two passes. The first pass uses
    * relation data and port sides; the second spreads leaves that are still unplaced. The block is
    * then flipped only if every left and every right leaf stays routable; the first failure clears
    * the flag.
    */
   private Block createBlock(y.G.mA graph, t layers, k router, y.A.L idKey, y.A.V target, y.A.W group) {
      int guard = d.ヽ;
      Block block = new Block(target, layers);
      int layer = block.nodeInfo.ć();
      // A block counts as at the bottom or top only when a relation of that kind exists and the
      // target sits on the last or first layer index.
      boolean atBottom = this.hasBottomFlag && layer == layers.Ă() - 1;
      boolean atTop = this.hasTopFlag && layer == 0;
      y.E.m placed = new y.E.m();
      y.A.F cursor = group.Ƙ();
      y.A.V leaf = null;
      boolean checking;

      while (true) {
         if (cursor.ă()) {
            leaf = cursor.ĉ();
            this.marker.ā(leaf, true);
            y.A.J edge = leaf.edges().ċ();
            if (guard != 0) {
               checking = true;
               break;
            }

            NodeInfo info = this.nodeInfos != null ? (NodeInfo) this.nodeInfos.Ą(keyOf(leaf, idKey)) : null;
            boolean sameLayer = this.matchesSameLayer(edge);

            assign:
            {
               if (this.neighborsContain(target, idKey, info)) {
                  // Same-layer neighbors go to the shorter side, and ties go right. Example: left
                  // 1, right 1 puts the leaf right.
                  if (block.leftNodes.size() < block.rightNodes.size()) {
                     block.leftNodes.add(leaf);
                     if (guard != 0) {
                        block.rightNodes.add(leaf);
                     }
                  } else {
                     block.rightNodes.add(leaf);
                  }

                  placed.ā(leaf);
                  if (guard == 0) {
                     break assign;
                  }
               }

               // Rules marked with markNode come from relation data or port sides, and balance
               // will not move those leaves.
               if (sameLayer && this.inLower(target, idKey, info)) {
                  block.leftNodes.add(leaf);
                  placed.ā(leaf);
                  block.markNode(leaf);
                  if (guard == 0) {
                     break assign;
                  }
               }

               if (sameLayer && this.inUpper(target, idKey, info)) {
                  block.rightNodes.add(leaf);
                  placed.ā(leaf);
                  block.markNode(leaf);
                  if (guard == 0) {
                     break assign;
                  }
               }

               if (this.addToBlock(leaf, block, atTop, atBottom, sameLayer)) {
                  placed.ā(leaf);
               }
            }

            this.marker.Ă(leaf);
            cursor.Ă();
            if (guard == 0) {
               continue;
            }
         }

         // leaves that no rule placed are spread over the remaining sides
         y.A.F rest = group.Ƙ();

         while (true) {
            if (rest.ă()) {
               y.A.V other = rest.ĉ();
               boolean done = placed.ă(other);
               if (guard == 0) {
                  fallback:
                  {
                     if (!done) {
                        this.marker.ā(other, true);
                        y.A.J edge = other.edges().ċ();
                        this.marker.Ă(other);
                        boolean sameLayer = this.matchesSameLayer(edge);
                        if (sameLayer && block.rightNodes.isEmpty()) {
                           block.rightNodes.add(other);
                           if (guard == 0) {
                              break fallback;
                           }
                        }

                        if (sameLayer && block.leftNodes.isEmpty()) {
                           block.leftNodes.add(other);
                           if (guard == 0) {
                              break fallback;
                           }
                        }

                        // With both flags set, the leaf stays in the same layer on the right
                        // instead of leaving the layer.
                        if (atBottom && atTop) {
                           block.rightNodes.add(other);
                           if (guard == 0) {
                              break fallback;
                           }
                        }

                        if (atBottom) {
                           block.above.add(other);
                           if (guard == 0) {
                              break fallback;
                           }
                        }

                        if (atTop) {
                           block.below.add(other);
                           if (guard == 0) {
                              break fallback;
                           }
                        }

                        // Spreads the rest evenly. Example: above 1 and below 2 puts the leaf
                        // above; on a tie it goes below.
                        if (block.below.size() > block.above.size()) {
                           block.above.add(other);
                           if (guard != 0) {
                              block.below.add(other);
                           }
                        } else {
                           block.below.add(other);
                        }
                     }
                  }

                  rest.Ă();
                  if (guard == 0) {
                     continue;
                  }

                  block.flipped = true;
               }
            } else {
               // A block is flipped once all leaves have a side; the routability checks below may
               // clear the flag again.
               block.flipped = true;
            }

            // the same-layer placement only holds if every same-layer edge can still be routed
            y.A.F left = block.leftNodes.Ƙ();
            boolean routable;

            while (true) {
               check:
               {
                  if (left.ă()) {
                     routable = this.isRoutable(graph, router, left.ĉ());
                     if (guard != 0) {
                        break;
                     }

                     if (!routable) {
                        block.flipped = false;
                        if (guard == 0) {
                           break check;
                        }
                     }

                     left.Ă();
                     if (guard == 0) {
                        continue;
                     }
                  }
               }

               // When a left leaf was not routable, flipped is already false, and the block is
               // returned without checking the right leaves.
               routable = block.flipped;
               break;
            }

            if (routable) {
               cursor = block.rightNodes.Ƙ();
               checking = false;
               break;
            }

            return block;
         }

         break;
      }

      while (true) {
         if (!checking) {
            if (cursor.ă()) {
               leaf = cursor.ĉ();
               checking = true;
               continue;
            }

            break;
         }

         // The right leaves are checked in the same way; the first one that fails clears flipped
         // and ends the loop.
         if (!this.isRoutable(graph, router, leaf)) {
            block.flipped = false;
            if (guard == 0) {
               break;
            }
         }

         cursor.Ă();
         if (guard != 0) {
            break;
         }

         checking = false;
      }

      return block;
   }

   /**
    * Uses the port-side records of the leaf's edge. The leaf end uses Ą when the leaf is the
    * edge's source and č otherwise. A side counts as fixed when it exists and ਝ is false. With
    * neither end fixed, the method returns false and the leaf is left for the fallback pass.
    */
   private boolean addToBlock(y.A.V leaf, Block block, boolean atTop, boolean atBottom, boolean sameLayer) {
      y.A.J edge = leaf.edges().ċ();
      nA edgeData = this.data.ā(edge);
      y.G.w leafSide = edge.source() == leaf ? edgeData.Ą() : edgeData.č();
      y.G.w targetSide = edge.source() == leaf ? edgeData.č() : edgeData.Ą();
      boolean leafFixed = leafSide != null && !leafSide.ਝ();
      boolean targetFixed = targetSide != null && !targetSide.ਝ();
      if (!leafFixed && !targetFixed) {
         return false;
      } else if (!leafFixed) {
         // Only the target end is fixed. Without the same-layer key, ਚ or ਙ leaves the leaf
         // unplaced; ਘ puts it above and ਗ below, unless the matching top or bottom flag holds,
         // and otherwise it goes right for ਙ and left for anything else.
         if (!sameLayer && (targetSide.ਚ() || targetSide.ਙ())) {
            return false;
         } else if (targetSide.ਘ() && !atTop) {
            block.above.add(leaf);
            return true;
         } else if (targetSide.ਗ() && !atBottom) {
            block.below.add(leaf);
            return true;
         } else if (targetSide.ਙ()) {
            block.rightNodes.add(leaf);
            block.markNode(leaf);
            return true;
         } else {
            block.leftNodes.add(leaf);
            block.markNode(leaf);
            return true;
         }
      } else if (!targetFixed) {
         // Mirror case with only the leaf end fixed: ਘ and ਗ point the other way, and ਙ goes left
         // instead of right.
         if (!sameLayer && (leafSide.ਚ() || leafSide.ਙ())) {
            return false;
         } else if (leafSide.ਘ() && !atBottom) {
            block.below.add(leaf);
            return true;
         } else if (leafSide.ਗ() && !atTop) {
            block.above.add(leaf);
            return true;
         } else if (leafSide.ਙ()) {
            block.leftNodes.add(leaf);
            block.markNode(leaf);
            return true;
         } else {
            block.rightNodes.add(leaf);
            block.markNode(leaf);
            return true;
         }
      } else if (leafSide.ਚ() && targetSide.ਚ() || leafSide.ਙ() && targetSide.ਙ()) {
         // Both ends fixed with the same ਚ or ਙ: the leaf leaves the layer, toward the side that a
         // top or bottom flag leaves open, or else toward the shorter of above and below, with
         // ties going below.
         if (atTop) {
            block.below.add(leaf);
            return true;
         } else if (atBottom) {
            block.above.add(leaf);
            return true;
         } else if (block.above.size() < block.below.size()) {
            block.above.add(leaf);
            return true;
         } else {
            block.below.add(leaf);
            return true;
         }
      } else if (!atBottom && (leafSide.ਘ() && !targetSide.ਘ() || leafSide.ਚ() && targetSide.ਗ() || leafSide.ਙ() && targetSide.ਗ())) {
         block.below.add(leaf);
         return true;
      } else if (!atTop && (leafSide.ਗ() && !targetSide.ਗ() || leafSide.ਚ() && targetSide.ਘ() || leafSide.ਙ() && targetSide.ਘ())) {
         block.above.add(leaf);
         return true;
      } else if (sameLayer && leafSide.ਚ() && targetSide.ਙ()) {
         block.rightNodes.add(leaf);
         block.markNode(leaf);
         return true;
      } else if (sameLayer && leafSide.ਙ() && targetSide.ਚ()) {
         block.leftNodes.add(leaf);
         block.markNode(leaf);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Compares keys with equals and returns on the first match; false when there is no info or no
    * neighbor list.
    */
   private boolean neighborsContain(y.A.V node, y.A.L idKey, NodeInfo info) {
      int guard = d.ヽ;
      if (info != null && info.neighbors != null) {
         Object key = keyOf(node, idKey);
         y.A.I cursor = info.neighbors.Ɔ();

         do {
            if (!cursor.ă()) {
               break;
            }

            boolean found = cursor.Ą().equals(key);
            if (guard != 0) {
               return found;
            }

            if (found) {
               return true;
            }

            cursor.Ă();
         } while (guard == 0);
      }

      return false;
   }

   private boolean inLower(y.A.V node, y.A.L idKey, NodeInfo info) {
      return info != null && info.lowerContains(keyOf(node, idKey));
   }

   private boolean inUpper(y.A.V node, y.A.L idKey, NodeInfo info) {
      return info != null && info.upperContains(keyOf(node, idKey));
   }

   /**
    * Hands every edge recorded by placeAdjacent to the delegate again; does nothing when none was
    * reversed.
    */
   void applyReversed(y.G.mA graph) {
      int guard = d.ヽ;
      if (this.reversedEdges != null) {
         y.A.X edges = this.reversedEdges.ƕ();

         do {
            if (!edges.ă()) {
               return;
            }

            this.delegate.ā(graph, this.data, edges.ċ());
            edges.Ă();
         } while (guard == 0);
      }
   }

   /**
    * Copies Ċ from source to target only when the source has one, the target has none and the
    * target is a gA.
    */
   private static void copyInfo(PA target, PA source) {
      if (source.Ċ() != null && target.Ċ() == null && target instanceof gA) {
         ((gA) target).Ă(source.Ċ());
      }
   }

   /**
    * Uses the node's id when the id key exists and gives a value, otherwise the node itself.
    * Example: a node with no id value is its own key, so relation data that uses ids will not
    * match it.
    */
   private static Object keyOf(y.A.V node, y.A.L idKey) {
      return idKey != null && idKey.Ą(node) != null ? idKey.Ą(node) : node;
   }

   /**
    * Relation data for one leaf. neighbors holds same-layer partners, upper and lower hold
    * sequence partners, and flagged is set by any nonzero relation type. Each list is created on
    * first use, so null means empty.
    */
   private static class NodeInfo {
      private boolean flagged;
      private y.A.b neighbors;
      private y.A.b upper;
      private y.A.b lower;

      void addNeighbor(Object node) {
         if (this.neighbors == null) {
            this.neighbors = new y.A.b();
         }

         this.neighbors.add(node);
      }

      y.A.b neighbors() {
         return this.neighbors;
      }

      /**
       * true adds the node to upper only; false adds it to lower.
       */
      void addSide(Object node, boolean upperSide) {
         if (upperSide) {
            if (this.upper == null) {
               this.upper = new y.A.b();
            }

            this.upper.add(node);
            if (d.ヽ == 0) {
               return;
            }
         }

         if (this.lower == null) {
            this.lower = new y.A.b();
         }

         this.lower.add(node);
      }

      y.A.b upper() {
         return this.upper;
      }

      y.A.b lower() {
         return this.lower;
      }

      boolean upperContains(Object node) {
         return this.upper != null && this.upper.contains(node);
      }

      boolean lowerContains(Object node) {
         return this.lower != null && this.lower.contains(node);
      }
   }

   /**
    * One block per target node. leftNodes and rightNodes stay in the target's layer, above goes to
    * firstLayer and below to lastLayer. Leaves in marked were placed by a rule and are not moved
    * by balance.
    */
   private class Block {
      private final y.A.V node;
      private final PA nodeInfo;
      private final y.A.W rightNodes = new y.A.W();
      private final y.A.W leftNodes = new y.A.W();
      private final y.A.W below = new y.A.W();
      private final y.A.W above = new y.A.W();
      private s firstLayer;
      private s lastLayer;
      private boolean flipped;
      private y.A.K marked;

      private Block(y.A.V node, t layers) {
         this.node = node;
         this.nodeInfo = SameLayerCandidates.this.data.ā(node);
      }

      /**
       * Sets neighboring layers only when some leaf must leave the target's layer. With a single
       * layer both stay null. On the last index only firstLayer is searched, on index 0 only
       * lastLayer, and otherwise both. Example: index 2 of 5 searches 1, 0 downwards and 3, 4
       * upwards.
       */
      private void assignLayer(t layers, s layer) {
         int guard = d.ヽ;
         if (!this.above.isEmpty() || !this.below.isEmpty()) {
            if (layers.Ă() == 1) {
               this.firstLayer = null;
               this.lastLayer = null;
               if (guard == 0) {
                  return;
               }
            }

            int index = layer.ă();
            if (index == layers.Ă() - 1) {
               this.firstLayer = this.findPrev(layers, index);
               this.lastLayer = null;
               if (guard == 0) {
                  return;
               }
            }

            if (index == 0) {
               this.firstLayer = null;
               this.lastLayer = this.findNext(layers, index);
               if (guard == 0) {
                  return;
               }
            }

            this.firstLayer = this.findPrev(layers, index);
            this.lastLayer = this.findNext(layers, index);
         }
      }

      /**
       * Returns the first layer below index, going down, whose ą is zero, or null when none
       * qualifies.
       */
      private s findPrev(t layers, int index) {
         int guard = d.ヽ;

         for (int current = index - 1; current >= 0; --current) {
            s layer = layers.Ă(current);
            if (layer.ą() == 0) {
               return layer;
            }

            if (guard != 0) {
               break;
            }
         }

         return null;
      }

      private s findNext(t layers, int index) {
         int guard = d.ヽ;

         for (int current = index + 1; current < layers.Ă(); ++current) {
            s layer = layers.Ă(current);
            if (layer.ą() == 0) {
               return layer;
            }

            if (guard != 0) {
               break;
            }
         }

         return null;
      }

      /**
       * Puts each leaf of one side into the chosen neighboring layer; the layer is not null here,
       * because assignLayers fills every empty slot of a block with a non-empty side. An edge
       * whose source now has a larger ć than its target is handed to the delegate and recorded for
       * applyReversed.
       */
      private void placeAdjacent(y.G.mA graph, boolean lowerSide) {
         int guard = d.ヽ;
         y.A.W nodes = lowerSide ? this.below : this.above;
         if (!nodes.isEmpty()) {
            SameLayerCandidates.this.marker.ā(nodes, true);
            s layer = lowerSide ? this.lastLayer : this.firstLayer;
            y.A.F cursor = nodes.Ƙ();

            while (cursor.ă()) {
               y.A.V leaf = cursor.ĉ();
               layer.ā(leaf);
               SameLayerCandidates.copyInfo(SameLayerCandidates.this.data.ā(leaf), this.nodeInfo);
               y.A.J edge = leaf.edges().ċ();
               // edges that now point upwards are reversed
               if (SameLayerCandidates.this.data.ā(edge.source()).ć() > SameLayerCandidates.this.data.ā(edge.target()).ć()) {
                  SameLayerCandidates.this.delegate.ā(graph, SameLayerCandidates.this.data, edge);
                  if (SameLayerCandidates.this.reversedEdges == null) {
                     SameLayerCandidates.this.reversedEdges = new y.A.A_2();
                  }

                  SameLayerCandidates.this.reversedEdges.add(edge);
               }

               cursor.Ă();
               if (guard != 0) {
                  break;
               }
            }
         }
      }

      /**
       * Puts each leaf of one side into the target's layer. For a flipped block the layer order is
       * rewritten: example, [x, t, y] with right leaf r gives [x, t, r, y], while a left leaf is
       * inserted at t's old index and so lands just before t. The moved edge is then passed to the
       * edge handler.
       */
      private void placeSame(y.G.mA graph, t layers, lA edgeHandler, boolean rightSide) {
         int guard = d.ヽ;
         y.A.W nodes = rightSide ? this.rightNodes : this.leftNodes;
         if (!nodes.isEmpty()) {
            SameLayerCandidates.this.marker.ā(nodes, true);
            s layer = layers.Ă(this.nodeInfo.ć());
            y.A.F cursor = nodes.Ƙ();

            while (cursor.ă()) {
               y.A.V leaf = cursor.ĉ();
               layer.ā(leaf);
               SameLayerCandidates.copyInfo(SameLayerCandidates.this.data.ā(leaf), this.nodeInfo);
               if (this.flipped) {
                  // move the leaf right next to the block node
                  y.A.W order = layer.Ă();
                  order.remove(leaf);
                  int index = order.indexOf(this.node);
                  if (rightSide) {
                     order.add(index + 1, leaf);
                     if (guard != 0) {
                        order.add(index, leaf);
                     }
                  } else {
                     order.add(index, leaf);
                  }

                  layer.ā(order);
                  edgeHandler.Ă(graph, leaf.edges().ċ());
               }

               cursor.Ă();
               if (guard != 0) {
                  break;
               }
            }
         }
      }

      void placeAll(y.G.mA graph) {
         // Below leaves are placed before above leaves, and in placeAllSame right leaves come
         // before left ones.
         this.placeAdjacent(graph, true);
         this.placeAdjacent(graph, false);
      }

      void placeAllSame(y.G.mA graph, t layers, lA edgeHandler) {
         this.placeSame(graph, layers, edgeHandler, true);
         this.placeSame(graph, layers, edgeHandler, false);
      }

      /**
       * Moves unmarked nodes from the filled side to the empty side so that both sides of the
       * block node carry about the same number of nodes and edges.
       */
      void balance() {
         int guard = d.ヽ;
         // Only a block with exactly one filled side and a nonzero nodeInfo.ā() value is balanced.
         if (this.leftNodes.isEmpty() && this.rightNodes.isEmpty() || !this.leftNodes.isEmpty() && !this.rightNodes.isEmpty() || this.nodeInfo.ā() == 0) {
            return;
         }

         int leftCount = this.leftNodes.size();
         int rightCount = this.rightNodes.size();
         boolean leftAdjacent = false;
         boolean rightAdjacent = false;
         int position = this.nodeInfo.ą();
         y.A.P cell = this.nodeInfo.Ď();
         int status;

         while (true) {
            if (cell != null) {
               // Counts the block node's edges toward each side. A neighbor with a larger ą counts
               // right, and an equal or smaller one counts left; a difference of exactly one marks
               // that side as adjacent.
               y.A.V neighbor = ((y.A.J) cell.getInfo()).opposite(this.node);
               int neighborPosition = SameLayerCandidates.this.data.ā(neighbor).ą();
               status = neighborPosition;
               if (guard != 0) {
                  break;
               }

               if (status > position) {
                  ++rightCount;
                  if (guard != 0) {
                     ++leftCount;
                  }
               } else {
                  ++leftCount;
               }

               adjacency:
               {
                  if (neighborPosition - position == 1) {
                     rightAdjacent = true;
                     if (guard == 0) {
                        break adjacency;
                     }
                  }

                  if (position - neighborPosition == 1) {
                     leftAdjacent = true;
                  }
               }

               cell = cell.getNext();
               if (guard == 0) {
                  continue;
               }
            }

            status = this.leftNodes.isEmpty() ? 1 : 0;
            break;
         }

         // Left is empty, so unmarked right leaves are the ones that can move; if none exists,
         // nothing changes.
         if (status != 0) {
            y.A.b movable = null;
            y.A.P candidate = this.rightNodes.getFirst();
            boolean flag;

            while (true) {
               if (candidate != null) {
                  flag = this.isMarked((y.A.V) candidate.getInfo());
                  if (guard != 0) {
                     break;
                  }

                  if (!flag) {
                     if (movable == null) {
                        movable = new y.A.b();
                     }

                     movable.add(candidate);
                  }

                  candidate = candidate.getNext();
                  if (guard == 0) {
                     continue;
                  }
               }

               if (movable == null) {
                  return;
               }

               flag = leftAdjacent;
               break;
            }

            // If the empty side has no adjacent edge but the filled side has one, one movable leaf
            // moves over first.
            if (!flag && rightAdjacent) {
               y.A.P moved = (y.A.P) movable.Ƈ();
               this.leftNodes.add(moved.getInfo());
               ++leftCount;
               this.rightNodes.ā(moved);
               --rightCount;
            }

            // Moves (right + 1 - left) / 2 leaves while the gap exceeds one. Example: left 1,
            // right 4 gives 2 moves, ending at left 3, right 2.
            if (leftCount + 1 < rightCount) {
               int moves = (rightCount + 1 - leftCount) / 2;
               int count = 0;

               do {
                  if (count >= moves || movable.size() <= 0) {
                     return;
                  }

                  y.A.P moved = (y.A.P) movable.Ƈ();
                  this.leftNodes.add(moved.getInfo());
                  ++leftCount;
                  this.rightNodes.ā(moved);
                  --rightCount;
                  ++count;
               } while (guard == 0);
            }

            return;
         }

         // Mirror of the case above, for an empty right side.
         if (this.rightNodes.isEmpty()) {
            y.A.b movable = null;
            y.A.P candidate = this.leftNodes.getFirst();
            boolean flag;

            while (true) {
               if (candidate != null) {
                  flag = this.isMarked((y.A.V) candidate.getInfo());
                  if (guard != 0) {
                     break;
                  }

                  if (!flag) {
                     if (movable == null) {
                        movable = new y.A.b();
                     }

                     movable.add(candidate);
                  }

                  candidate = candidate.getNext();
                  if (guard == 0) {
                     continue;
                  }
               }

               if (movable == null) {
                  return;
               }

               flag = rightAdjacent;
               break;
            }

            if (!flag && leftAdjacent) {
               y.A.P moved = (y.A.P) movable.Ƈ();
               this.rightNodes.add(moved.getInfo());
               ++rightCount;
               this.leftNodes.ā(moved);
               --leftCount;
            }

            if (rightCount + 1 < leftCount) {
               int moves = (leftCount + 1 - rightCount) / 2;
               int count = 0;

               do {
                  if (count >= moves || movable.size() <= 0) {
                     return;
                  }

                  y.A.P moved = (y.A.P) movable.Ƈ();
                  this.rightNodes.add(moved.getInfo());
                  ++rightCount;
                  this.leftNodes.ā(moved);
                  --leftCount;
                  ++count;
               } while (guard == 0);
            }

            return;
         }
      }

      boolean isMarked(y.A.V leaf) {
         return this.marked != null && this.marked.Ă(leaf);
      }

      void markNode(y.A.V leaf) {
         if (this.marked == null) {
            this.marked = y.E.g.ă();
         }

         this.marked.ā(leaf, true);
      }
   }
}
