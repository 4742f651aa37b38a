package com.syvoto.yfiles.graph.labelmodels;

import com.syvoto.yfiles.geometry.H;
import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.OrientedRectangle;
import com.syvoto.yfiles.graph.ILabel;

import javax.annotation.Nonnull;

/**
 * Finds the parameter of a label model that places a label closest to a wanted layout. Label
 * models provide it through their lookup.
 */
public interface ILabelModelParameterFinder extends B_2 {
  /**
   * Returns the parameter of <code>model</code> whose geometry for <code>label</code> comes
   * closest to <code>layout</code>.
   */
  @Nonnull
  ILabelModelParameter findBestParameter(@Nonnull ILabel label, @Nonnull ILabelModel model, @Nonnull IOrientedRectangle layout);

  /**
   * Same as {@link #findBestParameter(ILabel, ILabelModel, IOrientedRectangle)}; a layout that is
   * not an {@link IOrientedRectangle} is copied into one first.
   */
  @Override
  @Nonnull
  default ILabelModelParameter ā(@Nonnull ILabel label, @Nonnull ILabelModel model, @Nonnull H layout) {
    // An IOrientedRectangle is passed on as is; any other layout is copied once, so later changes
    // to it are not seen by the search.
    final IOrientedRectangle rectangle = layout instanceof IOrientedRectangle ? (IOrientedRectangle) layout
        : new OrientedRectangle(layout.getAnchorX(), layout.getAnchorY(), layout.getWidth(), layout.getHeight(),
            layout.getUpX(), layout.getUpY());
    return findBestParameter(label, model, rectangle);
  }
}
