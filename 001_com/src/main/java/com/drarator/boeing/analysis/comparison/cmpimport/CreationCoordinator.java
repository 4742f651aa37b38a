/*
 * Copies a chosen set of elements from a source model into a live scheduling model and renumbers
 * them so they sit above the live model's root ids. create stores both models, finds the highest
 * root id and derives a fixed offset from the id dispenser. It then runs letThereBeLight: selected
 * activities pull in their parents, calendars, flows, requirements, resource sets, resources and
 * holiday sets; constraints whose ends survive are added; every reference in the selected elements
 * is shifted or dropped; and each element is added to the live model and reported to the GUI. All
 * working maps are fields shared by these steps and are cleared by performCleanup, so the steps
 * must run in this order inside a single create call.
 */
package com.drarator.boeing.analysis.comparison.cmpimport;

import com.google.common.base.Objects;
import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.DomainModel;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.model.elements.Constraint;
import com.drarator.aurora.model.elements.Flow;
import com.drarator.aurora.model.elements.Inheritable;
import com.drarator.aurora.model.elements.Resource;
import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.model.elements.ResourceRequirement;
import com.drarator.aurora.model.elements.ResourceSet;
import com.drarator.aurora.model.elements.Schedulable;
import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.elements.BoeingFlow;
import com.drarator.boeing.model.rules.SwitchToMultishipMode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CreationCoordinator
{
    
    /**
     * Orders elements by ascending id. Used to sort each type's list before the list is handed to
     * the GUI.
     */
    protected class ModelElementComparator implements Comparator<ModelElement>
    {
        /*
         * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
         */
        @Override
        public int compare(ModelElement o1, ModelElement o2)
        {
            return o1.getId().compareTo(o2.getId());
        }
    }
    
   
    /**
     * Read once when the class loads. In the NSSF domain, resource assignments are carried over
     * with shifted ids; in every other domain, each created schedulable gets an empty assignment
     * list.
     */
    private static boolean TRANSFER_RESOURCE_ASSNS = "NSSF".equals(ConfigObject.DOMAIN);
    /**
     * Highest root element id in the live model. Ids at or below it are shared by both models and
     * are never shifted or created.
     */
    protected int _maxRootId;
    /**
     * Offset added to every non-root source id. With a dispenser count of 51 and a max root id of
     * 10, it is 51 - 1 - 10 = 40, so source id 11 becomes 51 and source id 12 becomes 52.
     */
    protected int _translationFactorToReal;
    /**
     * Maps each marked source id to its live id. The caller's map is filled in place, and
     * markElementToCreate also uses it to test whether an id is already marked.
     */
    protected HashMap<Identifier, Identifier> _idShiftMap; 
    /**
     * Marked ids grouped by element type, waiting for their own references to be followed. Only
     * the types listed in propagateCreationStatus are ever drained.
     */
    protected HashMap<String, HashSet<Identifier>> _propagationMap;
    protected DomainModel _creationSource;
    protected DomainModel _realModel;
    /**
     * Ids chosen for creation, keyed by source id. Every value put here is TRUE.
     */
    protected HashMap<Identifier, Boolean> _creationMap;
    /**
     * The same selections keyed by live id. It is built just before insertion, because by then the
     * references inside created elements already hold live ids.
     */
    protected HashMap<Identifier, Boolean> _convertedCreationMap;
    /**
     * Created elements grouped by type for the GUI. It is null outside createAllSelectedEls.
     */
    protected Map<String, List<ModelElement>> _guiCreationMap;
    /**
     * When true and the domain is Boeing, line numbers are compared before and after creation to
     * decide whether multiship status must be rechecked.
     */
    protected boolean _checkMultishipSwitch;
    
    
    public CreationCoordinator(boolean checkMultishipSwitch)
    {
        _checkMultishipSwitch = checkMultishipSwitch;
    }
    
    
    /**
     * Runs one whole import. The offset needs _maxRootId from initRootCriteria, and every later
     * step reads the maps set up here. The returned map stays usable after cleanup, because
     * cleanup only clears the field.
     */
    public Map<String, List<ModelElement>> create(DomainModel creationSource, DomainModel realModel,
                                                  List<Identifier> activitiesMarkedForCreation, HashMap<Identifier, Identifier> idShiftMap)
    {
        _creationSource = creationSource;
        _realModel = realModel;
        _idShiftMap = idShiftMap;
        _propagationMap = new HashMap<String, HashSet<Identifier>>();
        _creationMap = new HashMap<Identifier, Boolean>();
        initRootCriteria();
        _translationFactorToReal = DomainModel.idDispenser().getCount() - 1 - _maxRootId;
        Map<String, List<ModelElement>> createdEls = letThereBeLight(activitiesMarkedForCreation);
        performCleanup();
        return createdEls;
    }
    
    /**
     * Appends extra elements to the GUI batch under the given type, creating the list on first
     * use. It works only while _guiCreationMap is set, from the start of createAllSelectedEls
     * until performCleanup; at any other time the field is null.
     */
    public void addElementsToCreationMap(String type, Collection<ModelElement> els)
    {
        List<ModelElement> elementsOfType = _guiCreationMap.get(type);
        if (elementsOfType == null)
        {
            elementsOfType = new LinkedList<ModelElement>();
            _guiCreationMap.put(type, elementsOfType);
        }
        elementsOfType.addAll(els);
    }
    
    /**
     * Sorts the live model's root ids in place and keeps the last, which is the largest, as the
     * root boundary. The list must not be empty.
     */
    protected void initRootCriteria()
    {
        List<Identifier> roots = ((SchedulingDomainModel)_realModel).getReconstitutionHelper().getRootElementIds();
        Collections.sort(roots);
        _maxRootId = roots.get(roots.size() - 1).getValue();
    }
    
    /**
     * Constraints are judged on the final set of marks. Ids are rewritten only once every mark and
     * shift is known, and creation then works on the rewritten elements.
     */
    protected Map<String, List<ModelElement>> letThereBeLight(List<Identifier> activitiesMarkedForCreation)
    {
        propagateCreationStatusFromActivities(activitiesMarkedForCreation);
        markConstraintsForCreation();
        nullOrShiftIds();
        Map<String, List<ModelElement>> createdEls = createAllSelectedEls();
        return createdEls;
    }
    
    /**
     * Drops both models and all working maps so they are not held between calls. _maxRootId,
     * _translationFactorToReal and _checkMultishipSwitch keep their last values.
     */
    protected void performCleanup()
    {
        _idShiftMap = null;
        _propagationMap = null;
        _creationSource = null;
        _realModel = null;
        _creationMap = null;
        _convertedCreationMap = null;
        _guiCreationMap = null;
    }
    
    protected void propagateCreationStatusFromActivities(List<Identifier> activitiesMarkedForCreation)
    {
        for (Identifier act : activitiesMarkedForCreation)
            markElementToCreate(act, "activity", true);
        propagateCreationStatus();
    }
    
    protected void propagateCreationStatus()
    {
        String[] typeOrder = { "activity", "flow", "resource_requirement", "resource_set", "resource", "calendar" };  // resource sets mark their resources, so they are handled before resources
        for (String currType : typeOrder)
        {
            HashSet<Identifier> elements = _propagationMap.get(currType);
            if (elements != null)
                propagateCreationStatus(elements);
        }
    }
    
    /**
     * Iterates over a copy because following references can add new ids to this same set, which
     * would break iteration over the live HashSet.
     */
    protected void propagateCreationStatus(HashSet<Identifier> markedForCreation)
    {
        List<Identifier> markingBasis = new ArrayList<Identifier>(markedForCreation);
        for (Identifier id : markingBasis)
        {
            ModelElement el = _creationSource.getModelElement(id);
            propagateCreationStatus(el);
        }
    }
    
    /**
     * Follows one element's outgoing references and marks them. A newly marked parent is not
     * queued; it is followed at once by recursion, so the whole ancestor chain is covered. The
     * recursion stops at a root or an already-marked parent, because markElementToCreate then
     * returns false.
     */
    protected void propagateCreationStatus(ModelElement currEl)
    {
        if (currEl instanceof Inheritable)
        {
            Identifier parentId = ((Inheritable)currEl).getParent();
            if (parentId != null && markElementToCreate(parentId, currEl.getElementType(), false))
                propagateCreationStatus(_creationSource.getModelElement(parentId));
        }
        if (currEl instanceof Schedulable)
        {
            Identifier calId = ((Schedulable)currEl).getCalendar();
            if (calId != null)
                markElementToCreate(calId, "calendar", true);
            checkResourceRequirementsForPropagation(((Schedulable)currEl).getResourceRequirements());
            if (currEl instanceof Activity)
            {
                Identifier flowId = ((Activity)currEl).getFlow();
                if (flowId != null)
                    markElementToCreate(flowId, "flow", true);
            } else if (currEl instanceof Resource)
            {
                // Capacity routines are marked and shifted but not queued, so their own references
                // are not followed.
                addIdListElements(((Resource)currEl).getCapacityPlan(), "capacity_routine", false);
                Boolean isInstance = ((Schedulable)currEl).getIsInstance();
                // Only instance resources flagged as position specific bring their children along.
                // Those children are queued as resources, so their own references are followed as
                // well.
                if (isInstance && currEl.hasProperty("position specific"))
                {
                    Boolean isPositionSpecific = ((Boolean)currEl.getPropertyValue("position specific"));
                    if (isPositionSpecific != null && isPositionSpecific)
                        addIdListElements((List<Identifier>)currEl.getPropertyValue("children"), "resource", true);
                }
            } else if (currEl instanceof BoeingFlow)
            {
                calId = ((BoeingFlow)currEl).getDisplayCalendar();
                if (calId != null)
                    markElementToCreate(calId, "calendar", true);
            }
        } else if (currEl instanceof ResourceRequirement)
        {
            checkResourceRequirementForPropagation((ResourceRequirement)currEl);
        } else if (currEl instanceof ResourceSet)
        {
            addIdListElements(((ResourceSet)currEl).getResources(), "resource", true);
        } else if (currEl instanceof SchedulingCalendar)
        {
            Identifier setId = ((SchedulingCalendar)currEl).getHolidaySet();
            // Holiday sets are marked but not queued.
            if (setId != null)
                markElementToCreate(setId, "holiday_set", false);
        }
    }
    
    /**
     * Marks every requirement id of every combination that has requirements. A null list is
     * ignored.
     */
    protected void checkResourceRequirementsForPropagation(List<ResourceCombination> requirements)
    {
        if (requirements == null)
            return;
        for (ResourceCombination combination : requirements)
        {
            if (!combination.hasRequirements())
                continue;
            for (Identifier req : combination.getRequirements())
                markElementToCreate(req, "resource_requirement", true);
        }
    }
    
    /**
     * The target may be a resource or a resource set, so its type is read from the source element
     * and it is queued under that type. The target must exist in the source model.
     */
    protected void checkResourceRequirementForPropagation(ResourceRequirement rreq)
    {
        Identifier req = rreq.getResourceSet();
        ModelElement el = _creationSource.getModelElement(req);
        String targetType = el.getElementType();
        markElementToCreate(req, targetType, true);
    }
    
    protected void addIdListElements(List<Identifier> elements, String type, boolean propagate)
    {
        if (elements == null)
            return;
        for (Identifier el : elements)
            markElementToCreate(el, type, propagate);
    }
    
    /**
     * Central marking step. For a root id, or an id that already has a shift, it returns false and
     * changes nothing, so each id is marked and queued at most once. Otherwise it records the
     * selection, queues the id under type if asked, stores the live id and returns true. Callers
     * use the return value to decide whether to recurse.
     */
    protected boolean markElementToCreate(Identifier el, String type, boolean addToPropagation)
    {
        if (isRootId(el))
            return false;
        if (getShiftedId(el) != null) // already marked
            return false;
        _creationMap.put(el, Boolean.TRUE);
        if (addToPropagation)
        {
            HashSet<Identifier> targetSet = _propagationMap.get(type);
            if (targetSet == null)
            {
                targetSet = new HashSet<Identifier>();
                _propagationMap.put(type, targetSet);
            }
            targetSet.add(el);
        }
        _idShiftMap.put(el, calculateTranslatedId(el));
        return true;
    }
    
    /**
     * With an offset of 40, source id 25 maps to 65.
     */
    protected Identifier calculateTranslatedId(Identifier source)
    {
        Identifier translated = new Identifier(source.getValue() + _translationFactorToReal);
        return translated;
    }

    /**
     * A constraint is created when both ends will exist in the live model and at least one end is
     * newly created. With a max root of 10: ends 5 and a marked 30 give a new constraint; ends 5
     * and 7 are skipped; ends 30 and an unmarked 31 are skipped. Constraints are marked but not
     * followed.
     */
    protected void markConstraintsForCreation()
    {
        List<ModelElement> constraints = _creationSource.getElementsOfType("constraint");
        for (ModelElement el : constraints)
        {
            Constraint constraint = (Constraint)el;
            Identifier first = constraint.getFirstElement();
            Identifier second = constraint.getSecondElement();
            if (willExistInFile(first) && willExistInFile(second)
                && (willBeCreated_rawId(first) || willBeCreated_rawId(second)))
                markElementToCreate(constraint.getId(), "constraint", false);
        }
    }
    
    /**
     * Rewrites each selected element from the source in place. Its references are shifted or
     * removed, then its own id is set to the live id. Ids that have no element in the source are
     * skipped.
     */
    protected void nullOrShiftIds()
    {
        for (Identifier id : _creationMap.keySet())
        {
            ModelElement el = _creationSource.getModelElement(id);
            if (el == null)
                continue;
            nullNonSelectedOrShiftSelected(el);
            // Runs after the rewrite, so outside NSSF the emptied list replaces whatever the
            // rewrite produced.
            if (!TRANSFER_RESOURCE_ASSNS && el instanceof Schedulable)
                ((Schedulable)el).setResourceAssignments(new ArrayList<ResourceAssignment>());
            el.setId(getShiftedId(id));
        }
    }
    
    /**
     * List properties are filtered or shifted as a whole. A single value that is an Identifier is
     * shifted or nulled, and any other value is left unchanged.
     */
    protected void nullNonSelectedOrShiftSelected(ModelElement el)
    {
        Map<String, ElementProperty> properties = el.getProperties().getProperties();
        for (String property : properties.keySet())
        {
            ElementProperty prop = properties.get(property);
            if (prop.isAggregate()) // aggregates
                removeNonSelectedOrShiftSelected(prop);
            else
                nullOrShiftIdentifier(prop);
        }
    }

    // removes ids that aren't selected from lists
    protected void removeNonSelectedOrShiftSelected(ElementProperty aggregateProp)
    {
        List<?> aggregateVal = (List<?>)aggregateProp.getValue();
        List<?> replacement = getReplacementList(aggregateVal);
        aggregateProp.setValue(replacement);
    }

    /**
     * Picks the handling from the first entry only, so each list is treated as uniform; null and
     * empty lists come back unchanged. Identifier lists lose entries that won't exist. Pairs and
     * resource assignments are rebuilt with shifted ids. Nested lists are handled sublist by
     * sublist. Resource combinations are changed in place and the same list is returned.
     */
    protected List<?> getReplacementList(List<?> aggregateVal)
    {
        if (aggregateVal == null || aggregateVal.size() == 0)
            return aggregateVal;
        Object representative = aggregateVal.get(0);
        if (representative instanceof Identifier)
        {
            List<Identifier> idList = (List<Identifier>)AuroraUtil.cast(aggregateVal);
            List<Identifier> replacement = nullOrShiftIdList(idList);
            return replacement;
        } else if (representative instanceof Pair)
        {
            List<Pair<?, ?>> pairList = (List<Pair<?, ?>>)AuroraUtil.cast(aggregateVal);
            return checkPairList(pairList);
        } else if (representative instanceof List)
        {
            List<List<?>> nestedList = (List<List<?>>)AuroraUtil.cast(aggregateVal);
            List<List<?>> replacement = checkNestedList(nestedList);
            return replacement;
        } else if (representative instanceof ResourceCombination)
        {
            for (Object comboEl : aggregateVal)
            {
                ResourceCombination combo = (ResourceCombination)comboEl;
                List<Identifier> replacement = (List<Identifier>)AuroraUtil.cast(getReplacementList(combo.getRequirements()));
                combo.setRequirements(replacement);
            }
            return aggregateVal;
        } else if (representative instanceof ResourceAssignment)
        {
            List<ResourceAssignment> replacement = new ArrayList<ResourceAssignment>();
            for (Object obj : aggregateVal)
            {
                ResourceAssignment ra = (ResourceAssignment)obj;
                // Shifts a copy made with the copy constructor. A resource, schedulable or option
                // id that has no shift becomes null.
                ResourceAssignment translated = new ResourceAssignment(ra);
                translated.setResourceId(getShiftedId(translated.getResourceId()));
                translated.setSchedId(getShiftedId(translated.getSchedId()));
                translated.setResourceOptionElementId(getShiftedId(translated.getResourceOptionElementId()));
                replacement.add(translated);
            }
            return replacement;
        } else // e.g. int
            return aggregateVal;
    }

    /**
     * Shifts each Identifier half of a pair and leaves other values unchanged. Unlike id lists, a
     * pair whose id is neither a root nor marked is kept, with null in that place.
     */
    private List<?> checkPairList(List<Pair<?, ?>> prs)
    {
        List<Pair<?,?>> replacement = new ArrayList<Pair<?,?>>();
        for (Pair<?, ?> pr : prs)
        {
            Object a = pr.first;
            Object b = pr.second;
            if (a instanceof Identifier)
                a = getShiftedId((Identifier)a);
            if (b instanceof Identifier)
                b = getShiftedId((Identifier)b);
            replacement.add(Pair.of(a, b));
        }
        return replacement;
    }

    // keeps only the ids that will exist in the real file, shifted
    protected List<Identifier> nullOrShiftIdList(List<Identifier> idList)
    {
        // With a max root of 10 and an offset of 40, [3, 20, 25] where only 20 is marked gives [3,
        // 60]: 3 stays as a root, 20 is shifted and 25 is dropped.
        List<Identifier> replacementList = new ArrayList<Identifier>(idList.size());
        for (Identifier id : idList)
            if (willExistInFile(id))
                replacementList.add(getShiftedId(id));
        return replacementList;
    }

    protected List<List<?>> checkNestedList(List<List<?>> nestedList)
    {
        List<List<?>> nestedListReplacement = new ArrayList<List<?>>(nestedList.size());
        for (List<?> subList : nestedList)
            nestedListReplacement.add(getReplacementList(subList));
        return nestedListReplacement;
    }

    // null if not selected
    protected void nullOrShiftIdentifier(ElementProperty prop)
    {
        Object propVal = prop.getValue();
        // An Identifier that is neither a root nor marked becomes null; otherwise it becomes its
        // live id.
        if (propVal instanceof Identifier)
        {
            if (!willExistInFile((Identifier)propVal))
                prop.setValue(null);
            else
                prop.setValue(getShiftedId((Identifier)propVal));
        }
    }
    
    /**
     * True for roots, which already exist in the live model, and for marked ids, which will be
     * created.
     */
    protected boolean willExistInFile(Identifier id)
    {
        if (isRootId(id))
            return true;
        if (getShiftedId(id) != null)
            return true;
        return false;
    }
    
    /**
     * Adds each rewritten element to the live model and skips ids that have no source element. A
     * failed add is printed and skipped, so it is not counted, not sent to the GUI and not linked
     * to existing elements. Multiship status is rechecked only when the set of line numbers
     * changed.
     */
    protected Map<String, List<ModelElement>> createAllSelectedEls()
    {
        _guiCreationMap = new HashMap<String, List<ModelElement>>();
        // Must run before the loop, because updateRelatedPreExistingElements tests live ids
        // against this map.
        initConvertedCreationMap();
        
        // initialize for multiship line number checking...
        Set<Integer> preLineNumbers = getLineNumbers();
        
        int addCount = 0;
        for (Identifier id : _creationMap.keySet())
        {
            ModelElement el = _creationSource.getModelElement(id);
            if (el == null)
                continue;
            boolean success = radicallyAddModelElement(el);
            if (!success)
            {
                System.out.println("Failed to radically create element " + el.getId());
                continue;
            }
            addCount++;
            addElementToGuiHash(el);
            updateRelatedPreExistingElements(el);
        }
        
        sendNewElementsToGui(addCount);
        
        Set<Integer> postLineNumbers = getLineNumbers();
        if (!Objects.equal(preLineNumbers, postLineNumbers))
            checkMultishipStatus(preLineNumbers);

        return _guiCreationMap;
    }


    
    // list of unique line numbers
    protected Set<Integer> getLineNumbers()
    {
        // Without the switch or outside Boeing, both the before and after sets are empty and
        // therefore equal, so no multiship check is sent.
        if (_checkMultishipSwitch && ConfigObject.DOMAIN.equals("Boeing"))
        {
            SchedulingRuleActionHandler srah = (SchedulingRuleActionHandler)_realModel.getCurator().getActionHandler();
            HashSet<Integer> lineNumbers = new HashSet<Integer>(SwitchToMultishipMode.getLineNumbers(srah));
            return lineNumbers;
        }
        return new HashSet<Integer>(0);
    }

    /**
     * Sends the earlier line numbers together with the complete-message flag. A DomainException
     * goes to the central handler instead of being thrown.
     */
    protected void checkMultishipStatus(Set<Integer> preLineNumbers)
    {
        // ask the rules to recheck the multiship status against the previous line numbers
        SchedulingRuleActionHandler srah = (SchedulingRuleActionHandler)_realModel.getCurator().getActionHandler();
        AttributeValue[] params = { 
                new AttributeValue("prev line numbers", new ArrayList<Integer>(preLineNumbers)),
                new AttributeValue("send complete message", Boolean.TRUE)
            };
        try
        {
            srah.sendRuleMessage("CheckMultishipStatus", params);
        } catch (DomainException e)
        {
            CentralExceptionHandler.forServer().handleException(e);
        }

    }

    protected boolean radicallyAddModelElement(ModelElement el)
    {
        boolean success = _realModel.radicallyAddModelElement(el);
        return success;
    }
    
    // convert creation map to ids in real file to expedite validity checking
    protected void initConvertedCreationMap()
    {
        _convertedCreationMap = new HashMap<Identifier, Boolean>(_creationMap.size());
        // Source id 20 with an offset of 40 is stored under live id 60.
        for (Identifier id : _creationMap.keySet())
            _convertedCreationMap.put(_idShiftMap.get(id), _creationMap.get(id));
    }
    
    
    /**
     * Only inheritable elements are linked: each one to its existing parent, constraints also to
     * their existing ends, and activities also to their existing flow. Links to elements created
     * in this same batch are skipped, because those references were already rewritten.
     */
    protected void updateRelatedPreExistingElements(ModelElement elToCreate)
    {
        if (elToCreate instanceof Inheritable)
        {
            resolveParentChildren((Inheritable)elToCreate);
            if (elToCreate instanceof Constraint)
                resolveConstraintClients((Constraint)elToCreate);
            else if (elToCreate instanceof Activity)
                resolveFlowLinks((Activity)elToCreate);
        }
    }
    
    /**
     * Only a parent that already exists in the live model gets the new child appended, and its
     * child counter is set to the new list size. A parent that is not Inheritable is ignored.
     */
    protected void resolveParentChildren(Inheritable inheritable)
    {
        Identifier parent = inheritable.getParent();
        if (parent == null || willBeCreated_convertedId(parent)) 
            return;
        ModelElement parentEl = _realModel.getModelElement(parent);
        if (!(parentEl instanceof Inheritable))
            return;
        List<Identifier> children = ((Inheritable)parentEl).getChildren();
        if (children == null)
        {
            children = new ArrayList<Identifier>();
            ((Inheritable)parentEl).setChildren(children);
        }
        children.add(inheritable.getId());
        ((Inheritable)_realModel.getModelElement(parent)).setChildCounter(children.size()); // update child counter
    }

    /**
     * Each end that is not created in this batch receives the constraint id in its constraint
     * list. That end is cast to Schedulable.
     */
    protected void resolveConstraintClients(Constraint constraint)
    {
        Identifier first = constraint.getFirstElement();
        Identifier second = constraint.getSecondElement();
        if (!willBeCreated_convertedId(first))
            addConstraintToList(constraint.getId(), first);
        if (!willBeCreated_convertedId(second))
            addConstraintToList(constraint.getId(), second);
    }
    
    protected void addConstraintToList(Identifier constraintId, Identifier clientId)
    {
        Schedulable client =  (Schedulable)_realModel.getModelElement(clientId);
        List<Identifier> constraintList = client.getConstraints();
        if (constraintList == null)
        {
            constraintList = new ArrayList<Identifier>();
            client.setConstraints(constraintList);
        }
        constraintList.add(constraintId);
    }
    
    /**
     * An existing flow is told about the new activity through addActivity.
     */
    protected void resolveFlowLinks(Activity activity)
    {
        Identifier flowId = activity.getFlow();
        if (flowId == null || willBeCreated_convertedId(flowId))
            return;
        Flow flow = (Flow)_realModel.getModelElement(flowId);
        flow.addActivity(activity.getId());
    }
    
    /**
     * Elements with no type are left out of the GUI batch.
     */
    protected void addElementToGuiHash(ModelElement el)
    {
        String type = el.getElementType();
        if (type == null)
            return;
        List<ModelElement> elList = _guiCreationMap.get(type);
        if (elList == null)
        {
            elList = new ArrayList<ModelElement>();
            _guiCreationMap.put(type, elList);
        }
        elList.add(el);
    }

    /**
     * The GUI receives each type in ascending live-id order. If no live model is set, the model
     * from CoreFacade is used.
     */
    protected void sendNewElementsToGui(int numCreated)
    {
        // sort the lists by their current ids
        for (String type : _guiCreationMap.keySet())
        {
            List<ModelElement> elList = _guiCreationMap.get(type);
            Collections.sort(elList, new ModelElementComparator());
        }
        SchedulingDomainModel model = (SchedulingDomainModel)_realModel;
        if (model == null)
            model = (SchedulingDomainModel)CoreFacade.getDomainModel();
        model.getReconstitutionHelper().createElementsInGuiByType(_guiCreationMap, false, numCreated, false);
    }
    
    /**
     * Null is not a root; an id equal to the max root id is a root.
     */
    protected boolean isRootId(Identifier id)
    {
        if (id != null && id.getValue() <= _maxRootId)
            return true;
        else
            return false;
    }
    
    /**
     * Roots map to themselves. Any other id maps through _idShiftMap and yields null when it is
     * unmarked, which is how callers tell marked ids from unmarked ones.
     */
    protected Identifier getShiftedId(Identifier id)
    {
        if (isRootId(id))
            return id;
        Identifier shiftedId = _idShiftMap.get(id);
        return shiftedId;
    }
    
    /**
     * Looks up by live id. An id not in the map counts as not created.
     */
    protected boolean willBeCreated_convertedId(Identifier realId)
    {
        Boolean selected = _convertedCreationMap.get(realId);
        if (selected == null)
            return false;
        return selected;
    }
    
    /**
     * Looks up by source id, as markConstraintsForCreation passes raw constraint ends. An id not
     * in the map counts as not created.
     */
    protected boolean willBeCreated_rawId(Identifier realId)
    {
        Boolean selected = _creationMap.get(realId);
        if (selected == null)
            return false;
        return selected;
    }
}
