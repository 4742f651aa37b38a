/*
 * Stands for Acme.GuiUtils of Jef Poskanzer's ACME Java classes (not on Maven Central). Only
 * getTopParent is used by the project; it finds the top-level container of a component.
 */
package Acme;

import java.awt.Component;
import java.awt.Container;

/**
 * GUI utility methods.
 */
public class GuiUtils {

    /**
     * Returns the top-most ancestor of the component: the component whose parent is null, usually
     * its window. A component without a parent is its own top parent.
     *
     * @param component the component
     * @return the top-most ancestor
     */
    public static Component getTopParent(Component component) {
        Component top = component;
        Container parent = top.getParent();
        while (parent != null) {
            top = parent;
            parent = top.getParent();
        }
        return top;
    }
}
