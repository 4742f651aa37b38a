package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.portlocationmodels.FreeNodePortLocationModel;

import java.util.Arrays;

/**
 * A port candidate provider that creates a IPortCandidate for a fixed position on a
 * INode.
 */
class NodeCenterPortCandidateProvider extends AbstractPortCandidateProvider
{
  private final INode node;

  /**
   * Initializes a new instance of the {@link NodeCenterPortCandidateProvider} class.
   * @param node The node on which this CandidatePortProvider will search for available ports.
   */
  public NodeCenterPortCandidateProvider(INode node)
  {
    this.node = node;
  }

  /**
   * Gets an IPortCandidate located at the center of the node.
   * @param context The current input mode context.
   * @return The set of available ports.
   */
  @Override
  protected Iterable<IPortCandidate> getPortCandidates(IInputModeContext context)
  {
    // This always returns exactly one candidate, at the node center, whatever the context. The
    // list has a fixed size.
    return Arrays.asList(new IPortCandidate[]
        {
          new DefaultPortCandidate(node, FreeNodePortLocationModel.NODE_CENTER_ANCHORED)
        });
  }
}
