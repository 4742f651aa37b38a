package com.drarator.boeing.model.elements.properties;

import com.drarator.aurora.model.CoreElement;
import com.drarator.aurora.model.CoreModel;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The dates that flow-based activity dates count from: either one global basis for all flows, or
 * a basis per flow. A basis that is not pinned floats: the global one is the earliest early start
 * date of the flow instances, a flow's own is its early start date. The pinned global basis is
 * kept in the same map as the per-flow ones, under the null key.
 */
public class FlowDateBasis implements Externalizable, Cloneable
{
    private static final long serialVersionUID = 8327638999114362087L;

    protected boolean _useGlobalBasis;
    protected Map<Identifier, ShaiCalendar> _flowBasisMap;

    public FlowDateBasis()
    {
        _useGlobalBasis = true;
        // New instances use the global basis, with nothing pinned.
        _flowBasisMap = new HashMap<Identifier, ShaiCalendar>();
    }

    public boolean isUsingGlobalBasis()
    {
        return _useGlobalBasis;
    }

    public void setUsingGlobalBasis(boolean useGlobalBasis)
    {
        // Only the mode changes; pinned bases of either kind stay in the map.
        _useGlobalBasis = useGlobalBasis;
    }

    /**
     * The pinned global basis, or null when it floats.
     */
    public ShaiCalendar getGlobalBasis()
    {
        // HashMap allows a null key, which holds the global entry.
        return _flowBasisMap.get(null);
    }

    /**
     * The pinned global basis, or else the earliest early start date of the model's flow
     * instances; null if there is none.
     */
    public ShaiCalendar getGlobalBasis(CoreModel<?> model)
    {
        ShaiCalendar basis = getGlobalBasis();
        if (basis != null || model == null)
        {
            return basis;
        }
        // Only flow instances with an early start date count; the earliest one wins.
        List<? extends CoreElement> flows = model.getElementsOfType("flow");
        for (CoreElement flow : flows)
        {
            Boolean isInstance = flow.getPropertyValue("isInstance");
            ShaiCalendar earlyStart = flow.getPropertyValue("early start date");
            // The strict before keeps the first flow when dates tie.
            if (Boolean.TRUE.equals(isInstance) && earlyStart != null && (basis == null || earlyStart.before(basis)))
            {
                basis = earlyStart;
            }
        }
        return basis;
    }

    /**
     * Pins the global basis; null lets it float again.
     */
    public void setGlobalBasis(ShaiCalendar basis)
    {
        if (basis == null)
        {
            _flowBasisMap.remove(null);
        }
        else
        {
            _flowBasisMap.put(null, basis);
        }
    }

    /**
     * Whether the flow's basis is pinned.
     */
    public boolean hasOfficialFlowBasis(Identifier flowId)
    {
        // A null id answers false, so the global entry is never reported as a flow's basis.
        return flowId != null && _flowBasisMap.get(flowId) != null;
    }

    /**
     * Pins the flow's basis; null lets it float again.
     */
    public void setOfficialFlowBasis(Identifier flowId, ShaiCalendar basis)
    {
        if (flowId == null)
        {
            // A null id is ignored, because storing under null would overwrite the global basis.
            return;
        }
        if (basis == null)
        {
            _flowBasisMap.remove(flowId);
        }
        else
        {
            _flowBasisMap.put(flowId, basis);
        }
    }

    /**
     * The pinned basis of the flow, or else its early start date; null if the flow is unknown.
     */
    public ShaiCalendar getFlowBasis(CoreModel<?> model, Identifier flowId)
    {
        ShaiCalendar basis = flowId == null ? null : _flowBasisMap.get(flowId);
        // With an unknown flow, a null id or no model, the pinned value (possibly null) is all
        // there is.
        if (basis != null || model == null || flowId == null || !model.hasElement(flowId))
        {
            return basis;
        }
        return model.getElement(flowId).getPropertyValue("early start date");
    }

    @Override
    public FlowDateBasis clone()
    {
        FlowDateBasis copy = new FlowDateBasis();
        copy._useGlobalBasis = _useGlobalBasis;
        // This is a new map, so pinning on the copy leaves the original alone; the calendar
        // objects themselves are shared.
        copy._flowBasisMap = new HashMap<Identifier, ShaiCalendar>(_flowBasisMap);
        return copy;
    }

    @Override
    public String toString()
    {
        return _useGlobalBasis ? "Global flow date basis" : "Per-flow date basis";
    }

    @Override
    public void writeExternal(ObjectOutput stream) throws IOException
    {
        stream.writeBoolean(_useGlobalBasis);
        // The map is written as one object, global entry included; readExternal must read the same
        // two items in the same order.
        stream.writeObject(_flowBasisMap);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException
    {
        _useGlobalBasis = stream.readBoolean();
        _flowBasisMap = (Map<Identifier, ShaiCalendar>)stream.readObject();
        // A null map is replaced with an empty one, so the getters never see null.
        if (_flowBasisMap == null)
        {
            _flowBasisMap = new HashMap<Identifier, ShaiCalendar>();
        }
    }
}
