/*
 * Sizes PERT plot entities by their own height and width scale factors and gives every other
 * element the inherited constant ratio of 1.0. Each getter first resolves the arrangeable to a
 * plot entity, either directly or through an ArrangeableAdapter, and then checks the entity's
 * type.
 */
package com.drarator.aurora.ui.logic.graph.newlayout.sizing;

import com.drarator.aurora.ui.logic.element.Arrangeable;
import com.drarator.aurora.ui.plugins.pert.logic.PertPlotEntity;
import com.drarator.aurora.ui.plugins.plot.component.ArrangeableAdapter;
import com.drarator.aurora.ui.plugins.plot.logic.PlotEntity;

public class DefaultSizeCalculator extends ConstantSizeCalculator
{
    public DefaultSizeCalculator()
    {
        super();
    }
    
    @Override
    public double getHeightRatio(Arrangeable el)
    {
        // The resolved entity may be null; instanceof is false for null, so such elements take the
        // 1.0 fallback.
        PlotEntity entity = getPlotEntity(el);
        if ( entity instanceof PertPlotEntity )
        {
            return ((PertPlotEntity)entity).getHeightScaleFactor();
        }
        return super.getHeightRatio(el);
    }
    
    @Override
    public double getWidthRatio(Arrangeable el)
    {
        PlotEntity entity = getPlotEntity(el);
        if ( entity instanceof PertPlotEntity )
        {
            return ((PertPlotEntity)entity).getWidthScaleFactor();
        }
        return super.getWidthRatio(el);
    }
    
    private PlotEntity getPlotEntity(Arrangeable el)
    {
        // Stays null for an element that is neither a PlotEntity nor an ArrangeableAdapter.
        PlotEntity entity = null;
        if ( el instanceof PlotEntity )
        {
            entity = (PlotEntity) el;
        }
        else if ( el instanceof ArrangeableAdapter )
        {
            entity = ((ArrangeableAdapter)el).getPlotEntity();
        }
        
        return entity;
    }
}
