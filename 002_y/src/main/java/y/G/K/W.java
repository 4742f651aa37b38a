/*
 * Builds a layout for a graph in phases around a growing set of kept edges,
 * seriesParallelEdgesSet, then hands the other edges to a second layouter. The entry Ă records the
 * original edges and sets group nodes aside. It reverses the edges KA.Ă marks and adds helper
 * edges and nodes: links for sources, a common root, a center or sink. The kept set starts from a
 * first-in-edge tree and grows from chains of nodes. For graphs with graph.Ċ() under 300 it also
 * grows by trial: each change is applied, judged by checkGraph, then kept or undone. With only
 * kept edges shown it calls Ɓ, then undoes every change, deletes every edge it added, and runs
 * layouter on a selection of edges outside the kept set.
 */
package y.G.K;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import y.A.X;
import y.E.a;
import y.E.g;
import y.F.KA;
import y.F.RA;
import y.G.C.A._A;
import y.G.O_2;
import y.G.S_2;
import y.G.XA;
import y.G.ZA;
import y.G.h;
import y.G.mA;
import y.G.sA;
import y.G.y_2;

/**
 * Holds the layouter for the last step, the key the edge selection is registered under, the
 * per-run context, and a listener told the selection after each run.
 */
class W extends XA {
   /**
    * Key under which runLayouter registers the selection; it starts as y_2.Ă, and when null
    * runLayouter neither saves nor registers a provider.
    */
   private Object nodeKey;
   /**
    * Run at the end of Ă; runLayouter sets its selected-edges options only while it is an _A.
    */
   private y_2 layouter;
   /**
    * Set at the start of each full run of Ă; the trial loops stop once its ą() is true, so the
    * helper passes need Ă to have set it first.
    */
   private y.F.Q context;
   /**
    * Ă calls ā on it without a null check, so setListener must be called before a graph reaches
    * the final step.
    */
   private S listener;

   /**
    * Both the layouter and the key can be replaced with the setters before a run.
    */
   public W() {
      _A coreLayouter = new _A();
      coreLayouter.getDefaultDescriptor().Ă((byte)3);
      this.layouter = coreLayouter;
      this.nodeKey = y_2.Ă;
   }

   /**
    * Accepts every graph, null included.
    */
   public boolean ā(mA graph) {
      return true;
   }

   /**
    * For each node of graph.Ď() in order, keeps the in-edge with the smallest weights.ă value. A
    * node with no in-edges adds null, so the list has one entry per node.
    */
   private static y.A.A_2 minInEdges(y.A.E graph, y.A.L weights) {
      // flag holds V.ଊ; throughout this class the loops leave early or take a side branch when it
      // is nonzero, and these comments follow the path taken when it is zero.
      int flag = V.ଊ;
      y.A.A_2 result = new y.A.A_2();
      y.A.F nodes = graph.Ď();

      while(nodes.ă()) {
         y.A.V node = nodes.ĉ();
         y.A.J minEdge = null;
         X inEdges = node.inEdges();

         while(inEdges.ă()) {
            // Only a strictly smaller weight replaces the current pick, so the first minimum wins:
            // weights 2, 1, 1 pick the second edge, and a constant weight picks the first in-edge.
            if (minEdge == null || weights.ă(minEdge) > weights.ă(inEdges.ċ())) {
               minEdge = inEdges.ċ();
            }

            inEdges.Ă();
            if (flag != 0) {
               break;
            }
         }

         // A null added here for a source node becomes one extra element when the caller builds a
         // HashSet from the list.
         result.add(minEdge);
         nodes.Ă();
         if (flag != 0) {
            break;
         }
      }

      return result;
   }

   /**
    * Passes each edge of graph.ą() that is not in keptEdges to hider.ă; the caller must release
    * the same hider with Ċ afterwards.
    */
   private static void hideEdgesNotIn(mA graph, a hider, Set keptEdges) {
      int flag = V.ଊ;
      X edges = graph.ą();

      while(edges.ă()) {
         if (!keptEdges.contains(edges.ċ())) {
            hider.ă(edges.ċ());
         }

         edges.Ă();
         if (flag != 0) {
            break;
         }
      }

   }

   /**
    * Every trial in the passes below is judged by this result; tester is null for large or grouped
    * graphs, and A_2.ā gets null as its second argument.
    */
   private boolean checkGraph(mA graph, G tester) {
      this.context.ą();
      return A_2.ā(graph, null, tester);
   }

   /**
    * Trial pass: a node is a candidate when one of its out-edges is in spEdges but is not
    * original. For each candidate it tries each original out-edge in place of that edge. Rounds
    * repeat while the last one kept a swap and context.ą() is false, and the hider is released at
    * the end.
    */
   private void applyLayoutPass(mA graph, y.A.W nodes, Set spEdges, y.A.L originalEdges, G tester) {
      int flag = V.ଊ;
      y.A.W candidates = new y.A.W();
      // Both maps are keyed by node: originalOutEdges to the list of its original out-edges,
      // spOutEdge to its added out-edge from spEdges.
      y.A.K originalOutEdges = g.ă();
      y.A.K spOutEdge = g.ă();
      y.A.F nodeCursor = nodes.Ƙ();

      outer:
      while(true) {
         boolean hasNext = nodeCursor.ă();

         nodeLoop:
         while(hasNext) {
            y.A.V node = nodeCursor.ĉ();
            y.A.A_2 outEdges = new y.A.A_2();
            X edges = node.outEdges();

            while(edges.ă()) {
               y.A.J edge = edges.ċ();
               // originalEdges.Ă is true only for edges present before Ă added helpers; original
               // out-edges become replacement options and skip the spEdges check.
               hasNext = originalEdges.Ă(edge);
               if (flag != 0) {
                  continue nodeLoop;
               }

               check: {
                  if (hasNext) {
                     outEdges.add(edge);
                     if (flag == 0) {
                        break check;
                     }
                  }

                  // Reached only for added edges; a node with several such edges is added to
                  // candidates once per edge.
                  if (spEdges.contains(edge)) {
                     candidates.add(node);
                     spOutEdge.ā(node, edge);
                  }
               }

               edges.Ă();
               if (flag != 0) {
                  break;
               }
            }

            // Stored even when empty, so every node in nodes has an entry the trial loop can read.
            originalOutEdges.ā(node, outEdges);
            nodeCursor.Ă();
            if (flag == 0) {
               continue outer;
            }
            break;
         }

         a hider = new a(graph);
         // From here only edges in spEdges stay shown, apart from the edge brought back during a
         // single trial.
         hideEdgesNotIn(graph, hider, spEdges);
         boolean changed = true;

         retry:
         while(changed && !this.context.ą()) {
            changed = false;
            y.A.F candidateCursor = candidates.Ƙ();

            candidateLoop:
            while(true) {
               boolean more = candidateCursor.ă();

               tryLoop:
               while(more) {
                  y.A.V node = candidateCursor.ĉ();
                  // spEdge is the added edge to be replaced, outEdges the original edges to try in
                  // its place.
                  y.A.J spEdge = (y.A.J)spOutEdge.Ą(node);
                  y.A.A_2 outEdges = (y.A.A_2)originalOutEdges.Ą(node);
                  if (flag != 0) {
                     continue retry;
                  }

                  X edges = outEdges.ƕ();

                  while(edges.ă()) {
                     y.A.J edge = edges.ċ();
                     // try the original edge in place of the series-parallel one
                     hider.ā(edge);
                     hider.ă(spEdge);
                     // spEdge is hidden only for the test and shown again at once, so a failed
                     // trial changes nothing except the tried edge, which is hidden again below.
                     boolean valid = this.checkGraph(graph, tester);
                     hider.ā(spEdge);
                     more = valid;
                     if (flag != 0) {
                        continue tryLoop;
                     }

                     // On success the tried edge stays shown and joins spEdges, the node leaves
                     // candidates through the cursor, and spEdge is deleted from the graph; this
                     // node's remaining options are not tried this round.
                     if (more) {
                        spEdges.add(edge);
                        candidates.Ă(candidateCursor);
                        graph.Ĉ(spEdge);
                        changed = true;
                        if (flag == 0) {
                           break;
                        }
                     }

                     // Reached after a rejected test: the tried edge is hidden before the next
                     // option.
                     hider.ă(edge);
                     edges.Ă();
                     if (flag != 0) {
                        break;
                     }
                  }

                  candidateCursor.Ă();
                  if (flag != 0) {
                     break;
                  }
                  continue candidateLoop;
               }

               if (flag != 0) {
                  break;
               }
               continue retry;
            }
            break;
         }

         // Releases everything this pass hid, so the caller sees the whole graph again.
         hider.Ċ();
         return;
      }
   }

   /**
    * Trial pass over the edges Ă added to link former sources. Each such edge not starting at root
    * is passed to graph.ĉ, and a shortcut from root to its target is added. checkGraph then judges
    * the graph, and the edge goes to graph.ā. Accepted shortcuts join spEdges and their old edges
    * are deleted; rounds repeat while something changed and context.ą() is false.
    */
   private void applyChainPass(mA graph, y.A.A_2 addedEdges, y.A.V root, Set spEdges, G tester) {
      int flag = V.ଊ;
      a hider = new a(graph);
      hideEdgesNotIn(graph, hider, spEdges);
      boolean changed = true;

      retry:
      while(changed && !this.context.ą()) {
         changed = false;
         X edges = addedEdges.ƕ();

         while(edges.ă()) {
            y.A.J edge = edges.ċ();
            if (flag != 0) {
               continue retry;
            }

            // When only one source could not be linked, root is that source rather than a new
            // node, and its own edges are skipped.
            if (edge.source() != root) {
               graph.ĉ(edge);
               y.A.J shortcut = graph.ā(root, edge.target());
               boolean valid = this.checkGraph(graph, tester);
               graph.ā(edge);
               if (valid) {
                  // The shortcut joins the kept set while the old edge is deleted and removed from
                  // addedEdges through the cursor, so later rounds do not try it again.
                  spEdges.add(shortcut);
                  addedEdges.Ă(edges);
                  graph.Ĉ(edge);
                  changed = true;
                  if (flag != 0) {
                     graph.Ĉ(shortcut);
                  }
               } else {
                  // A rejected shortcut is deleted right away, so the graph is as before the
                  // trial.
                  graph.Ĉ(shortcut);
               }
            }

            edges.Ă();
            if (flag != 0) {
               break;
            }
         }

         if (flag != 0) {
            break;
         }
      }

      hider.Ċ();
   }

   /**
    * Final trial pass: every original edge not yet in spEdges is shown on its own and kept if
    * checkGraph accepts, otherwise hidden again. Accepted edges stay shown for later trials, so
    * the graph.ą() order can change which edges end up kept.
    */
   private void layoutEdgesFromSet(mA graph, Set spEdges, y.A.L originalEdges, G tester) {
      int flag = V.ଊ;
      y.A.A_2 missingEdges = new y.A.A_2();
      X edges = graph.ą();

      while(edges.ă()) {
         y.A.J edge = edges.ċ();
         // Helper edges are skipped because originalEdges.Ă is false for them.
         if (originalEdges.Ă(edge) && !spEdges.contains(edge)) {
            missingEdges.add(edge);
         }

         edges.Ă();
         if (flag != 0) {
            break;
         }
      }

      // Each missing edge is tried against the kept set plus the edges already accepted in this
      // loop.
      a hider = new a(graph);
      hideEdgesNotIn(graph, hider, spEdges);
      X missingCursor = missingEdges.ƕ();

      while(missingCursor.ă()) {
         y.A.J edge = missingCursor.ċ();
         hider.ā(edge);
         boolean valid = this.checkGraph(graph, tester);
         if (flag != 0) {
            return;
         }

         if (valid) {
            spEdges.add(edge);
            if (flag != 0) {
               hider.ă(edge);
            }
         } else {
            hider.ă(edge);
         }

         missingCursor.Ă();
         if (flag != 0) {
            break;
         }
      }

      hider.Ċ();
   }

   /**
    * Runs the full layout. A null graph, graph.Ę(), graph.Ċ() equal to zero or new V().ś(graph)
    * being true sends the graph straight to Ɓ. Otherwise every change made below is undone before
    * the final layouter runs. The order of the steps matters because later steps read sets and
    * maps filled earlier.
    */
   public void Ă(mA graph) {
      int flag = V.ଊ;
      // The null check comes first, so Ɓ receives null for a null graph.
      if (graph == null || graph.Ę() || graph.Ċ() == 0 || (new V()).ś(graph)) {
         this.Ɓ(graph);
         if (flag == 0) {
            return;
         }
      }

      // Set before any trial, because checkGraph and the trial loops call context.ą().
      this.context = y.F.Q.ą(graph);
      boolean smallGraph = graph.Ċ() < 300;
      // Trials run only when graph.Ċ() is under 300; the tester is built only then, and only when
      // y.G.S.N.ā(graph) is false, else checkGraph passes null.
      G tester = smallGraph && !y.G.S.N.ā(graph) ? new G(graph, null) : null;
      y.A.L node2OrigId = graph.Ă(y.G.S.D_2.ą);
      // The provider is replaced for the run and put back near the end; the wrapper reads the
      // saved node2OrigId, so it never reads itself.
      if (node2OrigId != null) {
         // elements without an original id map to themselves
         graph.ā(y.G.S.D_2.ą, new y.E.D_2() {
            public Object Ą(Object key) {
               Object origId = node2OrigId.Ą(key);
               return origId == null ? key : origId;
            }
         });
      }

      // Marks each edge present at the start; any edge still unmarked at the end was added by this
      // run and is deleted.
      y.A.M originalEdges = g.Ă();
      X edgeCursor = graph.ą();

      while(true) {
         if (edgeCursor.ă()) {
            originalEdges.ā(edgeCursor.ċ(), true);
            edgeCursor.Ă();
            if (flag != 0) {
               break;
            }

            if (flag == 0) {
               continue;
            }
         }

         Set edgesAtGroups = new HashSet();
         // edgesAtGroups gets each edge of a group node before those nodes are set aside; those
         // edges are later forced into the final selection.
         a groupHider = hideGroupNodes(graph, edgesAtGroups);
         y.A.A_2 reversedEdges = new y.A.A_2();
         y.A.M cycleEdges = g.Ă();
         // KA.Ă marks edges in cycleEdges; each marked edge is reversed now and recorded so it can
         // be reversed back before the final layouter.
         KA.Ă(graph, cycleEdges);
         X cycleCursor = graph.ą();
         y.A.M markMap;

         while(true) {
            if (cycleCursor.ă()) {
               y.A.J edge = cycleCursor.ċ();
               markMap = cycleEdges;
               if (flag != 0) {
                  break;
               }

               if (markMap.Ă(edge)) {
                  reverseEdge(edge, graph);
                  reversedEdges.add(edge);
               }

               cycleCursor.Ă();
               if (flag == 0) {
                  continue;
               }
            }

            // Whatever markMap held in the loop, it becomes a new map here, so reversedEdgesMap
            // holds exactly the edges reversed so far.
            markMap = g.Ă();
            break;
         }

         y.A.M reversedEdgesMap = markMap;
         X reversedCursor = reversedEdges.ƕ();

         while(reversedCursor.ă()) {
            reversedEdgesMap.ā(reversedCursor.ċ(), true);
            reversedCursor.Ă();
            if (flag != 0) {
               return;
            }

            if (flag != 0) {
               break;
            }
         }

         y.A.L originalLabelLayouts = graph.Ă(h.Ŕ);
         sA labelAdjuster = new StyleAdjuster();
         // Only when label layouts are registered and an edge was reversed: reversed edges read
         // copies made by copyLabelLayout, others the original data. labelAdjuster.ă runs before
         // the swap and labelAdjuster.Ą after the original provider is restored.
         if (originalLabelLayouts != null && !reversedEdges.isEmpty()) {
            labelAdjuster.ă(graph);
            y.A.O reversedLabelLayouts = g.ā();
            X labelCursor = reversedEdges.ƕ();

            while(true) {
               if (labelCursor.ă()) {
                  y.A.J edge = labelCursor.ċ();
                  reversedLabelLayouts.ā(edge, copyLabelLayouts((S_2[])originalLabelLayouts.Ą(edge)));
                  labelCursor.Ă();
                  if (flag != 0) {
                     break;
                  }

                  if (flag == 0) {
                     continue;
                  }
               }

               graph.ā(h.Ŕ, new y.E.D_2() {
                  public Object Ą(Object key) {
                     if (reversedEdgesMap.Ă(key)) {
                        return reversedLabelLayouts.Ą(key);
                     }
                     return originalLabelLayouts.Ą(key);
                  }
               });
               break;
            }
         }

         // sources that could not be linked to another predecessor of one of their successors
         y.A.W sources = new y.A.W();
         // Records each link kept for a former source, so applyChainPass can later try replacing
         // it.
         y.A.A_2 addedEdges = new y.A.A_2();
         y.A.F nodeCursor = graph.Ď();
         int count;

         while(true) {
            if (nodeCursor.ă()) {
               y.A.V node = nodeCursor.ĉ();
               count = node.inDegree();
               if (flag != 0) {
                  break;
               }

               // For a node with no in-edges, tries the predecessors of each successor in order.
               // An edge from such a predecessor is deleted at once if y.F.y_2.Č(graph) is true,
               // else kept, and the first kept edge ends the search. Example: source s, successor
               // t with predecessors s and p: s is skipped and p→s is tried.
               if (count == 0) {
                  boolean connected = false;
                  y.A.F successors = node.successors();

                  succLoop:
                  while(true) {
                     boolean more = successors.ă();
                     boolean done;

                     predLoop:
                     while(true) {
                        if (more) {
                           done = connected;
                           if (flag != 0) {
                              break;
                           }

                           if (!done) {
                              y.A.F predecessors = successors.ĉ().predecessors();

                              while(predecessors.ă()) {
                                 more = connected;
                                 if (flag != 0) {
                                    continue predLoop;
                                 }

                                 if (more) {
                                    break;
                                 }

                                 y.A.V predecessor = predecessors.ĉ();
                                 if (predecessor != node) {
                                    y.A.J edge = graph.ā(predecessor, node);
                                    if (y.F.y_2.Č(graph)) {
                                       graph.Ĉ(edge);
                                       if (flag != 0) {
                                          addedEdges.add(edge);
                                          connected = true;
                                       }
                                    } else {
                                       addedEdges.add(edge);
                                       connected = true;
                                    }
                                 }

                                 predecessors.Ă();
                                 if (flag != 0) {
                                    break;
                                 }
                              }

                              successors.Ă();
                              if (flag == 0) {
                                 continue succLoop;
                              }
                           }
                        }

                        done = connected;
                        break;
                     }

                     // A node with no other predecessor to link, or whose every link was rejected,
                     // stays a source.
                     if (!done) {
                        sources.add(node);
                     }
                     break;
                  }
               }

               nodeCursor.Ă();
               if (flag == 0) {
                  continue;
               }
            }

            count = sources.size();
            break;
         }

         // With several sources a new root node is created and linked to each; with one, root is
         // that source; count holds sources.size() here.
         y.A.V root = count > 1 ? graph.ć() : sources.Ɨ();
         if (sources.size() > 1) {
            y.A.F sourceCursor = sources.Ƙ();

            do {
               if (!sourceCursor.ă()) {
                  break;
               }

               // These root edges are not marked in originalEdges, so the cleanup deletes them.
               graph.ā(root, sourceCursor.ĉ());
               sourceCursor.Ă();
               if (flag != 0) {
                  return;
               }
            } while(flag == 0);
         }

         // A constant weight of 1 makes minInEdges pick the first in-edge of every node, one entry
         // per node.
         y.A.A_2 treeEdges = minInEdges(graph, y.E.I.ā(new Integer(1)));
         a edgeHider = new a(graph);
         Set treeEdgeSet = new HashSet(treeEdges);
         X treeCursor = graph.ą();

         while(treeCursor.ă()) {
            y.A.J edge = treeCursor.ċ();
            if (flag != 0) {
               return;
            }

            if (!treeEdgeSet.contains(edge)) {
               edgeHider.ă(edge);
            }

            treeCursor.Ă();
            if (flag != 0) {
               break;
            }
         }

         // RA.ā runs while only tree edges are shown; its candidateNodes feed the center search,
         // collectEdgesToNode and applyLayoutPass.
         y.A.W candidateNodes = RA.ā(graph, true);
         edgeHider.Ċ();
         // The kept set starts from the tree edges, and every later step only adds to it.
         Set seriesParallelEdgesSet = new HashSet(treeEdges);
         y.A.V center = this.findCenterNode(candidateNodes);
         // If findCenterNode finds no center, a new sink is created and every candidate is linked
         // to it; otherwise candidates are linked to center and a sink is made only in the block
         // below.
         y.A.V sink = center == null ? graph.ć() : null;
         y.A.A_2 centerEdges = this.collectEdgesToNode(center == null ? sink : center, candidateNodes, graph, seriesParallelEdgesSet);

         attach: {
            // Only for small graphs with a center and context.ą() false: a sink is created and
            // linked from center, then each edge that collectEdgesToNode created is tried with its
            // source rerouted to the sink.
            if (sink == null && smallGraph && !this.context.ą()) {
               sink = graph.ć();
               seriesParallelEdgesSet.add(graph.ā(center, sink));
               hideEdgesNotIn(graph, edgeHider, seriesParallelEdgesSet);
               boolean changed = true;

               retry:
               while(true) {
                  boolean valid = changed;

                  tryLoop:
                  while(valid) {
                     if (flag != 0) {
                        break attach;
                     }

                     if (this.context.ą()) {
                        break;
                     }

                     changed = false;
                     X centerCursor = centerEdges.ƕ();

                     while(centerCursor.ă()) {
                        y.A.J edge = centerCursor.ċ();
                        // try to route the edge to the sink instead of the center node
                        edgeHider.ă(edge);
                        y.A.J sinkEdge = graph.ā(edge.source(), sink);
                        // The center edge is hidden only for the test. On success it is deleted
                        // and removed from centerEdges through the cursor while the sink edge is
                        // kept; on failure the sink edge is deleted.
                        boolean ok = this.checkGraph(graph, tester);
                        edgeHider.ā(edge);
                        valid = ok;
                        if (flag != 0) {
                           continue tryLoop;
                        }

                        if (valid) {
                           graph.Ĉ(edge);
                           centerEdges.Ă(centerCursor);
                           seriesParallelEdgesSet.add(sinkEdge);
                           changed = true;
                           if (flag != 0) {
                              graph.Ĉ(sinkEdge);
                           }
                        } else {
                           graph.Ĉ(sinkEdge);
                        }

                        centerCursor.Ă();
                        if (flag != 0) {
                           break;
                        }
                     }

                     if (flag == 0) {
                        continue retry;
                     }
                     break;
                  }
                  break;
               }
               // Releases this block's hidden edges before the same hider is reused by the next
               // hideEdgesNotIn.
               edgeHider.Ċ();
            }
         }

         // collectChains reads only the tree edges; applyChains may reverse more edges, appending
         // them to reversedEdges, and adds a chosen part of each chain's other edges to the kept
         // set.
         this.applyChains(graph, reversedEdges, seriesParallelEdgesSet, this.collectChains(graph, treeEdgeSet));
         // The three trial passes run in this order, each starting from the kept set the one
         // before left.
         if (smallGraph && !this.context.ą()) {
            this.applyLayoutPass(graph, candidateNodes, seriesParallelEdgesSet, originalEdges, tester);
            this.applyChainPass(graph, addedEdges, root, seriesParallelEdgesSet, tester);
            this.layoutEdgesFromSet(graph, seriesParallelEdgesSet, originalEdges, tester);
         }

         // Ɓ sees only the kept edges. For reversed edges the two O_2 key pairs are wrapped by
         // selectByMark, so a reversed edge reads the value stored under the partner key.
         hideEdgesNotIn(graph, edgeHider, seriesParallelEdgesSet);
         y.A.L firstSourceData = graph.Ă(O_2.ㄔ);
         y.A.L firstTargetData = graph.Ă(O_2.ㄕ);
         if ((firstSourceData != null || firstTargetData != null) && !reversedEdges.isEmpty()) {
            graph.ā(O_2.ㄔ, selectByMark(reversedEdgesMap, firstSourceData, firstTargetData));
            graph.ā(O_2.ㄕ, selectByMark(reversedEdgesMap, firstTargetData, firstSourceData));
         }

         y.A.L secondSourceData = graph.Ă(O_2.ㄐ);
         y.A.L secondTargetData = graph.Ă(O_2.ㄓ);
         if ((secondSourceData != null || secondTargetData != null) && !reversedEdges.isEmpty()) {
            graph.ā(O_2.ㄐ, selectByMark(reversedEdgesMap, secondSourceData, secondTargetData));
            graph.ā(O_2.ㄓ, selectByMark(reversedEdgesMap, secondTargetData, secondSourceData));
         }

         // Ɓ runs while the other edges are still hidden; they are shown and the original
         // providers put back only after it returns.
         this.Ɓ(graph);
         edgeHider.Ċ();
         // Each O_2 key gets back its saved provider, or is cleared if none was registered, so no
         // wrapper from this run stays on the graph.
         if (!reversedEdges.isEmpty()) {
            if (firstSourceData != null) {
               graph.ā(O_2.ㄔ, firstSourceData);
               if (flag != 0) {
                  graph.ą(O_2.ㄔ);
               }
            } else {
               graph.ą(O_2.ㄔ);
            }

            if (firstTargetData != null) {
               graph.ā(O_2.ㄕ, firstTargetData);
               if (flag != 0) {
                  graph.ą(O_2.ㄕ);
               }
            } else {
               graph.ą(O_2.ㄕ);
            }

            if (secondSourceData != null) {
               graph.ā(O_2.ㄐ, secondSourceData);
               if (flag != 0) {
                  graph.ą(O_2.ㄐ);
               }
            } else {
               graph.ą(O_2.ㄐ);
            }

            if (secondTargetData != null) {
               graph.ā(O_2.ㄓ, secondTargetData);
               if (flag != 0) {
                  graph.ą(O_2.ㄓ);
               }
            } else {
               graph.ą(O_2.ㄓ);
            }

            if (originalLabelLayouts != null && !reversedEdges.isEmpty()) {
               graph.ā(h.Ŕ, originalLabelLayouts);
               labelAdjuster.Ą(graph);
            }
         }

         // Group nodes come back only after Ɓ, and arrangeNodes then runs with them present.
         unhide(groupHider);
         this.arrangeNodes(graph);
         if (node2OrigId != null) {
            graph.ā(y.G.S.D_2.ą, node2OrigId);
         }

         // Calls reverseEdge again on each edge in reversedEdges, including those reversed in
         // applyChains.
         reverseEdges(graph, reversedEdges);
         // remove the edges that were added during this run
         X cleanupCursor = graph.ą();
         int state;

         while(true) {
            if (cleanupCursor.ă()) {
               state = originalEdges.Ă(cleanupCursor.ċ()) ? 1 : 0;
               if (flag != 0) {
                  break;
               }

               if (state == 0) {
                  graph.Ĉ(cleanupCursor.ċ());
               }

               cleanupCursor.Ă();
               if (flag == 0) {
                  continue;
               }
            }

            state = sources.size();
            break;
         }

         // root is a helper node only when there were several sources, and sink exists only if one
         // was created; both are deleted after their edges.
         if (state > 1) {
            graph.ă(root);
         }

         if (sink != null) {
            graph.ă(sink);
         }

         // Selects edges outside the kept set plus every edge that touched a group node; the final
         // layouter reads this selection through nodeKey.
         y.E.D_2 selection = new y.E.D_2() {
            public boolean Ă(Object edge) {
               return !seriesParallelEdgesSet.contains(edge) || edgesAtGroups.contains(edge);
            }
         };
         this.runLayouter(graph, selection);
         // The listener gets the same selection object after the layouter has run.
         this.listener.ā(selection);
         // Called once at the end, and only when a tester was built.
         if (tester != null) {
            tester.ă();
         }
         break;
      }
   }

   /**
    * Returns a new array with copyLabelLayout applied index for index; an empty array gives an
    * empty array.
    */
   private static S_2[] copyLabelLayouts(S_2[] layouts) {
      int flag = V.ଊ;
      S_2[] copies = new S_2[layouts.length];

      for(int index = 0; index < layouts.length; ++index) {
         if (flag != 0) {
            break;
         }

         copies[index] = copyLabelLayout(layouts[index]);
         if (flag != 0) {
            break;
         }
      }

      return copies;
   }

   /**
    * Builds a new S_2 with the same box and a copied descriptor whose byte settings follow the
    * original's tests. Its angle is turned by pi when relative to edge flow, offsetting the
    * 180-degree turn of a reversed edge.
    */
   private static S_2 copyLabelLayout(S_2 layout) {
      int flag = V.ଊ;
      y.G.A_2 original = layout.getDescriptor();
      y.G.A_2 copy = new y.G.A_2(original);
      side: {
         // If ğ() holds the copy gets ā(1); otherwise, if Ė() holds, it gets ā(2); else the copied
         // value stays.
         if (original.ğ()) {
            copy.ā((byte)1);
            if (flag == 0) {
               break side;
            }
         }

         if (original.Ė()) {
            copy.ā((byte)2);
         }
      }

      placement: {
         // Only when ĕ() holds: ĉ() leads to Ă(-128), else Ē() leads to Ă(64).
         if (original.ĕ()) {
            if (original.ĉ()) {
               copy.Ă((byte)-128);
               if (flag == 0) {
                  break placement;
               }
            }

            if (original.Ē()) {
               copy.Ă((byte)64);
            }
         }
      }

      if (original.isAngleRelativeToEdgeFlow()) {
         // Example: an angle of 0.5 radians becomes about 3.64.
         copy.ā(original.getAngle() + 3.141592653589793D);
      }

      return new S_2(layout.getBox(), copy);
   }

   /**
    * For keys isMarkedDP.Ă accepts it reads markedValueDP, for others nonMarkedValueDP, giving
    * null when the chosen provider is null; Ă passes each pair swapped, so only marked keys switch
    * sides.
    */
   private static y.A.L selectByMark(final y.A.L isMarkedDP, final y.A.L nonMarkedValueDP, final y.A.L markedValueDP) {
      return new y.E.D_2() {
         public Object Ą(Object key) {
            if (isMarkedDP.Ă(key)) {
               return markedValueDP == null ? null : markedValueDP.Ą(key);
            }
            return nonMarkedValueDP == null ? null : nonMarkedValueDP.Ą(key);
         }
      };
   }

   /**
    * Picks the node of nodes with the most predecessors also in nodes. Ties go to the larger
    * in-degree minus out-degree, and on a full tie the earlier node stays.
    */
   private y.A.V findCenterNode(y.A.W nodes) {
      int flag = V.ଊ;
      HashSet nodeSet = new HashSet(nodes);
      y.A.V best = null;
      int bestCount = 0;
      y.A.F cursor = nodes.Ƙ();

      while(cursor.ă()) {
         y.A.V node = cursor.ĉ();
         int count = 0;
         if (flag != 0) {
            return node;
         }

         y.A.F predecessors = node.predecessors();

         while(true) {
            int contained;
            check: {
               if (predecessors.ă()) {
                  contained = nodeSet.contains(predecessors.ĉ()) ? 1 : 0;
                  if (flag != 0) {
                     break check;
                  }

                  if (contained != 0) {
                     ++count;
                  }

                  predecessors.Ă();
                  if (flag == 0) {
                     continue;
                  }
               }

               // Skips node unless it has more such predecessors than best, or as many with a
               // larger in-degree minus out-degree; the unlabelled break leaves the inner loop so
               // bestCount is kept.
               if (best != null && count <= bestCount
                     && (count != bestCount || node.inDegree() - node.outDegree() <= best.inDegree() - best.outDegree())) {
                  break;
               }

               best = node;
               contained = count;
            }

            bestCount = contained;
            break;
         }

         cursor.Ă();
         if (flag != 0) {
            break;
         }
      }

      // The winner must reach half of nodes.size() - 1: with 5 nodes it needs 2 such predecessors.
      // An empty list returns null, since best stays null.
      return bestCount >= (nodes.size() - 1) * 0.5 ? best : null;
   }

   /**
    * For each node other than target, uses its edge to target from getEdgeTo or creates one, and
    * adds it to spEdges; only created edges are returned, so later code reroutes just those.
    */
   private y.A.A_2 collectEdgesToNode(y.A.V target, y.A.W nodes, mA graph, Set spEdges) {
      int flag = V.ଊ;
      y.A.A_2 createdEdges = new y.A.A_2();
      y.A.F cursor = nodes.Ƙ();

      while(cursor.ă()) {
         y.A.V node = cursor.ĉ();
         if (!node.equals(target)) {
            y.A.J edgeTo = node.getEdgeTo(target);
            if (edgeTo == null) {
               edgeTo = graph.ā(node, target);
               createdEdges.add(edgeTo);
            }

            spEdges.add(edgeTo);
         }

         cursor.Ă();
         if (flag != 0) {
            break;
         }
      }

      return createdEdges;
   }

   /**
    * Splits nodes into paths along treeEdges. Each chain starts at an unvisited node with at most
    * one tree in-edge and one tree out-edge, walking backward and forward while nodes keep that
    * property. The first node that lacks it is added as the chain's end, and marked visited only
    * when it has no tree edge further on that side, so it can end several chains. Example: tree
    * a→b→c, c→d, c→e gives chains a,b,c then c,d then c,e.
    */
   private List collectChains(mA graph, Set treeEdges) {
      int flag = V.ଊ;
      List chains = new ArrayList();
      HashSet visited = new HashSet();
      y.A.F cursor = graph.Ď();

      while(cursor.ă()) {
         y.A.V node = cursor.ĉ();

         chainLoop:
         while(true) {
            y.A.V start = node;
            if (!visited.add(start) || !isChainNode(start, treeEdges)) {
               break;
            }

            Chain chain = new Chain(start);
            if (countInEdgesInSet(start, treeEdges) > 0) {
               y.A.V current = findInEdgeInSet(start, treeEdges).source();
               int state;

               while(true) {
                  if (countInEdgesInSet(current, treeEdges) > 0) {
                     state = isChainNode(current, treeEdges) ? 1 : 0;
                     if (flag != 0) {
                        break;
                     }

                     if (state != 0) {
                        visited.add(current);
                        chain.addFirst(current);
                        current = findInEdgeInSet(current, treeEdges).source();
                        if (flag == 0) {
                           continue;
                        }
                     }
                  }

                  chain.addFirst(current);
                  state = countInEdgesInSet(current, treeEdges);
                  break;
               }

               if (state == 0) {
                  visited.add(current);
               }
            }

            if (countOutEdgesInSet(start, treeEdges) > 0) {
               y.A.V current = findOutEdgeInSet(start, treeEdges).target();
               int state;

               while(true) {
                  if (countOutEdgesInSet(current, treeEdges) > 0) {
                     state = isChainNode(current, treeEdges) ? 1 : 0;
                     if (flag != 0) {
                        break;
                     }

                     if (state != 0) {
                        visited.add(current);
                        chain.addLast(current);
                        current = findOutEdgeInSet(current, treeEdges).target();
                        if (flag == 0) {
                           continue;
                        }
                     }
                  }

                  chain.addLast(current);
                  state = countOutEdgesInSet(current, treeEdges);
                  break;
               }

               if (state == 0) {
                  visited.add(current);
               }
            }

            y.A.W chainNodes = chain.getNodes();
            HashSet chainNodeSet = new HashSet(chainNodes);
            y.A.F chainCursor = chainNodes.Ƙ();

            edgeLoop:
            while(true) {
               boolean inTree = chainCursor.ă();

               nodeLoop:
               while(inTree) {
                  y.A.V chainNode = chainCursor.ĉ();
                  node = chainNode;
                  if (flag != 0) {
                     continue chainLoop;
                  }

                  X edges = node.edges();

                  while(edges.ă()) {
                     y.A.J edge = edges.ċ();
                     inTree = treeEdges.contains(edge);
                     if (flag != 0) {
                        continue nodeLoop;
                     }

                     // Only non-tree edges with both ends on the chain count; each is seen from
                     // both ends, and Chain.addEdge drops the repeat.
                     if (!inTree && chainNodeSet.contains(edge.opposite(chainNode))) {
                        chain.addEdge(edge);
                     }

                     edges.Ă();
                     if (flag != 0) {
                        break;
                     }
                  }

                  chainCursor.Ă();
                  if (flag != 0) {
                     break;
                  }
                  continue edgeLoop;
               }

               chains.add(chain);
               break;
            }
            break;
         }

         cursor.Ă();
         if (flag != 0) {
            return chains;
         }
      }

      return chains;
   }

   /**
    * True when node has at most one in-edge and at most one out-edge in edgeSet; edges outside the
    * set are ignored.
    */
   private static boolean isChainNode(y.A.V node, Set edgeSet) {
      return countInEdgesInSet(node, edgeSet) < 2 && countOutEdgesInSet(node, edgeSet) < 2;
   }

   /**
    * Counts in-edges of node in edgeSet; parallel edges count separately.
    */
   private static int countInEdgesInSet(y.A.V node, Set edgeSet) {
      int flag = V.ଊ;
      int count = 0;
      X edges = node.inEdges();

      while(edges.ă()) {
         int contained = edgeSet.contains(edges.ċ()) ? 1 : 0;
         if (flag != 0) {
            return contained;
         }

         if (contained != 0) {
            ++count;
         }

         edges.Ă();
         if (flag != 0) {
            break;
         }
      }

      return count;
   }

   /**
    * Counts out-edges of node in edgeSet; parallel edges count separately.
    */
   private static int countOutEdgesInSet(y.A.V node, Set edgeSet) {
      int flag = V.ଊ;
      int count = 0;
      X edges = node.outEdges();

      while(edges.ă()) {
         int contained = edgeSet.contains(edges.ċ()) ? 1 : 0;
         if (flag != 0) {
            return contained;
         }

         if (contained != 0) {
            ++count;
         }

         edges.Ă();
         if (flag != 0) {
            break;
         }
      }

      return count;
   }

   /**
    * Returns the first in-edge of node in edgeSet, or null; collectChains calls it only after a
    * positive count, so it finds one there.
    */
   private static y.A.J findInEdgeInSet(y.A.V node, Set edgeSet) {
      int flag = V.ଊ;
      X edges = node.inEdges();

      while(edges.ă()) {
         y.A.J edge = edges.ċ();
         if (edgeSet.contains(edge)) {
            return edge;
         }

         edges.Ă();
         if (flag != 0) {
            break;
         }
      }

      return null;
   }

   /**
    * Returns the first out-edge of node in edgeSet, or null; collectChains calls it only after a
    * positive count.
    */
   private static y.A.J findOutEdgeInSet(y.A.V node, Set edgeSet) {
      int flag = V.ଊ;
      X edges = node.outEdges();

      while(edges.ă()) {
         y.A.J edge = edges.ċ();
         if (edgeSet.contains(edge)) {
            return edge;
         }

         edges.Ă();
         if (flag != 0) {
            break;
         }
      }

      return null;
   }

   /**
    * For each chain, reverses the non-tree edges that run against the chain order and links every
    * two whose spans overlap in a conflict graph, unless they share an end index as tested below.
    * The nodes y.F.C_2.Ă returns for that graph turn back into chain edges added to spEdges.
    */
   private void applyChains(mA graph, y.A.A_2 reversedEdges, Set spEdges, List chains) {
      int flag = V.ଊ;
      Iterator iterator = chains.iterator();

      chainLoop:
      while(true) {
         int hasNext = iterator.hasNext() ? 1 : 0;

         itemLoop:
         while(hasNext != 0) {
            Chain chain = (Chain)iterator.next();
            // nodes stand for chain edges, edges for overlapping spans
            y.A.E conflicts = new y.A.E();
            // edgesAtIndex[i] lists the edges handled so far whose span covers chain position i.
            y.A.A_2[] edgesAtIndex = new y.A.A_2[chain.getNodes().size()];
            Map nodeToEdge = new HashMap();
            Map edgeToNode = new HashMap();
            y.A.A_2 edgeList = chain.getEdges();

            edgeListLoop:
            while(true) {
               X edges = edgeList.ƕ();

               while(edges.ă()) {
                  y.A.J edge = edges.ċ();
                  y.A.V conflictNode = conflicts.ć();
                  nodeToEdge.put(conflictNode, edge);
                  edgeToNode.put(edge, conflictNode);
                  int first = chain.indexOf(edge.source());
                  int last = chain.indexOf(edge.target());
                  hasNext = first;
                  if (flag != 0) {
                     continue itemLoop;
                  }

                  // An edge whose source lies later in the chain than its target is reversed and
                  // recorded, and its span swapped so first ≤ last: source index 3, target 1 gives
                  // 1..3.
                  if (hasNext > last) {
                     reverseEdge(edge, graph);
                     reversedEdges.add(edge);
                     int swap = first;
                     first = last;
                     last = swap;
                  }

                  HashSet seen = new HashSet();
                  int index = first;

                  // Each index the edge covers is checked against the edges already there, then
                  // the edge is appended to that index.
                  while(index <= last) {
                     y.A.A_2 atIndex = edgesAtIndex[index];
                     edgeList = atIndex;
                     if (flag != 0) {
                        continue edgeListLoop;
                     }

                     collect: {
                        if (edgeList != null) {
                           X others = atIndex.ƕ();

                           do {
                              if (!others.ă()) {
                                 break;
                              }

                              y.A.J other = others.ċ();
                              boolean added = seen.add(other);
                              if (flag != 0) {
                                 break collect;
                              }

                              // seen keeps each earlier edge to one check. Example: A spans 0..2
                              // and B spans 1..3; at index 1 A's ends 0 and 2 differ from 1 and 3,
                              // so they conflict. C spanning 0..3 shares A's start and does not.
                              if (added && chain.indexOf(other.source()) != first && chain.indexOf(other.target()) != last) {
                                 conflicts.ā(conflictNode, (y.A.V)edgeToNode.get(other));
                              }

                              others.Ă();
                           } while(flag == 0);
                        }

                        if (atIndex == null) {
                           atIndex = new y.A.A_2();
                           edgesAtIndex[index] = atIndex;
                        }

                        atIndex.add(edge);
                     }

                     ++index;
                     if (flag != 0) {
                        break;
                     }
                  }

                  edges.Ă();
                  if (flag != 0) {
                     break;
                  }
               }

               // Nodes returned by y.F.C_2.Ă map back to chain edges through nodeToEdge.
               y.A.F selected = y.F.C_2.Ă(conflicts).Ƙ();

               while(selected.ă()) {
                  spEdges.add((y.A.J)nodeToEdge.get(selected.ĉ()));
                  selected.Ă();
                  if (flag != 0) {
                     continue chainLoop;
                  }

                  if (flag != 0) {
                     break;
                  }
               }

               if (flag != 0) {
                  return;
               }
               continue chainLoop;
            }
         }

         return;
      }
   }

   /**
    * Calls reverseEdge on each edge in list order; a null or empty list does nothing.
    */
   private static void reverseEdges(mA graph, y.A.A_2 edges) {
      int flag = V.ଊ;
      if (edges != null && !edges.isEmpty()) {
         X cursor = edges.ƕ();

         do {
            if (!cursor.ă()) {
               return;
            }

            reverseEdge(cursor.ċ(), graph);
            cursor.Ă();
         } while(flag == 0);
      }

   }

   /**
    * ZA.ā gets the edge's graph.Ċ data before graph.Ą acts on the edge; Ă uses this both to
    * reverse edges and to reverse them back.
    */
   private static void reverseEdge(y.A.J edge, mA graph) {
      ZA.ā(graph.Ċ(edge));
      graph.Ą(edge);
   }

   /**
    * When y.G.S.N.ā(graph) is false, adds every edge of each node groups.ā accepts to groupEdges
    * and passes that node to hider.Ă. groups.Ă() is called after the last node. Otherwise returns
    * null and leaves groupEdges empty.
    */
   private static a hideGroupNodes(mA graph, Set groupEdges) {
      int flag = V.ଊ;
      a hider;
      if (!y.G.S.N.ā(graph)) {
         hider = new a(graph);
         y.G.S.N groups = new y.G.S.N(graph);
         y.A.F nodes = graph.Ď();

         while(true) {
            if (nodes.ă()) {
               y.A.V node = nodes.ĉ();
               if (flag == 0) {
                  hide: {
                     if (groups.ā(node)) {
                        X edges = node.edges();

                        while(edges.ă()) {
                           groupEdges.add(edges.ċ());
                           edges.Ă();
                           if (flag != 0) {
                              break hide;
                           }

                           if (flag != 0) {
                              break;
                           }
                        }

                        hider.Ă(node);
                     }

                     nodes.Ă();
                  }

                  if (flag == 0) {
                     continue;
                  }
               }
            }

            groups.Ă();
            if (flag != 0) {
               break;
            }

            return hider;
         }
      }

      hider = null;
      return hider;
   }

   /**
    * Accepts the null that hideGroupNodes returns when nothing was hidden.
    */
   private static void unhide(a hider) {
      if (hider != null) {
         hider.Ċ();
      }

   }

   /**
    * Runs a y.G.S.C_2 arranger that skips empty groups; for each node its calculator returns G.ā
    * applied to the bounds ZA.ā computes over all nodes and edges of the graph.
    */
   protected void arrangeNodes(mA graph) {
      y.G.S.C_2 arranger = new y.G.S.C_2(y.G.S.C_2.₫);
      arranger.setEmptyGroupsConsidered(false);
      arranger.setCalculator(new y.G.S.G() {
         public Rectangle2D ā(mA layoutGraph, y.A.V node, y.A.W nodes) {
            Rectangle2D bounds = ZA.ā(layoutGraph, layoutGraph.Ď(), layoutGraph.ą(), false, false, true);
            return G.ā(layoutGraph, node, bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
         }
      });
      arranger.Ă(graph);
   }

   /**
    * Registers selection under nodeKey after saving any provider there, sets an _A layouter to
    * ĵ(2) and to read selected edges from that key, runs the layouter, then restores the key.
    */
   protected void runLayouter(mA graph, y.A.L selection) {
      y.A.L previous = null;
      if (this.nodeKey != null) {
         previous = graph.Ă(this.nodeKey);
         graph.ā(this.nodeKey, selection);
      }

      if (this.layouter instanceof _A) {
         _A coreLayouter = (_A)this.layouter;
         coreLayouter.ĵ((byte)2);
         coreLayouter.setSelectedEdgesKey(this.nodeKey);
      }

      this.layouter.Ă(graph);
      // The key is cleared even when nodeKey is null, and a saved provider is put back only if one
      // existed.
      graph.ą(this.nodeKey);
      if (previous != null) {
         graph.ā(this.nodeKey, previous);
      }

   }

   S getListener() {
      return this.listener;
   }

   /**
    * Must be set before Ă reaches its final step, which calls the listener without a null check.
    */
   void setListener(S listener) {
      this.listener = listener;
   }

   public y_2 getLayouter() {
      return this.layouter;
   }

   /**
    * A layouter that is not an _A runs as given, without the selected-edges setup.
    */
   public void setLayouter(y_2 layouter) {
      this.layouter = layouter;
   }

   public Object getNodeKey() {
      return this.nodeKey;
   }

   public void setNodeKey(Object nodeKey) {
      this.nodeKey = nodeKey;
   }

   /**
    * Used by Ă around the label-layout swap: a descriptor from the superclass gets ā(1) when ē()
    * holds, else ā(2) when ą() holds.
    */
   private static class StyleAdjuster extends sA {
      protected y.G.A_2 ā(y.G.A_2 parameter) {
         y.G.A_2 adjusted = super.ā(parameter);
         if (adjusted.ē()) {
            adjusted.ā((byte)1);
            if (V.ଊ == 0) {
               return adjusted;
            }
         }

         if (adjusted.ą()) {
            adjusted.ā((byte)2);
         }

         return adjusted;
      }
   }

   /**
    * Ordered chain nodes plus the non-tree edges between them; edgeSet rejects repeats while edges
    * keeps insertion order, and indexOf positions serve as span ends in applyChains.
    */
   private static class Chain {
      private final y.A.W nodes = new y.A.W();
      private final y.A.A_2 edges = new y.A.A_2();
      private final Set edgeSet = new HashSet();

      public Chain(y.A.V start) {
         this.nodes.add(start);
      }

      /**
       * collectChains calls addFirst for the backward walk and addLast for the forward walk,
       * keeping nodes in path order around the start node.
       */
      public void addFirst(y.A.V node) {
         this.nodes.Ē(node);
      }

      public void addLast(y.A.V node) {
         this.nodes.ĕ(node);
      }

      public y.A.W getNodes() {
         return this.nodes;
      }

      public y.A.A_2 getEdges() {
         return this.edges;
      }

      public void addEdge(y.A.J edge) {
         if (this.edgeSet.add(edge)) {
            this.edges.add(edge);
         }

      }

      /**
       * applyChains only asks about ends of edges found between chain nodes, so both are on the
       * chain.
       */
      public int indexOf(y.A.V node) {
         return this.nodes.indexOf(node);
      }
   }
}
