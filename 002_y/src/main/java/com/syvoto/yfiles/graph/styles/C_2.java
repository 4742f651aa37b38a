package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.IModelItem;
import com.syvoto.yfiles.view.IRenderContext;

import java.awt.geom.AffineTransform;

import javax.swing.JComponent;

/**
 * A {@link ComponentVisual} as the obfuscated renderers of the Swing component styles name it.
 */
class C_2 extends ComponentVisual {
  C_2(AbstractJComponentStyle.ComponentContext owner, JComponent component, IModelItem item) {
    // Package-level forwards follow; each passes its arguments unchanged to the ComponentVisual
    // method of the same purpose.
    super(owner, component, item);
  }

  /**
   * Same as {@link #updateBounds(IRenderContext, IRectangle, AbstractJComponentStyle)}.
   */
  final void ā(IRenderContext context, IRectangle bounds, AbstractJComponentStyle componentStyle) {
    // Forwards to updateBounds with the same arguments.
    updateBounds(context, bounds, componentStyle);
  }

  /**
   * Same as {@link #updateTransform(IRenderContext, AffineTransform, SizeD, AbstractJComponentStyle)}.
   */
  final void ā(IRenderContext context, AffineTransform transform, SizeD size, AbstractJComponentStyle componentStyle) {
    // Forwards to updateTransform with the same arguments.
    updateTransform(context, transform, size, componentStyle);
  }

  /**
   * Same as {@link #release(IRenderContext, boolean)}.
   */
  final void ā(IRenderContext context, boolean releaseOwned) {
    // Forwards to release with the same arguments.
    release(context, releaseOwned);
  }

  /**
   * Same as {@link ComponentVisual#putClientProperties(IRenderContext, JComponent, IModelItem, AbstractJComponentStyle)}.
   */
  static void ā(IRenderContext context, JComponent component, IModelItem item, AbstractJComponentStyle style) {
    // Static, like the method it forwards to; the arguments pass unchanged.
    putClientProperties(context, component, item, style);
  }
}
