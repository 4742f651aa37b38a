package D.A.A.A;

import y.J.TA;

/**
 * The extra handler of the annotation configuration of the flowchart palette ({@link E}): its
 * presence under {@link TA.O} marks a configuration as an annotation, which is not a step of the
 * flow.
 */
public class Q implements TA.O {
  /**
   * Has no state, so any instance marks a configuration alike.
   */
  public Q() {
  }
}
