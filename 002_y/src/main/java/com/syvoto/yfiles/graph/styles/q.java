package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.view.IRenderContext;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.swing.JComponent;

/**
 * The component contexts of the Swing component styles ({@link AbstractJComponentStyle}) as the
 * obfuscated renderers use them.
 */
final class q {
  private q() {
  }

  /**
   * Same as {@link AbstractJComponentStyle#wrapRenderContext(IRenderContext, AbstractJComponentStyle.ComponentContext)}.
   */
  @Nonnull
  static IRenderContext ă(@Nonnull IRenderContext context, @Nonnull B_2 componentContext) {
    // This only forwards, so wrapping behaves the same under either name.
    return AbstractJComponentStyle.wrapRenderContext(context, componentContext);
  }

  /**
   * A {@link AbstractJComponentStyle.ComponentContext} as the obfuscated renderers name it.
   */
  static class B_2 extends AbstractJComponentStyle.ComponentContext {
    /**
     * Same as {@link #finish(IRenderContext, JComponent)}: releases a component that was only
     * created to be measured.
     */
    final void ā(@Nullable IRenderContext context, @Nonnull JComponent component) {
      // A null context is passed on unchanged, so finish must accept null.
      finish(context, component);
    }
  }
}
