package com.syvoto.yfiles.markup.platform.java;

import com.syvoto.yfiles.graph.wA;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.L;
import com.syvoto.yfiles.graphml.c;
import com.syvoto.yfiles.graphml.gA;
import com.syvoto.yfiles.utils.HA;
import com.syvoto.yfiles.utils.T;

import java.awt.font.TransformAttribute;
import java.awt.geom.AffineTransform;

/**
 * Stores an <code>AffineTransform</code> instance and wraps it as <code>TransformAttribute</code> instance to be
 * usable as text attribute for the AWT Font system.
 */
@Deprecated
@GraphML(contentProperty = "Transform")
@gA
@HA
@T(ă = true, Ă = true, ā = false)
public class TransformAttributeExtension extends L {

    /**
     * A null transform is allowed; provideValue treats it the same as identity.
     */
    private AffineTransform transform;

    /**
     * Initializes a new default instance.
     */
    public TransformAttributeExtension() {
    }

    /**
     * Initializes a new instance from a existing <code>AffineTransform</code> instance.
     */
    public TransformAttributeExtension(AffineTransform transform) {
        // The transform is stored by reference, so later changes to the caller's object are seen
        // here.
        this.transform = transform;
    }

    /**
     * Gets the <code>AffineTransform</code> instance.
     */
    @c(Ą = c.A_2.NULL)
    public AffineTransform getTransform() {
        return transform;
    }

    /**
     * Sets the <code>AffineTransform</code> instance.
     */
    @c(Ą = c.A_2.NULL)
    public void setTransform(AffineTransform transform) {
        this.transform = transform;
    }

    /**
     * Provides an actual <seealso cref="TransformAttribute"/>.
     */
    @Override
    public Object provideValue( wA context ) {
        // Both null and identity map to the shared IDENTITY constant instead of a new wrapper.
        if (transform == null || transform.isIdentity()) {
            return TransformAttribute.IDENTITY;
        }
        return new TransformAttribute(transform);
    }
}
