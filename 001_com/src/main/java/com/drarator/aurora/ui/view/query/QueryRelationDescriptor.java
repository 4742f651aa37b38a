/*
 * An immutable label for a QueryRelation that carries an internal name, display text and a wrapped
 * tooltip. Identity comes from the internal name alone.
 */
package com.drarator.aurora.ui.view.query;

import com.google.common.base.Objects;
import com.drarator.aurora.ui.view.GuiUtil;

public class QueryRelationDescriptor
{

    private final String _internalName;
    private final String _displayString;
    private final QueryRelation _relation;
    private final String _tooltip;

    public QueryRelationDescriptor(String internalName, String displayString, QueryRelation relation)
    {
        // Passes no tooltip.
        this(internalName, displayString, relation, null);
    }
    
    public QueryRelationDescriptor(String internalName, String displayString, QueryRelation relation, String tooltip)
    {
        _internalName = internalName;
        _displayString = displayString;
        _relation = relation;
        // The tooltip is stored in its wrapped form, so getTooltip returns the wrapped text.
        _tooltip = GuiUtil.wrapToolTipText(tooltip);
    }

    public String getInternalName()
    {
        return _internalName;
    }

    public String getDisplayString()
    {
        return _displayString;
    }

    public QueryRelation getRelation()
    {
        return _relation;
    }

    public String getTooltip()
    {
        return _tooltip;
    }
    
    public boolean isOfType(String type)
    {
        // Guava's Objects.equal makes this null-safe for both the argument and the name.
        return Objects.equal(_internalName, type);
    }
    
    @Override
    public int hashCode()
    {
        // Hashing and equality use only the internal name, so two descriptors with the same name
        // but different relations are equal; combo boxes rely on this to select a descriptor.
        return _internalName.hashCode();
    }
    
    @Override
    public boolean equals(Object o)
    {
        if (o instanceof QueryRelationDescriptor && _internalName.equals(((QueryRelationDescriptor) o)._internalName))
        {
            return true;
        }

        return false;
    }

    @Override
    public String toString()
    {
        return String.format("QueryRelationDescriptor[%s]", _internalName);
    }
}
