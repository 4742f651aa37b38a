package com.drarator.aurora.ui.plugins.plot.function;

import com.drarator.aurora.model.CoreElement;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;

public abstract class PropertyFn implements PlotLabelFunction {

    public Object applyFunction(PlotElement plotElement) throws FunctionException {
        return getProperty(plotElement, getPropName());
    }

    public Object applyFunction(CoreElement coreElement) throws FunctionException {
        return getProperty(coreElement, getPropName());
    }

    public boolean functionAppliesTo(String propertyName) throws FunctionException {
        // A null property name means no filter, so the function applies to every property;
        // otherwise only an exact, case-sensitive match passes.
        if (getPropName() != null && !getPropName().equals(propertyName)) //correct type, and has not been filtered out
            return false;
        return true;
    }

    public abstract String getPropName();

    /**
     * Retrieves the property value from the model element
     * associated with the specified plot element.
     */
    protected Object getProperty(PlotElement plotElement, String property) {
        // A snapshot value overrides the live entity value, but a null snapshot value falls
        // through to the entity rather than being returned as null.
        if(plotElement.isSnapshot()) {
            Object snapshotValue = plotElement.getSnapshot().getPropertyValue(property);
            if(snapshotValue != null)
                return snapshotValue;
        }

        //snapshot has no override value, get actual entity value
        CoreElement el = getWrapper(plotElement);
        return getProperty(el, property);
    }

    /**
     * Returns the scheduler core element wrapper backing the PlotElement. This method can
     * be overriden by subclasses to customize this behavior.
     */
    protected GuiModelElementWrapper getWrapper(PlotElement pel) {
        return pel.getEntity().getGuiModelElement();
    }

    /**
     * Retrieves the property value from the specified model element,
     * or null if there is no element.
     */
    protected Object getProperty(CoreElement el, String property) {
        // Lets subclasses and snapshot lookups pass a missing element without guarding; the label
        // simply gets null.
        if (el == null)
            return null;
        return el.getPropertyValue(property);
    }

    @Override
    public void setDataModel(SchedulingGuiDataModel guiDataModel) {
        //unused in here...
    }
}
