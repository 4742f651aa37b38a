/*
 * Builds the resource hierarchy. At initialize it creates a root resource type, registers it as
 * the global "rootResourceId" and the config param "rootResource", then calls the empty
 * createResourceTypes hook for subclasses. On each GuiCreateResource message, fire calls
 * createResource, which copies the parent element into a child, links the two and gives the child
 * a numbered name. A "parent" slot in the message can replace the parent, either by identifier or
 * by type name, creating that type when needed. The field _parentId carries the final parent from
 * createResource back to fire for back links and the UI insert message.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.Resource;
import com.drarator.aurora.model.rules.imprt.CreationUtilities;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.tracking.ChangeTracker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class is responsible for creating Resource model elements.
 */
public class CreateResource extends CreateSchedulable {
	public static final String CREATE_RSRC_MSG = "GuiCreateResource";
	
	/**
	 * Parent of the resource currently being created; reset to null
	 * once fire() has finished.
	 */
	transient Identifier _parentId;

	/***************************************************************************
	 * Ctor for class CreateResource
	 */
	public CreateResource() {
		super(CREATE_RSRC_MSG);
	}
	
	@Override
	public void initialize(SchedulingRuleActionHandler srah, ConfigObject config)
	throws DomainException {
		Identifier rootResourceId = createRootResource(config, srah);
		srah.setGlobal("rootResourceId", rootResourceId);
		config.setParam("rootResource", srah.getElement(rootResourceId));
		createResourceTypes(srah, config, rootResourceId);
	}
	
	protected void createResourceTypes(SchedulingRuleActionHandler srah, ConfigObject config, Identifier rootResource)
	throws DomainException { }
	
	protected Identifier createRootResource(ConfigObject config, SchedulingRuleActionHandler srah)
	throws DomainException {
        // The new element becomes the root that later resources are copied from, so the defaults
        // set in initRootResource are inherited down the tree.
        Identifier rootResourceId = srah.createResource();
        initRootResource(((Resource)(srah.getElement(rootResourceId))), config, srah);
        return( rootResourceId );
    }	
	
	protected void initRootResource(Resource rootResource, ConfigObject config, SchedulingRuleActionHandler srah)
	throws DomainException {
		rootResource.setIsInstance(false);
		rootResource.setIsVisible(true);
		rootResource.setName("Resource");
		rootResource.setDescription("None");
		rootResource.setQuantity(1.0);
		rootResource.setMoveable(false);
		rootResource.setSpatial(false);
		rootResource.setConsumable(false);
		rootResource.setCompatibleTarget(true);
		rootResource.setShareable(false);
		rootResource.setSharesSpace(false);
		rootResource.setSize(0.0);
		rootResource.setBuilding("None");
		rootResource.setStartDate( SECRET_DATE );
		rootResource.setEndDate( SECRET_DATE );	
		// The root calendar must already be in the config; an element with a null id stops
		// initialization with a DomainException.
		Identifier defaultCalendar = ((ModelElement)config.getParam("rootCalendar")).getId();
		if (defaultCalendar == null)
			throw new DomainException("Cannot find default calendar");
		rootResource.setCalendar(defaultCalendar);
		// The calendar's "activities" list also records the root resource, so the link is kept
		// from both sides.
		srah.addToList(defaultCalendar,"activities",rootResource.getId());
	}

	@Override
	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg)
		throws
			DomainException {
		// If the message has no "suppress UI send" field, the default is false, so
		// DomainInsertResource is sent.
		_suppressUiSend = msg.getBooleanField("suppress UI send", false);
		Identifier parent = (Identifier) msg.getField("parent");
		_parentId = parent;
		Boolean isInstance = (Boolean) msg.getField("isInstance");	
		System.out.println("Started create resource "+parent+"/"+isInstance+" "+(new ShaiCalendar(true,true)).format(ShaiCalendar.STANDARD_FORMAT_SECS));
		// tryGetOrCreateSpecifiedParent removes the "parent" entry from this same list, so the
		// EditResource message below gets only the remaining slots.
		List<?> slotsChanged = (List<?>) msg.getField("slotsChangedArray");	
		Identifier newElement = createResource(srah, parent, isInstance, slotsChanged);
		createBackLinks(srah,_parentId,newElement);
		if (!_suppressUiSend)
			srah.sendAuroraMessage("DomainInsertResource",
					new AttributeValue("uniqueName", newElement), new AttributeValue("parentUniqueName", _parentId),
					new AttributeValue("attributes", srah.getPropertyMap(newElement)));
		if (slotsChanged != null) {
			srah.sendRuleMessage("EditResource", new AttributeValue("name",newElement),
					new AttributeValue("slotsChangedArray", slotsChanged));
		}
		srah.returnValue(msg,newElement);
		System.out.println("Created resource "+newElement+" "+(new ShaiCalendar(true,true)).format(ShaiCalendar.STANDARD_FORMAT_SECS));
		// Cleared only after a normal finish, so the field does not keep a stale parent between
		// messages.
		_parentId = null;
		ChangeTracker.getChangeTracker().closeOutPendingEvent();
	}

	protected Identifier createResource(SchedulingRuleActionHandler srah
									  , Identifier parent
									  , Boolean isInstance )
		throws
			DomainException {
		return createResource(srah, parent, isInstance, null);
		
	}

	/**
	 * Only non-instance resources, that is types, are matched; an element whose isInstance is null
	 * is skipped as well. The first type whose name equals the argument wins, and null means no
	 * match. The name must not be null.
	 */
	protected Identifier getResourceTypeForName(SchedulingRuleActionHandler srah, String name) {
		List<ModelElement> resources = srah.getElementsOfType("resource");
		for (ModelElement resource : resources) {
			Boolean isInstance = (Boolean) resource.getPropertyValue("isInstance");
			if (isInstance == null || isInstance)
				continue;
			String rsrcName = resource.getName();
			if (name.equals(rsrcName))
				return resource.getId();
		}
		return null;
	}
	
	/**
	 * Returns null, and the caller keeps its parent, when there is no "parent" slot, the value is
	 * blank or of another type, or creating a new type throws. The exception is printed, not
	 * rethrown.
	 */
	protected Identifier tryGetOrCreateSpecifiedParent (SchedulingRuleActionHandler srah, List<AttributeValue> slotsChanged) {
		if (slotsChanged == null)
			return null;
		AttributeValue parentProp = null;
		AttributeValue rsrcType = null;
		// If several "parent" slots exist, the last one wins, and only that one is removed below.
		for (AttributeValue slot : slotsChanged) {
			if ("parent".equals(slot.getAttribute())) {
				parentProp = slot;
				continue;
			}
			if ("resource type".equals(slot.getAttribute())) {
				rsrcType = slot;
				continue;
			}
		}
		if (parentProp == null)
			return null;
		slotsChanged.remove(parentProp);
		if (parentProp.getValue() instanceof Identifier)
			return (Identifier) parentProp.getValue();
		if (parentProp.getValue() instanceof String) {
			String parentName = (String) parentProp.getValue();
			if ("".equals(parentName.trim()))
				return null;
			Identifier existingType = getResourceTypeForName(srah, parentName);
			if (existingType != null)
				return existingType;
			// A new parent type gets only the "resource type" slot, when one was given; for
			// example, parent "Pump" with no existing type named "Pump" creates that type first.
			List<AttributeValue> newParentSlots = new ArrayList<AttributeValue>();
			if (rsrcType != null)
				newParentSlots.add(rsrcType);
			try {
				Identifier newParent = CreationUtilities.createResource(srah, null, parentName, newParentSlots, false);
				return newParent;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

	protected Identifier createResource(SchedulingRuleActionHandler srah
									  , Identifier parent
									  , Boolean isInstance
									  , List<?> slotsChanged)
		throws
			DomainException {
		Identifier replacementParent = tryGetOrCreateSpecifiedParent(srah, (List<AttributeValue>)slotsChanged);
		if (replacementParent != null)
			parent = replacementParent;
		_parentId = parent;
        Identifier newElement = srah.copyElement(parent);
        
        srah.setProperty( newElement,"parent",parent);
        srah.addToList( parent, "children", newElement );
        // Both lists are replaced with new empty ones, so the child does not share the parent's
        // children or membership lists.
        srah.setProperty(newElement,"children", new ArrayList(0));
        String parentName = (String)srah.getPropertyValueSingle(parent, "name");
        // The parent must carry an Integer childCounter. For a parent named "Crane" with counter
        // 3, the child is named "Crane-3", the parent's counter becomes 4 and the child's own
        // counter starts at 1.
        int childCounter = ((Integer)(srah.getPropertyValueSingle(parent, "childCounter"))).intValue();
        srah.setProperty( newElement, "name", parentName+"-"+childCounter);     
        srah.setProperty( parent, "childCounter", Integer.valueOf(childCounter+1));
        srah.setProperty( newElement, "childCounter", Integer.valueOf(1));
        srah.setProperty( newElement,"member_of", new ArrayList());
        srah.setProperty( newElement,"required_by", new ArrayList());
        // The capacity plan is reset only when the copied element already has one.
        List l = srah.getPropertyValueMultiple(newElement, "capacity plan", false);
        if (l != null)
            srah.setProperty( newElement, "capacity plan", new ArrayList());
        // Dates copied from the parent whose day difference from SECRET_DATE is below 1 are
        // replaced by the global start_of_time and end_of_time.
        if ((( ShaiCalendar )srah.getPropertyValueSingle(newElement,"start date")).getDayDifference(SECRET_DATE) < 1)
            srah.setProperty( newElement,"start date",srah.getGlobal("start_of_time"));
        if ((( ShaiCalendar )srah.getPropertyValueSingle(newElement,"end date")).getDayDifference(SECRET_DATE) < 1)
            srah.setProperty( newElement,"end date",srah.getGlobal("end_of_time"));
        // clear flag bit 2 on every property copied from the parent
        Iterator<?> propNameIt = srah.getPropertyNames(newElement).iterator();
        while (propNameIt.hasNext())
        {
        		srah.clearFlag(newElement, (String) propNameIt.next(), 2);
        }
        // Set last, from the message as given, so it may be null when the message omits
        // isInstance.
        srah.setProperty( newElement, "isInstance", isInstance);
		
		return newElement;
	}
}
