/*
 * Markup extension that turns a stored label model and an outside flag into one of that model's
 * two parameters. The GraphML-mapped Model and Outside properties fill both fields, then
 * provideValue reads them to pick the parameter.
 */
package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.graph.labelmodels.InsideOutsidePortLabelModel;
import com.syvoto.yfiles.graph.wA;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.L;
import com.syvoto.yfiles.graphml.c;
import com.syvoto.yfiles.graphml.gA;
import com.syvoto.yfiles.utils.HA;
import com.syvoto.yfiles.utils.T;

/**
 * Markup extension that returns the inside or outside parameter of an {@link InsideOutsidePortLabelModel}.
 */
@Deprecated
@GraphML(name="InsideOutsidePortLabelModelParameter")
@HA
@T(ā = false, Ă = true, ă = false)
@gA
public class InsideOutsidePortLabelModelParameterExtension extends L {

    /**
     * Must be set before provideValue runs, because it is dereferenced there without a null check,
     * so a missing model throws NullPointerException.
     */
    private InsideOutsidePortLabelModel model;

    private boolean outside;

    @gA
    public InsideOutsidePortLabelModelParameterExtension() {
        // Makes outside the default, since the boolean field would otherwise start as false.
        this.setOutside(true);
    }

    @GraphML(name="Model")
    @T(ā = false, Ă = true)
    @gA
    public final InsideOutsidePortLabelModel getModel() {
        return model;
    }

    @GraphML(name="Model")
    @T(ā = false, Ă = true)
    @gA
    public final void setModel(final InsideOutsidePortLabelModel model) {
        this.model = model;
    }

    @c(Ą = c.A_2.BOOLEAN_TYPE, ā = true)
    @GraphML(name="Outside")
    @T(ā = false, Ă = true)
    @gA
    public final boolean isOutside() {
        return outside;
    }

    @c(Ą = c.A_2.BOOLEAN_TYPE, ā = true)
    @GraphML(name="Outside")
    @T(ā = false, Ă = true)
    @gA
    public final void setOutside(final boolean outside) {
        this.outside = outside;
    }


    @gA
    @Override
    public Object provideValue(wA serviceProvider) {
        // With outside true the model's গ() result is returned, otherwise its ঘ() result.
        return isOutside() ? getModel().গ() : getModel().ঘ();
    }
}
