/*
 * Unchecked exception for invalid graph operations, such as NewEdge.getOther being given a node
 * that is neither end of the edge.
 */
package com.drarator.aurora.ui.logic.graph.newlayout;

public class NewGraphException extends RuntimeException {

  private static final long serialVersionUID = 356385101499986947L;

  public NewGraphException() {
    super();
  }

  public NewGraphException(String message, Throwable cause) {
    super(message, cause);
  }

  public NewGraphException(String message) {
    super(message);
  }

  public NewGraphException(Throwable cause) {
    super(cause);
  }

}
