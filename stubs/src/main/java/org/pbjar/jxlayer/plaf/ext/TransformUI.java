/*
 * Stands for the transforming layer UI of Piet Blok's JXLayer extensions (org.pbjar.jxlayer, BSD,
 * not on Maven Central). This replacement is written from the project's use (the zoomable PERT
 * plot): the layer's view is laid out at the layer's size mapped back through the model's
 * transform and painted through the transform, mouse events are sent to the components under the
 * mouse in view coordinates, and repaints requested inside the view are mapped to the layer.
 */
package org.pbjar.jxlayer.plaf.ext;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.JComponent;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;

import org.jdesktop.jxlayer.JXLayer;
import org.pbjar.jxlayer.plaf.ext.transform.TransformModel;

/**
 * A layer UI showing the layer's view transformed by the transform of a {@link TransformModel},
 * for example scaled.
 */
public class TransformUI extends MouseEventUI<JComponent> {

    private static final long serialVersionUID = 1L;

    private final TransformModel model;

    private final Map<RenderingHints.Key, Object> renderingHints = new HashMap<>();

    /** The layers this UI is installed on, with the layouts they had before. */
    private final transient Map<JXLayer<?>, LayoutManager> installedLayers = new WeakHashMap<>();

    private final transient ChangeListener modelListener = e -> {
        for (JXLayer<?> layer : installedLayers.keySet()) {
            layer.revalidate();
            layer.repaint();
        }
    };

    /**
     * Creates a UI showing the view transformed by the model's transform.
     *
     * @param model the transform model
     */
    public TransformUI(TransformModel model) {
        this.model = model;
        model.addChangeListener(modelListener);
    }

    /**
     * Returns the transform model.
     */
    public TransformModel getModel() {
        return model;
    }

    /**
     * Sets the rendering hints the view is painted with; null or an empty map paints with the
     * hints of the graphics as they are.
     *
     * @param hints the rendering hints
     */
    public void setRenderingHints(Map<RenderingHints.Key, Object> hints) {
        renderingHints.clear();
        if (hints != null) {
            renderingHints.putAll(hints);
        }
        for (JXLayer<?> layer : installedLayers.keySet()) {
            layer.repaint();
        }
    }

    @Override
    public void installUI(JComponent c) {
        super.installUI(c);
        JXLayer<?> layer = (JXLayer<?>) c;
        installedLayers.put(layer, layer.getLayout());
        layer.setLayout(new TransformLayout());
        TransformRepaintManager.install(layer);
        layer.revalidate();
    }

    @Override
    public void uninstallUI(JComponent c) {
        JXLayer<?> layer = (JXLayer<?>) c;
        LayoutManager previousLayout = installedLayers.remove(layer);
        layer.setLayout(previousLayout);
        layer.revalidate();
        super.uninstallUI(c);
    }

    /**
     * The transform the layer's view is painted with: the model's transform.
     */
    @Override
    protected AffineTransform getTransform(JXLayer<? extends JComponent> layer) {
        return model.getTransform(layer);
    }

    @Override
    protected Map<RenderingHints.Key, Object> getRenderingHints(JXLayer<? extends JComponent> layer) {
        if (renderingHints.isEmpty()) {
            return super.getRenderingHints(layer);
        }
        return Collections.unmodifiableMap(renderingHints);
    }

    /**
     * Maps the point from layer coordinates to view coordinates through the inverse transform.
     */
    @Override
    protected Point getViewPoint(JXLayer<? extends JComponent> layer, Point layerPoint) {
        try {
            Point2D viewPoint = model.getTransform(layer).inverseTransform(layerPoint, null);
            return new Point((int) Math.floor(viewPoint.getX()), (int) Math.floor(viewPoint.getY()));
        } catch (NoninvertibleTransformException e) {
            return new Point(layerPoint);
        }
    }

    /**
     * The rectangle of the layer showing the rectangle of the view space.
     */
    Rectangle toLayerRectangle(JXLayer<? extends JComponent> layer, Rectangle viewSpaceRectangle) {
        return model.getTransform(layer).createTransformedShape(viewSpaceRectangle).getBounds();
    }

    /**
     * Lays out the view at the size that the transform maps onto the layer's size, and the glass
     * pane over the whole layer.
     */
    private class TransformLayout implements LayoutManager {

        @Override
        public void addLayoutComponent(String name, Component comp) {
            // The components of a layer are its view and glass pane, both found from the layer.
        }

        @Override
        public void removeLayoutComponent(Component comp) {
            // See addLayoutComponent.
        }

        @Override
        @SuppressWarnings("unchecked")
        public Dimension preferredLayoutSize(Container parent) {
            JXLayer<JComponent> layer = (JXLayer<JComponent>) parent;
            JComponent view = layer.getView();
            if (view == null) {
                return new Dimension();
            }
            Dimension viewSize = view.getPreferredSize();
            return model.getTransform(layer)
                    .createTransformedShape(new Rectangle(0, 0, viewSize.width, viewSize.height)).getBounds().getSize();
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            return preferredLayoutSize(parent);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void layoutContainer(Container parent) {
            JXLayer<JComponent> layer = (JXLayer<JComponent>) parent;
            int width = layer.getWidth();
            int height = layer.getHeight();
            if (layer.getGlassPane() != null) {
                layer.getGlassPane().setBounds(0, 0, width, height);
            }
            JComponent view = layer.getView();
            if (view != null) {
                Rectangle2D viewSpace;
                try {
                    viewSpace = model.getTransform(layer).createInverse()
                            .createTransformedShape(new Rectangle(0, 0, width, height)).getBounds2D();
                } catch (NoninvertibleTransformException e) {
                    viewSpace = new Rectangle(0, 0, width, height);
                }
                view.setBounds(0, 0, (int) Math.ceil(viewSpace.getMaxX()), (int) Math.ceil(viewSpace.getMaxY()));
            }
        }
    }

    /**
     * A repaint manager that turns the repaints requested by components in the view of a
     * transformed layer into repaints of the layer, so that they are painted through the
     * transform. It is installed in place of the default repaint manager only.
     */
    private static class TransformRepaintManager extends RepaintManager {

        private static final Set<JXLayer<?>> LAYERS = Collections.newSetFromMap(new WeakHashMap<>());

        static void install(JXLayer<?> layer) {
            LAYERS.add(layer);
            RepaintManager current = RepaintManager.currentManager(layer);
            if (current.getClass() == RepaintManager.class) {
                RepaintManager.setCurrentManager(new TransformRepaintManager());
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
            for (Component p = c; p != null; p = p.getParent()) {
                Container parent = p.getParent();
                if (parent instanceof JXLayer && LAYERS.contains(parent)
                        && ((JXLayer<?>) parent).getUI() instanceof TransformUI
                        && p == ((JXLayer<?>) parent).getView()) {
                    JXLayer<JComponent> layer = (JXLayer<JComponent>) parent;
                    Rectangle viewSpace = SwingUtilities.convertRectangle(c, new Rectangle(x, y, w, h), layer);
                    Rectangle layerRectangle = ((TransformUI) layer.getUI()).toLayerRectangle(layer, viewSpace);
                    super.addDirtyRegion(layer, layerRectangle.x, layerRectangle.y, layerRectangle.width,
                            layerRectangle.height);
                    return;
                }
            }
            super.addDirtyRegion(c, x, y, w, h);
        }
    }
}
