/*
 * Supplies plot constraints for an activity by looking up the constraint identifiers it holds in
 * the scheduling data model. Only properties named "constraints" count as constraint links, and
 * the provider is known as "default".
 */
package com.drarator.aurora.ui.plugins.plot.constraints;

import com.google.common.base.Function;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.plot.logic.LinkedPlotEntity;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Collections;

public class DefaultPlotConstraintProvider extends PlotConstraintProvider
{
    private final SchedulingGuiDataModel _dataModel;

    public DefaultPlotConstraintProvider(SchedulingGuiDataModel dataModel)
    {
        _dataModel = dataModel;
    }

    @Override
    public Iterable<ConstraintWrapper> getConstraints(GuiModelElementWrapper element)
    {
        // A null element passes this cast and gets an empty result.
        ActivityWrapper activity = (ActivityWrapper)element;
        if(activity != null)
        {
            // The transform and filter are lazy views, so identifiers are looked up each time the
            // result is iterated. Identifiers no longer in the model map to null and are dropped.
            return Iterables.filter(Iterables.transform(activity.getConstraints(),
                    new Function<Identifier, ConstraintWrapper>()
                    {
                        @Override
                        public ConstraintWrapper apply(Identifier id)
                        {
                            return _dataModel.hasElement(id) ? _dataModel.getConstraint(id) : null;
                        }
                    }), Predicates.<ConstraintWrapper>notNull());
        }

        return Collections.emptyList();
    }

    @Override
    public boolean isConstraintProperty(LinkedPlotEntity entity, String propertyName)
    {
        // Only the property name decides; the entity is not consulted.
        return "constraints".equals(propertyName);
    }

    @Override
    public String getProviderName()
    {
        return "default";
    }
}
