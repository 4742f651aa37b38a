package com.syvoto.yfiles.view.input;

import javax.annotation.Nonnull;

/**
 * Base of the providers of the port candidates of an item.
 */
public abstract class AbstractPortCandidateProvider {
  /**
   * Gets the port candidates of the item for <code>context</code>.
   */
  @Nonnull
  protected abstract Iterable<IPortCandidate> getPortCandidates(IInputModeContext context);
}
