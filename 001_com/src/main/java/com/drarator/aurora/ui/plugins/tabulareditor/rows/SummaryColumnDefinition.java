/*
 * A column definition for summary rows whose equality and hash depend only on the property name,
 * so definitions for the same property count as one in sets and maps.
 */
package com.drarator.aurora.ui.plugins.tabulareditor.rows;

import com.google.common.base.Objects;
import com.drarator.aurora.ui.logic.stringparser.StringParser;
import com.drarator.aurora.ui.plugins.tabulareditor.ColumnDefinition;
import com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers.TabularPropertyHandler;

public class SummaryColumnDefinition extends ColumnDefinition
{
    private static final long serialVersionUID = 8974562L;

    public SummaryColumnDefinition()
    {
        super();
    }

    public SummaryColumnDefinition(String propertyName,
                                   StringParser<?> parser,
                                   TabularPropertyHandler<?> propertyHandler,
                                   String propertyCategory,
                                   boolean enabled)
    {
        super(propertyName,parser,propertyHandler,propertyCategory, enabled);
    }
    /**
     * Parser, handler, category and enabled state are ignored, so two summary definitions with the
     * same property name are equal even if only one is enabled. An object that is not a
     * SummaryColumnDefinition is never equal to one.
     */
    @Override
    public boolean equals(Object other)
    {
        if(!(other instanceof SummaryColumnDefinition))
        {
            return false;
        }
        SummaryColumnDefinition otherSummary = (SummaryColumnDefinition)other;
        if(!Objects.equal(otherSummary.getPropertyName(), this.getPropertyName()))
        {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        // Hashes the same property name that equals compares, so equal definitions get equal hash
        // codes.
        return this.getPropertyName().hashCode();
    }
}
