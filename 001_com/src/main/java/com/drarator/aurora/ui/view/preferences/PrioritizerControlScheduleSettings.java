package com.drarator.aurora.ui.view.preferences;

import com.google.common.collect.Lists;
import com.drarator.aurora.domain.temporal.filehandler.filer.TemporalFileManager;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.MasterCloner;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds two lists of prioritizer names: a fixed-order list the dialog shows but cannot reorder,
 * and a flex-order list the user can reorder; getAllPriorityMethods puts the fixed list first.
 */
public class PrioritizerControlScheduleSettings extends ScheduleSettings implements Externalizable
{
  static final long		serialVersionUID				= -8099732630036555607L;

	public static final boolean AUGMENT_WITH_NEW = false;
	
  protected static String[] DEFAULT_FIXED = { "method coherence prioritizer", "constrained validity prioritizer", "dummy prioritizer",  "milestone prioritizer",
  																							"work assignment prioritizer", 
  																							"frozen prioritizer" };
  
  
  protected static String[] DEFAULT_FLEX = { "line late end prioritizer", "propagated risk prioritizer", "defined risk prioritizer",
  																					 "on hold delay prioritizer", "latest EPD prioritizer",
  																					 "latest part prioritizer", "subsequent duration prioritizer", "critical path prioritizer",
  																					 "area based prioritizer" };
  	
  protected List<String> _fixedOrderPriorityMethods;
  protected List<String> _flexOrderPriorityMethods;
	
	public PrioritizerControlScheduleSettings() {}
	
	public PrioritizerControlScheduleSettings(PrioritizerControlScheduleSettings origin)
	{
		super(origin);
		// Copies the lists through MasterCloner so that reordering in one settings object does not
		// leak into the origin.
		_fixedOrderPriorityMethods = MasterCloner.clone(origin._fixedOrderPriorityMethods);
		_flexOrderPriorityMethods = MasterCloner.clone(origin._flexOrderPriorityMethods);
	}
	
	@Override
	public void init(ConfigObject config)
	{
		super.init(config);
		// Subclasses may change state here that getDefaultFixedMethods or getDefaultFlexMethods
		// read, so the lists are built after this call.
		initCustomParameters(config);
		initMethodLists(); //need to set the method lists after the custom parameter initialization
	}

	protected void initCustomParameters(ConfigObject config)
	{
		//hook for subclasses to set custom parameters that differ from the defaults
	}
	
	@Override
	public void updateScheduleSettingsFrom(ScheduleSettings genSource)
	{
		// The cast throws ClassCastException if the source is another ScheduleSettings subtype.
		PrioritizerControlScheduleSettings source = (PrioritizerControlScheduleSettings) genSource;
		
		// The fixed list is taken by reference, so this object and the source share one list from
		// here on.
		setFixedOrderPriorityMethods(source.getFixedOrderPriorityMethods());
		
		// The flex list keeps its own order: only names missing here are appended from the source,
		// in source order, and names the source dropped stay.
		List<String> flexOrderMethods = getFlexOrderPriorityMethods();
		Set<String> currFlexOrderMethods = new HashSet<String>(flexOrderMethods);
		
		// Runs before the merge, so the set also holds any names added here and those are not
		// appended a second time.
		updateScheduleSettings(flexOrderMethods, currFlexOrderMethods);
		
		for (String newFlexMethod: source.getFlexOrderPriorityMethods())
		{
			if (!currFlexOrderMethods.contains(newFlexMethod))
				flexOrderMethods.add(newFlexMethod);
		}
			
		super.updateScheduleSettingsFrom(source);
	}

	protected void updateScheduleSettings(List<String> flexOrderMethods, Set<String> currFlexOrderMethods)
	{
		// Applies only when ConfigObject.DOMAIN is "Boeing"; every other domain returns with the
		// lists unchanged.
		if (!ConfigObject.DOMAIN.equals("Boeing")) 
			return;
		
		if (currFlexOrderMethods.contains("line late end prioritizer")) 
		{
			if (currFlexOrderMethods.contains("line early start prioritizer")) 
			{ //make sure we don't have two copies of this: remove later instances after the first
				// Starts one past the first occurrence, so the first copy keeps its place and only
				// later duplicates go.
				for (int i = flexOrderMethods.indexOf("line early start prioritizer") + 1; i < flexOrderMethods.size(); i++) 
				{
					String method = flexOrderMethods.get(i);
					if ("line early start prioritizer".equals(method)) 
					{
						flexOrderMethods.remove(i);
						// Steps back after a removal so the element shifted into slot i is still
						// checked.
						i--;
					}
				}
			} 
			else
			{
				// Inserts at the index of "line late end prioritizer", so the early-start entry
				// lands directly before it.
				flexOrderMethods.add(flexOrderMethods.indexOf("line late end prioritizer"), "line early start prioritizer");
				currFlexOrderMethods.add("line early start prioritizer");
			}
		}
		
		if (!currFlexOrderMethods.contains("critical window prioritizer"))
		{
			// Reached only for the "Boeing" domain, so the window prioritizer always goes to the
			// head of the flex list here.
			if ("Boeing".equals(ConfigObject.DOMAIN))  //end-of-line window should get highest priority
				flexOrderMethods.add(0, "critical window prioritizer");
			else
				flexOrderMethods.add("critical window prioritizer");
			// Keeps the set in step with the list so the caller's merge does not append this name
			// again.
			currFlexOrderMethods.add("critical window prioritizer");
		}
	}

	protected void initMethodLists()
	{
		//Start from the default method lists
		String[] defaultFixed = getDefaultFixedMethods();
		// Copies into a new ArrayList so edits and reorders never write into the shared static
		// default arrays.
		_fixedOrderPriorityMethods = Lists.newArrayList(defaultFixed);  //use exact list to start with, so create new list for individual preference
		
		String[] defaultFlex = getDefaultFlexMethods();
		_flexOrderPriorityMethods = Lists.newArrayList(defaultFlex);  //use exact list to start with, so create new list for individual preference
	}
	
	protected String[] getDefaultFixedMethods() { return DEFAULT_FIXED; }
	
	protected String[] getDefaultFlexMethods() { return DEFAULT_FLEX; }

	@Override
	public List<String> getFixedOrderPriorityMethods()
	{
		return _fixedOrderPriorityMethods;
	}

	public void setFixedOrderPriorityMethods(List<String> fixedOrderPriorityMethods)
	{
		_fixedOrderPriorityMethods = fixedOrderPriorityMethods;
	}

	/**
	 * Synchronize the custom parameter keys of this object with those of <code>newSettings</code>: 
	 * keys missing here are added with the values of <code>newSettings</code>, 
	 * keys not present in <code>newSettings</code> are removed.   
	 * @param newSettings The new settings with updates for custom (supplemental) parameters
	 */
	public void synchCustomProps(ScheduleSettings newSettings)
	{
		// Starts with every key; the loop removes the keys that also appear in newSettings, and
		// whatever is left gets deleted.
		Set<String> oldCustom = new HashSet<String>(_supplementalParameters.keySet()); //record old keys
		
		//put the new entries in this object, keeping track of keys that are still current
		for (String key: newSettings._supplementalParameters.keySet()) 
		{
			// Values of keys already present are kept; only the key set is aligned with
			// newSettings.
			if (!_supplementalParameters.containsKey(key))
			{
				_supplementalParameters.put(key, newSettings._supplementalParameters.get(key));
			}
			else
				oldCustom.remove(key);
		}
		
		for (String oldKey: oldCustom)
		{  //get rid of keys no longer used
			_supplementalParameters.remove(oldKey);
		}
	}
	
	@Override
	public List<String> getFlexOrderPriorityMethods()
	{
		return _flexOrderPriorityMethods;
	}
	
	@Override
	public List<String> getAllPriorityMethods()
	{
		// Null lists become empty here, so after this call both fields are non-null.
		if (_fixedOrderPriorityMethods == null)
			_fixedOrderPriorityMethods = Lists.newArrayList();
		
		if (_flexOrderPriorityMethods == null)
			_flexOrderPriorityMethods = Lists.newArrayList();
		
		// Returns a new list, so changes to the result do not affect the settings.
		List<String> fullList = new ArrayList<String>(_fixedOrderPriorityMethods.size() + _flexOrderPriorityMethods.size());
		fullList.addAll(_fixedOrderPriorityMethods);
		fullList.addAll(_flexOrderPriorityMethods);
		return fullList;
	}
	
	@SuppressWarnings("unused")
	private void coordinateLists(List<String> newList, List<String> fixedList)
	{
		System.out.println("Coordinating ");
		System.out.println("\t"+newList);
		System.out.println("\t"+fixedList);
		
		for (String fixed: fixedList)
		{
			if (!newList.contains(fixed))
				newList.add(fixed);
		}
		
		//now remove items from the new list not appearing in the fixed list.
		List<Integer> toRemove = new LinkedList<Integer>();
		for (int i = 0; i < newList.size(); i++)
		{
			if (!fixedList.contains(newList.get(i)))
			{
				toRemove.add(i);
			}
		}
		
		// Walks the indices from last to first so earlier indices stay valid after each removal;
		// toRemove is in ascending order.
		for (int j = toRemove.size() - 1; j >= 0; j--)
		{
			int removeIndex = toRemove.get(j);   //need to remove from last to first so don't have to recompute the array indices
			// removeIndex is an int, so List.remove(int) removes by position, not by value.
			newList.remove(removeIndex);
		}
	}

	@Override
	public int getRequiredPriorityMethodCount()
	{
		// Throws NullPointerException if init or readExternal has not set the fixed list.
		return _fixedOrderPriorityMethods.size();
	}

	public void setFlexOrderPriorityMethods(List<String> flexOrderMethods)
	{
		_flexOrderPriorityMethods = flexOrderMethods;
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException
	{  
		out.writeObject(_fixedOrderPriorityMethods);
		out.writeObject(_flexOrderPriorityMethods);
		// Leaves out the supplemental map when saving for a previous revision at or before "51";
		// readExternal then fails to read it and keeps its current map.
		if (!FileManager.SAVE_FOR_PREV_REV || !TemporalFileManager.isVersionEqualOrBefore(TemporalFileManager.PREV_VERSION, "51")) 
		{
			out.writeObject(_supplementalParameters);
		}
	}

  @SuppressWarnings("unchecked")
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
	{
		_fixedOrderPriorityMethods = (List<String>) in.readObject();
		_flexOrderPriorityMethods = (List<String>) in.readObject();
		try
		{
			// A failed read is only printed, so _supplementalParameters keeps whatever value it
			// already had.
			_supplementalParameters = (Map) in.readObject();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
