/*
 * Stands for the MessageParameterExtension of the BPMN demo package complete.bpmn.view (not on
 * Maven Central): the markup form of a message label position of ChoreographyLabelModel, above
 * (north) or below (south) the choreography node.
 */
package complete.bpmn.view;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.MarkupExtension;

public class MessageParameterExtension extends MarkupExtension {
  private boolean north = true;

  @Override
  public Object provideValue(ILookup serviceProvider) {
    return north ? ChoreographyLabelModel.NORTH_MESSAGE : ChoreographyLabelModel.SOUTH_MESSAGE;
  }

  /** Whether the message label is placed above the node. */
  public boolean isNorth() {
    return north;
  }

  public void setNorth(boolean north) {
    this.north = north;
  }
}
