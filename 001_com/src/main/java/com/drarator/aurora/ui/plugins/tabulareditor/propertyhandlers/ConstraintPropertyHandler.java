/*
 * Shows an element's constraints, filtered by an InclusionHelper, as holders of element name and
 * constraint id, and turns an edited list into create and destroy actions. Raw ids come from a
 * default handler for "constraints" made by the editor model. An id is shown only if the data
 * model has it and the helper accepts its constraint. setValue compares old and new lists:
 * additions go to the CreationHelper, and removals send "GuiDestroyConstraint". A
 * ConstraintPropertyBatchInfo, which callers may share, suppresses repeat actions on the same id
 * within one batch.
 */
package com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.elements.Constraint;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.stringparser.ConstraintIdentifierHolder;
import com.drarator.aurora.ui.logic.stringparser.ConstraintParser;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorModel;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.List;

public class ConstraintPropertyHandler implements TabularPropertyHandler<List<ConstraintIdentifierHolder>> {
    public ConstraintPropertyHandler(
        TabularEditorModel editorModel,
        InclusionHelper inclusionHelper,
        CreationHelper creationHelper,
        ConstraintPropertyBatchInfo batchInfo
    ) {
        // A null editability helper selects the default, which defers to the default handler.
        this(editorModel, (EditabilityHelper)null, inclusionHelper, creationHelper, batchInfo);
    }

    public ConstraintPropertyHandler(
        TabularEditorModel editorModel,
        EditabilityHelper editabilityHelper,
        InclusionHelper inclusionHelper,
        CreationHelper creationHelper,
        ConstraintPropertyBatchInfo batchInfo
    ) {
        if (editabilityHelper != null) {
            _editabilityHelper = editabilityHelper;
        } else {
            // The anonymous helper reads _defaultHandler only when called, so it works even though
            // that field is assigned later in this constructor.
            _editabilityHelper = new EditabilityHelper() {
                public boolean isEditable(GuiModelElementWrapper guiModelElementWrapper) {
                    return _defaultHandler.isEditable(guiModelElementWrapper);
                }
            };
        }
        _inclusionHelper = inclusionHelper;
        _creationHelper = creationHelper;
        _batchInfo = batchInfo;
        // The default handler holds the element's raw constraint ids as a multi-valued
        // "Constraint" property.
        _defaultHandler = editorModel.createDefaultPropertyHandler(
            getHandledProperty(),
            new TypeMultiplicity("Constraint", true)
        );
    }

    public InclusionHelper getInclusionHelper() {
        return _inclusionHelper;
    }

    public List<ConstraintIdentifierHolder> getValue(final GuiModelElementWrapper element) {
        SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
        List<ConstraintIdentifierHolder> includedConstraints = new ArrayList<ConstraintIdentifierHolder>();
        List<Identifier> constraintIds = _defaultHandler.getValue(element);
        // A null id list gives an empty list, so callers never receive null.
        if (constraintIds != null) {
            for (Identifier constraintId : constraintIds) {
                if (includeConstraint(element, constraintId, dataModel)) {
                    includedConstraints.add(new ConstraintIdentifierHolder(element.getUniqueName(), constraintId));
                }
            }
            return includedConstraints;
        }
        return includedConstraints;
    }

    protected boolean includeConstraint(GuiModelElementWrapper element, Identifier constraintId,
            SchedulingGuiDataModel dataModel) {
        // Ids that the data model does not know are dropped before the constraint lookup.
        if (dataModel.hasElement(constraintId)) {
            ConstraintWrapper constraint = dataModel.getConstraint(constraintId);
            if (includeConstraint(element.getUniqueName(), constraint)) {
                return true;
            }
        }
        return false;
    }

    public void setValue(final GuiModelElementWrapper element, final List<ConstraintIdentifierHolder> newConstraints) {
        // The old list is read before any message is sent, so the comparison below uses the state
        // from before this edit.
        List<ConstraintIdentifierHolder> oldConstraints = getValue(element);
        // If a batch is already open, for example through beginBatchElementChange, it is reused so
        // repeats across elements are suppressed. Otherwise a batch spans just this call, which
        // still suppresses repeats within newConstraints.
        boolean wasBatching = _batchInfo.isBatching();
        if (!wasBatching) {
            _batchInfo.beginBatch();
        }
        for (ConstraintIdentifierHolder newConstraint : newConstraints) {
            // Because of short-circuit order, alreadyAdded runs, and records the id, only for
            // entries that are actually new.
            if (constraintAdded(oldConstraints, newConstraint) && !_batchInfo.alreadyAdded(newConstraint.getConstraintId())) {
                createConstraint((ConstraintParser.AbstractConstraintIdentifier)newConstraint.getConstraintId());
            }
        }
        for (ConstraintIdentifierHolder oldConstraint : oldConstraints) {
            // Example: old [C1, C2] and new [C1, X], where X matches no old constraint. X is
            // created and C2 is destroyed, and C1 is left alone.
            if (constraintRemoved(newConstraints, oldConstraint) && !_batchInfo.alreadyRemoved(oldConstraint.getConstraintId())) {
                destroyConstraint(element, oldConstraint.getConstraintId());
            }
        }
        if (!wasBatching) {
            _batchInfo.completeBatch();
        }
    }

    private boolean constraintAdded(List<ConstraintIdentifierHolder> oldConstraints,
            ConstraintIdentifierHolder newConstraint) {
        SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
        Identifier id = newConstraint.getConstraintId();
        // Parsed abstract ids are matched by equivalence to an existing constraint, so re-entering
        // an existing constraint creates no duplicate. All other ids are matched by equals.
        if (id instanceof ConstraintParser.AbstractConstraintIdentifier) {
            ConstraintParser.AbstractConstraintIdentifier abstractId = (ConstraintParser.AbstractConstraintIdentifier)id;
            for (ConstraintIdentifierHolder oldConstraintId : oldConstraints) {
                ConstraintWrapper oldConstraint = dataModel.getConstraint(oldConstraintId.getConstraintId());
                if (abstractId.equivalentTo(oldConstraint)) {
                    return false;
                }
            }
        } else {
            for (ConstraintIdentifierHolder oldConstraintId : oldConstraints) {
                if (oldConstraintId.getConstraintId().equals(id)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean constraintRemoved(List<ConstraintIdentifierHolder> newConstraints,
            ConstraintIdentifierHolder oldConstraintId) {
        SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
        Identifier oldId = oldConstraintId.getConstraintId();
        // The old constraint is looked up once and reused for every comparison in the loop.
        ConstraintWrapper oldConstraint = dataModel.getConstraint(oldId);
        for (ConstraintIdentifierHolder newConstraint : newConstraints) {
            Identifier id = newConstraint.getConstraintId();
            if (id instanceof ConstraintParser.AbstractConstraintIdentifier) {
                ConstraintParser.AbstractConstraintIdentifier abstractId = (ConstraintParser.AbstractConstraintIdentifier)id;
                if (abstractId.equivalentTo(oldConstraint)) {
                    return false;
                }
            } else {
                if (id.equals(oldId)) {
                    return false;
                }
            }
        }
        return true;
    }

    public String getHandledProperty() {
        return "constraints";
    }

    public boolean isEditable(GuiModelElementWrapper element) {
        return _editabilityHelper.isEditable(element);
    }

    /**
     * The helper receives the underlying model Constraint, not the wrapper.
     */
    protected boolean includeConstraint(Identifier elementID, ConstraintWrapper constraint) {
        return _inclusionHelper.includeConstraint(elementID, constraint.getModelElement());
    }

    protected void createConstraint(ConstraintParser.AbstractConstraintIdentifier constraintID) {
        _creationHelper.createConstraint(constraintID);
    }

    protected void destroyConstraint(GuiModelElementWrapper element, Identifier constraintID) {
        AuroraMessage message = new AuroraMessage("GuiDestroyConstraint");
        message.setField("name", constraintID);
        // Deletion is always flagged as direct for removals made from this editor.
        message.setField("direct deletion", Boolean.TRUE);
        GuiFacade.getDispatcher().sendMessage(message);
    }

    /**
     * These hooks let a caller keep one batch open across many elements, so an id shared by
     * several rows is created or destroyed once.
     */
    public void beginBatchElementChange() {
        _batchInfo.beginBatch();
    }

    public void completeBatchElementChange() {
        _batchInfo.completeBatch();
    }

    public TypeMultiplicity getValueType() {
        return new TypeMultiplicity("ConstraintIdentifierHolder", true);
    }

    /**
     * Decides whether the constraints cell of an element can be edited.
     */
    public interface EditabilityHelper {
        public boolean isEditable(GuiModelElementWrapper element);
    }

    /**
     * Decides whether an existing constraint belongs in an element's list.
     */
    public interface InclusionHelper {
        public boolean includeConstraint(Identifier elementID, Constraint constraint);
    }

    /**
     * Turns a parsed constraint identifier into an actual new constraint.
     */
    public interface CreationHelper {
        public void createConstraint(ConstraintParser.AbstractConstraintIdentifier constraintID);
    }

    /**
     * The default handler supplies the unfiltered ids that getValue filters and wraps.
     */
    protected final TabularPropertyHandler<List<Identifier>> _defaultHandler;
    protected final EditabilityHelper _editabilityHelper;
    protected final InclusionHelper _inclusionHelper;
    protected final CreationHelper _creationHelper;
    /**
     * The batch info may be shared with other handlers, so a batch can span several columns.
     */
    private final ConstraintPropertyBatchInfo _batchInfo;
}
