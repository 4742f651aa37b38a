package com.drarator.aurora.ui.logic.stringparser;

import com.google.common.base.Objects;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.Serializable;

/**
 * This class is responsible for storing the parsed information for a
 * constraint's identifier. A constraint identifier is some properties of a
 * constraint, which may or may not correspond to a real constraint's
 * properties. The constraint properties can have any values. Hence the
 * constraint ID itself may be invalid (it may contain invalid values for its
 * properties). If the constraint is properly parsed, then this holder class
 * also takes in the id of the element that owns the constraint. This class
 * contains a reference to the owner's identifier and the constraint's
 * identifier.
 *
 *
 */
public class ConstraintIdentifierHolder implements Serializable {

    private static final long serialVersionUID = 3565949915323075916L;

    /**
     * The id of the owner of the identifier. This can (but does not have to)
     * correspond to a real element.
     */
    private final Identifier _ownerId;
    /**
     * The id of the constraint. The constraint does not have to actually exist
     * in the model. The ID is just a set of properties, some of which may be
     * invalid values.
     */
    private final Identifier _constraintId;

    /**
     * Creates a new ConstraintIdentifierHolder.
     *
     * @param ownerId
     *            The id of the owner of the identifier.
     * @param constraintId
     *            The id of the constraint.
     */
    public ConstraintIdentifierHolder(Identifier ownerId, Identifier constraintId) {
        _ownerId = ownerId;
        _constraintId = constraintId;
    }

    @Override
    public String toString() {
        // Throws if the constraint id is null.
        return _constraintId.toString();
    }

    /**
     * @return The id of the owner of the identifier. This can (but does not
     *         have to) correspond to a real element.
     */
    public Identifier getOwnerId() {
        return _ownerId;
    }

    /**
     * @return The id of the constraint. The constraint does not have to actually exist
     * in the model. The ID is just a set of properties, some of which may be
     * invalid values.
     */
    public Identifier getConstraintId() {
        return _constraintId;
    }

    /**
     * hashCode is overridden to agree with equals, so equal holders hash alike in
     * hash-based collections.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof ConstraintIdentifierHolder) {
            ConstraintIdentifierHolder c = (ConstraintIdentifierHolder) o;
            // Both owner and constraint ids must match; null equals null.
            if (Objects.equal(_ownerId, c._ownerId) && Objects.equal(_constraintId, c._constraintId)) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(_ownerId, _constraintId);
    }
}
