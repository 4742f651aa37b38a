/*
 * Keeps records of activity changes in one map per ORIGIN, each keyed by an IP string. The
 * constructor creates maps for VELOCITY, CMAD and MERGE. The two add methods fill CMAD and MERGE
 * one entry at a time, while the VELOCITY map is set only as a whole, through the private setter,
 * readExternal, clone or dehibernate. Lookups, removals, emptiness checks and the deletion scans
 * all go through that same origin-keyed map.
 */
package com.drarator.boeing.model.elements;

import com.drarator.aurora.database.hibernate.Dehibernatable;
import com.drarator.aurora.model.GenericPropertyMap;
import com.drarator.aurora.util.MasterCloner;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ActivityCSHistory implements Externalizable, Dehibernatable, Cloneable
{
	/**
	 * VELO_CMAD and VELO_MERGE get no map in the constructor, so the origin-keyed methods below
	 * throw NullPointerException for them unless a map for them was read in.
	 */
	public static enum ORIGIN
	{
		VELOCITY,
		CMAD,
		MERGE,
		VELO_CMAD,
		VELO_MERGE;
		
		/**
		 * Each current constant has its own case, so "unknown!" is returned only for a constant
		 * without one.
		 */
		public String toString()
		{
			switch (this)
			{
				case VELOCITY:
					return "Velocity";
				case CMAD:
					return "CMAD";
				case MERGE:
					return "Merge";
				case VELO_CMAD:
					return "Velocity / CMAD";
				case VELO_MERGE:
					return "Velocity / Merge";
				default:
					return "unknown!";
			}
		}
	}
	
	/**
	 * Creates empty maps for the three base origins, which the add, lookup and check methods
	 * expect to find.
	 */
	public ActivityCSHistory() 
	{
		_activityDataMaps.put(ORIGIN.VELOCITY, new HashMap<String, ActivityHistoryData>());
		_activityDataMaps.put(ORIGIN.CMAD, new HashMap<String, ActivityHistoryData>());
		_activityDataMaps.put(ORIGIN.MERGE, new HashMap<String, ActivityHistoryData>());
	}

	/**
	 * Stores a CMAD entry only if none exists yet for the IP and returns whether one already
	 * existed. For example, two calls with the same IP: the first returns false and stores, and
	 * the second prints a warning, returns true and keeps the first entry.
	 */
	public boolean addCmadIp(String ip, String originalCS, String potentialCS, GenericPropertyMap currentData, GenericPropertyMap potentialData)
	{
		boolean existed = _activityDataMaps.get(ORIGIN.CMAD).containsKey(ip);
		
		if (existed)
		{
			System.err.println("ActivityCSHistory.addCmadIP(): CMAD addition " + ip + " already existed!");
		}
		else
		{
			ExtendedActivityHistoryData actData = new ExtendedActivityHistoryData(ip, originalCS, potentialCS, false, ORIGIN.CMAD);
			actData.setCurrentData(currentData);
			actData.setPotentialData(potentialData);
			_activityDataMaps.get(ORIGIN.CMAD).put(ip, actData);
		}
		
		return(existed);
	}
	
	/**
	 * Follows the same first-one-wins rule as addCmadIp but stores a plain ActivityHistoryData
	 * with no current or potential property data.
	 */
	public boolean addMergeIp(String ip, String originalCs, String potentialCs)
	{
		boolean existed = _activityDataMaps.get(ORIGIN.MERGE).containsKey(ip);
		if (existed)
		{
			System.err.println("ActivityCSHistory.addMergeIP(): Merge addition " + ip + " already existed!");
		}
		else
		{
			ActivityHistoryData actData = new ActivityHistoryData(ip, originalCs, potentialCs, false, ORIGIN.MERGE);
			_activityDataMaps.get(ORIGIN.MERGE).put(ip, actData);
		}
		return existed;
	}
	
	/**
	 * Returns the HashMap's live key view, so removing a key through it removes the entry; an
	 * origin without a map throws NullPointerException.
	 */
	public Set<String> getIpSet(ORIGIN origin)
	{
		return _activityDataMaps.get(origin).keySet();
	}
	
	public ActivityHistoryData getActivityHistory(String ip, ORIGIN origin)
	{
		return _activityDataMaps.get(origin).get(ip);
	}
	
	/**
	 * Returns true only when an entry for the IP was present and has now been removed; an unknown
	 * IP gives false.
	 */
	public boolean removeActivityHistory(String ip, ORIGIN origin)
	{
		if (_activityDataMaps.get(origin).remove(ip) != null)
		{
			return true;
		}
		return false;
	}
	
	public boolean hasActivityHistory(ORIGIN origin)
	{
		return !_activityDataMaps.get(origin).isEmpty();
	}
	
	/**
	 * Returns true as soon as any of the three base origins holds at least one entry; the combined
	 * VELO_ origins are not checked.
	 */
	public boolean hasUnaddressedChanges()
	{
		return (hasActivityHistory(ORIGIN.CMAD) || hasActivityHistory(ORIGIN.VELOCITY) || hasActivityHistory(ORIGIN.MERGE));
	}

	/**
	 * The map that is read replaces the one the constructor built, so the instance ends up with
	 * exactly the origins that were written, which need not be all three.
	 */
	@SuppressWarnings({"unchecked"})
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
	{
		_activityDataMaps = (Map<ORIGIN, Map<String, ActivityHistoryData>>)in.readObject();
	}

	public void writeExternal(ObjectOutput out) throws IOException
	{
		out.writeObject(_activityDataMaps);
	}
	
	/**
	 * Although declared below the constructor, this initialiser runs before the constructor body,
	 * so the map exists when the constructor puts into it.
	 */
	private Map<ORIGIN, Map<String, ActivityHistoryData>> _activityDataMaps = new HashMap<ORIGIN, Map<String,ActivityHistoryData>>();
	
	private Map<String,ActivityHistoryData> getVelocityDataMap()
	{
		return(_activityDataMaps.get(ORIGIN.VELOCITY));
	}
	/**
	 * Replaces only the VELOCITY map and leaves the other origins' maps as they are.
	 */
	private void setVelocityDataMap(Map<String,ActivityHistoryData> dataMap)
	{
		_activityDataMaps.remove(ORIGIN.VELOCITY);
		_activityDataMaps.put(ORIGIN.VELOCITY, dataMap);
	}
	
	static final long serialVersionUID = 8730393008723958832L;
	
	/**
	 * Scans VELOCITY entries only and stops at the first one flagged for deletion; an empty map
	 * gives false.
	 */
	public boolean containsDeletedElements()
	{
		for (String ip : getIpSet(ORIGIN.VELOCITY))
		{
			ActivityHistoryData actData = getActivityHistory(ip, ORIGIN.VELOCITY);
			if (actData != null)
			{
				if (actData.getToDelete())
				{
					return true;
				}
			}
		}				
		
		return false;
	}
	
	/**
	 * Uses the same filter as containsDeletedElements but collects every flagged VELOCITY entry.
	 * The order follows HashMap key iteration, so it is not fixed, and an empty list means none
	 * are flagged.
	 */
	public List<ActivityHistoryData> getDeletedElements()
	{
		ArrayList<ActivityHistoryData> retList = new ArrayList<ActivityHistoryData>();
		
		for (String ip : getIpSet(ORIGIN.VELOCITY))
		{
			ActivityHistoryData actData = getActivityHistory(ip, ORIGIN.VELOCITY);
			if (actData != null)
			{
				if (actData.getToDelete())
				{
					retList.add(actData);
				}
			}
		}		
		
		return retList;
	}
	
	/**
	 * Builds a fresh instance, then replaces its constructor-made maps with the result of
	 * MasterCloner.clone on this instance's map.
	 */
	public Object clone() throws CloneNotSupportedException 
	{
		ActivityCSHistory history = new ActivityCSHistory();
		history._activityDataMaps = MasterCloner.clone(_activityDataMaps);
		return history;
	}

	/**
	 * Swaps the map for a MasterCloner result, then stamps each VELOCITY entry with VELOCITY as
	 * its origin and its key as its IP. The null check covers a map read in without a VELOCITY
	 * entry.
	 */
	public void dehibernate() 
	{
		_activityDataMaps = MasterCloner.clone(_activityDataMaps);
		
		//Assign each map key as the data's IP.
		Map<String,ActivityHistoryData> velData = getVelocityDataMap();
		if (velData != null)
		{
			for (String ip : velData.keySet())
			{
				ActivityHistoryData history = velData.get(ip);
				history.setConflictOrigin(ORIGIN.VELOCITY);
				history.setIp(ip);
			}
		}
	}
}
