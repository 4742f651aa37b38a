/*
 * Describes an overlap conflict tied to one resource. It extends the inherited participants and
 * time window with the resource's id, name and quantity, plus two lists of quantities. Every value
 * comes from the constructor or from readExternal, and the getters return it as stored. The type
 * key from getConflictType is the name of the resourceRequirementConflicts enum constant. The
 * unpackager registers its resource requirement converter under that same string.
 */
package com.drarator.aurora.model.conflicts;

import com.drarator.aurora.ui.view.conflicts.ConflictTypeEnum;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;

public class ResourceRequirementConflict extends OverlapConflict {

    private static final long serialVersionUID = -9080030580508915028L;

    public static final String CONFLICT_TYPE = "Resource Requirement Conflict";

    protected String _resourceName;

    protected Identifier _resourceId;

    private Double _resourceQuantity;

    private List<Double> _requiredQuants;

    private List<Double> _shiftQuantities;

    /**
     * Leaves every field, inherited ones included, null for readExternal to fill.
     */
    public ResourceRequirementConflict() {
        //for serialization
    }

    public ResourceRequirementConflict(Integer ordinal,
            List<Identifier> participants,
            List<Double> requiredQuants,
            ShaiCalendar startTime,
            ShaiCalendar endTime,
            String rsrcName,
            Identifier rsrcId,
            Double rsrcQuantity,
            List<Double> shiftQuants)
    {
        super(ordinal, participants, startTime, endTime);
        _requiredQuants = requiredQuants;
        _resourceName = rsrcName;
        _resourceId = rsrcId;
        _resourceQuantity = rsrcQuantity;
        _shiftQuantities = shiftQuants;
    }

    public Identifier getResourceId() {
        return _resourceId;
    }

    public String getResourceName() {
        return _resourceName;
    }

    public Double getResourceQuantity() {
        return _resourceQuantity;
    }

    public List<Double> getRequiredQuantities() {
        return _requiredQuants;
    }

    public List<Double> getShiftQuantities() {
        return _shiftQuantities;
    }

    @Override
    public String getDescriptiveType() {
        return CONFLICT_TYPE;
    }

    @Override
    public String getConflictType() {
        return ConflictTypeEnum.resourceRequirementConflicts.name();
    }

    @Override
    public String getHighLevelDescription() {
        // Appends the resource name to the descriptive type. For example, a resource named Crane
        // gives "Resource Requirement Conflict over Crane", and a null name prints as "null".
        return String.format("%s over %s",
                getDescriptiveType(),
                _resourceName);
    }

    // SERIALIZATION /////////////////////////////////////////////////////////////

    @Override
    public void writeExternal(ObjectOutput out)
            throws IOException
    {
        super.writeExternal(out);

        // After the superclass data the order is id, name, quantity, required quantities, shift
        // quantities. This differs from the constructor's argument order, but readExternal reads
        // the fields back in exactly this sequence.
        out.writeObject(_resourceId);
        out.writeObject(_resourceName);
        out.writeObject(_resourceQuantity);
        out.writeObject(_requiredQuants);
        out.writeObject(_shiftQuantities);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void readExternal(ObjectInput in)
            throws IOException, ClassNotFoundException
    {
        super.readExternal(in);

        _resourceId = (Identifier)in.readObject();
        _resourceName = (String)in.readObject();
        _resourceQuantity = (Double)in.readObject();
        _requiredQuants = (List<Double>)in.readObject();
        _shiftQuantities = (List<Double>)in.readObject();
    }

}
