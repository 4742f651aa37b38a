package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.graph.FoldingManager;
import com.syvoto.yfiles.graph.IFoldingView;

/**
 * Access to the folding information while GraphML is written: the folding manager of the folding
 * view that is written, and the form of its view id in the view state entries.
 */
final class FoldingKeys {
  private FoldingKeys() {
  }

  /**
   * Returns the folding manager of the folding view set as
   * {@link FoldingSerializationKeys#FOLDING_VIEW} on the context, or <code>null</code> if no
   * folding view is written.
   */
  static FoldingManager getFoldingManager(IWriteContext context) {
    // With no folding view set, the key's default of null is returned, so there is no manager
    // either.
    IFoldingView foldingView = context.getSerializationProperty(FoldingSerializationKeys.FOLDING_VIEW);
    return foldingView != null ? foldingView.getManager() : null;
  }

  /**
   * Returns the view id as it is written in a view state entry; a missing id is written empty.
   */
  static String toViewIdString(String viewId) {
    // A null id becomes the empty string, so an entry never carries a missing id.
    return viewId != null ? viewId : "";
  }
}
