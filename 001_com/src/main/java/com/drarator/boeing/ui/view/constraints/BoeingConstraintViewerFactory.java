/*
 * Adds a three-way compatibility status combo box (Not Compatible, Compatible, Forced Compatible)
 * to temporal constraint editors, along with an HTML tooltip describing how the two elements'
 * resources overlap, and relabels the offset and importance fields. Status changes arrive by two
 * routes: the combo box listener on an existing constraint, and notifyConstraintsCreated for new
 * start/finish pairs. Both routes feed a CompatibilityStatusModifier, which edits a copy of the
 * first element's "compatible activities" list of (id, forced) pairs and sends the whole list in a
 * GuiEditActivity message. TableDataInitializer and ResourcesData build the tooltip rows by
 * intersecting the resource sets that each element's first resource combination draws on. The
 * outer flag _ignoreCompatibilityStatusSelection is shared by every viewer and listener built from
 * one factory instance, and it silences the listener while the box is being set from code.
 */
package com.drarator.boeing.ui.view.constraints;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.networking.userprofile.UserAuthority;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.ResourceOptionElementWrapper;
import com.drarator.aurora.ui.logic.element.ResourceSetWrapper;
import com.drarator.aurora.ui.logic.element.ResourceWrapper;
import com.drarator.aurora.ui.logic.element.SchedulableWrapper;
import com.drarator.aurora.ui.logic.element.TemporalConstraintWrapper;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.constraints.ConstraintImportanceWidget;
import com.drarator.aurora.ui.view.constraints.ConstraintPropertySheetComponentFactory;
import com.drarator.aurora.ui.view.constraints.ConstraintViewEditPanel;
import com.drarator.aurora.ui.view.constraints.ConstraintViewer;
import com.drarator.aurora.ui.view.constraints.ConstraintViewerFactory;
import com.drarator.aurora.ui.view.constraints.TemporalConstraintViewer;
import com.drarator.aurora.ui.view.dynamicslots.embedded.PropertySheetComponentFactory;
import com.drarator.aurora.ui.view.resource.ResourceOptionEditor;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.MasterCloner;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.rules.EditActivity;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.ToolTipManager;

public class BoeingConstraintViewerFactory extends ConstraintViewerFactory
{
    //compatibility status options
    private static final String NOT_COMPATIBLE = "Not Compatible";
    private static final String COMPATIBLE = "Compatible";
    private static final String FORCED_COMPATIBLE = "Forced Compatible";
    /**
     * Array order fixes the combo box item order, so index 0 is Not Compatible and index 2 is
     * Forced Compatible; every status string passed around in this class is one of these three
     * constants.
     */
    private static final String[] COMPATIBILITY_STATUS_OPTIONS = {NOT_COMPATIBLE, COMPATIBLE, FORCED_COMPATIBLE};

    //table for tool tip
    private static final String REQUIREMENTS_COL = "Requirements";
    private static final String RESOURCES_COL = "Resources";
    private static final String INEVITABLE_COL = "Conflict Inevitable";
    private static final String COMPATIBLE_TARGETS_COL = "Compatible Targets";
    /**
     * Header order must match the order of the Object[] cells that TableDataInitializer adds:
     * requirements, resource names, conflict flag, target status. A mismatch would put values
     * under the wrong headings.
     */
    private static final String[] COLUMN_NAMES = {REQUIREMENTS_COL, RESOURCES_COL, INEVITABLE_COL, COMPATIBLE_TARGETS_COL};

    /**
     * Raised only around programmatic setSelectedItem calls in handleTypeBoxSelection, so that
     * CompatibilityStatusBoxListener returns early instead of sending an edit message for a change
     * the user did not make. The flag lives on the factory, so it is shared by all viewers this
     * factory creates.
     */
    private boolean _ignoreCompatibilityStatusSelection = false;

    public static void register()
    {
        // Installs a fresh instance of this subclass through the inherited setInstance, so calls
        // made through the base factory get the overrides below.
        setInstance(new BoeingConstraintViewerFactory());
    }

    @Override
    public List<String> updateCoreConstraintPropertyList(List<String> propList)
    {
        // The result is a fresh six-entry list with this exact order, built the same way on every
        // call.
        List<String> updatedList = Lists.newArrayList("constraint category", "justification", "note",
                "bridging constraint", "active", "importance");
        return updatedList;
    }

    @Override
    public List<String> updateConstraintHistoryPropertyList(List<String> propList)
    {
        // Copies the incoming list before appending, so the caller's list is left unchanged and
        // "attention counter" always ends up last.
        List<String> updatedList = new ArrayList<>(propList);
        updatedList.add("attention counter");
        return updatedList;
    }

    @Override
    protected ConstraintImportanceWidget createConstraintImportanceWidget(UserAuthority.UserLevel minUserLevel)
    {
        return new BoeingConstraintImportanceWidget(minUserLevel);
    }

    @Override
    protected ConstraintViewer createTemporalConstraintViewer(ConstraintViewEditPanel viewEditPanel, List<ConstraintWrapper>
            constraints, SchedulingGuiDataModel dataModel, UserAuthority.UserLevel minUserLevel, boolean sendUpdates)
    {
        return new BoeingTemporalConstraintViewer(viewEditPanel, constraints, dataModel, minUserLevel, sendUpdates);
    }

    /**
     * Linear search that returns the first pair whose id equals second. It returns null both when
     * the list itself is null and when no pair matches, so callers treat null as "not compatible".
     */
    private Pair<Identifier, Boolean> findCompatibleJobsItem(List<Pair<Identifier, Boolean>> compatibleJobs, Identifier second)
    {
        if (compatibleJobs == null)
        {
            return null;
        }
        for (Pair<Identifier, Boolean> compatibleJobsItem : compatibleJobs)
        {
            if (second.equals(compatibleJobsItem.getFirst()))
            {
                return compatibleJobsItem;
            }
        }
        return null;
    }

    protected class BoeingTemporalConstraintViewer extends TemporalConstraintViewer
    {
        private static final long serialVersionUID = -25888039268962609L;

        /**
         * Created in initEditPanelComponents. insertComponentsBetweenTypeBoxAndRelationBoxes,
         * handleTypeBoxSelection and notifyConstraintsCreated all dereference it, so that method
         * must have run before any of them.
         */
        private JComboBox _compatibilityStatusBox;

        protected BoeingTemporalConstraintViewer(ConstraintViewEditPanel viewEditPanel, List<ConstraintWrapper> constraints,
                SchedulingGuiDataModel dataModel, UserAuthority.UserLevel minUserLevel, boolean sendUpdates)
        {
            super(viewEditPanel, constraints, dataModel, minUserLevel, sendUpdates);
        }

        @Override
        protected String getOffsetLabel()
        {
            return "Offset (Hours):";
        }

        @Override
        protected String getMaxOffsetLabel()
        {
            return "Max Offset (Hours):";
        }

        @Override
        protected double getOffsetModifier()
        {
            // Returned to the base viewer, which decides how this multiplier is applied to offset
            // values.
            return 24.0;
        }

        @Override
        protected void initEditPanelComponents(TemporalConstraintWrapper constraint)
        {
            super.initEditPanelComponents(constraint);

            // The box starts without a selection of its own. handleTypeBoxSelection later sets it
            // from the element's current status.
            _compatibilityStatusBox = GuiUtil.createComboBox(COMPATIBILITY_STATUS_OPTIONS, null);
            if (_sendUpdates)
            {
                // The listener is attached only when updates are to be sent; otherwise manual
                // selections change nothing in the model, though notifyConstraintsCreated still
                // reads the box.
                _compatibilityStatusBox.addItemListener(new CompatibilityStatusBoxListener(_firstConstraint, _dataModel));
            }
            registerComponent(_compatibilityStatusBox);

            //add mouse listener to change tooltip dismiss time, so that tooltip remains on screen
            _compatibilityStatusBox.setToolTipText(getToolTip());
            // The tooltip text is built once here, so it reflects resource data as it stood when
            // the edit panel was initialised.
            _compatibilityStatusBox.addMouseListener(new ToolTipTimeoutChanger());
        }

        @Override
        protected void insertComponentsBetweenTypeBoxAndRelationBoxes(JPanel panel)
        {
            super.insertComponentsBetweenTypeBoxAndRelationBoxes(panel);

            //add compatibility status box
            panel.add(_compatibilityStatusBox);
        }

        @Override
        protected void handleTypeBoxSelection()
        {
            super.handleTypeBoxSelection();

            //toggle enabled status of compatibility status box with selection of matching type condition
            RoleManager roleMan = RoleManager.getInstance();
            // Only index 1 of the type box enables the status box; any other selection disables it
            // through the role manager's conditional enabling.
            boolean enable = (_typeBox.getSelectedIndex() == 1);
            roleMan.setConditionallyEnabled(_compatibilityStatusBox, enable);

            //set compatibility status to match current compatibility status of elements
            if (enable)
            {
                // Without this guard, syncing the box to the stored status would fire
                // DESELECTED/SELECTED events, and the listener would send an edit message
                // reapplying the same status.
                _ignoreCompatibilityStatusSelection = true;
                _compatibilityStatusBox.setSelectedItem(getCurrentCompatibilityStatus());
                _ignoreCompatibilityStatusSelection = false;
            }
        }

        @Override
        public void notifyConstraintsCreated(Collection<? extends GuiModelElementWrapper> startElements,
                Collection<? extends GuiModelElementWrapper> finishElements)
        {
            // Reads the single status chosen in the box and applies it to every start/finish pair.
            // For example, 2 starts and 3 finishes give 6 status changes but only 2 messages.
            String newStatus = (String)_compatibilityStatusBox.getSelectedItem();

            for (GuiModelElementWrapper first : startElements)
            {
                // One modifier per start element collects the changes for all of its finish
                // elements, so fireEditEvent sends one message carrying the combined list.
                CompatibilityStatusModifier modifier = new CompatibilityStatusModifier(first);
                for (GuiModelElementWrapper second : finishElements)
                {
                    Identifier secondId = second.getUniqueName();
                    // The old status is read from the element's stored property, not from the
                    // modifier's working copy. modifyCompatibilityStatus uses it to choose between
                    // removing, adding or flipping an entry, and skips the pair when old equals
                    // new.
                    String oldStatus = getCurrentCompatibilityStatus(first, secondId);
                    modifier.modifyCompatibilityStatus(secondId, oldStatus, newStatus);
                }
                modifier.fireEditEvent();
            }
        }

        @Override
        protected String getToolTipText(String propertyName)
        {
            // Suppresses the inherited tooltip only for the importance property; every other
            // property name falls through to the base lookup.
            if ("importance".equals(propertyName))
            {
                return null;
            }
            return super.getToolTipText(propertyName);
        }

        @Override
        protected PropertySheetComponentFactory createPropertySheetComponentFactory()
        {
            return new ConstraintPropertySheetComponentFactory(_minUserLevel)
            {
                @Override
                protected String getLabelText(ElementProperty elProp)
                {
                    if ("importance".equals(elProp.getName()))
                    {
                        // The importance property is shown under the label "Constraint Type" in
                        // this property sheet; other properties keep their base labels.
                        return "Constraint Type";
                    }
                    return super.getLabelText(elProp);
                }
            };
        }

        private String getToolTip()
        {
            StringBuilder sb = new StringBuilder();
            sb.append("<html>");
            String headingFormat = "<h2>%s -> %s</h2>";
            // One heading and one table per constraint in _constraints, shown as "first -> second"
            // using each element's toString. Because the string starts with <html>, Swing renders
            // the tooltip as HTML.
            for (ConstraintWrapper constraint : _constraints)
            {
                String first = _dataModel.getElement(constraint.getFirstElement()).toString();
                String second = _dataModel.getElement(constraint.getSecondElement()).toString();
                sb.append(String.format(headingFormat, first, second));
                TableDataInitializer tdi = new TableDataInitializer(constraint, _dataModel);
                sb.append(getTableHtml(tdi._rowData));
            }
            sb.append("</html>");
            return sb.toString();
        }

        private String getTableHtml(List<Object[]> rowData)
        {
            if (rowData.isEmpty())
            {
                // Returned as plain text inside the surrounding html tags when no requirement sets
                // of the two elements share a resource.
                return "No compatibility information";
            }

            StringBuilder sb = new StringBuilder();
            sb.append("<table width=\"500\" border=\"1\">");

            //header row
            sb.append("<tr>");
            String format = "<td width=\"%s%%\"><b>%s</b></td>";
            // Integer division over four headers gives 25, and the doubled percent sign in the
            // format then produces width="25%" for each header cell.
            int colWidth = 100 / COLUMN_NAMES.length;
            for (String colName : COLUMN_NAMES)
            {
                sb.append(String.format(format, colWidth, colName));
            }
            sb.append("</tr>");

            //data rows
            for (Object[] rowDataItem : rowData)
            {
                sb.append("<tr>");
                for (Object cellValue : rowDataItem)
                {
                    sb.append("<td>");
                    // String.valueOf turns the Boolean conflict flag into "true" or "false" and
                    // the other cells into their text as they are.
                    sb.append(String.valueOf(cellValue));
                    sb.append("</td>");
                }
                sb.append("</tr>");
            }
            sb.append("</table>");

            return sb.toString();
        }

        private String getCurrentCompatibilityStatus(GuiModelElementWrapper first, Identifier secondId)
        {
            // The property is an unchecked cast to a list of (id, forced) pairs; a null value is
            // passed on and ends up as NOT_COMPATIBLE.
            List<Pair<Identifier, Boolean>> compatibleJobs =
                    (List<Pair<Identifier, Boolean>>)first.getPropertyValue("compatible activities");
            Pair<Identifier, Boolean> compatibleJobsItem = findCompatibleJobsItem(compatibleJobs, secondId);
            if (compatibleJobsItem != null)
            {
                // A matching pair with flag true means Forced Compatible and false means
                // Compatible; having no pair at all means Not Compatible.
                return compatibleJobsItem.getSecond() ? FORCED_COMPATIBLE : COMPATIBLE;
            }
            return NOT_COMPATIBLE;
        }

        private String getCurrentCompatibilityStatus()
        {
            // Takes the status for the viewer's first constraint only: its first element's list is
            // searched for its second element's id.
            GuiModelElementWrapper first = _dataModel.getElement(_firstConstraint.getFirstElement());
            Identifier secondId = _firstConstraint.getSecondElement();
            return getCurrentCompatibilityStatus(first, secondId);
        }          
    }

    private class CompatibilityStatusBoxListener implements ItemListener
    {
        /**
         * Created once with the listener, so its working copy persists across selections and each
         * change builds on the previous ones made through this box.
         */
        private final CompatibilityStatusModifier _modifier;

        private final Identifier _secondId;

        /**
         * Holds the status from the DESELECTED event. JComboBox fires that event for the old item
         * before firing SELECTED for the new one, so it is the old status by the time SELECTED
         * arrives.
         */
        private String _lastUnselected = null;

        private CompatibilityStatusBoxListener(ConstraintWrapper constraint, SchedulingGuiDataModel dataModel)
        {
            GuiModelElementWrapper first = dataModel.getElement(constraint.getFirstElement());
            _modifier = new CompatibilityStatusModifier(first);
            _secondId = constraint.getSecondElement();
        }

        @Override
        public void itemStateChanged(ItemEvent e)
        {
            // The early return also skips DESELECTED events, so _lastUnselected is not updated by
            // programmatic selections made under the flag.
            if (_ignoreCompatibilityStatusSelection)
            {
                return;
            }

            if (e.getStateChange() == ItemEvent.DESELECTED)
            {
                _lastUnselected = (String)e.getItem();
            }
            else if (e.getStateChange() == ItemEvent.SELECTED)
            {
                String oldStatus = _lastUnselected;
                String newStatus = (String)e.getItem();
                // Applies the old-to-new transition to the working copy and then sends the full
                // list at once, producing one message per user selection.
                _modifier.modifyCompatibilityStatus(_secondId, oldStatus, newStatus);
                _modifier.fireEditEvent();
            }
        }
    }

    private class CompatibilityStatusModifier
    {
        private final GuiModelElementWrapper _first;

        /**
         * the items are the IDs of the compatible jobs, and the booleans indicate whether the compatibility is forced.
         */
        private List<Pair<Identifier, Boolean>> _compatibleJobsCopy;

        private CompatibilityStatusModifier(GuiModelElementWrapper first)
        {
            _first = first;
            // The copy is taken at construction, so a modifier reflects the element's list as it
            // stood when the modifier was created.
            initCompatibleJobsCopy();
        }

        private void modifyCompatibilityStatus(Identifier secondId, String oldStatus, String newStatus)
        {
            // An unchanged status returns before any list is touched, so repeating a selection
            // produces no change to the copy.
            if (newStatus.equals(oldStatus))
            {
                return;
            }

            // Branch order matters. A move to Not Compatible always removes the entry; a move away
            // from Not Compatible adds one; the only remaining case is Compatible to Forced
            // Compatible or back, which flips the flag. For example, Compatible to Forced
            // Compatible reaches the last branch and changes (id, false) into (id, true).
            if (newStatus.equals(NOT_COMPATIBLE))
            {
                handleChangeToNotCompatible(secondId);
            }
            else if (oldStatus.equals(NOT_COMPATIBLE))
            {
                if (newStatus.equals(COMPATIBLE))
                {
                    handleChangeFromNotCompatibleToCompatible(secondId);
                }
                else
                {
                    handleChangeFromNotCompatibleToForcedCompatible(secondId);
                }
            }
            else
            {
                handleCompatibleForcedCompatibleChange(secondId);
            }
        }

        private void handleChangeToNotCompatible(Identifier secondId)
        {
            Pair<Identifier, Boolean> compatibleJobsItem = findCompatibleJobsItem(_compatibleJobsCopy, secondId);
            // When no entry matches, findCompatibleJobsItem returns null, and the list is left
            // unchanged unless it holds a null element.
            _compatibleJobsCopy.remove(compatibleJobsItem);
        }

        private void handleChangeFromNotCompatibleToCompatible(Identifier secondId)
        {
            // Appends without checking for an existing pair with this id; the old status passed in
            // is what signals that none is present.
            _compatibleJobsCopy.add(new Pair<Identifier, Boolean>(secondId, false));
        }

        private void handleChangeFromNotCompatibleToForcedCompatible(Identifier secondId)
        {
            _compatibleJobsCopy.add(new Pair<Identifier, Boolean>(secondId, true));
        }

        private void handleCompatibleForcedCompatibleChange(Identifier secondId)
        {
            Pair<Identifier, Boolean> compatibleJobsItem = findCompatibleJobsItem(_compatibleJobsCopy, secondId);
            // Toggles the flag instead of setting it, which relies on old and new being the two
            // distinct compatible statuses. A matching entry is expected here, because the stored
            // status was Compatible or Forced Compatible.
            compatibleJobsItem.setSecond(!compatibleJobsItem.getSecond());
        }

        private void initCompatibleJobsCopy()
        {
            List<Pair<Identifier, Boolean>> compatibleJobs =
                    (List<Pair<Identifier, Boolean>>)_first.getPropertyValue("compatible activities");
            if (compatibleJobs != null)
            {
                // Works on a MasterCloner clone rather than on the list returned by the property;
                // a missing property starts the copy as an empty list.
                _compatibleJobsCopy = MasterCloner.clone(compatibleJobs);
            }
            else
            {
                _compatibleJobsCopy = new ArrayList<>();
            }
        }

        private void fireEditEvent()
        {
            AuroraMessage editActivity = new AuroraMessage("GuiEditActivity");
            Identifier firstId = _first.getUniqueName();
            editActivity.setField(EditActivity.ID_PROP, firstId);
            AttributeValue attrVal = new AttributeValue("compatible activities", _compatibleJobsCopy);
            // The message carries the entire working list under "compatible activities", not just
            // the changed pair, alongside the first element's id and the "user edit" context.
            editActivity.setField(EditActivity.SLOTS_CHANGED_PROP, Arrays.asList(attrVal));
            editActivity.setField(EditActivity.EDIT_CONTEXT_PROP, "user edit");
            // Sent through the shared GuiFacade dispatcher; this class does not track whether the
            // edit is later applied.
            GuiFacade.getDispatcher().sendMessage(editActivity);
        }
    }

    /*
     * The values should be indicated in the following order:
     *  - prevailing resource requirements for each of the jobs
     *  - the resources whose compatibility is in question
     *  - whether a conflict is inevitable
     *  - Yes/No/Mixed for the compatible target status of the resources
     */
    private class TableDataInitializer
    {
        /**
         * Each entry is a four-cell row in COLUMN_NAMES order: requirement descriptions, shared
         * resource names, the conflict flag, and the target status.
         */
        private final List<Object[]> _rowData = new ArrayList<>();

        private TableDataInitializer(ConstraintWrapper constraint, SchedulingGuiDataModel dataModel)
        {
            GuiModelElementWrapper first = dataModel.getElement(constraint.getFirstElement());
            GuiModelElementWrapper second = dataModel.getElement(constraint.getSecondElement());
            // Both elements are cast to SchedulableWrapper, so every constraint passed here must
            // link two schedulable elements.
            ResourcesData rd1 = new ResourcesData((SchedulableWrapper)first, dataModel);
            ResourcesData rd2 = new ResourcesData((SchedulableWrapper)second, dataModel);

            // Compares every requirement set of the first element with every requirement set of
            // the second; only pairs that share at least one resource produce a row.
            for (Set<Identifier> resourceSet1 : rd1._distilledRequirements)
            {
                for (Set<Identifier> resourceSet2 : rd2._distilledRequirements)
                {
                    Set<Identifier> intersection = getResourcesInCommon(resourceSet1, resourceSet2);
                    if (intersection.size() > 0)
                    {
                        ResourceOptionElementWrapper roe1 = rd1._contextMap.get(resourceSet1);
                        ResourceOptionElementWrapper roe2 = rd2._contextMap.get(resourceSet2);
                        double req1 = roe1.getQuantity();
                        double req2 = roe2.getQuantity();
                        double quantS1 = ResourceOptionEditor.getFullQuantity(roe1, dataModel);
                        double quantS2 = ResourceOptionEditor.getFullQuantity(roe2, dataModel);
                        // Adds up the quantities of the shared resources, counting any resource
                        // the model cannot find as zero.
                        double quantIntersection = getQuantIntersection(intersection, dataModel);

                        //account for the available resource infringement, but only up to the amount of available resource
                        //in the intersection, so that we don't account for more than the total available resource
                        double intersectionInfringement = Math.min(quantIntersection,
                                Math.max(0.0, req1 - (quantS1 - quantIntersection)));

                        //assume that the requirement from S1 is met first
                        double quantAvailForR2 = quantS2 - intersectionInfringement;

                        // Continuing the example: quantS2 3 minus infringement 1 leaves 2, so a
                        // req2 of 3 cannot be met and the row reports a conflict as inevitable
                        // (true), while a req2 of 2 still fits.
                        boolean canAccommodate = quantAvailForR2 >= req2;
                        boolean conflictInevitable = !canAccommodate;

                        String requirements = getRelevantRequirements(intersection, rd1, rd2, dataModel);
                        String resourceNames = getResourceNames(intersection, dataModel);
                        String compatibilityTargetStatus = getCompatibilityTargetStatus(intersection, dataModel);

                        _rowData.add(new Object[] {requirements, resourceNames, conflictInevitable, compatibilityTargetStatus});
                    }
                }
            }
        }

        private Set<Identifier> getResourcesInCommon(Set<Identifier> resourceSet1, Set<Identifier> resourceSet2)
        {
            // Copies the first set before retainAll so that neither requirement set stored in
            // ResourcesData is changed.
            Set<Identifier> intersection = new HashSet<>(resourceSet1);
            intersection.retainAll(resourceSet2);
            return intersection;
        }

        private double getQuantIntersection(Set<Identifier> intersection, SchedulingGuiDataModel dataModel)
        {
            double quantity = 0.0;
            for (Identifier rsrcId : intersection)
            {
                ResourceWrapper rsrc = dataModel.getResource(rsrcId);
                quantity += (rsrc == null ? 0 : rsrc.getQuantity());
            }
            return quantity;
        }

        private String getRelevantRequirements(Set<Identifier> intersection, ResourcesData rd1, ResourcesData rd2,
                SchedulingGuiDataModel dataModel)
        {
            Set<Identifier> relevant1 = new HashSet<>();
            for (Identifier resourceId : intersection)
            {
                // Maps each shared resource back to the resource or resource set it was reached
                // through, so several shared resources from the same set collapse into one entry.
                relevant1.add(rd1._contextMap2.get(resourceId));
            }

            Set<Identifier> relevant2 = new HashSet<>();
            for (Identifier resourceId : intersection)
            {
                relevant2.add(rd2._contextMap2.get(resourceId));
            }

            String format = "%s / %s";
            String desc1 = getDescriptionOfElements(relevant1, dataModel);
            String desc2 = getDescriptionOfElements(relevant2, dataModel);

            // Produces "first side / second side". For example, a shared resource reached through
            // set A on one side and through itself (R) on the other gives "A / R", using
            // descriptive names.
            return String.format(format, desc1, desc2);
        }

        private String getDescriptionOfElements(Collection<Identifier> elementIds, SchedulingGuiDataModel dataModel)
        {
            List<String> nameList = new ArrayList<>();
            for (Identifier elementId : elementIds)
            {
                GuiModelElementWrapper el = dataModel.getElement(elementId);
                nameList.add(el.getDescriptiveName());
            }
            // Sorting makes the joined text independent of set iteration order; names are joined
            // with ", ".
            Collections.sort(nameList);
            return Joiner.on(", ").join(nameList);
        }

        private String getResourceNames(Set<Identifier> intersection, SchedulingGuiDataModel dataModel)
        {
            return getDescriptionOfElements(intersection, dataModel);
        }

        private String getCompatibilityTargetStatus(Set<Identifier> intersection, SchedulingGuiDataModel dataModel)
        {
            boolean allTrue = true;
            boolean allFalse = true;
            for (Identifier rsrcId : intersection)
            {
                ResourceWrapper rsrc = dataModel.getResource(rsrcId);
                // The property is cast to Boolean and unboxed directly in the test below.
                Boolean compatibleTarget = (Boolean)rsrc.getPropertyValue("compatible target");
                if (compatibleTarget)
                {
                    allFalse = false;
                }
                else
                {
                    allTrue = false;
                }
                // Stops scanning once both a true and a false value have been seen, because the
                // answer can only be "Mixed" from then on.
                if (!allTrue && !allFalse)
                {
                    break;
                }
            }
            // Example: the values true and false give "Mixed". An empty intersection would leave
            // allTrue set and give "Yes", but only non-empty intersections reach this method.
            return allTrue ? "Yes" : allFalse ? "No" : "Mixed";
        }
    }

    private class ResourcesData
    {
        private final List<Identifier> _requirements = new ArrayList<>();
        /**
         * One set per requirement of the first resource combination, in requirement order; the
         * sets are compared pairwise in TableDataInitializer.
         */
        private final List<Set<Identifier>> _distilledRequirements = new ArrayList<>();
        /**
         * Keyed by resource set contents. Two requirements with equal sets share a key, so the
         * later option replaces the earlier one while both sets stay in _distilledRequirements.
         */
        private final Map<Set<Identifier>, ResourceOptionElementWrapper> _contextMap = new HashMap<>();
        /**
         * Maps each resource id to the resource or set id it came from. A resource reached through
         * several requirements keeps the last source recorded.
         */
        private final Map<Identifier, Identifier> _contextMap2 = new HashMap<>();

        private ResourcesData(SchedulableWrapper element, SchedulingGuiDataModel dataModel)
        {
            List<ResourceCombination> resourceReqs = element.getResourceRequirements();
            // Only the first ResourceCombination is read; any later combinations contribute no
            // rows to the tooltip.
            if (resourceReqs.size() > 0)
            {
                ResourceCombination reqsList = resourceReqs.get(0);
                if (reqsList.hasRequirements())
                {
                    for (Identifier id : reqsList.getRequirements())
                    {
                        // Each requirement id must resolve to a ResourceOptionElementWrapper,
                        // since it is cast directly.
                        ResourceOptionElementWrapper roe = (ResourceOptionElementWrapper)dataModel.getElement(id);
                        List<Identifier> resources = getResources(dataModel, roe);
                        _requirements.addAll(resources);
                        Set<Identifier> resourceSet = new HashSet<>(resources);
                        _distilledRequirements.add(resourceSet);
                        _contextMap.put(resourceSet, roe);
                    }
                }
            }
        }

        private List<Identifier> getResources(SchedulingGuiDataModel dataModel, ResourceOptionElementWrapper roe)
        {
            List<Identifier> resources = new ArrayList<>();
            Identifier resourceOrSetId = roe.getResourceOrSet();
            GuiModelElementWrapper resourceOrSet = dataModel.getElement(resourceOrSetId);
            // Any element type other than "resource" is treated as a resource set and expanded
            // into its member resources; a plain resource stands for itself and is recorded as its
            // own source.
            if (!"resource".equals(resourceOrSet.getElementType()))
            {
                ResourceSetWrapper resourceSet = (ResourceSetWrapper)resourceOrSet;
                for (Identifier resourceId : resourceSet.getResources())
                {
                    resources.add(resourceId);
                    _contextMap2.put(resourceId, resourceOrSetId);
                }
            }
            else
            {
                resources.add(resourceOrSetId);
                _contextMap2.put(resourceOrSetId, resourceOrSetId);
            }
            return resources;
        }
    }

    private class ToolTipTimeoutChanger extends MouseAdapter
    {
        /**
         * Captured when the mouse listener is built in initEditPanelComponents, so mouseExited
         * restores the shared manager's delay as it was at that time.
         */
        private final int _defaultDelay = ToolTipManager.sharedInstance().getDismissDelay();

        @Override
        public void mouseEntered(MouseEvent e)
        {
            // Integer.MAX_VALUE effectively keeps the tooltip showing while the pointer stays over
            // the box. The change is global to the shared ToolTipManager until mouseExited resets
            // it.
            ToolTipManager.sharedInstance().setDismissDelay(Integer.MAX_VALUE);
        }

        @Override
        public void mouseExited(MouseEvent e)
        {
            ToolTipManager.sharedInstance().setDismissDelay(_defaultDelay);
        }
    }
}
