package com.drarator.boeing.model.rules;

import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.model.elements.Flow;
import com.drarator.aurora.model.elements.Resource;
import com.drarator.aurora.model.elements.ResourceSet;
import com.drarator.aurora.model.rules.imprt.CreationUtilities;
import com.drarator.aurora.model.rules.imprt.EditUtilities;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The rule is triggered by the aurora message it was constructed with.
 * It does the following:<br>
 * 1.  Creates new line specific copies of the resources and resource sets with line numbers <br>
 * 2.  Keeps track of the resources and resource sets with line numbers<br>
 * 3.  Refreshes the roes which use the converted resources and resource sets<br>
 */
public class SwitchToMultishipMode extends SchedulingMessageRule
{
    /**
     * The name of the aurora message to be sent to the UI/engine in order to start the multishipmode conversion 
     */
    public static final String START_MULTISHIP_MULT_MSG = "StartMultishipMultiplication";
    
    /**
     * The name of the aurora message to be sent to the UI/engine in order to complete the multishipmode conversion 
     */
    public static final String COMPLETE_MULTISHIP_MULT_MSG = "CompleteMultishipMultiplication";
    
    /**
     * The name of the parameter indicating whether to send the {@link #COMPLETE_MULTISHIP_MULT_MSG}
     */
    public static final String SEND_COMPLETE_MSG_PARAM = "send complete message";
    
    /**
     * The name of the property holding the basis for the resource/resource set which was converted
     */
    public static final String BASIS_PROPERTY = "management basis";
    
    /**
     * The name of the Line number basis
     */
    public static final String BASIS = "line number";
    
    /**
     * The name of the parameter indicating whether to update the UI and the engine
     */
    public static final String UPDATE_UI_AND_ENGINE = "update UI and engine";

    
    /**
     * A class used to map resources / resource sets to resources with line numbers and determine active substitutions
     * for a given roe
     *
     */
    public static class MultishipMappings extends ManagedRsrcMappings<Integer>
    {

        @Override
        public List<Identifier> getSubstitutions(RuleActionHandler rah, Identifier roe, Identifier resource) throws DomainException
        {
            // The roe's "element" leads to a flow, and the flow's BASIS property supplies the line
            // number. A roe without a flow, or a flow without a line number, yields no
            // substitution.
            Identifier clientEl = (Identifier) rah.getPropertyValueSingle(roe, "element");
            
            //-----------------------------------------------------------------
            // Try to fetch a line number
            //-----------------------------------------------------------------
            
            Identifier flowId = (Identifier) rah.getPropertyValueSingle(clientEl, "flow");
            
            if(flowId != null)
            {
                // On flows the line number is read as an Integer, while on resources and resource
                // sets the same BASIS property is read as a String. The two element kinds store it
                // differently.
                Integer lineNumber = (Integer) rah.getPropertyValueSingle(flowId, BASIS);
                
                // We can only apply substitutions in case there is a line number
                // if there is no line number, do nothing
                if(lineNumber != null)
                {
                    Identifier substitute = getLineSpecificResource(resource, lineNumber);
                    
                    if(substitute != null)
                    {
                        // A mapping can outlive the element it points to. A mapped substitute that
                        // no longer exists in the model is treated as no substitution at all, not
                        // as an error.
                        if(!rah.hasElement(substitute))
                        {
                            return null;
                        }
                        
                        // The result is a mutable single-element list, so callers may add to it or
                        // remove from it.
                        return new ArrayList<Identifier>(Arrays.asList(substitute));
                    }
                }
            
            }
            
            return null;
        }

        @Override
        protected Integer parseString(String lineNumber)
        {
            if(!AuroraUtil.isInteger(lineNumber))
            {
                return null;
            }
            
            // This is only reached for strings AuroraUtil.isInteger accepts. Non-integer text
            // returns null instead of throwing.
            return Integer.parseInt(lineNumber);
        }
        
    }
    
    /**
     * The mappings are static, so they are shared by every rule instance and persist across fire
     * calls. This persistence is what lets a rerun skip resources and sets already converted for a
     * line.
     */
    public static MultishipMappings _multishipMappings = new MultishipMappings();
    
    /**
     * Keeps the list of converted resources and resource sets
     */
    protected Set<Identifier> _convertedRsrcAndSets;
    
    /**
     * Keeps the list of roes which use converted resources / resource sets and need to be refreshed
     */
    protected List<Identifier> _roesToRefresh;
    
    /**
     * Indicates whether the UI and engine should be updated with the conversion
     */
    protected boolean _updateUiAndEngine = true;
    
    /**
     * Keeps a list of the mappings of managed resources / resource sets
     */
    public static List<ManagedRsrcMappings<?>> _managedResourceMappings = new ArrayList<SwitchToMultishipMode.ManagedRsrcMappings<?>>();
    
    /**
     * The newly created resources
     */
    protected List<Identifier> _newResources = new LinkedList<Identifier>();
    
    /**
     * The newly created resource sets 
     */
    protected List<Identifier> _newResourceSets = new LinkedList<Identifier>();
    
    public SwitchToMultishipMode()
    {
        super("Not Triggered");
        // The no-argument constructor registers the shared static _multishipMappings into the
        // static _managedResourceMappings list, so every instance built this way adds the same
        // object again; the list can hold duplicates. The trigger-message constructor never
        // registers anything.
        _managedResourceMappings.add(_multishipMappings);
    }
    
    public SwitchToMultishipMode(String triggerMsg)
    {
        super(triggerMsg);
    }

    @Override
    public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException
    {
        // Tell the UI/engine that we are starting 
        // the multiship mode conversion
        srah.sendAuroraMessage(new AuroraMessage(getConvStartMsg()));
        
        // The lists are recreated on each fire and handed out via returnValue, then nulled. Any
        // multiplyResource/multiplyResourceSet call made outside fire would therefore hit a
        // NullPointerException on _newResources or _newResourceSets.
        _newResources = new LinkedList<Identifier>(); // these lists will only be filled for the duration of the rule's fire method
        _newResourceSets = new LinkedList<Identifier>(); // these lists will only be filled for the duration of the rule's fire method
        
        // The flag defaults to true when the message omits the field. When it is false, UI sends
        // from CreationUtilities are suppressed and no roes are refreshed, but the start message
        // above has already been sent.
        _updateUiAndEngine = msg.getBooleanField(UPDATE_UI_AND_ENGINE, true);
        
        // Create all sub instances
        createLineSpecificSubInstances(srah);
        
        boolean sendCompleteMsg = msg.getBooleanField(SEND_COMPLETE_MSG_PARAM, true);
        
        if(sendCompleteMsg)
        {
            // Tell the UI/engine that we are done with the conversion
            srah.sendAuroraMessage(new AuroraMessage(getConvEndMsg()));
        }
        
        // The caller receives the lists of resources and sets created in this run, in creation
        // order. The fields are nulled right after, so the caller's Pair keeps the only
        // references.
        srah.returnValue(msg, new Pair<List<Identifier>, List<Identifier>>(_newResources, _newResourceSets));
        _newResources = null;
        _newResourceSets = null;
    }
    
    /**
     * @param srah
     * @param id
     * @return Whether the given resource / resource set / flow is compatible with the 
     * {@link #getBasis() Basis managed by this rule}
     * @throws DomainException 
     */
    protected boolean isCorrectBasis(SchedulingRuleActionHandler srah, Identifier id) throws DomainException
    {
        String managementBasis = null;
        
        // The property is checked before it is read, so elements that lack BASIS_PROPERTY count as
        // unmanaged.
        if(srah.hasProperty(id, BASIS_PROPERTY))
        {
            managementBasis = (String) srah.getPropertyValueSingle(id, BASIS_PROPERTY);
        }
        
        // Unmanaged elements count as compatible. Only an element explicitly tagged with a
        // different basis is rejected.
        if(managementBasis == null) // unmanaged
        {
            // we return true to signal that we ARE allowed to manage the given entity
            return true; 
        }
        
        // Overriding getBasis changes which tagged elements this rule accepts and which tag it
        // writes on new elements.
        return getBasis().equals(managementBasis);
    }
    
    protected String getConvStartMsg()
    {
        return START_MULTISHIP_MULT_MSG;
    }
    
    protected String getConvEndMsg()
    {
        return COMPLETE_MULTISHIP_MULT_MSG;
    }
    
    protected void createLineSpecificSubInstances(SchedulingRuleActionHandler srah) throws DomainException
    {
        _roesToRefresh = new LinkedList<Identifier>();
        _convertedRsrcAndSets = new HashSet<Identifier>();
        
        // Update the CreationUtilities's suppress send UI value
        // to avoid sending updates
        boolean defaultSuppressSendValue = CreationUtilities.SUPPRESS_UI_SEND;
        
        // SUPPRESS_UI_SEND is a static flag shared by every caller of CreationUtilities. It is
        // flipped for the whole conversion and restored below. The reset runs in a finally
        // block, so it also happens when a DomainException escapes.
        CreationUtilities.SUPPRESS_UI_SEND = !_updateUiAndEngine;
        try
        {
        
            // Get the packets used to generate new resources/sets
            List<RsrcSetupPacket> rsrcSetupPackets = getResourceSetupPackets(srah);

            // Resources must be multiplied before resource sets. multiplyResourceSet looks up the
            // line-specific copy of each member resource to build each per-line set, and reversing the
            // order would leave the new sets pointing at the original resources.
            multiplyResources(srah, rsrcSetupPackets, getResourceMultiplicationCondition());
            multiplyResourceSets(srah, rsrcSetupPackets);
    
            // we only refresh if we are updating the UI and engine
            if(_updateUiAndEngine)
            {
                // The refresh relies on _convertedRsrcAndSets, which is filled by
                // mapLineSpecificResourceOrSet during the two multiply calls above. It must therefore
                // run after both of them.
                refreshRoesInAurora(srah);
            }
        
        }
        finally
        {
            // Reset the suppress send UI value
            CreationUtilities.SUPPRESS_UI_SEND = defaultSuppressSendValue;
        }
        
        // Both collections exist only for one conversion. After this point, calling
        // refreshRoesInAurora(srah) or mapLineSpecificResourceOrSet outside
        // createLineSpecificSubInstances would throw a NullPointerException.
        _roesToRefresh = null;
        _convertedRsrcAndSets = null;
    }
    
    /**
     * @return The condition deciding whether a resource needs to be multiplied
     * May be overridden if the multiplication rule changes
     */
    protected ResourceMultiplicationCondition getResourceMultiplicationCondition()
    {
        return new PlaneSpecificMultiplicationCondition();
    }
    
    /**
     * @param srah
     * @return List of RsrcSetupPackets, each containing information to be passed to new resources / resources sets created for 
     * a single resource / resource set
     */
    protected List<RsrcSetupPacket> getResourceSetupPackets(SchedulingRuleActionHandler srah)
    {
        // One packet is built per distinct flow line number, in ascending order. With no flow line
        // numbers there are no packets, and nothing is multiplied.
        List<Integer> lineNumbers = getLineNumbers(srah);
        
        List<RsrcSetupPacket> setupPackets = new ArrayList<RsrcSetupPacket>();
        
        for(Integer line : lineNumbers)
        {
            setupPackets.add(new PerLineRsrcSetupPacket(line));
        }
        
        return setupPackets;
    }
    
    protected void multiplyResources(SchedulingRuleActionHandler srah, List<RsrcSetupPacket> rsrcSetupPackets, ResourceMultiplicationCondition rsrcMatchCondition) throws DomainException
    {
        List<ModelElement> resourceEls = srah.getObjectModel().getElementsOfType("resource");
        // The model is iterated through a copy because multiplyResource creates new resources
        // while the loop runs, which would otherwise alter the list being iterated.
        List<ModelElement> safeRsrcEls = new ArrayList<ModelElement>(resourceEls.size());
        safeRsrcEls.addAll(resourceEls);
        
        for(ModelElement resourceEl : safeRsrcEls)
        {
            if(resourceEl instanceof Resource)
            {
                // Only instance resources are multiplied; non-instance resources are skipped.
                if(((Resource) resourceEl).getIsInstance())
                {

                    Resource resource = (Resource) resourceEl;

                    // if the resource already has a line number, we do not replace/multiply it
                    String rsrcLineNumber = (String) resource.getPropertyValue(BASIS);
                    
                    // A resource whose BASIS already holds an integer string is itself a
                    // line-specific copy, since copies receive BASIS = line number through
                    // getRsrcAttributes. Skipping it prevents copies of copies such as "X_3_3".
                    if(rsrcLineNumber != null && AuroraUtil.isInteger(rsrcLineNumber))
                    {
                        continue;
                    }
                    
                    boolean multiply = rsrcMatchCondition.shouldMultiplyResource(resource);
                    
                    if(multiply)
                    {
                        multiplyResource(srah, rsrcSetupPackets, resource);
                    }
                }
            }
        }
    }
    
    protected void multiplyResource(SchedulingRuleActionHandler srah, List<RsrcSetupPacket> rsrcSetupPackets, Resource rsrc) throws DomainException
    {
        for(RsrcSetupPacket rsrcSetupPacket : rsrcSetupPackets)
        {
            // The static mapping makes this idempotent per line. For example, with lines [3,5] and
            // only X→X_3 already mapped, a rerun creates only X_5.
            if(getMultipliedResource(rsrc.getId(), rsrcSetupPacket) != null)
            {
                continue;
            }
            
            String rsrcName = rsrcSetupPacket.getSubRsrcName(rsrc);
            // The copy is created from the original id and named "<name>_<line>". For example,
            // resource "Jack" on line 12 gives "Jack_12".
            Identifier newRsrc = CreationUtilities.createResource(srah, rsrc.getId(), rsrcName, null, true);
            _newResources.add(newRsrc);
            // The copy is tagged with this rule's basis, so isCorrectBasis accepts it later and
            // other bases leave it alone.
            srah.createProperty(newRsrc, BASIS_PROPERTY, "String", false, 8, getBasis());
            EditUtilities.editResource(srah, newRsrc, rsrcSetupPacket.getRsrcAttributes(srah, newRsrc, true));
            // Mapping happens only after creation and editing succeed, so a failure partway
            // through leaves no mapping for that line and a rerun will retry it.
            mapLineSpecificResourceOrSet(srah, rsrc.getId(), rsrcSetupPacket, newRsrc);
        }
    }
    
    protected String getBasis()
    {
        return BASIS;
    }
    
    /**
     * @param id - The id of the resource / resource set whose multiplied version is desired
     * @param rsrcPacket
     * @return The multiplied version (if exists) of the resource / resources set with the given id 
     */
    protected Identifier getMultipliedResource(Identifier id, RsrcSetupPacket rsrcPacket)
    {
        if(rsrcPacket instanceof PerLineRsrcSetupPacket)
        {
            // Only per-line packets are supported. Any other packet type returns null, so
            // multiplying with it would create a copy on every run.
            return _multishipMappings.getLineSpecificResource(id, ((PerLineRsrcSetupPacket) rsrcPacket)._lineNumber);
        }
        
        return null;
    }
    
    /**
     * @param srah
     * @return sorted list of the distinct line numbers of all flow instances
     */
    public static List<Integer> getLineNumbers(SchedulingRuleActionHandler srah)
    {
        List<ModelElement> flowEls = srah.getObjectModel().getElementsOfType("flow");
        
        // The set removes duplicate line numbers, and the sort makes packet order, and so creation
        // order, ascending.
        Set<Integer> lineNumberSet = new HashSet<Integer>();
        
        for(ModelElement flowEl : flowEls)
        {
            if(flowEl instanceof Flow)
            {
                if(((Flow)flowEl).getIsInstance())
                {
                    // This cast assumes flows store the line number as an Integer; a String value
                    // here would throw ClassCastException.
                    Integer currLineNumber = (Integer) flowEl.getPropertyValue(SwitchToMultishipMode.BASIS);
                    
                    if(currLineNumber == null)
                    {
                        continue;
                    }
                    
                    lineNumberSet.add(currLineNumber);
                }
            }
        }
        
        List<Integer> lineNumbers = new ArrayList<Integer>();
        lineNumbers.addAll(lineNumberSet);
        
        Collections.sort(lineNumbers);
        
        return lineNumbers;
    }
    
    protected void multiplyResourceSets(SchedulingRuleActionHandler srah, List<RsrcSetupPacket> rsrcSetupPackets) throws DomainException
    {
        List<ModelElement> resourceSetEls = srah.getObjectModel().getElementsOfType("resource_set");
        // The model is copied before looping because new resource sets are created while
        // iterating.
        List<ModelElement> safeRsrcSetEls = new ArrayList<ModelElement>(resourceSetEls.size());
        safeRsrcSetEls.addAll(resourceSetEls);
        
        for(ModelElement resourceSetEl : safeRsrcSetEls)
        {
            if(resourceSetEl instanceof ResourceSet)
            {
                ResourceSet rsrcSet = (ResourceSet) resourceSetEl;
                tryMultiplyResourceSet(srah, rsrcSetupPackets, rsrcSet);
            }
        }
    }
    
    protected void tryMultiplyResourceSet(SchedulingRuleActionHandler srah, List<RsrcSetupPacket> rsrcSetupPackets, ResourceSet rsrcSet) throws DomainException
    {
        if(rsrcSet.getName().contains("jig"))
        {
            System.out.println("Check me");
        }
        
        List<Identifier> resources = rsrcSet.getResources();
        
        if(resources == null)
        {
            return;
        }
        
        // if the resource set has a line number, we do not multiply it
        // since this signifies it has already been multiplied
        if(isRsrcSetMultiplied(srah, rsrcSet.getId()))
        {
            return;
        }
        
        // multiply the set once a resource with children of the correct basis is found
        for(Identifier resource : resources)
        {
            // A set is multiplied only when some member resource has children and the first child
            // is compatible with this basis. The first qualifying resource decides for the whole
            // set.
            List<Identifier> rsrcChildren = (List<Identifier>) srah.getPropertyValueSingle(resource, "children");
            
            if(rsrcChildren != null && rsrcChildren.size() > 0)
            {
                if(isCorrectBasis(srah, rsrcChildren.get(0)))
                {
                    multiplyResourceSet(srah, rsrcSetupPackets, rsrcSet, resources);
                    return;
                }
            }
        }
    }
    
    protected boolean isRsrcSetMultiplied(SchedulingRuleActionHandler srah, Identifier rsrcSetId) throws DomainException
    {
        String lineNumber = (String) srah.getPropertyValueSingle(rsrcSetId, BASIS);
        
        if(lineNumber != null && AuroraUtil.isInteger(lineNumber))
        {
            return true;
        }
        
        return false;
    }
    
    protected void multiplyResourceSet(SchedulingRuleActionHandler srah, List<RsrcSetupPacket> rsrcSetupPackets, ResourceSet rsrcSet, List<Identifier> resources) throws DomainException
    {
        // The preferred order is remapped per line by pointing each entry at that line's copy of
        // its resource while keeping the priority number. When the order is null, null is stored
        // as is.
        List<Pair<Integer, Identifier>> orderingInfo = (List<Pair<Integer, Identifier>>) rsrcSet.getPropertyValue("preferred resource order");
        
        for(RsrcSetupPacket rsrcSetupPacket : rsrcSetupPackets)
        {
            // if the resource set has already been multiplied for this packet, skip it
            if(getMultipliedResource(rsrcSet.getId(), rsrcSetupPacket) != null)
            {
                continue;
            }
            
            // Convert resources, using multiplied versions (for this set of line numbers) if possible
            List<Identifier> subInstanceResources = new ArrayList<Identifier>(resources.size());
            
            for(Identifier rsrc : resources)
            {
                Identifier replacement = getMultipliedResource(rsrc, rsrcSetupPacket);
                
                // A member with no copy for this line, such as a resource that is not plane
                // specific, is shared unchanged by every line-specific set.
                if(replacement == null)
                {
                    replacement = rsrc;
                }
                
                subInstanceResources.add(replacement);
            }
            
            // Convert ordering info
            List<Pair<Integer, Identifier>> subInstanceOrderingInfo = orderingInfo;
            
            if(orderingInfo != null)
            {
                subInstanceOrderingInfo = new ArrayList<Pair<Integer,Identifier>>(orderingInfo.size());
                
                for(Pair<Integer, Identifier> orderPair : orderingInfo)
                {
                    Identifier replacement = getMultipliedResource(orderPair.getSecond(), rsrcSetupPacket);
                    
                    if(replacement == null)
                    {
                        replacement = orderPair.getSecond();
                    }
                    
                    subInstanceOrderingInfo.add(new Pair<Integer, Identifier>(orderPair.getFirst(), replacement));
                }
            }
            
            // Create the new resource set
            String setName = rsrcSetupPacket.getSubRsrcName(rsrcSet);
            // The new set is created with no source id and then linked to the original through
            // "parent". Its name follows the same "<name>_<line>" pattern.
            Identifier newSet = CreationUtilities.createResourceSet(srah, null, setName, subInstanceResources);
            _newResourceSets.add(newSet);
            srah.createProperty(newSet, BASIS_PROPERTY, "String", false, 8, getBasis());
            EditUtilities.editElement(srah, newSet, "preferred resource order", subInstanceOrderingInfo, "EditResourceSet");
            EditUtilities.editElement(srah, newSet, "parent", rsrcSet.getId(), "EditResourceSet");
            EditUtilities.editElement(srah, newSet, rsrcSetupPacket.getRsrcAttributes(srah, newSet, false), "EditResourceSet");
            mapLineSpecificResourceOrSet(srah, rsrcSet.getId(), rsrcSetupPacket, newSet);
        }
    }
        
    /**
     * Refreshes the roes which use the converted resources
     * and resource sets
     * @throws DomainException 
     * */
    protected void refreshRoesInAurora(SchedulingRuleActionHandler srah) throws DomainException
    {
        // Get all resource requirements which
        // use converted resources or resource sets
        List<ModelElement> allRoes = srah.getElementsOfType("resource_requirement");

        for(ModelElement roe : allRoes)
        {
            // If the roe does not have a resource, move on
            if(!roe.hasProperty("resource"))
            {
                continue;
            }
            
            // Otherwise, get the resource and add the roe to the list
            // of roes to refresh if the resource was converted
            Identifier rsrcOrSet = (Identifier) roe.getPropertyValue("resource");
            
            // Only roes whose "resource" is an origin recorded by mapLineSpecificResourceOrSet are
            // refreshed. Copies are not recorded.
            if(_convertedRsrcAndSets.contains(rsrcOrSet))
            {
                _roesToRefresh.add(roe.getId());
            }
        }
        
        // The static overload skips roes deleted in the meantime and resends each roe's current
        // resource.
        refreshRoesInAurora(srah, _roesToRefresh);
        _roesToRefresh = null;
        
        // We call DomainSetValue on children to force updated planespecific children
        // to be sent to the UI engine
        // we do not send changes to the schedule since all affected roes are refreshed
        for(Identifier rsrcOrSetId : _convertedRsrcAndSets)
        {
            if(srah.hasProperty(rsrcOrSetId, "children"))
            {
                // Resending "children" with an empty list of schedule changes is how the updated
                // line-specific children get pushed to the UI and engine; the affected roes were
                // already refreshed above.
                List<Identifier> children = srah.getPropertyValueMultiple(rsrcOrSetId, "children", false);
                
                srah.sendDomainSetValue(rsrcOrSetId, new AttributeValue("children", children), new ArrayList<AttributeValue>(0));
            }
        }
    }
    
    protected static void refreshRoesInAurora(SchedulingRuleActionHandler srah, Collection<Identifier> roesToRefresh) throws DomainException
    {
        for(Identifier roeId : roesToRefresh)
        {
            // If the roe no longer exists, move on
            if(!srah.hasElement(roeId))
            {
                continue;
            }
            
            // Get the resource husk
            List<AttributeValue> resourceHusk = new ArrayList<AttributeValue>(1);
            Identifier resourceId = (Identifier) srah.getPropertyValueSingle(roeId, "resource");
            resourceHusk.add(new AttributeValue("resource", resourceId));
            
            AttributeValue[] params = new AttributeValue[]
                    { 
                      new AttributeValue("uniqueName", roeId), 
                      new AttributeValue("changedAttributes", resourceHusk) 
                    };                                                   
            srah.sendAuroraMessage("DomainSetValue", params);
        }
    }

    public void mapLineSpecificResourceOrSet(SchedulingRuleActionHandler srah, Identifier origin, RsrcSetupPacket rsrcSetupPacket, Identifier newRsrc) throws DomainException
    {
        if(rsrcSetupPacket instanceof PerLineRsrcSetupPacket)
        {
            _multishipMappings.mapLineSpecificResource(origin, ((PerLineRsrcSetupPacket) rsrcSetupPacket)._lineNumber, newRsrc);
        }
        
        // Origins are recorded for every packet type, even those that produce no mapping, so their
        // roes are still refreshed.
        _convertedRsrcAndSets.add(origin);
    }
    
    /**
     * @param resource
     * @return Whether the resource has already been multiplied 
     */
    protected boolean alreadyMultiplied(Resource resource)
    {
        List<Identifier> children = resource.getChildren();
        
        if(children != null && !children.isEmpty())
        {
            return true;
        }
        
        Identifier parentId = resource.getParent();
        // The parent is looked up in the global domain model rather than through a rule handler.
        ModelElement parent = (parentId == null) ? null : CoreFacade.getDomainModel().getElement(parentId);

        if(parent != null)
        {
            Boolean parentIsInstance = (Boolean) parent.getPropertyValue("isInstance");
            
            if(parentIsInstance != null && parentIsInstance)
            {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * A class used to map from a Resource or a resource set to a list of substitutions
     *
     */
    public static abstract class ManagedRsrcMappings<T>
    {
        /**
         * Maps a resource or a resource set and a line number to a resource
         */
        protected Map<Pair<Identifier, T>, Identifier> _multiShipMappings = new HashMap<Pair<Identifier,T>, Identifier>();
        
        /**
         * For each resource / resource set, keeps track of the line numbers for which that entity
         * has a substitution
         */
        protected Map<Identifier, List<T>> _mappedLineNumbers = new HashMap<Identifier, List<T>>();
        
        /**
         * Maps a resource / resource set to a flag indicating whether it has any line specific conversions 
         */
        protected Map<Identifier, Boolean> _needsConversion = new HashMap<Identifier, Boolean>();
        
        /**
         * Clears all substitutions and mappings
         */
        public void clearMappings()
        {
           _multiShipMappings.clear();
           _mappedLineNumbers.clear();
           _needsConversion.clear();
        }
        
        /**
         * @param rah
         * @param roe
         * @param resource
         * @return The valid substitutions for the given roe using the given resource, or null if there are none
         * @throws DomainException 
         */
        public abstract List<Identifier> getSubstitutions(RuleActionHandler rah, Identifier roe, Identifier resource) throws DomainException;
        
        public void mapLineSpecificResource(Identifier origin, T lineNumber, Identifier newRsrc)
        {
            // Keys are (origin, line) pairs, so mapping the same pair again replaces the previous
            // copy. The line is still appended again to _mappedLineNumbers, which can leave a
            // duplicate there.
            _multiShipMappings.put(createRsrcMapKey(origin, lineNumber), newRsrc);
            _needsConversion.put(origin, Boolean.TRUE);
            
            List<T> knownLineNumbers = _mappedLineNumbers.get(origin);
            
            if(knownLineNumbers == null)
            {
                knownLineNumbers = new ArrayList<T>();
                _mappedLineNumbers.put(origin, knownLineNumbers);
            }
            
            knownLineNumbers.add(lineNumber);
        }
        
        /**
         * Goes through all resources and resource sets, removing references to the given line number
         * @param lineNumberStr
         */
        public void removeLineNumberRefs(String lineNumberStr)
        {
            if(!AuroraUtil.isInteger(lineNumberStr))
            {
                return;
            }
            
            // parseString is called only after the string passes isInteger, so lineNumber is
            // non-null here provided the subclass parses every integer string.
            T lineNumber = parseString(lineNumberStr);
            
            // Keys are gathered first and removed afterwards, because removing from
            // _multiShipMappings while iterating its keySet would throw
            // ConcurrentModificationException.
            List<Pair<Identifier,T>> toRemove = new ArrayList<Pair<Identifier,T>>();
            
            for(Pair<Identifier,T> key : _multiShipMappings.keySet())
            {
                if(lineNumber.equals(key.getSecond()))
                {
                    toRemove.add(key);
                }
            }
            
            for(Pair<Identifier,T> removal : toRemove)
            {
                removeLineSpecificResource(removal.getFirst(), removal.getSecond());
            }
        }
        
        public Identifier getLineSpecificResource(Identifier origin, T lineNumber)
        {
            return _multiShipMappings.get(createRsrcMapKey(origin, lineNumber));
        }
        
        protected Pair<Identifier, T> createRsrcMapKey(Identifier origin, T lineNumber)
        {
            return new Pair<Identifier, T>(origin, lineNumber);
        }
        
        public boolean hasLineSpecificMapping(Identifier rsrcOrSet)
        {
            Boolean needsConversion = _needsConversion.get(rsrcOrSet);
            
            if(needsConversion == null)
            {
                return false;
            }
            
            return needsConversion;
        }
        
        public void removeLineSpecificResourceString(Identifier origin, String lineNumber)
        {
            // A string that does not parse is ignored. It is parsed a second time below, so
            // parseString must return equal values for the same input.
            T value = parseString(lineNumber);
            
            if(value == null)
            {
                return;
            }
            
            removeLineSpecificResource(origin, parseString(lineNumber));
        }
        
        protected abstract T parseString(String lineNumber);
        
        public void removeLineSpecificResource(Identifier origin, T lineNumber)
        {
            _multiShipMappings.remove(createRsrcMapKey(origin, lineNumber));
            List<T> knownLineNumbers = _mappedLineNumbers.get(origin);
            
            if(knownLineNumbers != null)
            {
                // Only one occurrence of the line is removed; with a duplicate entry,
                // _needsConversion stays set.
                knownLineNumbers.remove(lineNumber);
                
                if(knownLineNumbers.size() == 0)
                {
                    _needsConversion.remove(origin);
                }
            }
        }
        
        public void reset()
        {
            // Unlike clearMappings, this swaps in new maps, so any references taken earlier keep
            // the old contents.
            _multiShipMappings = new HashMap<Pair<Identifier,T>, Identifier>();
            _mappedLineNumbers = new HashMap<Identifier, List<T>>();
            _needsConversion = new HashMap<Identifier, Boolean>();
        }
    }
    
    /**
     * An interface specifying the information needed to 
     * generate a new resource or a new resource set 
     *
     */
    protected interface RsrcSetupPacket
    {
        /**
         * @param srah
         * @param newRsrc
         * @param isResource
         * @return A list of {@link AttributeValue}s for the new resource / resource set
         * @throws DomainException 
         */
        List<AttributeValue> getRsrcAttributes(SchedulingRuleActionHandler srah, Identifier newRsrc, boolean isResource) throws DomainException;
        
        /**
         * @param rsrc
         * @return The name for the new resource / resource set
         */
        String getSubRsrcName(ModelElement rsrc);
    }

    /**
     * An interface specifying which resource / resource sets to multiply
     *
     */
    protected interface ResourceMultiplicationCondition
    {
        boolean shouldMultiplyResource(Resource resource); 
    }
    
    /**
     * An RsrcSetupPacket used for obtaining information to generate a {@link Resource} or a {@link ResourceSet} from a line number
     *
     */
    protected class PerLineRsrcSetupPacket implements RsrcSetupPacket
    {
        protected Integer _lineNumber;
        
        protected PerLineRsrcSetupPacket(Integer lineNumber)
        {
            _lineNumber = lineNumber;
        }
        
        @Override
        public List<AttributeValue> getRsrcAttributes(SchedulingRuleActionHandler srah, Identifier newRsrc, boolean isResource) throws DomainException
        {
            // The BASIS value is written as a String, which is why resources and sets read it back
            // as a String and test it with isInteger.
            return new ArrayList<AttributeValue>(Arrays.asList(new AttributeValue(BASIS, _lineNumber.toString())));
        }

        @Override
        public String getSubRsrcName(ModelElement rsrc)
        {
            return rsrc.getName() + "_" + _lineNumber;
        }
    }

    /**
     * A {@link ResourceMultiplicationCondition} which causes only plane specific resources to be multiplied
     *
     */
    protected class PlaneSpecificMultiplicationCondition implements ResourceMultiplicationCondition
    {
        @Override
        public boolean shouldMultiplyResource(Resource resource)
        {
            // only multiply plane specific resources
            Boolean isPlaneSpecific = (Boolean) resource.getPropertyValue("plane specific");
            
            // A missing "plane specific" property counts as false, so such resources are never
            // multiplied.
            if(isPlaneSpecific == null)
            {
                isPlaneSpecific = Boolean.FALSE;
            }
            
            if(isPlaneSpecific)
            {
                return true;
            }
            
            return false;
        }
    }
}
