/*
 * Stands for the NonInitiatingMessageNodeStyleExtension of the BPMN demo package
 * complete.bpmn.view (not on Maven Central): the markup form of a message node style for a
 * response message.
 */
package complete.bpmn.view;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.MarkupExtension;

public class NonInitiatingMessageNodeStyleExtension extends MarkupExtension {
  @Override
  public Object provideValue(ILookup serviceProvider) {
    MessageNodeStyle style = new MessageNodeStyle();
    style.setInitiating(false);
    return style;
  }
}
