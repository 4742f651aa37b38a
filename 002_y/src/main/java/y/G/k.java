package y.G;

import y.A.b;
import y.I.K;
import y.I.N;

/**
 * A model that places the labels of a node: a model parameter names one of the places the model
 * offers. Implementations use either the short or the descriptive method names; each name
 * forwards to the other, so an implementation must override one of every pair.
 */
public interface k {
  /** Returns the parameter used when a label has none. */
  default Object ā() {
    // An implementation that overrides neither name of a pair makes the two defaults call each
    // other until a StackOverflowError is thrown.
    return getDefaultModelParameter();
  }

  /** Returns the parameter used when a label has none. */
  default Object getDefaultModelParameter() {
    return ā();
  }

  /** Returns the box of a label of the given size placed at the parameter's place at the node. */
  default N ā(K labelSize, GA node, Object parameter) {
    // The other pairs forward the same way, so the rule of overriding one name holds for every
    // pair separately.
    return getLabelBox(labelSize, node, parameter);
  }

  /** Returns the box of a label of the given size placed at the parameter's place at the node. */
  default N getLabelBox(K labelSize, GA node, Object parameter) {
    return ā(labelSize, node, parameter);
  }

  /** Returns the places the model offers for the label at the node. */
  default b ā(x label, GA node) {
    return getCandidates(label, node);
  }

  /** Returns the places the model offers for the label at the node. */
  default b getCandidates(x label, GA node) {
    return ā(label, node);
  }

  /** Returns the parameter whose place comes closest to the given label box. */
  default Object ā(N box, GA node) {
    return getModelParameter(box, node);
  }

  /** Returns the parameter whose place comes closest to the given label box. */
  default Object getModelParameter(N box, GA node) {
    return ā(box, node);
  }
}
