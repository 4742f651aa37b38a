/*
 * Describes one control code in a position import request: its name, a PosOption saying whether
 * none, all or selected positions are wanted, and the selected positions as PersistentPosition
 * objects. The copy constructor and addSelectedPosition both wrap incoming positions in new
 * PersistentPosition instances. getPossiblePositions filters a control code's positions by
 * category. The Externalizable format begins with a marker int so that older data, which stored an
 * int control code in that slot, still reads.
 */
package com.drarator.boeing.ui.integrations.cmad.tasks;

import com.drarator.boeing.interfaces.cmad.areas.ControlCode;
import com.drarator.boeing.interfaces.cmad.areas.PersistentPosition;
import com.drarator.boeing.interfaces.cmad.areas.Position;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Defines the additional request information necessary to import positions; it will contain either an entire control code, the
 * selected positions on a particular control code, or all the positions for the control code.
 */
public class ControlCodeRequest implements Externalizable
{
    /**
     * Category used by getPossiblePositions when the caller passes null or an empty string.
     */
    public static final String DEFAULT_CATEGORY = "Schedule CS-Pos";
    private static final long serialVersionUID = -792862783022647397L;
    
    public static enum PosOption
    {
        NONE,
        ALL,
        SELECT;
    }
    
    // marker written before the control code name; older data holds an int in its place
    public static int NEW_FILE_VS_SENTINEL = -99999;
    private String _controlCodeName;
    private List<PersistentPosition> _selPositions;
    private PosOption _selectedOption;

    public ControlCodeRequest()
    {
    }
    
    /**
     * Creates a request with the same parameters that is independent of the origin.
     */
    public ControlCodeRequest(ControlCodeRequest origin)
    {
        setControlCodeName(origin.getControlCodeName());
        setSelectedOption(origin.getSelectedOption());
        
        List<PersistentPosition> requestedPositions = origin.getSelPositions();
        // A null position list in the origin becomes an empty list in the copy.
        List<PersistentPosition> independentPositions = new ArrayList<PersistentPosition>(requestedPositions == null ? 0 : requestedPositions.size());
        if (requestedPositions != null)
        {
            for (PersistentPosition pos : requestedPositions)
            {
                // Each position is rebuilt through the PersistentPosition copy constructor, so the
                // copy shares no position objects with the origin.
                independentPositions.add(new PersistentPosition(pos));
            }
        }
        setSelPositions(independentPositions);
    }

    public String getControlCodeName()
    {
        return _controlCodeName;
    }

    public void setControlCodeName(String controlCode)
    {
        _controlCodeName = controlCode;
    }

    public void addSelectedPosition(Position position)
    {
        if (_selPositions == null)
        {
            // The list is created lazily on the first add, so it may still be null when no
            // position was ever added.
            _selPositions = new ArrayList<PersistentPosition>();
        }
        _selPositions.add(new PersistentPosition(position));
    }

    public List<PersistentPosition> getSelPositions()
    {
        return _selPositions;
    }

    public void setSelPositions(List<PersistentPosition> selPositions)
    {
        this._selPositions = selPositions;
    }

    public PosOption getSelectedOption()
    {
        return _selectedOption;
    }

    public void setSelectedOption(PosOption selectedOption)
    {
        this._selectedOption = selectedOption;
    }

    /**
     * Pulls the positions of this request's control code that belong to the given category.
     * 
     * @param ccMap
     *            the control codes by name
     * @param category
     *            or null if none was provided
     * @return the matching positions, or null if the control code is not found
     */
    public List<Position> getPossiblePositions(Map<String, ControlCode> ccMap, String category)
    {
        String ccName = getControlCodeName();
        // String.valueOf turns a null name into the key "null" instead of passing null to the map.
        ControlCode cc = ccMap.get(String.valueOf(ccName));
        if (cc == null)
        {
            System.out.println("WARNING: could not find control code " + ccName);
            return null;
        }
        
        // Example: a null or "" category becomes "Schedule CS-Pos", and only positions with
        // exactly that category are returned.
        if ((category == null) || ("".equals(category)))
        {
            category = DEFAULT_CATEGORY;
            System.out.println("No category specified; filtering by default " + category);
        }
        
        List<Position> allPositions = cc.getPositions();
        List<Position> filteredPositions = new ArrayList<Position>(allPositions.size());
        for (Position currPos : allPositions)
        {
            // The comparison is exact and case-sensitive; positions whose category is null never
            // match.
            if (category.equals(currPos.getCategory()))
            {
                filteredPositions.add(currPos);
            }
        }
        
        return filteredPositions;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
    {
        int fileVsSentinel = in.readInt();
        // The first int is either the marker or, in older data, the control code itself. For
        // example, a stored 42 reads as the name "42" with no string following.
        if (fileVsSentinel == NEW_FILE_VS_SENTINEL)
        {
            _controlCodeName = (String)in.readObject();
        }
        else
        {
            _controlCodeName = String.valueOf(fileVsSentinel);
        }
        _selPositions = (List<PersistentPosition>)in.readObject();
        _selectedOption = (PosOption)in.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException
    {
        // The marker is always written first, so readExternal knows a string name follows.
        out.writeInt(NEW_FILE_VS_SENTINEL);
        out.writeObject(_controlCodeName);
        out.writeObject(_selPositions);
        out.writeObject(_selectedOption);
    }
    
    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("request for " + _controlCodeName + ": ");
        builder.append("(" + _selectedOption + ")");
        if ((_selPositions == null) || (_selPositions.size() == 0))
        {
            return builder.toString();
        }
        
        builder.append(" ");
        
        // Positions are joined with "; ", with no separator before the first one.
        boolean first = true;
        for (PersistentPosition pos : _selPositions)
        {
            if (first)
            {
                first = false;
            }
            else
            {
                builder.append("; ");
            }
            
            builder.append(pos);
        }
        
        return builder.toString();
    }
}
