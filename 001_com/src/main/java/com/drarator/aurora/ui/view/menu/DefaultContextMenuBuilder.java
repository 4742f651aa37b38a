/*
 * Fills an ActionMap with context-menu entries for a selection of model elements, grouped under
 * the UTILITY, EDIT and DISPLAY categories. buildContextMenu is the entry point. It adds copy and
 * clipboard utilities when exactly one element is selected, hands activities, containers and
 * constraints to their own builders, and ends with a flag submenu for non-dummy elements.
 * Edit-type entries go through setPermissionsAndAddAction, which asks RoleManager whether a
 * regular user may use them before adding them. The manual-edit actions are inner classes that
 * keep the selection and act on it only when the menu item fires, either by sending edit messages
 * through the dispatcher or by showing a dialog.
 */
package com.drarator.aurora.ui.view.menu;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.elements.properties.JobSchedBasis;
import com.drarator.aurora.model.elements.properties.ManualSchedEdits;
import com.drarator.aurora.model.rules.EditActivity;
import com.drarator.aurora.networking.userprofile.UserAuthority;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.plot.function.FunctionException;
import com.drarator.aurora.ui.plugins.plot.function.PlotLabelFunction;
import com.drarator.aurora.ui.plugins.spatial.control.ManualEditManager;
import com.drarator.aurora.ui.view.actions.CancelConstraintAction;
import com.drarator.aurora.ui.view.actions.ChangeParentAction;
import com.drarator.aurora.ui.view.actions.CopyAuroraIdToClipboard;
import com.drarator.aurora.ui.view.actions.CopyNameToClipboard;
import com.drarator.aurora.ui.view.actions.CreateActivityInFlowAction;
import com.drarator.aurora.ui.view.actions.CreateConstraintAction;
import com.drarator.aurora.ui.view.actions.CreateCustomFlowCopyAction;
import com.drarator.aurora.ui.view.actions.CreateElementCopyAction;
import com.drarator.aurora.ui.view.actions.DeleteActivityAction;
import com.drarator.aurora.ui.view.actions.EditPropertiesAction;
import com.drarator.aurora.ui.view.actions.ShowConflictAction;
import com.drarator.aurora.ui.view.constraints.ConstraintViewer;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.ui.view.actions.UnscheduleSpecifiedAction;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class DefaultContextMenuBuilder implements ContextMenuBuilder {

    /**
     * Used to look up elements by identifier (parent flows, clipboard targets) and passed to the
     * copy, constraint and conflict actions.
     */
    private final SchedulingGuiDataModel _dataModel;
    /**
     * Created once in the constructor and reused for every single-flow menu that this instance
     * builds.
     */
    protected ChangeParentAction _changeParentHelper;

    public DefaultContextMenuBuilder(SchedulingGuiDataModel dataModel) {
        _changeParentHelper = new ChangeParentAction();
        this._dataModel = dataModel;
    }

    /**
     * elementType is compared with the literal strings "flow", "activity", "container" and
     * "constraint". Any other type gets only the single-selection utilities and the flag submenu.
     */
    @Override
    public void buildContextMenu(String elementType,
            Collection<GuiModelElementWrapper> selectedElements, ActionMap actionMap, PopupMenuContext context) {
        // The copy and clipboard utilities act on one element, so they appear only for a single
        // selection. An empty or multiple selection goes straight to the type-specific part.
        if (selectedElements.size() == 1) {
            GuiModelElementWrapper modelElement = selectedElements.iterator().next();
            Identifier elementId = modelElement.getUniqueName();
            actionMap.add(Category.UTILITY, new CopyNameToClipboard(modelElement));
            actionMap.add(Category.UTILITY, new CopyAuroraIdToClipboard(modelElement));
            if (CreateElementCopyAction.isSupportedElementType(elementType)) {
                // A missing "isInstance" property is read as false, so the copy is made as a
                // non-instance.
                Boolean isInstance = (Boolean) modelElement.getPropertyValue("isInstance");
                actionMap.add(Category.UTILITY, new CreateElementCopyAction(elementId, elementType,
                        isInstance == null ? false : isInstance.booleanValue()));
            }
            if ("flow".equals(elementType)) {
                FlowWrapper flow = (FlowWrapper) modelElement;
                actionMap.add(Category.UTILITY, new CreateCustomFlowCopyAction(_dataModel, flow));
                // Parent-change entries are built by the shared helper, and only for a single
                // flow.
                _changeParentHelper.addParentChangeActions(elementType, modelElement, actionMap);
            }
            if ("activity".equals(elementType)) {
                // An activity with no "flow" property gets none of the flow-related entries below.
                Identifier parentFlow = (Identifier) modelElement.getPropertyValue("flow");
                if (parentFlow != null) {
                    // As above, a parent flow that is missing or has no "isInstance" value is read
                    // as "not an instance".
                    GuiModelElementWrapper parentFlowElement = _dataModel.getElement(parentFlow);
                    Boolean parentIsInstance = parentFlowElement == null ? null
                            : (Boolean) parentFlowElement.getPropertyValue("isInstance");
                    boolean isInstance = parentIsInstance != null && parentIsInstance.booleanValue();
                    CreateElementCopyAction copyFlowAction = new CreateElementCopyAction(parentFlow, "flow",
                            isInstance);
                    // Singular translated name of the activity type, used in every label below;
                    // for example, a translated name "Task" gives "Copy Task Flow".
                    String activityTypeName = GuiFacade.getTerminologyManager().getTranslatedTypeName(elementType, false);
                    copyFlowAction.putValue(Action.NAME, String.format("Copy %s Flow", activityTypeName));
                    actionMap.add(Category.UTILITY, copyFlowAction);

                    // Copies the activity itself rather than its flow, always with isInstance
                    // false.
                    CreateElementCopyAction copyToType = new CreateElementCopyAction(elementId, elementType, false) {
                        @Override
                        protected void configureParameters(Map<String, Object> data) {
                            // super runs first, so these two entries overwrite any values it
                            // stored under the same keys.
                            super.configureParameters(data);
                            data.put("instance to type", true);
                            data.put("flow", new Identifier(-1));
                        }

                    };

                    copyToType.putValue(Action.NAME, String.format("Copy %s as Template", activityTypeName));
                    actionMap.add(Category.UTILITY, copyToType);

                    // If the clipboard holds an identifier that resolves to a flow element, an
                    // extra entry copies the parent flow into that flow. No clipboard identifier,
                    // an unknown one, or a non-flow element adds nothing.
                    Identifier activeAurId = CopyAuroraIdToClipboard.getIdFromClipboard();
                    if (activeAurId != null) {
                        GuiModelElementWrapper altParent = _dataModel.getElement(activeAurId);
                        if (altParent != null && altParent.getElementType().equals("flow")) {
                            // Reuses the variable. The earlier action is already in the map, so
                            // both entries stay.
                            copyFlowAction = new CreateElementCopyAction(parentFlow, "flow", isInstance, activeAurId);
                            copyFlowAction.putValue(Action.NAME, String.format(
                                    "Copy %s Flow to " + altParent.getDescriptiveName(), activityTypeName));
                            actionMap.add(Category.UTILITY, copyFlowAction);
                        }
                    }

                    // The entry creates a new activity in the parent flow and is not tied to the
                    // selected activity.
                    CreateActivityInFlowAction createActInFlowAction = new CreateActivityInFlowAction(parentFlow);
                    createActInFlowAction.putValue(Action.NAME, String.format("Create %s in Flow", activityTypeName));
                    actionMap.add(Category.UTILITY, createActInFlowAction);
                }
            }
        }

        // Containers share the activity builder. Elements of any other type get no type-specific
        // entries.
        if ("activity".equals(elementType) || "container".equals(elementType)) {
            buildActivityContextMenu(elementType, selectedElements, actionMap);
        } else if ("flow".equals(elementType)) {
            // flows get no type-specific entries here
        } else if ("constraint".equals(elementType)) {
            buildConstraintContextMenu(elementType, selectedElements, actionMap);
        }

        // Dummy elements are dropped before the flag submenu is built; for example, one dummy and
        // two real activities give a submenu for the two.
        Collection<GuiModelElementWrapper> flagSafeSelectedElements = Lists
                .newArrayList(Iterables.filter(selectedElements, new Predicate<GuiModelElementWrapper>() {
                    @Override
                    public boolean apply(GuiModelElementWrapper el) {
                        return !el.isDummy();
                    }
                }));
        if (flagSafeSelectedElements.size() > 0) {
            JMenu flagMenu = SetFlagSubmenuBuilder.buildSubmenu(flagSafeSelectedElements);
            // An empty submenu is not added at all. A non-empty one is role-checked as an edit.
            if (flagMenu.getSubElements().length > 0) {
                RoleManager roleManager = RoleManager.getInstance();
                setPermissionsAndAddAction(roleManager, actionMap, Category.UTILITY, flagMenu, true);
            }
        }
    }

    private void buildFlowContextMenu(String type,
            Collection<GuiModelElementWrapper> selectedElements, ActionMap actionMap) {
        if (!allFlowsAreTypes(selectedElements)) {
            return;
        }
        actionMap.add(Category.EDIT, new JMenuItem("Add multiple new projects"));
        actionMap.add(Category.EDIT, new JMenuItem("Add multiple new instances"));
    }

    private boolean allFlowsAreTypes(Collection<GuiModelElementWrapper> selectedElements) {
        for (GuiModelElementWrapper gmElement : selectedElements) {
            FlowWrapper flow = (FlowWrapper) gmElement;
            if (flow.isInstance()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds the action to the category whether or not the role check passes. When isEdit is true
     * the return value is RoleManager's verdict for the regular-user level; otherwise it is true
     * with no check at all. Callers can use the result to narrow enabling further, as the
     * unschedule entry does.
     */
    public static boolean setPermissionsAndAddAction(RoleManager roleManager, ActionMap actionMap,
            Category category, Action action, boolean isEdit) {
        boolean enabled = true;
        if (isEdit) {
            enabled = roleManager.setEnabledQuiet(UserAuthority.UserLevel.REGULAR_USER, action);
        }
        actionMap.add(category, action);
        return enabled;
    }

    /**
     * Same rules as the Action overload, for a plain component such as the flag submenu.
     */
    public static boolean setPermissionsAndAddAction(RoleManager roleManager, ActionMap actionMap,
            Category category, JComponent item, boolean isEdit) {
        boolean enabled = true;
        if (isEdit) {
            enabled = roleManager.setEnabledQuiet(UserAuthority.UserLevel.REGULAR_USER, item);
        }
        actionMap.add(category, item);
        return enabled;
    }

    /**
     * Runs the same role check without adding the component anywhere. Non-edit components are
     * reported as permitted.
     */
    public static boolean setPermissions(RoleManager roleManager, JComponent item, boolean isEdit) {
        if (isEdit) {
            return roleManager.setEnabledQuiet(UserAuthority.UserLevel.REGULAR_USER, item);
        }
        return true;
    }

    /**
     * Builds one mark-reviewed action covering every selected element, collecting getId rather
     * than getUniqueName, and gates it as an edit.
     */
    protected void buildConstraintContextMenu(String elementType,
            Collection<GuiModelElementWrapper> selectedElements, ActionMap actionMap) {
        RoleManager roleManager = RoleManager.getInstance();
        List<Identifier> selectedIds = selectedElements.stream()
                .map(e -> e.getId())
                .collect(Collectors.toList());
        AbstractAction markReviewedAction = new ConstraintViewer.MarkConstraintReviewedAction(selectedIds);
        setPermissionsAndAddAction(roleManager, actionMap, Category.EDIT, markReviewedAction, true);
    }

    /**
     * Serves both activities and containers. The plural form of the translated type name is
     * requested when more than one element is selected, so labels such as "Delete ..." match the
     * selection size.
     */
    protected void buildActivityContextMenu(String elementType, Collection<GuiModelElementWrapper> selectedElements,
            ActionMap actionMap) {
        RoleManager roleManager = RoleManager.getInstance();
        String translatedType = GuiFacade.getTerminologyManager().getTranslatedTypeName(elementType,
                (selectedElements.size() > 1));
        // Constraint creation and cancellation are offered for any selection size, each gated as
        // an edit.
        CreateConstraintAction createConstraintAction = new CreateConstraintAction(_dataModel, selectedElements);
        CancelConstraintAction cancelConstraintAction = new CancelConstraintAction();
        setPermissionsAndAddAction(roleManager, actionMap, Category.EDIT, createConstraintAction, true);
        setPermissionsAndAddAction(roleManager, actionMap, Category.EDIT, cancelConstraintAction, true);
        // The conflict and property views need a single element. The properties entry is added
        // without a role check.
        if (selectedElements.size() == 1) {
            GuiModelElementWrapper modelElement = selectedElements.iterator().next();
            ShowConflictAction showConflictAction = new ShowConflictAction(_dataModel,
                    modelElement.getUniqueName());
            // Added directly, with no role check.
            actionMap.add(Category.DISPLAY, showConflictAction);
            EditPropertiesAction editPropertiesAction = new EditPropertiesAction(
                    String.format("Show %s Properties", translatedType), modelElement);
            setPermissionsAndAddAction(roleManager, actionMap, Category.DISPLAY, editPropertiesAction, false);
        }
        DeleteActivityAction deleteAction = new DeleteActivityAction(String.format("Delete %s", translatedType),
                selectedElements);
        setPermissionsAndAddAction(roleManager, actionMap, Category.EDIT, deleteAction, true);

        // Unscheduling is offered only when the domain reports support for unscheduling individual
        // elements.
        if (GuiFacade.getGui().domainSupportsIndivUnschedule()) {
            UnscheduleSpecifiedAction unscheduleAction = new UnscheduleSpecifiedAction(selectedElements, true);
            boolean canUnschedule = setPermissionsAndAddAction(roleManager, actionMap, Category.EDIT,
                    unscheduleAction, true);
            // Only when the role check passed is the entry narrowed further by frozen state.
            if (canUnschedule) {
                // Starts true and ANDs in every non-null "is frozen" value, so the entry is
                // enabled only if at least one selected element is explicitly not frozen. For
                // example, true/false gives enabled, true/null gives disabled, and an all-null
                // selection stays disabled.
                boolean frozen = true;
                for (GuiModelElementWrapper el : selectedElements) {
                    Boolean isFrozen = (Boolean) el.getPropertyValue("is frozen");
                    if (isFrozen != null){
                        frozen = (frozen && isFrozen.booleanValue());
                    }
                }
                unscheduleAction.setEnabled(!frozen);
            }
        }
        // Manual-edit entries are considered for activities and containers alike; the check inside
        // looks at the element class, not at elementType.
        addManualEditActionsIfAppropriate(selectedElements, actionMap);
    }

    /**
     * Adds both manual-edit entries when at least one selected ActivityWrapper has non-null manual
     * edits. Other elements are ignored by the scan but still handed to the actions, which skip
     * them when run.
     */
    protected void addManualEditActionsIfAppropriate(Collection<GuiModelElementWrapper> selectedElements,
            ActionMap actionMap) {
        boolean hasManualEdit = false;
        for (GuiModelElementWrapper el : selectedElements) {
            if (!(el instanceof ActivityWrapper)) {
                continue;
            }
            ActivityWrapper act = (ActivityWrapper) el;
            ManualSchedEdits manualEdits = act.getManualSchedEdits();
            if (manualEdits != null) {
                hasManualEdit = true;
                // One match is enough, so the scan stops early.
                break;
            }
        }
        if (hasManualEdit) {
            RoleManager roleManager = RoleManager.getInstance();
            // Viewing is added without a role check.
            Action showManualEditAction = new DisplayManualEditInfoAction(selectedElements);
            setPermissionsAndAddAction(roleManager, actionMap, Category.DISPLAY, showManualEditAction,
                    false);

            // Clearing is placed under DISPLAY but is role-checked as an edit.
            Action clearManualEditAction = new ClearManualEditsAction(selectedElements);
            // Clearing is placed under DISPLAY but is gated as an edit, unlike the view entry
            // above.
            setPermissionsAndAddAction(roleManager, actionMap, Category.DISPLAY, clearManualEditAction,
                    true);
        }
    }

    /**
     * Keeps the selection given when the menu was built and reads each activity's manual edits
     * only when the item is chosen.
     */
    protected class ClearManualEditsAction extends AbstractAction {
        Collection<GuiModelElementWrapper> _elements;

        protected ClearManualEditsAction(Collection<GuiModelElementWrapper> element) {
            super("Clear Manual Edits");
            this._elements = element;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Sends one edit message per activity that has manual edits. Other elements are
            // skipped, so a mixed selection touches only the edited activities.
            for (GuiModelElementWrapper el : _elements) {
                if (!(el instanceof ActivityWrapper)) {
                    continue;
                }
                ActivityWrapper act = (ActivityWrapper) el;
                ManualSchedEdits manualEdits = act.getManualSchedEdits();
                if (manualEdits == null) {
                    continue;
                }
                // The schedule basis is recomputed by ManualEditManager with a null second
                // argument and sent as the new "manual sched edits" slot value.
                JobSchedBasis schedBasis = ManualEditManager.getUpdatedJobSchedBasis(act, null);
                // The message type comes from the element. The ID and a one-entry slots-changed
                // list are set under the EditActivity property keys.
                AuroraMessage editMsg = new AuroraMessage(el.getEditMessage())
                        .setFields(EditActivity.ID_PROP,
                                el.getUniqueName(),
                                EditActivity.SLOTS_CHANGED_PROP,
                                new ArrayList<AttributeValue>(
                                        Arrays.asList(new AttributeValue[] {
                                                new AttributeValue("manual sched edits", schedBasis) })));
                GuiFacade.getDispatcher().sendMessage(editMsg);
            }
        }
    }

    /**
     * Shows, in one message dialog, the manual edits of every selected activity that has them,
     * read at click time.
     */
    protected class DisplayManualEditInfoAction extends AbstractAction {

        Collection<GuiModelElementWrapper> _elements;

        protected DisplayManualEditInfoAction(Collection<GuiModelElementWrapper> element) {
            super("Show Manual Edits");
            this._elements = element;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            StringBuilder description = new StringBuilder();
            // The label function for "activity" names each entry. It is fetched once and applied
            // to each element.
            PlotLabelFunction nameBasis = GuiFacade.getTerminologyManager().getFunctionForType("activity");
            boolean isFirst = true;
            for (GuiModelElementWrapper el : _elements) {
                if (!(el instanceof ActivityWrapper)) {
                    continue;
                }
                ActivityWrapper act = (ActivityWrapper) el;
                ManualSchedEdits manualEdits = act.getManualSchedEdits();
                if (manualEdits == null) {
                    continue;
                }
                // Entries are separated by a single newline, with none before the first; for
                // example, two edited activities A and B give "A Manual Edits:\n" + edits of A +
                // "\n" + "B Manual Edits:\n" + edits of B.
                if (isFirst) {
                    isFirst = false;
                } else {
                    description.append("\n");
                }
                // The descriptive name is set first, so it stays as the label if the function
                // throws.
                String actName = el.getDescriptiveName();
                try {
                    actName = (String) nameBasis.applyFunction(el);
                } catch (FunctionException ex) {
                    ex.printStackTrace();
                }
                description.append(actName + " Manual Edits:\n");
                String manualEditStr = manualEdits.getPrettyString();
                description.append(manualEditStr);
            }
            // If no element had manual edits, the dialog still opens, with empty text.
            JOptionPane.showMessageDialog(GuiFacade.getMainWindow(), description.toString());
        }
    }
}
