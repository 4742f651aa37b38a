package com.drarator.aurora.ui.plugins.plot.logic;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintEntity;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintLogic;
import com.drarator.aurora.ui.plugins.plot.events.RecreateConstraintsForEntityEvent;
import com.drarator.aurora.util.datachange.DataChangeEvent;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.List;

/**
 * Entity of a {@link LinkedPlotLogic}: besides its plot elements it knows the constraint links
 * (drawn between two entities) it takes part in. The constraint logic adds and removes the links.
 */
public abstract class LinkedPlotEntity extends SchedulingPlotEntity {

    /**
     * Guarded by this entity's lock; every accessor below is synchronized.
     */
    private final List<ConstraintEntity> _links = new ArrayList<ConstraintEntity>();

    public LinkedPlotEntity(GuiModelElementWrapper el, LinkedPlotLogic logic) {
        super(el, logic);
    }

    @Override
    public LinkedPlotLogic getPlotLogic() {
        return (LinkedPlotLogic) super.getPlotLogic();
    }

    /**
     * The unique name of the element; the key that constraints use to refer to it.
     */
    public Identifier getUniqueName() {
        GuiModelElementWrapper el = getGuiModelElement();
        // Null when the entity has no element.
        return el == null ? null : el.getUniqueName();
    }

    public synchronized void addLink(ConstraintEntity link) {
        // The equality check keeps the list free of duplicates, so adding a link twice has no
        // effect.
        if (!_links.contains(link)) {
            _links.add(link);
        }
    }

    public synchronized void removeLink(ConstraintEntity link) {
        _links.remove(link);
    }

    /**
     * A copy of the links, so callers may remove links while going through it.
     */
    public synchronized List<ConstraintEntity> getLinks() {
        return new ArrayList<ConstraintEntity>(_links);
    }

    public synchronized void clearLinks() {
        _links.clear();
    }

    /**
     * Subclasses add their own elements first and then call this, which makes the constraint
     * links of this entity again so that they fit the new elements.
     */
    @Override
    public void createAndAddElements() {
        // This does not call the superclass method. The links are not rebuilt here but by whatever
        // handles the posted event.
        postEvent(new RecreateConstraintsForEntityEvent(this));
    }

    /**
     * A change of a property that constraints depend on makes the links of this entity be
     * created again.
     */
    @Override
    public void changedState(DataChangeEvent change) {
        // The superclass reacts first; the recreation event is posted only after that.
        super.changedState(change);
        String propertyName = change.getPropertyName();
        ConstraintLogic constraintLogic = getPlotLogic().getConstraintLogic();
        // Changes without a property name never trigger recreation. Neither does any change before
        // the plot panel has set the constraint logic.
        if (propertyName != null && constraintLogic != null
                && constraintLogic.isConstraintProperty(this, propertyName)) {
            postEvent(new RecreateConstraintsForEntityEvent(this));
        }
    }
}
