package com.drarator.aurora.ui.view.arrangement;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.graph.GraphNode;
import com.drarator.aurora.ui.plugins.pert.logic.PertPlotEntity;
import com.drarator.aurora.ui.plugins.pert.logic.PertPlotLogic;
import com.drarator.aurora.util.Pair;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Plot entity standing for a whole group, or one side of it, instead of a single element.
 */
public class GroupBorderEntity extends PertPlotEntity
{
	//-----------------------------------------------------------
	// Fields
	//-----------------------------------------------------------
	
	/** Sides after forming border **/
	public static final String TOP = "top", BOTTOM = "bottom", LEFT = "left", RIGHT = "right";
	
	/** The group id that this entity represent. Not needed if there is an actual flow or activity underneath this entity, or _side is present. */
	protected int _group;
	
	/** Side for this border entity in the associated group. If null, _group is being used. */
	protected String _side;
	
	/** Stores the old relative position of member nodes, when turning the group into its border. Maps nodes to (x, y) relative positions. **/
	protected HashMap<GraphNode, Pair<Double, Double>> _memberCoordinates;
	
	//-----------------------------------------------------------
	// Constructor and Initialization
	//-----------------------------------------------------------
	
	/**
	 * Base constructor. Identical usage to constructor of {@code PertPlotEntity}, with the exception that this type does not need to receive an actual element.
	 * 
	 * @param el The underlying element, or null if no such element derives this idea (e.g. group border)
	 * @param logic the plot logic
	 */
	public GroupBorderEntity(GuiModelElementWrapper el, PertPlotLogic logic)
	{
		// _group stays 0 and _side null on this path.
		super(el, logic);
		_memberCoordinates = new HashMap<GraphNode, Pair<Double,Double>>();
	}
	
	/**
	 * Constructor not requiring an underlying element.
	 * 
	 * @param group chart created for this group
	 * @param side optional, specify if a chart was created just for the border edge of the group's members
	 * @param logic the plot logic
	 */
	public GroupBorderEntity(int group, String side, PertPlotLogic logic)
	{
		super(null, logic);
		_group = group;
		_side = side;
		_memberCoordinates = new HashMap<GraphNode, Pair<Double,Double>>();
	}
	
	//-----------------------------------------------------------
	// Accessors
	//-----------------------------------------------------------
	
	@Override
	public int getGroup() {
		return _group;
	}
	
	/**
	 * Gets the side. This is null if we don't have a side.
	 */
	public String getSide()
	{
		return _side;
	}

	@Override
	public String toString() {
		
		// Text form depends on whether a side was given.
		if (_side == null)
			return "Group " + _group;
		else
			return "Group " + _group + " " + _side;
		
	}
	
	//-----------------------------------------------------------
	// Public Methods
	//-----------------------------------------------------------
	
	/**
	 * Preprocesses image location information, related to the centroid.
	 * 
	 * @param groupMembers members of the group
	 * @return centroid (mean location of all members)
	 */
	public Pair<Double,Double> setLocation(Collection<? extends GraphNode> groupMembers)
	{
		// Clears any earlier snapshot, so only the latest call's members are restored.
		_memberCoordinates.clear();
		
		double centroidX = 0, centroidY = 0;
		
		for (GraphNode member : groupMembers)
		{
			// Keys are the member nodes; a duplicate member overwrites its entry but is still
			// summed twice in the centroid.
			_memberCoordinates.put(member, new Pair<Double, Double>(member.getX(), member.getY()));
			centroidX += member.getX();
			centroidY += member.getY();
		}
		
		// With no members both divisions give NaN.
		centroidX /= groupMembers.size();
		centroidY /= groupMembers.size();
		
		// Subtract out centroid, to convert to relative location
		
		for (Pair<Double,Double> memberRelativeLocation : _memberCoordinates.values())
		{
			// Offsets are stored relative to the centroid: members at x 0 and 100 give centroid 50
			// and offsets -50 and 50.
			memberRelativeLocation.setFirst(memberRelativeLocation.getFirst() - centroidX);
			memberRelativeLocation.setSecond(memberRelativeLocation.getSecond() - centroidY);
		}
		
		return new Pair<Double,Double>(centroidX,centroidY);
	}
	
	/**
	 * Restores the nodes to their original locations.
	 * Use of this functionality assumes that the image itself is not being moved.
	 */
	public void restoreConfiguration()
	{
		// Determine the new centroid
		
		double centroidX = 0, centroidY = 0;
		
		// The centroid is taken from current member positions, so moving all members together
		// moves the restored layout with them.
		for (GraphNode member : _memberCoordinates.keySet())
		{
			centroidX += member.getX();
			centroidY += member.getY();
		}
		
		// With no members recorded the centroid is NaN, but the loop below has nothing to place.
		centroidX /= _memberCoordinates.size();
		centroidY /= _memberCoordinates.size();
		
		// Add back relative location.
		
		for (Map.Entry<GraphNode, Pair<Double, Double>> memberEntry : _memberCoordinates.entrySet())
		{
			Pair<Double,Double> offset = memberEntry.getValue();
			// Both offsets are added back to the current centroid.
			memberEntry.getKey().setLocation(centroidX + offset.getFirst(), centroidY + offset.getSecond());
		}
	}

}
