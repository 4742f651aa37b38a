package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.view.CanvasComponent;
import com.syvoto.yfiles.view.DA;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.IVisibilityTestable;
import com.syvoto.yfiles.view.IVisual;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.VoidVisualCreator;
import com.syvoto.yfiles.view.__;
import com.syvoto.yfiles.view.s;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The descriptor of the canvas objects that show the snap results of a {@link SnapContext}: each
 * result is drawn by the visual creator it provides for the render context. The results are never
 * hit and always brought up to date.
 */
class SnapCanvasDescriptor implements s {
  /**
   * Creates the descriptor for showing snap results in <code>canvas</code>.
   */
  SnapCanvasDescriptor(@Nullable CanvasComponent canvas) {
  }

  @Nonnull
  @Override
  public IVisualCreator Ă(@Nullable Object forUserObject) {
    // Any other user object, including null, gets a creator that draws nothing.
    if (!(forUserObject instanceof SnapResult)) {
      return VoidVisualCreator.INSTANCE;
    }
    final SnapResult result = (SnapResult) forUserObject;
    return new IVisualCreator() {
      @Nullable
      @Override
      public IVisual createVisual(@Nonnull IRenderContext context) {
        // The result is asked for its creator on every create and every update, so the creator may
        // differ from one render context to the next.
        IVisualCreator creator = result.getVisualCreator(context);
        // A result that has no creator for this context draws nothing.
        return creator != null ? creator.createVisual(context) : null;
      }

      @Nullable
      @Override
      public IVisual updateVisual(@Nonnull IRenderContext context, @Nullable IVisual oldVisual) {
        IVisualCreator creator = result.getVisualCreator(context);
        return creator != null ? creator.updateVisual(context, oldVisual) : null;
      }
    };
  }

  @Override
  public boolean ā(@Nonnull DA context, @Nonnull __ canvasObject) {
    return true;
  }

  @Nonnull
  @Override
  public VC ą(@Nullable Object forUserObject) {
    return VC.Ő;
  }

  @Nonnull
  @Override
  public IVisibilityTestable ă(@Nullable Object forUserObject) {
    // The results are reported visible for every area, so a visibility test never skips them.
    return IVisibilityTestable.ALWAYS;
  }
}
