/*
 * Wraps a Flow model element for the GUI, passing scheduling, lock and activity queries through to
 * the model and announcing each change through the change handler. A set of activity identifiers,
 * filled from the model when the wrapper is built and updated on every add and remove, makes
 * repeated adds of the same activity do nothing. Activity identifiers are resolved to wrappers
 * through the global GUI data model, both for name and ancestry searches and for taking the
 * earliest start and latest end over all activities. A right-click builds and shows a popup
 * offering the edit dialog and the constraint wizard.
 */
package com.drarator.aurora.ui.logic.element;

import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.elements.Flow;
import com.drarator.aurora.model.elements.properties.FlowProperties;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.view.EditDialog;
import com.drarator.aurora.ui.view.SchedulingGuiUtil;
import com.drarator.aurora.ui.view.dynamicslots.DisplayedButtonManager;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.datachange.DataChangeEvent;
import com.drarator.aurora.util.datachange.DataChangeListener;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JPopupMenu;

@SuppressWarnings("serial")
public class FlowWrapper extends TaskWrapper implements FlowProperties, DataChangeListener
{
	/**
	 * Returned by getDefaultSlotNames only when the superclass gives no names for the modifier.
	 */
	public static final String[] defaultSlotNames = new String[] { "name",
		"plot name", "description", "schedule method", "early start date", "start date",
		"end date", "late end date" };
		
	public static final String[] ignoreSlotNames = new String[] { "constraints",
		"activities", "resource requirement" };
	
	/**
	 * Holds the identifiers of this flow's activities so that an add can be refused without
	 * scanning the model's list.
	 */
	Set<Identifier> _activitySanityCheck = new HashSet<Identifier>();
	
	public FlowWrapper(Identifier unique, PropertyMap properties, DisplayedButtonManager buttonMgr)
	{
		this(new Flow(unique, properties), buttonMgr);
	}
	
	public FlowWrapper(Flow flow, DisplayedButtonManager buttonMgr)
	{
		super(flow, buttonMgr);
		
		// Seeding after super means activities the Flow already holds are treated as duplicates by
		// later adds.
		_activitySanityCheck.addAll(Arrays.asList(getActivities()));
	}
	
	@Override
	public Flow getModelElement()
	{
		return (Flow)_modelElement;
	}

	public boolean isToBeScheduled()
	{
		return getModelElement().getToBeScheduled();
	}

	public void setToBeScheduled(boolean schedule)
	{
		getModelElement().setToBeScheduled(schedule);
		getChangeHandler().dataChanged(null, null);
	}
	
	/**
	 * Adds an ActivityWrapper to this flow.
	 * 
	 * @param activity
	 *            The ActivityWrapper to add to the flow.
	 */
	public void addActivity(ActivityWrapper activity)
	{
		Identifier actId = activity.getUniqueName();

		// A duplicate add returns quietly: the model is not touched and no change event is sent.
		if (_activitySanityCheck.contains(actId)) { return; }

		_activitySanityCheck.add(actId);

		getModelElement().addActivity(actId);

		// Sends the property name, no old value, the added wrapper as the new value and this flow
		// as the source.
		getChangeHandler().dataChanged("activities", null, activity, this);
	}
	
	/**
	 * Adds an ActivityWrapper to this flow.
	 * 
	 * @param activity
	 *            The ActivityWrapper to add to the flow.
	 */
	public void addActivity(int insertionIndex, ActivityWrapper activity)
	{
		Identifier actId = activity.getUniqueName();

		if (_activitySanityCheck.contains(actId)) { return; }

		_activitySanityCheck.add(actId);

		// The duplicate check runs first, so the index reaches the model only for identifiers not
		// already in the set.
		getModelElement().addActivity(insertionIndex, actId);

		getChangeHandler().dataChanged("activities", null, activity, this);
	}
	
	@Override
	public boolean isScheduled()
	{
		return getModelElement().getIsScheduled();
	}
	
	/**
	 * Removes the specified activity from this flow.
	 * 
	 * @param activityName
	 *            The identifier of the activity to remove from the flow.
	 */
	public void removeActivity(Identifier activityName)
	{
		// Removing an identifier that is absent leaves the set unchanged, but the model call and
		// the event still happen; the event carries the activity wrapper looked up from the data
		// model as the old value.
		_activitySanityCheck.remove(activityName);

		getModelElement().removeActivity(activityName);

		getChangeHandler().dataChanged("activities",
				GuiFacade.getGuiDataModel().getActivity(activityName), null,
				this);
	}
	
	public Identifier[] getActivities()
	{
		List<Identifier> activities = getModelElement().getActivities();
		
		// A null list from the model becomes an empty array, so callers can loop without a null
		// check.
		return (activities == null) ? new Identifier[0] : activities.toArray(new Identifier[activities.size()]);
	}

	public List<ActivityWrapper> getActivityElements()
	{
		SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
		List<ActivityWrapper> result = new ArrayList<ActivityWrapper>();

		for (Identifier id : getActivities())
		{
			result.add(dataModel.getActivity(id));
		}

		return result;
	}
	
	/**
	 * Tells whether this flow is locked.
	 * 
	 * @return true if this flow is locked.
	 */
	public boolean isLocked()
	{
		// Both a null flag and false count as unlocked.
		Boolean bIsLocked = getModelElement().getIsLocked();

		if (bIsLocked != null)
		{
			if (bIsLocked)
			{
				return true;
			}
		}

		return false;
	}
	
	@Override
	public String getSlotAddedMessage()
	{
		return "GuiAddFlowProperty";
	}
	
	@Override
	public String getSlotRemovedMessage()
	{
		return "GuiDestroyFlowProperty";
	}
	
	@Override
	public String getEditMessage()
	{
		return "GuiEditFlow";
	}
	
	@Override
	public String getDeleteMessage()
	{
		return "GuiDestroyFlow";
	}
	
	@Override
	public boolean doubleClick(SchedulingGuiDataModel dataModel, MouseEvent me)
	{
		EditDialog.showEditDialog((Component)me.getSource(), dataModel, this, "Edit Flow");
		
		return true;
	}
	
	@Override
	public boolean rightClick(SchedulingGuiDataModel dataModel, MouseEvent me)
	{
		// Building the menu is enough, since its constructor shows it at the click point.
		new FlowPopupMenu(dataModel, me);
		
		return true;
	}
	
	@Override
	public String[] getDefaultSlotNames(String modifier)
	{
		String[] slotNames = super.getDefaultSlotNames(modifier);
		
		if (slotNames == null)
		{
			return defaultSlotNames;
		}
		else
		{
			return slotNames;
		}
	}
	
	@Override
	public String[] getIgnoreSlotNames()
	{
		return ignoreSlotNames;
	}
	
	@Override
	public void changedState(DataChangeEvent dce)
	{
		// Any event from a watched source is passed on as a general change with no details.
		getChangeHandler().dataChanged(null, null);
	}
	
	protected boolean showConstraintWizard(SchedulingGuiDataModel dataModel)
	{
		// The wizard starts from a one-element list holding only this flow; the method returns
		// false whatever the wizard does.
		List<FlowWrapper> startElements = Arrays.asList(new FlowWrapper[] {this});
		
		dataModel.getConstraintGenerator().showConstraintWizard(startElements, dataModel.getFlowTreeData());
		
		return false;
	}
	
	@Override
	public Icon getIcon()
	{
		return isInstance() ? SchedulingGuiUtil.FLOW_INSTANCE_ICON : SchedulingGuiUtil.FLOW_ICON;
	}
	
	@Override
	public String toString()
	{
		return getDescriptiveName();
	}
	
	class FlowPopupMenu extends JPopupMenu
	{
		protected SchedulingGuiDataModel _dataModel;
		protected MouseEvent _me;
		
		public FlowPopupMenu(SchedulingGuiDataModel dataModel, MouseEvent me)
		{
			_dataModel = dataModel;
			_me = me;
			
			AbstractAction editActivity = new AbstractAction("Edit Flow")
			{
				@Override
				public void actionPerformed(ActionEvent ae)
				{
					// Replays the stored right-click event through doubleClick, so the edit dialog
					// is placed relative to the component that was clicked.
					doubleClick(_dataModel, _me);
				}
			};
			
			add(editActivity);
			
			AbstractAction newConstraint = new AbstractAction("Add Constraint")
			{
				@Override
				public void actionPerformed(ActionEvent ae)
				{
					showConstraintWizard(_dataModel);
				}
			};
			
			add(newConstraint);
			
			show(me.getComponent(), me.getX(), me.getY());
		}
	}
	
	public ActivityWrapper searchFlowForActivity(String name)
	{
		for (Identifier id : getActivities())
		{
			// Activities are checked in list order and the first whose descriptive name equals the
			// given text is returned; null if none match.
			ActivityWrapper act = (ActivityWrapper)GuiFacade.getGuiDataModel().getElement(id);
			
			if (act.getDescriptiveName().equals(name))
			{
				return act;
			}
		}
		
		return null;
	}
	
	public ActivityWrapper searchFlowForActivity(Identifier parentActivityType)
	{
		for (Identifier id : getActivities())
		{
			// Skips an entry equal to this flow's own identifier, so the flow is never returned as
			// its own activity.
			if(getUniqueName().equals(id))
			{
				continue;
			}
			
			if(checkIfDescendant(id, parentActivityType))
			{
				return (ActivityWrapper)GuiFacade.getGuiDataModel().getElement(id);
			}
		}
		
		return null;
	}
	
	protected boolean checkIfDescendant(Identifier activityId, Identifier parentId)
	{
		SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
		ActivityWrapper currActivity = (ActivityWrapper)dataModel.getElement(activityId);
		Identifier currParentId;
		
		// Walks up the parent chain and matches only ancestors, never the activity itself; e.g. A
		// with parent P whose parent is Q: asking for Q checks P (no), moves to P, checks Q (yes).
		// The walk stops with false when a parent is null or the lookup returns null.
		while(currActivity != null)
		{
			currParentId = currActivity.getParent();
			
			if(currParentId != null && currParentId.equals(parentId))
			{
				return true;
			}
			
			currActivity = (ActivityWrapper)(currParentId == null ? null : dataModel.getElement(currParentId));
		}
		
		return false;
	}

	public ShaiCalendar getEarliestActivityStartDate()
	{
		ShaiCalendar result = null;
		ShaiCalendar startDate;
		
		for(ActivityWrapper act : getActivityElements())
		{
			startDate = act.getStartDate();
			
			// While no date has been found, each activity's date is taken as it is, even null; so
			// for start dates [null, 5 March, 2 March] the result goes null, 5 March, 2 March.
			// With no activities the result is null.
			if(result == null)
			{
				result = startDate;
			}
			else if(startDate != null && startDate.before(result))
			{
				result = startDate;
			}
		}
		
		return result;
	}
	
	public ShaiCalendar getLatestActivityEndDate()
	{
		ShaiCalendar result = null;
		ShaiCalendar endDate;
		
		for(ActivityWrapper act : getActivityElements())
		{
			endDate = act.getEndDate();
			
			// Same scheme as the start date but keeping the latest date; nulls are passed over
			// once a date is held.
			if(result == null)
			{
				result = endDate;
			}
			else if(endDate != null && endDate.after(result))
			{
				result = endDate;
			}
		}
		
		return result;
	}
	
	public boolean isFullyScheduled()
	{
		// A flow with no activities counts as fully scheduled.
		for(ActivityWrapper act : getActivityElements())
		{
			if(act.getStartDate() == null || act.getEndDate() == null)
			{
				return false;
			}
		}
		
		return true;
	}
	
	public void setSelectedForScheduling(boolean b)
	{
		// The change goes through sendEditMessage under the property name rather than being
		// written to the model here.
		sendEditMessage("selected for scheduling", b);
	}
	
	public boolean getSelectedForScheduling()
	{
		Boolean b = this.getModelElement().getSelectedForScheduling();
		// A missing value counts as selected.
		return (b == null)?true:b;
	}
}
