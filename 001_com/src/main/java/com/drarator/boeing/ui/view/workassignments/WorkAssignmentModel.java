/*
 * Keeps one WorkAssignment per flagged activity of a SchedulingGuiDataModel and tells
 * WorkAssignmentListeners about every change. The constructor loads assignments for activities
 * whose "work assignment" property is TRUE, then listens to the activity tree for added and
 * removed activities. Each loaded activity also gets an ElementListener on its own change handler
 * and on its calendar's change handler. That listener reloads, removes or refreshes the assignment
 * depending on the changed property. Every listener registration goes through one
 * DataChangeListenerRegistry, so cleanup() detaches them all at once.
 */
package com.drarator.boeing.ui.view.workassignments;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.MessageCallbackHelper;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.ResourceOptionElementWrapper;
import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.Callback;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.datachange.DataChangeEvent;
import com.drarator.aurora.util.datachange.DataChangeListener;
import com.drarator.aurora.util.datachange.DataChangeListenerRegistry;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class holds the work assignments of the activities in the data model and keeps them up to date. 
 */
public class WorkAssignmentModel
{
   //---------------------------------------------------------------------

	private class ElementListener implements DataChangeListener
	{
		/**
		 * Fixed per listener, so the same listener instance serves both the activity and its
		 * calendar change handlers.
		 */
		private final Identifier _activityId;
		
		public ElementListener( Identifier activityId )
		{
			_activityId = activityId;
		}
		
	   //---------------------------------------------------------------------

		@Override
		public void changedState( DataChangeEvent change )
		{
			if( "work assignment".equals( change.getPropertyName() ) )
			{
				// Only an explicit TRUE loads the assignment; FALSE, null or any other value
				// removes it.
				if( Boolean.TRUE.equals( change.getNewValue() ) )
				{
					ActivityWrapper activity = _dataModel.getActivity( _activityId );
					loadWorkAssignment( activity );
				}
				else
				{
					removeWorkAssignment( _activityId );
				}
			}
			else
			{
				// Any other property change on the activity or its calendar refreshes the
				// assignment; this does nothing if the activity has no assignment stored.
				updateWorkAssignment( _activityId );
			}
		}
	}
	   
   //---------------------------------------------------------------------

	private class ModelListener implements DataChangeListener
	{
		@Override
		public void changedState( DataChangeEvent change )
		{
			if( "add activity".equals( change.getPropertyName() ) )
			{
				// For both tree events the new value holds the activity id and is cast without a
				// check.
				Identifier activityId = (Identifier)change.getNewValue();
				ActivityWrapper activity = _dataModel.getActivity( activityId );
				loadWorkAssignment( activity );
			}
			else if( "remove activity".equals( change.getPropertyName() ) )
			{
				Identifier activityId = (Identifier)change.getNewValue();
				// Clearing the registration mark lets a later "add activity" for the same id
				// register element listeners again.
				_registeredActivities.remove( activityId );
				removeWorkAssignment( activityId );
			}
		}
	}
	
   //---------------------------------------------------------------------

	
	private final Map<Identifier, WorkAssignment> _assignmentMap = new LinkedHashMap<Identifier, WorkAssignment>();
	private final List<WorkAssignmentListener> _listeners = Lists.newArrayList();
	/**
	 * Ids of activities that already have element listeners; this guards against registering
	 * twice.
	 */
	private final Set<Identifier> _registeredActivities = new HashSet<Identifier>();
	private final DataChangeListenerRegistry _listenerRegistry = new DataChangeListenerRegistry();
	private final SchedulingGuiDataModel _dataModel;

	
   //---------------------------------------------------------------------

   public WorkAssignmentModel( SchedulingGuiDataModel dataModel )
   {
   	_dataModel = dataModel;
   	// Existing assignments are loaded before the tree listener is attached, so activities present
   	// at construction are not loaded twice through "add activity" events.
   	loadAssignments();
   	
   	_listenerRegistry.add( _dataModel.getActivityTreeData(), new ModelListener() );
   }
   
   //---------------------------------------------------------------------
   
   public void cleanup()
   {
   	// Detaches the tree listener and every element listener; the stored assignments and
   	// WorkAssignmentListeners stay as they are.
   	_listenerRegistry.removeAll();
   }
   
   //---------------------------------------------------------------------
   
   public void sendCreateMessage( final Callback<WorkAssignment> callback )
   {
   	Map<String, Boolean> createParams = new HashMap<String, Boolean>();
   	// For one configured domain, the create request asks for the root calendar, which later makes
   	// the assignment classify as ONE_TIME_ROOT_CAL.
   	if( ConfigObject.DOMAIN.equals( "Sample Research Site" ) )
   	{
   		createParams.put( "Use Root Calendar", Boolean.TRUE );
   	}
   	
   	new MessageCallbackHelper( GuiFacade.getDispatcher().asPubSub(),
   			"DomainInsertWorkAssignment",
   			new Callback<AuroraMessage>()
			{
				@Override
				public void callback( AuroraMessage message )
				{
					// The reply carries the new activity's id in "uniqueName"; the callback
					// receives whatever is stored under it, or null if nothing is loaded for that
					// id yet.
					Identifier activityId = (Identifier)message.getField( "uniqueName" );
					callback.callback( getAssignment( activityId ) );
				}
			} ).setSubscriptionPriority( 2 ).sendMessage(
					new AuroraMessage( "GuiCreateWorkAssignment",
							createParams ) );
   }

   //---------------------------------------------------------------------

   private void loadAssignments()
   {
   	// Only activities whose flag is already TRUE are loaded here, so only they get element
   	// listeners at startup.
   	for( Identifier id : _dataModel.getAllActivityIds( true ) )
   	{
   		ActivityWrapper activity = _dataModel.getActivity( id );
   		if( Boolean.TRUE.equals( activity.getPropertyValue( "work assignment" ) ) )
   			{
   				loadWorkAssignment( activity );
   			}
   		}
   	}

   //---------------------------------------------------------------------

	public WorkAssignment getAssignment( Identifier activity )
   {
   	return _assignmentMap.get( activity );
   }

   //---------------------------------------------------------------------

   public Collection<? extends WorkAssignment> getAssignments()
   {
   	// The map's live values view, in insertion order; it reflects later additions and removals.
   	return _assignmentMap.values();
   }
   
   //---------------------------------------------------------------------

   private void loadWorkAssignment( ActivityWrapper activity )
   {
		if( Boolean.TRUE.equals( activity.getPropertyValue( "work assignment" ) ) )
		{
			WorkAssignment assignment = createWorkAssignment( activity );

			// Putting an existing key replaces its assignment, and listeners get
			// workAssignmentAdded again rather than an update.
			_assignmentMap.put( activity.getUniqueName(), assignment );
			
			List<WorkAssignmentListener> copy;
			
			synchronized( _listeners )
			{
				// Listeners are copied under the lock and called outside it, so a callback can add
				// a listener without disturbing the loop.
				copy = Lists.newArrayList( _listeners );
			}
			
			for( WorkAssignmentListener listener : copy )
			{
				listener.workAssignmentAdded( assignment );
			}
		}
		
		// Element listeners are registered for every loaded activity, even without the flag set,
		// so that turning the flag on later is noticed. Loading the same activity twice registers
		// no second listener.
		if( _registeredActivities.add( activity.getUniqueName() ) )
		{
			ElementListener listener = new ElementListener( activity.getUniqueName() );
			// The activity's calendar must resolve to a calendar element, because its change
			// handler is dereferenced immediately.
			SchedulingCalendarWrapper calendar = _dataModel.getCalendarElement( activity.getCalendar() );
			_listenerRegistry.add( activity.getChangeHandler(), listener );
			_listenerRegistry.add( calendar.getChangeHandler(), listener );
		}
   }

   //---------------------------------------------------------------------

	protected WorkAssignment createWorkAssignment( ActivityWrapper activity )
	{
		// Overridable; updateWorkAssignmentProperties sets the same fields from the same sources
		// and must stay in step with it.
		return new WorkAssignment(
				activity.getDescriptiveName(),
				activity.getCalendar(),
				getResourceIds( activity ),
				activity.getEarlyStartDate(),
				activity.getLateEndDate(),
				(Integer)activity.getPropertyValue( "flow based early start date" ),
				(Integer)activity.getPropertyValue( "flow based late end date" ),
				activity.getUniqueName() );
	}
	
   //---------------------------------------------------------------------

   private void removeWorkAssignment( Identifier activityId )
   {
		// Removing an id that has no assignment is a no-op and notifies no one.
		WorkAssignment assignment = _assignmentMap.remove( activityId );
		
		if( assignment != null )
		{
			List<WorkAssignmentListener> copy;
			
			synchronized( _listeners )
			{
				copy = Lists.newArrayList( _listeners );
			}
	
			for( WorkAssignmentListener listener : copy )
			{
				listener.workAssignmentRemoved( assignment );
			}
		}
   }

   //---------------------------------------------------------------------

   private void updateWorkAssignment( Identifier activityId )
   {
		ActivityWrapper activity = _dataModel.getActivity( activityId );
		
		WorkAssignment assignment = _assignmentMap.get( activityId );
		
		if( assignment != null )
		{
			// The existing WorkAssignment object is changed in place, so references handed out
			// earlier see the new values.
			updateWorkAssignmentProperties( activity, assignment );
			
			List<WorkAssignmentListener> copy;
			
			synchronized( _listeners )
			{
				copy = Lists.newArrayList( _listeners );
			}
			
			for( WorkAssignmentListener listener : copy )
			{
				listener.workAssignmentUpdated( assignment );
			}
		}
   }

   //---------------------------------------------------------------------

	protected void updateWorkAssignmentProperties( ActivityWrapper activity,
			WorkAssignment assignment )
	{
		assignment.setLabel( activity.getDescriptiveName() );
		assignment.setCalendar( activity.getCalendar() );
		assignment.setCalendarStart( activity.getEarlyStartDate() );
		assignment.setCalendarEnd( activity.getLateEndDate() );
		assignment.setFlowStart( (Integer)activity.getPropertyValue( "flow based early start date" ) );
		assignment.setFlowEnd( (Integer)activity.getPropertyValue( "flow based late end date" ) );
		assignment.setResources( getResourceIds( activity ) );
	}

   //---------------------------------------------------------------------

	protected List<Identifier> getResourceIds( ActivityWrapper activity )
   {
		// The nested requirement structure is flattened into one list of requirement ids before
		// each id is mapped to its resource or resource set.
		List<Identifier> requirementIds = AuroraUtil.flatten( activity.getResourceRequirements() );
		
		Iterable<Identifier> ids = Iterables.transform( requirementIds, 
				new Function<Identifier, Identifier>()
						{
							@Override
							public Identifier apply( Identifier requirementId )
							{
								ResourceOptionElementWrapper requirement = _dataModel.getResourceOptionElement( requirementId );
								return requirement.getResourceOrSet();
							}
						} );
		
		// Iterables.transform is lazy; copying it into a list runs each data-model lookup once,
		// now, and returns a list that does not change afterwards.
		return Lists.newArrayList( ids );
   }

   //---------------------------------------------------------------------

	public void addListener( WorkAssignmentListener listener )
   {
		synchronized( _listeners )
		{
			// Duplicates are not checked, so adding a listener twice makes it receive each event
			// twice.
			_listeners.add( listener );
		}
   }
}
