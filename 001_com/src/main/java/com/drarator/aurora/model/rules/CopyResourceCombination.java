package com.drarator.aurora.model.rules;

import com.google.common.collect.ImmutableList;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Inserts a copy of one resource combination ahead of the original and can optionally substitute
 * or split one ROE in the copy.
 */
public class CopyResourceCombination extends EditResourceCombination
{
	public static final String COPY_RESOURCE_COMBO_MSG = "GuiCopyResourceCombo"; //$NON-NLS-1$
	public static final String REQ_TO_MOD_OPT_PARAM = "ROE to modify"; //$NON-NLS-1$
	public static final String REPLACEMENT_REQ_OPT_PARAM = "replacement requirement"; //$NON-NLS-1$
	public static final String QUANT_TO_TRANSFER_OPT_PARAM = "quant to transfer"; //$NON-NLS-1$
	public static final String PINNING_PARAM = "pinning"; //$NON-NLS-1$
	
	public CopyResourceCombination()
	{
		super(COPY_RESOURCE_COMBO_MSG);
	}

	/**
	 * Returns a map of mappings between original ROE and new ROEs.
	 * Only actual additions and modifications to the AMS are mapped.
	 * Other modifications, such as changing requirement[1] when requirement[0]
	 * gets a substitution, cause no new mappings as they were already accounted for.
	 * For ROE splits the list will contain exactly two mappings, 
	 * one for the new ROE and the other for the split remainder.
	 */
	@Override
	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException
	{
		// Get parameters
		Identifier element = (Identifier)msg.getField(ID_PROP);
		// Unboxed, so the message must carry "whichOption"; it must also be a valid index into the
		// requirement list.
		int whichOption = (Integer)msg.getField("whichOption");
		
		// Fetch the existing options into a local variable
		List<ResourceCombination> reqs = srah.getPropertyValueMultiple(element, "resource requirement", false);
		// Read before the insert below, because afterwards this index holds the new empty
		// combination and the original moves to whichOption + 1.
		ResourceCombination origin = reqs.get(whichOption);
		
		Map<Identifier, List<Identifier>> resultMap = new HashMap<Identifier, List<Identifier>>();

        // Order matters: the insert shifts later options, which then have their indices renumbered
        // before the ROEs are copied into the freed slot.
        addCombination(srah, reqs, element, whichOption);
		
		updateOptionIndices(srah, reqs, whichOption);
		
		copyRoes(srah, resultMap, element, origin, whichOption, msg);

		// Send a message back with the change
		srah.returnValue(msg, resultMap);
	}

   protected void addCombination(SchedulingRuleActionHandler srah, List<ResourceCombination> reqs, Identifier element, int whichOption) throws DomainException
   {
      // Inserts at whichOption, so the original and all later combinations move up by one
      // position.
      reqs.add(whichOption, new ResourceCombination());
      
      // Create a new option on the domain side
      AttributeValue[] fields = {
            new AttributeValue("element", element),
      };
      
      srah.sendAuroraMessage("DomainInsertResourceOptionList", fields);
   }

	/**
	 * Walks every option after whichOption and tells each of its ROEs its new index, e.g. with
	 * whichOption 1 the ROEs at index 2 are told index 2.
	 */
	protected void updateOptionIndices(SchedulingRuleActionHandler srah, List<ResourceCombination> reqs, int whichOption) throws DomainException
	{
		// Update each requirement's position
		for (int ii = whichOption + 1; ii < reqs.size(); ii++)
		{
			ResourceCombination combo = reqs.get(ii);
			if (combo.hasRequirements())
			{
				for (Identifier roe : combo.getRequirements())
				{
					List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>(1);
					slotsChanged.add(new AttributeValue("whichOption", ii));
					
					AttributeValue[] editFields = {
							new AttributeValue(EditResourceOptionElement.ID_PROP, roe),
							new AttributeValue(EditResourceOptionElement.SLOTS_CHANGED_PROP, slotsChanged),
					};
					srah.sendRuleMessage(EditResourceOptionElement.class.getSimpleName(), editFields);
				}
			}
		}
	}

	protected void copyRoes(SchedulingRuleActionHandler srah, Map<Identifier, List<Identifier>> resultMap, Identifier element, ResourceCombination origin, int whichOption, AuroraMessage msg) throws DomainException
	{
		// Save the ROE to modify for easy access as we may generate new instances of it due to copying
		Identifier roeToMod = (Identifier)msg.getField(REQ_TO_MOD_OPT_PARAM);

		// Every ROE of the original gets a copy in the new combination at whichOption.
		for (Identifier roe : origin.getRequirements())
		{
			// Copy the roe
			AttributeValue[] copyFields = {
					new AttributeValue("origRoe", roe),
					new AttributeValue(CopyResourceOptionElement.ID_PROP, element),
					new AttributeValue("whichOption", whichOption),
					new AttributeValue("invokedByCopy", true),
					new AttributeValue(CopyResourceOptionElement.SET_ORIGIN_PARAM, true),
			};
			List<Identifier> newRoes = srah.<Identifier>sendRuleMessage(CopyResourceOptionElement.class.getSimpleName(), copyFields);
			
			// A null or empty reply adds no mapping, so callers cannot assume every original ROE
			// appears in the result.
			if (newRoes != null && newRoes.size() > 0)
			{
				// Save our mapping
				addMapping(resultMap, roe, newRoes.get(0));
				
				// If this is the ROE that needs modification...
				if (roeToMod != null && roeToMod.equals(roe))
				{
					// Create the substitute, etc and get (possibly null) split mapping
					Identifier supplementalRoe = pullSubstitution(srah, msg, newRoes.get(0), whichOption);
					if (supplementalRoe != null)
					{
						// A split adds a second entry, so the list for this ROE becomes [copy,
						// split-off ROE].
						addMapping(resultMap, roe, supplementalRoe);
					}
				}
			}
		}
	}

	/**
	 * Returns null for a plain substitution and the new ROE for a split.
	 */
	protected Identifier pullSubstitution(SchedulingRuleActionHandler srah, AuroraMessage msg, Identifier roeToMod, int whichOption) throws DomainException
	{
		Identifier newRoeTarget = (Identifier)msg.getField(REPLACEMENT_REQ_OPT_PARAM);
		Double quantToTransfer = (Double)msg.getField(QUANT_TO_TRANSFER_OPT_PARAM);
		Boolean pinning = (Boolean)msg.getField(PINNING_PARAM);
		
		// Step 1: Get the ROE's quantity and the quantity to transfer
		Double roeQuant = (Double)srah.getPropertyValueSingle(roeToMod, "quantity");
		if (roeQuant == null)
		{
			// A missing quantity counts as 1.
			roeQuant = 1.0;
		}
		
		if (quantToTransfer == null)
		{
			quantToTransfer = 1.0;
		}
		// The transfer is capped at the ROE's quantity, so a split never leaves a negative
		// remainder.
		quantToTransfer = Math.min(quantToTransfer, roeQuant);
		
		Boolean wasPinned = (Boolean)srah.getPropertyValueSingle(roeToMod, "is pinned");
		if(wasPinned == null)
			wasPinned = false;
		
		Identifier newRoe = null;
		
		// Step 2: Modify one or both ROEs depending on the two quantities (equal or not)
		boolean simpleSubstitution = roeQuant.equals(quantToTransfer);
		if (simpleSubstitution)
		{
			// Simple substitution: just change the one we already have to use the new resource
			editRoe(srah, roeToMod, new AttributeValue("resource", newRoeTarget), Boolean.TRUE.equals(pinning));
		}
		else
		{
			// Otherwise, we split the original into two

			// Step 2a: edit the quantity of the existing ROE with the new quant
			Double newQuantForExisting = roeQuant-quantToTransfer;
			// Remainder keeps the old pin state; e.g. quantity 3.0, transfer 1.0 leaves 2.0 on the
			// existing ROE.
			editRoe(srah, roeToMod, new AttributeValue("quantity", newQuantForExisting), wasPinned);
			
			// Step 2b: create a new ROE with the transferred quant
			newRoe = createSupplementalRoe(srah, roeToMod, quantToTransfer, newRoeTarget, whichOption, Boolean.TRUE.equals(pinning));
		}
		
		return newRoe;
	}

	protected void editRoe(SchedulingRuleActionHandler srah, Identifier roeToMod, AttributeValue slotChanged, boolean isPinned) throws DomainException
	{
		// Every edit also rewrites "is pinned", so callers must pass the pin state they want kept.
		List<AttributeValue> slotsChanged = ImmutableList.of(slotChanged, new AttributeValue("is pinned", isPinned));

		// Create the message and send it out
		AttributeValue[] fields = {
				new AttributeValue(EditResourceOptionElement.ID_PROP, roeToMod),
				new AttributeValue(EditResourceOptionElement.SLOTS_CHANGED_PROP, slotsChanged),
		};
		
		srah.sendRuleMessage(EditResourceOptionElement.class.getSimpleName(), fields);
	}

	protected Identifier createSupplementalRoe(SchedulingRuleActionHandler srah, Identifier existingRoe, Double quantity, Identifier resource, int whichOption, boolean isPinned) throws DomainException
	{
		// Create new ROE to stick in the supplemental combination
		List<AttributeValue> slotsChanged = ImmutableList.of(new AttributeValue("originating ROE", srah.getPropertyValueSingle(existingRoe, "originating ROE")), new AttributeValue("is pinned", isPinned));
		
		// Create the message
		AttributeValue[] fields = {
				new AttributeValue(CreateResourceOptionElement.ID_PROP, srah.getPropertyValueSingle(existingRoe, "element")),
				new AttributeValue("whichOption", whichOption),
				new AttributeValue("resource", resource),
				new AttributeValue("quantity", quantity),
				new AttributeValue(CreateResourceOptionElement.SLOTS_CHANGED_PROP, slotsChanged)
		};
		
		// Send the message and record the results
		List<Identifier> results = srah.<Identifier>sendRuleMessage(CreateResourceOptionElement.class.getSimpleName(), fields);
		
		// Assumes the create rule returns at least one identifier; an empty list throws here.
		return results.get(0);
	}

	/**
	 * Appends rather than replaces, keeping insertion order so index 0 is always the first copy.
	 */
	protected void addMapping(Map<Identifier, List<Identifier>> resultMap, Identifier oldRoe, Identifier newRoe)
	{
		List<Identifier> list = resultMap.get(oldRoe);
		if (list == null)
		{
			list = new ArrayList<Identifier>(1);
			resultMap.put(oldRoe, list);
		}
		list.add(newRoe);
		
	}

}
