/*
 * Abstract axis logic for a Y axis whose scale, a double, is read and set by each subclass.
 */
package com.drarator.aurora.ui.plugins.plot.logic;

import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;

public abstract class ScalingYAxisLogic<T> extends AxisLogic<T> {

    public ScalingYAxisLogic(PlotEventHandler eventHandler) {
        super(eventHandler);
    }
    
    public abstract double getScale();
    
    public abstract void setScale(double scale);

}
