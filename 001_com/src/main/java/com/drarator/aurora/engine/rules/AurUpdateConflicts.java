/*
 * Rule that handles both "AurUpdateConflicts" and "AurClearConflicts". A clear request becomes
 * "DomainClearConflicts". An update unpacks each conflict map by its conflictType through the
 * ConflictUnpackager built in initialize, then flattens the results into one list. That list is
 * sent as "DomainUpdateConflicts" and also stored as the global value "cached conflicts".
 */
package com.drarator.aurora.engine.rules;

import com.google.common.collect.Lists;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.conflicts.Conflict;
import com.drarator.aurora.model.conflicts.unpackager.ConflictUnpackager;
import com.drarator.aurora.model.curator.MessageRule;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.ui.view.conflicts.ConflictMessageConstants;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ConfigObject;

import java.util.List;
import java.util.Map;

/**
 *  This unpackages conflict information into a list of typed conflicts
 *  and sends this list to the model.
 * */
public class AurUpdateConflicts extends MessageRule implements ConflictMessageConstants
{
	/**
	 * Created in initialize, which must run before fire handles an update.
	 */
	private ConflictUnpackager _unpackager;

	public AurUpdateConflicts()
	{
		super("AurUpdateConflicts");

		// Adds a second trigger, so fire tells the two message kinds apart by name.
		addTriggerMessageType("AurClearConflicts");
	}

	@Override
	public void initialize(RuleActionHandler rah, ConfigObject config) throws DomainException
	{
		_unpackager = createUnpackager(rah);
	}

	/**
	 * Factory hook, so a subclass can supply its own unpackager.
	 */
	protected ConflictUnpackager createUnpackager(RuleActionHandler rah)
	{
		return new ConflictUnpackager(rah);
	}

	@Override
	public void fire(RuleActionHandler rah, AuroraMessage msg) throws DomainException
	{
		if ("AurClearConflicts".equals(msg.getMsgName()))
		{
			rah.sendAuroraMessage(new AuroraMessage("DomainClearConflicts"));
		} else
		{
			@SuppressWarnings("unchecked")
			Map<String, Object>[] conflictMaps = (Map<String, Object>[]) msg.getField("totalConflicts");

			List<Conflict> allUnpackaged = Lists.newArrayList();
			// A missing conflict array still produces an empty list, and that empty list is sent
			// and cached.
			if (conflictMaps != null)
			{
				for (Map<String, Object> attribMap : conflictMaps)
				{
					String conflictType = (String)attribMap.get("conflictType");
					// Each map may unpack into any number of conflicts; they are appended in input
					// order.
					List<Conflict> unpackaged = _unpackager.unpackage(conflictType, attribMap);
					allUnpackaged.addAll(unpackaged);
				}
			}
			AuroraMessage domainMsg = new AuroraMessage("DomainUpdateConflicts");
			domainMsg.setField("totalConflicts", allUnpackaged);
			rah.sendAuroraMessage(domainMsg);

			// The same list object goes into both the domain message and the cached global value.
			AttributeValue[] conflictInfo = {
					new AttributeValue("prop","cached conflicts"),
					new AttributeValue("value", allUnpackaged)
			};
			rah.sendAuroraMessage("SetGlobalValue", conflictInfo);
		}
	}
}
