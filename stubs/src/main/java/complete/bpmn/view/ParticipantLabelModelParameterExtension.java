/*
 * Stands for the ParticipantLabelModelParameterExtension of the BPMN demo package
 * complete.bpmn.view (not on Maven Central): the markup form of a participant label position of
 * ChoreographyLabelModel, read and written by the GraphML serializer.
 */
package complete.bpmn.view;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.MarkupExtension;

public class ParticipantLabelModelParameterExtension extends MarkupExtension {
  private boolean top;
  private int index;

  @Override
  public Object provideValue(ILookup serviceProvider) {
    return new ChoreographyLabelModel.ParticipantParameter(top, index);
  }

  /** Whether the participant is in the band above the task name band. */
  public boolean isTop() {
    return top;
  }

  public void setTop(boolean top) {
    this.top = top;
  }

  /** The participant's index in its band, counted from the task name band outwards. */
  public int getIndex() {
    return index;
  }

  public void setIndex(int index) {
    this.index = index;
  }
}
