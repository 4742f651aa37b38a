/*
 * Draws a Graph onto an AWT Graphics; the second form takes a Rectangle to draw into.
 */
package com.drarator.aurora.ui.logic.graph.render;

import com.drarator.aurora.ui.logic.graph.Graph;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * 渲染器。
 *
 */
public interface Renderer {
    public void render(Graphics g, Graph graph);

    public void render(Graphics g, Graph graph, Rectangle bounds);

}
