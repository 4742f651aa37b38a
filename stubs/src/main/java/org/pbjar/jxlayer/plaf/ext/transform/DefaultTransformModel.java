/*
 * Stands for the default transform model of Piet Blok's JXLayer extensions (org.pbjar.jxlayer,
 * BSD, not on Maven Central). This replacement supports a uniform scale, which is all the project
 * sets.
 */
package org.pbjar.jxlayer.plaf.ext.transform;

import java.awt.geom.AffineTransform;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import org.jdesktop.jxlayer.JXLayer;

/**
 * A transform model scaling the view of a layer uniformly from its top left corner.
 */
public class DefaultTransformModel implements TransformModel {

    private final EventListenerList listeners = new EventListenerList();

    private double scale = 1.0;

    /**
     * Sets the scale; 1.0 shows the view at its own size.
     *
     * @param scale the scale, greater than 0
     */
    public void setScale(double scale) {
        if (!(scale > 0.0)) {
            throw new IllegalArgumentException("The scale must be greater than 0: " + scale);
        }
        if (scale != this.scale) {
            this.scale = scale;
            fireStateChanged();
        }
    }

    /**
     * Returns the scale.
     */
    public double getScale() {
        return scale;
    }

    @Override
    public AffineTransform getTransform(JXLayer<? extends JComponent> layer) {
        // Only the scale enters here and the layer is ignored; the library's model also offers
        // rotation and mirroring.
        return AffineTransform.getScaleInstance(scale, scale);
    }

    @Override
    public void addChangeListener(ChangeListener listener) {
        listeners.add(ChangeListener.class, listener);
    }

    @Override
    public void removeChangeListener(ChangeListener listener) {
        listeners.remove(ChangeListener.class, listener);
    }

    private void fireStateChanged() {
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener listener : listeners.getListeners(ChangeListener.class)) {
            listener.stateChanged(event);
        }
    }
}
