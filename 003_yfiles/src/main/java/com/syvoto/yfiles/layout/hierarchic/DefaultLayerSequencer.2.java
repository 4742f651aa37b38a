package com.syvoto.yfiles.layout.hierarchic;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.LayoutGraph;
import java.util.Comparator;

/**
 * The default implementation of the {@link ISequencer} interface that sorts the nodes in each layer.
 */
public class DefaultLayerSequencer implements ISequencer
{

  private LayoutGraph layoutGraph;
  private INodeData[] nodeData;
  private Comparator<Object> currentLayerComparator;

  private Comparator<Object> crossingOrderComparator;

  int[] layerIndices;

  private CrossingCounter crossingMinimizer;

  private GroupingSupport grouping;
  private ExcludedNodeFilter compactor;
  private GroupNodeFilter constraintData;

  private YList[] layers;

  private static final byte CHANGED_FLAG = (byte)0x01;
  private static final int SEQUENCING_CHANGED_FLAG = 4;

  /**
   * Sorts the layers from <code>topIndex</code> to <code>bottomIndex</code> in an iterative fashion.
   *
   * If <code>topIndex</code> is not greater than <code>bottomIndex</code>, the layers are swept
   * with ascending indices, otherwise with descending indices.
   * The sweep is repeated as long as the last sorted layer reports a changed node order,
   * but at most 19 times.
   * The return value combines the flags of all sorted layers: bit <code>2</code> for a changed
   * node order, bit <code>1</code> for changed in-edges and bit <code>0</code> for changed out-edges.
   */
  private byte sweepLayers(int topIndex, int bottomIndex, final int[] indices)
  {
    // Collects the flags of every layer over all sweeps, not just the last one.
    byte retVal = 0;
    boolean topDownHeuristic = true;
    // The counter is decremented before the check, so 20 allows at most 19 full sweeps.
    int counter = 20;

    if (bottomIndex >= topIndex)
    {
      while (topDownHeuristic)
      {
        counter--;
        if (counter <= 0)
        {
          break;
        }
        topDownHeuristic = false;

        byte helper = 0;
        for (int i = topIndex; i <= bottomIndex; ++i)
        {
          YList layer = this.layers[i];
          this.sortCellEdges(layer, this.currentLayerComparator, this.crossingOrderComparator);
          helper = this.sortLayer(layer, true, true, indices);
          // Overwritten for each layer, so only the last layer of a sweep decides whether another
          // sweep follows.
          topDownHeuristic = ((helper & SEQUENCING_CHANGED_FLAG) != 0);
          retVal |= helper;
        }
      }
    }
    else
    {
      while (topDownHeuristic)
      {
        counter--;
        if (counter <= 0)
        {
          break;
        }
        topDownHeuristic = false;

        byte helper = 0;
        for (int i = topIndex; i >= bottomIndex; i--)
        {
          YList layer = this.layers[i];
          this.sortCellEdges(layer, this.currentLayerComparator, this.crossingOrderComparator);
          helper = this.sortLayer(layer, true, true, indices);
          topDownHeuristic = ((helper & SEQUENCING_CHANGED_FLAG) != 0);
          retVal |= helper;
        }
      }
    }

    return retVal;
  }

  /**
   * Sorts the nodes of a single layer by running the pair sorter and the replacing sorter
   * and returns the combined flags of both.
   */
  private byte sortLayer(final YList cell_list, final boolean useCurrentLayer, final boolean useFollowingLayer, final int[] indices)
  {
    //basic idea: switch two neighboring nodes
    //and check if current crossing number decreases or increases
    // -> choose sequence with least crossings
    byte retVal = sortAdjacentPairs(cell_list, useCurrentLayer, useFollowingLayer, indices);
    // Runs even when the pair sorter already changed the order; the flags of both are combined
    // with OR.
    retVal |= sortLayer2(cell_list, useCurrentLayer, useFollowingLayer, indices);

    return retVal;
  }

  /**
   * The pair sorter procedure. This method tries to permute adjacent pairs of nodes in a
   * layer to obtain a lower crossing number.
   * It returns values indicating if the node ordering was changed as well as if some in- or out-edge
   * ordering subroutines have been executed.
   */
  private byte sortAdjacentPairs(final YList cell_list, final boolean useCurrentLayer, final boolean useFollowingLayer, final int[] indices)
  {
    // for convenience
    Node n1;
    Node n2;

    boolean used12Swapping = false;
    boolean inChanged = false;
    boolean outChanged = false;

    ListCell lc1;
    ListCell lc2;
    lc1 = cell_list.firstCell();

    boolean exchangeBlocked = false;
    // After a swap, lc2 holds n1, so the next pair compares n1 with its new right neighbour and a
    // node can move several places in one pass. An empty or single-node layer has no pairs and
    // leaves the loop at once.
    for (int i = 0; i < cell_list.size() - 1; ++i, lc1 = lc2)
    {
      lc2 = lc1.succ();

      n1 = (Node)lc1.getInfo();
      n2 = (Node)lc2.getInfo();
      int index1 = n1.index();
      int index2 = n2.index();

      // the result for the previous pair is passed on to the next check
      exchangeBlocked = this.constraintData != null && this.isExchangeBlocked(index1, exchangeBlocked);
      if (exchangeBlocked)
      {
        continue;
      }
      // When a filter is set, the layerIndices check below is skipped entirely.
      if (this.compactor != null)
      {
        // the filter forbids exchanging n1 and n2
        if (this.compactor.preventsExchange(layoutGraph, n1, n2))
        {
          continue;
        }
      }
      // different non-negative entries for n1 and n2: no exchange allowed
      else if (this.layerIndices != null)
      {
        int layer1 = layerIndices[index1];
        int layer2 = layerIndices[index2];
        // A negative entry on either side never blocks. For example, entries 2 and -1 allow the
        // exchange, while 2 and 3 do not.
        if (layer1 >= 0 && layer2 >= 0 && layer1 != layer2)
        {
          continue;
        }
      }
      // Begin and end nodes of a group always keep their place, and only nodes with the same group
      // node may be exchanged.
      if (this.grouping.isActive())
      {
        // group data differ for n1 and n2
        if (nodeData[index1].getGroupNode() != nodeData[index2].getGroupNode())
        {
          continue;
        }
        byte type1 = (byte)(nodeData[index1].getType()).value();
        byte type2 = (byte)(nodeData[index2].getType()).value();
        // n1 is group enter node
        if ((type1 == (byte)NodeDataType.GROUP_BEGIN.value()))
        {
          continue;
        }
        // n1 is group exit node
        else if ((type1 == (byte)NodeDataType.GROUP_END.value()))
        {
          continue;
        }
        // n2 is group enter node
        else if (type2 == (byte)NodeDataType.GROUP_BEGIN.value())
        {
          continue;
        }
        // n2 is group exit node
        else if (type2 == (byte)NodeDataType.GROUP_END.value())
        {
          continue;
        }
      }

      int crossings1 = 0;
      int crossings2 = 0;

      // look left and right
      if (useCurrentLayer)
      {
        crossings1 = this.countCrossings(n1, n2, indices);
        // The reverse count is skipped when the current order has no crossings here and only one
        // criterion is used. It then stays 0, so no swap is chosen from crossings alone.
        if (crossings1 > 0 || useFollowingLayer)
        {
          crossings2 = this.countCrossings(n2, n1, indices);
        }
      }
      // look underneath
      if (useFollowingLayer)
      {
        crossings1 += this.countEdgeCrossings(n1, n2, indices);
        if (crossings1 > 0 || useCurrentLayer)
        {
          crossings2 += this.countEdgeCrossings(n2, n1, indices);
        }
      }
      // Ties in crossings fall through to the order-violation check below.
      if (crossings1 < crossings2)
      {
        // do nothing
      }
      else if (crossings1 > crossings2)
      {

        // swap
        used12Swapping = true;
        // The position indices are swapped together with the list cells, so later crossing counts
        // see the new order.
        int helper = indices[index1];
        indices[index1] = indices[index2];
        indices[index2] = helper;
        lc1.setInfo(n2);
        lc2.setInfo(n1);

        if (n1.outDegree() > 0 || n2.outDegree() > 0)
        {
          outChanged = true;
        }
        if (n1.inDegree() > 0 || n2.inDegree() > 0)
        {
          inChanged = true;
        }
        // nodes were switched, so resort their incident edges
        sortNodeEdges(n1, useCurrentLayer ? this.currentLayerComparator : null,
            useFollowingLayer ? this.crossingOrderComparator : null, true);
        sortNodeEdges(n2, useCurrentLayer ? this.currentLayerComparator : null,
            useFollowingLayer ? this.crossingOrderComparator : null, false);
      }
      else
      {
        // equal crossing numbers: decide by the order violations of both sequences
        crossings1 = countOrderViolations(n1, n2, true, true, indices);
        crossings2 = countOrderViolations(n2, n1, true, true, indices);

        // On a tie in violations, the nodes are swapped only when both criteria are used and the
        // crossing counter does not prefer the current order.
        if ((crossings2 < crossings1) || (!crossingMinimizer.prefersCurrentOrder() && (crossings1 == crossings2)
            && useCurrentLayer && useFollowingLayer))
        {
          int helper = indices[index1];
          indices[index1] = indices[index2];
          indices[index2] = helper;

          lc1.setInfo(n2);
          lc2.setInfo(n1);

          if (n1.outDegree() > 0 || n2.outDegree() > 0)
          {
            outChanged = true;
          }
          if (n1.inDegree() > 0 || n2.inDegree() > 0)
          {
            inChanged = true;
          }
          sortNodeEdges(n1, useCurrentLayer ? this.currentLayerComparator : null,
              useFollowingLayer ? this.crossingOrderComparator : null, true);
          sortNodeEdges(n2, useCurrentLayer ? this.currentLayerComparator : null,
              useFollowingLayer ? this.crossingOrderComparator : null, false);
        }
      }
    } // for(lc1,..)

    // Bit 2 (value 4) marks a changed order, bit 0 changed out-edges and bit 1 changed in-edges.
    byte retVal = 0;
    if (used12Swapping)
    {
      retVal |= SEQUENCING_CHANGED_FLAG;
    }
    if (outChanged)
    {
      retVal |= CHANGED_FLAG;
    }
    if (inChanged)
    {
      retVal |= 2;
    }
    return retVal;
  }
}
