package com.syvoto.yfiles.view.input;

/**
 * A marker service that edge styles offer in their lookup; {@link #ā} is the shared instance.
 */
public interface HA {
  /**
   * The shared instance.
   */
  HA ā = new HA() {
    // Gives the shared instance a readable name in debug output.
    @Override
    public String toString() {
      return "HA";
    }
  };
}
