/*
 * Stands for the BPMN message node style of the BPMN demo package complete.bpmn.view (not on
 * Maven Central): a plain property holder with the property that the GraphML conversion in
 * com.syvoto.A.B.G.A reads. The setter lets the GraphML reader fill it by reflection.
 */
package complete.bpmn.view;

public class MessageNodeStyle {
  private boolean initiating = true;

  /** Whether the message initiates the interaction (drawn light) or answers it (drawn dark). */
  public boolean isInitiating() {
    return initiating;
  }

  public void setInitiating(boolean initiating) {
    this.initiating = initiating;
  }
}
