/*
 * Assigns arranger groups: the active critical chain gets group 0, each feeder ID takes the next
 * number from 1 and passes it back through its chain predecessors, and all remaining items share
 * one final number. assignGroups first marks everything with Integer.MAX_VALUE as unassigned. It
 * then orders the critical elements through getOrderedChain and createIndexedChain and spreads
 * feeder groups with assignFeederChainGroup. setGroup writes each number to both the graph node
 * and the element.
 */
package com.drarator.boeing.ui.plugins.chain.logic;

import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.Arrangeable;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.graph.DirectedGraphNode;
import com.drarator.aurora.ui.view.arrangement.ArrangerGroupingCriteria;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CriticalChainGroupingCriteria implements ArrangerGroupingCriteria
{
   private final SchedulingGuiDataModel dataModel;

   public CriticalChainGroupingCriteria(SchedulingGuiDataModel dataModel)
   {
      this.dataModel = dataModel;
   }

   @Override
   public void assignGroups(List<Arrangeable> arrangeables, Map<Identifier, DirectedGraphNode> map)
   {
      // Initially, everything is marked as unassigned (Integer.MAX_VALUE)
      for(Arrangeable arrangeable : arrangeables)
      {
         // Later steps depend on this seed, because feeder spreading and the final pass touch only
         // nodes still at MAX_VALUE.
         setGroup(arrangeable.getGuiModelElement(), map.get(arrangeable.getUniqueName()), Integer.MAX_VALUE);
      }

      Set<GuiModelElementWrapper> unorderedChain = new HashSet<GuiModelElementWrapper>();
      for(Arrangeable arrangeable : arrangeables)
      {
         // Only an explicit TRUE counts; null and FALSE both leave the item unassigned.
         Boolean critical = (Boolean)arrangeable.getGuiModelElement().getPropertyValue("active critical chain");
         if(Boolean.TRUE.equals(critical))
         {
            DirectedGraphNode node = map.get(arrangeable.getUniqueName());
            setGroup(arrangeable.getGuiModelElement(), node, 0);
            unorderedChain.add(arrangeable.getGuiModelElement());
         }
      }

      // The counter rises once per feeder ID, even when that feeder is skipped as already grouped,
      // so group numbers can have gaps.
      int feederGroup = 1;

      for(GuiModelElementWrapper chainElement : getOrderedChain(unorderedChain))
      {
         // Feeders are visited in chain order. For example, chain A then B, where A has feeders X
         // and Y and B has feeder Z, gives X 1, Y 2, Z 3 and leftovers 4.
         List<Identifier> feeders = (List<Identifier>)chainElement.getPropertyValue("chain feeder(s)");
         if(feeders != null)
         {
            for(Identifier feederID : feeders)
            {
               assignFeederChainGroup(feederID, map, feederGroup++);
            }
         }
      }

      for(Arrangeable arrangeable : arrangeables)
      {
         DirectedGraphNode node = map.get(arrangeable.getUniqueName());
         // A node must exist in map for every arrangeable here, or getGroup throws.
         if(node.getGroup() == Integer.MAX_VALUE)
            setGroup(arrangeable.getGuiModelElement(), node, feederGroup);
      }
   }

   /**
    * Removes one connected piece at a time from an arbitrary start, so indices are relative to
    * that start. The stable sort keeps discovery order among equal indices.
    */
   private List<GuiModelElementWrapper> getOrderedChain(Set<GuiModelElementWrapper> unorderedChain)
   {
      List<Pair<GuiModelElementWrapper, Integer>> indexedChain = new ArrayList<Pair<GuiModelElementWrapper, Integer>>();
      while(!unorderedChain.isEmpty())
      {
         GuiModelElementWrapper start = unorderedChain.iterator().next();
         createIndexedChain(start, null, unorderedChain, indexedChain, 0);
      }

      Collections.sort(indexedChain, new Comparator<Pair<GuiModelElementWrapper, Integer>>()
      {
         @Override
         public int compare(Pair<GuiModelElementWrapper, Integer> o1, Pair<GuiModelElementWrapper, Integer> o2)
         {
            return o1.getSecond().compareTo(o2.getSecond());
         }
      });

      List<GuiModelElementWrapper> orderedChain = new ArrayList<GuiModelElementWrapper>(indexedChain.size());
      for(Pair<GuiModelElementWrapper, Integer> pair : indexedChain)
      {
         orderedChain.add(pair.getFirst());
      }

      return orderedChain;
   }

   private void createIndexedChain(GuiModelElementWrapper start,
                                   Identifier ignore,
                                   Set<GuiModelElementWrapper> unorderedChain,
                                   List<Pair<GuiModelElementWrapper, Integer>> indexedChain,
                                   int index)
   {
      // remove doubles as the visited test, so already-indexed elements and elements outside the
      // critical set end the walk.
      if(unorderedChain.remove(start))
      {
         indexedChain.add(new Pair<GuiModelElementWrapper, Integer>(start, index));

         List<Identifier> predecessors = (List<Identifier>)start.getPropertyValue("chain predecessor");
         if(predecessors != null)
         {
            for(Identifier predecessorID : predecessors)
            {
               if(!predecessorID.equals(ignore))
               {
                  GuiModelElementWrapper predecessor = dataModel.getElement(predecessorID);
                  // Predecessors get index minus one; the ignore argument skips the link straight
                  // back to start.
                  createIndexedChain(predecessor, start.getUniqueName(), unorderedChain, indexedChain, index - 1);
               }

            }
         }
         List<Identifier> successors = (List<Identifier>)start.getPropertyValue("chain successor(s)");
         if(successors != null)
         {
            for(Identifier successorID : successors)
            {
               if(!successorID.equals(ignore))
               {
                  GuiModelElementWrapper successor = dataModel.getElement(successorID);
                  // Successors keep start's index, so with start S at 0 its successor T is also 0
                  // and comes after S only through discovery order.
                  createIndexedChain(successor, start.getUniqueName(), unorderedChain, indexedChain, index);
               }
            }
         }
      }
   }

   /**
    * Spreading stops at a node with no map entry or one already grouped, which ends cycles and
    * leaves critical nodes at 0.
    */
   private void assignFeederChainGroup(Identifier feederID, Map<Identifier, DirectedGraphNode> map, int groupID)
   {
      GuiModelElementWrapper feederElement = dataModel.getElement(feederID);
      DirectedGraphNode feederNode = map.get(feederID);
      if(feederNode != null && feederNode.getGroup() == Integer.MAX_VALUE)
      {
         setGroup(feederElement, feederNode, groupID);
         // A node without an element still gets the group, but there are no predecessors to
         // follow.
         if(feederElement != null)
         {
            List<Identifier> predecessors = (List<Identifier>)feederElement.getPropertyValue("chain predecessor");
            if(predecessors != null)
            {
               for(Identifier predecessorID : predecessors)
               {
                  assignFeederChainGroup(predecessorID, map, groupID);
               }
            }
         }
      }
   }

   /**
    * Either argument may be null and is then skipped; the property is created the first time it is
    * needed.
    */
   private void setGroup(GuiModelElementWrapper element, DirectedGraphNode node, int groupID)
   {
      if(node != null)
         node.setGroup(groupID);
      if(element != null)
      {
         if(!element.hasProperty("arranger group"))
            element.addProperty(new ElementProperty("arranger group", "Integer", false,10));
         element.setPropertyValue("arranger group", groupID, 10);
      }
   }
}
