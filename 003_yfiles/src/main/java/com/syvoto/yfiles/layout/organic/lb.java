package com.syvoto.yfiles.layout.organic;

/**
 * The context of a run of the organic layout under the short names of the obfuscated rules and
 * steps; every {@link ForceContext} is one.
 */
interface lb {
  /**
   * Returns how far the run has come, from 0 at the start to 1 at the last iteration.
   */
  double m();
}
