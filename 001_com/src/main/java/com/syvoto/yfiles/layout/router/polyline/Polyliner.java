/*
 * Turns the orthogonal paths of routed edges into octilinear ones by cutting each bend with a
 * diagonal and choosing how far from the bend each cut lies. For every edge with a path, a _d
 * object builds one cut per bend, or one combined cut for two bends around a short middle segment.
 * Edges outside the given list keep fixed offsets and only act as obstacles. Cuts are split by
 * diagonal slope, and each group gets a constraint graph in sheared coordinates that
 * RankAssignments.simplex solves, after which ranks become clamped offsets. Finally the given
 * edges get the points of their cuts, and the configuration g is only set while the public b
 * method runs.
 */
package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.AffineTransform;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeDpKey;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.IPlaneObject;
import com.syvoto.yfiles.algorithms.IntersectionAlgorithm;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.Point2D;
import com.syvoto.yfiles.algorithms.RankAssignments;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.NodeHalo;
import com.syvoto.yfiles.layout.PortCandidate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

class Polyliner {
   /**
    * Tolerance used for near-zero lengths and coordinate comparisons throughout this class.
    */
   private static final double k = 1.0E-6D;
   /**
    * √2, the factor between an offset along a leg and the length of the diagonal cut at that
    * offset.
    */
   private static final double i = Math.sqrt(2.0D);
   private static final double j = 4.0D;
   // offsets below this value are snapped to zero
   private static final double b;
   /**
    * Weight levels matching the literals in the constraint graph: 1 for preferred-offset pulls, 10
    * and 100 for separation between cuts, 100000 for ties that must practically hold.
    */
   private static final int e = 1;
   private static final int c = 10;
   private static final int m = 100;
   private static final int l = 100000;
   /**
    * Data-provider keys under which the constraint graph stores its minimum edge lengths (d) and
    * edge weights (h) for the rank assignment.
    */
   private static final EdgeDpKey<Integer> d;
   private static final EdgeDpKey<Integer> h;
   /**
    * Configuration of the current run; set at the start of the public b method and reset to null
    * at its end, so the descriptor lookups below only work during that call.
    */
   private PathSearchConfiguration g;
   /**
    * Scratch point reused by every coordinate transform, so each transformed value must be read
    * before the next transform.
    */
   private Point2D f = new Point2D();

   /**
    * Upper bound for an offset as a fraction of the leg it cuts; _d multiplies leg lengths by it.
    */
   final double c(Edge edge) {
      return this.g.b().i(edge).getMaximumOctilinearSegmentRatio();
   }

   /**
    * Preferred diagonal length; _d turns it into a preferred offset and also uses it as the
    * longest middle segment that may be merged into one diagonal.
    */
   final double b(Edge edge) {
      return this.g.b().i(edge).getPreferredOctilinearSegmentLength();
   }

   /**
    * Walks every edge of the graph, not only the given list, so already routed edges take part as
    * fixed obstacles. Only edges in the given list receive new points.
    */
   public void b(EdgeList edges, PathSearchResult result, PathSearchConfiguration config, HashMap requests) {
      this.g = config;
      boolean guard = PathSearchExtension.c();
      LayoutGraph graph = config.getGraph();
      // Maps each edge to its _d cut list, read again when the points are written back.
      IEdgeMap pls = Maps.createHashedEdgeMap();
      // Ascending cuts go to segmentsLeft and all others to segmentsRight, because each slope is
      // solved in its own sheared space.
      YList segmentsLeft = new YList();
      YList segmentsRight = new YList();
      // Edges missing from this set are treated as fixed.
      HashSet newEdges = new HashSet(edges);
      IEdgeCursor ec = graph.getEdgeCursor();

      while(true) {
         boolean ok = ec.ok();

         edgeLoop:
         while(true) {
            if(ok) {
               Edge edge = ec.edge();
               EdgeInfo edgeInfo = result.getEdgeInfo(edge);
               if(edgeInfo != null) {
                  // Source anchors from group-content requests are applied before the path lengths
                  // are checked.
                  this.b(edgeInfo, requests);
                  boolean fixed = !newEdges.contains(edge);
                  // Paths that stay degenerate even after resetting the ports get no cuts and keep
                  // their points.
                  if(b(edgeInfo, graph)) {
                     Polyliner._d segments = new Polyliner._d(this, edgeInfo, fixed);
                     pls.set(edge, segments);
                     Iterator seg = segments.b().iterator();

                     do {
                        if(!seg.hasNext()) {
                           break;
                        }

                        AbstractOctilinearSegmentInfo info = (AbstractOctilinearSegmentInfo)seg.next();
                        ok = info.isAscending();
                        if(!guard) {
                           continue edgeLoop;
                        }

                        if(ok) {
                           segmentsLeft.add(info);
                           if(guard) {
                              continue;
                           }
                        }

                        segmentsRight.add(info);
                     } while(guard);
                  }
               }

               ec.next();
               if(guard) {
                  break;
               }
            }

            // Shear factor +1 is used for ascending cuts and -1 for descending ones, so each group
            // is measured along its own transformed x axis.
            AffineTransform transformer = new AffineTransform();
            transformer.shear(1.0D, 0.0D);
            this.b(segmentsLeft, transformer);
            AffineTransform transformerMirror = new AffineTransform();
            transformerMirror.shear(-1.0D, 0.0D);
            this.b(segmentsRight, transformerMirror);
            IEdgeCursor cursor = edges.edges();

            // Only edges of the input list are written back; their points become the concatenated
            // cut points from _d.c().
            while(cursor.ok()) {
               Edge edge = cursor.edge();
               Polyliner._d segments = (Polyliner._d)pls.get(edge);
               if(!guard) {
                  return;
               }

               if(segments != null) {
                  graph.setPoints(edge, segments.c());
               }

               cursor.next();
               if(!guard) {
                  break;
               }
            }

            this.g = null;
            return;
         }
      }
   }

   /**
    * If a segment is degenerate, moves the strong source and target ports to the graph's current
    * absolute end points and checks again; the EdgeInfo keeps the changed ports even when the
    * second check fails too.
    */
   private static boolean b(EdgeInfo existingPath, LayoutGraph graph) {
      if(b(existingPath)) {
         return true;
      } else {
         Edge edge = existingPath.getEdge();
         existingPath.setStrongSourcePort(graph.getSourcePointAbs(edge));
         existingPath.setStrongTargetPort(graph.getTargetPointAbs(edge));
         return b(existingPath);
      }
   }

   /**
    * Returns false as soon as one segment is shorter than 1.0E-6; an empty segment array yields
    * true.
    */
   private static boolean b(EdgeInfo existingPath) {
      LineSegment[] segs = existingPath.calculateLineSegments();
      boolean guard = PathSearchExtension.c();
      int i = 0;
      int cmp;

      while(i < segs.length) {
         double length = segs[i].length();
         // Three-way comparison with the tolerance; a length of exactly 1.0E-6 counts as long
         // enough.
         cmp = length < 1.0E-6D ? -1 : (length == 1.0E-6D ? 0 : 1);
         if(!guard) {
            return (cmp & 1) != 0;
         }

         if(cmp < 0) {
            return false;
         }

         ++i;
         if(!guard) {
            break;
         }
      }

      return true;
   }

   /**
    * For an edge whose request holds more than one PathRequest, collects the location of the first
    * port candidate of each request whose source carries an ObstacleMarker, and passes that list
    * to the EdgeInfo's c method. Nothing changes without a request, with a single path request, or
    * when no anchor is found.
    */
   private void b(EdgeInfo existingPath, HashMap requests) {
      boolean guard = PathSearchExtension.c();
      EdgePathRequest request = null;
      if(requests != null) {
         request = (EdgePathRequest)requests.get(existingPath.getEdge());
      }

      if(request == null) {
         return;
      }

      List reqs = request.getRequests();
      if(reqs != null && reqs.size() > 1) {
         ArrayList sourceAnchors = null;
         Iterator i = reqs.iterator();

         while(i.hasNext()) {
            PathRequest next = (PathRequest)i.next();
            if(!guard) {
               return;
            }

            if(next.getSource().getData() instanceof GroupContentPathSearchExtension.ObstacleMarker) {
               EdgeState assigner = next.getEdgeState();
               List candidates = assigner.b(true);
               if(candidates != null && !candidates.isEmpty()) {
                  // Only the first candidate counts for each request.
                  PortCandidate candidate = (PortCandidate)candidates.get(0);
                  YPoint portLocation = assigner.b(candidate, true);
                  if(sourceAnchors == null) {
                     sourceAnchors = new ArrayList();
                  }

                  sourceAnchors.add(portLocation);
               }
            }

            if(!guard) {
               break;
            }
         }

         if(sourceAnchors != null) {
            existingPath.c(sourceAnchors);
         }

      }
   }

   /**
    * Solves one slope group: builds the constraint graph, runs the simplex with Long.MAX_VALUE as
    * its limit argument and converts the rank of each movable cut's offset node back into an
    * offset. Fixed cuts keep the offset they already have.
    */
   private void b(YList segments, AffineTransform transformer) {
      boolean guard = PathSearchExtension.c();
      if(segments != null && !segments.isEmpty()) {
         Graph iso = new Graph();
         Node isoSource = this.b(iso, segments, transformer);
         INodeMap isoLayer = Maps.createHashedNodeMap();
         IEdgeMap edgeLengths = (IEdgeMap)iso.getDataProvider(d);
         IEdgeMap edgeWeights = (IEdgeMap)iso.getDataProvider(h);
         RankAssignments.simplex(iso, isoLayer, edgeWeights, edgeLengths, Long.MAX_VALUE);
         // Ranks only mean something relative to each other, so all positions are taken relative
         // to the source node, which stands for the transformed origin.
         int offsetSource = isoLayer.getInt(isoSource);
         ICursor cursor = segments.cursor();

         while(cursor.ok()) {
            AbstractOctilinearSegmentInfo segment = (AbstractOctilinearSegmentInfo)cursor.current();
            if(!segment.isFixed()) {
               // Worked example: source rank 0, offset node rank 26 and bend at transformed
               // position 30 give |26 - 0 - 30| = 4. The absolute value covers cuts on either side
               // of the bend.
               double newOffset = (double)(isoLayer.getInt(segment.sf) - offsetSource) - segment.vf;
               if(newOffset < 0.0D) {
                  newOffset = -newOffset;
               }

               double cropped = newOffset;
               // Single cuts whose offset falls below about 2.83 become a plain right-angle bend;
               // combined cuts keep small offsets.
               if(!(segment instanceof Polyliner.CombinedOctilinearSegmentInfo)) {
                  cropped = newOffset >= b?newOffset:0.0D;
               }

               // The clamp runs after snapping, so a snapped zero is lifted back to a positive
               // minimum; e.g. 0 with range [1.5, 12] becomes 1.5.
               double clamped = Math.min(Math.max(cropped, segment.getMinOffset()), segment.getMaxOffset());
               segment.setOffset(clamped);
            }

            cursor.next();
            if(!guard) {
               break;
            }
         }

      }
   }

   // builds the constraint graph whose rank assignment yields the segment offsets
   private Node b(Graph iso, YList segments, AffineTransform transformer) {
      // Both maps are registered on the graph under d and h so the solver step can read them back
      // by key.
      IEdgeMap edgeLengths = Maps.createHashedEdgeMap();
      iso.addDataProvider(d, edgeLengths);
      IEdgeMap edgeWeights = Maps.createHashedEdgeMap();
      iso.addDataProvider(h, edgeWeights);
      // isoNodes holds only position nodes (source, minimum and maximum positions), which get
      // chained in sorted order later; offset and connector nodes stay out of it.
      NodeList isoNodes = new NodeList();
      INodeMap isoLayer = Maps.createHashedNodeMap();
      // Position nodes are shared: cuts whose rounded positions are equal reuse one node through
      // xNodes, keyed by the Integer position.
      HashMap xNodes = new HashMap();
      boolean guard = PathSearchExtension.c();
      Node isoSource = iso.createNode();
      isoNodes.add(isoSource);
      // The source node marks the transformed origin; every rank is read relative to it.
      int sourcePos = (int)Math.ceil(this.b(0.0D, 0.0D, transformer));
      isoLayer.setInt(isoSource, sourcePos);
      xNodes.put(Integer.valueOf(sourcePos), isoSource);
      INodeMap segmentOffset = Maps.createHashedNodeMap();
      ICursor si = segments.cursor();
      Polyliner owner;

      while(true) {
         if(si.ok()) {
            AbstractOctilinearSegmentInfo segment = (AbstractOctilinearSegmentInfo)si.current();
            double bendX = segment.getBendX();
            double bendY = segment.getBendY();
            // vf keeps the unrounded transformed bend position, used later to convert ranks into
            // offsets.
            segment.vf = this.b(bendX, bendY, transformer);
            double minX = segment.getMinOffsetX();
            double minY = segment.getMinOffsetY();
            owner = this;
            if(!guard) {
               break;
            }

            // The midpoint between the bend and the min-offset corner is the center of the
            // diagonal cut at the minimum offset, so hiPos is that diagonal's transformed
            // position, rounded up unless the cut is left of the bend. Fixed cuts get no hi node.
            Number hiPos = owner.b((bendX + minX) / 2.0D, (bendY + minY) / 2.0D, transformer, !segment.isLeftOfBend());
            Node segHi = null;
            if(!segment.isFixed()) {
               segHi = (Node)xNodes.get(hiPos);
               if(segHi == null) {
                  segHi = iso.createNode();
                  xNodes.put(hiPos, segHi);
                  isoLayer.setInt(segHi, hiPos.intValue());
                  isoNodes.add(segHi);
               }
            }

            double maxX = segment.getMaxOffsetX();
            double maxY = segment.getMaxOffsetY();
            // Same for the maximum offset, rounded in the opposite direction to hiPos.
            Number loPos = this.b((bendX + maxX) / 2.0D, (bendY + maxY) / 2.0D, transformer, segment.isLeftOfBend());
            Node segLo = (Node)xNodes.get(loPos);
            if(segLo == null) {
               segLo = iso.createNode();
               xNodes.put(loPos, segLo);
               isoLayer.setInt(segLo, loPos.intValue());
               isoNodes.add(segLo);
            }

            // Each cut gets its own offset node; its stored value is the max-offset position,
            // which the separation handler compares to order cuts.
            Node segOff = iso.createNode();
            segmentOffset.setInt(segOff, loPos.intValue());
            segment.sf = segOff;

            constraints:
            {
               // A fixed cut has equal min and max offsets, so its offset node is tied to the lo
               // node with weight 100000.
               if(segment.isFixed()) {
                  edgeWeights.setInt(iso.createEdge(segLo, segOff), 100000);
                  if(guard) {
                     break constraints;
                  }
               }

               // When both limits round to one position there is nothing to choose, and the offset
               // node is tied to that node with weight 100000.
               if(hiPos.intValue() - loPos.intValue() == 0) {
                  edgeWeights.setInt(iso.createEdge(segHi, segOff), 100000);
                  if(guard) {
                     break constraints;
                  }
               }

               // Otherwise the edges keep the nodes in the order lo, connector, offset, hi
               // (mirrored when delta is negative). With hi fixed by the chain, the two weight-1
               // edges cost least when the connector sits the tandem length from hi and the offset
               // node sits on the connector, which places the cut at the preferred distance from
               // the min-offset position.
               Node connector = iso.createNode();
               int delta = hiPos.intValue() - loPos.intValue();
               Edge e;
               Edge tandem;

               direction:
               {
                  if(delta > 0) {
                     iso.createEdge(segOff, segHi);
                     iso.createEdge(segLo, connector);
                     e = iso.createEdge(connector, segOff);
                     tandem = iso.createEdge(connector, segHi);
                     if(guard) {
                        break direction;
                     }
                  }

                  iso.createEdge(segHi, segOff);
                  iso.createEdge(connector, segLo);
                  e = iso.createEdge(segOff, connector);
                  tandem = iso.createEdge(segHi, connector);
               }

               edgeWeights.setInt(e, 1);
               // Capping at |delta| keeps the connector reachable from lo; e.g. preferred 14 minus
               // minimum 4 gives 10, but a span of 6 positions caps it at 6 and puts the offset at
               // the max-offset position.
               edgeLengths.setInt(tandem, Math.min(this.b(segment.getPreferredOffset() - segment.ag, 0.0D, transformer, true), Math.abs(delta)));
               edgeWeights.setInt(tandem, 1);
            }

            si.next();
            if(guard) {
               continue;
            }
         }

         // Once every cut has its nodes, consecutive position nodes are chained so their ranks
         // keep the real gaps.
         this.b(iso, isoNodes, isoLayer);
         owner = this;
         break;
      }

      // Separation constraints come last because they need the sf offset node of every cut.
      owner.b(segments, iso, edgeLengths, edgeWeights, segmentOffset);
      return isoSource;
   }

   /**
    * Rounds a transformed x to an integer rank: ceiling when biasRight, floor otherwise; e.g. 12.3
    * becomes 13 or 12.
    */
   private int b(double x, double y, AffineTransform transformer, boolean biasRight) {
      double t = this.b(x, y, transformer);
      return biasRight?(int)Math.ceil(t):(int)Math.floor(t);
   }

   /**
    * Returns only the transformed x, the axis along which ranks are measured.
    */
   private double b(double x, double y, AffineTransform transformer) {
      this.f.setLocation(x, y);
      transformer.transform(this.f, this.f);
      return this.f.getX();
   }

   /**
    * Sorts position nodes by their intended rank and links each neighbor pair with weight 100000
    * and a minimum length equal to their gap, e.g. positions 3 and 10 get length 7. The heavy
    * weight keeps gaps from stretching, so solved ranks reproduce the real positions up to a
    * shift.
    */
   private void b(Graph iso, NodeList isoNodes, INodeMap isoLayer) {
      isoNodes.sort(new Polyliner._c(isoLayer));
      IEdgeMap edgeLengths = (IEdgeMap)iso.getDataProvider(d);
      IEdgeMap edgeWeights = (IEdgeMap)iso.getDataProvider(h);
      Node prev = null;
      boolean guard = PathSearchExtension.c();
      INodeCursor nc = isoNodes.nodes();

      while(nc.ok()) {
         Node node = nc.node();
         if(prev != null) {
            Edge spacing = iso.createEdge(prev, node);
            edgeWeights.setInt(spacing, 100000);
            edgeLengths.setInt(spacing, isoLayer.getInt(node) - isoLayer.getInt(prev));
         }

         prev = node;
         nc.next();
         if(!guard) {
            break;
         }
      }

   }

   /**
    * Hands every pair the intersection algorithm reports among the cuts to _b; segmentOffset
    * supplies the max-offset position stored per offset node.
    */
   private void b(YList segments, Graph iso, IEdgeMap edgeLengths, IEdgeMap edgeWeights, IDataProvider segmentOffset) {
      IntersectionAlgorithm.intersect(segments, new Polyliner._b(this, iso, edgeLengths, edgeWeights, segmentOffset));
   }

   /**
    * The required gap between two cuts is the larger of the two edges' minimum edge-to-edge
    * distances.
    */
   private double b(Polyliner.AbstractOctilinearSegmentInfo a, Polyliner.AbstractOctilinearSegmentInfo b) {
      EdgeLayoutDescriptor descA = this.g.getEdgeRouter().getEdgeLayoutDescriptor(a.getEdge());
      EdgeLayoutDescriptor descB = this.g.getEdgeRouter().getEdgeLayoutDescriptor(b.getEdge());
      return Math.max(descA.getMinimumEdgeToEdgeDistance(), descB.getMinimumEdgeToEdgeDistance());
   }

   public Polyliner() {
   }

   static {
      // 4/√2 ≈ 2.83 is the offset at which the diagonal is 4 long, since a cut at offset o has
      // length o·√2.
      b = 4.0D / i;
      d = new EdgeDpKey<Integer>(Integer.class, Polyliner.class, "MinEdgeLengthDpKey");
      h = new EdgeDpKey<Integer>(Integer.class, Polyliner.class, "EdgeWeightDpKey");
   }

   /**
    * Intersection callback that adds soft separation constraints between the offset nodes of two
    * reported cuts; it only adds nodes and edges to the graph in dc, writing lengths to fc and
    * weights to ec.
    */
   private static final class _b implements IntersectionAlgorithm.IIntersectionHandler {
      private final Graph dc;
      private final IEdgeMap fc;
      private final IEdgeMap ec;
      private final IDataProvider cc;
      private final Polyliner bc;

      public _b(Polyliner owner, Graph graph, IEdgeMap edgeLengthMap, IEdgeMap edgeWeightMap, IDataProvider nodeValueProvider) {
         this.bc = owner;
         this.dc = graph;
         this.fc = edgeLengthMap;
         this.ec = edgeWeightMap;
         this.cc = nodeValueProvider;
      }

      public final void checkIntersection(Object a, Object b) {
         Polyliner.AbstractOctilinearSegmentInfo segA = (Polyliner.AbstractOctilinearSegmentInfo)a;
         boolean guard = PathSearchExtension.c();
         Polyliner.AbstractOctilinearSegmentInfo segB = (Polyliner.AbstractOctilinearSegmentInfo)b;
         // Two fixed cuts cannot move, so no constraint is added.
         if(segA.isFixed() && segB.isFixed()) {
            return;
         }

         Node nA = segA.sf;
         Node nB = segB.sf;
         // The pair's weight drops from 100 to 10 when one partner is fixed.
         int softness = segA.isFixed() || segB.isFixed()?10:100;
         Node merge;
         Edge eA;
         Edge eB;
         // Cuts of the same group are drawn together: both offset nodes feed a merge node with
         // length 0, and the weighted edges cost least when both nodes share a rank.
         if(segA.getSegmentGroup() != null && segA.getSegmentGroup() == segB.getSegmentGroup()) {
            merge = this.dc.createNode();
            eA = this.dc.createEdge(nA, merge);
            eB = this.dc.createEdge(nB, merge);
            this.fc.setInt(eA, 0);
            this.ec.setInt(eA, softness);
            this.fc.setInt(eB, 0);
            this.ec.setInt(eB, softness);
            if(guard) {
               return;
            }
         }

         // Two helper nodes, merge and other, each get an edge from both offset nodes; the length
         // on one merge edge and the weights decide which cut comes first.
         merge = this.dc.createNode();
         eA = this.dc.createEdge(nA, merge);
         eB = this.dc.createEdge(nB, merge);
         Node other = this.dc.createNode();
         Edge eAOther = this.dc.createEdge(nA, other);
         Edge eBOther = this.dc.createEdge(nB, other);
         // Rounded up so integer ranks never fall short of the real distance.
         int minDist = (int)Math.ceil(this.bc.b(segA, segB));
         // Same-type cuts are ordered by their bends: B follows A when dx + dy > 0 for ascending
         // types or dx - dy > 0 for descending ones. A's merge edge then gets length minDist and
         // B's weight 10, drawing B's node at least minDist past A's; e.g. ascending A at (0, 0)
         // and B at (5, 3) give 8 > 0.
         if(segA.getType() == segB.getType()) {
            double dx = segB.getBendX() - segA.getBendX();
            double dy = segB.getBendY() - segA.getBendY();
            if(segA.isAscending() && dx + dy > 0.0D || !segA.isAscending() && dx - dy > 0.0D) {
               this.fc.setInt(eA, minDist);
               this.fc.setInt(eB, 0);
               this.ec.setInt(eB, 10);
               this.ec.setInt(eBOther, softness);
               if(guard) {
                  return;
               }
            }

            this.fc.setInt(eB, minDist);
            this.fc.setInt(eA, 0);
            this.ec.setInt(eA, 10);
            this.ec.setInt(eAOther, softness);
            if(guard) {
               return;
            }
         }

         // Cuts of different types are left unseparated when their original groups share an
         // element.
         List groupsA = segA.getOriginalSegmentGroups();
         List groupsB = segB.getOriginalSegmentGroups();
         int sourceValue;

         shared:
         {
            if(!groupsA.isEmpty() && !groupsB.isEmpty()) {
               Iterator it = groupsA.iterator();

               do {
                  if(!it.hasNext()) {
                     break;
                  }

                  sourceValue = groupsB.contains(it.next()) ? 1 : 0;
                  if(!guard) {
                     break shared;
                  }

                  // segments of a common group are not separated
                  if(sourceValue != 0) {
                     return;
                  }
               } while(guard);
            }

            // Otherwise the stored max-offset positions decide the order.
            sourceValue = this.cc.getInt(nA);
         }

         // e.g. positions 12 for A and 20 for B make realSource true, so B's node follows A's by
         // minDist with weight 10 on B's merge edge and 100 on B's other edge.
         boolean realSource = sourceValue < this.cc.getInt(nB);
         // The left-of-bend branch and the branch after it apply the same rule: the cut with the
         // larger stored position is placed at least minDist after the other.
         if(segA.isLeftOfBend()) {
            if(realSource) {
               this.fc.setInt(eA, minDist);
               this.fc.setInt(eB, 0);
               this.ec.setInt(eB, 10);
               this.ec.setInt(eBOther, 100);
               if(guard) {
                  return;
               }
            }

            this.fc.setInt(eB, minDist);
            this.fc.setInt(eA, 0);
            this.ec.setInt(eA, 10);
            this.ec.setInt(eAOther, 100);
            if(guard) {
               return;
            }
         }

         if(!realSource) {
            this.fc.setInt(eB, minDist);
            this.fc.setInt(eA, 0);
            this.ec.setInt(eA, 10);
            this.ec.setInt(eAOther, 100);
            if(guard) {
               return;
            }
         }

         this.fc.setInt(eA, minDist);
         this.fc.setInt(eB, 0);
         this.ec.setInt(eB, 10);
         this.ec.setInt(eBOther, 100);
      }
   }

   /**
    * Single diagonal replacing two consecutive cuts of opposite corner type around a short middle
    * segment; it runs from the first cut's incoming leg to the second cut's outgoing leg, crossing
    * the whole middle segment, with its offset measured from the first bend.
    */
   public static class CombinedOctilinearSegmentInfo extends AbstractOctilinearSegmentInfo {
      private OctilinearSegmentInfo eg;
      private OctilinearSegmentInfo cg;
      private YRectangle dg;

      public CombinedOctilinearSegmentInfo(OctilinearSegmentInfo first, OctilinearSegmentInfo second, boolean fixed) {
         super(first.getEdge(), first.getBendX(), first.getBendY(), first.getType());
         boolean guard = PathSearchExtension.b();
         this.eg = first;
         this.cg = second;
         this.setFixed(fixed);
         LineSegment sgm = first.lg;
         double l = sgm.length();
         // The far end lies l minus offset from the second bend, which must not exceed the second
         // cut's max, hence the minimum l - second max; e.g. l = 10 and second max 7 give 3.
         double min = l - second.getMaxOffset();
         this.setMinOffset(min);
         double maxOffset = first.getMaxOffset();
         this.setMaxOffset(maxOffset);
         double range = maxOffset - min;
         // Half the middle segment, clamped into [min, max], makes the diagonal cross the middle
         // segment at its center.
         this.setPreferredOffset(Math.max(min, Math.min(maxOffset, l / 2.0D)));
         double bbX;
         // The box spans l along the middle segment and l + range across it, which holds every
         // diagonal between the min and max offsets.
         if(EdgeRouter.isHorizontal(sgm)) {
            bbX = Math.min(sgm.getFirstEndPoint().getX(), sgm.getSecondEndPoint().getX());
            if(this.isAboveBend()) {
               this.dg = new YRectangle(bbX, this.getBendY() - maxOffset, l, l + range);
               if(!guard) {
                  return;
               }
            }

            this.dg = new YRectangle(bbX, this.getBendY() - l + min, l, l + range);
            if(!guard) {
               return;
            }
         }

         bbX = Math.min(sgm.getFirstEndPoint().getY(), sgm.getSecondEndPoint().getY());
         if(this.isLeftOfBend()) {
            this.dg = new YRectangle(this.getBendX() - maxOffset, bbX, l + range, l);
            if(!guard) {
               return;
            }
         }

         this.dg = new YRectangle(this.getBendX() - l + min, bbX, l + range, l);
      }

      public YRectangle getBoundingBox() {
         return this.dg;
      }

      public Object getSegmentGroup() {
         return this.eg.getSegmentGroup();
      }

      /**
       * When one list is empty the other is returned itself rather than a copy.
       */
      public List<Object> getOriginalSegmentGroups() {
         List left = this.eg.getOriginalSegmentGroups();
         List right = this.cg.getOriginalSegmentGroups();
         if(left.isEmpty()) {
            return right;
         } else if(right.isEmpty()) {
            return left;
         } else {
            ArrayList result = new ArrayList(left.size() + right.size());
            result.addAll(left);
            result.addAll(right);
            return result;
         }
      }

      /**
       * e.g. a horizontal middle segment of length 10, cut above the bend with offset 6, gives
       * (bendX, bendY - 6) and (second bendX, bendY + 4), a 10 by 10 step.
       */
      public YList getPoints() {
         YList pts = new YList();
         double ins = this.getOffset();
         double bendX = this.getBendX();
         double bendY = this.getBendY();
         LineSegment firstCandidate = this.eg.lg;
         boolean guard = PathSearchExtension.b();
         double outs = ins - firstCandidate.length();
         if(EdgeRouter.isHorizontal(firstCandidate)) {
            pts.add(new YPoint(bendX, bendY + (this.isAboveBend()?-ins:ins)));
            pts.add(new YPoint(this.cg.getBendX(), bendY + (this.isAboveBend()?-outs:outs)));
            if(!guard) {
               return pts;
            }
         }

         pts.add(new YPoint(bendX + (this.isLeftOfBend()?-ins:ins), bendY));
         pts.add(new YPoint(bendX + (this.isLeftOfBend()?-outs:outs), this.cg.getBendY()));
         return pts;
      }
   }

   /**
    * Cut at one bend between incoming leg kg and outgoing leg lg; jg is kg's index in the path, gg
    * the group of lg's segment and hg the groups of both legs. The bounding box is cached on first
    * request.
    */
   public static class OctilinearSegmentInfo extends AbstractOctilinearSegmentInfo {
      private EdgeInfo ig;
      final LineSegment kg;
      final LineSegment lg;
      private int jg;
      private Object gg;
      private List<Object> hg;
      private YRectangle fg;

      /**
       * Movable cut whose max offset is the space left by legs, halos, points and cells; n is the
       * segment count minus one, as _d passes it, so index n - 1 marks the bend before the last
       * segment.
       */
      public static final OctilinearSegmentInfo create(LineSegment sourceSegment, LineSegment targetSegment, EdgeInfo edgeInfo, int index, int n, PathSearchConfiguration config) {
         OctilinearSegmentInfo sgmInfo = b(sourceSegment, targetSegment, edgeInfo, index, false);
         double maxLength = sgmInfo.b(n, config);
         sgmInfo.setMaxOffset(maxLength);
         return sgmInfo;
      }

      /**
       * Offset, min and max all equal the given offset, so the solver cannot move this cut.
       */
      public static final OctilinearSegmentInfo createFixed(LineSegment sourceSegment, LineSegment targetSegment, EdgeInfo edgeInfo, int index, double offset) {
         OctilinearSegmentInfo sgmInfo = b(sourceSegment, targetSegment, edgeInfo, index, true);
         sgmInfo.setOffset(offset);
         sgmInfo.setMinOffset(offset);
         sgmInfo.setMaxOffset(offset);
         return sgmInfo;
      }

      /**
       * The bend lies at the vertical leg's x and the horizontal leg's y, taken from their first
       * end points.
       */
      private static OctilinearSegmentInfo b(LineSegment segA, LineSegment segB, EdgeInfo edgeInfo, int index, boolean fixed) {
         LineSegment horizontalSegment = EdgeRouter.isHorizontal(segA)?segA:segB;
         LineSegment verticalSegment = EdgeRouter.isVertical(segA)?segA:segB;
         double bx = verticalSegment.getFirstEndPoint().x;
         double by = horizontalSegment.getFirstEndPoint().y;
         byte type = AbstractOctilinearSegmentInfo.determineType(horizontalSegment, verticalSegment);
         return new OctilinearSegmentInfo(segA, segB, edgeInfo, index, bx, by, type, fixed);
      }

      OctilinearSegmentInfo(LineSegment sourceSegment, LineSegment targetSegment, EdgeInfo edgeInfo, int index, double bx, double by, byte type, boolean fixed) {
         super(edgeInfo.getEdge(), bx, by, type);
         this.ig = edgeInfo;
         this.kg = sourceSegment;
         this.lg = targetSegment;
         this.jg = index;
         this.setFixed(fixed);
         boolean guard = PathSearchExtension.c();
         // Groups are read for the segment before and after the bend; getSegmentGroup returns only
         // the second.
         SegmentGroup sg1 = edgeInfo.getSegmentInfo(index).getSegmentGroup();
         SegmentGroup sg2 = edgeInfo.getSegmentInfo(index + 1).getSegmentGroup();
         this.gg = sg2;
         if(sg1 != null || sg2 != null) {
            this.hg = new ArrayList();
            if(!guard) {
               this.hg = Collections.EMPTY_LIST;
            }
         } else {
            this.hg = Collections.EMPTY_LIST;
         }

         if(sg1 != null) {
            this.hg.add(sg1);
         }

         if(sg2 != null) {
            this.hg.add(sg2);
         }

      }

      public Object getSegmentGroup() {
         return this.gg;
      }

      public List<Object> getOriginalSegmentGroups() {
         return this.hg;
      }

      /**
       * Square of side max offset spanning the quadrant between the two legs, with the bend at one
       * corner.
       */
      private YRectangle mc() {
         double l = this.getMaxOffset();
         return new YRectangle(this.getBendX() - (this.isLeftOfBend()?l:0.0D), this.getBendY() - (this.isAboveBend()?l:0.0D), l, l);
      }

      public YRectangle getBoundingBox() {
         if(this.fg == null) {
            this.fg = this.mc();
         }

         return this.fg;
      }

      // largest offset that fits the adjacent segments, node halos, fixed points and partition cells
      private double b(int nSegments, PathSearchConfiguration config) {
         boolean guard = PathSearchExtension.c();
         // e.g. a first leg of 40 with minimum first-segment distance 15 and a right halo of 5
         // leaves 20.
         double xRemainingSource = this.kg.length();
         // At the first bend the cut must leave the first segment long enough and clear the source
         // halo on the side the edge leaves: right when moving right, left when moving left, else
         // bottom when moving down and top otherwise.
         if(this.jg == 0) {
            NodeHalo sourceHalo = NodeHalo.getHalo(config.getGraph(), this.getEdge().source());
            double firstSegDist = Math.max(config.getEdgeRouter().getEdgeLayoutDescriptor(this.getEdge()).getMinimumFirstSegmentLength(), config.getEdgeRouter().getMinimumNodeToEdgeDistance());

            sourceSide:
            {
               if(this.kg.getDeltaX() > 1.0E-6D) {
                  firstSegDist += sourceHalo.right;
                  if(guard) {
                     break sourceSide;
                  }
               }

               if(this.kg.getDeltaX() < -1.0E-6D) {
                  firstSegDist += sourceHalo.left;
                  if(guard) {
                     break sourceSide;
                  }
               }

               if(this.kg.getDeltaY() > 1.0E-6D) {
                  firstSegDist += sourceHalo.bottom;
                  if(!guard) {
                     firstSegDist += sourceHalo.top;
                  }
               } else {
                  firstSegDist += sourceHalo.top;
               }
            }

            xRemainingSource = Math.max(0.0D, xRemainingSource - firstSegDist);
         }

         double xRemainingTarget = this.lg.length();
         // At the last bend the same applies to the target, with the halo side opposite to the
         // direction of travel, since the edge enters from that side.
         if(this.jg == nSegments - 1) {
            NodeHalo targetHalo = NodeHalo.getHalo(config.getGraph(), this.getEdge().target());
            double lastSegdist = Math.max(config.getEdgeRouter().getEdgeLayoutDescriptor(this.getEdge()).getMinimumLastSegmentLength(), config.getEdgeRouter().getMinimumNodeToEdgeDistance());

            targetSide:
            {
               if(this.lg.getDeltaX() > 1.0E-6D) {
                  lastSegdist += targetHalo.left;
                  if(guard) {
                     break targetSide;
                  }
               }

               if(this.lg.getDeltaX() < -1.0E-6D) {
                  lastSegdist += targetHalo.right;
                  if(guard) {
                     break targetSide;
                  }
               }

               if(this.lg.getDeltaY() > 1.0E-6D) {
                  lastSegdist += targetHalo.top;
                  if(!guard) {
                     lastSegdist += targetHalo.bottom;
                  }
               } else {
                  lastSegdist += targetHalo.bottom;
               }
            }

            xRemainingTarget = Math.max(0.0D, xRemainingTarget - lastSegdist);
         }

         // Points on a leg limit the cut so it stops short of them: on kg by their distance to its
         // second end, on lg by their distance to its first end, both the bend.
         List edgeObstacles = this.b(this.ig);
         if(edgeObstacles != null) {
            Iterator dist = edgeObstacles.iterator();

            while(dist.hasNext()) {
               YPoint ob = (YPoint)dist.next();
               if(this.kg.contains(ob)) {
                  xRemainingSource = Math.min(xRemainingSource, this.kg.getSecondEndPoint().distanceTo(ob));
               }

               if(this.lg.contains(ob)) {
                  xRemainingTarget = Math.min(xRemainingTarget, this.lg.getFirstEndPoint().distanceTo(ob));
               }

               if(!guard) {
                  break;
               }
            }
         }

         // The cut may not exceed the smaller of the two remaining leg lengths.
         double available = Math.min(xRemainingSource, xRemainingTarget);
         PartitionCell sourcePartitionCell = this.ig.j[this.jg];
         PartitionCell targetPartitionCell = this.ig.c[this.jg];
         // The incoming-side cell bounds the cut by the vertical distance from the bend to the
         // cell edge on the cut side, and by the other vertical distance plus the horizontal
         // distance to the cell edge on the cut side.
         if(sourcePartitionCell != null) {
            double xDist = Math.abs(this.getBendY() - sourcePartitionCell.getMinY());
            double yDist = Math.abs(this.getBendY() - sourcePartitionCell.getMaxY());
            double sourceNextDist;
            if(!this.isAboveBend()) {
               available = Math.min(available, yDist);
               sourceNextDist = xDist;
               if(!guard) {
                  available = Math.min(available, xDist);
                  sourceNextDist = yDist;
               }
            } else {
               available = Math.min(available, xDist);
               sourceNextDist = yDist;
            }

            double sourceSideDist;
            if(this.isLeftOfBend()) {
               sourceSideDist = Math.abs(this.getBendX() - sourcePartitionCell.getMinX());
               if(!guard) {
                  sourceSideDist = Math.abs(this.getBendX() - sourcePartitionCell.getMaxX());
               }
            } else {
               sourceSideDist = Math.abs(this.getBendX() - sourcePartitionCell.getMaxX());
            }

            available = Math.min(available, sourceNextDist + sourceSideDist);
         }

         // The outgoing-side cell is handled the same way with x and y swapped.
         if(targetPartitionCell != null) {
            double xDist = Math.abs(this.getBendX() - targetPartitionCell.getMinX());
            double yDist = Math.abs(this.getBendX() - targetPartitionCell.getMaxX());
            double targetNextDist;
            if(this.isLeftOfBend()) {
               available = Math.min(available, xDist);
               targetNextDist = yDist;
               if(!guard) {
                  available = Math.min(available, yDist);
                  targetNextDist = xDist;
               }
            } else {
               available = Math.min(available, yDist);
               targetNextDist = xDist;
            }

            double targetSideDist;
            if(this.isAboveBend()) {
               targetSideDist = Math.abs(this.getBendY() - targetPartitionCell.getMinY());
               if(!guard) {
                  targetSideDist = Math.abs(this.getBendY() - targetPartitionCell.getMaxY());
               }
            } else {
               targetSideDist = Math.abs(this.getBendY() - targetPartitionCell.getMaxY());
            }

            available = Math.min(available, targetNextDist + targetSideDist);
         }

         return available;
      }

      /**
       * One list is returned itself when the other is null; null results when both are.
       */
      private List<Object> b(EdgeInfo edgePath) {
         List sourceGroups = edgePath.h();
         ArrayList targetGroups = edgePath.i();
         ArrayList nGroups = null;
         if(sourceGroups != null) {
            if(targetGroups == null) {
               return sourceGroups;
            }

            nGroups = new ArrayList(sourceGroups);
         }

         if(targetGroups != null) {
            if(nGroups == null) {
               return targetGroups;
            }

            nGroups.addAll(targetGroups);
            return nGroups;
         } else {
            return null;
         }
      }

      /**
       * Returns the cut as two points, the one on the incoming leg first; e.g. bend (50, 50),
       * offset 10, cut left and above, vertical incoming leg: (50, 40) then (40, 50). Offsets
       * below 1.0E-6 keep the bend point alone.
       */
      public YList getPoints() {
         YList pts = new YList();
         boolean guard = PathSearchExtension.c();
         double bendX = this.getBendX();
         double bendY = this.getBendY();
         double offset = this.getOffset();
         if(offset < 1.0E-6D) {
            pts.add(new YPoint(bendX, bendY));
            return pts;
         }

         double verticalX = bendX;
         double verticalY = this.isAboveBend()?bendY - offset:bendY + offset;
         double horizontalX = this.isLeftOfBend()?bendX - offset:bendX + offset;
         double horizontalY = bendY;
         if(EdgeRouter.isVertical(this.kg)) {
            pts.add(new YPoint(verticalX, verticalY));
            pts.add(new YPoint(horizontalX, horizontalY));
            if(guard) {
               return pts;
            }
         }

         pts.add(new YPoint(horizontalX, horizontalY));
         pts.add(new YPoint(verticalX, verticalY));
         return pts;
      }
   }

   /**
    * Shared base of single and combined cuts: bend, corner type, edge, fixed flag and the offset
    * with its min, max and preferred values; subclasses supply points and a bounding box for the
    * intersection search.
    */
   public abstract static class AbstractOctilinearSegmentInfo implements IPlaneObject {
      /**
       * Above means the vertical leg rises from the bend; left means the horizontal leg extends
       * left of it; see determineType.
       */
      public static final byte TYPE_RIGHT_ABOVE_BEND = 0;
      public static final byte TYPE_LEFT_ABOVE_BEND = 1;
      public static final byte TYPE_RIGHT_BELOW_BEND = 2;
      public static final byte TYPE_LEFT_BELOW_BEND = 3;
      private final byte bg;
      private final Edge zf;
      private final double xf;
      private final double wf;
      private boolean tf;
      // bend position in the sheared coordinate system
      double vf;
      // offset node in the constraint graph
      Node sf;
      // minimum offset
      double ag;
      private double rf;
      private double uf;
      private double yf;

      protected AbstractOctilinearSegmentInfo(Edge edge, double bendX, double bendY, byte type) {
         this.zf = edge;
         this.xf = bendX;
         this.wf = bendY;
         this.bg = type;
      }

      public byte getType() {
         return this.bg;
      }

      public boolean isLeftOfBend() {
         return this.bg == 1 || this.bg == 3;
      }

      public boolean isAboveBend() {
         return this.bg == 0 || this.bg == 1;
      }

      /**
       * For types 1 and 2 the diagonal's y falls as its x rises.
       */
      public boolean isAscending() {
         return this.bg == 1 || this.bg == 2;
      }

      public Edge getEdge() {
         return this.zf;
      }

      public double getBendX() {
         return this.xf;
      }

      public double getBendY() {
         return this.wf;
      }

      /**
       * With getMinOffsetY this gives the corner diagonally opposite the bend of the square with
       * side min offset; the builder takes its midpoint with the bend.
       */
      public double getMinOffsetX() {
         return this.isLeftOfBend()?this.xf - this.ag:this.xf + this.ag;
      }

      public double getMinOffsetY() {
         return this.isAboveBend()?this.wf - this.ag:this.wf + this.ag;
      }

      public double getMaxOffsetX() {
         return this.isLeftOfBend()?this.xf - this.rf:this.xf + this.rf;
      }

      public double getMaxOffsetY() {
         return this.isAboveBend()?this.wf - this.rf:this.wf + this.rf;
      }

      protected double getMinOffset() {
         return this.ag;
      }

      protected void setMinOffset(double minOffset) {
         this.ag = minOffset;
      }

      protected double getMaxOffset() {
         return this.rf;
      }

      protected void setMaxOffset(double maxOffset) {
         this.rf = maxOffset;
      }

      public double getOffset() {
         return this.uf;
      }

      public void setOffset(double offset) {
         this.uf = offset;
      }

      public double getPreferredOffset() {
         return this.yf;
      }

      public void setPreferredOffset(double preferredOffsetFromEdge) {
         this.yf = preferredOffsetFromEdge;
      }

      public Object getSegmentGroup() {
         return null;
      }

      public List<Object> getOriginalSegmentGroups() {
         return Collections.EMPTY_LIST;
      }

      public boolean isFixed() {
         return this.tf;
      }

      protected void setFixed(boolean fixed) {
         this.tf = fixed;
      }

      public abstract YList getPoints();

      public abstract YRectangle getBoundingBox();

      /**
       * slopeLeft: the vertical leg reaches above the horizontal leg's y; slopeRight: the
       * horizontal leg reaches left of the vertical leg's x, both by more than 1.0E-6. Both false
       * gives 2, only slopeLeft 0, only slopeRight 3, both 1.
       */
      public static final byte determineType(LineSegment horizontalSegment, LineSegment verticalSegment) {
         boolean slopeLeft = Math.min(verticalSegment.getFirstEndPoint().y, verticalSegment.getSecondEndPoint().y) + 1.0E-6D < horizontalSegment.getFirstEndPoint().y;
         boolean slopeRight = Math.min(horizontalSegment.getFirstEndPoint().x, horizontalSegment.getSecondEndPoint().x) + 1.0E-6D < verticalSegment.getFirstEndPoint().x;
         return (byte)(slopeLeft && !slopeRight?0:(slopeLeft?1:(!slopeRight?2:3)));
      }
   }

   /**
    * Per-edge list of cuts built once from the path, in path order; c() later concatenates their
    * points into the new bend list.
    */
   static class _d {
      private final List<Object> c;
      private final Polyliner b;

      _d(Polyliner owner, EdgeInfo edgeInfo, boolean fixed) {
         this.b = owner;
         LineSegment[] lines = edgeInfo.calculateLineSegments();
         boolean guard = PathSearchExtension.b();
         ArrayList workingSegments = new ArrayList();
         // L/2·√2 equals L/√2, the offset whose diagonal is L long; e.g. 20 gives about 14.14.
         double preferredEdgeDist = this.b.b(edgeInfo.getEdge()) / 2.0D * Polyliner.i;
         Polyliner.OctilinearSegmentInfo lastSegment = null;
         // Fixed edges take their offsets in order from the stored list, one per bend; missing
         // entries default to 0.
         Iterator fixedOffsets = fixed && edgeInfo.f != null?edgeInfo.f.iterator():Collections.EMPTY_LIST.iterator();
         int i = 0;

         while(true) {
            boolean aHorizontal;

            scan:
            {
               if(i < lines.length - 1) {
                  LineSegment a = lines[i];
                  LineSegment b = lines[i + 1];
                  aHorizontal = EdgeRouter.isHorizontal(a);
                  if(guard) {
                     break scan;
                  }

                  // Only a change between horizontal and vertical forms a bend; collinear
                  // neighbors produce no cut.
                  if(aHorizontal != EdgeRouter.isHorizontal(b)) {
                     Polyliner.OctilinearSegmentInfo newSegment;
                     if(fixed) {
                        double offset1 = 0.0D;
                        if(fixedOffsets.hasNext()) {
                           offset1 = ((Number)fixedOffsets.next()).doubleValue();
                        }

                        newSegment = Polyliner.OctilinearSegmentInfo.createFixed(a, b, edgeInfo, i, offset1);
                        if(guard) {
                           newSegment = Polyliner.OctilinearSegmentInfo.create(a, b, edgeInfo, i, lines.length - 1, this.b.g);
                           newSegment.setPreferredOffset(preferredEdgeDist);
                        }
                     } else {
                        newSegment = Polyliner.OctilinearSegmentInfo.create(a, b, edgeInfo, i, lines.length - 1, this.b.g);
                        newSegment.setPreferredOffset(preferredEdgeDist);
                     }

                     // lastSegment is held back one step so it can merge with the next cut; on
                     // merge, movable cuts are limited only by their outer legs, since the middle
                     // one is shared.
                     if(this.b(lastSegment, newSegment)) {
                        if(!fixed) {
                           this.b(lastSegment, true, false);
                           this.b(newSegment, false, true);
                        }

                        workingSegments.add(new Polyliner.CombinedOctilinearSegmentInfo(lastSegment, newSegment, fixed));
                        lastSegment = null;
                     } else {
                        // A cut that did not merge is limited by both legs.
                        if(lastSegment != null) {
                           if(!fixed) {
                              this.b(lastSegment, true, true);
                           }

                           workingSegments.add(lastSegment);
                        }

                        lastSegment = newSegment;
                        if(guard) {
                           lastSegment = newSegment;
                        }
                     }
                  }

                  ++i;
                  if(!guard) {
                     continue;
                  }
               }

               // A pending cut is flushed after the scan; an edge without bends gets an empty
               // list.
               if(lastSegment == null) {
                  break;
               }

               aHorizontal = fixed;
            }

            if(!aHorizontal) {
               this.b(lastSegment, true, true);
            }

            workingSegments.add(lastSegment);
            break;
         }

         this.c = workingSegments;
      }

      /**
       * Cuts merge when they are consecutive, the middle leg is no longer than the preferred
       * diagonal length, their outer-leg allowances together reach across it, and their corner
       * types differ both vertically and horizontally. e.g. middle 10 with allowances 6 and 5
       * merges; 4 and 5 do not.
       */
      private boolean b(Polyliner.OctilinearSegmentInfo a, Polyliner.OctilinearSegmentInfo b) {
         if(a != null && a.lg == b.kg) {
            double sharedLength = a.lg.length();
            double maxOctilinearSegmentRatio = this.b.c(a.getEdge());
            double xAvailableA = Math.min(a.getMaxOffset(), a.kg.length() * maxOctilinearSegmentRatio);
            double xAvailableB = Math.min(b.getMaxOffset(), b.lg.length() * maxOctilinearSegmentRatio);
            return sharedLength > this.b.b(a.getEdge())?false:(xAvailableA + xAvailableB < sharedLength?false:a.isAboveBend() != b.isAboveBend() && a.isLeftOfBend() != b.isLeftOfBend());
         } else {
            return false;
         }
      }

      /**
       * Caps the max offset at the ratio times the shorter selected leg; e.g. ratio 0.3 with legs
       * 40 and 20 both selected gives at most 6.
       */
      private void b(Polyliner.OctilinearSegmentInfo segment, boolean limitToSource, boolean limitToTarget) {
         double lengthLimit = Double.MAX_VALUE;
         if(limitToSource) {
            lengthLimit = segment.kg.length();
         }

         if(limitToTarget) {
            lengthLimit = Math.min(lengthLimit, segment.lg.length());
         }

         segment.setMaxOffset(Math.min(this.b.c(segment.getEdge()) * lengthLimit, segment.getMaxOffset()));
      }

      public List<Object> b() {
         return this.c;
      }

      /**
       * Joins the points of all cuts in path order by splicing each cut's list into the result; a
       * null or empty list gives no points.
       */
      public YList c() {
         boolean guard = PathSearchExtension.b();
         YList pts = new YList();
         if(this.c != null && !this.c.isEmpty()) {
            Iterator it = this.c.iterator();

            while(it.hasNext()) {
               if(guard) {
                  return pts;
               }

               YList segmentPts = ((Polyliner.AbstractOctilinearSegmentInfo)it.next()).getPoints();
               pts.splice(segmentPts);
               if(guard) {
                  break;
               }
            }
         }

         return pts;
      }
   }

   /**
    * Orders nodes by ascending int value from the given map; used to sort position nodes before
    * chaining.
    */
   private static final class _c implements Comparator<Object> {
      private final INodeMap b;

      public _c(INodeMap nodeMap) {
         this.b = nodeMap;
      }

      public final int compare(Object obj1, Object obj2) {
         int pos1 = this.b.getInt(obj1);
         int pos2 = this.b.getInt(obj2);
         return pos1 < pos2?-1:(pos1 > pos2?1:0);
      }
   }
}
