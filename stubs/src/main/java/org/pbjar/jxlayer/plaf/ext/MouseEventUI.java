/*
 * Stands for the mouse event redirecting layer UI of Piet Blok's JXLayer extensions
 * (org.pbjar.jxlayer, BSD, not on Maven Central). This replacement is written from the project's
 * use: the layer's glass pane takes the mouse events over the layer, and each event is dispatched
 * again, as a PBTransformMouseEvent, to the component that is really under the mouse in the view's
 * coordinates (which a subclass such as TransformUI maps differently from the layer's).
 */
package org.pbjar.jxlayer.plaf.ext;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

import org.jdesktop.jxlayer.JXLayer;
import org.jdesktop.jxlayer.plaf.AbstractLayerUI;

/**
 * A layer UI that dispatches the mouse events over its layer to the components under the mouse,
 * with the event points in their own coordinates.
 *
 * @param <V> the type of the view of the layer
 */
public class MouseEventUI<V extends JComponent> extends AbstractLayerUI<V> {

    private static final long serialVersionUID = 1L;

    /**
     * A mouse event dispatched again by a {@link MouseEventUI}; it knows the layer it came
     * through.
     *
     * @param <V> the type of the view of the layer
     */
    public static class PBTransformMouseEvent<V extends JComponent> extends MouseEvent {

        private static final long serialVersionUID = 1L;

        private final transient JXLayer<? extends V> layer;

        /**
         * Creates the event for the target from the original event.
         *
         * @param layer the layer the event came through
         * @param target the component the event is dispatched to
         * @param id the event id
         * @param original the original event
         * @param targetPoint the event point in the coordinates of the target
         */
        public PBTransformMouseEvent(JXLayer<? extends V> layer, Component target, int id, MouseEvent original,
                Point targetPoint) {
            super(target, id, original.getWhen(), original.getModifiersEx(), targetPoint.x, targetPoint.y,
                    original.getXOnScreen(), original.getYOnScreen(), original.getClickCount(),
                    original.isPopupTrigger(), original.getButton());
            this.layer = layer;
        }

        /**
         * Returns the layer the event came through.
         */
        public JXLayer<? extends V> getJXLayer() {
            return layer;
        }
    }

    /**
     * Listens on the glass pane, so that the mouse events over the layer go to the glass pane and
     * from there to this UI; the listener itself has nothing to do.
     */
    private final MouseInputAdapter glassPaneListener = new MouseInputAdapter() {
    };

    /** The component the last event went to, for the entered and exited events. */
    private transient Component lastTarget;

    /** The component a mouse button was pressed on; it gets the events until the release. */
    private transient Component pressedTarget;

    @Override
    public void installUI(JComponent c) {
        super.installUI(c);
        JPanel glassPane = ((JXLayer<?>) c).getGlassPane();
        glassPane.addMouseListener(glassPaneListener);
        glassPane.addMouseMotionListener(glassPaneListener);
        glassPane.addMouseWheelListener(glassPaneListener);
    }

    @Override
    public void uninstallUI(JComponent c) {
        JPanel glassPane = ((JXLayer<?>) c).getGlassPane();
        glassPane.removeMouseListener(glassPaneListener);
        glassPane.removeMouseMotionListener(glassPaneListener);
        glassPane.removeMouseWheelListener(glassPaneListener);
        lastTarget = null;
        pressedTarget = null;
        super.uninstallUI(c);
    }

    /**
     * Dispatches the mouse events that reach the layer's glass pane to their real targets; other
     * events are processed as usual.
     */
    @Override
    public void eventDispatched(AWTEvent event, JXLayer<? extends V> layer) {
        if (event instanceof MouseEvent && !(event instanceof PBTransformMouseEvent)
                && ((MouseEvent) event).getComponent() == layer.getGlassPane()) {
            redispatch((MouseEvent) event, layer);
        } else {
            super.eventDispatched(event, layer);
        }
    }

    /**
     * Maps a point from the coordinates of the layer to the coordinates of the layer's view; here
     * the two are the same.
     *
     * @param layer the layer
     * @param layerPoint the point in layer coordinates
     * @return the point in view coordinates, as a new object
     */
    protected Point getViewPoint(JXLayer<? extends V> layer, Point layerPoint) {
        return new Point(layerPoint);
    }

    /**
     * Returns the component the event is for: the component listening for it at or above the
     * deepest view component at the point, or the parent of the layer if none of them listens.
     *
     * @param layer the layer
     * @param targetPoint the event point in the coordinates of the view's parent, the layer
     * @param originalEvent the original event
     * @return the target component
     */
    protected Component getRealTarget(JXLayer<? extends V> layer, Point targetPoint, MouseEvent originalEvent) {
        V view = layer.getView();
        if (view != null) {
            Point viewPoint = SwingUtilities.convertPoint(layer, targetPoint, view);
            Component deepest = SwingUtilities.getDeepestComponentAt(view, viewPoint.x, viewPoint.y);
            if (deepest != null) {
                return getListeningComponent(originalEvent, deepest);
            }
        }
        return layer.getParent();
    }

    /**
     * Returns the component at or above the given one that listens for events of the kind of the
     * event. Above the layer's view the search continues with the layer's parent, which takes the
     * event if nothing in the layer listens for it.
     *
     * @param event the event
     * @param component the deepest component at the event point
     * @return the listening component
     */
    protected Component getListeningComponent(MouseEvent event, Component component) {
        Component c = component;
        while (c != null) {
            if (c instanceof JXLayer) {
                return c.getParent();
            }
            if (isListening(c, event)) {
                return c;
            }
            c = c.getParent();
        }
        return component;
    }

    private static boolean isListening(Component c, MouseEvent event) {
        if (event instanceof MouseWheelEvent) {
            return c.getMouseWheelListeners().length > 0;
        }
        int id = event.getID();
        if (id == MouseEvent.MOUSE_MOVED || id == MouseEvent.MOUSE_DRAGGED) {
            return c.getMouseMotionListeners().length > 0;
        }
        return c.getMouseListeners().length > 0;
    }

    private void redispatch(MouseEvent event, JXLayer<? extends V> layer) {
        int id = event.getID();
        if (id == MouseEvent.MOUSE_ENTERED) {
            return;
        }
        if (id == MouseEvent.MOUSE_EXITED) {
            if (pressedTarget == null) {
                changeTarget(null, event, layer);
            }
            return;
        }

        Point layerPoint = SwingUtilities.convertPoint(event.getComponent(), event.getPoint(), layer);
        Point viewSpacePoint = getViewPoint(layer, layerPoint);
        Component target;
        if (pressedTarget != null && (id == MouseEvent.MOUSE_DRAGGED || id == MouseEvent.MOUSE_RELEASED
                || id == MouseEvent.MOUSE_CLICKED)) {
            target = pressedTarget;
        } else {
            target = getRealTarget(layer, viewSpacePoint, event);
        }
        if (target == null) {
            return;
        }
        if (id == MouseEvent.MOUSE_PRESSED) {
            pressedTarget = target;
        } else if (id == MouseEvent.MOUSE_RELEASED) {
            pressedTarget = null;
        }
        if (id != MouseEvent.MOUSE_DRAGGED) {
            changeTarget(target, event, layer);
        }
        layer.getGlassPane().setCursor(target.getCursor());

        Point targetPoint = toTargetPoint(layer, target, layerPoint, viewSpacePoint);
        MouseEvent newEvent;
        if (event instanceof MouseWheelEvent) {
            MouseWheelEvent wheelEvent = (MouseWheelEvent) event;
            newEvent = new MouseWheelEvent(target, id, event.getWhen(), event.getModifiersEx(), targetPoint.x,
                    targetPoint.y, event.getXOnScreen(), event.getYOnScreen(), event.getClickCount(),
                    event.isPopupTrigger(), wheelEvent.getScrollType(), wheelEvent.getScrollAmount(),
                    wheelEvent.getWheelRotation(), wheelEvent.getPreciseWheelRotation());
        } else {
            newEvent = new PBTransformMouseEvent<V>(layer, target, id, event, targetPoint);
        }
        target.dispatchEvent(newEvent);
        event.consume();
    }

    /**
     * Sends exited to the last target and entered to the new one when the target changes.
     */
    private void changeTarget(Component target, MouseEvent event, JXLayer<? extends V> layer) {
        if (target == lastTarget) {
            return;
        }
        Point layerPoint = SwingUtilities.convertPoint(event.getComponent(), event.getPoint(), layer);
        Point viewSpacePoint = getViewPoint(layer, layerPoint);
        if (lastTarget != null && lastTarget.isShowing()) {
            lastTarget.dispatchEvent(new PBTransformMouseEvent<V>(layer, lastTarget, MouseEvent.MOUSE_EXITED, event,
                    toTargetPoint(layer, lastTarget, layerPoint, viewSpacePoint)));
        }
        lastTarget = target;
        if (target != null) {
            target.dispatchEvent(new PBTransformMouseEvent<V>(layer, target, MouseEvent.MOUSE_ENTERED, event,
                    toTargetPoint(layer, target, layerPoint, viewSpacePoint)));
        }
    }

    /**
     * Converts the point into the coordinates of the target. Components in the view get the
     * point in view space; components outside the layer get the point where it is on the screen.
     */
    private Point toTargetPoint(JXLayer<? extends V> layer, Component target, Point layerPoint,
            Point viewSpacePoint) {
        V view = layer.getView();
        if (view != null && (target == view || isDescendant(view, target))) {
            return SwingUtilities.convertPoint(layer, viewSpacePoint, target);
        }
        return SwingUtilities.convertPoint(layer, layerPoint, target);
    }

    private static boolean isDescendant(Container ancestor, Component c) {
        return SwingUtilities.isDescendingFrom(c, ancestor);
    }
}
