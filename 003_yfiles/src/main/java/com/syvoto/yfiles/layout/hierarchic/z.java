package com.syvoto.yfiles.layout.hierarchic;

/**
 * The kinds of incremental hints under their short name; the constants are those of
 * {@link IncrementalHintType}.
 */
final class z {

  /**
   * Aliases of the same enum values, so == against the IncrementalHintType constants holds.
   */
  static final IncrementalHintType NONE = IncrementalHintType.NONE;
  static final IncrementalHintType LAYER_INCREMENTALLY = IncrementalHintType.LAYER_INCREMENTALLY;
  static final IncrementalHintType SEQUENCE_INCREMENTALLY = IncrementalHintType.SEQUENCE_INCREMENTALLY;
  static final IncrementalHintType INCREMENTAL_GROUP = IncrementalHintType.INCREMENTAL_GROUP;

  private z() {
  }
}
