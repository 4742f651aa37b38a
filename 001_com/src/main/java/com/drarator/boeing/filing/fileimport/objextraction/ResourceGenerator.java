/*
 * Creates the resources in a resource definition model that the domain model does not have yet,
 * one layer at a time and driven by dispatcher messages. A "CreateMissingResources" message stores
 * the model and calls generateResources. That call indexes the existing resources by name, gives
 * each missing packet a layer number one deeper than its nearest missing ancestor, and creates
 * layer 0. After each layer a GENERATE_LAYER_MSG carrying the next layer number is sent. Its
 * handler first checks that the previous layer's IDs can be found, then either creates that layer
 * or, when no packets were assigned to it, sends DONE_CREATING_RESOURCES.
 */
package com.drarator.boeing.filing.fileimport.objextraction;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.Resource;
import com.drarator.aurora.model.rules.imprt.CreationUtilities;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ResourceGenerator {


	public ResourceGenerator(Dispatcher dispatcher, SchedulingDomainModel _domainModel, ConfigObject config){
		_messenger = new GenerationMessagingHelper(dispatcher);
		this._domainModel = _domainModel;
		initRootResource(config);
	}

	protected void initRootResource(ConfigObject config){
		// The config must hold a ModelElement under "rootResource"; any other value fails the
		// cast, and a missing one fails at getId.
		ModelElement tempRoot = (ModelElement)config.getParam("rootResource");
		_rootResource = tempRoot.getId();
	}
	/*
	 * This method is the entry point for the class.
	 */
	protected void generateResources(ResourceDefinitionModel model){
		// initGeneration has to run first because generateLayer and the message handler read the
		// maps and layers it rebuilds.
		initGeneration(model);
		generateLayer(BASE_LAYER);
	}

	protected void initGeneration(ResourceDefinitionModel model){
		// The maps start as a snapshot of the domain model; createResource adds each resource it
		// creates, so later layers can find their parents.
		initResourceMaps();
		_creationLayers = new HashMap<Integer, List<ResourceDefinitionPacket>>();
		initCreationLayers(model);
	}
	protected void initResourceMaps(){
		_rsrcInstanceMap = new HashMap<String, Identifier>();
		_rsrcTypeMap = new HashMap<String, Identifier>();
		List<Resource> resources = _domainModel.getResources();
		// Names are the keys, so when two resources of the same kind share a name, the later one
		// in the list replaces the earlier one.
		for(Resource resource : resources){
			String rsrcName = resource.getName();
			boolean isInstance = resource.getIsInstance();
			if(isInstance)
				_rsrcInstanceMap.put(rsrcName, resource.getId());
			else
				_rsrcTypeMap.put(rsrcName, resource.getId());
		}
	}
	protected void initCreationLayers(ResourceDefinitionModel model){	
		// Only the definition root's descendants are walked; the root itself is never queued for
		// creation.
		List<String> children = model.getChildren(model.getRootResource().getResourceName());
		for(String childName : children){
			processResourcePacket(model, model.getResourcePacket(childName), 0);
		}
	}
	/*
	 * Adds a packet to a layer if its resource does not exist yet, then processes its children
	 * one layer further down.
	 */
	protected void processResourcePacket(ResourceDefinitionModel model, ResourceDefinitionPacket packet, int layer){
		if(packet.shouldCreate()){
			// The layer only grows below a packet that gets queued. For the chain root→A
			// (missing)→B (exists)→C (missing), A goes to layer 0 and C to layer 1, so a parent is
			// always created in an earlier layer than its child.
			if(!resourceExists(packet.getResourceName(), packet.isInstance())){			
				addPacketToLayer(packet, layer);
				layer++;
			}
			// Children of an existing resource stay in the current layer, but when shouldCreate is
			// false the whole subtree is skipped.
			List<String> children = model.getChildren(packet.getResourceName());
			for(String childName : children)
				processResourcePacket(model, model.getResourcePacket(childName), layer);
		}
	}
	protected void addPacketToLayer(ResourceDefinitionPacket packet, int layer){
		List<ResourceDefinitionPacket> layerPackets = getPacketsForLayer(layer);
		layerPackets.add(packet);
	}
	protected List<ResourceDefinitionPacket> getPacketsForLayer(int layer){
		List<ResourceDefinitionPacket> layerPackets = _creationLayers.get(layer);
		// Layers are created lazily, so generateLayer's lookup leaves an empty entry for the layer
		// it reads.
		if(layerPackets == null){
			layerPackets = new ArrayList<ResourceDefinitionPacket>();
			_creationLayers.put(layer, layerPackets);
		}
		return layerPackets;
	}
	protected boolean resourceExists(String rsrcName, boolean isInstance){
		if(getResourceByName(rsrcName, isInstance) != null) return true;
		else{
			return false;
		}
	}
	protected void generateLayer(int layer){
		// The list is cleared for each layer, so processPrevLayerResults checks only the layer
		// that was created most recently.
		_inCreation.clear();
		List<ResourceDefinitionPacket> layerPackets = getPacketsForLayer(layer);
		for(ResourceDefinitionPacket defPacket : layerPackets)
			createResource(defPacket);

		// The next layer is requested even after the last one; the handler ends the run when it
		// finds no packets for that number.
		tryInitNextLayer(layer);
	}

	protected void createResource(ResourceDefinitionPacket rsrcDef){
		// An ID already stored on the parent packet is used first; failing that, the parent is
		// looked up by name, and a missing parent falls back to the root.
		Identifier parent = getResourceId(rsrcDef._parent, rsrcDef._parentRsrcName);
		if(parent == null){
			System.out.println("Could not find parent resource "+rsrcDef._parentRsrcName
					+"; will revert parentage to root.");	
			parent = _rootResource;
		}
		List<AttributeValue> attributes = rsrcDef.getAttributeDefs();
		final SchedulingRuleActionHandler srah = (SchedulingRuleActionHandler) _domainModel.getCurator().getRuleActionHandler();
		try {
			Identifier newRsrc = CreationUtilities.createResource(srah, parent, rsrcDef.getResourceName(), attributes, rsrcDef.isInstance());
			// The new ID is recorded by name so that getResourceByName, and through it the
			// children in the next layer, can resolve it.
			Map<String, Identifier> rsrcMapToUpdate = rsrcDef.isInstance() ? _rsrcInstanceMap : _rsrcTypeMap;
			rsrcMapToUpdate.put(rsrcDef.getResourceName(), newRsrc);
		} catch (DomainException e) {
			// A failed creation is only printed, and the packet is still added to _inCreation, so
			// the next processPrevLayerResults prints a warning for it.
			e.printStackTrace();
		}
		_inCreation.add(rsrcDef);
	}
	protected Identifier getResourceId(ResourceDefinitionPacket rsrcPacket, String rsrcName){
		Identifier id = null;
		// An ID cached on the packet wins; otherwise the name lookup result is stored on the
		// packet, even when it is null.
		if(rsrcPacket != null && rsrcPacket.getId() != null){
			id = rsrcPacket.getId();
		} else {
			// With no packet the type map is searched, never the instance map.
			id = getResourceByName(rsrcName, rsrcPacket == null ? false : rsrcPacket.isInstance());
			if(rsrcPacket != null)
				rsrcPacket.setId(id);
		}

		return id;
	}

	protected void tryInitNextLayer(int currLayer){
		HashMap<String, Object> params = new HashMap<String, Object>();
		// For example, finishing layer 2 sends layer 3.
		Integer prospectiveLayer = currLayer+1;
		params.put(LAYER_PARAM, prospectiveLayer);
		_messenger.sendMessage(GENERATE_LAYER_MSG, params);
	}
	protected Identifier getResourceByName(String rsrcName, boolean isInstance){
		// A null name or the model's root name resolves to the root resource for both instances
		// and types.
		if(rsrcName == null || ResourceDefinitionModel.ROOT_RESOURCE_NAME.equals(rsrcName))
			return _rootResource;
		Identifier cachedId = isInstance ? _rsrcInstanceMap.get(rsrcName) : _rsrcTypeMap.get(rsrcName);
		return cachedId;
	}
	protected void processPrevLayerResults(){
		// Sanity-check that all resources created in the previous layer can be found.
		for(ResourceDefinitionPacket rsrc : _inCreation){
			// This call copies the new ID from the maps onto the packet, so createResource can
			// read it through the child packets' _parent in the next layer.
			getResourceId(rsrc, rsrc.getResourceName());
			if(rsrc.getId() == null)
				System.out.println("Warning: could not find ID for newly created resource "+rsrc.getResourceName());
		}
	}
	protected class GenerationMessagingHelper implements Subscriber {
		Dispatcher _dispatcher;

		public GenerationMessagingHelper(Dispatcher dispatcher){
			this._dispatcher = dispatcher;
			subscribe();
		}
		protected void subscribe(){
			_dispatcher.subscribe(this, "CreateMissingResources");
			_dispatcher.subscribe(this, GENERATE_LAYER_MSG);
		}
		protected void sendMessage(String msgName, Map<String, Object> params){
			_dispatcher.acceptMsg(new AuroraMessage(msgName, params));
		}

		@Override
		public boolean receiveMsg(AuroraMessage msg) {
			String msgName = msg.getMsgName();
			if("CreateMissingResources".equals(msgName)){
				// The definitions model is kept so it can be returned with the
				// DONE_CREATING_RESOURCES message.
				_targetModel = (ResourceDefinitionModel) msg.getField("resource definitions");
				generateResources(_targetModel);
			}
			else if(GENERATE_LAYER_MSG.equals(msgName)){
				processPrevLayerResults();
				Integer layer = (Integer)msg.getField(LAYER_PARAM);
				// A layer number with no packets ends the run. For example, with only layers 0 and
				// 1 filled, the message for layer 2 sends the model under RSRC_MODEL_PARAM.
				if(_creationLayers.get(layer) == null){					
					Map<String, Object> params = new HashMap<String, Object>();
					params.put(RSRC_MODEL_PARAM, _targetModel);
					_messenger.sendMessage(DONE_CREATING_RESOURCES, params);
				} else generateLayer(layer);
			}			
			// Every message is reported as handled, including ones this helper does not act on.
			return true;
		}	
	}
	/**
	 * Packets passed to createResource in the current layer, kept until the next layer message
	 * checks them.
	 */
	List<ResourceDefinitionPacket> _inCreation = new LinkedList<ResourceDefinitionPacket>();
	ResourceDefinitionModel _targetModel;
	GenerationMessagingHelper _messenger;
	SchedulingDomainModel _domainModel;
	/**
	 * Name-to-ID caches for instance and type resources; they are kept apart because the same name
	 * can appear in both.
	 */
	HashMap<String, Identifier> _rsrcInstanceMap;
	HashMap<String, Identifier> _rsrcTypeMap;
	/**
	 * Maps a layer depth, starting at BASE_LAYER, to the packets to create at that depth.
	 */
	HashMap<Integer, List<ResourceDefinitionPacket>> _creationLayers;
	Identifier _rootResource;
	int _currLayer;
	protected static final int BASE_LAYER = 0;
	protected static final String GENERATE_LAYER_MSG = "GenerateResourceLayer";
	public static final String DONE_CREATING_RESOURCES = "DoneResourceCheck";
	protected static final String LAYER_PARAM = "layer";
	public static final String RSRC_MODEL_PARAM = "Resource Model";
}
