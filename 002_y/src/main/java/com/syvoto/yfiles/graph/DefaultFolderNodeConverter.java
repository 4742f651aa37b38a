package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.RectD;

import javax.annotation.Nonnull;

/**
 * The default {@link IFolderNodeConverter}. A new folder state keeps the master node's labels and
 * ports; if the folder layout has no area, the master node's layout is used.
 */
public class DefaultFolderNodeConverter implements IFolderNodeConverter {
  @Override
  public void initializeFolderNodeState(@Nonnull FolderNodeState state, @Nonnull IFoldingView foldingView, @Nonnull INode masterNode) {
    IRectangle layout = state.getLayout();
    // A width or height of zero or less counts as no area. The state then gets a new rectangle
    // built from the master node's current values, so it does not share the master's rectangle.
    if(layout.getWidth() <= 0 || layout.getHeight() <= 0) {
      IRectangle masterLayout = masterNode.getLayout();
      state.setLayoutInternal(new RectD(masterLayout.getX(), masterLayout.getY(), masterLayout.getWidth(), masterLayout.getHeight()));
    }
  }

  @Override
  public void updateFolderNodeState(@Nonnull FolderNodeState state, @Nonnull IFoldingView foldingView, @Nonnull INode masterNode) {
    // Ports added to the master node after the state was created get a state of their own.
    for(IPort port : masterNode.getPorts()) {
      state.getPortState(port);
    }
  }
}
