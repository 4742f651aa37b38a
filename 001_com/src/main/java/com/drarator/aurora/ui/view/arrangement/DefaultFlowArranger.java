/*
 * Lays out flows or activities as left-to-right trees by following constraint links resolved
 * through the data model. arrange0 zeroes every position, so (0,0) marks a node unplaced, then
 * repeatedly takes the remaining node with the longest outgoing chain as a root, each new root one
 * row below the last. layoutChildren places unplaced successors recursively in columns to the
 * right, while calcLongestPath and getLongestPathLength share the _longestPathLengths memo.
 */
package com.drarator.aurora.ui.view.arrangement;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.Arrangeable;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.plot.constraints.ArrangerConstraintCriteria;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DefaultFlowArranger extends AbstractArranger
{	
	//------------------------------------------------------------------------
	// Constants
	//------------------------------------------------------------------------
	
	protected final static int VERTICAL_SPACE = 60;
	/**
	 * The first root sits at y 150; later roots and siblings within a column are spaced
	 * VERTICAL_SPACE (60) apart.
	 */
	protected final static int FIRST_VERTICAL = 150;

	//------------------------------------------------------------------------
	// Constructor and Initialization
	//------------------------------------------------------------------------
	
	private final SchedulingGuiDataModel _guiDataModel;
	
	/**
	 * Public constructor.
	 * 
	 * @param guiDataModel the data model
	 */
	public DefaultFlowArranger(SchedulingGuiDataModel guiDataModel) 
	{
		
		_guiDataModel = guiDataModel;
	}
	
	//------------------------------------------------------------------------
	// Arranger Methods
	//------------------------------------------------------------------------
	
	@Override
	public Object arrange0(Set<Object> flows, ArrangeableCollection arrangeables, boolean useCache, ArrangerConstraintCriteria constrainedActs, ArrangerGroupingCriteria groupingCriteria)
	{
		// Reset per run so lengths from an earlier call are not reused.
		_longestPathLengths = new HashMap<Arrangeable, Integer>();
		List<Arrangeable> nodes = new ArrayList<Arrangeable>(arrangeables.getAll());
		
		// Nothing to place; null matches the no-cache result returned at the end.
		if (nodes.isEmpty())
			return null;
		
		// Required first: the layout treats (0,0) as unplaced, so leftover coordinates would make
		// nodes be skipped.
		for (Arrangeable s : nodes)
		{
			s.setPosition(0, 0);
		}
		
		Arrangeable root;
		// find root element with longest path
		root = findRootLongestPath(nodes);
				
		root.setPosition(10, FIRST_VERTICAL);
		
		// recursively arrange children
		layoutChildren(root);
		
		// remove from nodes arraylist
		
		nodes.remove(root);
		// Row index for the next new root: the second lands at 150 + 1*60 = 210, the third at 270.
		int notSet = 1;
		// find remaining root - repeat above
		while(!nodes.isEmpty())
		{
			Arrangeable a = findRootLongestPath(nodes);
			// A node already placed under an earlier root is just removed and takes no row.
			if(a.getX() == 0 && a.getY() == 0)
			{
				// set its position
				a.setPosition(10, FIRST_VERTICAL + notSet * VERTICAL_SPACE);
				// arrange kids
				layoutChildren(a);
				notSet++;
			}
			// remove from arrangeables;
			nodes.remove(a);
		}
		return null;
	}
	
	public void setLoopCheckTrigger(String fromMessage)
	{
	}
	
    @Override
    public boolean hasCache(Set<Object> identifiers)
    {
    	return false;
    }
     
    /**
     * Needs a non-empty list. Every length is at least 1, so the first node beats the initial 0,
     * and the strict comparison lets ties keep the earliest node.
     */
    protected Arrangeable findRootLongestPath(List<Arrangeable> nodes)
    {
    	Arrangeable baseElem = nodes.get(0);
    	int longest = 0;
    	for(int i = 0; i < nodes.size(); i ++)
    	{
    		int size = calcLongestPath(nodes.get(i));
    		if (size > longest)
    		{
    			longest = size;
    			baseElem = nodes.get(i);
    		}
    	}
    	return baseElem;
    }

	/**
	 * Memoized lookup used for successors; the real length replaces the provisional entry once
	 * recursion returns.
	 */
	protected int getLongestPathLength(Arrangeable root) 
	{
		Integer pathLength = _longestPathLengths.get(root);
		if(pathLength == null)
		{
			// Provisional leaf length, so a node reached again through a cycle is not re-entered.
			_longestPathLengths.put(root, 1);
			pathLength = calcLongestPath(root);
			_longestPathLengths.put(root, pathLength);
		}
		return pathLength.intValue();
	}
    
	/**
	 * Counts nodes on the longest chain from root, returning 1 with no qualifying successor;
	 * constraints A to B and B to C in one flow give C 1, B 2, A 3.
	 */
	protected int calcLongestPath(Arrangeable root)
    {
    	int longestOutgoing = 0;
    	List<Identifier> constraints = root.getConstraints();
    	for(Iterator<Identifier> i = constraints.iterator(); i.hasNext();)
    	{
    		ConstraintWrapper c = (ConstraintWrapper) _guiDataModel.getElement(i.next());
    		Identifier otherItem = c.getSecondElement();
    		// A constraint whose second element is root leads into root, so it is not followed.
    		if(otherItem.equals(root.getUniqueName()))
    		{
    			continue;
    		}
    		GuiModelElementWrapper otherElem = _guiDataModel.getElement(otherItem);
    		// Activities follow only successors in their own flow, flows only other flows; mixed
    		// pairs are ignored.
    		if(otherElem instanceof ActivityWrapper && root instanceof ActivityWrapper)
    		{
    			ActivityWrapper childAct = (ActivityWrapper) otherElem;
    			ActivityWrapper rootAct = (ActivityWrapper) root;
    			if(childAct.getFlow().equals(rootAct.getFlow()))
    			{
    		       	int outgoingPathLength = getLongestPathLength((Arrangeable) otherElem);
    		    	if(outgoingPathLength > longestOutgoing)
    		    	{
    		    		longestOutgoing = outgoingPathLength;
    		    	}
    			}
    		}
    		else if(otherElem instanceof FlowWrapper && root instanceof FlowWrapper)
    		{
    	       	int outgoingPathLength = getLongestPathLength((Arrangeable) otherElem);
 		    	if(outgoingPathLength > longestOutgoing)
 		    	{
 		    		longestOutgoing = outgoingPathLength;
 		    	}
    		}   		
    	}
    	return longestOutgoing + 1;
    }
    
    /**
     * Successors chosen as in calcLongestPath form one column 200 to the right, each laid out
     * depth-first before the next sibling.
     */
    protected void layoutChildren(Arrangeable root) 
    {
    	double baseX = root.getX();
    	double baseY = root.getY();
    	List<Identifier> constraintList = root.getConstraints();
    	if(constraintList.size() == 0)
    	{
    		return;
    	}
    	List<GuiModelElementWrapper> children = new ArrayList<GuiModelElementWrapper>();
    	Iterator<Identifier> i = constraintList.iterator();
    	
    	while(i.hasNext()) 
    	{
    		Identifier cId = i.next();
    		ConstraintWrapper c = (ConstraintWrapper) _guiDataModel.getElement(cId);
    		Identifier otherItem = c.getSecondElement();
    		if(otherItem.equals(root.getUniqueName()))
    		{
    			continue;
    		}
    		GuiModelElementWrapper otherElem = _guiDataModel.getElement(otherItem);
    		if(otherElem instanceof ActivityWrapper && root instanceof ActivityWrapper)
    		{
    			ActivityWrapper childAct = (ActivityWrapper) otherElem;
    			ActivityWrapper rootAct = (ActivityWrapper) root;
    			if(childAct.getFlow().equals(rootAct.getFlow()))
    			{
    		       	// only unplaced children are collected
    	    		if(((Arrangeable) otherElem).getX() == 0.0 && ((Arrangeable) otherElem).getY() == 0.0)
    		    	{
	    		    	// Two constraints to the same successor still give it one slot.
	    		    	if(!children.contains(otherElem))
	    		    	{
	    		    		children.add(otherElem);
	    		    	}
    		    	}
    			}
    		}
    		else if(otherElem instanceof FlowWrapper && root instanceof FlowWrapper)
    		{
    			if(((Arrangeable) otherElem).getX() == 0.0 && ((Arrangeable) otherElem).getY() == 0.0)
    	    	{
    	    		if(!children.contains(otherElem))
    	    		{
    	    			children.add(otherElem);
    	    		}
    	    	}
    		}
    	}
    	// place children in a column to the right, centered on the root
    	Iterator<GuiModelElementWrapper> j = children.iterator();
  	  	// Centers the column on root: three children under y 150 start at 150 - 120/2 = 90,
  	  	// landing at 90, 150, 210.
  	  	double newY = baseY - ((children.size() - 1) * VERTICAL_SPACE) / 2;
  	  	while(j.hasNext())
  	  	{
  	  		Arrangeable node = (Arrangeable) j.next();
  	  		// An earlier sibling's recursion may already have placed this node; it stays put but
  	  		// its slot is still used.
  	  		if(node.getX() == 0.0 && node.getY() == 0.0)
  	  		{
  	  			node.setPosition(baseX + 200, newY);
  	  			layoutChildren(node);
  	  		}
  	  		newY += VERTICAL_SPACE;
  	  	}
      }

	@Override
	public Map<Integer, Integer> getProgressModules() 
	{
		// we won't do user feedback
		
		Map<Integer, Integer> modules = new HashMap<Integer, Integer>();
		
		// A single module 0 holding the full weight of 100.
		modules.put(0, 100);
		
		return modules;
	}
    
   HashMap<Arrangeable, Integer> _longestPathLengths = new HashMap<Arrangeable, Integer>();
	
}
