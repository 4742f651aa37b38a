/*
 * Keeps the conflicts reported to the scheduling GUI, grouped by conflict type, and turns them
 * into counts and text for display. Conflict types are registered at construction into a map keyed
 * by type name, plus a list that fixes their display order. Incoming messages from the GUI message
 * handler replace or clear the stored conflicts. Each stored conflict is also indexed in a cache
 * keyed by participant, so lookupConflicts can find the conflicts that touch an element. After a
 * replacement, performConflictNotification refreshes the flow tree and, unless reports are
 * suppressed, opens the conflict dialog.
 */
package com.drarator.aurora.ui.logic;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.conflicts.Conflict;
import com.drarator.aurora.model.conflicts.ResourceRequirementConflict;
import com.drarator.aurora.ui.view.conflicts.ConflictMessageConstants;
import com.drarator.aurora.ui.view.conflicts.ConflictNotification;
import com.drarator.aurora.ui.view.conflicts.ConflictTypeEnum;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConflictManager 
	implements Subscriber, 
				ConflictMessageConstants
{	
	// message names
	public static final String SET_CONFLICTS_MSG = "SetConflictsMsg";
	public static final String CONFLICT_TYPE_PARAM = "type";
	public static final String SET_CONFLICT_REPORT_SUPPRESSED = "SuppressConflictReportMsg";
	public static final String SUPPRESS_CONFLICTS_PARAM = "suppress conflicts";
	
	// logger
	private final static Logger LOGGER = LoggerFactory
			.getLogger(ConflictManager.class);

	/**
	 * Maps each type name to its ConflictInfo and is filled only by addConflictType, so a type
	 * absent here was never registered and its conflicts cannot be stored in any info.
	 */
	protected final Map<String, ConflictInfo> _conflictMap;
	/**
	 * Type names in registration order; getDetailedConflictDescription walks this list rather than
	 * the hash map, so the text lists types in a fixed order. Registering a type twice adds it
	 * here twice.
	 */
	protected final List<String> _conflictDisplayOrder;
	protected final SchedulingGuiDataModel _dataModel;
	protected boolean _suppressConflictReport;
	protected final GuiMessageHandler _messageHandler;

	/**
	 * Maps a participant identifier to the stored conflicts naming it, so a conflict with three
	 * non-null participants is put under three keys. Access to it goes through synchronized blocks
	 * on this object, unlike access to the per-type lists.
	 */
	protected final ArrayListMultimap<Identifier, Conflict> _conflictCache;

	
	public ConflictManager(SchedulingGuiDataModel dataModel, GuiMessageHandler messageHandler)
	{
		// initialize the cache
		_conflictCache = ArrayListMultimap.create();

				
		_conflictMap = Maps.newHashMap();
		_conflictDisplayOrder = Lists.newArrayList();
		_suppressConflictReport = false;
		_dataModel = dataModel;
		_messageHandler = messageHandler;

		// Types are registered before the manager subscribes, so any conflict message it handles
		// finds them already in _conflictMap.
		initConflictTypes();
		subscribeToConflictMessages();
	}


	protected void subscribeToConflictMessages()
	{
		_messageHandler.subscribeToMessage("DomainUpdateConflicts", this);
		_messageHandler.subscribeToMessage("DomainClearConflicts", this);
		_messageHandler.subscribeToMessage(SET_CONFLICTS_MSG, this);
		_messageHandler.subscribeToMessage(SET_CONFLICT_REPORT_SUPPRESSED, this);
	}

	@Override
	public boolean receiveMsg(AuroraMessage msg) {

		String msgName = msg.getMsgName();
		if ("DomainUpdateConflicts".equals(msgName)) {
			List<Conflict> conflicts = (List<Conflict>) msg.getField("totalConflicts");
			setConflicts(conflicts);
		} else if (SET_CONFLICTS_MSG.equals(msgName)) {
			List<Conflict> conflicts = (List<Conflict>) msg.getField("totalConflicts");
			String type = (String) msg.getField(CONFLICT_TYPE_PARAM);
			setConflicts(conflicts, type);
		} 
		else if ("DomainClearConflicts".equals(msgName)) {
			clearConflicts();
			_dataModel.getFlowTreeData().dataChanged("conflicts changed", null);
		} else if (SET_CONFLICT_REPORT_SUPPRESSED.equals(msgName)) {
			Boolean suppress = (Boolean) msg.getField(SUPPRESS_CONFLICTS_PARAM, true);
			setConflictsSuppressed(suppress);
		}
		return true;
	}

	/**
	 * @param suppressed the _suppressConflictReport to set
	 */
	public void setConflictsSuppressed(boolean suppressed) {
		this._suppressConflictReport = suppressed;
	}

	/**
	 * @return the _suppressConflictReport
	 */
	public boolean isConflictsSuppressed() {
		return _suppressConflictReport;
	}

	public List<String> getConflictDisplayOrder()
	{
		return _conflictDisplayOrder;
	}

	/**
	 * Empties the cache and every type's list in place, with no notification.
	 */
	public void resetConflicts()
	{
		// clear the cache
		synchronized(_conflictCache)
		{
			_conflictCache.clear();
		}

		for (String key : _conflictMap.keySet())
		{
			ConflictInfo conflictInfo = _conflictMap.get(key);
			conflictInfo.clearConflicts();
		}
	}
	
	protected void initConflictTypes()
	{
		// Each call adds one entry to the map and to the display order, so the order of these
		// calls is the order types appear in descriptions. Only the resource requirement type gets
		// RsrcReqConflictDescriber; the other six use the plain ConflictDescriber.
		addConflictType(ConflictTypeEnum.resourceRequirementConflicts.name(),
				"Resource Requirement Conflict",
				"Conflicts caused"
				+ " by contention over a resource that does not have sufficient"
				+ " capacity to satisfy all requirements over a given time period.",
				new RsrcReqConflictDescriber());
		addConflictType(ConflictTypeEnum.constraintConflicts.name(),
				"Constraint Conflict",
				"Conflicts caused"
				+ " by a temporal constraint that could not be satisfied.");
		addConflictType(ConflictTypeEnum.dateConflicts.name(),
				"Date Conflict",
				"Conflicts caused"
				+ " by a date specifications (early start date/late end date)"
				+ " that cannot be satisfied in combination with the specified"
				+ " duration information.");
		addConflictType(ConflictTypeEnum.capacityChangeConflict.name(),
				"Capacity Change Conflict",
				"Conflicts caused"
				+ " by capacity change constraint that could not be satisfied in"
				+ " combination with the model specification (e.g. specified"
				+ " start capacity, other capacity change constraints, etc.).");
		addConflictType(ConflictTypeEnum.invalidShiftConflict.name(),
				"Invalid Shift Conflict",
				"Conflicts caused"
				+ " by a requirement specification for which no satisfying shift"
				+ " could be located (e.g. a duration longer than any shift in"
				+ " the model, once calendars have been cross-referenced).");
		addConflictType(ConflictTypeEnum.exclusivityConflict.name(),
				"Exclusivity Conflict",
				"Conflicts caused"
				+ " by an exclusivity specification that could not be satisfied.");
		addConflictType(ConflictTypeEnum.sameResourceConflict.name(),
				"Same Resource Constraint",
				"Conflicts caused"
				+ " because Aurora was unable to satisfy a same resource"
				+ " constraint between two tasks");
	
	}

	
	protected ConflictInfo addConflictType(String conflictType,
						String displayName, String description)
	{
		return addConflictType(conflictType, displayName, description,
					new ConflictDescriber());
	}

	protected ConflictInfo addConflictType(String conflictType,
								String displayName, String description,
								ConflictDescriber describer)
	{
		// A later call with the same type replaces the map entry, dropping any conflicts held by
		// the old info, and appends a second display-order entry.
		ConflictInfo info = new ConflictInfo(conflictType, displayName,
										description, describer);
		_conflictMap.put(conflictType, info);
		_conflictDisplayOrder.add(conflictType);

		return info;
	}

	public ConflictInfo getConflictInfoForType(String type)
	{
		return _conflictMap.get(type);
	}
	
	public List<Conflict> getConflictsOfType(String type)
	{
		// Returns null for an unregistered type; otherwise it returns the info's own live list, so
		// changes made through that list change the stored conflicts.
		ConflictInfo conflictInfo = _conflictMap.get(type);
		if (conflictInfo == null)
		{
			return null;
		}

		List<Conflict> conflictList = conflictInfo.getConflicts();
		return conflictList;
	}

	/**
	 * Returns the conflicts that have been found.
	 * 
	 * @return list of Conflict objects
	 */
	public List<Conflict> getAllConflicts()
	{
		// Concatenates every type's list into a new list, in HashMap key order rather than display
		// order. Conflicts held only in the cache, such as those of an unknown type added through
		// addConflicts, are not included.
		List<Conflict> ret = new LinkedList<Conflict>();

		for (String conflictType : _conflictMap.keySet())
		{
			ConflictInfo conflictInfo = _conflictMap.get(conflictType);
			List<Conflict> conflicts = conflictInfo.getConflicts();

			if (conflicts != null)
			{
				ret.addAll(conflicts);
			}
		}

		return ret;
	}


	protected void clearConflicts() {
		// clear the cache
		synchronized(_conflictCache)
		{
			_conflictCache.clear();
		}
		
		for (String conflictType : _conflictMap.keySet())
		{
			ConflictInfo conflictInfo = _conflictMap.get(conflictType);
			conflictInfo._conflicts.clear();
		}
	}


	public String getDetailedConflictDescription()
	{
		// Wraps the two-argument form with " and " and no participant detail, and turns its null
		// result into "None".
		String result = getDetailedConflictDescription(" and ", false);
		if (result == null) {
			// now add "none"
			result = "None";
		}
		return result;
	}

	public String getDetailedConflictDescription(String breakStr, boolean includeParticipantDetail)
	{
		// Builds one phrase per type that has conflicts, in display order, using that type's
		// describer, and puts breakStr only between phrases. For example, two resource requirement
		// conflicts and one date conflict with " and " give "2 resource requirement conflicts and
		// 1 date conflict". Returns null rather than an empty string when no type has conflicts.
		StringBuilder sb = new StringBuilder();
		boolean hasNotedConflicts = false;

		for (String conflictType : _conflictDisplayOrder)
		{
			ConflictInfo conflictInfo = _conflictMap.get(conflictType);
			List<Conflict> conflictsOfType = conflictInfo.getConflicts();
			int numConflicts = conflictsOfType == null ? 0 : conflictsOfType.size();

			if (numConflicts > 0)
			{
				if (!hasNotedConflicts)
				{
					hasNotedConflicts = true;
				}
				else
				{
					sb.append(breakStr);
				}

				sb.append(conflictInfo._describer.describeConflicts(conflictInfo,
						conflictsOfType, includeParticipantDetail));
			}
		}

		String result = sb.toString();
		if (result.length() == 0) {
			return null;
		}

		return result;
	}

	public void setConflicts(List<Conflict> conflicts) {
		// Replaces all stored conflicts by clearing, then routing each conflict by its own
		// getConflictType. It then notifies once, even when the list is null or empty.
		clearConflicts();
		if (conflicts != null) {
			for (Conflict conflict : conflicts) {
				addConflict(conflict.getConflictType(), conflict);
			}
		}
		performConflictNotification();
	}

	
	public void addConflict(String conflictType, Conflict conflict)
	{
		// For an unregistered type the conflict is logged and is neither stored nor cached.
		ConflictInfo conflictInfo = _conflictMap.get(conflictType);
		if (conflictInfo == null) {
			LOGGER.error("could not add unknown type of conflict " + conflictType
						+ " (needs to have conflict info added to ConflictManager subclass");
		} else {
			conflictInfo.addConflict(conflict);
			cacheConflict(conflict);
		}		
	}

	public void setConflicts(List<Conflict> conflicts, String type) {
		// A null type falls back to routing each conflict by its own type; otherwise every
		// conflict is filed under the given type. addConflicts returns true only after it has
		// already notified, so notification runs once: a null or empty list yields false, and this
		// method notifies instead.
		if (type == null) {
			setConflicts(conflicts);
			return;
		}
		
		System.out.println("Clearing conflicts");
		clearConflicts();
		boolean notificationComplete = conflicts != null && addConflicts(conflicts, type);
		
		if (! notificationComplete) {
			performConflictNotification();
		}
	}
	
	public boolean addConflicts(List<Conflict> conflicts, String type) {
		// Unlike addConflict, an unregistered type still caches each conflict by participant, so
		// lookupConflicts finds it even though no type list holds it. Nothing is cleared here.
		// Returns true when the list was non-empty, which means performConflictNotification has
		// already run.
		if (type == null) {
			System.out.println("WARNING: could not add conflicts with null type: " + conflicts);
			return false;
		}
		
		System.out.println("Adding " + conflicts.size() + " conflicts");
		ConflictInfo conflictInfo = _conflictMap.get(type);
		if (conflictInfo == null) {
			System.out.println("WARNING: could not find conflict info for type " + type + "; "
								+ "conflicts will be noted, but will not be visible to the user");
		}
		
		for (Conflict conflict : conflicts) {
			if (conflictInfo != null) {
				conflictInfo.addConflict(conflict);
			}
			cacheConflict(conflict);
		}
		if (conflicts.size() > 0) {
			performConflictNotification();
			return true;
		}
		return false;
	}
	
	protected void performConflictNotification() {
		// Does nothing without a GUI. With one, the flow tree is always refreshed, and the dialog
		// opens only while reports are not suppressed.
		if (GuiFacade.hasGui()) {
			_dataModel.getFlowTreeData().dataChanged("conflicts changed", null);
			if (! _suppressConflictReport) {
				ConflictNotification.showDialog(_dataModel, this);
			}
		}
	}
	
	/**
	 * Returns a title and message for the scenario where no
	 * conflicts were found.  
	 */
	public Pair<String,String> getNoConflictsNotificationText() {
		// This class supplies no text and always returns null.
		return null;
	}


	private void cacheConflict(Conflict conflict) {
		// Null conflicts and null participants are skipped. A conflict that lists the same
		// participant twice is stored twice under that key, because the multimap keeps duplicates.
		if (conflict == null)
		{
			return;
		}

		synchronized(_conflictCache)
		{
			for (Identifier participant : conflict.getConflictParticipants())
			{
				if (participant != null)
				{
					_conflictCache.put(participant, conflict);
				}
			}
		}
	}


	public List<Conflict> lookupConflicts(Identifier uniqueName)
	{
		List<Conflict> conflicts = null;
		synchronized(_conflictCache)
		{
			conflicts = Lists.newArrayList(_conflictCache.get(uniqueName));
		}

		// The multimap returns an empty list for an unknown name, so the result is never null; the
		// wrapper is over a copy taken under the lock.
		return Collections.unmodifiableList(conflicts);	
	}



	/**
	 * Builds the count phrase for one type, e.g. "1 date conflict" or "3 date conflicts". It is a
	 * non-static inner class, so each instance belongs to a ConflictManager.
	 */
	public class ConflictDescriber
	{
		public String describeConflicts(ConflictInfo info, List<Conflict> conflicts, boolean includeDetail)
		{
			StringBuilder sb = new StringBuilder();
			int numConflicts = conflicts.size();

			sb.append(numConflicts);
			sb.append(" "); sb.append(info.getDisplayNameInLowercase());
			optionS(sb, numConflicts);
			if (includeDetail) {
				sb.append(getConflictDetail(conflicts));
			}

			return sb.toString();
		}

		protected String getConflictDetail(List<Conflict> conflicts)
		{
			// Counts distinct non-null participants across all the given conflicts, so a
			// participant in several conflicts counts once; conflicts on {A,B} and {B,C} give " on
			// 3 distinct participants".
			StringBuilder sb = new StringBuilder();
			Set<Identifier> uniqueParticipants = new HashSet<Identifier>();
			for (Conflict conflict : conflicts)
			{
				List<Identifier> participants = conflict.getConflictParticipants();
				for (Identifier schedId : participants)
				{
					if (schedId != null)
					{
						uniqueParticipants.add(schedId);
					}
				}
			}

			sb.append(" on ");
			sb.append(uniqueParticipants.size());
			sb.append(" distinct participant");
			optionS(sb, uniqueParticipants.size());

			return sb.toString();
		}

		protected void optionS(StringBuilder buf, int num)
		{
			// Adds the plural "s" only for counts above one, so zero stays singular, as in "0
			// distinct participant".
			if (num > 1)
			{
				buf.append("s");
			}
		}
	}

	/**
	 * Extends the participant detail with a count of distinct resources. That count is taken only
	 * from conflicts that are ResourceRequirementConflict instances.
	 */
	public class RsrcReqConflictDescriber extends ConflictDescriber
	{
		@Override
		protected String getConflictDetail(List<Conflict> conflicts)
		{
			String participantDetail = super.getConflictDetail(conflicts);
			StringBuilder sb = new StringBuilder();
			Set<Identifier> uniqueResources = new HashSet<Identifier>();
			for (Conflict conflict : conflicts)
			{
				// this line makes it only work for RR conflicts.
				if (!(conflict instanceof ResourceRequirementConflict))
				{
					continue;
				}

				Identifier rsrc = ((ResourceRequirementConflict)conflict).getResourceId();
				uniqueResources.add(rsrc);
			}

			sb.append(participantDetail);
			sb.append(", ");
			sb.append(uniqueResources.size());
			sb.append(" distinct resources");
			optionS(sb, uniqueResources.size());

			return sb.toString();
		}
	}


	/**
	 * Holds a type's display text, its describer and its current conflicts. The list is created
	 * once and cleared in place, so a list obtained from getConflicts keeps reflecting later
	 * additions and clears.
	 */
	public class ConflictInfo
	{
		protected String _conflictType;
		protected String _displayName;
		protected String _description;
		protected List<Conflict> _conflicts;
		protected ConflictDescriber _describer;

		public ConflictInfo(String conflictType, String displayName,
								String description, ConflictDescriber describer)
		{
			_conflictType = conflictType;
			_displayName = displayName;
			_description = description;
			_conflicts = Lists.newLinkedList();
			_describer = describer;
		}

		public void addConflict(Conflict conflict)
		{
			_conflicts.add(conflict);
		}

		public void addConflicts(List<Conflict> conflicts)
		{
			_conflicts.addAll(conflicts);
		}

		public void clearConflicts()
		{
			_conflicts.clear();
		}

		public String getConflictType()
		{
			return _conflictType;
		}

		public String getDisplayName()
		{
			return _displayName;
		}

		public String getDisplayNameInLowercase()
		{
			// ConflictDescriber uses this to put the display name in the middle of a sentence.
			return _displayName.toLowerCase();
		}

		public String getDescription()
		{
			return _description;
		}

		public List<Conflict> getConflicts()
		{
			return _conflicts;
		}
	}
}
