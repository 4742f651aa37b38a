/*
 * Shows and edits a schedulable element's resource requirement as a list of option lists, limited
 * to requirements whose resource type matches an optional type. Reading goes through a default
 * handler from the editor model, then getRequirements keeps only the matching requirement ids and
 * drops lists left empty. Writing compares the new lists against the stored ones, filtered the
 * same way but kept at their stored positions. It turns the differences into dispatcher messages:
 * new option lists first, then element deletions, creations and edits, and last the removal of
 * option lists left with nothing.
 */
package com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.model.rules.CreateResourceOptionElement;
import com.drarator.aurora.model.rules.EditResourceOptionElement;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.ResourceOptionElementWrapper;
import com.drarator.aurora.ui.logic.element.ResourceSetWrapper;
import com.drarator.aurora.ui.logic.element.ResourceWrapper;
import com.drarator.aurora.ui.logic.element.SchedulableWrapper;
import com.drarator.aurora.ui.logic.stringparser.ResourceRequirementParser;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorModel;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ResourceRequirementPropertyHandler implements TabularPropertyHandler<List<ResourceCombination>>
{
    /**
     * Default handler for the same property and value type, used only to read the stored lists;
     * null when this handler was built without an editor model.
     */
    private final TabularPropertyHandler<List<ResourceCombination>> _helper;
    /**
     * Resource type prefix to show; null shows requirements of any type, as long as their elements
     * are in the data model.
     */
    private final String _allowedType;

    /**
     * Builds a handler that applies no type filter.
     */
    public ResourceRequirementPropertyHandler(TabularEditorModel editorModel)
    {
        this(editorModel, null);
    }

    public ResourceRequirementPropertyHandler(TabularEditorModel editorModel, String allowedType)
    {
        if (editorModel != null)
        {
            _helper = editorModel.createDefaultPropertyHandler("resource requirement",
                    new TypeMultiplicity("ResourceOptionList", true));
        } else {
            _helper = null;
        }
        _allowedType = allowedType;
    }

    @Override
    public String getHandledProperty()
    {
        return "resource requirement";
    }

    @Override
    public List<ResourceCombination> getValue(GuiModelElementWrapper element)
    {
        List<ResourceCombination> optionSets = getReqProperty(element);

        return getRequirements(optionSets);
    }

    /**
     * Returns null for null input, otherwise new combinations holding only the ids that pass
     * includeRequirementId; the given combinations are not changed.
     */
    public List<ResourceCombination> getRequirements(List<ResourceCombination> optionSets) {
        // filter for allowed types
        if (optionSets == null) {
            return null;
        }
        SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
        List<ResourceCombination> newOptionSets = new ArrayList<ResourceCombination>();

        for (ResourceCombination optionSet : optionSets)
        {
            if (!optionSet.hasRequirements()) {
                continue;
            }
            ResourceCombination newOptionSet = new ResourceCombination();
            for (Identifier optionElementId : optionSet.getRequirements())
            {
                if (includeRequirementId(optionElementId, dataModel))
                {
                    newOptionSet.addRequirement(optionElementId);
                }
            }
            // A combination with no matching id is dropped, so the result can be shorter than the
            // stored lists and later lists shift down; setValue undoes this shift.
            if (newOptionSet.hasRequirements())
            {
                newOptionSets.add(newOptionSet);
            }
        }
        return newOptionSets;
    }

    protected List<ResourceCombination> getReqProperty(GuiModelElementWrapper element) {
        return _helper.getValue(element);
    }

    /**
     * Maps the option element to its resource or set, then applies the type test with this
     * handler's allowed type.
     */
    protected boolean includeRequirementId(Identifier requirementId, SchedulingGuiDataModel dataModel) {
        Identifier resourceOrSetId = getResourceOrSet(requirementId);
        return includeResourceId(resourceOrSetId, dataModel);
    }

    protected boolean includeResourceId(Identifier resourceOrSetId, SchedulingGuiDataModel dataModel)
    {
        return includeResourceId(resourceOrSetId, dataModel, _allowedType);
    }

    /**
     * Returns false when the id is not in the data model. A set is judged by the type of its first
     * resource, so a set mixing types is kept or dropped as a whole, and an empty set passes only
     * when no type is required.
     */
    public static boolean includeResourceId(Identifier resourceOrSetId, SchedulingGuiDataModel dataModel, String targetRsrcType) {
        if (dataModel.hasElement(resourceOrSetId))
        {
            GuiModelElementWrapper resourceOrSet = dataModel.getElement(resourceOrSetId);
            ResourceWrapper resource = null;
            if ("resource_set".equals(resourceOrSet.getElementType()))
            {
                Identifier[] resourceIDs = ((ResourceSetWrapper) resourceOrSet).getResources();
                if (resourceIDs.length > 0)
                {
                    resource = dataModel.getResource(resourceIDs[0]);
                }
            } else {
                // Any element that is not a resource set is taken to be a resource.
                resource = (ResourceWrapper) resourceOrSet;
            }
            if (includeResource(resource, targetRsrcType))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * A null target accepts anything, even a null resource. Otherwise the resource's type matches
     * when it starts with the target, case-sensitive, or equals it ignoring case: for target
     * "Crane", types "Crane-2" and "crane" pass, while "Mobile crane" and a missing type fail.
     */
    public static boolean includeResource(ResourceWrapper resource, String targetRsrcType) {
        if (targetRsrcType == null)
        {
            return true;
        } else if (resource == null) {
            return false;
        }
        String type = (String) resource.getPropertyValue("resource type");
        if (type != null) {
            if (type.startsWith(targetRsrcType)) {
                return true;
            }
            if (targetRsrcType.equalsIgnoreCase(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the resource or set of the option element, or null when the option element is not in
     * the data model.
     */
    protected Identifier getResourceOrSet(Identifier optionElementID) {
        SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
        if (dataModel.hasElement(optionElementID))
        {
            ResourceOptionElementWrapper optionElement = dataModel.getResourceOptionElement(optionElementID);
            return optionElement.getResourceOrSet();
        } else {
            return null;
        }
    }

    @Override
    public void setValue(GuiModelElementWrapper element, List<ResourceCombination> newOptionLists)
    {
        SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();

        Set<Identifier> removedOptions = new HashSet<Identifier>();
        Set<Integer> addedOptionLists = new HashSet<Integer>();

        SchedulableWrapper schedulable = (SchedulableWrapper) element;
        List<ResourceCombination> unfilteredOldLists = schedulable.getResourceRequirements();
        // Filtered like getValue, but every stored list keeps its slot, empty or not, so indices
        // here match stored option indices.
        List<ResourceCombination> oldOptionLists = buildOldOptionList(dataModel, unfilteredOldLists);
        // getValue leaves out the stored lists that show no requirement, so the new lists are
        // moved past those that come before the last shown list, to line up with the stored ones.
        newOptionLists = new ArrayList<ResourceCombination>(newOptionLists);
        // Index of the last stored list that still shows a requirement, or -1 when none does.
        int lastShownIndex = oldOptionLists.size()-1;
        while (lastShownIndex >= 0 && !oldOptionLists.get(lastShownIndex).hasRequirements())
        {
            lastShownIndex--;
        }
        // Example: stored filtered lists [A, empty, B] give lastShownIndex 2, and the shown lists
        // [A', B'] get an empty list inserted at index 1 to become [A', empty, B'], so B' pairs
        // with B. Empty lists after the last shown one need no padding, because extra old lists
        // are compared with empty new ones below.
        for (int optionIndex = 0; optionIndex < lastShownIndex && optionIndex <= newOptionLists.size(); optionIndex++)
        {
            if (!oldOptionLists.get(optionIndex).hasRequirements())
            {
                newOptionLists.add(optionIndex, new ResourceCombination());
            }
        }
        
        // Sends one create-list message for each new list beyond the stored count: with 3 stored
        // and 5 new lists, indices 2 and 3 run, giving two messages; with none stored, one per new
        // list.
        for (int optionIndex = oldOptionLists.size()-1; optionIndex < newOptionLists.size()-1; optionIndex++)
        {
            AuroraMessage create = new AuroraMessage("GuiCreateResourceOptionList");
            create.setField("element", element.getUniqueName());
            GuiFacade.getDispatcher().sendMessage(create);
        }

        List<Pair<Identifier, Integer>> reqsToDelete = new ArrayList<Pair<Identifier, Integer>>();
        List<Pair<ResourceRequirementParser.AbstractResourceRequirementIdentifier, Integer>> reqsToCreate = new ArrayList<Pair<ResourceRequirementParser.AbstractResourceRequirementIdentifier, Integer>>();
        List<ResourceRequirementParser.AbstractResourceRequirementIdentifier> reqsToEdit = new ArrayList<ResourceRequirementParser.AbstractResourceRequirementIdentifier>();
        // Pairs old and new requirements by list index and position, a missing side counting as
        // null. A new entry that is not a parsed requirement identifier is skipped, leaving the
        // stored requirement at that position as it is.
        for (int optionIndex = 0; optionIndex < Math.max(newOptionLists.size(), oldOptionLists.size()); optionIndex++)
        {
            ResourceCombination oldOption = (optionIndex < oldOptionLists.size() ? oldOptionLists.get(optionIndex) : new ResourceCombination());
            ResourceCombination newOption = (optionIndex < newOptionLists.size() ? newOptionLists.get(optionIndex) : new ResourceCombination());
            for (int requirementIndex = 0; requirementIndex < Math.max(oldOption.getNumRequirements(), newOption.getNumRequirements()); requirementIndex++)
            {
                Identifier oldReq = (requirementIndex < oldOption.getNumRequirements() ? oldOption.getRequirement(requirementIndex) : null);
                Identifier newReq0 = (requirementIndex < newOption.getNumRequirements() ?
                        newOption.getRequirement(requirementIndex) :
                        null);
                if ((newReq0 == null) || newReq0 instanceof ResourceRequirementParser.AbstractResourceRequirementIdentifier)
                {

                    ResourceRequirementParser.AbstractResourceRequirementIdentifier newReq = (ResourceRequirementParser.AbstractResourceRequirementIdentifier) newReq0;
                    // An equivalent requirement is kept; it is edited, under the old id, only when
                    // supplemental properties were given.
                    if ((newReq != null) && (oldReq != null) && newReq.equivalentTo(oldReq))
                    {
                        if (newReq.getSupplementalProperties() != null)
                        {
                            ResourceRequirementParser.AbstractResourceRequirementIdentifier replacement = new ResourceRequirementParser.AbstractResourceRequirementIdentifier(oldReq);
                            replacement.setSupplementalProperties(newReq.getSupplementalProperties());
                            reqsToEdit.add(replacement);
                        }
                    } else
                    {
                        // Anything else is a replacement: the old requirement is deleted and the
                        // new one created in the same option list.
                        if (oldReq != null)
                        {
                            reqsToDelete.add(new Pair<Identifier, Integer>(oldReq, optionIndex));
                        }
                        if (newReq != null)
                        {
                            reqsToCreate.add(new Pair<ResourceRequirementParser.AbstractResourceRequirementIdentifier, Integer>(newReq, optionIndex));
                        }
                    }
                }
            }
        }

        // Messages go out in order: all deletions, then creations, then edits. Deleted ids and the
        // option indices that gained a requirement are recorded for the list clean-up below.
        for (Pair<Identifier, Integer> toDelete : reqsToDelete)
        {
            AuroraMessage destroy = new AuroraMessage("GuiDestroyResourceOptionElement");
            destroy.setField("resourceOptionElement", toDelete.getFirst());
            destroy.setField("whichOption", toDelete.getSecond());
            GuiFacade.getDispatcher().sendMessage(destroy);
            removedOptions.add(toDelete.getFirst());
        }
        for (Pair<ResourceRequirementParser.AbstractResourceRequirementIdentifier, Integer> toCreate : reqsToCreate)
        {
            AuroraMessage create = new AuroraMessage("GuiCreateResourceOptionElement");
            create.setField(CreateResourceOptionElement.ID_PROP, element.getUniqueName());
            create.setField("resource",
                    toCreate.getFirst().resourceOrSet);
            create.setField("quantity",
                    toCreate.getFirst().quantity);
            create.setField("whichOption",
                    toCreate.getSecond());
            List<AttributeValue> supplementalProperties = toCreate.getFirst().getSlotsChanged();
            create.setField(EditResourceOptionElement.SLOTS_CHANGED_PROP, supplementalProperties);

            GuiFacade.getDispatcher().sendMessage(create);
            addedOptionLists.add(toCreate.getSecond());
        }
        for (ResourceRequirementParser.AbstractResourceRequirementIdentifier toEdit : reqsToEdit)
        {
            AuroraMessage editMsg = new AuroraMessage("GuiEditResourceOptionElement");
            editMsg.setField(EditResourceOptionElement.ID_PROP, new Identifier(toEdit.getValue()));
            editMsg.setField(EditResourceOptionElement.SLOTS_CHANGED_PROP, toEdit.getSlotsChanged());
            GuiFacade.getDispatcher().sendMessage(editMsg);
        }

        // Goes from the last stored list down to index 1, so the first option list is never
        // destroyed and each destroy names an index below those already destroyed. A list is
        // destroyed only if nothing was created in it and it was empty or all of its stored
        // requirements were deleted; since deletions come only from filtered lists, a list still
        // holding requirements of other types survives.
        for (int optionIndex = unfilteredOldLists.size()-1; optionIndex > 0; optionIndex--)
        {
            ResourceCombination unfilteredOldList = unfilteredOldLists.get(optionIndex);
            if (!addedOptionLists.contains(optionIndex) && (!unfilteredOldList.hasRequirements() || removedOptions.containsAll(unfilteredOldList.getRequirements())))
            {
                AuroraMessage destroy = new AuroraMessage("GuiDestroyResourceOptionList");
                destroy.setField("element", element.getUniqueName());
                destroy.setField("whichOption", optionIndex);
                GuiFacade.getDispatcher().sendMessage(destroy);
            }
        }
    }

    /**
     * Unlike getRequirements, adds a combination for every stored list, empty ones included, so
     * positions line up with the stored option indices.
     */
    protected List<ResourceCombination> buildOldOptionList(SchedulingGuiDataModel dataModel, List<ResourceCombination> unfilteredOldLists) {
        List<ResourceCombination> oldOptionLists = new ArrayList<ResourceCombination>();
        for (ResourceCombination unfilteredOptions : unfilteredOldLists)
        {
            ResourceCombination filteredCombo = new ResourceCombination();
            oldOptionLists.add(filteredCombo);
            if (!unfilteredOptions.hasRequirements())
            {
                continue;
            }
            for (Identifier unfilteredOptionId : unfilteredOptions.getRequirements())
            {
                if (includeRequirementId(unfilteredOptionId, dataModel))
                {
                    filteredCombo.addRequirement(unfilteredOptionId);
                }
            }
        }
        return oldOptionLists;
    }

    @Override
    public boolean isEditable(GuiModelElementWrapper element)
    {
        // setValue casts the element to SchedulableWrapper, so it expects schedulable elements.
        return true;
    }

    @Override
    public void beginBatchElementChange() {
    }

    @Override
    public void completeBatchElementChange() {
    }

    @Override
    public TypeMultiplicity getValueType() {
        // Same type the default helper is created with.
        return new TypeMultiplicity("ResourceOptionList", true);
    }
}
