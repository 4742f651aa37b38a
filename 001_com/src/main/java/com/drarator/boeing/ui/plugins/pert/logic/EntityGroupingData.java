/*
 * Keeps the mapping from element unique names to integer group ids and notifies registered
 * listeners after each grouping change. Entities are keyed only by their wrapped element's unique
 * name. A new group takes the lowest unused id, merging folds the later groups into the first, and
 * ungrouping removes entries and then dissolves any touched group left with one member. For
 * saving, the map becomes a list of element representatives paired with ids; restoring resolves
 * those representatives back to elements.
 */
package com.drarator.boeing.ui.plugins.pert.logic;

import com.google.common.collect.Lists;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.plot.logic.PlotEntity;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds grouping data for PERT PlotEntity instances.
 */
public class EntityGroupingData implements Externalizable
{
	private static final long serialVersionUID = -990429233880543233L;

	/**
	 * Indicates the entity is not part of any group
	 */
	public final static int NO_GROUP = -1;

	/**
	 * Maps element unique names to their group id.
	 */
	private Map<Identifier, Integer> _groupMap;
	/**
	 * Listeners are kept in registration order, and duplicates are allowed.
	 */
	private final List<I_ChangeListener> _changeListeners = new ArrayList<I_ChangeListener>();

	/**
	 * Interface that listeners can implement to get notified
	 * when grouping data has changed.
	 */
	public static interface I_ChangeListener
	{
		public void groupingDataChanged();
	}
	
	public EntityGroupingData()
	{
		_groupMap = new HashMap<Identifier, Integer>();
	}
	
	public EntityGroupingData(EntityGroupingData egd)
	{
		// Copies only the assignments into a new map; the new object starts with no listeners.
		_groupMap = new HashMap<Identifier, Integer>(egd._groupMap);
	}
	
	/**
	 * Adds to the existing map without clearing it and does not notify listeners; null input does
	 * nothing.
	 */
	public void restoreFromPersistentGroupings(List<PersistentEntityGrouping> groupings)
	{
		if (groupings == null)
		{
			return;
		}
		
		for (PersistentEntityGrouping grouping : groupings)
		{
			GuiModelElementWrapper element = grouping._elementRep.findElement();
			if (element != null)
			{
				_groupMap.put(element.getUniqueName(), grouping._groupId);
			}
		}
	}
	
	public List<PersistentEntityGrouping> buildPersistentGroupings()
	{
		List<PersistentEntityGrouping> groupings = Lists.newArrayList();
		for (Map.Entry<Identifier, Integer> entry : _groupMap.entrySet())
		{
			// Each key is resolved to its element through the global GUI data model at save time.
			GuiModelElementWrapper element = GuiFacade.getGuiDataModel().getElement(entry.getKey());
			int groupId = entry.getValue();
			groupings.add(new PersistentEntityGrouping(element, groupId));
		}
		
		return groupings;
	}
	
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
	{
		// Replaces the map with the one writeExternal stored; listeners are not notified.
		_groupMap = (Map<Identifier, Integer>)in.readObject();
	}
	
	@Override
	public void writeExternal(ObjectOutput out) throws IOException
	{
		out.writeObject(_groupMap);
	}
	
	public int getGroupId(PlotEntity plotEntity)
	{
		Identifier elementId = plotEntity.getGuiModelElement().getUniqueName();
		
		// A missing key means the entity is ungrouped and yields NO_GROUP.
		if (_groupMap.containsKey(elementId))
		{
			return _groupMap.get(elementId);
		}
		else
		{
			return NO_GROUP;
		}
	}
	
	/**
	 * Returns a list of element IDs that are part of the specified
	 * groupId.
	 */
	public List<Identifier> getGroup(int groupId)
	{
		// Scans the whole map, so cost grows with the number of grouped elements; an unknown id
		// gives an empty list.
		List<Identifier> elementIds = new ArrayList<Identifier>();
		for (Map.Entry<Identifier, Integer> entry : _groupMap.entrySet())
		{
			// The Integer value is unboxed here, so ids are compared by value rather than by
			// object identity.
			if (entry.getValue() == groupId)
			{
				elementIds.add(entry.getKey());
			}
		}
		
		return elementIds;	
	}
	
	public void createNewGroup(List<PlotEntity> entities)
	{
		// Entities already in another group move into the new one, because put replaces their old
		// id.
		int newGroupId = findAvailableGroupId();
		for (PlotEntity entity : entities)
		{
			_groupMap.put(entity.getGuiModelElement().getUniqueName(), newGroupId);
		}
		publishChangeMessage();
	}
	
	public int mergeGroups(List<Integer> groupIds)
	{
		// Expects at least one id. For example, merging [4, 1, 7] reassigns every member of groups
		// 1 and 7 to 4 and returns 4.
		int firstGroupId = groupIds.get(0);
		for (int i = 1; i < groupIds.size(); ++i)
		{
			int groupId = groupIds.get(i);
			for (Identifier elementId : getGroup(groupId))
			{
				_groupMap.put(elementId, firstGroupId);
			}
		}
		publishChangeMessage();
		return firstGroupId;
	}
	
	public void addToGroup(int groupId, List<PlotEntity> entities)
	{
		for (PlotEntity entity : entities)
		{
			// An entity already in another group is moved, since put replaces its old id.
			_groupMap.put(entity.getGuiModelElement().getUniqueName(), groupId);
		}
		publishChangeMessage();
	}
	
	public void ungroup(List<PlotEntity> entities)
	{
		// Affected ids are collected so groups that lost members can be checked after all removals
		// are done.
		Set<Integer> affectedGroups = new HashSet<Integer>();
		for (PlotEntity entity: entities)
		{
			if (entity == null)
			{
				continue;
			}
			
			GuiModelElementWrapper guiEl = entity.getGuiModelElement();
			if (guiEl == null)
			{
				continue;
			}
			
			Integer groupId = _groupMap.remove(guiEl.getUniqueName());
			if (groupId != null)
			{
				affectedGroups.add(groupId);
			}
		}
		// For example, removing one member of a two-member group leaves a single element under
		// that id, which is then removed too, so the group disappears.
		purgeSingleElementGroups(affectedGroups);
		publishChangeMessage();
	}
	
	public void addChangeListener(I_ChangeListener changeListener)
	{
		_changeListeners.add(changeListener);
	}
	
	public void removeChangeListener(I_ChangeListener changeListener)
	{
		_changeListeners.remove(changeListener);
	}
	
	public I_ChangeListener[] getChangeListeners()
	{
		// Returns a snapshot array, so callers may add or remove listeners while iterating over
		// it.
		return _changeListeners.toArray(new I_ChangeListener[_changeListeners.size()]);
	}

	private int findAvailableGroupId()
	{
		// Each candidate is checked with a linear contains over all assigned values. For example,
		// with ids 0, 1 and 3 in use, it returns 2.
		List<Integer> takenNumbers = new ArrayList<Integer>(_groupMap.values()); 
		for (int i=0; i < Integer.MAX_VALUE; ++i)
		{
			if (! takenNumbers.contains(i))
			{
				return i;
			}
		}
		return NO_GROUP;
	}
	
	private void publishChangeMessage()
	{
		// Listeners are called in registration order on the calling thread.
		for (I_ChangeListener changeListener : _changeListeners)
		{
			changeListener.groupingDataChanged();
		}
	}
	
	private void purgeSingleElementGroups(Set<Integer> affectedGroups)
	{
		for (Integer groupId : affectedGroups)
		{
			List<Identifier> elementIds = getGroup(groupId);
			if (elementIds.size() == 1)
			{
				_groupMap.remove(elementIds.get(0));
			}
		}
	}
}
