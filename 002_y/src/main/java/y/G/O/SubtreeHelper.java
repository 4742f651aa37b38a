/*
 * Groups nodes that have more than one parent so that a tree placer can treat those parents as one
 * block. init records each such node's first parent as a group root, mapped to the list of all its
 * parents, and passes the other parents to helper in one list; when the root has no parent of its
 * own it adds dummyNode. wrap hands each placer to a SubtreePlacer, whose SubtreeLayout lays the
 * group out with a ChannelLayout before the wrapped layout runs, stores the merged shape in
 * nodeBoxes and the centering shift in nodeOffsets, and afterwards moves members, labels and bends
 * back around the root. computeBounds, placeSubtree and the query methods read the same maps, and
 * restore, which clears them, belongs after the layout.
 */
package y.G.O;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import y.F.RA;
import y.G.GA;
import y.G.O_2;
import y.G.S_2;
import y.G.mA;
import y.G.nA;
import y.G.sA;

/**
 * Lays out nodes that share several parents as one subtree below the first of these parents.
 */
class SubtreeHelper {
   /**
    * Group root (the first parent of a node with several parents) mapped to a copy of that node's
    * predecessor list, which includes the root itself; if two such nodes share a first parent, the
    * later one's list replaces the earlier one.
    */
   private final Map subtreeNodes = new HashMap();
   /**
    * All predecessors of grouped nodes, first parents included; isGroupMember and hasGroupedParent
    * test this set, while subtreeNodes has only first parents as keys, so a node can be a member
    * without being a key.
    */
   private final Set groupedNodes = new HashSet();
   /**
    * Merged group shape per group root, filled at the end of SubtreeLayout's first phase; the
    * shape provider built in SubtreePlacer prefers an entry here over the layout's own shape, so
    * the parent's placer sees the whole group as one node.
    */
   private final HashMap nodeBoxes = new HashMap();
   /**
    * Built once over the graph in the constructor; init passes it the other parents, the layout
    * code brackets its work by passing node lists to its ā and Ă overloads with and without a true
    * flag, and restore and the second layout phase call Ċ on it.
    */
   private final y.E.a helper;
   /**
    * Nodes reached by init's outer loop, mapped to TRUE; resolve treats a node missing here as one
    * created later and steps to a neighbour, and SubtreeLayout adds temporary edges only for a
    * group parent missing here.
    */
   private final Map visited = new HashMap();
   /**
    * Shift applied to each group root after SubtreeLayout centers its merged shape; offsetOf
    * supplies y.I.O.Ă for roots without an entry.
    */
   private final Map nodeOffsets;
   /**
    * Node returned by graph.ć() in init when a group root has no incoming edge; it gets one
    * graph.ā call per parent of the grouped node, and restore passes it to graph.ă and clears it.
    */
   private y.A.V dummyNode;
   /**
    * Provider registered under y.G.S.D_2.ą before init wrapped it; restore registers it again.
    */
   private y.A.L savedPositionProvider;

   /**
    * helper has to exist before init runs, because init ends by passing the collected parents to
    * it.
    */
   public SubtreeHelper(mA graph) {
      this.helper = new y.E.a(graph);
      this.dummyNode = null;
      this.nodeOffsets = new HashMap();
      this.init(graph);
   }

   y.A.F nodes() {
      return this.helper.ă();
   }

   y.A.X edges() {
      return this.helper.ĉ();
   }

   /**
    * Reads a node's settings from the provider under Y.ഔ on its graph; a node with no graph, no
    * provider or no entry gets a new BA, so callers never see null, but this method keeps no
    * reference to that new BA.
    */
   static BA settingsOf(y.A.V node) {
      y.A.L provider = node.getGraph() == null ? null : node.getGraph().Ă(Y.ഔ);
      if (provider != null && provider.Ą(node) != null) {
         return (BA) provider.Ą(node);
      }
      return new BA();
   }

   // For every node with several parents the first parent becomes the group key; the other parents are hidden.
   public void init(mA graph) {
      int flag = c.Ħ;
      // Nodes already claimed: outer-loop nodes, non-first parents, successors of a first parent
      // and dummyNode; a node added here before the outer loop reaches it is not checked as a
      // group candidate.
      Set seen = new HashSet();
      y.A.W hidden = new y.A.W();
      y.A.F nodes = graph.Ď();
      while (nodes.ă()) {
         y.A.V node = nodes.ĉ();
         if (flag != 0) {
            return;
         }
         // Example: with edges A→C and B→C, C has in-degree 2 and A is its first parent; B is
         // marked seen and queued for hiding, A and B join groupedNodes, A's successors are marked
         // seen, and subtreeNodes maps A to C's predecessor list, holding A and B.
         if (seen.add(node) && node.inDegree() > 1) {
            // The source of the first in-edge decides the group root; it is the one parent not put
            // into the hidden list.
            y.A.V first = node.firstInEdge().source();
            y.A.F predecessors = node.predecessors();
            y.A.V current;
            while (true) {
               if (predecessors.ă()) {
                  y.A.V predecessor = predecessors.ĉ();
                  current = predecessor;
                  if (flag != 0) {
                     break;
                  }
                  // Other parents are marked seen so that, when the outer loop reaches them later,
                  // they are not grouped in turn.
                  if (current != first) {
                     seen.add(predecessor);
                     hidden.add(predecessor);
                  }
                  // The first parent joins groupedNodes as well, so isGroupMember also holds for
                  // group roots.
                  this.groupedNodes.add(predecessor);
                  predecessors.Ă();
                  if (flag == 0) {
                     continue;
                  }
               }
               current = first;
               break;
            }
            // Marking the first parent's successors as seen keeps a later multi-parent child of
            // the same first parent from being grouped again.
            y.A.F successors = current.successors();
            while (true) {
               if (successors.ă()) {
                  seen.add(successors.ĉ());
                  successors.Ă();
                  if (flag != 0) {
                     break;
                  }
                  continue;
               }
               // A group root with no incoming edges gets dummyNode as a common parent: it is
               // linked to each parent of the grouped node and marked seen, so the outer loop
               // skips it as a candidate.
               if (first.inDegree() == 0) {
                  this.dummyNode = graph.ć();
                  y.A.F parents = node.predecessors();
                  while (true) {
                     if (parents.ă()) {
                        y.A.V parent = parents.ĉ();
                        graph.ā(this.dummyNode, parent);
                        parents.Ă();
                        if (flag != 0) {
                           break;
                        }
                        continue;
                     }
                     seen.add(this.dummyNode);
                     break;
                  }
                  // When a provider is registered under y.G.S.D_2.ą, it is replaced by one that
                  // maps dummyNode to itself and forwards every other key to the saved provider;
                  // when none is registered, nothing is installed.
                  if (graph.Ă(y.G.S.D_2.ą) != null) {
                     this.savedPositionProvider = graph.Ă(y.G.S.D_2.ą);
                     graph.ā(y.G.S.D_2.ą, new y.E.D_2() {
                        public Object Ą(Object key) {
                           return key == SubtreeHelper.this.dummyNode ? key : SubtreeHelper.this.savedPositionProvider.Ą(key);
                        }
                     });
                  }
               }
               break;
            }
            // The list is taken from the grouped node's predecessors, so it holds the first parent
            // and the other parents but not dummyNode, whose edges lead into the parents.
            this.subtreeNodes.put(first, new y.A.W(node.predecessors()));
         }
         // Recorded for grouped and ungrouped nodes alike; resolve relies on it to tell nodes
         // present at init from ones added later, such as dummyNode.
         this.visited.put(node, Boolean.TRUE);
         nodes.Ă();
         if (flag != 0) {
            break;
         }
      }
      // The other parents go to helper in a single call after the loop, not while the node cursor
      // is still running.
      this.helper.ā(hidden);
   }

   /**
    * Groups equivalent nodes with a temporary y.E.a, takes RA.Ċ's answer on the grouped graph and
    * calls hider.Ċ before returning it, so the result reflects the graph while the duplicates are
    * passed to hider.Ă.
    */
   public static boolean applyTo(mA graph) {
      y.E.a hider = new y.E.a(graph);
      groupNodes(graph, hider, (y.A.K) null);
      boolean result = RA.Ċ(graph);
      hider.Ċ();
      return result;
   }

   // Hides all but the first node of each set of nodes with equal predecessors, successors and tag.
   static void groupNodes(mA graph, y.E.a hider, y.A.K representatives) {
      int flag = c.Ħ;
      // Groups are keyed by NodeGroupKey; keys keeps the order in which each key was first met, so
      // the representative is the first member in node order and the processing order does not
      // depend on HashMap order.
      HashMap groups = new HashMap();
      ArrayList keys = new ArrayList();
      // Without a tag provider every tag is null, so predecessors and successors alone decide the
      // grouping.
      y.A.L tags = graph.Ă(y.G.S.D_2.Ă);
      y.A.F nodes = graph.Ď();
      int degree;
      while (true) {
         if (nodes.ă()) {
            y.A.V node = nodes.ĉ();
            degree = node.degree();
            if (flag != 0) {
               break;
            }
            // Nodes with no edges are left out; all of them would otherwise share the same empty
            // key.
            if (degree > 0) {
               Object tag = tags == null ? null : tags.Ą(node);
               // Example: if X and Y each have the single predecessor P, the single successor S
               // and equal tags, their keys are equal and both land in one list, X first when the
               // cursor meets it first.
               NodeGroupKey key = new NodeGroupKey(node.predecessors(), node.successors(), tag);
               y.A.W group = (y.A.W) groups.get(key);
               if (group == null) {
                  group = new y.A.W();
                  keys.add(key);
                  groups.put(key, group);
               }
               group.add(node);
            }
            nodes.Ă();
            if (flag == 0) {
               continue;
            }
         }
         // degree is set to 0 here and then reused as the start index of the second loop.
         degree = 0;
         break;
      }
      int index = degree;
      while (index < keys.size()) {
         Object current = groups.get((NodeGroupKey) keys.get(index));
         members:
         while (true) {
            y.A.W group = (y.A.W) current;
            // A group of one node is left as it is.
            if (group.size() <= 1) {
               break;
            }
            y.A.F cursor = group.Ƙ();
            // The first node of a group is its representative; with a map given it maps to itself,
            // and it is never passed to the hider.
            y.A.V representative = cursor.ĉ();
            if (representatives != null) {
               representatives.ā(representative, representative);
            }
            cursor.Ă();
            do {
               if (!cursor.ă()) {
                  break;
               }
               y.A.V member = cursor.ĉ();
               current = representatives;
               if (flag != 0) {
                  continue members;
               }
               if (current != null) {
                  // Every other member maps to the representative and is then passed to hider.Ă.
                  representatives.ā(member, representative);
               }
               hider.Ă(member);
               cursor.Ă();
            } while (flag == 0);
            break;
         }
         index++;
         if (flag != 0) {
            return;
         }
      }
   }

   /**
    * Returns the shift stored for a group root by SubtreeLayout, or y.I.O.Ă for any other node or
    * for a root not yet laid out.
    */
   y.I.O offsetOf(y.A.V node) {
      return this.nodeOffsets.containsKey(node) ? (y.I.O) this.nodeOffsets.get(node) : y.I.O.Ă;
   }

   /**
    * Computes the bounding rectangle of groupRoot's group (groupRoot has to be a key of
    * subtreeNodes): member boxes widened by insets, optionally node labels, optionally labels on
    * edges into targets inside subtree. Minima start at Double.MAX_VALUE and maxima at its
    * negative, so the first box sets both.
    */
   public y.I.M computeBounds(mA graph, y.A.V groupRoot, y.A.V localRoot, Y.B_2 shape, boolean includeNodeLabels, boolean includeEdgeLabels, Set subtree, y.A.L provider) {
      int flag = c.Ħ;
      y.A.L nodeLabels = graph.Ă(y.G.h.ŕ);
      y.A.L edgeLabels = graph.Ă(y.G.h.Ŕ);
      y.A.W group = (y.A.W) this.subtreeNodes.get(groupRoot);
      double minX = Double.MAX_VALUE;
      double maxX = -1.7976931348623157E308D;
      double minY = Double.MAX_VALUE;
      double maxY = -1.7976931348623157E308D;
      y.A.F members = group.Ƙ();
      while (true) {
         if (members.ă()) {
            y.A.V member = members.ĉ();
            if (flag != 0) {
               break;
            }
            double left;
            double top;
            offsets: {
               // The root's position is its calcOffset plus its stored offset; other members add
               // the root's calcOffset and offset to their own Ė and ď values, since between the
               // two SubtreeLayout phases non-root members hold positions relative to the root.
               if (member == groupRoot) {
                  y.I.O offset = this.calcOffset(graph, localRoot, shape, provider, member);
                  y.I.O nodeOffset = this.offsetOf(member);
                  left = offset.ā() + nodeOffset.ā();
                  top = offset.Ă() + nodeOffset.Ă();
                  if (flag == 0) {
                     break offsets;
                  }
               }
               y.I.O offset = this.calcOffset(graph, localRoot, shape, provider, groupRoot);
               y.I.O nodeOffset = this.offsetOf(groupRoot);
               left = graph.Ė(member) + offset.ā() + nodeOffset.ā();
               top = graph.ď(member) + offset.Ă() + nodeOffset.Ă();
            }
            double width = graph.Ē(member);
            double height = graph.ę(member);
            // The four fields of the insets from nA.Ă widen the member's extent on each side
            // before labels are taken in.
            nA insets = nA.Ă(graph, member);
            minX = Math.min(minX, left - insets.ą);
            maxX = Math.max(maxX, left + width + insets.Ą);
            minY = Math.min(minY, top - insets.Ć);
            maxY = Math.max(maxY, top + height + insets.Ă);
            // Node label boxes are measured from the member's center: a label box with corner
            // (-10, 20) on a 30 by 30 member at left 100, top 50 uses center (115, 65) and puts
            // the corner at (105, 85).
            labels: {
               if (includeNodeLabels && nodeLabels != null) {
                  S_2[] nodeLabelArray = (S_2[]) nodeLabels.Ą(member);
                  if (nodeLabelArray != null) {
                     int index = 0;
                     do {
                        if (index >= nodeLabelArray.length) {
                           break;
                        }
                        y.I.M box = nodeLabelArray[index].getBox().ā();
                        double centerX = left + width * 0.5D;
                        double centerY = top + height * 0.5D;
                        minX = Math.min(minX, box.ǁ() + centerX);
                        maxX = Math.max(maxX, box.ǁ() + centerX + box.ƿ());
                        minY = Math.min(minY, box.ǂ() + centerY);
                        maxY = Math.max(maxY, box.ǂ() + centerY + box.ǀ());
                        index++;
                        if (flag != 0) {
                           break labels;
                        }
                     } while (flag == 0);
                  }
               }
               members.Ă();
            }
            if (flag == 0) {
               continue;
            }
         }
         // Edge labels: groupRoot's group goes to helper.ā(group, true) first; for each out-edge
         // of groupRoot whose target lies in subtree, the target's in-edges are collected, and a
         // target that is itself a group member also brings its whole group in and contributes the
         // in-edges of all those members.
         if (includeEdgeLabels && edgeLabels != null) {
            this.helper.ā(group, true);
            y.A.W unhidden = new y.A.W();
            Set groupedTargets = new HashSet();
            y.A.A_2 labeledEdges = new y.A.A_2();
            Map representatives = new HashMap();
            // Only out-edges of groupRoot are scanned; edges of other members reach labeledEdges
            // only as in-edges of a target.
            y.A.X edges = groupRoot.outEdges();
            while (true) {
               y.A.J edge = null;
               boolean contains = false;
               Object value = null;
               int state;
               collect: {
                  if (edges.ă()) {
                     edge = edges.ċ();
                     contains = subtree.contains(edge.target());
                     if (flag != 0) {
                        state = 1;
                     } else {
                        advanceEdge: {
                           y.A.X cursor;
                           skipToAdvance: {
                              grouped: {
                                 if (contains) {
                                    // A target that is a group member is treated as a key of
                                    // subtreeNodes here; it is recorded in groupedTargets, and
                                    // each other member of its group is mapped to it in
                                    // representatives.
                                    if (this.isGroupMember(edge.target())) {
                                       y.A.V target = edge.target();
                                       groupedTargets.add(target);
                                       y.A.F groupMembers = ((y.A.W) this.subtreeNodes.get(target)).Ƙ();
                                       while (groupMembers.ă()) {
                                          y.A.V groupMember = groupMembers.ĉ();
                                          unhidden.add(groupMember);
                                          value = groupMember;
                                          if (flag != 0) {
                                             state = 2;
                                             break collect;
                                          }
                                          if (value != target) {
                                             this.helper.ā(groupMember, true);
                                             representatives.put(groupMember, target);
                                          }
                                          groupMembers.Ă();
                                          if (flag != 0) {
                                             break;
                                          }
                                       }
                                       y.A.F unhiddenNodes = unhidden.Ƙ();
                                       while (unhiddenNodes.ă()) {
                                          cursor = unhiddenNodes.ĉ().inEdges();
                                          if (flag != 0) {
                                             break skipToAdvance;
                                          }
                                          y.A.X inEdges = cursor;
                                          while (true) {
                                             if (inEdges.ă()) {
                                                labeledEdges.add(inEdges.ċ());
                                                inEdges.Ă();
                                                if (flag != 0) {
                                                   break;
                                                }
                                                continue;
                                             }
                                             unhiddenNodes.Ă();
                                             break;
                                          }
                                          if (flag != 0) {
                                             break;
                                          }
                                       }
                                       if (flag == 0) {
                                          break grouped;
                                       }
                                    }
                                    // A plain target inside subtree contributes every in-edge it
                                    // has, including those from other members of groupRoot's
                                    // group.
                                    y.A.X inEdges = edge.target().inEdges();
                                    do {
                                       if (!inEdges.ă()) {
                                          break;
                                       }
                                       labeledEdges.add(inEdges.ċ());
                                       inEdges.Ă();
                                       if (flag != 0) {
                                          break advanceEdge;
                                       }
                                    } while (flag == 0);
                                 }
                              }
                              cursor = edges;
                           }
                           cursor.Ă();
                        }
                        if (flag == 0) {
                           continue;
                        }
                        edges = labeledEdges.ƕ();
                        state = 0;
                     }
                  } else {
                     edges = labeledEdges.ƕ();
                     state = 0;
                  }
               }
               y.A.F hideCursor;
               boolean condition = false;
               int hideState;
               // Once the out-edges are exhausted, the collected edges are read by a small state
               // machine: state 0 tests the cursor, state 1 fetches the edge and its labels, the
               // default state measures those labels and returns to state 0.
               process:
               while (true) {
                  hideRest: {
                     switch (state) {
                        case 0:
                           contains = edges.ă();
                           state = 1;
                           continue;
                        case 1:
                           if (contains) {
                              edge = edges.ċ();
                              value = edgeLabels.Ą(edge);
                              state = 2;
                              continue;
                           }
                           break;
                        default: {
                           S_2[] edgeLabelArray = (S_2[]) value;
                           if (flag == 0) {
                              if (edgeLabelArray != null) {
                                 int index = 0;
                                 do {
                                    if (index >= edgeLabelArray.length) {
                                       break;
                                    }
                                    y.I.M box = edgeLabelArray[index].getBox().ā();
                                    y.A.V target = edge.target();
                                    // Each label box is shifted by its target's calcOffset; a
                                    // grouped target adds its stored offset, a member of such a
                                    // target's group adds its representative's calcOffset and
                                    // stored offset, and any other target adds nothing more.
                                    y.I.O offset = this.calcOffset(graph, localRoot, shape, provider, target);
                                    contains = groupedTargets.contains(target);
                                    if (flag != 0) {
                                       state = 1;
                                       continue process;
                                    }
                                    double dx;
                                    double dy;
                                    shift: {
                                       if (contains) {
                                          y.I.O targetOffset = this.offsetOf(target);
                                          dx = offset.ā() + targetOffset.ā();
                                          dy = offset.Ă() + targetOffset.Ă();
                                          if (flag == 0) {
                                             break shift;
                                          }
                                       }
                                       if (this.isGroupMember(target)) {
                                          y.A.V representative = (y.A.V) representatives.get(target);
                                          y.I.O representativeOffset = this.calcOffset(graph, localRoot, shape, provider, representative);
                                          y.I.O nodeOffset = this.offsetOf(representative);
                                          dx = offset.ā() + representativeOffset.ā() + nodeOffset.ā();
                                          dy = offset.Ă() + representativeOffset.Ă() + nodeOffset.Ă();
                                          if (flag != 0) {
                                             dx = offset.ā();
                                             dy = offset.Ă();
                                          }
                                       } else {
                                          dx = offset.ā();
                                          dy = offset.Ă();
                                       }
                                    }
                                    minX = Math.min(minX, box.ǁ() + dx);
                                    maxX = Math.max(maxX, box.ǁ() + dx + box.ƿ());
                                    minY = Math.min(minY, box.ǂ() + dy);
                                    maxY = Math.max(maxY, box.ǂ() + dy + box.ǀ());
                                    index++;
                                 } while (flag == 0);
                              }
                              edges.Ă();
                              if (flag != 0) {
                                 break;
                              }
                              state = 0;
                              continue;
                           }
                           break hideRest;
                        }
                     }
                     // Cleanup mirrors the setup: the extra members are passed to helper.Ă except
                     // the grouped targets themselves, then each member of groupRoot's group
                     // except groupRoot.
                     if (!unhidden.isEmpty()) {
                        hideCursor = unhidden.Ƙ();
                        do {
                           if (!hideCursor.ă()) {
                              break;
                           }
                           y.A.V node = hideCursor.ĉ();
                           condition = groupedTargets.contains(node);
                           if (flag != 0) {
                              hideState = 1;
                              break process;
                           }
                           if (!condition) {
                              this.helper.Ă(node);
                           }
                           hideCursor.Ă();
                        } while (flag == 0);
                     }
                  }
                  hideCursor = group.Ƙ();
                  hideState = 0;
                  break;
               }
               while (true) {
                  if (hideState != 0) {
                     if (!condition) {
                        break;
                     }
                     y.A.V node = hideCursor.ĉ();
                     if (node != groupRoot) {
                        this.helper.Ă(node);
                     }
                     hideCursor.Ă();
                     if (flag != 0) {
                        break;
                     }
                     hideState = 0;
                  } else {
                     condition = hideCursor.ă();
                     hideState = 1;
                  }
               }
               break;
            }
         }
         break;
      }
      // Example: boxes spanning 10 to 50 and 30 to 90 horizontally give minX 10, maxX 90 and a
      // width of 80.
      return new y.I.M(minX, minY, maxX - minX, maxY - minY);
   }

   /**
    * Forwards to C_2.ā with the node first and this helper last; every offset lookup in
    * computeBounds goes through here.
    */
   private y.I.O calcOffset(mA graph, y.A.V root, Y.B_2 shape, y.A.L provider, y.A.V node) {
      return y.G.O.C_2.ā(node, root, graph, shape, provider, this);
   }

   /**
    * Chooses the c.B_2 value for the wrapper: a c placer supplies its own ď(); an L placer maps
    * child placement 1 to ć, 2 to ċ, 3 to Ĉ and anything else to Ą; a V placer gives Ĉ when not
    * horizontal and Ą when horizontal; any other placer gets Ą.
    */
   public __ wrap(__ placer) {
      int flag = c.Ħ;
      c.B_2 modification;
      resolved: {
         if (placer instanceof c) {
            modification = ((c) placer).ď();
            if (flag == 0) {
               break resolved;
            }
         }
         if (placer instanceof L) {
            chosen: {
               caseThree: {
                  caseOne: {
                     switch (((L) placer).getChildPlacement()) {
                        case 1:
                           break caseOne;
                        case 2:
                           break;
                        case 3:
                           break caseThree;
                        default:
                           modification = c.B_2.Ą;
                           if (flag != 0) {
                              break;
                           }
                           break chosen;
                     }
                     modification = c.B_2.ċ;
                     if (flag == 0) {
                        break chosen;
                     }
                  }
                  modification = c.B_2.ć;
                  if (flag == 0) {
                     break chosen;
                  }
               }
               modification = c.B_2.Ĉ;
            }
            if (flag == 0) {
               break resolved;
            }
         }
         if (placer instanceof V) {
            if (!((V) placer).isHorizontal()) {
               modification = c.B_2.Ĉ;
               if (flag == 0) {
                  break resolved;
               }
            }
            modification = c.B_2.Ą;
            if (flag != 0) {
               modification = c.B_2.Ą;
            }
         } else {
            modification = c.B_2.Ą;
         }
      }
      return new SubtreePlacer(placer, modification);
   }

   /**
    * Undoes init: helper.Ċ runs first, then dummyNode goes to graph.ă and is cleared,
    * subtreeNodes, groupedNodes, nodeBoxes and visited are emptied, and the saved position
    * provider is registered again.
    */
   public void restore(mA graph) {
      this.helper.Ċ();
      if (this.dummyNode != null) {
         graph.ă(this.dummyNode);
         this.dummyNode = null;
      }
      this.subtreeNodes.clear();
      this.groupedNodes.clear();
      this.nodeBoxes.clear();
      this.visited.clear();
      if (this.savedPositionProvider != null) {
         graph.ā(y.G.S.D_2.ą, this.savedPositionProvider);
      }
   }

   /**
    * Places root's labels with its parent's group brought in, only when the parent (resolved back
    * past a node added after init) is a group member and root is not; the group goes to
    * helper.ā(group, true), NodeLabelPlacer runs with all given arguments, then each member except
    * the parent goes to helper.Ă.
    */
   void placeSubtree(Y.B_2 shape, byte direction, double distance, sA labeling, y.A.L provider, y.A.M map) {
      int flag = c.Ħ;
      y.A.V root = shape.getRoot();
      y.A.V parent = root.inDegree() > 0 ? this.resolve(root.firstInEdge().source(), false) : null;
      if (root.inDegree() > 0 && this.isGroupMember(parent) && !this.isGroupMember(root)) {
         y.A.W group = (y.A.W) this.subtreeNodes.get(parent);
         this.helper.ā(group, true);
         new NodeLabelPlacer(root, (mA) root.getGraph()).placeAllLabels(shape, direction, distance, labeling, true, provider, map);
         y.A.F members = group.Ƙ();
         do {
            if (!members.ă()) {
               return;
            }
            y.A.V member = members.ĉ();
            if (member != parent) {
               this.helper.Ă(member);
            }
            members.Ă();
         } while (flag == 0);
      }
   }

   public boolean isGroupMember(y.A.V node) {
      return this.groupedNodes.contains(node);
   }

   /**
    * Picks the in-edge that ties a node to its group: null for in-degree 0, the only edge for
    * in-degree 1, otherwise the first in-edge whose source is a group root, falling back to the
    * first in-edge when there is none.
    */
   y.A.J groupInEdge(y.A.V node) {
      int flag = c.Ħ;
      if (node.inDegree() < 1) {
         return null;
      }
      if (node.inDegree() < 2) {
         return node.firstInEdge();
      }
      y.A.X inEdges = node.inEdges();
      y.A.J edge;
      while (inEdges.ă()) {
         edge = inEdges.ċ();
         if (flag != 0) {
            return edge;
         }
         y.A.J candidate = edge;
         if (this.subtreeNodes.containsKey(candidate.source())) {
            return candidate;
         }
         inEdges.Ă();
         if (flag != 0) {
            break;
         }
      }
      edge = node.firstInEdge();
      return edge;
   }

   /**
    * Unlike touchesGroup, the first parent is resolved first, so a node added after init between
    * that parent and this node is looked past.
    */
   public boolean hasGroupedParent(y.A.V node) {
      return node.inDegree() > 0 && this.groupedNodes.contains(this.resolve(node.firstInEdge().source(), false));
   }

   // Nodes that were added after initialization are mapped to a neighbor from the original graph.
   private y.A.V resolve(y.A.V node, boolean forward) {
      // Example: for a node N not in visited with an in-edge from P, resolve(N, false) gives P;
      // with forward set and an out-edge to Q it gives Q. Only one step is taken, and a node with
      // no edge in that direction comes back unchanged.
      y.A.V result = node;
      if (!Boolean.TRUE.equals(this.visited.get(node))) {
         if (forward) {
            result = node.outDegree() > 0 ? node.firstOutEdge().target() : node;
            if (c.Ħ == 0) {
               return result;
            }
         }
         result = node.inDegree() > 0 ? node.firstInEdge().source() : node;
      }
      return result;
   }

   /**
    * True when the first parent, taken without resolve, is a group member, or when any successor
    * is.
    */
   public boolean touchesGroup(y.A.V node) {
      int flag = c.Ħ;
      if (node.inDegree() > 0 && this.isGroupMember(node.firstInEdge().source())) {
         return true;
      }
      y.A.F successors = node.successors();
      boolean result;
      while (successors.ă()) {
         result = this.isGroupMember(successors.ĉ());
         if (flag != 0) {
            return result;
         }
         if (result) {
            return true;
         }
         successors.Ă();
         if (flag != 0) {
            break;
         }
      }
      result = false;
      return result;
   }

   /**
    * Placer handed out by wrap: node work and shape computation go to the wrapped placer, with
    * group shapes taken from nodeBoxes, and the wrapped placer's layout object is wrapped in
    * SubtreeLayout.
    */
   class SubtreePlacer extends c {
      private final __ wrapped;

      public SubtreePlacer(__ placer, c.B_2 modification) {
         super(modification);
         this.wrapped = placer;
      }

      public void ā(y.A.V node, y.A.O provider) {
         this.wrapped.ā(node, provider);
      }

      protected byte ą(y.A.V node) {
         throw new UnsupportedOperationException("This method should not be reached since the wrapped NodePlacer determines the child connector.");
      }

      /**
       * The shape provider passed on checks nodeBoxes first, so a group root already laid out by
       * SubtreeLayout appears with its merged shape; other nodes use nodeShapeProvider.
       */
      public Y.B_2 ā(y.A.L nodeShapeProvider, y.A.L childProvider, mA graph, y.A.V node, byte connector) {
         y.E.D_2 shapes = new y.E.D_2() {
            public Object Ą(Object key) {
               return SubtreeHelper.this.nodeBoxes.containsKey(key) ? SubtreeHelper.this.nodeBoxes.get(key) : nodeShapeProvider.Ą((y.A.V) key);
            }
         };
         return this.wrapped.ā(shapes, childProvider, graph, node, connector);
      }

      protected E Ă(y.A.V node, byte connector) {
         throw new UnsupportedOperationException("This method should not be reached since the wrapped NodePlacer places the subtree.");
      }

      /**
       * The modification passed to SubtreeLayout is the inherited Ģ value.
       */
      public O ā(Y context, mA graph, y.A.V node) {
         return new SubtreeLayout(this.wrapped.ā(context, graph, node), context, graph, node, Ģ);
      }

      /**
       * Runs in two phases around the wrapped layout object: the three-argument ā prepares ports
       * and, for a group root, builds and stores the merged group shape before delegating; the
       * no-argument ā delegates first, then moves members, labels and bends and restores the
       * providers and port assignments it replaced.
       */
      private class SubtreeLayout implements O {
         private static final int STATE_0 = 0;
         private static final int STATE_2 = 2;
         private static final int STATE_1 = 1;
         private static final int STATE_3 = 3;
         private final mA graph;
         private final y.A.V node;
         private final O delegate;
         private final Y layoutContext;
         private final c.B_2 nodeType;
         private final BA settings;
         /**
          * Port constraint providers found on the graph at the start of the first phase; wrappers
          * may replace them on the graph during it, and the second phase registers these originals
          * again.
          */
         private y.A.L sourcePortProvider;
         private y.A.L targetPortProvider;
         /**
          * Centering shift of a group root, mapped with nodeType's inverse; the second phase adds
          * it to the root, its node labels and its first in-edge's labels.
          */
         private y.I.O offset;
         /**
          * Half of groupShape.ā(); the second phase puts the in and out points this far from the
          * root's center.
          */
         private double halfExtent;
         /**
          * Relative in and out ports of a group member root, kept by assignNodePorts and written
          * back by distributeBends.
          */
         private y.I.O inOffset;
         private y.I.O outOffset;
         private y.A.O portDataProvider;
         /**
          * Port assignment entries of group members that were replaced by new a((byte) 0); the
          * second phase writes them back to portDataProvider.
          */
         private y.A.M portAssignmentBackup;
         /**
          * Source port of the edge into a node added after init, taken in createBendMap and
          * written onto every member's in-edges in distributeBends.
          */
         private y.I.O sharedOffset;

         public SubtreeLayout(O delegate, Y context, mA graph, y.A.V node, c.B_2 modification) {
            this.graph = graph;
            this.node = node;
            this.delegate = delegate;
            this.layoutContext = context;
            this.nodeType = modification;
            this.settings = SubtreeHelper.settingsOf(node);
         }

         /**
          * First phase. For a group root with port constraints, each member's constrained edges
          * get replacements keeping isStrong, with side 0 when ਝ() holds and otherwise 2 for
          * out-edges or 1 for in-edges, served by wrapper providers under O_2.ㄔ and ㄕ. Ports are
          * then assigned, and a group root has its group placed by a ChannelLayout under its
          * parent, merged into one shape and recentered before the wrapped layout runs.
          */
         public void ā(y.A.O nodeData, y.A.O portData, y.A.O edgeData) {
            int flag = c.Ħ;
            this.targetPortProvider = this.graph.Ă(O_2.ㄕ);
            this.sourcePortProvider = this.graph.Ă(O_2.ㄔ);
            this.portDataProvider = portData;
            this.portAssignmentBackup = y.E.g.Ă();
            done: {
               y.A.V parent;
               placeGroup: {
                  // The group is brought in with helper.ā(group, true) while its edges are
                  // scanned, then handed back with helper.ā(group) and helper.ā(node, true).
                  if (SubtreeHelper.this.subtreeNodes.containsKey(this.node) && (this.sourcePortProvider != null || this.targetPortProvider != null)) {
                     HashMap anySideSourcePortConstraints = new HashMap();
                     HashMap anySideTargetPortConstraints = new HashMap();
                     y.A.W group = (y.A.W) SubtreeHelper.this.subtreeNodes.get(this.node);
                     SubtreeHelper.this.helper.ā(group, true);
                     targets: {
                        y.A.F members;
                        y.A.X edges = null;
                        y.A.X cursor = null;
                        y.A.J edge = null;
                        y.G.w constraint = null;
                        y.G.w current = null;
                        int state;
                        sources: {
                           if (this.sourcePortProvider != null) {
                              members = group.Ƙ();
                              while (members.ă()) {
                                 edges = members.ĉ().outEdges();
                                 if (flag != 0) {
                                    state = 1;
                                    break sources;
                                 }
                                 cursor = edges;
                                 while (cursor.ă()) {
                                    edge = cursor.ċ();
                                    constraint = (y.G.w) this.sourcePortProvider.Ą(edge);
                                    current = constraint;
                                    if (flag != 0) {
                                       state = 2;
                                       break sources;
                                    }
                                    if (current != null) {
                                       anySideSourcePortConstraints.put(edge,
                                             y.G.w.ă(constraint.ਝ() ? (byte) 0 : (byte) 2, constraint.isStrong()));
                                    }
                                    cursor.Ă();
                                    if (flag != 0) {
                                       break;
                                    }
                                 }
                                 members.Ă();
                                 if (flag != 0) {
                                    break;
                                 }
                              }
                              // Lookups outside the collected map fall through to the saved
                              // provider, so edges of non-members keep their constraints.
                              this.graph.ā(O_2.ㄔ, new y.E.D_2() {
                                 public Object Ą(Object key) {
                                    return anySideSourcePortConstraints.containsKey(key)
                                          ? anySideSourcePortConstraints.get(key) : SubtreeLayout.this.sourcePortProvider.Ą(key);
                                 }
                              });
                           }
                           if (this.targetPortProvider == null) {
                              break targets;
                           }
                           members = group.Ƙ();
                           state = 0;
                        }
                        // State machine over members: state 0 moves to the next member and takes
                        // its in-edges, state 1 starts on those edges, the default state records a
                        // constraint for the edge just read and advances.
                        scan:
                        while (true) {
                           advanceMember: {
                              nextMember: {
                                 switch (state) {
                                    case 0:
                                       if (members.ă()) {
                                          parent = members.ĉ();
                                          if (flag == 0) {
                                             edges = parent.inEdges();
                                             state = 1;
                                             continue;
                                          }
                                          break placeGroup;
                                       }
                                       break scan;
                                    case 1:
                                       cursor = edges;
                                       break;
                                    default:
                                       if (current != null) {
                                          anySideTargetPortConstraints.put(edge,
                                                y.G.w.ă(constraint.ਝ() ? (byte) 0 : (byte) 1, constraint.isStrong()));
                                       }
                                       cursor.Ă();
                                       if (flag != 0) {
                                          break nextMember;
                                       }
                                       break;
                                 }
                                 if (cursor.ă()) {
                                    edge = cursor.ċ();
                                    constraint = (y.G.w) this.targetPortProvider.Ą(edge);
                                    if (flag == 0) {
                                       current = constraint;
                                       state = 2;
                                       continue;
                                    }
                                    break advanceMember;
                                 }
                              }
                              members.Ă();
                           }
                           if (flag != 0) {
                              break;
                           }
                           state = 0;
                        }
                        // Registered once both scans finish, even when no in-edge had a
                        // constraint.
                        this.graph.ā(O_2.ㄕ, new y.E.D_2() {
                           public Object Ą(Object key) {
                              return anySideTargetPortConstraints.containsKey(key)
                                    ? anySideTargetPortConstraints.get(key) : SubtreeLayout.this.targetPortProvider.Ą(key);
                           }
                        });
                     }
                     SubtreeHelper.this.helper.ā(group);
                     SubtreeHelper.this.helper.ā(this.node, true);
                  }
                  // Ports are assigned for every node this layout runs on; only a group root goes
                  // on past this point.
                  this.assignNodePorts(portData, this.node);
                  if (!SubtreeHelper.this.subtreeNodes.containsKey(this.node)) {
                     break done;
                  }
                  // The group root's first parent is the node under which the group is placed.
                  parent = this.node.firstInEdge().source();
               }
               y.A.V groupParent = parent;
               y.E.D_2 mapper = this.createNodeMapper(groupParent, true);
               // Other children of the parent go to helper.ā while the group alone is placed, and
               // come back with true at the end of this phase.
               y.A.W siblings = new y.A.W();
               y.A.F children = groupParent.successors();
               Object value;
               while (true) {
                  if (children.ă()) {
                     y.A.V child = children.ĉ();
                     value = child;
                     if (flag != 0) {
                        break;
                     }
                     if (value != this.node) {
                        siblings.add(child);
                     }
                     children.Ă();
                     if (flag == 0) {
                        continue;
                     }
                  }
                  SubtreeHelper.this.helper.ā(siblings);
                  value = SubtreeHelper.this.subtreeNodes.get(this.node);
                  break;
               }
               y.A.W group = (y.A.W) value;
               SubtreeHelper.this.helper.ā(group, true);
               y.A.V ancestor = SubtreeHelper.this.resolve(groupParent, false);
               y.A.W ancestorGroup = (y.A.W) SubtreeHelper.this.subtreeNodes.get(ancestor);
               // The ancestor's group is brought in too, but only when edge labeling is on and the
               // resolved ancestor is a grouped node with a non-empty group.
               int unhideAncestorGroup = ancestorGroup != null && !ancestorGroup.isEmpty() && this.layoutContext.isEdgeLabeling() && SubtreeHelper.this.isGroupMember(ancestor) ? 1 : 0;
               if (unhideAncestorGroup != 0) {
                  SubtreeHelper.this.helper.ā(ancestorGroup, true);
               }
               // Out-edges of the root get relative source point y.I.O.Ă before the parent is
               // passed to layoutContext.Ŋ and placed.
               y.A.X outEdges = this.node.outEdges();
               while (true) {
                  if (outEdges.ă()) {
                     this.setSourcePointRel(outEdges.ċ(), y.I.O.Ă);
                     outEdges.Ă();
                     if (flag != 0) {
                        break;
                     }
                     continue;
                  }
                  this.layoutContext.Ŋ(groupParent);
                  break;
               }
               // The channel placer is configured from the group parent's settings, not the
               // root's.
               __ placer = this.ā(this.nodeType, groupParent);
               y.I.O location = this.graph.ē(groupParent);
               y.A.A_2 groupEdges = new y.A.A_2();
               attach: {
                  // For a parent created after init, such as dummyNode, temporary edges from
                  // graph.ā link it to each other member while the placer runs; graph.Ĉ removes
                  // them and the location saved from ē is set back, so placing the group leaves
                  // the parent where it was.
                  if (!Boolean.TRUE.equals(SubtreeHelper.this.visited.get(groupParent))) {
                     y.A.F members = group.Ƙ();
                     do {
                        if (!members.ă()) {
                           break;
                        }
                        y.A.V member = members.ĉ();
                        if (flag != 0) {
                           break attach;
                        }
                        if (member != this.node) {
                           groupEdges.add(this.graph.ā(groupParent, member));
                        }
                        members.Ă();
                     } while (flag == 0);
                  }
                  // The same mapper is passed as both shape and child provider; it adds a line
                  // past each node's first out-edge point.
                  placer.ā(mapper, mapper, this.graph, groupParent, (byte) 0);
               }
               detach: {
                  if (!groupEdges.isEmpty()) {
                     y.A.X edges = groupEdges.ƕ();
                     do {
                        if (!edges.ă()) {
                           break;
                        }
                        y.A.J edge = edges.ċ();
                        this.graph.Ĉ(edge);
                        edges.Ă();
                        if (flag != 0) {
                           break detach;
                        }
                     } while (flag == 0);
                  }
                  this.graph.ā(groupParent, location);
               }
               // A second mapper without that line supplies the shapes merged into groupShape.
               y.A.L shapes = this.createNodeMapper(groupParent, false);
               E groupShape = new E(this.nodeType, (Y.B_2) shapes.Ą(this.node));
               double inMin = Double.MAX_VALUE;
               double inMax = -1.7976931348623157E308D;
               double outMin = Double.MAX_VALUE;
               double outMax = -1.7976931348623157E308D;
               y.A.F memberCursor = group.Ƙ();
               while (true) {
                  if (memberCursor.ă()) {
                     y.A.V member = memberCursor.ĉ();
                     E memberShape = new E(this.nodeType, (Y.B_2) shapes.Ą(member));
                     groupShape.ā(memberShape);
                     Rectangle2D memberBounds = memberShape.đ();
                     groupShape.getBounds().ā(memberBounds.getMinX(), memberBounds.getMaxX(), memberBounds.getMinY(), memberBounds.getMaxY());
                     // inMin and inMax span the target points of members' first in-edges, outMin
                     // and outMax the source points of all their out-edges, each mapped through
                     // c.ā with the placer's ď().
                     double inX = this.targetPointAbs(member.firstInEdge()).ā();
                     inMin = Math.min(inMin, inX);
                     inMax = Math.max(inMax, inX);
                     if (flag != 0) {
                        break;
                     }
                     y.A.X memberOutEdges = member.outEdges();
                     while (true) {
                        if (memberOutEdges.ă()) {
                           double outX = this.sourcePointAbs(memberOutEdges.ċ()).ā();
                           outMin = Math.min(outMin, outX);
                           outMax = Math.max(outMax, outX);
                           memberOutEdges.Ă();
                           if (flag != 0) {
                              break;
                           }
                           continue;
                        }
                        // Non-root members are stored relative to the root from here until the
                        // second phase adds the root's values back.
                        if (member != this.node) {
                           this.graph.Ă(member, this.graph.Ė(member) - this.graph.Ė(this.node), this.graph.ď(member) - this.graph.ď(this.node));
                        }
                        memberCursor.Ă();
                        break;
                     }
                     if (flag == 0) {
                        continue;
                     }
                  }
                  // drawBox adds the in and out bus lines to groupShape before it is recentered.
                  this.drawBox(groupShape, inMin, inMax, outMin, outMax);
                  break;
               }
               // Recentering: dx and dy move the node box onto the center of the merged bounds;
               // sides 0 and 2 take dx through ā and dy through ă, sides 1 and 3 the other way
               // round. Example: bounds from 0 to 200 with a node box centered at 60 give dx = 40.
               Rectangle2D bounds = groupShape.đ();
               double dx = bounds.getCenterX() - groupShape.getNodeBox().ą();
               double dy = bounds.getCenterY() - groupShape.Ē();
               groupShape.ā(0).ā(dx);
               groupShape.ā(2).ā(dx);
               groupShape.ā(1).ă(dx);
               groupShape.ā(3).ă(dx);
               groupShape.ā(0).ă(dy);
               groupShape.ā(2).ă(dy);
               groupShape.ā(1).ā(dy);
               groupShape.ā(3).ā(dy);
               groupShape.getNodeBox().ā(dx, dy);
               groupShape.getBounds().ā(dx, dy);
               groupShape.Ă(groupShape.getNodeBox().ą(), groupShape.ċ());
               groupShape.ď();
               groupShape.ć();
               // Stored so that SubtreePlacer's shape provider hands this merged shape to the
               // parent's placer.
               SubtreeHelper.this.nodeBoxes.put(this.node, groupShape.getShape());
               Y.B_2.B_3 box = groupShape.getNodeBox();
               groupShape.getBounds().Ă(box.getLeft(), box.getRight(), box.getTop(), box.getBottom());
               // The shift is mapped back with nodeType's inverse so the second phase can add it
               // to graph coordinates directly; computeBounds reads it through offsetOf.
               this.offset = c.ā(this.nodeType.getInverse(), new y.I.O(dx, dy));
               SubtreeHelper.this.nodeOffsets.put(this.node, this.offset);
               this.halfExtent = groupShape.ā() * 0.5D;
               // Hands back what was brought in above: group and root, then the ancestor group
               // when it was included, then the siblings.
               SubtreeHelper.this.helper.ā(group);
               SubtreeHelper.this.helper.ā(this.node, true);
               if (unhideAncestorGroup != 0) {
                  SubtreeHelper.this.helper.ā(ancestorGroup);
                  SubtreeHelper.this.helper.ā(ancestor, true);
               }
               SubtreeHelper.this.helper.ā(siblings, true);
            }
            // The wrapped layout object, when present, runs after the group work.
            if (this.delegate != null) {
               this.delegate.ā(nodeData, portData, edgeData);
            }
         }

         /**
          * Shape provider for channel placement: takes each node's shape from layoutContext.ŗ,
          * places labels of every node except root when edge labeling is on, and with
          * addOutEdgeLine adds a line at the first coordinate of the point graph.Ĕ gives for the
          * node's first out-edge, which must exist, from shape.getMaxY() to 1000 beyond it.
          */
         private y.E.D_2 createNodeMapper(y.A.V root, boolean addOutEdgeLine) {
            return new y.E.D_2() {
               public Object Ą(Object key) {
                  y.A.V current = (y.A.V) key;
                  Y.B_2 shape = SubtreeLayout.this.layoutContext.ŗ(current);
                  if (SubtreeLayout.this.layoutContext.isEdgeLabeling() && current != root) {
                     new NodeLabelPlacer(current, SubtreeLayout.this.graph)
                           .placeAllLabels(shape, (byte) SubtreeLayout.this.directionOf(SubtreeLayout.this.nodeType), 2.0D, SubtreeLayout.this.layoutContext.getLabelSupport(), false,
                           SubtreeLayout.this.layoutContext.getEdgeLabels(), SubtreeLayout.this.layoutContext.getEdgeDirections());
                  }
                  if (addOutEdgeLine) {
                     y.I.O point = SubtreeLayout.this.graph.Ĕ(current.firstOutEdge());
                     shape.Ă(point.ā(), shape.getMaxY(), point.ā(), shape.getMaxY() + 1000.0D);
                  }
                  return shape;
               }
            };
         }

         /**
          * Ports are assigned for root and each neighbour, each first passed to releaseNode; for a
          * group member root the relative in and out ports of its first edges are kept for
          * distributeBends.
          */
         private void assignNodePorts(y.A.O portData, y.A.V root) {
            int flag = c.Ħ;
            this.releaseNode(root);
            this.portAssignmentFor(portData, root).ā(this.graph, root);
            y.A.F neighbors = root.neighbors();
            while (neighbors.ă()) {
               y.A.V neighbor = neighbors.ĉ();
               this.releaseNode(neighbor);
               this.portAssignmentFor(portData, neighbor).ā(this.graph, neighbor);
               neighbors.Ă();
               if (flag != 0) {
                  return;
               }
            }
            if (SubtreeHelper.this.isGroupMember(root)) {
               this.inOffset = this.targetPointRel(root.firstInEdge());
               this.outOffset = this.sourcePointRel(root.firstOutEdge());
            }
         }

         /**
          * Only nodes with out-edges are passed to layoutContext.Ŋ.
          */
         private void releaseNode(y.A.V current) {
            if (current.outDegree() > 0) {
               this.layoutContext.Ŋ(current);
            }
         }

         /**
          * Takes the node's own DA from the given provider, or layoutContext's default when there
          * is none, and wraps it: group members get the group wrapper, other nodes the plain one.
          */
         private DA portAssignmentFor(y.A.O portAssignmentDataProvider, y.A.V current) {
            DA portAssignment;
            if (portAssignmentDataProvider != null && portAssignmentDataProvider.Ą(current) != null) {
               portAssignment = (DA) portAssignmentDataProvider.Ą(current);
               if (c.Ħ != 0) {
                  portAssignment = this.layoutContext.getPortAssignment();
               }
            } else {
               portAssignment = this.layoutContext.getPortAssignment();
            }
            if (SubtreeHelper.this.isGroupMember(current)) {
               final DA groupAssignment = portAssignment;
               return new DA() {
                  public void ā(mA layoutGraph, y.A.V target) {
                     int flag = c.Ħ;
                     // Unless the chosen assignment is an a with mode 1, a new a((byte) 0) is
                     // applied, and with a provider present the old entry goes into
                     // portAssignmentBackup and is replaced by a new a((byte) 0).
                     if (!(groupAssignment instanceof a) || ((a) groupAssignment).getMode() != 1) {
                        new a((byte) 0).ā(layoutGraph, target);
                        if (portAssignmentDataProvider != null) {
                           SubtreeLayout.this.portAssignmentBackup.ā(target, portAssignmentDataProvider.Ą(target));
                           portAssignmentDataProvider.ā(target, new a((byte) 0));
                           if (flag != 0) {
                              groupAssignment.ā(layoutGraph, target);
                           }
                        }
                     } else {
                        groupAssignment.ā(layoutGraph, target);
                     }
                     // The target's group, its parent's group when the parent is a key, and its
                     // children's groups when there are any, are brought in with helper.ā(…, true)
                     // while ports are set, and handed back in the same order afterwards.
                     y.A.W group = (y.A.W) SubtreeHelper.this.subtreeNodes.get(target);
                     SubtreeHelper.this.helper.ā(group, true);
                     y.A.W parentGroup = new y.A.W();
                     // The parent is resolved back past a node added after init before its group
                     // is looked up.
                     y.A.V parent = SubtreeHelper.this.resolve(target.firstInEdge().source(), false);
                     if (SubtreeHelper.this.subtreeNodes.containsKey(parent)) {
                        parentGroup.addAll((y.A.W) SubtreeHelper.this.subtreeNodes.get(parent));
                        SubtreeHelper.this.helper.ā(parentGroup, true);
                     }
                     y.A.W childGroups = new y.A.W();
                     y.A.W children = new y.A.W();
                     y.A.X outEdges = target.outEdges();
                     boolean condition;
                     while (true) {
                        if (outEdges.ă()) {
                           y.A.J edge = outEdges.ċ();
                           // Children are resolved forward the same way; only those that are group
                           // roots add their groups.
                           y.A.V child = SubtreeHelper.this.resolve(edge.target(), true);
                           children.add(child);
                           condition = SubtreeHelper.this.subtreeNodes.containsKey(child);
                           if (flag != 0) {
                              break;
                           }
                           if (condition) {
                              childGroups.addAll((y.A.W) SubtreeHelper.this.subtreeNodes.get(child));
                           }
                           outEdges.Ă();
                           if (flag == 0) {
                              continue;
                           }
                        }
                        condition = childGroups.isEmpty();
                        break;
                     }
                     if (!condition) {
                        SubtreeHelper.this.helper.ā(childGroups, true);
                     }
                     // Each member gets the chosen assignment, then all its in-edges take the
                     // target point of its first in-edge and all out-edges the source point of its
                     // first out-edge, so a member's parallel edges share one port on each side.
                     y.A.F members = group.Ƙ();
                     while (true) {
                        if (members.ă()) {
                           y.A.V member = members.ĉ();
                           groupAssignment.ā(layoutGraph, member);
                           y.I.O targetPoint = layoutGraph.Ė(member.firstInEdge());
                           y.I.O sourcePoint = layoutGraph.ď(member.firstOutEdge());
                           if (flag != 0) {
                              break;
                           }
                           y.A.X edges = member.inEdges();
                           while (true) {
                              if (edges.ă()) {
                                 layoutGraph.ă(edges.ċ(), targetPoint);
                                 edges.Ă();
                                 if (flag != 0) {
                                    break;
                                 }
                                 continue;
                              }
                              edges = member.outEdges();
                              break;
                           }
                           while (true) {
                              if (edges.ă()) {
                                 layoutGraph.ā(edges.ċ(), sourcePoint);
                                 edges.Ă();
                                 if (flag != 0) {
                                    break;
                                 }
                                 continue;
                              }
                              members.Ă();
                              break;
                           }
                           if (flag == 0) {
                              continue;
                           }
                        }
                        if (!parentGroup.isEmpty()) {
                           SubtreeHelper.this.helper.ā(parentGroup);
                           SubtreeHelper.this.helper.ā(parent, true);
                        }
                        break;
                     }
                     if (!childGroups.isEmpty()) {
                        SubtreeHelper.this.helper.ā(childGroups);
                        SubtreeHelper.this.helper.ā(children, true);
                     }
                     SubtreeHelper.this.helper.ā(group);
                     SubtreeHelper.this.helper.ā(target, true);
                  }
               };
            }
            // Plain nodes: after the assignment, a node whose resolved parent is a group root has
            // all in-edges set to its first in-edge's target point; for each out-edge into a group
            // root, the first in-edges of that group's other members take that edge's source
            // point.
            final DA plainAssignment = portAssignment;
            return new DA() {
               public void ā(mA layoutGraph, y.A.V target) {
                  int flag = c.Ħ;
                  plainAssignment.ā(layoutGraph, target);
                  if (target.inDegree() > 0) {
                     y.A.V parent = SubtreeHelper.this.resolve(target.firstInEdge().source(), false);
                     if (SubtreeHelper.this.subtreeNodes.containsKey(parent)) {
                        y.A.W group = (y.A.W) SubtreeHelper.this.subtreeNodes.get(parent);
                        SubtreeHelper.this.helper.ā(group, true);
                        y.I.O targetPoint = layoutGraph.Ė(target.firstInEdge());
                        y.A.X inEdges = target.inEdges();
                        while (true) {
                           if (inEdges.ă()) {
                              layoutGraph.ă(inEdges.ċ(), targetPoint);
                              inEdges.Ă();
                              if (flag != 0) {
                                 break;
                              }
                              continue;
                           }
                           SubtreeHelper.this.helper.ā(group);
                           break;
                        }
                        SubtreeHelper.this.helper.ā(parent, true);
                     }
                  }
                  // Out-edges are copied into a list before the loop, which passes groups to
                  // helper between steps.
                  y.A.X outEdges = new y.A.A_2(target.outEdges()).ƕ();
                  while (outEdges.ă()) {
                     y.A.J edge = outEdges.ċ();
                     y.A.V child = SubtreeHelper.this.resolve(edge.target(), true);
                     check:
                     while (true) {
                        y.A.V groupRoot = child;
                        if (!SubtreeHelper.this.subtreeNodes.containsKey(groupRoot)) {
                           break;
                        }
                        y.A.W group = (y.A.W) SubtreeHelper.this.subtreeNodes.get(groupRoot);
                        SubtreeHelper.this.helper.ā(group, true);
                        y.I.O sourcePoint = layoutGraph.ď(edge);
                        y.A.F members = group.Ƙ();
                        while (members.ă()) {
                           y.A.V member = members.ĉ();
                           child = member;
                           if (flag != 0) {
                              continue check;
                           }
                           if (child != groupRoot) {
                              layoutGraph.ā(member.firstInEdge(), sourcePoint);
                           }
                           members.Ă();
                           if (flag != 0) {
                              break;
                           }
                        }
                        SubtreeHelper.this.helper.ā(group);
                        SubtreeHelper.this.helper.ā(groupRoot, true);
                        break;
                     }
                     outEdges.Ă();
                     if (flag != 0) {
                        return;
                     }
                  }
               }
            };
         }

         /**
          * Adds bus lines around a group: on the in side from middle to top at inMin, across at
          * top, and back to middle at inMax; on the out side the same at bottom between outMin and
          * outMax. Edge style 0 bends each crossing through a point one more margin out at center,
          * other styles draw it straight. Example: margin 10 and ċ() = 50 give top = 40 and a
          * style-0 peak at 30.
          */
         private void drawBox(E shape, double inMin, double inMax, double outMin, double outMax) {
            int flag = c.Ħ;
            double margin = this.settings.getMinimumBusDistance();
            double top = shape.ċ() - margin;
            double bottom = shape.Ď() + margin;
            double center = shape.Ĉ();
            double middle = shape.Ē();
            shape.ā(inMin, middle, inMin, top);
            if (this.settings.getEdgeStyle() == 0) {
               shape.ā(inMin, top, center, top - margin);
               shape.ā(center, top - margin, inMax, top);
               if (flag != 0) {
                  shape.ā(inMin, top, inMax, top);
               }
            } else {
               shape.ā(inMin, top, inMax, top);
            }
            shape.ā(inMax, top, inMax, middle);
            shape.ā(outMin, middle, outMin, bottom);
            if (this.settings.getEdgeStyle() == 0) {
               shape.ā(outMin, bottom, center, bottom + margin);
               shape.ā(center, bottom + margin, outMax, bottom);
               if (flag != 0) {
                  shape.ā(outMin, bottom, outMax, bottom);
               }
            } else {
               shape.ā(outMin, bottom, outMax, bottom);
            }
            shape.ā(outMax, bottom, outMax, middle);
            shape.ć();
         }

         /**
          * The four point getters pass graph points through c.ā with the placer's ď(); the two
          * setters apply the inverse of ď() first, so a relative point read with a getter is
          * written with its matching setter.
          */
         private y.I.O sourcePointAbs(y.A.J edge) {
            return c.ā(SubtreePlacer.this.ď(), this.graph.Ĕ(edge));
         }

         private y.I.O targetPointAbs(y.A.J edge) {
            return c.ā(SubtreePlacer.this.ď(), this.graph.Đ(edge));
         }

         private y.I.O sourcePointRel(y.A.J edge) {
            return c.ā(SubtreePlacer.this.ď(), this.graph.ď(edge));
         }

         private y.I.O targetPointRel(y.A.J edge) {
            return c.ā(SubtreePlacer.this.ď(), this.graph.Ė(edge));
         }

         private void setSourcePointRel(y.A.J edge, y.I.O point) {
            this.graph.ā(edge, c.ā(SubtreePlacer.this.ď().getInverse(), point));
         }

         private void setTargetPointRel(y.A.J edge, y.I.O point) {
            this.graph.ă(edge, c.ā(SubtreePlacer.this.ď().getInverse(), point));
         }

         /**
          * Channel placer for a group, configured from the given node's settings: vertical
          * alignment and minimum node distance.
          */
         public __ ā(c.B_2 modification, y.A.V current) {
            ChannelLayout placer = new ChannelLayout(modification, c.C_2.Ĉ);
            BA nodeSettings = SubtreeHelper.settingsOf(current);
            placer.ē(nodeSettings.getVerticalAlignment());
            placer.Ć(nodeSettings.getMinimumNodeDistance());
            return placer;
         }

         /**
          * Second phase. After the wrapped layout, a group root is moved by offset along with its
          * node labels, the in and out points are set halfExtent on either side of its center
          * along the layout direction, members return from root-relative to absolute positions,
          * and bends and edge labels are fitted. Saved port assignments and providers are then
          * restored for the whole graph.
          */
         public void ā() {
            int flag = c.Ħ;
            if (this.delegate != null) {
               this.delegate.ā();
            }
            finish: {
               if (SubtreeHelper.this.subtreeNodes.containsKey(this.node)) {
                  // The list from helper.ă() is copied before helper.Ċ and passed back to helper.ā
                  // at the end of this block.
                  y.A.W hidden = new y.A.W(SubtreeHelper.this.helper.ă());
                  SubtreeHelper.this.helper.Ċ();
                  double centerX = this.graph.Ĕ(this.node);
                  double centerY = this.graph.Đ(this.node);
                  y.I.O inPoint;
                  y.I.O outPoint;
                  chosen: {
                     caseThree: {
                        caseOne: {
                           // Direction 0 gives in (cx, cy - h) and out (cx, cy + h), 2 swaps them,
                           // 1 gives in (cx + h, cy) and out (cx - h, cy), 3 swaps those. Example:
                           // center (100, 50), halfExtent 20, direction 0 give in (100, 30) and
                           // out (100, 70).
                           switch (this.directionOf(this.nodeType)) {
                              case 1:
                                 break caseOne;
                              case 2:
                                 break;
                              case 3:
                                 break caseThree;
                              default:
                                 inPoint = new y.I.O(centerX, centerY - this.halfExtent);
                                 outPoint = new y.I.O(centerX, centerY + this.halfExtent);
                                 if (flag != 0) {
                                    break;
                                 }
                                 break chosen;
                           }
                           inPoint = new y.I.O(centerX, centerY + this.halfExtent);
                           outPoint = new y.I.O(centerX, centerY - this.halfExtent);
                           if (flag == 0) {
                              break chosen;
                           }
                        }
                        inPoint = new y.I.O(centerX + this.halfExtent, centerY);
                        outPoint = new y.I.O(centerX - this.halfExtent, centerY);
                        if (flag == 0) {
                           break chosen;
                        }
                     }
                     inPoint = new y.I.O(centerX - this.halfExtent, centerY);
                     outPoint = new y.I.O(centerX + this.halfExtent, centerY);
                  }
                  // The root and each of its node labels move by the same offset.
                  this.graph.Ă(this.node, this.graph.Ė(this.node) + this.offset.ā(), this.graph.ď(this.node) + this.offset.Ă());
                  y.A.L nodeLabels = this.graph.Ă(y.G.h.ŕ);
                  if (nodeLabels != null && nodeLabels.Ą(this.node) != null) {
                     S_2[] labels = (S_2[]) nodeLabels.Ą(this.node);
                     int index = 0;
                     do {
                        if (index >= labels.length) {
                           break;
                        }
                        S_2 label = labels[index];
                        label.Ą(label.ĥ() + this.offset.ā(), label.ĩ() + this.offset.Ă());
                        index++;
                        if (flag != 0) {
                           break finish;
                        }
                     } while (flag == 0);
                  }
                  y.A.K bends = this.createBendMap(inPoint, outPoint);
                  y.A.W group = (y.A.W) SubtreeHelper.this.subtreeNodes.get(this.node);
                  // The root's values are added back to every other member, turning the
                  // root-relative positions from the first phase into absolute ones, and each
                  // member then receives its bends.
                  double dx = this.graph.Ė(this.node);
                  double dy = this.graph.ď(this.node);
                  y.A.F members = group.Ƙ();
                  while (true) {
                     if (members.ă()) {
                        y.A.V member = members.ĉ();
                        if (flag != 0) {
                           break;
                        }
                        if (member != this.node) {
                           this.graph.Ă(member, this.graph.Ė(member) + dx, this.graph.ď(member) + dy);
                        }
                        this.distributeBends(bends, member);
                        members.Ă();
                        if (flag == 0) {
                           continue;
                        }
                     }
                     this.moveEdgeLabels(group);
                     break;
                  }
                  SubtreeHelper.this.helper.ā(hidden);
               }
            }
            // Restores the port assignments that were replaced for grouped nodes.
            y.A.F nodes = this.graph.Ď();
            y.A.L value;
            while (true) {
               if (nodes.ă()) {
                  y.A.V current = nodes.ĉ();
                  // Any node with a backup entry gets it back, not only the current group's
                  // members.
                  value = this.portAssignmentBackup;
                  if (flag != 0) {
                     break;
                  }
                  if (((y.A.M) value).Ą(current) != null) {
                     this.portDataProvider.ā(current, this.portAssignmentBackup.Ą(current));
                  }
                  nodes.Ă();
                  if (flag == 0) {
                     continue;
                  }
               }
               value = this.sourcePortProvider;
               break;
            }
            // Wrapper providers are replaced by the originals captured in the first phase.
            if (value != null) {
               this.graph.ā(O_2.ㄔ, this.sourcePortProvider);
            }
            if (this.targetPortProvider != null) {
               this.graph.ā(O_2.ㄕ, this.targetPortProvider);
            }
         }

         /**
          * For each non-root member, labels of its in-edges and of out-edges to non-members are
          * shifted by their target's location from graph.ć and re-registered with the label
          * support; then the root's first in-edge labels move by offset, and its other in-edges'
          * labels by the root's location and are re-registered.
          */
         private void moveEdgeLabels(y.A.W group) {
            int flag = c.Ħ;
            y.A.L edgeLabels = this.graph.Ă(y.G.h.Ŕ);
            if (edgeLabels != null) {
               y.A.F members = group.Ƙ();
               while (members.ă()) {
                  y.A.V member = members.ĉ();
                  if (flag != 0) {
                     return;
                  }
                  y.A.V current = member;
                  y.A.V root = this.node;
                  // This loop only separates the root from the other members; its body runs at
                  // most once.
                  check:
                  while (current != root) {
                     y.A.X edges = member.edges();
                     nextEdge:
                     do {
                        if (!edges.ă()) {
                           break;
                        }
                        y.A.J edge = edges.ċ();
                        current = edge.source();
                        root = member;
                        if (flag != 0) {
                           continue check;
                        }
                        if (current != root || !SubtreeHelper.this.isGroupMember(edge.target())) {
                           GA location = this.graph.ć((Object) edge.target());
                           S_2[] labels = (S_2[]) edgeLabels.Ą(edge);
                           if (labels != null) {
                              int index = 0;
                              do {
                                 if (index >= labels.length) {
                                    break;
                                 }
                                 S_2 label = labels[index];
                                 label.Ą(label.ĥ() + location.getX(), label.ĩ() + location.getY());
                                 this.layoutContext.getLabelSupport().ā(this.graph, label);
                                 index++;
                                 if (flag != 0) {
                                    continue nextEdge;
                                 }
                              } while (flag == 0);
                           }
                        }
                        edges.Ă();
                     } while (flag == 0);
                     break;
                  }
                  members.Ă();
                  if (flag != 0) {
                     break;
                  }
               }
               double dx = this.offset.ā();
               double dy = this.offset.Ă();
               y.A.X inEdges = this.node.inEdges();
               shift:
               do {
                  if (!inEdges.ă()) {
                     return;
                  }
                  y.A.J edge = inEdges.ċ();
                  S_2[] labels = (S_2[]) edgeLabels.Ą(edge);
                  moved: {
                     if (labels != null) {
                        // Only the first in-edge's labels follow the offset; the others are placed
                        // relative to the root's location and re-registered.
                        if (this.node.firstInEdge() == edge) {
                           int index = 0;
                           while (index < labels.length) {
                              S_2 label = labels[index];
                              label.Ą(label.ĥ() + dx, label.ĩ() + dy);
                              index++;
                              if (flag != 0) {
                                 continue shift;
                              }
                           }
                           if (flag == 0) {
                              break moved;
                           }
                        }
                        int index = 0;
                        do {
                           if (index >= labels.length) {
                              break;
                           }
                           S_2 label = labels[index];
                           label.Ą(label.ĥ() + this.graph.ć((Object) this.node).getX(),
                                 label.ĩ() + this.graph.ć((Object) this.node).getY());
                           this.layoutContext.getLabelSupport().ā(this.graph, label);
                           index++;
                           if (flag != 0) {
                              continue shift;
                           }
                        } while (flag == 0);
                     }
                  }
                  inEdges.Ă();
               } while (flag == 0);
            }
         }

         /**
          * Builds bend lists per neighbour: for each in-edge, keyed by the resolved source, the
          * bends lead into inPoint, prefixed with the parent edge's bends and end point when the
          * source was added after init; for each out-edge, keyed by the resolved target, they
          * start at outPoint.
          */
         private y.A.K createBendMap(y.I.O inPoint, y.I.O outPoint) {
            int flag = c.Ħ;
            y.A.K bends = y.E.g.ă();
            y.A.X inEdges = this.node.inEdges();
            y.A.V source;
            while (true) {
               if (inEdges.ă()) {
                  y.A.J edge = inEdges.ċ();
                  y.A.b points = new y.A.b();
                  source = SubtreeHelper.this.resolve(edge.source(), false);
                  if (flag != 0) {
                     break;
                  }
                  if (source != edge.source()) {
                     y.A.J parentEdge = edge.source().firstInEdge();
                     // The parent edge's source port is kept so distributeBends can set it on each
                     // member's in-edges.
                     this.sharedOffset = this.graph.ď(parentEdge);
                     points.addAll(this.graph.đ(parentEdge));
                     points.add(this.graph.Đ(parentEdge));
                  }
                  points.addAll(this.graph.đ(edge));
                  points.add(inPoint);
                  // Keyed by the resolved node because distributeBends resolves the same way when
                  // it looks the list up.
                  bends.ā(SubtreeHelper.this.resolve(edge.source(), false), points);
                  inEdges.Ă();
                  if (flag == 0) {
                     continue;
                  }
               }
               // Out-edges are read from the root itself.
               source = this.node;
               break;
            }
            y.A.X outEdges = source.outEdges();
            y.A.K result;
            while (outEdges.ă()) {
               y.A.J edge = outEdges.ċ();
               y.A.b points = this.graph.đ(edge);
               points.add(0, outPoint);
               y.A.V target = SubtreeHelper.this.resolve(edge.target(), true);
               result = bends;
               if (flag != 0) {
                  return result;
               }
               result.ā(target, points);
               outEdges.Ă();
               if (flag != 0) {
                  break;
               }
            }
            result = bends;
            return result;
         }

         /**
          * Copies the root's bend lists onto one member. The root first gets back the ports kept
          * in assignNodePorts. Each out-edge then takes a copy of the list for its resolved target
          * with one point prepended at the edge's source, and each in-edge a copy of the list for
          * its resolved source with one point appended at its target; both neighbours need an
          * entry in bends.
          */
         private void distributeBends(y.A.K bends, y.A.V member) {
            int flag = c.Ħ;
            ports: {
               if (member == this.node) {
                  this.setTargetPointRel(this.node.firstInEdge(), this.inOffset);
                  y.A.X outEdges = this.node.outEdges();
                  do {
                     if (!outEdges.ă()) {
                        break;
                     }
                     y.A.J edge = outEdges.ċ();
                     if (flag != 0) {
                        break ports;
                     }
                     this.setSourcePointRel(edge, this.outOffset);
                     outEdges.Ă();
                  } while (flag == 0);
               }
            }
            byte style = this.settings.getEdgeStyle();
            y.A.X outEdges = member.outEdges();
            while (true) {
               if (outEdges.ă()) {
                  y.A.J edge = outEdges.ċ();
                  y.I.O sourcePoint = this.graph.Ĕ(edge);
                  double sourceX = sourcePoint.ā();
                  double sourceY = sourcePoint.Ă();
                  if (flag != 0) {
                     break;
                  }
                  y.A.V target = SubtreeHelper.this.resolve(edge.target(), true);
                  y.A.b points = new y.A.b(((y.A.b) bends.Ą(target)).Ɔ());
                  adjust: {
                     if (!points.isEmpty()) {
                        y.I.O first = (y.I.O) points.Ƌ();
                        // Vertical layouts line up on the source's first coordinate: style 1 at
                        // the first bend's level, style 0 one bus distance off it, subtracted for
                        // direction 0 and added otherwise; horizontal layouts do the same on the
                        // second coordinate, subtracting for direction 3. Example: vertical,
                        // direction 0, style 0, first bend (120, 200), bus distance 15, source
                        // (80, 240) prepend (80, 185).
                        if (this.isVertical(this.nodeType)) {
                           if (style == 1) {
                              points.add(0, new y.I.O(sourceX, first.Ă()));
                              if (flag == 0) {
                                 break adjust;
                              }
                           }
                           if (style != 0) {
                              break adjust;
                           }
                           if (this.directionOf(this.nodeType) == 0) {
                              points.add(0, new y.I.O(sourceX, first.Ă() - this.settings.getMinimumBusDistance()));
                              if (flag == 0) {
                                 break adjust;
                              }
                           }
                           points.add(0, new y.I.O(sourceX, first.Ă() + this.settings.getMinimumBusDistance()));
                           if (flag == 0) {
                              break adjust;
                           }
                        }
                        if (style == 1) {
                           points.add(0, new y.I.O(first.ā(), sourceY));
                           if (flag == 0) {
                              break adjust;
                           }
                        }
                        if (style == 0) {
                           if (this.directionOf(this.nodeType) == 3) {
                              points.add(0, new y.I.O(first.ā() - this.settings.getMinimumBusDistance(), sourceY));
                              if (flag == 0) {
                                 break adjust;
                              }
                           }
                           points.add(0, new y.I.O(first.ā() + this.settings.getMinimumBusDistance(), sourceY));
                        }
                     }
                  }
                  if (!points.isEmpty()) {
                     this.graph.ā(edge, points);
                  }
                  outEdges.Ă();
                  if (flag == 0) {
                     continue;
                  }
               }
               break;
            }
            y.I.O targetPoint = this.graph.Đ(member.firstInEdge());
            double targetX = targetPoint.ā();
            double targetY = targetPoint.Ă();
            y.A.X inEdges = member.inEdges();
            while (inEdges.ă()) {
               y.A.J edge = inEdges.ċ();
               // sharedOffset is written with the same graph.ā overload that setSourcePointRel
               // uses.
               if (this.sharedOffset != null) {
                  this.graph.ā(edge, this.sharedOffset);
               }
               y.A.V source = SubtreeHelper.this.resolve(edge.source(), false);
               y.A.b points = new y.A.b(((y.A.b) bends.Ą(source)).Ɔ());
               adjust: {
                  if (!points.isEmpty()) {
                     y.I.O last = (y.I.O) points.ƍ();
                     // Mirrors the out-edge case at the target, appending instead: style 0 adds
                     // the bus distance for directions 0 and 3 and subtracts it otherwise.
                     if (this.isVertical(this.nodeType)) {
                        if (style == 1) {
                           points.add(new y.I.O(targetX, last.Ă()));
                           if (flag == 0) {
                              break adjust;
                           }
                        }
                        if (style != 0) {
                           break adjust;
                        }
                        if (this.directionOf(this.nodeType) == 0) {
                           points.add(new y.I.O(targetX, last.Ă() + this.settings.getMinimumBusDistance()));
                           if (flag == 0) {
                              break adjust;
                           }
                        }
                        points.add(new y.I.O(targetX, last.Ă() - this.settings.getMinimumBusDistance()));
                        if (flag == 0) {
                           break adjust;
                        }
                     }
                     if (style == 1) {
                        points.add(new y.I.O(last.ā(), targetY));
                        if (flag == 0) {
                           break adjust;
                        }
                     }
                     if (style == 0) {
                        if (this.directionOf(this.nodeType) == 3) {
                           points.add(new y.I.O(last.ā() + this.settings.getMinimumBusDistance(), targetY));
                           if (flag == 0) {
                              break adjust;
                           }
                        }
                        points.add(new y.I.O(last.ā() - this.settings.getMinimumBusDistance(), targetY));
                     }
                  }
               }
               if (!points.isEmpty()) {
                  this.graph.ā(edge, points);
               }
               inEdges.Ă();
               if (flag != 0) {
                  break;
               }
            }
         }

         /**
          * Maps the modification to a direction code: Ą or Č give 0, Ć or ċ give 2, Ĉ or Ă give 3,
          * anything else 1.
          */
         private int directionOf(c.B_2 modification) {
            if (!modification.ā(c.B_2.Ą) && !modification.ā(c.B_2.Č)) {
               if (!modification.ā(c.B_2.Ć) && !modification.ā(c.B_2.ċ)) {
                  if (!modification.ā(c.B_2.Ĉ) && !modification.ā(c.B_2.Ă)) {
                     return 1;
                  }
                  return 3;
               }
               return 2;
            }
            return 0;
         }

         /**
          * True exactly for the values directionOf maps to 0 or 2.
          */
         private boolean isVertical(c.B_2 modification) {
            return modification.ā(c.B_2.Ą) || modification.ā(c.B_2.Č) || modification.ā(c.B_2.Ć) || modification.ā(c.B_2.ċ);
         }
      }
   }

   /**
    * Grouping key for groupNodes: sorted predecessor and successor lists plus an optional tag.
    */
   static class NodeGroupKey {
      private y.A.W predecessors;
      private y.A.W successors;
      private Object tag;

      NodeGroupKey(y.A.F predecessors, y.A.F successors, Object tag) {
         this.tag = tag;
         // The copies are sorted with y.E.Z.ā on node index(), so cursor order does not change the
         // key; a neighbour reached twice, as through two parallel edges, appears twice and yields
         // a different key than a single edge.
         this.predecessors = new y.A.W(predecessors);
         this.predecessors.sort(new Comparator() {
            public int compare(Object first, Object second) {
               return y.E.Z.ā(((y.A.V) first).index(), ((y.A.V) second).index());
            }
         });
         this.successors = new y.A.W(successors);
         this.successors.sort(new Comparator() {
            public int compare(Object first, Object second) {
               return y.E.Z.ā(((y.A.V) first).index(), ((y.A.V) second).index());
            }
         });
      }

      /**
       * Tags compare with equals, two null tags counting as equal; then the sorted lists are
       * compared.
       */
      public boolean equals(Object other) {
         if (this == other) {
            return true;
         } else if (other == null || this.getClass() != other.getClass()) {
            return false;
         } else {
            NodeGroupKey key = (NodeGroupKey) other;
            if (this.tag != null) {
               if (!this.tag.equals(key.tag)) {
                  return false;
               }
            } else if (key.tag != null) {
               return false;
            }

            if (!this.predecessors.equals(key.predecessors)) {
               return false;
            } else {
               return this.successors.equals(key.successors);
            }
         }
      }

      public int hashCode() {
         // Example: lists hashing to 5 and 7 with a null tag give (5 * 31 + 7) * 31 = 5022.
         return ((this.predecessors.hashCode() * 31 + this.successors.hashCode()) * 31 + (this.tag != null ? this.tag.hashCode() : 0));
      }
   }
}
