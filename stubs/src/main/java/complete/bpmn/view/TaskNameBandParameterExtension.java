/*
 * Stands for the TaskNameBandParameterExtension of the BPMN demo package complete.bpmn.view (not
 * on Maven Central): the markup form of the task name band position of ChoreographyLabelModel.
 */
package complete.bpmn.view;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.MarkupExtension;

public class TaskNameBandParameterExtension extends MarkupExtension {
  @Override
  public Object provideValue(ILookup serviceProvider) {
    return ChoreographyLabelModel.TASK_NAME_BAND;
  }
}
