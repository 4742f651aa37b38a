/*
 * Collects edges whose two end nodes report the same ć() value, decides per layer which side of
 * the nodes each such edge runs on, and turns channel slots computed by an h channel mapper into
 * bend points. The two (mA, t, l, eA) passes look at edges between nodes of one layer. One flips
 * the edge flag read by ā(l, J); the other gives edges side-8 and side-4 port constraints through
 * the eA sink. The six-argument ā registers each edge's span and clearance bounds with the mapper,
 * and the five-argument ā reads the mapper's results back into paths, so it expects edges already
 * placed by the mapper. The profile methods turn existing paths into piecewise-linear y.I.P
 * outlines, and the Rectangle2D method routes a bundle of edges between a head and a tail node and
 * returns the box they occupy.
 */
package y.G.Q.A;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import y.A.A_2;
import y.A.E;
import y.A.J;
import y.A.L;
import y.A.P;
import y.A.V;
import y.A.X;
import y.E.q;
import y.F.Q;
import y.G.GA;
import y.G.S_2;
import y.G.T_2;
import y.G.mA;
import y.G.w;
import y.I.K;
import y.I.O;

class lA
{
  /**
   * Used only by spacingOf: a d.Ă value of 14.14 becomes about 10.
   */
  private static final double SQRT2 = Math.sqrt(2.0d);

  /**
   * Supplies grid snapping (Ă(), getSpacing, ā, Ă(double)) and the spacing conversion Ă(double)
   * used when building bends.
   */
  private final $B settings;
  /**
   * Some methods check this for null and then treat the edge as having no extra geometry (zero
   * offsets, no bends).
   */
  private final k routeSupport;
  /**
   * Filled by Ă(mA, J) and emptied by Ă(mA); getSameLayerEdges returns this same object.
   */
  private final A_2 sameLayerEdges;
  private final l graphInfo;
  private final eA edgeSink;
  /**
   * An edge, or its partner edge when it has one, for which ă returns true is left unchanged by
   * both per-layer passes.
   */
  private final j edgeFilter;
  /**
   * Used by the spacing method ā(mA, l, J) when an edge has no style data.
   */
  private double defaultEdgeSpacing;
  /**
   * Used by thicknessOf when no edge info is available.
   */
  private double defaultThickness;
  private boolean layerOverlapAllowed;

  public lA(l graphInfo, eA edgeSink, $B settings, k routeSupport, j edgeFilter)
  {
    this.defaultEdgeSpacing = 10.0d;
    this.defaultThickness = 0.0d;
    this.layerOverlapAllowed = false;
    this.settings = settings;
    this.routeSupport = routeSupport;
    this.sameLayerEdges = new A_2();
    this.graphInfo = graphInfo;
    this.edgeSink = edgeSink;
    this.edgeFilter = edgeFilter;
  }

  /**
   * Each key is applied only when its value has the expected type, so missing or wrongly typed
   * entries keep the current value.
   */
  void ā(HashMap map) {
    Object object = map.get("SameLayerEdgeSupport.minimumEdgeDistance");
    if (object instanceof Number) {
      setDefaultEdgeSpacing(((Number)object).doubleValue());
    }
    object = map.get("SameLayerEdgeSupport.defaultThickness");
    if (object instanceof Number) {
      this.defaultThickness = ((Number)object).doubleValue();
    }
    object = map.get("y.layout.hierarchic.incremental.HierarchicLayouter.layerOverlapAllowed");
    if (object instanceof Boolean)
      this.layerOverlapAllowed = ((Boolean)object).booleanValue();
  }

  public void ā(mA drawingData)
  {
    // Walks every edge of the drawing through the X cursor and checks both end nodes.
    for (X incident = drawingData.ą(); incident.ă(); incident.Ă())
    {
      J edge = incident.ċ();
      if (this.graphInfo.ā(edge.source()).ć() == this.graphInfo.ā(edge.target()).ć())
      {
        // Only edges whose source and target node infos return the same ć() value are collected.
        Ă(drawingData, edge);
      }
    }
  }

  /**
   * Ă calls drawingData.ĉ only when ă(edge) is true, and ā(mA, J) calls drawingData.ā only when
   * ă(edge) is false, so repeated calls are not applied twice.
   */
  public void Ă(mA drawingData, J edge)
  {
    if (drawingData.ă(edge)) {
      drawingData.ĉ(edge);
    }
    // The edge goes to the sink and is also remembered, so that Ă(mA) can later hand it back
    // through ā(mA, J).
    this.edgeSink.ă(edge);
    this.sameLayerEdges.add(edge);
  }

  public void ā(mA drawingData, J edge)
  {
    if (!drawingData.ă(edge)) {
      drawingData.ā(edge);
    }
  }

  /**
   * Restores every collected edge and leaves sameLayerEdges empty.
   */
  public void Ă(mA drawingData)
  {
    for (P it = this.sameLayerEdges.getFirst(); it != null; it = it.getNext()) {
      // The cell is removed before its edge is processed.
      this.sameLayerEdges.ā(it);
      ā(drawingData, (J)it.getInfo());
    }
  }

  /**
   * Adds to result one interval for each outgoing-list edge of v that is examined. The interval
   * spans the x-range of the edge's two port points at the lower of their y values plus maxY.
   */
  public void ā(mA drawingData, l graphInfo, y.I.P result, V v, PA pred, double maxY, boolean sourcePorts)
  {
    // pred.Ď() is read only when pred.ā() reports a positive count.
    if (pred.ā() > 0)
      for (P it = pred.Ď(); it != null; it = it.getNext()) {
        J edge = (J)it.getInfo();
        // With sourcePorts false nothing is added; edges whose ā(l, J) flag is set are skipped
        // too.
        if ((!sourcePorts) || (ā(graphInfo, edge)))
          continue;
        O sp = drawingData.Ĕ(edge);
        O tp = drawingData.Đ(edge);
        // Keeps the edge only when v is its left end: source at x 10 and target at x 40 passes for
        // v == source and is skipped for v == target. When both x values are equal, only the
        // target end passes.
        if ((sp.ā < tp.ā) != (edge.source() == v))
          continue;
        result.ă(Math.min(sp.ā, tp.ā), Math.max(sp.ā, tp.ā()), Math.min(sp.Ą, tp.Ą) + maxY);
      }
  }

  /**
   * Turns the paths of layer.Ć()'s edges into y.I.P profiles merged into intervals, ordered left
   * to right.
   */
  void ā(mA drawingData, y.I.P intervals, s layer, double yOffset, q shiftedNodes)
  {
    for (P edgeRep = layer.Ć().getFirst(); edgeRep != null; edgeRep = edgeRep.getNext())
    {
      J edge = (J)edgeRep.getInfo();
      nA ei = this.graphInfo.ā(edge);
      T_2 path = drawingData.Ċ(edge);
      int numPoints = path.pointCount();
      // Edges with Ē() == 4 get a profile that runs from source point through the bends to target
      // point; the other edges use only their bends.
      if (ei.Ē() == 4) {
        double deltaX = 0.0d;
        double deltaY = 0.0d;
        // If the edge is keyed in shiftedNodes, its bends move by how far that node has moved
        // since its stored position: a node now at x 120 with ķ 100 gives deltaX 20.
        if (shiftedNodes.ā(edge)) {
          V v = (V)shiftedNodes.ă(edge);
          bA.L vi = (bA.L)this.graphInfo.ā(v);
          GA node = drawingData.ć((Object)v);
          deltaX = node.getX() - vi.ķ;
          deltaY = node.getY() - vi.Ķ;
        }

        // Two extra slots hold the source and target points, which get yOffset but not deltaX or
        // deltaY.
        O[] linePoints = new O[numPoints + 2];
        O srcpoint = drawingData.Ĕ(edge);
        O tgtpoint = drawingData.Đ(edge);
        // When the source lies to the right, the points are filled from the target end so that the
        // array always runs by increasing x of its ends.
        if (srcpoint.ā() < tgtpoint.ā())
        {
          linePoints[0] = new O(srcpoint.ā(), srcpoint.Ă() + yOffset);
          for (int i = 0; i < numPoints; i++) {
            O p = path.getPoint(i);
            linePoints[(i + 1)] = new O(deltaX + p.ā(), deltaY + p.Ă() + yOffset);
          }
          linePoints[(linePoints.length - 1)] = new O(tgtpoint.ā(), tgtpoint.Ă() + yOffset);
        } else {
          linePoints[0] = new O(tgtpoint.ā(), tgtpoint.Ă() + yOffset);
          int pos = 1;
          for (int i = numPoints - 1; i >= 0; i--) {
            O p = path.getPoint(i);
            linePoints[(pos++)] = new O(deltaX + p.ā(), deltaY + p.Ă() + yOffset);
          }
          linePoints[(linePoints.length - 1)] = new O(srcpoint.ā(), srcpoint.Ă() + yOffset);
        }
        intervals.ą(toProfile(linePoints));
      }
      else if (numPoints >= 2) {
        O[] bendPoints = new O[numPoints];
        double srcX = path.getPoint(0).ā();
        double tgtX = path.getPoint(numPoints - 1).ā();
        // Offsets are indexed like the original path points, so the reversed loop below still
        // pairs point i with bendYs[i].
        double[] bendYs = computeOffsets(drawingData, edge, srcX, tgtX);
        if (srcX < tgtX) {
          for (int i = 0; i < numPoints; i++) {
            O p = path.getPoint(i);
            bendPoints[i] = new O(p.ā(), p.Ă() + bendYs[i]);
          }
        } else {
          int pos = 0;
          for (int i = numPoints - 1; i >= 0; i--) {
            O p = path.getPoint(i);
            bendPoints[(pos++)] = new O(p.ā(), p.Ă() + bendYs[i]);
          }
        }
        intervals.ą(toProfile(bendPoints));
      }
    }
  }

  /**
   * Builds a profile from a polyline by merging one sloped interval per segment.
   */
  private static y.I.P toProfile(O[] bendPoints) {
    // -1.7976931348623157E+308 is -Double.MAX_VALUE, the value used for parts of the profile with
    // no segment.
    y.I.P profile = new y.I.P(-1.7976931348623157E+308D);
    y.I.P interval = new y.I.P(-1.7976931348623157E+308D);
    for (int i = 1; i < bendPoints.length; i++) {
      O p1 = bendPoints[i];
      O p0 = bendPoints[(i - 1)];
      double x0 = Math.min(p0.ā(), p1.ā());
      double x1 = Math.max(p0.ā(), p1.ā());
      // Vertical segments have no x extent and are skipped.
      if (x0 != x1) {
        // y0 always belongs to the left end, whichever way the segment points: (20,30)→(0,10) and
        // (0,10)→(20,30) both give x0 0, x1 20, y0 10.
        double y0 = p0.ā() < p1.ā() ? p0.Ă() : 
          p1.Ă();
        double y1 = p0.ā() < p1.ā() ? p1.Ă() : 
          p0.Ă();
        // The slope is (y1 − y0)/(x1 − x0), here (30 − 10)/20 = 1; a level segment gets 0.
        interval.ā(x0, x1, y0, (y1 == y0) ? 0.0D : (y1 - y0) / (x1 - x0));
        profile.ą(interval);

        // The same interval object is reused for each segment, so it is reset to the full x-range
        // at -MAX before the next one.
        interval.ā(-1.7976931348623157E+308D, 1.7976931348623157E+308D, -1.7976931348623157E+308D);
      }
    }
    return profile;
  }

  /**
   * Returns one y-offset per path point, all zero unless route support reports geometry for the
   * edge.
   */
  private double[] computeOffsets(mA drawingData, J edge, double startX, double endX)
  {
    T_2 path = drawingData.Ċ(edge);
    double[] offsets = new double[path.pointCount()];
    if (this.routeSupport == null) return offsets;
    S_2[] relevant = this.routeSupport.ā(drawingData, edge);
    if ((relevant != null) && (relevant.length > 0)) {
      double[] lengths = new double[2];
      // The direction flag startX < endX is passed on; only lengths[1] is read afterwards.
      this.routeSupport.ā(drawingData, edge, (byte)0, lengths, true, startX < endX, this.graphInfo);
      double maxY = lengths[1];
      // Points (0,0), (0,20), (40,20.5): the first pair differs by 20 in y, the second by 0.5, so
      // offsets[1] and offsets[2] receive maxY.
      if (maxY > 0.0D)
        for (int i = 1; i < path.pointCount(); i++)
        {
          O p1 = path.getPoint(i - 1);
          O p2 = path.getPoint(i);
          // only the first horizontal segment is shifted
          if (Math.abs(p1.Ą - p2.Ą) < 0.99D) {
            offsets[(i - 1)] = maxY;
            offsets[i] = maxY;
            break;
          }
        }
    }
    return offsets;
  }

  /**
   * Returns how many candidate edges passed the port-style test, not how many flags were changed.
   */
  public int Ă(mA drawingData, t parts, l graphInfo, eA edgeSink)
  {
    int result = 0;
    List portbendsList = new ArrayList(120);

    for (int i = 0; i < parts.Ă(); i++) {
      s layer = parts.Ă(i);

      // Layers whose ą() is 1 are skipped; the second per-layer pass does the same.
      if (layer.ą() == 1)
        continue;
      // Holds the list cell of each node already visited in this layer, so index i is the cell of
      // the i-th node and an opposite node counts as earlier when its ą() is below the size.
      portbendsList.clear();
      for (P layerIt = layer.Ă().getFirst(); layerIt != null; layerIt = layerIt.getNext()) {
        V v = (V)layerIt.getInfo();
        PA vi = graphInfo.ā(v);
        if (vi.ā() > 0)
          for (P it = vi.Ď(); it != null; it = it.getNext()) {
            J e = (J)it.getInfo();
            nA ei = graphInfo.ā(e);
            if (ei.Ē() == 4) {
              continue;
            }

            // Edges with an entry in route support at either end are left alone.
            if ((this.routeSupport.ā(e.source()) != null) || (this.routeSupport.ā(e.target()) != null)) {
              continue;
            }

            V other = e.opposite(v);
            PA otherInfo = graphInfo.ā(other);
            // The opposite node must be of type 0, 12, 13 or 15.
            if ((otherInfo.Ć() != 0) && (otherInfo.Ć() != 12) && (otherInfo.Ć() != 13) && (otherInfo.Ć() != 15))
            {
              continue;
            }
            int otherPos = graphInfo.ā(other).ą();

            // Only edges back to a node visited earlier are handled, so each pair is seen once,
            // from its later node.
            if (otherPos < portbendsList.size())
            {
              // Both end styles must be null or report ਝ, ਙ or ਚ.
              if (((ei.Ą() == null) || (ei.Ą().ਝ()) || (ei.Ą().ਙ()) || (ei.Ą().ਚ())) && ((ei.č() == null) || (ei.č().ਝ()) || (ei.č().ਙ()) || (ei.č().ਚ())))
              {
                // Counted here, before the balance and filter checks can still skip the edge.
                result++;
                P begin = (P)portbendsList.get(otherPos);

                P beginIt = begin;
                P endIt = layerIt;

                // Sets the node range to scan: it starts after the opposite node unless that end's
                // style reports ਚ, and it stops before v unless this end's style reports ਙ. A null
                // endIt runs through the end of the list and so includes v.
                if (e.source() == other) {
                  if ((ei.Ą() == null) || (!ei.Ą().ਚ()))
                    beginIt = begin.getNext();
                  if ((ei.č() != null) && (ei.č().ਙ()))
                    endIt = endIt.getNext();
                }
                else {
                  if ((ei.č() == null) || (!ei.č().ਚ()))
                    beginIt = begin.getNext();
                  if ((ei.Ą() != null) && (ei.Ą().ਙ())) {
                    endIt = endIt.getNext();
                  }
                }
                int forwardNum = 0;
                int backNum = 0;

                // If beginIt already equals endIt, nothing is counted and the 0 == 0 balance below
                // skips the edge.
                for (P bendlookupIt = beginIt; bendlookupIt != endIt; bendlookupIt = bendlookupIt.getNext()) {
                  V vv = (V)bendlookupIt.getInfo();
                  // Each scanned node adds its in-degree to forwardNum and its out-degree to
                  // backNum.
                  forwardNum += vv.inDegree();
                  backNum += vv.outDegree();

                  PA vvi = graphInfo.ā(vv);
                  if (vvi.ā() <= 0) {
                    continue;
                  }

                  for (P it2 = vvi.Ď(); it2 != null; it2 = it2.getNext()) {
                    J e2 = (J)it2.getInfo();

                    int pos2 = graphInfo.ā(e2.opposite(vv)).ą();

                    // portbendsList.size() is v's index here, so the test keeps edges to nodes
                    // before the opposite node or after v; edges that stay between them add
                    // nothing.
                    if ((pos2 < otherPos) || (pos2 > portbendsList.size()))
                    {
                      // Each such edge adds one to forwardNum or backNum, depending on its ă()
                      // flag.
                      if (graphInfo.ā(e2).ă())
                      {
                        forwardNum++;
                      }
                      else {
                        backNum++;
                      }
                    }
                  }
                }
                // A balanced count leaves the edge as it is.
                if (forwardNum == backNum)
                  continue;
                // The filter is asked about the partner edge when there is one.
                J edgeMod = ei.ć() != null ? ei.ć() : e;

                if (this.edgeFilter.ă(edgeMod)) {
                  continue;
                }

                // Sets the flag when fewer forward than back counts were found, e.g. 2 against 5
                // gives true.
                ei.ā(forwardNum < backNum);
              }
            }
          }
        // Added only after v's own edges, so those edges find v missing from the list.
        portbendsList.add(layerIt);
      }
    }
    return result;
  }

  /**
   * Registers each edge that starts in this layer with channelMapper and stores the channel bound
   * that its end nodes allow.
   */
  public void ā(mA drawingData, h channelMapper, s layer, boolean allowBendSharing, double maxY, BB localRanking)
  {
    for (P it = layer.Ă().getFirst(); it != null; it = it.getNext()) {
      V port = (V)it.getInfo();
      PA portInfo = this.graphInfo.ā(port);
      if (portInfo.ā() <= 0)
        continue;
      for (P arcIt = portInfo.Ď(); arcIt != null; arcIt = arcIt.getNext()) {
        J edge = (J)arcIt.getInfo();
        // Each edge is handled from its source only, and only when its ā(l, J) flag equals
        // allowBendSharing; so this is called once for each flag value.
        if ((port != edge.source()) || (allowBendSharing != ā(this.graphInfo, edge)))
          continue;
        // Bounds start at the full double range, so an end that sets nothing imposes no limit.
        double channelMax = Double.MAX_VALUE;
        double channelMin = -1.7976931348623157E+308D;
        nA edgeInfo = this.graphInfo.ā(edge);
        if (edgeInfo.Ē() == 4) continue;
        w srcStyle = edgeInfo.Ą();
        O srcPoint;
        // Ends with side 4 or 8 take the other branch and use the path's first point without a
        // gap.
        if ((srcStyle == null) || ((srcStyle.getSide() != 4) && (srcStyle.getSide() != 8)))
        {
          srcPoint = drawingData.Ĕ(edge);
          PA sourceInfo = this.graphInfo.ā(edge.source());
          // With sharing the bound is an upper limit: port y 0, maxY 50, gap 10, style Ć 5 give
          // channelMax 35. Without sharing it is a lower limit, port y plus gap plus style Ă.
          if ((allowBendSharing) && (isPlainNode(sourceInfo))) {
            channelMax = srcPoint.Ą + maxY - gapFor(this.graphInfo, edge, true) - 
              asNodeStyle(sourceInfo).Ć;
          }
          else if ((!allowBendSharing) && (isPlainNode(sourceInfo))) {
            channelMin = srcPoint.Ą + gapFor(this.graphInfo, edge, true) + 
              asNodeStyle(sourceInfo).Ă;
          }

        }
        else {
          // The bound here is the point's y plus maxY, with no gap or node style term.
          srcPoint = drawingData.Ċ(edge).getPoint(0);
          if (allowBendSharing) {
            channelMax = srcPoint.Ą + maxY;
          } else {
            channelMin = srcPoint.Ą + maxY;
          }
        }

        w tgtStyle = edgeInfo.č();
        O tgtPoint;
        if ((tgtStyle == null) || ((tgtStyle.getSide() != 4) && (tgtStyle.getSide() != 8)))
        {
          tgtPoint = drawingData.Đ(edge);
          PA targetInfo = this.graphInfo.ā(edge.target());

          if ((allowBendSharing) && (isPlainNode(targetInfo))) {
            // Min and max keep the tighter of the source and target bounds.
            channelMax = Math.min(channelMax, tgtPoint.Ą + maxY - gapFor(this.graphInfo, edge, false) - 
              asNodeStyle(targetInfo).Ć);
          }
          else if ((!allowBendSharing) && (isPlainNode(targetInfo))) {
            channelMin = Math.max(channelMin, tgtPoint.Ą + gapFor(this.graphInfo, edge, false) + 
              asNodeStyle(targetInfo).Ă);
          }

        }
        else {
          T_2 path = drawingData.Ċ(edge);
          tgtPoint = path.getPoint(path.pointCount() - 1);
          if (allowBendSharing) {
            channelMax = Math.min(channelMax, tgtPoint.Ą + maxY);
          } else {
            channelMin = Math.max(channelMin, tgtPoint.Ą + maxY);
          }
        }
        // Channel spacing for this edge; it is passed as both interval arguments.
        double interval = ā(drawingData, this.graphInfo, edge);
        double[] pvLengths = new double[2];

        boolean leftToRight = srcPoint.ā < tgtPoint.ā;
        K pvGeomSrc = this.routeSupport.ā(drawingData, edge, (byte)0, pvLengths, true, leftToRight, this.graphInfo);

        double outerThickness = thicknessOf(edge, this.graphInfo);

        // Example: ʴ 100 with port x 10 and 70 leaves 40, so margins is 20.
        double widthBothMargins = pvGeomSrc.ʴ - Math.abs(srcPoint.ā - tgtPoint.ā);

        h.C_2 edgeOffset;
        double margins = widthBothMargins * 0.5D;
        // Margins are used only when the route geometry is wider than the port span and
        // localRanking accepts the edge.
        if ((margins > 0.0D) && (localRanking != null) && (localRanking.ā(edge, this.graphInfo)))
        {
          double leftMargin;
          double rightMargin;
          // With the numbers above and a left-to-right edge, the span becomes −10 to 90, which is
          // 100 wide.
          if (leftToRight) {
            leftMargin = srcPoint.ā - margins;
            rightMargin = tgtPoint.ā + margins;
          } else {
            leftMargin = srcPoint.ā + margins;
            rightMargin = tgtPoint.ā - margins;
          }

          edgeOffset = channelMapper.ā(edge, outerThickness, interval, interval, pvLengths[0], pvLengths[1], 
            leftMargin, srcPoint.ā, !allowBendSharing, rightMargin, tgtPoint.ā, !allowBendSharing, 
            !hasNoSpacing(this.graphInfo, edge), d.Ă(this.graphInfo.ā(edge)));
        }
        else
        {
          edgeOffset = channelMapper.ā(edge, outerThickness, interval, interval, pvLengths[0], pvLengths[1], 
            srcPoint.ā, !allowBendSharing, tgtPoint.ā, !allowBendSharing, 
            !hasNoSpacing(this.graphInfo, edge), d.Ă(this.graphInfo.ā(edge)));
        }

        // Only one bound is written: ę when sharing, đ otherwise.
        if (allowBendSharing)
        {
          edgeOffset.ę = channelMax;
        } else {
          edgeOffset.đ = channelMin;
        }
      }
    }
  }

  /**
   * The cast requires a gA; callers call this only after isPlainNode returns true.
   */
  private static y.G.nA asNodeStyle(PA info) {
    return ((gA)info).ď();
  }

  /**
   * True only for node types 0 and 5.
   */
  private static final boolean isPlainNode(PA info) { return (info.Ć() == 0) || (info.Ć() == 5); }

  /**
   * Without style data a source end gets 10 and a target end 15 when edgeInfo.Ć() is false; Ć()
   * true swaps them to 15 and 10. With style data the same swap chooses between Č() and ą().
   */
  private final double gapFor(l graphInfo, J edge, boolean forSourcePort) {
    nA edgeInfo = graphInfo.ā(edge);
    SA edgeStyle = edgeInfo.Đ();
    if (edgeStyle != null) {
      return forSourcePort ? (edgeInfo.Ć() ? 
        edgeStyle.Č() : edgeStyle.ą()) : 
        edgeInfo.Ć() ? 
        edgeStyle.ą() : 
        edgeStyle.Č();
    }
    return forSourcePort ? (edgeInfo.Ć() ? 15.0D : 10.0D) : 
      edgeInfo.Ć() ? 
      10.0D : 15.0D;
  }

  /**
   * Returns null when the graph has no data registered under d.ㄊ, so callers add nothing.
   */
  private K findEdgeOffsetData(E graph)
  {
    L edgeData = graph.Ă(d.ㄊ);
    if (edgeData == null)
      return null;
    return (K)edgeData.Ą(graph);
  }

  /**
   * Example: no style data, default 10, and an end node of type 15 with ʳ 8 gives 4 + 10 = 14.
   */
  protected double ā(mA drawingData, l graphInfo, J edge) {
    double extraSpacing = 0.0D;
    K edgeOffsetData = findEdgeOffsetData((E)drawingData);

    if (edgeOffsetData != null) {
      byte partnerType1 = graphInfo.ā(edge.source()).Ć();
      byte partnerType2 = graphInfo.ā(edge.target()).Ć();
      // The extra half of ʳ applies only when an end node has type 15.
      if ((partnerType1 == 15) || (partnerType2 == 15))
      {
        extraSpacing = edgeOffsetData.ʳ * 0.5D;
      }
    }

    SA styledata = graphInfo.ā(edge).Đ();
    return extraSpacing + (styledata != null ? styledata.Ĉ() : 
      this.defaultEdgeSpacing);
  }

  /**
   * Returns null for an empty bundle; otherwise rebuilds every bundle path and returns the box
   * spanned by the channel x-range and the y-extent of all bundle ends.
   */
  public Rectangle2D.Double ā(mA drawingData, l graphInfo, V head, V tail, List bundle, double portBounds)
  {
    if (bundle.size() > 0) {
      GA nh = drawingData.ć((Object)head);
      GA nt = drawingData.ć((Object)tail);
      // A fresh mapper per call, started at 0 and kept ordered, places the bundle's channels apart
      // from any other mapper.
      h channelMapper = new h(this.settings, Q.ą(drawingData));
      double inMaxFrameX = 0.0D;

      channelMapper.setStart(0.0D);
      channelMapper.setOrdered(true);
      channelMapper.setEnd(Double.NaN);
      double inMinY = Double.MAX_VALUE;
      double inMaxY = -1.7976931348623157E+308D;

      for (int ii = 0; ii < bundle.size(); ii++) {
        J e = (J)bundle.get(ii);

        // Every path is cleared first; an edge skipped in the second loop keeps an empty path.
        T_2 path = drawingData.Ċ(e);
        path.clearPoints();

        double interval = ā(drawingData, graphInfo, e);
        // sourceSpacing is always the head-side gap and targetSpacing the tail-side gap, whichever
        // end is the edge's source.
        double sourceSpacing = e.source() == head ? gapFor(graphInfo, e, true) : 
          gapFor(graphInfo, e, false);
        double targetSpacing = e.source() == head ? gapFor(graphInfo, e, false) : gapFor(graphInfo, e, true);

        double outerThickness = thicknessOf(e, graphInfo);
        double[] srcLengths = new double[2];
        K srcVectorCmp = new K(0.0D, 0.0D);
        double[] tgtLengths = new double[2];
        K tgtVectorCmp = new K(0.0D, 0.0D);

        // When head is the edge's source, source lengths belong to the head end; the else branch
        // swaps roles.
        if (e.source() == head) {
          if (this.routeSupport != null) {
            srcVectorCmp = this.routeSupport.ā(drawingData, e, (byte)0, srcLengths, true, true, (byte)2, graphInfo);
            tgtVectorCmp = this.routeSupport.ā(drawingData, e, (byte)0, tgtLengths, true, true, (byte)1, graphInfo);
          }
          // Node centre y plus the port's y offset gives the end's y.
          double headY = nh.getY() + nh.getHeight() * 0.5D + path.getSourcePoint().Ą;
          double tailY = nt.getY() + nt.getHeight() * 0.5D + path.getTargetPoint().Ą;
          double headOffset;
          double tailOffset;
          // Example: headY 100, tailY 60, srcLengths [5,10], tgtLengths [8,50] give headOffset
          // max(10, 10) = 10 and tailOffset −max(8, −35) = −8, so the ends reach 110 and 52.
          if (headY >= tailY) {
            headOffset = Math.max(srcLengths[1], tgtLengths[1] - headY + tailY);
            tailOffset = -Math.max(tgtLengths[0], srcLengths[0] - headY + tailY);
          } else {
            headOffset = -Math.max(srcLengths[0], tgtLengths[0] - tailY + headY);
            tailOffset = Math.max(tgtLengths[1], srcLengths[1] - tailY + headY);
          }

          // inMinY and inMaxY collect the outermost end positions over the whole bundle and give
          // the returned height.
          inMinY = Math.min(inMinY, Math.min(headY + headOffset, tailY + tailOffset));
          inMaxY = Math.max(inMaxY, Math.max(headY + headOffset, tailY + tailOffset));

          SA styledata = graphInfo.ā(e).Đ();
          double modInterval = spacingOf(graphInfo.ā(e));
          // Edges without spacing get no extra width.
          double extraSpacing = hasNoSpacing(graphInfo, e) ? 
            0.0D : this.settings.Ă(modInterval);

          // The head-end vector width goes first, so the two widths line up with the head and tail
          // positions passed next.
          h.C_2 edgeOffset = channelMapper.ā(e, outerThickness, Math.max(interval, srcVectorCmp.ʴ) + extraSpacing, 
            Math.max(interval, tgtVectorCmp.ʴ) + extraSpacing, headY + headOffset, true, tailY + tailOffset, 
            false, false, 0.0D);
          // đ holds the head-side gap and ď is zeroed.
          edgeOffset.đ = sourceSpacing;
          edgeOffset.ď = 0.0D;
          if (styledata != null) {
            // The frame width must cover the style's Ċ() minus the vertical distance and both
            // gaps; only edges with style data contribute.
            inMaxFrameX = Math.max(inMaxFrameX, Math.max(
              Math.max(styledata.Ċ() - Math.abs(headY - tailY), sourceSpacing), 
              targetSpacing));
          }
        } else {
          if (this.routeSupport != null) {
            srcVectorCmp = this.routeSupport.ā(drawingData, e, (byte)0, srcLengths, true, false, (byte)2, graphInfo);
            tgtVectorCmp = this.routeSupport.ā(drawingData, e, (byte)0, tgtLengths, true, false, (byte)1, graphInfo);
          }

          double headY = nh.getY() + nh.getHeight() * 0.5D + path.getTargetPoint().Ą;
          double tailY = nt.getY() + nt.getHeight() * 0.5D + path.getSourcePoint().Ą;

          double tailOffset;
          double headOffset;
          if (tailY < headY) {
            tailOffset = -Math.max(srcLengths[0], tgtLengths[0] - headY + tailY);
            headOffset = Math.max(tgtLengths[1], srcLengths[1] - headY + tailY);
          } else {
            tailOffset = Math.max(srcLengths[1], tgtLengths[1] - tailY + headY);
            headOffset = -Math.max(tgtLengths[0], srcLengths[0] - tailY + headY);
          }

          inMinY = Math.min(inMinY, Math.min(tailY + tailOffset, headY + headOffset));
          inMaxY = Math.max(inMaxY, Math.max(tailY + tailOffset, headY + headOffset));

          SA styledata = graphInfo.ā(e).Đ();
          double modInterval = spacingOf(graphInfo.ā(e));
          double extraSpacing = hasNoSpacing(graphInfo, e) ? 
            0.0D : this.settings.Ă(modInterval);

          h.C_2 edgeOffset = channelMapper.ā(e, outerThickness, Math.max(interval, tgtVectorCmp.ʴ) + extraSpacing, 
            Math.max(interval, srcVectorCmp.ʴ) + extraSpacing, headY + headOffset, true, tailY + tailOffset, 
            false, false, 0.0D);
          edgeOffset.đ = sourceSpacing;
          edgeOffset.ď = 0.0D;
          if (styledata != null)
            inMaxFrameX = Math.max(inMaxFrameX, Math.max(
              Math.max(styledata.Ċ() - Math.abs(tailY - headY), sourceSpacing), 
              targetSpacing));
        }
      }
      // Runs once all bundle edges are registered; the loop below reads each result through Ĉ(e).
      channelMapper.ā();

      double minX = Double.MAX_VALUE;
      double maxX = -1.7976931348623157E+308D;

      for (int ii = 0; ii < bundle.size(); ii++) {
        J e = (J)bundle.get(ii);
        T_2 path = drawingData.Ċ(e);
        h.C_2 edgeOffset = channelMapper.Ĉ(e);
        // Edges without a result or with a NaN channel position get no bends.
        if ((edgeOffset == null) || (Double.isNaN(edgeOffset.ė))) {
          continue;
        }
        O sourcePoint = path.getSourcePoint();
        O targetPoint = path.getTargetPoint();
        double srcEdgePy;
        double tgtEdgePy;
        if (e.source() == head) {
          srcEdgePy = nh.getY() + nh.getHeight() * 0.5D + sourcePoint.Ą;
          tgtEdgePy = nt.getY() + nt.getHeight() * 0.5D + targetPoint.Ą;
        } else {
          srcEdgePy = nt.getY() + nt.getHeight() * 0.5D + sourcePoint.Ą;
          tgtEdgePy = nh.getY() + nh.getHeight() * 0.5D + targetPoint.Ą;
        }

        // An edge with equal end heights and no routeSupport entries gets no bend placement.
        // Its path stays as cleared above.
        if ((srcEdgePy == tgtEdgePy) && 
          (!hasBends(e, drawingData))) {
          continue;
        }
        double sourceSpacing = e.source() == head ? gapFor(graphInfo, e, true) : 
          gapFor(graphInfo, e, false);
        double targetSpacing = e.source() == head ? gapFor(graphInfo, e, false) : 
          gapFor(graphInfo, e, true);
        // The x-range grows by the larger of the mapper's margin, the gap, and portBounds on each
        // side of ė.
        minX = Math.min(minX, edgeOffset.ė - 
          Math.max(edgeOffset.Đ, 
          Math.max(sourceSpacing, portBounds)));
        maxX = Math.max(maxX, edgeOffset.ė + 
          Math.max(edgeOffset.Ĉ, 
          Math.max(targetSpacing, portBounds)));

        double maxIncomingX = edgeOffset.ė;
        // Edges without spacing get a single vertical run at ė.
        if (hasNoSpacing(graphInfo, e)) {
          path.addPoint(maxIncomingX, srcEdgePy);
          path.addPoint(maxIncomingX, tgtEdgePy);
        } else if (e.source() == head) {
          nA edgeInfo = graphInfo.ā(e);
          double modInterval = spacingOf(edgeInfo);
          double interval = this.settings.Ă(modInterval);

          // Direction 2 runs from the left of ė at the source level to its right at the target
          // level.
          if (edgeOffset.ā() == 2) {
            // A short rise becomes one diagonal: a rise of 15 with interval 10 puts the points at
            // ė − 7.5 and ė + 7.5.
            if (tgtEdgePy - srcEdgePy <= 2.0D * interval) {
              path.addPoint(edgeOffset.ė - (tgtEdgePy - srcEdgePy) * 0.5D, srcEdgePy);
              path.addPoint(edgeOffset.ė + (tgtEdgePy - srcEdgePy) * 0.5D, tgtEdgePy);
            } else {
              // A rise of 100 with interval 10 gives (ė−10, 0), (ė, 10), (ė, 90), (ė+10, 100): 45°
              // corners around a vertical run.
              path.addPoint(edgeOffset.ė - interval, srcEdgePy);
              path.addPoint(edgeOffset.ė, srcEdgePy + interval);
              path.addPoint(edgeOffset.ė, tgtEdgePy - interval);
              path.addPoint(edgeOffset.ė + interval, tgtEdgePy);
            }
          }
          else if (srcEdgePy - tgtEdgePy <= 2.0D * interval) {
            // Other directions mirror the same shapes for a source lying below the target.
            path.addPoint(edgeOffset.ė - (srcEdgePy - tgtEdgePy) * 0.5D, srcEdgePy);
            path.addPoint(edgeOffset.ė + (srcEdgePy - tgtEdgePy) * 0.5D, tgtEdgePy);
          } else {
            path.addPoint(edgeOffset.ė - interval, srcEdgePy);
            path.addPoint(edgeOffset.ė, srcEdgePy - interval);
            path.addPoint(edgeOffset.ė, tgtEdgePy + interval);
            path.addPoint(edgeOffset.ė + interval, tgtEdgePy);
          }
        }
        else
        {
          nA edgeInfo = graphInfo.ā(e);
          double modInterval = spacingOf(edgeInfo);
          double interval = this.settings.Ă(modInterval);

          // Mirror of the head-as-source branch: the x offsets change sign.
          if (2 != edgeOffset.ā()) {
            if (tgtEdgePy - srcEdgePy <= 2.0D * interval) {
              path.addPoint(edgeOffset.ė + (tgtEdgePy - srcEdgePy) * 0.5D, srcEdgePy);
              path.addPoint(edgeOffset.ė - (tgtEdgePy - srcEdgePy) * 0.5D, tgtEdgePy);
            } else {
              path.addPoint(edgeOffset.ė + interval, srcEdgePy);
              path.addPoint(edgeOffset.ė, srcEdgePy + interval);
              path.addPoint(edgeOffset.ė, tgtEdgePy - interval);
              path.addPoint(edgeOffset.ė - interval, tgtEdgePy);
            }
          }
          else if (srcEdgePy - tgtEdgePy <= 2.0D * interval) {
            path.addPoint(edgeOffset.ė + (srcEdgePy - tgtEdgePy) * 0.5D, srcEdgePy);
            path.addPoint(edgeOffset.ė - (srcEdgePy - tgtEdgePy) * 0.5D, tgtEdgePy);
          } else {
            path.addPoint(edgeOffset.ė + interval, srcEdgePy);
            path.addPoint(edgeOffset.ė, srcEdgePy - interval);
            path.addPoint(edgeOffset.ė, tgtEdgePy + interval);
            path.addPoint(edgeOffset.ė - interval, tgtEdgePy);
          }
        }
      }

      // With grid 10, bounds 0 and 30 give width 30, not a multiple of 20, so minX moves to −10
      // and the width becomes 40.
      if (this.settings.Ă()) {
        double grid = this.settings.getSpacing();
        minX = this.settings.ā(minX);
        maxX = this.settings.Ă(maxX);
        if ((maxX - minX) % (2.0D * grid) != 0.0D) {
          minX -= grid;
        }
      }

      // When no edge updated the bounds, or they cross, the box starts at x 0 with width
      // inMaxFrameX.
      if (minX > maxX) {
        return 
          new Rectangle2D.Double(0.0D, inMinY, inMaxFrameX, 
          inMaxY - inMinY);
      }
      // The width is at least inMaxFrameX.
      return 
        new Rectangle2D.Double(minX, inMinY, 
        Math.max(inMaxFrameX, 
        maxX - minX), 
        inMaxY - inMinY);
    }
    return null;
  }

  /**
   * True only when route support exists and reports at least one entry for the edge.
   */
  private boolean hasBends(J e, mA drawingData) {
    if (this.routeSupport == null)
    {
      return false;
    }

    S_2[] relevant = this.routeSupport.ā(drawingData, e);
    return (relevant != null) && (relevant.length > 0);
  }

  /**
   * Falls back to defaultThickness when graphInfo or the edge's info is null.
   */
  private double thicknessOf(J edge, l graphInfo) {
    return (graphInfo == null) || (graphInfo.ā(edge) == null) ? 
      this.defaultThickness : graphInfo.ā(edge).ď();
  }

  /**
   * True when info or style data is missing; otherwise one of three style modes is compared with
   * 0, chosen by isConstrained and then sharesBend.
   */
  private boolean hasNoSpacing(l graphInfo, J edge) {
    if ((graphInfo == null) || (graphInfo.ā(edge) == null) || 
      (graphInfo.ā(edge).Đ() == null))
    {
      return true;
    }

    dA sd = graphInfo.ā(edge).Đ().Ă();
    return isConstrained(edge, graphInfo) ? 
      sd.Ć() == 0 : 
      sharesBend(edge, graphInfo) ? sd.Ċ() == 0 : sd.Ĉ() == 0;
  }

  /**
   * Without a partner, compares the ć() of the edge's own end nodes; with one, all four end nodes
   * must differ from type 15 and the partner's ends must share ć().
   */
  private static boolean sharesBend(J e, l graphInfo) {
    J partner = graphInfo.ā(e).ć();
    PA sourceInfo = graphInfo.ā(e.source());
    PA targetInfo = graphInfo.ā(e.target());

    if (partner == null) {
      return sourceInfo.ć() == targetInfo.ć();
    }

    PA sourceInfo2 = graphInfo.ā(partner.source());
    PA targetInfo2 = graphInfo.ā(partner.target());

    return 
      (!isSpecialNode(sourceInfo)) && (!isSpecialNode(targetInfo)) && 
      (!isSpecialNode(sourceInfo2)) && 
      (!isSpecialNode(targetInfo2)) && 
      (sourceInfo2.ć() == targetInfo2.ć());
  }

  /**
   * A null info counts as not type 15.
   */
  private static boolean isSpecialNode(PA info) {
    if (info == null) {
      return false;
    }
    return 15 == info.Ć();
  }

  /**
   * True when an end node has type 8, 9 or 15, or either end of the partner edge has type 15.
   */
  private static boolean isConstrained(J edge, l graphInfo) {
    PA sourceInfo = graphInfo.ā(edge.source());
    PA targetInfo = graphInfo.ā(edge.target());
    J partner = graphInfo.ā(edge).ć();
    PA partnerSource = partner == null ? null : 
      graphInfo.ā(partner.source());
    PA partnerTarget = partner == null ? null : 
      graphInfo.ā(partner.target());
    return 
      (sourceInfo.Ć() == 8) || (sourceInfo.Ć() == 9) || 
      (targetInfo.Ć() == 8) || 
      (targetInfo.Ć() == 9) || 
      (isSpecialNode(sourceInfo)) || 
      (isSpecialNode(targetInfo)) || 
      (isSpecialNode(partnerSource)) || 
      (isSpecialNode(partnerTarget));
  }

  /**
   * Gives edges between nodes of one layer a side-8 port at their later end and a side-4 port at
   * their earlier end, scanning nodes in layer order.
   */
  public void ā(mA drawingData, t parts, l graphInfo, eA edgeSink)
  {
    for (int i = 0; i < parts.Ă(); i++) {
      s layer = parts.Ă(i);

      if (layer.ą() == 1) {
        continue;
      }
      // position counts nodes in layer order and is compared with the ą() of the opposite node.
      int position = 0;
      // position of the last node after which edges may be reassigned
      int lastPosition = -1;
      for (P layerIt = layer.Ă().getFirst(); 
        layerIt != null; layerIt = layerIt.getNext()) {
        V port = (V)layerIt.getInfo();
        PA portInfo = graphInfo.ā(port);

        byte portType = portInfo.Ć();
        boolean foundEdge = false;
        // Only nodes of types 0, 12, 13, 15 and 17 get their edges changed.
        if ((portType == 0) || (portType == 12) || 
          (portType == 13) || (portType == 15) || 
          (portType == 17)) {
          for (P it = portInfo.Ď(); 
            it != null; it = it.getNext()) {
            J e = (J)it.getInfo();
            nA eInfo = graphInfo.ā(e);
            J filterEdge = eInfo.ć() != null ? eInfo.ć() : e;

            if (this.edgeFilter.ă(filterEdge))
              continue;
            PA otherInfo = graphInfo.ā(e.opposite(port));

            // Only edges back to an earlier node are taken, so each pair is handled once.
            if (otherInfo.ą() >= position) {
              continue;
            }

            // Nodes before the last barrier are out of reach: with A type 0 at 0, B type 0 at 1,
            // and C at 2, C's edge to A is skipped because lastPosition 1 > 0.
            if (lastPosition > otherInfo.ą()) {
              continue;
            }
            boolean isSourcePort = e.source() == port;
            w firstStyle;
            w secondStyle;
            if (isSourcePort) {
              firstStyle = eInfo.Ą();
              secondStyle = eInfo.č();
            }
            else
            {
              firstStyle = eInfo.č();
              secondStyle = eInfo.Ą();
            }

            // An existing style at this end must report ਝ or ਚ, and one at the opposite end ਝ or
            // ਙ.
            if (((firstStyle != null) && (!firstStyle.ਝ()) && (!firstStyle.ਚ())) || ((secondStyle != null) && (!secondStyle.ਝ()) && (!secondStyle.ਙ())))
            {
              continue;
            }
            edgeSink.ą(e);

            // The two calls pass opposite end flags, so side 8 and side 4 land on different ends;
            // each keeps the old style's isStrong value.
            edgeSink.ā(e, isSourcePort, w.ă((byte)8, (firstStyle != null) && (firstStyle.isStrong())));

            edgeSink.ā(e, !isSourcePort, w.ă((byte)4, (secondStyle != null) && (secondStyle.isStrong())));

            foundEdge = true;
          }
        }

        // A type-0 node, or a node that took an edge, becomes the new barrier.
        if ((portType == 0) || (foundEdge)) {
          lastPosition = position;
        }

        position++;
      }
    }
  }

  /**
   * Writes each edge's path from the slot channelMapper has placed it in; the edge filtering
   * matches the six-argument ā.
   */
  public void ā(mA drawingData, h channelMapper, s layer, boolean allowBendSharing, double maxY)
  {
    for (P it = layer.Ă().getFirst(); it != null; it = it.getNext()) {
      V port = (V)it.getInfo();
      PA portInfo = this.graphInfo.ā(port);
      if (portInfo.ā() <= 0)
        continue;
      for (P arcIt = portInfo.Ď(); arcIt != null; arcIt = arcIt.getNext()) {
        J edge = (J)arcIt.getInfo();
        if ((port != edge.source()) || (allowBendSharing != ā(this.graphInfo, edge)))
          continue;
        // drawingData.ā is called before the path changes and ĉ after, including on the early exit
        // for Ē() == 4.
        drawingData.ā(edge);
        T_2 path = drawingData.Ċ(edge);
        nA edgeInfo = this.graphInfo.ā(edge);
        if (edgeInfo.Ē() == 4) {
          drawingData.ĉ(edge);
          continue;
        }

        w srcStyle = edgeInfo.Ą();
        // Ends with side 4 or 8 reuse the existing first or last path point instead of the port
        // point.
        boolean srcOldStyle = (srcStyle != null) && (
          (srcStyle.getSide() == 4) || 
          (srcStyle.getSide() == 8));

        w tgtStyle = edgeInfo.č();
        boolean tgtOldStyle = (tgtStyle != null) && (
          (tgtStyle.getSide() == 4) || 
          (tgtStyle.getSide() == 8));

        // Without spacing the path runs straight at the channel level given by
        // channelMapper.Ă(edge).
        if (hasNoSpacing(this.graphInfo, edge)) {
          double x;
          if (srcOldStyle) {
            x = path.getPoint(0).ā;
            // The first point keeps its x and moves to source y plus maxY.
            path.setPoint(0, x, drawingData.Ĕ(edge).Ą + maxY); } else {
            x = drawingData.Ĕ(edge).ā;
          }
          double x2;
          if (tgtOldStyle) {
            x2 = path.getPoint(path.pointCount() - 1).ā;
            // The last point is moved to the channel level at the source x; two points then lead
            // across to x2 and down to the target level.
            path.setPoint(path.pointCount() - 1, x, channelMapper.Ă(edge));

            path.addPoint(x2, channelMapper.Ă(edge));
            path.addPoint(x2, drawingData.Đ(edge).Ą + maxY);
          } else {
            x2 = drawingData.Đ(edge).ā;
            path.addPoint(x, channelMapper.Ă(edge));
            path.addPoint(x2, channelMapper.Ă(edge));
          }
        }
        else {
          double sourceX = srcOldStyle ? 
            path.getPoint(0).ā : 
            drawingData.Ĕ(edge).ā;

          double targetX = tgtOldStyle ? 
            path.getPoint(path.pointCount() - 1).ā : 
            drawingData.Đ(edge).ā;

          // Also used as the length of the corner steps below.
          double widthPlusSpacing = spacingOf(this.graphInfo.ā(edge));

          h.C_2 edgeOffset = channelMapper.Ĉ(edge);
          // Direction 0 means left to right; the infimum values lie below ė then and above it
          // otherwise.
          boolean leftToRight = edgeOffset.ā() == 0;

          // Example: ė 100, Ć 30, Č 10 left to right gives 80.
          double leftInfimum = leftToRight ? 
            edgeOffset.ė - (edgeOffset.Ć - edgeOffset.Č) : 
            edgeOffset.ė + (edgeOffset.Ć - edgeOffset.Č);

          double rightInfimum = leftToRight ? 
            edgeOffset.ė - (edgeOffset.ċ - edgeOffset.ă) : 
            edgeOffset.ė + (edgeOffset.ċ - edgeOffset.ă);

          // The path is rebuilt from scratch below.
          path.clearPoints();

          boolean ltor = sourceX < targetX;
          // The source leg ends at the left or right infimum, chosen by the actual x order of the
          // ends.
          double orthogonalX = ltor ? leftInfimum : rightInfimum;
          double prevOrthogonalX = ltor ? rightInfimum : leftInfimum;

          if (srcOldStyle) {
            double srcEdgePy = drawingData.Ĕ(edge).Ą + maxY;
            boolean slu = srcStyle.getSide() == 4;
            double completeLength = Math.abs(srcEdgePy - orthogonalX);
            // Example: source level 0, leg end 30, spacing 10: a step of 10 beside the port, then
            // a 10 step in y, then the leg end.
            if (completeLength > widthPlusSpacing) {
              path.addPoint(slu ? 
                sourceX - widthPlusSpacing : 
                sourceX + widthPlusSpacing, srcEdgePy);

              path.addPoint(sourceX, leftToRight ? 
                srcEdgePy + widthPlusSpacing : 
                srcEdgePy - widthPlusSpacing);

              path.addPoint(sourceX, orthogonalX); } else {
              // A short leg uses its own length as the step, and adds the leg end only when ltor
              // differs from slu.
              double stepLength = completeLength;
              path.addPoint(slu ? 
                sourceX - stepLength : 
                sourceX + stepLength, srcEdgePy);

              if (ltor != slu) {
                path.addPoint(sourceX, orthogonalX);
              }
            }
          }
          else {
            path.addPoint(sourceX, orthogonalX);
          }
          // The channel segment itself lies at level ė between the mapper's Ć and ă positions.
          path.addPoint(ltor ? edgeOffset.Ć : 
            edgeOffset.ă, edgeOffset.ė);

          path.addPoint(ltor ? edgeOffset.ă : 
            edgeOffset.Ć, edgeOffset.ė);

          // The target leg mirrors the source leg, with side 8 in place of side 4.
          if (tgtOldStyle) {
            double tgtEdgePy = drawingData.Đ(edge).Ą + maxY;
            boolean slu = tgtStyle.getSide() == 8;
            double completeLength = Math.abs(tgtEdgePy - prevOrthogonalX);
            if (completeLength > widthPlusSpacing)
            {
              path.addPoint(targetX, prevOrthogonalX);

              path.addPoint(targetX, leftToRight ? 
                tgtEdgePy + widthPlusSpacing : 
                tgtEdgePy - widthPlusSpacing);

              path.addPoint(slu ? 
                targetX + widthPlusSpacing : 
                targetX - widthPlusSpacing, tgtEdgePy); } else {
              double stepLength = completeLength;
              if (ltor != slu) {
                path.addPoint(targetX, prevOrthogonalX);
              }

              path.addPoint(slu ? 
                targetX + stepLength : 
                targetX - stepLength, tgtEdgePy);
            }
          }
          else {
            path.addPoint(targetX, prevOrthogonalX);
          }
        }
        drawingData.ĉ(edge);
      }
    }
  }

  /**
   * This flag decides which allowBendSharing pass handles the edge.
   */
  public boolean ā(l graphInfo, J edge) {
    return graphInfo.ā(edge).ă();
  }

  /**
   * Returns the live list, not a copy.
   */
  public A_2 getSameLayerEdges() {
    return this.sameLayerEdges;
  }

  public double getDefaultEdgeSpacing() {
    return this.defaultEdgeSpacing;
  }

  public void setDefaultEdgeSpacing(double defaultEdgeSpacing) {
    this.defaultEdgeSpacing = defaultEdgeSpacing;
  }

  /**
   * Example: d.Ă of 14.14 gives about 10.
   */
  private static double spacingOf(nA edgeInfo) {
    return d.Ă(edgeInfo) / SQRT2;
  }
}
