package com.drarator.aurora.ui.plugins.tabulareditor.rows;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.tabulareditor.RowInterpretationHelper;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps each source identifier to the row identifiers shown for it and holds the synthetic elements
 * behind those rows.
 */
public abstract class RowManipulationHelper implements RowInterpretationHelper.RowInterpreter
{
    protected SchedulingGuiDataModel _dataModel;    
    /**
     * A multimap, so one source id may expand to several rows in insertion order.
     */
    protected Multimap<Identifier, Identifier> _idRowTranslation
        = ArrayListMultimap.create(); 
    protected Map<Identifier,RowInterpretationHelper.ManipulatedRowElement> _fakeRowLookupMap = new HashMap<Identifier,RowInterpretationHelper.ManipulatedRowElement>();
    
    public RowManipulationHelper(SchedulingGuiDataModel dataModel)
    {
        _dataModel = dataModel;
    }
    
    /**
     * Indicates whether this helper changes the organization of the rows, so they will be presented in a hierarchy
     */
    public boolean isHierarchyOrganization()
    {
        return false;
    }
    
    public <T> List<T> getHierarchyKey(GuiModelElementWrapper el)
    {
        return null;
    }
    
    /**
     * Clear the internal data structures for each element, since the next row
     * update operation is starting i.e. we don't want to keep the state
     * between different elements.
     */
    public void reset()
    {
        _idRowTranslation.clear();
        _fakeRowLookupMap.clear();
    }
    public boolean isEditable(Identifier rowId)
    {
        if(_fakeRowLookupMap.containsKey(rowId))
        {
            return false;
        }
        else
        {
            return true;
        }
    }
    public void initRowTranslationForIdentifier(Identifier id)
    {}
    /**
     * Removes the row translation for a specific identifier 
     * from this manipulation helper. This effectively 
     * undoes the effect of a call to {@link #initRowTranslationForIdentifier(Identifier) }
     */
    public void removeRowTranslationForIdentifier(Identifier id)
    {
        if(this._idRowTranslation.containsKey(id))
        {
            // A synthetic element that another source id still points to holds this id's values
            // too, so then every remaining translation is built again without this id; otherwise
            // the elements are just removed. The source id itself is never a lookup map key, so
            // removing it is harmless.
            Collection<Identifier> detailRows = _idRowTranslation.removeAll(id);
            boolean shared = false;
            for (Identifier detailRow : detailRows) 
            {
                shared = shared || _idRowTranslation.containsValue(detailRow);
            }
            if(shared)
            {
                List<Identifier> otherIds = new ArrayList<Identifier>(_idRowTranslation.keySet());
                reset();
                for (Identifier otherId : otherIds) 
                {
                    initRowTranslationForIdentifier(otherId);
                }
                return;
            }
            for (Identifier detailRow : detailRows) 
            {
                this._fakeRowLookupMap.remove(detailRow);
            }
        }
    }
    
    public boolean hasElementOverride(Identifier id)
    {
        if(_fakeRowLookupMap.containsKey(id))
        {
            return true;
        }
        return false;
    }
    public GuiModelElementWrapper getElementById(Identifier id)
    {
        return _fakeRowLookupMap.get(id);
    }
    
    @Override
    public Collection<Identifier> getIdentifierPerRow(Identifier id)
    {
        if(_idRowTranslation.containsKey(id))
        {
            return _idRowTranslation.get(id);
        }
        else
        {
            return Arrays.asList(id);
        }
    }
}
