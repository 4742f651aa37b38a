/*
 * Applies property edits to activities on top of EditTask. After each set it updates intermediate
 * activity layers for activities in a flow and renames layer nodes when the layer property value
 * changes. It also sends EditFlow messages that widen the parent flow's dates. Instances widen
 * start and end dates, and early start and late end dates are widened whenever _bringFlowIntoSynch
 * is set and the activity has a flow.
 */
package com.drarator.aurora.model.rules;

import com.google.common.base.Objects;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Arrays;

/**
 * Change an activity property.
 */
public class EditActivity extends EditTask
{
	public static final String GUI_EDIT_ACTIVITY_MSG = "GuiEditActivity";

	/**
	 * Fetched lazily from the shared layer manager on the first layer check and reused afterwards.
	 */
	protected IntermediateActivityLayerManager _layerMgr;
	
	//  When set, activity date edits widen the parent flow's dates as needed.
	protected boolean _bringFlowIntoSynch = true;
	
	public EditActivity()
	{
		super( GUI_EDIT_ACTIVITY_MSG);
	}

	public EditActivity( String triggerMsg)
	{
		super(triggerMsg);
	}

	@Override
	protected void doPreSetProcessing( SchedulingRuleActionHandler srah, Identifier name,
			                String propName, AttributeValue prop, String editContext)
			   throws DomainException
	{
		super.doPreSetProcessing( srah, name, propName, prop, editContext);
	}

	/**
	 * After a property is set, update the activity layers and extend the
	 * parent flow's dates so that they cover the activity.
	 */
	@Override
	protected void doPostSetProcessing( SchedulingRuleActionHandler srah, Identifier name,
			                String propName, AttributeValue prop, Object oldVal,
			                boolean isInherited, boolean isNotInherited,
			                String editContext)
			   throws DomainException
	{
		super.doPostSetProcessing( srah, name, propName, prop, oldVal, isInherited, isNotInherited, editContext);
		
		// Only activities attached to a flow have their layers updated.
		final Identifier flow = (Identifier) srah.getPropertyValueSingle( name, "flow");
		if( flow != null)
			checkActivityLayers( srah, name, propName, prop, oldVal);
		
		// Objects.equal is null-safe, so a change from or to null also triggers renaming, while
		// setting an unchanged value does nothing.
		if( "intermediate layer property value".equals( propName)
				&& ! Objects.equal( oldVal, prop.getValue()))
			propagateContainerValChange( srah, name, propName, (String) oldVal, (String) prop.getValue());

		//  Instances: keep the flow's start/end dates around the activity's.
		if( srah.hasPropertyValue( name, "isInstance", Boolean.TRUE))
		{
			// Widens only, never shrinks. For example, an activity start before the flow start
			// moves the flow start to it, while a later activity start leaves the flow as it is.
			if( _bringFlowIntoSynch && propName.equals( "start date"))
			{
				final ShaiCalendar flowStart = (ShaiCalendar) srah.getPropertyValueSingle( flow, "start date");
				final ShaiCalendar activityStart = (ShaiCalendar) prop.getValue();
				if( activityStart != null && flowStart != null
						&& activityStart.before( flowStart))
				{
					// A clone is sent so that the flow and the activity do not share one mutable
					// calendar object.
					srah.sendRuleMessage( EditFlow.class.getSimpleName(),
							new AttributeValue( "name", flow),
							new AttributeValue( "slotsChangedArray",
									Arrays.asList( new AttributeValue( "start date", activityStart.clone()))));
				}
			}
			else if( _bringFlowIntoSynch && propName.equals( "end date"))
			{
				final ShaiCalendar flowEnd = (ShaiCalendar) srah.getPropertyValueSingle( flow, "end date");
				final ShaiCalendar activityEnd = (ShaiCalendar) prop.getValue();
				if( activityEnd != null && flowEnd != null && activityEnd.after( flowEnd))
				{
					srah.sendRuleMessage( EditFlow.class.getSimpleName(),
							new AttributeValue( "name", flow),
							new AttributeValue( "slotsChangedArray",
									Arrays.asList( new AttributeValue( "end date", activityEnd.clone()))));
				}
			}
		}

		// Unlike start and end dates, early start and late end dates are synchronised for
		// non-instances too.
		if( _bringFlowIntoSynch && propName.equals( "early start date"))
		{
			if( flow != null)
			{
				final ShaiCalendar flowStart = (ShaiCalendar) srah.getPropertyValueSingle( flow, "early start date");
				final ShaiCalendar activityStart = (ShaiCalendar) prop.getValue();
				if( activityStart != null
						&& activityStart.before( flowStart))
				{
					srah.sendRuleMessage( EditFlow.class.getSimpleName(),
							new AttributeValue( "name", flow),
							new AttributeValue( "slotsChangedArray",
									Arrays.asList( new AttributeValue( "early start date", activityStart.clone()))));
				}
			}
		}
		else if( _bringFlowIntoSynch && propName.equals( "late end date") && flow != null)
		{
			final ShaiCalendar flowEnd = (ShaiCalendar) srah.getPropertyValueSingle( flow, "late end date");
			final ShaiCalendar activityEnd = (ShaiCalendar) prop.getValue();
			if( activityEnd != null && activityEnd.after( flowEnd))
			{
				srah.sendRuleMessage( EditFlow.class.getSimpleName(),
						new AttributeValue( "name",    flow),
						new AttributeValue( "slotsChangedArray",  Arrays.asList(
						                              new AttributeValue( "late end date", activityEnd.clone()))));
			}
		}
	}

	/**
	 * Properties the layer manager does not treat as layer properties are ignored; the rest update
	 * the activity's node in the layer structure.
	 */
	protected void checkActivityLayers( SchedulingRuleActionHandler srah,
			                            Identifier name, String propName,
			                            AttributeValue prop, Object oldVal)
			   throws DomainException
	{
		if( _layerMgr == null)
			_layerMgr = IntermediateActivityLayerManager.getIntermediateActivityLayerManager();

		if( ! _layerMgr.isLayerProperty( propName))
			return;

		_layerMgr.changeActivityNode( srah, name, propName, oldVal, prop.getValue(), true, null);
	}

	protected void propagateContainerValChange( SchedulingRuleActionHandler srah,
			Identifier clusterId, String propName, String oldValue, String newValue)
					throws DomainException
	{
		final IntermediateActivityLayerManager intermediateLayerMgr = IntermediateActivityLayerManager.getIntermediateActivityLayerManager();
		intermediateLayerMgr.editNodeValue( srah, clusterId, propName, oldValue, newValue);
	}
		
	/**
	 * Used as the rule name when edits are passed on as inherited.
	 */
	@Override
	protected String getInheritRuleName()
	{
		return "EditActivity";
	}
}
