package com.drarator.aurora.ui.logic.graph.newlayout.datebased;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import com.drarator.aurora.ui.logic.graph.newlayout.ArrangeableNode;
import com.drarator.aurora.ui.logic.graph.newlayout.Digraph;
import com.drarator.aurora.ui.logic.graph.newlayout.HorizontalCoordinateAssigner;
import com.drarator.aurora.ui.plugins.pert.logic.PertArrangeableAdapter;
import com.drarator.aurora.ui.plugins.plot.config.DefaultDefinitions;
import com.drarator.aurora.util.AuroraUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Places nodes horizontally by date buckets instead of by layer order alone, with bucket width
 * scaled to the most layers found in any one bucket.
 */
public class DateBasedHorizontalCoordinateAssigner extends HorizontalCoordinateAssigner
{
   private static final Logger logger= LoggerFactory.getLogger(DateBasedHorizontalCoordinateAssigner.class);

   static final int LAYER_SIZE= 100; //hack - default distance of vertical layers

   static final int ELEMENT_BUFFER= 100-DefaultDefinitions.getInstance().
            getDefaultPertPlotElementSize().width;

   static boolean USE_ABSOLUTE_START_DATE= true;
   static boolean USE_ABSOLUTE_END_DATE= false;

   private final DateBucketLogic _bucketLogic;

   public DateBasedHorizontalCoordinateAssigner(DateBucketLogic bucketLogic)
   {
      this._bucketLogic= bucketLogic;
   }

   @Override
   public void assignCoordinates(Digraph<ArrangeableNode> graph) {

      //We need to take layers and translate them into buckets.

      //Because there may be multiple layers per bucket, we need to be careful
      //to recreate spacing.

      Map<Integer, Double> layerToBucket= Maps.newHashMap();

      int layersPerBucket= approximateLayersWithinBuckets(graph, layerToBucket);

      // At least one layer's width per bucket, so an empty or dateless graph still gives a bucket
      // width of 100 rather than 0.
      int bucketWidth= Math.max(1, layersPerBucket) * LAYER_SIZE;
      _bucketLogic.setBucketWidth(bucketWidth);

      //This has us divide up every possible date with in the buckets
      if(!USE_ABSOLUTE_START_DATE) {
         for(ArrangeableNode node: graph.getNodes()) {
            double bucketLocation= interpolateForUnknownLayer(node.getLayer(), layerToBucket);
            double leftEdge= bucketLocation * bucketWidth;
            node.setX(leftEdge);
         }

         return;
      }

      //trying out another algorithm - place primary (non-dummy) nodes based
      //on their dates. if they overlap, then move them right as little as possible
      //to avoid overlaps. the dummy nodes will have a predetermined place for them
      //(evenly split the space between their immediate predecessors and successors

      List<ArrangeableNode> regularNodes= Lists.newArrayList();
      List<ArrangeableNode> dummyNodes= Lists.newArrayList();

      // Regular nodes must be placed before dummies, because a dummy's position is derived from
      // the final X of its nearest non-dummy neighbours.
      sortNodes(graph, regularNodes, dummyNodes);

      Map<ArrangeableNode, NodeDateInfo> analyzedNodes=
         assignNodePositionsByDate(regularNodes, bucketWidth);

      // Nodes with a missing start or end date are absent from analyzedNodes; they keep the X of 0
      // set in assignNodePositionsByDate.
      finalizePositions(graph, analyzedNodes, bucketWidth);

      for(ArrangeableNode dummyNode: dummyNodes) {
         double x= calculateDummyPosition(graph, dummyNode);
         dummyNode.setX(x);
      }
   }

   private void sortNodes(Digraph<ArrangeableNode> graph, 
                          List<ArrangeableNode> regularNodes, 
                          List<ArrangeableNode> dummyNodes) {
      for(ArrangeableNode node: graph.getNodes()) {
         if(node.isDummy()) {
            dummyNodes.add(node);
         }
         else {
            regularNodes.add(node);
         }
      }
   }

   /**
    * Walks through chains of dummies to the first real predecessor and successor, then spreads the
    * dummy by how many hops away it is. For example, with 1 hop back and 2 forward, the ratio is
    * 1/3 of the gap from the predecessor's right edge.
    */
   private double calculateDummyPosition(Digraph<ArrangeableNode> graph, 
                              ArrangeableNode dummy) {
      //The idea here is to place dummy nodes as uniformly as possible
      //between their predecessor and their successor
      ArrangeableNode pred= dummy;
      ArrangeableNode succ= dummy;
      int predOffset= 0;
      int succOffset= 0;

      // Assumes every dummy chain ends in non-dummy nodes on both sides; the loops stop only at a
      // node whose isDummy is false.
      do {
         pred= graph.getAnyPredecessor(pred);
         predOffset++;
      } while(pred.isDummy());

      do {
         succ= graph.getAnySuccessor(succ);
         succOffset++;
      } while(succ.isDummy());

      // The predecessor's user object must be a PertArrangeableAdapter, or this cast throws
      // ClassCastException.
      PertArrangeableAdapter arrangeable=
         (PertArrangeableAdapter)pred.getUserObject();
      double predX= pred.getX() + arrangeable.getRelativeWidth();
      double succX= succ.getX();

      double interpRatio= (double)predOffset / (succOffset + predOffset);

      return predX + interpRatio * (succX-predX);
   }

   @Deprecated
   private double interpolateForUnknownLayer(int layer, Map<Integer, Double> layerToBucket) {

      //check if we have it for sure
      Double cached= layerToBucket.get(layer);
      if(cached != null)
         return cached;

      if(layerToBucket.isEmpty()) {
         return 0;
      }

      // Ordering.min and max throw on an empty key set rather than return null, so the null check
      // below is reached only when both keys exist.
      Integer firstLayer= Ordering.natural().min(layerToBucket.keySet());
      Integer lastLayer= Ordering.natural().max(layerToBucket.keySet());

      if(firstLayer == null || lastLayer == null) {
         return 0;
      }

      //layer is less than first layer
      if(layer < firstLayer) {
         int diff= firstLayer-layer;
         return layerToBucket.get(firstLayer)- (diff * LAYER_SIZE);
      }

      //layer is greater than last layer
      if(layer > lastLayer) {
         int diff= lastLayer-layer;
         return layerToBucket.get(lastLayer) + (diff * LAYER_SIZE);
      }

      //layer is inside existing layers. find neighbors, interpolate
      int previousLayer= -1;
      int nextLayer= -1;

      for(int currentLayer= layer; currentLayer >= firstLayer; currentLayer--) {
         if(layerToBucket.containsKey(currentLayer)) {
            previousLayer= currentLayer;
            break;
         }
      }

      for(int currentLayer= layer; currentLayer <= lastLayer; currentLayer++) {
         if(layerToBucket.containsKey(currentLayer)) {
            nextLayer= currentLayer;
            break;
         }
      }

      if(previousLayer == -1 || nextLayer == -1) {
         logger.warn("Logical error. Could not interpolate layer {}", layer);
      }

      // For example, layer 5 between known layers 4 (value 2.0) and 8 (value 3.0) gets a fraction
      // of 1/4 and a value of 2.25.
      double fraction= (double)(layer - previousLayer) / (nextLayer - previousLayer);

      double previousValue= layerToBucket.get(previousLayer);
      double nextValue= layerToBucket.get(nextLayer);

      return previousValue + (nextValue - previousValue) * fraction;
   }

   /**
    *
    * @param graph
    * @param outLayerToLocationMap contains a map of layer vs
    * the bucket location; i.e., the 'date ' for that layer
    * @return the max number of layers within any bucket
    */
   private int approximateLayersWithinBuckets(Digraph<ArrangeableNode> graph,
                                              Map<Integer, Double> outLayerToLocationMap) {

      // Each node is counted in both the bucket of its start and the bucket of its end, so a
      // bucket's layer span covers nodes that begin or finish there.
      Multimap<Integer, ArrangeableNode> bucketedByStart=
         AuroraUtil.<Integer, ArrangeableNode>bucket(graph.getNodes(),
            new CalcBucket(new GetStart(), _bucketLogic));

      Multimap<Integer, ArrangeableNode> bucketedByEnd=
         AuroraUtil.<Integer, ArrangeableNode>bucket(graph.getNodes(),
            new CalcBucket(new GetEnd(), _bucketLogic));

      Set<Integer> allBuckets= Sets.union(bucketedByStart.keySet(), bucketedByEnd.keySet());
      List<Integer> sortedBuckets= Lists.newArrayList(allBuckets);

      Collections.sort(sortedBuckets);

      int maxLayersPerBucket= 0;

      for(Integer bucketIndex: sortedBuckets) {
         // Skips the -1 bucket, which holds nodes with a null date.
         if(bucketIndex == -1) {
            continue;
         }

         Iterable<Integer> startLayers= Iterables.transform(bucketedByStart.get(bucketIndex), new GetStartLayer());
         Iterable<Integer> endLayers= Iterables.transform(bucketedByEnd.get(bucketIndex), new GetEndLayer());

         Ordering<Comparable<?>> naturalOrder= Ordering.natural();

         Iterable<Integer> allLayers= Iterables.concat(startLayers, endLayers);

         if(Iterables.isEmpty(allLayers))
            continue;

         Integer minLayer= naturalOrder.min(allLayers);
         Integer maxLayer= naturalOrder.max(allLayers);

         if(minLayer == null || maxLayer == null) {
            continue;
         }

         //we need the sum total to be (1-totalSpacing) when we add
         //up all of the layers going from 0..totalSpacing. We add up nLayers
         //to get total length of entire bucket, = 1-totalSpacing

         int nLayers= maxLayer-minLayer + 1;

         double totalSpacing= .25; //25% of the bucket is just 'buffer'
         // When nLayers is 1 this divides by zero and gives infinity, but the loop runs only once,
         // with an offset of 0, so that value is never added.
         double layerBuffer= totalSpacing/(nLayers-1);

         // For example, with 3 layers the buffer is 0.125 and the separation 0.375, giving offsets
         // 0, 0.375 and 0.75, all within the bucket.
         double layerSeparation=(1-totalSpacing)/nLayers + layerBuffer;
         double currentOffset= 0;
         for(int layer= minLayer; layer<=maxLayer; layer++)
         {
            double bucketLocation= bucketIndex;
            bucketLocation += currentOffset;

            if(Double.isInfinite(bucketLocation))
            {
               logger.warn("BucketLocation is somehow infinite for bucket {}, layer {}",
                           bucketIndex, layer);
            }

            // A layer seen in several buckets keeps the location from the highest bucket index,
            // because the buckets are visited in sorted order.
            outLayerToLocationMap.put(layer, bucketLocation);
            logger.debug("Layer {} has bucket location {}", layer, bucketLocation);
            currentOffset += layerSeparation;
         }

         maxLayersPerBucket= Math.max(nLayers, maxLayersPerBucket);

      }

      return maxLayersPerBucket;
   }

   /**
    * Returns start positions in bucket units, calculated as the bucket index plus the fractional
    * offset within it. The lower and upper bounds start as that bucket's edges.
    */
   protected Map<ArrangeableNode, NodeDateInfo>
      assignNodePositionsByDate(List<ArrangeableNode> regularNodes, int bucketWidth)
   {
      GetStart getStart= new GetStart();
      GetEnd getEnd= new GetEnd();

      Map<ArrangeableNode, NodeDateInfo> assignmentMap= new HashMap<ArrangeableNode, NodeDateInfo>();

      for(ArrangeableNode node: regularNodes)
      {
         Calendar start= getStart.apply(node);
         Calendar end= getEnd.apply(node);

         if(start == null || end == null)
         {
            node.setX(0.0);
         }
         else
         {
            int bucketIndex= _bucketLogic.getBucketIndex(start);
            double x1= bucketIndex + _bucketLogic.getOffsetInBucket(start);
            assignmentMap.put(node, new NodeDateInfo(node, x1, bucketIndex, bucketIndex+1));

            if(USE_ABSOLUTE_END_DATE)
            {
               double x2= _bucketLogic.getBucketIndex(end) + _bucketLogic.getOffsetInBucket(end);
               // Width along the axis runs from start to end in pixels, minus half the element
               // buffer, and is then converted to the node's relative width through its scale
               // factor.
               double axisWidth= ((x2-x1) * bucketWidth) - ELEMENT_BUFFER/2;

               PertArrangeableAdapter arrangeable=
                  (PertArrangeableAdapter)node.getUserObject();
               arrangeable.setRelativeWidth((int)((axisWidth/arrangeable.getWidthScaleFactor())));
            }
         }
      }

      return assignmentMap;
   }

   protected void
      finalizePositions(Digraph<ArrangeableNode> graph,
                        Map<ArrangeableNode, NodeDateInfo> nodes, int bucketWidth)
   {
      propagatePositions(graph, nodes, bucketWidth);

      // X positions are in bucket units until this point, where they are multiplied by the bucket
      // width to give pixels.
      for(ArrangeableNode node: nodes.keySet())
      {
         double x1= nodes.get(node)._preferredStartX;
         double axisLocation = x1 * (double)bucketWidth;
         node.setX(axisLocation);
      }
   }

   /**
    * starting from the roots, starts propagating start positions. each node 
    * wants to be located at its start position. We start traveling the graph 
    * from the top (roots) and down (key -> successors). if they can't fit within
    * their slot, then they will get the leftmost point possible to respect the layering.
    */
   protected void propagatePositions(Digraph<ArrangeableNode> graph,
           Map<ArrangeableNode, NodeDateInfo> nodes, int bucketWidth) {
      // Sorted by layer, so that in the first loop walking forward visits predecessors first and
      // walking backward visits successors first.
      List<ArrangeableNode> nodeList= new ArrayList<ArrangeableNode>(nodes.keySet());
      Collections.sort(nodeList, new Comparator<ArrangeableNode>() {
         @Override
         public int compare(ArrangeableNode o1, ArrangeableNode o2) {
            return Integer.valueOf(o1.getLayer()).compareTo(o2.getLayer());
         }
      });

      for(int ii= 0; ii < nodeList.size(); ii++) {
         NodeDateInfo nodeInfoFore= nodes.get(nodeList.get(ii));
         for(ArrangeableNode succ: graph.getSuccessors(nodeInfoFore._clientNode, false)) {
            NodeDateInfo succInfo= nodes.get(succ);
            if(succInfo == null) {
               continue;
            }
            // Each edge pushes the neighbour's bound 0.1 bucket past this node's bound. The value
            // is overwritten rather than maxed, so the last edge processed wins.
            succInfo._minX= (nodeInfoFore._minX + .1);
         }

         NodeDateInfo nodeInfoBack= nodes.get(nodeList.get(nodeList.size()-(ii+1)));
         for(ArrangeableNode pred: graph.getPredecessors(nodeInfoBack._clientNode, false)) {
            NodeDateInfo predInfo= nodes.get(pred);
            if(predInfo == null) {
               continue;
            }
            predInfo._maxX= (nodeInfoBack._maxX - .1);
         }
      }
 
      //propagate down the tree
      for(int ii= 0; ii < nodeList.size(); ii++) {
         NodeDateInfo nodeInfoFore= nodes.get(nodeList.get(ii));
         //make sure nodes that can't possibly fit do not go past their min/max
         double startX= (Math.max(Math.min(nodeInfoFore._preferredStartX, 
                  nodeInfoFore._maxX), nodeInfoFore._minX));
         nodeInfoFore._preferredStartX= startX;

         for(ArrangeableNode succ: graph.getSuccessors(nodeInfoFore._clientNode, false)) {
            NodeDateInfo succInfo= nodes.get(succ);
            if(succInfo == null) {
               continue;
            }
            //relax a little bit with the minimum
            succInfo._minX= Math.max(succInfo._minX, startX + .1);
         }
      }
   }

   /**
    * Holds positions in bucket units, with the preferred start X kept between the lower and upper
    * bounds once propagation has run.
    */
   protected class NodeDateInfo
   {
      ArrangeableNode _clientNode;
      //in bucket numbers
      double _preferredStartX;
      //in bucket numbers
      double _minX;
      //in bucket numbers
      double _maxX;

      public NodeDateInfo(ArrangeableNode client, double preferredStart, double minX, double maxX)
      {
         this._clientNode= client;
         this._preferredStartX= preferredStart;
         this._minX= minX;
         this._maxX= maxX;
      }
   }
}
