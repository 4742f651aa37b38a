/*
 * Holds one activity's work assignment: a label, a calendar id, a list of resource or resource-set
 * ids, calendar and flow-based start and end values, and the fixed activity id. Besides plain
 * accessors, it classifies the assignment against a SchedulingGuiDataModel. getWorkAssignmentType
 * checks the root calendar first, then the date span, and then compares the workdays of the
 * assignment's own calendar (from areAllWorkdaysTheSame) with the union of its resources' workdays
 * (from deriveWorkdaysFromResources). Day indices run from 0 to the routine period minus one of a
 * calendar's first routine.
 */
package com.drarator.boeing.ui.view.workassignments;

import com.google.common.base.Objects;
import com.drarator.aurora.model.elements.calendar.DailyRoutine;
import com.drarator.aurora.model.elements.calendar.Routine;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.ResourceSetWrapper;
import com.drarator.aurora.ui.logic.element.ResourceWrapper;
import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class is the in-memory representation of a work assignment. 
 */
public class WorkAssignment
{
   //---------------------------------------------------------------------

   public static enum WorkAssignmentType { ONE_TIME, ONE_TIME_ROOT_CAL, EVERY_DAY, SELECTED_DAYS }
   
   
   //---------------------------------------------------------------------


   private final List<Identifier> _resources = new ArrayList<Identifier>(); 
   /**
    * Calendar start and end stay null until set; getWorkAssignmentType treats a null value as "not
    * a short span".
    */
   private ShaiCalendar _calStart;
   private ShaiCalendar _calEnd;
   /**
    * Flow-based start and end are kept as Integers, so null is a valid, unset value.
    */
   private Integer _flowStart;
   private Integer _flowEnd;
   /**
    * The activity id is final and is the key WorkAssignmentModel stores this assignment under.
    */
   private final Identifier _activityId;

   private String _label; 
   /**
    * May be null; areAllWorkdaysTheSame then returns false without reading any calendar.
    */
   private Identifier _calendar;

   //---------------------------------------------------------------------

   public WorkAssignment( String label, Identifier calendar,
   	List<Identifier> resources,
   	ShaiCalendar calStart,
   	ShaiCalendar calEnd,
   	Integer flowStart,
   	Integer flowEnd, 
   	Identifier activityId )
   {
   	_activityId = activityId;
   	
   	_label = label;
   	_calendar = calendar;
   	// The caller's entries are copied into the internal list, so later changes to the caller's
   	// list don't reach this assignment.
   	_resources.addAll( resources );
   	_calStart = calStart;
   	_calEnd = calEnd;
   	_flowStart = flowStart;
   	_flowEnd = flowEnd;
   }

   //---------------------------------------------------------------------
   
   public Identifier getActivity()
   {
   	return _activityId;
   }
   

   //---------------------------------------------------------------------

   
   public String getLabel()
	{
		return _label;
	}

   public void setLabel( String label )
   {
   	_label = label;
   }

   //---------------------------------------------------------------------

   public ShaiCalendar getCalendarStart()
   {
   	return _calStart;
   }
   
   //---------------------------------------------------------------------

   public ShaiCalendar getCalendarEnd()
   {
   	return _calEnd;
   }
   
   //---------------------------------------------------------------------

   public void setCalendarStart( ShaiCalendar date )
   {
   	_calStart = date;
   }
   
   //---------------------------------------------------------------------

   public void setCalendarEnd( ShaiCalendar date )
   {
   	_calEnd = date;
   }
   
   //---------------------------------------------------------------------

   public void setFlowStart( Integer date )
   {
   	_flowStart = date;
   }
   
   //---------------------------------------------------------------------

   public void setFlowEnd( Integer date )
   {
   	_flowEnd = date;
   }
  
   //---------------------------------------------------------------------

   public Integer getFlowStart()
   {
   	return _flowStart;
   }
   
   //---------------------------------------------------------------------

   public Integer getFlowEnd()
   {
   	return _flowEnd;
   }
   
   //---------------------------------------------------------------------
   
   public Identifier getCalendar()
   {
   	return _calendar;
   }
   
   //---------------------------------------------------------------------

   public void setCalendar( Identifier calendar )
   {
   	_calendar = calendar;
   }
   
   //---------------------------------------------------------------------

   public void addResource( Identifier id )
   {
   	_resources.add( id );
   }
   
   //---------------------------------------------------------------------

   public void setResources( Collection<? extends Identifier> ids )
   {
   	// Replaces rather than merges: after clear and addAll the list holds exactly the given ids,
   	// duplicates included.
   	_resources.clear();
   	_resources.addAll( ids );
   }
   
   //---------------------------------------------------------------------
   
   public List<Identifier> getResources()
   {
   	// Returns a new list each call, so callers can't modify the internal resource list through it.
   	return new ArrayList<Identifier>( _resources );
   }
   
   //---------------------------------------------------------------------
   
   public WorkAssignmentType getWorkAssignmentType( SchedulingGuiDataModel dataModel )
	{
		// The global value is cast without a check, so it must be an Identifier or null.
		Identifier rootCalendar = (Identifier)dataModel.getGlobalValue( "rootCalendarId" );
		// Objects.equal treats two nulls as equal, so an assignment with no calendar counts as
		// using the root calendar when no root calendar id is set.
		boolean usesRootCalendar = Objects.equal( getCalendar(), rootCalendar );
		
		// The order of the checks decides the result: a root-calendar assignment is
		// ONE_TIME_ROOT_CAL even if its dates span one day or less.
		if( usesRootCalendar )
		{
			return WorkAssignmentType.ONE_TIME_ROOT_CAL;
		}
		else if( getCalendarStart() != null &&
				getCalendarEnd() != null &&
				getCalendarEnd().getDayDifference( getCalendarStart() ) <= 1.0 )
		{
			// The span check uses days as a fraction: an end half a day after the start gives 0.5
			// <= 1.0, so the type is ONE_TIME, while a span of 3 days falls through to the workday
			// comparison.
			return WorkAssignmentType.ONE_TIME;
		}
		else if( isEveryDay(dataModel) )
		{
			return WorkAssignmentType.EVERY_DAY;
		}
		else
		{
			return WorkAssignmentType.SELECTED_DAYS;
		}
	}

	
   //---------------------------------------------------------------------

	private boolean isEveryDay( SchedulingGuiDataModel dataModel )
	{
		List<Integer> selectedWorkdays = new ArrayList<Integer>();
		// Called only to fill selectedWorkdays; whether the shifts match is ignored here.
		areAllWorkdaysTheSame( dataModel, selectedWorkdays );

		Set<Integer> everyday = deriveWorkdaysFromResources( dataModel );
		// Aliases the freshly built set instead of copying it, which is fine because no one else
		// holds that set.
		Set<Integer> difference = everyday;
		// Example: resources work days {0,1,2,3,4} and the calendar's workdays are {0,2,4}, so
		// {1,3} remain and the type is SELECTED_DAYS; if the calendar also has 1 and 3, the set
		// ends up empty and the result is EVERY_DAY.
		difference.removeAll( selectedWorkdays );

		return difference.isEmpty();
	}


   //---------------------------------------------------------------------

   public boolean areAllWorkdaysTheSame( SchedulingGuiDataModel dataModel, List<Integer> outWorkdays )
   {
   	if( _calendar == null )
   		return false;
   	else
   	{
   		SchedulingCalendarWrapper calendar = dataModel.getCalendarElement( _calendar );
   		// Only the first routine of the calendar is examined; the calendar must have at least one
   		// routine.
   		Routine routine = calendar.getRoutines().get( 0 );
   		List<DailyRoutine.Shift> referenceShifts = null;
   		boolean same = true;
   		
   		int routinePeriod = routine.getRoutinePeriod();
			for( int dayIndex = 0; dayIndex < routinePeriod; ++dayIndex )
   		{
   			if( routine.isWorkday( dayIndex ) )
   			{
   				List<DailyRoutine.Shift> shifts = routine.getDailyRoutine( dayIndex ).getShifts();
   				
   				// The first workday's shift list becomes the reference; if it is null, the next
   				// workday becomes the reference instead.
   				if( referenceShifts == null )
   				{
   					referenceShifts = shifts;
   				}
   				else if( shifts != null )
   				{
   					if( !referenceShifts.equals( shifts ) )
   					{
   						// The loop does not stop on a mismatch, so outWorkdays always ends up
   						// holding every workday index of the routine.
   						same = false;
   					}
   				}
   				
   				outWorkdays.add( dayIndex );
   			}
   		}
   		
   		return same;
   	}
   }

   //---------------------------------------------------------------------

   public Set<Integer> deriveWorkdaysFromResources( SchedulingGuiDataModel dataModel )
	{
		return deriveWorkdaysFromResources( dataModel, _resources );
	}

   //---------------------------------------------------------------------

   public Set<Integer> deriveWorkdaysFromResources( SchedulingGuiDataModel dataModel, List<Identifier> resourceIds )
	{
   	Set<Integer> workdays = new HashSet<Integer>();
		
		// With no resources, all seven day indices 0 to 6 count as workdays.
		if( resourceIds.isEmpty() )
		{
			for( int day = 1; day <= 7; ++day )
			{
				workdays.add( day - 1 );
			}
		}
		
		for( Identifier resourceOrSetId : resourceIds )
		{
			GuiModelElementWrapper element = dataModel.getElement( resourceOrSetId );
			
			// A resource set adds the workdays of each member resource; any other element is cast
			// to ResourceWrapper and must be one.
			if( element instanceof ResourceSetWrapper )
			{
				ResourceSetWrapper resourceSet = (ResourceSetWrapper)element;
				for( Identifier resourceId : resourceSet.getResources() )
				{
					addWorkdaysFromResource( dataModel, dataModel.getResource( resourceId ), workdays );
				}
			}
			else
			{
				ResourceWrapper resource = (ResourceWrapper)element;
				addWorkdaysFromResource( dataModel, resource, workdays );
			}
		}
		
		// The result is a union, so a day index appears once however many resources work on it.
		return workdays;
	}
    //---------------------------------------------------------------------

   private void addWorkdaysFromResource( SchedulingGuiDataModel dataModel, ResourceWrapper resource,
			Set<Integer> outWorkdays )
	{
		Identifier calendarId = resource.getCalendar();
		
		if( calendarId != null )
		{
			SchedulingCalendarWrapper calendar = dataModel.getCalendarElement( calendarId );
			// As in areAllWorkdaysTheSame, only the first routine is used, and its period may
			// differ from seven days.
			Routine routine = calendar.getRoutines().get( 0 );
			
			int routinePeriod = routine.getRoutinePeriod();
			for( int dayIndex = 0; dayIndex < routinePeriod; ++dayIndex )
			{
				if( routine.isWorkday( dayIndex ) )
				{
					outWorkdays.add( dayIndex );
				}
			}
		}
		else
		{
			// Without a calendar the resource works every day of the week.
			for( int day = 1; day <= 7; ++day )
			{
				outWorkdays.add( day - 1 );
			}
		}
	}
}
