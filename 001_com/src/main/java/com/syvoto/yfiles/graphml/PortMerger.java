package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.SimpleNode;
import com.syvoto.yfiles.graph.SimplePort;

import java.util.Objects;

/**
 * Combines the folding state of a port with its master port for writing the port view state: only
 * what the state changes is kept, everything else is marked as not set.
 */
final class PortMerger {
  /**
   * Static helper only; not instantiable.
   */
  private PortMerger() {
  }

  /**
   * Returns a port that holds the location parameter, style and tag of <code>statePort</code>
   * where they differ from those of <code>masterPort</code>, and the not set markers
   * ({@link PortViewStateNotSetParameter}, {@link PortViewStateNotSetPortStyle},
   * {@link NotSetObject#INSTANCE}) where they are the same; <code>null</code> if nothing differs.
   */
  static IPort merge(IPort statePort, IPort masterPort) {
    // Objects.equals treats two nulls as equal and otherwise calls equals, so equal but distinct
    // values count as unchanged.
    boolean locationSet = !Objects.equals(statePort.getLocationParameter(), masterPort.getLocationParameter());
    boolean styleSet = !Objects.equals(statePort.getStyle(), masterPort.getStyle());
    boolean tagSet = !Objects.equals(statePort.getTag(), masterPort.getTag());
    if (!locationSet && !styleSet && !tagSet) {
      // Null tells the caller there is no state to write for this port.
      return null;
    }
    // The owner is a fresh SimpleNode in no graph, and the port only carries values. If only the
    // style differs, the result has the state's style, the not set parameter and
    // NotSetObject.INSTANCE as its tag.
    SimplePort result = new SimplePort(new SimpleNode(),
        locationSet ? statePort.getLocationParameter() : PortViewStateNotSetParameter.PARAMETER_INSTANCE);
    result.setStyle(styleSet ? statePort.getStyle() : PortViewStateNotSetPortStyle.INSTANCE);
    result.setTag(tagSet ? statePort.getTag() : NotSetObject.INSTANCE);
    return result;
  }
}
