/*
 * Re-layers a graph by start date. After the superclass sets initial layers, nodes are grouped
 * into date buckets by start. Each nonempty bucket gets its own consecutive range of layers, in
 * bucket order, so earlier dates sit in lower layers. Inside a bucket, sub-layers are pushed apart
 * along the bucket's own edges. A final pass over all assignments pushes successors below their
 * predecessors across buckets, then writes the layers onto the nodes. Nodes without a readable
 * start date count as undated.
 */
package com.drarator.aurora.ui.logic.graph.newlayout.datebased;

import com.google.common.collect.Lists;
import com.drarator.aurora.ui.logic.element.Arrangeable;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.SchedulableWrapper;
import com.drarator.aurora.ui.logic.graph.newlayout.ArrangeableNode;
import com.drarator.aurora.ui.logic.graph.newlayout.Digraph;
import com.drarator.aurora.ui.logic.graph.newlayout.SimpleLayerCalculator;
import com.drarator.aurora.util.ShaiCalendar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DateBasedLayerCalculator extends SimpleLayerCalculator
{
   private final DateBucketLogic _bucketLogic;

   /**
    * Orders by start date, with undated nodes first. Two undated nodes compare equal.
    */
   protected class EntityStartComparator implements Comparator<ArrangeableNode>
   {
      @Override
      public int compare(ArrangeableNode node1, ArrangeableNode node2) {

         ShaiCalendar start1= getNodeStart(node1);
         ShaiCalendar start2= getNodeStart(node2);

         if(start1 == null && start2 == null)
            return 0;
         if(start1 == null)
            return -1;
         if(start2 == null)
            return 1;

         return start1.compareTo(start2);
      }
   }

   /**
    * Compares the layer currently stored on each node, not any pending assignment in a map.
    */
   protected class LayerComparator implements Comparator<ArrangeableNode>
   {
      @Override
      public int compare(ArrangeableNode node1, ArrangeableNode node2) {
         int layerComparison= Integer.valueOf(node1.getLayer()).compareTo
                    (Integer.valueOf(node2.getLayer()));
         return layerComparison;

      }
   }

   private final static Logger logger= LoggerFactory.getLogger(DateBasedLayerCalculator.class);

   public DateBasedLayerCalculator(DateBucketLogic bucketLogic)
   {
      this._bucketLogic= bucketLogic;
   }

   @Override
   protected void calculateLayers(Digraph<ArrangeableNode> graph)
   {
      // These superclass layers stay on the nodes until assignLayersRobustly writes new ones.
      // Until then they decide the visiting order of sanityCheckLayerAssignments through
      // LayerComparator.
      super.calculateLayers(graph);

      List<ArrangeableNode> nodeList= Lists.newArrayList(graph.getNodes());

      if(nodeList.size() == 0)
         return;

      Collections.sort(nodeList, new EntityStartComparator());

      for(ArrangeableNode node: nodeList)
      {
         logger.debug("Before: start: {} \t layer: {}", getNodeStart(node), node.getLayer());
      }

      // Position i of the returned list holds the nodes whose start falls in date bucket i.
      List<DateBucket> bucketedNodes= bucketByStart(nodeList);

      assignLayersRobustly(bucketedNodes, graph);

      for(ArrangeableNode node: nodeList)
      {
         logger.debug("After start: {} \t layer: {}", getNodeStart(node), node.getLayer());
      }
   }

   protected List<DateBucket> bucketByStart(List<ArrangeableNode> sortedNodes)
   {
      List<DateBucket> bucketedNodes= new ArrayList<DateBucket>();

      for(ArrangeableNode node: sortedNodes)
      {
         ShaiCalendar currStart= getNodeStart(node);

         int bucketIndex= 0;

         //nodes without a start date go into the first bucket
         if(currStart != null)
         {
            bucketIndex= _bucketLogic.getBucketIndex(currStart);
         }

         setBucket(node, bucketIndex, bucketedNodes);
      }

      return bucketedNodes;
   }

   protected void setBucket(ArrangeableNode node,
                            int layer,
                            List<DateBucket> bucketedNodes)
   {
      // Pads the list with empty buckets so that a list position equals its bucket index. For
      // example, adding to index 3 on an empty list creates buckets 0 to 3. The index must be
      // non-negative.
      while(bucketedNodes.size() <= layer)
         bucketedNodes.add(new DateBucket(bucketedNodes.size()));

      bucketedNodes.get(layer).addNode(node);
   }

   protected void assignLayersRobustly(List<DateBucket> bucketedNodes,
                                       Digraph<ArrangeableNode> graph)
   {
      int currLayer= 0;
      Map<ArrangeableNode, Integer> layerAssignments= new HashMap<ArrangeableNode, Integer>();

      // Buckets are taken in index order, and each nonempty one starts where the previous one
      // ended, so empty buckets use no layers. For example, a bucket with sub-layers 0 and 1 based
      // at layer 0 fills layers 0 and 1, and the next nonempty bucket starts at layer 2.
      for(DateBucket bucket: bucketedNodes)
      {
         if(bucket._nodeAssignments.size() == 0)
            continue;

         bucket.assignSubLayers(graph);

         int bucketBaseLayer= currLayer;
         int maxSubLayer= 0;
         logger.debug("Moving bucket {} to layer {}", bucket._bucketIndex, bucketBaseLayer);

         for(ArrangeableNode node: bucket._nodeAssignments.keySet())
         {
            Integer subLayer= bucket._nodeAssignments.get(node);
            Integer layerAssignment= bucketBaseLayer + subLayer;
            layerAssignments.put(node, layerAssignment);

            logger.debug("Moving {} to layer {}", node, layerAssignment);
            maxSubLayer= Math.max(maxSubLayer, subLayer);
         }

         currLayer= bucketBaseLayer + maxSubLayer + 1;
      }

      //For each overlap, find if the successor should be moved

      sanityCheckLayerAssignments(graph, layerAssignments);

      boolean finalSanityCheck= true;

      List<ArrangeableNode> allNodes= new ArrayList<ArrangeableNode>(layerAssignments.size());

      // Layers are written to the nodes only here, after the cross-bucket push. So the push above
      // still sorted by the superclass layers.
      for(ArrangeableNode node: layerAssignments.keySet())
      {
         Integer currNodeLayer= layerAssignments.get(node);
         node.setLayer(currNodeLayer);
         allNodes.add(node);
      }

      // Only reports, changing nothing: it prints each edge whose predecessor is not in a strictly
      // lower layer than its successor.
      if(finalSanityCheck)
      {
         List<ArrangeableNode> sortedNodes= Lists.newArrayList(graph.getNodes());
         Collections.sort(sortedNodes, new LayerComparator());

         for(ArrangeableNode node: sortedNodes)
         {
            int nodeLayer= node.getLayer();

            Iterable<ArrangeableNode> preds= graph.getPredecessors(node, false);

            for(ArrangeableNode pred: preds)
            {
               int predLayer= pred.getLayer();

               if(predLayer >= nodeLayer)
                  System.out.println("WARNING: order problem " + pred + "/" + node);
            }
         }
      }

   }

   /**
    * Moves each successor that has an entry in the map to at least the node's assigned layer plus
    * getLayerWidth(node); successors not in the map are left alone. This is a single pass in order
    * of the nodes' own current layers, so a move carries down a chain only when each predecessor
    * sorts before its successor. For example, a node assigned layer 2 with width 1 moves a
    * successor from 2 to 3.
    */
   protected void sanityCheckLayerAssignments(Digraph<ArrangeableNode> graph, Map<ArrangeableNode, Integer> nodeAssignments)
   {
      List<ArrangeableNode> bucketNodes= new ArrayList<ArrangeableNode>(nodeAssignments.keySet());
      Collections.sort(bucketNodes, new LayerComparator());

      for(ArrangeableNode node: bucketNodes)
      {
         Integer currNodeTargetLayer= nodeAssignments.get(node);

         Iterable<ArrangeableNode> successors= graph.getSuccessors(node, false);
         for(ArrangeableNode succ: successors)
         {
            Integer targetLayer= nodeAssignments.get(succ);
            if(targetLayer != null)
            {
               int newTargetLayer= Math.max(targetLayer, currNodeTargetLayer + getLayerWidth(node));
               if(newTargetLayer != targetLayer)
               {
                  nodeAssignments.put(succ, newTargetLayer);
               }
            }
         }
      }
   }

   /**
    * Renumbers layers bucket by bucket. Inside a bucket, nodes are sorted by current layer and
    * each distinct current layer gets the next number; after each bucket the counter advances by
    * one. For example, a bucket with layers 3, 3, 5, starting at 0, becomes 0, 0, 1, and the next
    * bucket starts at 2. Empty buckets are skipped.
    */
   protected void assignLayers(List<List<ArrangeableNode>> bucketedNodes)
   {
      int layer= 0;
      boolean hideSpaceForEmptyLayers= true;

      LayerComparator comparator= new LayerComparator();

      for(List<ArrangeableNode> bucket: bucketedNodes)
      {
         if(hideSpaceForEmptyLayers && bucket.size() == 0) continue;

         Collections.sort(bucket, comparator);
         int graphOrderLayer= -1;

         for(ArrangeableNode node: bucket)
         {
            if(graphOrderLayer == -1)
            {
               graphOrderLayer= node.getLayer();
            }

            if(node.getLayer() < graphOrderLayer)
            {
               System.out.println("WARNING: if my sorting worked, this shouldn't happen");
            }

            if(node.getLayer() > graphOrderLayer)
            {
               //if we change layers, then move up our layer number
               graphOrderLayer= node.getLayer();
               layer++;
            }

            node.setLayer(layer);
         }

         layer++;
      }
   }

   /**
    * Returns null, which callers treat as undated, when the user object is not an Arrangeable.
    */
   protected ShaiCalendar getNodeStart(ArrangeableNode node)
   {
      Object userObj= node.getUserObject();
      if(!(userObj instanceof Arrangeable))
      {
         System.out.println("Warning: ArrangeableNode.UserObject should be an Arrangeable for the DateBasedLayerCalculator");
         return null;
      }

      ShaiCalendar start= getEntityStart((Arrangeable)userObj);
      return start;
   }

   /**
    * Only a SchedulableWrapper element carries a start date. A missing element or any other kind
    * yields null.
    */
   protected ShaiCalendar getEntityStart(Arrangeable arrangeable)
   {
      if(arrangeable == null)
      {
         return null;
      }

      GuiModelElementWrapper guiEl= arrangeable.getGuiModelElement();
      if(guiEl == null)
      {
         return null;
      }

      if(!(guiEl instanceof SchedulableWrapper))
      {
         return null;
      }

      return ((SchedulableWrapper)guiEl).getStartDate();
   }

   /**
    * Maps one date bucket's nodes to sub-layers, counted from the bucket's first layer.
    */
   protected class DateBucket
   {
      protected int _bucketIndex;
      protected int _subLayers= 1;
      protected Map<ArrangeableNode, Integer> _nodeAssignments= new HashMap<ArrangeableNode, Integer>();

      public DateBucket(int bucketIndex)
      {
         this._bucketIndex= bucketIndex;
      }

      protected void addNode(ArrangeableNode node)
      {
         //we place the node alone in its bucket, but later
         //we may shuffle things around
         _nodeAssignments.put(node, 0);
      }

      /**
       * Runs the successor push on this bucket's map alone, so edges leaving the bucket do not
       * affect sub-layers.
       */
      protected void assignSubLayers(Digraph<ArrangeableNode> graph)
      {
         sanityCheckLayerAssignments(graph, _nodeAssignments);
      }
   }
}
