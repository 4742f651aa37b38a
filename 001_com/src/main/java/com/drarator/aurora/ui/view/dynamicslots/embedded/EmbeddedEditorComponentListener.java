/*
 * Gives embedded editor components one shared event hub, created lazily as a single static
 * instance and used through static methods that each call getInstance. Registering a component
 * adds one shared ComponentEventForward to it. That listener relays the component's hidden, shown,
 * resized and moved events to every listener registered with registerListener, held together in
 * one AWTEventMulticaster chain. An optional ComponentInitializer decides editor size and
 * location. With none set, every size request gets 300x500 and every location request gets (0, 0).
 */
package com.drarator.aurora.ui.view.dynamicslots.embedded;

import java.awt.AWTEventMulticaster;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

public class EmbeddedEditorComponentListener {
    // Supplies sizes and locations for embedded editor components; without one,
    // default sizes and locations are used
    public static interface ComponentInitializer {
        /**
         * componentType receives one of the editor type codes defined below, passed through
         * unchanged.
         */
        public Dimension getComponentSize(Component c, int componentType);
        public Point getComponentLocation(Component c, int componentType);
    }
    
    // Forwards component events to the registered listeners
    protected class ComponentEventForward implements ComponentListener {
        @Override
        public void componentHidden(ComponentEvent ce) {
            // _listeners is null when no listener is registered, so events from registered
            // components are dropped until one is added.
            if (_listeners != null) _listeners.componentHidden(ce);
        }

        @Override
        public void componentShown(ComponentEvent ce) {
            if (_listeners != null) _listeners.componentShown(ce);
        }

        @Override
        public void componentResized(ComponentEvent ce) {
            if (_listeners != null) _listeners.componentResized(ce);
        }

        @Override
        public void componentMoved(ComponentEvent ce) {
            if (_listeners != null) _listeners.componentMoved(ce);
        }
    }

    /**
     * Editor type codes handed to the initializer as componentType; this class only passes them
     * on.
     */
    public static final int LIST_EDITOR   = 1;
    public static final int MAP_EDITOR    = 2;
    public static final int OBJECT_EDITOR = 3;
    
    // Instance fields
    // --------------------------------------------------------------
    protected ComponentListener  _listeners;
    /**
     * One forwarder instance for all components, so every registered component's events reach the
     * same listener chain.
     */
    protected ComponentListener  _forward = new ComponentEventForward();
    protected ComponentInitializer  _initializer;

    private static EmbeddedEditorComponentListener _singleton;

    // Static interface
    // --------------------------------------------------------------    
    public static EmbeddedEditorComponentListener getInstance() {
        // Created on first use and then reused; there is no synchronization, so the first call is
        // expected from a single thread.
        if (_singleton == null) _singleton = new EmbeddedEditorComponentListener();
        return _singleton;
    }

    public static void registerEditorComponent(Component c) {
        getInstance().registerComponent(c);
    }

    public static void unregisterEditorComponent(Component c) {
        getInstance().unregisterComponent(c);
    }

    public static void registerEmbeddedComponentListener(ComponentListener cl) {
        getInstance().registerListener(cl);
    }

    public static void unregisterEmbeddedComponentListener(ComponentListener cl) {
        getInstance().unregisterListener(cl);
    }

    /**
     * Replaces any earlier initializer; passing null restores the default size and location.
     */
    public static void setComponentInitializer(ComponentInitializer ci) {
        getInstance().setInitializer(ci);
    }

    public static boolean hasComponentInitializer() {
        return getInstance().hasInitializer();
    }

    public static Dimension getEmbeddedComponentSize(Component c, int type) {
        return getInstance().getComponentSize(c, type);
    }
    
    public static Point getEmbeddedComponentLocation(Component c, int type) {
        return getInstance().getComponentLocation(c, type);
    }


    // Instance methods
    // --------------------------------------------------------------

    public void setInitializer(ComponentInitializer ci) {
        _initializer = ci;
    }

    public boolean hasInitializer() {
        if (_initializer != null) return true;
        return false;
    }
    
    public Dimension getComponentSize(Component c, int componentType) {
        // The initializer's answer is returned as is, with no fallback if it returns null.
        if (_initializer != null) return _initializer.getComponentSize(c, componentType);
        
        return new Dimension(300, 500);
    }

    public Point getComponentLocation(Component c, int componentType) {
        if (_initializer != null) return _initializer.getComponentLocation(c, componentType);

        return new Point(0, 0);
    }

    public void registerComponent(Component c) {
        // Until a component is registered, its events never reach the listeners registered here.
        c.addComponentListener(_forward);
    }

    public void unregisterComponent(Component c) {
        c.removeComponentListener(_forward);
    }

    public void registerListener(ComponentListener cl) {
        // AWTEventMulticaster.add returns cl itself when the chain is empty and a combined
        // multicaster otherwise.
        _listeners = AWTEventMulticaster.add(_listeners, cl);
    }

    public void unregisterListener(ComponentListener cl) {
        _listeners = AWTEventMulticaster.remove(_listeners, cl);
    }

}
