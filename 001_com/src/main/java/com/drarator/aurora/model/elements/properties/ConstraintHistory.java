/*
 * Records who last updated and who last reviewed a constraint, and when. It exposes those four
 * values as ingrained properties keyed by the ConstraintProperties strings. isIngrainedProperty,
 * getPropType, getValue and setIngrainedPropertyValue each branch on the same four names, so
 * adding a field means extending all four, plus copyInto and both externalize methods. clone
 * builds the copy through newInstance and copyInto, so a subclass that overrides both gets copies
 * of its own type carrying its extra state. The stream form is the four values followed by three
 * null placeholders.
 */
package com.drarator.aurora.model.elements.properties;

import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.propmg.IngrainedElementProperty;
import com.drarator.aurora.model.propmg.IngrainedPropertyHost;
import com.drarator.aurora.util.ShaiCalendar;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class ConstraintHistory
        implements Externalizable, Cloneable, IngrainedPropertyHost
{
    private static final long serialVersionUID = -1604337995244758882L;
    protected String _lastUpdatedBy;
    protected String _lastReviewedBy;
    protected ShaiCalendar _lastUpdatedOn;
    protected ShaiCalendar _lastReviewedOn;

    /**
     * Returns true for exactly the four history keys and false for every other name, including
     * null.
     */
    public boolean isIngrainedProperty(String propName)
    {
        if (ConstraintProperties.LAST_UPDATED_BY.equals(propName))
            return true;
        else if (ConstraintProperties.LAST_REVIEWED_BY.equals(propName))
            return true;
        else if (ConstraintProperties.LAST_UPDATED_ON.equals(propName))
            return true;
        else if (ConstraintProperties.LAST_REVIEWED_ON.equals(propName))
            return true;
        else
            return false;
    }

    /**
     * The type is resolved first, so any name outside the four falls back to "String" and gets a
     * null value from getValue.
     */
    public ElementProperty getIngrainedProperty(String propName)
    {
        String propType = getPropType(propName);
        return getIngrainedProperty(propName, propType);
    }

    protected String getPropType(String propName)
    {
        // The two "on" keys get "ShaiCalendar"; the two "by" keys and any unknown name keep the
        // default "String".
        String propType = "String";
        if (ConstraintProperties.LAST_UPDATED_ON.equals(propName))
            propType = "ShaiCalendar";
        else if (ConstraintProperties.LAST_REVIEWED_ON.equals(propName))
            propType = "ShaiCalendar";

        return propType;
    }

    protected ElementProperty getIngrainedProperty(String propName, String propType)
    {
        // The value is read once, at construction, through getValue, and this object is passed as
        // the property's host.
        return
                new IngrainedElementProperty(propName,
                                             propType,
                                             false,
                                             getValue(propName),
                                             10, this);
    }

    /**
     * A name outside the four returns false and changes nothing. A value of the wrong type throws
     * ClassCastException on the cast, and null is stored as null.
     */
    public boolean setIngrainedPropertyValue(String propName, Object value)
    {
        if (ConstraintProperties.LAST_UPDATED_BY.equals(propName))
            _lastUpdatedBy = (String) value;
        else if (ConstraintProperties.LAST_REVIEWED_BY.equals(propName))
            _lastReviewedBy = (String) value;
        else if (ConstraintProperties.LAST_UPDATED_ON.equals(propName))
            _lastUpdatedOn = (ShaiCalendar) value;
        else if (ConstraintProperties.LAST_REVIEWED_ON.equals(propName))
            _lastReviewedOn = (ShaiCalendar) value;
        else
            return false;

        return true;
    }

    protected Object getValue(String propName)
    {
        if (ConstraintProperties.LAST_UPDATED_BY.equals(propName))
            return _lastUpdatedBy;
        else if (ConstraintProperties.LAST_REVIEWED_BY.equals(propName))
            return _lastReviewedBy;
        else if (ConstraintProperties.LAST_UPDATED_ON.equals(propName))
            return _lastUpdatedOn;
        else if (ConstraintProperties.LAST_REVIEWED_ON.equals(propName))
            return _lastReviewedOn;
        else
            return null;
    }

    /**
     * This does not use Object.clone; copyInto assigns references, so the copy and the original
     * share the same ShaiCalendar objects.
     */
    public ConstraintHistory clone()
    {
        ConstraintHistory copy = newInstance();
        copyInto(copy);
        return copy;
    }

    protected ConstraintHistory newInstance()
    {
        return new ConstraintHistory();
    }

    /**
     * A subclass that adds fields must override this and call it, so the four base fields are
     * still copied.
     */
    protected void copyInto(ConstraintHistory copy)
    {
        copy._lastUpdatedBy = _lastUpdatedBy;
        copy._lastUpdatedOn = _lastUpdatedOn;
        copy._lastReviewedOn = _lastReviewedOn;
        copy._lastReviewedBy = _lastReviewedBy;
    }

    public void setLastUpdatedBy(String lastUpdatedBy)
    {
        this._lastUpdatedBy = lastUpdatedBy;
    }

    public String getLastUpdatedBy()
    {
        return _lastUpdatedBy;
    }

    public String getLastReviewedBy()
    {
        return _lastReviewedBy;
    }

    public void setLastReviewedBy(String lastReviewedBy)
    {
        this._lastReviewedBy = lastReviewedBy;
    }

    public ShaiCalendar getLastUpdatedOn()
    {
        return _lastUpdatedOn;
    }

    public void setLastUpdatedOn(ShaiCalendar lastUpdatedOn)
    {
        this._lastUpdatedOn = lastUpdatedOn;
    }

    public ShaiCalendar getLastReviewedOn()
    {
        return _lastReviewedOn;
    }

    public void setLastReviewedOn(ShaiCalendar lastReviewedOn)
    {
        this._lastReviewedOn = lastReviewedOn;
    }

    /**
     * Fills three of the four fields and leaves _lastReviewedBy as it was. The review date is
     * derived from a fresh calendar through getRelativeDayFromMilli(60000L, true).
     */
    public void setTestValues()
    {
        _lastUpdatedBy = "me";
        _lastUpdatedOn = new ShaiCalendar(true, true);
        _lastReviewedOn = new ShaiCalendar(true, true).getRelativeDayFromMilli(60000L, true);
    }

    /**
     * The write order is updatedBy, updatedOn, reviewedBy, reviewedOn (not the order used in
     * copyInto), and readExternal must match it. Then come three null slots.
     */
    public void writeExternal(ObjectOutput out) throws IOException
    {
        out.writeObject(_lastUpdatedBy);
        out.writeObject(_lastUpdatedOn);
        out.writeObject(_lastReviewedBy);
        out.writeObject(_lastReviewedOn);
        out.writeObject(null);
        out.writeObject(null);
        out.writeObject(null);
    }

    /**
     * This must consume all seven objects, the three trailing nulls included, or the next reader
     * on the stream is misaligned.
     */
    public void readExternal(ObjectInput in) throws IOException,
            ClassNotFoundException
    {
        _lastUpdatedBy = (String) in.readObject();
        _lastUpdatedOn = (ShaiCalendar) in.readObject();
        _lastReviewedBy = (String) in.readObject();
        _lastReviewedOn = (ShaiCalendar) in.readObject();
        // three reserved slots, always written as null
        in.readObject();
        in.readObject();
        in.readObject();
    }
}
