/*
 * Sends edits on task elements, meaning instances whose elem_type is "flow" or "activity", with
 * engine type "Task". The property manipulator is built with the inherited skip set plus
 * CreateAuroraTask.ALL_TASK_SKIP_SET. initialize reads the config to decide whether container
 * elements receive edits. sendEdit then drops edits for containers when that is disabled, drops
 * flagged values, and expands "resource generation info" into separate attributes.
 */
package com.drarator.aurora.engine.rules;

import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.model.elements.ResourceGenerationRelationship;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EditAuroraTask extends EditAuroraSchedulable
{

	/**
	 * Defaults to true, so containers receive edits until initialize reads the config.
	 */
	protected boolean _sendContainersToEngine = true;

	@Override
	protected AuroraEnginePropertyManipulator createPropertyManipulator()
	{
		// The manipulator is handed the combined skip set built by getSkipSet below.
		return new AuroraTaskPropertyManipulator(getSkipSet());
	}

	@Override
	protected AuroraElementChecker createElementChecker()
	{
		return new AuroraTaskChecker();
	}

    @Override
    protected Set<String> getSkipSet()
    {
        Set<String> skipSet = super.getSkipSet();
        skipSet.addAll(Arrays.asList(CreateAuroraTask.ALL_TASK_SKIP_SET));
        return skipSet;
    }

    @Override
	public void initialize(RuleActionHandler rah, ConfigObject config) throws DomainException
	{
		// The base initialization runs first; the config value then replaces the default.
		super.initialize(rah, config);
		_sendContainersToEngine = CreateAuroraSchedulable.sendContainersToEngine(config);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void sendEdit(RuleActionHandler rah, Identifier task, AttributeValue attrib)
			throws DomainException

	{
		// The hasProperty guard means elements without the marker are treated as non-containers.
		// This check runs before the flag check, so container edits are dropped whatever their
		// flags.
		if (!_sendContainersToEngine && rah.hasProperty(task, "is intermediate layer representative"))
		{
			Boolean isContainer = (Boolean) rah.getPropertyValueSingle(task,
					"is intermediate layer representative");
			if (isContainer)
			{
				// No sending events to containers from the modeler.
				return;
			}
		}

		String propName = attrib.getAttribute();
		if (isAuroraSet(attrib))
		{
			return;
		}
		else if (propName.equals("resource generation info"))
		{
			List<ResourceGenerationRelationship> unconvertedGenerationInfo = (List<ResourceGenerationRelationship>) attrib
					.getValue();
			// The relationship list becomes a name-to-value map, and each entry is sent as its own
			// attribute. The original "resource generation info" name never reaches the engine.
			Map<String, Object> generationInfo = ResourceGenerationConversionHelper.convertResourceGenerationInfo(unconvertedGenerationInfo);
			for (Map.Entry<String, Object> entry : generationInfo.entrySet())
			{
				sendOgSetAttribute(rah, task, new AttributeValue(entry.getKey(), entry.getValue()));
			}
		}
		else
		{
			sendOgSetAttribute(rah, task, attrib);
		}
	}

	@Override
	protected String getType()
	{
		return "Task";
	}

	protected static class AuroraTaskChecker extends AuroraInstanceChecker
	{
		@Override
		protected boolean elPassesAuroraCriteria(RuleActionHandler rah, Identifier elId)
				throws DomainException
		{
			if (super.elPassesAuroraCriteria(rah, elId))
			{
				return isTaskType(rah, elId);
			}
			else
			{
				return false;
			}
		}

		protected boolean isTaskType(RuleActionHandler rah, Identifier elId) throws DomainException
		{
			String type = (String) rah.getPropertyValueSingle(elId, "elem_type");
			// Any other elem_type, for example "resource", fails the task check.
			if (type.equals("flow") || type.equals("activity"))
			{
				return true;
			}
			else
			{
				return false;
			}
		}

	}

}
