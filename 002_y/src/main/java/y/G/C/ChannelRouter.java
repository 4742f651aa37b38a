package y.G.C;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import y.G.GA;
import y.G.XA;
import y.G.ZA;
import y.G.mA;

/**
 * Layout stage that splits the nodes into spatial partitions and lets the orthogonal edge router
 * found in the core layouter chain route the edges partition by partition.
 * Edges between different partitions are routed around dummy nodes that block grid cells.
 * Channel routing is only used if the number of nodes plus edges reaches the threshold
 * (1000 by default); otherwise the core layouter is invoked directly.
 */
public class ChannelRouter extends XA
{
  private int threshold;

  /**
   * Creates a new instance
   * @param coreLayouter the core layouter
   */
  public ChannelRouter(y.G.y_2 coreLayouter)
  {
    ć(coreLayouter);
    this.threshold = 1000;
  }

  public boolean ā(mA graph)
  {
    return ҫ().ā(graph);
  }

  /**
   * Sets the threshold for this channel router, which is the
   * minimum required number of nodes plus edges to activate channel routing.
   * @param threshold the threshold to set
   */
  public void setThreshold(int threshold)
  {
    this.threshold = threshold;
  }

  /**
   * Gets the threshold for this channel router, which is the
   * minimum required number of nodes plus edges to activate channel routing.
   * @return the threshold
   */
  public int getThreshold()
  {
    return threshold;
  }

  public void Ă(mA graph)
  {
    Z oer = findOrthogonalEdgeRouter();
    if(oer != null)
    {
      if(canRoute(graph, oer))
      {
        //determine the number of partitions and the best grid size
        y.A.K targetIndices = graph.ē();

        int layerCount = 0;
        {
          int minLayers = Math.max(2, Math.min(getThreshold()/4, 200));
          int bestLayers = minLayers;
          y.F.Q handler = y.F.Q.ą(graph);
          // Doubles the partition size from minLayers up to 2000; with the default threshold of
          // 1000 this tries 200, 400, 800 and 1600.
          for(int bestCount = Integer.MAX_VALUE, layers = minLayers;layers <= Math.max(minLayers, 2000);layers*=2)
          {
            // The map is reset on every trial because assignIndices only writes indices and never
            // clears old ones.
            handler.ą();
            layerCount = countLayers(graph, targetIndices, layers);
            int nodesPerLayer = graph.Ĝ()/layerCount;
            Set intersections = findBestGrid(graph, targetIndices);
            // A trial only wins if both its cell count and its nodes per partition beat the best
            // cell count so far.
            if((intersections != null) && (intersections.size() < bestCount) && (nodesPerLayer < bestCount))
            {
              bestCount = intersections.size();
              bestLayers = layers;
            }
          }
          // The partition map is recomputed for the chosen size, since the loop left the indices
          // of its last trial in place.
          layerCount = countLayers(graph, targetIndices, bestLayers);
        }
        Set layout = findBestGrid(graph, targetIndices);

        // mark the edges between different partitions and hide all other edges and nodes
        y.A.K oldIndices = graph.ē();
        y.A.M newIndices = graph.ġ();
        y.A.A_2 longEdges = new y.A.A_2();
        new y.A.W();
        // An edge whose end nodes lie in different partitions is a long edge; its end nodes are
        // marked so they stay visible.
        for(y.A.X ec = graph.ą();ec.ă();ec.Ă())
        {
          y.A.J edge = ec.ċ();
          if(targetIndices.ā(edge.source()) != targetIndices.ā(edge.target()))
          {
            newIndices.ā(edge, true);
            longEdges.add(edge);
            oldIndices.ā(edge.source(), true);
            oldIndices.ā(edge.target(), true);
          }
        }
        y.E.a edgeHider = new y.E.a(graph);
        for(y.A.X ec = graph.ą();ec.ă();ec.Ă())
        {
          if(!newIndices.Ă(ec.ċ()))
          {
            edgeHider.ă(ec.ċ());
          }
        }
        y.E.a nodeHider = new y.E.a(graph);
        for(y.A.F nC = graph.Ď();nC.ă();nC.Ă())
        {
          if(!oldIndices.Ă(nC.ĉ()))
          {
            nodeHider.Ă(nC.ĉ());
          }
        }

        // place dummy nodes on the grid cells during the core layout
        List intersectionNodes = null;
        // A null layout means no grid cells were found, so no blocking nodes are inserted.
        if(layout != null)
        {
          intersectionNodes = new ArrayList(layout.size());
          for(Iterator i = layout.iterator(); i.hasNext();)
          {
            Rectangle2D box = (Rectangle2D) i.next();
            y.A.V node = graph.ć();
            intersectionNodes.add(node);
            graph.ā(node, box.getWidth(), box.getHeight());
            graph.Ă(node, box.getX(), box.getY());
          }
        }
        // The first core layout runs with only the long edges, their end nodes and the blocking
        // cell nodes visible.
        ҫ().Ă(graph);

        // The blocking nodes are removed before the hidden elements are restored, so they never
        // appear in later passes.
        if(intersectionNodes != null)
        {
          for(Iterator i = intersectionNodes.iterator(); i.hasNext();)
          {
            graph.ă((y.A.V)i.next());
          }
        }
        nodeHider.Ċ();
        edgeHider.Ċ();

        // route the partitions one after another with the long edges marked for the router
        {
          byte ezm = oer.getScope();
          Object dpKey = oer.getSelectedEdgesKey();
          y.A.L oldZoneManager = graph.Ă(dpKey);

          // The edge router mode is switched for the partition passes and restored to ezm
          // afterwards, together with the previous data provider under dpKey.
          oer.ĸ((byte)2);
          graph.ā(dpKey, y.E.I.ā(newIndices));

          y.E.v obsRemover = new y.E.v(graph, targetIndices);
          obsRemover.ą();
          y.A.W quarantinedNodes = new y.A.W();
          y.A.A_2 quarantinedEdges = new y.A.A_2();

          // Each pass shows one partition, adds the nearby long edges, routes, and then hides the
          // added elements again before the next partition.
          for(int level = 0;level < layerCount;++level)
          {
            Integer levelAsInteger = new Integer(level);
            obsRemover.ă(levelAsInteger);
            // Must run after the partition is shown, because the bounds it tests against come from
            // the nodes currently in the graph.
            restoreEdges(quarantinedEdges, quarantinedNodes, longEdges, graph);
            ҫ().Ă(graph);
            // Removes exactly the edges and nodes recorded by the previous call so the next
            // partition starts from the same state.
            restoreEdges(quarantinedEdges, quarantinedNodes, graph);
            obsRemover.Ă(levelAsInteger);
          }
          obsRemover.Ĉ();

          if(oldZoneManager != null)
          {
            graph.ā(dpKey, oldZoneManager);
          }
          else
          {
            graph.ą(dpKey);
          }
          oer.ĸ(ezm);
        }
        graph.ā(newIndices);
        graph.ā(oldIndices);
        graph.ā(targetIndices);
      }
      else
      {
        // layout without special consideration of the long edges
        ҫ().Ă(graph);
      }
    }
    else
    {
      // there is no orthogonal edge router in the core layouter chain
      throw new IllegalStateException("No OrthogonalEdgeRouter in coreLayouter");
    }
  }

  Z findOrthogonalEdgeRouter()
  {
    y.G.y_2 core = ҫ();
    while(core instanceof y.G.W)
    {
      if(core instanceof Z)
      {
        return (Z)core;
      }
      core = ((y.G.W)core).ҫ();
    }
    return null;
  }

  void restoreEdges(y.A.A_2 depot, y.A.W segBuf, mA graph)
  {
    while(!depot.isEmpty())
    {
      graph.ĉ(depot.ƒ());
    }
    while(!segBuf.isEmpty())
    {
      graph.Ć(segBuf.ƙ());
    }
  }

  /**
   * Reinserts the long edges that have a bend inside the enlarged bounds of the current graph,
   * together with their missing end nodes, and reinserts end nodes whose boxes intersect these bounds.
   */
  void restoreEdges(y.A.A_2 depot, y.A.W segBuf, y.A.A_2 segEdges, mA graph)
  {
    Rectangle2D nodeBox = new Rectangle2D.Double();
    depot.clear();
    segBuf.clear();
    Rectangle2D bounds = ZA.ā(graph, graph.Ď());
    // The bounds grow by 10 on each side, so a 100 by 50 area becomes 120 by 70.
    bounds.setFrame(bounds.getX() - 10, bounds.getY() - 10, bounds.getWidth() + 20, bounds.getHeight() + 20);
    for(y.A.X cursor = segEdges.ƕ();cursor.ă();cursor.Ă())
    {
      y.A.J realEdge = cursor.ċ();
      y.A.I points = graph.č(realEdge).Ɔ();
      // Scans the edge's points until one falls inside the bounds; if none does, only end nodes
      // whose boxes intersect the bounds are shown.
      while(true)
      {
        if(!points.ă())
        {
          GA srcBox = graph.Ę(realEdge.source());
          nodeBox.setFrame(srcBox.getX(), srcBox.getY(), srcBox.getWidth(), srcBox.getHeight());
          // Checking for a null graph avoids reinserting a node that is already visible or
          // recording it twice.
          if(realEdge.source().getGraph() == null && bounds.intersects(nodeBox))
          {
            graph.ć(realEdge.source());
            segBuf.add(realEdge.source());
          }
          GA tgtBox = graph.Ę(realEdge.target());
          nodeBox.setFrame(tgtBox.getX(), tgtBox.getY(), tgtBox.getWidth(), tgtBox.getHeight());
          if(realEdge.target().getGraph() == null && bounds.intersects(nodeBox))
          {
            graph.ć(realEdge.target());
            segBuf.add(realEdge.target());
          }
          break;
        }
        y.I.O loc = (y.I.O)points.Ą();
        if(bounds.contains(loc.ā, loc.Ą))
        {
          depot.add(realEdge);
          if(realEdge.source().getGraph() == null)
          {
            graph.ć(realEdge.source());
            segBuf.add(realEdge.source());
          }
          if(realEdge.target().getGraph() == null)
          {
            graph.ć(realEdge.target());
            segBuf.add(realEdge.target());
          }
          // Reinserts the edge only after both end nodes are present in the graph.
          graph.ā(realEdge);
          break;
        }
        points.Ă();
      }
    }
  }

  /**
   * @see #assignIndices(y.A.K, int, y.A.V[], int, int, Comparator, Comparator, boolean, int)
   */
  int countLayers(mA graph, y.A.K targetIndices, int layerCount)
  {
    y.A.V nodeArray[] = graph.ğ();

    Comparator c1 = new CoordinateComparator(graph, true);
    Comparator c2 = new CoordinateComparator(graph, false);

    return assignIndices(targetIndices, layerCount, nodeArray, 0, nodeArray.length, c1, c2, true, 0);
  }

  /**
   * Recursively halves the range of the node array, alternating the sort direction, and assigns
   * one partition index per sufficiently small range. Returns the next unused index.
   */
  int assignIndices(y.A.K targetIndices, //the same NodeMap is used multiple times
            int averageCount,
                    y.A.V[] nodeArray,
            int arrayPos,
            int endPos,
            Comparator primaryComparator,
            Comparator secondaryComparator,
            boolean horizontal,
            int startIndex)
  {
    // A range of at most averageCount nodes becomes one partition; the test uses length minus one,
    // so a range of exactly averageCount+1 nodes is still kept whole.
    if(endPos - arrayPos - 1 < averageCount)
    {
      for(int i = arrayPos;i < endPos;++i)
      {
        targetIndices.ā(nodeArray[i], startIndex);
      }
      return startIndex + 1;
    }
    else
    {
      // Sorting by x on one level and by y on the next makes the halves alternate between vertical
      // and horizontal cuts, giving roughly square partitions.
      y.E.Z.ā(nodeArray, arrayPos, endPos, horizontal ? primaryComparator : secondaryComparator);
      // The split point uses length minus one, so with 10 nodes in range 0..10 the first half is
      // 0..4 and the second 4..10.
      int nextIndex = assignIndices(
              targetIndices,
              averageCount,
              nodeArray,
              arrayPos,
              arrayPos + (endPos - arrayPos - 1)/2,
              primaryComparator,
              secondaryComparator,
              !horizontal,
              startIndex
      );
      // The second half continues numbering at the index returned by the first half, so indices
      // stay contiguous from startIndex.
      return assignIndices(
              targetIndices,
              averageCount,
              nodeArray,
              //start index of second half
              arrayPos + (endPos - arrayPos - 1)/2,
              endPos,
              primaryComparator,
              secondaryComparator,
              !horizontal,
              nextIndex);
    }
  }

  static class CoordinateComparator implements Comparator
  {
    mA graph;
    boolean byX;

    CoordinateComparator(mA graph_, boolean byX_)
    {
      graph = graph_;
      byX = byX_;
    }

    public int compare(Object o1, Object o2)
    {
      int cmp = byX ?
          y.E.Z.ā(graph.Ė((y.A.V) o1), graph.Ė((y.A.V) o2))
          : y.E.Z.ā(graph.ď((y.A.V) o1), graph.ď((y.A.V) o2));
      // Ties on the primary coordinate fall back to the other coordinate, so the order is total.
      if(cmp != 0) return cmp;

      cmp = !byX ?
          y.E.Z.ā(graph.Ė((y.A.V) o1), graph.Ė((y.A.V) o2))
          : y.E.Z.ā(graph.ď((y.A.V) o1), graph.ď((y.A.V) o2));
      return cmp;
    }
  }

  double averageSpacing(mA graph)
  {
    double sum = 0;
    if(!graph.Ę())
    {
      for(y.A.F nC = graph.Ď();nC.ă();nC.Ă())
      {
        // The sum adds width and height, so dividing by twice the node count gives their mean;
        // with no nodes it returns 0.
        sum += graph.Ē(nC.ĉ()) + graph.ę(nC.ĉ());
      }
      sum /= 2.0*graph.Ĝ();
    }
    return sum;
  }

  Set findBestGrid(mA graph, y.A.L targetIndices)
  {
    Set layout = null;
    final double avgSZ = averageSpacing(graph);

    y.A.K isIntersection = y.E.g.Ă(new boolean[graph.Ĝ()]);

    for(y.A.X eC = graph.ą();eC.ă();eC.Ă())
    {
      y.A.J e = eC.ċ();
      if(targetIndices.ā(e.source()) !=
          targetIndices.ā(e.target()))
      {
        isIntersection.ā(e.source(), true);
        isIntersection.ā(e.target(), true);
      }
    }

    layout = gridCells(graph, isIntersection, avgSZ);

    if(layout == null)
    {
      return null;
    }

    double bestSize = avgSZ;
    double bestCount = layout.size();

    // try smaller sizes
    double sZ = avgSZ/2.0;
    // Halves the size while above 10 and, below, doubles it while under 1000; a size replaces the
    // best only with strictly fewer cells.
    while(sZ > 10)
    {
      Set tmp = gridCells(graph, isIntersection, sZ);
      if((tmp != null) && (tmp.size() < bestCount))
      {
        bestSize = sZ;
        bestCount = tmp.size();
      }
      sZ /= 2.0;
    }

    // try bigger sizes
    sZ = avgSZ*2.0;
    while(sZ < 1000)
    {
      Set tmp = gridCells(graph, isIntersection, sZ);
      if((tmp != null) && (tmp.size() < bestCount))
      {
        bestSize = sZ;
        bestCount = tmp.size();
      }
      sZ *= 2.0;
    }

    // recompute the cells for the best grid size that was found
    layout = gridCells(graph, isIntersection, bestSize);

    return layout;
  }

  /**
   * Computes the merged grid cells of the given size that are covered by the nodes not marked
   * as intersection nodes, or <code>null</code> if there are none.
   */
  Set gridCells(mA graph, y.A.L isIntersection, double size)
  {
    Set changed = new HashSet();
    // cells covered by the intersection nodes
    Set span = new HashSet();
    y.A.F nC = null;

    Rectangle2D.Double box = new Rectangle2D.Double();
    for(nC = graph.Ď();
        nC.ă(); nC.Ă())
    {
      y.A.V n = nC.ĉ();
      if(isIntersection.Ă(n))
      {
        // The first cell starts at the cell boundary at or below the node's left edge, so a node
        // at x=25 with size 10 starts at 20.
        for(double cellX = (int)(graph.Ė(n)/size)*size,
            mx = graph.Ė(n) + graph.Ē(n);
            cellX < mx; cellX += size)
        {
          for(double cellY = (int)(graph.ď(n)/size)*size,
              my = graph.ď(n) + graph.ę(n);
              cellY < my; cellY += size)
          {
            box.setFrame(cellX, cellY, size, size);
            // Rectangle2D.Double has value-based equals and hashCode, so identical cells collapse;
            // getBounds2D stores a copy because box is reused.
            if(!span.contains(box))
            {
              span.add(box.getBounds2D());
            }
          }
        }
      }
    }

    // cells covered by the other nodes; a node touching an intersection cell is added with its own bounds
    for(nC = graph.Ď(); nC.ă(); nC.Ă())
    {
      y.A.V n = nC.ĉ();
      if(!isIntersection.Ă(n))
      {
        cells:
        for (double cellX = (int)(graph.Ė(n)/size)*size,
        mx = graph.Ė(n) + graph.Ē(n); cellX < mx; cellX += size)
        {
          for (double cellY = (int)(graph.ď(n)/size)*size,
               my = graph.ď(n)+graph.ę(n); cellY < my; cellY += size)
          {
            box.setFrame(cellX, cellY, size, size);
            // A node touching an intersection cell contributes its exact box instead of its grid
            // cells, and the rest of its cells are skipped.
            if(span.contains(box))
            {
              box.setFrame(graph.Ė(n), graph.ď(n), graph.Ē(n), graph.ę(n));
              changed.add(box.getBounds2D());
              break cells;
            }
            else if(!changed.contains(box))
            {
              changed.add(box.getBounds2D());
            }
          }
        }
      }
    }
    if(changed.isEmpty())
    {
      return null;
    }
    Rectangle2D.Double[] tmp = new Rectangle2D.Double[changed.size()];
    tmp = (Rectangle2D.Double[])changed.toArray(tmp);
    y.E.Z.ā(tmp, new Comparator() {
          public int compare(Object o1, Object o2)
          {
            Rectangle2D.Double r1 = (Rectangle2D.Double)o1;
            Rectangle2D.Double r2 = (Rectangle2D.Double)o2;
            int cmp = y.E.Z.ā(r1.y, r2.y);
            if(cmp != 0) return cmp;
            cmp = y.E.Z.ā(r1.x, r2.x);
            return cmp;
          }
        });

    // merge horizontally adjacent cells of the same row
    Rectangle2D.Double one = tmp[0];
    for(int i = 1; i < tmp.length; ++i)
    {
      Rectangle2D.Double two = tmp[i];
      // The array is sorted by y then x, so cells of one row that touch end to end are joined into
      // one and checked against the next cell.
      if(one.getMaxX() == two.getMinX())
      {
        if(one.getMinY() == two.getMinY())
        {
          changed.remove(one);
          changed.remove(two);
          one.setFrame(one.x, one.y, one.width + two.width, one.height);
          changed.add(one);
          continue;
        }
      }
      one = two;
    }

    tmp = new Rectangle2D.Double[changed.size()];
    tmp = (Rectangle2D.Double[])changed.toArray(tmp);
    y.E.Z.ā(tmp, new Comparator() {
          public int compare(Object o1, Object o2)
          {
            Rectangle2D.Double r1 = (Rectangle2D.Double)o1;
            Rectangle2D.Double r2 = (Rectangle2D.Double)o2;
            int cmp = y.E.Z.ā(r1.x, r2.x);
            if(cmp != 0) return cmp;
            cmp = y.E.Z.ā(r1.y, r2.y);
            return cmp;
          }
        });

    // merge vertically adjacent cells of the same width
    one = tmp[0];
    for(int i = 1; i < tmp.length; ++i)
    {
      Rectangle2D.Double two = tmp[i];
      // Sorted by x then y, so cells in one column with equal left and right edges that touch
      // vertically are stacked into one.
      if(one.getMaxY() == two.getMinY())
      {
        if(one.getMinX() == two.getMinX())
        {
          if(one.getMaxX() == two.getMaxX())
          {
            changed.remove(one);
            changed.remove(two);
            one.setFrame(one.x, one.y, one.width, one.height + two.height);
            changed.add(one);
            continue;
          }
        }
      }
      one = two;
    }
    return changed;
  }

  boolean canRoute(mA graph, Z oer)
  {
    // Channel routing only applies when the router is in mode 0; otherwise the core layouter runs
    // unchanged.
    if(oer.getScope() != 0)
    {
      return false;
    }
    else
    {
      // requires a minimum number of nodes and edges
      return graph.Ĝ() + graph.ė() >=  getThreshold();
    }
  }
}
