/*
 * Removes one resource option element (ROE) from the scheduling model in response to a GUI delete
 * message. fire looks up the ROE's parent, element and resource in the model and passes them, with
 * the message flags, to destroyRoe. destroyRoe first settles the ROE's children, either destroying
 * them through recursive DestroyResourceOptionElement messages or re-parenting them, and then
 * destroys its constraints. It then detaches the ROE from its resource and parent, removes it from
 * the element's resource requirement lists, deletes it and notifies the domain. A list of
 * constraint identifiers lives on the rule instance and is shared across fire calls.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.MasterCloner;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DestroyResourceOptionElement extends EditResourceCombination
{
	public static final String DESTROY_ROE_MSG = "GuiDestroyResourceOptionElement";
	public static final String ROE_PARAM = "resourceOptionElement";

	/**
	 * Kept across calls on the same rule instance. For example, if ROEs A and B both carry
	 * constraint C, destroying A sends DestroyConstraint and records C. Destroying B then finds C,
	 * drops it from the list and sends nothing. A third ROE carrying C would send the message
	 * again.
	 */
	private final List<Identifier> _oldConstraints = new ArrayList<Identifier>();

	public DestroyResourceOptionElement()
	{
		super( DESTROY_ROE_MSG);
	}

	/**
	 * Returns with only a warning when the ROE is already gone, so repeated or cascaded deletes of
	 * the same ROE do nothing.
	 */
	@Override
	public void fire( SchedulingRuleActionHandler srah, AuroraMessage msg)
			throws DomainException
	{
		Identifier roe = (Identifier) msg.getField( ROE_PARAM);
		if( ! srah.hasElement( roe))
		{
			System.out.println( "WARNING: resource option element " + roe + " is no longer in the model and so cannot be deleted");
			return;
		}

		Identifier parent = (Identifier) srah.getPropertyValueSingle( roe, "parent");
		Identifier element = (Identifier) srah.getPropertyValueSingle( roe, "element");
		Integer whichOption = (Integer) msg.getField( "whichOption");
		Identifier resource = (Identifier) srah.getPropertyValueSingle( roe, "resource");
		// Children are spared only when the field matches FALSE, which is what
		// DestroyResourceOptionList and DestroyResourceSet send, while inherited needs an explicit
		// TRUE.
		boolean killChildren = ! isFieldValue( msg, "killChildren", Boolean.FALSE);
		boolean inherited = isFieldValue( msg, "inherit", Boolean.TRUE);
		destroyRoe( srah, roe, parent, element, whichOption, resource,
				killChildren, inherited);
	}

	protected void destroyRoe( SchedulingRuleActionHandler srah,
			Identifier roe, Identifier parent, Identifier element, Integer whichOption,
			Identifier resource, boolean killChildren, boolean inherited)
					throws DomainException
	{
		// If killChildren is false, extract them.
		List<Identifier> children = srah.getPropertyValueMultiple( roe, "children", true);
		if( children != null)
		{
			Iterator<Identifier> childIt = children.iterator();
			while( childIt.hasNext())
			{
				Identifier child = childIt.next();
				if( killChildren)
				//  This is ok because this will delete both this identifier and the
				//  one reference by the iterator.
				{
					// Each child gets its own DestroyResourceOptionElement message marked as
					// inherited, with the same element and option index, so whole subtrees are
					// removed recursively.
					AttributeValue[] fields =
					{
							new AttributeValue( ROE_PARAM, child),
							new AttributeValue( "inherit", Boolean.TRUE)
							,new AttributeValue( ID_PROP, element)
							,new AttributeValue( "whichOption", whichOption)
					};
					srah.sendRuleMessage( DestroyResourceOptionElement.class.getSimpleName(), fields);
					childIt.remove();
				}
				else
				{
					// Spared children move up to the ROE's own parent; when that parent is null
					// they are left without one and join no children list.
					srah.setProperty( child, "parent", parent);
					if( parent != null)
						srah.addToList( parent, "children", child);
				}
			}
		}
		
		// Destroy each constraint once; a constraint seen a second time is only
		// dropped from the tracking list.
		List<Identifier> constraints = srah.getPropertyValueMultiple( roe, "constrained_by", true);
		if( constraints != null)
			for( Identifier constraint : constraints)
			{
				if( _oldConstraints.contains( constraint))
				{
					_oldConstraints.remove( constraint);
				}
				else
				{
					_oldConstraints.add( constraint);
					AttributeValue[] constraintFields =
					{
							new AttributeValue( "name", constraint )
					};
					srah.sendRuleMessage( "DestroyConstraint", constraintFields);
				}
			}
		
		// Always remove the ROE from the resource's required_by list.
		srah.removeFromList( resource, "required_by", roe);

		if( parent != null && srah.hasElement( parent))  // May already have been deleted
			srah.removeFromList( parent, "children", roe);
		
		// On an inherited cascade, flag 4 on the element's resource requirement (set by
		// DestroyResourceOptionList on a direct removal) stops here. The backlinks above are
		// already cut, but the ROE stays in the element's lists and is not deleted.
		if( inherited && srah.hasPropertyFlags( element, "resource requirement", 4))
		{
			return;
		}

		// Clean up the resource property of the relevant element.
		removeRoeFormally( srah, element, roe, whichOption);

		// Delete the ROE itself.
		srah.deleteElement( roe);

		// The element may already be deleted earlier in a cascade; the domain message is only sent
		// for a live element.
		if( srah.hasElement( element))
		{
			AttributeValue[] fields =
			{
				new AttributeValue( "element", element),
				new AttributeValue( "isInstance", srah.getPropertyValueSingle( element, "isInstance")),
				new AttributeValue( "whichList", whichOption),
				new AttributeValue( ROE_PARAM, roe),
				new AttributeValue( "remainingRoes", srah.getPropertyValueMultiple( element, "resource requirement", true))
			};
			srah.sendAuroraMessage( "DomainRemoveResourceOptionElement", fields);
			// Only a direct, non-inherited removal marks the element's resource requirement with
			// flag 2.
			if( ! inherited)
				srah.setFlag( element, "resource requirement", 2);
		}
	}

	/**
	 * Edits a clone of the element's stored combinations and writes the whole clone back with
	 * setProperty, instead of mutating the stored value in place.
	 */
	protected void removeRoeFormally( SchedulingRuleActionHandler srah,
			Identifier element, Identifier roe, int whichOption)
					throws DomainException
	{
		if( ! srah.hasElement( element))
			return;

		// Get a mutable version of the resource option lists from which roe is to be extracted.
		List<ResourceCombination> combinations = MasterCloner.clone( srah.getPropertyValueMultiple( element, "resource requirement", false));

		List<Identifier> roeIds = getResourceOptionElement( whichOption, combinations);
		
		// A false result only logs a warning; the combinations are still written back unchanged.
		boolean success = roeIds.remove( roe);
		if( ! success)
			System.out.println( "WARNING: could not find " + roe + " at expected index " + whichOption);
	
		srah.setProperty( element, "resource requirement", combinations);
	}
}
