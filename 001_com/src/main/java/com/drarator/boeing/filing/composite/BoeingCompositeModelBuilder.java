/*
 * Extends composite model import with extra steps. Line numbers are read before and after the base
 * import, and multiship support is switched off while it runs. If the line numbers changed, a
 * CheckMultishipStatus rule runs, and the resources and resource sets it returns are queued for
 * creation. After each single-model import, a chain of actions is built: the base action if any,
 * copying cluster layers into an empty real model, recording schedule offsets and repeatable
 * resources on activity instances, and resetting position-specific resource instances.
 */
package com.drarator.boeing.filing.composite;

import com.google.common.base.Objects;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.filing.composite.CompositeModelBuilder;
import com.drarator.aurora.functions.analysis.calendars.SchedulingCalendarWorkAnalysisHelper;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.DomainModel;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.model.elements.properties.JobSchedBasis;
import com.drarator.aurora.model.parallel.SecondaryDomainModelManager;
import com.drarator.aurora.model.rules.IntermediateActivityLayerManager;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.rules.EditFlow;
import com.drarator.boeing.model.rules.SwitchToMultishipMode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class BoeingCompositeModelBuilder extends CompositeModelBuilder
{
    public BoeingCompositeModelBuilder(DomainModel primaryModel, Dispatcher dispatcher)
    {
        super(primaryModel, dispatcher);
    }

    /**
     * When the base class supplies no action, the composite holds only the three steps added here.
     */
    @Override
    protected PostSingleImportAction getPostImportAction()
    {
        PostSingleImportAction superAction = super.getPostImportAction();
        CompositePostSingleImportAction compositeAction = new CompositePostSingleImportAction();
        if ( superAction != null )
        {
            compositeAction.addAction(superAction);
        }

        CheckHierarchyStatePostImportAction checkHierAction = new CheckHierarchyStatePostImportAction();
        compositeAction.addAction(checkHierAction);

        RecordSchedInfoPostImportAction recordSchedInfoAction = new RecordSchedInfoPostImportAction();
        compositeAction.addAction(recordSchedInfoAction);

        CleanPositionResources cleanPositionResources = new CleanPositionResources();
        compositeAction.addAction(cleanPositionResources);

        return compositeAction;
    }

    @Override
    protected void importModels(List<SecondaryDomainModelManager.DomainLoadMethod> loadList,
                                List<PostGenerationAction> postGenerationActions)
    {
        // The sets are compared by content, so only an added or removed line number triggers the
        // multiship check. For example, {1,2} before and {1,2,3} after calls checkMultishipStatus
        // with {1,2}.
        Set<Integer> preLineNumbers = getLineNumbers();

        // SUPPORT_MULTI_SHIP is a static flag, so the change applies to any code that reads it
        // during the import.
        boolean supportMultishipDefault = EditFlow.SUPPORT_MULTI_SHIP;
        // Multiship support is turned off during the import and then restored, even if
        // super.importModels throws.
        EditFlow.SUPPORT_MULTI_SHIP = false;
        try
        {
            super.importModels(loadList, postGenerationActions);
        }
        finally
        {
            EditFlow.SUPPORT_MULTI_SHIP = supportMultishipDefault;
        }

        Set<Integer> postLineNumbers = getLineNumbers();
        if ( ! Objects.equal(preLineNumbers, postLineNumbers) )
        {
            checkMultishipStatus(preLineNumbers);
        }
    }

    /**
     * Runs the CheckMultishipStatus rule without a UI/engine update or a completion message,
     * passing the old line numbers as a list. Only the first return value is used, as a pair of
     * resource IDs and resource-set IDs. A DomainException goes to the central handler and does
     * not stop the import.
     */
    protected void checkMultishipStatus(Set<Integer> preLineNumbers)
    {
        SchedulingRuleActionHandler srah = (SchedulingRuleActionHandler)_dataModel.getCurator().getActionHandler();
        AttributeValue[] params = { new AttributeValue("update UI and engine", Boolean.FALSE),
                                    new AttributeValue("prev line numbers", new ArrayList(preLineNumbers)),
                                    new AttributeValue("send complete message", Boolean.FALSE) };
        try
        {
            List<Object> retVals = srah.sendRuleMessage("CheckMultishipStatus", params);
            if ( retVals != null && retVals.size() > 0 )
            {
                Pair<List<Identifier>, List<Identifier>> resourcesAndSets = (Pair<List<Identifier>, List<Identifier>>)retVals.get(0);
                addMultishipEls("resource", resourcesAndSets.first);
                addMultishipEls("resource_set", resourcesAndSets.second);
            }
        }
        catch ( DomainException e )
        {
            CentralExceptionHandler.forServer().handleException(e);
        }
    }

    protected void addMultishipEls(String type, List<Identifier> elIds)
    {
        // Each ID is resolved in the data model before the elements are handed to the creation
        // coordinator under the given type name.
        List<ModelElement> els = elIds.stream().map(id -> _dataModel.getElement(id)).collect(Collectors.toList());
        _helper.getCreationCoordinator().addElementsToCreationMap(type, els);
    }

    protected Set<Integer> getLineNumbers()
    {
        SchedulingRuleActionHandler srah = (SchedulingRuleActionHandler)_dataModel.getCurator().getActionHandler();
        // Copying into a HashSet makes the before/after comparison independent of order and
        // duplicates.
        HashSet<Integer> lineNumbers = new HashSet<Integer>(SwitchToMultishipMode.getLineNumbers(srah));

        return lineNumbers;
    }

    /**
     * Copies the imported model's cluster layers into the real model only when the real model has
     * none or an empty list. Layers that are already present are never replaced.
     */
    protected class CheckHierarchyStatePostImportAction extends PostSingleImportAction
    {
        @Override
        public void performPostImportAction(DomainModel importedModel, DomainModel realModel)
        {
            List<IntermediateActivityLayerManager.LayerDefinition> layers = (List<IntermediateActivityLayerManager.LayerDefinition>) importedModel.getGlobal("cluster layers");
            if ( layers != null && layers.size() > 0 )
            {
                List<IntermediateActivityLayerManager.LayerDefinition> currLayers = (List<IntermediateActivityLayerManager.LayerDefinition>) realModel.getGlobal("cluster layers");
                if (currLayers == null || currLayers.size() == 0)
                {
                    AttributeValue[] globalFields = {new AttributeValue("prop", "cluster layers"),
                                                     new AttributeValue("value", layers) };
                    try
                    {
                        // The global is set through a rule message rather than directly on the
                        // real model. A failure is reported to the central handler, and the import
                        // continues.
                        realModel.getCurator().getRuleActionHandler().sendRuleMessage("SetGlobalValue", globalFields);
                    }
                    catch (DomainException e)
                    {
                        CentralExceptionHandler.forServer().handleException(e);
                    }
                }
            }
        }
    }

    /**
     * Applies the same reset to both the imported and the real model, whatever the parameter name
     * of stripPositionMasks suggests.
     */
    protected class CleanPositionResources extends PostSingleImportAction
    {
        @Override
        public void performPostImportAction(DomainModel importedModel, DomainModel realModel)
        {
            stripPositionMasks(importedModel);
            stripPositionMasks(realModel);
        }

        /**
         * A resource is reset only if all four checks pass: it is an instance, it is marked
         * position specific, it has a parent in the same model, and that parent is itself an
         * instance. It then gets an empty capacity plan and a quantity of 1.0.
         */
        protected void stripPositionMasks(DomainModel importedModel)
        {
            for (ModelElement resource : importedModel.getElementsOfType("resource"))
            {
                Boolean isInstance = (Boolean) resource.getPropertyValue("isInstance");
                if ( ! isInstance )
                {
                    continue;
                }

                Boolean posSpec = (Boolean)resource.getPropertyValue("position specific");
                if ( posSpec == null || ! posSpec )
                {
                    continue;
                }

                Identifier parentId = (Identifier)resource.getPropertyValue("parent");
                ModelElement parent = parentId == null ? null : importedModel.getElement(parentId);
                if ( parent == null )
                {
                    continue;
                }

                Boolean isParentInstance = (Boolean) parent.getPropertyValue("isInstance");
                if ( ! isParentInstance )
                {
                    continue;
                }

                // Reset the capacity plan and quantity of position specific instances
                resource.setProperty("capacity plan", new ArrayList<>());
                resource.setProperty("quantity", 1.0);
            }
        }
    }

    /**
     * Runs only when _schedBasedOnSingleShip is set. A first pass collects activity instances that
     * have both start and end dates, and finds the earliest start as the basis date. A second pass
     * stores each activity's offsets from that basis as a flow-based timing window in "manual
     * sched edits".
     */
    protected class RecordSchedInfoPostImportAction extends PostSingleImportAction
    {
        @Override
        public void performPostImportAction(DomainModel importedModel, DomainModel realModel)
        {
            if ( ! _schedBasedOnSingleShip )
            {
                return;
            }

            // Record the schedule offsets of the imported activity instances
            Long baselineModifierSeconds = (Long) importedModel.getGlobal("calendarBaseline");
            // The calendarBaseline global is in seconds and is converted to hours; for example,
            // 7200 becomes 2.0. A missing value gives 0.
            double baselineModifierHours = baselineModifierSeconds == null ? 0 : ((double) baselineModifierSeconds) / 60 / 60;

            ShaiCalendar basisDate = null;
            List<ModelElement> actInstances = new LinkedList<>();

            for (ModelElement act : importedModel.getElementsOfType("activity"))
            {
                Boolean isInstance = (Boolean) act.getPropertyValue("isInstance");
                if ( ! isInstance )
                {
                    continue;
                }

                ShaiCalendar startDate = (ShaiCalendar) act.getPropertyValue("start date");
                ShaiCalendar endDate = (ShaiCalendar) act.getPropertyValue("end date");
                // Activities lacking either date are skipped entirely, so they neither affect the
                // basis nor get a schedule basis.
                if ( startDate == null || endDate == null )
                {
                    continue;
                }

                actInstances.add(act);

                if ( basisDate == null || startDate.before(basisDate) )
                {
                    basisDate = startDate;
                }
            }

            // basisDate is non-null here whenever the list is non-empty, because the first
            // collected activity sets it.
            for ( ModelElement act : actInstances )
            {
                ShaiCalendar startDate = (ShaiCalendar) act.getPropertyValue("start date");
                ShaiCalendar endDate = (ShaiCalendar) act.getPropertyValue("end date");

                JobSchedBasis schedBasis = new JobSchedBasis();

                // Calendar day differences are the default offsets, used when the activity's flow
                // has no display calendar.
                double startOffset = basisDate.getDayDifference(startDate);
                double endOffset = basisDate.getDayDifference(endDate);

                SchedulingCalendar calendar = getDisplayCalendar(importedModel, act);
                if ( calendar != null )
                {
                    // Use work days!
                    SchedulingCalendarWorkAnalysisHelper helper = new SchedulingCalendarWorkAnalysisHelper(calendar);
                    long startOffsetSeconds = helper.getWorkTimeSecs(basisDate, startDate, baselineModifierHours, false);
                    long endOffsetSeconds = helper.getWorkTimeSecs(basisDate, endDate, baselineModifierHours, false);

                    // Work seconds become fractional days; for example, 129600 working seconds
                    // from the basis give an offset of 1.5.
                    startOffset = startOffsetSeconds / 86400.0;
                    endOffset = endOffsetSeconds / 86400.0;
                }

                JobSchedBasis.FlowBasedTimingSelectionInfo timeWindow = new JobSchedBasis.FlowBasedTimingSelectionInfo(startOffset, endOffset);
                schedBasis.setTimingSelectionInfo(timeWindow);

                // Any earlier manual schedule edits on the activity are replaced by this new
                // basis.
                act.setProperty("manual sched edits", schedBasis);

                // Add assigned resources if repeatable assignment
                schedBasis = (JobSchedBasis) act.getPropertyValue("manual sched edits");
                List<ResourceAssignment> resourceAssignments = (List<ResourceAssignment>) act.getPropertyValue("resource assignments");
                if ( resourceAssignments != null )
                {
                    // A set, so a resource assigned several times to the activity is added only
                    // once.
                    Set<Identifier> resources = new HashSet<>();
                    for ( ResourceAssignment assignment : resourceAssignments )
                    {
                        resources.add(assignment.getResourceId());
                    }

                    for (Identifier rsrcId : resources)
                    {
                        ModelElement resource = importedModel.getElement(rsrcId);

                        if ( resource == null )
                        {
                            // Resource not in this import
                            continue;
                        }

                        Boolean enforceRepeatability = (Boolean) resource.getPropertyValue("repeatable assignments");
                        // Only resources with "repeatable assignments" set to true are recorded,
                        // by ID and name. A null value counts as false.
                        if ( enforceRepeatability != null && enforceRepeatability )
                        {
                            String rsrcName = resource.getName();
                            schedBasis.addResourceSelectionInfo(new JobSchedBasis.ResourceSelectionInfo(rsrcId, rsrcName));
                        }
                    }
                }
            }
        }

        /**
         * Follows activity to flow to display calendar. Returns null at the first missing link, or
         * when the element found is not a SchedulingCalendar.
         */
        protected SchedulingCalendar getDisplayCalendar(DomainModel importedModel, ModelElement act)
        {
            // Get Display Calendar of the activity's flow if exists
            Identifier flowId = (Identifier) act.getPropertyValue("flow");
            if ( flowId == null )
            {
                return null;
            }

            ModelElement flow = importedModel.getElement(flowId);
            if ( flow == null )
            {
                return null;
            }

            Identifier displayCalendar = (Identifier) flow.getPropertyValue("display calendar");
            if ( displayCalendar == null )
            {
                return null;
            }

            ModelElement calendar = importedModel.getElement(displayCalendar);
            if ( calendar == null || ! (calendar instanceof SchedulingCalendar) )
            {
                return null;
            }

            return (SchedulingCalendar) calendar;
        }
    }
}
