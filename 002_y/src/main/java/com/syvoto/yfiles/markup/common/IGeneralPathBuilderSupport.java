package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.utils.Internal;

import javax.annotation.Nonnull;

/**
 * A path element in GraphML markup (e.g. {@link MoveTo}, {@link LineTo}) that adds itself to a
 * {@link GeneralPath} while {@link GeneralPathExtension} builds the path.
 */
@Deprecated
@Internal
public interface IGeneralPathBuilderSupport {
  /**
   * Adds this element to the end of the path.
   */
  void applyTo(@Nonnull GeneralPath path);
}
