/*
 * Stands for the transform model type of Piet Blok's JXLayer extensions (org.pbjar.jxlayer, BSD,
 * not on Maven Central). This replacement is written for the project's zoomable PERT plot: a model
 * gives the transform a TransformUI paints its layer with, and tells its listeners when the
 * transform changes.
 */
package org.pbjar.jxlayer.plaf.ext.transform;

import java.awt.geom.AffineTransform;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

import org.jdesktop.jxlayer.JXLayer;

/**
 * The model of the transform of a layer.
 */
public interface TransformModel {

    /**
     * Returns the transform from the coordinates of the layer's view to the coordinates of the
     * layer. The returned transform is a new object the caller may change.
     *
     * @param layer the layer
     * @return the transform
     */
    AffineTransform getTransform(JXLayer<? extends JComponent> layer);

    /**
     * Adds a listener told when the transform changes.
     */
    void addChangeListener(ChangeListener listener);

    /**
     * Removes a listener added with {@link #addChangeListener(ChangeListener)}.
     */
    void removeChangeListener(ChangeListener listener);
}
