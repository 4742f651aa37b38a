/*
 * Revalidates and then repaints a container, so layout changes made after display become visible.
 */
package com.dordelio.swingutils.container;

import java.awt.Container;

public class ContainerUtils {

    public static void redrawContainer(Container container) {
        container.revalidate();
        container.repaint();
    }
}
