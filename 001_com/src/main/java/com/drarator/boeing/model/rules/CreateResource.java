package com.drarator.boeing.model.rules;

import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.BoeingResourceProperties;
import com.drarator.boeing.model.elements.BoeingResource;

import java.util.ArrayList;
import java.util.List;

/**
 * Resource creation with a Boeing-specific root resource; resource types are
 * not created automatically.
 */
public class CreateResource extends com.drarator.aurora.model.rules.CreateResource {

	@Override
	protected Identifier createRootResource(ConfigObject config,
			SchedulingRuleActionHandler rah) throws DomainException {
		
		// The root is inserted first, then fetched back as a BoeingResource to initialise it.
		Identifier rootResourceId = 
			rah.getObjectModel().insertElement(new BoeingResource(true));
		initRootResource((BoeingResource)rah.getElement(rootResourceId), config, rah);
		return rootResourceId;
	}
	
	protected void initRootResource(BoeingResource rootResource, ConfigObject config, 
			SchedulingRuleActionHandler srah) throws DomainException{
		
		super.initRootResource(rootResource, config, srah);
		// Root resource defaults: not plane specific, type "Other", not tracking, not optimizable,
		// may not skip low availability shifts.
		rootResource.setIsPlaneSpecific(false);
		rootResource.setResourceType("Other");
		rootResource.setTrackingResource(false);
		rootResource.setIsOptimizable(false);
		rootResource.setProperty(BoeingResourceProperties.CAN_SKIP_LOW_AVAIL_SHIFTS, false);
	}

	@Override
	protected void createResourceTypes(SchedulingRuleActionHandler srah, ConfigObject config,
			Identifier rootResource) throws DomainException{
		
		// Resource type creation is skipped.
		boolean SKIP_TYPE_CREATION = true;
	}
	
	
	/**
	 * Creates a resource under the root resource with the given resource type,
	 * named after the type (pluralized if requested).
	 */
	protected Identifier createResourceType(SchedulingRuleActionHandler srah,
			Identifier rootResource, String type, boolean sToPlural) throws DomainException {
		
		Identifier resourceType = createResource(srah, rootResource, false);
		srah.setProperty(resourceType, "resource type", type);
		// With sToPlural the name gets a trailing "s", for example type "Tool" gives "Tools".
		srah.setProperty(resourceType, "name", type + (sToPlural ? "s" : ""));
		return resourceType;
	}
	
	protected void addResourceToTypes(SchedulingRuleActionHandler srah,
			ConfigObject config, Identifier resource) throws DomainException {
		
		@SuppressWarnings("unchecked")
		List<ModelElement> types = (List<ModelElement>)config.getParam("Resource Types");
		// Creates the list when the config has none; a clone of the resource is stored, not the
		// live element.
		if(types == null){types=new ArrayList<ModelElement>();}
		types.add((ModelElement)srah.getElement(resource).clone());
		config.setParam("Resource Types", types);
	}
}
